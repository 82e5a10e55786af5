/*
 * Drives the engine's loading display. onEnter shows loading, selects the "mnu" screen and
 * installs fonts decoded from resources. Each update calls finish while the display is busy, and
 * goes back once it is idle and the screen state is 1. render paints the display over the base
 * drawing only while busy, and onResume hides loading and sets all five font slots to the small
 * font.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen implements ButtonListener {

   public LoadingScreen(final GameContext context) {
      super(context);
      opaque = true;
   }

   public final boolean isPushedInputBlocker() {
      return false;
   }

   // BaseScreen overrides:

   public final void onEnter() {
      ((GameContext)super.context).engine.showLoading();
      ((GameContext)super.context).engine.display.setScreen("mnu");
      // One byte sheet feeds both decodes; the two fonts differ only in the image they are decoded
      // against.
      final byte[] fontSheet = ImageLoader.readBytes(424);
      final Image fontData1 = ImageLoader.load(425);
      final Font font1 = new Font(TextManager.decodeFont(fontData1, fontSheet));
      // The second font fills font slot 2 and the first font fills the other four.
      final Image fontData2 = ImageLoader.loadVariant(425, 426);
      final Font font2 = new Font(TextManager.decodeFont(fontData2, fontSheet));
      ((GameContext)super.context).engine.display.setFonts(new Object[] { font1.image, font1.image, font2.image, font1.image, font1.image });
   }

   public final void onResume() {
      ((GameContext)super.context).engine.hideLoading();
      ((GameContext)super.context).engine.display.setFonts(new Object[] { ((FontEntry)super.context.fonts.get("fnt_sml")).font.image, ((FontEntry)super.context.fonts.get("fnt_sml")).font.image, ((FontEntry)super.context.fonts.get("fnt_sml")).font.image, ((FontEntry)super.context.fonts.get("fnt_sml")).font.image, ((FontEntry)super.context.fonts.get("fnt_sml")).font.image });
   }

   public final boolean onInput(final InputEvent event) {
      if (state != 1) {
         return false;
      }
      // Key releases (action 1) go to the display first, and every event is still passed to the
      // base class.
      if (event.action == 1) {
         super.context.engine.display.handleKey(event.keyCode);
      }
      return super.onInput(event);
   }

   public final void update(final int msSinceLastUpdate) {
      super.update(msSinceLastUpdate);
      // finish is called again on every tick until isBusy reports false.
      if (((GameContext)super.context).engine.display.isBusy()) {
         ((GameContext)super.context).engine.display.finish();
      }
      else if (state == 1) {
         super.context.goBack();
      }
   }

   public final void render(final Graphics g, final int x, final int y, final int action) {
      super.render(g, x, y, action);
      if (((GameContext)super.context).engine.display.isBusy()) {
         ((GameContext)super.context).engine.display.paint(g);
      }
   }
}
