import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The core canvas and game state: runs the game loop on its own thread and keeps the key state,
 * the clocks and every value the sprites and wrestlers share. Positions are fixed point with 10
 * fraction bits, 1024 to a unit; toScreen turns them into pixels.
 */
final class GameCore extends Canvas implements Runnable {

	/**
	 * Milliseconds per tick: 20 ticks a second.
	 */
	private static final int FRAME_MS = 50;
	/**
	 * A second press of the same key within this many ticks is a double tap.
	 */
	private static final int TAP_TICKS = 6;
	/**
	 * How long the lock-up move choice stays open after lastHitTime.
	 */
	private static final long CHOICE_MS = 3000L;
	/**
	 * Time allowed for the whole button sequence of a special.
	 */
	private static final long SEQUENCE_MS = 3000L;
	/**
	 * How long the result of a round shows before the next one starts.
	 */
	private static final int RESULT_TICKS = 60;
	/**
	 * Ticks since the round was decided, 0 while it is still fought.
	 */
	private static int resultTicks;

	private static final Random random = new Random();
	/**
	 * cos of whole degrees 0..359, 1024 = 1.0.
	 */
	private static final int[] cosTable = new int[360];
	/**
	 * World markers made by addTracker; a free slot is null. One per wrestler.
	 */
	private static final int[][] trackers = new int[2][];
	private static Display display;
	/**
	 * The ring's corners at +-160 units, on the screen: top, right, bottom, left.
	 */
	private static final int[][] ringCorners = {toScreen(new int[]{-163840, 163840, 0}), toScreen(new int[]{163840, 163840, 0}),
			toScreen(new int[]{163840, -163840, 0}), toScreen(new int[]{-163840, -163840, 0})};

	public static int frameCounter;
	/**
	 * Keys held and keys pressed since the last tick, as masks: bit n is keypad digit n; bits 14
	 * to 18 are up, left, right, down and fire. Bit 10 is '*', bit 11 is '#' and bit 12 is the
	 * right soft key.
	 */
	private static int keysHeld;
	private static int keysPressed;
	/**
	 * Presses of this tick, presses of earlier ticks not yet used, and this tick's double taps.
	 */
	private static int keysThisTick;
	private static int keysBuffered;
	private static int keysTapped;
	private static int lastTapKeys;
	private static int lastTapTick;
	private volatile boolean running;

	// Input state the fighters read or reset: the keys pressed this tick, and a count of ticks
	// with a press since the fighters last zeroed it.
	static int pressMask;
	static int pressTicks;
	/**
	 * The two keys of each prompt or sequence button 0..4: 2 or up, 4 or left, 5 or fire, 6 or
	 * right, 8 or down.
	 */
	static int[] buttonDigitMasks = {4, 16, 32, 64, 256};
	static int[] buttonActionMasks = {16384, 32768, 262144, 65536, 131072};

	// Camera, in screen pixels. The view is 320 x 213; world (0, 0) starts at its centre.
	static int cameraX = -160;
	static int cameraY = -106;
	/**
	 * Camera shift requested by moves, in pixels.
	 */
	static int cameraShiftX;
	static int cameraShiftY;
	/**
	 * The round winner; the camera follows it while it is set.
	 */
	static Wrestler winner;
	static boolean skipAnim;
	static int focusTimer;

	// Drawing and timing read by Sprite.
	static int hitState;
	static int focusId = -1;
	static int frameInterval = 1;
	/**
	 * Must stay false: the particle update in Sprite works on arrays that are never made.
	 */
	static boolean particlesEnabled;
	static int speedDivisor = 1;

	// Mode and match options.
	static int mode;
	static int difficulty = 1;
	static int tier;
	static int playerOneRow;
	static int playerTwoRow;
	static int[] startScales = {0, 0, 0, 0};
	static boolean trackFalls;
	static boolean pendingHit = true;

	// Fighters, and the extra sprites they can link to.
	static Wrestler playerOne;
	static Wrestler playerTwo;
	static Wrestler current;
	static Wrestler[] sprites;
	static int opponentCount;
	static int[] alive;
	static int[] stocks;

