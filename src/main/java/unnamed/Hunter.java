package unnamed;

/**
 * A boss that guards its place in phase 0 and circles and shoots the hero from phase 1.
 */
public final class Hunter extends Enemy
{
    public Hunter(DeviceCheck l, SpawnPoint p, int x, int y)
    {
        super(l, p, x, y, 1);
        type = 5;
        useTemplate(81);
    }

    void act()
    {
        if (phase == 0)
        {
            velocity.x = velocity.y = 0;
            if (target != null)
            {
                direction = position.x < target.position.x ? 0 : 128;
            }
            return;
        }
        super.act();
    }
}
