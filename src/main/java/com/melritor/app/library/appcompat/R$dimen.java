/*
 * Generated integer resource ID constants for dimensions; the private constructor blocks
 * instantiation.
 */
package com.melritor.app.library.appcompat;

public final class R$dimen {
  public static final int activity_horizontal_margin = 2131165270;

  public static final int activity_vertical_margin = 2131165272;

  private R$dimen() {}
}
