package net.garvavex.zombieDefense.content;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A level of a stage: its id, a number, and the waves of zombies that come one after another.
 */
public class LevelTemplate {
    private final String m_id;
    private final List<Wave> m_waves = new ArrayList<Wave>();

    /**
     * count zombies of one type, one every interval ms.
     */
    public static class Wave {
        private final String m_zombieId;
        private final int m_count;
        private final int m_interval;

        public Wave(XmlPullParser parser) {
            m_zombieId = parser.getAttributeValue(null, "zombie");
            m_count = ContentManager.getInt(parser, "count");
            m_interval = ContentManager.getInt(parser, "interval");
        }

        public String getZombieId() {
            return m_zombieId;
        }

        public int getCount() {
            return m_count;
        }

        public int getInterval() {
            return m_interval;
        }
    }

    public LevelTemplate(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }

    public List<Wave> getWaves() {
        return m_waves;
    }
}
