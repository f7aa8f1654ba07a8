package com.melritor.app.okpermission;

/**
 * Generated view ids read by createRationaleView to fill each rationale row.
 */
public final class R$id {
  public static final int permission_name = 2131298130;

  public static final int permission_rational = 2131298131;

  public static final int rational_root = 2131298215;

  private R$id() {}
}
