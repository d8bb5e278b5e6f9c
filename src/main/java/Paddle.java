/*
 * Holds the paddle's position, power and firing timers. draw runs once per frame: it picks the
 * fire timings, moves the paddle, and then either advances a reload or fires automatically,
 * drawing the matching sprite frame. Each shot lowers Ammo.count and calls Ammo.fire with a barrel
 * x. drawPowerBar shows power in the bottom three rows, which the sprites sit just above.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Paddle {
    public static long lastFireTime = 0;
    public static long lastShotTime = 0;
    public static long reloadStart = 0;
    public static long moveStartTime = 0;
    public static int moveStartX = GameCanvas.screenWidth >> 1;
    public static int posX;
    public static int power;
    public static boolean maxPower;
    public static boolean reloading;
    public static boolean movingLeft = false;
    public static boolean movingRight = false;
    public static Image[] images;
    public static long rapidFireStart = 0;
    public static boolean boosted = false;
    public static int reloadTime;
    public static int fireInterval;

    public static void loadImages() {
        images = new Image[3];
        for (int i = 0; i < 3; i++) {
            try {
                images[i] = Image.createImage(new StringBuffer().append("/klint").append(i + 4).append(".png").toString());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void draw(Graphics g) {
        int firePhase = 0;
        // For 15 seconds after rapidFireStart, or while boosted, reload and fire interval are both
        // 500 ms; otherwise they are 2000 and 1000.
        if (System.currentTimeMillis() - rapidFireStart >= 15000 && !boosted) {
            reloadTime = 2000;
            fireInterval = 1000;
        } else {
            reloadTime = 500;
            fireInterval = 500;
        }
        if (Ammo.count == 0) {
            reloading = true;
            reloadStart = System.currentTimeMillis();
        }

        if (movingLeft && !movingRight) {
            // Movement is timed from moveStartX and moveStartTime, and posX updates only while the
            // target keeps half a sprite width inside the edge; e.g. speed 100 over 500 ms moves
            // 50 pixels.
            if (moveStartX - (int) (Levels.paddleSpeed[GameCanvas.round] * (System.currentTimeMillis() - moveStartTime) / 1000) >= images[0].getWidth() >> 1) {
                posX = moveStartX - (int) (Levels.paddleSpeed[GameCanvas.round] * (System.currentTimeMillis() - moveStartTime) / 1000);
            }
        } else if (movingRight && !movingLeft && moveStartX + (int) (Levels.paddleSpeed[GameCanvas.round] * (System.currentTimeMillis() - moveStartTime) / 1000) <= BaseScreen.screenWidth - (images[0].getWidth() >> 1)) {
            posX = moveStartX + (int) (Levels.paddleSpeed[GameCanvas.round] * (System.currentTimeMillis() - moveStartTime) / 1000);
        }

        if (reloading) {
            // A finished reload fires at once from the left barrel, 5 pixels inside the sprite's
            // left edge.
            if (System.currentTimeMillis() - reloadStart > reloadTime) {
                reloading = false;
                lastFireTime = System.currentTimeMillis();
                Ammo.count -= 1;
                int barrelX = posX - (images[0].getWidth() >> 1) + 5;
                Ammo.fire(barrelX);
                lastShotTime = System.currentTimeMillis();
            } else {
                // Ammo counter refills step by step while reloading
                int i = 12;
                while (i >= 1) {
                    if (System.currentTimeMillis() - reloadStart <= i * reloadTime / 12) {
                        Ammo.count = i;
                    }
                    --i;
                }
            }
            g.setClip(posX - (images[1].getWidth() >> 1), BaseScreen.screenHeight - 3 - images[1].getHeight(), images[1].getWidth(), images[1].getHeight());
            g.drawImage(images[1], posX, BaseScreen.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            // Frames cycle 0, 1, 2, 1 over quarters of fireInterval, e.g. 600 ms into a 1000 ms
            // interval gives frame 2. Past the interval, a shot is fired and the cycle restarts
            // with frame 0.
            if (System.currentTimeMillis() - lastFireTime <= fireInterval >> 2) {
                firePhase = 0;
            } else if (System.currentTimeMillis() - lastFireTime <= fireInterval >> 1) {
                firePhase = 1;
            } else if (System.currentTimeMillis() - lastFireTime <= 3 * (fireInterval >> 2)) {
                firePhase = 2;
            } else if (System.currentTimeMillis() - lastFireTime <= fireInterval) {
                firePhase = 1;
            } else {
                lastFireTime = System.currentTimeMillis();
                Ammo.count -= 1;
                int barrelX = posX - (images[0].getWidth() >> 1) + 5;
                Ammo.fire(barrelX);
                lastShotTime = System.currentTimeMillis();
            }
            if (movingLeft && !movingRight) {
                // On top of the timed movement, this nudges the paddle one pixel per frame within
                // the same edge limits.
                if (posX > images[firePhase].getWidth() >> 1) {
                    posX -= 1;
                }
            } else if (movingRight && !movingLeft && posX < BaseScreen.screenWidth - (images[firePhase].getWidth() >> 1)) {
                posX += 1;
            }
            g.setClip(posX - (images[firePhase].getWidth() >> 1), BaseScreen.screenHeight - 3 - images[firePhase].getHeight(), images[firePhase].getWidth(), images[firePhase].getHeight());
            g.drawImage(images[firePhase], posX, BaseScreen.screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
            // A second, right-barrel shot fires whenever half an interval has passed since the
            // last shot of either kind.
            if (System.currentTimeMillis() - lastShotTime > fireInterval >> 1) {
                Ammo.count -= 1;
                int barrelX = posX + (images[firePhase].getWidth() >> 1) - 5;
                Ammo.fire(barrelX);
                lastShotTime = System.currentTimeMillis();
            }
        }
    }

    public static void drawPowerBar(Graphics g) {
        // maxPower pins power at 100 before drawing.
        if (maxPower) {
            power = 100;
        }
        g.setClip(0, GameCanvas.screenHeight - 3, GameCanvas.screenWidth, 3);
        g.setColor(0);
        g.fillRect(0, GameCanvas.screenHeight - 3, GameCanvas.screenWidth, 3);
        // The bar is green above 60, yellow from 31 to 60 and red at 30 or less, and maxPower
        // overrides this with orange.
        if (power > 60) {
            g.setColor(0xFF00);
        } else if (power <= 60 && power > 30) {
            g.setColor(0xFFFF00);
        } else {
            g.setColor(0xFF0000);
        }
        if (maxPower) {
            g.setColor(0xFF, 0xBF, 0);
        }
        // The bar fills the lower two of the three black rows, with width proportional to power,
        // e.g. 45 on a 240-wide screen gives 108.
        g.fillRect(0, GameCanvas.screenHeight - 2, GameCanvas.screenWidth * power / 100, 2);
    }
}
