/*
 * Plays a cutscene script chosen by DeviceCheck.subState: a list of ScriptLine steps shown one at
 * a time in a top, bottom or narrator text box. Advancing or skipping goes through DeviceCheck.
 * When advanceStep returns true the scene stops there; otherwise the next line is shown, up to the
 * last. render blacks out the screen behind the boxes for some scripts.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class StoryScene extends BaseScreen implements ButtonListener
{
    /**
     * Lines built for the current subState in onEnter.
     */
    private Vector steps;
    /**
     * The list that is read and handed to DeviceCheck; onEnter points it at steps.
     */
    private Vector activeSteps;
    /**
     * Index of the line on screen; starts at -1 because showStep increments before reading.
     */
    private int stepIndex;

    public StoryScene(GameContext gameContext) {
        super(gameContext);
    }

    public final void onEnter() {
        this.setSoftKeys(4, 10);
        this.setSoftKeyActions("update", "fastforward", "fastforward");
        this.stepIndex = -1;
        final int stage = this.context.engine.getDeviceCheck().subState;
        this.steps = new Vector();
        // Each listed subState adds at least one line, which the showStep call after the switch
        // needs.
        switch (stage) {
            case 0: {
                this.steps.addElement(new ScriptLine(36));
                this.steps.addElement(new ScriptLine(3, 77, 0));
                this.steps.addElement(new ScriptLine(0, 110, 1));
                break;
            }
            case 1: {
                this.steps.addElement(new ScriptLine(0, 156, 1));
                break;
            }
            case 2: {
                this.steps.addElement(new ScriptLine(3, 78, 0));
                this.steps.addElement(new ScriptLine(0, 112, 1));
                this.steps.addElement(new ScriptLine(0, 113, 1));
                break;
            }
            case 3: {
                this.steps.addElement(new ScriptLine(37));
                break;
            }
            case 4: {
                this.steps.addElement(new ScriptLine(0, 114, 1));
                this.steps.addElement(new ScriptLine(6, 165, 0));
                break;
            }
            case 6: {
                this.steps.addElement(new ScriptLine(94));
                this.steps.addElement(new ScriptLine(0, 115, 0));
                this.steps.addElement(new ScriptLine(0, 116, 0));
                this.steps.addElement(new ScriptLine(1, 24, 1));
                break;
            }
            case 7: {
                this.steps.addElement(new ScriptLine(96));
                break;
            }
            case 8: {
                this.steps.addElement(new ScriptLine(0, 117, 1, 3));
                this.steps.addElement(new ScriptLine(3, 79, 0));
                this.steps.addElement(new ScriptLine(0, 118, 1));
                this.steps.addElement(new ScriptLine(95));
                this.steps.addElement(new ScriptLine(5, 157, 0));
                this.steps.addElement(new ScriptLine(0, 100, 1));
                break;
            }
            case 9: {
                this.steps.addElement(new ScriptLine(16));
                this.steps.addElement(new ScriptLine(2, 147, 0));
                this.steps.addElement(new ScriptLine(5, 158, 1));
                this.steps.addElement(new ScriptLine(2, 148, 0));
                this.steps.addElement(new ScriptLine(1, 24, 1));
                this.steps.addElement(new ScriptLine(15));
                break;
            }
            case 10: {
                this.steps.addElement(new ScriptLine(2, 149, 0));
                break;
            }
            case 11: {
                this.steps.addElement(new ScriptLine(0, 101, 1));
                this.steps.addElement(new ScriptLine(4, 71, 0));
                this.steps.addElement(new ScriptLine(17));
                this.steps.addElement(new ScriptLine(4, 72, 0));
                this.steps.addElement(new ScriptLine(0, 102, 1));
                this.steps.addElement(new ScriptLine(5, 159, 0));
                break;
            }
            case 12: {
                this.steps.addElement(new ScriptLine(54));
                this.steps.addElement(new ScriptLine(0, 103, 1));
                this.steps.addElement(new ScriptLine(3, 80, 0));
                break;
            }
            case 13: {
                this.steps.addElement(new ScriptLine(55));
                break;
            }
            case 14: {
                this.steps.addElement(new ScriptLine(56));
                break;
            }
            case 15: {
                this.steps.addElement(new ScriptLine(0, 104, 1));
                this.steps.addElement(new ScriptLine(5, 160, 0, 1));
                this.steps.addElement(new ScriptLine(5, 161, 0, 2));
                break;
            }
            case 17: {
                this.steps.addElement(new ScriptLine(40));
                this.steps.addElement(new ScriptLine(0, 106, 0));
                this.steps.addElement(new ScriptLine(2, 150, 1));
                this.steps.addElement(new ScriptLine(3, 81, 0));
                this.steps.addElement(new ScriptLine(1, 24, 1));
                break;
            }
            case 18: {
                this.steps.addElement(new ScriptLine(41));
                break;
            }
            case 19: {
                this.steps.addElement(new ScriptLine(42));
                break;
            }
            case 20: {
                this.steps.addElement(new ScriptLine(6, 166, 0));
                this.steps.addElement(new ScriptLine(0, 107, 1));
                break;
            }
            case 23: {
                this.steps.addElement(new ScriptLine(43));
                break;
            }
            case 24: {
                this.steps.addElement(new ScriptLine(0, 109, 1, 1));
                this.steps.addElement(new ScriptLine(5, 164, 0, 1));
                break;
            }
            case 25: {
                this.steps.addElement(new ScriptLine(7, 87, 0, 1));
                break;
            }
            case 28: {
                this.steps.addElement(new ScriptLine(0, 111, 1));
                this.steps.addElement(new ScriptLine(0, 119, 1, 3));
                this.steps.addElement(new ScriptLine(215));
                break;
            }
        }
        this.activeSteps = this.steps;
        this.showStep();
        final DeviceCheck deviceCheck = ((GameContext)this.context).engine.getDeviceCheck();
        // DeviceCheck gets the index and list after the first line is shown, so it starts from
        // step 0.
        deviceCheck.setSteps(this.stepIndex, this.activeSteps);
    }

    public final boolean onInput(final InputEvent inputEvent) {
        if (!this.isActive()) {
            return false;
        }
        // Acts on key release only: 64 and 524288 skip through DeviceCheck, 32 and 16 advance.
        if ((inputEvent.keyCode == 32 || inputEvent.keyCode == 16 || inputEvent.keyCode == 64 || inputEvent.keyCode == 524288) && inputEvent.action == 1) {
            if (inputEvent.keyCode == 64 || inputEvent.keyCode == 524288) {
                final DeviceCheck deviceCheck = ((GameContext)this.context).engine.getDeviceCheck();
                final int stepIndex = this.stepIndex;
                deviceCheck.skipStep(stepIndex);
                return true;
            }
            final DeviceCheck deviceCheck2 = ((GameContext)this.context).engine.getDeviceCheck();
            final int stepIndex2 = this.stepIndex;
            final Vector vector = this.activeSteps;
            // A true result means DeviceCheck handled the advance, so no new line is shown.
            if (deviceCheck2.advanceStep(stepIndex2, vector)) {
                return true;
            }
            // Stops at the last line, so showStep never reads past the end.
            if (this.stepIndex != this.activeSteps.size() - 1) {
                this.showStep();
            }
            return true;
        }
        return super.onInput(inputEvent);
    }

    public final boolean onCommand(final Widget widget, final String s) {
        if (s.equals("update")) {
            final DeviceCheck deviceCheck = ((GameContext)this.context).engine.getDeviceCheck();
            final int stepIndex = this.stepIndex;
            final Vector vector = this.activeSteps;
            if (deviceCheck.advanceStep(stepIndex, vector)) {
                return true;
            }
            // Same end-of-script check as in onInput, so the last line stays on screen.
            if (this.stepIndex < this.activeSteps.size() - 1) {
                this.showStep();
            }
        }
        else if (s.equals("fastforward")) {
            final DeviceCheck deviceCheck2 = ((GameContext)this.context).engine.getDeviceCheck();
            final int stepIndex2 = this.stepIndex;
            deviceCheck2.skipStep(stepIndex2);
            return true;
        }
        return super.onCommand(widget, s);
    }

    /**
     * box 0 uses the top box and 1 the bottom box; any other value uses the narrator box. Exactly
     * one box ends up visible, pictures change only for the top and bottom boxes, and the text id
     * is loaded into that box's text/fnt_sml child.
     */
    private void showStep() {
        ++this.stepIndex;
        final ScriptLine scriptLine = (ScriptLine)this.activeSteps.elementAt(this.stepIndex);
        final Widget widget2 = (Widget)this.widgets.get("bottom_box");
        final Widget widget = (Widget)this.widgets.get("top_box");
        final Widget widget3 = (Widget)this.widgets.get("narrator_box");
        Widget widget4;
        if (scriptLine.box == 0) {
            if (!widget.visible) {
                widget.show();
            }
            if (widget2.visible) {
                widget2.hide();
            }
            if (widget3.visible) {
                widget3.hide();
            }
            widget4 = widget;
            showPicture(widget, scriptLine.picture);
        }
        else if (scriptLine.box == 1) {
            if (widget.visible) {
                widget.hide();
            }
            if (!widget2.visible) {
                widget2.show();
            }
            if (widget3.visible) {
                widget3.hide();
            }
            widget4 = widget2;
            showPicture(widget2, scriptLine.picture);
        }
        else {
            if (widget.visible) {
                widget.hide();
            }
            if (widget2.visible) {
                widget2.hide();
            }
            if (!widget3.visible) {
                widget3.show();
            }
            widget4 = widget3;
        }
        final Widget widget5 = (Widget)widget4.children.get("text");
        final Widget widget6 = (Widget)widget5.children.get("fnt_sml");
        widget6.text = TextManager.getText(scriptLine.text, null);
        widget6.refresh();
    }

    // Makes only the picture with the given index visible.
    private static void showPicture(final Widget widget, final int index) {
        // Boxes without a "pictures" child are left alone; an index past the end hides every
        // picture.
        if (widget.children.containsKey("pictures")) {
            final Vector childList = ((Widget)widget.children.get("pictures")).items;
            for (int i = 0; i < childList.size(); ++i) {
                ((Widget)childList.elementAt(i)).visible = (i == index);
            }
        }
    }

    public final void pause() {
        this.suspend();
    }

    @Override
    public final void render(final Graphics painter, final int x, final int y, final int anchor) {
        // The screen is filled black before drawing when subState is 11, or when it is 8 and the
        // line index is 3 or more. Example: subState 8 at index 3 gets the fill; index 2 does not.
        if (this.context.engine.getDeviceCheck().subState != 11) {
            final DeviceCheck deviceCheck = ((GameContext)this.context).engine.getDeviceCheck();
            final int stage = deviceCheck.subState;
            if (stage != 8 || this.stepIndex < 3) {
                super.render(painter, x, y, anchor);
                return;
            }
        }
        painter.setColor(0);
        painter.fillRect(0, 0, this.context.engine.screenWidth, this.context.engine.screenHeight);
        super.render(painter, x, y, anchor);
    }
}
