import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The core canvas and game state: runs the game loop on its own thread and keeps the key state.
 */
final class GameCore extends Canvas implements Runnable {

	/**
	 * Milliseconds per tick: 20 ticks a second.
	 */
	private static final int FRAME_MS = 50;

	public static int frameCounter;
	/**
	 * Keys held and keys pressed since the last tick, as masks: bit n is keypad digit n; bits 14
	 * to 18 are up, left, right, down and fire.
	 */
	private static int keysHeld;
	private static int keysPressed;
	private volatile boolean running;

	GameCore() {
		setFullScreenMode(true);
	}

	void start() {
		running = true;
		new Thread(this).start();
	}

	void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void tick() {
		frameCounter++;
		keysPressed = 0;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	private int keyMask(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 1 << 14;
			case LEFT:
				return 1 << 15;
			case RIGHT:
				return 1 << 16;
			case DOWN:
				return 1 << 17;
			case FIRE:
				return 1 << 18;
			default:
				return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		int mask = keyMask(keyCode);
		keysHeld |= mask;
		keysPressed |= mask;
	}

	protected void keyReleased(int keyCode) {
		keysHeld &= ~keyMask(keyCode);
	}
}
