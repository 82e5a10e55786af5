package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The placements of one stage, read from the text resource /maps/&lt;id&gt;.txt.
 *
 * Lines: "size W H" (px), "time T" (seconds), and placements
 * "spawn|scene|marker id type x y w h hitW hitH wave parent next ready start hp reward"
 * in px, with "-" for no parent or next.
 */
public final class StageMap
{
    public Vector spawnPoints = new Vector();
    public Vector sceneObjects = new Vector();
    public Vector markers = new Vector();
    /** Shots in flight: drawn and tested against the player. */
    public Vector renderList = new Vector();
    public Vector collisionList = new Vector();
    /** Map size in px. */
    public int width;
    public int height;
    /** Time limit in seconds. */
    public int time;

    /** Reads map id; type 4 becomes a Projectile in camera stages, else a SpawnGroup. */
    public StageMap(int id, boolean camera)
    {
        final String text = TextManager.readText("/maps/" + id + ".txt");
        final Hashtable byId = new Hashtable();
        final Vector links = new Vector();
        int start = 0;
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
            {
                end = text.length();
            }
            final String[] f = fields(text.substring(start, end));
            start = end + 1;
            if (f.length == 0)
            {
                continue;
            }
            if (f[0].equals("size"))
            {
                width = Integer.parseInt(f[1]);
                height = Integer.parseInt(f[2]);
            }
            else if (f[0].equals("time"))
            {
                time = Integer.parseInt(f[1]);
            }
            else
            {
                final int type = Integer.parseInt(f[2]);
                final SpawnPoint p = type == 4 ? (camera ? (SpawnPoint) new Projectile() : new SpawnGroup())
                        : type == 5 || type == 7 ? new SpawnGroup() : new SpawnPoint();
                p.type = type;
                p.position.set(Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                p.width = Integer.parseInt(f[5]) << 8;
                p.height = Integer.parseInt(f[6]) << 8;
                p.hitWidth = Integer.parseInt(f[7]) << 8;
                p.hitHeight = Integer.parseInt(f[8]) << 8;
                p.wave = Integer.parseInt(f[9]);
                p.ready = f[12].equals("1");
                p.startTime = Long.parseLong(f[13]);
                p.hitPoints = Integer.parseInt(f[14]);
                p.reward = Integer.parseInt(f[15]);
                byId.put(f[1], p);
                links.addElement(new Object[] { p, f[10], f[11] });
                (f[0].equals("spawn") ? spawnPoints : f[0].equals("scene") ? sceneObjects : markers).addElement(p);
            }
        }
        for (int i = 0; i < links.size(); i++)
        {
            final Object[] l = (Object[]) links.elementAt(i);
            final SpawnPoint p = (SpawnPoint) l[0];
            p.parent = (SpawnPoint) byId.get(l[1]);
            p.next = (SpawnPoint) byId.get(l[2]);
        }
    }

    /** The space-separated fields of a line, without its '#' comment. */
    private static String[] fields(String line)
    {
        final int hash = line.indexOf('#');
        if (hash >= 0)
        {
            line = line.substring(0, hash);
        }
        final Vector v = new Vector();
        int i = 0;
        while (i < line.length())
        {
            while (i < line.length() && line.charAt(i) <= ' ')
            {
                i++;
            }
            final int s = i;
            while (i < line.length() && line.charAt(i) > ' ')
            {
                i++;
            }
            if (i > s)
            {
                v.addElement(line.substring(s, i));
            }
        }
        final String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }
}
