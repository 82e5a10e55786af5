package unnamed;

/**
 * Which hero leads each level (0-3): picks the hero's art.
 */
public final class LevelInfo
{
    private static final byte[] HERO = { 0, 0, 1, 0, 3, 1, 2, 1, 0, 3, 2, 1, 0, 3, 0 };

    public static int heroFor(int levelId)
    {
        return HERO[levelId];
    }
}
