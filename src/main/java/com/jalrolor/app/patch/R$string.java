/*
 * Integer resource IDs for three strings as constants; the private constructor blocks
 * instantiation.
 */
package com.jalrolor.app.patch;

public final class R$string {
  public static final int action_settings=0x7f12003e;

  public static final int hello_world=0x7f1204be;

  public static final int title_pay_confirm=0x7f120d58;

  private R$string() {}
}
