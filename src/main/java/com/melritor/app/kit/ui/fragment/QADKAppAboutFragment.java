/*
 * Opens and draws an "About" page built in code, with no layout file. start() sends it to
 * FragmentHostActivity by class name. When the caller gave no title, start() uses the app's label
 * as the title. onCreateView stacks the label and a version line from getVersionText.
 */
package com.melritor.app.kit.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/** "About": the app's name and version. */
public class QADKAppAboutFragment extends QADKFragment {

    public static void start(Context context, Bundle args) {
        // Copies the caller's bundle so the keys added below don't change it; null args start from
        // an empty bundle.
        Bundle extras = args != null ? new Bundle(args) : new Bundle();
        extras.putString(FragmentHostActivity.EXTRA_CLASS_NAME, QADKAppAboutFragment.class.getName());
        if (!extras.containsKey(FragmentHostActivity.EXTRA_TITLE)) {
            // A title the caller already set wins over the app label.
            extras.putString(FragmentHostActivity.EXTRA_TITLE, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        }
        FragmentHostActivity.start(context, extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Turns 24 dp into pixels, e.g. density 2.0 gives 48 px on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(context);
        name.setTextSize(20);
        name.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        root.addView(name);
        TextView version = new TextView(context);
        version.setId(android.R.id.text2);
        version.setText(getVersionText(context));
        root.addView(version);
        return root;
    }

    static String getVersionText(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName "1.2.0" with versionCode 15 gives "V1.2.0 (15)".
            return "V" + pi.versionName + " (" + pi.versionCode + ")";
        } catch (Exception e) {
            // A failed lookup leaves the version line empty instead of failing the screen.
            return "";
        }
    }
}
