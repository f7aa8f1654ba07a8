/*
 * Declares a subclass of FragmentHostActivity that adds no members.
 */
package com.melritor.app.kit.ui.activity;

public class SensorFragmentHostActivity extends FragmentHostActivity {
}
