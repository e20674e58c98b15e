/*
 * Creates the game, gives it this MIDlet and the display, starts its loop in startApp and stops it
 * in destroyApp; pauseApp does nothing.
 */
package engine.midlet.nokia6610;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ShooterGame;

public class Start extends MIDlet {
	
	public Display display;
	public ShooterGame game;
	
	public Start() {
		display = Display.getDisplay(this);
		game = new ShooterGame();
		game.midlet = this;
	}

	public void startApp() {
		game.start(display);
	}
	
	public void pauseApp() {
	}

	public void destroyApp(boolean forced) {
		game.stop();
	}

}
