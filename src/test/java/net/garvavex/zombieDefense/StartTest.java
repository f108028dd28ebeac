package net.garvavex.zombieDefense;

import static org.junit.Assert.*;

import android.view.View;

import com.lanlatix.cowboyjed.R;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startsToTheStartScreen() {
        start();
        assertTrue(visible(R.id.start_screen));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void playWinsTheFirstLevel() {
        start();
        click(R.id.start_button);
        assertTrue(visible(R.id.stage_screen));
        activity.onLevelSelect("desert", "1");
        idle();
        playToTheEnd(true);
        System.out.println("TOTAL " + text(R.id.total_cash) + " kills " + text(R.id.kills) + " " + prefs().getAll());
    }

    @Test
    public void loses() {
        start();
        activity.onLevelSelect("desert", "1");
        idle();
        playToTheEnd(false);
        System.out.println("LOST " + text(R.id.total_cash) + " kills " + text(R.id.kills) + " " + view(R.id.next_button).isEnabled());
    }
}
