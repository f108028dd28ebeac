package net.garvavex.zombieDefense.content;

import org.xmlpull.v1.XmlPullParser;

/**
 * A weapon of data.xml. Category 1 is standard, 2 epic, 3 mythical; a negative price is paid in
 * crystals.
 */
public class WeaponTemplate {
    private final String m_id;
    private final String m_name;
    private final int m_category;
    private final int m_price;
    private final int m_kills;
    private final int m_damage;
    private final String m_icon;
    private final String m_effectId;
    private final String m_sound;

    public WeaponTemplate(XmlPullParser parser) {
        m_id = parser.getAttributeValue(null, "id");
        m_name = parser.getAttributeValue(null, "name");
        m_category = ContentManager.getInt(parser, "category");
        m_price = ContentManager.getInt(parser, "price");
        m_kills = ContentManager.getInt(parser, "kills");
        m_damage = ContentManager.getInt(parser, "damage");
        m_icon = parser.getAttributeValue(null, "icon");
        m_effectId = parser.getAttributeValue(null, "effect");
        m_sound = parser.getAttributeValue(null, "sound");
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public int getCategory() {
        return m_category;
    }

    public int getPrice() {
        return m_price;
    }

    /**
     * Kills the player needs before the weapon can be bought.
     */
    public int getKills() {
        return m_kills;
    }

    public int getDamage() {
        return m_damage;
    }

    /**
     * Asset name of the icon, without ".png".
     */
    public String getIcon() {
        return m_icon;
    }

    public String getEffectId() {
        return m_effectId;
    }

    /**
     * Raw sound played on a shot.
     */
    public String getSound() {
        return m_sound;
    }
}
