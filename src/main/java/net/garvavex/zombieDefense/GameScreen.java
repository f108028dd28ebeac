package net.garvavex.zombieDefense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatix.cowboyjed.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.garvavex.zombieDefense.businessLogic.Level;
import net.garvavex.zombieDefense.businessLogic.Player;
import net.garvavex.zombieDefense.content.ContentManager;
import net.garvavex.zombieDefense.content.EffectTemplate;
import net.garvavex.zombieDefense.content.StageTemplate;
import net.garvavex.zombieDefense.content.TalentTemplate;
import net.garvavex.zombieDefense.content.WeaponTemplate;
import net.garvavex.zombieDefense.ui.TextureManager;

/**
 * The play itself: adds itself to the container, ticks the level every 15 ms by re-posting run()
 * and draws zombies and effects from the atlas. It does not consume touches; MainActivity hands
 * them to onTouch. The pause dialog shows the paused, completed and failed states.
 */
public class GameScreen extends View implements Runnable, View.OnClickListener {
	private final MainActivity m_activity;
	private final ViewGroup m_container;
	private final float m_density;
	private final ContentManager m_contentManager;
	private final Paint m_bitmapPaint;
	private final Paint m_textPaint;
	private final Rect m_drawRect;
	private final List<Effect> m_effects;
	private PauseDialog m_dialog;
	private Player m_player;
	private Level m_level;
	private String m_stageId;
	private String m_levelId;
	private boolean m_paused;
	private boolean m_ticking;
	private long m_lastUpdate;

	/**
	 * An effect shown, centred on the point of a shot, since its start time.
	 */
	private static class Effect {
		private final EffectTemplate m_template;
		private final float m_x;
		private final float m_y;
		private final long m_start;

		public Effect(EffectTemplate template, float x, float y, long start) {
			m_template = template;
			m_x = x;
			m_y = y;
			m_start = start;
		}
	}

	public GameScreen(MainActivity activity, ViewGroup container, float density) {
		super(activity);
		m_activity = activity;
		m_container = container;
		m_density = density;
		m_contentManager = new ContentManager();
		m_effects = new ArrayList<Effect>();
		m_drawRect = new Rect();

		m_bitmapPaint = new Paint();
		m_bitmapPaint.setFilterBitmap(true);

		m_textPaint = new TextPaint();
		m_textPaint.setColor(0xFFFFFFFF);
		m_textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		m_textPaint.setTextSize(40 * density);
		m_textPaint.setAntiAlias(true);

		setDrawingCacheEnabled(false);
		m_container.addView(this);

		// the content loads once the loading screen is up
		m_container.post(new Runnable() {
			@Override
			public void run() {
				m_activity.init();
			}
		});
	}

	public ContentManager getContentManager() {
		return m_contentManager;
	}

	/**
	 * Shows the drawable at w x h behind the game; 0 clears it.
	 */
	public void setBackground(int w, int h, int resId) {
		m_container.setBackgroundDrawable(resId == 0 ? null : m_activity.getCustomResources().getDrawable(resId, w, h, false));
	}

	public void initLevel(Player player, Level level, String stageId, String levelId) {
		stopTicking();
		m_player = player;
		m_level = level;
		m_stageId = stageId;
		m_levelId = levelId;
		m_paused = false;
		m_effects.clear();
		m_player.resetSession();

		if (m_dialog == null) {
			m_dialog = new PauseDialog(m_activity, m_container, m_player, this);
		}
		invalidate();
	}

	public String getLevelId() {
		return m_levelId;
	}

	public void startLevel() {
		if (m_dialog.isVisible()) {
			m_dialog.hide();
		}
		m_paused = false;
		startTicking();
	}

	public void onShow() {
		if (!m_paused) {
			startTicking();
		}
	}

	public void onHide() {
		stopTicking();
	}

	public void onPause() {
		if (isPlaying() && !m_paused) {
			stopTicking();
			m_paused = true;
			m_player.setSessionResult(m_level.getLives());
			m_dialog.show(R.drawable.pause_paused, m_levelId);
		}
	}

	public void onResume() {
		if (m_paused) {
			startLevel();
		}
	}

	public boolean isPaused() {
		return m_paused;
	}

	/**
	 * A level is running and is not over.
	 */
	public boolean isPlaying() {
		return m_level != null && !m_level.isCompleted() && !m_level.isFailed();
	}

	public void onStop() {
		stopTicking();
		m_paused = false;
		m_level = null;
		m_effects.clear();
		if (m_dialog != null && m_dialog.isVisible()) {
			m_dialog.hide();
		}
	}

	private void startTicking() {
		if (isPlaying() && !m_ticking) {
			m_ticking = true;
			m_lastUpdate = SystemClock.uptimeMillis();
			post(this);
		}
	}

	private void stopTicking() {
		m_ticking = false;
		removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!m_ticking) {
			return;
		}

		long tick = SystemClock.uptimeMillis();
		m_level.update(tick - m_lastUpdate);
		m_lastUpdate = tick;

