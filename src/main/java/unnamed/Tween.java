package unnamed;

/** Moves a point in fixed point toward a target at a fixed step per millisecond. */
public final class Tween {

    int x;
    int y;
    int targetX;
    int targetY;
    int stepX;
    int stepY;
    boolean active;
    long startTime;
    long endTime;

    public Tween(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /** Advances by ms at clock time now; at endTime it snaps to the target, stops and returns true. */
    final boolean advance(final int ms, final long now) {
        if (now >= endTime) {
            x = targetX;
            y = targetY;
            active = false;
            return true;
        }
        x += stepX * ms;
        y += stepY * ms;
        return false;
    }
}
