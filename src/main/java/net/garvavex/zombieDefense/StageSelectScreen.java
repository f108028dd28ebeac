/*
 * Fills a row of stage icons with lock state and star progress taken from the Player, and handles
 * back, armory, stage selection and buying access to a locked stage with crystals. init() stores
 * the player and the stages and clears the icons. invalidate() builds icons only while the row is
 * empty, so clean() has to run before a rebuild. A stage locked only because the previous stage
 * lacks stars gets a buy overlay, and clicking it opens a confirmation dialog. The screen
 * registers with LowMemoryManager under its toString() key, drops its icons when memory runs low
 * while it is hidden and not animating, and unregisters in finalize().
 */
package net.garvavex.zombieDefense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import java.util.List;

import net.garvavex.zombieDefense.businessLogic.Player;
import net.garvavex.zombieDefense.content.StageTemplate;

public class StageSelectScreen implements View.OnClickListener, LowMemoryManager.LowMemoryReceiver {
    /**
     * Every generated icon gets one of these two shared ids so onClick can switch on them; the tag
     * tells the icons apart, holding a stage id string for open icons and an Integer stage index
     * for buy icons.
     */
    private final static int ICON_ID = 305397760;
    private final static int ICON_BUY_ID = 305397761;
    private final LinearLayout m_stageIcons;
    /**
     * Crystal price for each star still missing on the previous stage.
     */
    private static final int CRYSTALS_PER_STAR = 2;
    private List<StageTemplate> m_stages;
    private final Context m_context;
    private final ViewGroup m_layout;
    private Player m_player;
    /**
     * The bitmaps are loaded lazily in invalidate() and kept across rebuilds; clean() does not
     * release them.
     */
    private Bitmap m_starBitmap;
    private Bitmap m_starSmallBitmap;
    private Bitmap m_crystalSmallBitmap;
    
    public StageSelectScreen(final Context context, final ViewGroup parent) {
        parent.setDrawingCacheEnabled(false);
        m_context = context;
        // Inflating with a root attaches the layout and returns the root, so m_layout is the
        // parent itself, and the lookups and visibility checks below act on it.
        m_layout = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.stage_select, parent);
        m_layout.findViewById(R.id.back_button).setOnClickListener(this);
        m_stageIcons = (LinearLayout) m_layout.findViewById(R.id.stage_icons);
        m_stageIcons.setDrawingCacheEnabled(false);
        
