package net.garvavex.zombieDefense.billing;

/**
 * An in-app product: its store id, the coins and crystals it credits, and its price in dollars.
 */
public class PurchaseData {
    private final String m_id;
    private final int m_coins;
    private final int m_crystals;

    public PurchaseData(String id, int coins, int crystals, double price) {
        m_id = id;
        m_coins = coins;
        m_crystals = crystals;
    }

    public String getId() {
        return m_id;
    }

    public int getCoins() {
        return m_coins;
    }

    public int getCrystals() {
        return m_crystals;
    }
}
