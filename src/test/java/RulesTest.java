import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The rules of GameCore and the frames that the fighters rest on.
 */
public class RulesTest {

	@Test
	public void cosWrapsAndProjectionInvertsMakeVector() {
		assertEquals(1024, GameCore.cos(0));
		assertEquals(0, GameCore.cos(90));
		assertEquals(512, GameCore.cos(60));
		assertEquals(-1024, GameCore.cos(-180));
		assertEquals(GameCore.cos(45), GameCore.cos(315));
		assertEquals(GameCore.cos(90), GameCore.cos(450));
		// Screen (30, -20) pixels to the ground and back; height lifts the point up the screen.
		int[] ground = GameCore.makeVector(30 << 10, -20 << 10);
		assertArrayEquals(new int[]{30, -20}, GameCore.toScreen(ground));
		ground[2] = 40960;
		assertArrayEquals(new int[]{30, -60}, GameCore.toScreen(ground));
		// (x + y) runs right, (x - y) down at half scale.
		assertArrayEquals(new int[]{200, 0}, GameCore.toScreen(new int[]{102400, 102400, 0}));
		assertArrayEquals(new int[]{0, 100}, GameCore.toScreen(new int[]{102400, -102400, 0}));
	}

	@Test
	public void keyMasksEdgesBufferAndDoubleTap() throws InterruptedException {
		GameCore game = GameFixture.stopped();
		GameCore.clearKeys();
		GameCore.pollKeys();
		game.keyPressed(Canvas.KEY_NUM5);
		GameCore.pollKeys();
		// Digit n is bit n; 5 and fire share one mask.
		assertTrue(GameCore.hasInput(32));
		assertTrue(GameCore.hasInput(0x40020));
		assertFalse(GameCore.hasInput(64));
		assertTrue(GameCore.isKeyDown(32));
		GameCore.pollKeys();
		// A press nothing used stays buffered until consumed.
		assertFalse(GameCore.hasInput(32));
		assertTrue(GameCore.isKeyBuffered(32));
		GameCore.consumeInput(32);
		assertFalse(GameCore.isKeyBuffered(32));
		game.keyReleased(Canvas.KEY_NUM5);
		assertFalse(GameCore.isKeyDown(32));
		// Game actions take bits 14 to 18; '*' and '#' bits 10 and 11.
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		game.keyPressed(Canvas.KEY_STAR);
		GameCore.pollKeys();
		assertTrue(GameCore.hasInput(65536));
		assertTrue(GameCore.hasInput(1024));
		assertFalse(GameCore.wasDoubleTapped(65536));
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		GameCore.pollKeys();
		assertTrue(GameCore.wasDoubleTapped(65536));
		GameCore.clearKeys();
		assertFalse(GameCore.isKeyPending(65536 | 1024));
		game.keyReleased(game.getKeyCode(Canvas.RIGHT));
		game.keyReleased(Canvas.KEY_STAR);
	}

	@Test
	public void framesAdvanceLoopAndHoldTheLastFrame() throws Exception {
		GameFixture.stopped();
		Sprite sprite = new Sprite(-1);
		sprite.frames = new FrameSet();
		// Strikes 12 to 17 have ten frames, every other animation eight.
		assertEquals(10, sprite.frames.frameCount(12));
		assertEquals(8, sprite.frames.frameCount(0));
		sprite.startAnim(0, 1);
		for (int step = 0; step < 8; step++) {
			assertFalse(sprite.isLastFrame());
			sprite.advanceFrame();
		}
		assertTrue(sprite.isLastFrame());
		sprite.advanceFrame();
		assertEquals(7, sprite.frameStep);
		assertTrue(sprite.isLastFrame());
		sprite.startAnim(0, -1);
		for (int step = 0; step < 8; step++) {
			sprite.advanceFrame();
		}
		assertEquals(0, sprite.frameStep);
		assertFalse(sprite.isLastFrame());
		// With frameInterval 2, frames step only on even frame counts.
		GameCore.frameInterval = 2;
		GameCore.frameCounter |= 1;
		sprite.advanceFrame();
		GameCore.frameInterval = 1;
		assertEquals(0, sprite.frameStep);
		// In a layer, a sprite of any other type steps once a paint, as the fighters do.
		sprite.solid = true;
		Sprite.addToLayer(1, sprite);
		GameFixture.step(1);
		Sprite.removeFromLayer(1, sprite);
		assertEquals(1, sprite.frameStep);
	}

	@Test
	public void roundClockAndCount() throws InterruptedException {
		GameCore.resetRound();
		assertEquals(GameCore.roundSeconds, GameCore.secondsLeft());
		assertTrue(GameCore.isClockRunning());
		assertFalse(GameCore.isTimeUp());
		GameCore.roundSeconds = 1;
		try {
			GameCore.resetRound();
			Thread.sleep(1050);
			assertEquals(0, GameCore.secondsLeft());
			assertTrue(GameCore.isTimeUp());
		} finally {
			GameCore.roundSeconds = 180;
		}
		// The count starts once; a second call does not restart it.
		GameCore.stopCount();
		assertEquals(-1, GameCore.countSeconds());
		GameCore.startCount(10, false);
		long started = GameCore.countStartTime;
		Thread.sleep(20);
		GameCore.startCount(10, true);
		assertEquals(started, GameCore.countStartTime);
		assertEquals(0, GameCore.countSeconds());
		assertFalse(GameCore.isCountOver());
		GameCore.stopCount();
		assertEquals(-1, GameCore.countSeconds());
	}
}
