/*
 * Checks LevelingAdvanced against a stub with four levels and thresholds that rise by 100 per
 * level, covering gain, loss, level by exp and clamping.
 */
package me.soldador.advanced.leveling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LevelingAdvancedTest {

    // Levels 1 to 4 need 0, 100, 200 and 300 exp.
    private final LevelingAdvanced leveling = new LevelingAdvanced() {
        @Override
        public int requiredExp(int level) {
            return (level - 1) * 100;
        }

        @Override
        public int getMaxLevel() {
            return 4;
        }
    };

    private void assertState(int level, int exp, LevelingAdvanced.LevelAdvancedState state) {
        assertEquals(level, state.getLevel());
        assertEquals(exp, state.getExp());
    }

    @Test
    void giveLevelsUpAndKeepsTheSurplusAtTheTop() {
        // 150 exp at level 1: 100 buys level 2, leaving 50.
        assertState(2, 50, leveling.give(150, 1, 0));
        // 350 exp: 100 for level 2 and 200 for level 3 leave 50, short of the 300 level 4 needs.
        assertState(3, 50, leveling.give(350, 1, 0));
        // 1000 exp: 100, 200 and 300 reach level 4, the last level, which keeps the remaining 400.
        assertState(4, 400, leveling.give(1000, 1, 0));
    }

    @Test
    void takeLevelsDownAndKeepsNegativeExpAtLevelOne() {
        // 50 minus 100 is -50; dropping to level 2 adds back level 3's 200, giving 150.
        assertState(2, 150, leveling.take(100, 3, 50));
        // 50 minus 400 is -350; adding 200 for level 3 and 100 for level 2 leaves -50 at level 1,
        // where it stays negative.
        assertState(1, -50, leveling.take(400, 3, 50));
    }

    @Test
    void levelByExpAtAndBetweenThresholds() {
        // The level is the highest whose required exp is at most the given exp: 99 is under 100,
        // so level 1.
        assertEquals(1, leveling.getLevelAdvancedByExp(99).getLevel());
        assertEquals(2, leveling.getLevelAdvancedByExp(100).getLevel());
        assertEquals(2, leveling.getLevelAdvancedByExp(150).getLevel());
        // 300 meets level 4's requirement of 300 directly.
        assertEquals(4, leveling.getLevelAdvancedByExp(300).getLevel());
        // Exp far past the top still gives level 4.
        assertEquals(4, leveling.getLevelAdvancedByExp(5000).getLevel());
    }

    @Test
    void levelOutOfRangeIsClamped() {
        // Levels below 1 give 1, levels above 4 give 4, and levels in range stay as they are.
        assertEquals(1, leveling.getLevelAdvanced(0).getLevel());
        assertEquals(2, leveling.getLevelAdvanced(2).getLevel());
        assertEquals(4, leveling.getLevelAdvanced(9).getLevel());
    }
}
