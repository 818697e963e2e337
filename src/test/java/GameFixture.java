import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, headless, in the test's own process, and lets a test
 * step the game itself: each step is one tick and one paint, as the loop does them.
 */
final class GameFixture {

	static MIDlet midlet;
	static GameCore game;
	static Image screen;

	static GameCore start() throws InterruptedException {
		if (game == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--resizableDevice", "320", "240", "--appclassloader", "system", "GameMIDlet"});
			midlet = MIDletBridge.getCurrentMIDlet();
			for (int wait = 0; wait < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof GameCore); wait++) {
				Thread.sleep(50);
			}
			game = (GameCore) Display.getDisplay(midlet).getCurrent();
			screen = Image.createImage(320, 240);
		}
		return game;
	}

	/**
	 * The game with its own loop stopped, no key left from an earlier test and a new round begun.
	 */
	static GameCore stopped() throws InterruptedException {
		start().stop();
		Thread.sleep(200);
		GameCore.clearKeys();
		GameCore.beginRound();
		return game;
	}

	static void step(int ticks) {
		for (int i = 0; i < ticks; i++) {
			game.tick();
			game.paint(screen.getGraphics());
		}
	}

	/**
	 * Presses a game-action key (Canvas.RIGHT, Canvas.FIRE, ...) or a keypad key (Canvas.KEY_NUM0
	 * ...), holds it for the given ticks and releases it.
	 */
	static void press(int key, int ticks) {
		int code = key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 ? key : game.getKeyCode(key);
		game.keyPressed(code);
		step(ticks);
		game.keyReleased(code);
	}

	/**
	 * Puts the CPU's wrestler next to the player's, in front of it, and lets the fighters settle.
	 */
	static void faceToFace() {
		GameCore.playerTwo.setPosRaw(GameCore.playerOne.position[0] + 20480, GameCore.playerOne.position[1] + 20480, 0);
		step(1);
	}
}
