package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen built from its layout resource /layouts/&lt;class name&gt;.txt. It keeps the focus, the
 * soft keys and popups, and turns released keys into commands ("back", "none", "show X",
 * "hide X", comma lists). State 0 entering, 1 active, 2 suspended.
 *
 * <p>Layout lines: two spaces of indent per nesting level, then
 * {@code name|flags|x|y|w|h|frames|color|action|text} (trailing fields may be left out). Flags:
 * f focusable, h hidden, s selected, b filled panel, i image (a texture of that name, else a
 * placeholder), n image showing its frame as a digit, m mask to its width, v mask to its value,
 * x scroll box, w wrap text, c centre text, L large and M medium font.
 */
public abstract class BaseScreen implements ButtonListener {

    private static final int[] KEYS_LEFT_RIGHT = { 4, 8 };

    GameContext context;
    /** Every widget by name; on duplicates the first wins. */
    Hashtable widgets = new Hashtable();
    /** The top-level widgets in layout order. */
    Widget[] widgetList;
    int state;
    Widget focus;
    /** Covers everything beneath; the engine draws no screen under it. */
    boolean opaque;
    /** Third soft-key action: right soft key when no right action is set, and back/clear. */
    String activeAction;
    /** Makes update call updateScrollbar for the layout's scroll box. */
    boolean scrolling;

    private String leftAction;
    private String rightAction;
    private int leftLabel = 11;
    private int rightLabel = 11;
    private Widget popup;
    private Widget popupReturn;
    private Widget scrollBox;

    public BaseScreen(final GameContext context) {
        this.context = context;
        final Vector top = new Vector();
        final String layout = TextManager.readText("/layouts/" + getClass().getName().substring(8) + ".txt");
        final Widget[] parents = new Widget[16];
        int start = 0;
        while (layout != null && start < layout.length()) {
            int end = layout.indexOf('\n', start);
            if (end < 0) {
                end = layout.length();
            }
            int depth = start;
            while (layout.charAt(depth) == ' ') {
                ++depth;
            }
            final String line = layout.substring(depth, end).trim();
            depth = (depth - start) / 2;
            start = end + 1;
            if (line.length() == 0) {
                continue;
            }
            final Widget w = parse(line);
            parents[depth] = w;
            if (depth == 0) {
                top.addElement(w);
            }
            else {
                parents[depth - 1].add(w);
            }
            if (!widgets.containsKey(w.name)) {
                widgets.put(w.name, w);
            }
            if (scrollBox == null && w.is('x')) {
                scrollBox = w;
            }
        }
        widgetList = new Widget[top.size()];
        top.copyInto(widgetList);
    }

