package com.melritor.app.kit.ui.fragment;

/** An empty screen; PlaceholderFragment fills a container that has nothing to show yet. */
public class EmptyFragment extends QADKFragment {
    public static class PlaceholderFragment extends QADKFragment {}
}
