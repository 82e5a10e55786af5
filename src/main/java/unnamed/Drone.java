package unnamed;

/**
 * A flying enemy of side-scrolling levels; its variant picks chasing or circling.
 */
public final class Drone extends Enemy
{
    public Drone(DeviceCheck l, SpawnPoint p, int x, int y, int variant)
    {
        super(l, p, x, y, variant);
        useTemplate(73);
    }
}
