package unnamed;

import javax.microedition.midlet.MIDlet;

/** The running MIDlet's properties, and leaving it. */
public final class AppProperties {

    static MIDlet midlet;

    private AppProperties() {
    }

    /**
     * The MIDlet property; when the host has no descriptor (started by class name), the one of
     * the shipped /app.jad.
     */
    public static String get(final String key) {
        final String value = midlet.getAppProperty(key);
        if (value != null) {
            return value;
        }
        final String jad = TextManager.readText("/app.jad");
        final int at = jad.indexOf(key + ":");
        if (at < 0) {
            return null;
        }
        final int end = jad.indexOf('\n', at);
        return jad.substring(at + key.length() + 1, end < 0 ? jad.length() : end).trim();
    }

    public static void exit() {
        ((GameActivity)midlet).destroyApp(true);
        midlet.notifyDestroyed();
    }
}
