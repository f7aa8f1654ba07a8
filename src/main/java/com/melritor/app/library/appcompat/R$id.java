/*
 * Generated integer resource ID constants for view and menu item ids; the private constructor
 * blocks instantiation.
 */
package com.melritor.app.library.appcompat;

public final class R$id {
  public static final int action_bar = 2131296365;

  public static final int action_settings = 2131296388;

  public static final int content_wrapper = 2131297259;

  public static final int switchCompatWidget = 2131298612;

  private R$id() {}
}
