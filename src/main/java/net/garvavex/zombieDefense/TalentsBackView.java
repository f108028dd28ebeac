/*
 * Draws the connector lines that sit behind the talent icons. Each line is kept with the tier it
 * belongs to, and only lines whose tier matches the current tier are drawn: green for active, grey
 * for inactive. Callers fill the list with addConnection, empty it with clean and switch tiers
 * with setCurrentTier. Each of these calls invalidate, so the next draw shows the change.
 */
package net.garvavex.zombieDefense;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TalentsBackView extends View {
	/**
	 * Kept in insertion order, and every draw pass walks the whole list; the tier filter is
	 * applied per connection at draw time.
	 */
	private final List<TalentConnection> m_connections = new ArrayList<TalentConnection>();
	private final Paint m_activeConnection;
	private final Paint m_inactiveConnection;
	private int m_currentTier;
	
	public void setCurrentTier(int tier) {
		m_currentTier = tier;
		invalidate();
	}
	
	public TalentsBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		float screenDensity = 1.0f;
		if (!isInEditMode()) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Strokes scale against a 600 px wide reference screen; for example, 1200 px gives 2.0
			// and a 10 px stroke. In the layout editor the factor stays 1.0.
			screenDensity = dm.widthPixels / 600.0f;
		}
		m_activeConnection = new Paint();
		m_activeConnection.setColor(0xFF3CA428);
		m_activeConnection.setStrokeWidth(5.0f * screenDensity);

		m_inactiveConnection = new Paint();
		m_inactiveConnection.setColor(0xFF7A7A7A);
		m_inactiveConnection.setStrokeWidth(5.0f * screenDensity);
		setDrawingCacheEnabled(false);
	}
	
	public void clean() {
		m_connections.clear();
		invalidate();
	}
	
	public void addConnection(PointF from, PointF to, boolean active, int tier) {
		m_connections.add(new TalentConnection(from, to, active, tier));
		invalidate();
	}
	
    @Override
    public void draw(Canvas canvas) {
        // Lines are painted after the view's own background so they stay on top of it.
        super.draw(canvas);
        for (TalentConnection connection : m_connections) {
        	connection.draw(canvas, m_activeConnection, m_inactiveConnection, m_currentTier);
        }
    }
	
	private static class TalentConnection {
		private final PointF m_from;
		private final PointF m_to;
		private final boolean m_active;
		private final int m_tier;
		
		
		public TalentConnection(PointF from, PointF to, boolean active, int tier) {
			m_from = from;
			m_to = to;
			m_active = active;
			m_tier = tier;
		}
		
		public void draw(Canvas canvas, Paint activeConnection, Paint inactiveConnection, int tier) {
			// Connections of other tiers stay in the list but are skipped.
			if (tier == m_tier) {
				// A link that shares an x or y coordinate is already straight and needs one
				// segment.
				if ((m_from.x == m_to.x) || (m_from.y == m_to.y)) {
					canvas.drawLine(m_from.x, m_from.y, m_to.x, m_to.y, m_active ? activeConnection : inactiveConnection);
				} else {
					// Diagonal links are drawn as a horizontal segment followed by a vertical one. The
					// horizontal one runs half a stroke past the corner, so the L has no notch.
					canvas.drawLine(m_from.x, m_from.y, m_to.x + (m_to.x > m_from.x ? 0.5f : -0.5f) * activeConnection.getStrokeWidth(), m_from.y, 
									m_active ? activeConnection : inactiveConnection);
					// The vertical leg starts at the corner point (to.x, from.y), where the
					// horizontal leg ended.
					canvas.drawLine(m_to.x, m_from.y, m_to.x, m_to.y, m_active ? activeConnection : inactiveConnection);
				}
			}
		}
	}
}
