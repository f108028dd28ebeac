package net.garvavex.zombieDefense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lanlatix.cowboyjed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SIZE " + a.getResources().getDisplayMetrics().widthPixels + "x" + a.getResources().getDisplayMetrics().heightPixels);
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_screen).getVisibility());
        assertFalse(a.isFinishing());
    }
}