	// Round flow. The round clock counts roundSeconds seconds from startTime.
	static int roundSeconds = 180;
	static long startTime;
	private static long clockStopped;
	static boolean clockInUse = true;
	static int hitResult = -1;
	static int healthDiff;
	static int score;
	static boolean dismissed;
	/**
	 * The 10-count: countStartTime is when it started and countEndTime when it ran out, 0 for none.
	 */
	static long countStartTime;
	static long countEndTime;
	private static int countLength;

	// Lock-up tug and move choice.
	static boolean moveQueued;
	static boolean refreshHud;
	static long lastHitTime;
	static int holdCounter;
	static int holdTimer;

	// Mash meter of a hold: stamina runs from 0 to maxStamina; the held side lasts pinLimit ticks.
	static int stamina;
	static int maxStamina = 100;
	static int introTicks;
	static long meterStartTime;
	static boolean fightFrozen;
	static boolean staminaDepleted;
	static boolean staminaRegen;
	static int pinCount = -1;
	static int pinLimit = 100;
	static boolean pinActive;
	static boolean breakHold;

	// Button sequence of a special: sequence[0..sequenceLength] are buttons 0..4.
	static int[] sequence = new int[4];
	static int sequenceLength = 3;
	static int sequenceStep;
	static boolean sequenceActive;
	private static long sequenceStart;
	static int lastPress = -1;
	static boolean dirPressed;
	static boolean sequenceHit;
	static boolean sequenceDone;
	static boolean sequenceFailed;

	// Timed key prompt.
	static boolean specialPending;
	static int promptButton;
	static int roundState;
	static boolean clashFlag;
	static int holdTicks;

	// Special gauge and grab.
	/**
	 * Gauge limit of player two; player one's is 51200.
	 */
	static int playerTwoGaugeLimit = 51200;
	static int endFlag;
	static boolean grabAvailable;
	static boolean grabWindow;
	static boolean grabHeld;
	static boolean extendedReach;
	static boolean holdRequested;
	static boolean queueThrow;
	static boolean queueSpecial;
	static boolean attacking;
	static boolean flagIdle;
	static boolean attackPending;

	// HUD and one-shot events.
	static String moveLabel;
	static boolean flashActive;
	static long lastFlashMs;
	static boolean pendingSound;
	static boolean whipStarted;
	static boolean redrawNeeded;
	static int inputLock;
	static boolean waitingTarget;
	static Object stickyTarget;

	// Values carried from the last round.
	static int specialCharge;
	static int stageTick;
	static int roundsPlayed;
	static int activePlayer;
	static int savedHealth;
	static int savedMaxHealth;
	static int savedDamage;
	static int[] savedCounters = new int[6];

	// Tutorial.
	static Wrestler leftHand;
	static Wrestler rightHand;
	static Wrestler partner;
	static Sprite aimSprite;
	static int stageX;
	static int stageY;
	static boolean roundOver;
	static boolean frozen;
	static int hintId;
	/**
	 * Hint id for each tutorial stage and step: stage 0 has five steps, stage 1 nine.
	 */
	static int[][] hintTable = { {0, 1, 2, 3, 4}, {5, 6, 7, 8, 9, 10, 11, 12, 13} };
	/**
	 * offsets[3] is the sprite id initStance looks up.
	 */
	static int[] offsets = new int[4];

	/**
	 * Moves: record k starts at moveIndex[k] = 14 * k. +0 attacker animation, +1 receiver
	 * animation, +2 damage, +4 camera shift, +6 flags, +7 gauge gain, +8/+12 attacker shift,
	 * +9/+13 receiver shift, +10 trigger frame step, +11 vibration.
	 */
	static int[] moveData = new int[26 * 14];
	static int[] moveIndex = new int[26];
	/**
	 * AI chances (percent), waits (ticks) and health limits per character; columns 0 to 4 are
	 * unused.
	 */
	static int[][] levelTable = new int[8][];

