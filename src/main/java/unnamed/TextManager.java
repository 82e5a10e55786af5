package unnamed;

import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The texts of the current language (resource /text/<n>.txt, line i = text id i). */
public final class TextManager {

    /** The Graphics of the paint in progress; Engine.paint sets it before drawing the screens. */
    static Graphics graphics;

    private static final String[] LOCALES = { "en", "fr", "it", "de", "es" };
    private static String[] texts;

    private TextManager() {
    }

    /** Text id into the given TextString, or into a new one when it is null. */
    public static TextString getText(final int id, final TextString into) {
        if (texts == null) {
            setLanguage(0);
        }
        if (into == null) {
            return new TextString(texts[id]);
        }
        into.set(texts[id]);
        return into;
    }

    /** Loads language 0 English, 1 French, 2 Italian, 3 German or 4 Spanish. */
    public static void setLanguage(final int language) {
        final String all = readText("/text/" + language + ".txt");
        final Vector lines = new Vector();
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            final StringBuffer line = new StringBuffer();
            for (int i = start; i < end; ++i) {
                final char c = all.charAt(i);
                if (c == '\\' && i + 1 < end && all.charAt(i + 1) == 'n') {
                    line.append('\n');
                    ++i;
                }
                else if (c != '\r') {
                    line.append(c);
                }
            }
            lines.addElement(line.toString());
            start = end + 1;
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    /**
     * Finds the language of the device locale: its index when it is one of ours, else -1 - guess,
     * where the guess is the hint if it is a language index, else English.
     */
    public static int findLanguage(final int hint) {
        final String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            for (int i = 0; i < LOCALES.length; ++i) {
                if (locale.toLowerCase().startsWith(LOCALES[i])) {
                    return i;
                }
            }
        }
        return -1 - (hint < 0 ? 0 : hint);
    }

    /** Draws the text in white with the system font on the Graphics of the current paint. */
    public static void drawText(final TextString text, final int x, final int y, final int anchor) {
        final javax.microedition.lcdui.Font f = javax.microedition.lcdui.Font.getDefaultFont();
        graphics.setFont(f);
        graphics.setColor(0xFFFFFF);
        final String s = text.toString();
        int line = y;
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            graphics.drawString(s.substring(start, end), x, line, anchor);
            line += f.getHeight();
            start = end + 1;
        }
    }

    /** Text is drawn with the system font, so a font's image is its sheet as it is. */
    public static Image decodeFont(final Image sheet, final byte[] metrics) {
        return sheet;
    }

    /** Reads a UTF-8 resource; null when it is missing. */
    static String readText(final String path) {
        final byte[] data = ImageLoader.read(path);
        try {
            return data == null ? null : new String(data, "UTF-8");
        }
        catch (IOException e) {
            return null;
        }
    }
}
