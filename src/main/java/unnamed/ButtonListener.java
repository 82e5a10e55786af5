package unnamed;

/** Receives the command strings that widgets and soft keys fire. */
public interface ButtonListener {

    /** Handles a command; the source is null for soft keys. Returns true if it was handled. */
    boolean onCommand(Widget source, String command);
}
