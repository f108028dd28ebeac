/*
 * Shows the pause, level-complete or level-failed panel with a Player's session and total stats,
 * and routes its button clicks. The constructor inflates the panel once, attaches it hidden to the
 * parent and wires the buttons. show() fills in the stars, title, frame and counters and slides
 * the panel in, hide() slides it out, and dismiss() detaches it for good. onClick plays a click
 * sound and handles the sound and music toggles itself through GameSound. It drops clicks on a
 * disabled next button and passes every other click on to the listener given to the constructor.
 */
package net.garvavex.zombieDefense;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import net.garvavex.zombieDefense.businessLogic.Player;

public class PauseDialog implements View.OnClickListener {
    private final ViewGroup m_layout;
    private final ViewGroup m_window;
    private final TextView m_cashText;
    private final TextView m_totalCashText;
    private final TextView m_killsText;
    private final TextView m_totalKillsText;
    private final TextView m_levelText;
    private final ImageView m_title;
    private final ImageView m_stars;
    private final ImageButton m_armoryButton;
    private final ImageView m_nextButton;
    private final ImageView m_soundButton;
    private final ImageView m_musicButton;
    private final Player m_player;
    /**
     * May be null; onClick checks before forwarding, so the panel still works with no outside
     * listener.
     */
    private final View.OnClickListener m_listener;

    public PauseDialog(final Context context, final ViewGroup parent, Player player,
            View.OnClickListener listener) {
        m_player = player;
        m_listener = listener;
        // Inflated without a root and then added explicitly, so m_layout is the panel itself
        // rather than the parent that inflate would return when attaching.
        m_layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog, null);
        parent.addView(m_layout);
        m_window = (ViewGroup) m_layout.findViewById(R.id.dialog_window);
        // The panel starts hidden; only show() makes it visible, and isVisible() reads this same
        // flag.
        m_layout.setVisibility(View.GONE);
        m_layout.setDrawingCacheEnabled(false);
        parent.setDrawingCacheEnabled(false);

        m_cashText = (TextView) m_layout.findViewById(R.id.cash);
        m_totalCashText = (TextView) m_layout.findViewById(R.id.total_cash);
        m_killsText = (TextView) m_layout.findViewById(R.id.kills);
        m_totalKillsText = (TextView) m_layout.findViewById(R.id.total_kills);
        m_levelText = (TextView) m_layout.findViewById(R.id.level);
        m_title = (ImageView) m_layout.findViewById(R.id.dialog_title);
        m_stars = (ImageView) m_layout.findViewById(R.id.stars);
        m_armoryButton = (ImageButton) m_layout.findViewById(R.id.armory_button);
        m_armoryButton.setOnClickListener(this);
        m_nextButton = (ImageView) m_layout.findViewById(R.id.next_button);
        m_nextButton.setOnClickListener(this);
        m_layout.findViewById(R.id.home_button).setOnClickListener(this);
        m_layout.findViewById(R.id.restart_button).setOnClickListener(this);
        m_soundButton = (ImageView) m_layout.findViewById(R.id.volume_button);
        m_musicButton = (ImageView) m_layout.findViewById(R.id.music_button);

