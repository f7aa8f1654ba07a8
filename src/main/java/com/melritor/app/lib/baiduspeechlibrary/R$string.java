/*
 * Generated integer resource ID constants for strings; each field is a resource ID, not the string
 * text, and must be resolved through a Context.
 */
package com.melritor.app.lib.baiduspeechlibrary;

public final class R$string {
  public static final int app_name = 2131886206;

  public static final int baidu_speech_AppID = 2131886278;

  public static final int baidu_speech_AppKey = 2131886279;

  public static final int baidu_speech_SecretKey = 2131886280;

  public static final int wifiOff = 2131889679;

  public static final int wifiOn = 2131889680;

  private R$string() {}
}
