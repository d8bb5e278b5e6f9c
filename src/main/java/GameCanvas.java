/*
 * Runs each round as a state machine over the seven STATE_ values: an intro text, the play field,
 * a duel, and won, lost or final result texts. Every paint passes through drawState to one paint
 * method. That method first consumes any pending back or select event, which may switch state, and
 * otherwise draws its state. A change of state rebuilds BaseScreen.textBytes and textLines and
 * swaps the background image. The back key saves the pause time before leaving, restoreAfterPause
 * shifts every timer on return, and handleRoundEvent loads resources in four steps.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends BaseScreen {

    /**
     * These values are matched in drawState, drawHud and restoreAfterPause, so each constant must
     * stay distinct.
     */
    static final short STATE_ROUND_INTRO = 59;
    static final short STATE_PLAYING = 60;
    static final short STATE_BEFORE_DUEL = 61;
    static final short STATE_DUEL = 62;
    static final short STATE_ROUND_WON = 63;
    static final short STATE_ROUND_LOST = 64;
    static final short STATE_FINAL = 65;

    public Image wantedImage;
    public Image duelHandImage;
    public Image duelImage;

    /**
     * A zero-based index into the Levels arrays, shown to the player as round + 1. A duel won at
     * round 11 ends the game, so indexes run from 0 to 11.
     */
    public static byte round;
    public static short state;
    /**
     * Marks when the current state, or the last duel shot, began. The duel countdown and the
     * one-second pause after a shot are both measured from it.
     */
    public static long stateTime;

    /**
     * Shot flags for the duel. Either one ends the countdown, and each is cleared when the duel
     * hands over to its result screen.
     */
    public static boolean playerShot = false;
    public static boolean enemyShot = false;

    /**
     * Written by savePauseTime and read by restoreAfterPause to work out how long play was paused.
     */
    public static long pauseStart;
    public static int savedPosX;

    /**
     * The shake offset is kept between -screenWidth/32 and +screenWidth/32. The background, the
     * mole slots and the explosion are all shifted by it.
     */
    public static int shakeX;
    public static int shakeY;

    public GameCanvas() {
        this.setScreenMode(5);
    }

    /**
     * Per-round values such as Paddle.power and the play counters are not reset here.
     * paintRoundIntro resets them when the player confirms the intro.
     */
    public final void resetGame() {
        started = true;
        round = 0;
        CoinPool.scoreTotal = 0;
        MoleGame.hitCount = 0;
        MoleGame.specialHitCount = 0;
        loadRoundScene();
    }

    /**
     * Called before every changeScreen(0) that the back key triggers.
     */
    public final void savePauseTime() {
        pauseStart = System.currentTimeMillis();
        savedPosX = Paddle.posX;
    }

    // Shifts every running timer by the time spent paused and rebuilds the current texts.
    public final void restoreAfterPause() {
        int i;
        for (i = 0; i < 6; ++i) {
            MoleGame.slotTimes[i] = MoleGame.slotTimes[i]
                    + (System.currentTimeMillis() - pauseStart);
        }
        for (i = 0; i < Bullets.count; ++i) {
            Bullets.startTimes[i] = Bullets.startTimes[i]
                    + (System.currentTimeMillis() - pauseStart);
        }
        for (i = 0; i < Ammo.shots; ++i) {
            Ammo.shotTimes[i] = Ammo.shotTimes[i]
                    + (System.currentTimeMillis() - pauseStart);
        }
        for (i = 0; i < CoinPool.count; ++i) {
            CoinPool.spawnTimes[i] = CoinPool.spawnTimes[i]
                    + (System.currentTimeMillis() - pauseStart);
        }
        KitDrop.startTime = KitDrop.startTime
                + (System.currentTimeMillis() - pauseStart);
        DynamiteEffect.launchTime = DynamiteEffect.launchTime
                + (System.currentTimeMillis() - pauseStart);
        Paddle.posX = savedPosX;

        // Text 66 is laid out to 90% of the screen width, the same width used for every text block
        // below.
        MoleGame.rapidFireBytes = TextRenderer.getText(66, TextRenderer.table);
        MoleGame.rapidFireLines = TextRenderer.layout(MoleGame.rapidFireBytes, 0,
                MoleGame.rapidFireBytes.length, BaseScreen.screenWidth * 9 / 10);

        // Each case rebuilds the same text that the transition into that state built.
        // STATE_PLAYING and STATE_DUEL have no case, so the current text stays as it is.
        switch (state) {
            case STATE_ROUND_INTRO: {
                BaseScreen.textBytes = TextRenderer.getText(1, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(round + 1).toString()), (byte)-1);
                // The multiplication binds before the modulo, so rounds 0 to 4 select texts 51,
                // 53, 55, 52 and 54. The next line cycles from 56 to 59.
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(51 + 2 * round % 5, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(56 + round % 4, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(50, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(Levels.totalMoles[round]).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(39, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(49, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append("$").append(Levels.rewards[round]).toString()), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(64, TextRenderer.table), (byte)-1);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
                break;
            }
            case STATE_BEFORE_DUEL: {
                BaseScreen.textBytes = TextRenderer.getText(51 + 2 * round % 5, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(56 + round % 4, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(60, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(61, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(49, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append("$").append(Levels.rewards[round]).toString()), (byte)-1);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
                break;
            }
            case STATE_ROUND_WON: {
                BaseScreen.textBytes = TextRenderer.getText(34, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.completedCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(42, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.specialCompletedCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(43, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(CoinPool.score + Levels.rewards[round]).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(65, TextRenderer.table), (byte)-1);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
                break;
            }
            case STATE_ROUND_LOST: {
                BaseScreen.textBytes = TextRenderer.getText(35, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(62, TextRenderer.table), (byte)-2);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
                break;
            }
            case STATE_FINAL: {
                BaseScreen.textBytes = TextRenderer.getText(45, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(47, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.hitCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(42, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.specialHitCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(43, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(CoinPool.score + Levels.rewards[round]).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(65, TextRenderer.table), (byte)-1);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
                break;
            }
        }
        // The old image is released, and the collector runs, before the new image is loaded.
        BaseScreen.backgroundImage = null;
        System.gc();
        try {
            if (state == STATE_PLAYING) {
                // Rounds cycle through bckg1 to bckg3; for example, round 4 loads bckg2.png. Every
                // other state uses paper.png.
                BaseScreen.backgroundImage = Image.createImage(new StringBuffer().append("/bckg").append(round % 3 + 1).append(".png").toString());
            } else {
                BaseScreen.backgroundImage = Image.createImage("/paper.png");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onShow() {
        super.onShow();
        // Showing this screen always puts the game back on the intro of the current round, because
        // loadRoundScene sets STATE_ROUND_INTRO.
        this.loadRoundScene();
        started = true;
    }

    public final void onHide() {
        super.onHide();
    }

    private void loadRoundScene() {
        try {
            // Exceptions from the hide step are printed and ignored, so the scene still loads.
            onHide();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        state = STATE_ROUND_INTRO;
        BaseScreen.textBytes = TextRenderer.getText(1, TextRenderer.table);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(round + 1).toString()), (byte)-1);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(51 + 2 * round % 5, TextRenderer.table), (byte)-2);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(56 + round % 4, TextRenderer.table), (byte)-1);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(50, TextRenderer.table), (byte)-2);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(Levels.totalMoles[round]).toString()), (byte)-2);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(39, TextRenderer.table), (byte)-1);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(49, TextRenderer.table), (byte)-2);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append("$").append(Levels.rewards[round]).toString()), (byte)-1);
        BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(64, TextRenderer.table), (byte)-1);
        BaseScreen.textLines = TextRenderer.layout(BaseScreen.textBytes, 0,
                BaseScreen.textBytes.length,
                BaseScreen.screenWidth * 9 / 10);
        BaseScreen.backgroundImage = null;
        System.gc();
        try {
            BaseScreen.backgroundImage = Image.createImage("/paper.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The paddle starts each intro centred on the screen.
        Paddle.posX = BaseScreen.screenWidth >> 1;
    }

    public final void paintScene(Graphics g) {
        this.drawState(g);
    }

    /**
     * These are staged loading steps. Steps 0 to 2 load images and step 3 resets game values. Any
     * other value does nothing.
     */
    public final void handleRoundEvent(int i) {
        switch (i) {
            case 0:
                MoleGame.loadImages();
                break;
            case 1:
                Paddle.loadImages();
                KitDrop.loadImage();
                // This must come before any play frame, because DynamiteEffect.drawExplosion
                // indexes the spark arrays that are created here.
                DynamiteEffect.initEffects();
                try {
                    CoinPool.coinImage = Image.createImage("/coin1.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                Bullets.loadImages();
                // The three loads share one try, so a failure on one image skips the images after
                // it.
                try {
                    this.duelHandImage = Image.createImage("/duel_hand.png");
                    this.duelImage = Image.createImage("/duel.png");
                    this.wantedImage = Image.createImage("/wanted.png");
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                MoleGame.initLayout();
                // Step 3 resets the magazine, the round, the power and the score to their starting
                // values.
                Ammo.magazine = 12;
                round = 0;
                Paddle.power = 100;
                Paddle.maxPower = false;
                MoleGame.specialImmune = false;
                CoinPool.score = 0;
                KeySequences.initSequences();
        }
    }

    // Shakes the scene at random for a second after an explosion.
    private static void updateShake() {
        // The shake only moves during the first second after an explosion. After that it snaps
        // back to zero.
        if (System.currentTimeMillis() - DynamiteEffect.explodeTime < 1000L) {
            int i = MoleGame.randomInt(3);
            int j = MoleGame.randomInt(3);
            // A draw of 0 steps the offset down one pixel and a draw of 2 steps it up, both
            // limited to screenWidth >> 5. For example, a 128-pixel width gives a limit of 4. The
            // vertical offset is bounded by the width as well.
            if (i == 0 && shakeX > -(screenWidth >> 5)) {
                shakeX--;
            } else if (i == 2 && shakeX < screenWidth >> 5) {
                shakeX++;
            }
            if (j == 0 && shakeY > -(screenWidth >> 5)) {
                shakeY--;
            } else if (j == 2 && shakeY < screenWidth >> 5) {
                shakeY++;
            }
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        // Slot positions are rebuilt every frame from the round's layout plus the shake, so the
        // moles move with the background.
        for (int i = 0; i < 6; ++i) {
            MoleGame.slotX[i] = MoleGame.xLayouts[round % 3][i] + shakeX;
            MoleGame.slotY[i] = MoleGame.yLayouts[round % 3][i] + shakeY;
        }
    }

    private void paintRoundIntro(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;
            savePauseTime();
            this.changeScreen(0);
            return;
        }

        // Confirming the intro starts play and returns without drawing. This frame clears every
        // per-round counter, object list and the dynamite.
        if (BaseScreen.pendingEvents[BaseScreen.eventSelect]) {
            BaseScreen.pendingEvents[BaseScreen.eventSelect] = false;
            state = STATE_PLAYING;
            stateTime = System.currentTimeMillis();
            BaseScreen.backgroundImage = null;
            System.gc();
            try {
                BaseScreen.backgroundImage = Image.createImage(new StringBuffer().append("/bckg").append(round % 3 + 1).append(".png").toString());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            Paddle.power = 100;
            MoleGame.completedCount = 0;
            MoleGame.specialCompletedCount = 0;
            DynamiteEffect.dynamiteActive = false;
            KitDrop.active = false;
            Bullets.count = 0;
            Ammo.count = 0;
            CoinPool.count = 0;
            Paddle.lastShotTime = 0L;
            return;
        }

        g.drawImage(BaseScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(wantedImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);

        // The text box starts 2 pixels above the bottom of the wanted image and stops 17 pixels
        // above the screen's bottom edge. drawText returns the updated scroll position.
        scrollPos = TextRenderer.drawText(
                g, BaseScreen.textBytes, BaseScreen.textLines,
                scrollPos, new int[]{
                    0,
                    wantedImage.getHeight() - 2,
                    BaseScreen.screenWidth,
                    BaseScreen.screenHeight - 17
                }, 1);
        drawHud(g);
    }

    private void paintPlaying(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;
            savePauseTime();
            this.changeScreen(0);
            return;
        }
        // Select is consumed and ignored during play, so a press made now cannot act on the next
        // state.
        if (BaseScreen.pendingEvents[BaseScreen.eventSelect]) {
            BaseScreen.pendingEvents[BaseScreen.eventSelect] = false;
        }
        // Running out of power ends the round before this frame is drawn.
        if (Paddle.power <= 0) {
            state = STATE_ROUND_LOST;
            BaseScreen.textBytes = TextRenderer.getText(35, TextRenderer.table);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(62, TextRenderer.table), (byte)-2);
            BaseScreen.textLines = TextRenderer.layout(
                    BaseScreen.textBytes, 0,
                    BaseScreen.textBytes.length,
                    BaseScreen.screenWidth * 9 / 10);
            stateTime = System.currentTimeMillis();
            BaseScreen.backgroundImage = null;
            System.gc();
            try {
                BaseScreen.backgroundImage = Image.createImage("/paper.png");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Shake runs first so that the background and the slots share this frame's offsets. The
        // calls after it draw in order, each one over the last.
        updateShake();
        drawBackground(g);
        MoleGame.drawSlots(g);
        DynamiteEffect.drawDynamite(g);
        KitDrop.draw(g);
        Paddle.draw(g);
        Ammo.drawAll(g);
        Bullets.drawAll(g);
        CoinPool.drawAll(g);
        // Key sequences are checked every frame, in the middle of the drawing.
        KeySequences.checkSequences();
        Paddle.drawPowerBar(g);
        Ammo.drawAmmo(g);
        MoleGame.drawOverlay(g);
        drawHud(g);
        drawScore(g);
    }

    private void paintBeforeDuel(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;
            savePauseTime();
            this.changeScreen(0);
            return;
        }
        // Only playerShot is cleared here. enemyShot is cleared when a lost duel moves to its
        // result screen.
        if (BaseScreen.pendingEvents[BaseScreen.eventSelect]) {
            BaseScreen.pendingEvents[BaseScreen.eventSelect] = false;
            state = STATE_DUEL;
            playerShot = false;
            stateTime = System.currentTimeMillis();
            return;
        }
        g.drawImage(BaseScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(wantedImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        scrollPos = TextRenderer.drawText(
                g, BaseScreen.textBytes, BaseScreen.textLines,
                scrollPos, new int[]{
                    0,
                    wantedImage.getHeight() - 2,
                    BaseScreen.screenWidth,
                    BaseScreen.screenHeight - 17
                }, 1);
        drawHud(g);
    }

    /**
     * The back and select keys are swallowed, so the duel cannot be paused or skipped.
     */
    private void paintDuel(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;            
        }
        if (BaseScreen.pendingEvents[BaseScreen.eventSelect]) {
            BaseScreen.pendingEvents[BaseScreen.eventSelect] = false;           
        }
        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        g.drawImage(duelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // This counts the seconds left until the draw. With a 5000 ms delay, 1200 ms elapsed
        // leaves 3800 ms, and 3800 / 1000 + 1 gives 4.
        long secondsLeft = (Levels.duelDelayMs[round] - System.currentTimeMillis()
                + stateTime) / 1000L + 1L;
        // Between -999 and 0 ms, the integer division still gives 1. This clamp makes the count
        // read 0 once the delay has passed.
        if (Levels.duelDelayMs[round] - System.currentTimeMillis()
                + stateTime <= 0L) {
            secondsLeft = 0L;
        }
        // If nobody has fired by the end of the window after the delay, the enemy fires and
        // stateTime restarts for the one-second pause.
        if (Levels.duelDelayMs[round] - System.currentTimeMillis()
                + stateTime < -Levels.duelWindowMs[round] && !playerShot && !enemyShot) {
            stateTime = System.currentTimeMillis();
            enemyShot = true;
        }
        if (playerShot) {
            secondsLeft = 0L;
            g.setColor(255, 191, 0);
            g.fillArc(80, 80, 5, 5, 0, 360);
            g.drawImage(duelHandImage, 34, 23, Graphics.TOP | Graphics.LEFT);
        }
        if (enemyShot) {
            secondsLeft = 0L;
            g.setColor(255, 191, 0);
            g.fillArc(20, 43, 9, 9, 0, 360);
        }
        // One second after the player's shot, the duel at round 11 goes to the final screen and
        // any other round goes to the won screen. Clearing the flag makes the transition happen
        // only once.
        if (System.currentTimeMillis() - stateTime >= 1000L && playerShot) {
            if (round == 11) {
                state = STATE_FINAL;
                BaseScreen.textBytes = TextRenderer.getText(45, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(47, TextRenderer.table), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.hitCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(42, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.specialHitCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(43, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(CoinPool.score + Levels.rewards[round]).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(65, TextRenderer.table), (byte)-1);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
            } else {
                state = STATE_ROUND_WON;
                BaseScreen.textBytes = TextRenderer.getText(34, TextRenderer.table);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.completedCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(42, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.specialCompletedCount).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(43, TextRenderer.table), (byte)-1);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(CoinPool.score + Levels.rewards[round]).toString()), (byte)-2);
                BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(65, TextRenderer.table), (byte)-1);
                BaseScreen.textLines = TextRenderer.layout(
                        BaseScreen.textBytes, 0,
                        BaseScreen.textBytes.length,
                        BaseScreen.screenWidth * 9 / 10);
            }
            stateTime = System.currentTimeMillis();
            playerShot = false;
        }
        if (System.currentTimeMillis() - stateTime >= 1000L && enemyShot) {
            state = STATE_ROUND_LOST;
            BaseScreen.textBytes = TextRenderer.getText(35, TextRenderer.table);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(62, TextRenderer.table), (byte)-2);
            BaseScreen.textLines = TextRenderer.layout(
                    BaseScreen.textBytes, 0,
                    BaseScreen.textBytes.length,
                    BaseScreen.screenWidth * 9 / 10);
            stateTime = System.currentTimeMillis();
            enemyShot = false;
        }
        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        g.setColor(0);
        // Counts from 5 down to 0 move the end of a line from (120,31) from lower left, through
        // left, up to straight up. A count above 5 draws no line.
        if (secondsLeft == 5L) {
            g.drawLine(120, 31, 118, 35);
        } else if (secondsLeft == 4L) {
            g.drawLine(120, 31, 116, 33);
        } else if (secondsLeft == 3L) {
            g.drawLine(120, 31, 115, 31);
        } else if (secondsLeft == 2L) {
            g.drawLine(120, 31, 116, 29);
        } else if (secondsLeft == 1L) {
            g.drawLine(120, 31, 118, 27);
        } else if (secondsLeft == 0L) {
            g.drawLine(120, 31, 120, 26);
        }
    }

    private void paintRoundWon(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;
            savePauseTime();
            this.changeScreen(0);
            return;
        }
        if (BaseScreen.pendingEvents[BaseScreen.eventSelect]) {
            BaseScreen.pendingEvents[BaseScreen.eventSelect] = false;
            // Totals are added before round is incremented and the next intro is loaded. The round
            // reaches at most 11 this way, since the duel at round 11 goes to the final screen
            // instead.
            MoleGame.hitCount = MoleGame.hitCount + MoleGame.completedCount;
            MoleGame.specialHitCount = MoleGame.specialHitCount
                    + MoleGame.specialCompletedCount;
            CoinPool.scoreTotal = CoinPool.scoreTotal + CoinPool.score;
            ++round;
            this.loadRoundScene();
            stateTime = System.currentTimeMillis();
            return;
        }
        g.drawImage(BaseScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        scrollPos = TextRenderer.drawText(
                g, BaseScreen.textBytes, BaseScreen.textLines,
                scrollPos, new int[]{
                    0,
                    2,
                    BaseScreen.screenWidth,
                    BaseScreen.screenHeight - 17
                }, 1);
        drawHud(g);
    }

    private void paintRoundLost(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;
            savePauseTime();
            this.changeScreen(0);
            return;
        }
        if (BaseScreen.pendingEvents[BaseScreen.eventSelect]) {
            BaseScreen.pendingEvents[BaseScreen.eventSelect] = false;
            // A lost round replays the same round, because round is left unchanged.
            state = STATE_ROUND_INTRO;
            stateTime = System.currentTimeMillis();
            this.loadRoundScene();
            return;
        }
        g.drawImage(BaseScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        scrollPos = TextRenderer.drawText(
                g, BaseScreen.textBytes, BaseScreen.textLines,
                scrollPos, new int[]{
                    0,
                    2,
                    BaseScreen.screenWidth,
                    BaseScreen.screenHeight - 17
                }, 1);
        drawHud(g);
    }

    /**
     * Only the back key is handled here, so select does nothing on the final screen.
     */
    private void paintFinal(Graphics g) {
        if (BaseScreen.pendingEvents[BaseScreen.eventBack]) {
            BaseScreen.pendingEvents[BaseScreen.eventBack] = false;
            savePauseTime();
            this.changeScreen(0);
            return;
        }
        g.drawImage(BaseScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        scrollPos = TextRenderer.drawText(
                g, BaseScreen.textBytes, BaseScreen.textLines,
                scrollPos, new int[]{
                    0,
                    2,
                    BaseScreen.screenWidth,
                    BaseScreen.screenHeight - 17
                }, 1);
        drawHud(g);
    }

    private static void drawBackground(Graphics g) {
        // The clip is reset to the whole screen, because other draws such as the dynamite and the
        // sparks narrow it.
        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        g.drawImage(BaseScreen.backgroundImage, shakeX, shakeY, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawScore(Graphics g) {
        // The current score is laid out in half the screen width and drawn in a 30-pixel band
        // across the right half of the top.
        byte[] s = TextRenderer.encode(new StringBuffer().append("$")
                .append(CoinPool.score).toString());
        short[] lines = TextRenderer.layout(s, 0, s.length,
                BaseScreen.screenWidth >> 1);
        TextRenderer.drawText(g, s, lines, 0, new int[]{
                    BaseScreen.screenWidth >> 1,
                    0,
                    BaseScreen.screenWidth,
                    30
                }, 2);
    }

    /**
     * Each result and text state calls drawIcon with its own arguments. The duel draws no HUD.
     */
    private static void drawHud(Graphics g) {
        switch (state) {
            case STATE_ROUND_INTRO: {
                drawIcon(g, 8, 9);
                break;
            }
            case STATE_PLAYING: {
                g.setColor(0);
                // During play, a black 14×14 square near the bottom-right corner holds symbol 230.
                g.setClip(BaseScreen.screenWidth - 15,
                        BaseScreen.screenHeight - 18, 14, 14);
                g.fillRect(BaseScreen.screenWidth - 15,
                        BaseScreen.screenHeight - 18, 14, 14);
                TextRenderer.drawSymbol(g, 230, BaseScreen.screenWidth - 8,
                        BaseScreen.screenHeight - 14, 5);
                break;
            }
            case STATE_BEFORE_DUEL: {
                drawIcon(g, 8, 9);
                break;
            }
            case STATE_DUEL: {
                break;
            }
            case STATE_ROUND_WON: {
                drawIcon(g, 8, 9);
                break;
            }
            case STATE_ROUND_LOST: {
                drawIcon(g, 63, 9);
                break;
            }
            case STATE_FINAL: {
                drawIcon(g, -1, 9);
            }
        }
    }

    private void drawState(Graphics g) {
        switch (state) {
            case STATE_ROUND_INTRO:
                paintRoundIntro(g);
                break;
            case STATE_PLAYING:
                // An exception in a play frame is printed and dropped, so the next frame simply
                // tries again.
                try {
                    paintPlaying(g);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case STATE_BEFORE_DUEL:
                paintBeforeDuel(g);
                break;
            case STATE_DUEL:
                paintDuel(g);
                break;
            case STATE_ROUND_WON:
                paintRoundWon(g);
                break;
            case STATE_ROUND_LOST:
                paintRoundLost(g);
                break;
            case STATE_FINAL:
                paintFinal(g);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Keys only count when BaseScreen.screenMode is 8 or 9.
        if (BaseScreen.screenMode != 8 && BaseScreen.screenMode != 9) {
            return;
        }

        // Every accepted key is recorded for sequence matching, whatever the state.
        KeySequences.recordKey(keyCode);
        if (state == STATE_PLAYING) {
            // Each press records the time and x position it started from, so the paddle's position
            // can be computed from those two values.
            if (keyCode == 4) {
                Paddle.movingLeft = true;
                Paddle.moveStartTime = System.currentTimeMillis();
                Paddle.moveStartX = Paddle.posX;
            }
            if (keyCode == 6) {
                Paddle.movingRight = true;
                Paddle.moveStartTime = System.currentTimeMillis();
                Paddle.moveStartX = Paddle.posX;
                return;
            }
        } else if (state == STATE_DUEL) {
            if (keyCode == 5) {
                // Only one shot counts per duel, and later presses are ignored.
                if (playerShot || enemyShot) {
                    return;
                }
                // A press counts as a hit when it falls within the window either side of the
                // delay. With a 3000 ms delay and a 400 ms window, a press between 2601 and 3399
                // ms wins, and any other press lets the enemy fire.
                if (Math.abs(Levels.duelDelayMs[round]
                        - System.currentTimeMillis() + stateTime) < Levels.duelWindowMs[round]) {
                    playerShot = true;
                } else {
                    enemyShot = true;
                }
                stateTime = System.currentTimeMillis();
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
        if (keyCode == 4) {
            Paddle.movingLeft = false;
        }
        if (keyCode == 6) {
            Paddle.movingRight = false;
        }
        // The movement base is reset on every release, so a key that is still held keeps moving
        // the paddle from its current position.
        Paddle.moveStartTime = System.currentTimeMillis();
        Paddle.moveStartX = Paddle.posX;
    }

    public final void pointerPressed(int x, int y) {
        // The shifted touch position is only printed, and it has no effect on the game.
        y += 56;
        System.out.println(new StringBuffer().append(x).append(":").append(y).toString());
    }

    public final void pointerReleased(int x, int y) {
    }

}
