package unnamed;

/**
 * Level constants; fixed-point values have 8 fractional bits.
 */
public interface Constants
{
    /** Cruise speed of the sentinel, per frame. */
    int HOME_Y = 512;
    /** Speed unit of the camera lead; the sentinel accelerates only above it. */
    int HUD_GAP = 256;
    /** Speed change per frame while easing to HOME_Y. */
    int SCROLL_STEP = 32;
    int BOSS_WIDTH = 5120;
    int BOSS_HEIGHT = 5120;
    int HERO_OFFSET = 0;
    /** The boss-fight hop; not a multiple of the hop's 128 slowdown, so it never stalls at 0. */
    int JUMP_SPEED = 1600;
}
