/*
 * Holds the record of one finished level: its id, the kills and cash earned, and the completed
 * result. All four are set once in the constructor and only read afterwards.
 */
package net.garvavex.zombieDefense.businessLogic;

/**
 * The record of a completed level: kills, cash and the result in stars (1 to 3).
 */
public class LevelHistory {
    private final String m_levelId;
    private final int m_kills;
    private final int m_cash;
    private final int m_completedResult;

    /**
     * No range check is made, so a result outside 1 to 3 is stored as given.
     */
    public LevelHistory(String levelId, int kills, int cash, int completedResult) {
        m_levelId = levelId;
        m_kills = kills;
        m_cash = cash;
        m_completedResult = completedResult;
    }

    public String getLevelId() {
        return m_levelId;
    }

    public int getKills() {
        return m_kills;
    }

    public int getCash() {
        return m_cash;
    }

    public int getCompletedResult() {
        return m_completedResult;
    }
}
