package com.melritor.app.okpermission;

/**
 * Generated drawable id for the divider between rationale items.
 */
public final class R$drawable {
  public static final int permission_item_transparent_divider = 2131231631;

  private R$drawable() {}
}
