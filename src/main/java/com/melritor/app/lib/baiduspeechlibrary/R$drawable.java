/*
 * Generated integer resource ID constants for drawables; the private constructor blocks
 * instantiation.
 */
package com.melritor.app.lib.baiduspeechlibrary;

public final class R$drawable {
  public static final int ic_launcher_background = 2131231271;

  public static final int ic_launcher_foreground = 2131231272;

  private R$drawable() {}
}
