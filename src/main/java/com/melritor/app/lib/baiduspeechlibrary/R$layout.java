/*
 * Generated integer resource ID constant for one layout; not instantiable.
 */
package com.melritor.app.lib.baiduspeechlibrary;

public final class R$layout {
  public static final int activity_synth = 2131492954;

  private R$layout() {}
}
