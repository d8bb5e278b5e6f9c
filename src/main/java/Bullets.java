/*
 * Tracks up to 30 bullets in parallel static arrays holding start point, target point, launch time
 * and flight time. addBullet appends an entry, and drawAll works out each bullet's position from
 * elapsed time on every frame. A bullet that overlaps the paddle lowers Paddle.power and is
 * removed, one past the bottom edge is removed, and the rest are drawn. removeAt keeps the live
 * entries packed in slots 0 to count-1. loadImages must run before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullets {
    public static final int MAX_BULLETS = 30;
    public static long[] startTimes = new long[MAX_BULLETS];
    public static int count;
    public static int[] startX = new int[MAX_BULLETS];
    public static int[] startY = new int[MAX_BULLETS];
    public static int[] endX = new int[MAX_BULLETS];
    public static int[] endY = new int[MAX_BULLETS];
    public static int[] flightTimes = new int[MAX_BULLETS];
    public static Image[] bulletImages;

    public static void drawAll(Graphics g) {
        int currentX = 0;
        int currentY = 0;
        for (int i = 0; i < count; i++) {
            // Each position is the start plus the full offset, scaled by speed times elapsed
            // milliseconds over distance, which makes a bullet move bulletSpeed pixels per second
            // along its line; e.g. an offset of 100, a distance of 100, a speed of 50 and 1000 ms
            // give 50, which is halfway.
            currentX = (int) ((endX[i] - startX[i]) * Levels.bulletSpeed[GameCanvas.round] * (System.currentTimeMillis() - startTimes[i]) / flightTimes[i] / 1000L) + startX[i];
            currentY = (int) ((endY[i] - startY[i]) * Levels.bulletSpeed[GameCanvas.round] * (System.currentTimeMillis() - startTimes[i]) / flightTimes[i] / 1000L) + startY[i];
            // Hit test against the upper (narrow) and lower (wide) part of the paddle sprite
            if ((currentX > Paddle.posX - Paddle.images[1].getWidth() / 6 && currentX < Paddle.posX + Paddle.images[1].getWidth() / 6 && currentY > GameCanvas.screenHeight - Paddle.images[1].getHeight() - 3 && currentY < GameCanvas.screenHeight - Paddle.images[1].getHeight() * 2 / 3 - 3) || (currentX > Paddle.posX - Paddle.images[1].getWidth() / 4 && currentX < Paddle.posX + Paddle.images[1].getWidth() / 4 && currentY > GameCanvas.screenHeight - Paddle.images[1].getHeight() * 2 / 3 - 3 && currentY < GameCanvas.screenHeight - 3)) {
                // Each hit subtracts this round's damage from the power shown by
                // Paddle.drawPowerBar.
                Paddle.power -= Levels.damage[GameCanvas.round];
                // The post-decrement makes the loop recheck index i, which now holds the bullet
                // shifted down from i+1.
                removeAt(i--);
            } else if (currentY >= GameCanvas.screenHeight) {
                removeAt(i--);
            } else {
                drawBullet(g, currentX, currentY);
            }
        }
    }

    // Integer square root by Newton's iteration
    private static int sqrt(int num) {
        int root = 1;
        // Stopping once root is 0 avoids dividing by zero; for num 0 the first step gives 0 and
        // the method returns 0.
        while (root > 0) {
            // Averaging root and num/root converges, e.g. num 100 gives 50, 26, 14, 10, 10, and
            // stops when two estimates differ by less than 2.
            int avg = (root + num / root) / 2;
            int diff = Math.abs(avg - root);
            root = avg;
            if (diff < 2) {
                break;
            }
        }
        return root;
    }

    public static void addBullet(int posX, int posY, int targetX, int targetY) {
        // The new bullet takes the slot just past the live ones.
        count++;
        endX[count - 1] = targetX;
        endY[count - 1] = targetY;
        startX[count - 1] = posX;
        startY[count - 1] = posY;
        startTimes[count - 1] = System.currentTimeMillis();
        // Flight time is the straight-line pixel distance, e.g. 30 across and 40 down gives 50.
        flightTimes[count - 1] = sqrt((endX[count - 1] - startX[count - 1]) * (endX[count - 1] - startX[count - 1]) + (endY[count - 1] - startY[count - 1]) * (endY[count - 1] - startY[count - 1]));
    }

    private static void removeAt(int idx) {
        // Later entries move down one slot and keep their order.
        for (int i = idx; i < count - 1; i++) {
            endX[i] = endX[i + 1];
            startX[i] = startX[i + 1];
            endY[i] = endY[i + 1];
            startY[i] = startY[i + 1];
            flightTimes[i] = flightTimes[i + 1];
            startTimes[i] = startTimes[i + 1];
        }
        count--;
    }

    private static void drawBullet(Graphics g, int cx, int cy) {
        // The clip is the image's box centred on (cx, cy), which matches the centre anchor used to
        // draw it.
        g.setClip(cx - (bulletImages[0].getWidth() >> 1), cy - (bulletImages[0].getHeight() >> 1), bulletImages[0].getWidth(), bulletImages[0].getHeight());
        g.drawImage(bulletImages[0], cx, cy, Graphics.VCENTER | Graphics.HCENTER);
    }

    public static void loadImages() {
        bulletImages = new Image[2];
        try {
            bulletImages[0] = Image.createImage("/bullet1.png");
            bulletImages[1] = Image.createImage("/bullet2.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
