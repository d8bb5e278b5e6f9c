/*
 * Plays single rounds through Harness and checks the game's rules one frame at a time. Instead of
 * waiting, each test moves stored start times back by the interval it needs, paints one frame with
 * frame(), and reads the shared static state or pixels of the 128 px screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PlayTest extends Harness {

    @Test
    public void klintMovesWhileAKeyIsHeldAndStaysOnTheScreen() {
        play(0);
        Paddle.posX = 64;
        BaseScreen.current.keyPressed('6');
        // Half a second held at round 0's 60 px/s moves the player at least 30 px.
        Paddle.moveStartTime -= 500;
        frame();
        assertTrue(Paddle.posX >= 64 + Levels.paddleSpeed[0] / 2);
        BaseScreen.current.keyReleased('6');
        int x = Paddle.posX;
        Paddle.moveStartTime -= 1000;
        frame();
        assertEquals(x, Paddle.posX);
        Paddle.posX = 13;
        BaseScreen.current.keyPressed(LEFT);
        Paddle.moveStartTime -= 5000;
        frame();
        frame();
        BaseScreen.current.keyReleased(LEFT);
        // Five seconds of holding left from x 13 stop at 12 or 13, the left edge.
        assertTrue(Paddle.posX == 12 || Paddle.posX == 13);
    }

    @Test
    public void klintFiresFromBothBarrelsReloadsAndFiresFasterAfterFourQuickHits() {
        play(0);
        assertTrue("an empty magazine reloads", Paddle.reloading);
        // 80 ms short of the reload time, the magazine already shows all 12 rounds.
        Paddle.reloadStart = now() - Paddle.reloadTime + 80;
        frame();
        assertEquals("refilled while reloading", 12, Ammo.count);
        Paddle.reloadStart -= 100;
        Ammo.shots = 0;
        frame();
        assertEquals(11, Ammo.count);
        assertEquals(1, Ammo.shots);
        // Shots alternate barrels, 7 px left and then 7 px right of the player, each once
        // fireInterval has passed.
        assertEquals(Paddle.posX - 7, Ammo.shotX[0]);
        Paddle.lastShotTime -= Paddle.fireInterval;
        frame();
        assertEquals(10, Ammo.count);
        assertEquals(Paddle.posX + 7, Ammo.shotX[1]);
        // y 121 lies in the bar's strip on a 128 px screen: round 9 at x 29 is gold and round 10
        // at x 32 is grey, for 10 rounds left.
        assertEquals("rounds left drawn", 0xFFD700, pixel(2 + 9 * 3, 121));
        assertEquals("rounds spent drawn", 0x404040, pixel(2 + 10 * 3, 121));
        Ammo.count = 0;
        frame();
        assertTrue(Paddle.reloading);

        Paddle.rapidFireStart = 0;
        frame();
        assertEquals(1000, Paddle.fireInterval);
        // Four moles hit and aged past hitTime complete in one frame, which counts as four quick
        // hits and halves the fire interval from 1000 to 500 ms by the next frame.
        for (int i = 0; i < 4; i++) {
            mole(i, 0, 0x35);
            MoleGame.slotTimes[i] -= Levels.hitTime[0];
        }
        frame();
        assertEquals(4, MoleGame.completedCount);
        assertEquals("rapid fire", text(MoleGame.rapidFireBytes));
        assertTrue(now() - MoleGame.rapidFireTextTime < 1000);
        frame();
        assertEquals(500, Paddle.fireInterval);
    }

    @Test
    public void aBanditPopsUpInAHoleAndCountsWhenShot() {
        play(2);
        // Seed 3 makes the next bandit pop up in hole 2 at x 94.
        MoleGame.random = new Random(3);
        MoleGame.lastSpawnTime = 0;
        frame();
        assertEquals(0x30, MoleGame.slotStates[2]);
        assertEquals(0, MoleGame.slotTypes[2]);
        assertEquals(94, MoleGame.slotX[2]);
        MoleGame.lastSpawnTime = Long.MAX_VALUE / 2;
        MoleGame.completedCount = 9;
        shot(94, 20);
        frame();
        assertEquals(0x35, MoleGame.slotStates[2]);
        assertEquals("a coin for the bandit", 1, CoinPool.count);
        MoleGame.slotTimes[2] -= Levels.hitTime[2];
        frame();
        assertEquals(0x36, MoleGame.slotStates[2]);
        assertEquals(10, MoleGame.completedCount);
        assertEquals("10 left", text(MoleGame.remainingTextBytes));
        // Twenty spawns, with every slot emptied first, must each fill exactly one of the six
        // holes that shots can reach.
        for (int n = 0; n < 20; n++) {
            for (int i = 0; i < 9; i++) {
                MoleGame.slotStates[i] = 0x36;
            }
            MoleGame.lastSpawnTime = 0;
            frame();
            int up = 0;
            for (int i = 0; i < 6; i++) {
                up += MoleGame.slotStates[i] == 0x30 ? 1 : 0;
            }
            assertEquals("each bandit pops up in one of the six holes drawn", 1, up);
        }
    }

    @Test
    public void enemyBulletsDrainThePowerBarUntilTheRoundIsLost() {
        play(0);
        Paddle.posX = 64;
        Bullets.addBullet(64, 40, 64, 114);
        // Aging the bullet by its 74 px path at 50 px/s, 1480 ms, brings it down to the player.
        Bullets.startTimes[0] -= (114 - 40) * 1000 / Levels.bulletSpeed[0];
        frame();
        assertEquals(100 - Levels.damage[0], Paddle.power);
        assertEquals(0, Bullets.count);
        // The power bar's colour at the bottom left is green near full, yellow at 50 and red at
        // 20; power 0 loses the round.
        assertEquals(0x00FF00, pixel(0, 127));
        Paddle.power = 50;
        frame();
        assertEquals(0xFFFF00, pixel(0, 127));
        Paddle.power = 20;
        frame();
        assertEquals(0xFF0000, pixel(0, 127));
        Paddle.power = 0;
        frame();
        assertEquals(64, GameCanvas.state);
    }

    @Test
    public void aCoinCaughtByKlintAddsTheBonus() {
        play(1);
        Paddle.posX = 64;
        CoinPool.score = 0;
        CoinPool.add(64, 100);
        CoinPool.spawnTimes[0] -= 250;
        frame();
        assertEquals("the coin flies up", 1, CoinPool.count);
        // The coin rises first and is caught once (115 - 100 + 60) * 1000 / 60 = 1250 ms have
        // passed, counting the 250 ms already taken off.
        CoinPool.spawnTimes[0] -= (115 - 100 + Levels.coinSpeed[1]) * 1000 / Levels.coinSpeed[1] - 250;
        frame();
        assertEquals(0, CoinPool.count);
        assertEquals(Levels.bonuses[1], CoinPool.score);
        assertTrue("$ score drawn top right", inked(64, 0, 64, 14));
    }

    @Test
    public void shotHostagesCountUntilOneTooManyLosesTheRound() {
        play(0);
        mole(0, 4, 0x31);
        // The shot at (24, 18) hits the hostage in slot 0, and a hostage gives no coin.
        shot(24, 18);
        frame();
        assertEquals(0x35, MoleGame.slotStates[0]);
        assertEquals("no coin for a hostage", 0, CoinPool.count);
        MoleGame.slotTimes[0] -= Levels.hitTime[0];
        frame();
        assertEquals(1, MoleGame.specialCompletedCount);
        assertEquals("2 hostage shots left", text(MoleGame.specialTextBytes));
        MoleGame.specialCompletedCount = Levels.specialTargets[0] + 1;
        frame();
        assertEquals(64, GameCanvas.state);
    }

    @Test
    public void aCaughtFirstAidKitRestoresThePower() {
        play(0);
        Paddle.posX = 64;
        Paddle.power = 40;
        KitDrop.active = true;
        KitDrop.x = 64;
        // A fall of 123 px at round 0's kit speed of 40 px/s, about 3 s, lands the kit on the
        // player.
        KitDrop.startTime = now() - 123 * 1000 / Levels.kitSpeed[0];
        frame();
        assertEquals(100, Paddle.power);
        assertFalse(KitDrop.active);
    }

    @Test
    public void dynamiteExplodesAtTheBottomOrWhenShotHitsEveryMoleUp() {
        play(0);
        DynamiteEffect.dynamiteActive = true;
        DynamiteEffect.dynamiteX = 30;
        // Dynamite that falls screenHeight - 9 px, 119 px on this screen, reaches the bottom and
        // costs 30 power.
        DynamiteEffect.launchTime = now() - (GameCanvas.screenHeight - 9) * 1000 / Levels.fallSpeed[0];
        frame();
        assertEquals(70, Paddle.power);
        assertFalse(DynamiteEffect.dynamiteActive);
        MoleGame.lastSpawnTime = 0;
        // For the next ten frames the screen shakes by at most 4 px each way and no mole spawns,
        // even though a spawn is due.
        for (int i = 0; i < 10; i++) {
            frame();
            assertTrue(Math.abs(GameCanvas.shakeX) <= 4 && Math.abs(GameCanvas.shakeY) <= 4);
        }
        for (int i = 0; i < 9; i++) {
            assertEquals("no new mole for 1 s", 0x36, MoleGame.slotStates[i]);
        }

        MoleGame.lastSpawnTime = Long.MAX_VALUE / 2;
        DynamiteEffect.explodeTime = 0;
        mole(0, 1, 0x31);
        mole(1, 4, 0x31);
        DynamiteEffect.dynamiteActive = true;
        DynamiteEffect.launchTime = now() - 50 * 1000 / Levels.fallSpeed[0];
        // The shot meets the dynamite 50 px down and sets it off, which hits every mole that is
        // up, hostage included; only the bandit yields a coin, and power is unchanged.
        shot(30, 43);
        frame();
        assertFalse(DynamiteEffect.dynamiteActive);
        assertEquals(0x35, MoleGame.slotStates[0]);
        assertEquals(0x35, MoleGame.slotStates[1]);
        assertEquals(1, CoinPool.count);
        assertEquals(70, Paddle.power);
    }

    @Test
    public void keyCodesMatchOnceEach() {
        play(0);
        // Each code is a run of digits framed by 0; the second frame checks that a match takes
        // effect once and is not undone.
        key('0', '4', '6', '6', '6', '3', '0');
        frame();
        assertTrue(Paddle.maxPower);
        frame();
        assertTrue("matched once", Paddle.maxPower);
        key('0', '0', '3', '3', '3', '6', '0');
        frame();
        assertTrue(MoleGame.specialImmune);
        key('0', '4', '6', '6', '6', '5', '5', '5', '3', '0');
        frame();
        assertTrue(Paddle.boosted);
        Paddle.maxPower = false;
        Paddle.power = 10;
        key('0', '4', '4', '3', '3', '2', '5', '5', '5', '0');
        frame();
        assertEquals(100, Paddle.power);
        mole(0, 0, 0x31);
        mole(1, 4, 0x31);
        // This code hits the bandit in slot 0 and leaves the hostage in slot 1 up.
        key('0', '5', '5', '4', '4', '4', '5', '5', '5', '0');
        frame();
        assertEquals(0x35, MoleGame.slotStates[0]);
        assertEquals("hostages spared", 0x31, MoleGame.slotStates[1]);
        key('0', '5', '5', '5', '3', '3', '8', '8', '8', '0');
        frame();
        assertEquals(63, GameCanvas.state);
        // With the state reset to 60, the next code moves it to 65 and the one after to the duel
        // intro, 61.
        GameCanvas.state = 60;
        key('0', '4', '2', '6', '3', '3', '0');
        frame();
        assertEquals(65, GameCanvas.state);
        GameCanvas.state = 60;
        key('0', '7', '7', '7', '7', '8', '2', '4', '0');
        frame();
        assertEquals(61, GameCanvas.state);
        assertTrue(text(BaseScreen.textBytes).startsWith("Jack Dalton|Duel at noon!"));
    }
}
