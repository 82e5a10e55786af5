package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/** A screen with its own textures, which its image widgets find before the shared font table. */
public abstract class MenuScreen extends BaseScreen {

    /** Texture name to FontEntry. */
    Hashtable textures = new Hashtable();

    public MenuScreen(final GameContext context) {
        super(context);
    }

    Image imageFor(final String name) {
        final FontEntry entry = (FontEntry)textures.get(name);
        return entry == null ? super.imageFor(name) : entry.image;
    }
}
