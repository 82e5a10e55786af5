package unnamed;

/** The cutscene screen open over a level. */
public final class Cutscene {

    /** The open cutscene screen; null when none plays. */
    public Object current;
    private final GameContext context;

    Cutscene(final GameContext context) {
        this.context = context;
    }

    public final void play(final String name) {
        context.showScreen(name);
        current = context.screenStack.peek();
    }

    public final boolean isFinished() {
        return current == null;
    }
}
