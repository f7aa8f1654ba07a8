/*
 * Declares how a DeviceState is built for a type string, keyed by either a session id or a
 * command.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

// 主机状态生成顶级抽象类
public abstract class ParserFactory {
    public abstract DeviceState createResponse(String aType, long sessionId);

    public abstract DeviceState createResponseFor(String aType, CommandList.Command command);

}
