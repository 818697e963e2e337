final class Wrestler extends Sprite {

	/**
	 * Eight rows, matching the eight entries of baseDurations and characterClasses.
	 */
	public static final int[][] stepTable = { {6, 7, 7, 5, 20, 5}, {7, 7, 6, 6, 25, 1}, {7, 6, 7, 5, 20, 4}, {6, 7, 10, 2, 10, 3}, {4, 9, 8, 4, 15, 2}, {8, 8, 4, 7, 30, 7}, {10, 6, 6, 6, 25, 0}, {6, 10, 8, 4, 15, 6} };
	private static int[][] moveRanges = { {5120, 4096, 8192, 10240, 10240}, {6144, 5120, 8192, 10240, 10240},
			{6144, 5120, 8192, 10240, 10240}, {5120, 4096, 8192, 10240, 10240}, {4096, 4096, 7168, 10240, 10240},
			{6144, 6144, 9216, 11264, 10240}, {7168, 7168, 10240, 11264, 10240}, {5120, 4096, 8192, 10240, 10240} };
	private static int[][] attackRanges = { {5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336},
			{5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336}, {5120, 5120, 16384, 5120, 4096, 12288, 8192, 12288},
			{5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336}, {6144, 6144, 12288, 8192, 7168, 12288, 12288, 16384},
			{6144, 6144, 12288, 8192, 6144, 12288, 12288, 15360}, {5120, 5120, 16384, 5120, 4096, 12288, 8192, 10240},
			{6144, 6144, 16384, 8192, 8192, 12288, 10240, 18432} };
	public static final int[] baseDurations = {120, 120, 120, 120, 120, 120, 120, 120};
	private static int[] characterClasses = {1, 0, 1, 2, 0, 1, 2, 3};
	/**
	 * One row per level, 0 to 9, like the other level arrays. Each row sums to 100.
	 */
	private static int[][] levelWeights = { {80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
			{20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40} };
	public static final int[] levelChances = {50, 55, 60, 65, 70, 75, 80, 55, 65, 80};
	private static int[] levelAggression = {40, 50, 50, 60, 60, 70, 80, 50, 60, 80};
	private static int[] levelDefense;
	private static int[] levelReaction;
	public static final int[] levelLimits;
	private static int[][] frameTable;
	private static int[][] scoreTable;
	private static int marginY;
	private static int marginX;
	private int[] history = new int[3];
	private boolean hasTarget;
	private static int comboIndex;
	private static int comboTarget;
	private static int comboNext;
	private static int comboCount;
	private int targetIndex = -1;
	private static boolean roundStarted;
	private static boolean roundOver;
	private static long roundStartTime;
	private long elapsedTicks = 0L;
	private static int gridRow;
	private static int farRange;
	private static int lastGrid;
	private static int holdTicks;
	private static int idleTicks;
	private static int[][] moveFrames;
	public static long lastInputTime;
	private static long inputTimer;
	public static int selectedIndex;
	private static int phase;
	public static int lastAction;
	private static int queuedMove;
	private static int queuedCount;
	private static boolean isBoosting;
	private static boolean isDefending;
	private static int[] offsetVector;
	public static int matchScore;
	private static int hitCount;
	private static int missCount;
	private static int blockCount;
	private static int throwCount;
	private static int comboHits;
	public static int roundNumber;
	public static long matchStartTime;
	public static int difficulty;
	private static int stepCount;
	private static int pushDistance;
	private static int pushTicks;
	private static boolean pushActive;
	public boolean isPlayer;
	public int level;
	private int nextState;
	private int stateTimer;
	private int[][] moveHistory;
	private int targetX;
	private int targetY;
	private int[] pathStart;
	private int[] pathEnd;
	private boolean retreating;
	private boolean charging;
	private boolean taunting;
	private int decisionTimer;
	private int recoveryTime;
	private int attackTimer;
	private int blockTimer;
	private int moveTimer;
	private int fallSpeed;
	private int spinTimer;
	private int tauntTimer;
	private boolean dodging;
	private boolean countering;
	private boolean pinned;
	private boolean dazed;
	private long nextDecisionTime;
	private boolean atCorner = false;
	public long animEndTime;
	private static int cooldownTicks;
	private boolean isDamaged;
	private boolean isFlying;
	private boolean isInvincible;
	private static boolean firstRound;
	public int animIndex;
	private int spinAngle;
	private static boolean roundEnding;
	public int action = 0;
	private int energy = 0;
	private int ammo = 0;
	private int[] velocity;
	public Wrestler opponent;
	public int[] counters;
	public static int distanceApart;
	private int grabTarget = -1;
	private int targetIndex2 = -1;
	public int attackType = 1;
	private int facingSide = -1;
	private boolean isThrown;
	private boolean canCollide;
	private boolean flagG;
	private int moveDirection;
	public int mass = 20;
	private int maxSpeed;
	/**
	 * 102400 is 100 << 10.
	 */
	public int health = 102400;
	public int maxAmmo = 102400;
	public int damage = 0;
	private long lastCollisionMs = -1L;
	private int attackStage = 0;
	public boolean disabled = false;
	private int[] delta;
	private int baseSpeed;
	private int stepTimer;
	private int comboTimer;
	private boolean faceLeft;
	private boolean finished = false;
	private static byte lastDirection;
	private int bonusCounter = 0;
	public boolean active = false;
	public int controllerIndex = -1;
	public boolean knockedOut;
	private static int[] inputAxes;

	static {
		int[] defenseWeights = {60, 50, 50, 40, 40, 30, 20, 50, 40, 20};
		int[] attackWeights = {40, 50, 50, 60, 60, 70, 80, 50, 60, 80};
		levelDefense = new int[]{50, 50, 30, 30, 20, 20, 20, 50, 30, 20};
		int[][] rangeWeights = { {40, 40, 60}, {40, 40, 60}, {40, 40, 60}, {40, 40, 60}, {20, 30, 60}, {20, 30, 60}, {20, 30, 60},
				{40, 40, 60}, {40, 40, 60}, {20, 30, 60} };
		int[] chanceSteps = {50, 55, 60, 65, 70, 75, 80, 55, 65, 80};
		levelReaction = new int[]{35, 40, 45, 50, 55, 60, 65, 40, 50, 65};
		int[] reactionDelays = {25, 25, 25, 25, 20, 20, 20, 25, 25, 20};
		// 61440 is 60 << 10 and 51200 is 50 << 10.
		levelLimits = new int[]{61440, 61440, 61440, 61440, 51200, 51200, 51200, 61440, 61440, 51200};
		// Row 0 holds frame numbers, with -1 from column 19 on. Row 1 has a count for every
		// column.
		frameTable = new int[][]{ { 179, 182, 221, 185, 188, 224, 191, 194, 197, 200, 203, 206, 128, 125, 131, 209, 212, 215, 218, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
				{ 4, 4, 7, 7, 4, 6, 7, 6, 6, 5, 5, 5, 4, 5, 6, 9, 9, 9, 9, 1, 1, 2, 2, 5, 6, 3, 4, 4, 4, 4 } };
		// Rows 1 and 2 are row 0 times 1.2 and 1.4: 1200, 1440, 1680.
		scoreTable = new int[][]{ {1200, 1700, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000},
				{1440, 2040, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000},
				{1680, 2380, 4200, 5600, 7000, 8400, 9800, 11200, 12600, 14000} };
		comboIndex = -1;
		comboTarget = -1;
		GameCore.makeVector(20480, 0);
		comboNext = -1;
		comboCount = 0;
		roundStarted = false;
		roundOver = false;
		gridRow = -1;
		farRange = -1;
		lastGrid = -1;
		moveFrames = new int[][]{ {143, 144, 149, 150, 146}, {152, 153, 155, 156, 158}, {161, 162, 164, 165, 167},
				{170, 171, 173, 174, 176} };
		lastInputTime = -1L;
		inputTimer = 0L;
		phase = -1;
		lastAction = -1;
		queuedMove = -1;
		queuedCount = 0;
		isBoosting = false;
		isDefending = false;
		offsetVector = GameCore.makeVector(0, -3072);
		matchScore = 0;
		hitCount = 0;
		missCount = 0;
		blockCount = 0;
		throwCount = 0;
		comboHits = 0;
		stepCount = 5;
		pushDistance = GameCore.multiply(80, 81920L);
		int[][] pushDirections = { {pushDistance, 0, 0}, {-pushDistance, 0, 0}, {0, pushDistance, 0}, {0, -pushDistance, 0} };
		pushTicks = 20;
		pushActive = false;
		firstRound = true;
		roundEnding = false;
		lastDirection = -1;
		inputAxes = new int[2];
	}

	public final void update() {

		// tick state
		switch (super.type) {
			case 1:
				updateTimers();
				updateAltitude();
				updateControls();
				// The previous position is saved before velocity is applied, so it holds the last
				// tick's position.
				super.prevPosition[0] = super.position[0];
				super.prevPosition[1] = super.position[1];

				// Calculate new position
				super.position[0] += this.velocity[0] / GameCore.speedDivisor;
				super.position[1] += this.velocity[1] / GameCore.speedDivisor;

				updateMotion();
				this.chooseAction(this.velocity);
				tickState();

				// Special actions other than 13 and 14 are only settled while a move is queued
				// (phase >= 0) or input is not active.
				if (this.isSpecialAction() && action != 13 && action != 14 && (phase >= 0 || !GameCore.isInputActive())) {

					if (this.action == 9) {
						clearVelocity();
						this.opponent.clearVelocity();
						setAction(72);
						break;
					}

					if (this.action == 1) {
						if (phase >= 0 && !isBoosting && !isDefending) {
							// A phase equal to farRange is left queued; nothing is reset until it
							// differs.
							if (phase != farRange) {
								if (gridRow != -1) {
									if (this.disabled && phase == 2) phase = 1;
									// Folds the grid row into the move number: phase 2 on gridRow
									// 1 gives 2 + 1 * 3 + 3 = 8. A disabled wrestler's phase 2 is
									// first lowered to 1, giving 7.
									phase += gridRow * 3 + 3;
									// Move 11 is lowered to 10 once either coordinate is beyond
									// 61440 from the centre.
									if (phase == 11 && (GameCore.abs(position[0]) > 61440 || GameCore.abs(position[1]) > 61440)) phase = 10;
									// The resolved move is stored in lastAction before phase,
									// gridRow and farRange go back to -1, so it is not triggered
									// again on the next tick.
									lastAction = phase;
									setAction(84);
									phase = -1;
									gridRow = -1;
									farRange = -1;
									GameCore.moveQueued = false;
									GameCore.refreshHud = true;
								} else {
									lastAction = phase;
									setAction(84);
									phase = -1;
									farRange = -1;
									GameCore.moveQueued = false;
									GameCore.refreshHud = true;
								}
							}
						} else if (!isBoosting && !isDefending) {
							phase = -1;
							farRange = -1;
							GameCore.moveQueued = false;
							setAction(80);
						}
					}
				}
				break;
			case 2:
				super.prevPosition[0] = super.position[0];
				super.prevPosition[1] = super.position[1];
				updateTimers();
				updateAltitude();
				updateMotion();
				settleMotion();
				tickState();
				break;
			case 3:
				updateIdle();
				break;
			default:
				break;
		}
		// History keeps the last position held outside action 36.
		if (this.action != 36) {
			this.history[0] = this.position[0];
			this.history[1] = this.position[1];
		}

		// These actions are exempt from every arena clamp below.
		if (this.action == 14 || this.action == 127 || this.action == 84 || this.action == 85 || this.action == 91 || this.action == 90 || this.action == 96 || this.action == 88 || this.action == 87 || this.action == 8 || this.action == 9 || this.action == 10 || this.action == 72 || this.action == 54 || this.action == 55 || this.action == 53) {}
		else switch (attackType) {
				case 3:
					applyRingBounds();
					// The limit moves with the static margins: with marginY 0 it is 163840 + 20480
					// = 184320.
					if (GameCore.abs(this.position[1]) >= 163840 - marginY + 20480) {
						this.position[1] = GameCore.sign(this.position[1]) * (163840 - marginY + 20480);
					}
					if (GameCore.abs(this.position[0]) >= 163840 - marginX + 20480) {
						this.position[0] = GameCore.sign(this.position[0]) * (163840 - marginX + 20480);
					}
					break;
				case 4: {
					if (GameCore.abs(this.position[1]) >= 143360) {
						this.position[1] = GameCore.sign(this.position[1]) * 143360;
						// The else pairs with the inner type test, so neither branch runs unless
						// action is 13; type 1 only gets nextState 0, while type 2 is also idled
						// and stopped.
						if (this.action == 13) if (super.type == 1) {
							setAction(0);
							this.nextState = 0;
						} else if (super.type == 2) {
							setAction(0);
							idle();
							clearVelocity();
						}
					}
					if (GameCore.abs(this.position[0]) >= 143360) {
						this.position[0] = GameCore.sign(this.position[0]) * 143360;
						if (this.action == 13) if (super.type == 1) {
							setAction(0);
							this.nextState = 0;
						} else if (super.type == 2) {
							setAction(0);
							idle();
							clearVelocity();
						}
					}
					break;
				}

				// square arena: a throw that ends outside a corner lands on the rope
				case 5:
				{
					// An action 13 stops at a side only if the other axis is out too, or
					// moveDirection matches that side (7, 6, 9, 5 in order). Type 2 then goes to
					// state 10 with no recovery time.
					if (this.position[0] < -256000) {
						this.position[0] = -256000;
						if (this.action == 13 && (this.position[1] > 256000 || this.position[1] < -256000 || this.moveDirection == 7)) {

							if (this.position[1] > 256000) this.position[1] = 256000;
							else if (this.position[1] < -256000) this.position[1] = -256000;

							this.canCollide = false;
							setAction(0);
							clearVelocity();
							if (super.type == 2) {
								this.nextState = 10;
								this.recoveryTime = 0;
							}
						}
					}

					if (this.position[0] > 256000) {
						this.position[0] = 256000;
						if (this.action == 13 && (this.position[1] > 256000 || this.position[1] < -256000 || this.moveDirection == 6)) {

							if (this.position[1] > 256000) this.position[1] = 256000;
							else if (this.position[1] < -256000) this.position[1] = -256000;

							this.canCollide = false;
							setAction(0);
							clearVelocity();
							if (super.type == 2) {
								this.nextState = 10;
								this.recoveryTime = 0;
							}
						}
					}

					if (this.position[1] < -256000) {
						this.position[1] = -256000;
						if (this.action == 13 && (position[0] < -256000 || position[0] > 256000 || this.moveDirection == 9)) {

							if (this.position[0] > 256000) this.position[0] = 256000;
							else if (this.position[0] > 256000) this.position[0] = -256000;

							this.canCollide = false;
							setAction(0);
							clearVelocity();
							if (super.type == 2) {
								this.nextState = 10;
								this.recoveryTime = 0;
							}
						}
					}

					if (this.position[1] > 256000) {
						this.position[1] = 256000;
						if (this.action == 13 && (position[0] < -256000 || position[0] > 256000 || this.moveDirection == 5)) {

							if (this.position[0] > 256000) this.position[0] = 256000;
							else if (this.position[0] > 256000) this.position[0] = -256000;

							this.canCollide = false;
							setAction(0);
							clearVelocity();
							if (super.type == 2) {
								this.nextState = 10;
								this.recoveryTime = 0;
							}
						}
					}
				}
				break;

			case 6:
			case 9:
				clampToArena();
				break;

			default:
				break;
		}
		// handle collisions!
		if (super.type != 3) checkCollisión();

		// update flag
		super.dirty = true;

		if (super.type != 3) if (this.action != 120 && this.action != 97) updateFlag();

		if (GameCore.isTwoPlayer()) finishUpdate();

	}

	// picks the walking frame from the stick input or from the direction of motion
	private void chooseAction(int[] motion) {
		if (GameCore.joystick != null) {
			// Ties go to the horizontal frame 3. Each frame is set only when it differs, so a
			// running animation is not restarted every tick. The partner is notified only on that
			// change, in two-player mode, while its entity is not inactive.
			if (GameCore.abs(inputAxes[0]) >= GameCore.abs(inputAxes[1])) {
				if (super.frameIndex != 3) {
					setFrame(3, true);
					if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (inputAxes[1] > 0) {
				if (super.frameIndex != 61) {
					setFrame(61, true);
					if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (super.frameIndex != 62) {
				setFrame(62, true);
				if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
					notifyPartner(1);
					return;
				}
			}
		} else if (this.action == 0 && (GameCore.abs(motion[0]) >= 512 || GameCore.abs(motion[1]) >= 512) && motion[2] == 0) {
			if (facingSide == 1 && motion[0] < 0 && motion[1] < 0 || facingSide == 0 && motion[0] > 0 && motion[1] > 0) {
				if (super.frameIndex != 4) {
					setFrame(4, true);
					if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (facingSide == 1 && motion[0] > 0 && motion[1] < 0 || facingSide == 0 && motion[0] > 0 && motion[1] < 0) {
				int heightDiff = ((Sprite) this.opponent).screenPos[1] - super.screenPos[1];
				if (heightDiff >= 0) {
					if (super.frameIndex != 61) {
						setFrame(61, true);
						if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
							notifyPartner(1);
							return;
						}
					}
				} else if (super.frameIndex != 63) {
					setFrame(63, true);
					if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (facingSide == 1 && motion[0] < 0 && motion[1] > 0 || facingSide == 0 && motion[0] < 0 && motion[1] > 0) {
				int heightDiff = ((Sprite) this.opponent).screenPos[1] - super.screenPos[1];
				if (heightDiff >= 0) {
					if (super.frameIndex != 60) {
						setFrame(60, true);
					}
					if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
						notifyPartner(1);
						return;
					}
				} else if (super.frameIndex != 62) {
					setFrame(62, true);
					if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (super.frameIndex != 3) {
				setFrame(3, true);
				if (GameCore.isTwoPlayer() && active && !((Sprite) GameCore.entities[controllerIndex]).inactive) {
					notifyPartner(1);
					return;
				}
			}
		} else if (this.action == 0 && GameCore.abs(motion[0]) < 1024 && GameCore.abs(motion[1]) < 1024 && motion[2] == 0 && super.frameIndex != 3 && super.frameIndex != 0
				&& super.frameIndex != 1 && super.frameIndex != 61 && super.frameIndex != 62) {
			setAction(0);
		}
	}

	private void updateAltitude() {
		// These actions skip gravity and also keep fallSpeed as it was.
		if (this.action == 10 || this.action == 8 || this.action == 9 || this.action == 72 || this.action == 87 || this.action == 88 || this.action == 96) return;
		// The floor is 0, or -(40 << 10) = -40960 while disabled. Fall speed grows by 3584 before
		// each step, so three ticks drop 3584 + 7168 + 10752 = 21504.
		if (this.position[2] > (disabled ? -(40 << 10) : 0)) {
			this.fallSpeed += 3584;
			this.position[2] -= this.fallSpeed;

			if (this.position[2] < (disabled ? -(40 << 10) : 0)) {
				// Landing clamps to the floor and sets action 14. For type 2 it also sets the
				// shared static cooldownTicks, which all wrestlers see.
				this.position[2] = disabled ? -(40 << 10) : 0;
				setAction(14);
				if (super.type == 2) {
					this.nextState = 21;
					cooldownTicks = 3;
				}
			}
		} else this.fallSpeed = 0;

	}

	private void checkCollisión() {
		// Clearing flagG on both sides here also ends any rebound slowdown below.
		if (this.opponent.isSpecialAction() || this.isSpecialAction() || this.action == 14 || this.opponent.action == 14 || this.opponent.action == 82 || this.action == 82) {
			this.flagG = false;
			this.opponent.flagG = false;
			return;
		}

		if (this.nextState == 36 && !GameCore.extendedReach) {
			this.flagG = false;
			this.opponent.flagG = false;
			return;
		}

		int[] individualContact = GameCore.difference(this.position, this.opponent.position);
		// Contact only counts at equal height. This return also skips the damping and the
		// lastCollisionMs reset at the end.
		if (individualContact[2] != 0) {
			return;
		}

		int ownMomentum = GameCore.length(this.velocity);
		int opponentMomentum = GameCore.length(this.opponent.velocity);

		// Momentum is speed times mass, with mass 20 by default.
		ownMomentum *= this.mass;
		opponentMomentum *= this.opponent.mass;

		// The gap allowed is doubled while extendedReach is set, and the flag is cleared after one
		// such hit. Opponent frames 12 to 17 cannot be hit this way.
		if (this.canCollide && this.action != 36 && this.opponent.action != 36 && this.opponent.action != 9 && Wrestler.distanceApart < (this.maxSpeed + this.opponent.maxSpeed) * (GameCore.extendedReach ? 2 : 1) && ownMomentum > opponentMomentum && ((Sprite) this.opponent).frameIndex != 12 && ((Sprite) this.opponent).frameIndex != 14 && ((Sprite) this.opponent).frameIndex != 13 && ((Sprite) this.opponent).frameIndex != 15 && ((Sprite) this.opponent).frameIndex != 17 && ((Sprite) this.opponent).frameIndex != 16) {

			GameCore.copyVector(this.opponent.velocity, this.velocity);
			if (this.opponent.mass != this.mass) GameCore.scaleVector(((1 - this.opponent.mass / this.mass) << 10), this.opponent.velocity);
			// create a bit of bounce back here!
			GameCore.scaleVector(-512, this.velocity);

			this.opponent.flagG = true;
			this.flagG = true;
			clearVelocity();
			setAction(19);

			GameCore.extendedReach = false;
		} else if (!this.opponent.isStrikeAction() && this.action != 36 && this.opponent.action != 36 && this.canCollide && Wrestler.distanceApart < this.maxSpeed + this.opponent.maxSpeed && ownMomentum > opponentMomentum) {
			GameCore.copyVector(this.opponent.velocity, this.velocity);
			if (this.opponent.mass != this.mass) GameCore.scaleVector(((1 - this.opponent.mass / this.mass) << 10), this.opponent.velocity);
			// create a bit of bounce back here!
			GameCore.scaleVector(-512, this.velocity);

			this.opponent.flagG = true;
			this.flagG = true;
			this.canCollide = false;
			setAction(0);
			this.opponent.canCollide = false;
			this.opponent.setAction(0);

			this.opponent.idle();
		} else if (this.action == 0 && distanceApart < this.maxSpeed + this.opponent.maxSpeed) {

			// both stand on the same spot: move the opponent inwards and decide who faces where
			if (individualContact[0] == 0 && individualContact[1] == 0 && this.attackType == 4 && this.opponent.attackType == 4) {

				// Wrestlers on exactly the same spot cannot be normalized apart, so the opponent
				// is moved 5 << 12 = 20480 toward the centre on each axis, and facing is set from
				// the new screen positions.
				this.opponent.position[0] = GameCore.sign(this.opponent.position[0]) * (GameCore.abs(this.opponent.position[0]) - (5 << 12));
				this.opponent.position[1] = GameCore.sign(this.opponent.position[1]) * (GameCore.abs(this.opponent.position[1]) - (5 << 12));

				super.screenPos = GameCore.project(this.position);
				((Sprite) this.opponent).screenPos = GameCore.project(this.opponent.position);

				if (super.screenPos[0] - ((Sprite) this.opponent).screenPos[0] > 0) {
					facingSide = 0;
					opponent.facingSide = 1;
				} else {
					facingSide = 1;
					opponent.facingSide = 0;
				}
			} else {
				// push apart by the overlap of both radii
				GameCore.normalize(individualContact);
				// Overlap is the sum of the radii minus the gap: radii of 10240 each at a gap of
				// 15000 push by 5460.
				GameCore.scaleVector(this.maxSpeed + this.opponent.maxSpeed - distanceApart, individualContact);

				// With attackType 4, the opponent is moved when it is no farther from the centre
				// than this wrestler; otherwise this wrestler is moved.
				if (this.attackType == 4 && GameCore.length(this.position) >= GameCore.length(this.opponent.position)) GameCore.addInto(this.opponent.position, individualContact, this.opponent.position);
				else GameCore.subtractInto(this.position, individualContact, this.position);
			}

			this.opponent.canCollide = false;

			// Stamped only once per contact. It is cleared below once the gap exceeds both radii
			// by 3072.
			if (lastCollisionMs == -1L && this.opponent.action == 0) lastCollisionMs = System.currentTimeMillis();
		}

		// slow the rebound down until it stops
		if (this.flagG) {
			// Scale factors are in units of 1024 (see the << 10 above), so 819 keeps about 0.8 of
			// the speed each tick: 10240 drops below 1024 after 11 ticks.
			GameCore.scaleVector(819, this.velocity);
			if (GameCore.length(velocity) < 1024) {
				this.flagG = false;
				clearVelocity();
			}
		}

		if (distanceApart >= this.maxSpeed + this.opponent.maxSpeed + 3072) this.lastCollisionMs = -1L;
	}

}
