package net.garvavex.zombieDefense.content;

import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

/**
 * An effect of effects.xml: its sprite in the atlas and how long it shows, in ms.
 */
public class EffectTemplate {
    private final String m_id;
    private final Rect m_sprite;
    private final int m_duration;

    public EffectTemplate(XmlPullParser parser) {
        m_id = parser.getAttributeValue(null, "id");
        m_sprite = ContentManager.getSprite(parser);
        m_duration = ContentManager.getInt(parser, "duration");
    }

    public String getId() {
        return m_id;
    }

    public Rect getSprite() {
        return m_sprite;
    }

    public int getDuration() {
        return m_duration;
    }
}
