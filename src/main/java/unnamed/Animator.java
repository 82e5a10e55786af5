package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence at a time over the animations of its sprite sets; the first animation sets
 * the pace.
 */
public final class Animator
{
    /** Where the owner wants it drawn (fixed point); kept by the owner. */
    Point position = new Point();
    boolean playing;
    /** The sequence being played. */
    int sequence;

    private final Vector animations = new Vector();
    private int step;
    private int loops;
    private int next;
    private long clock;

    /** The key names the set for a reader; sets play in the order added. */
    public final void add(int key, SpriteSet set)
    {
        add(set);
    }

    public final void add(SpriteSet set)
    {
        for (int i = 0; i < set.animations.size(); i++)
        {
            animations.addElement(set.animations.elementAt(i));
        }
    }

    /** Shares the animations of another animator, with a play state of its own. */
    public final void load(Animator from)
    {
        for (int i = 0; i < from.animations.size(); i++)
        {
            animations.addElement(from.animations.elementAt(i));
        }
    }

    /**
     * Starts sequence anim: loops 1 plays it once and then plays next on repeat (-1 stops);
     * other values repeat it.
     */
    public final void play(int anim, int loops, int next)
    {
        sequence = anim;
        this.loops = loops;
        this.next = next;
        step = 0;
        clock = 0;
        playing = animations.size() > 0;
    }

    /** Advances by ms milliseconds; the hint is not needed. */
    public final void update(long ms, int hint)
    {
        if (!playing)
        {
            return;
        }
        final Animation a = (Animation) animations.elementAt(0);
        final int length = frames(a).length;
        clock += ms;
        while (clock >= a.frameTime)
        {
            clock -= a.frameTime;
            if (++step < length)
            {
                continue;
            }
            if (loops != 1)
            {
                step = 0;
            }
            else if (next >= 0)
            {
                play(next, 2, -1);
                return;
            }
            else
            {
                step = length - 1;
                playing = false;
                return;
            }
        }
    }

    public final void render(Graphics g, int x, int y, int anchor)
    {
        drawAnimation(g, 0, x, y, anchor, 0);
    }

    /**
     * Draws the current frame of animation anim (the last one if there are fewer); orient 0 is
     * plain, 2 mirrored.
     */
    public final void drawAnimation(Graphics g, int anim, int x, int y, int anchor, int orient)
    {
        if (animations.size() == 0)
        {
            return;
        }
        final Animation a = (Animation) animations.elementAt(Math.min(anim, animations.size() - 1));
        final int[] seq = frames(a);
        a.draw(g, seq[step % seq.length], x, y, anchor, orient);
    }

    private int[] frames(Animation a)
    {
        return a.sequences[sequence % a.sequences.length];
    }
}
