/*
 * Integer resource ID for one view ID; the private constructor blocks instantiation.
 */
package com.jalrolor.app.patch;

public final class R$id {
  public static final int action_settings=0x7f090084;

  private R$id() {}
}
