/*
 * Checks Player's record of level results per stage, its weapon list, and its kill and cash
 * counters for the whole game and for the current session. addLevelHistory takes the stage, level,
 * kills, cash and result.
 */
package net.garvavex.zombieDefense.businessLogic;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PlayerTest {
    @Test
    public void historiesKeepTheBetterResultAndCountStarsAndLevels() {
        Player player = new Player();
        player.addLevelHistory("desert", "1", 10, 100, 3);
        player.addLevelHistory("desert", "1", 20, 200, 1);
        // A worse second result keeps the first entry whole, kills included. At level 2 the better
        // result replaces the entry, cash included.
        assertEquals(3, player.getLevelHistory("desert", "1").getCompletedResult());
        assertEquals(10, player.getLevelHistory("desert", "1").getKills());
        player.addLevelHistory("desert", "2", 5, 50, 1);
        player.addLevelHistory("desert", "2", 6, 60, 2);
        assertEquals(60, player.getLevelHistory("desert", "2").getCash());
        player.addLevelHistory("desert", "3", 5, 50, 4);
        player.addLevelHistory("space", "1", 5, 50, 2);

        // Level 3's result of 4 counts as 3 in the stage progress, so desert sums 3 + 2 + 3.
        assertEquals(3 + 2 + 3, player.getStageProgress("desert"));
        assertEquals(3, player.getFinishedLevels("desert"));
        assertEquals(0, player.getStageProgress("factory"));
        assertEquals(0, player.getFinishedLevels("factory"));
        assertNull(player.getLevelHistory("factory", "1"));
        // The 10 stars are desert's 8 plus space's 2, and level 4 equals the four levels that have
        // a history.
        assertEquals(10, player.getStars());
        assertEquals(4, player.getLevel());
    }

    @Test
    public void weaponsAreKeptOnceAndTheLastAddedIsActive() {
        Player player = new Player();
        player.addWeapon("hand_gun");
        player.addWeapon("automat");
        // Adding hand_gun again keeps one copy but makes it the active weapon.
        player.addWeapon("hand_gun");
        assertEquals(Arrays.asList("hand_gun", "automat"), player.getWeapons());
        assertEquals("hand_gun", player.getActiveWeapon());
        assertEquals(0, player.getTalent("std_damage"));
    }

    @Test
    public void killsCountForThePlayerAndTheSession() {
        Player player = new Player();
        player.setCash(1000);
        player.setKills(7);
        // One kill worth 25 raises cash and kills for the game and for the session alike.
        player.addKill(25);
        player.setSessionResult(2);
        assertEquals(1025, player.getCash());
        assertEquals(8, player.getKills());
        assertEquals(25, player.getSessionCash());
        assertEquals(1, player.getSessionKills());

        // resetSession clears only the session counters; the game totals stay.
        player.resetSession();
        assertEquals(0, player.getSessionCash());
        assertEquals(0, player.getSessionKills());
        assertEquals(0, player.getSessionResult());
        assertEquals(1025, player.getCash());
    }
}
