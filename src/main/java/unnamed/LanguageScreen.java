/*
 * Lets the player choose the text language from five buttons. The chosen command maps to a
 * language index 0 to 4, which is applied to TextManager, stored in the options and saved. On each
 * entry the screen checks the engine state and sets firstRun. That flag decides whether back keys
 * leave the screen and where a choice leads next.
 */
package unnamed;

public final class LanguageScreen extends BaseScreen implements ButtonListener {

   /**
    * True when the engine state is not 1 on entry; it enables leaving by back key and makes a
    * choice return to the previous screen.
    */
   private boolean firstRun;


   public LanguageScreen(final GameContext context) {
      super(context);
      opaque = true;
   }

   public final boolean isPushedInputBlocker() {
      return true;
   }

   // BaseScreen overrides:

   public final void onEnter() {
      // Any previously focused button is deselected, so only English is selected after each entry.
      if (focus != null) {
         focus.deselect();
      }
      ((Widget)widgets.get("English")).text = TextManager.getText(240, null);
      ((Widget)widgets.get("Fran\u00e7ais")).text = TextManager.getText(62, null);
      ((Widget)widgets.get("ITALIANO")).text = TextManager.getText(73, null);
      ((Widget)widgets.get("DEUTSCH")).text = TextManager.getText(64, null);
      ((Widget)widgets.get("Espa\u00f1ol")).text = TextManager.getText(59, null);
      ((Widget)widgets.get("LANGUAGE")).text = TextManager.getText(75, null);
      final Widget btnEnglish = (Widget)widgets.get("btn_english");
      focus = btnEnglish;
      focus.select();
      // Engine state 1 gives soft key layout 11 and the sound-prompt path; any other state gives
      // layout 2 and the return path.
      if (((GameContext)context).engine.getState() != 1) {
         firstRun = true;
         setSoftKeys(0, 2);
      }
      else {
         firstRun = false;
         setSoftKeys(0, 11);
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
      boolean handled = super.onInput(event);
      // Keys 64 or 524288 on action 1 only go back when the base class left them unhandled and
      // firstRun is set.
      if (!handled && (event.keyCode == 64 || event.keyCode == 524288) && event.action == 1 && firstRun) {
         context.goBack();
         handled = true;
      }
      return handled;
   }

   // ButtonListener implementation:

   public final boolean onCommand(final Widget source, final String command) {
      if (command.startsWith("setlang")) {
         int language;
         // Matching is by suffix; any setlang command without a known suffix falls to index 0, the
         // same as English.
         if (command.endsWith("french")) {
            language = 1;
         }
         else if (command.endsWith("italian")) {
            language = 2;
         }
         else if (command.endsWith("german")) {
            language = 3;
         }
         else if (command.endsWith("spanish")) {
            language = 4;
         }
         else {
            language = 0;
         }
         TextManager.setLanguage(language);
         context.engine.options.languageIndex = language;
         ((GameContext)context).engine.options.save();
         // Rerunning onEnter reloads every label in the newly set language and refocuses English.
         onEnter();
         if (!firstRun) {
            ((GameContext)context).engine.options.save();
            context.focus = null;
            context.showScreen("soundprompt");
         }
         else {
            context.goBack();
         }
         return true;
      }
      return super.onCommand(source, command);
   }
}
