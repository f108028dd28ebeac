/*
 * Loads the shipped talents, effects and data assets into one ContentManager and checks the
 * result. Lookups by id return the same objects as the lists, and each stage's levels chain from 1
 * to 2 to 3. Every wave's zombie and every weapon's effect resolves, and talent prices and
 * prerequisites are checked. Two small inline documents show that malformed XML and a non-numeric
 * attribute make parseXml throw rather than return false.
 */
package net.garvavex.zombieDefense.content;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import net.garvavex.zombieDefense.Utils;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
    private ContentManager load() throws Exception {
        ContentManager content = new ContentManager();
        for (String file : new String[] { "en/talents.xml", "effects.xml", "en/data.xml" }) {
            // parseXml returns true for each file, and all three go into the same manager, so ids
            // in one file resolve against another.
            assertTrue(content.parseXml(Utils.loadXmlAsset(RuntimeEnvironment.getApplication(), file)));
        }
        return content;
    }

    @Test
    public void readsTheShippedDataInFileOrder() throws Exception {
        ContentManager content = load();
        List<WeaponTemplate> weapons = content.getWeapons();
        assertEquals("hand_gun", weapons.get(0).getId());
        assertEquals(0, weapons.get(0).getPrice());
        assertSame(weapons.get(2), content.getWeapon(weapons.get(2).getId()));
        // An unknown id gives null rather than an exception.
        assertNull(content.getWeapon("none"));

        String[] stages = { "desert", "collector", "factory", "space" };
        for (int i = 0; i < stages.length; i++) {
            StageTemplate stage = content.getStages().get(i);
            assertEquals(stages[i], stage.getId());
            assertSame(stage, content.getStage(stages[i]));
            assertEquals("1", stage.getFirstLevelId());
            assertEquals("2", stage.getNextLevelId("1"));
            assertEquals("3", stage.getNextLevelId("2"));
            // The last level has no next level and gives null.
            assertNull(stage.getNextLevelId("3"));
            for (LevelTemplate level : stage.getLevels()) {
                for (LevelTemplate.Wave wave : level.getWaves()) {
                    assertNotNull(content.getZombie(wave.getZombieId()));
                }
            }
        }
        for (WeaponTemplate weapon : weapons) {
            assertNotNull(content.getEffect(weapon.getEffectId()));
        }
    }

    @Test
    public void talentsHaveOnePricePerLevelAndKnownPrerequisites() throws Exception {
        ContentManager content = load();
        TalentTemplate talent = content.getTalents().get("myth_damage");
        assertEquals(2, talent.getMaxLevel());
        // Prices are read per level starting at 1, and both of these are negative.
        assertEquals(-5, talent.getPrice(1));
        assertEquals(-10, talent.getPrice(2));
        // Rows can be fractional, such as 1.5.
        assertEquals(1.5f, talent.getRow(), 0);
        for (TalentTemplate each : content.getTalents().values()) {
            // A null prerequisite id means none; any other must name a loaded talent, and this
            // holds for both prerequisites.
            assertTrue(each.getReqId() == null || content.getTalents().containsKey(each.getReqId()));
            assertTrue(each.getSecondReqId() == null || content.getTalents().containsKey(each.getSecondReqId()));
        }
    }

    @Test(expected = XmlPullParserException.class)
    public void aDocumentThatIsNotWellFormedThrows() throws Exception {
        // The weapon tag lacks its closing '>', so the pull parser throws XmlPullParserException.
        new ContentManager().parseXml("<data><weapon id=\"x\"</data>");
    }

    @Test(expected = NumberFormatException.class)
    public void aNumberThatIsNotANumberThrows() throws Exception {
        // "lots" is not a number, so reading health throws NumberFormatException instead of being
        // skipped.
        new ContentManager().parseXml("<data><zombie id=\"z\" health=\"lots\" speed=\"1\" cash=\"1\" x=\"0\" y=\"0\" w=\"1\" h=\"1\"/></data>");
    }
}
