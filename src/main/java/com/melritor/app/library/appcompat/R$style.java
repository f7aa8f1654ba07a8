/*
 * Generated integer resource ID constants for styles; not instantiable.
 */
package com.melritor.app.library.appcompat;

public final class R$style {
  public static final int AppCompatPreferenceActivityTheme = 2131951661;

  public static final int Widget_Toolbar = 2131952899;

  private R$style() {}
}