        // Object.toString() is not overridden, so the key includes this instance's identity hash.
        LowMemoryManager.registerReceiver(toString(), this);
    }
    
    @Override
    protected void finalize() throws Throwable {
        LowMemoryManager.unregisterReceiver(toString());
        super.finalize();
    }

    @Override
    public void onClick(final View view) {
        GameSound.playSound(m_context, "click2");
        switch (view.getId()) {
        case R.id.back_button:
            ((MainActivity) m_context).onBack();
            break;
        case R.id.armory_button:
            ((MainActivity) m_context).onShowArmory();
            break;
        // The tag is the stage id set in invalidate().
        case ICON_ID:
            ((MainActivity) m_context).onStageSelect(view.getTag().toString());
            break;
        case ICON_BUY_ID:
            // Buy icons exist only for index 1 and above, because the star gate needs i > 0, so
            // stageIndex - 1 always names a real previous stage.
            final int stageIndex = (Integer) view.getTag();
            final int prevStars = m_player.getStageProgress(m_stages.get(stageIndex - 1).getId());
            final int maxPrevStars = m_stages.get(stageIndex - 1).getLevels().size() * 3;
            // The price covers the stars still missing, at 3 per level. For example, a 5-level
            // previous stage has a 15-star maximum; with 11 stars earned, 4 are missing, and 4 × 2
            // gives 8 crystals.
            final int price = (maxPrevStars - prevStars) * CRYSTALS_PER_STAR;
            // When the player cannot afford the price, the dialog shows the low-crystals message
            // and "yes" opens the store instead of buying.
            final boolean buyMore = (m_player.getCrystals() < price);
            final String message;
            if (!buyMore)
                message = String.format(m_context.getString(R.string.open_location_caption), price);
            else
                message = m_context.getString(R.string.open_location_low_caption);
            final AlertDialog dialog = new AlertDialog.Builder(m_context)
                    .setTitle(m_context.getString(R.string.open_location_title))
                    .setMessage(message)
                    .setPositiveButton(m_context.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (buyMore)
                                        ((MainActivity) m_context).onShowStore();
                                    else {
                                        ((MainActivity) m_context).onBuyStage(m_stages
                                                .get(stageIndex - 1), price);
                                        // The icons are cleared first because invalidate() returns
                                        // early while any icons exist; together the two calls
                                        // rebuild the row with the new progress.
                                        clean();
                                        invalidate();
                                    }
                                }
                            })
                    .setNegativeButton(m_context.getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            dialog.show();
            break;
        }
    }
    
    @Override
    public void onLowMemory() {
        // Cleaning is skipped while the layout is visible or still running an animation, so icons
        // are never removed from view.
        if (m_layout.getVisibility() == View.VISIBLE || 
            (m_layout.getAnimation() != null && !m_layout.getAnimation().hasEnded()))
            return;
        
        Log.d("ZombieDefense", "Cleaning stage select screen");
        clean();
    }
    
    public void clean() {
        m_stageIcons.removeAllViews();
    }

    /**
     * Clearing here makes the next invalidate() rebuild the icons for the new player and stages.
     */
    public void init(final Player player, final List<StageTemplate> stages) {
        m_player = player;
        m_stages = stages;
        clean();
    }

    public void invalidate() {
        // invalidate() does nothing if the icons are already built, or if init() has not yet
        // provided stages.
        if (m_stageIcons.getChildCount() > 0) {
            return;
        }

        if (m_stages == null) {
            return;
        }

        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity) m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sizes are scaled against a 600-pixel-wide reference. For example, a width of 1200 gives
        // a scale of 2.0 and icons of 450 × 400.
        final float screenDensity = dm.widthPixels / 600.0f;
        int maxIconWidth = (int) (225 * screenDensity);
        int maxIconHeight = (int) (200 * screenDensity);
        // The icon height is capped so that 140 scaled units of vertical space stay free, and the
        // width is recomputed to keep the 225:200 ratio. For example, at 1200 × 500 the scale is 2
        // and the height of 400 exceeds 500 − 280 = 220, so the icons become 247 × 220.
        if ( maxIconHeight > dm.heightPixels - 140 * screenDensity)
        {
            maxIconHeight = (int)(dm.heightPixels - 140 * screenDensity);
            maxIconWidth = 225 * maxIconHeight / 200;
        }
        
        final int padding = (int) (2 * screenDensity);
        if ( m_starBitmap == null )
        {
            m_starBitmap = Utils.loadResourceBitmap(m_context, R.drawable.star_big, (int)(36 * screenDensity), (int)(36 * screenDensity), Bitmap.Config.ARGB_4444);
        }
        if ( m_starSmallBitmap == null )
        {
            m_starSmallBitmap = Utils.loadResourceBitmap(m_context, R.drawable.star_big, (int)(26 * screenDensity), (int)(26 * screenDensity), Bitmap.Config.ARGB_4444);
        }
        if ( m_crystalSmallBitmap == null )
        {
            m_crystalSmallBitmap = Utils.loadResourceBitmap(m_context, R.drawable.crystal_icon, (int)(28 * screenDensity), (int)(28 * screenDensity), Bitmap.Config.ARGB_4444);
        }
        
        // Holds the highest index seen so far whose levels are all finished. A stage stays
        // unlocked by this gate only when that index is i or i − 1, so stage 0 always passes.
        int lastFinished = -1; // -1 if no stage is finished yet
        for (int i = 0; i < m_stages.size(); i++) {
            final StageTemplate stage = m_stages.get(i);
            final FrameLayout stageIcon = new FrameLayout(m_context);
            final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            stageIcon.setLayoutParams(layoutParams);
            stageIcon.setPadding(padding, padding, padding, padding);
            final ImageView icon = new ImageView(m_context);
            final LayoutParams iconLayoutParams = new LayoutParams(maxIconWidth, maxIconHeight);
            iconLayoutParams.gravity = Gravity.CENTER;
            icon.setLayoutParams(iconLayoutParams);
            stageIcon.addView(icon);

            // If stage i is fully finished, lastFinished is set before the lock test below, so a
            // finished stage is never locked by the finish gate.
            final int levels = m_player.getFinishedLevels(stage.getId());
            if (levels == stage.getLevels().size())
            {
                lastFinished = i;
            }
            
            boolean starsLocked = false;
            // Example: when stage 0 is finished and stage 1 is not, stage 2 gives 2 > 0 + 1 and is
            // locked.
            boolean locked = (i > lastFinished + 1);
            int prevStars = 0;
            int maxPrevStars = 0;
            // A stage that passed the finish gate can still be locked by the star gate when the
            // previous stage has fewer than 3 stars per level. Only this case gets a buy overlay
            // and a click listener; stages locked by the finish gate get the lock image and no
            // listener.
            if (i > 0 && !locked) {
                prevStars = m_player.getStageProgress(m_stages.get(i - 1).getId());
                maxPrevStars = m_stages.get(i - 1).getLevels().size() * 3;
                if (prevStars < maxPrevStars) {
                    starsLocked = true;
                    locked = true;
                }
            }

            final String assetId;
            if (locked) {
                assetId = stage.getStageIconLock();
                if ( starsLocked )
                {
                    // The two trailing spaces leave room for the star: the span below turns the
                    // last character into the star image.
                    final SpannableString txt = new SpannableString(
                            new StringBuilder( String.format(m_context.getString(R.string.freemium_stars), prevStars, maxPrevStars) )
                                .append("  ")
                                .toString()); // Hack for star icon
                    final ImageSpan starImage = new ImageSpan(m_starSmallBitmap, ImageSpan.ALIGN_BASELINE);
                    txt.setSpan(starImage, txt.length() - 1, txt.length(), 0);
                    
                    final TextView textView = new TextView(m_context);
                    textView.setText(txt);
                    textView.setTextAppearance(m_context, R.style.yellowText);
                    textView.setTextColor(0xFFF4A81F);
                    // setTextSize() takes scaled pixels, so dividing by scaledDensity makes the
                    // drawn size 18 reference units times the screen scale.
                    textView.setTextSize((int)(18 * screenDensity / dm.scaledDensity));
                    textView.setGravity(Gravity.CENTER);
                    final LayoutParams progressParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Both overlay lines are placed relative to the icon's vertical center, with
                    // the progress line placed above the buy line.
                    progressParams.topMargin = maxIconHeight / 2 - (int)(34 * screenDensity);
                    progressParams.gravity = Gravity.CENTER;
                    textView.setLayoutParams(progressParams);
                    stageIcon.addView(textView);
                    
                    // The buy caption must contain '*' and '&', because those characters are
                    // replaced below by the star and crystal images.
                    final SpannableString btn = new SpannableString(
                            String.format(m_context.getString(R.string.freemium_buy), maxPrevStars - prevStars, (maxPrevStars - prevStars) * CRYSTALS_PER_STAR));
                    final ImageSpan starImageBtn = new ImageSpan(m_starSmallBitmap, ImageSpan.ALIGN_BASELINE);
                    int starpos = btn.toString().indexOf('*');
                    btn.setSpan(starImageBtn, starpos, starpos + 1, 0);
                    final ImageSpan cristalImageBtn = new ImageSpan(m_crystalSmallBitmap, ImageSpan.ALIGN_BASELINE);
                    starpos = btn.toString().indexOf('&');
                    btn.setSpan(cristalImageBtn, starpos, starpos + 1, 0);
                    
                    final TextView textViewBtn = new TextView(m_context);
                    textViewBtn.setText(btn);
                    textViewBtn.setTextAppearance(m_context, R.style.yellowText);
                    textViewBtn.setTextColor(0xFFF4A81F);
                    textViewBtn.setTextSize((int)(18 * screenDensity / dm.scaledDensity));
                    textViewBtn.setGravity(Gravity.CENTER);
                    final LayoutParams progressParamsBtn = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    progressParamsBtn.topMargin = maxIconHeight / 2 - (int)(15 * screenDensity);
                    progressParamsBtn.gravity = Gravity.CENTER;
                    textViewBtn.setLayoutParams(progressParamsBtn);
                    stageIcon.addView(textViewBtn);
                    
                    // Stores the index so the buy handler can look up the previous stage and work
                    // out the same price.
                    icon.setTag(i);
                    icon.setId(ICON_BUY_ID);
                    icon.setOnClickListener(this);
                }
            } else {
                assetId = stage.getStageIcon();
                icon.setTag(stage.getId());
                icon.setId(ICON_ID);
                icon.setOnClickListener(this);
            }
            // The icon image is read from a language-specific asset folder, given by the lang
            // string plus the icon id and ".png", and decoded at the icon's size.
            final Drawable drawable = ((MainActivity) m_context).getCustomResources().getAssetDrawable(
                    m_context.getString(R.string.lang) + "/" + assetId + ".png",
                    maxIconWidth,
                    maxIconHeight,
                    Bitmap.Config.ARGB_8888,
                    false);
            icon.setImageDrawable(drawable);
            
            // Locked stages count 0 stars and hide the progress line with INVISIBLE, so it still
            // takes up its space in the layout.
            final int stars = locked ? 0 : m_player.getStageProgress(stage.getId());
            // The two leading spaces give room for the star: the first one is replaced by the star
            // image. For example, 7 of 15 stars reads as a star followed by " 7/15".
            final SpannableString txt = new SpannableString("  " + stars + "/"
                    + (stage.getLevels().size() * 3)); // Hack for star icon
            final ImageSpan starImage = new ImageSpan(m_starBitmap, ImageSpan.ALIGN_BASELINE);
            txt.setSpan(starImage, 0, 1, 0);
            
            final TextView textView = new TextView(m_context);
            textView.setText(txt);
            textView.setTextAppearance(m_context, R.style.yellowText);
            textView.setTextSize((int)(27 * screenDensity / dm.scaledDensity));
            textView.setGravity(Gravity.CENTER);
            final LayoutParams progressParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            progressParams.topMargin = maxIconHeight / 2 + (int)(12 * screenDensity);
            textView.setLayoutParams(progressParams);
            if (locked) {
                textView.setVisibility(View.INVISIBLE);
            }
            stageIcon.addView(textView);
            m_stageIcons.addView(stageIcon);
        }
    }

}
