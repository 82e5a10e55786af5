package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One element of a screen layout: a panel, a placeholder image, a text label, a mask or a scroll
 * box, with its children. Its look comes from the layout flags (see BaseScreen's loader).
 */
public final class Widget {

    String name;
    TextString text;
    boolean visible = true;
    /** Highlight (focus, current item, open popup). */
    boolean selected;
    short frame;
    short nextFrame;
    int frameCount = 1;
    boolean animating;
    /** Milliseconds per animation frame. */
    int delay = 100;
    /** Length a value mask shows of its children. */
    short value;
    short width;
    short height;
    short baseWidth;
    /** Drawn width of a bar fill when above 0. */
    short fillWidth;
    short x;
    short y;
    short offsetX;
    short offsetY;
    /** Image variant, drawn as a different shade. */
    short index;
    /** Draw order among siblings, 0..2. */
    int layer;
    /** 0 hides the widget. */
    int alpha = 255;
    /** Scroll offset of a scroll box's children, fixed point. */
    long scrollX;
    /** Extent of the content, set by refresh. */
    int totalWidth;
    /** The widget's clock in ms. */
    long time;
    Tween tween;
    boolean moving;
    Hashtable children = new Hashtable();
    Vector items = new Vector();
    /** Command fired by fire (focused widget) or by left/right (child of the focused row). */
    String action;
    boolean focusable;
    javax.microedition.lcdui.Font font;
    /** Layout flags, see BaseScreen. */
    String flags;
    int color;

    private String shownText;
    private final Vector lines = new Vector();
    private int step;
    private int loops;
    private long frameTime;

    final boolean is(final char flag) {
        return flags.indexOf(flag) >= 0;
    }

    /** Plays the frames once per loop: sequence 0 from the first to the last, 1 back to the first. */
    public final void play(final int sequence, final int loopCount) {
        step = sequence == 0 ? 1 : -1;
        loops = loopCount;
        frame = (short)(step > 0 ? 0 : frameCount - 1);
        nextFrame = (short)(frame + step);
        frameTime = 0;
        animating = frameCount > 1;
    }

    public final void show() {
        visible = true;
        selected = true;
    }

    public final void hide() {
        visible = false;
        selected = false;
    }

    public final void select() {
        selected = true;
    }

    public final void deselect() {
        selected = false;
    }

    /** Lays out the text again and measures the content into totalWidth. */
    public final void refresh() {
        if (text != null) {
            layoutText();
        }
        else if (items.size() > 0) {
            int w = 0;
            for (int i = 0; i < items.size(); ++i) {
                final Widget c = (Widget)items.elementAt(i);
                c.refresh();
                w = Math.max(w, c.x + c.getWidth());
            }
            totalWidth = w;
        }
        else {
            totalWidth = width;
        }
    }

    public final int getVisibleSize() {
        return width;
    }

    /** Width of the content: the text's widest line, or the widget's width. */
    public final int getWidth() {
        if (text == null) {
            return width;
        }
        checkText();
        return totalWidth;
    }

    /** Height of the content: the text's lines, the children's extent, or the widget's height. */
    public final int getHeight() {
        if (text != null) {
            checkText();
            return lines.size() * font.getHeight();
        }
        if (items.size() == 0) {
            return height;
        }
        int h = 0;
        for (int i = 0; i < items.size(); ++i) {
            final Widget c = (Widget)items.elementAt(i);
            h = Math.max(h, c.y + c.getHeight());
        }
        return h;
    }

    final void add(final Widget child) {
        items.addElement(child);
        if (!children.containsKey(child.name)) {
            children.put(child.name, child);
        }
    }

    /** Advances the clock, the frame animation and the tween, then the children. */
    final void tick(final int ms) {
        time += ms;
        if (animating) {
            frameTime += ms;
            while (animating && frameTime >= delay) {
                frameTime -= delay;
                if (nextFrame < 0 || nextFrame >= frameCount) {
                    if (--loops > 0) {
                        play(step > 0 ? 0 : 1, loops);
                    }
                    else {
                        animating = false;
                    }
                }
                else {
                    frame = nextFrame;
                    nextFrame = (short)(frame + step);
                }
            }
        }
        if (tween != null && tween.active && tween.advance(ms, time)) {
            moving = false;
            offsetX = (short)(Engine.toWorld(tween.x) - x);
            offsetY = (short)(Engine.toWorld(tween.y) - y);
        }
        for (int i = 0; i < items.size(); ++i) {
            ((Widget)items.elementAt(i)).tick(ms);
        }
    }

    /** Draws the widget and its children, relative to the parent's origin px, py. */
    final void render(final Graphics g, final int px, final int py, final BaseScreen screen) {
        if (!visible || alpha == 0) {
            return;
        }
        final boolean tweening = tween != null && tween.active;
        final int ax = px + (tweening ? Engine.toWorld(tween.x) : x + offsetX);
        final int ay = py + (tweening ? Engine.toWorld(tween.y) : y + offsetY);
        final int w = fillWidth > 0 ? fillWidth : width;
        if (is('i')) {
            final Image img = screen.imageFor(name);
            if (img != null) {
                g.drawImage(img, ax, ay, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.setColor(shade(color, frame * 120 / frameCount + index * 32));
                g.fillRect(ax, ay, w, height);
            }
            if (is('n')) {
                g.setColor(0xFFFFFF);
                g.setFont(font);
                g.drawString(String.valueOf(frame % 10), ax + w / 2, ay, Graphics.TOP | Graphics.HCENTER);
            }
        }
        else if (is('b')) {
            g.setColor(color);
            g.fillRect(ax, ay, w, height);
        }
        if (selected && (focusable || is('b') || is('i'))) {
            g.setColor(0xFFFF00);
            g.drawRect(ax, ay, w - 1, height - 1);
        }
        if (text != null) {
            drawText(g, ax, ay);
        }
        if (items.size() == 0) {
            return;
        }
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        int ox = ax;
        if (is('m') || is('x')) {
            g.clipRect(ax, ay, width, height);
        }
        else if (is('v')) {
            g.clipRect(ax, ay, value, height);
        }
        if (is('x')) {
            ox += (int)(scrollX >> 8);
        }
        for (int l = 0; l < 3; ++l) {
            for (int i = 0; i < items.size(); ++i) {
                final Widget c = (Widget)items.elementAt(i);
                if (c.layer == l) {
                    c.render(g, ox, ay, screen);
                }
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    private void drawText(final Graphics g, final int ax, final int ay) {
        checkText();
        g.setFont(font);
        g.setColor(selected && !focusable ? 0xFFFF00 : is('b') || is('i') ? 0xFFFFFF : color);
        final boolean centred = is('c');
        int ly = ay;
        for (int i = 0; i < lines.size(); ++i) {
            g.drawString((String)lines.elementAt(i), centred ? ax + width / 2 : ax, ly,
                Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT));
            ly += font.getHeight();
        }
    }

    private void checkText() {
        if (text.toString() != shownText) {
            layoutText();
        }
    }

    /** Breaks the text at '\n' and, for wrapping labels, at spaces to fit the width. */
    private void layoutText() {
        final String s = text.toString();
        shownText = s;
        lines.removeAllElements();
        int widest = 0;
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            int from = start;
            do {
                int cut = end;
                while (is('w') && font.substringWidth(s, from, cut - from) > width) {
                    final int space = s.lastIndexOf(' ', cut - 1);
                    if (space <= from) {
                        break;
                    }
                    cut = space;
                }
                lines.addElement(s.substring(from, cut));
                widest = Math.max(widest, font.substringWidth(s, from, cut - from));
                from = cut + 1;
            } while (from < end);
            start = end + 1;
        }
        totalWidth = widest;
    }

    private static int shade(final int c, final int add) {
        int r = Math.min(255, (c >> 16 & 255) + add);
        int gr = Math.min(255, (c >> 8 & 255) + add);
        int b = Math.min(255, (c & 255) + add);
        return r << 16 | gr << 8 | b;
    }
}
