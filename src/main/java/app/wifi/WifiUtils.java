/*
 * Helpers that turn a received UDP datagram into a NumberedItem and build CRLF-terminated AT
 * commands for Wi-Fi setup; getSecurityCommand maps a scan result's security to an AT+WSKEY line
 * through the two key builders.
 */
package app.wifi;

import app.device.command.NumberedItem;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.widget.Toast;

import java.net.DatagramPacket;

import app.command.ModbusAddressParser;
import app.util.DebugLog;

public final class WifiUtils extends ModbusAddressParser
{
  public static NumberedItem decodePacket(Context context, DatagramPacket packet, String item)
  {
    // Only the first getLength() bytes are decoded, with the platform default charset, because the
    // packet's buffer can be longer than the data received.
    String content = new String(packet.getData(), 0, packet.getLength());
    DebugLog.log("Utils", "decodePacket " + content);

    // 判断不能是发出去的内容(广播)
    if(content.equals(buildSendContent(context, item))) {
      // An echo of the text this side sends yields null rather than an item, so callers must check
      // for null.
      return null;
    }

    return parseItem(content);
  }

  /** 根据扫描结果的加密方式生成 AT+WSKEY 命令 */
  public static String getSecurityCommand(ScanResult info, String password)
  {
    int keyType;
    String str = ModbusAddressParser.parseSecurity(info.capabilities);

    // The parsed security string is matched exactly in lowercase; any value not listed below falls
    // through to null.
    if ("open,none".equals(str)) {
      return buildWpaKeyCommand("OPEN", "NONE");
    }

    if ("wep".equals(str)) {
      keyType = ModbusAddressParser.getWepKeyType(password);
      if (keyType == 1) {
        return buildWskeyCommand("SHARED", "WEP-A", password);
      }
      return buildWskeyCommand("SHARED", "WEP-H", password);
    }

    if ("wpa2psk,aes".equals(str)) {
      return buildWskeyCommand("WPA2PSK", "AES", password);
    }

    if ("wpa2psk,tkip".equals(str)) {
      return buildWskeyCommand("WPA2PSK", "TKIP", password);
    }

    if ("wpapsk,aes".equals(str)) {
      return buildWskeyCommand("WPAPSK", "AES", password);
    }

    if ("wpapsk,tkip".equals(str)) {
      return buildWskeyCommand("WPAPSK", "TKIP", password);
    }

    // Null means no AT+WSKEY line could be built for this security type.
    return null;
  }

  public static String buildWpaKeyCommand(String format, String content)
  {
    format = format + "," + content;
    // With OPEN and NONE this yields "AT+WSKEY=OPEN,NONE\r\n", with no password field.
    return String.format("AT+WSKEY=%s\r\n",new Object[]{format} );
  }

  public static String buildWskeyCommand(String format, String content, String value)
  {
    // For example WPA2PSK, AES and abc12345 yield "AT+WSKEY=WPA2PSK,AES,abc12345\r\n".
    format = format + "," + content + "," + value;
    return String.format("AT+WSKEY=%s\r\n", new Object[] { format });
  }

  public static String buildWssidCommand(String format)
  {
    // The argument is inserted as given and the line ends in CRLF, like the key commands.
    return String.format("AT+WSSSID=%s\r\n", new Object[] { format });
  }

  public static void showToast(Context context, int resId) {
    Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
    toast.show();
  }
}
