/*
 * Runs a single falling repair kit. spawn places it at a random x and timestamps it. draw computes
 * its height from elapsed time, then either restores Paddle.power to 100 on contact with the
 * paddle, deactivates it once it has fallen fully below the screen, or draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KitDrop {

    public static Image image;
    public static boolean active = false;
    public static long startTime;
    public static int x;

    public static void draw(Graphics g) {
        if (!active) {
            return;
        }
        // y grows by kitSpeed pixels per second from the top, e.g. speed 60 after 2000 ms gives
        // 120.
        int y = (int) ((System.currentTimeMillis() - startTime) * Levels.kitSpeed[GameCanvas.round] / 1000);
        if (x >= Paddle.posX - (Paddle.images[1].getWidth() >> 1) && x <= Paddle.posX + (Paddle.images[1].getWidth() >> 1) && y <= GameCanvas.screenHeight + (image.getHeight() >> 1) && y >= GameCanvas.screenHeight - (Paddle.images[1].getHeight() >> 1)) {
            Paddle.power = 100;
            active = false;
            return;
        }
        if (y >= GameCanvas.screenHeight + image.getHeight()) {
            active = false;
            return;
        }
        g.setClip(x - (image.getWidth() >> 1), y - image.getHeight(), image.getWidth(), image.getHeight());
        g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public static void spawn() {
        // No new kit starts while one is active or before one screen's fall time has passed since
        // the last start, e.g. height 320 at speed 80 needs 4000 ms.
        if (active || System.currentTimeMillis() - startTime < 1000 * GameCanvas.screenHeight / Levels.kitSpeed[GameCanvas.round]) {
            return;
        }
        // The range keeps the kit at least half a paddle width from either edge.
        x = MoleGame.randomInt(GameCanvas.screenWidth - Paddle.images[1].getWidth()) + (Paddle.images[1].getWidth() >> 1);
        startTime = System.currentTimeMillis();
        active = true;
    }

    public static void loadImage() {
        try {
            image = Image.createImage("/kit.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
