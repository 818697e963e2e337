import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of a match, through GameCore and the real Wrestler and Sprite as the program joins
 * them.
 */
public class MatchTest {

	@Before
	public void newRound() throws InterruptedException {
		GameFixture.stopped();
	}

	@Test
	public void keysMoveThePlayer() {
		int start = GameCore.playerOne.position[0];
		GameFixture.press(Canvas.RIGHT, 10);
		int right = GameCore.playerOne.position[0];
		assertTrue(right > start);
		GameFixture.press(Canvas.LEFT, 10);
		assertTrue(GameCore.playerOne.position[0] < right);
	}

	@Test
	public void fireStrikesTheCpu() {
		GameFixture.faceToFace();
		GameFixture.press(Canvas.KEY_NUM5, 1);
		// 41 is the strike; 81 when the CPU dodges it.
		int action = GameCore.playerOne.action;
		assertTrue(action == 41 || action == 81);
		for (int i = 0; i < 20 && GameCore.playerTwo.health == 102400; i++) {
			GameFixture.step(20);
			GameFixture.faceToFace();
			GameFixture.press(Canvas.KEY_NUM5, 1);
		}
		assertTrue(GameCore.playerTwo.health < 102400);
	}

	@Test
	public void grappleTugTheMovePickedThenTheHold() {
		lockUp();
		GameFixture.press(Canvas.KEY_NUM2, 1);
		assertEquals(84, GameCore.playerOne.action);
		assertEquals(85, GameCore.playerTwo.action);
		assertEquals("SUPLEX", GameCore.moveLabel);
		GameFixture.step(40);
		assertTrue(GameCore.playerTwo.health < 102400);
		assertNull(GameCore.moveLabel);
		// 0 beside the downed CPU holds it; against a weak opponent, mashing 0 fills the meter and
		// wins the round.
		GameCore.playerTwo.health = 10240;
		GameFixture.press(Canvas.KEY_NUM0, 1);
		assertEquals(54, GameCore.playerOne.action);
		for (int i = 0; i < 40 && GameCore.winner == null; i++) {
			GameFixture.press(Canvas.KEY_NUM0, 1);
		}
		assertSame(GameCore.playerOne, GameCore.winner);
	}

	@Test
	public void holdMeterShowsUntilTheHoldIsOver() {
		GameFixture.faceToFace();
		GameCore.playerTwo.setAction(54);
		assertEquals(55, GameCore.playerOne.action);
		// The meter shows once the hold has set in; left unmashed, it drains and the player loses.
		GameFixture.step(12);
		assertEquals(0x40D0D0, pixel(111, 36));
		assertEquals(0x404040, pixel(208, 36));
		for (int i = 0; i < 100 && GameCore.winner == null; i++) {
			GameFixture.step(1);
		}
		assertSame(GameCore.playerTwo, GameCore.winner);
		GameFixture.step(61);
		assertTrue(pixel(208, 36) != 0x404040);
	}

	@Test
	public void whipFromTheMoveChoiceClosesIt() {
		lockUp();
		assertEquals(0xFFFFFF, pixel(112, 10));
		GameFixture.press(Canvas.KEY_NUM0, 1);
		assertEquals(110, GameCore.playerOne.action);
		assertTrue(pixel(112, 10) != 0xFFFFFF);
	}

	/**
	 * Walks into the CPU and mashes 5 to win the tug; the move choice then opens.
	 */
	private static void lockUp() {
		GameFixture.faceToFace();
		GameFixture.press(Canvas.RIGHT, 6);
		assertEquals(2, GameCore.playerOne.action);
		for (int i = 0; i < 40 && !(GameCore.moveQueued && GameCore.playerOne.action == 1); i++) {
			GameFixture.press(Canvas.KEY_NUM5, 1);
			GameFixture.step(1);
		}
		assertEquals(1, GameCore.playerOne.action);
		assertTrue(GameCore.moveQueued);
	}

	@Test
	public void specialWhipsTheCpuThenCatchesIt() {
		GameCore.playerOne.gauge = 51200;
		GameFixture.faceToFace();
		GameFixture.press(Canvas.RIGHT, 6);
		assertEquals(18, GameCore.playerOne.action);
		// The sequence's buttons 0..4 are the keys 2, 4, 5, 6 and 8.
		int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM8};
		for (int i = 0; i <= GameCore.sequenceLength && GameCore.playerOne.action == 18; i++) {
			GameFixture.press(keys[GameCore.sequence[GameCore.sequenceStep]], 1);
		}
		assertEquals(123, GameCore.playerOne.action);
		boolean caught = false;
		for (int i = 0; i < 300 && GameCore.playerOne.action != 0; i++) {
			GameFixture.step(1);
			caught |= GameCore.playerOne.action == 125 && GameCore.playerTwo.action == 126;
		}
		assertTrue(caught);
		assertEquals(0, GameCore.playerOne.action);
		assertTrue(GameCore.playerTwo.health < 102400);
	}

	@Test
	public void cpuFightsBack() throws InterruptedException {
		GameFixture.faceToFace();
		for (int i = 0; i < 1000 && GameCore.playerOne.health == 102400; i++) {
			GameFixture.step(1);
			Thread.sleep(5);
		}
		assertTrue(GameCore.playerOne.health < 102400);
	}

	@Test
	public void timeUpAfterAReversalGivesTheResultThenTheNextRound() throws Exception {
		GameCore.roundSeconds = 1;
		try {
			GameCore.beginRound();
			GameCore.playerTwo.health = 51200;
			// A second hit on a fighter flying from the first reverses it: 89 and the striker 81.
			Field flying = Wrestler.class.getDeclaredField("isFlying");
			flying.setAccessible(true);
			flying.setBoolean(GameCore.playerOne, true);
			GameCore.playerOne.setAction(48);
			assertEquals(81, GameCore.playerTwo.action);
			assertTrue(GameCore.isClockRunning());
			Thread.sleep(1100);
			assertEquals(0, GameCore.secondsLeft());
			for (int i = 0; i < 500 && GameCore.winner == null; i++) {
				GameFixture.step(1);
				Thread.sleep(5);
			}
			assertSame(GameCore.playerOne, GameCore.winner);
			assertEquals(75, GameCore.playerOne.action);
		} finally {
			GameCore.roundSeconds = 180;
		}
		GameFixture.step(61);
		assertNull(GameCore.winner);
		assertEquals(102400, GameCore.playerTwo.health);
		assertTrue(GameCore.secondsLeft() > 170);
	}

	@Test
	public void drawsTheRingTheFightersAndTheHud() {
		GameCore.playerTwo.health = 51200;
		// The camera glides to the fighters a quarter of the way each tick.
		GameFixture.step(30);
		int[] one = GameCore.toScreen(GameCore.playerOne.position);
		int[] two = GameCore.toScreen(GameCore.playerTwo.position);
		int[] centre = GameCore.toScreen(new int[3]);
		assertEquals(0x305080, pixel(centre[0] - GameCore.cameraX, centre[1] - GameCore.cameraY - 60));
		assertEquals(0xD04040, pixel(one[0] - GameCore.cameraX, one[1] - GameCore.cameraY - 20));
		assertEquals(0x4060D0, pixel(two[0] - GameCore.cameraX, two[1] - GameCore.cameraY - 20));
		// Health bars: the player's full, the CPU's half.
		assertEquals(0x40D040, pixel(4 + 118, 220));
		assertEquals(0x40D040, pixel(196 + 58, 220));
		assertEquals(0x404040, pixel(196 + 62, 220));
	}

	private static int pixel(int x, int y) {
		int[] rgb = new int[1];
		GameFixture.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
