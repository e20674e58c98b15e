/*
 * Runs a small vertical shooter as a state machine over title, play, game over and name entry.
 * init loads the font, the tile map from map.bin, the three sprites and a five-entry score table,
 * and sets logicEnabled only after every load has succeeded. update advances one frame: it scrolls
 * the map up, then acts on the current state, while render paints the map and then that state's
 * overlay. The ship's x is in screen pixels but shots and enemies use map pixels, so the map's
 * scroll x converts between them.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The title screen, play, game over and name entry, one state at a time. GameCanvas calls init()
 * from its constructor, before these fields could be initialized, so none of them has an
 * initializer.
 */
public final class ShooterGame extends GameCanvas {

	/**
	 * render draws the play view for any state other than TITLE and NAME_ENTRY, so the field stays
	 * visible behind the GAME OVER message.
	 */
	public static final int TITLE = 0;
	public static final int PLAY = 1;
	public static final int GAME_OVER = 2;
	public static final int NAME_ENTRY = 3;

	/**
	 * Fixed pools: a fire press while all three shots are live is dropped, and a spawn while all
	 * four enemies are live is skipped.
	 */
	public static final int MAX_SHOTS = 3;
	public static final int MAX_ENEMIES = 4;

	public int state;

	public BitmapFont font;

	public ScrollingTileMap map;

	/**
	 * Map width in pixels at 8 pixels a column, e.g. 24 columns give 192; enemies spawn anywhere
	 * across it, so some start off screen.
	 */
	public int mapWidth;

	public HighScores highScores;

	public GameImage ship;

	public GameImage shot;

	public GameImage enemy;

	public int score;

	public int lives;

	public int shipX;

	public int shipY;

	// Shots and enemies keep x in map pixels, so they stay put when the map slides.
	public boolean[] shotLive;

	public int[] shotX;

	public int[] shotY;

	public boolean[] enemyLive;

	public int[] enemyX;

	public int[] enemyY;

	/**
	 * Frames since the last spawn attempt; spawning happens when it reaches 20.
	 */
	public int enemyTimer;

	public int messageTimer;

	/**
	 * Each early return skips the final logicEnabled = true, so a failed load leaves the game half
	 * built with its logic switched off.
	 */
	public final void init() {
		GameImage fontImage = loadImage("font");
		if (fontImage == null)
			return;
		font = new BitmapFont(this, fontImage, "font.fnt");

		GameImage tiles = loadImage("tiles");
		if (tiles == null)
			return;
		// map.bin begins with the column count and then the row count; readTiles gets every byte
		// after them, starting at reader.pos.
		ResourceReader reader = new ResourceReader(this, "map.bin", 0);
		int columns = reader.readInt();
		int rows = reader.readInt();
		mapWidth = columns * 8;
		map = new ScrollingTileMap(this, (short) 8, (short) 8, (short) 16, (short) 16,
				(short) columns, (short) rows, 2, 1);
		map.image = tiles;
		map.readTiles(new ByteArrayInputStream(reader.data, reader.pos, reader.size - reader.pos));
		map.drawAll();

		ship = loadImage("ship");
		shot = loadImage("shot");
		enemy = loadImage("enemy");
		if (ship == null || shot == null || enemy == null)
			return;

		highScores = new HighScores(5, "scores");
		shotLive = new boolean[MAX_SHOTS];
		shotX = new int[MAX_SHOTS];
		shotY = new int[MAX_SHOTS];
		enemyLive = new boolean[MAX_ENEMIES];
		enemyX = new int[MAX_ENEMIES];
		enemyY = new int[MAX_ENEMIES];
		state = TITLE;
		logicEnabled = true;
	}

	public final void update() {
		// Checked before anything else, so the right soft key exits from any state.
		if (rightSoftPressed) {
			exitGame();
			return;
		}

		// Runs in every state, so the map keeps moving behind the title, play and message screens.
		map.scrollUp();

		if (state == TITLE) {
			if (firePressed) {
				firePressed = false;
				startGame();
			}
		} else if (state == PLAY) {
			updatePlay();
		} else if (state == GAME_OVER) {
			messageTimer--;
			if (messageTimer <= 0) {
				showMessage = false;
				// The score is handed to the table before qualifies(), and submitScore later uses
				// the same value.
				highScores.score = score;
				if (highScores.qualifies())
					state = NAME_ENTRY;
				else
					state = TITLE;
			}
		} else if (state == NAME_ENTRY) {
			updateNameEntry();
		}
	}

	public final void startGame() {
		score = 0;
		lives = 3;
		// Centres the ship on the 128-pixel screen, e.g. a 16-pixel ship gets x 56, and rests it 4
		// pixels above the bottom.
		shipX = (128 - ship.getWidth()) / 2;
		shipY = 128 - ship.getHeight() - 4;
		for (int i = 0; i < MAX_SHOTS; i++)
			shotLive[i] = false;
		for (int i = 0; i < MAX_ENEMIES; i++)
			enemyLive[i] = false;
		enemyTimer = 0;
		state = PLAY;
	}

