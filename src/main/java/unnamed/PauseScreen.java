package unnamed;

/**
 * Centred popup modal with RESUME, RESTART, SOUND, VIBRATION, HELP, and EXIT
 * buttons.
 *
 * <p>This screen has two operating modes:
 * <ul>
 *   <li><b>In-level</b> (engine state 3) -- RESUME and RESTART are passed
 *       on to the running level.</li>
 *   <li><b>Otherwise</b> -- RESUME closes the popup, RESTART requests a
 *       restart and closes the popup.</li>
 * </ul>
 *
 * <p>Two confirmation prompts ("RESTART?" and "QUIT") are shown before
 * restarting or exiting.</p>
 *
 * @see GameActivity
 */
public final class PauseScreen extends BaseScreen implements ButtonListener
{
  /**
   * Creates the pause popup screen.
   *
   * @param context parent game context providing access to the engine
   */
  public PauseScreen(GameContext context)
  {
    // In-level behaviour depends on engine state 3. RESUME and RESTART then act on
    // engine.getLevel() and do not close the popup.
    super(context);
  }

  /**
   * Clears the focused widget so that re-entering the screen auto-focuses
   * the RESUME button.
   */
  public final void clearFocus()
  {
    // The next show() selects btn_resume again only because focusWidget is null here.
    this.focus = null;
  }

  // ------------------------------------------------------------------
  // BaseScreen overrides
  // ------------------------------------------------------------------

  /** {@inheritDoc} */
  @Override
  public final void onEnter()
  {
    // Auto-focus the RESUME button on first entry
    if (this.focus == null)
    {
      this.focus = (Widget) this.widgets.get("btn_resume");
      this.focus.select();
    }

    Engine engine = this.context.engine;
    // needsRefresh is only set outside a level. That makes bg_scroller hidden below, so the
    // background appears only while a level is paused.
    if (engine.getState() != 3)
    {
      this.opaque = true;
    }

    // Each label is written to child 0 of its button. Missing buttons are skipped by
    // setButtonLabel.
    String tmpZ = "btn_resume";
    this.setButtonLabel(tmpZ, 145);
    tmpZ = "btn_restart";
    this.setButtonLabel(tmpZ, 143);
    tmpZ = "btn_sound";
    this.setButtonLabel(tmpZ, 211);
    tmpZ = "btn_vibration";
    this.setButtonLabel(tmpZ, 232);
    tmpZ = "btn_help";
    this.setButtonLabel(tmpZ, 69);
    tmpZ = "btn_exit";
    this.setButtonLabel(tmpZ, 138);

    Widget w = (Widget) this.widgets.get("PAUSED");
    w.text = TextManager.getText(121, null);

    w = (Widget) this.widgets.get("restart_text");
    w.text = TextManager.getText(144, null);
    w.refresh();
    w = (Widget) this.widgets.get("RESTART?");
    w.text = TextManager.getText(143, null);
    w = (Widget) this.widgets.get("QUIT");
    w.text = TextManager.getText(138, null);
    w = (Widget) this.widgets.get("quit_text");
    w.text = TextManager.getText(139, null);
    w.refresh();

    // bg_scroller is optional in the layout.
    if (this.widgets.containsKey("bg_scroller"))
    {
      w = (Widget) this.widgets.get("bg_scroller");
      w.visible = !this.opaque;
    }

    // Update sound / vibration labels
    this.refreshSoundLabels();

    // Soft keys: resume
    this.setSoftKeys(0, 1);
    String resumeKey = "resume";
    this.setSoftKeyActions("none", resumeKey, resumeKey);

    super.onEnter();
  }

