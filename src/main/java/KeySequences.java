/*
 * Matches fixed key codes typed by the player: recordKey appends each key to a ten-slot history,
 * and checkSequences compares the tail of that history against eight sequences in a fixed order.
 * initSequences must run before either method. A match toggles or sets flags on Paddle and
 * MoleGame, or forces every mole slot into one state. It can also switch GameCanvas to a
 * round-won, final or pre-duel screen after building that screen's text in BaseScreen. Each match
 * appends a 0 before the next comparison, so later checks in the same call see the shifted
 * history.
 */
import javax.microedition.lcdui.Image;

/*
 * Keeps the last ten keys pressed and compares their tail against fixed key
 * sequences. A matching sequence toggles a flag or opens a text screen, and a
 * 0 is recorded so the same sequence does not match again.
 */
public final class KeySequences {
    /**
     * Every sequence starts and ends with 0, so a code matches only when the value before it and
     * the newest value are both 0; all of them are null until initSequences runs.
     */
    public static int[] seqDuel;
    public static int[] seqRoundWon;
    public static int[] seqRestorePower;
    public static int[] seqMaxPower;
    public static int[] seqSpecialImmune;
    public static int[] seqHitAll;
    public static int[] seqFinal;
    public static int[] seqBoost;
    /**
     * The oldest key is at index 0 and the newest at index 9; its length of 10 equals the longest
     * sequence, so no comparison index goes below 0.
     */
    public static int[] keyHistory;

