/*
 * Generated integer resource ID constants for mipmap icons; not instantiable.
 */
package com.melritor.app.lib.baiduspeechlibrary;

public final class R$mipmap {
  public static final int ic_launcher = 2131689472;

  public static final int ic_launcher_round = 2131689473;

  private R$mipmap() {}
}
