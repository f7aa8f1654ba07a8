/*
 * Integer resource ID for one style; the private constructor blocks instantiation.
 */
package com.jalrolor.app.patch;

public final class R$style {
  public static final int AppTheme=0x7f130047;

  private R$style() {}
}
