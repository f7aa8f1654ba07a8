package com.melritor.app.okpermission;

/**
 * Generated string ids for the permission names and their rationales. Each group has a plain name
 * entry and a matching _rationale entry.
 */
public final class R$string {
  public static final int okpermission_bluetooth = 2131888491;

  public static final int okpermission_bluetooth_nearby = 2131888492;

  public static final int okpermission_bluetooth_nearby_location = 2131888493;

  public static final int okpermission_bluetooth_nearby_location_rationale = 2131888494;

  public static final int okpermission_bluetooth_nearby_rationale = 2131888495;

  public static final int okpermission_bluetooth_rationale = 2131888496;

  public static final int okpermission_camera = 2131888497;

  public static final int okpermission_camera_rationale = 2131888498;

  public static final int okpermission_location = 2131888499;

  public static final int okpermission_location_rationale = 2131888500;

  private R$string() {}
}
