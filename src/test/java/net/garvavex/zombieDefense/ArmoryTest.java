/*
 * Drives the armory through clicks on the running activity and checks the balance texts, tab
 * lists, saved preferences and button states. Tests either seed SharedPreferences through
 * startWith or take the defaults that start gives. Row views are reached by list id, row index and
 * child index. In these tests child 0 is the icon, children 1 to 3 are texts, and child 4 is the
 * buy or equip button.
 */
package net.garvavex.zombieDefense;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlatix.cowboyjed.R;

import org.junit.Test;

public class ArmoryTest extends GameTestBase {
    @Test
    public void opensWithBalancesTabsAndPreview() {
        start();
        click(R.id.armory_button);
        assertTrue(visible(R.id.armory_screen));
        assertFalse(visible(R.id.start_screen));
        // A fresh start shows cash with a thousands separator, no kills and five crystals.
        assertEquals("$1,000 0 5", text(R.id.cash) + " " + text(R.id.kills) + " " + text(R.id.crystals));
        assertTabs(R.id.standard_weapons, 2);
        click(R.id.epic_button);
        assertTabs(R.id.epic_weapons, 2);
        click(R.id.mythical_button);
        assertTabs(R.id.mythical_weapons, 1);
        // A crystal price is written out in words, followed by the kills needed.
        assertEquals("Railgun 20 crystals 100 kills", cell(0, 1) + " " + cell(0, 2) + " " + cell(0, 3));
        assertFalse(visible(R.id.preview_frame));
        click(row(R.id.mythical_weapons, 0, 0));
        assertTrue(visible(R.id.preview_frame));
        assertEquals("Railgun", text(R.id.weapon_name));
        // Checked by identity: the preview shows the very same drawable as the row's icon.
        assertSame(((ImageView)row(R.id.mythical_weapons, 0, 0)).getDrawable(), ((ImageView)view(R.id.weapon_preview)).getDrawable());
    }

    @Test
    public void buysWithCashOrCrystalsAndEquipsOwned() {
        // 1500 cash and 20 crystals exactly pay for the standard row 1 weapon and then the
        // railgun, so both balances end at zero.
        startWith(1500, 20, 100, "");
        click(R.id.armory_button);
        click(row(R.id.standard_weapons, 1, 4));
        assertEquals("$0 20", text(R.id.cash) + " " + text(R.id.crystals));
        // Owned weapons are saved as a pipe-joined list, and the weapon just bought is saved as
        // the active one.
        assertEquals("hand_gun|machinegun machinegun", prefs().getString("weapons", "") + " " + prefs().getString("weapon", ""));
        // The active weapon's button is disabled; once the railgun takes over, this row is enabled
        // again.
        assertFalse(row(R.id.standard_weapons, 1, 4).isEnabled());
        click(row(R.id.mythical_weapons, 0, 4));
        assertEquals("$0 0", text(R.id.cash) + " " + text(R.id.crystals));
        assertEquals("railgun", prefs().getString("weapon", ""));
        assertTrue(row(R.id.standard_weapons, 1, 4).isEnabled());
        // Equipping a weapon already owned leaves both balances untouched.
        click(row(R.id.standard_weapons, 0, 4));
        assertEquals("hand_gun", prefs().getString("weapon", ""));
        assertFalse(row(R.id.standard_weapons, 0, 4).isEnabled());
        assertEquals("$0 0", text(R.id.cash) + " " + text(R.id.crystals));
    }

    @Test
    public void refusesWhenCashCrystalsOrKillsAreShort() {
        // Here the cash falls short of the 1500 row and the crystals are one below the railgun's
        // 20. The second case has enough of both but only 59 kills.
        startWith(1000, 19, 100, "");
        click(R.id.armory_button);
        click(row(R.id.standard_weapons, 1, 4));
        click(row(R.id.mythical_weapons, 0, 4));
        assertUnchanged("$1,000 19");
        startWith(8000, 20, 59, "");
        click(R.id.armory_button);
        click(row(R.id.epic_weapons, 1, 4));
        click(row(R.id.mythical_weapons, 0, 4));
        assertUnchanged("$8,000 20");
    }

