/*
 * Seeds crystals and star histories for the desert and collector stages, then opens the stage
 * screen and inspects the children of each stage icon. The helpers turn a string of star digits
 * into the saved history format. They read a stage's "stars/max" label and tell clickable icons
 * from locked ones. They tap through comic panels and read the level that ends up in play. The
 * tests cover which stages open, buying a stage with crystals, the store offer when crystals are
 * short, comics that lead into levels or back to the stages, and the level screen.
 */
package net.garvavex.zombieDefense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StageTest extends GameTestBase {
    /** Starts with these stars (of levels 1, 2.. as "32") and goes to the stages. */
    private void toStages(int crystals, String desert, String collector) {
        // Saves everything before start(), since the activity reads the preferences only when it
        // loads.
        SharedPreferences.Editor e = prefs().edit();
        e.putInt("crystals", crystals);
        history(e, "desert", desert);
        history(e, "collector", collector);
        e.commit();
        start();
        click(R.id.start_button);
    }

    private void history(SharedPreferences.Editor e, String stage, String stars) {
        String s = "";
        for (int i = 0; i < stars.length(); i++) {
            // Each digit becomes one level entry, so "332" is saved as "1:3:0:0|2:3:0:0|3:2:0:0".
            s += (i == 0 ? "" : "|") + (i + 1) + ":" + stars.charAt(i) + ":0:0";
        }
        // An empty string saves no history, which leaves the stage with no stars.
        if (s.length() > 0) {
            e.putString("stage_" + stage, s);
        }
    }

    private ViewGroup stage(int i) {
        // Children of the stage icons follow stage order: 0 is the desert and 1 is the collector.
        return (ViewGroup)((ViewGroup)view(R.id.stage_icons)).getChildAt(i);
    }

    private void tap(int stage) {
        click(stage(stage).getChildAt(0));
    }

    private static String text(ViewGroup group, int i) {
        return ((TextView)group.getChildAt(i)).getText().toString().trim();
    }

    /** The stage's "stars/max", null while hidden. */
    private String stars(int i) {
        ViewGroup g = stage(i);
        // The star label is the icon's last child; a hidden label reads as null.
        View label = g.getChildAt(g.getChildCount() - 1);
        return label.getVisibility() == View.VISIBLE ? text(g, g.getChildCount() - 1) : null;
    }

    private boolean open(ViewGroup group, int i) {
        // A child counts as open when it has a click listener, which locked icons lack.
        return group.getChildAt(i).hasOnClickListeners();
    }

    /** Touches through n panels of a comic. */
    private void panels(int n) {
        for (int i = 0; i < n; i++) {
            touch(100, 100);
            advance(20);
        }
    }

    private String playedLevel() {
        assertTrue(visible(R.id.game_screen));
        // Pauses the activity and reads the level label, after checking that play has begun.
        controller.pause();
        idle();
        return text(R.id.level);
    }

    private AlertDialog buyCollector() {
        // Taps the collector's icon and takes the alert dialog that the tap raised.
        tap(1);
        return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void playShowsTheStagesWithTheirStars() {
        // The desert's "332" makes 8 of 9 stars and 5 crystals are held. Stages 2 and 3 show only
        // two children and no click.
        toStages(5, "332", "");
        assertTrue(visible(R.id.stage_screen));
        assertEquals("8/9", stars(0));
        assertTrue(open(stage(0), 0));
        // reached, but the desert lacks a star: freemium text, buy icon
        assertEquals("8/9", text(stage(1), 1));
        assertEquals("Buy 1 * for 2 &", text(stage(1), 2));
        assertNull(stars(1));
        for (int i = 2; i < 4; i++) {
            assertEquals(2, stage(i).getChildCount());
            assertFalse(open(stage(i), 0));
            assertNull(stars(i));
        }
    }

    @Test
    public void aStageOpensOnceEachLevelBeforeItIsFinished() {
        // A full desert opens the collector, but a collector with only 6 stars leaves stage 2
        // locked.
        toStages(5, "333", "33");
        assertEquals("9/9", stars(0));
        assertEquals("6/9", stars(1));
        assertTrue(open(stage(1), 0));
        assertEquals(2, stage(2).getChildCount());
        assertFalse(open(stage(2), 0));
    }

    @Test
    public void buyingAStageCostsTwoCrystalsAMissingStar() {
        // "322" is 7 of 9 stars, so 2 missing stars at 2 crystals each cost 4, leaving 1 of 5. The
        // purchase fills the desert up to 9/9 and opens the collector at 0/9.
        toStages(5, "322", "");
        AlertDialog dialog = buyCollector();
        assertEquals("Open this location for 4 crystals?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, prefs().getInt("crystals", -1));
        assertEquals("9/9", stars(0));
        assertEquals("0/9", stars(1));
        assertTrue(open(stage(1), 0));
    }

    @Test
    public void tooFewCrystalsOfferTheStore() {
        // 3 crystals are fewer than the 4 needed, so the dialog offers the store instead, and
        // nothing is spent or opened.
        toStages(3, "322", "");
        AlertDialog dialog = buyCollector();
        assertEquals("You have too few crystals to open this location. Buy more?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(visible(R.id.store_screen));
        assertEquals(3, prefs().getInt("crystals", -1));
        assertNull(stars(1));
    }

    @Test
    public void aStageWithoutStarsShowsItsComicThenItsFirstLevel() {
        // A stage with no stars plays its comic. The 7th touch still leaves it on screen; the 8th
        // starts level 1.
        toStages(5, "", "");
        tap(0);
        assertTrue(visible(R.id.comics_screen));
        panels(7);
        assertTrue(visible(R.id.comics_screen));
        panels(1);
        assertEquals("Level 1", playedLevel());
    }

    @Test
    public void aComicStartsItsOwnStageAndTheWinShowsOnTheScreens() {
        // Tapping the collector plays its comic and then a won level. The saved history then
        // starts with level 1, and the star digit at index 2 of that history is what the stage
        // screen shows as "n/9".
        toStages(5, "333", "");
        tap(1);
        panels(2);
        playToTheEnd(true);
        String history = prefs().getString("stage_collector", "");
        assertTrue(history, history.startsWith("1:"));
        click(R.id.home_button);
        ViewGroup levels = (ViewGroup)view(R.id.level_icons);
        assertTrue(visible(R.id.level_screen));
        assertEquals(7, levels.getChildCount());
        click(view(R.id.level_screen).findViewById(R.id.back_button));
        assertEquals(history.charAt(2) + "/9", stars(1));
    }

    @Test
    public void theEndingComicReturnsToTheStages() {
        // The ending comic ends on the stage screen, not in a level.
        toStages(5, "", "");
        activity.onShowComics("ending");
        idle();
        panels(1);
        assertTrue(visible(R.id.stage_screen));
        assertFalse(visible(R.id.game_screen));
    }

    @Test
    public void aStageWithStarsShowsItsLevels() {
        // Level 1 holds its icon, stars image and number; level 2 holds an animated glow, icon and
        // number; level 3 is one locked icon, 7 children in all. Child 4 is level 2's icon.
        toStages(5, "2", "");
        tap(0);
        assertTrue(visible(R.id.level_screen));
        ViewGroup levels = (ViewGroup)view(R.id.level_icons);
        // level 1: icon, stars, number; level 2: glow, icon, number; level 3: locked icon
        assertEquals(7, levels.getChildCount());
        assertTrue(open(levels, 0));
        assertEquals(R.drawable.stars_2, shadowOf(((ImageView)levels.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertNotNull(levels.getChildAt(3).getAnimation());
        assertFalse(open(levels, 6));
        click(levels.getChildAt(4));
        assertEquals("Level 2", playedLevel());
    }

    @Test
    public void backGoesFromLevelsToStagesToStart() {
        // Each back button goes up one screen: levels to stages, then stages to start.
        toStages(5, "2", "");
        tap(0);
        click(view(R.id.level_screen).findViewById(R.id.back_button));
        assertTrue(visible(R.id.stage_screen));
        assertFalse(visible(R.id.level_screen));
        click(view(R.id.stage_screen).findViewById(R.id.back_button));
        assertTrue(visible(R.id.start_screen));
        assertFalse(visible(R.id.stage_screen));
    }
}
