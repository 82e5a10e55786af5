package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Prompt asking whether sound should be enabled.
 *
 * <p>A hidden key sequence (4, 1, 2, 8, 1, 8) is also monitored;
 * entering it, or selecting the "frame" widget, sets a flag that makes
 * the screen draw an extra line of text.</p>
 */
public final class SoundPromptScreen extends BaseScreen implements ButtonListener
{
  /** Recent key codes for sequence detection. */
  private Vector inputHistory;

  /** The sequence that must be entered to set the flag. */
  private int[] unlockSequence;

  /** Text drawn once the flag is set. */
  private TextString soundPromptText;

  /** {@code true} once the sequence was entered or the frame was selected. */
  private boolean soundPromptDone;

  /**
   * Creates the sound-prompt screen.
   *
   * @param context parent game context
   */
  public SoundPromptScreen(GameContext context)
  {
    super(context);
    this.opaque = true;
    // Holds at most the last 6 key codes, oldest first.
    this.inputHistory = new Vector();
    this.unlockSequence = new int[] { 4, 1, 2, 8, 1, 8 };
    this.soundPromptText = TextManager.getText(66, null);
    this.soundPromptDone = false;
  }

  /** {@inheritDoc} */
  @Override
  public final void onEnter()
  {
    Widget w = (Widget) this.widgets.get("soundprompt_text");
    w.text = TextManager.getText(214, null);
    w.refresh();

    w = (Widget) this.widgets.get("SOUND");
    w.text = TextManager.getText(211, null);

    // Soft keys: enable / disable sound
    this.setSoftKeys(0, 1);
    String disableKey = "disable_sound";
    this.setSoftKeyActions("enable_sound", disableKey, disableKey);

    super.onEnter();
  }

  /**
   * This sub-screen does not allow pausing.
   *
   * @return {@code false} always
   */
  @Override
  public final boolean canPause()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onInput(InputEvent e)
  {
    if (this.state != 1)
    {
      return false;
    }

    // Only action 1 events are handled, and every such key is recorded, including the keys that
    // enable or disable sound.
    if (e.action == 1)
    {
      // Key codes 32 and 16 enable sound
      if ((e.keyCode == 32) || (e.keyCode == 16))
      {
        ((GameContext) this.context).engine.options.soundOn = true;
        ((GameContext) this.context).engine.saveSettings();
      }
      // Key code 64 disables sound
      else if (e.keyCode == 64)
      {
        ((GameContext) this.context).engine.options.soundOn = false;
        ((GameContext) this.context).engine.saveSettings();
      }

      // Recording stops once the flag is set, so the match is made at most once.
      if (!this.soundPromptDone)
      {
        // Record the key code
        this.inputHistory.addElement(new Integer(e.keyCode));

        // Trim to the last 6 entries
        while (this.inputHistory.size() > 6)
        {
          this.inputHistory.removeElementAt(0);
        }

        // Check if the full sequence has been entered
        boolean match = false;
        // History is compared oldest to newest against unlockSequence. For example, keys 9, 4, 1,
        // 2, 8, 1, 8 trim to 4, 1, 2, 8, 1, 8 and match.
        if (this.inputHistory.size() >= 6)
        {
          match = true;
          for (int i = 0; i < 6; i++)
          {
            Integer key = (Integer) this.inputHistory.elementAt(i);
            if (key.intValue() != this.unlockSequence[i])
            {
              match = false;
              break;
            }
          }
        }

        if (match)
        {
          // The redraw request makes the overlay appear without waiting for another change.
          this.soundPromptDone = true;
          ((GameContext) this.context).engine.needsRedraw = true;
        }
      }
    }

    return super.onInput(e);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onCommand(Widget b, String key)
  {
    if (key.equals("enable_sound"))
    {
      ((GameContext) this.context).engine.options.soundOn = true;
      ((GameContext) this.context).engine.saveSettings();
    }
    else if (key.equals("disable_sound"))
    {
      ((GameContext) this.context).engine.options.soundOn = false;
      ((GameContext) this.context).engine.saveSettings();
    }
    else if ((b != null) && (b.name.equals("frame")))
    {
      this.soundPromptDone = true;
      ((GameContext) this.context).engine.needsRedraw = true;
    }
    return super.onCommand(b, key);
  }

  /** {@inheritDoc} */
  @Override
  public final void render(Graphics surface, int sx, int sy, int alpha)
  {
    super.render(surface, sx, sy, alpha);

    // Overlay the text centred horizontally at 1/4 screen height
    if (this.soundPromptDone)
    {
      // The x position is half the width, for example 240 gives 120. The y position is a quarter
      // of the height, for example 320 gives 80.
      TextManager.drawText(this.soundPromptText,
          ((GameContext) this.context).engine.screenWidth >> 1,
          (((GameContext) this.context).engine.screenHeight / 4), 33);
    }
  }
}
