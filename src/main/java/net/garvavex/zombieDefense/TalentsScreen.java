/*
 * Builds and drives the talents screen. The constructor inflates the layout into the parent and
 * sizes the frames from the screen width. init supplies the player and talent map and empties the
 * tabs. invalidate then places one icon per talent into the weapons tab (tier 1) or the spells tab
 * (tier 2), and registers prerequisite lines with TalentsBackView. onClick routes clicks by view
 * id. Icon clicks fill a preview with the description, price and upgrade button. Upgrades go
 * through MainActivity.onBuyTalent and then rebuild the icons. The screen also registers with
 * LowMemoryManager so it can drop its views while hidden.
 */
package net.garvavex.zombieDefense;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatix.cowboyjed.R;

import java.util.Map;

import net.garvavex.zombieDefense.businessLogic.Player;
import net.garvavex.zombieDefense.content.TalentTemplate;

public class TalentsScreen implements View.OnClickListener, LowMemoryManager.LowMemoryReceiver {
	/**
	 * Every talent icon gets this same id so onClick can route all icon clicks to one case; the
	 * icon's tag tells which talent was clicked.
	 */
	private static final int ICON_ID = 0x12600000;

	private final Context m_context;

	private Player m_player;
	private Map<String, TalentTemplate> m_talents;

	private final ViewGroup m_layout;
	private final ViewGroup m_spellTalents;
	private final ViewGroup m_weaponTalents;
	private final ViewGroup m_previewFrame;
	private final ImageButton m_upgradeButton;
	private final ImageView m_spellButton;
	private final ImageView m_weaponsButton;
	/**
	 * True while the weapons tab is shown; it starts true, matching the tier 1 passed to the back
	 * view at construction.
	 */
	private boolean m_weaponsSelected;
	private final TextView m_cashText;
	private final TextView m_crystalsText;
	private final TextView m_talentText;
	private final TextView m_talentPrice;
	private final TalentsBackView m_talentsBack;
	private final View m_talentsFrame;
	/**
	 * Computed once in the constructor and reused by invalidate and changeTab to size icons and
	 * backgrounds.
	 */
	private int m_frameHeight;
	private int m_frameWidth;
	/**
	 * Loaded on first use in selectTalent, then recycled and nulled in release.
	 */
	private Bitmap m_crystalIcon;
	/**
	 * The icon that currently has the selection filter; clearSelectedTalent uses it to restore the
	 * normal look.
	 */
	private ImageView m_lastSelected;

