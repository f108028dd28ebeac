/*
 * Drives the store screen and the purchase flow through the activity, with MarketBillingService's
 * static paying switch deciding whether a purchase completes or is cancelled. Results are read
 * from the saved cash and crystals, from the toast, and from the messages logged under the game's
 * tag. The tests cover the product asked for by each button, cancel and payment, refusal of an id
 * with no product, purchases made while the activity is stopped, and the way back from the store
 * to a paused level.
 */
package net.garvavex.zombieDefense;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.lanlatix.cowboyjed.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends GameTestBase {
    /**
     * The paying switch is static, so it is turned off after each test to keep later tests
     * cancelling by default.
     */
    @After
    public void stopPaying() {
        MarketBillingService.setPaying(false);
    }

    @Test
    public void showsTheBalancesAndAsksForEachProduct() {
        start();
        click(R.id.armory_button);
        click(in(R.id.armory_screen, R.id.store_button));
        assertTrue(visible(R.id.store_screen));
        assertEquals("$1,000 5", storeText(R.id.cash) + " " + storeText(R.id.crystals));
        int[] buttons = { R.id.buy_crystal_50, R.id.buy_crystal_125, R.id.buy_crystal_400,
                R.id.buy_money_10000, R.id.buy_money_25000, R.id.buy_money_75000 };
        String[] products = { "crystals_50", "crystals_125", "crystals_400", "money_10000", "money_25000", "money_75000" };
        // Each buy button logs a purchase of its own product, in the same order as the two arrays.
        for (int i = 0; i < buttons.length; i++) {
            click(in(R.id.store_screen, buttons[i]));
            assertTrue(logged("Going to purchase com.lanlatix.cowboyjedgofree." + products[i]));
        }
    }

    @Test
    public void aPurchaseIsCancelledUnlessTheTestPays() {
        start();
        assertTrue(activity.isStoreAvailable());
        click(R.id.armory_button);
        click(in(R.id.armory_screen, R.id.store_button));
        click(in(R.id.store_screen, R.id.buy_money_10000));
        // Unpaid, the purchase is cancelled, with no change to cash and no toast. Paid, 50
        // crystals make 5 + 50 = 55 and 25000 cash makes 1000 + 25000 = 26000.
        assertTrue(logged("user canceled purchase"));
        assertEquals(1000, prefs().getInt("cash", 1000));
        assertNull(ShadowToast.getTextOfLatestToast());
        MarketBillingService.setPaying(true);
        click(in(R.id.store_screen, R.id.buy_crystal_50));
        assertEquals(1000, prefs().getInt("cash", 0));
        assertEquals(55, prefs().getInt("crystals", 0));
        assertEquals("Purchase completed", ShadowToast.getTextOfLatestToast());
        click(in(R.id.store_screen, R.id.buy_money_25000));
        assertEquals(26000, prefs().getInt("cash", 0));
    }

    @Test
    public void anIdWithNoProductIsRefused() {
        start();
        MarketBillingService.setPaying(true);
        // A view id with no product returns false and is only logged.
        assertFalse(activity.purchase(R.id.back_button));
        idle();
        assertTrue(logged("Invalid purchase " + R.id.back_button));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theObserverListensOnlyWhileStarted() {
        start();
        MarketBillingService.setPaying(true);
        controller.pause().stop();
        // A purchase made while stopped adds nothing. After restart the same purchase adds 10000,
        // giving 11000.
        activity.purchase(R.id.buy_money_10000);
        idle();
        assertEquals(1000, prefs().getInt("cash", 0));
        controller.restart();
        activity.purchase(R.id.buy_money_10000);
        idle();
        assertEquals(11000, prefs().getInt("cash", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void backFromTheStoreToTheInGameArmoryKeepsTheLevelPaused() {
        start();
        activity.onLevelSelect("desert", "1");
        idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        // The armory is reached from the pause dialog of a running level. 20 s spent there after
        // leaving the store, followed by back, return to play with no dialog.
        click(in(R.id.game_screen, R.id.armory_button));
        click(in(R.id.armory_screen, R.id.store_button));
        back();
        assertTrue(visible(R.id.armory_screen));
        advance(20000);
        click(in(R.id.armory_screen, R.id.back_button));
        assertTrue(visible(R.id.game_screen));
        assertFalse(view(R.id.dialog_window).isShown());
    }

    private void back() {
        click(in(R.id.store_screen, R.id.back_button));
    }

    private String storeText(int id) {
        return ((TextView)in(R.id.store_screen, id)).getText().toString();
    }

    private boolean logged(String message) {
        // Matches whole messages exactly, not substrings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZombieDefense")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
