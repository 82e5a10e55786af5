package unnamed;

/**
 * Level tables: animator keys, drag and the parallax factors per level.
 */
public final class Config
{
    public static final int SUV_SET = 1;
    public static final int MINE_SET = 2;
    public static final int SUV_DAMAGE_SET = 3;
    public static final int SHIP_SET = 4;
    public static final int ARROW_SPRITES = 5;
    public static final int ARROW_BREAK_SPRITES = 6;
    public static final int BOSS_SPRITES = 7;
    public static final int FLASH_SPRITES = 8;

    /** Share of the speed lost per frame by applyDrag (fixed point, negative). */
    public static final int DRAG = -26;

    /** Per level id: how fast parallax layers 0-2 scroll against the camera (256 = same speed). */
    public static final int[][] PARALLAX = new int[15][];

    static
    {
        for (int i = 0; i < 15; i++)
        {
            PARALLAX[i] = new int[] { 64, 128, 256 };
        }
    }
}
