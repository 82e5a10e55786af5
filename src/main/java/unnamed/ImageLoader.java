package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by id or path, and binary data by id. The art is missing, so an image is a plain filled,
 * light-edged placeholder whose size /images.txt gives (lines "key width height", key an id or a file name);
 * other keys get 16x16.
 */
public final class ImageLoader {

    private static final int[] COLORS = { 0x506070, 0x705040, 0x407050, 0x604070, 0x707040, 0x407070 };
    private static final Hashtable cache = new Hashtable();
    private static Hashtable sizes;

    private ImageLoader() {
    }

    public static Image load(final int id) {
        return placeholder(String.valueOf(id), id, 0);
    }

    /** Another colouring (palette) of image id. */
    public static Image loadVariant(final int id, final int variant) {
        return placeholder(String.valueOf(id), id, variant);
    }

    /** The resource image at path, else a placeholder sized by its file name. */
    public static Image load(final String path) {
        final InputStream in = ImageLoader.class.getResourceAsStream(path);
        if (in != null) {
            try {
                return Image.createImage(in);
            }
            catch (IOException e) {
            }
        }
        return placeholder(path.substring(path.lastIndexOf('/') + 1), path.length(), 0);
    }

    /** The resource /data/id.bin, or null when there is none. */
    public static byte[] readBytes(final int id) {
        return read("/data/" + id + ".bin");
    }

    /** The bytes of a resource, or null when there is none. */
    static byte[] read(final String path) {
        final InputStream in = ImageLoader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (IOException e) {
            return null;
        }
    }

    private static Image placeholder(final String key, final int seed, final int variant) {
        final String name = key + "/" + variant;
        Image image = (Image)cache.get(name);
        if (image == null) {
            if (sizes == null) {
                sizes = readSizes();
            }
            final int[] size = (int[])sizes.get(key);
            image = Image.createImage(size == null ? 16 : size[0], size == null ? 16 : size[1]);
            final Graphics g = image.getGraphics();
            g.setColor(COLORS[(seed + variant) % COLORS.length]);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            // A light edge, so that a placeholder stays visible on a backdrop of its own colour.
            g.setColor(0xD0D0C0);
            g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
            cache.put(name, image);
        }
        return image;
    }

    private static Hashtable readSizes() {
        final Hashtable table = new Hashtable();
        final String text = TextManager.readText("/images.txt");
        int start = 0;
        while (text != null && start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            final String line = text.substring(start, end).trim();
            start = end + 1;
            final int a = line.indexOf(' ');
            final int b = line.lastIndexOf(' ');
            if (line.length() > 0 && line.charAt(0) != '#' && a > 0 && b > a) {
                table.put(line.substring(0, a), new int[] {
                    Integer.parseInt(line.substring(a + 1, b).trim()), Integer.parseInt(line.substring(b + 1)) });
            }
        }
        return table;
    }
}
