package unnamed;

/**
 * Full-screen menu displaying Wheeljack's available upgrades.
 *
 * <p>The player browses through 19 shop items using left/right arrows,
 * viewing each item's cost, description, and ownership status via dot
 * indicators.  Purchasing an item deducts Energon from the player's
 * score and persists the state.  If the player cannot afford the item,
 * a "NOT ENOUGH ENERGON!" prompt appears instead.</p>
 *
 * @see ItemCosts
 * @see HighScores
 */
public final class ItemShopScreen extends BaseScreen implements ButtonListener
{
  /** Index of the currently displayed shop item (0--18). */
  private int itemIndex;

  /**
   * Creates the shop screen.
   *
   * @param context parent game context
   */
  public ItemShopScreen(GameContext context)
  {
    super(context);
    // Items are indexed 0 to 18. descIds, nameIds, gaugeTiers, upgradeTiers, ItemCosts.prices and
    // the purchased flags are all indexed by itemIndex, so they must stay parallel with 19 entries
    // each.
    this.opaque = true;
  }

  /** {@inheritDoc} */
  @Override
  public final void onEnter()
  {
    // Focus is always put on the arrows, and the selection always restarts at item 0 on every
    // show().
    this.focus = (Widget) this.widgets.get("arrows");
    this.focus.select();

    // Prompt labels
    Widget w = (Widget) this.widgets.get("BUY?");
    w.text = TextManager.getText(25, null);
    w = (Widget) this.widgets.get("buy_text");
    w.text = TextManager.getText(26, null);
    w.refresh();
    w = (Widget) this.widgets.get("WHEELJACK'S");
    w.text = TextManager.getText(239, null);
    w = (Widget) this.widgets.get("NOT ENOUGH ENERGON!");
    w.text = TextManager.getText(193, null);
    w = (Widget) this.widgets.get("req_missing_text");
    w.text = TextManager.getText(194, null);
    w.refresh();
    w = (Widget) this.widgets.get("ALREADY PURCHASED!");
    w.text = TextManager.getText(167, null);
    w.refresh();

    // Initialize gauge fill indices
    w = (Widget) this.widgets.get("jak_gauge");
    // Each gauge and upgrade child gets its position as its index, so child i stands for level i +
    // 1 in update().
    int i = 0;
    while (i < w.items.size())
    {
      ((Widget) w.items.elementAt(i)).index = (short) i;
      i++;
    }

    // Initialize upgrade level indices
    w = (Widget) this.widgets.get("jak_upgrade");
    i = 0;
    while (i < w.items.size())
    {
      ((Widget) w.items.elementAt(i)).index = (short) i;
      i++;
    }

    // Default soft keys: PURCHASE | BACK
    this.setSoftKeys(0, 2);
    String backKey = "back";
    this.setSoftKeyActions("purchase", backKey, backKey);

    this.itemIndex = 0;
    this.refreshDots();
    this.refreshArrows();
    this.refreshItemInfo();
    this.refreshEnergon();
    this.updateProtoform();

    Widget pf = (Widget) this.widgets.get("jak_protoform_flipped");
    pf.frame = 2;

    super.onEnter();
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onInput(InputEvent e)
  {
    if (this.state != 1)
    {
      return false;
    }
    Widget wl = (Widget) this.widgets.get("arrow_l");
    Widget wr = (Widget) this.widgets.get("arrow_r");
    // An arrow only shows pressed when a move in that direction is possible. refreshArrows()
    // clears the pressed state again after the move.
    if ((e.keyCode == 4) && (this.itemIndex > 0))
    {
      setFrame(wl, 1);
    }
    if ((e.keyCode == 8) && (this.itemIndex < 18))
    {
      setFrame(wr, 1);
    }
    return super.onInput(e);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onCommand(Widget b, String key)
  {
    HighScores scores =
        ((GameContext) this.context).engine.highScores;

    if (key.equals("next_item"))
    {
      // Index clamped to 0..18. Presses at either end are consumed and change nothing.
      if (this.itemIndex < 18)
      {
        this.itemIndex += 1;
        this.refreshDots();
        this.refreshArrows();
        this.refreshItemInfo();
        this.updateProtoform();
      }
      return true;
    }
    if (key.equals("prev_item"))
    {
      if (this.itemIndex > 0)
      {
        this.itemIndex -= 1;
        this.refreshDots();
        this.refreshArrows();
        this.refreshItemInfo();
        this.updateProtoform();
      }
      return true;
    }
    if (key.equals("purchase"))
    {
      // --- Purchase flow ---
      // 1. Check if already purchased
      if (scores.progress.purchased[this.itemIndex])
      {
        this.showPrompt("already_purchased");
        this.setSoftKeys(0, 11);
        this.setSoftKeyActions("hide already_purchased", "none", "hide already_purchased");
      }
      // 2. Check prerequisite item
      else if (!scores.progress.meetsRequirements(this.itemIndex))
      {
        Widget w = (Widget) this.widgets.get("req_missing_text");
        // Get name of previous item for the requirement message
        TextString reqName = ItemShopScreen.getItemName(this.itemIndex - 1);
        w.text = TextManager.getText(194, null).format(reqName);
        w.refresh();
        this.showPrompt("req_missing_prompt");
        this.setSoftKeys(0, 11);
        this.setSoftKeyActions("hide req_missing_prompt", "none", "hide req_missing_prompt");
      }
      // 3. Check if player can afford
      else if (scores.score < ItemCosts.prices[this.itemIndex])
      {
        this.showPrompt("not_enough_energon");
        this.setSoftKeys(0, 11);
        this.setSoftKeyActions("hide not_enough_energon", "none", "hide not_enough_energon");
      }
      else
      {
        // 4. Confirm purchase
        Widget w = (Widget) this.widgets.get("buy_text");
        w.text =
            TextManager.getText(26, null)
                .withNumber(ItemCosts.prices[this.itemIndex]);
        w.refresh();
        this.showPrompt("buy_item_prompt");
        this.setSoftKeys(0, 1);
        String hideKey = "hide buy_item_prompt";
        this.setSoftKeyActions("purchase_confirmed", hideKey, hideKey);
      }
      return true;
    }
    // Nothing is deducted until the prompt is confirmed. The purchase is recorded, the score is
    // reduced, and both are saved together.
    if (key.equals("purchase_confirmed"))
    {
      // Complete the purchase: record it and deduct Energon
      this.hidePrompt("buy_item_prompt");
      this.setSoftKeys(0, 2);
      String backKey = "back";
      this.setSoftKeyActions("purchase", backKey, backKey);

      scores.progress.purchase(this.itemIndex);
      scores.score -= ItemCosts.prices[this.itemIndex];
      scores.save();
      this.refreshEnergon();
      this.refreshDots();
      this.refreshItemInfo();
    }
    else if (key.equals("hide buy_item_prompt") ||
             key.equals("hide not_enough_energon") ||
             key.equals("hide req_missing_prompt") ||
             key.equals("hide already_purchased"))
    {
      this.setSoftKeys(0, 2);
      String backKey = "back";
      this.setSoftKeyActions("purchase", backKey, backKey);
    }
    return super.onCommand(b, key);
  }

  /**
   * Refreshes the dot strip to reflect the currently selected item index
   * and which items have been purchased.
   */
  private void refreshDots()
  {
    if (StateLock.isLocked())
    {
      return;
    }
    HighScores scores =
        ((GameContext) this.context).engine.highScores;
    Widget cont = (Widget) this.widgets.get("dots");
    int i = 0;
    // Reads purchased[i] for every dot, so the dot container must not have more children than
    // there are purchase flags.
    while (i < cont.items.size())
    {
      Widget dot = (Widget) cont.items.elementAt(i);
      dot.selected = (i == this.itemIndex);
      dot.index = scores.progress.purchased[i] ? (short) 1 : (short) 0;
      i++;
    }
  }

  /** Enables or disables the left/right arrows based on boundary items. */
  private void refreshArrows()
  {
    Widget wl = (Widget) this.widgets.get("arrow_l");
    Widget wr = (Widget) this.widgets.get("arrow_r");
    setVisible(wl, this.itemIndex != 0);
    setVisible(wr, this.itemIndex != 18);

    // Remove any pressed state from the arrows
    setFrame(wr, 0);
    setFrame(wl, 0);
  }

  /**
   * Updates the item name, description, and cost labels for the current
   * item index.
   */
  private void refreshItemInfo()
  {
    // Resource IDs for each item's description text
    int[] descIds = new int[] { 200, 201, 202, 203, 204, 174,
        175, 176, 169, 170, 179, 188, 189,
        190, 191, 192, 209, 210, 182 };

    Widget w = (Widget) this.widgets.get("Item name variable");
    w.text = ItemShopScreen.getItemName(this.itemIndex);

    w = (Widget) this.widgets.get("Item Description Variable");
    w.text = TextManager.getText(descIds[this.itemIndex], null);
    w.refresh();

    w = (Widget) this.widgets.get("Cost:");
    HighScores scores =
        ((GameContext) this.context).engine.highScores;
    // Owned items show a single-space cost label instead of a price.
    if (scores.progress.purchased[this.itemIndex])
    {
      w.text = new TextString(" ");
    }
    else
    {
      // Built as the localized cost label, a space, and the price, for example label + " 250".
      String str =
          TextManager.getText(177, null).toString() + " " + String.valueOf(
              ItemCosts.prices[this.itemIndex]);
      w.text = new TextString(str.toCharArray(), str.length());
    }
  }

  /** Updates the total Energon display. */
  private void refreshEnergon()
  {
    HighScores scores =
        ((GameContext) this.context).engine.highScores;
    Widget w = (Widget) this.widgets.get("TOTAL ENERGON:");
    // Layouts with egmask draw the label and the number as separate widgets. Otherwise they share
    // one widget.
    if (this.widgets.containsKey("egmask"))
    {
      // Label and number rendered separately
      w.text = TextManager.getText(205, null);
      w.refresh();
      w = (Widget) this.widgets.get("eg_number");
      w.text = new TextString(Integer.toString(scores.score));
      w.refresh();
    }
    else
    {
      // Combine label and number
      String str =
          TextManager.getText(205, null).toString() + " "
              + String.valueOf(scores.score);
      w.text = new TextString(str.toCharArray(), str.length());
      w.refresh();
    }
  }

  /**
   * Scrolls the protoform preview to align with the body region
   * corresponding to the currently selected item.
   */
  private void updateProtoform()
  {
    Widget target = null;
    // Body regions by item: 0-4 shield, 5-7 gun, 8-9 right-arm, 10 and 18 force, 11-15 life, 16-17
    // weapon.
    if ((this.itemIndex == 10) || (this.itemIndex == 18))
    {
      target = (Widget) this.widgets.get("force");
    }
    else if ((this.itemIndex >= 11) && (this.itemIndex <= 15))
    {
      target = (Widget) this.widgets.get("life");
    }
    else if ((this.itemIndex >= 0) && (this.itemIndex <= 4))
    {
      target = (Widget) this.widgets.get("shield");
    }
    else if ((this.itemIndex >= 5) && (this.itemIndex <= 7))
    {
      target = (Widget) this.widgets.get("gun");
    }
    else if ((this.itemIndex >= 8) && (this.itemIndex <= 9))
    {
      target = (Widget) this.widgets.get("right-arm");
    }
    else if ((this.itemIndex >= 16) && (this.itemIndex <= 17))
    {
      target = (Widget) this.widgets.get("weapon");
    }
    Widget pf = (Widget) this.widgets.get("protoform");
    if (target != null)
    {
      // Any pending offset is folded into x/y first, so the new tween starts from where the
      // preview is currently drawn.
      pf.x += pf.offsetX;
      pf.y += pf.offsetY;
      pf.offsetX = 0;
      pf.offsetY = 0;
      short newX = target.x;
      short newY = target.y;

      // Slide the protoform towards the target over the given duration
      long duration = 500L;
      if (duration > 0L)
      {
        pf.tween = new Tween(Engine.toPixels(pf.x + pf.offsetX),
            Engine.toPixels(pf.y + pf.offsetY));
        Tween tween = pf.tween;
        long now = pf.time;
        tween.targetX = Engine.toPixels(newX);
        tween.targetY = Engine.toPixels(newY);
        tween.active = true;
        if (duration > 0L)
        {
          // Per-millisecond step in fixed-point units. For example, a distance of 5000 over 500 ms
          // gives a step of 10.
          tween.stepX = (int) ((tween.targetX - tween.x) / duration);
          tween.stepY = (int) ((tween.targetY - tween.y) / duration);
        }
        else
        {
          tween.x = Engine.toWorld(tween.targetX);
          tween.y = Engine.toWorld(tween.targetY);
          tween.active = false;
        }
        tween.startTime = now;
        tween.endTime = now + duration;
        pf.tween.active = true;
        pf.moving = true;
        return;
      }
      pf.offsetX = (short) (newX - pf.x);
      pf.offsetY = (short) (newY - pf.y);
    }
  }

  /**
   * Returns the localized display name for the given item index.
   *
   * @param index item index (0--18)
   * @return localized item name
   */
  private static TextString getItemName(int index)
  {
    // Index must correspond with the shop item index
    int[] nameIds = new int[] { 195, 196, 197, 198, 199, 171, 172,
        173, 168, 180, 178, 183, 184, 185, 186,
        187, 207, 208, 181 };
    return TextManager.getText(nameIds[index], null);
  }

  /** {@inheritDoc} */
  @Override
  public final void update(int elapsedMs)
  {
    if (StateLock.isUnlocked())
    {
      return;
    }

    // Upgrade tier tags for each item
    int[] gaugeTiers = new int[] { 5, 5, 5, 5, 5, 3, 3, 3, 2, 2, 1,
        5, 5, 5, 5, 5, 2, 2, 1 };
    // Child i is visible when tier > i. For example, a tier of 3 shows children 0, 1 and 2 and
    // hides the rest.
    int[] upgradeTiers = new int[] { 1, 2, 3, 4, 5, 1, 2, 3, 1, 2, 1,
        1, 2, 3, 4, 5, 1, 2, 1 };

    int gaugeTier = gaugeTiers[this.itemIndex];
    Widget gauge = (Widget) this.widgets.get("jak_gauge");
    int i = 0;
    while (i < gauge.items.size())
    {
      ((Widget) gauge.items.elementAt(i)).visible = (gaugeTier > i);
      i++;
    }

    int upgradeTier = upgradeTiers[this.itemIndex];
    Widget up = (Widget) this.widgets.get("jak_upgrade");
    i = 0;
    while (i < up.items.size())
    {
      ((Widget) up.items.elementAt(i)).visible = (upgradeTier > i);
      i++;
    }
    super.update(elapsedMs);
  }
}