		Iterator<Effect> effects = m_effects.iterator();
		while (effects.hasNext()) {
			Effect effect = effects.next();
			if (tick - effect.m_start > effect.m_template.getDuration()) {
				effects.remove();
			}
		}
		invalidate();

		if (m_level.isCompleted()) {
			stopTicking();
			int result = m_level.getLives();
			m_player.setSessionResult(result);
			m_player.addLevelHistory(m_stageId, m_levelId, m_player.getSessionKills(), m_player.getSessionCash(), result);
			m_activity.onLevelCompleted(m_stageId, m_levelId);
			m_dialog.show(R.drawable.pause_completed, m_levelId);
		} else if (m_level.isFailed()) {
			stopTicking();
			m_player.setSessionResult(0);
			m_dialog.show(R.drawable.pause_failed, m_levelId);
		} else {
			postDelayed(this, 15);
		}
	}

	/**
	 * A press shoots at its point with the active weapon.
	 */
	public boolean onTouch(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || !m_ticking) {
			return false;
		}

		WeaponTemplate weapon = m_contentManager.getWeapon(m_player.getActiveWeapon());
		if (weapon == null) {
			return false;
		}

		GameSound.playSound(m_activity, weapon.getSound());
		EffectTemplate effect = m_contentManager.getEffect(weapon.getEffectId());
		if (effect != null) {
			m_effects.add(new Effect(effect, event.getX(), event.getY(), SystemClock.uptimeMillis()));
		}

		Level.Zombie killed = m_level.shoot(event.getX(), event.getY(), getDamage(weapon));
		if (killed != null) {
			m_player.addKill(killed.getTemplate().getCash());
			GameSound.playSound(m_activity, "zombie_dead");
		}
		invalidate();
		return true;
	}

	/**
	 * The weapon's damage, raised by start + value x level percent for each owned talent of its
	 * category; category 0 counts for every weapon.
	 */
	private int getDamage(WeaponTemplate weapon) {
		int percent = 100;
		for (TalentTemplate talent : m_contentManager.getTalents().values()) {
			int level = m_player.getTalent(talent.getId());
			if (level > 0 && (talent.getCategory() == 0 || talent.getCategory() == weapon.getCategory())) {
				percent += talent.getStart() + talent.getValue() * level;
			}
		}
		return weapon.getDamage() * percent / 100;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_button:
			if (m_paused) {
				startLevel();
			} else if (m_level != null && m_level.isCompleted()) {
				List<StageTemplate> stages = m_contentManager.getStages();
				StageTemplate stage = m_contentManager.getStage(m_stageId);
				if (stage.getNextLevelId(m_levelId) == null && stages.get(stages.size() - 1) == stage) {
					// an id that names no stage plays the ending
					m_activity.onShowComics("ending");
				} else {
					m_activity.onNextLevel(m_stageId, m_levelId);
				}
			}
			break;

		case R.id.restart_button:
			initLevel(m_player, m_contentManager.getStage(m_stageId).createLevel(this, m_levelId, m_level.getWidth(), m_level.getHeight()), m_stageId, m_levelId);
			startLevel();
			break;

		case R.id.home_button:
			m_paused = false;
			m_activity.onBack();
			break;

		case R.id.armory_button:
			m_activity.onShowArmory();
			break;

		case R.id.volume_button:
		case R.id.music_button:
			m_activity.savePreferences(false);
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_level == null) {
			return;
		}

		canvas.drawColor(0xFF2E3B23);
		Bitmap atlas = TextureManager.getAtlasTexture();
		for (Level.Zombie zombie : m_level.getZombies()) {
			Rect sprite = zombie.getTemplate().getSprite();
			m_drawRect.set((int)zombie.getX(), (int)zombie.getY(),
					(int)(zombie.getX() + sprite.width() * m_density), (int)(zombie.getY() + sprite.height() * m_density));
			canvas.drawBitmap(atlas, sprite, m_drawRect, m_bitmapPaint);
		}

		for (Effect effect : m_effects) {
			Rect sprite = effect.m_template.getSprite();
			float w = sprite.width() * m_density;
			float h = sprite.height() * m_density;
			m_drawRect.set((int)(effect.m_x - w / 2), (int)(effect.m_y - h / 2), (int)(effect.m_x + w / 2), (int)(effect.m_y + h / 2));
			canvas.drawBitmap(atlas, sprite, m_drawRect, m_bitmapPaint);
		}

		float line = m_textPaint.getTextSize() * 1.25f;
		canvas.drawText("Kills: " + net.garvavex.zombieDefense.businessLogic.Utils.formatNumber(m_player.getSessionKills()), line, line, m_textPaint);
		canvas.drawText("Cash: " + net.garvavex.zombieDefense.businessLogic.Utils.formatCash(m_player.getSessionCash()), line, line * 2, m_textPaint);
		canvas.drawText("Lives: " + m_level.getLives(), line, line * 3, m_textPaint);
	}
}
