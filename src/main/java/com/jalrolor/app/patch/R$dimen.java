/*
 * Integer resource IDs for two dimension values; the private constructor blocks instantiation.
 */
package com.jalrolor.app.patch;

public final class R$dimen {
  public static final int activity_horizontal_margin=0x7f070056;

  public static final int activity_vertical_margin=0x7f070058;

  private R$dimen() {}
}