	public TalentsScreen(Context context, ViewGroup parent) {
		parent.setDrawingCacheEnabled(false);
		m_context = context;
		ViewGroup layout;
		try {
			// With a non-null parent, inflate attaches the layout and returns the parent itself,
			// so m_layout is the parent that was passed in.
			layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.talents, parent);
		} catch (InflateException e) {
			Log.w("ZombieDefense", "Got inflate exception for TalentsScreen");
			LowMemoryManager.onLowMemory();
			// One retry after asking LowMemoryManager to free memory; a second InflateException is
			// not caught and propagates.
			layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.talents, parent);
		}
		m_layout = layout;
		m_spellTalents = (ViewGroup)m_layout.findViewById(R.id.spell_talents);
		m_weaponTalents = (ViewGroup)m_layout.findViewById(R.id.weapon_talents);
		m_previewFrame = (ViewGroup)m_layout.findViewById(R.id.talent_preview);
		m_spellButton = (ImageView)m_layout.findViewById(R.id.spell_button);
		m_weaponsButton = (ImageView)m_layout.findViewById(R.id.weapons_button);
		m_weaponsSelected = true;
		m_upgradeButton = (ImageButton)m_layout.findViewById(R.id.upgrade_button);
		m_upgradeButton.setOnClickListener(this);
		ImageButton storeButton = (ImageButton)m_layout.findViewById(R.id.store_button);
		// When no store is available, the store button is hidden and gets no listener.
		if (!((MainActivity)context).isStoreAvailable()) {
			storeButton.setVisibility(View.GONE);
		} else {
			storeButton.setOnClickListener(this);
		}
		m_layout.findViewById(R.id.back_button).setOnClickListener(this);
		m_spellButton.setOnClickListener(this);
		m_weaponsButton.setOnClickListener(this);
		m_cashText = (TextView)m_layout.findViewById(R.id.cash);		
		m_crystalsText = (TextView)m_layout.findViewById(R.id.crystals);		
		m_talentText = (TextView)m_layout.findViewById(R.id.description_text);
		m_talentPrice = (TextView)m_layout.findViewById(R.id.description_price);
		m_talentsBack = (TalentsBackView)m_layout.findViewById(R.id.talents_back);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_talentsFrame = m_layout.findViewById(R.id.talents_frame);
		float screenDensity = dm.widthPixels / 600.0f;
		// Example: 1200 px wide gives a screenDensity of 2.0, a frame height of (1200 - 200) /
		// 1.66 = 602 and a width of 602 * 1.6 = 963.
		m_frameHeight = (int)((dm.widthPixels - 100.0f * screenDensity) / 1.66f);
		m_frameWidth = (int)(m_frameHeight * 1.6f);
		Utils.setDimensions(m_talentsFrame, m_frameWidth, m_frameHeight);
		// The 23 unit width reduction equals the back view's left and right margins set below (10
		// + 13).
		Utils.setDimensions(m_talentsBack, m_frameWidth - (int)(23.0f * screenDensity), m_frameHeight - (int)(53.0f * screenDensity));
		Utils.setDimensions(m_weaponsButton, (int)(64.0f * screenDensity), (int)(64.0f * screenDensity));
		Utils.setDimensions(m_spellButton, (int)(64.0f * screenDensity), (int)(64.0f * screenDensity));
		Utils.setDimensions(m_layout.findViewById(R.id.buttons_panel), (int)(100.0f * screenDensity), (int)(160.0f * screenDensity));
		Utils.setDimensions(m_layout.findViewById(R.id.talent_preview), (int)(250.0f * screenDensity), (int)(55.0f * screenDensity));
		Utils.setFLMargins(m_layout.findViewById(R.id.talent_preview), (int)(120.0f * screenDensity), 0, 0, 0);
		Utils.setFLMargins(m_talentsBack, (int)(10.0f * screenDensity), (int)(2.0f * screenDensity), (int)(13.0f * screenDensity), (int)(10.0f * screenDensity));
		m_talentsFrame.setBackgroundDrawable(((MainActivity)m_context).getCustomResources().getDrawable(R.drawable.talents_weapons_back, m_frameWidth, m_frameHeight, Bitmap.Config.ARGB_4444, false));
		// setTextSize takes sp, so dividing by scaledDensity makes the final size 8 *
		// screenDensity pixels.
		m_talentPrice.setTextSize(8.0f * screenDensity / dm.scaledDensity);
		m_talentText.setTextSize(8.0f * screenDensity / dm.scaledDensity);
		m_talentsBack.setCurrentTier(1);
		// The toString value is the key, and finalize uses the same value to unregister.
		LowMemoryManager.registerReceiver(toString(), this);
	}
	
    @Override
    protected void finalize() throws Throwable {
    	LowMemoryManager.unregisterReceiver(toString());
    	super.finalize();
    }
	
	@Override
	public void onLowMemory() {
		// Release only happens while the screen is hidden and any animation has ended, so a
		// visible or animating screen keeps its views.
		if (m_layout.getVisibility() != View.VISIBLE && (m_layout.getAnimation() == null || m_layout.getAnimation().hasEnded())) {
			Log.d("ZombieDefense", "Cleaning talents screen");
			release();
		}
	}

	public void clean() {
		m_weaponTalents.removeAllViews();
		m_spellTalents.removeAllViews();
		m_talentText.setText("");
		m_talentPrice.setText("");
		m_previewFrame.setVisibility(View.GONE);
		m_upgradeButton.setEnabled(false);
		m_talentsBack.clean();
		m_lastSelected = null;
	}
	
	public void release() {
		clean();
		m_talentsFrame.setBackgroundDrawable(null);
		// Because m_layout is the parent, this detaches the whole inflated screen; the view fields
		// still point at the detached views.
		m_layout.removeAllViews();
		m_layout.destroyDrawingCache();
		if (m_crystalIcon != null) {
			m_crystalIcon.recycle();
			m_crystalIcon = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		GameSound.playSound(m_context, "click2");
		switch (view.getId()) {
		case ICON_ID: {
			TalentTemplate talent = (TalentTemplate)view.getTag();
			selectTalent(talent, view);
			break;
		}
		case R.id.back_button: {
			((MainActivity)m_context).onBack();
			break;
		}
		case R.id.store_button: {
			((MainActivity)m_context).onShowStore();
			break;
		}
		case R.id.upgrade_button: {
			// The tag is set by selectTalent, only when it enables the button.
			TalentTemplate talent = (TalentTemplate)view.getTag();
			int points = m_player.getTalent(talent.getId());
			// Target level is the next one, capped at the maximum; for example, 3 of max 3 stays
			// 3.
			int calcPoints = points + 1;
			if (calcPoints > talent.getMaxLevel()) {
				calcPoints = talent.getMaxLevel();
			}
			if (((MainActivity)m_context).onBuyTalent(talent, calcPoints)) {
				// clean empties the tabs, so invalidate rebuilds every icon with the new levels
				// before the talent is shown again on its rebuilt icon.
				clean();
				invalidate();
				// The rebuilt icons carry the same TalentTemplate objects from m_talents as tags,
				// so the lookup finds the new icon for this talent.
				selectTalent(talent, (m_weaponsSelected ? m_weaponTalents : m_spellTalents).findViewWithTag(talent));
			}
			break;
		}
		case R.id.spell_button:
		case R.id.weapons_button: {
			changeTab(view.getId());
			break;
		}
		}
	}

	/**
	 * A talent counts as active if the player owns it, or if each prerequisite it names is owned;
	 * a null prerequisite counts as met.
	 */
	private boolean isActive(TalentTemplate talent) {
		return m_player.getTalent(talent.getId()) > 0 ||
			   ((talent.getReqId() == null ||  
			     m_player.getTalent(talent.getReqId()) > 0) &&
			    (talent.getSecondReqId() == null || 
				m_player.getTalent(talent.getSecondReqId()) > 0));
	}
	
	/**
	 * Restores the unselected look: no filter for active talents, greyscale for inactive ones.
	 */
	private void clearSelectedTalent() {
		if (m_lastSelected != null) {
			m_lastSelected.clearColorFilter();
			if (!isActive((TalentTemplate)m_lastSelected.getTag())) {
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0.0f);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				m_lastSelected.setColorFilter(filter);  
			}
		}
	}
	private void selectTalent(TalentTemplate talent, View view) {
		String text = talent.getDescription();
		int points = m_player.getTalent(talent.getId());
		// Description and price are shown for the next level, capped at the maximum.
		int calcPoints = points + 1;
		if (calcPoints > talent.getMaxLevel()) {
			calcPoints = talent.getMaxLevel();
		}
		clearSelectedTalent();
		ImageView imageView = (ImageView)view;
		imageView.clearColorFilter();
		if (!isActive(talent)) {
			ColorMatrix scaleMatrix = new ColorMatrix();
			scaleMatrix.setScale(2.5f, 1.0f, 1.0f, 1.0f);
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0.0f);
			// setConcat stores matrix x scaleMatrix, so the red channel is scaled by 2.5 before
			// desaturation is applied.
			matrix.setConcat(matrix, scaleMatrix);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			imageView.setColorFilter(filter);
		} else {
			// Multiplying by white leaves colours as they are, and adding 0x30 per channel
			// brightens the selected icon.
			imageView.setColorFilter(new LightingColorFilter(-1, 0xFF303030));
		}
		m_lastSelected = imageView;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Only the first placeholder is replaced, and 7 is its length. Example: start 10, value 5
		// and next level 2 give "20".
		int valuePos = text.indexOf("%value%");
		if (valuePos > -1) {
			String str = "" + (talent.getStart() + talent.getValue() * calcPoints);
			builder.replace(valuePos, valuePos + 7, str);
			ForegroundColorSpan color = new ForegroundColorSpan(0xFFE4B81F); 
			// The span covers exactly the inserted number.
			builder.setSpan(color, valuePos, str.length() + valuePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// At the maximum level there is no price and no upgrade.
		if (points < talent.getMaxLevel()) {
			int price = talent.getPrice(calcPoints);
			// Negative prices are paid in crystals
			if (price < 0) {
				// Example: price -150 gives "150 c", and the image span below replaces the last
				// two characters " c" with the crystal icon.
				SpannableString spanText = new SpannableString(net.garvavex.zombieDefense.businessLogic.Utils.formatNumber(-price) + " c");
				if (m_crystalIcon == null) {
					DisplayMetrics dm = new DisplayMetrics();
					((Activity)m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Loaded once at 25 dp square and reused for every later crystal price.
					m_crystalIcon = Utils.loadResourceBitmap(m_context, R.drawable.crystal_icon_small, (int)(25.0f * dm.density), (int)(25.0f * dm.density), Bitmap.Config.ARGB_4444);
				}
				ImageSpan crystal = new ImageSpan(m_crystalIcon, ImageSpan.ALIGN_BASELINE);
				spanText.setSpan(crystal, spanText.length() - 2, spanText.length(), 0);
				m_talentPrice.setText(spanText);
			} else {
				m_talentPrice.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatCash(price));
			}
			// Affordable means a positive cash price within cash, or a crystal price within
			// crystals. A price of 0 matches neither case, so it shows red with the button
			// disabled.
			if ((price > 0 && price <= m_player.getCash()) ||
				(price < 0 && -price <= m_player.getCrystals()) 
			) {
				m_talentPrice.setTextColor(0xFFE4B81F);
				// Same condition as isActive: the talent is owned already, or its prerequisites
				// are met.
				if (points > 0 || 
					((talent.getReqId() == null || m_player.getTalent(talent.getReqId()) > 0) &&
					 (talent.getSecondReqId() == null || m_player.getTalent(talent.getSecondReqId()) > 0))) {
					m_upgradeButton.setEnabled(true);
					// onClick reads this tag to learn which talent to upgrade.
					m_upgradeButton.setTag(talent);
				} else {
					m_upgradeButton.setEnabled(false);
				}
			} else {
				m_talentPrice.setTextColor(0xFFE40000);
				m_upgradeButton.setEnabled(false);
			}
		} else {
			m_talentPrice.setText("");
			m_upgradeButton.setEnabled(false);
		}
		m_talentText.setText(builder);
		m_previewFrame.setVisibility(View.VISIBLE);
	}

	private void changeTab(int tab) {
		// Tapping the tab that is already shown does nothing.
		if (m_weaponsSelected != (tab == m_weaponsButton.getId())) {
			m_spellButton.setImageResource(tab == m_spellButton.getId() ? R.drawable.talents_spells_press : R.drawable.talents_spells_normal);
			m_weaponsButton.setImageResource(tab == m_weaponsButton.getId() ? R.drawable.talents_weapons_press : R.drawable.talents_weapons_normal);
			m_weaponsSelected = tab == m_weaponsButton.getId();
			m_spellTalents.setVisibility(tab == m_spellButton.getId() ? View.VISIBLE : View.GONE);
			m_weaponTalents.setVisibility(tab == m_weaponsButton.getId() ? View.VISIBLE : View.GONE);
			m_talentsFrame.setBackgroundDrawable(
					((MainActivity)m_context).getCustomResources().getDrawable(
							tab == m_weaponsButton.getId() ? R.drawable.talents_weapons_back : R.drawable.talents_spells_back, 
									m_frameWidth, m_frameHeight, Bitmap.Config.ARGB_4444, false));
			// The tier numbers match invalidate's mapping: tier 1 goes to weapons and tier 2 to
			// spells.
			m_talentsBack.setCurrentTier(tab == m_weaponsButton.getId() ? 1 : 2);
			m_talentText.setText("");
			m_talentPrice.setText("");
			m_previewFrame.setVisibility(View.GONE);
			m_upgradeButton.setEnabled(false);
			clearSelectedTalent();
		}
	}
	
	/**
	 * Must run before invalidate or initCash, which both use m_player. Icons are not built here;
	 * clean leaves the tabs empty for the next invalidate.
	 */
	public void init(Player player, Map<String, TalentTemplate> talents) {
		m_player = player;
		m_talents = talents;
		clean();
	}
	
	public void invalidate() {
		initCash();
		// Icons and connection lines are built only while the weapons tab is empty; clean empties
		// both tabs and the back view, so a rebuild does not duplicate lines.
		if (m_weaponTalents.getChildCount() <= 0 && m_talents != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)m_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			float screenDensity = dm.widthPixels / 600.0f;
			int frameHeight = m_frameHeight - (int)(60.0f * screenDensity);
			int frameWidth = (int)(dm.widthPixels - 143.0f * screenDensity);

			// Example with a frame height of 602 at density 2.0: frameHeight 482, iconHeight 120,
			// columnWidth 914/6 = 152, buttonHeight (482-20)/3 = 154, topShift (602-480)/2 = 61.
			int iconHeight = frameHeight / 4;
			int labelSize = (int)(7.0f * screenDensity);
			int iconPadding = (int)(10.0f * screenDensity);
			int columnWidth = frameWidth / 6;
			int buttonHeight = (frameHeight - iconPadding) / 3;
			int topShift = (m_frameHeight - iconHeight * 4) / 2;
			for (TalentTemplate talent : m_talents.values()) {
				ViewGroup target = null;
				switch (talent.getTier()) {
				case 1:
					target = m_weaponTalents;
					break;
				case 2:
					target = m_spellTalents;
					break;
				}
				if (target != null) {
					FrameLayout frame = new FrameLayout(m_context);
					// Each cell is one column wide and tall enough for the icon plus 1.5 label
					// heights. It sits at column * columnWidth, and its top is row * buttonHeight,
					// shifted down by the padding and topShift.
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(columnWidth, labelSize * 3 / 2 + iconHeight, 
																						 (int) talent.getColumn() * columnWidth, 
																						 (int) (buttonHeight * talent.getRow()) + iconPadding + topShift);
					frame.setLayoutParams(params);
					int points = m_player.getTalent(talent.getId());
					ImageView icon = new ImageView(m_context);
					Drawable drawable = ((MainActivity)m_context).getCustomResources().getAssetDrawable(talent.getIconId() + ".png", iconHeight, iconHeight, false);
					// Greyed when not owned and any named prerequisite is not owned, which is the
					// inverse of isActive.
					if (points <= 0 && 
						((talent.getReqId() != null &&  
						 m_player.getTalent(talent.getReqId()) <= 0) ||
						(talent.getSecondReqId() != null && 
						m_player.getTalent(talent.getSecondReqId()) <= 0))) {
						ColorMatrix matrix = new ColorMatrix();
						matrix.setSaturation(0.0f);
						ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
						icon.setColorFilter(filter);  
					}
					// The line is added only when the prerequisite exists in the map. It runs
					// between cell centres, is active once the prerequisite is owned, and takes
					// the dependent talent's tier so it shows with that tab.
					if (talent.getReqId() != null && m_talents.containsKey(talent.getReqId())) {
						TalentTemplate req = m_talents.get(talent.getReqId());
						PointF from = new PointF((req.getColumn() + 0.5f) * columnWidth, (req.getRow() + 0.5f) * buttonHeight);
						PointF to = new PointF((talent.getColumn() + 0.5f) * columnWidth, (talent.getRow() + 0.5f) * buttonHeight);
						m_talentsBack.addConnection(from, to, m_player.getTalent(talent.getReqId()) > 0, talent.getTier());
					}
					if (talent.getSecondReqId() != null && m_talents.containsKey(talent.getSecondReqId())) {
						TalentTemplate req = m_talents.get(talent.getSecondReqId());
						PointF from = new PointF((req.getColumn() + 0.5f) * columnWidth, (req.getRow() + 0.5f) * buttonHeight);
						PointF to = new PointF((talent.getColumn() + 0.5f) * columnWidth, (talent.getRow() + 0.5f) * buttonHeight);
						m_talentsBack.addConnection(from, to, m_player.getTalent(talent.getSecondReqId()) > 0, talent.getTier());
					}
					icon.setImageDrawable(drawable);
					FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconHeight, iconHeight);
					iconParams.gravity = Gravity.CENTER;
					icon.setLayoutParams(iconParams);
					icon.setId(ICON_ID);
					icon.setTag(talent);
					icon.setOnClickListener(this);
					frame.addView(icon);

					TextView label = new TextView(m_context);
					FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					labelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					label.setPadding((int)(5.0f * screenDensity), 0, (int)(5.0f * screenDensity), 0);
					// Categories 1 to 4 and 6 have their own labels; any other value, including 5,
					// shows ALL.
					switch (talent.getCategory()) {
					case 1:
						label.setText("STD");
						break;
					case 2:
						label.setText("EPIC");
						break;
					case 3:
						label.setText("MYTH");
						break;
					case 4:
						label.setText("SPELL");
						break;
					case 6:
						label.setText("MINE");
						break;
					default:
						label.setText("ALL");
						break;
					}
					label.setTextAppearance(m_context, R.style.yellowText);
					label.setTextColor(0xFFFFFFFF);
					label.setGravity(Gravity.CENTER);
					label.setLayoutParams(labelParams);
					label.setBackgroundResource(R.drawable.talent_plate);
					// Labels over three characters shrink to 80%; for example, labelSize 14 gives
					// 11 for EPIC and SPELL.
					label.setTextSize((label.getText().length() <= 3 ? labelSize : labelSize * 8 / 10) / dm.scaledDensity);
					frame.addView(label);

					TextView levelLabel = new TextView(m_context);
					FrameLayout.LayoutParams levelLabelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					levelLabelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					levelLabel.setPadding((int)(5.0f * screenDensity), 0, (int)(5.0f * screenDensity), 0);
					// Shows the owned level over the maximum level.
					levelLabel.setText("" + points + "/" + talent.getMaxLevel());
					levelLabel.setTextAppearance(m_context, R.style.yellowText);
					levelLabel.setTextColor(0xFFFFFFFF);
					levelLabel.setGravity(Gravity.CENTER);
					levelLabel.setLayoutParams(levelLabelParams);
					levelLabel.setBackgroundResource(R.drawable.talent_plate);
					levelLabel.setTextSize(labelSize / dm.scaledDensity);
					frame.addView(levelLabel);
					
					// Talents of any tier other than 1 or 2 have a null target and get no cell.
					target.addView(frame);
				}
			}
		}
	}

	public void initCash() {
		// Relies on init having set m_player.
		m_cashText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatCash(m_player.getCash()));
		m_crystalsText.setText(net.garvavex.zombieDefense.businessLogic.Utils.formatNumber(m_player.getCrystals()));
	}
}
