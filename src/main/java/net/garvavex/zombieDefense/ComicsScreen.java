/*
 * Plays a stage's comic as a slideshow of full-screen images with captions, each image slowly
 * panned. start picks the image and caption pairs and a base frame delay for a stage id, then
 * calls nextFrame. nextFrame advances the index, picks a new pan direction and speed, and calls
 * run. run moves the draw rectangle every 15 ms until the frame's time is up, then calls nextFrame
 * again. onDraw loads the current image lazily and draws it with the caption lines over it, a
 * touch ends the current frame early, and running past the last frame hands control back to
 * MainActivity through onHideComics.
 */
package net.garvavex.zombieDefense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.garvavex.zombieDefense.businessLogic.Pair;

public class ComicsScreen extends View implements Runnable {
	private final ViewGroup m_container;
	private final Paint m_textPaint;
	private final Paint m_bitmapPaint;
	private final Paint m_shadowPaint;
	/**
	 * Where the bitmap is drawn: a view-sized rectangle shifted by the current pan offset, so the
	 * image slides while staying full size.
	 */
	private Rect m_paintRect;
	/**
	 * Index into m_comics; it is -1 until the first nextFrame increments it to 0.
	 */
	private int m_frame;
	private List<Pair<String, String>> m_comics;
	private String m_stageId;
	/**
	 * Milliseconds the current frame stays on screen; nextFrame derives it from m_delay and the
	 * caption's line count.
	 */
	private int m_frameTime;
	/**
	 * Passed to onHideComics; false only for the closing frame shown for an unrecognised stage id.
	 */
	private boolean m_startGame;
	private int m_delay;
	private Drawable m_drawable;
	/**
	 * Time of the previous run step, so the pan moves by elapsed time rather than a fixed amount
	 * per call.
	 */
	private long m_lastUpdate;
	/**
	 * Pan speeds in pixels per millisecond, and the accumulated pan offset in pixels.
	 */
	private float m_speedX = 0, m_speedY = 0, m_animationX, m_animationY;
	private long m_frameStart;

