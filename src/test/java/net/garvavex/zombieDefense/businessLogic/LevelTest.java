/*
 * Checks Level against one zombie template parsed from inline XML, with 20 health, speed 100 and a
 * 100 by 100 box, spawned from a list of (template, delay in ms) pairs. The tests cover spawn
 * timing and position, walking left, the bite at the left edge that costs a life, hit testing of
 * shots, and when a level counts as completed or failed.
 */
package net.garvavex.zombieDefense.businessLogic;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import net.garvavex.zombieDefense.content.ContentManager;
import net.garvavex.zombieDefense.content.ZombieTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /** A level of zombies of 20 health, 100 px/s, 100 x 100 px, one after another at the given ms. */
    private Level level(int width, int height, int... intervals) throws Exception {
        ContentManager content = new ContentManager();
        content.parseXml("<d><zombie id='z' health='20' speed='100' cash='5' x='0' y='0' w='100' h='100'/></d>");
        List<Pair<ZombieTemplate, Integer>> spawns = new ArrayList<Pair<ZombieTemplate, Integer>>();
        for (int interval : intervals) {
            spawns.add(new Pair<ZombieTemplate, Integer>(content.getZombie("z"), interval));
        }
        return new Level(spawns, width, height);
    }

    @Test
    public void zombiesComeAtTheRightEdgeAtTheirIntervals() throws Exception {
        Level level = level(1600, 300, 1000, 500);
        // 999 ms falls short of the first 1000 ms delay; 2 more ms reach 1001 and the first zombie
        // comes.
        level.update(999);
        assertTrue(level.getZombies().isEmpty());
        level.update(2);
        assertEquals(1, level.getZombies().size());
        Level.Zombie zombie = level.getZombies().get(0);
        assertEquals(1600, zombie.getX(), 0.5);
        // With height 300 and a zombie 100 px tall, y stays between 0 and 200.
        assertTrue(zombie.getY() >= 0 && zombie.getY() <= 200);
        // 1001 plus 498 is 1499 with still one zombie, and 1 more reaches 1500 for the second, so
        // each delay counts from the spawn before it.
        level.update(498);
        assertEquals(1, level.getZombies().size());
        level.update(1);
        assertEquals(2, level.getZombies().size());
    }

    @Test
    public void zombiesWalkLeftBySpeedTimesDensity() throws Exception {
        Level level = level(800, 400, 0);
        // The first update(0) spawns the zero-delay zombie before any time passes.
        level.update(0);
        level.update(1000);
        // At width 800 the zombie covers 50 px in a second, half its speed of 100. At width 1600
        // it covers 1600 px in 16000 ms, the full 100 per second.
        assertEquals(750, level.getZombies().get(0).getX(), 0.01);
    }

    @Test
    public void aZombieAtTheLeftEdgeBitesAndIsGone() throws Exception {
        Level level = level(1600, 100, 0);
        // After 15999 ms at 100 px per second the zombie is 0.1 px short of the left edge, so all
        // three lives remain.
        level.update(15999);
        assertEquals(3, level.getLives());
        level.update(1);
        assertTrue(level.getZombies().isEmpty());
        assertEquals(2, level.getLives());
        assertTrue(level.isCompleted());
    }

    @Test
    public void aShotHurtsOnlyTheFirstZombieAtThePoint() throws Exception {
        Level level = level(1600, 50, 0, 0);
        level.update(0);
        // Shots at x 1700 and at 1599 both miss, so the zombie's box covers x from 1600 up to
        // 1699.
        assertNull(level.shoot(1700, 25, 50));
        assertNull(level.shoot(1599, 25, 50));
        assertNull(level.shoot(1600, 25, 15));
        Level.Zombie first = level.getZombies().get(0);
        // Only the first zombie takes the 15 damage, though both stand at the same place; a shot
        // that does not kill returns null.
        assertEquals(5, first.getHealth());
        assertEquals(20, level.getZombies().get(1).getHealth());
        // The killing shot returns that zombie and removes it from the list.
        assertSame(first, level.shoot(1699, 0, 5));
        assertEquals(1, level.getZombies().size());
    }

    @Test
    public void completedOnlyWhenAllHaveComeAndGoneAndFailedWithoutLives() throws Exception {
        Level level = level(1600, 100, 0, 1000);
        level.update(0);
        level.shoot(1650, 50, 20);
        assertFalse(level.isCompleted());
        level.update(1000);
        level.shoot(level.getZombies().get(0).getX() + 1, 50, 20);
        assertTrue(level.isCompleted());
        assertEquals(3, level.getLives());

        level = level(1600, 100, 0, 0, 0, 0);
        // Four bites against three lives leave 0, not -1. A failed level is not completed even
        // though every zombie has come and gone.
        level.update(16000);
        assertEquals(0, level.getLives());
        assertTrue(level.isFailed());
        assertFalse(level.isCompleted());
    }
}
