/*
 * Integer identifiers for this library's color resources, read as static constants; the private
 * constructor stops instantiation.
 */
package com.jalrolor.app.swiperefreshlibrary;

public final class R$color {
  private R$color() {
  }
  
  /**
   * Four of these names, blue bright, green light, orange light and red light, are the colors
   * SimpleRefreshFragment gives its refresh spinner.
   */
  public static final int holo_blue_bright = 2131099930;
  
  public static final int holo_blue_dark = 2131099931;
  
  public static final int holo_blue_light = 2131099932;
  
  public static final int holo_gray_bright = 2131099933;
  
  public static final int holo_gray_light = 2131099934;
  
  public static final int holo_green_dark = 2131099935;
  
  public static final int holo_green_light = 2131099936;
  
  public static final int holo_orange_dark = 2131099937;
  
  public static final int holo_orange_light = 2131099938;
  
  public static final int holo_purple = 2131099939;
  
  public static final int holo_red_dark = 2131099940;
  
  public static final int holo_red_light = 2131099941;
  
  public static final int swipe_layout_progress_background = 2131100682;
}
