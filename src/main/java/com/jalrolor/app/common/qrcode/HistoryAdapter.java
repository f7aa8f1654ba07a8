/*
 * Turns history entries into list rows, reusing a recycled row when it is a LinearLayout and
 * inflating history_list_item otherwise. Each row shows the result text and the item's details. An
 * entry without a result shows the fixed history_empty strings instead. The backing list starts
 * empty and is filled through ArrayAdapter's add methods.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.Result;

import scanner.HistoryItem;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolor.library.scan.R;

import java.util.ArrayList;

final class HistoryAdapter extends ArrayAdapter<HistoryItem> {

  private final Activity activity;

  HistoryAdapter(Activity activity) {
    super(activity, R.layout.history_list_item, new ArrayList<HistoryItem>());
    this.activity = activity;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuse avoids inflating a new row for every position; a recycled view of any other type is
    // ignored and a fresh row is inflated.
    LinearLayout layout = (convertView instanceof LinearLayout)
        ? (LinearLayout) convertView
        : (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.history_list_item, parent, false);
    HistoryItem item = getItem(position);
    Result result = item.getResult();
    String title;
    String detail;
    // Without a result there is no text to show, so both lines fall back to string resources.
    if (result == null) {
      Resources resources = getContext().getResources();
      title = resources.getString(R.string.history_empty);
      detail = resources.getString(R.string.history_empty_detail);
    } else {
      title = result.getText();
      detail = item.getDetails();
    }
    TextView titleTextView = (TextView) layout.findViewById(R.id.history_title);
    titleTextView.setText(title);
    TextView detailTextView = (TextView) layout.findViewById(R.id.history_detail);
    detailTextView.setText(detail);
    return layout;
  }

}
