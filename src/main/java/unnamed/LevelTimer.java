package unnamed;

/**
 * Seconds played in a level against the map's time limit.
 */
public final class LevelTimer
{
    public int elapsed;
    public int limit;
}
