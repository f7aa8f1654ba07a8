package com.melritor.app.okpermission;

/**
 * Generated layout ids for the rationale overlay and one row of it.
 */
public final class R$layout {
  public static final int request_permission_rationale = 2131493379;

  public static final int request_permission_rationale_item = 2131493380;

  private R$layout() {}
}
