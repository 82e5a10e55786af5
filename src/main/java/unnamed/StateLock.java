package unnamed;

/** Locks on the shop's state; this build has none, so play is never locked nor unlocked early. */
public final class StateLock {

    private StateLock() {
    }

    public static boolean isLocked() {
        return false;
    }

    public static boolean isUnlocked() {
        return false;
    }
}
