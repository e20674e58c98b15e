/*
 * Draws text from one font image in which the glyphs are stacked vertically, one lineHeight-tall
 * cell per character, in the order the font file lists them. The constructor reads the text font
 * file: char count, line height, space width, then each character's byte and width. drawText clips
 * to each glyph's cell and shifts the image up so that the cell lands at the pen position.
 */
package unnamed;

public final class BitmapFont {
	private int spaceIndex = ' ';

	private int[] charOffsets;

	private int[] charWidths;

	private int lineHeight;

	private int charCount;

	private GameImage image = null;

	private GameCanvas game;

	public BitmapFont(GameCanvas g, GameImage img, String fntFile) {
		game = g;
		image = img;

		ResourceReader in = new ResourceReader( game, fntFile, 1 );

		in.skipSeparators();
		charCount = in.readInt();
		in.skipLine();
		in.skipSeparators();
		lineHeight = in.readInt();

		charOffsets = new int[256];
		charWidths = new int[256];
		in.skipLine();
		in.skipSeparators();

		// space
		charWidths[spaceIndex] = in.readInt();

		// font chars
		for (int i = 0; i < charCount; i++) {
			in.skipLine();
			in.skipSeparators();
			int index = in.readByte() & 0xFF;
			// Glyph i starts i*lineHeight pixels down the image; with lineHeight 10, the third
			// listed char (i=2) starts at y 20.
			charOffsets[index] = i * lineHeight;
			in.skipLine();
			charWidths[index] = in.readInt();
		}
	}

	public final void drawText(int posX, int posY, String text, GraphicsWrapper g) {
		int i;

		for (i = 0; i < text.length(); i++) {
			// Chars are masked to 0-255, so any char indexes the 256-entry tables.
			int charIndex = text.charAt(i) & 0xFF;

			g.setClipRect( posX, posY, charWidths[charIndex], lineHeight );

			if (charIndex != spaceIndex)
				g.drawImage( image, posX, posY - charOffsets[charIndex] );

			posX += charWidths[charIndex];
		}
	}

	public final int textWidth(String text) {
		int width = 0;

		for (int i = 0; i < text.length(); i++) {
			int charIndex = text.charAt(i) & 0xFF;
			width += charWidths[charIndex];
		}
		return width;
	}
}
