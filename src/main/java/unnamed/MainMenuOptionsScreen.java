package unnamed;

/**
 * Options submenu listing SOUND state, VIBRATION state, LANGUAGE selection,
 * and a RESET GAME prompt.
 *
 * <p>Sound and vibration toggles immediately update the engine options.
 * The reset prompt resets the saved progress and the options.</p>
 */
public final class MainMenuOptionsScreen extends BaseScreen implements ButtonListener
{
  /**
   * Creates the options screen.
   *
   * @param context parent game context
   */
  public MainMenuOptionsScreen(GameContext context)
  {
    // The layout must contain OPTIONS, RESET GAME, RESET GAME?, reset_prompt_text, SOUND,
    // VIBRATION and sound_btn, because show() dereferences them without null checks. LANGUAGE is
    // the only optional widget.
    super(context);
  }

  /** {@inheritDoc} */
  @Override
  public final void onEnter()
  {
    // Static text labels
    Widget w = (Widget) this.widgets.get("OPTIONS");
    w.text = TextManager.getText(120, null);

    // Toggle labels
    this.refreshSoundButtons();

    // Menu button labels
    w = (Widget) this.widgets.get("RESET GAME");
    w.text = TextManager.getText(140, null);
    w = (Widget) this.widgets.get("RESET GAME?");
    w.text = TextManager.getText(140, null);
    w = (Widget) this.widgets.get("reset_prompt_text");
    w.text = TextManager.getText(142, null);
    // The prompt body is laid out again after its text changes. The title labels are not re-laid
    // out.
    w.refresh();
    w = (Widget) this.widgets.get("LANGUAGE");
    if (w != null)
    {
      w.text = TextManager.getText(75, null);
    }

    // Soft keys: back only
    this.setSoftKeys(0, 2);
    // These soft keys must match the defaults restored by "hide resetprompt" and by a reset.
    String backKey = "back";
    this.setSoftKeyActions("none", backKey, backKey);

    // Auto-focus sound button
    if (this.focus == null)
    {
      // Focus is only assigned when nothing holds it, so coming back to this screen keeps the last
      // focused widget.
      this.focus = (Widget) this.widgets.get("sound_btn");
      this.focus.select();
    }

    // Set before super.show() so that the base show sees the refresh request.
    this.opaque = true;
    super.onEnter();
  }

  /** {@inheritDoc} */
  @Override
  public final void update(int elapsedMs)
  {
    super.update(elapsedMs);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onInput(InputEvent e)
  {
    // Input is ignored unless state is 1. A false return leaves the event to other handlers.
    if (this.state != 1)
    {
      return false;
    }

    boolean consumed = super.onInput(e);

    // Right soft key returns to parent menu
    if (!consumed && e.keyCode == 64 && e.action == 1)
    {
      this.context.goBack();
      consumed = true;
    }
    return consumed;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onCommand(Widget b, String key)
  {
    // The toggle branches return true without reaching super.onButton. The other keys below fall
    // through to it.
    if (key.equals("toggle sound"))
    {
      OptionsStore opts = ((GameContext) this.context).engine.options;
      opts.toggleSound();

      // The engine sound follows the new setting. A click plays when sound is turned on, and any
      // playing sound stops when it is turned off.
      if (opts.soundOn)
      {
        ((GameContext) this.context).engine.playSound(430);
      }
      else
      {
        this.context.engine.stopMusic();
      }

      this.refreshSoundButtons();
      return true;
    }

    if (key.equals("toggle vibration"))
    {
      OptionsStore opts = ((GameContext) this.context).engine.options;
      opts.toggleVibration();

      if (opts.vibrationOn)
      {
        ((GameContext) this.context).engine.vibrate();
      }

      this.refreshSoundButtons();
      return true;
    }

    if (key.equals("show language"))
    {
      this.context.showScreen("language");
    }
    else if (key.equals("show resetprompt"))
    {
      // Soft keys for the reset confirmation
      this.setSoftKeys(0, 1);
      String hideKey = "hide resetprompt";
      this.setSoftKeyActions("reset,hide resetprompt", hideKey, hideKey);
    }
    else if (key.equals("hide resetprompt"))
    {
      // Back to the default soft keys
      this.setSoftKeys(0, 2);
      String backKey = "back";
      this.setSoftKeyActions("none", backKey, backKey);
    }
    else if (key.equals("reset"))
    {
      // Reset saved progress and options, then persist
      HighScores scores = ((GameContext) this.context).engine.highScores;
      // Scores are reset, then the table is cleared, then the result is saved. Options are handled
      // the same way after that, so both are persisted by the time the labels are refreshed.
      scores.resetToDefaults();
      scores.clearTable();
      scores.save();

      OptionsStore opts = ((GameContext) this.context).engine.options;
      opts.resetDefaults();
      opts.save();

      // The engine sound is matched to the default sound setting that the reset just restored.
      if (opts.soundOn)
      {
        ((GameContext) this.context).engine.playSound(430);
      }
      else
      {
        this.context.engine.stopMusic();
      }

      this.refreshSoundButtons();

      String backKey = "back";
      this.setSoftKeyActions("none", backKey, backKey);
    }
    return super.onCommand(b, key);
  }

  /** Updates the sound and vibration toggle labels. */
  private void refreshSoundButtons()
  {
    OptionsStore opts = ((GameContext) this.context).engine.options;

    Widget w = (Widget) this.widgets.get("SOUND");
    int key = opts.soundOn ? 213 : 212;
    w.text = TextManager.getText(key, null);

    w = (Widget) this.widgets.get("VIBRATION");
    key = opts.vibrationOn ? 234 : 233;
    w.text = TextManager.getText(key, null);
  }
}
