import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {

	@Test
	public void midletShowsGameCoreAndItsLoopTicks() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--resizableDevice", "320", "240", "--appclassloader", "system", "GameMIDlet"});
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(midlet instanceof GameMIDlet);
		for (int wait = 0; wait < 50 && !(Display.getDisplay(midlet).getCurrent() instanceof GameCore); wait++) {
			Thread.sleep(100);
		}
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof GameCore);
		int before = GameCore.frameCounter;
		Thread.sleep(500);
		assertTrue(GameCore.frameCounter > before);
	}
}
