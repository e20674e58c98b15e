/*
 * Pairs an Image with a GraphicsWrapper for drawing into it; loadImage passes null graphics, so
 * only images made by createImage can be drawn into.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameImage {
	public Image image = null;
	public GraphicsWrapper graphics = null;

	public GameImage(Image image, Graphics g) {		
		this.image = image;
		graphics = new GraphicsWrapper(g, this.image.getWidth(),
				                          this.image.getHeight());
	}

	public final int getHeight() {
		return image.getHeight();
	}

	public final int getWidth() {
		return image.getWidth();
	}
}
