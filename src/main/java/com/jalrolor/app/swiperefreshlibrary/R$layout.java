/*
 * Integer identifiers for the library's layout resources, including the two layouts the refresh
 * fragments inflate by default.
 */
package com.jalrolor.app.swiperefreshlibrary;

public final class R$layout {
  private R$layout() {
  }
  
  public static final int fragment_simple_refresh = 2131493135;
  
  public static final int fragment_simple_scrollview_refresh = 2131493136;
  
  public static final int load_more_footer = 2131493262;
  
  public static final int swipe_refresh_layout_base = 2131493458;
}