	static {
		for (int a = 0; a < 360; a++) {
			cosTable[a] = (int) Math.floor(Math.cos(a * Math.PI / 180) * 1024 + 0.5);
		}
		// The attacking animations of the moves, as the wrestlers' speed table lists them.
		int[] moveAnims = {179, 182, 221, 185, 188, 224, 191, 194, 197, 200, 203, 206, 128, 125, 131, 209, 212, 215, 218};
		for (int k = 0; k < 26; k++) {
			int at = 14 * k;
			moveIndex[k] = at;
			moveData[at] = moveAnims[k % moveAnims.length];
			moveData[at + 1] = moveAnims[k % moveAnims.length] + 1;
			moveData[at + 2] = 12288;
			// 0x1000: vibrate on the trigger step; 0x10: the attacker gets up through animation
			// 80; 0x80: the receiver goes down through 82.
			moveData[at + 6] = 0x1000 | 0x10 | 0x80;
			moveData[at + 7] = 5120;
			moveData[at + 10] = 2;
			moveData[at + 11] = 4;
		}
		int[] level = {0, 0, 0, 0, 0, 50, 50, 30, 30, 40, 20, 30, 100, 100, 100, 51200, 30720, 20, 50, 50};
		for (int c = 0; c < 8; c++) {
			levelTable[c] = level;
		}
	}

	GameCore(Display display) throws IOException {
		GameCore.display = display;
		setFullScreenMode(true);
		playerOne = newWrestler(1, 0);
		playerTwo = newWrestler(2, 1);
		playerOne.opponent = playerTwo;
		playerTwo.opponent = playerOne;
		current = playerOne;
		playerOneRow = playerOne.animIndex;
		playerTwoRow = playerTwo.animIndex;
		// Pass 0 of Sprite.drawLayerPass draws each fighter's frame through the proxy first.
		Sprite.drawProxy = new Sprite(-1);
		Sprite.drawProxy.frames = playerOne.frames;
		beginRound();
	}

	/**
	 * A fighter of the given type (1 the keys, 2 the CPU) and character row, in layer 1, its box in
	 * its own colour.
	 */
	private static Wrestler newWrestler(int type, int character) throws IOException {
		Wrestler wrestler = new Wrestler();
		wrestler.setType(type);
		wrestler.animIndex = character;
		wrestler.owner = type;
		wrestler.frames = new FrameSet();
		wrestler.frames.useOwner = true;
		return wrestler;
	}

