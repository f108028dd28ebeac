/*
 * Drives the talents screen through the app's views under Robolectric. Each test writes cash,
 * crystals, owned weapons and talent levels to the shared preferences, starts the game, and opens
 * the talents screen with the extra button, then clicks and reads views. The helpers find the i-th
 * talent of a tab as a group of icon, category label and "level/max" text. They fold what a test
 * checks into short strings such as "STD 1/3", "$500 yellow up" or "4/3", so each assertion
 * compares one string. begin or toTalents has to run first, since the other helpers read the
 * started screen.
 */
package net.garvavex.zombieDefense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

public class TalentsTest extends GameTestBase {
    private static final int WEAPONS = R.id.weapon_talents;
    private static final int SPELLS = R.id.spell_talents;

    /** Starts with this cash, crystals and talents ("id:level|..." or null). */
    private void begin(int cash, int crystals, String talents, String weapon) {
        // All values are committed before start() is called, so they are in place when the game
        // starts.
        SharedPreferences.Editor e = prefs().edit();
        // The hand gun always leads the owned list, so toTalents, which passes "hand_gun", writes
        // "hand_gun|hand_gun".
        e.putInt("cash", cash).putInt("crystals", crystals).putString("weapons", "hand_gun|" + weapon).putString("weapon", weapon);
        // With null talents the "talents" key is left unset rather than written as an empty
        // string.
        if (talents != null) {
            e.putString("talents", talents);
        }
        e.commit();
        start();
    }

    private void toTalents(int cash, int crystals, String talents) {
        begin(cash, crystals, talents, "hand_gun");
        click(R.id.extra_button);
    }

    private View t(int id) {
        // Searches inside the talents screen only, because the store screen has a back_button of
        // its own.
        return in(R.id.talents_screen, id);
    }

    private String text(View view) {
        return ((TextView)view).getText().toString();
    }

    /** The i-th talent of a tab (talents.xml order): icon, category label, "level/max". */
    private ViewGroup talent(int tab, int i) {
        // Assumes the tab view is a ViewGroup whose children are the talents in order; a wrong
        // index or view type throws.
        return (ViewGroup)((ViewGroup)t(tab)).getChildAt(i);
    }

    private boolean grey(int tab, int i) {
        // Any colour filter on the icon counts as grey; the filter's colour is not checked.
        return ((ImageView)talent(tab, i).getChildAt(0)).getColorFilter() != null;
    }

    private String levelOf(int tab, int i) {
        // Joins the category label and the level text, so "STD" and "0/3" give "STD 0/3".
        return text(talent(tab, i).getChildAt(1)) + " " + text(talent(tab, i).getChildAt(2));
    }

    private void select(int tab, int i) {
        click(talent(tab, i).getChildAt(0));
    }

    private String said() {
        return text(t(R.id.description_text));
    }

    /** Price, its colour, and "up" when upgrade is enabled. */
    private String price() {
        TextView price = (TextView)t(R.id.description_price);
        int color = price.getCurrentTextColor();
        // Colours other than the two known values add no word. An empty price with upgrade
        // disabled gives "", as for a talent at its top level.
        return text(price) + (color == 0xFFE4B81F ? " yellow" : color == 0xFFE40000 ? " red" : "") + (t(R.id.upgrade_button).isEnabled() ? " up" : "");
    }

