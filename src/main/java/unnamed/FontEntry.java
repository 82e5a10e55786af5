package unnamed;

import javax.microedition.lcdui.Image;

/** An entry of the shared font and texture tables: an image, and the font made from it if any. */
public final class FontEntry {

    Font font;
    Image image;

    /** A plain texture. */
    public FontEntry(final Image image) {
        this.image = image;
    }

    public FontEntry(final Font font, final Image image) {
        this.font = font;
        this.image = image;
    }
}
