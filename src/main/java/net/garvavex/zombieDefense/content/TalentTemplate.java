package net.garvavex.zombieDefense.content;

import org.xmlpull.v1.XmlPullParser;

/**
 * A talent of talents.xml. Tier 1 shows in the weapons tab, tier 2 in the spells tab. A level
 * adds start + value x level percent to the damage of the weapons of its category (0: all).
 */
public class TalentTemplate {
    private final String m_id;
    private final int m_tier;
    private final int m_category;
    private final float m_column;
    private final float m_row;
    private final int[] m_prices;
    private final int m_start;
    private final int m_value;
    private final String m_description;
    private final String m_iconId;
    private final String m_reqId;
    private final String m_secondReqId;

    public TalentTemplate(XmlPullParser parser) {
        m_id = parser.getAttributeValue(null, "id");
        m_tier = ContentManager.getInt(parser, "tier");
        m_category = ContentManager.getInt(parser, "category");
        m_column = Float.parseFloat(parser.getAttributeValue(null, "column"));
        m_row = Float.parseFloat(parser.getAttributeValue(null, "row"));
        // one price a level, comma separated
        String[] prices = parser.getAttributeValue(null, "prices").split(",");
        m_prices = new int[prices.length];
        for (int i = 0; i < prices.length; i++) {
            m_prices[i] = Integer.parseInt(prices[i].trim());
        }
        m_start = ContentManager.getInt(parser, "start");
        m_value = ContentManager.getInt(parser, "value");
        m_description = parser.getAttributeValue(null, "description");
        m_iconId = parser.getAttributeValue(null, "icon");
        m_reqId = parser.getAttributeValue(null, "req");
        m_secondReqId = parser.getAttributeValue(null, "req2");
    }

    public String getId() {
        return m_id;
    }

    public int getTier() {
        return m_tier;
    }

    public int getCategory() {
        return m_category;
    }

    public float getColumn() {
        return m_column;
    }

    public float getRow() {
        return m_row;
    }

    public int getMaxLevel() {
        return m_prices.length;
    }

    /**
     * The price of a level, from 1 to getMaxLevel(); negative prices are paid in crystals.
     */
    public int getPrice(int level) {
        return m_prices[level - 1];
    }

    public int getStart() {
        return m_start;
    }

    public int getValue() {
        return m_value;
    }

    public String getDescription() {
        return m_description;
    }

    public String getIconId() {
        return m_iconId;
    }

    /**
     * The talent that must be owned first, or null.
     */
    public String getReqId() {
        return m_reqId;
    }

    public String getSecondReqId() {
        return m_secondReqId;
    }
}