    private static Widget parse(final String line) {
        final String[] f = new String[10];
        int at = 0;
        for (int i = 0; i < f.length; ++i) {
            final int bar = line.indexOf('|', at);
            f[i] = at > line.length() ? "" : line.substring(at, bar < 0 ? line.length() : bar);
            at = bar < 0 ? line.length() + 1 : bar + 1;
        }
        final Widget w = new Widget();
        w.name = f[0];
        w.flags = f[1];
        w.x = (short)number(f[2], 0);
        w.y = (short)number(f[3], 0);
        w.width = w.baseWidth = w.value = (short)number(f[4], 0);
        w.height = (short)number(f[5], 0);
        w.frameCount = number(f[6], 1);
        w.color = f[7].length() > 0 ? Integer.parseInt(f[7], 16)
            : w.is('b') ? 0x203048 : w.is('i') ? 0x607080 : 0xFFFFFF;
        w.action = f[8].length() > 0 ? f[8] : null;
        w.text = f[9].length() > 0 ? new TextString(f[9]) : null;
        w.focusable = w.is('f');
        w.visible = !w.is('h');
        w.selected = w.is('s');
        w.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
            w.is('L') ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN,
            w.is('L') ? javax.microedition.lcdui.Font.SIZE_LARGE
                : w.is('M') ? javax.microedition.lcdui.Font.SIZE_MEDIUM : javax.microedition.lcdui.Font.SIZE_SMALL);
        return w;
    }

    private static int number(final String s, final int empty) {
        return s.length() == 0 ? empty : Integer.parseInt(s);
    }

    /** Called after the screen is pushed or revealed again; the context has set state 0. */
    public void onEnter() {
        state = 0;
    }

    /** Activates the screen on its first update, advances the widgets and the scroll bar. */
    public void update(final int ms) {
        if (state == 0) {
            state = 1;
        }
        for (int i = 0; i < widgetList.length; ++i) {
            widgetList[i].tick(ms);
        }
        if (scrolling && scrollBox != null) {
            updateScrollbar(scrollBox, scrollBox.x);
        }
    }

    /**
     * Acts on released keys while active: up/down move the focus, left/right fire the focused
     * row's first/second child, fire the focus's action (else the left action), the soft keys and
     * back their actions. Returns true if a command was handled.
     */
    public boolean onInput(final InputEvent e) {
        if (state != 1 || e.action != 1) {
            return false;
        }
        final int key = e.keyCode;
        if (key == 1 || key == 2) {
            return moveFocus(key == 1 ? -1 : 1);
        }
        for (int i = 0; i < 2; ++i) {
            if (key == KEYS_LEFT_RIGHT[i]) {
                if (focus == null || focus.items.size() <= i) {
                    return false;
                }
                final Widget arrow = (Widget)focus.items.elementAt(i);
                return fire(arrow, arrow.action);
            }
        }
        if (key == 16) {
            if (focus != null && focus.action != null && focus.action.length() > 0) {
                return fire(focus, focus.action);
            }
            return fire(focus, leftAction);
        }
        if (key == 32) {
            return fire(null, leftAction);
        }
        if (key == 64) {
            return fire(null, rightAction != null ? rightAction : activeAction);
        }
        if (key == 524288) {
            return fire(null, activeAction);
        }
        return false;
    }

    private boolean fire(final Widget source, final String command) {
        return command != null && onCommand(source, command);
    }

    /** Moves the focus to the previous or next visible focusable widget; not while a popup is open. */
    private boolean moveFocus(final int dir) {
        if (popup != null) {
            return false;
        }
        final Vector list = new Vector();
        for (int i = 0; i < widgetList.length; ++i) {
            collectFocusable(widgetList[i], list);
        }
        if (list.size() == 0) {
            return false;
        }
        final int at = list.indexOf(focus);
        final int next = at < 0 ? 0 : (at + dir + list.size()) % list.size();
        if (focus != null) {
            focus.deselect();
        }
        focus = (Widget)list.elementAt(next);
        focus.select();
        return true;
    }

    private static void collectFocusable(final Widget w, final Vector list) {
        if (w.visible) {
            if (w.focusable) {
                list.addElement(w);
            }
            for (int i = 0; i < w.items.size(); ++i) {
                collectFocusable((Widget)w.items.elementAt(i), list);
            }
        }
    }

    /** The commands every screen shares; the subclass sees each command first. */
    public boolean onCommand(final Widget source, final String command) {
        final int comma = command.indexOf(',');
        if (comma >= 0) {
            final boolean first = onCommand(source, command.substring(0, comma));
            return onCommand(source, command.substring(comma + 1)) || first;
        }
        if (command.equals("back")) {
            context.goBack();
        }
        else if (command.startsWith("show ")) {
            final String name = command.substring(5);
            if (widgets.containsKey(name)) {
                showPrompt(name);
            }
            else {
                context.showScreen(name);
            }
        }
        else if (command.startsWith("hide ")) {
            hidePrompt(command.substring(5));
        }
        else if (!command.equals("none") && command.length() > 0) {
            return false;
        }
        return true;
    }

    /** Draws a background if opaque, the widgets in layout order and the soft-key labels. */
    public void render(final Graphics g, final int x, final int y, final int anchor) {
        final int w = context.engine.screenWidth;
        final int h = context.engine.screenHeight;
        if (opaque) {
            g.setColor(0x101820);
            g.fillRect(0, 0, w, h);
        }
        for (int l = 0; l < 3; ++l) {
            for (int i = 0; i < widgetList.length; ++i) {
                if (widgetList[i].layer == l) {
                    widgetList[i].render(g, x, y, this);
                }
            }
        }
        drawSoftKey(g, leftLabel, 2, h - 16);
        drawSoftKey(g, rightLabel, w - 42, h - 16);
    }

    /** Soft-key label art is missing: a label is a blank box, label 11 is none. */
    private static void drawSoftKey(final Graphics g, final int label, final int x, final int y) {
        if (label != 11) {
            g.setColor(0x808890);
            g.fillRect(x, y, 40, 14);
        }
    }

    /** The image of a texture or font of that name, or null. */
    Image imageFor(final String name) {
        final FontEntry entry = (FontEntry)context.fonts.get(name);
        return entry == null ? null : entry.image;
    }

    public void pause() {
        suspend();
    }

    public void suspend() {
        state = 2;
    }

    /** The application resumed: a suspended screen enters again and becomes active on update. */
    public void onResume() {
        if (state == 2) {
            state = 0;
        }
    }

    public boolean isActive() {
        return state == 1;
    }

    public boolean canPause() {
        return true;
    }

    public boolean isPushedInputBlocker() {
        return true;
    }

    /** Places the scroll thumb for the scroll box; trackStart is where its track begins. */
    public void updateScrollbar(final Widget box, final int trackStart) {
    }

    /** Soft-key labels 0..11 (0 OK, 1 NO, 2 BACK, 3 EXIT, 4 NEXT, 6/7 HUD, 8 RESET, 9 PAUSE, 10 SKIP, 11 none). */
    public final void setSoftKeys(final int left, final int right) {
        leftLabel = left;
        rightLabel = right;
    }

    public void setSoftKeyActions(final String left, final String right, final String active) {
        leftAction = left;
        rightAction = right;
        activeAction = active;
    }

    /** Shows the popup widget and gives it the focus until hidePrompt. */
    public final void showPrompt(final String name) {
        final Widget w = (Widget)widgets.get(name);
        w.show();
        if (popup == null) {
            popupReturn = focus;
        }
        popup = w;
        focus = w;
    }

    public final void hidePrompt(final String name) {
        final Widget w = (Widget)widgets.get(name);
        w.hide();
        if (popup == w) {
            popup = null;
            focus = popupReturn;
        }
    }

    public final void focusOn(final String name) {
        if (focus != null) {
            focus.deselect();
        }
        focus = (Widget)widgets.get(name);
        focus.select();
    }

    /** Leaves the level for the mission hub: menus state and the stack unwound to "hub". */
    public final void goHub() {
        final GameContext c = context;
        c.engine.setState(2);
        final Stack stack = c.screenStack;
        final int at = stack.indexOf(c.screenFor("hub"));
        if (at < 0) {
            while (stack.size() > 1 && !"menu".equals(c.currentName())) {
                stack.pop();
            }
            c.showScreen("hub");
        }
        else if (stack.size() > at + 1) {
            stack.setSize(at + 2);
            c.goBack();
        }
    }

    public static void setFrame(final Widget w, final int frame) {
        w.frame = (short)frame;
        w.nextFrame = (short)frame;
    }

    public static void setVisible(final Widget w, final boolean visible) {
        w.visible = visible;
    }
}
