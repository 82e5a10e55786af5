package unnamed;

import java.util.Vector;

/**
 * A pursuit group placement (types 4, 5, 7) and the groups gathered under it.
 */
public final class SpawnGroup extends SpawnPoint
{
    public Vector members = new Vector();

    public final void init()
    {
        members.removeAllElements();
    }

    public final void add(SpawnGroup g)
    {
        members.addElement(g);
    }
}
