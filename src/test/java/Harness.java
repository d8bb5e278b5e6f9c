import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;

/*
 * Starts the real Mid once per JVM in headless MicroEmulator and waits for its
 * menu, then stops the canvas's loop as the phone does when the screen is
 * hidden: each test paints the frames itself and moves stored times back.
 */
public abstract class Harness {
    static final int SELECT = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static Image screen;

    static {
        start();
    }

    static void start() {
        // The wait below needs a new canvas, not one left from before; loadStep goes back to 0 so
        // loading runs in full.
        BaseScreen before = BaseScreen.current;
        BaseScreen.loadStep = 0;
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "128", "128", "Mid"});
        long until = System.currentTimeMillis() + 20000;
        // Until the new canvas shows its menu (mode 0), 20 s at most.
        while (BaseScreen.current == before || BaseScreen.screenMode != 0) {
            assertTrue("the game loads and shows the menu", System.currentTimeMillis() < until);
            sleep(10);
        }
        // hideNotify clears loop and join waits out its last sleep, so from now on only frame()
        // paints.
        stopLoop();
        // The frames paint into this 128x128 image, which pixel reads.
        screen = Image.createImage(128, 128);
    }

    static void stopLoop() {
        Thread loop = BaseScreen.loop;
        BaseScreen.current.hideNotify();
        try {
            loop.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static void frame() {
        BaseScreen.current.paint(screen.getGraphics());
    }

    static void press(int... keys) {
        for (int key : keys) {
            BaseScreen.current.keyPressed(key);
            // Pressed and released at once; a test that holds a key calls keyPressed itself.
            BaseScreen.current.keyReleased(key);
        }
    }

    static void key(char... digits) {
        for (char digit : digits) {
            press(digit);
        }
    }

    static String text(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // -1 becomes a space and -2 a '|', so texts compare as one string.
            s.append(bytes[i] == -1 ? ' ' : bytes[i] == -2 ? '|' : (char) bytes[i]);
        }
        return s.toString();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, so 0 means black.
        return rgb[0] & 0xFFFFFF;
    }

    static boolean inked(int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (pixel(i, j) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // A new game from the menu: round 1's intro, then round r set.
    static void newGame(int r) {
        // menuPos 0 is New game; the select acts at the next frame.
        BaseScreen.current.changeScreen(0);
        press(SELECT);
        frame();
        // Set once the new game is under way.
        GameCanvas.round = (byte) r;
    }

    // Round r in play, with no mole up and none due, and no shot in flight.
    static void play(int r) {
        newGame(r);
        press(SELECT);
        frame();
        // Puts the next spawn far off; half of Long.MAX_VALUE keeps now minus it from overflowing.
        MoleGame.lastSpawnTime = Long.MAX_VALUE / 2;
        for (int i = 0; i < 9; i++) {
            MoleGame.slotStates[i] = 0x36;
        }
        Ammo.shots = 0;
        frame();
    }

    static void mole(int slot, int type, int state) {
        MoleGame.slotTypes[slot] = (short) type;
        MoleGame.slotStates[slot] = (short) state;
        MoleGame.slotTimes[slot] = now();
    }

    // A shot of Klint's that is now at (x, y).
    static void shot(int x, int y) {
        Ammo.fire(x);
        // The shot is aged by its rise at SHOT_SPEED: 5 ms a pixel, so 80 px above the start is
        // 400 ms, with no rounding.
        Ammo.shotTimes[Ammo.shots - 1] -= (GameCanvas.screenHeight - 3 - Paddle.images[1].getHeight() - y) * 1000L / Ammo.SHOT_SPEED;
    }

    @Before
    public void clearKeyCodes() {
        // The game runs once per JVM, so these statics would carry over between tests.
        Paddle.maxPower = false;
        Paddle.boosted = false;
        Paddle.rapidFireStart = 0;
        MoleGame.recentHitTimes = new long[4];
        MoleGame.specialImmune = false;
        DynamiteEffect.explodeTime = 0;
        DynamiteEffect.dynamiteActive = false;
        KeySequences.initSequences();
    }
}
