package unnamed;

/** Per-level and per-area tables: level names, boss bonuses and the areas the levels belong to. */
public final class Events
{
    /** Text id of each level's name, levels 0 to 14. */
    public static final short[] levelTextIds = { 44, 46, 48, 89, 91, 11, 13, 7, 8, 9, 27, 29, 31, 33, 76 };

    /** Boss bonus points per level; 0 = the level has no boss row. */
    public static final short[] bossBonuses = { 0, 0, 500, 0, 0, 0, 0, 0, 0, 750, 0, 0, 1000, 1500, 0 };

    /** Area of each selectable level 0 to 13. */
    public static final int[] levelArea = { 0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 4 };

    /** First level of each area; the last entry (14) ends area 4. */
    public static final int[] areaFirstLevel = { 0, 3, 5, 7, 10, 14 };

    private Events()
    {
    }
}