	private void updatePlay() {
		// At a side of the screen the map slides instead, while it can.
		if (leftPressed) {
			// At the left edge the map slides while it can, and the ship keeps x 0; otherwise the
			// ship moves 2 pixels, clamped at 0.
			if (shipX <= 0 && map.canScrollBackward())
				map.scrollLeft();
			else
				shipX = Math.max(shipX - 2, 0);
		}
		if (rightPressed) {
			if (shipX >= 128 - ship.getWidth() && map.canScrollForward())
				map.scrollRight();
			else
				shipX = Math.min(shipX + 2, 128 - ship.getWidth());
		}
		if (upPressed)
			shipY = Math.max(shipY - 2, 12);
		if (downPressed)
			shipY = Math.min(shipY + 2, 128 - ship.getHeight());

		// Read after the horizontal moves, so new shots and the collision checks use this frame's
		// scroll.
		int scrollX = map.getScrollX();

		if (firePressed) {
			firePressed = false;
			for (int i = 0; i < MAX_SHOTS; i++)
				if (!shotLive[i]) {
					shotLive[i] = true;
					// Converts to map pixels and centres the shot on the ship, placing it just
					// above the ship's top edge.
					shotX[i] = scrollX + shipX + (ship.getWidth() - shot.getWidth()) / 2;
					shotY[i] = shipY - shot.getHeight();
					break;
				}
		}

		enemyTimer++;
		if (enemyTimer >= 20) {
			enemyTimer = 0;
			for (int i = 0; i < MAX_ENEMIES; i++)
				if (!enemyLive[i]) {
					enemyLive[i] = true;
					enemyX[i] = nextRandom(mapWidth - enemy.getWidth());
					// Starting at minus its height puts the enemy just above the screen, from
					// where it moves down into view.
					enemyY[i] = -enemy.getHeight();
					break;
				}
		}

		for (int i = 0; i < MAX_SHOTS; i++)
			if (shotLive[i]) {
				shotY[i] -= 4;
				if (shotY[i] + shot.getHeight() < 0)
					shotLive[i] = false;
			}

		for (int e = 0; e < MAX_ENEMIES; e++) {
			if (!enemyLive[e])
				continue;
			enemyY[e] += 2;
			if (enemyY[e] >= 128) {
				enemyLive[e] = false;
				continue;
			}
			// A shot hit clears enemyLive first, so the ship check below skips that enemy and a
			// shot-down enemy can't also cost a life.
			for (int s = 0; s < MAX_SHOTS; s++)
				if (shotLive[s] && overlaps(shotX[s], shotY[s], shot, enemyX[e], enemyY[e], enemy)) {
					shotLive[s] = false;
					enemyLive[e] = false;
					score += 10;
					break;
				}
			if (enemyLive[e] && overlaps(scrollX + shipX, shipY, ship, enemyX[e], enemyY[e], enemy)) {
				enemyLive[e] = false;
				lives--;
				if (lives <= 0) {
					message = "GAME OVER";
					showMessage = true;
					messageTimer = 40;
					state = GAME_OVER;
					// Returning here leaves any later enemies unmoved for this frame.
					return;
				}
			}
		}
	}

	/**
	 * Strict comparisons mean touching edges don't count: a at x 0 with width 8 and b at x 8 give
	 * 8 < 8, false.
	 */
	private static boolean overlaps(int x1, int y1, GameImage a, int x2, int y2, GameImage b) {
		return x1 < x2 + b.getWidth() && x2 < x1 + a.getWidth()
				&& y1 < y2 + b.getHeight() && y2 < y1 + a.getHeight();
	}

	private void updateNameEntry() {
		// Each key acts once a press: the flag it acted on is cleared.
		if (upPressed) {
			upPressed = false;
			highScores.nextChar();
		}
		if (downPressed) {
			downPressed = false;
			highScores.prevChar();
		}
		if (rightPressed) {
			rightPressed = false;
			highScores.nextPos();
		}
		if (leftPressed) {
			leftPressed = false;
			highScores.prevPos();
		}
		if (firePressed) {
			firePressed = false;
			// Fire saves the name built so far and goes straight back to the title.
			highScores.submitScore();
			state = TITLE;
		}
	}

	public final void render(GraphicsWrapper g) {
		map.paint(g);

		if (state == TITLE) {
			font.drawText((128 - font.textWidth("SHOOTER")) / 2, 4, "SHOOTER", g);
			highScores.drawTable(font, g, 10, 16);
		} else if (state == NAME_ENTRY) {
			font.drawText((128 - font.textWidth("NEW HIGH SCORE")) / 2, 30, "NEW HIGH SCORE", g);
			// BitmapFont leaves the clip on its last glyph.
			g.setClipRect(0, 0, 128, 128);
			highScores.drawName(g, 34, 60, 6, 10);
		} else {
			// Shot and enemy x values are in map pixels, so scrollX is subtracted; the ship's x is
			// already in screen pixels.
			int scrollX = map.getScrollX();
			// Resets the clip to the whole screen so that one left by earlier drawing can't cut
			// off the sprites.
			g.setClipRect(0, 0, 128, 128);
			for (int i = 0; i < MAX_SHOTS; i++)
				if (shotLive[i])
					g.drawImage(shot, shotX[i] - scrollX, shotY[i]);
			for (int i = 0; i < MAX_ENEMIES; i++)
				if (enemyLive[i])
					g.drawImage(enemy, enemyX[i] - scrollX, enemyY[i]);
			g.drawImage(ship, shipX, shipY);

			String livesText = "LIVES " + lives;
			font.drawText(2, 2, Integer.toString(score), g);
			// Right-aligns the lives text at x 126, e.g. text 40 pixels wide starts at 86.
			font.drawText(126 - font.textWidth(livesText), 2, livesText, g);
		}
	}
}
