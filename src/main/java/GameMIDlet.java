/*
 * Builds the game canvas on the first startApp, starts its loop thread and shows it; later calls
 * only show the same canvas again, and destroyApp stops the loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts the game: creates GameCore and shows it full screen.
 */
public final class GameMIDlet extends MIDlet {

	private GameCore game;

	protected void startApp() throws MIDletStateChangeException {
		// A second startApp reuses the running game, so no second loop thread starts.
		if (game == null) {
			try {
				game = new GameCore(Display.getDisplay(this));
			} catch (IOException e) {
				// A failure reading the frame table ends the start.
				throw new MIDletStateChangeException(e.toString());
			}
			game.start();
		}
		Display.getDisplay(this).setCurrent(game);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		game.stop();
	}
}
