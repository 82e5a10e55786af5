package unnamed;

/**
 * The reference corner of an actor's art.
 */
public final class Bounds
{
    public Point origin = new Point();
}
