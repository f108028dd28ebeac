package net.garvavex.zombieDefense.content;

import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

/**
 * A zombie type of data.xml: health, speed in pixels a second at density 1, cash for a kill and
 * its sprite in the atlas.
 */
public class ZombieTemplate {
    private final String m_id;
    private final int m_health;
    private final int m_speed;
    private final int m_cash;
    private final Rect m_sprite;

    public ZombieTemplate(XmlPullParser parser) {
        m_id = parser.getAttributeValue(null, "id");
        m_health = ContentManager.getInt(parser, "health");
        m_speed = ContentManager.getInt(parser, "speed");
        m_cash = ContentManager.getInt(parser, "cash");
        m_sprite = ContentManager.getSprite(parser);
    }

    public String getId() {
        return m_id;
    }

    public int getHealth() {
        return m_health;
    }

    public int getSpeed() {
        return m_speed;
    }

    public int getCash() {
        return m_cash;
    }

    public Rect getSprite() {
        return m_sprite;
    }
}
