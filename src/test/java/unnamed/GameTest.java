/*
 * Plays the real game in a headless MicroEmulator: each test starts the MIDlet, takes its
 * ShooterGame and stops its loop afterwards. Tests press keys through keyPressed and keyReleased,
 * change game fields through onLoop, which queues the change with callSerially and waits for it to
 * run, and poll results with waitFor. The score table is checked by reading the "scores" record
 * store directly. assertNoFrames treats an unchanging scroll y as proof that the loop has stopped,
 * since every frame scrolls the map up.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import engine.midlet.nokia6610.Start;

/**
 * Starts the MIDlet headless in MicroEmulator, with an empty record store, and plays it through
 * the running game.
 */
public class GameTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

	private Start start;
	private ShooterGame game;

	@Before
	public void startMidlet() {
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "engine.midlet.nokia6610.Start"});
		start = (Start) MIDletBridge.getCurrentMIDlet();
		game = start.game;
	}

	@After
	public void stopLoop() {
		// Stopping the loop here keeps one test's frames from running on into the next test.
		game.stop();
	}

	@Test
	public void titleShowsMapFromFileFontWidthsAndTableFromStore() throws Exception {
		InputStream in = getClass().getResourceAsStream("/map.bin");
		// The file is read as an 8-byte header holding two ints, followed by 24 columns by 64 rows
		// of tile bytes; tileIndices must match those bytes in file order.
		byte[] file = new byte[8 + 24 * 64];
		new DataInputStream(in).readFully(file);
		byte[] tiles = new byte[24 * 64];
		System.arraycopy(file, 8, tiles, 0, tiles.length);
		assertEquals(ShooterGame.TITLE, game.state);
		assertArrayEquals(tiles, game.map.tileIndices);

		// Widths from font.fnt: '1' 6, '.' 4, space 4, 'A' 8.
		assertEquals(6 + 4 + 4 + 8, game.font.textWidth("1. A"));

		// Record 1 may not exist yet when the title appears, so the test polls for it before
		// checking all five default entries.
		waitFor(() -> entry(1) != null);
		for (int i = 1; i <= 5; i++)
			assertEquals("0 AAAAAA", entry(i));
	}

	@Test
	public void fontDrawsOnlyItsGlyphFromTheStrip() throws Exception {
		Image target = Image.createImage(20, 20);
		GraphicsWrapper g = new GraphicsWrapper(target.getGraphics(), 20, 20);
		g.setColor(0);
		g.fillRect(0, 0, 20, 20);
		game.font.drawText(0, 0, "B", g);

		// 'B' is glyph 11, 10 pixels down each; its width is 8.
		Image strip = Image.createImage("/font.png");
		int[] glyph = new int[8 * 10];
		// Glyph 11 at 10 rows each starts at y 110 in the strip; its pixels with alpha above 128
		// count as ink.
		strip.getRGB(glyph, 0, 8, 0, 110, 8, 10);
		int[] drawn = new int[20 * 20];
		target.getRGB(drawn, 0, 20, 0, 0, 20, 20);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) {
				// Ink is allowed only inside the 8 by 10 box at the origin, so any lit pixel
				// outside it means more than the one glyph was copied.
				boolean inked = (x < 8 && y < 10 && (glyph[y * 8 + x] >>> 24) > 128);
				boolean lit = (drawn[y * 20 + x] & 0xFF) > 128;
				assertEquals("pixel " + x + "," + y, inked, lit);
			}
	}

	@Test
	public void frameLoopRunsAtMostTwentyFramesASecondUntilStopped() throws Exception {
		// The title screen scrolls the map one pixel a frame.
		int y0 = game.map.getScrollY();
		long t0 = System.currentTimeMillis();
		Thread.sleep(2000);
		// Scroll y drops by one each frame, so the difference counts frames.
		int frames = y0 - game.map.getScrollY();
		// 20 frames a second of elapsed time: 2010 ms allows 40, so up to 45 frames pass (10% plus
		// one) and at least 20 are required.
		long allowed = (System.currentTimeMillis() - t0) * 20 / 1000;
		assertTrue(frames + " frames, " + allowed + " allowed", frames <= allowed * 11 / 10 + 1);
		assertTrue(frames + " frames, " + allowed + " allowed", frames >= allowed / 2);

		game.stop();
		assertNoFrames();
	}

	@Test
	public void rightSoftKeyEndsMidletAndFrameLoop() throws Exception {
		game.keyPressed(RIGHT_SOFT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != start);
		assertNoFrames();
	}

	@Test
	public void missingImageShowsErrorScreenAndHaltsLogic() throws Exception {
		final GameImage[] loaded = {game.ship};
		// Runs on the loop thread like the game's own loads; the failed load must set errorState
		// -2 and turn the logic off.
		onLoop(() -> loaded[0] = game.loadImage("missing"));
		assertNull(loaded[0]);
		assertEquals(-2, game.errorState);
		assertFalse(game.logicEnabled);

		Image screen = Image.createImage(128, 128);
		// paint is called directly on a fresh image, so the error screen is checked without the
		// loop.
		game.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0x280000, pixel[0] & 0xFFFFFF);
		assertNoFrames();
	}

	@Test
	public void playHitScoresCrashCostsLifeLastLifeEndsGame() throws Exception {
		startGame();
		onLoop(() -> {
			game.enemyLive[0] = true;
			// The enemy is placed at the ship's map x, 50 pixels above it; the shot climbs 4
			// pixels a frame and the enemy falls 2, so they close by 6 a frame.
			game.enemyX[0] = game.map.getScrollX() + game.shipX;
			game.enemyY[0] = game.shipY - 50;
		});
		press(FIRE);
		waitFor(() -> game.score == 10);
		assertFalse(game.enemyLive[0]);

		crash();
		waitFor(() -> game.lives == 2);
		assertEquals(ShooterGame.PLAY, game.state);

		onLoop(() -> game.lives = 1);
		crash();
		waitFor(() -> game.state == ShooterGame.GAME_OVER);
		assertTrue(game.showMessage);
		assertEquals("GAME OVER", game.message);
	}

	@Test
	public void mapSlidesAtScreenEdgesWithinItsWidth() throws Exception {
		startGame();
		game.keyPressed(RIGHT);
		// A 24-column map is 192 pixels wide, so the scroll stops at 64; 300 ms later it must
		// still be 64, with the ship pinned at the right edge.
		waitFor(() -> game.map.getScrollX() == 24 * 8 - 128);
		Thread.sleep(300);
		assertEquals(24 * 8 - 128, game.map.getScrollX());
		assertEquals(128 - game.ship.getWidth(), game.shipX);
		game.keyReleased(RIGHT);

		game.keyPressed(LEFT);
		waitFor(() -> game.map.getScrollX() == 0);
		Thread.sleep(300);
		game.keyReleased(LEFT);
		assertEquals(0, game.map.getScrollX());
		assertEquals(0, game.shipX);
	}

	@Test
	public void mapAboveItsTopRowLoopsRowsZeroToTwentyThree() throws Exception {
		final int[] drawn = new int[16];
		onLoop(() -> {
			// Row -24 has just come in at the top, with its last pixel line on screen line 0.
			while (game.map.getScrollY() > -24 * 8 + 7)
				game.map.scrollUp();
			Image screen = Image.createImage(128, 128);
			game.map.paint(new GraphicsWrapper(screen.getGraphics(), 128, 128));
			for (int column = 0; column < 16; column++)
				screen.getRGB(drawn, column, 1, column * 8 + 4, 0, 1, 1);
		});
		Image tiles = Image.createImage("/tiles.png");
		int[] colour = new int[1];
		for (int column = 0; column < 16; column++) {
			// The expected colour is the top-left pixel of the tile that row 0 holds in each
			// column, at y index times 8 in tiles.png.
			tiles.getRGB(colour, 0, 1, 0, game.map.tileIndices[column] << 3, 1, 1);
			assertEquals("column " + column, colour[0] & 0xFFFFFF, drawn[column] & 0xFFFFFF);
		}
	}

	@Test
	public void qualifyingScoreEntersNameIntoTableInPlace() throws Exception {
		startGame();
		onLoop(() -> {
			game.score = 30;
			game.lives = 1;
		});
		crash();
		waitFor(() -> game.state == ShooterGame.NAME_ENTRY);
		// Each press acts once: UP UP turns the first letter A into C, RIGHT moves on, UP DOWN UP
		// leaves B, LEFT moves back, and FIRE saves "CBAAAA".
		press(UP);
		press(UP);
		press(RIGHT);
		press(UP);
		press(DOWN);
		press(UP);
		press(LEFT);
		press(FIRE);
		waitFor(() -> game.state == ShooterGame.TITLE);
		assertEquals("30 CBAAAA", entry(1));
		assertEquals("0 AAAAAA", entry(2));

		// A second table on the same store reads the entry back: 20 goes below it.
		HighScores second = new HighScores(5, "scores");
		// A new table on the same store must read the saved entries, so 20 is placed below 30 and
		// the old zeros move down one record.
		second.ensureOpen();
		second.name = "DDDDDD";
		second.score = 20;
		assertTrue(second.qualifies());
		second.submitScore();
		assertEquals("30 CBAAAA", entry(1));
		assertEquals("20 DDDDDD", entry(2));
		assertEquals("0 AAAAAA", entry(3));
	}

	@Test
	public void scoreOfNothingGoesBackToTitle() throws Exception {
		startGame();
		onLoop(() -> game.lives = 1);
		crash();
		waitFor(() -> game.state == ShooterGame.GAME_OVER);
		// The message timer runs out, and a score of 0 doesn't qualify, so the game returns to the
		// title with record 1 unchanged.
		waitFor(() -> game.state != ShooterGame.GAME_OVER);
		assertEquals(ShooterGame.TITLE, game.state);
		assertEquals("0 AAAAAA", entry(1));
	}

	private void startGame() throws Exception {
		// Fire is only acted on once the logic is running, so the test waits for it before
		// pressing.
		waitFor(() -> game.logicEnabled);
		game.keyPressed(FIRE);
		waitFor(() -> game.state == ShooterGame.PLAY);
		game.keyReleased(FIRE);
		// No random enemies while the test places its own.
		onLoop(() -> game.enemyTimer = -100000);
	}

	private void crash() throws Exception {
		// Enemy 1 starts 2 pixels above the ship at the same x; after its next 2-pixel move it
		// overlaps the ship.
		onLoop(() -> {
			game.enemyLive[1] = true;
			game.enemyX[1] = game.map.getScrollX() + game.shipX;
			game.enemyY[1] = game.shipY - 2;
		});
	}

	private void press(int keyCode) throws Exception {
		game.keyPressed(keyCode);
		// Holding the key for 150 ms lets at least one frame see it, and the 100 ms gap keeps the
		// next press separate.
		Thread.sleep(150);
		game.keyReleased(keyCode);
		Thread.sleep(100);
	}

	private void assertNoFrames() throws Exception {
		// The first pause lets any frame already running finish; after that, scroll y must not
		// change for 300 ms.
		Thread.sleep(200);
		int y = game.map.getScrollY();
		Thread.sleep(300);
		assertEquals(y, game.map.getScrollY());
	}

	private void onLoop(final Runnable task) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		start.display.callSerially(() -> {
			task.run();
			done.countDown();
		});
		// The test fails if the queued task hasn't run within 5 seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 400 times, 25 ms apart, for about 10 seconds, then asserts once more so that
		// a timeout fails.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			Thread.sleep(25);
		assertTrue(condition.getAsBoolean());
	}

	/** The score and name in a record of the "scores" store, or null before it exists. */
	private static String entry(int record) {
		try {
			// false means the store isn't created, so a missing store throws and returns null, as
			// does any other failure.
			RecordStore store = RecordStore.openRecordStore("scores", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(record)));
			String text = in.readInt() + " " + in.readUTF();
			store.closeRecordStore();
			return text;
		} catch (Exception e) {
			return null;
		}
	}
}
