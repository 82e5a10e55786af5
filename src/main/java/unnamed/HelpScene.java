/*
 * Help/about screen whose text scrolls sideways inside "textbox". scrollX is fixed point with 8
 * fractional bits and is kept between 0 and minus the overflow width. Holding key 1 or 2 scrolls
 * continuously in update; a tap shorter than 500 ms jumps 5 pixels. A command swaps between the
 * help and about texts, and updateScrollbar sizes and places the thumb from the same scrollX.
 */
package unnamed;

public final class HelpScene extends BaseScreen implements ButtonListener
{
    /**
     * 0 shows the help text, 1 the about text.
     */
    private int helpPage;
    /**
     * Scroll direction: 1, -1 or 0 when idle; the sign is applied to scrollX directly.
     */
    private int scrollDir;
    /**
     * Time since the last scroll key was pressed, added up in update.
     */
    private long holdTime;

    public HelpScene(final GameContext gameContext) {
        super(gameContext);
    }

    public final void onEnter() {
        this.state = 0;
        this.scrollDir = 0;
        final Widget widget = (Widget)this.widgets.get("fnt_sml");
        widget.text = TextManager.getText(6, null);
        ((Widget)this.widgets.get("HELP/ABOUT")).text = TextManager.getText(68, null);
        widget.refresh();
        this.scrolling = true;
        (this.focus = (Widget)this.widgets.get("arrows")).select();
        this.setSoftKeys(11, 2);
        this.setSoftKeyActions("", "back", "back");
        super.onEnter();
    }

    /**
     * Checks the state of whichever screen is on top of the stack, not this one.
     */
    public final boolean isActive() {
        if (this.context.screenStack.peek() != null) {
            return ((BaseScreen)this.context.screenStack.peek()).state == 1;
        }
        return false;
    }

    public final void resetScroll() {
        this.scrollDir = 0;
    }

    public final boolean onInput(final InputEvent inputEvent) {
        if (super.state != 1) {
            return false;
        }
        // A release of key 64 or 524288 pops the screen; any other event goes through the branches
        // below.
        if ((inputEvent.keyCode != 64 && inputEvent.keyCode != 524288) || inputEvent.action != 1) {
            if (inputEvent.keyCode == 1 && inputEvent.action == 0) {
                this.scrollDir = 1;
                this.holdTime = 0L;
            }
            else if (inputEvent.keyCode == 2 && inputEvent.action == 0) {
                this.scrollDir = -1;
                this.holdTime = 0L;
            }
            else if ((inputEvent.keyCode == 1 || inputEvent.keyCode == 2) && inputEvent.action == 1) {
                // A release within 500 ms counts as a tap and moves 5 pixels (5 << 8 in fixed
                // point) in the pressed direction.
                if (this.holdTime < 500L) {
                    ((Widget)this.widgets.get("textbox")).scrollX += this.scrollDir * (5 << 8);
                }
                this.scrollDir = 0;
            }
            final Widget widget = (Widget)this.widgets.get("arrow_sm_r");
            final Widget widget2 = (Widget)this.widgets.get("arrow_sm_l");
            // The arrow widgets are deselected while keys 8 or 4 are held and selected again on
            // release.
            if (inputEvent.keyCode == 8 && inputEvent.action == 0) {
                widget.deselect();
            }
            else if (inputEvent.keyCode == 4 && inputEvent.action == 0) {
                widget2.deselect();
            }
            else if (inputEvent.keyCode == 8 && inputEvent.action == 1) {
                widget.select();
            }
            else if (inputEvent.keyCode == 4 && inputEvent.action == 1) {
                widget2.select();
            }
            return super.onInput(inputEvent);
        }
        this.context.goBack();
        return true;
    }

    public final void update(final int elapsed) {
        final Widget widget = (Widget)this.widgets.get("textbox");
        final Widget widget2 = (Widget)this.widgets.get("fnt_sml");
        this.holdTime += elapsed;
        // Continuous scroll moves elapsed / 10 pixels per tick; elapsed 25 moves 2 pixels, or 512
        // units.
        if (Engine.abs(widget.scrollX) >= widget.width - widget2.getWidth() && widget.scrollX <= 0L) {
            widget.scrollX += this.scrollDir * (elapsed / 10 << 8);
        }
        if (widget.scrollX > 0L) {
            widget.scrollX = 0L;
        }
        // Limits scrolling to the text's overflow. Text 300 pixels wide in a 100-pixel box stops
        // at -(200 << 8).
        if (widget2.getWidth() > widget.width && Engine.abs(widget.scrollX >> 8) > widget2.getWidth() - widget.width) {
            widget.scrollX = -((long)(widget2.getWidth() - widget.width) << 8);
        }
        super.update(elapsed);
    }

    public final boolean onCommand(final Widget widget, final String s) {
        if (s.equals("toggle helpabout")) {
            this.helpPage = ((this.helpPage == 0) ? 1 : 0);
            final Widget widget2 = (Widget)this.widgets.get("fnt_sml");
            final Widget widget3 = (Widget)this.widgets.get("HELP/ABOUT");
            widget2.text = TextManager.getText((this.helpPage == 0) ? 6 : 5, null);
            widget3.text = TextManager.getText((this.helpPage == 0) ? 68 : 10, null);
            if (this.helpPage == 1) {
                // The about page has the MIDlet-Version application property added after its text.
                final String value = AppProperties.get("MIDlet-Version");
                widget2.text = widget2.text.append(new TextString(value));
            }
            final Widget widget4 = (Widget)this.widgets.get("textbox");
            // Scroll is reset so the new text starts at its beginning.
            widget4.scrollX = 0L;
            widget4.refresh();
            return true;
        }
        return super.onCommand(widget, s);
    }

    // Sizes and positions the scrollbar thumb from the text box's scroll offset.
    @Override
    public final void updateScrollbar(final Widget widget, final int top) {
        widget.refresh();
        // top - top cancels out, so the track length is the visible size. Example: visible 100 and
        // total 400 give a thumb of 25 and a range of 75; a scroll of 150 pixels gives top + 150 *
        // 75 / 300 = top + 37.
        final int trackSize = top - top + widget.getVisibleSize();
        final int thumbSize = trackSize * widget.getVisibleSize() / widget.totalWidth;
        final int thumbRange = trackSize - thumbSize;
        final int thumbPos = top + (int)Engine.abs(widget.scrollX >> 8) * thumbRange / (widget.totalWidth - widget.getVisibleSize());
        final Widget widget2 = (Widget)this.widgets.get("fillrect");
        // The thumb moves only while the screen is in state 1, but its width is always updated.
        if (super.state == 1) {
            widget2.offsetX = (short)thumbPos;
        }
        widget2.width = (short)thumbSize;
    }
}
