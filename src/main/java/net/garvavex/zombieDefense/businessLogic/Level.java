package net.garvavex.zombieDefense.businessLogic;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.garvavex.zombieDefense.content.ZombieTemplate;

/**
 * One level being played. Zombies come in at the right edge, one after another at their wave's
 * interval, and walk left; one that reaches the left edge bites the brain and is gone. The level is
 * completed when all have come and none is left while the brain still lives, and failed when it
 * has no lives left.
 */
public class Level {
    private static final int LIVES = 3;

    private final LinkedList<Pair<ZombieTemplate, Integer>> m_pending;
    private final List<Zombie> m_zombies = new ArrayList<Zombie>();
    private final int m_width;
    private final int m_height;
    private final float m_density;
    private int m_lives;
    private long m_spawnTime;

    /**
     * A zombie on the field; x and y are its top left corner in pixels.
     */
    public static class Zombie {
        private final ZombieTemplate m_template;
        private float m_x;
        private final float m_y;
        private int m_health;

        public Zombie(ZombieTemplate template, float x, float y) {
            m_template = template;
            m_x = x;
            m_y = y;
            m_health = template.getHealth();
        }

        public ZombieTemplate getTemplate() {
            return m_template;
        }

        public float getX() {
            return m_x;
        }

        public float getY() {
            return m_y;
        }

        public int getHealth() {
            return m_health;
        }
    }

    /**
     * spawns: each zombie to come, with the ms to wait for it after the one before.
     */
    public Level(List<Pair<ZombieTemplate, Integer>> spawns, int width, int height) {
        m_pending = new LinkedList<Pair<ZombieTemplate, Integer>>(spawns);
        m_width = width;
        m_height = height;
        // the field is drawn for a screen 1600 pixels wide
        m_density = width / 1600.0f;
        m_lives = LIVES;
    }

    public void update(long ms) {
        m_spawnTime += ms;
        while (!m_pending.isEmpty() && m_spawnTime >= m_pending.getFirst().Second) {
            Pair<ZombieTemplate, Integer> spawn = m_pending.removeFirst();
            m_spawnTime -= spawn.Second;
            float maxY = m_height - spawn.First.getSprite().height() * m_density;
            m_zombies.add(new Zombie(spawn.First, m_width, Utils.getRandomInt(0, (int)Math.max(0, maxY))));
        }

        for (int i = m_zombies.size() - 1; i >= 0; i--) {
            Zombie zombie = m_zombies.get(i);
            zombie.m_x -= zombie.m_template.getSpeed() * m_density * ms / 1000.0f;
            if (zombie.m_x <= 0) {
                m_zombies.remove(i);
                if (m_lives > 0) {
                    m_lives--;
                }
            }
        }
    }

    /**
     * Hurts the first zombie at the point; returns it when the shot killed it, else null.
     */
    public Zombie shoot(float x, float y, int damage) {
        for (Zombie zombie : m_zombies) {
            if (x >= zombie.m_x && x < zombie.m_x + zombie.m_template.getSprite().width() * m_density &&
                y >= zombie.m_y && y < zombie.m_y + zombie.m_template.getSprite().height() * m_density) {
                zombie.m_health -= damage;
                if (zombie.m_health <= 0) {
                    m_zombies.remove(zombie);
                    return zombie;
                }
                return null;
            }
        }
        return null;
    }

    public List<Zombie> getZombies() {
        return m_zombies;
    }

    public int getLives() {
        return m_lives;
    }

    public boolean isCompleted() {
        return m_pending.isEmpty() && m_zombies.isEmpty() && m_lives > 0;
    }

    public boolean isFailed() {
        return m_lives <= 0;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }
}
