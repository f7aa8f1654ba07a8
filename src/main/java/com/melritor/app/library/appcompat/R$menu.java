/*
 * Generated integer resource ID constant for one menu; not instantiable.
 */
package com.melritor.app.library.appcompat;

public final class R$menu {
  public static final int menu_main = 2131623941;

  private R$menu() {}
}
