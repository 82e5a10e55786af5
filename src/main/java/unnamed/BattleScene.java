/*
 * Drives the in-battle HUD. On first entry it caches widgets and scale limits. On each update it
 * reads depth, energon, life and boss state from the shared DeviceCheck and turns them into bar
 * widths, digit frames and widget visibility. The flash methods start an overlay Animator plus a
 * widget's first animation; update then advances the animators, finishAnim starts each widget's
 * second animation once the first ends, and render draws the playing animators over the base
 * screen. Showing or hiding a tutorial switches the soft keys and activeAction between "pause" and
 * "dismiss_tutorial", which onCommand passes to DeviceCheck.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class BattleScene extends BaseScreen implements ButtonListener
{
    private DeviceCheck world;
    /**
     * Full life scale, read in onEnter from the life-bar-mask value; life is scaled to 0..maxLife.
     */
    private int maxLife;
    /**
     * Full depth scale, the deepcover-mask width at first entry; a depth of 0..40000 maps to
     * 0..maxDeep.
     */
    private int maxDeep;
    /**
     * Full boss-bar scale, read from the boss_fill_mask value; boss hit points are scaled to
     * 0..maxBoss.
     */
    private int maxBoss;
    /**
     * Scaled life from the previous updateLifeBar call, used to spot drops and to reset the mask
     * value in addLife.
     */
    private int lastLife;
    /**
     * Accumulator for addLife; life-fill is shown only while this is at least 250.
     */
    private int lifeFill;
    private Widget engBar;
    private Widget engSquare;
    private Widget lifeBar;
    private Widget lifeSpark;
    private Widget deepFill;
    private Animator healthFlash;
    private Animator engFlash;
    private Animator deepFlash;
    /**
     * Keeps the one-time setup in onEnter from running again on later entries.
     */
    private boolean initialized;

    static {
        // Runs once, when the class is loaded, so the engine uses frame rate 40 before any battle
        // scene exists.
        Engine.setFrameRate(40);
    }

    public BattleScene(final GameContext gameContext) {
        super(gameContext);
        this.initialized = false;
        this.world = gameContext.engine.getDeviceCheck();
    }

    public final void onEnter() {
        // Later entries return here without calling super.onEnter, so only the first entry reaches
        // the base class.
        if (this.initialized) {
            return;
        }
        // In demo mode every top-level widget except tutorial_box and boss_bar gets alpha 0 at
        // every depth, so only the tutorial and boss bar stay on screen.
        if (((GameContext)this.context).engine.getDeviceCheck().demo) {
            for (int i = 0; i < this.widgetList.length; ++i) {
                final Widget widget;
                if (!(widget = this.widgetList[i]).name.equals("tutorial_box") && !widget.name.equals("boss_bar")) {
                    hideRecursive(widget);
                }
            }
        }
        this.lifeFill = 250;
        this.maxLife = ((Widget)this.widgets.get("life-bar-mask")).value;
        this.maxDeep = ((Widget)this.widgets.get("deepcover-mask")).width;
        this.maxBoss = ((Widget)this.widgets.get("boss_fill_mask")).value;
        // Registers this scene with the shared DeviceCheck.
        this.world.owner = this;
        this.engBar = (Widget)this.widgets.get("eng-bar");
        this.engSquare = (Widget)this.widgets.get("eng-square");
        this.lifeBar = (Widget)this.widgets.get("life-fill");
        this.lifeSpark = (Widget)this.widgets.get("life-spark");
        this.deepFill = (Widget)this.widgets.get("deep-fill");
        this.setSoftKeys(6, 7);
        if (this.widgets.containsKey("warning_arrow_left")) {
            ((Widget)this.widgets.get("warning_arrow_left")).layer = 2;
        }
        // All three animators share this one sprite set; flashEng, flashDeep and flashHealth each
        // pass a different first argument to play.
        final SpriteSet flash = new SpriteSet(135);
        flash.addAnimation("health_lightning", new Animation(136, 137));
        (this.healthFlash = new Animator()).add(Config.FLASH_SPRITES, flash);
        (this.engFlash = new Animator()).add(Config.FLASH_SPRITES, flash);
        (this.deepFlash = new Animator()).add(Config.FLASH_SPRITES, flash);
        // Soft-key action used while no tutorial is open.
        super.activeAction = "pause";
        // Both bars are set from current values before the screen shows. updateLifeBar also sets
        // lastLife, which addLife(1000) then copies into the mask when it turns life-fill back on.
        this.updateDeepCover();
        this.updateLifeBar();
        ((Widget)this.widgets.get("life-fill")).visible = false;
        this.addLife(1000);
        this.initialized = true;
        super.onEnter();
    }

    public final void onResume() {
        Engine.resetInput();
    }

    public final boolean onCommand(final Widget widget, final String s) {
        if (s.equals("advance_tutorial")) {
            final DeviceCheck deviceCheck = ((GameContext)this.context).engine.getDeviceCheck();
            deviceCheck.advanceTutorial();
        }
        else if (s.equals("dismiss_tutorial")) {
            final DeviceCheck deviceCheck2 = ((GameContext)this.context).engine.getDeviceCheck();
            deviceCheck2.advanceTutorial();
        }
        else if (s.equals("pause")) {
            Engine.resetInput();
            ((GameContext)this.context).engine.getDeviceCheck().pauseGame();
        }
        return super.onCommand(widget, s);
    }

    public final void update(int value) {
        // Depth is scaled the same way as in updateDeepCover; with maxDeep 120, depth 40000 gives
        // 120, so this branch runs only at exactly full depth.
        final int deep = this.maxDeep * this.context.engine.getDeviceCheck().getPlayer().depth / 40000;
        if (deep == this.maxDeep) {
            // Starts the deep-fill animation only if it is idle on frame 0, so it is not restarted
            // on every tick at full depth.
            if (!this.deepFill.animating && this.deepFill.frame == 0) {
                showWidget(this.deepFill);
            }
            ((Widget)((Widget)this.widgets.get("lsk")).children.get("softkeys")).frame = (short)(this.deepFill.frame / 2);
        }
        // Shows energon as three digits. Frame 10 is used for a zero that has higher digits; frame
        // 0 for a leading zero. For 205: ones 5, tens 10 (since 205 >= 100), hundreds 2. For 7 the
        // tens and hundreds stay at frame 0. From 1000 up only the last three digits show.
        final int points = this.context.engine.getDeviceCheck().stats.energon;
        final Widget widget = (Widget)this.widgets.get("eng_ones");
        final Widget widget2 = (Widget)this.widgets.get("eng_tens");
        final Widget widget3 = (Widget)this.widgets.get("eng_hundreds");
        widget.frame = (short)(points % 10);
        widget2.frame = (short)(points / 10 % 10);
        widget3.frame = (short)(points / 100 % 10);
        if (widget.frame == 0 && points >= 10) {
            widget.frame = 10;
        }
        if (widget2.frame == 0 && points >= 100) {
            widget2.frame = 10;
        }
        if (widget3.frame == 0 && points >= 1000) {
            widget3.frame = 10;
        }
        // The bars update before addLife so it sees this tick's lastLife. value is both the
        // life-fill increment and the step given to the animators.
        this.updateLifeBar();
        this.updateDeepCover();
        this.updateLevelScreen();
        this.addLife(value);
        // When a flashed widget reaches its last frame, its second animation starts.
        finishAnim(this.engBar);
        finishAnim(this.engSquare);
        finishAnim(this.lifeBar);
        finishAnim(this.lifeSpark);
        finishAnim(this.deepFill);
        this.engFlash.update(value, 0);
        this.deepFlash.update(value, 0);
        this.healthFlash.update(value, 0);
        super.update(value);
    }

    /**
     * Does nothing when DeviceCheck.isSupported() is true, and flashHealth checks the same, so the
     * life bar stays frozen.
     */
    private void updateLifeBar() {
        if (DeviceCheck.isSupported()) {
            return;
        }
        final DeviceCheck deviceCheck;
        final Widget widget = (Widget)this.widgets.get("life-bar-mask");
        Widget widget2;
        (widget2 = (Widget)this.widgets.get("life-bar")).fillWidth = (short)(widget2.baseWidth - this.maxLife + this.maxLife * (deviceCheck = ((GameContext)this.context).engine.getDeviceCheck()).getLife() / deviceCheck.getMaxLife() + 1);
        // Scaled from the player's hitPoints, not getLife(); this is the value the mask follows.
        final int lifeValue = this.maxLife * deviceCheck.getPlayer().hitPoints / deviceCheck.getMaxLife();
        // Uses the previous tick's value, so the mask hides one tick after life reaches zero.
        widget.visible = (this.lastLife > 0);
        // The mask rises by one unit per call toward the new value. It never falls here; a drop
        // instead hides life-fill and resets lifeFill.
        if (lifeValue > widget.value) {
            ++widget.value;
        }
        else if (lifeValue < this.lastLife) {
            // Clearing lifeFill means life-fill stays hidden until addLife has collected 250
            // again.
            this.lifeFill = 0;
            ((Widget)this.widgets.get("life-fill")).visible = false;
        }
        this.lastLife = lifeValue;
        widget.refresh();
    }

    /**
     * Sets the deep-cover mask width from depth. Example: maxDeep 120, depth 10000 gives 30. The
     * width grows by one per call toward the target but drops to it at once, and never goes below
     * 4.
     */
    private void updateDeepCover() {
        final DeviceCheck deviceCheck = ((GameContext)this.context).engine.getDeviceCheck();
        final Widget widget = (Widget)this.widgets.get("deepcover-mask");
        int deepValue = this.maxDeep * deviceCheck.getPlayer().depth / 40000;
        // Visibility uses the value before the minimum of 4 is applied, so zero depth hides the
        // mask.
        widget.visible = (deepValue > 0);
        if (deepValue < 4) {
            deepValue = 4;
        }
        if (deepValue > widget.width) {
            ++widget.width;
        }
        else {
            widget.width = (short)deepValue;
        }
        ((Widget)widget.items.elementAt(0)).offsetX = widget.width;
    }

    /**
     * Only runs when usesCamera() is false; in that case the DeviceCheck object is cast to
     * LevelScreen. It also runs only while state is 1.
     */
    private void updateLevelScreen() {
        final DeviceCheck deviceCheck;
        if ((deviceCheck = this.context.engine.getDeviceCheck()).usesCamera()) {
            return;
        }
        final LevelScreen levelScreen = (LevelScreen)deviceCheck;
        if (this.state != 1) {
            return;
        }
        final Widget widget = (Widget)this.widgets.get("boss_bar");
        // The boss bar is shown or hidden to match bossEngaged, calling show or hide only on a
        // change.
        if (!widget.visible && levelScreen.bossEngaged) {
            widget.show();
        }
        else if (widget.visible && !levelScreen.bossEngaged) {
            widget.hide();
        }
        if (levelScreen.bossEngaged) {
            final Widget widget2 = (Widget)this.widgets.get("boss_fill_mask");
            final Widget widget3 = (Widget)this.widgets.get("boss_fill_drain_mask");
            final Widget widget4 = (Widget)widget2.items.elementAt(0);
            // A living boss whose scaled hit points round to 0 is shown as 2 so the bar stays
            // visible. Example: maxBoss 80 and 1 of 100 hit points gives 0, forced to 2.
            int value = this.maxBoss * levelScreen.boss.hitPoints / levelScreen.boss.maxHitPoints;
            if (levelScreen.boss.hitPoints > 0 && value == 0) {
                levelScreen.boss.shownHitPoints = (value = 2);
            }
            widget3.visible = (value > 0);
            widget4.visible = (value > 0);
            widget2.value = (short)value;
            // The drain mask lags behind, dropping one unit per tick toward the fill value, and
            // jumps up at once when hit points rise.
            if (levelScreen.boss.shownHitPoints > value) {
                --levelScreen.boss.shownHitPoints;
            }
            else {
                levelScreen.boss.shownHitPoints = value;
            }
            widget3.value = (short)levelScreen.boss.shownHitPoints;
            widget4.fillWidth = (short)value;
        }
    }

    public final boolean onInput(final InputEvent inputEvent) {
        return super.onInput(inputEvent);
    }

    /**
     * Sets delay 100 and plays animation 0 once, unless the widget is already animating; a null
     * widget is ignored.
     */
    private static void showWidget(final Widget widget) {
        if (widget != null) {
            widget.delay = 100;
            if (!widget.animating) {
                widget.play(0, 1);
            }
        }
    }

    /**
     * Plays animation 1 once a widget's current animation has stopped on its last frame; a null
     * widget is ignored.
     */
    private static void finishAnim(final Widget widget) {
        if (widget != null && !widget.animating && widget.frame == widget.frameCount - 1) {
            widget.play(1, 1);
        }
    }

    public final void render(final Graphics painter, final int x, final int y, final int anchor) {
        // The flash overlays are drawn after the base screen so they appear on top; anchor 20 is
        // Graphics.TOP | Graphics.LEFT.
        super.render(painter, x, y, anchor);
        if (this.engFlash.playing) {
            this.engFlash.render(painter, 0, 0, 20);
        }
        if (this.deepFlash.playing) {
            this.deepFlash.render(painter, 0, 0, 20);
        }
        if (this.healthFlash.playing) {
            this.healthFlash.render(painter, 0, 0, 20);
        }
    }

    public final void flashEng() {
        this.engFlash.play(0, 1, -1);
        showWidget(this.engBar);
        showWidget(this.engSquare);
    }

    public final void flashDeep() {
        this.deepFlash.play(1, 1, -1);
        showWidget(this.deepFill);
    }

    public final void flashHealth() {
        // Skipped under the same isSupported() check as updateLifeBar.
        if (DeviceCheck.isSupported()) {
            return;
        }
        this.healthFlash.play(2, 1, -1);
        showWidget(this.lifeBar);
        showWidget(this.lifeSpark);
    }

    /**
     * index picks a text id from one of two tables, chosen by usesCamera(): 0..4 for the
     * five-entry table, 0..5 for the six-entry table. Dismissing is routed through activeAction
     * "dismiss_tutorial", which onCommand sends to advanceTutorial.
     */
    public final void showTutorial(final int index) {
        Engine.resetInput();
        final int[] array = this.world.usesCamera() ? new int[] { 217, 220, 223, 227, 226 } : new int[] { 123, 126, 128, 131, 134, 135 };
        final Widget widget = (Widget)this.widgets.get("tutorial_box");
        final Widget widget2 = (Widget)this.widgets.get("tutorial_text");
        widget2.text = TextManager.getText(array[index], null);
        widget2.refresh();
        this.showPrompt(widget.name);
        this.setSoftKeys(4, 11);
        super.activeAction = "dismiss_tutorial";
    }

    public final void hideTutorial() {
        this.hidePrompt("tutorial_box");
        // Restores the soft keys and "pause" action that onEnter set.
        this.setSoftKeys(6, 7);
        super.activeAction = "pause";
    }

    public final void pause() {
        this.suspend();
    }

    /**
     * Does nothing unless the layout has warning_sign. 3 shows the left arrow, 2 the right arrow,
     * 1 the exclamation mark, 0 hides all four; any other nonzero value shows only the backer.
     */
    public final void setWarning(final int direction) {
        if (this.widgets.containsKey("warning_sign")) {
            final Widget widget = (Widget)this.widgets.get("warning_arrow_left");
            final Widget widget2 = (Widget)this.widgets.get("warning_arrow_right");
            final Widget widget3 = (Widget)this.widgets.get("warning_exclaim");
            final Widget widget4 = (Widget)this.widgets.get("warning_backer");
            widget.visible = (direction == 3);
            widget2.visible = (direction == 2);
            widget3.visible = (direction == 1);
            widget4.visible = (direction != 0);
        }
    }

    /**
     * Hides by setting alpha to 0 rather than visible, on the widget and on every nested item.
     */
    private void hideRecursive(final Widget widget) {
        widget.alpha = 0;
        for (int i = 0; i < widget.items.size(); ++i) {
            this.hideRecursive((Widget)widget.items.elementAt(i));
        }
    }

    /**
     * update passes its elapsed value here. Once life-fill has been hidden after a drop, it
     * returns when lifeFill reaches 250, and the mask value is reset to lastLife at that moment.
     */
    private void addLife(final int amount) {
        this.lifeFill += amount;
        final Widget widget;
        if (!(widget = (Widget)this.widgets.get("life-fill")).visible) {
            widget.visible = (this.lifeFill >= 250);
            if (widget.visible) {
                ((Widget)this.widgets.get("life-bar-mask")).value = (short)this.lastLife;
            }
            return;
        }
        widget.visible = (this.lifeFill >= 250);
    }

    /**
     * Only the third argument is used, as the action; the other two are not read.
     */
    public final void setSoftKeyActions(String primary, String secondary, String action) {
        this.activeAction = action;
    }
}