    /** Lines drawn between the talents of the tab shown: "lines/green". */
    private String lines() {
        // The bitmap size does not matter, because ShadowCanvas records each drawn line with its
        // Paint and only that history is read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        t(R.id.talents_back).draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        int green = 0;
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            // Only lines whose paint equals the green value are counted, so "4/3" means four
            // lines, three of them green.
            green += shadow.getDrawnLine(i).paint.getColor() == 0xFF3CA428 ? 1 : 0;
        }
        return shadow.getLinePaintHistoryCount() + "/" + green;
    }

    private AbsoluteLayout.LayoutParams place(int i) {
        // Throws ClassCastException unless the talent sits in an AbsoluteLayout; x, y and width
        // are in that layout's pixels.
        return (AbsoluteLayout.LayoutParams)talent(WEAPONS, i).getLayoutParams();
    }

    @Test
    public void extraButtonShowsBothTabsOfTalents() {
        toTalents(1000, 5, null);
        assertTrue(visible(R.id.talents_screen));
        assertEquals("$1,000", text(t(R.id.cash)));
        assertEquals("5", text(t(R.id.crystals)));
        assertEquals("STD 0/3", levelOf(WEAPONS, 0));
        assertEquals("EPIC 0/2", levelOf(WEAPONS, 1));
        assertEquals("MYTH 0/2", levelOf(WEAPONS, 2));
        // columns 0 and 2, rows 0 and 1.5
        assertEquals(0, place(0).x);
        // Column 2 starts two talent widths from the left, so columns are one talent width apart
        // with no gap.
        assertEquals(2 * place(1).width, place(1).x);
        assertEquals(place(1).x, place(2).x);
        assertTrue(place(2).y > place(1).y);
        // With no talents bought, none of the weapon tab's four lines is green.
        assertEquals("4/0", lines());
        click(t(R.id.spell_button));
        assertTrue(t(SPELLS).isShown());
        assertFalse(t(WEAPONS).isShown());
        assertEquals("ALL 0/3", levelOf(SPELLS, 0));
        assertEquals("ALL 0/1", levelOf(SPELLS, 2));
        assertEquals("5/0", lines());
    }

    @Test
    public void upgradeBuysTheNextLevel() {
        toTalents(1000, 5, null);
        select(WEAPONS, 0);
        assertEquals("Standard weapons do 10% more damage", said());
        // The 1000 cash covers the 500 price, so the price is yellow and upgrade is enabled.
        assertEquals("$500 yellow up", price());
        click(t(R.id.upgrade_button));
        assertEquals("$500", text(t(R.id.cash)));
        assertEquals("STD 1/3", levelOf(WEAPONS, 0));
        assertEquals("Standard weapons do 15% more damage", said());
        // The next level costs 1000 against the 500 left, so the price turns red and upgrade is
        // disabled.
        assertEquals("$1,000 red", price());
        // Talents still at level 0 are not written; only the bought one appears, as "id:level".
        assertEquals("std_damage:1", prefs().getString("talents", ""));
        assertEquals(500, prefs().getInt("cash", 0));
    }

    @Test
    public void crystalPricesAndTheTopLevel() {
        toTalents(1000, 5, "std_damage:3|all_damage:1");
        select(WEAPONS, 0);
        assertEquals("Standard weapons do 20% more damage", said());
        // At 3 of 3 there is no next level, so the price is empty and upgrade is off.
        assertEquals("", price());
        click(t(R.id.spell_button));
        select(SPELLS, 0);
        // A crystal price reads "3 c" and is paid from crystals: 5 less 3 leaves 2, while cash
        // stays at $1,000.
        assertEquals("3 c yellow up", price());
        click(t(R.id.upgrade_button));
        assertEquals("2", text(t(R.id.crystals)));
        assertEquals("$1,000", text(t(R.id.cash)));
        assertEquals("ALL 2/3", levelOf(SPELLS, 0));
        // 6 c is more than the 2 crystals left, so the price is red and upgrade is off.
        assertEquals("6 c red", price());
    }

    @Test
    public void prerequisitesGateTheUpgrade() {
        toTalents(100000, 100, "std_damage:1|all_damage:1");
        assertFalse(grey(WEAPONS, 1));
        assertTrue(grey(WEAPONS, 2));
        // Three of the four lines turn green once std_damage and all_damage are at level 1.
        assertEquals("4/3", lines());
        select(WEAPONS, 1);
        assertEquals("$1,500 yellow up", price());
        // its first prerequisite is missing
        select(WEAPONS, 2);
        // The price is yellow because 100 crystals cover 5, yet there is no "up": the missing
        // prerequisite disables upgrade even when it is affordable.
        assertEquals("5 c yellow", price());
        click(t(R.id.spell_button));
        assertTrue(grey(SPELLS, 2));
        // its second prerequisite is missing
        select(SPELLS, 2);
        assertEquals("10 c yellow", price());
    }

    @Test
    public void storeButtonOpensTheStoreAndBackCloses() {
        toTalents(1000, 5, null);
        assertTrue(t(R.id.store_button).isShown());
        click(t(R.id.store_button));
        assertTrue(visible(R.id.store_screen));
        // The back button is looked up inside the store screen, since the talents screen has one
        // too.
        click(view(R.id.store_screen).findViewById(R.id.back_button));
        assertTrue(visible(R.id.talents_screen));
        click(t(R.id.back_button));
        assertFalse(visible(R.id.talents_screen));
        assertTrue(visible(R.id.start_screen));
    }
}
