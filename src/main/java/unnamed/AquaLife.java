package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows one FishGameCanvas, which runs the whole game and calls
 * exitGame when the player quits from the main menu.
 */
public class AquaLife extends MIDlet {

	Display display;
	private FishGameCanvas canvas;

	public void startApp() {
		display = Display.getDisplay(this);
		// After a pause the phone calls startApp again, and the same canvas is shown.
		if (canvas == null) {
			canvas = new FishGameCanvas(this);
		}
		display.setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
