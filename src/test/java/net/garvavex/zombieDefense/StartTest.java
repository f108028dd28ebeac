/*
 * Checks the start of the game through MainActivity: the loading screen, the start screen's
 * buttons and loaded content, the progress round-trip through the preferences, the share buttons'
 * intents, and how low memory releases hidden screens. Most tests use start() from the base. The
 * first builds the activity step by step so that it can look at the loading state. Progress is
 * checked by saving, starting, clearing the preferences and having the activity write its
 * in-memory state back.
 */
package net.garvavex.zombieDefense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatix.cowboyjed.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import net.garvavex.zombieDefense.ui.TextureManager;

public class StartTest extends GameTestBase {
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void showsLoadingThenTheStartScreenWithTheContentLoaded() throws InterruptedException {
        // Only create() runs here, so the loading background is up and the start screen is still
        // hidden.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertNotNull(view(R.id.game_screen).getBackground());
        assertFalse(visible(R.id.start_screen));

        controller.start().resume().visible();
        idle();
        assertTrue(visible(R.id.start_screen));
        View screen = view(R.id.start_screen);
        // At the fixed 800x480 landscape configuration, every start button is shown and lies fully
        // inside the start screen's bounds.
        for (int id : new int[] { R.id.start_button, R.id.armory_button, R.id.extra_button, R.id.fb_button, R.id.twit_button, R.id.mail_button }) {
            View button = view(id);
            assertTrue(button.isShown());
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + button.getWidth() <= screen.getWidth() && at[1] + button.getHeight() <= screen.getHeight());
        }
        assertTrue(((ViewGroup)view(R.id.start_screen)).getChildAt(0) instanceof CustomImageView);
        GameScreen game = (GameScreen)((ViewGroup)view(R.id.game_screen)).getChildAt(0);
        assertEquals(4, game.getContentManager().getStages().size());
        assertEquals(5, game.getContentManager().getWeapons().size());
        assertFalse(game.getContentManager().getTalents().isEmpty());
        assertNotNull(TextureManager.getAtlasTexture());
        // After 600 ms of looper time the loading background is taken off the game screen.
        advance(600);
        assertNull(view(R.id.game_screen).getBackground());

        // the sound thread asks for the menu music once the sounds are loaded
        for (int i = 0; i < 100 && GameSound.getLastMusicId() != R.raw.music_menu; i++) {
            Thread.sleep(50);
        }
        assertEquals(R.raw.music_menu, GameSound.getLastMusicId());
    }

    @Test
    public void keepsTheProgress() {
        prefs().edit().putInt("cash", 1234).putInt("crystals", 7).putInt("kills", 42)
                .putString("weapons", "hand_gun|automat").putString("weapon", "hand_gun")
                .putString("stage_desert", "1:3:10:100|2:2:8:80").putString("talents", "std_damage:2|all_damage:1").commit();
        start();
        // Clearing the preferences after loading proves that the values written below come from
        // the activity's memory, not from the old file.
        prefs().edit().clear().commit();
        activity.savePreferences(true);

        assertEquals(1234, prefs().getInt("cash", 0));
        assertEquals(7, prefs().getInt("crystals", 0));
        assertEquals(42, prefs().getInt("kills", 0));
        assertEquals("hand_gun|automat", prefs().getString("weapons", ""));
        assertEquals("hand_gun", prefs().getString("weapon", ""));
        // Histories and talents are compared as sets, so the order of the '|'-separated entries
        // does not matter.
        assertEquals(set("1:3:10:100", "2:2:8:80"), set(prefs().getString("stage_desert", "").split("\\|")));
        assertEquals(set("std_damage:2", "all_damage:1"), set(prefs().getString("talents", "").split("\\|")));
    }

    @Test
    public void aNewPlayerStartsWithCashCrystalsAndTheHandGun() {
        start();
        activity.savePreferences(true);
        // With no saved progress, the activity writes $1,000, 5 crystals and the hand gun, owned
        // and chosen.
        assertEquals(1000, prefs().getInt("cash", 0));
        assertEquals(5, prefs().getInt("crystals", 0));
        assertEquals("hand_gun", prefs().getString("weapons", ""));
        assertEquals("hand_gun", prefs().getString("weapon", ""));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void shareButtonsOpenTheirChoosers() {
        start();
        // press touches the button's centre through the activity, so the real layout from the
        // fixed configuration decides where the touch lands.
        press(R.id.fb_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        press(R.id.twit_button);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        press(R.id.mail_button);
        // The mail button's chooser wraps an ACTION_SENDTO whose subject is the app's name.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void lowMemoryReleasesHiddenScreensThatAreRebuiltWhenShown() {
        start();
        CustomImageView image = (CustomImageView)((ViewGroup)view(R.id.start_screen)).getChildAt(0);
        // Drawing the start screen's image loads its background, which the first assertion needs.
        draw(image);
        assertNotNull(image.getBackground());
        click(R.id.armory_button);
        activity.onBack();
        idle();
        click(R.id.start_button);
        ViewGroup stageIcons = (ViewGroup)view(R.id.stage_icons);
        assertEquals(4, stageIcons.getChildCount());

        // Menu outside the game: the start screen and the armory are hidden, the stage screen shows
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        assertNull(image.getBackground());
        assertEquals(0, ((ViewGroup)view(R.id.armory_screen)).getChildCount());
        assertEquals(4, stageIcons.getChildCount());

        activity.onBack();
        idle();
        // With the stage screen now hidden, low memory clears its 4 icons. Drawing or showing each
        // screen again rebuilds it.
        activity.onLowMemory();
        assertEquals(0, stageIcons.getChildCount());
        draw(image);
        assertNotNull(image.getBackground());
        click(R.id.start_button);
        assertEquals(4, stageIcons.getChildCount());
        activity.onBack();
        idle();
        click(R.id.armory_button);
        assertTrue(((ViewGroup)view(R.id.armory_screen)).getChildCount() > 0);
    }

    /** A finger on the middle of the button, where the screen shows it. */
    private void press(int id) {
        int[] at = new int[2];
        view(id).getLocationInWindow(at);
        touch(at[0] + view(id).getWidth() / 2, at[1] + view(id).getHeight() / 2);
        idle();
    }

    private static void draw(View view) {
        // Draws onto a bitmap the size the view was laid out at.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static HashSet<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }
}
