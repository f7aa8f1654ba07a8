package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.skin.SkinInflaterFactory;
import app.skin.SkinManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;

/**
 * Skin switching as the program does it (no screen offers a choice): the first start switches the built-in
 * classic skin on, so the launcher inflates through the skin's factory and the skin's resources stand in for the
 * plain ones ("textViewStyle" -> "textViewStyle_classic_theme").
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SkinTest {

    @Test
    public void firstStartSwitchesTheClassicSkinOn() {
        Activity welcome = Robolectric.buildActivity(iCLICKWelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        assertEquals("build-in:classic_theme", SkinManager.getInstance().getCurrentTheme());
        assertTrue(welcome.getLayoutInflater().getFactory2() instanceof SkinInflaterFactory);
        assertEquals(R.style.textViewStyle_classic_theme, SkinManager.getInstance().getResourceId(welcome, R.style.textViewStyle));
    }
}
