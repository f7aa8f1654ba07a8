/*
 * Integer identifiers for this library's view ids; SimpleRefreshFragment looks up
 * swipe_refresh_layout and the list fragment looks up scrollview by these names.
 */
package com.jalrolor.app.swiperefreshlibrary;

public final class R$id {
  private R$id() {
  }
  
  public static final int bottom_layout = 2131296551;
  
  public static final int content_layout = 2131297257;
  
  public static final int load_more_footer = 2131297791;
  
  public static final int load_more_progressBar = 2131297792;
  
  public static final int load_more_text = 2131297793;
  
  public static final int scrollview = 2131298360;
  
  public static final int swipe_refresh_layout = 2131298604;
  
  public static final int top_layout = 2131298773;
}
