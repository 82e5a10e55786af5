package unnamed;

/** One line of a cutscene: the text, the box it shows in, the speaker's picture and a camera cue. */
public final class ScriptLine
{
    /** 0 top box, 1 bottom box, other = narrator box. */
    public final int box;
    /** Speaker portrait 0 to 7 (unused in the narrator box). */
    public final int picture;
    /** Text id. */
    public final int text;
    /** Camera cue for the level; 0 = none. */
    public final int cue;

    /** A narrator line. */
    public ScriptLine(int text)
    {
        this(0, text, 2, 0);
    }

    public ScriptLine(int picture, int text, int box)
    {
        this(picture, text, box, 0);
    }

    public ScriptLine(int picture, int text, int box, int cue)
    {
        this.picture = picture;
        this.text = text;
        this.box = box;
        this.cue = cue;
    }
}
