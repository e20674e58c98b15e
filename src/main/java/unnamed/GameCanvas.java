/*
 * Base canvas for a game: subclasses supply init, update and render, and this class runs the loop,
 * tracks key state and draws an error screen or a message overlay. start shows the canvas and
 * queues run through callSerially. Each run throttles to about 20 frames per second, calls update
 * while logicEnabled is set, repaints, and queues itself again until stop is called. The key
 * handlers set boolean flags that update can poll, and showError switches paint to a fixed error
 * screen.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import engine.midlet.nokia6610.Start;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends FullCanvas implements Runnable, SoundListener {

	private int textAnchor = Graphics.LEFT | Graphics.TOP;

	private int maxDelay = 200;

	public boolean showMessage;

	public String message = " ";

	public Start midlet;

	private boolean stopped;

	public int errorState = 0;

	private String errorText = "";

	public boolean logicEnabled;

	public boolean keyDown;

	public boolean rightSoftPressed;

	public boolean leftSoftPressed;

	public boolean key0Pressed;

	public boolean leftPressed;

	public boolean rightPressed;

	public boolean upPressed;

	public boolean downPressed;

	public boolean firePressed;
	
	private int randomSeed = 12345;

	private Display display;

	public GraphicsWrapper screen = new GraphicsWrapper(128, 128);

	private long previousTime;
	private long currentTime;
	private long sleptTime;

	public GameCanvas() {
		// Seeding from the clock makes nextRandom give a different sequence on each run.
		randomSeed = (int) System.currentTimeMillis();
		firePressed = false;
		leftPressed = false;
		rightPressed = false;
		upPressed = false;
		downPressed = false;
		key0Pressed = false;
		keyDown = false;
		DeviceControl.setLights(0,100);

		// init runs inside this constructor, before a subclass constructor's body and field
		// initializers have run.
		init();
	}

	/**
	 * Only the first call has any effect. The loop is started through callSerially.
	 */
	public final void start(Display display) {
		if (this.display == null) {
			this.display = display;
			this.display.setCurrent( this );  

			// callSerially runs run on the UI event thread once pending repaints are served, so
			// each frame follows the previous paint.
			this.display.callSerially( this );
		}
	}

	public final void stop() {
		// The next run() returns without a frame and without queuing itself again.
		stopped = true;
	}

	public final void soundStateChanged(Sound sound, int event) {
	}

	public final void keyPressed(int keyCode) {
		int action = 0;

		try {
			// getGameAction may throw for a key code with no meaning; action then stays 0 and
			// matches no game case.
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}

		// keyDown is one flag for all keys, so releasing any key clears it even while another key
		// is still held.
		keyDown = true;

		switch (action) {
		case Canvas.LEFT: leftPressed = true; break;
		case Canvas.RIGHT: rightPressed = true; break;
		case Canvas.UP: upPressed = true; break;
		case Canvas.DOWN: downPressed = true; break;
		case Canvas.FIRE: firePressed = true; break;
		}

		// -7 and -6 are the right and left soft keys
		switch (keyCode) {
		case Canvas.KEY_NUM0: key0Pressed = true; break;
		case -7: rightSoftPressed = true; break;
		case -6: leftSoftPressed = true; break;
		}
	}

	public final void keyReleased(int keyCode) {
		int action = 0;

		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}

		keyDown = false;

		switch (action) {
		case Canvas.LEFT: leftPressed = false; break;
		case Canvas.RIGHT: rightPressed = false; break;
		case Canvas.UP: upPressed = false; break;
		case Canvas.DOWN: downPressed = false; break;
		case Canvas.FIRE: firePressed = false; break;
		}

		switch (keyCode) {
		case Canvas.KEY_NUM0: key0Pressed = false; break;
		case -7: rightSoftPressed = false; break;
		case -6: leftSoftPressed = false; break;
		}
	}

	public final void run() {
		if (stopped)
			return;
		// 20 fps gives a 50 ms frame budget.
		limitFrameRate(20);

		if (logicEnabled)
			update();

		this.repaint();

		// Re-queuing keeps the loop going; without it only one frame would run.
		display.callSerially(this);
	}

	public final void limitFrameRate(int limit)
	{
		previousTime = currentTime;
		currentTime = System.currentTimeMillis();
		long dt = currentTime - previousTime;
		long frameTime = 1000/limit;
		// A clock that did not advance is treated as a 10 ms step.
		if (dt <= 0)
			dt = 10;
		// The time step holds the last frame's sleep too: only the rest is the frame's own time.
		dt -= sleptTime;
		sleptTime = 0;
		if (dt < frameTime) {
			sleptTime = frameTime - dt;
			sleep((int) (frameTime - dt));
		}
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ie) {
		}
	}

	public final void paint(Graphics g) {
		synchronized (g) {
			// errorState -2 is set only by showError.
			if ( errorState == -2 ) {
				// error screen
				g.setColor( 40, 0, 0 );
				g.fillRect( 0, 0, 128, 128 );
				g.setColor( 255, 255, 255 );
				g.drawString( "!! ERROR !!", 32, 25, textAnchor );
				g.drawString( errorText, 5, 75, textAnchor );
			} else {
				// game screen
				if (logicEnabled && screen != null) {
					  // The screen wrapper starts with null graphics and is pointed at the current
					  // paint Graphics before each render.
					  screen.graphics = g;
					  this.render(screen);
				}
				if (showMessage) {
					// Drawing the message in black at six offsets around (1,21), then in white at
					// (1,21), gives the text a dark outline.
					g.setClip(0, 0, 128, 128);
					g.setColor( 0, 0, 0 );
					g.drawString( message, 0, 20, textAnchor );
					g.drawString( message, 2, 20, textAnchor );
					g.drawString( message, 0, 21, textAnchor );
					g.drawString( message, 2, 21, textAnchor );
					g.drawString( message, 0, 22, textAnchor );
					g.drawString( message, 2, 22, textAnchor );
					g.setColor( 255, 255, 255 );
					g.drawString( message, 1, 21, textAnchor );
				}
			}
		}
	}

	/**
	 * logicEnabled is left false, so the game's logic halts while the error screen shows.
	 */
	public final void showError(String text) {
		logicEnabled = false;
		errorText = text;
		errorState = -2;
	}

	public final GameImage loadImage(String filename) {
		Image image;

		try {
			// Resources are looked up as "/" + name + ".png"; on failure the error screen is set
			// up and null is returned.
			image = Image.createImage("/" + filename + ".png");
		} catch(IOException ioe) {
			showError("load: " + filename);
			return null;
		}

		return new GameImage( image, null );
	}

	public final GameImage createImage(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics imageGraphics = image.getGraphics();

		if (image == null) {
			showError("create image");
			return null;
		}

		return new GameImage( image, imageGraphics );
	}

	public final int nextRandom(int limit) {
		if (limit == 0)
			return 0;
		// Masking to 15 bits keeps the seed in 0-32767, so a positive limit yields 0 to limit-1.
		randomSeed = (randomSeed * 12345) + 1103515245;
		randomSeed = randomSeed & 0x7fff;
		return (randomSeed % limit);
	}

	public abstract void init();
	public abstract void update();
	public abstract void render(GraphicsWrapper g);

	public final void exitGame() {
		midlet.notifyDestroyed();
	}
}
