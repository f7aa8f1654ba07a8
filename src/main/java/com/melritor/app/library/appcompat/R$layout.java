/*
 * Generated integer resource ID constants for layouts; the private constructor blocks
 * instantiation.
 */
package com.melritor.app.library.appcompat;

public final class R$layout {
  public static final int app_compat_preference_activity = 2131492985;

  public static final int preference_widget_switchcompat = 2131493366;

  private R$layout() {}
}
