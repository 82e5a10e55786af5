package unnamed;

import javax.microedition.lcdui.Image;

/** A bitmap font: the sheet image its glyphs are drawn from. */
public final class Font {

    Image image;

    public Font(final Image image) {
        this.image = image;
    }
}
