package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The loading display: it builds the screens of a screen group one per step (busy until all are
 * built) and stays busy while a level loads; it paints a progress bar.
 */
public final class MenuDisplay {

    /** The menu screens "mnu" prepares ahead. */
    private static final String[] MENU = { "menu", "options", "help", "highscores", "hub" };

    /** Painted only while shown. */
    boolean shown;
    private final Engine engine;
    private String[] group = new String[0];
    private int done;
    private Object[] fonts;

    MenuDisplay(final Engine engine) {
        this.engine = engine;
    }

    /** Starts preparing a screen group ("mnu": the menus). */
    public final void setScreen(final String name) {
        group = "mnu".equals(name) ? MENU : new String[0];
        done = 0;
    }

    /** The images of the five display fonts; the first labels the bar. */
    public final void setFonts(final Object[] fonts) {
        this.fonts = fonts;
    }

    /** A released key (back) prepares the rest of the group at once. */
    public final void handleKey(final int keyCode) {
        if (keyCode == 524288) {
            while (done < group.length) {
                finish();
            }
        }
    }

    public final boolean isBusy() {
        return done < group.length || engine.isLoadingLevel();
    }

    /** One preparation step. */
    public final void finish() {
        if (done < group.length) {
            engine.context.screenFor(group[done++]);
        }
    }

    public final void paint(final Graphics g) {
        if (!shown) {
            return;
        }
        final int w = engine.screenWidth * 3 / 4;
        final int x = (engine.screenWidth - w) / 2;
        final int y = engine.screenHeight / 2;
        final int filled = engine.isLoadingLevel() ? Math.min(w, w * engine.loadingStep() / 10)
            : w * done / Math.max(1, group.length);
        g.setColor(0x808890);
        g.drawRect(x, y, w, 8);
        g.setColor(0x40C060);
        g.fillRect(x + 1, y + 1, filled - 1, 7);
        if (fonts != null) {
            g.drawImage((Image)fonts[0], engine.screenWidth / 2, y - 4, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
