/*
 * Generated integer resource ID constants for views; the private constructor blocks instantiation.
 */
package com.melritor.app.lib.baiduspeechlibrary;

public final class R$id {
  public static final int input = 2131297652;

  public static final int showText = 2131298468;

  public static final int speak = 2131298488;

  private R$id() {}
}
