package unnamed;

/**
 * A heavy pursuer that chases the hero; from phase 1 it runs at twice its speed.
 */
public final class Megatron extends Enemy
{
    public Megatron(DeviceCheck l, SpawnPoint p, int x, int y)
    {
        super(l, p, x, y, 0);
        type = 12;
        useTemplate(61);
    }

    void act()
    {
        maxSpeed = phase == 0 ? level.moveStats[0][1] : level.moveStats[0][1] << 1;
        super.act();
    }
}
