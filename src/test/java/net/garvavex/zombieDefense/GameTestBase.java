package net.garvavex.zombieDefense;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanlatix.cowboyjed.R;

import java.time.Duration;
import java.util.Set;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does and drives it through its views and touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Launches MainActivity and lets it load its content. */
    protected MainActivity start() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the sound thread that onCreate starts loads the sounds and asks for the music
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
        return activity;
    }

    /** The game's saved progress; written before start(), it is what the game loads. */
    protected SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    /** A view of one screen, where several screens hold the same id. */
    protected View in(int screen, int id) {
        return view(screen).findViewById(id);
    }

    protected void click(int id) {
        click(view(id));
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected String text(int id) {
        return ((android.widget.TextView)view(id)).getText().toString();
    }

    /** A touch on the screen at x, y, handed to the activity as Android does. */
    protected void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Shoots down a column in the middle of the screen until the level's dialog shows. */
    protected void playToTheEnd(boolean shoot) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < 600 && !ended(); i++) {
            advance(100);
            for (int y = 5; shoot && !ended() && y < height; y += 15) {
                touch(width / 2, y);
            }
        }
    }

    private boolean ended() {
        View dialog = view(R.id.dialog_window);
        return dialog != null && ((View)dialog.getParent()).isShown();
    }
}
