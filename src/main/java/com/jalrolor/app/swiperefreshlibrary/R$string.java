/*
 * Integer identifiers for the library's string resources, such as the load-more and empty-list
 * texts; constants only, and the private constructor stops instantiation.
 */
package com.jalrolor.app.swiperefreshlibrary;

public final class R$string {
  private R$string() {
  }
  
  public static final int format_refresh_date_count = 2131887234;
  
  public static final int load_more_text = 2131887798;
  
  public static final int msg_empty_list = 2131888101;
  
  public static final int msg_empty_text = 2131888102;
  
  public static final int msg_network_error_for_receive = 2131888239;
  
  public static final int msg_nomore_for_receive = 2131888252;
  
  public static final int msg_nonew_for_receive = 2131888253;
  
  public static final int pull_to_refresh_load_label = 2131888605;
}
