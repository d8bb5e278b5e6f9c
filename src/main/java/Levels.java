/*
 * The twelve rounds' numbers, indexed by GameCanvas.round. Times in ms,
 * speeds in px/s.
 */
public final class Levels {
    // The moles
    public static final int[] popTime = {600, 580, 550, 520, 500, 470, 450, 420, 400, 380, 350, 320};
    /**
     * Every array holds twelve entries, one per round, so a round index of 12 or more is out of
     * range.
     */
    public static final int[] stayTime = {1300, 1250, 1200, 1100, 1000, 950, 900, 850, 800, 750, 700, 650};
    public static final int[] fireDelay = {1000, 950, 900, 850, 800, 750, 700, 650, 600, 550, 500, 450};
    /**
     * The time a hit mole stays in state 0x35 before it is counted and its slot cleared to 0x36.
     */
    public static final int[] hitTime = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
    public static final int[] spawnInterval = {1500, 1400, 1300, 1200, 1100, 1000, 950, 900, 850, 800, 750, 700};
    public static final int[] maxActive = {2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6};
    /**
     * Once MoleGame.completedCount reaches this, the round ends and play moves on toward the duel.
     */
    public static final int[] totalMoles = {10, 10, 20, 20, 20, 30, 30, 30, 40, 40, 50, 50};
    /**
     * Hostage shots allowed: the on-screen text shows this minus the shots so far, and a count one
     * above it loses the round.
     */
    public static final int[] specialTargets = {3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 1};

    // Klint and what flies
    public static final int[] paddleSpeed = {60, 62, 64, 66, 68, 70, 72, 74, 76, 78, 80, 82};
    public static final int[] bulletSpeed = {50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100, 110};
    /**
     * Power lost out of 100 for each enemy bullet that reaches the player.
     */
    public static final int[] damage = {5, 5, 6, 6, 7, 8, 9, 10, 11, 12, 13, 15};
    public static final int[] coinSpeed = {60, 60, 62, 64, 66, 68, 70, 72, 74, 76, 78, 80};
    /**
     * Score added for each coin the player catches.
     */
    public static final int[] bonuses = {10, 10, 15, 15, 20, 20, 25, 25, 30, 30, 40, 50};
    public static final int[] fallSpeed = {30, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48, 50};
    public static final int[] kitSpeed = {40, 40, 42, 44, 46, 48, 50, 52, 54, 56, 58, 60};

    // The duel and its prize
    public static final int[] duelDelayMs = {3000, 3200, 3400, 3600, 3800, 4000, 4200, 4400, 4600, 4700, 4800, 4900};
    /**
     * Length of the window in which firing wins the duel, shrinking from 500 to 180 ms.
     */
    public static final int[] duelWindowMs = {500, 470, 440, 410, 380, 350, 320, 290, 260, 230, 200, 180};
    /**
     * Shown in the duel's intro text, as $100 for round 0.
     */
    public static final int[] rewards = {100, 150, 200, 250, 300, 400, 500, 600, 700, 800, 1000, 1500};
}
