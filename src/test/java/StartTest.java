/*
 * Checks that starting the game shows its GameCore canvas on the MIDlet's display, and that once
 * started, its loop raises the frame counter.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

	@Test
	public void midletShowsGameCoreAndItsLoopTicks() throws Exception {
		GameCore game = GameFixture.start();
		assertTrue(GameFixture.midlet instanceof GameMIDlet);
		assertTrue(Display.getDisplay(GameFixture.midlet).getCurrent() == game);
		game.start();
		int before = GameCore.frameCounter;
		// Half a second gives the loop time to tick before the counter is read again.
		Thread.sleep(500);
		assertTrue(GameCore.frameCounter > before);
		game.stop();
	}
}
