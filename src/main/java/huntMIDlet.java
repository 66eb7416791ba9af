import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class huntMIDlet extends MIDlet {

	private HuntCanvas canvas;

	protected void startApp() {

		// The host calls startApp again after pauseApp, so the canvas and its thread start once.
		if (canvas == null) {

			canvas = new HuntCanvas(this);

			Display.getDisplay(this).setCurrent(canvas);

			canvas.startGame();

		}

	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exitApp() {

		destroyApp(true);

		notifyDestroyed();

	}

}
