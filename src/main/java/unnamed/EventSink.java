package unnamed;

/**
 * Hands level events to the level's onEvent hook.
 */
public final class EventSink
{
    private final DeviceCheck level;

    public EventSink(DeviceCheck level)
    {
        this.level = level;
    }

    public final void dispatch(LevelEvent e)
    {
        level.onEvent(e.frame, e.time);
    }
}
