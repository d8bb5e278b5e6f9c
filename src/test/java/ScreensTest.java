/*
 * Drives the screens end to end through the menu, loading, the round intro, round won, round lost
 * and the end, and through pause and resume. Each test feeds key presses and frames through the
 * harness, then asserts BaseScreen.screenMode, GameCanvas.state and round, the joined text bytes
 * and inked pixels. In these asserts mode 5 is loading, 0 the menu and 8 the game. Game state 59
 * is the intro, 60 play, 62 the duel, 63 round won, 64 round lost and 65 the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScreensTest extends Harness {

    @Test
    public void startRunsTheLoadingStepsThenShowsTheMenu() {
        // Clears what loading fills, so the asserts below show the loading steps refilled it.
        MoleGame.banditImages = null;
        KeySequences.keyHistory = null;
        Ammo.magazine = 0;
        BaseScreen.loadStep = 0;
        BaseScreen.current.setScreenMode(5);
        // Four frames stay in mode 5; only the fifth switches to the menu.
        for (int i = 0; i < 4; i++) {
            assertEquals(5, BaseScreen.screenMode);
            frame();
        }
        assertNotNull(MoleGame.banditImages[3]);
        assertNotNull(Paddle.images[2]);
        assertNotNull(Bullets.bulletImages[1]);
        assertNotNull(KeySequences.keyHistory);
        assertEquals(12, Ammo.magazine);
        frame();
        assertEquals(0, BaseScreen.screenMode);
    }

    @Test
    public void menuNewGameContinueAndExit() {
        // With started false the menu has two entries, so '8' moves from New game down to Exit at
        // 1.
        BaseScreen.started = false;
        BaseScreen.current.changeScreen(0);
        press('8');
        assertEquals("New game, Exit", 1, BaseScreen.menuPos);
        press(UP);
        press(SELECT);
        frame();
        assertEquals(8, BaseScreen.screenMode);
        assertEquals(59, GameCanvas.state);
        assertEquals(0, GameCanvas.round);
        press(SELECT);
        frame();
        // A marker position, used later to show that Continue keeps the game state rather than
        // starting over.
        Paddle.posX = 40;
        press(BACK);
        frame();
        assertEquals(0, BaseScreen.screenMode);
        // After a game has started the menu gains Continue at position 1.
        press(DOWN);
        assertEquals("New game, Continue, Exit", 1, BaseScreen.menuPos);
        press(SELECT);
        frame();
        assertEquals(8, BaseScreen.screenMode);
        assertEquals(60, GameCanvas.state);
        assertEquals(40, Paddle.posX);

        press(BACK);
        frame();
        press(DOWN, DOWN, SELECT);
        frame();
        // Exit ends the MIDlet; start() brings the harness back up for the tests that follow.
        assertNull("the MIDlet ended", org.microemu.MIDletBridge.getMIDletContext(Mid.ins));
        start();
    }

    @Test
    public void roundIntroShowsTheWantedPosterAndItsSoftKeys() {
        newGame(0);
        frame();
        assertEquals("Round 1|Jack Dalton|Wanted! Shoot|10 bandits|Reward $100 cash", text(BaseScreen.textBytes));
        // The two soft-key labels sit in the bottom corners of the 128-pixel-wide screen.
        assertTrue("Select label", inked(0, 111, 40, 17));
        assertTrue("Back label", inked(88, 111, 40, 17));
        press(BACK);
        frame();
        assertEquals(0, BaseScreen.screenMode);
        // Continue from the menu returns to the intro, and play from the intro refills power from
        // 10 to 100.
        BaseScreen.menuPos = 1;
        press(SELECT);
        frame();
        assertEquals(59, GameCanvas.state);
        Paddle.power = 10;
        press(SELECT);
        frame();
        assertEquals(60, GameCanvas.state);
        assertEquals(100, Paddle.power);
    }

    /**
     * Enters the duel with stateTime already past this round's duel delay, presses '5', then
     * rewinds one more second before the frame that settles the duel.
     */
    static void winDuel() {
        GameCanvas.state = 62;
        GameCanvas.stateTime = now() - Levels.duelDelayMs[GameCanvas.round];
        press('5');
        GameCanvas.stateTime -= 1000;
        frame();
    }

    @Test
    public void roundWonAddsUpAndTheLastDuelEndsTheGame() {
        play(0);
        MoleGame.completedCount = 10;
        MoleGame.specialCompletedCount = 2;
        CoinPool.score = 70;
        winDuel();
        assertEquals(63, GameCanvas.state);
        // 170 is the round-1 poster's $100 reward plus the 70 coin score.
        assertEquals("Round won!|10 bandits shot|2 hostages hit|170 $ in all", text(BaseScreen.textBytes));
        press(SELECT);
        frame();
        assertEquals(1, GameCanvas.round);
        assertEquals(59, GameCanvas.state);
        // Moving to the next round carries the round's counts into hitCount, specialHitCount and
        // scoreTotal.
        assertEquals(10, MoleGame.hitCount);
        assertEquals(2, MoleGame.specialHitCount);
        assertEquals(70, CoinPool.scoreTotal);

        // Round 11 is the last, so winning it gives state 65. Select leaves it there and only Back
        // returns to the menu.
        GameCanvas.round = 11;
        winDuel();
        assertEquals(65, GameCanvas.state);
        assertEquals("The end!|The West is safe.|10 bandits shot|2 hostages hit|1570 $ in all", text(BaseScreen.textBytes));
        press(SELECT);
        frame();
        assertEquals(65, GameCanvas.state);
        press(BACK);
        frame();
        assertEquals(0, BaseScreen.screenMode);
    }

    @Test
    public void roundLostRetriesTheRoundOrGoesToTheMenu() {
        play(3);
        // Zero power loses the round on the next frame. Select retries the same round, and Back
        // goes to the menu.
        Paddle.power = 0;
        frame();
        assertEquals(64, GameCanvas.state);
        assertEquals("Round lost!|Try again?", text(BaseScreen.textBytes));
        press(SELECT);
        frame();
        assertEquals(59, GameCanvas.state);
        assertEquals(3, GameCanvas.round);
        GameCanvas.state = 64;
        press(BACK);
        frame();
        assertEquals(0, BaseScreen.screenMode);
    }

    @Test
    public void pauseShiftsEveryTimerAndThePhonesPauseShowsTheIntro() {
        play(0);
        mole(0, 0, 0x31);
        Bullets.addBullet(10, 10, 10, 120);
        shot(100, 60);
        CoinPool.add(60, 60);
        // One timer from each timed system, captured before the pause.
        long[] times = {MoleGame.slotTimes[0], Bullets.startTimes[0], Ammo.shotTimes[0], CoinPool.spawnTimes[0],
                KitDrop.startTime, DynamiteEffect.launchTime};
        Ammo.count = 0;
        press(BACK);
        frame();
        assertEquals(0, BaseScreen.screenMode);
        // Backdates the pause start so the pause counts as at least 5 seconds; each timer must
        // move forward by that, with under 500 ms allowed for real test time.
        GameCanvas.pauseStart -= 5000;
        press(DOWN, SELECT);
        frame();
        long[] shifted = {MoleGame.slotTimes[0], Bullets.startTimes[0], Ammo.shotTimes[0], CoinPool.spawnTimes[0],
                KitDrop.startTime, DynamiteEffect.launchTime};
        for (int i = 0; i < times.length; i++) {
            assertTrue("timer " + i, shifted[i] - times[i] >= 5000 && shifted[i] - times[i] < 5500);
        }
        assertEquals(60, GameCanvas.state);

        // pauseApp drops the loop. startApp resumes at the intro and leaves no pending select
        // event.
        Mid.ins.pauseApp();
        assertNull(BaseScreen.loop);
        try {
            Mid.ins.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertEquals(59, GameCanvas.state);
        stopLoop();
        assertFalse(BaseScreen.pendingEvents[BaseScreen.eventSelect]);
    }

    @Test
    public void aTapPrintsItsCoordinates() {
        // Output is redirected to capture the print and is restored in finally even if the tap
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ((GameCanvas) BaseScreen.current).pointerPressed(10, 20);
        } finally {
            System.setOut(out);
        }
        assertEquals("10:76", printed.toString().trim());
    }
}
