/*
 * Builds the level grid for one stage inside an inflated level_select layout and routes its clicks
 * to MainActivity. init sets the player and stage and clears the grid. invalidate then lays out
 * the icons only when the grid is empty, sizing them from the screen metrics. It marks each level
 * as played, next or locked from the player's level history. onLowMemory clears the grid while the
 * screen is hidden and idle, so a later invalidate rebuilds it.
 */
package net.garvavex.zombieDefense;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import java.util.List;

import net.garvavex.zombieDefense.businessLogic.LevelHistory;
import net.garvavex.zombieDefense.businessLogic.Player;
import net.garvavex.zombieDefense.content.LevelTemplate;
import net.garvavex.zombieDefense.content.StageTemplate;

public class LevelSelectScreen implements View.OnClickListener, LowMemoryManager.LowMemoryReceiver {
    private final ViewGroup m_layout;
    private final AbsoluteLayout m_levelIcons;
    private final Context m_context;
    private Player m_player;
    private StageTemplate m_stage;
    private ImageView m_glow;
    /**
     * One id shared by every clickable level icon; the level id travels in the view's tag.
     */
    private static final int ICON_ID = 0x12300000;

    public LevelSelectScreen(Context context, ViewGroup layout) {
        layout.setDrawingCacheEnabled(false);
        m_context = context;
        // inflate with a root attaches the layout to that root and returns the root, so m_layout
        // is the group passed in.
        m_layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.level_select, layout);
        m_levelIcons = (AbsoluteLayout)m_layout.findViewById(R.id.level_icons);
        m_levelIcons.setDrawingCacheEnabled(false);
        m_layout.findViewById(R.id.back_button).setOnClickListener(this);
        LowMemoryManager.registerReceiver(this.toString(), this);
    }

    @Override
    protected void finalize() throws Throwable {
        LowMemoryManager.unregisterReceiver(this.toString());
        super.finalize();
    }

    @Override
    public void onClick(View v) {
        GameSound.playSound(m_context, "click2");
        switch(v.getId()) {
            case R.id.back_button:
                ((MainActivity)m_context).onBack();
                break;
            case R.id.armory_button:
                ((MainActivity)m_context).onShowArmory();
                break;
            case ICON_ID:
                ((MainActivity)m_context).onLevelSelect(m_stage.getId(), v.getTag().toString());
                break;
        }
    }

    public void clean() {
        if (m_glow != null)
            m_glow.clearAnimation();
        m_levelIcons.removeAllViews();
    }

    public void init(Player player, StageTemplate stage) {
        m_player = player;
        m_stage = stage;
        // Clearing here makes the next invalidate rebuild the grid for the new stage.
        clean();
    }

    public void invalidate() {
        // Existing children mean the grid is already built; with no stage there is nothing to
        // show.
        if (m_levelIcons.getChildCount() > 0 || m_stage == null)
            return;

        List<LevelTemplate> levels = m_stage.getLevels();
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((Activity)m_context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Sizes scale with screen width against a 600-pixel reference.
        float k = (float)dm.widthPixels / 600;
        int maxCols = levels.size() < 10 ? 4 : 5;
        int basePadding = (int)(10 * k);
        int width = (int)(dm.widthPixels - 60 * k);
        int height = (int)(dm.heightPixels - 140 * k);
        // Icons keep a 105:95 aspect. For a 1200 x 720 screen (k = 2) with 8 levels: 4 columns,
        // padding 20, grid width 1080, icons 230 x 208.
        int iconWidth = width / maxCols - basePadding * 2; int xPadding = basePadding;
        int iconHeight = iconWidth * 95 / 105; int yPadding = basePadding;

        int rows = (int)Math.ceil(levels.size() / (double)maxCols);
        int textHeight = (int)(18 * k);
        // shrink the icons when the grid does not fit vertically
        if ((iconHeight + textHeight + basePadding) * rows > height) {
            iconHeight = height / rows - textHeight - basePadding * 2; yPadding = basePadding;
            iconWidth = iconHeight * 105/ 95;
            xPadding = (width / maxCols - iconWidth) / 2;
        }

        // The glow reaches about 8/105 of the icon width past each edge.
        int glowPadding = iconWidth * 8 / 105;
        // Index of the last level found with history so far; the loop updates it as it walks the
        // levels.
        int lastOpen = -1;

        // Loaded once per build and set on every icon of that state.
        Bitmap iconOpen = Utils.loadAssetBitmap(m_context, m_stage.getLevelIcon() + ".png", iconWidth, iconHeight, Bitmap.Config.RGB_565);
        Bitmap iconClose = Utils.loadAssetBitmap(m_context, m_stage.getLevelIconLock() + ".png", iconWidth, iconHeight, Bitmap.Config.RGB_565);

        for (int i = 0; i < levels.size(); i++) {
            int completed = 0;
            LevelHistory history = m_player.getLevelHistory(m_stage.getId(), levels.get(i).getId());
            // A history entry marks the level as played, and its completed result picks the stars.
            if (history != null) {
                completed = history.getCompletedResult();
                lastOpen = i;
            }

            // Each cell is the icon plus xPadding on both sides horizontally, and the icon plus
            // the star strip and padding vertically.
            int x = i % maxCols * (xPadding * 2 + iconWidth) + xPadding;
            int y = i / maxCols * (iconHeight + basePadding + textHeight) + yPadding;

            // A level with no history whose predecessor has history, or level 0, gets a pulsing
            // glow, added before its icon so the icon draws over it. With history on levels 0 and
            // 1 only: both show stars, level 2 glows without stars, and level 3 onward is locked.
            if (i == lastOpen + 1) {
                m_glow = new ImageView(m_context);
                m_glow.setImageResource(R.drawable.level_icon_glow);
                m_glow.setScaleType(ImageView.ScaleType.FIT_XY);
                AbsoluteLayout.LayoutParams animLayout = new AbsoluteLayout.LayoutParams(
                    iconWidth + glowPadding * 2, iconHeight + glowPadding * 2,
                    x - glowPadding, y - glowPadding);
                m_glow.setLayoutParams(animLayout);
                m_levelIcons.addView(m_glow);
                // Fades in and out over 800 ms, endlessly, after a 1 s start offset.
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(800);
                anim.setStartOffset(1000);
                m_glow.startAnimation(anim);
            }

            ImageView icon = new ImageView(m_context);
            AbsoluteLayout.LayoutParams imageLayout = new AbsoluteLayout.LayoutParams(iconWidth, iconHeight, x, y);
            icon.setLayoutParams(imageLayout);
            // Locked icons get no id, tag or listener, so they ignore clicks.
            if (i > lastOpen + 1)
                icon.setImageBitmap(iconClose);
            else {
                icon.setImageBitmap(iconOpen);
                icon.setTag(levels.get(i).getId());
                icon.setId(ICON_ID);
                icon.setOnClickListener(this);
            }
            m_levelIcons.addView(icon);

            // Only played levels get a star strip, in the textHeight band under the icon.
            if (i <= lastOpen) {
                ImageView stars = new ImageView(m_context);
                switch (completed) {
                    case 0:
                        stars.setImageResource(R.drawable.stars_0);
                        break;
                    case 1:
                        stars.setImageResource(R.drawable.stars_1);
                        break;
                    case 2:
                        stars.setImageResource(R.drawable.stars_2);
                        break;
                    // Any result other than 0, 1 or 2 shows three stars.
                    default:
                        stars.setImageResource(R.drawable.stars_3);
                        break;
                }
                stars.setScaleType(ImageView.ScaleType.FIT_CENTER);

                AbsoluteLayout.LayoutParams starsParams = new AbsoluteLayout.LayoutParams(iconWidth, textHeight, x, y + iconHeight);
                stars.setLayoutParams(starsParams);
                m_levelIcons.addView(stars);
            }

            // The level number overlays open icons, shifted up by an eighth of the icon width.
            // setTextSize takes sp, so dividing by scaledDensity makes it half the icon width in pixels.
            if (i <= lastOpen + 1) {
                TextView text = new TextView(m_context);
                text.setTextAppearance(m_context, R.style.yellowText);
                text.setText(levels.get(i).getId());
                text.setTextSize(iconWidth / 2 / dm.scaledDensity);
                text.setTextColor(0xB0808080);
                text.setGravity(Gravity.CENTER);

                AbsoluteLayout.LayoutParams textParams = new AbsoluteLayout.LayoutParams(iconWidth, iconHeight,
                    x, y - iconWidth / 8);
                text.setLayoutParams(textParams);
                m_levelIcons.addView(text);
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Skipped while shown or animating, since clearing would blank icons that are still
        // visible.
        if (m_layout.getVisibility() == View.VISIBLE ||
            (m_layout.getAnimation() != null && !m_layout.getAnimation().hasEnded()))
            return;

        Log.d("ZombieDefense", "Cleaning level select screen");
        clean();            
    }
}
