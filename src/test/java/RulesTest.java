/*
 * Tests game rules by setting the static state of the game classes directly and advancing one
 * frame at a time. Timers are rewound by hand so that a single frame sees a phase or a flight as
 * already elapsed. Slot states, bullet, coin and kit counts and paddle power are then asserted. A
 * second part checks where text layout breaks lines and which scroll value drawText returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RulesTest extends Harness {

    /**
     * Rewinds the slot's timer by ms + 1, so the elapsed time strictly exceeds a phase of length
     * ms when the next frame runs, then asserts the state that frame moved the slot to.
     */
    static void step(int slot, int ms, int state) {
        MoleGame.slotTimes[slot] -= ms + 1;
        frame();
        assertEquals(state, MoleGame.slotStates[slot]);
    }

    @Test
    public void aBanditFiresOnceUpAndAHostageNever() {
        play(0);
        mole(3, 1, 0x30);
        step(3, Levels.popTime[0], 0x31);
        step(3, Levels.stayTime[0], 0x32);
        // After the stay phase the bandit has not fired yet; only the fire-delay step produces the
        // single bullet.
        assertEquals(0, Bullets.count);
        step(3, Levels.fireDelay[0], 0x33);
        assertEquals(1, Bullets.count);
        step(3, Levels.stayTime[0], 0x34);
        step(3, Levels.popTime[0], 0x36);

        // Type 4 is the hostage here: it goes straight from 0x31 to 0x34 with no firing step, so
        // the count stays at 1.
        mole(4, 4, 0x30);
        step(4, Levels.popTime[0], 0x31);
        step(4, Levels.stayTime[0], 0x34);
        step(4, Levels.popTime[0], 0x36);
        assertEquals(1, Bullets.count);
        // Nothing was shot, so neither completion counter moved.
        assertEquals(0, MoleGame.completedCount + MoleGame.specialCompletedCount);
    }

    // Klint's zone: narrow (4 px either side) at his top third, wide (6 px) below.
    @Test
    public void bulletsCoinsAndKitsMeetKlintOnlyInsideHisZone() {
        play(0);
        int x = Paddle.posX;
        Bullets.addBullet(x + 5, 40, x + 5, 100);
        // Flight time for 60 px is 60 * 1000 / bulletSpeed ms; at that distance the bullet is
        // still in the air.
        Bullets.startTimes[0] -= 60 * 1000 / Levels.bulletSpeed[0];
        frame();
        assertEquals(1, Bullets.count);
        // Fourteen more pixels (74 in all) end the bullet, and power drops by exactly one damage.
        Bullets.startTimes[0] -= 14 * 1000 / Levels.bulletSpeed[0];
        frame();
        assertEquals(0, Bullets.count);
        assertEquals(100 - Levels.damage[0], Paddle.power);
        // This bullet, 10 px right of the paddle position, is gone after 88 px but leaves power
        // where it was.
        Bullets.addBullet(x + 10, 40, x + 10, 114);
        Bullets.startTimes[0] -= 88 * 1000 / Levels.bulletSpeed[0];
        frame();
        assertEquals(0, Bullets.count);
        assertEquals(100 - Levels.damage[0], Paddle.power);

        CoinPool.score = 0;
        CoinPool.add(x + 10, 100);
        // Rewinds the coin by the time to fall 29 px plus another coinSpeed px, one second beyond
        // that, yet the score stays 0.
        CoinPool.spawnTimes[0] -= (129 - 100 + Levels.coinSpeed[0]) * 1000 / Levels.coinSpeed[0];
        frame();
        assertEquals(0, CoinPool.count);
        assertEquals(0, CoinPool.score);

        KitDrop.active = true;
        KitDrop.x = x + 13;
        // The kit is placed 123 px into its fall, then moved 20 px further; it ends inactive and
        // power is unchanged.
        KitDrop.startTime = now() - 123 * 1000 / Levels.kitSpeed[0];
        frame();
        KitDrop.startTime -= 20 * 1000 / Levels.kitSpeed[0];
        frame();
        assertFalse(KitDrop.active);
        assertEquals(100 - Levels.damage[0], Paddle.power);
    }

    @Test
    public void layoutBreaksAtMinusTwoAndWrapsAtSpaces() {
        // Separator -2 forces a break: "ab" occupies 0..1, the separator is at 2, so lines start
        // at 0 and 3 and end at 5.
        byte[] text = TextRenderer.concat(TextRenderer.encode("ab"), TextRenderer.encode("cd"), (byte) -2);
        assertArrayEquals(new short[]{0, 3, 5}, TextRenderer.layout(text, 0, text.length, 128));
        text = TextRenderer.concat(TextRenderer.encode("aaa bbb"), TextRenderer.encode("ccc ddd"), (byte) -1);
        // The width fits exactly "aaa bbb", so the -1 separator at index 7 ends the first line and
        // the second runs from 8 to 15.
        short[] lines = TextRenderer.layout(text, 0, text.length, TextRenderer.font.stringWidth("aaa bbb"));
        assertArrayEquals(new short[]{0, 8, 15}, lines);
        int oneLine = TextRenderer.font.getHeight();
        // With room for one line, a requested scroll of 5 comes back as 1, the last line; with two
        // lines it comes back as 0.
        assertEquals("scroll held at the last line", 1,
                TextRenderer.drawText(screen.getGraphics(), text, lines, 5, new int[]{0, 0, 128, oneLine}, 0));
        assertEquals(0, TextRenderer.drawText(screen.getGraphics(), text, lines, 5, new int[]{0, 0, 128, 2 * oneLine}, 0));
    }
}