        // When GameSound is not working, both toggles are hidden, disabled and given no listener,
        // so their clicks can never reach onClick; otherwise their images match the current sound
        // and music settings.
        if (GameSound.isWorking()) {
            m_soundButton.setOnClickListener(this);
            final boolean soundEnabled = GameSound.isEnabled();
            m_soundButton.setImageResource(soundEnabled ? R.drawable.pause_volume_button_normal
                    : R.drawable.pause_volume_button_disabled);
            m_musicButton.setOnClickListener(this);
            final boolean musicEnabled = GameSound.isMusicEnabled();
            m_musicButton.setImageResource(musicEnabled ? R.drawable.pause_music_button_normal
                    : R.drawable.pause_music_button_disabled);
        } else {
            m_soundButton.setVisibility(View.GONE);
            m_soundButton.setEnabled(false);
            m_musicButton.setVisibility(View.GONE);
            m_musicButton.setEnabled(false);
        }
    }

    /**
     * The panel must still be attached here, because the result of getParent() is used without a
     * check.
     */
    public void dismiss() {
        final ViewGroup parent = (ViewGroup) m_layout.getParent();
        parent.removeView(m_layout);
    }

    /**
     * type is a drawable resource id that picks the mode in the second switch and is also drawn as
     * the title image; levelId appears after the word "Level".
     */
    public void show(final int type, final String levelId) {
        // Session results 0 to 3 have their own star images. 4 and any other value, including
        // negatives, show stars_3_plus, because default falls through into case 4.
        switch (m_player.getSessionResult()) {
        case 0:
            m_stars.setImageResource(R.drawable.stars_0);
            break;
        case 1:
            m_stars.setImageResource(R.drawable.stars_1);
            break;
        case 2:
            m_stars.setImageResource(R.drawable.stars_2);
            break;
        case 3:
            m_stars.setImageResource(R.drawable.stars_3);
            break;
        default:
        case 4:
            m_stars.setImageResource(R.drawable.stars_3_plus);
            break;
        }

        // A type that matches none of these cases leaves the button, title and frame states from
        // the previous show() in place, but it is still set as the title image below.
        switch (type) {
        case R.drawable.pause_paused:
            m_armoryButton.setVisibility(View.VISIBLE);
            m_armoryButton.setEnabled(true);
            m_title.setVisibility(View.VISIBLE);
            m_nextButton.setEnabled(true);
            m_window.setBackgroundResource(R.drawable.pause_frame);
            break;
        // The win layout uses its own frame and hides the title with INVISIBLE, so the title keeps
        // its space in the layout.
        case R.drawable.pause_completed:
            m_armoryButton.setVisibility(View.VISIBLE);
            m_armoryButton.setEnabled(true);
            m_nextButton.setEnabled(true);
            m_window.setBackgroundResource(R.drawable.pause_frame_win);
            m_title.setVisibility(View.INVISIBLE);
            break;
        // Disabling next here is what makes onClick swallow next-button clicks, so the listener
        // never sees them after a failed level.
        case R.drawable.pause_failed:
            m_armoryButton.setVisibility(View.VISIBLE);
            m_armoryButton.setEnabled(true);
            m_title.setVisibility(View.VISIBLE);
            m_nextButton.setEnabled(false);
            m_window.setBackgroundResource(R.drawable.pause_frame);
            break;
        }

        m_title.setImageResource(type);
        // The session values come from the player's session getters and the totals from the
        // overall cash and kill counts.
        m_cashText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatCash(m_player.getSessionCash()));
        m_totalCashText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatCash(m_player.getCash()));
        m_killsText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatNumber(m_player.getSessionKills()));
        m_totalKillsText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatNumber(m_player.getKills()));
        m_levelText.setText("Level " + levelId);

        // The slide-in animation is started on the panel before it is made visible.
        final Animation animation = AnimationUtils.loadAnimation(m_layout.getContext(),
                R.anim.slide_in_top);
        m_layout.startAnimation(animation);
        m_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The visibility becomes GONE at once while the slide-out runs, so isVisible() returns false
     * right after this call.
     */
    public void hide() {
        final Animation animation = AnimationUtils.loadAnimation(m_layout.getContext(),
                R.anim.slide_out_top);
        m_layout.startAnimation(animation);
        m_layout.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return (m_layout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        GameSound.playSound(m_layout.getContext(), "click2");

        // This switch only does local work; every click except one on a disabled next button falls
        // through to the listener below.
        switch (view.getId()) {
        case R.id.next_button:
            if (!m_nextButton.isEnabled())
            {
                return;
            }
            break;
            
        // Flips the stored setting, updates the icon and then saves it. For example, sound that is
        // on becomes off and shows the disabled volume image.
        case R.id.volume_button: {
            final boolean soundEnabled = !GameSound.isEnabled();
            m_soundButton.setImageResource(soundEnabled ? R.drawable.pause_volume_button_normal
                    : R.drawable.pause_volume_button_disabled);
            GameSound.setEnabled(soundEnabled);
        }
            break;

        case R.id.music_button: {
            final boolean musicEnabled = !GameSound.isMusicEnabled();
            m_musicButton.setImageResource(musicEnabled ? R.drawable.pause_music_button_normal
                    : R.drawable.pause_music_button_disabled);
            GameSound.setMusicEnabled(musicEnabled);
            // Turning music back on restarts the last music track through setMusic; turning it off
            // only stores the flag.
            if (musicEnabled)
            {
                GameSound.setMusic(m_layout.getContext(), GameSound.getLastMusicId());
            }
        }
            break;
        }

        if (m_listener != null) {
            m_listener.onClick(view);
        }
    }

}
