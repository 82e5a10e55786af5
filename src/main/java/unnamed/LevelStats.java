package unnamed;

/**
 * What the player earned in a level: the result screen tallies it.
 */
public final class LevelStats
{
    /** Rewards of destroyed enemies. */
    public int energon;
    /** Hit points of destroyed enemies. */
    public int destroyed;
    public int kills;
}
