/*
 * Handles the text confirmed in the settings screen's command-code dialog. A value matching one of
 * two fixed codes either flips the owner's hidden view or opens a hosted roll-game page, and any
 * other value, including empty, does nothing.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.smallgame.RollGameFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

class CommandCodeInputListener implements QADKInputDialogFragment.OnConfirmListener {
    final iCLICKSettingsFragment owner;

    CommandCodeInputListener(iCLICKSettingsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onConfirm(String value, boolean isCancel) {
        if (!TextUtils.isEmpty(value)) {
            // "95599" toggles the hidden option view, "95598" opens the roll game
            if ("95599".equals(value)) {
                if (owner.hiddenView != null) {
                    // Only GONE turns into VISIBLE, so a view that is VISIBLE or INVISIBLE becomes
                    // GONE, and a second entry of the same code undoes the first.
                    owner.hiddenView.setVisibility(owner.hiddenView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            } else if ("95598".equals(value)) {
                Bundle bundle = new Bundle();
                // These are the same two keys the settings screen uses for each hosted page: the
                // fragment class to show and its title.
                bundle.putString("extra_className", RollGameFragment.class.getName());
                bundle.putString("Intents:extra_title", owner.getString(R.string.ac_roll_game_title));
                FragmentHostActivity.start(owner.getActivity(), bundle);
            }
        }
    }
}
