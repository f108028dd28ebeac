package net.garvavex.zombieDefense.businessLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's progress: balances, weapons, talents and level histories, and the session of the
 * level being played.
 */
public class Player {
    private int m_cash;
    private int m_crystals;
    private int m_kills;
    private final List<String> m_weapons = new ArrayList<String>();
    private String m_activeWeapon;
    private final Map<String, Integer> m_talents = new HashMap<String, Integer>();
    // stage id -> level id -> history; a history is written only when a level is completed
    private final Map<String, Map<String, LevelHistory>> m_history = new HashMap<String, Map<String, LevelHistory>>();
    private int m_sessionKills;
    private int m_sessionCash;
    private int m_sessionResult;

    public int getCash() {
        return m_cash;
    }

    public void setCash(int cash) {
        m_cash = cash;
    }

    public int getCrystals() {
        return m_crystals;
    }

    public void setCrystals(int crystals) {
        m_crystals = crystals;
    }

    public int getKills() {
        return m_kills;
    }

    public void setKills(int kills) {
        m_kills = kills;
    }

    public List<String> getWeapons() {
        return m_weapons;
    }

    /**
     * A weapon is kept once, and the weapon added last becomes the active one.
     */
    public void addWeapon(String weaponId) {
        if (!m_weapons.contains(weaponId)) {
            m_weapons.add(weaponId);
        }
        m_activeWeapon = weaponId;
    }

    public String getActiveWeapon() {
        return m_activeWeapon;
    }

    public void setActiveWeapon(String weaponId) {
        m_activeWeapon = weaponId;
    }

    public void addTalent(String talentId, int level) {
        m_talents.put(talentId, level);
    }

    /**
     * The talent's level, 0 when the player does not have it.
     */
    public int getTalent(String talentId) {
        Integer level = m_talents.get(talentId);
        return level == null ? 0 : level;
    }

    public Map<String, Integer> getTalentRecord() {
        return m_talents;
    }

    public Map<String, Map<String, LevelHistory>> getHistoryRecord() {
        return m_history;
    }

    public LevelHistory getLevelHistory(String stageId, String levelId) {
        Map<String, LevelHistory> stage = m_history.get(stageId);
        return stage == null ? null : stage.get(levelId);
    }

    /**
     * Records a level; a better earlier result stays.
     */
    public void addLevelHistory(String stageId, String levelId, int kills, int cash, int completedResult) {
        Map<String, LevelHistory> stage = m_history.get(stageId);
        if (stage == null) {
            stage = new HashMap<String, LevelHistory>();
            m_history.put(stageId, stage);
        }
        LevelHistory old = stage.get(levelId);
        if (old == null || old.getCompletedResult() <= completedResult) {
            stage.put(levelId, new LevelHistory(levelId, kills, cash, completedResult));
        }
    }

    /**
     * Stars of the stage's finished levels, at most 3 a level.
     */
    public int getStageProgress(String stageId) {
        int stars = 0;
        Map<String, LevelHistory> stage = m_history.get(stageId);
        if (stage != null) {
            for (LevelHistory history : stage.values()) {
                stars += Math.min(history.getCompletedResult(), 3);
            }
        }
        return stars;
    }

    public int getFinishedLevels(String stageId) {
        Map<String, LevelHistory> stage = m_history.get(stageId);
        return stage == null ? 0 : stage.size();
    }

    public int getStars() {
        int stars = 0;
        for (String stageId : m_history.keySet()) {
            stars += getStageProgress(stageId);
        }
        return stars;
    }

    /**
     * Finished levels over all stages.
     */
    public int getLevel() {
        int levels = 0;
        for (String stageId : m_history.keySet()) {
            levels += getFinishedLevels(stageId);
        }
        return levels;
    }

    public void resetSession() {
        m_sessionKills = 0;
        m_sessionCash = 0;
        m_sessionResult = 0;
    }

    /**
     * A kill counts for the player and for the session.
     */
    public void addKill(int cash) {
        m_kills++;
        m_cash += cash;
        m_sessionKills++;
        m_sessionCash += cash;
    }

    public int getSessionKills() {
        return m_sessionKills;
    }

    public int getSessionCash() {
        return m_sessionCash;
    }

    public int getSessionResult() {
        return m_sessionResult;
    }

    public void setSessionResult(int result) {
        m_sessionResult = result;
    }
}
