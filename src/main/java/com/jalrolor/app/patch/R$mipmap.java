/*
 * Integer resource ID for one mipmap; the private constructor blocks instantiation.
 */
package com.jalrolor.app.patch;

public final class R$mipmap {
  private R$mipmap() {}

  public static final int ic_launcher=0x7f0f0000;
}
