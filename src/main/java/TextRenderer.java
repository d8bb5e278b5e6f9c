/*
 * Loads the text table once, when the class is first used, and lays texts out and draws them with
 * one small system font. layout turns a text range and a width into line starts that end with the
 * range's end. drawText takes that array and draws the lines that fit in a rectangle from a scroll
 * position, so both calls need the same text.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * The game's texts: a text is a byte a character, where -1 is a space and -2
 * a line break. The text table is /texts.txt, one text a line, the line's
 * number (from 1) its id.
 */
public final class TextRenderer {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static byte[][] table;

    static {
        try {
            InputStream in = TextRenderer.class.getResourceAsStream("/texts.txt");
            byte[] data = new byte[4096];
            int size = 0;
            int read;
            // The buffer doubles whenever a read fills it, so the next read always has room: a
            // 4096-byte file is copied into 8192 bytes before the read that finds the end.
            while ((read = in.read(data, size, data.length - size)) > 0) {
                size += read;
                if (size == data.length) {
                    byte[] larger = new byte[size * 2];
                    System.arraycopy(data, 0, larger, 0, size);
                    data = larger;
                }
            }
            in.close();
            int count = 1;
            for (int i = 0; i < size; i++) {
                if (data[i] == '\n') {
                    count++;
                }
            }
            // The table has one slot more than there are lines, so ids start at 1 and index 0 is
            // an empty text.
            table = new byte[count + 1][];
            table[0] = new byte[0];
            int id = 1;
            int start = 0;
            // Running on to i == size also stores the last line when it has no closing break.
            for (int i = 0; i <= size; i++) {
                if (i == size || data[i] == '\n') {
                    // A CR before the break is left out: for a line "ab" ending in CR LF, end is
                    // 2.
                    int end = i > start && data[i - 1] == '\r' ? i - 1 : i;
                    table[id] = new byte[end - start];
                    System.arraycopy(data, start, table[id], 0, end - start);
                    id++;
                    start = i + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] getText(int id, byte[][] table) {
        return table[id];
    }

    /**
     * Each char keeps only its low 8 bits; spaces stay as byte 32, which isSpace and charAt accept
     * alongside -1.
     */
    public static byte[] encode(String s) {
        byte[] text = new byte[s.length()];
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) s.charAt(i);
        }
        return text;
    }

    public static byte[] concat(byte[] a, byte[] b, byte sep) {
        byte[] text = new byte[a.length + 1 + b.length];
        System.arraycopy(a, 0, text, 0, a.length);
        text[a.length] = sep;
        System.arraycopy(b, 0, text, a.length + 1, b.length);
        return text;
    }

    private static char charAt(byte[] text, int i) {
        return text[i] == -1 ? ' ' : (char) (text[i] & 0xFF);
    }

    private static boolean isSpace(byte[] text, int i) {
        return text[i] == -1 || text[i] == ' ';
    }

    // The starts of the lines, then the text's end: a break at -2, a wrap at a space.
    public static short[] layout(byte[] text, int start, int length, int width) {
        // The array allows at most one break per character, plus the first start and the end.
        short[] lines = new short[length + 2];
        int count = 0;
        int end = start + length;
        int lineStart = start;
        int lineWidth = 0;
        int lastSpace = -1;
        lines[count++] = (short) start;
        for (int i = start; i < end; i++) {
            if (text[i] == -2) {
                lineStart = i + 1;
                lines[count++] = (short) lineStart;
                lineWidth = 0;
                lastSpace = -1;
                continue;
            }
            lineWidth += font.charWidth(charAt(text, i));
            if (isSpace(text, i)) {
                lastSpace = i;
            } else if (lineWidth > width && lastSpace > lineStart) {
                lineStart = lastSpace + 1;
                lines[count++] = (short) lineStart;
                lineWidth = 0;
                // The width is measured again over the characters the new line already holds: at 6
                // px a character and width 30, "abc def" overflows at e and restarts at d with 12
                // px, giving starts 0, 4, 7.
                for (int j = lineStart; j <= i; j++) {
                    lineWidth += font.charWidth(charAt(text, j));
                }
                lastSpace = -1;
            }
        }
        lines[count++] = (short) end;
        short[] result = new short[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    // Draws the lines from line scroll on that fit in rect (x1, y1, x2, y2),
    // aligned left (0), centred (1) or right (2); returns scroll held in range.
    public static int drawText(Graphics g, byte[] text, short[] lines, int scroll, int[] rect, int align) {
        int count = lines.length - 1;
        int fit = (rect[3] - rect[1]) / font.getHeight();
        // Scroll is held to 0 through count-fit: with count 5 and fit 3, a scroll of 4 becomes 2,
        // and when all lines fit it becomes 0.
        if (scroll > count - fit) {
            scroll = count - fit;
        }
        if (scroll < 0) {
            scroll = 0;
        }
        g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        g.setFont(font);
        g.setColor(0);
        int x = align == 0 ? rect[0] : align == 1 ? (rect[0] + rect[2]) >> 1 : rect[2];
        int anchor = align == 0 ? Graphics.LEFT : align == 1 ? Graphics.HCENTER : Graphics.RIGHT;
        for (int i = scroll; i < count && i < scroll + fit; i++) {
            StringBuffer line = new StringBuffer();
            for (int j = lines[i]; j < lines[i + 1]; j++) {
                if (text[j] != -2) {
                    line.append(charAt(text, j));
                }
            }
            // Trimming drops the space left at a wrapped line's start or end.
            g.drawString(line.toString().trim(), x, rect[1] + (i - scroll) * font.getHeight(), Graphics.TOP | anchor);
        }
        return scroll;
    }

    public static void drawSymbol(Graphics g, int symbol, int x, int y, int size) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            g.fillRect(x - (size >> 1), y + i * (size >> 1), size, 1);
        }
    }
}
