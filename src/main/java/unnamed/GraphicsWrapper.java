/*
 * Thin layer over a MIDP Graphics that callers draw through; the wrapped Graphics may be null
 * until it is assigned, as GameCanvas does on each paint, and the width and height arguments are
 * not kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsWrapper {
	public Graphics graphics;

	public GraphicsWrapper(Graphics g, int cw, int ch) {
		graphics = g;
	}

	public GraphicsWrapper(int cw, int ch) {
		graphics = null;
	}

	public final void setClipRect(int x, int y, int width, int height) {
		// Negative origins are clamped to zero and the size shrinks by the same amount: a 10-wide
		// rect at x=-3 becomes 7 wide at x=0.
		if (y < 0) {
			height += y;
			y = 0;
		}

		if (x < 0) {
			width += x;
			x = 0;
		}

		graphics.setClip(x, y, width, height);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawString(String text, int x, int y) {
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawRoundRect(int x0, int y0, int x1, int y1, int radiusX,
			int radiusY) {
		graphics.drawRoundRect(x0, y0, x1, y1, radiusX, radiusY);
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public final void setColor(int color) {
		graphics.setColor(color);
	}

	public final void setColorRgb(int r, int g, int b) {
		graphics.setColor(r, g, b);
	}

	public final void drawImage(GameImage image, int x, int y) {
		graphics.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
