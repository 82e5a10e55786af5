package unnamed;

/**
 * A placement read from a stage map: where an actor, group, marker or shot starts.
 */
public class SpawnPoint
{
    public int type;
    /** Top-left corner, fixed point. */
    public Point position = new Point();
    /** Sizes in fixed point. */
    public int width;
    public int height;
    public int hitWidth;
    public int hitHeight;
    /** 1 spawns at load; n >= 2 comes in pursuit wave n. */
    public int wave;
    /** The group or pursuit target this placement belongs to. */
    public SpawnPoint parent;
    /** The next point of a follow chain. */
    public SpawnPoint next;
    public boolean ready;
    public long startTime;
    public int hitPoints;
    public int reward;

    /** Arms a ready placement when the stage loads. */
    public void init()
    {
    }

    /** Returns the placement to its unused state once its actor exists. */
    public void reset()
    {
    }
}
