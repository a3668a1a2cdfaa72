/*
 * Holds a table of levels whose count and per-level exp requirement come from the subclass, built
 * once in the constructor. Exp lookups map an exp total to a level, while give and take change a
 * level-plus-exp pair and update carries the result across level boundaries, up or down.
 */
package me.soldador.advanced.leveling;

public abstract class LevelingAdvanced {

    private LevelAdvanced[] levels;

    public LevelingAdvanced() {
        // Index i holds level i + 1, so level 1 is at index 0.
        levels = new LevelAdvanced[getMaxLevel()];

        for(int i = 0; i < getMaxLevel(); i++) {
            levels[i] = new LevelAdvanced(i + 1, requiredExp(i + 1));
        }
    }

    public abstract int requiredExp(int level);

    public abstract int getMaxLevel();

    public boolean contains(int level) {
        if(level < 1) return false;
        if(level > getMaxLevel()) return false;
        return true;
    }

    public LevelAdvanced getLevelAdvancedByExp(int exp) {
        if(levels.length == 1) return levels[0];
        // Returns the highest level whose requirement is at or below exp; with requirements 0,
        // 100, 250, exp 120 stops at i = 2 and returns level 2.
        if(exp >= levels[levels.length - 1].requiredExp) return levels[getMaxLevel() - 1];
        for(int i = 1; i < levels.length; i++) {
            if(exp < levels[i].requiredExp) return levels[i - 1];
        }
        return levels[0];
    }

    public LevelAdvanced getLevelAdvanced(int level) {
        // Out-of-range levels are clamped to the first or last entry.
        if(level < 1) return levels[0];
        if(level > getMaxLevel()) return levels[getMaxLevel() - 1];
        return levels[level - 1];
    }

    public LevelAdvancedState give(int amount,int currentLevel, int currentExp) {
        // The sum is computed as a long so that an int overflow is capped at Integer.MAX_VALUE.
        return update(new LevelAdvancedState(currentLevel, currentExp).exp((currentExp + (long)amount) > Integer.MAX_VALUE ? Integer.MAX_VALUE : currentExp + amount));
    }

    public LevelAdvancedState take(int amount,int currentLevel, int currentExp) {
        return update(new LevelAdvancedState(currentLevel, currentExp).exp((currentExp - (long)amount) < Integer.MIN_VALUE ? Integer.MIN_VALUE : currentExp - amount));
    }

    // Moves surplus exp up into the next levels, or borrows from lower levels while exp is negative.
    private LevelAdvancedState update(LevelAdvancedState levelResult) {
        if(levelResult.exp > 0) {
            // At the top level, surplus exp stays in exp.
            if(!contains(levelResult.level + 1)) return levelResult;
            LevelAdvanced nextLevel = getLevelAdvanced(levelResult.level + 1);
            if(levelResult.exp >= nextLevel.getRequiredExp()) {
                // Example: level 1 with exp 150 and level 2 requiring 100 becomes level 2 with exp
                // 50, then recurses for further level-ups.
                levelResult.exp = levelResult.exp - nextLevel.getRequiredExp();
                levelResult.level++;
                return update(levelResult);
            }
        }
        if(levelResult.exp < 0) {
            // At level 1 the negative exp is kept as is.
            if(!contains(levelResult.level - 1)) return levelResult;
            // Example: level 3 with exp -20 and level 3 requiring 250 becomes level 2 with exp
            // 230.
            levelResult.exp = levelResult.exp + getLevelAdvanced(levelResult.level).getRequiredExp();
            levelResult.level--;
            return update(levelResult);
        }
        return levelResult;
    }

    public class LevelAdvanced {

        private int level;
        private int requiredExp;

        public LevelAdvanced(int level, int requiredExp) {
            this.level = level;
            this.requiredExp = requiredExp;
        }

        public int getRequiredExp() {
            return requiredExp;
        }

        public int getLevel() {
            return level;
        }
    }

    public class LevelAdvancedState {

        private int level;
        private int exp;

        public LevelAdvancedState(int level, int exp) {
            this.level = level;
            this.exp = exp;
        }

        private LevelAdvancedState exp(int exp) {
            this.exp = exp;
            return this;
        }

        public int getLevel() {
            return level;
        }

        public int getExp() {
            return exp;
        }
    }

    public LevelAdvanced[] getLevels() {
        return levels;
    }

    /**
     * Lookups index this array by getMaxLevel, so its length should match that value.
     */
    public void setLevels(LevelAdvanced[] levels) {
        this.levels = levels;
    }
}
