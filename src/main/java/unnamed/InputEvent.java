package unnamed;

/** A key press (action 0) or release (action 1) as a key bit (Engine.isKeyDown bits). */
public final class InputEvent {

    public int keyCode;
    public int action;

    public InputEvent(final int keyCode, final int action) {
        this.keyCode = keyCode;
        this.action = action;
    }
}
