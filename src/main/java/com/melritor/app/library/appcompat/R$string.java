/*
 * Generated integer resource ID constants for strings; the private constructor blocks
 * instantiation.
 */
package com.melritor.app.library.appcompat;

public final class R$string {
  public static final int action_settings = 2131886142;

  public static final int dialog_type_tip_title = 2131887043;

  public static final int dialog_type_warn_title = 2131887044;

  private R$string() {}
}
