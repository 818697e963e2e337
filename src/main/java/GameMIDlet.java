import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates GameCore and shows it full screen.
 */
public final class GameMIDlet extends MIDlet {

	private GameCore game;

	protected void startApp() {
		if (game == null) {
			game = new GameCore();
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