    public static void initSequences() {
        seqMaxPower = new int[]{0, 4, 6, 6, 6, 3, 0};
        seqSpecialImmune = new int[]{0, 0, 3, 3, 3, 6, 0};
        seqRoundWon = new int[]{0, 5, 5, 5, 3, 3, 8, 8, 8, 0};
        seqFinal = new int[]{0, 4, 2, 6, 3, 3, 0};
        seqRestorePower = new int[]{0, 4, 4, 3, 3, 2, 5, 5, 5, 0};
        seqHitAll = new int[]{0, 5, 5, 4, 4, 4, 5, 5, 5, 0};
        seqDuel = new int[]{0, 7, 7, 7, 7, 8, 2, 4, 0};
        seqBoost = new int[]{0, 4, 6, 6, 6, 5, 5, 5, 3, 0};
        // Starting with zeros lets the leading 0 of a code match before any key has been recorded.
        keyHistory = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    public static void recordKey(int key) {
        // Shifting left drops the oldest key and frees the last slot for the new one.
        for (int i = 0; i < keyHistory.length - 1; i++) {
            keyHistory[i] = keyHistory[i + 1];
        }
        keyHistory[keyHistory.length - 1] = key;
    }

    public static void checkSequences() {
        // Every position is compared without stopping early. A sequence of length n is lined up
        // with the last n history slots, so for the seven-long seqMaxPower, element 0 checks
        // keyHistory[3] and element 6 checks keyHistory[9].
        int sequenceResult = 1;
        int i = seqMaxPower.length - 1;
        while (i >= 0) {
            if (keyHistory[(i + keyHistory.length) - seqMaxPower.length] != seqMaxPower[i]) {
                sequenceResult = 0;
            }
            i--;
        }
        if (sequenceResult != 0) {
            // Toggling means typing the same code again switches the flag back.
            Paddle.maxPower = !Paddle.maxPower;
            recordKey(0);
        }
        int sequenceResult2 = 1;
        for (int i2 = seqSpecialImmune.length - 1; i2 >= 0; i2--) {
            if (keyHistory[(i2 + keyHistory.length) - seqSpecialImmune.length] != seqSpecialImmune[i2]) {
                sequenceResult2 = 0;
            }
        }
        if (sequenceResult2 != 0) {
            MoleGame.specialImmune = !MoleGame.specialImmune;
            recordKey(0);
        }
        int sequenceResult3 = 1;
        for (int i3 = seqRoundWon.length - 1; i3 >= 0; i3--) {
            if (keyHistory[(i3 + keyHistory.length) - seqRoundWon.length] != seqRoundWon[i3]) {
                sequenceResult3 = 0;
            }
        }
        if (sequenceResult3 != 0) {
            GameCanvas.state = GameCanvas.STATE_ROUND_WON;
            // The text joins table entry 34, the completed count, entry 42, the special completed
            // count, entry 43, the score plus the round's reward, and entry 65, with -2 or -1
            // passed to concat between the pieces.
            BaseScreen.textBytes = TextRenderer.getText(34, TextRenderer.table);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.completedCount).toString()), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(42, TextRenderer.table), (byte) -1);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.specialCompletedCount).toString()), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(43, TextRenderer.table), (byte) -1);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(CoinPool.score + Levels.rewards[GameCanvas.round]).toString()), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(65, TextRenderer.table), (byte) -1);
            // Lines are wrapped to 90 percent of the screen width, e.g. 216 pixels on a 240-pixel
            // screen.
            BaseScreen.textLines = TextRenderer.layout(BaseScreen.textBytes, 0, BaseScreen.textBytes.length, (GameCanvas.screenWidth * 9) / 10);
            try {
                // If loading fails, the trace is printed and the previous backgroundImage stays in
                // place; the state change still takes effect.
                BaseScreen.backgroundImage = Image.createImage("/paper.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marks when the new state began.
            GameCanvas.stateTime = System.currentTimeMillis();
            recordKey(0);
        }
        int sequenceResult4 = 1;
        for (int i4 = seqFinal.length - 1; i4 >= 0; i4--) {
            if (keyHistory[(i4 + keyHistory.length) - seqFinal.length] != seqFinal[i4]) {
                sequenceResult4 = 0;
            }
        }
        if (sequenceResult4 != 0) {
            GameCanvas.state = GameCanvas.STATE_FINAL;
            // Built like the round-won text, but it opens with entries 45 and 47 and reports hit
            // counts instead of completed counts.
            BaseScreen.textBytes = TextRenderer.getText(45, TextRenderer.table);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(47, TextRenderer.table), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.hitCount).toString()), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(42, TextRenderer.table), (byte) -1);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(MoleGame.specialHitCount).toString()), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(43, TextRenderer.table), (byte) -1);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append(CoinPool.score + Levels.rewards[GameCanvas.round]).toString()), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(65, TextRenderer.table), (byte) -1);
            BaseScreen.textLines = TextRenderer.layout(BaseScreen.textBytes, 0, BaseScreen.textBytes.length, (GameCanvas.screenWidth * 9) / 10);
            try {
                BaseScreen.backgroundImage = Image.createImage("/paper.png");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            GameCanvas.stateTime = System.currentTimeMillis();
            recordKey(0);
        }
        int sequenceResult5 = 1;
        for (int i5 = seqRestorePower.length - 1; i5 >= 0; i5--) {
            if (keyHistory[(i5 + keyHistory.length) - seqRestorePower.length] != seqRestorePower[i5]) {
                sequenceResult5 = 0;
            }
        }
        if (sequenceResult5 != 0) {
            // This sets power instead of toggling it, so typing the code again only refills it.
            Paddle.power = 100;
            recordKey(0);
        }
        int sequenceResult6 = 1;
        for (int i6 = seqHitAll.length - 1; i6 >= 0; i6--) {
            if (keyHistory[(i6 + keyHistory.length) - seqHitAll.length] != seqHitAll[i6]) {
                sequenceResult6 = 0;
            }
        }
        if (sequenceResult6 != 0) {
            int i7 = 0;
            while (i7 < 6) {
                // Each of the six slots is set to 0x35, except type-4 slots while specialImmune is
                // on.
                if (MoleGame.slotTypes[i7] != 4 || !MoleGame.specialImmune) {
                    MoleGame.slotStates[i7] = 0x35;
                }
                i7++;
            }
            recordKey(0);
        }
        int sequenceResult7 = 1;
        for (int i8 = seqBoost.length - 1; i8 >= 0; i8--) {
            if (keyHistory[(i8 + keyHistory.length) - seqBoost.length] != seqBoost[i8]) {
                sequenceResult7 = 0;
            }
        }
        if (sequenceResult7 != 0) {
            Paddle.boosted = !Paddle.boosted;
            recordKey(0);
        }
        int sequenceResult8 = 1;
        for (int i9 = seqDuel.length - 1; i9 >= 0; i9--) {
            if (keyHistory[(i9 + keyHistory.length) - seqDuel.length] != seqDuel[i9]) {
                sequenceResult8 = 0;
            }
        }
        if (sequenceResult8 != 0) {
            GameCanvas.state = GameCanvas.STATE_BEFORE_DUEL;
            // The first entry is 51 to 55 from (round*2)%5 and the second is 56 to 59 from
            // round%4; round 3 gives 52 and 59.
            BaseScreen.textBytes = TextRenderer.getText((((GameCanvas.round * 2) % 5) + 51), TextRenderer.table);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(GameCanvas.round % 4 + 56, TextRenderer.table), (byte) -1);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(60, TextRenderer.table), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(61, TextRenderer.table), (byte) -2);
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(49, TextRenderer.table), (byte) -2);
            // The round's reward is shown with a "$" in front.
            BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode(new StringBuffer().append("$").append(Levels.rewards[GameCanvas.round]).toString()), (byte) -1);
            BaseScreen.textLines = TextRenderer.layout(BaseScreen.textBytes, 0, BaseScreen.textBytes.length, (GameCanvas.screenWidth * 9) / 10);
            try {
                BaseScreen.backgroundImage = Image.createImage("/paper.png");
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            GameCanvas.stateTime = System.currentTimeMillis();
            recordKey(0);
        }
    }
}