	/**
	 * Puts both fighters back on their marks, facing each other across the centre, and starts the
	 * round clock.
	 */
	static void beginRound() {
		playerOne.setPosRaw(-61440, -61440, 0);
		playerTwo.setPosRaw(61440, 61440, 0);
		playerOne.reset();
		playerTwo.reset();
		playerOne.resetAi();
		playerTwo.resetAi();
		stopCount();
		resetRound();
		resultTicks = 0;
		moveLabel = null;
		fightFrozen = false;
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

	void tick() {
		frameCounter++;
		long now = System.currentTimeMillis();
		pollKeys();
		// The 10-count runs out countLength seconds after it started.
		if (countStartTime != 0L && countEndTime == 0L && now - countStartTime >= countLength * 1000L) {
			countEndTime = now;
		}
		holdCounter++;
		holdTimer++;
		holdTicks++;
		focusTimer++;
		if (pinActive) {
			pinCount++;
		}
		// A wrestler entering action 18 opens a new button sequence; it closes when neither is in
		// 18.
		boolean special = playerOne.action == 18 || playerTwo.action == 18;
		if (special && !sequenceActive) {
			for (int i = 0; i <= sequenceLength; i++) {
				sequence[i] = nextRandom(5);
			}
			sequenceStep = 0;
			sequenceStart = now;
			sequenceActive = true;
		} else if (!special) {
			sequenceActive = false;
		}
		Sprite.updateLayer(0);
		Sprite.updateLayer(1);
		Sprite.updateLayer(2);
		// Player one's special whipped the opponent into the ropes (123/124): open the catch of its
		// rebound; the fighters close it.
		if (whipStarted) {
			whipStarted = false;
			grabAvailable = true;
			grabWindow = true;
		}
		// The name of the move picked stands from the choice (1) until the move (84) is over.
		if (playerOne.action != 1 && playerOne.action != 84) {
			moveLabel = null;
		}
		updateCamera();
		// Once the fighters decide the round, the result shows, then the next round starts.
		if (resultTicks == 0 && isDecided()) {
			stopClock();
			resultTicks = 1;
		} else if (resultTicks > 0 && ++resultTicks > RESULT_TICKS) {
			roundsPlayed++;
			beginRound();
		}
	}

	static void pollKeys() {
		int keys;
		synchronized (GameCore.class) {
			keys = keysPressed;
			keysPressed = 0;
		}
		// Presses of the last tick that nothing used stay buffered.
		keysBuffered |= keysThisTick;
		keysThisTick = keys;
		keysTapped = 0;
		if (keys != 0) {
			if (frameCounter - lastTapTick <= TAP_TICKS) {
				keysTapped = keys & lastTapKeys;
			}
			lastTapKeys = keys;
			lastTapTick = frameCounter;
			pressTicks++;
		}
		pressMask = keys;
	}

	/**
	 * Centres the view between the fighters, or on the winner, plus the shift moves ask for, and
	 * moves a quarter of the way there each tick.
	 */
	private static void updateCamera() {
		int[] a = toScreen((winner != null ? winner : playerOne).position);
		int[] b = toScreen((winner != null ? winner : playerTwo).position);
		cameraX += ((a[0] + b[0]) / 2 + cameraShiftX - 160 - cameraX) / 4;
		cameraY += ((a[1] + b[1]) / 2 + cameraShiftY - 106 - cameraY) / 4;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// A placeholder ring: the mat between the four corners.
		int[] top = ringCorners[0];
		int[] right = ringCorners[1];
		int[] bottom = ringCorners[2];
		int[] left = ringCorners[3];
		g.setColor(0x305080);
		g.fillTriangle(top[0] - cameraX, top[1] - cameraY, right[0] - cameraX, right[1] - cameraY, bottom[0] - cameraX, bottom[1] - cameraY);
		g.fillTriangle(top[0] - cameraX, top[1] - cameraY, left[0] - cameraX, left[1] - cameraY, bottom[0] - cameraX, bottom[1] - cameraY);
		for (int layer = 0; layer < 3; layer++) {
			Sprite.drawLayerPass(g, layer);
		}
		drawHud(g);
	}

	/**
	 * Below the 213-pixel view: each fighter's health and special gauge, and the round clock; over
	 * the view, the move choice while it is open, the name of the move picked, the meter of a hold
	 * and the result.
	 */
	private static void drawHud(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 213, 320, 27);
		drawBar(g, 4, playerOne.health, playerOne.maxHealth, playerOne.gauge, 51200);
		drawBar(g, 196, playerTwo.health, playerTwo.maxHealth, playerTwo.gauge, playerTwoGaugeLimit);
		g.setColor(0xFFFFFF);
		g.drawString(String.valueOf(secondsLeft()), 160, 216, Graphics.TOP | Graphics.HCENTER);
		if (moveQueued && playerOne.action == 1) {
			// The keys of the move choice: 2 or up, then toward or away.
			drawWindow(g, "2  4  6");
		}
		if (sequenceActive) {
			// The buttons of the special still to press, as keys: 2, 4, 5, 6 and 8.
			StringBuffer keys = new StringBuffer();
			for (int i = sequenceStep; i <= sequenceLength; i++) {
				keys.append("24568".charAt(sequence[i])).append(' ');
			}
			drawWindow(g, keys.toString());
		}
		if (moveLabel != null) {
			drawWindow(g, moveLabel);
		}
		if (fightFrozen) {
			// The meter of a hold: mashing fills it, the held side drains it.
			g.setColor(0x404040);
			g.fillRect(110, 32, 100, 8);
			g.setColor(0x40D0D0);
			g.fillRect(110, 32, stamina > 0 ? stamina * 100 / maxStamina : 0, 8);
		}
		if (resultTicks > 0) {
			g.setColor(0xFFFFFF);
			String result = winner == playerOne ? "YOU WIN" : winner == playerTwo ? "CPU WINS" : "DRAW";
			g.drawString(result, 160, 90, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void drawWindow(Graphics g, String text) {
		g.setColor(0xFFFFFF);
		g.fillRect(110, 8, 100, 20);
		g.setColor(0);
		g.drawString(text, 160, 10, Graphics.TOP | Graphics.HCENTER);
	}

	private static void drawBar(Graphics g, int x, int health, int maxHealth, int gauge, int gaugeLimit) {
		g.setColor(0x404040);
		g.fillRect(x, 217, 120, 8);
		g.fillRect(x, 228, 120, 6);
		g.setColor(0x40D040);
		g.fillRect(x, 217, health > 0 ? (int) ((long) health * 120 / maxHealth) : 0, 8);
		g.setColor(0xE0C040);
		g.fillRect(x, 228, gauge < gaugeLimit ? (int) ((long) gauge * 120 / gaugeLimit) : 120, 6);
	}

	private int keyMask(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
			case KEY_STAR:
				return 1 << 10;
			case KEY_POUND:
				return 1 << 11;
			case -7: // the right soft key
				return 1 << 12;
			default:
				break;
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
		synchronized (GameCore.class) {
			keysHeld |= mask;
			keysPressed |= mask;
		}
	}

	protected void keyReleased(int keyCode) {
		keysHeld &= ~keyMask(keyCode);
	}

	// Key queries. Every mask may hold several keys; any one of them answers.

	/**
	 * Pressed this tick.
	 */
	static boolean hasInput(int keyMask) {
		return (keysThisTick & keyMask) != 0;
	}

	/**
	 * Held down now.
	 */
	static boolean isKeyDown(int keyMask) {
		return (keysHeld & keyMask) != 0;
	}

	/**
	 * Pressed in an earlier tick and not yet used.
	 */
	static boolean isKeyBuffered(int keyMask) {
		return (keysBuffered & keyMask) != 0;
	}

	/**
	 * Pressed this tick for the second time within TAP_TICKS.
	 */
	static boolean wasDoubleTapped(int dirMask) {
		return (keysTapped & dirMask) != 0;
	}

	/**
	 * Pressed this tick or earlier and not yet used.
	 */
	static boolean isKeyPending(int keyMask) {
		return ((keysThisTick | keysBuffered) & keyMask) != 0;
	}

	static void consumeInput(int keyMask) {
		keysThisTick &= ~keyMask;
		keysBuffered &= ~keyMask;
	}

	static void clearKeys() {
		keysThisTick = 0;
		keysBuffered = 0;
		keysTapped = 0;
	}

	// Fixed-point maths, 1024 = 1.0.

	/**
	 * cos of an angle in whole degrees; sin(a) is cos(90 - a).
	 */
	static int cos(int degrees) {
		return cosTable[(degrees % 360 + 360) % 360];
	}

	/**
	 * A random whole number from 0 to n - 1.
	 */
	static int nextRandom(int n) {
		return random.nextInt(n);
	}

	static int abs(int v) {
		return v < 0 ? -v : v;
	}

	/**
	 * -1 for a negative value, otherwise 1.
	 */
	static int sign(int v) {
		return v < 0 ? -1 : 1;
	}

	/**
	 * Fixed multiply: a * b >> 10.
	 */
	static int mulFixed(int a, int b) {
		return (int) ((long) a * b >> 10);
	}

	/**
	 * Fixed divide: (a << 10) / b.
	 */
	static int divFixed(int a, int b) {
		return (int) (((long) a << 10) / b);
	}

	/**
	 * A whole number n in fixed point; callers pass n and n * 1024 already made.
	 */
	static int toFixed(int n, long nFixed) {
		return (int) nFixed;
	}

	static int clampValue(int v, int limit) {
		return v > limit ? limit : v < -limit ? -limit : v;
	}

	// Vectors of three components (x, y, z).

	static int magnitude(int x, int y, int z) {
		return (int) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
	}

	static int length(int[] v) {
		return magnitude(v[0], v[1], v[2]);
	}

	static int vectorLength(int[] v) {
		return length(v);
	}

	static int distanceBetween(int[] a, int[] b) {
		return magnitude(a[0] - b[0], a[1] - b[1], a[2] - b[2]);
	}

	/**
	 * Scales v in place by k / 1024; -512 reverses it at half length.
	 */
	static void scaleVector(int k, int[] v) {
		for (int i = 0; i < 3; i++) {
			v[i] = (int) ((long) v[i] * k >> 10);
		}
	}

	/**
	 * Scales v in place to length 1024; a zero vector stays zero.
	 */
	static void normalize(int[] v) {
		int len = length(v);
		if (len != 0) {
			for (int i = 0; i < 3; i++) {
				v[i] = (int) ((long) v[i] * 1024 / len);
			}
		}
	}

	static void vectorDiff(int[] a, int[] b, int[] out) {
		for (int i = 0; i < 3; i++) {
			out[i] = a[i] - b[i];
		}
	}

	static void add(int[] a, int[] b, int[] out) {
		for (int i = 0; i < 3; i++) {
			out[i] = a[i] + b[i];
		}
	}

	static int[] difference(int[] a, int[] b) {
		int[] out = new int[3];
		vectorDiff(a, b, out);
		return out;
	}

	static void copyArray(int[] dst, int[] src) {
		for (int i = 0; i < 3; i++) {
			dst[i] = src[i];
		}
	}

	/**
	 * A new vector of length 1024 pointing the way v points.
	 */
	static int[] unitVector(int[] v) {
		int[] out = new int[3];
		copyArray(out, v);
		normalize(out);
		return out;
	}

	/**
	 * World to screen: x + y runs right and x - y runs down at half scale; height z runs up. A
	 * unit is a pixel, so the result is in whole pixels.
	 */
	static int[] toScreen(int[] worldPos) {
		return new int[]{(worldPos[0] + worldPos[1]) >> 10, ((worldPos[0] - worldPos[1]) >> 11) - (worldPos[2] >> 10)};
	}

	/**
	 * Screen offsets to a ground vector, the inverse of toScreen at height 0; the result is in the
	 * units of the arguments.
	 */
	static int[] makeVector(int sx, int sy) {
		return new int[]{(sx >> 1) + sy, (sx >> 1) - sy, 0};
	}

	/**
	 * The screen row of a position on the ground.
	 */
	static int screenRow(int[] v) {
		return (v[0] - v[1]) >> 11;
	}

	/**
	 * Inside the ring, 160 units each way from the centre.
	 */
	static boolean isInArena(int x, int y) {
		return abs(x) <= 163840 && abs(y) <= 163840;
	}

	/**
	 * Places a marker at a copy of pos and returns its handle, -1 when none is free.
	 */
	static int addTracker(int[] pos) {
		for (int i = 0; i < trackers.length; i++) {
			if (trackers[i] == null) {
				trackers[i] = new int[3];
				copyArray(trackers[i], pos);
				return i;
			}
		}
		return -1;
	}

	static void releaseTracker(int handle) {
		trackers[handle] = null;
	}

	// Sound and vibration.

	/**
	 * Plays sound cue id (17 to 24) as a short tone.
	 */
	static void playEvent(int id) {
		try {
			Manager.playTone(60 + id, 100, 80);
		} catch (MediaException e) {
		}
	}

	/**
	 * The same cue; every caller passes loop false.
	 */
	static void setEffect(int id, boolean loop) {
		playEvent(id);
	}

	/**
	 * Vibrates for the given number of ticks.
	 */
	static void vibrate(int ticks) {
		if (display != null) {
			display.vibrate(ticks * FRAME_MS);
		}
	}

	// Round flow.

	/**
	 * Starts the round clock from roundSeconds seconds and clears last round's result.
	 */
	static void resetRound() {
		startTime = System.currentTimeMillis();
		clockStopped = 0L;
		winner = null;
		hitResult = -1;
		attacking = false;
		roundState = 0;
	}

	/**
	 * Seconds left on the round clock; all of them before resetRound starts it.
	 */
	static int secondsLeft() {
		if (startTime == 0L) {
			return roundSeconds;
		}
		long end = clockStopped != 0L ? clockStopped : System.currentTimeMillis();
		long left = roundSeconds - (end - startTime) / 1000;
		return left > 0 ? (int) left : 0;
	}

	/**
	 * The round clock is in use and has run out.
	 */
	static boolean isTimeUp() {
		return clockInUse && secondsLeft() == 0;
	}

	/**
	 * The round clock was started and not stopped.
	 */
	static boolean isClockRunning() {
		return startTime != 0L && clockStopped == 0L;
	}

	/**
	 * The fighters have decided the round: a winner, or both in 121 on a draw.
	 */
	private static boolean isDecided() {
		return winner != null || playerOne.action == 121 && playerTwo.action == 121;
	}

	/**
	 * Stops the round clock once the round is decided, so that time-up decides it once; at a
	 * reversal the clock runs on.
	 */
	static void stopClock() {
		if (clockStopped == 0L && isDecided()) {
			clockStopped = System.currentTimeMillis();
		}
	}

	/**
	 * Starts a count of the given seconds unless one runs; outside tells a count-out from a count
	 * over a fighter down, and both count alike.
	 */
	static void startCount(int seconds, boolean outside) {
		if (countStartTime == 0L) {
			countStartTime = System.currentTimeMillis();
			countEndTime = 0L;
			countLength = seconds;
		}
	}

	/**
	 * The seconds counted so far, or -1 when no count runs.
	 */
	static int countSeconds() {
		if (countStartTime == 0L) {
			return -1;
		}
		return (int) ((System.currentTimeMillis() - countStartTime) / 1000);
	}

	/**
	 * The running count has run out.
	 */
	static boolean isCountOver() {
		return countEndTime != 0L;
	}

	/**
	 * Stops the count.
	 */
	static void stopCount() {
		countStartTime = 0L;
		countEndTime = 0L;
	}

	/**
	 * The animation steps on this tick.
	 */
	static boolean isFrameTick() {
		return frameCounter % frameInterval == 0;
	}

	/**
	 * The lock-up move choice is open.
	 */
	static boolean isChoiceOpen() {
		return System.currentTimeMillis() - lastHitTime < CHOICE_MS;
	}

	/**
	 * The match has extra sprites a fighter can link to.
	 */
	static boolean hasExtraSprites() {
		return sprites != null;
	}

	// Match rules this game does not use: each answers false.

	static boolean isPaused() {
		return false;
	}

	static boolean isWaiting() {
		return false;
	}

	static boolean isEnding() {
		return false;
	}

	static boolean isRoundOver() {
		return false;
	}

	static boolean isSpecialLocked() {
		return false;
	}

	static boolean isDown() {
		return false;
	}

	static boolean isPinned() {
		return false;
	}

	static boolean hasSpecialHit() {
		return false;
	}

	// Hooks whose effect the fighters do not see.

	static void endExchange() {
	}

	static void endSpecial() {
	}

	static void resetEffects() {
	}

	static void advanceRound() {
	}

	static void endCombo() {
	}

	static void nextRound() {
	}

	static void startFight() {
	}

	static void setSpeed(int v) {
	}

	static void setFlag(int id, boolean on) {
	}

	// Mash meter of a hold.

	/**
	 * Starts the meter of the side applying the hold at half.
	 */
	static void startHolderMeter() {
		stamina = maxStamina >> 1;
		staminaDepleted = false;
	}

	/**
	 * Starts the meter of the held side at half, and the hold's tick count.
	 */
	static void startHeldMeter() {
		stamina = maxStamina >> 1;
		pinCount = 0;
		pinActive = true;
	}

	/**
	 * The meter is full.
	 */
	static boolean isMeterFull() {
		return stamina >= maxStamina;
	}

	/**
	 * The held side's meter ran empty.
	 */
	static boolean isFallen() {
		return pinActive && stamina <= 0;
	}

	/**
	 * The held side lasted pinLimit ticks.
	 */
	static boolean isEscaping() {
		return pinActive && pinCount >= pinLimit;
	}

	/**
	 * The button sequence ran out of time.
	 */
	static boolean isSequenceTimedOut() {
		return sequenceActive && System.currentTimeMillis() - sequenceStart > SEQUENCE_MS;
	}

	static void resetSequence() {
		sequenceActive = false;
	}
}
