/*
 * Plays levels through the real activity under Robolectric and checks what the game view draws,
 * which pause dialog it shows and what progress it saves. The helpers enter a level in one of two
 * ways: through the desert's comic, or by seeding a stage history and picking a level. They read
 * the game view's drawing back as text through the canvas shadow and aim touches at the zombies
 * found in that text. The tests then move play forward with clock advances, touches and key
 * events. They read the results from the dialog's views and from the saved preferences.
 */
package net.garvavex.zombieDefense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

public class PlayTest extends GameTestBase {
    /**
     * Captures the x, y and height of each bitmap drawn from a source rect whose left edge is 0 or
     * 128, as in "at (100,40) with height=60 and width=.. taken from Rect(0, ". Bitmaps from other
     * source rects, such as the 288 rect that the first test checks, do not match.
     */
    private static final Pattern ZOMBIE = Pattern.compile("at \\((\\d+),(\\d+)\\) with height=(\\d+) and width=\\d+ taken from Rect\\((0|128), ");

    /**
     * GameSound keeps its switches in static state that outlives the activity, and one test turns
     * both off, so they are turned back on after every test.
     */
    @After
    public void resetSound() {
        GameSound.setEnabled(true);
        GameSound.setMusicEnabled(true);
    }

    private void save(String key, String value) {
        // commit() writes at once, so the value is in place when start() loads the preferences.
        prefs().edit().putString(key, value).commit();
    }

    /** From the start screen into the desert's first level, through its comic. */
    private void play() {
        start();
        click(R.id.start_button);
        activity.onStageSelect("desert");
        idle();
        // Touches through the comic's panels until the game screen shows, giving up after 20
        // touches with 20 ms between them.
        for (int i = 0; i < 20 && !visible(R.id.game_screen); i++) {
            touch(1, 1);
            advance(20);
        }
    }

    /** A level picked on the level screen of a stage begun before. */
    private void play(String stage, String level) {
        // Entries read level:stars:kills:cash, the layout the win test shows as "1:3:3:30".
        // Recording levels 1 and 2 makes the stage count as begun, so it opens on its level screen
        // and not on its comic.
        save("stage_" + stage, "1:3:9:99|2:3:0:0");
        start();
        click(R.id.start_button);
        activity.onStageSelect(stage);
        idle();
        activity.onLevelSelect(stage, level);
        idle();
    }

