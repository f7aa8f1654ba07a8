/*
 * Integer resource ID for one menu; the private constructor blocks instantiation.
 */
package com.jalrolor.app.patch;

public final class R$menu {
  public static final int menu_main=0x7f0e0005;

  private R$menu() {}
}
