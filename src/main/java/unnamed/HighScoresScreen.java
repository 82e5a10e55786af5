/*
 * Shows the high-score table for one of 14 levels (index 0 to 13) and pages through them with the
 * next_level and prev_level commands. Two score-group widgets alternate by the parity of the level
 * index, so one is filled and shown while the other is hidden. The back key leaves the screen. The
 * confirm keys open a reset prompt, and confirming it clears and saves the score table and then
 * redraws the selected group. Soft keys switch between a normal layout and a prompt layout in both
 * onInput and onCommand.
 */
package unnamed;

import java.util.Vector;

public final class HighScoresScreen extends BaseScreen implements ButtonListener {

   /**
    * Level whose scores are shown, kept in 0..13; its parity picks the visible group and it is not
    * reset in onEnter.
    */
   private int levelIndex;


   public HighScoresScreen(final GameContext context) {
      super(context);
      opaque = true;
      levelIndex = 0;
   }

   // ButtonListener implementation:

   public final boolean onCommand(final Widget source, final String command) {
      if (command.equals("next_level")) {
         // The increment only runs when the index is below 13, and its result is then at least 1,
         // so dirty is just "was below 13"; at 13 nothing is redrawn but the arrows are still
         // refreshed.
         final boolean dirty = levelIndex < 13 && ++levelIndex != 0;
         if (dirty) {
            // Both groups' level mask gets frame 7 on forward moves and frame 10 on backward moves
            // before the new group is filled.
            setLevelMask(7);
            updateScoreGroups();
         }
         updateArrows();
      }
      else if (command.equals("prev_level")) {
         // Mirrors next_level: the decrement only runs above 0 and then leaves a value of at least
         // 0, so at level 0 nothing changes.
         final boolean dirty = levelIndex > 0 && --levelIndex >= 0;
         if (dirty) {
            setLevelMask(10);
            updateScoreGroups();
         }
         updateArrows();
      }
      else if (command.equals("confirm_reset_scores")) {
         context.engine.highScores.clearTable();
         context.engine.highScores.save();
         Widget group;
         // After a reset, the group whose selected flag is set is redrawn, and group 2 is used
         // whenever group 1 is not selected.
         final Widget g1 = (Widget)widgets.get("Scores group 1");
         final Widget g2 = (Widget)widgets.get("Scores group 2");
         if (g1.selected) {
            group = g1;
         }
         else {
            group = g2;
         }
         showScores(group);
         setSoftKeys(8, 2);
      }
      else if (command.equals("hide reset_scores_prompt")) {
         setSoftKeys(8, 2);
         final String back = "back";
         setSoftKeyActions("show reset_scores_prompt", back, back);
      }
      else if (command.equals("show reset_scores_prompt")) {
         setSoftKeys(0, 1);
         final String hideResetPrompt = "hide reset_scores_prompt";
         setSoftKeyActions("confirm_reset_scores,hide reset_scores_prompt", hideResetPrompt, hideResetPrompt);
      }
      // Every command, recognised or not, is also passed to the base class, whose result is
      // returned.
      return super.onCommand(source, command);
   }

   // BaseScreen overrides:

   public final void onEnter() {
      setSoftKeys(8, 2);
      final String back = "back";
      setSoftKeyActions("show reset_scores_prompt", back, back);
      // The arrows widget takes focus so left and right input reach it.
      final Widget arrows = (Widget)widgets.get("arrows");
      focus = arrows;
      focus.select();
      Widget label = (Widget)widgets.get("HIGH SCORES");
      label.text = TextManager.getText(70, null);
      (label = (Widget)widgets.get("RESET SCORES?")).text = TextManager.getText(141, null);
      label.refresh();
      // Entry always fills group 1, using whatever levelIndex was left from the last visit.
      showScores((Widget)widgets.get("Scores group 1"));
      updateArrows();
      super.onEnter();
   }

