/*
 * Describes one stage from its start tag's attributes; ContentManager appends the levels
 * afterwards through getLevels. Besides holding icon names, it orders the levels for navigation.
 * It also turns a level's waves into a flat spawn list and builds a playable Level from it,
 * looking up zombie types in the screen's content manager.
 */
package net.garvavex.zombieDefense.content;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import net.garvavex.zombieDefense.GameScreen;
import net.garvavex.zombieDefense.businessLogic.Level;
import net.garvavex.zombieDefense.businessLogic.Pair;

/**
 * A stage of data.xml with its levels in file order. Icons are asset names without ".png".
 */
public class StageTemplate {
    private final String m_id;
    private final String m_stageIcon;
    private final String m_stageIconLock;
    private final String m_levelIcon;
    private final String m_levelIconLock;
    private final List<LevelTemplate> m_levels = new ArrayList<LevelTemplate>();

    public StageTemplate(XmlPullParser parser) {
        m_id = parser.getAttributeValue(null, "id");
        m_stageIcon = parser.getAttributeValue(null, "icon");
        m_stageIconLock = parser.getAttributeValue(null, "iconLock");
        m_levelIcon = parser.getAttributeValue(null, "levelIcon");
        m_levelIconLock = parser.getAttributeValue(null, "levelIconLock");
    }

    public String getId() {
        return m_id;
    }

    public List<LevelTemplate> getLevels() {
        return m_levels;
    }

    /**
     * Throws IndexOutOfBoundsException when the stage has no levels.
     */
    public String getFirstLevelId() {
        return m_levels.get(0).getId();
    }

    /**
     * The level after levelId, or null after the last one.
     */
    public String getNextLevelId(String levelId) {
        // Stops one short of the end so that i + 1 stays in range; the last level and an unknown
        // id both fall through to null.
        for (int i = 0; i < m_levels.size() - 1; i++) {
            if (m_levels.get(i).getId().equals(levelId)) {
                return m_levels.get(i + 1).getId();
            }
        }
        return null;
    }

    /**
     * A new level to play, on a field of width x height pixels.
     */
    public Level createLevel(GameScreen screen, String levelId, int width, int height) {
        ContentManager content = screen.getContentManager();
        List<Pair<ZombieTemplate, Integer>> spawns = new ArrayList<Pair<ZombieTemplate, Integer>>();
        // Every level with a matching id contributes, so duplicate ids would queue their waves
        // back to back. An unknown id gives a level with nothing to spawn.
        for (LevelTemplate level : m_levels) {
            if (level.getId().equals(levelId)) {
                for (LevelTemplate.Wave wave : level.getWaves()) {
                    for (int i = 0; i < wave.getCount(); i++) {
                        // Each zombie waits its wave's interval after the previous spawn,
                        // including the first zombie after the prior wave. Waves of 2 x 500 and 1
                        // x 800 give delays 500, 500, 800. An unknown zombie id puts null in the
                        // pair.
                        spawns.add(new Pair<ZombieTemplate, Integer>(content.getZombie(wave.getZombieId()), wave.getInterval()));
                    }
                }
            }
        }
        return new Level(spawns, width, height);
    }

    public String getStageIcon() {
        return m_stageIcon;
    }

    public String getStageIconLock() {
        return m_stageIconLock;
    }

    public String getLevelIcon() {
        return m_levelIcon;
    }

    public String getLevelIconLock() {
        return m_levelIconLock;
    }
}
