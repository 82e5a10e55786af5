package unnamed;

/**
 * A position in fixed point (8 fractional bits) that can glide to a target; the camera's glide
 * modes 0-4 are run by the level.
 */
public final class Point
{
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    /** Frames left of a mode-0 glide. */
    public int frames;
    /** Divisor of a mode-3 glide. */
    public int steps;
    /** Glide mode 0-4; moveTo uses 1. */
    public int mode;
    /** Fixed-point distance per step() in mode 1. */
    public int speed;
    public boolean moving;
    public long startTime;
    public long endTime;

    public Point()
    {
    }

    /** Takes pixels. */
    public Point(int px, int py)
    {
        set(px, py);
    }

    /** Takes pixels. */
    public final void set(int px, int py)
    {
        x = px << 8;
        y = py << 8;
    }

    public final void set(Point p)
    {
        x = p.x;
        y = p.y;
    }

    /** Starts a straight glide to (px, py) in pixels at speedFx per step. */
    public final void moveTo(int px, int py, int speedFx)
    {
        targetX = px << 8;
        targetY = py << 8;
        speed = speedFx;
        mode = 1;
        moving = true;
    }

    /** Moves up to speed toward the target; snaps and stops on arrival. */
    public final void step()
    {
        if (!moving)
        {
            return;
        }
        final int dx = targetX - x;
        final int dy = targetY - y;
        final double dist = Math.sqrt((double) dx * dx + (double) dy * dy);
        if (dist <= speed)
        {
            x = targetX;
            y = targetY;
            moving = false;
            return;
        }
        x += (int) (dx / dist * speed);
        y += (int) (dy / dist * speed);
    }
}
