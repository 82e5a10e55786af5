package unnamed;

/**
 * A level event: when it happened and on which frame.
 */
public final class LevelEvent
{
    public long time;
    public int frame;
}
