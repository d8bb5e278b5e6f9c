/*
 * Drops one dynamite stick at a time down a random column at the round's fall speed. When the
 * stick reaches the bottom it takes 30 from Paddle.power and starts a one-second explosion.
 * launchDynamite arms a drop, and drawDynamite runs every frame. initEffects must run before
 * either of them, because it loads both images and fills the 50-entry spark arrays that
 * drawExplosion indexes. GameCanvas reads explodeTime to shake the screen and shifts launchTime
 * after a pause.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DynamiteEffect {

    public static Image dynamiteImage;
    public static Image explosionImage;

    public static boolean dynamiteActive = false;
    public static int dynamiteX;
    /**
     * The bottom edge of the stick, in pixels from the top. It is recomputed from launchTime on
     * every frame rather than stepped.
     */
    public static int dynamiteY;
    public static long launchTime;
    /**
     * This starts at 0, so no explosion or shake shows until the first detonation.
     */
    public static long explodeTime;

    public static int[] sparkOffsetX;
    public static int[] sparkOffsetY;
    public static int[] sparkDirX;
    public static int[] sparkDirY;

    public static void drawDynamite(Graphics g) {
        drawExplosion(g);
        // The explosion is drawn first. While it is still in its first second, no new stick moves
        // or draws.
        if (!dynamiteActive || System.currentTimeMillis() - explodeTime <= 1000L) {
            return;
        }
        // The fall speed is in pixels per second. At 80 px/s, 500 ms after launch gives y = 40.
        dynamiteY = (int) ((System.currentTimeMillis() - launchTime)
                * Levels.fallSpeed[GameCanvas.round] / 1000L);
        if (dynamiteY >= GameCanvas.screenHeight - 10) {
            Paddle.power -= 30;
            dynamiteActive = false;
            explodeTime = System.currentTimeMillis();
        } else {
            g.setClip(dynamiteX - (dynamiteImage.getWidth() >> 1),
                    dynamiteY - dynamiteImage.getHeight(),
                    dynamiteImage.getWidth(), dynamiteImage.getHeight());
            g.drawImage(dynamiteImage, dynamiteX, dynamiteY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // Sparks appear one by one during the second after the explosion.
    private static void drawExplosion(Graphics g) {
        if (System.currentTimeMillis() - explodeTime > 1000L) {
            return;
        }
        // The spark count grows with elapsed time: 0 at the blast, 25 after 500 ms, and all 50 at
        // 1000 ms.
        for (int i = 0; i < (System.currentTimeMillis() - explodeTime) * 50L / 1000L; ++i) {
            // Each spark is clipped to a window of half the image's width and height. The draw
            // below shifts the image by sparkDirX and sparkDirY (0 or 1) times that half size, so
            // one quadrant of the image shows through.
            g.setClip(dynamiteX + GameCanvas.shakeX
                    + sparkOffsetX[i] - (explosionImage.getWidth() >> 2),
                    dynamiteY + GameCanvas.shakeY + sparkOffsetY[i]
                    - (explosionImage.getHeight() >> 1),
                    explosionImage.getWidth() >> 1,
                    explosionImage.getHeight() >> 1);
            g.drawImage(explosionImage, dynamiteX + GameCanvas.shakeX
                    + sparkOffsetX[i] - (explosionImage.getWidth() >> 2)
                    - sparkDirX[i] * (explosionImage.getWidth() >> 1),
                    dynamiteY + GameCanvas.shakeY + sparkOffsetY[i]
                    + sparkDirY[i] * (explosionImage.getHeight() >> 1), Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public static void launchDynamite() {
        // A new stick waits at least as long as a full-screen fall takes. For example, 200 px at
        // 100 px/s means 1000 * 200 / 100 = 2000 ms after the last launch.
        if (dynamiteActive || System.currentTimeMillis() - launchTime < 1000
                * GameCanvas.screenHeight
                / Levels.fallSpeed[GameCanvas.round]) {
            return;
        }
        // The column is half the width of Paddle.images[1] plus a random part of the width that is
        // left over.
        dynamiteX = MoleGame.randomInt(GameCanvas.screenWidth
                - Paddle.images[1].getWidth())
                + (Paddle.images[1].getWidth() >> 1);
        launchTime = System.currentTimeMillis();
        dynamiteActive = true;
    }

    public static void initEffects() {
        try {
            dynamiteImage = Image.createImage("/dynamite.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            explosionImage = Image.createImage("/explosion.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sparkOffsetX = new int[50];
        sparkOffsetY = new int[50];
        sparkDirX = new int[50];
        sparkDirY = new int[50];
        for (int i = 0; i < 50; ++i) {
            int t;
            // Scaling by i / 50 places later sparks farther out, so the blast spreads as they
            // appear.
            sparkOffsetX[i] = MoleGame.randomInt(140) * i / 50;
            sparkOffsetY[i] = MoleGame.randomInt(140) * i / 50;
            // A draw of 1 flips the sign, so sparks fall on both sides of the blast.
            t = MoleGame.randomInt(2);
            if (t == 1) {
                sparkOffsetX[i] = -sparkOffsetX[i];
            }
            t = MoleGame.randomInt(2);
            if (t == 1) {
                sparkOffsetY[i] = -sparkOffsetY[i];
            }
            sparkDirX[i] = MoleGame.randomInt(2);
            sparkDirY[i] = MoleGame.randomInt(2);
        }
    }

}