  /**
   * Assigns a text label to a button widget by looking up the first child
   * of the widget with the given key and replacing its text with the
   * string referenced by {@code resId}.
   *
   * @param key   widget name in the {@code widgets} map
   * @param resId resource-table index of the replacement text
   */
  private void setButtonLabel(String key, int resId)
  {
    // A button that is present must have at least one child, because elementAt(0) is read without
    // checking the size.
    if (this.widgets.containsKey(key))
    {
      Widget imgWidget =
          (Widget) ((Widget) this.widgets.get(key)).items.elementAt(0);
      imgWidget.text = TextManager.getText(resId, null);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onInput(InputEvent e)
  {
    // Only handles input while state is 1.
    if (this.state != 1)
    {
      return false;
    }

    boolean consumed = super.onInput(e);

    // Soft right or back resumes the game
    if ((!consumed)
        && ((e.keyCode == 64) || (e.keyCode == 524288))
        && (e.action == 1))
    {
      Engine engine = this.context.engine;
      // In a level, the back keys resume the level and leave closing to it. Outside a level, the
      // popup closes itself.
      if (engine.getState() == 3)
      {
        engine.getDeviceCheck().resume();
      }
      else
      {
        // Outside a level: play the click if sound is on, then close the popup
        if (engine.options.soundOn)
        {
          engine.playSound(430);
        }
        this.context.goBack();
      }
      consumed = true;
    }
    return consumed;
  }

  /**
   * This popup cannot itself be paused.
   *
   * @return {@code false} always
   */
  @Override
  public final boolean canPause()
  {
    // Returning false keeps the pause popup from being paused on top of itself.
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onCommand(Widget w, String key)
  {
    // EXIT -- return to the menu
    if (key.equals("exit"))
    {
      Engine engine = this.context.engine;
      if (engine.getState() != 3)
      {
        engine.playSound(430);
      }
      // The engine screen is switched before control goes back to the activity menu.
      engine.setState(2);
      ((GameActivity) this.context).returnToMenu();
      return true;
    }

    // RESUME -- close popup and continue
    if (key.equals("resume"))
    {
      Engine engine = this.context.engine;
      if (engine.getState() == 3)
      {
        engine.getDeviceCheck().resume();
      }
      else
      {
        engine.playSound(430);
        this.context.goBack();
      }
      return true;
    }

    // RESTART -- restart the running level, or request a restart
    if (key.equals("restart"))
    {
      Engine engine = this.context.engine;
      if (engine.getState() == 3)
      {
        // No return here. The restart and prompt keys all fall through to super.onButton.
        engine.getDeviceCheck().restartLevel();
      }
      else
      {
        // No running level: close popup and let GameActivity handle the restart
        GameActivity activity = (GameActivity) this.context;
        // StoryIntroScreen.show() reads this flag, rewinds its scroll to the bottom of the screen,
        // and then clears the flag.
        activity.restartRequested = true;
        this.context.goBack();
      }
    }
    else if (key.equals("toggle sound"))
    {
      // Confirmation sound after toggling
      Engine engine = this.context.engine;
      engine.options.toggleSound();
      engine.playSound(433);
      this.refreshSoundLabels();
      return true;
    }
    else if (key.equals("toggle vibration"))
    {
      Engine engine = this.context.engine;
      engine.options.toggleVibration();
      if (engine.options.vibrationOn)
      {
        engine.vibrate();
      }
      this.refreshSoundLabels();
      return true;
    }
    else if (key.equals("show restartprompt"))
    {
      // Soft keys for restart confirmation
      this.setSoftKeys(0, 1);
      String hideKey = "hide restartprompt";
      this.setSoftKeyActions("restart", hideKey, hideKey);
    }
    else if (key.equals("show quitprompt"))
    {
      // Soft keys for quit confirmation
      this.setSoftKeys(0, 1);
      String hideKey = "hide quitprompt";
      this.setSoftKeyActions("exit", hideKey, hideKey);
    }
    else if (key.equals("hide restartprompt") ||
             key.equals("hide quitprompt"))
    {
      // Dismiss the prompt and restore the resume soft keys
      this.setSoftKeys(0, 1);
      String resumeKey = "resume";
      this.setSoftKeyActions("none", resumeKey, resumeKey);
    }
    return super.onCommand(w, key);
  }

  /** Updates the SOUND and VIBRATION toggle button labels. */
  private void refreshSoundLabels()
  {
    Engine engine = this.context.engine;
    OptionsStore opts = engine.options;
    // Both labels are optional, unlike in the main options screen.
    Widget w = (Widget) this.widgets.get("Sound");
    if (w != null)
    {
      int key = opts.soundOn ? 213 : 212;
      w.text = TextManager.getText(key, null);
    }
    w = (Widget) this.widgets.get("Vibration");
    if (w != null)
    {
      int key = opts.vibrationOn ? 234 : 233;
      w.text = TextManager.getText(key, null);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void update(int elapsedMs)
  {
    super.update(elapsedMs);
  }
}
