/*
 * Builds the game's content catalogue from XML text, walking each document with a pull parser and
 * handing each recognized start tag to the matching template's constructor, which reads that tag's
 * attributes. Repeated parseXml calls add to the same collections. Weapons and stages accumulate
 * in call order, while in the id-keyed maps a later zombie, talent or effect replaces an earlier
 * one with the same id. Levels attach to the latest stage and waves to the latest level of the
 * same document. getInt and getSprite are the shared attribute readers the templates call.
 */
package net.garvavex.zombieDefense.content;

import android.graphics.Rect;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's content, read from data.xml, talents.xml and effects.xml: weapons and stages in file
 * order, zombie types, talents and effects by id.
 */
public class ContentManager {
    private final List<WeaponTemplate> m_weapons = new ArrayList<WeaponTemplate>();
    private final Map<String, ZombieTemplate> m_zombies = new HashMap<String, ZombieTemplate>();
    private final List<StageTemplate> m_stages = new ArrayList<StageTemplate>();
    private final Map<String, TalentTemplate> m_talents = new LinkedHashMap<String, TalentTemplate>();
    private final Map<String, EffectTemplate> m_effects = new HashMap<String, EffectTemplate>();

    /**
     * Adds what the document holds. A document that is not well formed, or whose numbers are not
     * numbers, throws.
     */
    public boolean parseXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // These hold the last stage and level seen. A level tag before any stage in the same
        // document, or a wave before any level, dereferences null and throws NullPointerException.
        StageTemplate stage = null;
        LevelTemplate level = null;

        // Only START_TAG events matter; end tags and text are skipped, so nesting is taken from
        // tag order and never checked.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("weapon")) {
                m_weapons.add(new WeaponTemplate(parser));
            } else if (name.equals("zombie")) {
                ZombieTemplate zombie = new ZombieTemplate(parser);
                m_zombies.put(zombie.getId(), zombie);
            } else if (name.equals("stage")) {
                stage = new StageTemplate(parser);
                m_stages.add(stage);
            } else if (name.equals("level")) {
                level = new LevelTemplate(parser.getAttributeValue(null, "id"));
                stage.getLevels().add(level);
            } else if (name.equals("wave")) {
                level.getWaves().add(new LevelTemplate.Wave(parser));
            } else if (name.equals("talent")) {
                TalentTemplate talent = new TalentTemplate(parser);
                m_talents.put(talent.getId(), talent);
            } else if (name.equals("effect")) {
                EffectTemplate effect = new EffectTemplate(parser);
                m_effects.put(effect.getId(), effect);
            }
        }
        // Never false: failures surface as exceptions instead.
        return true;
    }

    static int getInt(XmlPullParser parser, String name) {
        // A missing attribute gives null, and parseInt then throws NumberFormatException.
        return Integer.parseInt(parser.getAttributeValue(null, name));
    }

    static Rect getSprite(XmlPullParser parser) {
        int x = getInt(parser, "x");
        int y = getInt(parser, "y");
        // The attributes give a corner and a size, while Rect wants right and bottom edges: x=10,
        // w=32 gives left 10, right 42.
        return new Rect(x, y, x + getInt(parser, "w"), y + getInt(parser, "h"));
    }

    public List<WeaponTemplate> getWeapons() {
        return m_weapons;
    }

    /**
     * A linear search in file order. With duplicate ids the first weapon wins, unlike in the maps,
     * and an unknown id gives null.
     */
    public WeaponTemplate getWeapon(String id) {
        for (WeaponTemplate weapon : m_weapons) {
            if (weapon.getId().equals(id)) {
                return weapon;
            }
        }
        return null;
    }

    public ZombieTemplate getZombie(String id) {
        return m_zombies.get(id);
    }

    public List<StageTemplate> getStages() {
        return m_stages;
    }

    public StageTemplate getStage(String id) {
        for (StageTemplate stage : m_stages) {
            if (stage.getId().equals(id)) {
                return stage;
            }
        }
        return null;
    }

    public Map<String, TalentTemplate> getTalents() {
        return m_talents;
    }

    public EffectTemplate getEffect(String id) {
        return m_effects.get(id);
    }
}
