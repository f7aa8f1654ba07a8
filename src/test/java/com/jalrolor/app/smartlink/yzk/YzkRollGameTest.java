/*
 * Reaches a hidden roll game through the settings tab and plays one round. After an iclick
 * sign-in, the code 95598 is entered on the home page's settings tab, and the intent that starts
 * must name RollGameFragment in extra_className. That intent opens the fragment host. A player is
 * added through the input dialog the fragment shows under a known tag, and the roll screen is
 * opened and started. The log text is then polled until it names the player, matched against a
 * ranking pattern, and rolling is stopped.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.SettingsHiddenCodeTest;
import com.jalrolor.app.smartlink.yzk.ui.fragment.smallgame.RollGameFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandIns;

/**
 * On the home page's settings tab, the avatar's code 95598 opens the roll game: a player is added by name, and a roll
 * ends with the ranking in the game's log.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRollGameTest {

    @Test
    public void aPlayerRollsAndIsRanked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            Fragment settings = SettingsHiddenCodeTest.openSettingsTab(IclickUser.openHome(app));
            SettingsHiddenCodeTest.enterCode(settings, "95598");
            Intent open = shadowOf(app).getNextStartedActivity();
            // The host activity picks its fragment from extra_className, so this shows the code
            // led to the game and not to another page.
            assertEquals(RollGameFragment.class.getName(), open.getStringExtra("extra_className"));

            FragmentHostActivity game = YzkUser.open(open, 2);
            game.findViewById(R.id.addPersonButton).performClick();
            YzkUser.idle(2);
            // The add button shows an input dialog under this tag; confirm fills in the name and
            // submits it.
            confirm(game.getContentFragment(), "RollGameFragment:personNameInput", "Ann");
            RecyclerView players = game.findViewById(R.id.recyclerView);
            // One item in the player list means the confirmed name was added exactly once.
            assertEquals(1, players.getAdapter().getItemCount());

            game.findViewById(R.id.gotoRollButton).performClick();
            game.findViewById(R.id.startRolling).performClick();
            TextView log = game.findViewById(R.id.APP_TITLE);
            // Idles up to 500 steps until the log names Ann between full-width commas, as a
            // finished ranking line does.
            for (int i = 0; i < 500 && !log.getText().toString().contains("，Ann，"); i++) {
                YzkUser.idle(1);
            }
            // (?s) lets .* span line breaks in a log of several lines; the pattern needs place 1,
            // Ann and one or more digits, and the log text is the failure message.
            assertTrue(log.getText().toString(), log.getText().toString().matches("(?s).*第1个，Ann，\\d+点.*"));
            game.findViewById(R.id.stopRolling).performClick();
        }
    }

    /**
     * Finds the input dialog by tag in the host's child manager, types the text into its input
     * field and clicks confirm.
     */
    private static void confirm(Fragment host, String tag, String text) throws InterruptedException {
        // A wrong tag gives null here, and the getView call that follows throws.
        QADKInputDialogFragment dialog = (QADKInputDialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getView().findViewById(com.melritor.app.kit.R.id.input)).setText(text);
        dialog.getView().findViewById(com.melritor.app.kit.R.id.button_confirm).performClick();
        // Idles so the confirm handling, such as the adapter update, runs before the caller checks
        // the list.
        YzkUser.idle(2);
    }
}
