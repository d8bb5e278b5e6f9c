/*
 * Tests the duel that follows a round by stepping the game state through frames: 60 while coins
 * settle, 61 for the intro, 62 for the duel, then 63 for a win or 64 for a loss. Stored times are
 * moved back instead of waiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DuelTest extends Harness {

    /**
     * Reaches the duel itself: a finished round 0 shows the intro, and select starts the duel.
     */
    static void duel() {
        play(0);
        MoleGame.completedCount = Levels.totalMoles[0];
        frame();
        press(SELECT);
        frame();
        assertEquals(62, GameCanvas.state);
    }

    @Test
    public void theDuelFollowsTheRoundAndFireInsideTheWindowWins() {
        play(0);
        MoleGame.completedCount = Levels.totalMoles[0];
        CoinPool.add(50, 50);
        frame();
        assertEquals("coins settle first", 60, GameCanvas.state);
        CoinPool.count = 0;
        frame();
        assertEquals(61, GameCanvas.state);
        assertEquals("Jack Dalton|Duel at noon!|Fire with 5 when the hand points up.|Reward $100", text(BaseScreen.textBytes));
        press(SELECT);
        frame();
        GameCanvas.stateTime -= 500;
        frame();
        assertEquals(62, GameCanvas.state);
        assertEquals("the clock's hand at 3 s", 0, pixel(117, 31));
        GameCanvas.stateTime -= 2000;
        frame();
        assertNotEquals(0, pixel(117, 31));
        press(BACK);
        frame();
        assertEquals("no way out of a duel", 8, BaseScreen.screenMode);
        // Sets the duel's start so the press comes duelDelayMs - duelWindowMs/2 after it, 2750 ms
        // in round 0, which must win.
        GameCanvas.stateTime = now() - Levels.duelDelayMs[0] + Levels.duelWindowMs[0] / 2;
        press('5');
        GameCanvas.stateTime -= 1000;
        frame();
        assertEquals(63, GameCanvas.state);
    }

    @Test
    public void firingEarlyOrNotAtAllLoses() {
        duel();
        press('5');
        GameCanvas.stateTime -= 1000;
        frame();
        assertEquals(64, GameCanvas.state);

        duel();
        // Moves the start back past the window, to 3501 ms in round 0, so a press after it loses.
        GameCanvas.stateTime = now() - Levels.duelDelayMs[0] - Levels.duelWindowMs[0] - 1;
        frame();
        press('5');
        GameCanvas.stateTime -= 1000;
        frame();
        assertEquals(64, GameCanvas.state);
    }
}
