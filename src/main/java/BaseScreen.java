/*
 * Runs the game's one full-screen canvas: a thread repaints it every 40 ms, and each paint does
 * the current mode's work, stepping the loading, driving the menu or handing over to the
 * subclass's paintScene. Key events only set flags, move the menu cursor or the scroll and pass
 * codes on. The next paint reads and clears the pending select and back flags, so input takes
 * effect in frame order. The static fields are shared with the rest of the game, and current
 * points at the last canvas constructed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The game's full-screen canvas: the loop that repaints it, the loading steps,
 * the main menu, the soft keys and the keys turned into the game's codes
 * (0-9, with 2/4/6/8 up/left/right/down and 5 fire).
 * Modes: 5 loading, 0 the main menu, 8 the game.
 */
public abstract class BaseScreen extends Canvas implements Runnable {

    public static BaseScreen current;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenMode;
    public static boolean started;

    public static byte[] textBytes;
    public static short[] textLines;
    public static Image backgroundImage;

    public static final int eventSelect = 0;
    public static final int eventBack = 1;
    /**
     * keyPressed sets these and the code that acts on them clears them; changeScreen clears both,
     * so a press on one screen is never acted on by the next.
     */
    public static boolean[] pendingEvents = new boolean[2];

    /**
     * Up and down in game mode move this; it is kept from going below 0 here but has no upper
     * bound.
     */
    public static int scrollPos;

    public static Thread loop;
    public static int loadStep;
    public static int menuPos;

    public BaseScreen() {
        current = this;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public abstract void paintScene(Graphics g);

    public abstract void handleRoundEvent(int i);

    public abstract void resetGame();

    public abstract void savePauseTime();

    public abstract void restoreAfterPause();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public void onShow() {
    }

    public void onHide() {
    }

    public void setScreenMode(int mode) {
        screenMode = mode;
    }

    public void changeScreen(int mode) {
        pendingEvents[eventSelect] = false;
        pendingEvents[eventBack] = false;
        menuPos = 0;
        setScreenMode(mode);
    }

    public synchronized void showNotify() {
        if (screenMode == 8) {
            onShow();
        }
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public synchronized void hideNotify() {
        // Clearing loop is what stops the thread: run checks on each pass whether it is still the
        // loop thread, so it ends after at most one more repaint.
        loop = null;
        if (screenMode == 8) {
            onHide();
        }
    }

    public void run() {
        // Comparing with the current thread also ends an older thread once showNotify has started
        // a new one.
        while (loop == Thread.currentThread()) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (screenMode == 5) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.drawRect(screenWidth >> 3, screenHeight >> 1, screenWidth * 3 / 4, 6);
            // The bar spans 3/4 of the width starting at w/8 and fills loadStep quarters of it: at
            // width 128 it is 96 px from x 16, with 48 px filled at step 2.
            g.fillRect(screenWidth >> 3, screenHeight >> 1, screenWidth * 3 / 4 * loadStep / 4, 6);
            // One load step runs per frame, after the bar is drawn, so steps 0 to 3 take four
            // frames and the fifth frame opens the menu.
            if (loadStep < 4) {
                handleRoundEvent(loadStep++);
            } else {
                changeScreen(0);
            }
        } else if (screenMode == 0) {
            paintMenu(g);
        } else if (screenMode == 8) {
            paintScene(g);
        }
    }

    // New game, Continue once a game was started, Exit: text ids 2, 3, 4.
    private static int[] menuItems() {
        return started ? new int[]{2, 3, 4} : new int[]{2, 4};
    }

    private void paintMenu(Graphics g) {
        int[] items = menuItems();
        // The list has only two items while no game is started, so a cursor left at 2 is pulled
        // back to 1.
        if (menuPos >= items.length) {
            menuPos = items.length - 1;
        }
        // A pending select acts on the highlighted item and returns before drawing, so that frame
        // draws nothing.
        if (pendingEvents[eventSelect]) {
            pendingEvents[eventSelect] = false;
            if (items[menuPos] == 2) {
                resetGame();
                changeScreen(8);
            } else if (items[menuPos] == 3) {
                restoreAfterPause();
                changeScreen(8);
            } else {
                try {
                    Mid.ins.destroyApp(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        pendingEvents[eventBack] = false;
        g.setColor(0xC8A060);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Rows are 20 px apart and centred as a block: on a 128 px screen, three items start at y
        // 34, 54 and 74.
        int y = screenHeight / 2 - items.length * 10;
        for (int i = 0; i < items.length; i++) {
            if (i == menuPos) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xF0E0B0);
                g.fillRect(8, y + i * 20, screenWidth - 16, 18);
            }
            byte[] label = TextRenderer.getText(items[i], TextRenderer.table);
            TextRenderer.drawText(g, label, TextRenderer.layout(label, 0, label.length, screenWidth),
                    0, new int[]{0, y + i * 20 + 2, screenWidth, y + i * 20 + 18}, 1);
        }
        drawIcon(g, 8, -1);
    }

    // The soft keys' labels: text select at the left, text back at the right, none for -1.
    public static void drawIcon(Graphics g, int select, int back) {
        int[] ids = {select, back};
        for (int i = 0; i < 2; i++) {
            if (ids[i] >= 0) {
                byte[] label = TextRenderer.getText(ids[i], TextRenderer.table);
                TextRenderer.drawText(g, label, TextRenderer.layout(label, 0, label.length, screenWidth >> 1),
                        0, new int[]{2, screenHeight - 17, screenWidth - 2, screenHeight}, i * 2);
            }
        }
    }

    private int gameCode(int keyCode) {
        // Digit keys are checked before game actions, so 2 arrives as 2 whether the device reads
        // it as a digit or as UP.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case LEFT:
                return 4;
            case FIRE:
                return 5;
            case RIGHT:
                return 6;
            case DOWN:
                return 8;
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        // The raw codes -6 and -7 are taken as select and back and go no further.
        if (keyCode == -6) {
            pendingEvents[eventSelect] = true;
            return;
        }
        if (keyCode == -7) {
            pendingEvents[eventBack] = true;
            return;
        }
        int code = gameCode(keyCode);
        // Fire doubles as select in every mode, and in the game it is still passed on as code 5.
        if (code == 5) {
            pendingEvents[eventSelect] = true;
        }
        if (screenMode == 0) {
            int items = menuItems().length;
            if (code == 2) {
                // Adding items-1 before the modulo keeps the result non-negative: with three
                // items, moving up from 0 gives 2.
                menuPos = (menuPos + items - 1) % items;
            } else if (code == 8) {
                menuPos = (menuPos + 1) % items;
            }
        } else if (screenMode == 8) {
            if (code == 2 && scrollPos > 0) {
                scrollPos--;
            } else if (code == 8) {
                scrollPos++;
            }
            onKeyPressed(code);
        }
    }

    protected void keyReleased(int keyCode) {
        if (screenMode == 8) {
            onKeyReleased(gameCode(keyCode));
        }
    }
}