    @Test
    public void backReturnsWhereOpenedAndStoreOpens() {
        start();
        click(R.id.armory_button);
        click(in(R.id.armory_screen, R.id.store_button));
        assertTrue(visible(R.id.store_screen));
        click(in(R.id.store_screen, R.id.back_button));
        assertTrue(visible(R.id.armory_screen));
        assertFalse(visible(R.id.store_screen));
        click(in(R.id.armory_screen, R.id.back_button));
        assertTrue(visible(R.id.start_screen));
        assertFalse(visible(R.id.armory_screen));
        activity.onLevelSelect("desert", "1");
        idle();
        pause();
        click(in(R.id.game_screen, R.id.armory_button));
        assertTrue(visible(R.id.armory_screen));
        assertFalse(visible(R.id.game_screen));
        click(in(R.id.armory_screen, R.id.back_button));
        assertTrue(visible(R.id.game_screen));
        assertFalse(view(R.id.dialog_window).isShown());
        // After playToTheEnd(false), the next button must stay disabled.
        playToTheEnd(false);
        assertFalse(in(R.id.game_screen, R.id.next_button).isEnabled());
    }

    @Test
    public void playShootsWithTheActiveWeapon() {
        // The seed already owns the automat, so the epic row's button should only make it active.
        // The kill check below shows that shots then use its damage.
        startWith(1000, 5, 0, "hand_gun|automat");
        click(R.id.armory_button);
        click(row(R.id.epic_weapons, 0, 4));
        click(in(R.id.armory_screen, R.id.back_button));
        activity.onLevelSelect("desert", "1");
        idle();
        advance(2300);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Same scale as Level's density, width over 1600, so the grid steps track the sprite size
        // on any screen.
        float d = w / 1600.0f;
        // a grid one walker wide and high hits the one walker on the field once:
        // 25 damage kills its 20 health, the hand gun's 10 does not
        for (float x = 0; x < w; x += 120 * d) {
            for (float y = 0; y < h; y += 180 * d) {
                touch(x, y);
            }
        }
        pause();
        // The counter reads 1 only if the stronger weapon fired.
        assertEquals("1", ((android.widget.TextView)in(R.id.game_screen, R.id.kills)).getText().toString());
    }

    private void startWith(int cash, int crystals, int kills, String weapons) {
        // commit writes synchronously, so the seeded values are in place before start launches the
        // activity.
        prefs().edit().putInt("cash", cash)
                .putInt("crystals", crystals).putInt("kills", kills).putString("weapons", weapons).commit();
        start();
    }

    private void pause() {
        // The pause here is a menu key press; idle then lets the UI settle before the next click.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
    }

    private void assertTabs(int shown, int rows) {
        for (int list : new int[] { R.id.standard_weapons, R.id.epic_weapons, R.id.mythical_weapons }) {
            assertEquals(list == shown, visible(list));
        }
        // Rows are the direct children of the shown list.
        assertEquals(rows, ((ViewGroup)view(shown)).getChildCount());
    }

    private void assertUnchanged(String balances) {
        assertEquals(balances, text(R.id.cash) + " " + text(R.id.crystals));
        // The default "hand_gun" lets an unset preference pass as well.
        assertEquals("hand_gun", prefs().getString("weapon", "hand_gun"));
        assertFalse(row(R.id.standard_weapons, 0, 4).isEnabled());
    }

    private String cell(int i, int child) {
        return ((android.widget.TextView)row(R.id.mythical_weapons, i, child)).getText().toString();
    }

    private View row(int list, int i, int child) {
        return ((ViewGroup)((ViewGroup)view(list)).getChildAt(i)).getChildAt(child);
    }
}
