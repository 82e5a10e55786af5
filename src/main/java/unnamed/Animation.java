package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cut into a strip of equal frames, with the frame sequences read from /anim.txt.
 */
public final class Animation
{
    /** Rows of /anim.txt by data id: {id}, {w}, {h}, {frames}, {ms per frame}, then one row per sequence. */
    private static Hashtable table;
    /** Used for data ids without a row: one 16x16 frame. */
    private static final int[][] DEFAULT = { {0}, {16}, {16}, {1}, {100}, {0} };

    Image image;
    int[] frameWidths;
    int[] frameHeights;
    int[][] sequences;
    /** Milliseconds each frame is shown. */
    int frameTime;

    public Animation(int imageId, int dataId)
    {
        image = ImageLoader.load(imageId);
        if (table == null)
        {
            table = readTable(getClass().getResourceAsStream("/anim.txt"));
        }
        int[][] row = (int[][]) table.get(new Integer(dataId));
        if (row == null)
        {
            row = DEFAULT;
        }
        final int n = row[3][0];
        frameWidths = new int[n];
        frameHeights = new int[n];
        for (int i = 0; i < n; i++)
        {
            frameWidths[i] = row[1][0];
            frameHeights[i] = row[2][0];
        }
        frameTime = row[4][0];
        sequences = new int[row.length - 5][];
        System.arraycopy(row, 5, sequences, 0, sequences.length);
    }

    /**
     * Reads lines of numbers; spaces separate fields, commas the frames of one sequence, '#' starts
     * a comment.
     */
    private static Hashtable readTable(InputStream in)
    {
        final Hashtable rows = new Hashtable();
        if (in == null)
        {
            return rows;
        }
        try
        {
            Vector line = new Vector();
            Vector field = new Vector();
            int num = -1;
            while (true)
            {
                int ch = in.read();
                if (ch == '#')
                {
                    while (ch >= 0 && ch != '\n')
                    {
                        ch = in.read();
                    }
                }
                if (ch >= '0' && ch <= '9')
                {
                    num = (num < 0 ? 0 : num * 10) + ch - '0';
                    continue;
                }
                if (num >= 0)
                {
                    field.addElement(new Integer(num));
                    num = -1;
                }
                if (ch == ',')
                {
                    continue;
                }
                if (field.size() > 0)
                {
                    line.addElement(toInts(field));
                    field = new Vector();
                }
                if (ch == '\n' || ch < 0)
                {
                    if (line.size() > 5)
                    {
                        final int[][] row = new int[line.size()][];
                        line.copyInto(row);
                        rows.put(new Integer(row[0][0]), row);
                    }
                    line = new Vector();
                    if (ch < 0)
                    {
                        break;
                    }
                }
            }
            in.close();
        }
        catch (java.io.IOException e)
        {
        }
        return rows;
    }

    private static int[] toInts(Vector v)
    {
        final int[] a = new int[v.size()];
        for (int i = 0; i < a.length; i++)
        {
            a[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return a;
    }

    /**
     * Draws a frame centred on x with its top at y.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame)
    {
        draw(g, frame, x, y, Graphics.TOP | Graphics.HCENTER, 0);
    }

    /**
     * Draws a frame at an anchor; transform 0 is plain, 2 mirrored. A strip too small for the frame
     * (placeholder art) shows its first frame's area.
     */
    final void draw(Graphics g, int frame, int x, int y, int anchor, int transform)
    {
        final int w = Math.min(frameWidths[frame], image.getWidth());
        final int h = Math.min(frameHeights[frame], image.getHeight());
        int sx = frame * frameWidths[0];
        if (sx + w > image.getWidth())
        {
            sx = 0;
        }
        g.drawRegion(image, sx, 0, w, h, transform, x, y, anchor);
    }
}
