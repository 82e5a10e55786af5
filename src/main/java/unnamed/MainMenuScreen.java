/*
 * Fills the main menu labels, sets the soft keys and focus, and routes the menu commands. play
 * goes to the hub when saved progress exists, or else sets the level to 0 and shows the story
 * intro. The back key and "show exitprompt" switch the soft keys to the exit prompt, and "hide
 * exitprompt" restores the normal layout. loadFonts decodes and caches one font the first time it
 * is called.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen implements ButtonListener {

   public MainMenuScreen(final GameContext context) {
      super(context);
   }

   // BaseScreen overrides:

   public final void onEnter() {
      // setLabel writes into the first item of each button and skips buttons that the layout does
      // not contain.
      this.setLabel("newgame_btn", 122);
      this.setLabel("moregames_btn", 97);
      this.setLabel("options_btn", 120);
      this.setLabel("helpabout_btn", 69);
      this.setLabel("highscore_btn", 70);
      this.setLabel("exit_btn", 60);
      Widget label = (Widget)widgets.get("exit_prompt_text");
      label.text = TextManager.getText(61, null);
      label.refresh();
      label = (Widget)widgets.get("EXIT GAME?");
      label.text = TextManager.getText(60, null);

      opaque = true;
      setSoftKeys(0, 3);
      final String showExitPrompt = "show exitprompt";
      setSoftKeyActions("play", showExitPrompt, showExitPrompt);
      if (widgets.containsKey("title")) {
         label = (Widget)widgets.get("title");
         label.text = TextManager.getText(241, null);
         label.refresh();
      }
      // Focus survives re-entry, so only the first visit selects the new-game button.
      if (focus == null) {
         focus = (Widget)widgets.get("newgame_btn");
         focus.select();
      }
      super.onEnter();
   }

   public final void update(final int msSinceLastUpdate) {
      super.update(msSinceLastUpdate);
   }

   public final boolean onInput(final InputEvent event) {
      if (state != 1) {
         return false;
      }
      boolean handled = false;
      handled |= super.onInput(event);
      // The back key opens the exit prompt only when the base class left it unhandled; if the
      // prompt is already selected the key is still consumed.
      if (event.keyCode == 64 && event.action == 1 && !handled) {
         final Widget exitPrompt = (Widget)widgets.get("exitprompt");
         if (!exitPrompt.selected) {
            showPrompt(exitPrompt.name);
            setSoftKeys(0, 1);
            final String hideExitPrompt = "hide exitprompt";
            setSoftKeyActions("exit", hideExitPrompt, hideExitPrompt);
         }
         handled = true;
      }
      return handled;
   }

   // ButtonListener implementation:

   public final boolean onCommand(final Widget source, final String command) {
      if (command.equals("play")) {
         // A level of -1 or below counts as no progress; the first play sets it to 0 and shows the
         // intro, so later plays go to the hub.
         if (context.engine.highScores.level >= 0) {
            context.showScreen("hub");
         }
         else {
            context.engine.highScores.level = 0;
            context.showScreen("story_intro");
         }
      }
      else if (command.equals("exit")) {
         AppProperties.exit();
      }
      else if (command.equals("show exitprompt")) {
         setSoftKeys(0, 1);
         final String hideExitPrompt = "hide exitprompt";
         setSoftKeyActions("exit", hideExitPrompt, hideExitPrompt);
      }
      else if (command.equals("hide exitprompt")) {
         setSoftKeys(0, 3);
         final String showExitPrompt = "show exitprompt";
         setSoftKeyActions("play", showExitPrompt, showExitPrompt);
      }
      return super.onCommand(source, command);
   }

   public final void loadFonts() {
      // The key check keeps repeat calls from decoding the font again.
      if (!context.fonts.containsKey("fnt_med_green")) {
         final byte[] utfFont = ImageLoader.readBytes(419);
         final Image fd = ImageLoader.loadVariant(420, 421);
         final Font f = new Font(TextManager.decodeFont(fd, utfFont));
         context.fonts.put("fnt_med_green", new FontEntry(f, fd));
      }
   }

   private void setLabel(final String name, final int index) {
      // Missing widgets are skipped; an existing button must have at least one item.
      if (widgets.containsKey(name)) {
         ((Widget)((Widget)widgets.get(name)).items.elementAt(0)).text = TextManager.getText(index, null);
      }
   }
}