    /** Zombies, effects and texts as the game view draws them. */
    private String screen() {
        // A canvas with no bitmap is enough here, because the shadow records each draw call as
        // text. Drawn strings are kept apart and appended after '|', which is why assertions look
        // for "|Kills: ..".
        Canvas canvas = new Canvas();
        ((ViewGroup)view(R.id.game_screen)).getChildAt(0).draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder drawn = new StringBuilder(shadow.getDescription());
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            drawn.append('|').append(shadow.getDrawnTextEvent(i).text);
        }
        return drawn.toString();
    }

    /**
     * Touches 2 px right of the zombie's left edge and halfway down its height; for example, a
     * zombie at (100,40) with height=60 is touched at (102,70).
     */
    private void aim(Matcher zombie) {
        touch(Integer.parseInt(zombie.group(1)) + 2,
                Integer.parseInt(zombie.group(2)) + Integer.parseInt(zombie.group(3)) / 2);
    }

    /** One shot at the first zombie, once there is one. */
    private void hit() {
        Matcher zombie = ZOMBIE.matcher("");
        // Draws again every 100 ms, for at most 50 tries (5 s of game time), until a zombie shows.
        // If none ever shows, the group calls in aim throw and the test fails.
        for (int i = 0; i < 50 && !zombie.reset(screen()).find(); i++) {
            advance(100);
        }
        aim(zombie);
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    private boolean dialog() {
        return view(R.id.dialog_window).isShown();
    }

    private String said(int id) {
        return ((TextView)in(R.id.dialog_window, id)).getText().toString();
    }

    private int image(int id) {
        // Compares drawables by the resource they were created from, read through the Robolectric
        // shadow.
        return shadowOf(((ImageView)in(R.id.dialog_window, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aShotShowsTheEffectAndAKillAndABiteCount() {
        play();
        // The first shot only shows the hit effect. The second kills the zombie, adding $10 and
        // one kill, and 10 s later a zombie that got through has cost a life. The menu's dialog
        // then shows the total, 1000 starting cash + 10.
        hit();
        assertTrue(screen().contains("taken from Rect(288, 0 - 352, 64)"));
        hit();
        assertTrue(screen().contains("|Kills: 1|Cash: $10|Lives: 3"));
        advance(10000);
        assertTrue(screen().contains("|Kills: 1|Cash: $10|Lives: 2"));
        key(KeyEvent.KEYCODE_MENU);
        assertEquals("$1,010", said(R.id.total_cash));
        assertEquals("1", said(R.id.total_kills));
    }

    private boolean oneShotKills(String talents) {
        // Owns and arms the machine gun with the given talents, reports whether a single shot
        // kills, then destroys the activity so the next call loads the saved values into a new
        // one.
        save("weapons", "hand_gun|machinegun");
        save("weapon", "machinegun");
        save("talents", talents);
        play();
        hit();
        boolean killed = screen().contains("Kills: 1");
        controller.pause().stop().destroy();
        return killed;
    }

    @Test
    public void talentsOfTheWeaponsCategoryAndOfAllRaiseItsDamage() {
        // Talents of the epic and myth categories leave one shot short of a kill, while std and
        // all together make it lethal.
        assertFalse(oneShotKills("epic_damage:2|myth_damage:2"));
        assertTrue(oneShotKills("std_damage:3|all_damage:2"));
    }

    @Test
    public void aWinIsRecordedSavedAndShown() {
        play();
        // Shooting down the whole column wins with 3 stars, 3 kills and $30, which is saved as
        // "1:3:3:30" and added to the $1,000 total.
        playToTheEnd(true);
        assertEquals(R.drawable.pause_completed, image(R.id.dialog_title));
        assertEquals(R.drawable.stars_3, image(R.id.stars));
        assertTrue(in(R.id.dialog_window, R.id.next_button).isEnabled());
        assertEquals("$30 $1,030 3 3", said(R.id.cash) + " " + said(R.id.total_cash) + " " + said(R.id.kills) + " " + said(R.id.total_kills));
        assertEquals("1:3:3:30", prefs().getString("stage_desert", null));
    }

    @Test
    public void aBetterEarlierResultStays() {
        play("desert", "1");
        // Every 100 ms, shoots each zombie drawn. While the lives still read 3, the first zombie
        // of each drawing is spared, so one gets through and the win earns only 2 stars.
        for (int i = 0; i < 300 && !dialog(); i++) {
            advance(100);
            String drawn = screen();
            Matcher zombie = ZOMBIE.matcher(drawn);
            for (boolean spare = drawn.contains("Lives: 3"); zombie.find(); spare = false) {
                if (!spare) {
                    aim(zombie);
                }
            }
        }
        assertEquals(R.drawable.stars_2, image(R.id.stars));
        // The earlier 3-star record with 9 kills and $99 is kept over the weaker new result.
        assertEquals("1:3:9:99|2:3:0:0", prefs().getString("stage_desert", null));
    }

    @Test
    public void aLossShowsFailedWithNextDisabledAndNoHistory() {
        play();
        playToTheEnd(false);
        assertEquals(R.drawable.pause_failed, image(R.id.dialog_title));
        assertEquals(R.drawable.stars_0, image(R.id.stars));
        assertFalse(in(R.id.dialog_window, R.id.next_button).isEnabled());
        // The disabled next button does nothing, so the dialog stays up.
        click(in(R.id.dialog_window, R.id.next_button));
        assertTrue(dialog());
        // Writes the state out; a lost level leaves no stage history behind.
        activity.savePreferences(true);
        assertFalse(prefs().contains("stage_desert"));
    }

    @Test
    public void menuPausesAndResumesBackResumesOrLeaves() {
        play();
        hit();
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(R.drawable.pause_paused, image(R.id.dialog_title));
        String paused = screen();
        // While paused, 3 s of clock leave the drawing unchanged. After a second menu press, 100
        // ms are enough to change it.
        advance(3000);
        assertEquals(paused, screen());
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(dialog());
        advance(100);
        assertNotEquals(paused, screen());
        // Back while paused resumes play. Back during play leaves for the level screen.
        key(KeyEvent.KEYCODE_MENU);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(visible(R.id.level_screen));
        assertFalse(visible(R.id.game_screen));
    }

    @Test
    public void theBackgroundPausesAndThePauseTakesNoTime() {
        play();
        controller.pause().stop();
        assertEquals(R.drawable.pause_paused, image(R.id.dialog_title));
        // 20 s pass while the activity is stopped. After resuming, lives still read 3, although 10
        // s of play cost a life in the first test, so the time in the background did not count as
        // play.
        advance(20000);
        controller.start().resume();
        click(in(R.id.dialog_window, R.id.next_button));
        assertFalse(dialog());
        advance(100);
        assertTrue(screen().endsWith("Lives: 3"));
    }

    @Test
    public void nextAfterAWinShowsTalentsThenPlaysTheNextLevel() {
        // Next after a win goes to the talents screen first; back from there resumes play in level
        // 2.
        play();
        playToTheEnd(true);
        click(in(R.id.dialog_window, R.id.next_button));
        assertTrue(visible(R.id.talents_screen));
        click(in(R.id.talents_screen, R.id.back_button));
        assertTrue(visible(R.id.game_screen));
        assertFalse(dialog());
        key(KeyEvent.KEYCODE_MENU);
        assertEquals("Level 2", said(R.id.level));
    }

    @Test
    public void nextAfterAStagesLastLevelGoesToTheStageScreen() {
        // Level 3 is the desert's last, so next leads to the stage screen rather than another
        // level.
        play("desert", "3");
        playToTheEnd(true);
        click(in(R.id.dialog_window, R.id.next_button));
        click(in(R.id.talents_screen, R.id.back_button));
        assertTrue(visible(R.id.stage_screen));
        assertFalse(visible(R.id.game_screen));
    }

    @Test
    public void nextAfterTheLastStageShowsTheEnding() {
        // After the last level of the space stage, next shows the ending comic instead of the
        // talents.
        play("space", "3");
        playToTheEnd(true);
        click(in(R.id.dialog_window, R.id.next_button));
        assertTrue(visible(R.id.comics_screen));
        assertFalse(visible(R.id.talents_screen));
    }

    @Test
    public void restartPlaysTheSameLevelFromTheStart() {
        play();
        // Two hits make one kill before the lost attempt. Restart clears the level's kills, cash
        // and lives, but the later win shows 3 kills in the level and 4 in total, so the earlier
        // kill stays in the total.
        hit();
        hit();
        playToTheEnd(false);
        click(in(R.id.dialog_window, R.id.restart_button));
        assertFalse(dialog());
        assertTrue(screen().endsWith("draw color -13747421|Kills: 0|Cash: $0|Lives: 3"));
        playToTheEnd(true);
        assertEquals("Level 1 3 4", said(R.id.level) + " " + said(R.id.kills) + " " + said(R.id.total_kills));
    }

    @Test
    public void homeLeavesForTheLevelScreen() {
        play();
        key(KeyEvent.KEYCODE_MENU);
        click(in(R.id.dialog_window, R.id.home_button));
        assertTrue(visible(R.id.level_screen));
        assertFalse(visible(R.id.game_screen));
    }

    @Test
    public void theArmoryOpensAndBackFromItResumes() {
        play();
        hit();
        key(KeyEvent.KEYCODE_MENU);
        // The armory opened from the pause dialog returns to running play: the drawing changes
        // within 100 ms.
        click(in(R.id.dialog_window, R.id.armory_button));
        assertTrue(visible(R.id.armory_screen));
        click(in(R.id.armory_screen, R.id.back_button));
        assertTrue(visible(R.id.game_screen));
        assertFalse(dialog());
        String drawn = screen();
        advance(100);
        assertNotEquals(drawn, screen());
    }

    @Test
    public void soundAndMusicButtonsSwitchAndAreSaved() {
        play();
        key(KeyEvent.KEYCODE_MENU);
        // Both switches change the static GameSound state and the saved preferences; resetSound
        // turns them back on.
        click(in(R.id.dialog_window, R.id.volume_button));
        click(in(R.id.dialog_window, R.id.music_button));
        assertFalse(GameSound.isEnabled() || GameSound.isMusicEnabled());
        assertFalse(prefs().getBoolean("use_sound", true) || prefs().getBoolean("use_music", true));
    }

    @Test
    public void musicIsTheLevelsInPlayAndTheMenusElsewhere() {
        play();
        // The level plays its own track; leaving it with back switches to the menu track.
        assertEquals(R.raw.music_z2, GameSound.getLastMusicId());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(R.raw.music_menu, GameSound.getLastMusicId());
    }
}
