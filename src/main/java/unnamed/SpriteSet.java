package unnamed;

import java.util.Vector;

/**
 * Named animations that belong together; an Animator plays them in the order they were added.
 */
public final class SpriteSet
{
    final Vector animations = new Vector();

    /** The id and the names label the art for a reader; drawing uses the order of addition. */
    public SpriteSet(int id)
    {
    }

    public final void addAnimation(String name, Animation animation)
    {
        animations.addElement(animation);
    }
}