   public final boolean onInput(final InputEvent event) {
      if (state != 1) {
         return false;
      }
      final Widget arrowLeft = (Widget)widgets.get("arrow_l");
      final Widget arrowRight = (Widget)widgets.get("arrow_r");
      // Keys 4 and 8 switch the matching arrow to frame 1 while action is 0 and back to 0
      // otherwise, before the base class sees the event.
      if (event.keyCode == 4) {
         BaseScreen.setFrame(arrowLeft, (event.action == 0) ? 1 : 0);
      }
      if (event.keyCode == 8) {
         BaseScreen.setFrame(arrowRight, (event.action == 0) ? 1 : 0);
      }
      if (super.onInput(event)) {
         return true;
      }
      // Key 64 on action 1 only leaves the screen if the base class did not consume it.
      if (event.keyCode == 64 && event.action == 1) {
         context.goBack();
         return true;
      }
      // Only keys 32 or 16 on action 1 open the reset prompt, and not when the prompt already has
      // focus; any other input falls out as unhandled.
      if (event.keyCode != 32 && event.keyCode != 16 || event.action != 1 || widgets.get("reset_scores_prompt") == focus) {
         return false;
      }
      showPrompt("reset_scores_prompt");
      setSoftKeys(0, 1);
      final String hideResetPrompt = "hide reset_scores_prompt";
      setSoftKeyActions("confirm_reset_scores,hide reset_scores_prompt", hideResetPrompt, hideResetPrompt);
      return true;
   }

   // Private methods:

   private void showScores(final Widget scoreGroup) {
      Widget label;
      // The level-name label may sit inside a "level mask" child or directly in the group, and
      // both layouts are accepted.
      if (scoreGroup.children.containsKey("level mask")) {
         label = (Widget)((Widget)scoreGroup.children.get("level mask")).children.get("LEVEL NAME");
      }
      else {
         label = (Widget)scoreGroup.children.get("LEVEL NAME");
      }
      label.text = TextManager.getText(Events.levelTextIds[levelIndex], null);
      label.refresh();
      final Vector labels = ((Widget)scoreGroup.children.get("scores")).items;
      for (int i = 0; i < labels.size(); ++i) {
         final Widget scoreLabel = (Widget)labels.elementAt(i);
         // Each row reads "n. score" with n counted from 1; row 0 with score 1500 gives "1. 1500".
         // The row count comes from the widget, so scoreTable[levelIndex] needs at least that many
         // entries.
         scoreLabel.text = new TextString(new StringBuffer().append(i + 1).append(". ").append(context.engine.highScores.scoreTable[levelIndex][i]).toString());
      }
   }

   private void updateScoreGroups() {
      final Widget group1 = (Widget)widgets.get("Scores group 1");
      final Widget group2 = (Widget)widgets.get("Scores group 2");
      // Odd levels use group 2 and even levels use group 1; level 3 shows group 2 and hides group
      // 1.
      if ((levelIndex & 0x1) != 0x0) {
         showScores(group2);
         group2.show();
         group1.hide();
      }
      else {
         showScores(group1);
         group1.show();
         group2.hide();
      }
   }

   private void updateArrows() {
      final Widget arrowLeft = (Widget)widgets.get("arrow_l");
      final Widget arrowRight = (Widget)widgets.get("arrow_r");
      // The left arrow hides at level 0 and the right at 13; both frames go back to 0, clearing
      // any pressed look set in onInput.
      BaseScreen.setVisible(arrowLeft, levelIndex != 0);
      BaseScreen.setVisible(arrowRight, levelIndex != 13);
      BaseScreen.setFrame(arrowRight, 0);
      BaseScreen.setFrame(arrowLeft, 0);
   }

   private void setLevelMask(final int mask) {
      final Widget group1 = (Widget)widgets.get("Scores group 1");
      final Widget group2 = (Widget)widgets.get("Scores group 2");
      final Widget levelMask1 = (Widget)group1.children.get("level mask");
      // The mask goes into frame and nextFrame of both groups, so the hidden group already carries
      // it when shown; both groups must have a "level mask" child here.
      final short frame = (short)mask;
      levelMask1.frame = frame;
      levelMask1.nextFrame = frame;
      final Widget levelMask2 = (Widget)group2.children.get("level mask");
      levelMask2.frame = frame;
      levelMask2.nextFrame = frame;
   }
}