	public ComicsScreen(Context context, ViewGroup container, float density) {
		super(context);
		m_container = container;
		m_frameTime = 1000;
		m_frame = -1;
		// The view attaches itself to the container, so creating it is enough to show it.
		m_container.addView(this);

		m_bitmapPaint = new Paint();
		m_bitmapPaint.setFilterBitmap(true);
		m_bitmapPaint.setDither(true);

		m_textPaint = new TextPaint();
		m_textPaint.setColor(0xFFFFFFFF);
		m_textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		m_textPaint.setTextSize(20 * density);
		m_textPaint.setAntiAlias(true);
		// A copy of the text paint made into a dark stroke; drawn under the white fill, it
		// outlines each caption letter.
		m_shadowPaint = new TextPaint(m_textPaint);
		m_shadowPaint.setStrokeWidth(1.5f * density);
		m_shadowPaint.setStyle(Paint.Style.STROKE);
		m_shadowPaint.setColor(0xFF343434);
		m_paintRect = new Rect();

		setDrawingCacheEnabled(false);
		setBackgroundColor(0xFF000000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Backdating the frame start past m_frameTime, with 5 ms to spare so the strict comparison
		// in run holds, makes the next scheduled run call nextFrame.
		m_frameStart = System.currentTimeMillis() - m_frameTime - 5;
		return super.onTouchEvent(event);
	}
	
	/**
	 * stageId must not be null, since equals is called on it. Resetting m_frame to -1 below makes
	 * nextFrame show the first pair.
	 */
	public void start(String stageId) {
		m_comics = new ArrayList<Pair<String, String>>();
		m_delay = 6000;
		m_startGame = true;
		
		if (stageId.equals("desert")) {
			m_comics.add(new Pair<String, String>("comics_000.jpg", "I'm a cowboy Jed and this is my little dragon...\nHe'll grow up soon and then..."));
			m_comics.add(new Pair<String, String>("comics_001.jpg", "Hey, where do the strange sounds come from?!"));
			m_comics.add(new Pair<String, String>("comics_002.jpg", "OMG! Those nasty cosmozombies attack us!"));
			m_comics.add(new Pair<String, String>("comics_003.jpg", "They turned good citizens into creepy zombies!\nAnd now we're all doomed! Wait! Who is flying there? "));
			m_comics.add(new Pair<String, String>("comics_004.jpg", "This is Professor Sam! He's being chased!\nI have to help him!"));
			m_comics.add(new Pair<String, String>("comics_005.jpg", "Everybody in the city turned into zombies.\nBut I found the way how to save the world! This\nartificial brain radiates the emissions that\ncan turn zombies into people again.\nYou must protect the brain and save the survived!"));
			m_comics.add(new Pair<String, String>("comics_006.jpg", "Bang!"));
			m_comics.add(new Pair<String, String>("comics_007.jpg", "They destroyed my rancho!\nI'm gonna go hunting!"));	
		} else if (stageId.equals("collector")) {
			m_comics.add(new Pair<String, String>("end_comics_01.jpg", "I need to get to the city! But how?\nThere are dozens of them!...\nI've got an idea! I can make my way\nthrough the canalization!"));	
			m_comics.add(new Pair<String, String>("end_comics_02.jpg", "It's too quiet in here, it can be a trap!"));
			m_delay = 8000;
		} else if (stageId.equals("factory")) {
			m_comics.add(new Pair<String, String>("end_comics_03.jpg", "It wasn't easy, but I've made it!\nLet's see what's going on upstairs."));
			m_comics.add(new Pair<String, String>("end_comics_04.jpg", "The factory keeps working.\nWhat does it produce?\nStrange smell..."));
			m_comics.add(new Pair<String, String>("end_comics_05.jpg", "Oh, my God! Those vicious zombie Martians\nmake mutagen that will turn everyone to zombie!\nI must stop them!"));
			m_delay = 7000;
		} else if (stageId.equals("space")) {
			m_comics.add(new Pair<String, String>("end_comics_06.jpg", "I defeated them and took their spaceship.\nBut this is not the end! I'm on my way\nto Mars to exterminate the evil\nthat threatens the Earth."));
			m_comics.add(new Pair<String, String>("end_comics_07.jpg", "Here I come! What's up?\nDidn't expect me?!\nGet ready to die from Jed's weapon!"));
			m_delay = 8000;
		} else {
			m_comics.add(new Pair<String, String>("end_comics_07.jpg", "Game over. You won!"));
			m_delay = 20000;
			m_startGame = false;
		}
		
		m_frameTime = m_delay;
		m_frame = -1;
		m_stageId = stageId;
		nextFrame();
	}
	
	public void nextFrame() {
		// Clearing the drawable makes onDraw load the new frame's image on its next pass.
		m_drawable = null;
		m_frameStart = System.currentTimeMillis();
		m_lastUpdate = System.currentTimeMillis();
		m_frame++;
		// Past the last pair the index stays on the last one, so a pending onDraw still finds
		// valid data, and returning without calling run ends the animation loop.
		if (m_frame >= m_comics.size()) {
			m_frame = m_comics.size() - 1;
			((MainActivity)getContext()).onHideComics(m_stageId, m_startGame);
			return;
		}

		// Half the base delay per caption line, but never less than the delay: with m_delay 6000,
		// a five-line caption gets 5 * 6000 / 2 = 15000 ms, and a one-line caption gets 3000,
		// raised to 6000.
		m_frameTime = m_comics.get(m_frame).Second.split("\n").length * m_delay / 2;
		if (m_frameTime < m_delay)
			m_frameTime = m_delay;

		// alternate between horizontal and vertical panning
		if (Math.abs(m_speedY) > Math.abs(m_speedX)) {
			m_speedX = (net.garvavex.zombieDefense.businessLogic.Utils.getChance(0.5f) ? 1 : -1) * net.garvavex.zombieDefense.businessLogic.Utils.getRandomInt(130, 170);
			m_speedY = 0;
		} else {
			// Both speeds are 0 before the first frame, so the first pan is vertical.
			m_speedY = (net.garvavex.zombieDefense.businessLogic.Utils.getChance(0.5f) ? 1 : -1) * net.garvavex.zombieDefense.businessLogic.Utils.getRandomInt(50, 100);
			m_speedX = 0;
		}
		
		// Dividing the distance by the frame time gives pixels per millisecond, so the whole
		// distance is covered over the frame: 150 px over 6000 ms is 0.025 px/ms.
		m_speedY /= m_frameTime;
		m_speedX /= m_frameTime;
		
		// The pan starts one base delay's travel back, so when m_frameTime equals m_delay the
		// offset in that example runs from -150 to 0; longer frames carry on past 0.
		m_animationX = -m_speedX * m_delay;
		m_animationY = -m_speedY * m_delay;
		
		invalidate();
		
		// Calling run directly positions the rectangle at once and starts this frame's 15 ms loop.
		run();
	}
	
	@Override
	public void run() {
		long tick = System.currentTimeMillis();
		m_animationX += m_speedX * (tick - m_lastUpdate);
		m_animationY += m_speedY * (tick - m_lastUpdate);
		
		m_paintRect.left = (int)m_animationX;
		m_paintRect.top = (int)m_animationY;
		m_paintRect.right = m_paintRect.left + getWidth();
		m_paintRect.bottom = m_paintRect.top + getHeight();
		invalidate();
		m_lastUpdate = tick;
		
		// When time runs out, nextFrame is called instead of reposting, so each frame's loop ends
		// where the next one starts.
		if (tick - m_frameStart > m_frameTime)
			nextFrame();
		else
			postDelayed(this, 15);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// start must have run before the first draw, because m_comics is indexed by m_frame here;
		// the image is requested at the view's size.
		if (m_drawable == null)
			m_drawable =((MainActivity)getContext()).getCustomResources().getAssetDrawable("comics/" + m_comics.get(m_frame).First, getWidth(), getHeight(), true);

		if (m_drawable != null) {
			Bitmap bitmap = ((BitmapDrawable)m_drawable).getBitmap();
			
			// The rectangle can still be empty if run executed before layout gave the view a size,
			// so it is rebuilt from the current offset.
			if (m_paintRect.width() == 0 || m_paintRect.height() == 0) {
				m_paintRect.left = (int)m_animationX;
				m_paintRect.top = (int)m_animationY;
				m_paintRect.right = m_paintRect.left + getWidth();
				m_paintRect.bottom = m_paintRect.top + getHeight();	
			}
			// A null source rectangle scales the whole bitmap into m_paintRect.
			canvas.drawBitmap(bitmap, null, m_paintRect, m_bitmapPaint);
		}
		
		String[] text = m_comics.get(m_frame).Second.split("\n");
		int y = (int)(getHeight() - m_textPaint.getTextSize() * 1.25f * (text.length - 1)
				- m_textPaint.getTextSize() * 0.5f);
		
		for (String line : text) {
			int x = (int)((getWidth() - m_textPaint.measureText(line)) * 0.5f);
			
			// The stroke goes first, so the fill lands on top of it.
			canvas.drawText(line, x, y, m_shadowPaint);
			canvas.drawText(line, x, y, m_textPaint);
		
			y += (int)(m_textPaint.getTextSize() * 1.25f);
		}
	}
}
