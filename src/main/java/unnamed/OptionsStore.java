package unnamed;

/** The player's options, saved as Storage record 1. */
public final class OptionsStore {

    /** 0..4; -1 until the player chooses. */
    public int languageIndex;
    public boolean soundOn;
    public boolean vibrationOn;

    public OptionsStore() {
        resetDefaults();
    }

    public final void toggleSound() {
        soundOn = !soundOn;
        save();
    }

    public final void toggleVibration() {
        vibrationOn = !vibrationOn;
        save();
    }

    /** The first-launch values. */
    public final void resetDefaults() {
        languageIndex = -1;
        soundOn = true;
        vibrationOn = true;
    }

    public final void save() {
        Storage.save(1, new byte[] { (byte)languageIndex, (byte)(soundOn ? 1 : 0), (byte)(vibrationOn ? 1 : 0) });
    }

    /** Reads the saved options, if any. */
    final void load() {
        final byte[] data = Storage.load(1);
        if (data != null) {
            languageIndex = data[0];
            soundOn = data[1] != 0;
            vibrationOn = data[2] != 0;
        }
    }
}
