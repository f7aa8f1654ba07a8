/*
 * Builds Command objects for a JSON request protocol spoken to a device. Each public builder fills
 * a CommandRequest with a cmd name and a req argument. It stores the request's JSON text as
 * ctrlString and its GB18030 bytes from encodeRequest as rawBytes, then sets the id, tag, flags
 * and the shared reply listener. Apart from that listener the class keeps no state, so the
 * builders can be called in any order and each returns a new Command.
 */
package app.device;

import app.device.command2.BaseCommandBuilder;
import app.device.command.CommandList.Command;
import app.command.CommandRequest;
import app.command.JsonReplyParser;

import com.jalrolor.app.smartlink.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * <br>
 * 设备命令 <br>
 */
public class DeviceCommands extends BaseCommandBuilder {
    /**
     * One parser instance is shared as the listener of every Command built here; it is given the
     * same charset name that encodeRequest uses for outgoing bytes.
     */
    private JsonReplyParser gb18030Codec = new JsonReplyParser("GB18030");

    /**
     * Serializes the request to JSON text and encodes it as GB18030, in which ASCII characters
     * such as those in the cmd names stay one byte each while Chinese text takes several; throws
     * UnsupportedEncodingException if the platform lacks that charset.
     */
    public static byte[] encodeRequest(CommandRequest request) throws UnsupportedEncodingException, JSONException {
        return request.toJson().toString().getBytes("GB18030");
    }

    /** <b>方法概要：</b> <br>
     * 获取ip地址的命令 <br>
     *
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command getAddressCommand() throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "get_address";
        // An empty req string is sent because reading the address needs no argument.
        request.req = "";

        Command command = new Command();
        // ctrlString and rawBytes come from two separate toJson calls, so the request must not be
        // changed between them or the text and the bytes could differ.
        command.ctrlString = request.toJson().toString();
        command.rawBytes = encodeRequest(request);
        command.commandId = R.id.command_read_params;
        // extraString names the request so a reply can be matched to it; here it is just the cmd
        // value.
        command.extraString = "get_address";
        command.isSetCommand = false;
        command.isJsonCommand = true;
        command.paused = true;
        // Every builder in this class uses the same paused flag and the same 4000 expiryOffset.
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    /** <b>方法概要：</b> <br>
     * 设置ip地址的命令 <br>
     *
     * @param ipAddress
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command setAddressCommand(String ipAddress) throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "set_address";
        request.req = ipAddress;

        Command command = new Command();
        command.ctrlString = request.toJson().toString();
        // The set builders also copy their argument into subDevice (the address here, the source
        // list and port id below), while the read and scan builders leave it unset.
        command.subDevice = ipAddress;

        command.rawBytes = encodeRequest(request);
        command.commandId = R.id.command_set_params;
        command.extraString = "set_address";
        command.isSetCommand = true;
        command.isJsonCommand = true;
        command.paused = true;
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    /** <b>方法概要：</b> <br>
     * 获取设备版本信息的Command <br>
     *
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command getDeviceVersionCommand() throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "get_device_info";
        request.req = "version";

        Command command = new Command();
        command.ctrlString = request.toJson().toString();

        command.rawBytes = encodeRequest(request);
        // The version, HDMI node read and HDMI scan commands all share this commandId, so only
        // extraString, formed as cmd:req such as "get_device_info:version", tells their replies
        // apart.
        command.commandId = R.id.command_id_get_device_info;
        command.extraString = "get_device_info:version";
        command.isSetCommand = false;
        command.isJsonCommand = true;
        command.paused = true;
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    /**
     * <b>方法概要：</b> <br>
     * 获取HDMI节点数据的Command <br>
     *
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command getHdmiNodeDataCommand() throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "get_node_data";
        request.req = "hdmi";

        Command command = new Command();
        command.ctrlString = request.toJson().toString();

        command.rawBytes = encodeRequest(request);
        // The request is get_node_data, yet the tag reads "get_device_info:hdmi", so code matching
        // on extraString must use this exact string.
        command.commandId = R.id.command_id_get_device_info;
        command.isSetCommand = false;
        command.extraString = "get_device_info:hdmi";
        command.isJsonCommand = true;
        command.paused = true;
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    /**
     * <b>方法概要：</b> <br>
     * 扫描HDMI节点数据的请求命令 <br>
     *
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command scanHdmiNodeDataCommand() throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "scan_node_data";
        request.req = "hdmi";

        Command command = new Command();
        command.ctrlString = request.toJson().toString();

        command.rawBytes = encodeRequest(request);
        command.commandId = R.id.command_id_get_device_info;
        // Unlike the read builders, the scan is flagged as a set command even though it shares the
        // device-info commandId.
        command.isSetCommand = true;
        command.extraString = "scan_node_data:hdmi";
        command.isJsonCommand = true;
        command.paused = true;
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    /**
     * <b>方法概要：</b> <br>
     * 设置HDMI信号源列表的请求命令 <br>
     *
     * @param cecConfig
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command setHdmiSourceListCommand(String cecConfig) throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "set_hdmi_source_list";
        // The cecConfig string is placed as-is in req, so any JSON it holds is sent as a quoted
        // string value inside the request, not as a nested object.
        request.req = cecConfig;

        Command command = new Command();
        command.ctrlString = request.toJson().toString();
        command.rawBytes = encodeRequest(request);
        command.commandId = R.id.command_set_params;
        command.isSetCommand = true;
        command.extraString = "set_hdmi_source_list";
        command.isJsonCommand = true;
        command.paused = true;
        command.subDevice = cecConfig;
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    /**
     * <b>方法概要：</b> <br>
     * 发送激活哪个HDMI端口的命令 <br>
     *
     * @param portId
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public Command activeHdmiCommand(String portId) throws UnsupportedEncodingException, JSONException {
        CommandRequest request = new CommandRequest();
        request.cmd = "active_hdmi";
        // The port id is passed through unchanged; no check is made here that it names an existing
        // HDMI port.
        request.req = portId;

        Command command = new Command();
        command.ctrlString = request.toJson().toString();
        command.rawBytes = encodeRequest(request);
        command.commandId = R.id.command_set_params;
        command.isSetCommand = true;
        command.extraString = "active_hdmi";
        command.isJsonCommand = true;
        command.paused = true;
        command.subDevice = portId;
        command.expiryOffset = 4000;
        command.listener = gb18030Codec;
        return command;
    }

    @Override
    public byte[] buildPacket(int command, int what) {
        return null;
    }

    @Override
    public Command buildCommand(int command, int what) {
        return null;
    }
}
