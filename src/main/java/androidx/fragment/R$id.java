/*
 * Holds fixed integer identifiers as static constants; the class has no state or behavior.
 */
package androidx.fragment;

public final class R$id {
  public static final int fragment_container_view_tag = 2131297524;
  
  public static final int special_effects_controller_view_tag = 2131298489;
  
  public static final int visible_removing_fragment_view_tag = 2131298880;

  /**
   * The private constructor blocks instantiation, so the constants are only reached through the
   * class.
   */
  private R$id() {}
}
