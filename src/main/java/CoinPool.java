/*
 * Holds up to 40 coins in parallel static arrays indexed 0 to count-1, where add appends and
 * removeAt shifts later entries down so their order is kept. On each call, drawAll recomputes
 * every coin's height from its spawn time, the round's coin speed and its start y. It then credits
 * the score and removes the coin, removes it below the screen, or draws it through drawCoin, which
 * uses coinImage when one is set and a filled arc otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Coins that fly up for half a second and then fall. A coin that reaches the
 * paddle (a narrow upper zone or a wider lower zone) adds the round's bonus to
 * the score; a coin that falls to y >= 128 is dropped.
 */
public final class CoinPool {
    /**
     * Number of live coins; array entries at index count and above are left over and never read.
     */
    public static int count;
    public static long[] spawnTimes;
    public static int[] xPositions;
    public static int[] yPositions;
    public static int score;
    public static int scoreTotal;
    public static Image coinImage;

    static {
        count = 0;
        spawnTimes = new long[40];
        xPositions = new int[40];
        yPositions = new int[40];
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < count; i++) {
            int y;
            int frame;
            // Rising phase: y drops from the start y by speed*elapsed/1000 pixels, so with speed
            // 100 and start y 100 the coin reaches y 50 at 500 ms.
            if (System.currentTimeMillis() - spawnTimes[i] <= 500L) {
                y = -((int) ((Levels.coinSpeed[GameCanvas.round] * (System.currentTimeMillis() - spawnTimes[i])) / 1000L)) + yPositions[i];
                // Frame cycles 0 to 3, advancing every 100 ms.
                frame = (int) (((System.currentTimeMillis() - spawnTimes[i]) / 100L) % 4L);
            } else {
                // Subtracting one full speed joins this falling curve to the rising one at 500 ms:
                // speed 100 and start 100 give 100+50-100 = 50, and at 1000 ms y is back to 100.
                y = ((int) ((Levels.coinSpeed[GameCanvas.round] * (System.currentTimeMillis() - spawnTimes[i])) / 1000L)) + yPositions[i] - Levels.coinSpeed[GameCanvas.round];
                frame = (int) (((System.currentTimeMillis() - spawnTimes[i]) / 100L) % 4L);
            }
            // Both zones are sized from paddle image 1, use open bounds and sit 3 pixels above the
            // screen bottom; x and y must fall inside the same zone.
            if ((xPositions[i] > Paddle.posX - (Paddle.images[1].getWidth() / 6) && xPositions[i] < Paddle.posX + (Paddle.images[1].getWidth() / 6) && y > (GameCanvas.screenHeight - Paddle.images[1].getHeight()) - 3 && y < (GameCanvas.screenHeight - ((Paddle.images[1].getHeight() * 2) / 3)) - 3) || (xPositions[i] > Paddle.posX - (Paddle.images[1].getWidth() / 4) && xPositions[i] < Paddle.posX + (Paddle.images[1].getWidth() / 4) && y > (GameCanvas.screenHeight - ((Paddle.images[1].getHeight() * 2) / 3)) - 3 && y < GameCanvas.screenHeight - 3)) {
                score += Levels.bonuses[GameCanvas.round];
                // The post-decrement reruns index i, which now holds the coin shifted in from i+1.
                removeAt(i--);
            } else if (y >= 128) {
                removeAt(i--);
            } else {
                drawCoin(g, xPositions[i], y, frame);
            }
        }
    }

    public static void add(int x, int y) {
        // The arrays have 40 slots, so at most 40 coins can be live at once.
        count++;
        xPositions[count - 1] = x;
        yPositions[count - 1] = y;
        spawnTimes[count - 1] = System.currentTimeMillis();
    }

    private static void removeAt(int index) {
        for (int i = index; i < count - 1; i++) {
            xPositions[i] = xPositions[i + 1];
            yPositions[i] = yPositions[i + 1];
            spawnTimes[i] = spawnTimes[i + 1];
        }
        count--;
    }

    private static void drawCoin(Graphics g, int x, int y, int frame) {
        // Resets the clip to the whole screen so a clip left by earlier drawing cannot cut off the
        // coin.
        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        if (coinImage != null) {
            g.drawImage(coinImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        g.setColor(255, 191, 0);
        int width = 10;
        // With no image the spin is drawn by narrowing the arc: frames 0, 1 and 2 give widths 8, 5
        // and 2, and frame 3 keeps 10; the arc's box starts at x,y instead of being centred like
        // the image.
        if (frame == 0) {
            width = 8;
        } else if (frame == 1) {
            width = 5;
        } else if (frame == 2) {
            width = 2;
        }
        g.fillArc(x, y, width, 10, 0, 360);
    }
}
