package com.alnorix.core.theme;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the kit's dialog fragments (DialogFragment).
 */
public class AppSkinSupportDialogFragment extends DialogFragment {
}
