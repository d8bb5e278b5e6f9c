/*
 * Keeps the player's magazine and up to thirty shots in flight, held in two parallel arrays of
 * column and fire time. A shot stores no height: each drawAll call works it out from the fire
 * time, tests it through hit against the up moles and then the falling dynamite, and drops it with
 * removeAt once it hits or passes the top. Shots therefore only move and collide while they are
 * being drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Klint's shots: the magazine (magazine rounds, count of them left) and the shots
 * in flight, kept as Bullets keeps its bullets. A shot flies straight up from
 * Klint's top; it hits the first mole that is up or the falling dynamite it meets.
 */
public final class Ammo {
    public static final int MAX_SHOTS = 30;
    public static final int SHOT_SPEED = 200;
    public static int magazine;
    public static int count;
    /**
     * Live shots fill indices 0 to shots-1 of both arrays; fire appends at shots and removeAt
     * closes the gap, so fire order is kept.
     */
    public static int shots;
    public static long[] shotTimes = new long[MAX_SHOTS];
    public static int[] shotX = new int[MAX_SHOTS];

    public static void fire(int x) {
        if (shots == MAX_SHOTS) {
            return;
        }
        shotX[shots] = x;
        shotTimes[shots] = System.currentTimeMillis();
        shots++;
    }

    public static void drawAll(Graphics g) {
        Image image = Bullets.bulletImages[1];
        for (int i = 0; i < shots; i++) {
            // Shots start 3 px above the top of the paddle image and rise SHOT_SPEED px/s, so 250
            // ms after firing a shot is 50 px higher.
            int y = GameCanvas.screenHeight - 3 - Paddle.images[1].getHeight()
                    - (int) (SHOT_SPEED * (System.currentTimeMillis() - shotTimes[i]) / 1000L);
            if (y < 0 || hit(shotX[i], y)) {
                // Decrementing i makes the loop revisit the index that removeAt has just shifted
                // the next shot into.
                removeAt(i--);
            } else {
                g.setClip(shotX[i] - (image.getWidth() >> 1), y, image.getWidth(), image.getHeight());
                g.drawImage(image, shotX[i], y, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    // A mole is hit as MoleGame.advanceSlots hits one; shot dynamite blows up every mole that is up.
    private static boolean hit(int x, int y) {
        // Only the first six slots are tested, and only states 0x30 to 0x34 count as up. The first
        // hit returns, so one shot hits at most one mole, and a mole in the way shields the
        // dynamite.
        for (int i = 0; i < 6; i++) {
            if (MoleGame.slotStates[i] < 0x30 || MoleGame.slotStates[i] > 0x34) {
                continue;
            }
            Image image = MoleGame.slotTypes[i] == 4 ? MoleGame.hostageImage : MoleGame.banditImages[MoleGame.slotTypes[i]];
            // Each image's box is half its width either side of slotX and its height above slotY,
            // with the right and bottom edges excluded.
            if (x < MoleGame.slotX[i] - (image.getWidth() >> 1) || x >= MoleGame.slotX[i] + (image.getWidth() >> 1)
                    || y < MoleGame.slotY[i] - image.getHeight() || y >= MoleGame.slotY[i]
                    || MoleGame.slotTypes[i] == 4 && MoleGame.specialImmune) {
                continue;
            }
            if (MoleGame.slotTypes[i] != 4) {
                CoinPool.add(MoleGame.slotX[i], MoleGame.slotY[i]);
            }
            MoleGame.slotStates[i] = 0x35;
            MoleGame.slotTimes[i] = System.currentTimeMillis();
            return true;
        }
        Image dynamite = DynamiteEffect.dynamiteImage;
        if (DynamiteEffect.dynamiteActive
                && x >= DynamiteEffect.dynamiteX - (dynamite.getWidth() >> 1) && x < DynamiteEffect.dynamiteX + (dynamite.getWidth() >> 1)
                && y >= DynamiteEffect.dynamiteY - dynamite.getHeight() && y < DynamiteEffect.dynamiteY) {
            DynamiteEffect.dynamiteActive = false;
            DynamiteEffect.explodeTime = System.currentTimeMillis();
            MoleGame.advanceSlots();
            return true;
        }
        return false;
    }

    private static void removeAt(int index) {
        for (int i = index; i < shots - 1; i++) {
            shotX[i] = shotX[i + 1];
            shotTimes[i] = shotTimes[i + 1];
        }
        shots--;
    }

    public static void drawAmmo(Graphics g) {
        g.setClip(0, GameCanvas.screenHeight - 8, GameCanvas.screenWidth, 4);
        for (int i = 0; i < magazine; i++) {
            // With magazine 12 and count 10, rounds 0 to 9 (x 2 to 29) are gold and round 10 (x
            // 32) is grey.
            g.setColor(i < count ? 0xFFD700 : 0x404040);
            g.fillRect(2 + i * 3, GameCanvas.screenHeight - 8, 2, 4);
        }
    }
}
