package unnamed;

/**
 * The plain foot soldier of side-scrolling levels: chases the hero.
 */
public final class Grunt extends Enemy
{
    public Grunt(DeviceCheck l, SpawnPoint p, int x, int y)
    {
        super(l, p, x, y, 0);
        useTemplate(47);
    }
}
