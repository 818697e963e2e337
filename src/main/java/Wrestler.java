/**
 * One fighter. Each instance points at its opponent, and many actions also change the opponent's
 * state. Static fields are shared by both fighters, so gridRow, loopsLeft, chosenMove, delayColumn and
 * moveFlags set by one are read by the other.
 *
 * Fighter sprite driven by the action state machine in tickState. Positions are fixed point with
 * 1024 units per screen unit: the code shifts by 10 whenever it moves between position and
 * screenPos. So 40960 is 40 screen units and 4096 is 4. Type 1 branches read input masks. Type 2
 * branches instead set nextState and call idle or decideTactic.
 */
final class Wrestler extends Sprite {

	/**
	 * Eight rows, matching the eight entries of struggleLimits and specialMoveOffsets.
	 */
	public static final int[][] stepTable = { {6, 7, 7, 5, 20, 5}, {7, 7, 6, 6, 25, 1}, {7, 6, 7, 5, 20, 4}, {6, 7, 10, 2, 10, 3}, {4, 9, 8, 4, 15, 2}, {8, 8, 4, 7, 30, 7}, {10, 6, 6, 6, 25, 0}, {6, 10, 8, 4, 15, 6} };
	private static int[][] speedTable = { {5120, 4096, 8192, 10240, 10240}, {6144, 5120, 8192, 10240, 10240},
			{6144, 5120, 8192, 10240, 10240}, {5120, 4096, 8192, 10240, 10240}, {4096, 4096, 7168, 10240, 10240},
			{6144, 6144, 9216, 11264, 10240}, {7168, 7168, 10240, 11264, 10240}, {5120, 4096, 8192, 10240, 10240} };
	private static int[][] damageTable = { {5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336},
			{5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336}, {5120, 5120, 16384, 5120, 4096, 12288, 8192, 12288},
			{5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336}, {6144, 6144, 12288, 8192, 7168, 12288, 12288, 16384},
			{6144, 6144, 12288, 8192, 6144, 12288, 12288, 15360}, {5120, 5120, 16384, 5120, 4096, 12288, 8192, 10240},
			{6144, 6144, 16384, 8192, 8192, 12288, 10240, 18432} };
	public static final int[] struggleLimits = {120, 120, 120, 120, 120, 120, 120, 120};
	/**
	 * Maps animIndex to a chosenMove offset of 0..3 for case 86.
	 */
	private static int[] specialMoveOffsets = {1, 0, 1, 2, 0, 1, 2, 3};
	/**
	 * Each row holds three percentages that sum to 100 (80+20+0, 60+20+20 or 20+40+40). There are
	 * ten rows, one per entry of levelAggression. Case 117 reads them cumulatively; rows 7..9
	 * are reached through GameCore.difficulty + 7.
	 */
	private static int[][] levelWeights = { {80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
			{20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40} };
	public static final int[] levelChances = {50, 55, 60, 65, 70, 75, 80, 55, 65, 80};
	/**
	 * Ten entries, parallel to the ten rows of levelWeights.
	 *
	 * Indexed by GameCore.difficulty + 7 elsewhere, so GameCore.difficulty must stay in 0..2 to reach entries 7..9,
	 * and tier must stay in 0..9.
	 */
	private static int[] levelAggression = {40, 50, 50, 60, 60, 70, 80, 50, 60, 80};
	private static int[] levelDefense;
	private static int[] levelReaction;
	public static final int[] levelLimits;
	private static int[][] frameTable;
	private static int[][] delayTable;
	private static int marginY;
	private static int marginX;
	private int[] history = new int[3];
	private boolean deepInRing;
	private static int pendingCounter;
	private static int pendingCatch;
	private static int comboNext;
	private static int pickupReach;
	/**
	 * -1 means no pending combo. Strike frames 52 and 56 only queue a special or a throw for type
	 * 1 when this is set.
	 */
	private int comboChoice = -1;
	private static boolean flipPending;
	private static boolean alternateRise;
	private static long pauseStartTime;
	private long lastComboHitTime = 0L;
	/**
	 * These are static, so every Wrestler shares the same throw and grid state.
	 */
	private static int gridRow;
	private static int gridColumn;
	private static int loopsLeft;
	private static int loopAnimation;
	private static int opponentLoopAnimation;
	private static int[][] moveFrames;
	public static long holdStartTime;
	private static long lastRecoveryTime;
	public static int inputFreezeTicks;
	private static int chosenMove;
	public static int currentMove;
	private static int moveFlags;
	private static int getUpCount;
	private static boolean slidingInRing;
	private static boolean slidingOutside;
	private static int[] offsetVector;
	public static int struggleScore;
	private static int struggleLimit;
	private static int struggleLow;
	private static int struggleHigh;
	private static int grappleCount;
	private static int holdStrikes;
	public static int tutorialStage;
	public static long stepTicks;
	public static int tutorialStep;
	private static int stageSteps;
	private static int pushDistance;
	private static int ticksPerStep;
	private static boolean stageDone;
	public boolean pickupInReach;
	public int level;
	private int nextState;
	private int pendingState;
	private int[][] waypoints;
	private int waypointCount;
	private int waypointIndex;
	/**
	 * Three coordinates. Cases 1, 2, 18, 79 and 117 store a saved position here. Cases 87 and 88
	 * store an offset instead, and case 75 adds it back after 88.
	 */
	private int[] pathStart;
	private int[] pathEnd;
	private boolean needsPlan;
	private boolean lungeCaught;
	private boolean taunting;
	private int aiPlan;
	private int aiTicks;
	private int modeTicks;
	private int goalX;
	private int goalY;
	private int fallSpeed;
	private int aiCooldown;
	private int tauntTimer;
	private boolean dodging;
	private boolean pursuing;
	private boolean pinned;
	private boolean mayCounter;
	private long lastWanderTime;
	private boolean atCorner = false;
	public long animEndTime;
	private static int delayColumn;
	private boolean isDamaged;
	private boolean isFlying;
	private boolean lungeBlocked;
	private static boolean forceSnap;
	public int animIndex;
	private int backOffBonus;
	private static boolean roundEnding;
	public int action = 0;
	/**
	 * Holds the previous action; setAction writes it on every call.
	 */
	private int previousAction = 0;
	private int aiStep = 0;
	private int[] velocity;
	public Wrestler opponent;
	public int[] counters;
	/**
	 * Shared by both wrestlers. It is compared against 51200, 81920 and 122880 (50, 80 and 120
	 * screen units) to gate strikes, catches and grabs.
	 */
	public static int distanceApart;
	/**
	 * -1 marks that no tracker handle is held; each release restores this value.
	 */
	private int ropeHandle = -1;
	private int chargeHandle = -1;
	public int ringZone = 1;
	private int facingSide = -1;
	private boolean savedMirror;
	private boolean canCollide;
	private boolean rebounding;
	private int moveDirection;
	public int mass = 20;
	private int bodyRadius;
	/**
	 * Full health is 102400. The thresholds 20480, 25600 and 51200 are 20, 25 and 50 shifted left by
	 * 10.
	 */
	public int health = 102400;
	public int maxHealth = 102400;
	public int gauge = 0;
	private long lastCollisionMs = -1L;
	private int attackStage = 0;
	public boolean outsideRing = false;
	private int[] statScales;
	private int baseSpeed;
	private int speedCap;
	private int comboTimer;
	/**
	 * True when case 10 put the fighter in layer 0, false for layer 2; case 88 removes it from that
	 * layer.
	 */
	private boolean onLayerZero;
	private boolean finished = false;
	/**
	 * -1 means unclaimed. The first wrestler to go down outside (cases 10, 85 and 87) writes its
	 * type here. When both end up outsideRing, tickState uses 1 or 2 to decide who takes 75.
	 */
	private static byte outsideFighterType;
	private int bonusCounter = 0;
	public boolean active = false;
	/**
	 * Used as an index into GameCore.sprites and GameCore.stocks, where -1 is not a valid index.
	 */
	public int targetIndex2 = -1;
	public boolean itemOutsideRing;
	private static int[] inputAxes;

	static {
		levelDefense = new int[]{50, 50, 30, 30, 20, 20, 20, 50, 30, 20};
		levelReaction = new int[]{35, 40, 45, 50, 55, 60, 65, 40, 50, 65};
		// 61440 is 60 << 10 and 51200 is 50 << 10.
		levelLimits = new int[]{61440, 61440, 61440, 61440, 51200, 51200, 51200, 61440, 61440, 51200};
		// Row 0 holds frame numbers, with -1 from column 19 on. Row 1 has a count for every
		// column.
		frameTable = new int[][]{ { 179, 182, 221, 185, 188, 224, 191, 194, 197, 200, 203, 206, 128, 125, 131, 209, 212, 215, 218, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
				{ 4, 4, 7, 7, 4, 6, 7, 6, 6, 5, 5, 5, 4, 5, 6, 9, 9, 9, 9, 1, 1, 2, 2, 5, 6, 3, 4, 4, 4, 4 } };
		// Rows 1 and 2 are row 0 times 1.2 and 1.4: 1200, 1440, 1680.
		delayTable = new int[][]{ {1200, 1700, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000},
				{1440, 2040, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000},
				{1680, 2380, 4200, 5600, 7000, 8400, 9800, 11200, 12600, 14000} };
		pendingCounter = -1;
		pendingCatch = -1;
		GameCore.makeVector(20480, 0);
		comboNext = -1;
		pickupReach = 0;
		flipPending = false;
		alternateRise = false;
		gridRow = -1;
		gridColumn = -1;
		loopsLeft = -1;
		moveFrames = new int[][]{ {143, 144, 149, 150, 146}, {152, 153, 155, 156, 158}, {161, 162, 164, 165, 167},
				{170, 171, 173, 174, 176} };
		holdStartTime = -1L;
		lastRecoveryTime = 0L;
		chosenMove = -1;
		currentMove = -1;
		moveFlags = -1;
		getUpCount = 0;
		slidingInRing = false;
		slidingOutside = false;
		offsetVector = GameCore.makeVector(0, -3072);
		struggleScore = 0;
		struggleLimit = 0;
		struggleLow = 0;
		struggleHigh = 0;
		grappleCount = 0;
		holdStrikes = 0;
		stageSteps = 5;
		pushDistance = GameCore.toFixed(80, 81920L);
		ticksPerStep = 20;
		stageDone = false;
		forceSnap = true;
		roundEnding = false;
		outsideFighterType = -1;
		inputAxes = new int[2];
	}

	public final void update() {

		// tick state
		switch (super.type) {
			case 1:
				updateZone();
				updateAltitude();
				updateControls();
				// The previous position is saved before velocity is applied, so it holds the last
				// tick's position.
				super.prevPosition[0] = super.position[0];
				super.prevPosition[1] = super.position[1];

				// Calculate new position
				super.position[0] += this.velocity[0] / GameCore.speedDivisor;
				super.position[1] += this.velocity[1] / GameCore.speedDivisor;

				updateDistance();
				this.updateWalkAnimation(this.velocity);
				tickState();

				// Special actions other than 13 and 14 are only settled while a move is queued
				// (chosenMove >= 0) or input is not active.
				if (this.isSpecialAction() && action != 13 && action != 14 && (chosenMove >= 0 || !GameCore.isChoiceOpen())) {

					if (this.action == 9) {
						clearVelocity();
						this.opponent.clearVelocity();
						setAction(72);
						break;
					}

					if (this.action == 1) {
						if (chosenMove >= 0 && !slidingInRing && !slidingOutside) {
							// A chosenMove equal to gridColumn is left queued; nothing is reset until it
							// differs.
							if (chosenMove != gridColumn) {
								if (gridRow != -1) {
									if (this.outsideRing && chosenMove == 2) chosenMove = 1;
									// Folds the grid row into the move number: chosenMove 2 on gridRow
									// 1 gives 2 + 1 * 3 + 3 = 8. An outsideRing wrestler's chosenMove 2 is
									// first lowered to 1, giving 7.
									chosenMove += gridRow * 3 + 3;
									// Move 11 is lowered to 10 once either coordinate is beyond
									// 61440 from the centre.
									if (chosenMove == 11 && (GameCore.abs(position[0]) > 61440 || GameCore.abs(position[1]) > 61440)) chosenMove = 10;
									// The resolved move is stored in currentMove before chosenMove,
									// gridRow and gridColumn go back to -1, so it is not triggered
									// again on the next tick.
									currentMove = chosenMove;
									setAction(84);
									chosenMove = -1;
									gridRow = -1;
									gridColumn = -1;
									GameCore.moveQueued = false;
									GameCore.refreshHud = true;
								} else {
									currentMove = chosenMove;
									setAction(84);
									chosenMove = -1;
									gridColumn = -1;
									GameCore.moveQueued = false;
									GameCore.refreshHud = true;
								}
							}
						} else if (!slidingInRing && !slidingOutside) {
							chosenMove = -1;
							gridColumn = -1;
							GameCore.moveQueued = false;
							setAction(80);
						}
					}
				}
				break;
			case 2:
				super.prevPosition[0] = super.position[0];
				super.prevPosition[1] = super.position[1];
				updateZone();
				updateAltitude();
				updateDistance();
				updateAi();
				tickState();
				break;
			case 3:
				updateMovement();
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
		else switch (ringZone) {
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
								this.aiTicks = 0;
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
								this.aiTicks = 0;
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
								this.aiTicks = 0;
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
								this.aiTicks = 0;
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
		if (super.type != 3) checkCollision();

		// update flag
		super.dirty = true;

		if (super.type != 3) if (this.action != 120 && this.action != 97) updateMirror();

		if (GameCore.hasExtraSprites()) syncCarriedSprite();

	}

	// picks the walking frame from the stick input or from the direction of motion
	private void updateWalkAnimation(int[] motion) {
		if (GameCore.winner != null) {
			// Ties go to the horizontal frame 3. Each frame is set only when it differs, so a
			// running animation is not restarted every tick. The partner is notified only on that
			// change, in two-player mode, while its entity is not inactive.
			if (GameCore.abs(inputAxes[0]) >= GameCore.abs(inputAxes[1])) {
				if (super.animation != 3) {
					setAnimation(3, true);
					if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (inputAxes[1] > 0) {
				if (super.animation != 61) {
					setAnimation(61, true);
					if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (super.animation != 62) {
				setAnimation(62, true);
				if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
					notifyPartner(1);
					return;
				}
			}
		} else if (this.action == 0 && (GameCore.abs(motion[0]) >= 512 || GameCore.abs(motion[1]) >= 512) && motion[2] == 0) {
			if (facingSide == 1 && motion[0] < 0 && motion[1] < 0 || facingSide == 0 && motion[0] > 0 && motion[1] > 0) {
				if (super.animation != 4) {
					setAnimation(4, true);
					if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (facingSide == 1 && motion[0] > 0 && motion[1] < 0 || facingSide == 0 && motion[0] > 0 && motion[1] < 0) {
				int heightDiff = this.opponent.screenPos[1] - super.screenPos[1];
				if (heightDiff >= 0) {
					if (super.animation != 61) {
						setAnimation(61, true);
						if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
							notifyPartner(1);
							return;
						}
					}
				} else if (super.animation != 63) {
					setAnimation(63, true);
					if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (facingSide == 1 && motion[0] < 0 && motion[1] > 0 || facingSide == 0 && motion[0] < 0 && motion[1] > 0) {
				int heightDiff = this.opponent.screenPos[1] - super.screenPos[1];
				if (heightDiff >= 0) {
					if (super.animation != 60) {
						setAnimation(60, true);
						if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
							notifyPartner(1);
							return;
						}
					}
				} else if (super.animation != 62) {
					setAnimation(62, true);
					if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
						notifyPartner(1);
						return;
					}
				}
			} else if (super.animation != 3) {
				setAnimation(3, true);
				if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
					notifyPartner(1);
					return;
				}
			}
		} else if (this.action == 0 && GameCore.abs(motion[0]) < 1024 && GameCore.abs(motion[1]) < 1024 && motion[2] == 0 && super.animation != 3 && super.animation != 0
				&& super.animation != 1 && super.animation != 61 && super.animation != 62) {
			setAction(0);
		}
	}

	private void updateAltitude() {
		// These actions skip gravity and also keep fallSpeed as it was.
		if (this.action == 10 || this.action == 8 || this.action == 9 || this.action == 72 || this.action == 87 || this.action == 88 || this.action == 96) return;
		// The floor is 0, or -(40 << 10) = -40960 while outsideRing. Fall speed grows by 3584 before
		// each step, so three ticks drop 3584 + 7168 + 10752 = 21504.
		if (this.position[2] > (outsideRing ? -(40 << 10) : 0)) {
			this.fallSpeed += 3584;
			this.position[2] -= this.fallSpeed;

			if (this.position[2] < (outsideRing ? -(40 << 10) : 0)) {
				// Landing clamps to the floor and sets action 14. For type 2 it also sets the
				// shared static delayColumn, which all wrestlers see.
				this.position[2] = outsideRing ? -(40 << 10) : 0;
				setAction(14);
				if (super.type == 2) {
					this.nextState = 21;
					delayColumn = 3;
				}
			}
		} else this.fallSpeed = 0;

	}

	private void checkCollision() {
		// Clearing rebounding on both sides here also ends any rebound slowdown below.
		if (this.opponent.isSpecialAction() || this.isSpecialAction() || this.action == 14 || this.opponent.action == 14 || this.opponent.action == 82 || this.action == 82) {
			this.rebounding = false;
			this.opponent.rebounding = false;
			return;
		}

		if (this.nextState == 36 && !GameCore.extendedReach) {
			this.rebounding = false;
			this.opponent.rebounding = false;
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
		if (this.canCollide && this.action != 36 && this.opponent.action != 36 && this.opponent.action != 9 && Wrestler.distanceApart < (this.bodyRadius + this.opponent.bodyRadius) * (GameCore.extendedReach ? 2 : 1) && ownMomentum > opponentMomentum && this.opponent.animation != 12 && this.opponent.animation != 14 && this.opponent.animation != 13 && this.opponent.animation != 15 && this.opponent.animation != 17 && this.opponent.animation != 16) {

			GameCore.copyArray(this.opponent.velocity, this.velocity);
			if (this.opponent.mass != this.mass) GameCore.scaleVector(((1 - this.opponent.mass / this.mass) << 10), this.opponent.velocity);
			// create a bit of bounce back here!
			GameCore.scaleVector(-512, this.velocity);

			this.opponent.rebounding = true;
			this.rebounding = true;
			clearVelocity();
			setAction(19);

			GameCore.extendedReach = false;
		} else if (!this.opponent.isStrikeAction() && this.action != 36 && this.opponent.action != 36 && this.canCollide && Wrestler.distanceApart < this.bodyRadius + this.opponent.bodyRadius && ownMomentum > opponentMomentum) {
			GameCore.copyArray(this.opponent.velocity, this.velocity);
			if (this.opponent.mass != this.mass) GameCore.scaleVector(((1 - this.opponent.mass / this.mass) << 10), this.opponent.velocity);
			// create a bit of bounce back here!
			GameCore.scaleVector(-512, this.velocity);

			this.opponent.rebounding = true;
			this.rebounding = true;
			this.canCollide = false;
			setAction(0);
			this.opponent.canCollide = false;
			this.opponent.setAction(0);

			this.opponent.idle();
		} else if (this.action == 0 && distanceApart < this.bodyRadius + this.opponent.bodyRadius) {

			// both stand on the same spot: move the opponent inwards and decide who faces where
			if (individualContact[0] == 0 && individualContact[1] == 0 && this.ringZone == 4 && this.opponent.ringZone == 4) {

				// Wrestlers on exactly the same spot cannot be normalized apart, so the opponent
				// is moved 5 << 12 = 20480 toward the centre on each axis, and facing is set from
				// the new screen positions.
				this.opponent.position[0] = GameCore.sign(this.opponent.position[0]) * (GameCore.abs(this.opponent.position[0]) - (5 << 12));
				this.opponent.position[1] = GameCore.sign(this.opponent.position[1]) * (GameCore.abs(this.opponent.position[1]) - (5 << 12));

				super.screenPos = GameCore.toScreen(this.position);
				this.opponent.screenPos = GameCore.toScreen(this.opponent.position);

				if (super.screenPos[0] - this.opponent.screenPos[0] > 0) {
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
				GameCore.scaleVector(this.bodyRadius + this.opponent.bodyRadius - distanceApart, individualContact);

				// With ringZone 4, the opponent is moved when it is no farther from the centre
				// than this wrestler; otherwise this wrestler is moved.
				if (this.ringZone == 4 && GameCore.length(this.position) >= GameCore.length(this.opponent.position)) GameCore.vectorDiff(this.opponent.position, individualContact, this.opponent.position);
				else GameCore.add(this.position, individualContact, this.position);
			}

			this.opponent.canCollide = false;

			// Stamped only once per contact. It is cleared below once the gap exceeds both radii
			// by 3072.
			if (lastCollisionMs == -1L && this.opponent.action == 0) lastCollisionMs = System.currentTimeMillis();
		}

		// slow the rebound down until it stops
		if (this.rebounding) {
			// Scale factors are in units of 1024 (see the << 10 above), so 819 keeps about 0.8 of
			// the speed each tick: 10240 drops below 1024 after 11 ticks.
			GameCore.scaleVector(819, this.velocity);
			if (GameCore.length(velocity) < 1024) {
				this.rebounding = false;
				clearVelocity();
			}
		}

		if (distanceApart >= this.bodyRadius + this.opponent.bodyRadius + 3072) this.lastCollisionMs = -1L;
	}

   private void updateControls() {
      if (comboNext == 0 || pendingCounter == 0 || pendingCatch == 0 ||
              action == 10) {
         return;
      }
      if (action == 45 || action == 59) {
         // Ground level is -40960 while outsideRing and 0 otherwise. fallSpeed grows by 3584 on each
         // call, so after three calls the total drop is 3584 + 7168 + 10752 = 21504.
         if (position[2] > (outsideRing ? -40960 : 0)) {
            fallSpeed += 3584;
            position[2] -= fallSpeed;
         } else {
            setAction(14);
            if (type == 2) {
               nextState = 21;
               delayColumn = 3;
            }
            applyDamage(damageTable[opponent.animIndex][2]);
            position[2] = outsideRing ? -40960 : 0;
            fallSpeed = 0;
            if (opponent.nextState == 22) {
               opponent.nextState = 0;
               opponent.needsPlan = true;
            }
         }
      }
      // A dash stops when a direction against it is held
      keyBlock:
      {
         if (canCollide && !isSpecialAction() && nextState !=
                 36 && action != 36) {
            if (GameCore.isKeyDown(32784) && moveDirection != 8 ||
                    GameCore.isKeyDown(16388) && (moveDirection == 9 || moveDirection == 6)) {
               GameCore.scaleVector(716, velocity);
               canCollide = false;
               setAction(0);
               clearVelocity();
               break keyBlock;
            }
            if (GameCore.isKeyDown(65600) && moveDirection != 2 ||
                    GameCore.isKeyDown(131328) && (moveDirection == 5 || moveDirection == 7)) {
               GameCore.scaleVector(716, velocity);
               canCollide = false;
               setAction(0);
               clearVelocity();
            }
         }
      }
      // Redirects a dash that is still running onto a single axis. Only directions 8 and 2 can
      // turn, into 7, 5, 9 or 6. Each new direction sets exactly one velocity component, to plus
      // or minus baseSpeed.
      if (canCollide && !rebounding) {
         if (GameCore.isKeyDown(16388)) {
            if (moveDirection == 8) {
               velocity[1] = 0;
               velocity[0] = -baseSpeed;
               moveDirection = 7;
               canCollide = true;
               setAction(13);
            } else if (moveDirection == 2) {
               velocity[1] = baseSpeed;
               velocity[0] = 0;
               moveDirection = 5;
               canCollide = true;
               setAction(13);
            }
         } else if (GameCore.isKeyDown(131328)) {
            if (moveDirection == 8) {
               velocity[1] = -baseSpeed;
               velocity[0] = 0;
               moveDirection = 9;
               canCollide = true;
               setAction(13);
            } else if (moveDirection == 2) {
               velocity[1] = 0;
               velocity[0] = baseSpeed;
               moveDirection = 6;
               canCollide = true;
               setAction(13);
            }
         }
      }
      if (action == 0) {
         // An attack starts only when neither side is outsideRing and the zone is not 4 or 5. The
         // opponent must also be outside frames 12 to 17. If the opponent is striking, the two
         // must be more than 153600 apart.
         if (GameCore.hasInput(1) && !outsideRing &&
                 !opponent.outsideRing && ringZone != 5 && (!opponent.isStrikeAction() ||
                 distanceApart > 153600 || outsideRing) && ringZone != 4 &&
                 opponent.animation != 14 && opponent.animation != 13 && opponent.animation != 12 && opponent.animation != 15 && opponent.animation != 17 && opponent.animation != 16) {
            chooseDirection();
            canCollide = true;
            setAction(13);
            // Input is cleared and the call returns, so no movement key is read in the same call
            // that started the action.
            GameCore.clearKeys();
            return;
         }
         if (GameCore.isKeyDown(32784)) {
            // A tap starts a dash at twice baseSpeed. It needs the distance to exceed 71680 or
            // facingSide to match this direction, and the opponent must be outside frames 12 to
            // 17.
            if (GameCore.wasDoubleTapped(32784) && (distanceApart > 71680 || facingSide == 1) &&
                    opponent.animation != 12 && opponent.animation != 14 && opponent.animation != 13 && opponent.animation != 15 && opponent.animation != 17 && opponent.animation != 16) {
               // The product is taken in long before >>10 so that trig times 2*baseSpeed
               // cannot overflow an int.
               velocity[0] = (int) ((long) GameCore.cos(225) *
                       (2 * baseSpeed) >> 10);
               velocity[1] = (int) ((long) GameCore.cos(-135) *
                       (2 * baseSpeed) >> 10);
               velocity[2] = 0;
               moveDirection = 8;
               canCollide = true;
               setAction(13);
               return;
            }
            if (type == 1 && action == 118) {
               return;
            }
            // Bit 0 of flipFlags chooses which speedTable column caps the speed. For this key the
            // set bit uses column 1; for key 65600 the mapping is reversed.
            if ((flipFlags & 1) != 0) {
               velocity[0] = GameCore.mulFixed(GameCore.cos(225),
                       speedTable[animIndex][1]);
               velocity[1] = GameCore.mulFixed(GameCore.cos(-135),
                       speedTable[animIndex][1]);
            } else {
               velocity[0] = GameCore.mulFixed(GameCore.cos(225),
                       speedTable[animIndex][0]);
               velocity[1] = GameCore.mulFixed(GameCore.cos(-135),
                       speedTable[animIndex][0]);
            }
            attackStage = 0;
         } else if (GameCore.isKeyDown(16388)) {
            if (type == 1 && action == 118) {
               return;
            }
            velocity[0] = (int) ((long) GameCore.cos(135) *
                    speedTable[animIndex][2] >> 10);
            velocity[1] = (int) ((long) GameCore.cos(-45) *
                    speedTable[animIndex][2] >> 10);
            attackStage = 0;
         } else if (GameCore.isKeyDown(65600)) {
            if (GameCore.wasDoubleTapped(65600) && (distanceApart > 71680 || facingSide == 0) &&
                    opponent.animation != 12 && opponent.animation != 14 && opponent.animation != 13 && opponent.animation != 15 && opponent.animation != 17 && opponent.animation != 16) {
               velocity[0] = (int) ((long) GameCore.cos(45) *
                       (2 * baseSpeed) >> 10);
               velocity[1] = (int) ((long) GameCore.cos(45) *
                       (2 * baseSpeed) >> 10);
               velocity[2] = 0;
               GameCore.normalize(velocity);
               GameCore.scaleVector(2 * baseSpeed, velocity);
               moveDirection = 2;
               canCollide = true;
               setAction(13);
               return;
            }
            if ((flipFlags & 1) != 0) {
               if (type == 1 && action == 118) {
                  return;
               }
               velocity[0] = GameCore.mulFixed(GameCore.cos(45),
                       speedTable[animIndex][0]);
               velocity[1] = GameCore.mulFixed(GameCore.cos(45),
                       speedTable[animIndex][0]);
            } else {
               velocity[0] = GameCore.mulFixed(GameCore.cos(45),
                       speedTable[animIndex][1]);
               velocity[1] = GameCore.mulFixed(GameCore.cos(45),
                       speedTable[animIndex][1]);
            }
            attackStage = 0;
         } else if (GameCore.isKeyDown(131328)) {
            if (type == 1 && action == 118) {
               return;
            }
            velocity[0] = (int) ((long) GameCore.cos(315) *
                    speedTable[animIndex][2] >> 10);
            velocity[1] = (int) ((long) GameCore.cos(-225) *
                    speedTable[animIndex][2] >> 10);
            attackStage = 0;
         } else if (action == 0 && (!nearRopes() || ringZone == 4)) {
            setAction(0);
            clearVelocity();
         }
      }
      int speed = GameCore.magnitude(velocity[0], velocity[1], velocity[2]);
      // A dash whose speed falls below baseSpeed goes back to idle and gives up canCollide.
      if (action == 13 && speed < baseSpeed) {
         setAction(0);
         canCollide = false;
      }
      // Taken together, motion is applied unless rebounding is set and the action is not 61.
      if (canCollide && !rebounding && action != 61) {
         GameCore.scaleVector(1024, velocity);
      } else if (!rebounding && action != 61) {
         GameCore.scaleVector(1024, velocity);
      } else if (action == 61) {
         GameCore.scaleVector(1024, velocity);
      }
      if (speed > speedCap) {
         // Scales velocity down to the speed cap speedCap, using the factor
         // speedCap*1024/speed. For example, speedCap 4096 and speed 8192 give (4096<<20)/8192
         // = 524288, and >>10 gives 512. The shift is done in long because speedCap<<20
         // overflows an int once speedCap reaches 2048.
         GameCore.scaleVector((int) (((long) speedCap << 20) / speed >> 10),
                 velocity);
      }
   }
   private void clampToArena() {
      if (action == 87) {
         return;
      }
      // Each test below covers one quarter cut out by the two diagonals. Here position[1] >=
      // position[0] and the sum is >= 0, so position[1] is kept at least 215040. A point on a
      // diagonal can match two quarters, and then both floors apply.
      if (position[0] <= position[1] && position[0] + position[1] >= 0 &&
              position[1] < 215040) {
         position[1] = 215040;
         if (action == 13) {
            setAction(0);
         }
      }
      if (position[0] <= position[1] && position[0] + position[1] <= 0 &&
              position[0] > -215040) {
         position[0] = -215040;
         if (action == 13) {
            setAction(0);
         }
      }
      if (position[0] >= position[1] && position[0] + position[1] <= 0 &&
              position[1] > -225280) {
         position[1] = -225280;
         if (action == 13) {
            setAction(0);
         }
      }
      if (position[0] >= position[1] && position[0] + position[1] >= 0 &&
              position[0] < 225280) {
         position[0] = 225280;
         if (action == 13) {
            setAction(0);
         }
      }
   }
   private void applyRingBounds() {
      // Both margins are clamped and then multiplied by 4. The edge tests below use half of them,
      // so a clamped value of 10240 gives marginX 40960 and a push-back threshold of 163840 - 20480
      // + 10240 = 153600.
      marginX = GameCore.divFixed(GameCore.mulFixed(GameCore.abs(position[1]),
              20480), 327680) << 2;
      marginY = GameCore.divFixed(GameCore.mulFixed(GameCore.abs(position[0]),
              20480), 327680) << 2;
      // Near the +position[0] edge, a dash heading outward records its predicted next point in
      // history and switches to action 36. When idle, the wrestler is pushed back by 8192. In any
      // other action the push is limited by divFixed.
      if (position[0] > 163840 - marginX / 2 + 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 2 || moveDirection ==
                 4 || moveDirection == 6)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.ringZone == 2 || opponent.ringZone == 5 ||
                    opponent.ringZone == 6 || opponent.ringZone == 9) {
               velocity[1] = 0;
               velocity[0] = -baseSpeed;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[0] -= 8192;
            velocity[1] = 0;
         } else {
            // Nudging off exactly 163840 means the offset passed to divFixed below is 1024
            // rather than 0.
            if (position[0] == 163840) {
               position[0] += 1024;
            }
            velocity[0] -= GameCore.mulFixed(action == 13 ? GameCore.toFixed(16,
                    16384L) : 8192, GameCore.divFixed(position[0] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      if (position[0] < -163840 + marginX / 2 - 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 1 || moveDirection ==
                 8 || moveDirection == 7)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.ringZone == 2 || opponent.ringZone == 5 ||
                    opponent.ringZone == 6 || opponent.ringZone == 9) {
               velocity[1] = 0;
               velocity[0] = baseSpeed;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[0] += 8192;
            velocity[1] = 0;
         } else {
            if (-position[0] == 163840) {
               position[0] -= 1024;
            }
            velocity[0] += GameCore.mulFixed(action == 13 ? GameCore.toFixed(16,
                    16384L) : 8192, GameCore.divFixed(-position[0] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      if (position[1] > 163840 - marginY / 2 + 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 1 || moveDirection ==
                 2 || moveDirection == 5)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.ringZone == 2 || opponent.ringZone == 5 ||
                    opponent.ringZone == 6 || opponent.ringZone == 9) {
               velocity[1] = baseSpeed;
               velocity[0] = 0;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[1] -= 8192;
            velocity[0] = 0;
         } else {
            if (position[1] == 163840) {
               position[1] += 1024;
            }
            velocity[1] -= GameCore.mulFixed(action == 13 ? GameCore.toFixed(16,
                    16384L) : 8192, GameCore.divFixed(position[1] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      if (position[1] < -163840 + marginY / 2 - 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 8 || moveDirection ==
                 4 || moveDirection == 9)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.ringZone == 2 || opponent.ringZone == 5 ||
                    opponent.ringZone == 6 || opponent.ringZone == 9) {
               velocity[1] = -baseSpeed;
               velocity[0] = 0;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[1] += 8192;
            velocity[0] = 0;
         } else {
            if (-position[1] == 163840) {
               position[1] -= 1024;
            }
            velocity[1] += GameCore.mulFixed(action == 13 ? GameCore.toFixed(16,
                    16384L) : 8192, GameCore.divFixed(-position[1] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      // Only one tracker is held per wrestler, so the previous handle is released before a new one
      // is added. -1 means none is held.
      if (ropeHandle != -1) {
         GameCore.releaseTracker(ropeHandle);
         ropeHandle = -1;
      }
      if (ringZone != 2) {
         ropeHandle = GameCore.addTracker(history);
      }
   }
   /**
    * Releases the charge tracker if one is held, and always leaves the handle at -1.
    */
   private void clearLock() {
      if (chargeHandle != -1) {
         GameCore.releaseTracker(chargeHandle);
      }
      chargeHandle = -1;
   }
   private void updateZone() {
      // Action 85 with flag bit 8192 forces zone 0 and skips every other zone rule for this call.
      if (action == 85 && (moveFlags & 8192) != 0) {
         ringZone = 0;
         return;
      }
      if (action == 9) {
         ringZone = 7;
      }
      if (action == 88) {
         ringZone = 8;
      }
      deepInRing = false;
      if (outsideRing) {
         // Inside the wider box the zone is 6 when either axis is in its middle band, and 9
         // otherwise. Outside the box the zone is 5.
         if (position[0] >= -215040 && position[1] <= 215040 &&
                 position[0] <= 225280 && position[1] >= -225280) {
            if ((position[0] > -122880 && position[0] < 81920) || (position[1] > -81920 && position[1] < 122880)) {
               ringZone = 6;
            } else {
               ringZone = 9;
            }
         } else {
            ringZone = 5;
         }
         // onLayerZero records the layer: true means layer 0 and false means layer 2. The wrestler
         // moves between them as it crosses the position[0] == position[1] diagonal.
         if (onLayerZero && position[0] > position[1]) {
            onLayerZero = false;
            Sprite.removeFromLayer(0, this);
            Sprite.addToLayer(2, this);
            outsideRing = true;
         } else if (!onLayerZero && position[0] < position[1]) {
            onLayerZero = true;
            Sprite.removeFromLayer(2, this);
            Sprite.addToLayer(0, this);
            outsideRing = true;
         }
         if (GameCore.hasSpecialHit()) {
            setAction(76);
            opponent.setAction(75);
            GameCore.winner = opponent;
            GameCore.endSpecial();
         }
         if (GameCore.isFrameTick()) {
            // Damage ticks only on frame ticks where frameCounter is a multiple of 5.
            if (GameCore.frameCounter % 5 == 0) {
               applyDamage(damageTable[animIndex][0]);
            }
            if (type == 1 && !GameCore.waitingTarget) {
               GameCore.waitingTarget = true;
            }
         }
      } else {
         // Zone 4 (both axes at least 133120) is checked first. After that, XOR gives zone 3 when
         // exactly one axis reaches 143360.
         if (GameCore.abs(position[0]) >= 133120 && GameCore.abs(position[1]) >= 133120) {
            ringZone = 4;
         } else if (GameCore.abs(position[0]) >= 143360 ^ GameCore.abs(position[1]) >= 143360) {
            ringZone = 3;
         } else if (GameCore.abs(position[0]) < 143360 && GameCore.abs(position[1]) < 143360) {
            ringZone = 1;
            // deepInRing is set only deep inside zone 1, with both axes below 102400. It is cleared
            // at the start of every call.
            if (GameCore.abs(position[0]) < 102400 && GameCore.abs(position[1]) < 102400) {
               deepInRing = true;
            }
         } else {
            ringZone = 0;
         }
         if (GameCore.isFrameTick() && type == 1 && GameCore.waitingTarget) {
            GameCore.waitingTarget = false;
            GameCore.stickyTarget = null;
         }
      }
      if (ringZone != 3 && ropeHandle != -1) {
         GameCore.releaseTracker(ropeHandle);
         ropeHandle = -1;
      }
   }
   /**
    * Always false while outsideRing. Otherwise true once either axis reaches 148480 in units.
    */
   private boolean nearRopes() {
      if (GameCore.abs(position[0]) < 148480 && GameCore.abs(position[1]) <
              148480 || outsideRing) {
         return false;
      }
      return true;
   }
   private boolean isSpecialAction() {
      if (action != 117 && action != 118 && action != 79 && action != 1 &&
              action != 2 && action != 98 && action != 56 && action != 84 &&
              action != 85 && action != 86 && action != 18 && action != 100 &&
              action != 101 && action != 115 && action != 116) {
         return false;
      }
      return true;
   }
   private void updateDistance() {
      distanceApart = GameCore.distanceBetween(opponent.position, position);
   }
   private boolean isStrikeAction() {
      if ((action == 14 || action == 105 || action == 37 ||
              action == 106 || action == 38 || action == 82 || action == 104) &&
              animation != 81 && animation != 80) {
         return true;
      }
      return false;
   }
   private boolean sameSideAsOpponent() {
      if (outsideRing == opponent.outsideRing) {
         return true;
      }
      return false;
   }
   /**
    * Inside means the whole 30720 margin fits within plus or minus 163840 on both axes, so the
    * centre must stay within plus or minus 133120.
    */
   private boolean isOutsideArena() {
      if (position[1] - 30720 >= -163840 && position[1] + 30720 <= 163840 &&
              position[0] + 30720 <= 163840 && position[0] - 30720 >= -163840) {
         return false;
      }
      return true;
   }
   /**
    * True inside any of four squares that span 102400 to 256000 from the centre on both axes, one
    * per quadrant.
    */
   private boolean inCorner() {
      if ((position[1] >= -256000 && position[1] <= -102400 && position[0] <=
              256000 && position[0] >= 102400) || (position[1] >= -256000 && position[1] <= -102400 && position[0] >= -256000 && position[0] <= -102400) || (position[1] <= 256000 && position[1] >= 102400 && position[0] >= -256000 && position[0] <= -102400) || (position[1] <= 256000 && position[1] >= 102400 && position[0] <= 256000 && position[0] >= 102400)) {
         return true;
      }
      return false;
   }
   /**
    * Corner 3 has both axes high and corner 2 has both low. Corner 0 has position[1] high and
    * position[0] low, and corner 1 the reverse. -1 means no corner.
    */
   private int getCorner() {
      if (position[0] + 30720 > 163840 && position[1] + 30720 > 163840) {
         return 3;
      }
      if (position[1] - 30720 < -163840 && position[0] - 30720 < -163840) {
         return 2;
      }
      if (position[1] + 30720 > 163840 && position[0] - 30720 < -163840) {
         return 0;
      }
      if (position[0] + 30720 > 163840 && position[1] - 30720 < -163840) {
         return 1;
      }
      return -1;
   }
   /**
    * Bit 0 of flipFlags is the mirror flag, and the mask -2 clears only that bit. Whenever flipPending
    * is set, it toggles the bit once, clears itself and skips every other rule.
    */
   public final void updateMirror() {
      if (flipPending) {
         if ((flipFlags & 1) == 0) {
            flipFlags |= 1;
         } else {
            flipFlags &= -2;
         }
         flipPending = false;
         return;
      } else if (action != 8 && action != 72 && action != 55 && action != 54 && action != 90) {
         if (action != 92 && opponent.action != 92) {
            if (action != 14 && action != 105 && action !=
                    106 && action != 46 && !isSpecialAction() && action != 99 &&
                    action != 45 && action != 91 && action != 104 && action != 21 &&
                    action != 93 && action != 94) {
               if (action == 81 && attackStage == 4 && canCollide) {
                  switch (moveDirection) {
                     case 1:
                     case 2:
                     case 5:
                     case 6:
                        flipFlags |= 1;
                        return;
                     default:
                        flipFlags &= -2;
                        return;
                  }
               } else if (animation != 14 && animation != 13 && animation
                       != 12 && animation != 15 && animation != 17 && animation !=
                       16) {
                  if (action == 48 && (animation == 20 || animation ==
                          21 || animation == 18)) {
                     return;
                  }
                  // While a focus target exists, it faces according to the sign of inputAxes[0],
                  // and this wrestler's own flag is left unchanged.
                  if (GameCore.winner != null) {
                     if (inputAxes[0] >= 0) {
                        GameCore.winner.flipFlags |= 1;
                        return;
                     }
                     GameCore.winner.flipFlags &= -2;
                     return;
                  } else if (canCollide) {
                     return;
                  } else {
                     switch (action) {
                        case 9:
                        case 10:
                        case 29:
                           if (savedMirror) {
                              flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           return;
                        case 13:
                        case 36:
                        case 61:
                        case 76:
                           return;
                        case 14:
                        case 37:
                        case 38:
                        case 45:
                        case 55:
                        case 82:
                           if (savedMirror) {
                              flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           return;
                        case 54:
                           if (type == 3) {
                              return;
                           }
                           if (facingSide == 0) {
                              flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           return;
                        case 87:
                        case 88:
                           // For actions 87 and 88, the flag is set on one side of the position[1]
                           // == -position[0] diagonal. The break falls through to clearing it.
                           if (position[1] <= -position[0]) {
                              flipFlags |= 1;
                              return;
                           }
                           break;
                        case 117:
                           if (facingSide == 1) {
                              flipFlags |= 1;
                              opponent.flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           opponent.flipFlags &= -2;
                           return;
                        case 118:
                           return;
                        default:
                           if (screenPos[0] < opponent.screenPos[0]) {
                              flipFlags |= 1;
                              return;
                           }
                           break;
                     }
                     flipFlags &= -2;
                     return;
                  }
               } else {
                  switch (moveDirection) {
                     case 2:
                     case 5:
                     case 9:
                        flipFlags |= 1;
                        return;
                     default:
                        flipFlags &= -2;
                        return;
                  }
               }
            }
            return;
         } else {
            if (animation == 64) {
               if (facingSide == 1) {
                  flipFlags |= 1;
                  return;
               }
               flipFlags &= -2;
               return;
            }
            return;
         }
      } else {
         return;
      }
   }
   final void reset() {
      // Counters are restored from the saved copy only for type 1 in mode 11 with special
      // charge left. Every other case zeroes all six slots.
      if (GameCore.mode == 11 && GameCore.specialCharge > 0 && type == 1) {
         for (int slot = 0; slot < 6; slot++) {
            counters[slot] = GameCore.savedCounters[slot];
         }
      } else {
         for (int slot = 0; slot < 6; slot++) {
            counters[slot] = 0;
         }
      }
      outsideRing = false;
      atCorner = false;
      holdStartTime = -1L;
      chosenMove = -1;
      currentMove = -1;
      moveFlags = -1;
      getUpCount = 0;
      GameCore.hitResult = -1;
      outsideFighterType = -1;
      lungeBlocked = false;
      onLayerZero = false;
      pathStart[2] = 0;
      clearVelocity();
      active = false;
      targetIndex2 = -1;
      // Only the active player can carry saved health, max health and gauge into the new round.
      // Everyone else gets 102400, 102400 and 0.
      if (animIndex == GameCore.activePlayer) {
         if (GameCore.mode == 2 && GameCore.roundsPlayed % 2 == 1 || GameCore.mode == 11 && GameCore.specialCharge > 0 || GameCore.mode == 5 && GameCore.stageTick > 6 && GameCore.stageTick <= 11) {
            health = GameCore.savedHealth;
            maxHealth = GameCore.savedMaxHealth;
            gauge = GameCore.savedDamage;
         } else {
            health = 102400;
            maxHealth = 102400;
            gauge = 0;
         }
      } else {
         health = 102400;
         maxHealth = 102400;
         gauge = 0;
      }
      // The wrestler is taken out of both side layers before being placed in layer 1, so it starts
      // each round in the middle layer.
      Sprite.removeFromLayer(2, this);
      Sprite.removeFromLayer(0, this);
      GameCore.score = 0;
      Sprite.addToLayer(1, this);
      setAction(0);
      // Type 1 starts mirrored and type 2 unmirrored. Other types keep their current flag.
      if (type == 1) {
         flipFlags |= 1;
         return;
      }
      if (type == 2) {
         flipFlags &= -2;
      }
   }

        // Reads the pressed keys once per tick and picks the next action.
        private void think() {
            // When both fighters are idle and neither is outsideRing, input is reset and backing off
            // is allowed again.
            if(action == 0
                    && opponent.action == 0
                    && !outsideRing
                    && !opponent.outsideRing) {
                GameCore.stopCount();
                lungeBlocked = false;
            }
            // lastComboHitTime is 0 when no chain is running and is restamped by each non-final hit in
            // performAttack. More than 900 ms without a new hit drops the chain and the combo
            // count.
            if(lastComboHitTime != 0L
                    && System.currentTimeMillis() - lastComboHitTime > 900L) {
                lastComboHitTime = 0L;
                attackStage = 0;
                GameCore.pressTicks = 0;
            }
            // This loop runs at most once. Every path inside it returns or breaks, so it works as
            // an if with early exits, and only while action is 13.
            while(nextState != 36
                    && action == 13) {
                if(GameCore.isKeyPending(2048)
                        && distanceApart < 51200
                        && opponent.action != 14
                        && opponent.deepInRing) {
                    clearVelocity();
                    opponent.clearVelocity();
                    setAction(115);
                    GameCore.pendingSound = true;
                    break;
                }
                if(GameCore.hasInput(1)
                        && opponent.deepInRing
                        && !lungeBlocked) {
                    canCollide = false;
                    switch(moveDirection) {
                        case 2: // '\002'
                            setAnimation(16, false);
                            // Shifting right by 10 divides by 1024. 0x1000 is 4096, so each
                            // component is cos(45) times 4 and matches the 4096 straight speed of
                            // the other cases.
                            velocity[0] = (int)((long)GameCore.cos(45) * 0x1000L >> 10);
                            velocity[1] = (int)((long)GameCore.cos(45) * 0x1000L >> 10);
                            break;

                        case 5: // '\005'
                            setAnimation(15, false);
                            velocity[1] = 4096;
                            break;

                        case 6: // '\006'
                            setAnimation(17, false);
                            velocity[0] = 4096;
                            break;

                        case 7: // '\007'
                            setAnimation(15, false);
                            velocity[0] = -4096;
                            break;

                        case 8: // '\b'
                            setAnimation(16, false);
                            velocity[0] = (int)((long)GameCore.cos(225) * 0x1000L >> 10);
                            // Angles 225 and -135 are equal modulo 360, so both components get the
                            // same value. This mirrors case 2 with both axes negative.
                            velocity[1] = (int)((long)GameCore.cos(-135) * 0x1000L >> 10);
                            break;

                        case 9: // '\t'
                            setAnimation(17, false);
                            velocity[1] = -4096;
                            break;
                    }
                    // facingSide 1 pairs with directions 6, 5 and 2, whose components are
                    // positive. facingSide 0 pairs with 9, 7 and 8, whose components are negative.
                    // So action 41 is chosen only when the move heads toward the opponent's side,
                    // the opponent is not striking, and the two are within 51200.
                    if(!opponent.isStrikeAction() && distanceApart <= 51200
                            && ((moveDirection == 6 || moveDirection == 5 || moveDirection == 2) && facingSide == 1
                            || (moveDirection == 9 || moveDirection == 7 || moveDirection == 8) && facingSide == 0))
                        setAction(41);
                    else
                        setAction(81);
                    return;
                }
                if(GameCore.hasInput(0x40020)
                        && distanceApart >= 51200) {
                    switch(moveDirection) {
                        case 2: // '\002'
                            setAnimation(12, false);
                            velocity[0] = (int)(GameCore.cos(45) * 3072L >> 10);
                            velocity[1] = (int)(GameCore.cos(45) * 3072L >> 10);
                            break;

                        case 5: // '\005'
                            setAnimation(14, false);
                            velocity[1] = 3072;
                            break;

                        case 6: // '\006'
                            setAnimation(13, false);
                            velocity[0] = 3072;
                            break;

                        case 7: // '\007'
                            setAnimation(14, false);
                            velocity[0] = -3072;
                            break;

                        case 8: // '\b'
                            setAnimation(12, false);
                            velocity[0] = (int)(GameCore.cos(225) * 3072L >> 10);
                            velocity[1] = (int)(GameCore.cos(-135) * 3072L >> 10);
                            break;

                        case 9: // '\t'
                            setAnimation(13, false);
                            velocity[1] = -3072;
                            break;
                    }
                    if(!opponent.isStrikeAction() && distanceApart <= 51200)
                        setAction(41);
                    else
                        setAction(81);
                    canCollide = false;
                    return;
                }
                break;
            }
            // Everything below runs only when idle.
            if(action != 0)
                return;
            nextState = 10;
            // facingSide 0 means the opponent is to the left. Equal x counts as facing right (1).
            if(super.screenPos[0] - opponent.screenPos[0] > 0)
                facingSide = 0;
            else
                facingSide = 1;
            if(GameCore.hasExtraSprites()
                    && distanceApart > 51200
                    && !active) {
                for(int i1 = 0; i1 < GameCore.opponentCount; i1++) {
                    // Skipped targets are those with state 0 or less, the one the opponent holds
                    // while active, and those at level 2.
                    if(GameCore.alive[i1] <= 0
                            || opponent.active
                            && i1 == opponent.targetIndex2
                            || GameCore.sprites[i1].level == 2)
                        continue;
                    // If the target sits more than 6 above this sprite on screen, the reach is
                    // 56320. Otherwise it is 25600.
                    if(GameCore.sprites[i1].screenPos[1] + 6 < super.screenPos[1])
                        pickupReach = 56320;
                    else
                        pickupReach = 25600;
                    if(GameCore.distanceBetween(GameCore.sprites[i1].position, position) <= pickupReach) {
                        pickupInReach = true;
                        if(GameCore.hasInput(0x40020)) {
                            targetIndex2 = i1;
                            setAction(114);
                            pickupInReach = false;
                            active = true;
                            return;
                        }
                    }
                }

            }
            // pendingCounter 0 is armed when the key 1 press below fails to close in. On the next
            // idle tick it gets one more try, and it is cleared to -1 once resolved or once the
            // opponent stops striking.
            if(pendingCounter == 0) {
                if(tryApproach(opponent, 30720, false) && opponent.isStrikeAction()) {
                    pendingCounter = -1;
                    GameCore.holdCounter = 0;
                    setAction(54);
                    return;
                }
                if(!opponent.isStrikeAction())
                    pendingCounter = -1;
            } else
            if(pendingCatch == 0) {
                if(opponent.isStrikeAction() && ringZone != 4) {
                    GameCore.holdCounter = 0;
                    setAction(90);
                }
                pendingCatch = -1;
                return;
            }
            if(GameCore.hasInput(1)) {
                // Key 1 against a striking opponent within 153600 either counters at once with
                // action 54 or arms pendingCounter for the next tick.
                if(opponent.isStrikeAction() && distanceApart <= 153600 && !outsideRing && !opponent.outsideRing) {
                    clearVelocity();
                    if(opponent.isStrikeAction() && tryApproach(opponent, 30720, false)) {
                        GameCore.holdCounter = 0;
                        setAction(54);
                        return;
                    }
                    if(opponent.isStrikeAction())
                        pendingCounter = 0;
                    return;
                }
            } else
            if(opponentInFront() && (facingSide == 1 && GameCore.isKeyDown(65600)
                || facingSide == 0 && GameCore.isKeyDown(32784)) && action != 13 && System.currentTimeMillis() - lastRecoveryTime > 100L) {
                if(!opponentInFront()) {
                    setAction(83);
                    return;
                }
                if(!opponent.isStrikeAction()) {
                    GameCore.clearKeys();
                    setAction(92);
                    return;
                }
            } else
            if(GameCore.hasInput(0x40020) && action != 13 && System.currentTimeMillis() - lastRecoveryTime > 100L && opponent.isStrikeAction() && (!active && distanceApart <= 51200
                || active && distanceApart <= 40960))
                pendingCatch = 0;
            else
            if(GameCore.hasInput(0x40020) && action != 13 && System.currentTimeMillis() - lastRecoveryTime > 100L && opponent.isStrikeAction())
                switch(ringZone) {
                    default:
                        break;

                    case 1: // '\001'
                    case 3: // '\003'
                    case 5: // '\005'
                        if(!active && distanceApart <= 51200
                                || active && distanceApart <= 40960)
                            setAction(90);
                        else
                            setAction(81);
                        break;
                }
            else
            if((GameCore.hasInput(0x40020) || GameCore.isKeyBuffered(0x40020)) && action != 13 && System.currentTimeMillis() - lastRecoveryTime > 100L && !opponent.isStrikeAction() && opponent.animation != 14 && opponent.animation != 13 && opponent.animation != 12 && opponent.animation != 15 && opponent.animation != 17 && opponent.animation != 16) {
                comboChoice = 0;
                switch(ringZone) {
                    default:
                        break;

                    case 1: // '\001'
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 9: // '\t'
                        // The reach is 51200 by default and 68266 (about 51200 × 4/3) while
                        // active. It grows to 76800 (51200 × 1.5) once the chain is past stage 1
                        // or the opponent is in action 13. Out of reach, the move becomes action
                        // 81.
                        if((attackStage > 1
                                || opponent.action == 13)
                                && distanceApart <= 76800
                                || active
                                && distanceApart <= 68266
                                || distanceApart <= 51200)
                            setAction(41);
                        else
                            setAction(81);
                        break;
                }
            } else
            if(((GameCore.hasInput(8) || GameCore.isKeyBuffered(8))
                    && facingSide == 1
                    || (GameCore.hasInput(2) || GameCore.isKeyBuffered(2))
                    && facingSide == 0)
                    && opponent.animation != 14
                    && opponent.animation != 13
                    && opponent.animation != 12
                    && opponent.animation != 15
                    && opponent.animation != 17
                    && opponent.animation != 16) {
                comboChoice = 1;
                if(opponent.action == 14) {
                    setAction(81);
                    return;
                }
                switch(ringZone) {
                    default:
                        break;

                    case 1: // '\001'
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 9: // '\t'
                        if((attackStage > 1
                                || opponent.action == 13)
                                && distanceApart <= 76800
                                || active
                                && distanceApart <= 68266
                                || distanceApart <= 51200)
                            setAction(41);
                        else
                            setAction(81);
                        break;
                }
            } else
            if(((GameCore.hasInput(512) || GameCore.isKeyBuffered(512))
                    && facingSide == 1
                    || (GameCore.hasInput(128) || GameCore.isKeyBuffered(128))
                    && facingSide == 0)
                    && opponent.animation != 14
                    && opponent.animation != 13
                    && opponent.animation != 12
                    && opponent.animation != 15
                    && opponent.animation != 17
                    && opponent.animation != 16) {
                comboChoice = 2;
                if(opponent.action == 14) {
                    setAction(81);
                    return;
                }
                switch(ringZone) {
                    default:
                        break;

                    case 1: // '\001'
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 9: // '\t'
                        if((attackStage > 1
                                || opponent.action == 13)
                                && distanceApart <= 76800
                                || active
                                && distanceApart <= 68266
                                || distanceApart <= 51200)
                            setAction(41);
                        else
                            setAction(81);
                        break;
                }
            } else
            if(GameCore.hasInput(0x800)) {
                // If active but either fighter is outsideRing, this key does nothing.
                if(active
                        && !opponent.outsideRing
                        && !outsideRing) {
                    clearVelocity();
                    setAction(128);
                } else
                if(!active) {
                    clearVelocity();
                    setAction(53);
                    GameCore.setEffect(22, false);
                }
            } else
            if(GameCore.hasInput(1024)) {
                if(ringZone == 3 && !GameCore.isSpecialLocked())
                    setAction(87);
                else
                if(ringZone == 6 && !GameCore.isSpecialLocked())
                    setAction(88);
                else
                if(ringZone == 4
                        && (opponent.action == 14
                            || distanceApart > 51200)) {
                    // Action 8 is not restarted while the opponent is in action 8 or 9.
                    if(opponent.action != 8
                            && opponent.action != 9) {
                        clearVelocity();
                        setAction(8);
                    }
                } else
                if(action != 13) {
                    setAction(89);
                    clearVelocity();
                }
            } else
            if(GameCore.hasInput(2)
                    && facingSide == 1
                    || (GameCore.hasInput(8)
                    && facingSide == 0)) {
                // Stages 7 and 8 make the next performAttack play animation 52 or 56 as the
                // finishing move.
                attackStage = 7;
                if(!opponent.isStrikeAction() && distanceApart <= 51200)
                    setAction(41);
                else
                    setAction(81);
            } else
            if(GameCore.hasInput(128)
                    && facingSide == 1
                    || (GameCore.hasInput(512)
                    && facingSide == 0)) {
                attackStage = 8;
                if(!opponent.isStrikeAction() && distanceApart <= 51200)
                    setAction(41);
                else
                    setAction(81);
            }
        }

        private boolean opponentInFront() {
            // None of these opponent actions can be in the line, whatever the distance.
            if(opponent.action == 114
                    || opponent.action == 41
                    || opponent.action == 13
                    || opponent.action == 88
                    || opponent.action == 87
                    || opponent.action == 14)
                return false;
            // Beyond 35840 the line holds only while the opponent is in action 109, 97 or 120 and
            // still within 51200.
            if(distanceApart > 35840
                    && ((opponent.action != 109
                        && opponent.action != 97
                        && opponent.action != 120)
                    || distanceApart > 51200))
                return false;
            // i1 and j1 are own position minus the opponent's. With facingSide 1, the check passes
            // when the opponent is at or past us on both axes, or when the lead on one axis
            // exceeds the offset on the other. Example: i1 = -10, j1 = 5 passes because 10 > 5. i1
            // = 3, j1 = -2 fails because 2 is not greater than 3.
            int i1 = super.screenPos[0] - opponent.screenPos[0];
            int j1 = super.screenPos[1] - opponent.screenPos[1];
            if(facingSide == 1) {
                if(i1 <= 0
                        && j1 <= 0)
                    return true;
                if(i1 < 0) {
                    if(-i1 > j1)
                        return true;
                } else
                if(j1 < 0
                        && -j1 > i1)
                    return true;
            } else
            if(facingSide == 0) {
                if(i1 >= 0
                        && j1 >= 0)
                    return true;
                if(i1 > 0) {
                    if(i1 > -j1)
                        return true;
                } else
                if(j1 > 0
                        && j1 > -i1)
                    return true;
            }
            return false;
        }

        /**
         * Only type 1 adds to the shared score.
         */
        private void addScore(int w) {
            if(type == 1)
                GameCore.score += w;
        }

        private void performAttack() {
            // Stage 2 or higher, including 7 and 8, is the finishing hit. It picks 52 or 56 from
            // the stage or the chosen direction, with a 50/50 pick when comboChoice is 0. It then
            // resets the chain and clears keys.
            if(attackStage >= 2
                    || attackStage == 7
                    || attackStage == 8) {
                if(attackStage == 7)
                    setAnimation(52, false);
                else
                if(attackStage == 8)
                    setAnimation(56, false);
                else
                    switch(comboChoice) {
                        case 0: // '\0'
                            if(GameCore.nextRandom(100) < 50)
                                setAnimation(52, false);
                            else
                                setAnimation(56, false);
                            break;

                        case 1: // '\001'
                            setAnimation(52, false);
                            break;

                        case 2: // '\002'
                            setAnimation(56, false);
                            break;
                    }
                // lastComboHitTime is not refreshed here, so the 900 ms check in think later also
                // zeroes the combo count.
                attackStage = 0;
                comboChoice = -1;
                setVelocity(45, 640);
                GameCore.clearKeys();
            } else
            if(attackStage == 1) {
                attackStage++;
                if(comboChoice == 1)
                    setAnimation(50, false);
                else
                    setAnimation(54, false);
                setVelocity(45, 640);
                lastComboHitTime = System.currentTimeMillis();
            } else {
                attackStage++;
                if(comboChoice == 2)
                    setAnimation(54, false);
                else
                    setAnimation(50, false);
                setVelocity(45, 640);
                lastComboHitTime = System.currentTimeMillis();
            }
        }

        /**
         * cos(90 - angle) stands in for the sine. facingSide 0 negates the magnitude, which
         * mirrors the push to the left. Example: angle 45 with magnitude 640 gives each component
         * cos(45) × 640 >> 10, which is cos(45) × 0.625.
         */
        private void setVelocity(int angle, int magnitude) {
            if(facingSide == 0) {
                velocity[0] = (int)((long)GameCore.cos(angle) * (long)(-magnitude) >> 10);
                velocity[1] = (int)((long)GameCore.cos(90 - angle) * (long)(-magnitude) >> 10);
            } else {
                velocity[0] = (int)((long)GameCore.cos(angle) * (long)magnitude >> 10);
                velocity[1] = (int)((long)GameCore.cos(90 - angle) * (long)magnitude >> 10);
            }
        }

        /**
         * Being outsideRing takes priority over being outside the arena. Otherwise the row is random,
         * and the column is always reset to -1.
         */
        private void chooseGridRow() {
            if(outsideRing)
                gridRow = 1;
            else
            if(isOutsideArena())
                gridRow = 0;
            else
                gridRow = GameCore.nextRandom(4);
            gridColumn = -1;
        }

  // Enters a new action state: sets animations, positions and the AI's follow-up state.
  public final void setAction(final int newAction) {
    // Every positive action except 13 clears the game effects; action 0 leaves them.
    if (newAction > 0 && newAction != 13) {
      GameCore.resetEffects();
    }

    // attackStage carries the combo step of case 41. Entering 0, 41, 81 or 109 keeps it, so the
    // sequence continues across those states.
    if (newAction != 0 && newAction != 41 && newAction != 81 && newAction != 109) {
      attackStage = 0;
    }

    // previousAction keeps the action being left; cases 0, 48 and 75 read it. Nested setAction calls below
    // overwrite both fields, so code after such a call sees the nested action.
    previousAction = action;
    action = newAction;

    switch (action) {
      case 0:
        animEndTime = 0L;
        GameCore.cameraShiftX = 0;
        GameCore.cameraShiftY = 0;
        taunting = false;
        // 20480 is a fifth of full health; below it the idle state uses animation 1.
        if (health < 20480) {
          setAnimation(1, true);

          if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
            notifyPartner(6);
          }
        } else {
          setAnimation(0, true);

          if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
            notifyPartner(6);
          }
        }

        // A type 2 fighter falls back to nextState 10 unless it is leaving 87 or 88 or has already
        // queued 40, 9 or 31.
        if (type == 2 && previousAction != 88 && previousAction != 87 && nextState != 40 && nextState != 9 && nextState != 31) {
          nextState = 10;
          return;
        }

        break;
      case 1:
      case 2:
        clearVelocity();
        opponent.clearVelocity();
        lastCollisionMs = -1L;
        holdStrikes = 0;
        if (action == 2) {
          // facingSide becomes 0 when this fighter is right of the opponent on screen, 1
          // otherwise, including equal x.
          if (screenPos[0] - opponent.screenPos[0] > 0) {
            facingSide = 0;
          } else {
            facingSide = 1;
          }
        }
        // && binds tighter than ||, so forceSnap alone forces the snap. Otherwise the opponent
        // is moved only when both x and y differ. The positions saved in pathStart are what cases
        // 98 and 99 restore when the two fighters end up stacked.
        if (forceSnap || opponent.position[0] != this.position[0]
            && opponent.position[1] != this.position[1]) {
          pathStart[0] = this.position[0];
          pathStart[1] = this.position[1];
          pathStart[2] = this.position[2];
          opponent.pathStart[0] = opponent.position[0];
          opponent.pathStart[1] = opponent.position[1];
          opponent.pathStart[2] = opponent.position[2];
          opponent.setPosFromArray(this.position);
          forceSnap = false;
        }
        // Action 1 forces the next 1 or 2 to snap the opponent regardless of position.
        if (action == 1) {
          forceSnap = true;
        }
        locked = false;
        opponent.locked = true;
        mayCounter = true;
        // gridRow -1 means no bonus row is active.
        if (gridRow != -1) {
          setAnimation(moveFrames[gridRow][2], true);
        } else if (action == 2) {
          opponent.flipFlags &= ~1;
          flipFlags &= ~1;
          if (facingSide == 1) {
            opponent.flipFlags |= 1;
            flipFlags |= 1;
          }
          setAnimation(134, true);
          Sprite.setupShadow(this);
        }
        // facingSide must be set before this call, because case 56 on the opponent reads it to
        // face the other way.
        opponent.nextState = 20;
        opponent.setAction(56);
        clearVelocity();
        opponent.clearVelocity();
        addScore(200);
        GameCore.lastHitTime = System.currentTimeMillis();
        break;
      case 8:
        // The fighter snaps to a fixed corner chosen by the signs of x and y. Mixed-sign quadrants
        // are tested first, and an x of 0 falls to the positive corner.
        if (position[0] > 0 && position[1] < 0) {
          flipFlags &= ~1;
          setAnimation(41, false);
          setPosRaw(162816, -162816, position[2]);
        } else if (position[0] < 0 && position[1] > 0) {
          flipFlags &= ~1;
          setAnimation(42, false);
          setPosRaw(-162816, 162816, position[2]);
        } else {
          setAnimation(40, false);
          if (position[0] < 0) {
            savedMirror = true;
            flipFlags |= 1;
            setPosRaw(-162816, -162816, position[2]);
          } else {
            savedMirror = false;
            flipFlags &= ~1;
            setPosRaw(162816, 162816, position[2]);
          }
        }
        clearVelocity();
        if (GameCore.hasExtraSprites() && active) {
          notifyPartner(12);
        }
        break;
      case 9:
        if (position[0] > 0 && position[1] < 0) {
          setAnimation(45, true);
          setPosRaw(162816, -162816, position[2]);
        } else if (position[0] < 0 && position[1] > 0) {
          setAnimation(43, true);
          setPosRaw(-162816, 162816, position[2]);
        } else {
          setAnimation(44, true);
          if (position[0] < 0) {
            setPosRaw(-162816, -162816, position[2]);
          } else {
            setPosRaw(162816, 162816, position[2]);
          }
        }
        if (GameCore.hasExtraSprites() && active && !GameCore.sprites[targetIndex2].inactive) {
          notifyPartner(13);
        }
        break;
      case 11:
        break;
      case 12:
        break;
      case 13:
        switch (moveDirection) {
          default:
            break;
          case 1:
          case 7:
            setAnimation(7, true);
            flipFlags &= ~1;
            break;
          case 2:
            setAnimation(5, true);
            flipFlags |= 1;
            break;
          case 4:
          case 6:
            setAnimation(6, true);
            flipFlags &= ~1;
            break;
          case 5:
            setAnimation(7, true);
            flipFlags |= 1;
            break;
          case 8:
            setAnimation(5, true);
            flipFlags &= ~1;
            break;
          case 9:
            setAnimation(6, true);
            flipFlags |= 1;
            break;
        }
        if (active) {
          notifyPartner(9);
        }
        break;
      case 10:
        if (opponent.outsideRing) {
          outsideRing = true;
          Sprite.removeFromLayer(1, this);
          // The fighter copies the opponent's outsideRing state and picks layer 0 or 2 by whether the
          // opponent lies on the x < y side.
          if (opponent.position[0] < opponent.position[1]) {
            onLayerZero = true;
            Sprite.addToLayer(0, this);
          } else {
            onLayerZero = false;
            Sprite.addToLayer(2, this);
          }
        }
        if (opponent.position[1] - this.position[1] > 0 && opponent.position[0] - this.position[0] < 0) {
          if (outsideRing) {
            setAnimation(102, false);
          } else {
            setAnimation(98, false);
          }
        } else if (opponent.position[1] - this.position[1] < 0 && opponent.position[0] - this.position[0] > 0) {
          if (outsideRing) {
            setAnimation(99, false);
          } else {
            setAnimation(96, false);
          }
        } else if (outsideRing) {
          setAnimation(100, false);
          if (opponent.position[1] - this.position[1] < 0 && opponent.position[0] - this.position[0] < 0) {
            savedMirror = false;
          } else {
            savedMirror = true;
          }
        } else {
          setAnimation(97, false);
        }
        canCollide = false;
        break;
      case 14:
        clearVelocity();
        if (delayColumn == 0) {
          delayColumn = 3;
        }
        // A delayColumn of 0 falls back to column 3. The value normally comes from lookupDelayColumn in
        // case 84.
        animEndTime = System.currentTimeMillis() + delayTable[healthBand(health)][delayColumn];
        lungeCaught = false;
        if (type == 2) {
          nextState = 21;
        } else if (type == 1 && getUpCount < 0) {
          getUpCount = 0;
        }
        break;
      case 15:
        break;
      case 17:
        break;
      case 18:
        addScore(500);
        attackStage = 0;
        clearVelocity();
        opponent.clearVelocity();
        lastCollisionMs = -1L;
        opponent.flipFlags &= ~1;
        flipFlags &= ~1;
        if (facingSide == 1) {
          opponent.flipFlags |= 1;
          flipFlags |= 1;
        }
        if (opponent.position[0] != this.position[0]
            && opponent.position[1] != this.position[1]) {
          pathStart[0] = this.position[0];
          pathStart[1] = this.position[1];
          pathStart[2] = this.position[2];
          opponent.pathStart[0] = opponent.position[0];
          opponent.pathStart[1] = opponent.position[1];
          opponent.pathStart[2] = opponent.position[2];
          opponent.setPosFromArray(this.position);
        }
        locked = false;
        opponent.locked = true;

        opponent.nextState = 20;
        mayCounter = false;
        setAnimation(134, true);
        opponent.setAnimation(135, true);
        GameCore.nextRound();
        GameCore.holdTimer = 0;
        break;
      case 19:
        if (type == 1) {
          switch (moveDirection) {
            default:
              break;
            case 2:
              setAnimation(34, false);
              break;
            case 5:
              setAnimation(38, false);
              break;
            case 6:
              setAnimation(36, false);
              break;
            case 7:
              setAnimation(38, false);
              break;
            case 8:
              setAnimation(34, false);
              break;
            case 9:
              setAnimation(36, false);
              break;
          }
        }
        counters[0]++;
        break;
      case 20:
        clearVelocity();
        if (type == 2) {
          nextState = 20;
        }
        switch (opponent.moveDirection) {
          default:
            break;
          case 2:
            setAnimation(35, false);
            break;
          case 5:
            setAnimation(39, false);
            break;
          case 6:
            setAnimation(37, false);
            break;
          case 7:
            setAnimation(39, false);
            break;
          case 8:
            setAnimation(35, false);
            break;
          case 9:
            setAnimation(37, false);
            break;
        }
        break;
      case 28:
        // facingSide 0 pushes the opponent with +8192 and direction 7, and 1 with -8192 and
        // direction 6; -1 leaves both unchanged. moveDirection must be set before setAction(61),
        // which picks the animation from it.
        if (facingSide == 0) {
          opponent.velocity[0] = 8192;
          opponent.moveDirection = 7;
        } else if (facingSide == 1) {
          opponent.velocity[0] = -8192;
          opponent.moveDirection = 6;
        }
        opponent.setAction(61);
        if (opponent.type == 2) {
          opponent.nextState = 23;
          opponent.aiCooldown = 75;
        }
        break;
      case 29:
        setAnimation(74, false);
        addScore(250);
        break;
      case 31:
        // This pushes the opposite way to case 28 and keeps the opponent's current moveDirection
        // for the animation in case 61.
        if (facingSide == 0) {
          opponent.velocity[0] = -8192;
        } else if (facingSide == 1) {
          opponent.velocity[0] = 8192;
        }
        opponent.setAction(61);
        if (opponent.type == 2) {
          opponent.nextState = 23;
          opponent.aiCooldown = 75;
        }
        break;
      case 36:
        // nextState 36 is queued by cases 110 and 123, which also set the moveDirection read
        // below.
        if (type == 1 && nextState == 36) {
          GameCore.advanceRound();
        }

        lungeBlocked = false;
        clearVelocity();

        switch (moveDirection) {
          default:
            break;
          case 1:
          case 7:
            setAnimation(33, false);
            flipFlags &= ~1;
            break;
          case 2:
            setAnimation(31, false);
            flipFlags |= 1;
            break;
          case 4:
          case 6:
            setAnimation(32, false);
            flipFlags &= ~1;
            break;
          case 5:
            setAnimation(33, false);
            flipFlags |= 1;
            break;
          case 8:
            setAnimation(31, false);
            flipFlags &= ~1;
            break;
          case 9:
            setAnimation(32, false);
            flipFlags |= 1;
            break;
        }

        if (active) {
          notifyPartner(10);
        }
        break;
      case 37:
        break;
      case 38:
        break;
      case 39:
        break;
      case 41:
        clearVelocity();
        // A type 2 fighter holding the keys tested for its facingSide sends the opponent to 89,
        // unless the opponent is in 97, 120 or 48.
        if (type == 2
            && (facingSide == 1 && GameCore.isKeyDown(65536 | 64) || facingSide == 0
            && GameCore.isKeyDown(32768 | 16))
            && opponent.action != 97 && opponent.action != 120
            && opponent.action != 48) {
          opponent.setAction(89);
          opponent.clearVelocity();

        }
        if (opponent.action != 88 && opponent.action != 87 && sameSideAsOpponent()) {
          // The two AI rolls differ only in the table row they use, chosen by GameCore.mode as in case
          // 117.
          if (opponent.type == 2
              && opponent.nextState != 36
              && opponent.action != 41
              && opponent.nextState != 12 && opponent.action != 97 && opponent.action != 120
              && opponent.action != 48
              && (GameCore.mode == 11 || GameCore.mode == 1)
              && levelReaction[GameCore.tier] > GameCore.nextRandom(100)) {
            opponent.setAction(89);
            // The nested setAction(81) replaces action and previousAction before opponent.nextState is
            // set.
            setAction(81);
            opponent.nextState = 33;
            steerToward(opponent, 1280);
            break;
          } else if (opponent.type == 2
              && opponent.nextState != 36
              && opponent.action != 41
              && opponent.nextState != 12 && opponent.action != 97 && opponent.action != 120
              && opponent.action != 48
              && GameCore.mode != 11
              && GameCore.mode != 1
              && levelReaction[GameCore.difficulty + 7] > GameCore.nextRandom(100)) {
            opponent.setAction(89);
            setAction(81);
            opponent.nextState = 33;
            steerToward(opponent, 1280);
            break;
          } else if (animation != 12 && animation != 14 && animation != 13) {
            if (animation != 16 && animation != 15 && animation != 17) {
              addScore(50);
              addGauge(2048);
              if (GameCore.hasExtraSprites() && active) {
                setAnimation(256, false);
                clearVelocity();
                if (GameCore.stocks[targetIndex2] >= 1) {
                  notifyPartner(2);
                }
                steerToward(opponent, 1280);
                break;
              } else if (attackStage < 1) {
                if (comboChoice == 2) {
                  setAnimation(54, false);
                } else {
                  setAnimation(50, false);
                }
                attackStage++;
                steerToward(opponent, 1280);
              } else if (attackStage == 1) {
                if (comboChoice == 1) {
                  setAnimation(50, false);
                } else {
                  setAnimation(54, false);
                }

                attackStage++;
                steerToward(opponent, 1280);
              } else if (attackStage == 2) {
                attackStage = 0;
                switch (comboChoice) {
                  default:
                    break;
                  case 0:
                    // comboChoice 0 picks either finisher with even odds.
                    if (GameCore.nextRandom(100) < 50) {
                      setAnimation(52, false);
                    } else {
                      setAnimation(56, false);
                    }

                    break;
                  case 1:
                    setAnimation(52, false);
                    break;
                  case 2:
                    setAnimation(56, false);
                    break;
                }
                steerToward(opponent, 1280);
                nextState = 26;
                counters[3]++;
                GameCore.clearKeys();
              } else if (attackStage == 3) {
                attackStage = 0;
                setAnimation(50, false);
                if (position[0] > position[1] && opponent.nearRopes()) {
                  setAction(95);
                } else {
                  opponent.clearVelocity();
                }
              } else if (attackStage == 4) {
                attackStage = 0;
              } else if (attackStage == 5) {
                attackStage = 0;
                setAnimation(50, false);
              } else if (attackStage == 6) {
                attackStage = 0;
                setAnimation(54, false);
              } else if (attackStage == 7) {
                comboChoice = -1;
                attackStage = 0;
                setAnimation(52, false);
              } else if (attackStage == 8) {
                comboChoice = -1;
                attackStage = 0;
                setAnimation(56, false);
              }
              break;
            } else {
              clearVelocity();
              opponent.clearVelocity();
              steerToward(opponent, 4096);
              addScore(50);
              addGauge(2048);
              break;
            }
          } else {
            clearVelocity();
            opponent.clearVelocity();
            steerToward(opponent, 3072);
            addScore(50);
            addGauge(10240);
            break;
          }
        } else {
          setAction(81);
          steerToward(opponent, 1280);
          break;
        }
      case 45:
        setAnimation(74, false);
        setPosRaw(opponent.position[0], opponent.position[1],
            opponent.position[2] + 112640);
        break;
      case 46:
        setAnimation(88, false);
        nextState = 20;
        applyDamage(damageTable[opponent.animIndex][6]);
        GameCore.playEvent(24);
        break;
      case 47:
        GameCore.playEvent(24);
        if (animation == 74) {
          setAnimation(82, false);
        } else {
          final int oldFrame = animation;
          setAnimation(83, false);
        }
        applyDamage(damageTable[opponent.animIndex][6]);
        setAction(14);
        break;
      case 48:
        // isFlying is set by an earlier 48 entered from 120 with isDamaged set. The next 48 sends
        // this fighter to 89 instead.
        if (isFlying) {
          setAction(89);
          isFlying = false;
          opponent.setAction(81);
          nextState = 33;
          GameCore.stopClock();
          break;
        }
        // A fighter already in animation 88 keeps it running, and none of the setup below happens.
        if (animation == 88) {
          break;
        }
        if (opponent.animation == 14 || opponent.animation == 13
            || opponent.animation == 12) {
          if (opponent.type == 1) {
            GameCore.pendingSound = true;
          }
          opponent.clearVelocity();
          GameCore.playEvent(20);
          setAnimation(88, false);
        } else if (opponent.animation == 15 || opponent.animation == 17
            || opponent.animation == 16) {
          if (opponent.type == 1) {
            GameCore.pendingSound = true;
          }
          GameCore.playEvent(19);
          switch (opponent.animation) {
            case 15:
              setAnimation(20, false);
              break;
            case 16:
              setAnimation(18, false);
              break;
            case 17:
              setAnimation(21, false);
              break;
          }
          switch (opponent.moveDirection) {
            default:
              flipFlags &= ~1;
              break;
            case 2:
            case 5:
            case 9:
              flipFlags |= 1;
              break;
          }
          opponent.clearVelocity();
          setPosFromArray(opponent.position);
        } else if (bonusCounter < 2 || opponent.animation != 256) {
          if (opponent.animation == 52) {
            setAnimation(53, false);
          } else if (opponent.animation == 56) {
            setAnimation(57, false);
          } else if (opponent.animation == 50) {
            setAnimation(51, false);
          } else {
            setAnimation(55, false);
          }
        } else {
          bonusCounter = 0;
          setAnimation(19, false);
        }
        if (active) {
          GameCore.sprites[targetIndex2].inactive = false;
        }
        if (type == 2) {
          aiCooldown = 999;
          nextState = 20;
        }
        if (isDamaged && previousAction == 120) {
          animEndTime = System.currentTimeMillis();
          isDamaged = false;
          isFlying = true;
        } else if (animation == 53) {
          isDamaged = true;
          if (opponent.comboChoice == 0) {
            // The frameTable entries are used as 1-based counts, so subtracting one gives the
            // delayTable column; each entry must be at least 1.
            animEndTime = System.currentTimeMillis()
                + delayTable[healthBand(health)][frameTable[1][26] - 1];
          } else if (opponent.comboChoice == 1) {
            animEndTime = System.currentTimeMillis()
                + delayTable[healthBand(health)][frameTable[1][28] - 1];
          } else {
            animEndTime = System.currentTimeMillis()
                + delayTable[healthBand(health)][frameTable[1][21] - 1];
          }
        } else if (animation == 57) {
          isDamaged = true;
          if (opponent.comboChoice == 0) {
            animEndTime = System.currentTimeMillis()
                + delayTable[healthBand(health)][frameTable[1][27] - 1];
          } else if (opponent.comboChoice == 1) {
            animEndTime = System.currentTimeMillis()
                + delayTable[healthBand(health)][frameTable[1][29] - 1];
          } else {
            animEndTime = System.currentTimeMillis()
                + delayTable[healthBand(health)][frameTable[1][22] - 1];
          }
        } else if ((health >> 10) > GameCore.nextRandom(100)) {
          animEndTime = System.currentTimeMillis();
        } else {
          animEndTime = System.currentTimeMillis()
              + delayTable[healthBand(health)][frameTable[1][19] - 1];
        }
        if (animation == 88) {
          setVelocity(225, 1536);
          opponent.setVelocity(45, 1536);
        } else if (animation == 53) {
          setVelocity(225, 1024);
        } else {
          setVelocity(225, 1024);
        }
        break;
      case 53:
        addScore(25);
        clearVelocity();
        addGauge(5120);
        startAnim(227, 1);
        break;
      case 54:
        GameCore.introTicks = 0;
        addScore(100);
        canCollide = false;
        if (opponent.animation == 74) {
          setAnimation(108, false);
        } else if (animation != 108
            && animation != 114
            && animation != 111) {
          setAnimation(111, false);
        }
        flipFlags = opponent.flipFlags;
        setPosFromArray(opponent.position);
        Sprite.setupShadow(this);
        locked = false;
        opponent.locked = true;
        if (opponent.action != 82) {
          opponent.setAction(55);
        } else {
          if (opponent.animation == 74) {
            opponent.setAnimation(109, false);
          } else if (opponent.animation != 109
              && opponent.animation != 115
              && opponent.animation != 112) {
            opponent.setAnimation(112, false);
          }
        }
        clearVelocity();
        opponent.clearVelocity();
        counters[5]++;
        break;
      case 55:
        canCollide = false;
        if (type != 1) {
          nextState = 20;
        }
        if (animation == 74) {
          setAnimation(109, false);
          break;
        }
        if (animation == 109
            || animation == 115
            || animation == 112) {
          break;
        }
        setAnimation(112, false);
        break;
      case 56:
        clearVelocity();
        if (opponent.facingSide == 1) {
          facingSide = 0;
        } else {
          facingSide = 1;
        }
        isDamaged = false;
        if (gridRow != -1) {
          setAnimation(moveFrames[gridRow][3], true);
        }
        break;
      case 59:
        savedMirror = true;
        break;
      case 60:
        break;
      case 61:
        switch (moveDirection) {
          default:
            break;
          case 1:
          case 7:
            setAnimation(7, true);
            flipFlags &= ~1;
            break;
          case 2:
          case 5:
            setAnimation(7, true);
            flipFlags |= 1;
            break;
          case 4:
          case 6:
            setAnimation(6, true);
            flipFlags &= ~1;
            break;
          case 8:
          case 9:
            setAnimation(6, true);
            flipFlags |= 1;
            break;
        }

        comboTimer = 200;
        break;
      case 71:
        setAnimation(74, false);
        break;
      case 72:
        if (position[0] > 0 && position[1] < 0) {
          setAnimation(104, false);
          setPosRaw(147456, -147456, position[2]);
        } else if (position[0] < 0 && position[1] > 0) {
          setAnimation(101, false);
          setPosRaw(-147456, 147456, position[2]);
        } else {
          setAnimation(103, false);
          if (position[0] < 0) {
            flipFlags |= 1;
            setPosRaw(-147456, -147456, position[2]);
          } else {
            flipFlags &= ~1;
            setPosRaw(147456, 147456, position[2]);
          }
        }
        if (GameCore.hasExtraSprites() && active) {
          notifyPartner(14);
        }
        break;
      case 74:
        if (animation == 114) {
          setAnimation(105, false);
          opponent.setAnimation(106, false);
        }
        break;
      case 75:
        if (previousAction == 88) {
          clearVelocity();
          GameCore.cameraShiftX = 0;
          GameCore.cameraShiftY = 0;
          // After 88, pathStart holds the offset from case 88 rather than a position.
          position[0] += pathStart[0];
          position[1] += pathStart[1];
          position[2] = outsideRing ? -40960 : 0;
        }

        Sprite.hideShadow();
        setAnimation(227, false);
        if (!outsideRing) {
          GameCore.winner = this;
        }
        GameCore.focusTimer = 0;
        // The quotient is 0 once health reaches 102400, and the guard checks it before dividing.
        // The +1 keeps health 0 from dividing by zero. Worked: 51200 → 102400/51201 = 1 → 1000
        // points; 25600 → 3 → 333; 1024 → 99 → 10.
        if (102400 / (health + 1) > 0) {
          addScore(1000 / (102400 / (health + 1)));
        }
        break;
      case 76:
        if (!opponent.outsideRing) {
          GameCore.winner = opponent;
        }
        if (animation == 109 || animation == 115) {
          setAnimation(74, true);
        } else if (GameCore.isWaiting()) {
          if ((moveFlags & 4) != 0) {
            setAnimation(82, false);
          }
        } else {
          setAnimation(1, true);
          if (type == 2) {
            nextState = 20;
          }
        }
        if (102400 / (health + 1) > 0) {
          addScore(1000 / (102400 / (health + 1)));
        }
        break;
      case 79:
        attackStage = 0;
        if (type == 2) {
          clearVelocity();
          opponent.clearVelocity();
          lastCollisionMs = -1L;
          opponent.flipFlags &= ~1;
          flipFlags &= ~1;
          if (facingSide == 1) {
            opponent.flipFlags |= 1;
            flipFlags |= 1;
          }
          if (opponent.position[0] != this.position[0]
              && opponent.position[1] != this.position[1]) {
            pathStart[0] = this.position[0];
            pathStart[1] = this.position[1];
            pathStart[2] = this.position[2];
            opponent.pathStart[0] = opponent.position[0];
            opponent.pathStart[1] = opponent.position[1];
            opponent.pathStart[2] = opponent.position[2];
            opponent.setPosFromArray(this.position);
          }
          locked = false;
          opponent.locked = true;
          mayCounter = true;
          // An opponent in 92 cancels the bonus row; otherwise a row is chosen only if none is
          // set.
          if (opponent.action == 92) {
            gridRow = -1;
          } else if (gridRow == -1) {
            chooseGridRow();
          }
          // A row already playing its [2] or [4] animation is not restarted.
          if (gridRow != -1
              && (animation != moveFrames[gridRow][2] && animation != moveFrames[gridRow][4])) {
            setAnimation(moveFrames[gridRow][0], false);
            opponent.setAnimation(moveFrames[gridRow][1], false);
          } else if (gridRow == -1) {
            setAnimation(134, true);
            opponent.setAnimation(135, true);
          }
        }
        break;
      case 80:
        if (facingSide == 0) {
          setPosRaw(position[0] - 20480, position[1] - 20480, 0);
          position[0] += 20480;
          position[1] += 20480;
          velocity[0] += 2048;
          velocity[1] += 2048;
        } else {
          position[0] -= 20480;
          position[1] -= 20480;
          velocity[0] -= 2048;
          velocity[1] -= 2048;
        }
        if (opponent.type == 2) {
          opponent.nextState = 19;
          opponent.aiCooldown = 30;
        }
        // Setting action directly skips the case 0 setup. After 80 the fighter reports action 0
        // while the position and velocity changes made here stay in effect.
        action = 0;
        break;
      case 81:
        if (GameCore.hasExtraSprites() && active) {
          setAnimation(256, false);
          clearVelocity();
          notifyPartner(2);
          break;
        } else {
          if (animation == 12 || animation == 14 || animation == 13
              || animation == 16) {
            break;
          }
          if (animation == 15 || animation == 17) {
            break;
          }

          clearVelocity();
          performAttack();
        }
        break;
      case 82:
        if (type == 2) {
          nextState = 20;
        }
        if (GameCore.countSeconds() == -1) {
          GameCore.startCount(10, false);
        }
        break;
      case 83:
        clearVelocity();
        setAnimation(64, false);
        break;
      case 84:
        GameCore.cameraShiftX = 0;
        // The remap happens only for attack types 1, 3 and 4 outside the arena when no attack is
        // running; otherwise chosenMove is used as it stands.
        if (!GameCore.attacking && (ringZone == 1 || ringZone == 3 || ringZone == 4)
            && isOutsideArena()) {
          // chosenMove may still hold 17..20 from case 86. Taking it mod 3 gives 0..2 before it is
          // remapped to 15 or 21..25 by side, facing, corner, airborne and countdown state: 17 →
          // 2, 18 → 0, 19 → 1, 20 → 2.
          chosenMove %= 3;
          if (screenPos[1] > 0) {
            if (screenPos[0] > 0 && (flipFlags & 1) != 0
                || screenPos[0] < 0 && (flipFlags & 1) == 0) {
              if (chosenMove == 2 && !GameCore.isWaiting() && !GameCore.isEnding()) {
                if (getCorner() == 1) {
                  chosenMove = 21;
                } else {
                  chosenMove = 25;
                }
              } else {
                chosenMove = 15;
              }
            } else if (chosenMove == 2 || GameCore.isWaiting() || GameCore.isEnding()) {
              chosenMove = 21;
            } else if (getCorner() == 1) {
              chosenMove = 15;
            } else {
              chosenMove = 24;
            }
          } else if (screenPos[0] > 0 && (flipFlags & 1) != 0
              || screenPos[0] < 0 && (flipFlags & 1) == 0) {
            if (chosenMove == 2) {
              if (getCorner() == 0) {
                chosenMove = 23;
              } else {
                chosenMove = 25;
              }
            } else {
              chosenMove = 22;
            }
          } else if (chosenMove == 2) {
            chosenMove = 23;
          } else if (getCorner() == 0) {
            chosenMove = 22;
          } else {
            chosenMove = 24;
          }
          opponent.clearVelocity();
          opponent.setPosFromArray(position);
        }
        // A move row starts at moveIndex[chosenMove]. Offset +0 is this fighter's animation, +1 the
        // opponent's, +4 the horizontal speed before the 10-bit shift, +6 the flags and +7 the
        // progress.
        if ((flipFlags & 1) != 0) {
          GameCore.cameraShiftX = GameCore.moveData[GameCore.moveIndex[chosenMove] + 4] >> 10;
        } else {
          // Unary minus binds before the shift, so the table value is negated and then shifted.
          // That rounds toward negative infinity: 5121 gives 5 on the other branch but -6 here.
          GameCore.cameraShiftX = -GameCore.moveData[GameCore.moveIndex[chosenMove] + 4] >> 10;
        }
        // Flag 0x8000 replaces the move with actions 100 and 101 and a fixed speed of 50, whose
        // sign follows facingSide.
        if ((GameCore.moveData[GameCore.moveIndex[chosenMove] + 6] & 0x8000) != 0) {
          setAction(100);
          opponent.setAction(101);
          if (facingSide == 0) {
            GameCore.cameraShiftX = -50;
          } else {
            GameCore.cameraShiftX = 50;
          }
        } else {
          setAnimation(GameCore.moveData[GameCore.moveIndex[chosenMove]], false);
          // Only the remapped phases 15 and 21..25 keep the sprite and hide the shadow; phases
          // 17..20 from case 86 remove it.
          if (chosenMove == 15 || chosenMove == 21 || chosenMove == 22 || chosenMove == 23 || chosenMove == 24 || chosenMove == 25) {
            Sprite.hideShadow();
          } else {
            Sprite.setupShadow(this);
          }
          if (!GameCore.attacking) {
            counters[1]++;
          }
          opponent.setAnimation(GameCore.moveData[GameCore.moveIndex[chosenMove] + 1], false);
          // The speed tier of the animation becomes the delayTable column that case 14 uses.
          delayColumn = lookupDelayColumn(GameCore.moveData[GameCore.moveIndex[chosenMove]]);
          moveFlags = GameCore.moveData[GameCore.moveIndex[chosenMove] + 6];
          opponent.setAction(85);
          addGauge(GameCore.moveData[GameCore.moveIndex[chosenMove] + 7]);
          if (chosenMove == 15 || chosenMove == 21 || chosenMove == 22 || chosenMove == 23 || chosenMove == 24 || chosenMove == 25) {
            // Flag 256 mirrors the attacker. For the remapped phases the opponent then copies the
            // attacker's mirror bit; otherwise both bits are toggled.
            if ((moveFlags & 256) != 0) {
              flipFlags ^= 1;
            }
            if ((flipFlags & 1) == 0) {
              opponent.flipFlags &= ~1;
            } else {
              opponent.flipFlags |= 1;
            }
          } else if ((moveFlags & 256) != 0) {
            flipFlags ^= 1;
            opponent.flipFlags ^= 1;
          }
          if ((moveFlags & 8) != 0 && type == 1) {
            GameCore.lastFlashMs = System.currentTimeMillis();
            GameCore.flashActive = true;
          }
          // currentMove keeps the chosenMove just played. chosenMove returns to -1 until case 86 or the remap
          // above sets it again.
          if (chosenMove != -1) {
            currentMove = chosenMove;
            chosenMove = -1;
          }
        }
        break;
      case 85:
        // Stores the position this fighter starts the move from.
        startPos[0] = position[0];
        startPos[1] = position[1];
        break;
      case 86:
        GameCore.attacking = true;
        counters[2]++;
        if (animIndex == 0) {
          setAction(123);
          opponent.setAction(124);
          finished = false;
          opponent.finished = false;
          GameCore.whipStarted = true;
        } else {
          // specialMoveOffsets has 8 entries with values 0..3, so animIndex must be 1..7 here and chosenMove
          // lands in 17..20. Example: animIndex 3 → 17 + 2 = 19.
          chosenMove = 17 + specialMoveOffsets[animIndex];
          setAction(84);
          opponent.setAction(85);
          finished = false;
          opponent.finished = false;
        }
        GameCore.playEvent(22);
        break;
      case 87:
        clearVelocity();
        if (position[0] < position[1]) {
          setAnimation(76, false);
          if (GameCore.hasExtraSprites() && active) {
            notifyPartner(4);
          }
          if (position[1] > -position[0]) {
            pathStart[0] = -30720;
            pathStart[1] = 30720;
            if (type == 1) {
              GameCore.cameraShiftX = 30;
              GameCore.cameraShiftY = 30;
            }
          } else {
            pathStart[0] = -30720;
            pathStart[1] = 30720;
            if (type == 1) {
              GameCore.cameraShiftX = -30;
              GameCore.cameraShiftY = -30;
            }
          }
        } else {
          if (position[1] > -position[0]) {
            pathStart[0] = 30720;
            pathStart[1] = 30720;
            if (type == 1) {
              GameCore.cameraShiftX = 30;
              GameCore.cameraShiftY = 30;
            }
          } else {
            pathStart[0] = -30720;
            pathStart[1] = -30720;
            if (type == 1) {
              GameCore.cameraShiftX = -30;
              GameCore.cameraShiftY = 30;
            }
          }
          setAnimation(77, false);
          if (GameCore.hasExtraSprites() && active) {
            notifyPartner(4);
          }
        }
        // An AI opponent that is not busy and not already in 87 or 88 is sent idle.
        if (opponent.type == 2 && !opponent.isBusy() && opponent.action != 87 && opponent.action != 88) {
          opponent.idle();
        }
        break;
      case 88:
        // outsideFighterType records the opponent's type when the opponent is outsideRing, else -1.
        if (GameCore.trackFalls) {
          if (opponent.outsideRing) {
            outsideFighterType = opponent.type;
          } else {
            outsideFighterType = -1;
          }
        }
        clearVelocity();
        if (position[0] < position[1]) {
          setAnimation(78, false);
          if (GameCore.hasExtraSprites() && active) {
            notifyPartner(5);
          }
          if (position[1] > -position[0]) {
            pathStart[0] = 61440;
            pathStart[1] = -71680;
          } else {
            pathStart[0] = 61440;
            pathStart[1] = -71680;
          }
        } else {
          setAnimation(79, false);
          if (GameCore.hasExtraSprites() && active) {
            notifyPartner(5);
          }
          if (position[1] > -position[0]) {
            pathStart[0] = -61440;
            pathStart[1] = -51200;
          } else {
            pathStart[0] = 51200;
            pathStart[1] = 61440;
          }
        }
        // Moves the fighter back to layer 1 from whichever layer case 10 chose.
        if (onLayerZero) {
          Sprite.removeFromLayer(0, this);
          Sprite.addToLayer(1, this);
        } else {
          Sprite.removeFromLayer(2, this);
          Sprite.addToLayer(1, this);
        }
        if (opponent.type == 2 && !opponent.isBusy() && opponent.action != 87 && opponent.action != 88) {
          opponent.idle();
        }
        // The combo ends unless the opponent is outsideRing or in 87, and it always ends when the
        // opponent is in 88.
        if ((!opponent.outsideRing && opponent.action != 87) || opponent.action == 88) {
          GameCore.endCombo();
        }
        break;
      case 89:
        clearVelocity();
        if (animation != 88) {
          if (animation != 67) {
            setAnimation(67, true);
          }
          if (type == 2) {
            aiTicks = 0;
            nextState = 33;
          }
        }
        break;
      case 90:
        clearVelocity();
        if (!active || GameCore.stocks[targetIndex2] <= 0) {
          // The 1-unit offset keeps x and y from matching the opponent, so cases 98 and 99 do not
          // restore pathStart.
          position[0] = opponent.position[0] + 1;
          position[1] = opponent.position[1] - 1;
          opponent.setAction(91);
          setAnimation(68, false);
        } else {
          position[0] = opponent.position[0] + 1;
          position[1] = opponent.position[1] - 1;
          setAnimation(259, false);
          if (GameCore.stocks[targetIndex2] >= 1) {
            notifyPartner(11);
            opponent.setAction(91);
          }
        }
        addScore(50);
        counters[0]++;
        break;
      case 91:
        if (opponent.active && opponent.animation == 259) {
          if (animation == 74 || animation == 82) {
            setAnimation(260, false);
          } else {
            setAnimation(261, false);
          }
        } else if (animation == 74 || animation == 82) {
          setAnimation(69, false);
        } else {
          setAnimation(71, false);
        }
        if (type == 2) {
          nextState = 20;
        }
        atCorner = true;
        taunting = true;
        break;
      case 92:
        gridRow = -1;
        clearVelocity();
        opponent.clearVelocity();
        if (distanceApart <= 35840 && opponentInFront()) {
          if (screenPos[1] != opponent.screenPos[1]) {
            // Three quarters of the screen y gap, e.g. 40 → 30, is passed as 30 and 30 << 10. The
            // two fighters move in opposite directions.
            final int offsetY = (opponent.screenPos[1] - screenPos[1]) * 3 / 4;
            position[0] += GameCore.toFixed(offsetY, offsetY << 10);
            position[1] -= GameCore.toFixed(offsetY, offsetY << 10);
            opponent.position[0] -= GameCore.toFixed(offsetY, offsetY << 10);
            opponent.position[1] += GameCore.toFixed(offsetY, offsetY << 10);
          }
          setAnimation(64, false);
        }
        break;
      case 93:
        GameCore.skipAnim = true;
        currentMove = 16;
        setAnimation(GameCore.moveData[42], false);
        break;
      case 94:
        setAnimation(GameCore.moveData[43], false);
        applyDamage(GameCore.moveData[44]);
        break;
      case 97:
        setAnimation(46, true);
        pauseStartTime = System.currentTimeMillis();
        if (opponent.type == 2) {
          nextState = 20;
        }
        break;
      case 98:
        Sprite.hideShadow();
        holdStrikes = 0;
        holdStartTime = -1L;
        GameCore.moveQueued = false;
        GameCore.skipAnim = true;
        setAnimation(65, false);
        // Positions are restored only when this fighter sits exactly on the opponent's x and y.
        if (position[0] == opponent.position[0]
            && position[1] == opponent.position[1]) {
          position[0] = pathStart[0];
          position[1] = pathStart[1];
          position[2] = pathStart[2];
        }
        break;
      case 99:
        finished = false;
        setAnimation(65, false);
        if (position[0] == opponent.position[0]
            && position[1] == opponent.position[1]) {
          position[0] = pathStart[0];
          position[1] = pathStart[1];
          position[2] = pathStart[2];
        }
        addGauge(2048);
        if (facingSide == 0) {
          flipFlags &= ~1;
        } else {
          flipFlags |= 1;
        }
        break;
      case 100:
        setAnimation(134, false);
        break;
      case 101:
        setAnimation(135, false);
        break;
      case 102:
        setAnimation(86, false);
        nextState = 20;
        break;
      case 103:
        break;
      case 104:
        if (type == 2) {
          nextState = 20;
        }
        atCorner = true;
        taunting = true;
        break;
      case 105:
        setAnimation(72, false);
        break;
      case 106:
        setAnimation(73, false);
        break;
      case 110:
        setAnimation(89, false);
        opponent.nextState = 36;
        if (facingSide == 1) {
          opponent.moveDirection = 8;
        } else if (facingSide == 0) {
          opponent.moveDirection = 2;
        }
        break;
      case 111:
        setAnimation(90, false);
        if ((opponent.flipFlags & 1) == 0) {
          flipFlags |= 1;
        } else {
          flipFlags &= ~1;
        }
        break;
      case 114:
        setAnimation(255, false);
        // Becomes active only after the target state is applied.
        notifyPartner(0);
        clearVelocity();
        active = true;
        break;
      case 115:
        counters[4]++;
        switch (moveDirection) {
          default:
            break;
          case 2:
            setAnimation(22, false);
            flipFlags &= ~1;
            opponent.setAnimation(23, false);
            opponent.flipFlags &= ~1;
            GameCore.cameraShiftX = 30;
            break;
          case 5:
            setAnimation(25, false);
            flipFlags &= ~1;
            opponent.setAnimation(26, false);
            opponent.flipFlags &= ~1;
            GameCore.cameraShiftX = 30;
            break;
          case 6:
            setAnimation(28, false);
            flipFlags &= ~1;
            opponent.setAnimation(29, false);
            opponent.flipFlags &= ~1;
            GameCore.cameraShiftX = 30;
            break;
          case 7:
            setAnimation(25, false);
            flipFlags |= 1;
            opponent.setAnimation(26, false);
            opponent.flipFlags |= 1;
            GameCore.cameraShiftX = -30;
            break;
          case 8:
            setAnimation(22, false);
            flipFlags |= 1;
            opponent.setAnimation(23, false);
            opponent.flipFlags |= 1;
            GameCore.cameraShiftX = -30;
            break;
          case 9:
            setAnimation(28, false);
            flipFlags |= 1;
            opponent.setAnimation(29, false);
            opponent.flipFlags |= 1;
            GameCore.cameraShiftX = -30;
            break;
        }
        // The opponent moves onto this fighter's position only after its own state changes to 116.
        opponent.setAction(116);
        opponent.nextState = 20;
        opponent.setPosFromArray(position);
        addGauge(10240);
        break;
      case 116:
        break;
      case 117:
        int probability;
        // loopsLeft is drawn once per sequence, and case 119 resets it to -1. A row is read as
        // cumulative thresholds. For {60, 20, 20}, a roll under 60 gives lane 0, under 80 lane 1,
        // otherwise lane 2. A row {80, 20, 0} gives lane 2 only for a roll of 100 or more.
        if (loopsLeft == -1) {
          probability = GameCore.nextRandom(100);
          // GameCore.mode 11 or 1 picks the row by GameCore.tier. Any other guard picks rows 7..9 through
          // GameCore.difficulty + 7, so GameCore.difficulty must stay within 0..2 for the 10-row table. Case 41 indexes
          // levelReaction the same way.
          if (GameCore.mode == 11 || GameCore.mode == 1) {
            if (levelWeights[GameCore.tier][0] > probability) {
              loopsLeft = 0;
            } else if (levelWeights[GameCore.tier][1] + levelWeights[GameCore.tier][0] > probability) {
              loopsLeft = 1;
            } else {
              loopsLeft = 2;
            }
          } else if (levelWeights[GameCore.difficulty + 7][0] > probability) {
            loopsLeft = 0;
          } else if (levelWeights[GameCore.difficulty + 7][1] + levelWeights[GameCore.difficulty + 7][0] > probability) {
            loopsLeft = 1;
          } else {
            loopsLeft = 2;
          }
        }

        // moveFrames[gridRow] below needs chooseGridRow to leave gridRow at 0 or more.
        chooseGridRow();
        switch (gridRow) {
          default:
            break;
          case 0:
            loopAnimation = 146;
            opponentLoopAnimation = 147;
            break;
          case 1:
            loopAnimation = 158;
            opponentLoopAnimation = 159;
            break;
          case 2:
            loopAnimation = 167;
            opponentLoopAnimation = 168;
            break;
          case 3:
            loopAnimation = 176;
            opponentLoopAnimation = 177;
            break;
        }
        if (opponent.position[0] != this.position[0]
            && opponent.position[1] != this.position[1]) {
          pathStart[0] = this.position[0];
          pathStart[1] = this.position[1];
          pathStart[2] = this.position[2];
          opponent.pathStart[0] = opponent.position[0];
          opponent.pathStart[1] = opponent.position[1];
          opponent.pathStart[2] = opponent.position[2];
          opponent.setPosFromArray(this.position);
        }

        setAnimation(moveFrames[gridRow][0], false);
        Sprite.setupShadow(this);
        locked = false;
        opponent.locked = true;
        break;
      case 118:
        if (type == 1) {
          clearVelocity();
        }
        // gridRow must already be set by case 117 or 79; -1 is not a valid row here.
        setAnimation(moveFrames[gridRow][1], false);
        break;
      case 119:
        opponent.nextState = 25;
        setAction(79);
        opponent.setAction(79);
        // loopsLeft returns to -1 so the next case 117 draws a new lane.
        loopsLeft = -1;
        break;
      case 120:
        if (animation == 51) {
          setAnimation(47, true);
        } else if (animation == 55) {
          setAnimation(48, true);
        } else if (opponent.comboChoice == -1) {
          if (animation == 53) {
            setAnimation(47, true);
          } else if (animation == 57) {
            setAnimation(48, true);
          } else {
            setAnimation(46, true);
          }
        } else {
          setAnimation(46, true);
        }
        GameCore.clearKeys();
        if (opponent.type == 2) {
          nextState = 20;
        }
        break;
      case 121:
        setAnimation(1, true);
        if (type == 2) {
          nextState = 20;
        }
        break;
      case 122:
        clearVelocity();
        switch (moveDirection) {
          default:
            break;
          case 1:
            System.out.println("DIR_N");
          case 7:
          case 8:
          case 9:
            System.out.println("DIR_NW");
            setAnimation(51, false);
            break;
          case 4:
            System.out.println("DIR_S");
          case 2:
          case 5:
          case 6:
            System.out.println("DIR_SE");
            setAnimation(51, false);
            break;
        }
        applyDamage(damageTable[animIndex][0]);
        break;
      case 123:
        setAnimation(89, false);
        opponent.nextState = 36;
        if (facingSide == 1) {
          opponent.moveDirection = 8;
        } else if (facingSide == 0) {
          opponent.moveDirection = 2;
        }
        break;
      case 124:
        setAnimation(90, false);
        if ((opponent.flipFlags & 1) == 0) {
          flipFlags |= 1;
        } else {
          flipFlags &= ~1;
        }
        break;
      case 125:
        setAnimation(257, false);
        clearVelocity();
        break;
      case 126:
        setAnimation(258, false);
        nextState = 20;
        clearVelocity();
        break;
      case 127:
        if (position[0] > 0 && position[1] < 0) {
          setAnimation(264, false);
        } else if (position[0] < 0 && position[1] > 0) {
          setAnimation(262, false);
        } else {
          setAnimation(263, false);
        }
        notifyPartner(15);
        break;
      case 128:
        setAnimation(265, false);
        notifyPartner(17);
        break;
    }
  }

  private int healthTier()
  {
    // 102400 and 51201 give 1; 51200 and 25601 give 2; 25600 or less, including negative values,
    // gives 3.
    if (health > 51200) return 1;
    if (health > 25600 && health <= 51200) return 2;
    return 3;
  }

  // Advances the shared timer; returns true and resets it once it passes the row's limit.
  private static boolean advanceStruggle()
  {
    if (GameCore.hasInput(262176)) {
      // With the flag set, the timer advances by the row's step times three plus 2 - GameCore.difficulty.
      // Otherwise it goes back by the previous row's step plus twice the GameCore.difficulty, one less when
      // GameCore.difficulty is 0. Only the upper bound is checked, so struggleScore can go negative.
      struggleScore = struggleScore + stepTable[GameCore.playerOneRow][1] * 3 + (2 - GameCore.difficulty);
    } else {
      struggleScore = struggleScore - (stepTable[GameCore.playerTwoRow][1] + (GameCore.difficulty << 1));
      if (GameCore.difficulty == 0) {
        struggleScore = struggleScore + 1;
      }
    }
    // struggleLimit takes the row's maximum. struggleLow is a quarter of it and struggleHigh three quarters:
    // 120 → 30 and 90. The timer fires once struggleScore exceeds the maximum, e.g. at 121 with 120.
    struggleLow = (struggleLimit = struggleLimits[GameCore.playerOneRow]) >> 2;
    struggleHigh = struggleLimit - (struggleLimit >> 2);
    if (struggleScore > struggleLimit) {
      struggleScore = 0;
      return true;
    }
    return false;
  }

  private static boolean checkTimeout() {
    // This runs only after more than 5000 ms without a hit, and the method always returns false.
    // The first branch refreshes GameCore.lastHitTime through case 1; the second does not.
    if (System.currentTimeMillis() - GameCore.lastHitTime > 5000L) {
      // With a maximum of 120, (struggleScore + 120) >> 1 exceeds 60 only from struggleScore 2 up. At 1
      // both sides are 60.
      if ((struggleScore + struggleLimits[GameCore.playerOneRow]) >> 1 > struggleLimits[GameCore.playerOneRow] >> 1) {
        inputFreezeTicks = 10;
        GameCore.moveQueued = false;
        GameCore.playerOne.setAction(1);
      } else {
        GameCore.playerTwo.nextState = 25;
        GameCore.playerTwo.setAction(79);
        GameCore.playerOne.setAction(79);
        Sprite.hideShadow();
      }
      struggleScore = 0;
    }
    return false;
  }

  // Maps a delta to one of the direction codes 5, 6, 7 or 9.
  private static int directionOf(int dx, int dy) {
    // A zero delta on both axes returns 9.
    if (dx == 0) {
      if (dy > 0) {
        return 5;
      }
      return 9;
    } else if (dy == 0) {
      if (dx > 0) {
        return 6;
      }
      return 7;
    }
    // Integer division truncates. |dy| < |dx| gives 0 and a horizontal code, while |dy| >= |dx|
    // gives a vertical one: dx 3, dy 2 → 6; dx -2, dy 5 → 5; dx 4, dy -4 → 9.
    int quotient;
    if ((quotient = dy / dx) < 0) {
      quotient = -quotient;
    }
    if (quotient < 1) {
      if (dx > 0) {
        return 6;
      }
      return 7;
    }
    if (dy > 0) {
      return 5;
    }
    return 9;
  }

    /**
     * Advances this wrestler's action state machine by one tick. Only a type 1 wrestler runs the
     * match-level checks above the switch. The switch then handles the current action, and most
     * cases return right after changing it.
     */
    private void tickState() {
        if (this.action == 2) {
            this.checkTimeout();
        }
        if (this.type == 1) {
            if (this.action == 2 && advanceStruggle()) {
                inputFreezeTicks = 10;
                GameCore.moveQueued = false;
                this.setAction(1);
            }
            // While inputFreezeTicks is positive, input is flushed every tick. Setting it to 10 above
            // therefore discards ten ticks of input after the timer runs out.
            if (inputFreezeTicks > 0) {
                inputFreezeTicks--;
                GameCore.clearKeys();
            } else if (this.action == 1) {
                // A holdStartTime of -1 means the hold timer is stopped. The first tick in action 1
                // starts it; a type 1 wrestler also clears currentMove and re-arms the game timer.
                if (holdStartTime == -1L) {
                    if (this.type == 1) {
                        currentMove = -1;
                        GameCore.moveQueued = true;
                    }
                    holdStartTime = System.currentTimeMillis();
                }
                // After 5000 ms in action 1 the grapple ends. Positions are restored from
                // pathStart, the wrestlers leave through 98 and 99, and holdStartTime returns to -1
                // so the next grapple starts a fresh timer.
                if (System.currentTimeMillis() - holdStartTime > 5000L) {
                    chosenMove = -1;
                    holdStartTime = -1L;
                    gridRow = -1;
                    gridColumn = -1;
                    this.setPosFromArray(this.pathStart);
                    GameCore.moveQueued = false;
                    Sprite.hideShadow();
                    this.setAction(98);
                    this.opponent.setAction(99);
                } else {
                    this.readLockupKeys();
                }
                // Only phases -3 and -5 act here. Each is promoted to a positive chosenMove 500 ms
                // after holdStartTime, which is then reset to -1.
                if (holdStartTime != -1L && chosenMove != -1 && chosenMove < 0 && System.currentTimeMillis() - holdStartTime > 500L) {
                    if (chosenMove == -3) {
                        chosenMove = 1;
                        holdStartTime = -1L;
                        GameCore.moveLabel = "CHOKE-SLAM";
                    } else if (chosenMove == -5) {
                        chosenMove = 2;
                        holdStartTime = -1L;
                        GameCore.moveLabel = "BACK RAKE";
                    }
                }
            }

            this.think();
            // If the prompt button's own digit or action mask is among the inputs, the result is a clash
            // with roundState 1. Any other accepted input gives roundState 2, and GameCore.holdTicks always
            // restarts.
            if (GameCore.specialPending && GameCore.roundState != 2 && GameCore.hasInput(443391)) {
                GameCore.holdTicks = 0;
                if (GameCore.hasInput(GameCore.buttonDigitMasks[GameCore.promptButton] | GameCore.buttonActionMasks[GameCore.promptButton])) {
                    GameCore.clashFlag = true;
                    GameCore.roundState = 1;
                } else {
                    GameCore.roundState = 2;
                }
            }

            // A round end is resolved only while neither wrestler is in action 10 or 88. An
            // outsideRing wrestler takes 76 and the other takes 75, and GameCore.winner is whoever
            // takes 75. When both are outsideRing, outsideFighterType decides: 1 makes the opponent the
            // grappler, 2 makes this one. Any other value changes no action but still clears the
            // stamps.
            if (GameCore.isCountOver() && this.action != 88 && this.opponent.action != 88 && this.action != 10 && this.opponent.action != 10) {
                if (this.outsideRing && this.opponent.outsideRing) {
                    if (outsideFighterType == 1) {
                        GameCore.hitResult = 0;
                        this.setAction(76);
                        this.opponent.setAction(75);
                        GameCore.winner = this.opponent;
                    } else if (outsideFighterType == 2) {
                        GameCore.hitResult = 0;
                        this.setAction(75);
                        this.opponent.setAction(76);
                        GameCore.winner = this;
                    }
                } else if (this.outsideRing) {
                    GameCore.hitResult = 0;
                    this.setAction(76);
                    this.opponent.setAction(75);
                    GameCore.winner = this.opponent;
                } else {
                    GameCore.hitResult = 0;
                    this.setAction(75);
                    this.opponent.setAction(76);
                    GameCore.winner = this;
                }

                GameCore.countStartTime = 0L;
                GameCore.countEndTime = 0L;
            }

            // The health check below only runs outside the grapple, sequence, struggle and ending
            // actions listed here. Any of those actions keeps running until it ends on its own.
            if (GameCore.isTimeUp() && GameCore.isClockRunning() && this.action != 117 && this.action != 118 && this.action != 79
                    && this.action != 1 && this.action != 56 && this.action != 2 && this.action != 98 && this.action != 84
                    && this.action != 85 && this.action != 86 && this.action != 18 && this.action != 100 && this.action != 101
                    && this.action != 123 && this.action != 124 && this.action != 125 && this.action != 126 && this.action != 88
                    && this.action != 87 && this.opponent.action != 88 && this.opponent.action != 87) {
                // This is always playerOne minus playerTwo, whichever of them this is. Example:
                // 61440 - 51200 = 10240 > 0, so this wrestler takes 75 and becomes the grappler; a
                // difference of 0 sends both to 121.
                GameCore.healthDiff = GameCore.playerOne.health - GameCore.playerTwo.health;
                // hitResult 2 records that the decision came while either wrestler was outsideRing.
                // It is written before the actions change.
                if (GameCore.healthDiff != 0 && (this.outsideRing || this.opponent.outsideRing)) {
                    GameCore.hitResult = 2;
                }

                if (GameCore.healthDiff < 0) {
                    this.setAction(76);
                    this.opponent.setAction(75);
                    GameCore.winner = this.opponent;
                } else if (GameCore.healthDiff == 0) {
                    this.setAction(121);
                    this.opponent.setAction(121);
                } else {
                    this.opponent.setAction(76);
                    this.setAction(75);
                    GameCore.winner = this;
                }

                GameCore.countStartTime = 0L;
                GameCore.countEndTime = 0L;
                GameCore.stopClock();
                GameCore.endExchange();
            }
        }

        switch (this.action) {
            case 1:
                this.updateGrappleMoves();
                // slidingInRing is set when either wrestler with ringZone 3 or 4 sits in angle
                // class 4 or 1, or when either has ringZone 4 and either sits in class 3. When
                // the flag drops again, a type 2 wrestler is sent to nextState 25.
                if ((this.ringZone != 3 && this.ringZone != 4 || classifyAngle(this.position) != 4 && classifyAngle(this.position) != 1)
                        && (this.opponent.ringZone != 3 && this.opponent.ringZone != 4 || classifyAngle(this.opponent.position) != 4 && classifyAngle(this.opponent.position) != 1)
                        && (this.ringZone != 4 && this.opponent.ringZone != 4 || classifyAngle(this.position) != 3 && classifyAngle(this.opponent.position) != 3)) {
                    if (slidingInRing) {
                        if (this.type == 2) {
                            this.nextState = 25;
                        }
                        slidingInRing = false;
                    }
                } else {
                    slidingInRing = true;
                }

                // Same pattern for slidingOutside, using attackTypes 6 and 9 in angle classes 2 or 3.
                if ((this.ringZone != 6 && this.ringZone != 9 || classifyAngle(this.position) != 2 && classifyAngle(this.position) != 3)
                        && (this.opponent.ringZone != 6 && this.opponent.ringZone != 9 || classifyAngle(this.opponent.position) != 2 && classifyAngle(this.opponent.position) != 3)) {
                    if (slidingOutside) {
                        if (this.type == 2) {
                            this.nextState = 25;
                        }
                        slidingOutside = false;
                    }
                } else {
                    slidingOutside = true;
                }

                // While a flag is set, both wrestlers slide 4096 (4 screen units) per tick.
                // pathStart moves with position because it holds the saved grapple positions
                // that the 5000 ms timeout restores. Shifting only position would send both back
                // to the pre-slide spot on restore.
                if (slidingInRing) {
                    // Classes 4 and 3 slide along +x; any other class slides along -y.
                    if (classifyAngle(this.position) != 4 && classifyAngle(this.position) != 3) {
                        this.position[1] -= 4096;
                        this.pathStart[1] -= 4096;
                        this.opponent.position[1] -= 4096;
                        this.opponent.pathStart[1] -= 4096;
                        return;
                    }

                    this.position[0] += 4096;
                    this.pathStart[0] += 4096;
                    this.opponent.position[0] += 4096;
                    this.opponent.pathStart[0] += 4096;
                    return;
                }

                // Class 2 slides along +x; any other class slides along -y.
                if (slidingOutside) {
                    if (classifyAngle(this.position) == 2) {
                        this.position[0] += 4096;
                        this.pathStart[0] += 4096;
                        this.opponent.position[0] += 4096;
                        this.opponent.pathStart[0] += 4096;
                        return;
                    }

                    this.position[1] -= 4096;
                    this.pathStart[1] -= 4096;
                    this.opponent.position[1] -= 4096;
                    this.opponent.pathStart[1] -= 4096;
                    return;
                }
                break;
            case 2:
                this.clearVelocity();
                this.opponent.clearVelocity();
                // struggleScore is a struggle score. The bands are tested outermost first, so they
                // only differ when struggleHigh is greater than struggleLow. Positive bands play 140 or
                // 137 here with 141 or 138 on the opponent. Negative bands mirror that, and the
                // middle band plays 134 and 135. Opponent animations are only set on a change.
                if (struggleScore > struggleHigh) {
                    this.setAnimation(140, true);
                    if (this.opponent.animation != 141) {
                        this.opponent.setAnimation(141, true);
                    }

                    if (this.facingSide == 1) {
                        this.setBothMirrored(1);
                    } else {
                        this.setBothMirrored(0);
                    }
                } else if (struggleScore > struggleLow) {
                    this.setAnimation(137, true);
                    if (this.opponent.animation != 138) {
                        this.opponent.setAnimation(138, true);
                    }

                    if (this.facingSide == 1) {
                        this.setBothMirrored(1);
                    } else {
                        this.setBothMirrored(0);
                    }
                } else if (struggleScore < -struggleHigh) {
                    this.setAnimation(141, true);
                    if (this.opponent.animation != 140) {
                        this.opponent.setAnimation(140, true);
                    }

                    if (this.facingSide != 1) {
                        this.setBothMirrored(1);
                    } else {
                        this.setBothMirrored(0);
                    }
                } else if (struggleScore < -struggleLow) {
                    this.setAnimation(138, true);
                    if (this.opponent.animation != 137) {
                        this.opponent.setAnimation(137, true);
                    }

                    if (this.facingSide == 1) {
                        this.setBothMirrored(0);
                    } else {
                        this.setBothMirrored(1);
                    }

                    // Only the near negative band and the middle band hide the shadow, remove a
                    // sprite and swap locked between the two wrestlers. The outer bands leave both
                    // sprites as they are.
                    Sprite.hideShadow();
                    Sprite.setupShadow(this.opponent);
                    this.locked = true;
                    this.opponent.locked = false;
                } else {
                    this.setAnimation(134, true);
                    if (this.opponent.animation != 135) {
                        this.opponent.setAnimation(135, true);
                    }

                    Sprite.hideShadow();
                    Sprite.setupShadow(this);
                    this.locked = false;
                    this.opponent.locked = true;
                    if (this.facingSide == 1) {
                        this.setBothMirrored(1);
                    } else {
                        this.setBothMirrored(0);
                    }
                }

                // Dropping below -struggleLimit ends the struggle. The score returns to 0 for the
                // next one, and both wrestlers leave through action 79.
                if (struggleScore < -struggleLimit) {
                    struggleScore = 0;
                    this.opponent.nextState = 25;
                    this.setAction(79);
                    this.opponent.setAction(79);
                    Sprite.hideShadow();
                    return;
                }
                break;
            case 8:
                if (this.isLastFrame()) {
                    this.setAction(9);
                    // Ground height rule used throughout: an outsideRing wrestler rests at z = -40960
                    // (40 screen units down), any other at 0. Every landing in this method
                    // rewrites position[2] from this same expression.
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    return;
                }
                break;
            case 9:
                // The stance follows the opponent's quadrant: opponent at +y and -x gives 45, at
                // -y and +x gives 43, anywhere else 44. Only 44 is set without a change check.
                if (this.opponent.position[1] - this.position[1] > 0 && this.opponent.position[0] - this.position[0] < 0) {
                    if (this.animation != 45) {
                        this.setAnimation(45, true);
                    }
                } else if (this.opponent.position[1] - this.position[1] < 0 && this.opponent.position[0] - this.position[0] > 0) {
                    if (this.animation != 43) {
                        this.setAnimation(43, true);
                    }
                } else {
                    this.setAnimation(44, true);
                }

                if (GameCore.hasExtraSprites() && this.active && !GameCore.sprites[this.targetIndex2].inactive) {
                    this.notifyPartner(13);
                }

                // savedMirror is false only when the opponent is lower on both axes.
                if (this.opponent.position[1] - this.position[1] < 0 && this.opponent.position[0] - this.position[0] < 0) {
                    this.savedMirror = false;
                } else {
                    this.savedMirror = true;
                }

                if (this.type == 1) {
                    if (GameCore.hasInput(262176)) {
                        // Falls back to action 72 in any of three cases: the opponent's ringZone
                        // is outside {1, 3, 4, 5, 6, 9}, the two are at least 122880 apart, or the
                        // opponent is already in 87 or 88.
                        if (this.opponent.ringZone != 1 && this.opponent.ringZone != 3 && this.opponent.ringZone != 4
                                && this.opponent.ringZone != 6 && this.opponent.ringZone != 5 && this.opponent.ringZone != 9
                                || distanceApart >= 122880 || this.opponent.action == 88 || this.opponent.action == 87) {
                            this.setAction(72);
                            return;
                        }
                        // A live link to a slot that is not inactive takes action 127 instead of
                        // 10; case 127 returns to 9 when it ends.
                        if (this.active && !GameCore.sprites[this.targetIndex2].inactive) {
                            this.setAction(127);
                            return;
                        }
                        // When the opponent is outsideRing, this wrestler follows it and leaves layer
                        // 1. The side test position[0] < position[1] picks layer 0 with onLayerZero,
                        // otherwise layer 2. Cases 10 and 87 use the same test.
                        this.setAction(10);
                        if (this.opponent.outsideRing) {
                            this.outsideRing = true;
                            Sprite.removeFromLayer(1, this);
                            if (this.opponent.position[0] < this.opponent.position[1]) {
                                this.onLayerZero = true;
                                Sprite.addToLayer(0, this);
                                return;
                            }
                            this.onLayerZero = false;
                            Sprite.addToLayer(2, this);
                            return;
                        }
                        break;
                    }
                    if (GameCore.hasInput(131328)) {
                        this.setAction(72);
                        return;
                    }
                }
                break;
            case 10:
                if (this.isLastFrame()) {
                    // Only the first outsideRing wrestler to reach here claims outsideFighterType; a later
                    // one leaves it unchanged.
                    if (outsideFighterType == -1 && this.outsideRing) {
                        outsideFighterType = (byte) this.type;
                    }

                    if (this.outsideRing) {
                        GameCore.startCount(10, true);
                        // Layers move only while still in layer 1, so repeated last-frame ticks do
                        // not add the sprite twice.
                        if (this.layer == 1) {
                            Sprite.removeFromLayer(1, this);
                            if (this.position[0] < this.position[1]) {
                                this.onLayerZero = true;
                                Sprite.addToLayer(0, this);
                            } else {
                                this.onLayerZero = false;
                                Sprite.addToLayer(2, this);
                            }
                        }
                    }
                }

                if (this.frameStep == 9) {
                    this.position[2] = this.outsideRing ? -40960 : 0;
                }

                // The lunge step is computed once at frameStep 0 and then added on frame steps 4
                // to 9, six steps in all. Frames 97 and 100 divide the gap by 11 and scale with
                // 11170; others divide by 7 and scale with 17554. Example: a 70000 gap divided by
                // 7 gives 10000 before scaling.
                if (this.frameStep == 0) {
                    if (this.animation != 97 && this.animation != 100) {
                        this.pathStart[0] = GameCore.clampValue((this.opponent.position[0] - this.position[0]) / 7, 17554);
                        this.pathStart[1] = GameCore.clampValue((this.opponent.position[1] - this.position[1]) / 7, 17554);
                    } else {
                        this.pathStart[0] = GameCore.clampValue((this.opponent.position[0] - this.position[0]) / 11, 11170);
                        this.pathStart[1] = GameCore.clampValue((this.opponent.position[1] - this.position[1]) / 11, 11170);
                    }
                } else if (this.frameStep >= 4 && this.frameStep <= 9) {
                    this.position[0] += this.pathStart[0];
                    this.position[1] += this.pathStart[1];
                }

                // The tickCount == 0 test, used throughout, restricts an effect to one tick of the
                // given frame step.
                if (this.frameStep == 9 && this.tickCount == 0) {
                    GameCore.playEvent(24);
                }

                // At step 9, a non-striking opponent on the same side within 40960 on both axes is
                // caught into action 46. lungeCaught stops a second catch in the same lunge. This
                // wrestler snaps to the opponent offset by +1 and -1, so the two positions always
                // differ on both axes.
                if (!this.lungeCaught && this.frameStep == 9 && GameCore.abs(this.position[0] - this.opponent.position[0]) < 40960
                        && GameCore.abs(this.position[1] - this.opponent.position[1]) < 40960
                        && !this.opponent.isStrikeAction() && this.sameSideAsOpponent() && this.opponent.action != 88 && this.opponent.action != 87) {
                    GameCore.vibrate(4);
                    this.opponent.setAction(46);
                    this.lungeCaught = true;
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[0] = this.opponent.position[0] + 1;
                    this.position[1] = this.opponent.position[1] - 1;
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    return;
                }

                // Against a striking opponent the catch window is a distance under 81920. The
                // opponent takes action 47 with animEndTime 2000 ms ahead.
                if (!this.lungeCaught && this.frameStep == 9 && distanceApart < 81920 && this.opponent.isStrikeAction()
                        && this.sameSideAsOpponent() && this.opponent.action != 88 && this.opponent.action != 87) {
                    GameCore.vibrate(4);
                    this.opponent.setAction(47);
                    this.opponent.animEndTime = System.currentTimeMillis() + 2000L;
                    this.lungeCaught = true;
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[0] = this.opponent.position[0] + 1;
                    this.position[1] = this.opponent.position[1] - 1;
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    return;
                }

                // A missed lunge on frames 97 or 100 steps back 25600 along the side given by flip
                // bit 0, then returns to action 0.
                if (!this.lungeCaught && this.isLastFrame()) {
                    GameCore.vibrate(4);
                    if (this.animation == 97 || this.animation == 100) {
                        if ((this.flipFlags & 1) == 0) {
                            int[] offset = GameCore.makeVector(25600, 0);
                            this.position[0] -= offset[0];
                            this.position[1] -= offset[1];
                        } else {
                            int[] offset = GameCore.makeVector(25600, 0);
                            this.position[0] += offset[0];
                            this.position[1] += offset[1];
                        }
                    }

                    this.setAction(0);
                    this.idle();
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    return;
                }

                // A caught lunge ends with the lock cleared. Frames other than 97 and 100 stay
                // glued to the opponent instead of stepping back.
                if (this.lungeCaught && this.isLastFrame()) {
                    GameCore.vibrate(4);
                    if (this.animation != 97 && this.animation != 100) {
                        this.position[0] = this.opponent.position[0] + 1;
                        this.position[1] = this.opponent.position[1] - 1;
                    } else {
                        if ((this.flipFlags & 1) == 0) {
                            int[] offset = GameCore.makeVector(25600, 0);
                            this.position[0] -= offset[0];
                            this.position[1] -= offset[1];
                        } else {
                            int[] offset = GameCore.makeVector(25600, 0);
                            this.position[0] += offset[0];
                            this.position[1] += offset[1];
                        }
                    }

                    this.setAction(0);
                    this.idle();
                    this.lungeCaught = false;
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    return;
                }

                // While locked past step 9, this wrestler is glued to the opponent every tick.
                if (this.lungeCaught && this.frameStep > 9) {
                    this.position[0] = this.opponent.position[0] + 1;
                    this.position[1] = this.opponent.position[1] - 1;
                    return;
                }
                break;
            case 13:
                if (this.isLastFrame()) {
                    // Mirrored directions share walk animations 5, 6 and 7 and differ only in flip
                    // bit 0. Any direction not listed keeps the current animation.
                    switch (this.moveDirection) {
                        case 1:
                        case 7:
                            this.setAnimation(7, true);
                            this.flipFlags &= ~1;
                            break;
                        case 2:
                            this.setAnimation(5, true);
                            this.flipFlags |= 1;
                            break;
                        case 4:
                        case 6:
                            this.setAnimation(6, true);
                            this.flipFlags &= ~1;
                            break;
                        case 5:
                            this.setAnimation(7, true);
                            this.flipFlags |= 1;
                            break;
                        case 8:
                            this.setAnimation(5, true);
                            this.flipFlags &= ~1;
                            break;
                        case 9:
                            this.setAnimation(6, true);
                            this.flipFlags |= 1;
                            break;
                        default:
                            break;
                    }

                    this.setAction(13);
                }

                // A walker can grab on the move. This needs the game grab window open, animIndex
                // nonzero, grabHeld set and a distance of at most 40960. Clearing grabHeld makes
                // it fire once.
                if (GameCore.grabAvailable && GameCore.grabWindow && this.animIndex != 0 && GameCore.grabHeld
                        && GameCore.distanceBetween(this.position, this.opponent.position) <= 40960) {
                    this.setAction(126);
                    this.opponent.setAction(125);
                    GameCore.grabHeld = false;
                }

                // A walker whose position matches prevPosition on both axes is stopped through
                // idle.
                if (this.prevPosition[0] == this.position[0] && this.prevPosition[1] == this.position[1]) {
                    this.idle();
                    return;
                }
                break;
            case 14:
                // While outsideRing, position is clamped and the zone updated on every tick of the
                // knockdown.
                if (this.outsideRing) {
                    this.clampToArena();
                    this.updateZone();
                }

                if (this.type == 1) {
                    // Escapes 105 and 106 need ringZone 1, 3 or 4 and a frame outside 80 to 84.
                    // With ringZone 4 they also depend on the signs of the position axes.
                    if (GameCore.isKeyDown(16388) && this.animation != 81 && this.animation != 80 && this.animation != 82 && this.animation != 83 && this.animation != 84 && (this.ringZone == 1 || this.ringZone == 3 || this.ringZone == 4) && (this.ringZone != 4 || this.position[0] >= 0 || this.position[1] <= 0)) {
                        this.setAction(105);
                    } else if (GameCore.isKeyDown(131328) && this.animation != 81 && this.animation != 80 && this.animation != 82 && this.animation != 83 && this.animation != 84 && (this.ringZone == 1 || this.ringZone == 3 || this.ringZone == 4) && (this.ringZone != 4 || this.position[0] <= 0 || this.position[1] >= 0)) {
                        this.setAction(106);
                    } else if ((this.animation == 81 || this.animation == 80) && this.isLastFrame()) {
                        GameCore.clearKeys();
                        GameCore.pressTicks = 0;
                        lastRecoveryTime = System.currentTimeMillis();
                        this.setAction(0);
                    } else if ((GameCore.hasInput(262176) || getUpCount < 0) && this.animation != 81 && this.animation != 80) {
                        if (getUpCount >= 0) {
                            getUpCount -= 7;
                        } else if ((getUpCount < 0 || this.atCorner) && this.animation != 84) {
                            getUpCount = 0;
                            if (alternateRise) {
                                this.setAnimation(81, false);
                            } else {
                                this.setAnimation(80, false);
                            }

                            this.atCorner = false;
                        }
                    }
                }

                // Last-frame chaining of down animations: 88 goes to 82 with a flip; 19 to 82 with
                // a 15360 diagonal step; 82 to 74; 83 and 84 to 75; 86 to 80. Frames 18, 20 and 21
                // go to 82 after a 20480 step away from the opponent on screen.
                if (this.isLastFrame()) {
                    if (this.animation == 88) {
                        this.setAnimation(82, false);
                        if ((this.flipFlags & 1) == 0) {
                            this.flipFlags |= 1;
                            return;
                        }
                        this.flipFlags &= ~1;
                        return;
                    }
                    if (this.animation == 19) {
                        this.setAnimation(82, false);
                        if ((this.flipFlags & 1) == 0) {
                            this.position[0] += 15360;
                            this.position[1] += 15360;
                            this.flipFlags |= 1;
                            return;
                        }
                        this.position[0] -= 15360;
                        this.position[1] -= 15360;
                        this.flipFlags &= ~1;
                        return;
                    }
                    if (this.animation != 18 && this.animation != 20 && this.animation != 21) {
                        if (this.animation == 82) {
                            this.setAnimation(74, true);
                            return;
                        }
                        if (this.animation != 83 && this.animation != 84) {
                            if (this.animation == 86) {
                                this.setAnimation(80, false);
                                // Here makeVector takes 75 in screen units, and the result is
                                // shifted left by 10 into position units.
                                int[] offset = GameCore.makeVector(75, 0);
                                if ((this.flipFlags & 1) == 0) {
                                    this.position[0] += offset[0] << 10;
                                    this.position[1] += offset[1] << 10;
                                } else {
                                    this.position[0] -= offset[0] << 10;
                                    this.position[1] -= offset[1] << 10;
                                }

                                if ((this.flipFlags & 1) == 0) {
                                    this.flipFlags |= 1;
                                    return;
                                }
                                this.flipFlags &= ~1;
                                return;
                            }
                            break;
                        }
                        this.setAnimation(75, true);
                        return;
                    }
                    if (this.screenPos[0] < this.opponent.screenPos[0]) {
                        int[] offset = GameCore.makeVector(20480, 0);
                        this.position[0] -= offset[0];
                        this.position[1] -= offset[1];
                    } else {
                        int[] offset = GameCore.makeVector(20480, 0);
                        this.position[0] += offset[0];
                        this.position[1] += offset[1];
                    }

                    // Of the three, only frame 21 also toggles the flip bit.
                    if (this.animation == 21) {
                        if ((this.flipFlags & 1) == 0) {
                            this.flipFlags |= 1;
                        } else {
                            this.flipFlags &= ~1;
                        }
                    }

                    this.setAnimation(82, false);
                    return;
                }
                break;
            case 18:
                // Once the game reports the sequence timed out, the outcome depends on
                // GameCore.current.finished: 86 at a corner, otherwise the 98 and 99 break-apart.
                // sequenceFailed is set either way.
                if (GameCore.isSequenceTimedOut()) {
                    if (GameCore.current.finished) {
                        this.setAction(86);
                    } else {
                        this.opponent.setAction(99);
                        this.setAction(98);
                    }

                    GameCore.sequenceFailed = true;
                }

                // Each direction has two masks that map to the same index 0 to 4. Any other mask,
                // including none, gives -1 and clears dirPressed.
                switch (GameCore.pressMask) {
                    case 4:
                    case 16384:
                        GameCore.lastPress = 0;
                        GameCore.dirPressed = true;
                        break;
                    case 16:
                    case 32768:
                        GameCore.lastPress = 1;
                        GameCore.dirPressed = true;
                        break;
                    case 32:
                    case 262144:
                        GameCore.lastPress = 2;
                        GameCore.dirPressed = true;
                        break;
                    case 64:
                    case 65536:
                        GameCore.lastPress = 3;
                        GameCore.dirPressed = true;
                        break;
                    case 256:
                    case 131072:
                        GameCore.lastPress = 4;
                        GameCore.dirPressed = true;
                        break;
                    default:
                        GameCore.lastPress = -1;
                        GameCore.dirPressed = false;
                        break;
                }

                // The step is compared before it is incremented. Completion therefore happens on
                // the press that matches sequence[sequenceLength], so sequence needs
                // sequenceLength + 1 entries.
                if (GameCore.lastPress == GameCore.sequence[GameCore.sequenceStep] && GameCore.sequenceActive) {
                    GameCore.sequenceHit = true;
                    if (GameCore.sequenceStep >= GameCore.sequenceLength) {
                        GameCore.sequenceDone = true;
                        if (GameCore.current.finished) {
                            GameCore.lastPress = -1;
                            this.opponent.setAction(99);
                            this.setAction(98);
                        } else {
                            this.setAction(86);
                        }

                        GameCore.resetSequence();
                        return;
                    }
                    ++GameCore.sequenceStep;
                    return;
                }

                // Only a wrong direction ends the sequence early; a tick without a direction press
                // does nothing.
                if (GameCore.sequenceActive && GameCore.dirPressed && GameCore.lastPress != -1 && GameCore.lastPress != GameCore.sequence[GameCore.sequenceStep]) {
                    GameCore.sequenceFailed = true;
                    if (GameCore.current.finished) {
                        this.setAction(86);
                    } else {
                        GameCore.lastPress = -1;
                        this.opponent.setAction(99);
                        this.setAction(98);
                    }

                    GameCore.resetSequence();
                    return;
                }
                break;
            case 19:
                // The strike lands on the first tick of frame step 2 unless the opponent is in 87
                // or 88.
                if (this.frameStep == 2 && this.tickCount == 0 && this.opponent.action != 88 && this.opponent.action != 87) {
                    GameCore.playEvent(19);
                    this.opponent.setAction(20);
                }

                if (this.isLastFrame()) {
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 20:
                if (this.isLastFrame()) {
                    int[] push = new int[2];
                    // Directions 2 and 8 give no push; 5, 6, 7 and 9 push 4096 on the second
                    // component. facingSide 1 negates that component and subtracts the result.
                    switch (this.opponent.moveDirection) {
                        case 2:
                        case 8:
                            push[0] = 0;
                            push[1] = 0;
                            break;
                        case 5:
                        case 7:
                            push[0] = 0;
                            push[1] = 4096;
                            break;
                        case 6:
                        case 9:
                            push[0] = 0;
                            push[1] = 4096;
                            break;
                        default:
                            break;
                    }

                    if (this.facingSide == 1) {
                        int[] offset = GameCore.makeVector(push[0], -push[1]);
                        this.position[0] -= offset[0];
                        this.position[1] -= offset[1];
                    } else {
                        int[] offset = GameCore.makeVector(push[0], push[1]);
                        this.position[0] += offset[0];
                        this.position[1] += offset[1];
                    }

                    // A positive animEndTime means a stun is already running, so this hit ends it.
                    // Otherwise action 120 starts a timed stun whose length comes from delayTable,
                    // chosen by health band.
                    if (this.animEndTime > 0L) {
                        this.animEndTime = 0L;
                        this.setAction(0);
                        if (this.type == 2) {
                            this.idle();
                            return;
                        }
                        break;
                    }
                    this.setAction(120);
                    // The column is frameTable[1][25] - 1, so that entry must be at least 1.
                    this.animEndTime = System.currentTimeMillis() + delayTable[healthBand(this.health)][frameTable[1][25] - 1];
                    return;
                }
                break;
            case 27:
            case 28:
            case 31:
            case 53:
            case 83:
                if (this.isLastFrame()) {
                    // attackStage always resets here. Frame 88 turns the ending into a knockdown (action
                    // 14) with the facing flipped and, for type 2, a three-tick cooldown.
                    this.attackStage = 0;
                    if (this.animation == 88) {
                        GameCore.playEvent(23);
                        this.setAction(14);
                        if (this.health > 60) {
                            getUpCount = 30;
                            this.setAnimation(75, true);
                        } else if (this.health > 20) {
                            getUpCount = 30;
                            this.setAnimation(83, false);
                        } else {
                            getUpCount = 60;
                            this.setAnimation(83, false);
                        }

                        this.flipFlags ^= 1;
                        if (this.type == 2) {
                            this.nextState = 21;
                            delayColumn = 3;
                        }
                        return;
                    }
                    this.setAction(0);
                    if (!this.outsideRing && this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 29:
                if (this.type == 1 && GameCore.hasInput(262176)) {
                    this.setAction(0);
                    return;
                }
                break;
            // This method never changes actions 34, 35, 39, 86 or 101.
            case 34:
                return;
            case 35:
                return;
            case 36:
                if (this.isLastFrame()) {
                    // Against an outsideRing opponent the dash is cancelled and nextState becomes 10.
                    if (this.opponent.outsideRing) {
                        this.clearVelocity();
                        this.setAction(0);
                        this.nextState = 10;
                        return;
                    }
                    if (this.type == 2) {
                        this.clearVelocity();
                        // With the grab window open, type 2 dashes at 1.5 times baseSpeed (4096
                        // gives 6144) and sets grabHeld so case 13 can catch.
                        if (GameCore.grabAvailable && GameCore.grabWindow && this.animIndex != 0) {
                            int[] direction = new int[3];
                            GameCore.vectorDiff(this.opponent.position, this.position, direction);
                            this.moveDirection = this.directionOf(direction[0], direction[1]);
                            GameCore.normalize(direction);
                            GameCore.scaleVector(this.baseSpeed * 3 / 2, direction);
                            this.velocity[2] = 0;
                            this.velocity[1] = direction[1];
                            this.velocity[0] = direction[0];
                            this.canCollide = true;
                            GameCore.grabHeld = true;
                            this.setAction(13);
                            return;
                        }
                        this.pursuing = true;
                        this.nextState = 12;
                        // Without a dash, pendingState is 7 when the first draw is under 50, 5
                        // when a second draw is, and 4 otherwise. Both draws need
                        // opponent.deepInRing, so without it the target is always 4.
                        if (GameCore.nextRandom(100) < 50 && this.opponent.deepInRing) {
                            this.pendingState = 7;
                        } else if (GameCore.nextRandom(100) < 50 && this.opponent.deepInRing) {
                            this.pendingState = 5;
                        } else {
                            this.pendingState = 4;
                        }

                        this.aiCooldown = 200;
                        return;
                    }
                    int[] direction = new int[3];
                    GameCore.vectorDiff(this.opponent.position, this.position, direction);
                    this.moveDirection = this.directionOf(direction[0], direction[1]);
                    GameCore.normalize(direction);
                    // Type 1 dashes at twice baseSpeed (4096 gives 8192). Here an open grab window
                    // only raises grabHeld and does not change the dash.
                    GameCore.scaleVector(this.baseSpeed << 1, direction);
                    this.velocity[2] = 0;
                    this.velocity[1] = direction[1];
                    this.velocity[0] = direction[0];
                    if (GameCore.grabAvailable && GameCore.grabWindow && this.animIndex != 0) {
                        GameCore.grabHeld = true;
                    }

                    this.canCollide = true;
                    this.setAction(13);
                    return;
                }
                break;
            case 37:
                if (this.isLastFrame()) {
                    this.setAction(14);
                    return;
                }
                // The long multiply keeps the product from overflowing int before >> 10. Case 38
                // uses angles 180 degrees from these.
                this.position[0] += (int) (GameCore.cos(135) * 3072L >> 10);
                this.position[1] += (int) (GameCore.cos(-45) * 3072L >> 10);
                return;
            case 38:
                if (this.isLastFrame()) {
                    this.setAction(14);
                    return;
                }
                this.position[0] += (int) (GameCore.cos(315) * 3072L >> 10);
                this.position[1] += (int) (GameCore.cos(-225) * 3072L >> 10);
                return;
            case 39:
                return;
            case 41:
                // After frame step 3, buffered input is consumed one mask per tick in this
                // priority order. Frames 52 and 56 flush all input instead.
                if (this.frameStep > 3 && this.animation != 52 && this.animation != 56) {
                    if (GameCore.hasInput(262176)) {
                        GameCore.consumeInput(262176);
                    } else if (GameCore.hasInput(8) && this.facingSide == 1) {
                        GameCore.consumeInput(8);
                    } else if (GameCore.hasInput(2) && this.facingSide == 0) {
                        GameCore.consumeInput(2);
                    } else if (GameCore.hasInput(512) && this.facingSide == 1) {
                        GameCore.consumeInput(512);
                    } else if (GameCore.hasInput(128) && this.facingSide == 0) {
                        GameCore.consumeInput(128);
                    }
                }

                if (this.animation == 52 || this.animation == 56) {
                    GameCore.clearKeys();
                    GameCore.pressTicks = 0;
                }

                // Type 2 counters when the mask for its facing side is pressed and the opponent is
                // not in 97, 120, 48 or 14. The opponent goes to 89, and this wrestler switches to
                // 81 by direct assignment rather than through setAction.
                if (this.type == 2 && (this.facingSide == 1 && GameCore.isKeyDown(65600) || this.facingSide == 0 && GameCore.isKeyDown(32784))
                        && this.opponent.action != 97 && this.opponent.action != 120 && this.opponent.action != 48 && this.opponent.action != 14) {
                    this.opponent.setAction(89);
                    this.opponent.clearVelocity();
                    this.action = 81;
                }

                // Hits land only within 51200, against an opponent that is not striking, not in 89
                // and not in 87 or 88.
                if (this.opponent.action != 87 && this.opponent.action != 88 && !this.opponent.isStrikeAction() && distanceApart <= 51200 && this.opponent.action != 89) {
                    switch (this.animation) {
                        case 12:
                        case 13:
                        case 14:
                            // Frames 12 to 14 hit on step 3 and frames 15 to 17 on step 5, only
                            // when direction and screen side agree. Directions 2, 5 and 6 need
                            // this wrestler left of the opponent; 7, 8 and 9 need it to the right.
                            if (this.frameStep == 3 && this.tickCount == 0 && ((this.moveDirection == 6 || this.moveDirection == 5 || this.moveDirection == 2)
                                    && this.screenPos[0] < this.opponent.screenPos[0]
                                    || (this.moveDirection == 9 || this.moveDirection == 7 || this.moveDirection == 8) && this.screenPos[0] > this.opponent.screenPos[0])) {
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][5]);
                                this.counters[4]++;
                                break;
                            }
                            if (this.frameStep > 8) {
                                this.clearVelocity();
                            }
                            break;
                        case 15:
                        case 16:
                        case 17:
                            if (this.frameStep == 5 && this.tickCount == 0 && ((this.moveDirection == 6 || this.moveDirection == 5 || this.moveDirection == 2)
                                    && this.screenPos[0] < this.opponent.screenPos[0]
                                    || (this.moveDirection == 9 || this.moveDirection == 7 || this.moveDirection == 8) && this.screenPos[0] > this.opponent.screenPos[0])) {
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][5]);
                                this.counters[4]++;
                                break;
                            }
                            if (this.frameStep > 6) {
                                this.clearVelocity();
                            }
                            break;
                        case 50:
                            if (this.frameStep == 4 && this.tickCount == 0) {
                                // With attackStage 2, type 1 raises holdRequested on the first hit of a
                                // pair; the second hit frame, 52 or 56, clears it.
                                if (this.type == 1 && this.attackStage == 2) {
                                    GameCore.holdRequested = true;
                                }
                                this.opponent.setAction(48);
                                if (this.opponent.action == 89) {
                                    GameCore.playEvent(18);
                                    break;
                                }
                                GameCore.playEvent(19);
                                this.opponent.applyDamage(damageTable[this.animIndex][0]);
                            }
                            break;
                        case 52:
                            if (this.frameStep == 7 && this.tickCount == 0) {
                                GameCore.playEvent(19);
                                GameCore.holdRequested = false;
                                // With a pending combo, type 1 queues a special on a draw under 50
                                // and a throw otherwise.
                                if (this.comboChoice != -1 && this.type == 1) {
                                    if (GameCore.nextRandom(100) < 50) {
                                        GameCore.queueSpecial = true;
                                    } else {
                                        GameCore.queueThrow = true;
                                    }
                                }
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][0]);
                            }
                            break;
                        case 54:
                            if (this.frameStep == 3 && this.tickCount == 0) {
                                if (this.type == 1 && this.attackStage == 2) {
                                    GameCore.holdRequested = true;
                                }
                                this.opponent.setAction(48);
                                if (this.opponent.action == 89) {
                                    GameCore.playEvent(18);
                                    break;
                                }
                                GameCore.playEvent(20);
                                this.opponent.applyDamage(damageTable[this.animIndex][1]);
                            }
                            break;
                        case 56:
                            if (this.frameStep == 5 && this.tickCount == 0) {
                                GameCore.playEvent(19);
                                GameCore.holdRequested = false;
                                if (this.comboChoice != -1 && this.type == 1) {
                                    if (GameCore.nextRandom(100) < 50) {
                                        GameCore.queueSpecial = true;
                                    } else {
                                        GameCore.queueThrow = true;
                                    }
                                }
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][0]);
                            }
                            break;
                        case 256:
                            // Frame 256 decrements the target slot's stock, never below 0. Every
                            // hit that finds it at 0 applies state 7 again.
                            if (this.frameStep == 3 && this.tickCount == 0 && distanceApart <= 51200) {
                                GameCore.playEvent(19);
                                this.opponent.bonusCounter++;
                                if (GameCore.stocks[this.targetIndex2] > 0) {
                                    GameCore.stocks[this.targetIndex2]--;
                                }
                                if (GameCore.stocks[this.targetIndex2] == 0) {
                                    this.notifyPartner(7);
                                }
                                this.opponent.clearVelocity();
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][2]);
                                this.counters[0]++;
                                if (this.active && GameCore.sprites[this.targetIndex2].level == 1) {
                                    this.notifyPartner(16);
                                }
                                break;
                            }
                            if (this.frameStep > 4) {
                                this.clearVelocity();
                            }
                            break;
                        default:
                            if (this.type == 2 && (this.facingSide == 1 && GameCore.isKeyDown(65600) || this.facingSide == 0 && GameCore.isKeyDown(32784))) {
                                this.opponent.setAction(89);
                                this.opponent.clearVelocity();
                            }
                            break;
                    }
                } else if ((this.animation == 12 || this.animation == 14 || this.animation == 13) && this.frameStep == 3) {
                    this.action = 81;
                }

                if (this.isLastFrame()) {
                    this.setAction(0);
                    this.clearVelocity();
                    if (this.type == 2) {
                        this.nextState = 10;
                        // Type 2 recovers for 10 + 2 × GameCore.difficulty ticks, so GameCore.difficulty 3 gives 16.
                        // decideAction only starts while still within 51200.
                        this.aiTicks = 10 + (GameCore.difficulty << 1);
                        if (distanceApart <= 51200) {
                            this.decideAction();
                        }
                    }
                }

                // checkSpecialReady runs on every tick of 41, whether or not a hit landed.
                this.checkSpecialReady();
                return;
            case 45:
                // The wrestler lands once z reaches the ground height for its outsideRing state. It
                // takes damage from column 2 of the opponent's animIndex row, and savedMirror toggles.
                if (this.position[2] <= (this.outsideRing ? -40960 : 0)) {
                    if (this.type == 2) {
                        this.nextState = 21;
                    }

                    this.applyDamage(damageTable[this.opponent.animIndex][2]);
                    this.setAction(14);
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    this.savedMirror = !this.savedMirror;
                }
            case 61:
                // comboTimer counts down one per tick. At 0 or below it is reset to 0 and the
                // wrestler returns to action 0.
                if (this.comboTimer > 0) {
                    this.comboTimer--;
                    return;
                }
                if (this.comboTimer <= 0) {
                    this.comboTimer = 0;
                    this.setAction(0);
                    return;
                }
                break;
            case 46:
                if (this.isLastFrame()) {
                    this.setAction(14);
                    if (this.type == 2) {
                        this.nextState = 21;
                        delayColumn = 3;
                        return;
                    }
                }
                break;
            case 48:
                if ((this.animation == 88 || this.animation == 20 || this.animation == 21 || this.animation == 18) && this.frameStep == 4) {
                    GameCore.playEvent(23);
                }

                if (this.isLastFrame()) {
                    // Frames other than the knockdown ones wait in action 120 until animEndTime
                    // has passed, then return to 0. Knockdown frames go to 14 with getUpCount 30
                    // above 20 health, else 60.
                    if (this.animation != 88 && this.animation != 20 && this.animation != 21 && this.animation != 18 && this.animation != 19) {
                        if (System.currentTimeMillis() > this.animEndTime) {
                            this.setAction(0);
                            if (this.type == 2) {
                                this.idle();
                                return;
                            }
                            lastRecoveryTime = System.currentTimeMillis();
                            return;
                        }
                        this.setAction(120);
                        return;
                    }
                    if (this.health > 20) {
                        getUpCount = 30;
                    } else {
                        getUpCount = 60;
                    }
                    delayColumn = 3;
                    this.setAction(14);
                    GameCore.vibrate(4);
                    return;
                }
                break;
            case 54:
                this.clearVelocity();
                this.opponent.clearVelocity();
                // introTicks counts ten ticks. At 10 the match setup runs once and the count moves
                // to 11, so setup never repeats.
                if (GameCore.introTicks < 10) {
                    ++GameCore.introTicks;
                    return;
                }
                if (GameCore.introTicks == 10) {
                    ++GameCore.introTicks;
                    GameCore.startHolderMeter();
                    GameCore.meterStartTime = System.currentTimeMillis();
                    GameCore.startFight();
                    GameCore.fightFrozen = true;
                }

                if (this.animation == 80 && !this.isLastFrame()) {
                    GameCore.fightFrozen = false;
                    return;
                }
                if (this.animation == 80 && this.isLastFrame()) {
                    GameCore.fightFrozen = false;
                    this.setAction(0);
                    if (this.type == 2) {
                        this.nextState = 19;
                    }
                } else if ((this.animation == 108 || this.animation == 111) && this.isLastFrame()) {
                    this.setAnimation(114, true);
                }

                if (this.type == 1) {
                    if (GameCore.hasInput(1)) {
                        GameCore.stamina += 5;
                        if (GameCore.stamina > GameCore.maxStamina) {
                            GameCore.stamina = GameCore.maxStamina;
                        }
                    }

                    if (GameCore.isMeterFull()) {
                        GameCore.fightFrozen = false;
                        this.setAction(75);
                        this.opponent.setAction(76);
                        return;
                    }
                    // Stamina at or below 0 ends the hold only once 1000 ms have passed since
                    // meterStartTime.
                    if (GameCore.stamina <= 0) {
                        if (System.currentTimeMillis() - GameCore.meterStartTime >= 1000L) {
                            this.opponent.setAction(94);
                            this.setAction(93);
                            GameCore.fightFrozen = false;
                            return;
                        }
                        break;
                    }
                    // Once the opponent is below 20480 and 3000 ms have passed, stamina drains 5
                    // per tick until depleted.
                    if (!GameCore.staminaDepleted && GameCore.staminaRegen && this.opponent.health < 20480
                            && System.currentTimeMillis() - GameCore.meterStartTime >= 3000L) {
                        GameCore.stamina -= 5;
                        if (GameCore.stamina <= 0) {
                            GameCore.staminaDepleted = true;
                            return;
                        }
                        break;
                    }
                    // Otherwise the drain scales with opponent health: 51200 / 10 = 5120, and >>
                    // 10 gives 5 per tick. At 10240 or below it is 1.
                    GameCore.stamina -= this.opponent.health > 10240 ? this.opponent.health / 10 >> 10 : 1;
                    return;
                }
                break;
            case 55:
                // This case never advances introTicks; it waits for case 54 to do so.
                if (GameCore.introTicks < 10) {
                    return;
                }

                if (GameCore.introTicks == 10 && this.type == 1) {
                    GameCore.startHeldMeter();
                }

                if ((this.animation == 109 || this.animation == 112) && this.isLastFrame()) {
                    this.setAnimation(115, true);
                }

                if (this.type == 1) {
                    if (GameCore.isFallen()) {
                        this.setAction(76);
                        this.opponent.setAction(75);
                        return;
                    }
                    // A pin that reaches pinLimit hands the struggle back. Stamina is set to half
                    // of maxStamina and pinCount to -1.
                    if (GameCore.isEscaping() && GameCore.pinCount >= GameCore.pinLimit) {
                        GameCore.stamina = GameCore.maxStamina >> 1;
                        GameCore.pinCount = -1;
                        this.opponent.nextState = 20;
                        this.opponent.setAction(93);
                        this.setAction(94);
                        GameCore.pinActive = false;
                        GameCore.fightFrozen = false;
                        return;
                    }
                    // Input adds 5 stamina, capped at maxStamina.
                    if (GameCore.hasInput(262176)) {
                        if (GameCore.stamina < GameCore.maxStamina) {
                            GameCore.stamina += 5;
                        }

                        if (GameCore.stamina > GameCore.maxStamina) {
                            GameCore.stamina = GameCore.maxStamina;
                            return;
                        }
                        break;
                    }

                    if (GameCore.breakHold) {
                        this.setAction(76);
                        this.opponent.setAction(75);
                        return;
                    }

                    // Stamina drains only while not pinned.
                    if (GameCore.stamina > 0 && !GameCore.isEscaping()) {
                        GameCore.stamina -= this.healthTier();
                        return;
                    }
                }
                break;
            case 71:
                this.setAction(14);
                return;
            case 72:
                if (this.frameStep == 9 && this.tickCount == 0) {
                    GameCore.playEvent(24);
                }
                if (this.isLastFrame()) {
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    // The wrestler moves 10240 on each axis toward the origin, chosen by quadrant.
                    // An axis that is exactly 0 still moves off it.
                    if (this.position[0] > 0 && this.position[1] < 0) {
                        this.position[0] -= 10240;
                        this.position[1] += 10240;
                    } else if (this.position[0] < 0 && this.position[1] > 0) {
                        this.position[0] += 10240;
                        this.position[1] -= 10240;
                    } else if (this.position[0] < 0) {
                        this.position[0] += 10240;
                        this.position[1] += 10240;
                    } else {
                        this.position[0] -= 10240;
                        this.position[1] -= 10240;
                    }
                    this.setAction(0);
                    if (this.type == 2) {
                        this.nextState = 0;
                        this.needsPlan = true;
                        this.modeTicks = 0;
                    }
                    this.clampToArena();
                    return;
                }
                break;
            case 74:
                if (this.animation == 105 && this.isLastFrame()) {
                    this.setAction(75);
                    return;
                }
                break;
            case 75:
                GameCore.stopCount();
                return;
            case 76:
                GameCore.stopCount();
                this.clearVelocity();
                return;
            case 79:
                // Frame 64 holds until its last frame. Type 2 then sets nextState 25 only on a
                // draw above 70.
                if (this.animation == 64 && !this.isLastFrame()) {
                    return;
                }

                if (this.type == 2) {
                    if (GameCore.nextRandom(100) > 70) {
                        this.nextState = 25;
                    }
                    return;
                }
                break;
            case 81:
                // Same hit table as case 41, but any hit returns to 41 by direct assignment. Frame
                // 256 here uses column 5 and does not recheck distance.
                if (!this.opponent.isStrikeAction() && distanceApart <= 51200 && this.opponent.action != 89 && this.opponent.action != 87 && this.opponent.action != 88) {
                    switch (this.animation) {
                        case 12:
                        case 13:
                        case 14:
                            if (this.frameStep == 3 && this.tickCount == 0 && ((this.moveDirection == 6 || this.moveDirection == 5 || this.moveDirection == 2)
                                    && this.screenPos[0] < this.opponent.screenPos[0]
                                    || (this.moveDirection == 9 || this.moveDirection == 7 || this.moveDirection == 8) && this.screenPos[0] > this.opponent.screenPos[0])) {
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][5]);
                                this.action = 41;
                                this.counters[4]++;
                            }
                            break;
                        case 15:
                        case 16:
                        case 17:
                            if (this.frameStep == 5 && this.tickCount == 0 && ((this.moveDirection == 6 || this.moveDirection == 5 || this.moveDirection == 2)
                                    && this.screenPos[0] < this.opponent.screenPos[0]
                                    || (this.moveDirection == 9 || this.moveDirection == 7 || this.moveDirection == 8) && this.screenPos[0] > this.opponent.screenPos[0])) {
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][5]);
                                this.action = 41;
                                this.counters[4]++;
                                break;
                            }
                            if (this.frameStep > 6) {
                                this.clearVelocity();
                            }
                            break;
                        case 50:
                            if (this.frameStep == 4 && this.tickCount == 0) {
                                GameCore.playEvent(19);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][0]);
                                this.action = 41;
                            }
                            break;
                        case 52:
                            if (this.frameStep == 7 && this.tickCount == 0) {
                                GameCore.playEvent(19);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][0]);
                                this.action = 41;
                            }
                            break;
                        case 54:
                            if (this.frameStep == 3 && this.tickCount == 0) {
                                GameCore.playEvent(20);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][1]);
                                this.action = 41;
                            }
                            break;
                        case 56:
                            if (this.frameStep == 5 && this.tickCount == 0) {
                                GameCore.playEvent(19);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][0]);
                                this.action = 41;
                            }
                            break;
                        case 256:
                            if (this.frameStep == 3 && this.tickCount == 0) {
                                GameCore.playEvent(19);
                                this.opponent.bonusCounter++;
                                if (GameCore.stocks[this.targetIndex2] > 0) {
                                    GameCore.stocks[this.targetIndex2]--;
                                }
                                if (GameCore.stocks[this.targetIndex2] == 0) {
                                    this.notifyPartner(7);
                                }
                                this.opponent.clearVelocity();
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(damageTable[this.animIndex][5]);
                                this.counters[0]++;
                                if (this.active && GameCore.sprites[this.targetIndex2].level == 1) {
                                    this.notifyPartner(16);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                if ((this.animation == 16 || this.animation == 15 || this.animation == 17) && this.frameStep > 6) {
                    this.clearVelocity();
                }

                if (this.frameStep > 3 && this.animation != 52 && this.animation != 56) {
                    if (GameCore.hasInput(262176)) {
                        GameCore.consumeInput(262176);
                    } else if (GameCore.hasInput(8) && this.facingSide == 1) {
                        GameCore.consumeInput(8);
                    } else if (GameCore.hasInput(2) && this.facingSide == 0) {
                        GameCore.consumeInput(2);
                    } else if (GameCore.hasInput(512) && this.facingSide == 1) {
                        GameCore.consumeInput(512);
                    } else if (GameCore.hasInput(128) && this.facingSide == 0) {
                        GameCore.consumeInput(128);
                    }
                }

                if (this.animation == 12 || this.animation == 14 || this.animation == 13) {
                    if (this.frameStep == 6) {
                        GameCore.playEvent(23);
                    }

                    // At step 8, frames 12 to 14 become a knockdown: a flip unless frame 13,
                    // animation 84, action 14 and a three-tick cooldown.
                    if (this.frameStep == 8) {
                        if (this.animation != 13) {
                            this.flipFlags ^= 1;
                        }

                        this.setAnimation(84, false);
                        this.setAction(14);
                        GameCore.vibrate(4);
                        delayColumn = 3;
                    }
                }

                // Frames 0 and 1 also end the move, not only the last frame.
                if (this.isLastFrame() || this.animation == 0 || this.animation == 1) {
                    this.setAction(0);
                    this.clearVelocity();
                    if (this.type == 2) {
                        this.idle();
                    }
                }

                this.checkSpecialReady();
                return;
            case 82:
                // Type 2 hands action 75 to the opponent; type 1 takes 76 itself with hitResult 1.
                if (GameCore.isCountOver()) {
                    GameCore.stopCount();
                    if (this.type == 2) {
                        this.opponent.setAction(75);
                        return;
                    }
                    GameCore.hitResult = 1;
                    this.setAction(76);
                    return;
                }
                break;
            case 84:
                // Frames 80, 81 and 83 wait for their last frame; other frames go straight
                // through. Frame 83 chains to 80, and 80 or 81 return to action 0.
                if (this.animation != 81 && this.animation != 80 && this.animation != 83 || this.isLastFrame()) {
                    if (this.animation == 83 && this.isLastFrame()) {
                        this.setAnimation(80, false);
                    } else if ((this.animation == 81 || this.animation == 80) && this.isLastFrame()) {
                        this.setAction(0);
                        if (this.type == 2) {
                            this.idle();
                            this.decideTactic();
                        }
                    }

                    if (!this.isLastFrame()) {
                        // Layout of a move row, starting at moveIndex[currentMove]: +0 and +1 are
                        // the attacker and receiver animations, +2 damage, +6 moveFlags, +7
                        // progress, +8 and +12 the attacker's x and y shift, +9 and +13 the
                        // receiver's x and height, +10 the trigger frame step, +11 the sound. Flag
                        // 0x1000 plays move 24 and that sound on the trigger step.
                        if ((moveFlags & 0x1000) != 0 && this.frameStep == GameCore.moveData[GameCore.moveIndex[currentMove] + 10] && this.tickCount == 0) {
                            GameCore.playEvent(24);
                            GameCore.vibrate(GameCore.moveData[GameCore.moveIndex[currentMove] + 11]);
                        }
                        return;
                    }

                    // Flag 2 sends the wrestler back along the axis where it is farther out. A
                    // larger |x| gives x velocity ±8192 (directions 7 or 6), otherwise y (9 or 5).
                    // It enters action 61 with aiTicks 100; case 85 repeats this block.
                    if ((moveFlags & 2) != 0) {
                        if (GameCore.abs(this.position[0]) > GameCore.abs(this.position[1])) {
                            if (this.position[0] > 0) {
                                this.velocity[0] = -8192;
                                this.moveDirection = 7;
                            } else {
                                this.velocity[0] = 8192;
                                this.moveDirection = 6;
                            }
                        } else if (this.position[1] > 0) {
                            this.velocity[1] = -8192;
                            this.moveDirection = 9;
                        } else {
                            this.velocity[1] = 8192;
                            this.moveDirection = 5;
                        }

                        this.aiTicks = 100;
                        this.nextState = 23;
                        this.setAction(61);
                        return;
                    }

                    if (this.animation == 179) {
                        this.flipFlags ^= 1;
                    }

                    // Flag 0x10 plays 80 and 0x20 plays 81; frame 197 flips first.
                    if ((moveFlags & 0x10) != 0) {
                        this.setAnimation(80, false);
                    } else if ((moveFlags & 0x20) != 0) {
                        if (this.animation == 197) {
                            this.flipFlags ^= 1;
                        }

                        this.setAnimation(81, false);
                    }

                    // The shift goes through screenPos in whole screen units, so the low 10 bits
                    // of moveX and moveY are dropped. For example, 1500 >> 10 moves by 1. Position
                    // is then rebuilt from screenPos as a new array, and z is reset for the
                    // current outsideRing state.
                    int moveX = GameCore.moveData[GameCore.moveIndex[currentMove] + 8];
                    int moveY = GameCore.moveData[GameCore.moveIndex[currentMove] + 12];
                    if (this.facingSide == 1) {
                        // facingSide 1 shifts right on screen, otherwise left. The y shift is
                        // never mirrored.
                        this.screenPos[0] += moveX >> 10;
                    } else {
                        this.screenPos[0] -= moveX >> 10;
                    }

                    this.screenPos[1] += moveY >> 10;
                    // Disabled adds -40 screen units, matching -40960 in position units.
                    this.screenPos[1] += this.outsideRing ? -40 : 0;
                    this.position = GameCore.makeVector(this.screenPos[0] << 10, this.screenPos[1] << 10);
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    // Flag 0x400 sets flipPending and ends the move at once.
                    if ((moveFlags & 0x400) != 0) {
                        flipPending = true;
                        this.setAction(0);
                        if (this.type == 2) {
                            this.idle();
                            this.decideTactic();
                            return;
                        }
                    }
                    break;
                }

                return;
            case 96:
                // The action test matters because case 85 runs below by falling through. Only a
                // real 96 clears the lock at step 6, and then it plays the received move like an
                // 85.
                if (this.frameStep == 6 && this.action == 96) {
                    this.clearLock();
                }
            case 85:
                if (!this.isLastFrame()) {
                    // The receiver takes damage on the trigger step. currentMove 17 to 20 take a
                    // fixed 25600; other moves take column 7 of the opponent's animIndex row.
                    if (this.frameStep == GameCore.moveData[GameCore.moveIndex[currentMove] + 10]) {
                        if (currentMove >= 17 && currentMove <= 20) {
                            this.applyDamage(25600);
                        } else {
                            this.applyDamage(damageTable[this.opponent.animIndex][7]);
                        }

                        GameCore.playEvent(23);
                    }

                    int offsetX = 0;
                    int offsetY = 0;
                    // At step 17, frames 118, 119, 122 and 123 leave layer 1: 119 and 123 go to
                    // layer 0, 118 and 122 to layer 2.
                    if ((this.animation == 118 || this.animation == 119) && this.frameStep == 17) {
                        Sprite.removeFromLayer(1, this);
                        if (this.animation == 119) {
                            Sprite.addToLayer(0, this);
                        } else {
                            Sprite.addToLayer(2, this);
                        }
                    }

                    if ((this.animation == 122 || this.animation == 123) && this.frameStep == 17) {
                        Sprite.removeFromLayer(1, this);
                        if (this.animation == 123) {
                            Sprite.addToLayer(0, this);
                        } else {
                            Sprite.addToLayer(2, this);
                        }
                    }

                    // For flag 0x2000 moves, the receiver claims outsideFighterType at step 17 if it is
                    // still unclaimed.
                    if ((moveFlags & 0x2000) != 0 && this.frameStep == 17) {
                        if (outsideFighterType == -1) {
                            outsideFighterType = (byte) this.type;
                        }

                        GameCore.startCount(10, true);
                    }

                    // On steps 17 to 19 the receiver is pulled each tick by a third of the gap
                    // between its landing target and a rope line. Frames 119 and 123 use y =
                    // 235520 or x = -235520 (230 screen units), chosen by the flip bit. Frames 118
                    // and 122 use y = -240640 or x = 240640 (235). Example: a target 30720 past
                    // the line moves the receiver 10240.
                    if ((moveFlags & 0x2000) != 0 && this.frameStep >= 17 && this.frameStep < 20) {
                        int moveX = GameCore.moveData[GameCore.moveIndex[currentMove] + 9];
                        int moveHeight = GameCore.moveData[GameCore.moveIndex[currentMove] + 13];
                        int heightOffset = moveHeight - 40960;
                        int[] landing = {0, 0};
                        int[] ropePoint = {0, 0, 0};
                        if (this.facingSide == 1) {
                            landing[0] = this.screenPos[0] + (moveX >> 10);
                        } else {
                            landing[0] = this.screenPos[0] - (moveX >> 10);
                        }

                        landing[1] = this.screenPos[1] + (heightOffset >> 10);
                        int[] target = GameCore.makeVector(GameCore.toFixed(landing[0], landing[0] << 10), GameCore.toFixed(landing[1], landing[1] << 10));
                        if (this.animation != 118 && this.animation != 122) {
                            if (this.animation == 119 || this.animation == 123) {
                                if ((this.flipFlags & 1) == 0) {
                                    ropePoint[0] = this.position[0];
                                    ropePoint[1] = 235520;
                                    ropePoint[2] = this.position[2];
                                    this.position[1] -= (target[1] - ropePoint[1]) / 3;
                                } else {
                                    ropePoint[0] = -235520;
                                    ropePoint[1] = this.position[1];
                                    ropePoint[2] = this.position[2];
                                    this.position[0] -= (target[0] - ropePoint[0]) / 3;
                                }
                            }
                        } else if ((this.flipFlags & 1) != 0) {
                            ropePoint[0] = this.position[0];
                            ropePoint[1] = -240640;
                            ropePoint[2] = this.position[2];
                            this.position[1] -= (target[1] - ropePoint[1]) / 3;
                        } else {
                            ropePoint[0] = 240640;
                            ropePoint[1] = this.position[1];
                            ropePoint[2] = this.position[2];
                            this.position[0] -= (target[0] - ropePoint[0]) / 3;
                        }

                        // At step 19 with a hit pending, the receiver calls claimNearbyOpponent.
                        if (this.frameStep == 19 && GameCore.hasExtraSprites()) {
                            this.claimNearbyOpponent(false);
                        }
                    }

                    return;
                }

                // Every ending first clears the input lock and the grab window.
                Sprite.hideShadow();
                GameCore.redrawNeeded = true;
                GameCore.inputLock = 0;
                GameCore.grabWindow = false;
                // The receiver snaps onto the same rope line it was pulled toward. Subtracting
                // -40960 raises z by 40960.
                if ((moveFlags & 0x2000) != 0) {
                    this.position[2] -= -40960;
                    if (this.animation != 118 && this.animation != 122) {
                        if (this.animation == 119 || this.animation == 123) {
                            if ((this.flipFlags & 1) == 0) {
                                this.position[1] = 235520;
                            } else {
                                this.position[0] = -235520;
                            }
                        }
                    } else if ((this.flipFlags & 1) != 0) {
                        this.position[1] = -240640;
                    } else {
                        this.position[0] = 240640;
                    }
                }

                if ((moveFlags & 2) != 0) {
                    if (GameCore.abs(this.position[0]) > GameCore.abs(this.position[1])) {
                        if (this.position[0] > 0) {
                            this.velocity[0] = -8192;
                            this.moveDirection = 7;
                        } else {
                            this.velocity[0] = 8192;
                            this.moveDirection = 6;
                        }
                    } else if (this.position[1] > 0) {
                        this.velocity[1] = -8192;
                        this.moveDirection = 9;
                    } else {
                        this.velocity[1] = 8192;
                        this.moveDirection = 5;
                    }

                    this.aiTicks = 100;
                    this.nextState = 23;
                    this.setAction(61);
                } else {
                    if (this.health > 20) {
                        getUpCount = 30;
                    } else {
                        getUpCount = 60;
                    }

                    // Flag 0x10000 plays 84, 0x40 plays 83 and 0x80 plays 82. alternateRise ends true
                    // only after 82, and case 14 reads it to choose the rise animation.
                    if ((moveFlags & 0x10000) != 0) {
                        this.setAnimation(84, false);
                        alternateRise = false;
                    } else if ((moveFlags & 0x40) != 0) {
                        this.setAnimation(83, false);
                        alternateRise = false;
                    } else if ((moveFlags & 0x80) != 0) {
                        this.setAnimation(82, false);
                        alternateRise = true;
                    }

                    if ((moveFlags & 0x200) != 0) {
                        this.flipFlags ^= 1;
                    }

                    // Flag 0x2000 leaves the receiver outsideRing at z = -40960.
                    if ((moveFlags & 0x2000) != 0) {
                        this.outsideRing = true;
                        this.position[2] = -40960;
                    }

                    // Flag 0x800 ends in action 0 with no shift. Otherwise the receiver goes down
                    // into 14, shifted first unless flag 0x2000 is set.
                    if ((moveFlags & 0x800) != 0) {
                        this.setAction(0);
                    } else {
                        int moveX = GameCore.moveData[GameCore.moveIndex[currentMove] + 9];
                        int moveY = GameCore.moveData[GameCore.moveIndex[currentMove] + 13];
                        if ((moveFlags & 0x2000) == 0) {
                            if (this.facingSide == 1) {
                                this.screenPos[0] += moveX >> 10;
                            } else {
                                this.screenPos[0] -= moveX >> 10;
                            }

                            this.screenPos[1] += moveY >> 10;
                            this.screenPos[1] += this.outsideRing ? -40 : 0;
                            this.position = GameCore.makeVector(GameCore.toFixed(this.screenPos[0], this.screenPos[0] << 10), GameCore.toFixed(this.screenPos[1], this.screenPos[1] << 10));
                            this.position[2] = this.outsideRing ? -40960 : 0;
                            // A receiver that is not outsideRing is clamped to ±143360 (140 screen
                            // units) per axis, keeping its sign.
                            if (!this.outsideRing && GameCore.abs(this.position[0]) > 143360) {
                                this.position[0] = 143360 * GameCore.sign(this.position[0]);
                            }

                            if (!this.outsideRing && GameCore.abs(this.position[1]) > 143360) {
                                this.position[1] = 143360 * GameCore.sign(this.position[1]);
                            }
                        }

                        this.setAction(14);
                        if (this.outsideRing) {
                            this.clampToArena();
                            this.updateZone();
                        }
                    }
                }

                // setFlag(16, false) runs on every ending.
                GameCore.setFlag(16, false);
                return;
            case 86:
                return;
            case 87:
                if (this.isLastFrame()) {
                    if (GameCore.pendingHit) {
                        // The claim is taken when outsideFighterType is unclaimed, or when the opponent is
                        // not outsideRing.
                        if (outsideFighterType == -1 || !this.opponent.outsideRing) {
                            outsideFighterType = (byte) this.type;
                        }

                        GameCore.startCount(10, true);
                    }

                    this.clearVelocity();
                    this.outsideRing = true;
                    Sprite.removeFromLayer(1, this);
                    if (this.position[0] < this.position[1]) {
                        this.onLayerZero = true;
                        Sprite.addToLayer(0, this);
                    } else {
                        this.onLayerZero = false;
                        Sprite.addToLayer(2, this);
                    }

                    // The wrestler releases its grab before the combo and guard reset.
                    if (this.ropeHandle != -1) {
                        GameCore.releaseTracker(this.ropeHandle);
                        this.ropeHandle = -1;
                    }

                    GameCore.cameraShiftX = 0;
                    GameCore.cameraShiftY = 0;
                    this.setAction(0);
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    this.clampToArena();
                    this.aiStep = 3;
                    this.position[0] += this.pathStart[0];
                    this.position[1] += this.pathStart[1];
                    return;
                }
                break;
            case 88:
                if (this.isLastFrame()) {
                    this.clearVelocity();
                    // outsideRing is cleared before z is computed, so z always ends at 0 here.
                    this.outsideRing = false;
                    GameCore.cameraShiftX = 0;
                    GameCore.cameraShiftY = 0;
                    this.position[0] += this.pathStart[0];
                    this.position[1] += this.pathStart[1];
                    this.position[2] = this.outsideRing ? -40960 : 0;
                    this.setAction(0);
                    this.clampToArena();
                    this.aiStep = 3;
                    return;
                }
                break;
            case 89:
                this.clearVelocity();
                // While blocking, an opponent on an active strike step is met with animation 59 or
                // 58. The animation is set once, and this wrestler is pushed 1024 straight away
                // from the opponent every tick. The strike steps are 12 to 14 at step 5, 15 to 17
                // at step 2, and 34, 36 or 38 at step 2. Within 51200 they also include 52 from
                // step 7, 56 from step 5, 50 or 54 from step 2, and 256 from step 1.
                if (this.opponent.animation != 12 && this.opponent.animation != 13 && this.opponent.animation != 14 || this.opponent.frameStep != 5) {
                    if (this.opponent.animation != 16 && this.opponent.animation != 17 && this.opponent.animation != 15 || this.opponent.frameStep != 2) {
                        if (distanceApart < 51200
                                && (this.opponent.animation == 52 && this.opponent.frameStep >= 7 || this.opponent.animation == 56 && this.opponent.frameStep >= 5)) {
                            if (this.animation != 59) {
                                this.setAnimation(59, false);
                                GameCore.playEvent(18);
                            }

                            int[] direction = new int[3];
                            GameCore.vectorDiff(this.position, this.opponent.position, direction);
                            GameCore.normalize(direction);
                            GameCore.scaleVector(1024, direction);
                            GameCore.add(this.position, direction, this.position);
                        } else if (this.opponent.animation != 34 && this.opponent.animation != 36 && this.opponent.animation != 38 || this.opponent.frameStep != 2) {
                            if (distanceApart < 51200 && (this.opponent.animation == 50 || this.opponent.animation == 54) && this.opponent.frameStep >= 2) {
                                if (this.animation != 58) {
                                    this.setAnimation(58, false);
                                    GameCore.playEvent(18);
                                }

                                int[] direction = new int[3];
                                GameCore.vectorDiff(this.position, this.opponent.position, direction);
                                GameCore.normalize(direction);
                                GameCore.scaleVector(1024, direction);
                                GameCore.add(this.position, direction, this.position);
                            } else if (distanceApart < 51200 && this.opponent.animation == 256 && this.opponent.frameStep >= 1) {
                                if (this.animation != 58) {
                                    this.setAnimation(58, false);
                                    GameCore.playEvent(18);
                                }

                                int[] direction = new int[3];
                                GameCore.vectorDiff(this.position, this.opponent.position, direction);
                                GameCore.normalize(direction);
                                GameCore.scaleVector(1024, direction);
                                GameCore.add(this.position, direction, this.position);
                            }
                        } else {
                            if (this.animation != 59) {
                                this.setAnimation(59, false);
                                GameCore.playEvent(18);
                            }

                            int[] direction = new int[3];
                            GameCore.vectorDiff(this.position, this.opponent.position, direction);
                            GameCore.normalize(direction);
                            GameCore.scaleVector(1024, direction);
                            GameCore.add(this.position, direction, this.position);
                        }
                    } else {
                        if (this.animation != 59) {
                            this.setAnimation(59, false);
                            GameCore.playEvent(18);
                        }

                        int[] direction = new int[3];
                        GameCore.vectorDiff(this.position, this.opponent.position, direction);
                        GameCore.normalize(direction);
                        GameCore.scaleVector(1024, direction);
                        GameCore.add(this.position, direction, this.position);
                    }
                } else {
                    if (this.animation != 59) {
                        this.setAnimation(59, false);
                        GameCore.playEvent(18);
                    }

                    int[] direction = new int[3];
                    GameCore.vectorDiff(this.position, this.opponent.position, direction);
                    GameCore.normalize(direction);
                    GameCore.scaleVector(1024, direction);
                    GameCore.add(this.position, direction, this.position);
                }

                // Block animations 58 and 59 settle into 67.
                if (this.animation == 58 && this.isLastFrame()) {
                    this.setAnimation(67, true);
                }

                if (this.animation == 59 && this.isLastFrame()) {
                    this.setAnimation(67, true);
                }

                // Type 1 keeps blocking only while the mask for its facing side's back direction
                // is pressed.
                if (this.type == 1 && (this.facingSide != 1 || !GameCore.isKeyDown(32784)) && (this.facingSide != 0 || !GameCore.isKeyDown(65600))) {
                    this.setAction(0);
                }

                // Type 2 drops the block once the opponent is back in action 0.
                if (this.type == 2 && this.opponent.action == 0) {
                    this.setAction(0);
                    this.idle();
                    return;
                }
                break;
            case 90:
                // The move ends beside the opponent, offset 36864 forward and ±10240 sideways by
                // flip. screenPos is then refreshed from the new position.
                if (this.isLastFrame() && this.animation != 81) {
                    this.position[0] = this.opponent.position[0];
                    this.position[1] = this.opponent.position[1];
                    if ((this.flipFlags & 1) != 0) {
                        int[] offset = GameCore.makeVector(36864, -10240);
                        this.position[0] -= offset[0];
                        this.position[1] -= offset[1];
                    } else {
                        int[] offset = GameCore.makeVector(36864, 10240);
                        this.position[0] += offset[0];
                        this.position[1] += offset[1];
                    }

                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                    }

                    this.screenPos = GameCore.toScreen(this.position);
                    return;
                }
                // Frame 259 decrements the stock the same way frame 256 does.
                if (this.frameStep == 4 && this.tickCount == 0 && this.animation == 259) {
                    if (GameCore.stocks[this.targetIndex2] > 0) {
                        GameCore.stocks[this.targetIndex2]--;
                    }

                    if (GameCore.stocks[this.targetIndex2] == 0) {
                        this.notifyPartner(7);
                        return;
                    }
                }
                break;
            case 91:
                // A hit from an active opponent lands at step 1 using column 5; otherwise it lands
                // at step 5 using column 3.
                if (this.opponent.active && this.frameStep == 1 && this.tickCount == 0) {
                    if (GameCore.sprites[this.opponent.targetIndex2].level == 1) {
                        this.opponent.notifyPartner(16);
                    }

                    GameCore.playEvent(19);
                    this.applyDamage(damageTable[this.opponent.animIndex][5]);
                } else if (!this.opponent.active && this.frameStep == 5 && this.tickCount == 0) {
                    GameCore.playEvent(19);
                    this.applyDamage(damageTable[this.opponent.animIndex][3]);
                }

                if (this.isLastFrame()) {
                    if (this.animation != 69 && this.animation != 260) {
                        this.setAnimation(75, true);
                    } else {
                        this.setAnimation(74, true);
                    }

                    this.setAction(14);
                    if (this.type == 2) {
                        this.nextState = 21;
                        delayColumn = 3;
                        return;
                    }
                }
                break;
            case 92:
                // From step 3 with the opponent in front, type 1 with GameCore.current.gauge of at least
                // 51200 while inside the arena starts the sequence (action 18) and resets that
                // gauge.
                if (this.frameStep >= 3 && this.opponentInFront()) {
                    if (this.type == 1 && GameCore.current.gauge >= 51200 && !this.isOutsideArena()) {
                        this.setAction(18);
                        this.opponent.setAction(56);
                        GameCore.current.gauge = GameCore.toFixed(0, 0L);
                        return;
                    }
                    // A wrestler that is not outsideRing, against an opponent not in 97 or 120, goes
                    // to the struggle (action 2) and resets grappleCount.
                    if (!this.outsideRing && this.opponent.action != 97 && this.opponent.action != 120) {
                        this.setAction(2);
                        grappleCount = 0;
                        GameCore.playEvent(17);
                        return;
                    }
                    // Otherwise a grapple starts. grappleCount only counts grapples not started
                    // against 97, 89 or 120.
                    this.setAction(1);
                    this.opponent.setAction(56);
                    this.clearVelocity();
                    this.opponent.clearVelocity();
                    this.opponent.nextState = 20;
                    if (this.opponent.action != 97 && this.opponent.action != 89 && this.opponent.action != 120) {
                        grappleCount++;
                    }

                    this.chooseGridRow();
                    // chooseGridRow runs first because moveFrames is indexed by gridRow right
                    // after.
                    this.setAnimation(moveFrames[gridRow][0], false);
                    this.opponent.setAnimation(moveFrames[gridRow][1], false);
                    // Both positions are saved into pathStart, and the timeout in tickState
                    // restores them from there. The opponent is then moved onto this wrestler. The
                    // save is skipped when either axis already matches.
                    if (this.opponent.position[0] != this.position[0] && this.opponent.position[1] != this.position[1]) {
                        this.pathStart[0] = this.position[0];
                        this.pathStart[1] = this.position[1];
                        this.pathStart[2] = this.position[2];
                        this.opponent.pathStart[0] = this.opponent.position[0];
                        this.opponent.pathStart[1] = this.opponent.position[1];
                        this.opponent.pathStart[2] = this.opponent.position[2];
                        this.opponent.setPosFromArray(this.position);
                    }

                    Sprite.setupShadow(this);
                    if ((this.flipFlags & 1) != 0) {
                        this.opponent.flipFlags |= 1;
                    } else {
                        this.opponent.flipFlags &= ~1;
                    }

                    GameCore.playEvent(17);
                    return;
                }
                // The attempt ends when the animation finishes or the opponent is no longer in
                // front.
                if (!this.isLastFrame() && this.opponentInFront()) {
                    break;
                }
                this.setAction(0);
                return;
            case 93:
                if (this.isLastFrame()) {
                    Sprite.hideShadow();
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        this.decideTactic();
                    }

                    flipPending = true;
                    return;
                }
                break;
            case 94:
                if (this.isLastFrame()) {
                    if ((this.flipFlags & 1) == 0) {
                        this.position[0] += 10240;
                        this.position[1] += 10240;
                    } else {
                        this.position[0] -= 10240;
                        this.position[1] -= 10240;
                    }

                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 95:
                // The opponent is set to 96 on every tick of step 3.
                if (this.frameStep == 3) {
                    this.opponent.setAction(96);
                    return;
                }
                if (this.isLastFrame()) {
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 97:
                this.clearVelocity();
                // Ends 200 ms after the shared pauseStartTime.
                if (System.currentTimeMillis() - pauseStartTime > 200L) {
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 98:
            case 99: {
                // The two are pushed apart by 1024 per tick until the animation ends.
                int[] direction = new int[3];
                GameCore.vectorDiff(this.position, this.opponent.position, direction);
                GameCore.normalize(direction);
                GameCore.scaleVector(1024, direction);
                GameCore.add(this.position, direction, this.position);
                if (this.isLastFrame()) {
                    lastRecoveryTime = System.currentTimeMillis();
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            }
            case 100:
                if (this.animation == 134 && this.isLastFrame()) {
                    // At the end of 134 both stand 51200 along the diagonal, with the sign from
                    // facingSide. The move row is then applied, the receiver enters 85, and this
                    // wrestler becomes 84 by direct assignment.
                    int shift = this.facingSide == 0 ? -51200 : 51200;
                    this.position[0] += shift;
                    this.position[1] += shift;
                    this.opponent.position[0] = this.position[0];
                    this.opponent.position[1] = this.position[1];
                    GameCore.cameraShiftX = 0;
                    this.setAnimation(GameCore.moveData[GameCore.moveIndex[currentMove]], false);
                    this.opponent.setAnimation(GameCore.moveData[GameCore.moveIndex[currentMove] + 1], false);
                    delayColumn = lookupDelayColumn(GameCore.moveData[GameCore.moveIndex[currentMove]]);
                    this.opponent.applyDamage(GameCore.moveData[GameCore.moveIndex[currentMove] + 2]);
                    moveFlags = GameCore.moveData[GameCore.moveIndex[currentMove] + 6];
                    this.opponent.setAction(85);
                    this.addGauge(GameCore.moveData[GameCore.moveIndex[currentMove] + 7]);
                    this.action = 84;
                    return;
                }
                break;
            case 101:
                return;
            case 102:
                if (this.isLastFrame()) {
                    this.nextState = 21;
                    this.setAction(14);
                    this.setAnimation(74, false);
                    if (this.facingSide == 0) {
                        this.position[0] += 20480;
                        this.position[1] += 20480;
                        this.flipFlags |= 1;
                        return;
                    }
                    this.position[0] -= 20480;
                    this.position[1] -= 20480;
                    this.flipFlags &= ~1;
                    return;
                }
                break;
            case 103:
                if (this.frameStep == 3) {
                    this.opponent.setAnimation(69, false);
                    this.opponent.frameStep = 1;
                }

                if (this.frameStep == 2) {
                    this.opponent.applyDamage(damageTable[this.animIndex][3]);
                }

                if (this.isLastFrame()) {
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 104:
                if (this.isLastFrame() && this.animation == 69) {
                    this.setAnimation(74, false);
                    this.setAction(14);
                    if (this.type == 2) {
                        this.nextState = 21;
                        delayColumn = 3;
                        return;
                    }
                }
                break;
            case 105:
                if (!this.isLastFrame()) {
                    this.position[0] += offsetVector[0];
                    this.position[1] += offsetVector[1];
                    this.position[2] += offsetVector[2];
                    return;
                }
                this.setAnimation(74, false);
                this.setAction(14);
                return;
            case 106:
                if (!this.isLastFrame()) {
                    this.position[0] -= offsetVector[0];
                    this.position[1] -= offsetVector[1];
                    this.position[2] -= offsetVector[2];
                    return;
                }
                this.setAnimation(74, false);
                this.setAction(14);
                return;
            case 110:
                // The flip is skipped while nextState is 36, the value case 111 gives a bounced
                // opponent.
                if (this.isLastFrame() && this.nextState != 36) {
                    if ((this.flipFlags & 1) == 0) {
                        this.flipFlags |= 1;
                    } else {
                        this.flipFlags &= ~1;
                    }

                    this.setAction(0);
                    return;
                }
                break;
            case 111:
                if (this.isLastFrame()) {
                    // Diagonal directions 2 and 8 are replaced by a random axis (5 or 6, 7 or 9)
                    // before any velocity is set.
                    if (this.type == 1) {
                        if (this.moveDirection == 2) {
                            this.moveDirection = GameCore.nextRandom(99) < 50 ? 5 : 6;
                        }

                        if (this.moveDirection == 8) {
                            this.moveDirection = GameCore.nextRandom(99) < 50 ? 7 : 9;
                        }

                        switch (this.moveDirection) {
                            case 2:
                                this.opponent.moveDirection = 8;
                                this.opponent.velocity[0] = (int) ((long) GameCore.cos(225) * this.baseSpeed >> 10);
                                this.opponent.velocity[1] = (int) ((long) GameCore.cos(-135) * this.baseSpeed >> 10);
                                break;
                            case 5:
                                this.opponent.moveDirection = 9;
                                this.opponent.velocity[1] = -this.baseSpeed;
                                this.opponent.velocity[0] = 0;
                                break;
                            case 6:
                                this.opponent.moveDirection = 7;
                                this.opponent.velocity[1] = 0;
                                this.opponent.velocity[0] = -this.baseSpeed;
                                break;
                            case 7:
                                this.opponent.moveDirection = 6;
                                this.opponent.velocity[1] = 0;
                                this.opponent.velocity[0] = this.baseSpeed;
                                break;
                            case 8:
                                this.opponent.moveDirection = 2;
                                this.opponent.velocity[0] = (int) ((long) GameCore.cos(45) * this.baseSpeed >> 10);
                                this.opponent.velocity[1] = (int) ((long) GameCore.cos(45) * this.baseSpeed >> 10);
                                break;
                            case 9:
                                this.opponent.moveDirection = 5;
                                this.opponent.velocity[1] = this.baseSpeed;
                                this.opponent.velocity[0] = 0;
                                break;
                            default:
                                break;
                        }

                        this.opponent.idle();
                        this.opponent.needsPlan = false;
                        this.opponent.nextState = 36;
                        this.opponent.canCollide = true;
                        this.opponent.setAction(13);
                    } else {
                        if (this.moveDirection == 2) {
                            this.moveDirection = GameCore.nextRandom(99) < 50 ? 5 : 6;
                        }

                        if (this.moveDirection == 8) {
                            this.moveDirection = GameCore.nextRandom(99) < 50 ? 7 : 9;
                        }
                    }

                    switch (this.moveDirection) {
                        case 2:
                            this.opponent.moveDirection = 8;
                            this.velocity[0] = (int) ((long) GameCore.cos(45) * this.baseSpeed >> 10);
                            this.velocity[1] = (int) ((long) GameCore.cos(45) * this.baseSpeed >> 10);
                            this.velocity[2] = 0;
                            break;
                        case 5:
                            this.opponent.moveDirection = 9;
                            this.velocity[1] = this.baseSpeed;
                            this.velocity[0] = 0;
                            break;
                        case 6:
                            this.opponent.moveDirection = 7;
                            this.velocity[1] = 0;
                            this.velocity[0] = this.baseSpeed;
                            break;
                        case 7:
                            this.opponent.moveDirection = 6;
                            this.velocity[1] = 0;
                            this.velocity[0] = -this.baseSpeed;
                            break;
                        case 8:
                            this.opponent.moveDirection = 2;
                            this.velocity[0] = (int) ((long) GameCore.cos(225) * this.baseSpeed >> 10);
                            this.velocity[1] = (int) ((long) GameCore.cos(-135) * this.baseSpeed >> 10);
                            this.velocity[2] = 0;
                            break;
                        case 9:
                            this.opponent.moveDirection = 5;
                            this.velocity[1] = -this.baseSpeed;
                            this.velocity[0] = 0;
                            break;
                        default:
                            break;
                    }

                    // After the switch, the opponent's velocity is set to the negation of this
                    // one, so the two move apart.
                    this.canCollide = true;
                    this.setAction(13);
                    this.opponent.velocity[0] = -this.velocity[0];
                    this.opponent.velocity[1] = -this.velocity[1];
                    this.opponent.canCollide = true;
                    this.opponent.setAction(13);
                    return;
                }
                break;
            case 114:
                if (this.isLastFrame()) {
                    if (this.type == 2) {
                        // Type 2 with ringZone 5 moves on to nextState 43 while still in action
                        // 114.
                        if (this.ringZone == 5) {
                            this.nextState = 43;
                            this.aiStep = 0;
                            this.pendingState = 4;
                            return;
                        }
                        this.nextState = 0;
                        this.needsPlan = true;
                        this.setAction(0);
                        return;
                    }
                    this.setAction(0);
                    return;
                }
                break;
            case 115:
                if (this.frameStep == 5) {
                    this.opponent.applyDamage(damageTable[this.animIndex][2]);
                }

                if (this.isLastFrame()) {
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        this.decideTactic();
                    }

                    // Directions 2, 5 and 6 step +51200 on both axes; 7, 8 and 9 step -51200.
                    switch (this.moveDirection) {
                        case 2:
                        case 5:
                        case 6:
                            this.position[0] += 51200;
                            this.position[1] += 51200;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            this.position[0] -= 51200;
                            this.position[1] -= 51200;
                            break;
                        default:
                            break;
                    }

                    this.screenPos = GameCore.toScreen(this.position);
                    return;
                }
                break;
            case 116:
                if ((this.frameStep == 5 || this.frameStep == 2) && this.tickCount == 0) {
                    GameCore.playEvent(23);
                }

                if (this.isLastFrame()) {
                    // Directions 2, 5 and 6 set the flip bit; 7, 8 and 9 toggle it. The offsets
                    // are 38912 and 40960.
                    switch (this.opponent.moveDirection) {
                        case 2:
                        case 5:
                        case 6:
                            this.position[0] += 38912;
                            this.position[1] += 40960;
                            this.flipFlags |= 1;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            this.position[0] -= 38912;
                            this.position[1] -= 40960;
                            this.flipFlags ^= 1;
                            break;
                        default:
                            break;
                    }

                    delayColumn = 3;
                    this.setAction(14);
                    this.setAnimation(82, false);
                    return;
                }
                break;
            case 117:
                if (this.facingSide == 1) {
                    this.flipFlags |= 1;
                    this.opponent.flipFlags |= 1;
                } else {
                    this.flipFlags &= ~1;
                    this.opponent.flipFlags &= ~1;
                }

                // moveFrames columns 0 and 2 are this wrestler's intro and loop; case 118 uses 1
                // and 3 for the opponent. The loop alternates with loopAnimation while loopsLeft > 0 and ends
                // in 119 at 0.
                if (this.animation == moveFrames[gridRow][0] && this.isLastFrame()) {
                    this.setAnimation(moveFrames[gridRow][2], false);
                    return;
                }
                if (this.animation == moveFrames[gridRow][2] && this.isLastFrame() && loopsLeft > 0) {
                    this.setAnimation(loopAnimation, false);
                    return;
                }
                if (this.animation == loopAnimation && this.isLastFrame() && loopsLeft > 0) {
                    this.setAnimation(moveFrames[gridRow][2], false);
                    this.nextState = 3;
                    return;
                }
                if (loopsLeft == 0 && this.isLastFrame()) {
                    this.setAction(119);
                    return;
                }
                break;
            case 118:
                if (this.animation == moveFrames[gridRow][1] && this.isLastFrame()) {
                    this.setAnimation(moveFrames[gridRow][3], false);
                    return;
                }
                if (this.animation == moveFrames[gridRow][3] && this.isLastFrame() && loopsLeft > 0) {
                    // loopsLeft is only decremented here, once per opponent loop.
                    loopsLeft--;
                    this.setAnimation(opponentLoopAnimation, false);
                    return;
                }
                if (this.animation == opponentLoopAnimation && this.isLastFrame() && loopsLeft > 0) {
                    this.setAnimation(moveFrames[gridRow][3], false);
                    this.nextState = 3;
                    return;
                }
                break;
            case 120:
                this.clearVelocity();
                // Resetting animEndTime to 0 makes case 20 treat the next hit as a fresh stun.
                if (System.currentTimeMillis() > this.animEndTime) {
                    this.setAction(0);
                    this.animEndTime = 0L;
                    this.isDamaged = false;
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 121:
                GameCore.stopCount();
                this.clearVelocity();
                return;
            case 122:
                if (this.animation == 51 && this.isLastFrame()) {
                    this.setAction(0);
                    return;
                }
                break;
            case 123:
                if (this.animation == 89 && this.isLastFrame()) {
                    this.setAnimation(0, true);
                }

                if (this.opponent.moveDirection != 5 && this.opponent.moveDirection != 6) {
                    if (this.opponent.moveDirection == 7 || this.opponent.moveDirection == 7) {
                        this.flipFlags |= 1;
                    }
                } else {
                    this.flipFlags |= 1;
                }

                this.clearVelocity();
                return;
            case 124:
                if (this.isLastFrame()) {
                    // Directions 2 and 8 become 6 and 9 here. Speed is 1.5 times baseSpeed: 4096
                    // gives 6144. Java division truncates toward zero, so the negative velocities
                    // have the same magnitude.
                    if (this.moveDirection == 2) {
                        this.moveDirection = 6;
                    }

                    if (this.moveDirection == 8) {
                        this.moveDirection = 9;
                    }

                    switch (this.moveDirection) {
                        case 2:
                            this.opponent.moveDirection = 8;
                            this.velocity[0] = GameCore.mulFixed(GameCore.cos(45), this.baseSpeed * 3 / 2);
                            this.velocity[1] = GameCore.mulFixed(GameCore.cos(45), this.baseSpeed * 3 / 2);
                            this.velocity[2] = 0;
                            break;
                        case 5:
                            this.opponent.moveDirection = 9;
                            this.velocity[1] = this.baseSpeed * 3 / 2;
                            this.velocity[0] = 0;
                            break;
                        case 6:
                            this.opponent.moveDirection = 7;
                            this.velocity[1] = 0;
                            this.velocity[0] = this.baseSpeed * 3 / 2;
                            break;
                        case 7:
                            this.opponent.moveDirection = 6;
                            this.velocity[1] = 0;
                            this.velocity[0] = -this.baseSpeed * 3 / 2;
                            break;
                        case 8:
                            this.opponent.moveDirection = 2;
                            this.velocity[0] = GameCore.mulFixed(GameCore.cos(225), this.baseSpeed * 3 / 2);
                            this.velocity[1] = GameCore.mulFixed(GameCore.cos(-135), this.baseSpeed * 3 / 2);
                            this.velocity[2] = 0;
                            break;
                        case 9:
                            this.opponent.moveDirection = 5;
                            this.velocity[1] = -this.baseSpeed * 3 / 2;
                            this.velocity[0] = 0;
                            break;
                        default:
                            break;
                    }

                    this.canCollide = true;
                    this.setAction(13);
                    return;
                }
                break;
            case 125:
                // The end of frame 257 closes the grab window and availability for both wrestlers.
                if (this.animation == 257 && this.isLastFrame()) {
                    this.setAction(0);
                    GameCore.playEvent(24);
                    GameCore.vibrate(6);
                    GameCore.grabWindow = false;
                    GameCore.grabAvailable = false;
                    return;
                }
                break;
            case 126:
                if (this.animation == 258 && this.isLastFrame()) {
                    this.setAnimation(82, false);
                    if ((this.opponent.flipFlags & 1) == 0) {
                        this.flipFlags &= ~1;
                    } else {
                        this.flipFlags |= 1;
                    }

                    if (this.type == 2) {
                        this.nextState = 20;
                    }

                    // The step of 12288 is chosen by the flip bit copied from the opponent,
                    // followed by fixed damage of 25600.
                    if ((this.flipFlags & 1) == 0) {
                        this.position[0] -= 12288;
                        this.position[1] -= 12288;
                    } else {
                        this.position[0] += 12288;
                        this.position[1] += 12288;
                    }

                    GameCore.grabWindow = false;
                    GameCore.grabAvailable = false;
                    GameCore.redrawNeeded = true;
                    GameCore.inputLock = 0;
                    this.applyDamage(25600);
                    this.setAction(14);
                    GameCore.setFlag(16, false);
                    return;
                }
                break;
            case 127:
                if (this.isLastFrame()) {
                    this.setAction(9);
                    return;
                }
                break;
            case 128:
                if (this.animation == 265 && this.isLastFrame()) {
                    this.setAnimation(0, true);
                    return;
                }

                // Returns to action 0 as soon as the target slot is no longer inactive.
                if (!GameCore.sprites[this.targetIndex2].inactive) {
                    this.setAction(0);
                }
                break;
            default:
                break;
        }
    }

    private void readLockupKeys() {
        // Checks run in this order and the first match wins, so the 16388 input overrides the
        // directional ones. Every branch except the fourth clears holdStartTime to -1.
        if (GameCore.hasInput(16388)) {
            chosenMove = 0;
            holdStartTime = -1L;
            GameCore.moveLabel = "SUPLEX";
            return;
        }
        // The same two inputs map to chosenMove 1 or chosenMove 2 depending on facingSide. While facingSide
        // is still -1, neither of these two branches can fire.
        if ((GameCore.hasInput(32784) && facingSide == 0) || (GameCore.hasInput(65600) && facingSide == 1)) {
            chosenMove = 1;
            holdStartTime = -1L;
            return;
        }
        if ((GameCore.hasInput(65600) && facingSide == 0) || (GameCore.hasInput(32784) && facingSide == 1)) {
            chosenMove = 2;
            holdStartTime = -1L;
            return;
        }
        // Both wrestlers must be inside the ring, and opponent must not be null.
        if (GameCore.hasInput(1) && !outsideRing && !opponent.outsideRing) {
            setAction(110);
            lungeBlocked = true;
            opponent.setAction(111);
            opponent.pinned = true;
            Sprite.hideShadow();
            GameCore.frozen = false;
            holdStartTime = -1L;
            chosenMove = -1;
        }
    }

    /**
     * Mode 0 clears bit 0 of flipFlags on both sprites, and mode 1 sets it. Any other mode leaves
     * both unchanged.
     */
    private void setBothMirrored(int mode) {
        switch (mode) {
        case 0:
            opponent.flipFlags &= -2;
            super.flipFlags &= -2;
            return;
        case 1:
            opponent.flipFlags |= 1;
            super.flipFlags |= 1;
            break;
        default:
            break;
        }
    }

    private void updateGrappleMoves() {
        // The input swaps each base animation for its alternate: 149 to 146, 155 to 158, 164 to
        // 167 and 173 to 176. Frame 140 ignores the input.
        if (GameCore.hasInput(262176) && super.animation != 140) {
            switch (super.animation) {
            case 149:
                setAnimation(146, false);
                opponent.setAnimation(147, false);
                break;

            case 155:
                setAnimation(158, false);
                opponent.setAnimation(159, false);
                break;

            case 164:
                setAnimation(167, false);
                opponent.setAnimation(168, false);
                break;

            case 173:
                setAnimation(176, false);
                opponent.setAnimation(177, false);
                break;

            default:
                break;
            }
        }
        if (isLastFrame()) {
            // A match in column 0 of the gridRow entry takes its follow-ups from columns 2 and 3.
            // It returns before damage is applied and before holdStrikes counts.
            if (super.animation == moveFrames[gridRow][0]) {
                setAnimation(moveFrames[gridRow][2], true);
                opponent.setAnimation(moveFrames[gridRow][3], true);
                return;
            }
            // On completion, each alternate returns to its base animation. Damage then applies for
            // every finished animation, including ones not listed here.
            switch (super.animation) {
            case 146:
                setAnimation(149, false);
                opponent.setAnimation(150, false);
                break;

            case 158:
                setAnimation(155, false);
                opponent.setAnimation(156, false);
                break;

            case 167:
                setAnimation(164, false);
                opponent.setAnimation(165, false);
                break;

            case 176:
                setAnimation(173, false);
                opponent.setAnimation(174, false);
                break;

            default:
                break;
            }
            opponent.applyDamage(damageTable[animIndex][4]);
            // Counting starts from the shared holdStrikes, so from 0 the fourth completed animation
            // ends the hold.
            if (++holdStrikes > 3) {
                setAction(98);
                opponent.setAction(99);
            }
        }
    }

    private void runStageScript() {
        if (GameCore.hasInput(4096)) {
            GameCore.roundOver = true;
            stepTicks = 0L;
            tutorialStep = 0;
            return;
        }
        // Stage 0 sets stageDone at the end of its cycle and moves to stage 1. Stage 1 sets it again
        // when it finishes, and the round ends. tutorialStage above 1 never enters here.
        if (stageDone && tutorialStage <= 1) {
            stageDone = false;
            if (tutorialStage == 1) {
                GameCore.roundOver = true;
                stepTicks = 0L;
                tutorialStep = 0;
                ticksPerStep = 20;
                return;
            }
            tutorialStage++;
            stepTicks = 0L;
            tutorialStep = 0;
            // The two hands are placed at x 160 and x 240 with opposite facing bits.
            GameCore.leftHand.position = GameCore.makeVector(GameCore.stageX + 160, GameCore.stageY + 106 + 40);
            GameCore.leftHand.setPosFixed(GameCore.leftHand.position[0], GameCore.leftHand.position[1], GameCore.leftHand.position[2]);
            GameCore.leftHand.setAnimation(0, true);
            GameCore.leftHand.flipFlags |= 1;
            GameCore.rightHand.position = GameCore.makeVector(GameCore.stageX + 240, GameCore.stageY + 106 + 40);
            GameCore.rightHand.setPosFixed(GameCore.rightHand.position[0], GameCore.rightHand.position[1], GameCore.rightHand.position[2]);
            GameCore.rightHand.setAnimation(0, true);
            GameCore.rightHand.flipFlags &= -2;
            GameCore.rightHand.visible = true;
            GameCore.rightHand.dirty = true;
            Sprite.hideShadow();
            GameCore.partner.setAnimation(0, false);
            ticksPerStep = 20;
            GameCore.roundSeconds = 290;
            GameCore.resetRound();
        }
        // This lookup runs after any stage switch above, so a fresh stage 1 reads column 0.
        // hintTable needs a row for each tutorialStage value and enough columns for tutorialStep,
        // which reaches 4 in stage 0 and 8 in stage 1.
        GameCore.hintId = GameCore.hintTable[tutorialStage][tutorialStep];
        switch (tutorialStage) {
        case 0:
            GameCore.rightHand.visible = false;
            stageSteps = 5;
            ticksPerStep = 20;
            // ticksPerStep is reset to 20 every tick, so each step lasts 21 calls: 20 calls raise
            // stepTicks from 0 to 20, and the 21st advances tutorialStep.
            if (stepTicks < ticksPerStep) {
                stepTicks++;
            } else {
                ticksPerStep = 20;
                // The pre-increment writes tutorialStep before the modulo result replaces it, so 4
                // becomes 5 % 5 = 0. Wrapping to 0 sets stageDone, and the next call moves the script
                // to stage 1.
                tutorialStep = ++tutorialStep % stageSteps;
                stepTicks = 0L;
                if (tutorialStep == 0) {
                    stageDone = true;
                }
            }
            if (GameCore.partner.animation != tutorialStep + 6 && GameCore.partner.animation != tutorialStep) {
                GameCore.partner.setAnimation(tutorialStep, false);
            }
            if (GameCore.partner.isLastFrame()) {
                GameCore.partner.setAnimation(tutorialStep + 6, true);
            }
            if (tutorialStep == 0) {
                setAnimation(0, true);
            } else if (tutorialStep == 1) {
                if (super.animation != 3) {
                    setAnimation(3, true);
                }
            } else if (tutorialStep == 2) {
                if (super.animation != 4) {
                    setAnimation(4, true);
                }
            } else if (tutorialStep == 3) {
                if (super.animation != 62) {
                    setAnimation(62, true);
                }
            } else if (tutorialStep == 4 && super.animation != 61) {
                setAnimation(61, true);
            }
            break;

        case 1:
            ticksPerStep = 20;
            GameCore.rightHand.dirty = true;
            // stepTicks is not cleared when it reaches 20, so this opening hold in step 0 runs
            // only once. The counter is reused only after step 7 resets it, to time the final hold
            // in step 8.
            if (stepTicks < ticksPerStep) {
                stepTicks++;
                if (tutorialStep == 0) {
                    GameCore.partner.setAnimation(0, true);
                    // The hands are placed symmetrically, 26 units either side of x 160.
                    GameCore.leftHand.position = GameCore.makeVector((GameCore.stageX + 160) - 26, GameCore.stageY + 106 + 40);
                    GameCore.leftHand.setPosFixed(GameCore.leftHand.position[0], GameCore.leftHand.position[1], GameCore.leftHand.position[2]);
                    GameCore.rightHand.position = GameCore.makeVector(GameCore.stageX + 160 + 26, GameCore.stageY + 106 + 40);
                    GameCore.rightHand.setPosFixed(GameCore.rightHand.position[0], GameCore.rightHand.position[1], GameCore.rightHand.position[2]);
                    setAnimation(0, true);
                    GameCore.rightHand.setAnimation(0, true);
                    // The early return also skips sortLayer at the end of the method for these 20
                    // ticks.
                    return;
                }
            } else if (tutorialStep == 8) {
                tutorialStep = 0;
                stageDone = true;
                Sprite.hideShadow();
            }
            if (tutorialStep == 0) {
                tutorialStep = 1;
                break;
            }
            if (tutorialStep == 1) {
                GameCore.partner.setAnimation(16, false);
                setAnimation(50, false);
                // The cue checks tickCount == 0 so it plays once, on the first tick of that step.
                // Steps 1 to 3 use the same frameStep values as checkSpecialReady, so the sound
                // and the reach check fire on the same tick.
                if (super.frameStep == 4 && super.tickCount == 0) {
                    GameCore.playEvent(19);
                }
                if (super.frameStep == 3) {
                    GameCore.rightHand.setAnimation(51, false);
                }
                // Each strike step waits for the rightHand reaction animation to finish before it
                // moves to the next step and resets the partner.
                if (GameCore.rightHand.animation == 51 && GameCore.rightHand.isLastFrame()) {
                    tutorialStep = 2;
                    GameCore.partner.setAnimation(0, false);
                }
                break;
            }
            if (tutorialStep == 2) {
                GameCore.partner.setAnimation(16, false);
                setAnimation(54, false);
                if (super.frameStep == 3 && super.tickCount == 0) {
                    GameCore.playEvent(20);
                }
                if (super.frameStep == 4) {
                    GameCore.rightHand.setAnimation(55, false);
                }
                if (GameCore.rightHand.animation == 55 && GameCore.rightHand.isLastFrame()) {
                    tutorialStep = 3;
                    GameCore.partner.setAnimation(0, false);
                }
                break;
            }
            if (tutorialStep == 3) {
                GameCore.partner.setAnimation(16, false);
                setAnimation(52, false);
                if (super.frameStep == 7 && super.tickCount == 0) {
                    GameCore.playEvent(19);
                }
                if (super.frameStep == 7) {
                    GameCore.rightHand.setAnimation(53, false);
                }
                if (GameCore.rightHand.animation == 53 && GameCore.rightHand.isLastFrame()) {
                    setAnimation(0, true);
                    GameCore.rightHand.setAnimation(46, false);
                    tutorialStep = 4;
                }
                break;
            }
            if (tutorialStep == 4) {
                if (GameCore.rightHand.animation == 46) {
                    if (GameCore.rightHand.isLastFrame()) {
                        GameCore.rightHand.setAnimation(0, true);
                    } else {
                        if (super.frameStep < 3) {
                            return;
                        }
                        GameCore.partner.setAnimation(12, false);
                        setAnimation(64, false);
                        GameCore.leftHand.position = GameCore.makeVector(GameCore.stageX + 160 - 13, GameCore.stageY + 106 + 40);
                        GameCore.leftHand.setPosFixed(GameCore.leftHand.position[0], GameCore.leftHand.position[1], GameCore.leftHand.position[2]);
                        if (super.frameStep == 3) {
                            Sprite.hideShadow();
                            super.locked = false;
                            opponent.locked = true;
                        }
                    }
                }
                // Step 4 stays here until animation 64 has finished. Only then does the 152/153
                // exchange start.
                if (super.animation == 64 && !isLastFrame()) {
                    return;
                }
                GameCore.aimSprite.setAnimation(14, true);
                GameCore.rightHand.flipFlags |= 1;
                // The animation guard makes this block run once per step. Without it, the
                // animation, cue and layer removal would restart every tick. Steps 5 to 7 use the
                // same guard.
                if (super.animation != 152) {
                    setAnimation(152, false);
                    GameCore.playEvent(17);
                    Sprite.hideShadow();
                    Sprite.setupShadow(this);
                    super.locked = false;
                    opponent.locked = true;
                }
                GameCore.rightHand.setAnimation(153, false);
                GameCore.rightHand.position = GameCore.makeVector((GameCore.stageX + 160) - 20, GameCore.stageY + 106 + 40 + 1);
                GameCore.rightHand.setPosFixed(GameCore.rightHand.position[0], GameCore.rightHand.position[1], GameCore.rightHand.position[2]);
                if (GameCore.rightHand.animation == 153 && GameCore.rightHand.isLastFrame()) {
                    tutorialStep = 5;
                    GameCore.partner.setAnimation(0, false);
                }
                break;
            }
            if (tutorialStep == 5) {
                if (super.animation != 155) {
                    setAnimation(155, false);
                    Sprite.hideShadow();
                    Sprite.setupShadow(this);
                    super.locked = false;
                    opponent.locked = true;
                }
                GameCore.rightHand.setAnimation(156, false);
                if (GameCore.rightHand.animation != 0 && GameCore.rightHand.isLastFrame()) {
                    tutorialStep = 6;
                    GameCore.aimSprite.setAnimation(-1, true);
                }
                break;
            }
            if (tutorialStep == 6) {
                GameCore.partner.setAnimation(12, false);
                GameCore.leftHand.flipFlags &= -2;
                if (super.animation != 182) {
                    setAnimation(182, false);
                    Sprite.hideShadow();
                    Sprite.setupShadow(this);
                    super.locked = false;
                    opponent.locked = true;
                }
                GameCore.rightHand.setAnimation(183, false);
                if (GameCore.rightHand.animation == 183 && GameCore.rightHand.frameStep == 12) {
                    GameCore.playEvent(23);
                }
                if (GameCore.rightHand.animation != 0 && GameCore.rightHand.isLastFrame()) {
                    tutorialStep = 7;
                    Sprite.hideShadow();
                    setAnimation(0, false);
                    GameCore.partner.setAnimation(22, true);
                }
                break;
            }
            if (tutorialStep == 7) {
                if (GameCore.partner.animation != 22) {
                    GameCore.partner.setAnimation(22, true);
                }
                if (super.animation != 108) {
                    setAnimation(108, false);
                    Sprite.hideShadow();
                    Sprite.setupShadow(this);
                    super.locked = false;
                    opponent.locked = true;
                }
                GameCore.rightHand.flipFlags |= 1;
                GameCore.rightHand.setAnimation(109, false);
                // Step 7 ends on this sprite's last frame, not the hand's. Clearing stepTicks
                // restarts the 20-tick counter for step 8.
                if (isLastFrame()) {
                    tutorialStep = 8;
                    stepTicks = 0L;
                    ticksPerStep = 20;
                }
                break;
            }
            if (tutorialStep == 8) {
                if (GameCore.partner.animation != 22) {
                    GameCore.partner.setAnimation(22, true);
                }
                setAnimation(114, true);
                GameCore.rightHand.setAnimation(115, true);
            }
            break;

        default:
            break;
        }
        // Runs on every path except the early returns.
        Sprite.sortLayer(1);
    }

    private void syncCarriedSprite() {
        // While the linked sprite is inactive, the link is kept but nothing is synced.
        // targetIndex2 must be a valid index whenever active is true.
        if (active && GameCore.sprites[targetIndex2].inactive) {
            return;
        }
        if (active) {
            // While this sprite plays one of these frames, the linked sprite follows it: same
            // facing bit, same position, and a recomputed screen position. Any other frame
            // releases the link.
            if (super.animation == 255 || animation == 0 || animation == 1 || animation == 61 || animation == 60 || animation == 62 || animation == 63
                    || animation == 3 || animation == 4 || animation == 256 || animation == 77 || animation == 76 || animation == 78 || animation == 79
                    || animation == 5 || animation == 7 || animation == 6 || animation == 31 || animation == 32 || animation == 33 || animation == 259
                    || animation == 41 || animation == 42 || animation == 40 || animation == 45 || animation == 43 || animation == 44 || animation == 104
                    || animation == 101 || animation == 103 || animation == 265) {
                if ((super.flipFlags & 1) != 0) {
                    GameCore.sprites[targetIndex2].flipFlags |= 1;
                } else {
                    GameCore.sprites[targetIndex2].flipFlags &= -2;
                }
                GameCore.sprites[targetIndex2].position[0] = position[0];
                GameCore.sprites[targetIndex2].position[1] = position[1];
                GameCore.sprites[targetIndex2].position[2] = position[2];
                GameCore.sprites[targetIndex2].screenPos = GameCore.toScreen(GameCore.sprites[targetIndex2].position);
                return;
            }
            // The release must run before targetIndex2 is cleared, because notifyPartner
            // indexes with it.
            notifyPartner(3);
            targetIndex2 = -1;
            active = false;
        }
    }

    public final void resolveCounter() {
        pickupInReach = false;
        super.skipDraw = false;
        if (itemOutsideRing) {
            Sprite.removeFromLayer(1, this);
            // Chooses layer 0 or layer 2 by comparing the first two coordinates.
            if (position[0] < position[1]) {
                Sprite.addToLayer(0, this);
            } else {
                Sprite.addToLayer(2, this);
            }
        }
    }

    /**
     * Puts the first sprite of hit level 2 within reach into frame 41.
     * tight=true uses the shorter reach (51200), tight=false the longer one (81920).
     */
    private boolean claimNearbyOpponent(boolean tight) {
        // A copy is used so the overrides below never change this sprite's own position.
        int[] reach = new int[3];
        reach[0] = position[0];
        reach[1] = position[1];
        reach[2] = position[2];

        // For these frames the reach point is a fixed spot that depends on the facing bit, not
        // this sprite's position. z is always -40960.
        if (super.animation == 118 || super.animation == 122) {
            reach[2] = -40960;
            if ((super.flipFlags & 1) != 0) {
                reach[1] = -240640;
                reach[0] = position[0];
            } else {
                reach[0] = 240640;
                reach[1] = position[1];
            }
        } else if (super.animation == 119 || super.animation == 123) {
            reach[2] = -40960;
            if ((super.flipFlags & 1) == 0) {
                reach[1] = 235520;
                reach[0] = position[0];
            } else {
                reach[0] = -235520;
                reach[1] = position[1];
            }
        }

        int limit = tight ? 51200 : 81920;
        // Index 0 is skipped. Only the first sprite within reach is claimed, and the limit is
        // inclusive.
        for (int j = 1; j < GameCore.sprites.length; j++) {
            if (GameCore.sprites[j].level != 2) {
                continue;
            }
            // Sprites already in frame 41 are passed over, so a claimed sprite is not restarted
            // and the next one in range can be taken.
            if (GameCore.distanceBetween(GameCore.sprites[j].position, reach) <= limit && GameCore.sprites[j].animation != 41) {
                GameCore.sprites[j].setAnimation(41, false);
                return true;
            }
        }
        return false;
    }

    private void checkSpecialReady() {
        if (!GameCore.hasExtraSprites()) {
            return;
        }

        switch (super.animation) {
        // These frames never check reach.
        case 12:
        case 13:
        case 14:
            return;

        case 15:
        case 16:
        case 17:
            return;

        case 50:
            // Acting only when frameStep matches and tickCount is 0 limits the reach check to one
            // tick per animation.
            if (super.frameStep != 4 || super.tickCount != 0) {
                return;
            }
            claimNearbyOpponent(true);
            return;

        case 52:
            if (super.frameStep != 7 || super.tickCount != 0) {
                return;
            }
            claimNearbyOpponent(true);
            return;

        case 54:
            if (super.frameStep != 3 || super.tickCount != 0) {
                return;
            }
            claimNearbyOpponent(true);
            return;

        case 56:
            if (super.frameStep != 5 || super.tickCount != 0) {
                return;
            }
            boolean hit = claimNearbyOpponent(true);
            if (hit) {
                return;
            }
            break;

        case 256:
            if (super.frameStep != 3 || super.tickCount != 0) {
                return;
            }
            claimNearbyOpponent(true);
            return;

        default:
            break;
        }
    }

    public final void setLevel(int pose) {
        level = pose;
    }

    private void initStance() {
        findById(GameCore.offsets[3], GameCore.offsets[3]);
        this.level = 3;
    }

    private void notifyPartner(int state) {
        // A target claimed into frame 41 at hit level 1 is raised to level 3 while this sprite's
        // animation is still running.
        if (GameCore.sprites[targetIndex2].animation == 41 && !isLastFrame() && GameCore.sprites[targetIndex2].level == 1) {
            GameCore.sprites[targetIndex2].initStance();
        }
        switch (state) {
        case 0:
            // Most cases check the current frame first so that an animation already playing is not
            // restarted each tick.
            if (GameCore.sprites[targetIndex2].animation != 5) {
                GameCore.sprites[targetIndex2].setAnimation(5, false);
            }
            GameCore.sprites[targetIndex2].skipDraw = true;
            break;

        case 2:
            if (GameCore.sprites[targetIndex2].animation != 6 && GameCore.sprites[targetIndex2].animation != 9) {
                GameCore.sprites[targetIndex2].setAnimation(6, false);
            }
            break;

        case 1:
            if (super.animation == 3 && GameCore.sprites[targetIndex2].animation != 13) {
                GameCore.sprites[targetIndex2].setAnimation(13, true);
            } else if (super.animation == 4 && GameCore.sprites[targetIndex2].animation != 14) {
                GameCore.sprites[targetIndex2].setAnimation(14, true);
            } else if (super.animation == 61 && GameCore.sprites[targetIndex2].animation != 16) {
                GameCore.sprites[targetIndex2].setAnimation(16, true);
            } else if (super.animation == 60 && GameCore.sprites[targetIndex2].animation != 15) {
                GameCore.sprites[targetIndex2].setAnimation(15, true);
            } else if (super.animation == 63 && GameCore.sprites[targetIndex2].animation != 18) {
                GameCore.sprites[targetIndex2].setAnimation(18, true);
            } else if (super.animation == 62 && GameCore.sprites[targetIndex2].animation != 17) {
                GameCore.sprites[targetIndex2].setAnimation(17, true);
            }
            break;

        case 3:
            if (GameCore.sprites[targetIndex2].animation != 8) {
                GameCore.sprites[targetIndex2].setAnimation(8, false);
            }
            GameCore.sprites[targetIndex2].skipDraw = false;
            active = false;
            break;

        case 7:
            if (super.animation == 256) {
                GameCore.sprites[targetIndex2].setAnimation(9, false);
            } else if (super.animation == 259) {
                GameCore.sprites[targetIndex2].setAnimation(10, false);
            }
            syncCarriedSprite();
            GameCore.sprites[targetIndex2].skipDraw = false;
            active = false;
            break;

        case 8:
            GameCore.sprites[targetIndex2].setAnimation(0, true);
            break;

        case 4:
            if (super.animation == 76 && GameCore.sprites[targetIndex2].animation != 1) {
                GameCore.sprites[targetIndex2].setAnimation(1, false);
            } else if (super.animation == 77 && GameCore.sprites[targetIndex2].animation != 2) {
                GameCore.sprites[targetIndex2].setAnimation(2, false);
            }
            break;

        case 5:
            if (super.animation == 78 && GameCore.sprites[targetIndex2].animation != 3) {
                GameCore.sprites[targetIndex2].setAnimation(3, false);
            } else if (super.animation == 79 && GameCore.sprites[targetIndex2].animation != 4) {
                GameCore.sprites[targetIndex2].setAnimation(4, false);
            }
            break;

        case 6:
            if (super.animation == 0 && GameCore.sprites[targetIndex2].animation != 11) {
                GameCore.sprites[targetIndex2].setAnimation(11, true);
            }
            if (super.animation == 1 && GameCore.sprites[targetIndex2].animation != 12) {
                GameCore.sprites[targetIndex2].setAnimation(12, true);
            }
            break;

        case 9:
            if (super.animation == 5 && GameCore.sprites[targetIndex2].animation != 20) {
                GameCore.sprites[targetIndex2].setAnimation(20, true);
            } else if (super.animation == 7 && GameCore.sprites[targetIndex2].animation != 21) {
                GameCore.sprites[targetIndex2].setAnimation(21, true);
            } else if (super.animation == 6 && GameCore.sprites[targetIndex2].animation != 19) {
                GameCore.sprites[targetIndex2].setAnimation(19, true);
            }
            break;

        case 10:
            if (super.animation == 31 && GameCore.sprites[targetIndex2].animation != 22) {
                GameCore.sprites[targetIndex2].setAnimation(22, true);
            } else if (super.animation == 32 && GameCore.sprites[targetIndex2].animation != 23) {
                GameCore.sprites[targetIndex2].setAnimation(23, true);
            } else if (super.animation == 33 && GameCore.sprites[targetIndex2].animation != 24) {
                GameCore.sprites[targetIndex2].setAnimation(24, true);
            }
            break;

        case 12:
            if (super.animation == 41) {
                GameCore.sprites[targetIndex2].setAnimation(26, false);
            } else if (super.animation == 42) {
                GameCore.sprites[targetIndex2].setAnimation(27, false);
            } else if (super.animation == 40) {
                GameCore.sprites[targetIndex2].setAnimation(25, false);
            }
            break;

        case 13:
            if (super.animation == 45 && GameCore.sprites[targetIndex2].animation != 29) {
                GameCore.sprites[targetIndex2].setAnimation(29, true);
            } else if (super.animation == 43 && GameCore.sprites[targetIndex2].animation != 30) {
                GameCore.sprites[targetIndex2].setAnimation(30, true);
            } else if (super.animation == 44 && GameCore.sprites[targetIndex2].animation != 28) {
                GameCore.sprites[targetIndex2].setAnimation(28, true);
            }
            break;

        case 14:
            if (super.animation == 104) {
                GameCore.sprites[targetIndex2].setAnimation(32, false);
            } else if (super.animation == 101) {
                GameCore.sprites[targetIndex2].setAnimation(33, false);
            } else if (super.animation == 103) {
                GameCore.sprites[targetIndex2].setAnimation(31, false);
            }
            break;

        case 11:
            if (super.animation == 259 && GameCore.sprites[targetIndex2].animation != 7) {
                GameCore.sprites[targetIndex2].setAnimation(7, true);
            }
            break;

        case 16:
            if (GameCore.sprites[targetIndex2].animation != 41) {
                GameCore.sprites[targetIndex2].setAnimation(41, false);
            }
            break;

        case 17:
            if (GameCore.sprites[targetIndex2].animation != 42) {
                GameCore.sprites[targetIndex2].setAnimation(42, false);
            }
            // States 15 and 17 hand over the opponent reference and mark the target inactive. From
            // then on, syncCarriedSprite no longer moves it.
            GameCore.sprites[targetIndex2].opponent = opponent;
            GameCore.sprites[targetIndex2].inactive = true;
            GameCore.sprites[targetIndex2].skipDraw = false;
            active = false;
            break;

        case 15:
            if (opponent.outsideRing) {
                GameCore.sprites[targetIndex2].itemOutsideRing = true;
            }
            if (super.animation == 264) {
                GameCore.sprites[targetIndex2].setAnimation(34, false);
            } else if (super.animation == 262) {
                GameCore.sprites[targetIndex2].setAnimation(35, false);
            } else if (super.animation == 263) {
                GameCore.sprites[targetIndex2].setAnimation(36, false);
            }
            GameCore.sprites[targetIndex2].opponent = opponent;
            GameCore.sprites[targetIndex2].inactive = true;
            GameCore.sprites[targetIndex2].skipDraw = false;
            active = false;
            break;

		default:
			break;
		}
        // Every state, including unknown ones that fall to default, ends by copying this sprite's
        // facing bit onto the target.
        if ((super.flipFlags & 1) != 0) {
            GameCore.sprites[targetIndex2].flipFlags |= 1;
        } else {
            GameCore.sprites[targetIndex2].flipFlags &= -2;
        }
    }

    /**
     * Runs one AI tick in a fixed order: special movement, facing, forced idle, the aiCooldown
     * timeout, the nextState machine, then velocity and the screen position. screenPos is
     * refreshed only at the end, so facing checks at the start of the next tick see this tick's
     * result.
     */
    private void updateAi()
    {
        if(action == 82 || opponent.animation == 12 || opponent.animation == 14
                || opponent.animation == 13 || opponent.animation == 15
                || opponent.animation == 17 || opponent.animation == 16
                || super.animation == 88)
        {
            if(super.animation == 88)
            {
                // Frame 88 moves by velocity here and again after the state switch, so it moves
                // twice per tick.
                position[0] = position[0] + velocity[0];
                position[1] = position[1] + velocity[1];
            }
        }
        if(!isSpecialAction())
        {
            if(super.screenPos[0] - opponent.screenPos[0] > 0)
                facingSide = 0;
            else
                facingSide = 1;
        }
        // These states run multi-step sequences of their own, so the forced idle skips them rather
        // than cutting them off.
        if(GameCore.flagIdle && nextState != 10 && nextState != 0 && nextState != 9 && nextState != 16 && nextState != 20 && nextState != 8 && nextState != 21 && nextState != 22 && nextState != 24 && nextState != 27 && nextState != 29 && nextState != 30 && nextState != 31 && nextState != 34 && nextState != 35 && nextState != 36)
        {
            idle();
            nextState = 10;
        }
        // An outsideRing fighter's floor is -40960 and everyone else's is 0. The same rule sets
        // position[2] and waypoint heights throughout. aiCooldown counts down only when neither
        // reset fires, so 999 keeps a sequence alive for a long time.
        if(aiCooldown <= 0 && !isBusy() && position[2] <= ((outsideRing) ? -40960 : 0))
        {
            clearVelocity();
            setAction(0);
            nextState = 0;
            needsPlan = true;
        } else
        if(aiCooldown <= 0 && nextState == 19 || outsideRing && canCollide)
        {
            clearVelocity();
            setAction(0);
            nextState = 0;
            needsPlan = true;
        } else
        {
            aiCooldown--;
        }
        switch(nextState)
        {
        case 0:
            // This roll happens at most once every 30 s. It needs |x| and |y| both at least 40960,
            // and a gap over 81920.
            if((System.currentTimeMillis() - lastWanderTime) > 30000L && GameCore.abs(position[0]) >= 40960 && GameCore.abs(position[1]) >= 40960 && ringZone < 5 && opponent.ringZone != 3 && opponent.ringZone != 4 && opponent.action != 8 && opponent.action != 9 && distanceApart > 81920 && GameCore.levelTable[animIndex][10] >= GameCore.nextRandom(99) && action != 72)
            {
                lastWanderTime = System.currentTimeMillis();
                nextState = 37;
                // State 37 reads only the signs of these. States 9, 12 and 19 also write pathStart
                // as scratch.
                pathStart[0] = position[0];
                pathStart[1] = position[1];
                // Caps the corner walk at 200 ticks before the timeout returns to state 0.
                aiCooldown = 200;
            } else
            if(!opponent.outsideRing && opponent.health < 20480 && opponent.isStrikeAction())
            {
                decideTactic();
            } else
            if(needsPlan || aiPlan == -1)
            {
                aiPlan = choosePlan();
                needsPlan = false;
                updateBehavior();
            }
            break;
        case 1:
            if(action == 89)
                setAction(0);
            if(pendingState == 6 && !opponent.isStrikeAction())
                pendingState = 4;
            if((pendingState != 4 && pendingState != 7) || aiTicks <= 25)
            {
                aiTicks++;
                // True when both fighters are outsideRing and lie on opposite sides of the line y =
                // -x. They then switch to the state 31 sequence from its first step (aiStep 0).
                if(outsideRing && opponent.outsideRing && ((-position[0] > position[1] && -opponent.position[0] < opponent.position[1]) || (-position[0] < position[1] && -opponent.position[0] > opponent.position[1])))
                {
                    nextState = 31;
                    aiStep = 0;
                    aiCooldown = 999;
                }
                // If exactly one of the two fighters is outsideRing, the pursuit is abandoned.
                if(outsideRing && !opponent.outsideRing || !outsideRing && opponent.outsideRing)
                {
                    needsPlan = true;
                    nextState = 0;
                }
                if(pendingState == 10 && distanceApart <= 51200 && opponent.action != 87 && opponent.action != 88)
                {
                    setAction(0);
                    nextState = 10;
                    aiTicks = 0;
                } else
                if(opponentInFront() && pendingState == 26 || distanceApart <= 51200 && pendingState == 4 && (GameCore.abs(GameCore.screenRow(position) - GameCore.screenRow(opponent.position)) < 7 || opponent.ringZone == 4))
                {
                    pendingState = pickAttack();
                    aiTicks = 0;
                    nextState = pendingState;
                    pendingState = -1;
                } else
                {
                    int target[] = new int[3];
                    // Both axes use the same test, so the target is the opponent offset by
                    // (+20480, +20480) or (-20480, -20480), never mixed.
                    target[0] = ((opponent.position[0] - position[0]) <= (position[1] - opponent.position[1])) ? (opponent.position[0] + 20480) : (opponent.position[0] - 20480);
                    target[1] = ((opponent.position[0] - position[0]) <= (position[1] - opponent.position[1])) ? (opponent.position[1] + 20480) : (opponent.position[1] - 20480);
                    target[2] = (outsideRing) ? -40960 : 0;
                    trySteer(target, 1024, false);
                    if(pendingState == 6 && distanceApart < 30720)
                    {
                        aiTicks = 0;
                        nextState = pendingState;
                        pendingState = -1;
                    } else
                    if(pendingState == 38 && distanceApart < 51200)
                    {
                        aiTicks = 0;
                        nextState = pendingState;
                        pendingState = -1;
                    }
                }
            } else
            {
                setAction(0);
                clearVelocity();
                nextState = 10;
                needsPlan = true;
                aiTicks = 0;
            }
            break;
        case 3:
            // The else below binds to the range check. Falling back to state 10 happens only on
            // the last frame of animation 64 when out of range.
            if(super.animation == 64 && isLastFrame())
                if(distanceApart <= 35840 && opponentInFront())
                {
                    // Matching playerTwoGaugeLimit sends the fighter to the throw chooser in state 25
                    // instead of a normal grab.
                    if(!outsideRing && gauge == GameCore.playerTwoGaugeLimit)
                    {
                        nextState = 25;
                        loopsLeft = -1;
                    } else
                    if(!outsideRing && opponent.action != 97 && opponent.action != 120)
                    {
                        opponent.setAction(2);
                        grappleCount = 0;
                        GameCore.playEvent(17);
                    } else
                    {
                        setAction(117);
                        opponent.setAction(118);
                        nextState = 3;
                    }
                } else
                {
                    setAction(0);
                    nextState = 10;
                    aiTicks = 0;
                }
            break;
        case 4:
            if(opponent.action != 87 && opponent.action != 88)
            {
                if(opponent.action == 14)
                {
                    if(outsideRing)
                    {
                        needsPlan = false;
                        nextState = 13;
                    } else
                    {
                        decideTactic();
                    }
                } else
                {
                    comboChoice = GameCore.nextRandom(3);
                    // This is a 10% retreat, allowed only when this fighter is not more than 51200
                    // ahead on health (half of the starting 102400).
                    if(GameCore.nextRandom(100) <= 10 && opponent.action != 48 && ((health - opponent.health) <= 51200))
                    {
                        comboChoice = -1;
                        nextState = 19;
                        aiCooldown = 15;
                    } else
                    {
                        opponent.clearVelocity();
                        setAction(41);
                        nextState = 20;
                    }
                }
            } else
            {
                comboChoice = -1;
                nextState = 19;
                aiCooldown = 15;
            }
            break;
        case 6:
            // The else binds to the strike check, and nothing happens while action 54 is playing.
            if(action != 54)
                if(opponent.isStrikeAction() && opponent.animation != 72)
                {
                    // Column 19 of levelTable is the percent chance of taking action 90 instead
                    // of 54. An outsideRing fighter always takes action 90.
                    if(GameCore.nextRandom(99) >= GameCore.levelTable[animIndex][19] && !outsideRing)
                        setAction(54);
                    else
                    {
                        setAction(90);
                        nextState = 20;
                    }
                } else
                {
                    nextState = 4;
                }
            break;
        case 7:
            if(action != 115)
            {
                nextState = 0;
                needsPlan = true;
            }
            break;
        case 8:
            // State 8 runs on modeTicks as a frame counter. On frame 0 it walks to a point 143360
            // - bodyRadius out on the opponent's side, then returns with modeTicks 1.
            if(modeTicks == 0)
            {
                lungeCaught = false;
                if(opponent.position[0] <= 0)
                {
                    goalX = -143360 + bodyRadius;
                    savedMirror = false;
                } else
                {
                    goalX = 143360 - bodyRadius;
                }
                if(opponent.position[1] <= 0)
                    goalY = -143360 + bodyRadius;
                else
                    goalY = 143360 - bodyRadius;
                waypoints[0][0] = goalX;
                waypoints[0][1] = goalY;
                waypointCount = 1;
                waypointIndex = 0;
                nextState = 9;
                pendingState = 8;
                modeTicks++;
            } else
            if(modeTicks == 1)
            {
                if(super.screenPos[0] > opponent.screenPos[0])
                    facingSide = 0;
                else
                    facingSide = 1;
                setAction(8);
                modeTicks++;
            } else
            if(modeTicks < 35)
            {
                modeTicks++;
            } else
            if(modeTicks == 35 && distanceApart >= 122880 || (GameCore.isEnding() || GameCore.isWaiting()) && opponent.outsideRing)
            {
                setAction(72);
                nextState = 20;
                modeTicks = -1;
            } else
            if(modeTicks == 35)
            {
                setAction(10);
                if(opponent.outsideRing)
                {
                    // The fighter follows an outsideRing opponent. Its draw layer moves from 1 to 0 or
                    // 2, depending on which side of y = x the opponent is on.
                    outsideRing = true;
                    Sprite.removeFromLayer(1, this);
                    if(opponent.position[0] < opponent.position[1])
                    {
                        onLayerZero = true;
                        Sprite.addToLayer(0, this);
                    } else
                    {
                        onLayerZero = false;
                        Sprite.addToLayer(2, this);
                    }
                }
                modeTicks++;
            }
            break;
        case 9:
            // The route is dropped once the fighters are within their summed bodyRadius. An outsideRing
            // walker only stops if the opponent is not in action 14.
            if(distanceApart < (bodyRadius + opponent.bodyRadius))
            {
                if(!outsideRing)
                {
                    nextState = 0;
                    needsPlan = true;
                    pendingState = -1;
                    waypointIndex = -1;
                    waypointCount = -1;
                    return;
                }
                if(opponent.action != 14)
                {
                    nextState = 4;
                    pendingState = -1;
                    waypointIndex = -1;
                    waypointCount = -1;
                    return;
                }
            }
            // Route follower: waypoints holds the route, waypointIndex indexes the current one
            // and waypointCount holds the count. A -1 in either means there is no route. When the
            // route ends, control passes to pendingState.
            if(waypointIndex == -1 || waypointCount == -1)
                break;
            // A waypoint counts as reached within 6246 units.
            if(GameCore.distanceBetween(waypoints[waypointIndex], position) <= 6246)
            {
                waypointIndex++;
                if(waypointIndex == waypointCount)
                {
                    waypointIndex = -1;
                    waypointCount = -1;
                    if(pendingState != -1)
                    {
                        // Arriving back for state 8 while the opponent is in action 8 or 9, or has
                        // ringZone 4, idles instead of restarting the sequence.
                        if(pendingState == 8 && (opponent.action == 8 || opponent.action == 9 || opponent.ringZone == 4))
                            idle();
                        else
                            nextState = pendingState;
                    } else
                    {
                        idle();
                    }
                    pendingState = -1;
                }
                break;
            }
            // The waypoint is put at this fighter's floor height before the step is taken, so the
            // step stays at that level.
            waypoints[waypointIndex][2] = (outsideRing) ? -40960 : 0;
            GameCore.vectorDiff(waypoints[waypointIndex], position, pathStart);
            GameCore.normalize(pathStart);
            // Integer division, so speedDivisor must be nonzero. For example, a speedDivisor of 2
            // gives a step of 7168 / 2 = 3584.
            GameCore.scaleVector(0x1c00 / GameCore.speedDivisor, pathStart);
            // Steps that would leave the arena skip the waypoint, except for outsideRing fighters.
            // Skipping the last one hands control straight to pendingState, without the state-8
            // check made on normal arrival.
            if(!GameCore.isInArena(pathStart[0] + position[0], pathStart[1] + position[1]) && !outsideRing)
            {
                waypointIndex++;
                if(waypointIndex == waypointCount)
                {
                    waypointIndex = -1;
                    waypointCount = -1;
                    nextState = pendingState;
                    pendingState = -1;
                }
                break;
            }
            GameCore.add(position, pathStart, position);
            updateWalkAnimation(pathStart);
            break;
        case 10:
            if(aiTicks > 0)
            {
                nextState = 0;
                pendingState = -1;
                aiTicks = 0;
                needsPlan = true;
            } else
            {
                aiTicks++;
            }
            if(super.screenPos[0] - opponent.screenPos[0] > 0)
                facingSide = 0;
            else
                facingSide = 1;
            break;
        case 11:
            switch(classifyAngle(opponent.position))
            {
            default:
                break;

            case 1:
                // 0xfffec800 is -79872 and 0xfffec800 is used for the other negative axis too.
                waypoints[0][0] = 0xfffec800;
                waypoints[0][1] = 1024;
                break;

            case 2:
                waypoints[0][0] = 1024;
                waypoints[0][1] = 81920;
                break;

            case 3:
                waypoints[0][0] = 81920;
                waypoints[0][1] = 1024;
                break;

            case 4:
                waypoints[0][0] = 1024;
                waypoints[0][1] = 0xfffec800;
                break;
            }
            nextState = 9;
            aiCooldown = 200;
            pendingState = 0;
            needsPlan = true;
            waypointCount = 1;
            waypointIndex = 0;
            break;
        case 12:
            if(outsideRing && opponent.outsideRing && ((-position[0] > position[1] && -opponent.position[0] < opponent.position[1]) || (-position[0] < position[1] && -opponent.position[0] > opponent.position[1])))
            {
                nextState = 31;
                aiStep = 0;
                aiCooldown = 999;
            }
            // A chase is only valid at equal heights. Otherwise it is abandoned back to state 0.
            if(position[2] != opponent.position[2])
            {
                pursuing = false;
                clearVelocity();
                setAction(0);
                nextState = 0;
                needsPlan = true;
                pendingState = -1;
                break;
            }
            // The first tick only snapshots the target and arms pursuing. Later ticks re-copy the
            // opponent position and walk toward it.
            if(pursuing)
            {
                GameCore.copyArray(pathEnd, opponent.position);
                if(opponent.action == 14 && distanceApart < 19456)
                {
                    nextState = 6;
                    pendingState = -1;
                    pursuing = false;
                }
                // extendedReach blocks the lunge and grab checks until the chase ends, which clears
                // it.
                if(!GameCore.extendedReach)
                {
                    if((pendingState == 7 || pendingState == 5) && !opponent.deepInRing)
                        pendingState = 4;
                    if(!pinned && pendingState == 4 && action == 13 && distanceApart <= 56320)
                    {
                        switch(moveDirection)
                        {
                        case 5:
                            setAnimation(14, false);
                            velocity[1] = 3072;
                            break;

                        case 9:
                            setAnimation(13, false);
                            velocity[1] = -3072;
                            break;

                        case 2:
                            setAnimation(12, false);
                            // The long cast keeps the product from overflowing int before the >>
                            // 10.
                            velocity[0] = (int)(((long)GameCore.cos(45) * 3072L) >> 10);
                            velocity[1] = (int)(((long)GameCore.cos(45) * 3072L) >> 10);
                            break;

                        case 8:
                            setAnimation(12, false);
                            velocity[0] = (int)(((long)GameCore.cos(225) * 3072L) >> 10);
                            velocity[1] = (int)(((long)GameCore.cos(-135) * 3072L) >> 10);
                            break;

                        case 6:
                            setAnimation(13, false);
                            velocity[0] = 3072;
                            break;

                        case 7:
                            setAnimation(14, false);
                            // 0xfffff400 is -3072, the mirror of the 3072 used for the other
                            // directions.
                            velocity[0] = 0xfffff400;
                            break;

                        default:
                            break;
                        }
                        setAction(41);
                        nextState = 20;
                        pendingState = -1;
                        break;
                    }
                    if(!pinned && pendingState == 5 && action == 13 && distanceApart <= 51200)
                    {
                        switch(moveDirection)
                        {
                        case 5:
                            setAnimation(15, false);
                            velocity[1] = 4096;
                            break;

                        case 9:
                            setAnimation(17, false);
                            velocity[1] = -4096;
                            break;

                        case 2:
                            setAnimation(16, false);
                            // << 12 >> 10 equals × 4096 >> 10, the same pattern as the 3072 lunge
                            // but at speed 4096.
                            velocity[0] = (int)((long)GameCore.cos(45) << 12 >> 10);
                            velocity[1] = (int)((long)GameCore.cos(45) << 12 >> 10);
                            break;

                        case 8:
                            setAnimation(16, false);
                            velocity[0] = (int)((long)GameCore.cos(225) << 12 >> 10);
                            velocity[1] = (int)((long)GameCore.cos(-135) << 12 >> 10);
                            break;

                        case 6:
                            setAnimation(17, false);
                            velocity[0] = 4096;
                            break;

                        case 7:
                            setAnimation(15, false);
                            // 0xfffff000 is -4096.
                            velocity[0] = 0xfffff000;
                            break;

                        default:
                            break;
                        }
                        setAction(41);
                        nextState = 20;
                        pendingState = -1;
                        break;
                    }
                    if(!pinned && pendingState == 7 && action == 13 && distanceApart <= 35840 && opponent.ringZone == 1)
                    {
                        clearVelocity();
                        opponent.clearVelocity();
                        nextState = 7;
                        if(opponent.action != 14)
                            setAction(115);
                        else
                        {
                            setAction(90);
                            nextState = 20;
                        }
                        break;
                    }
                }
                if(GameCore.distanceBetween(pathEnd, position) >= 35840)
                {
                    GameCore.vectorDiff(pathEnd, position, pathStart);
                    GameCore.normalize(pathStart);
                    GameCore.scaleVector(0x2000 / GameCore.speedDivisor, pathStart);
                    GameCore.add(position, pathStart, position);
                    position[2] = (outsideRing) ? -40960 : 0;
                    action = 13;
                    // The dominant axis picks the walk animation, and ties go to the y branch. Bit
                    // 0 of flipFlags is cleared for x moves and set for y moves.
                    if(GameCore.abs(pathStart[0]) > GameCore.abs(pathStart[1]))
                        if(pathStart[0] > 0)
                        {
                            setAnimation(6, true);
                            super.flipFlags &= -2;
                            moveDirection = 6;
                        } else
                        {
                            setAnimation(7, true);
                            super.flipFlags &= -2;
                            moveDirection = 7;
                        }
                    else
                    if(pathStart[1] > 0)
                    {
                        setAnimation(7, true);
                        super.flipFlags |= 1;
                        moveDirection = 5;
                    } else
                    {
                        setAnimation(6, true);
                        super.flipFlags |= 1;
                        moveDirection = 9;
                    }
                } else
                {
                    pursuing = false;
                    pinned = false;
                    idle();
                    // A partner waiting in state 36 is released together with this fighter.
                    if(type == 2 && opponent.nextState == 36)
                        opponent.idle();
                    GameCore.extendedReach = false;
                }
                break;
            }
            GameCore.copyArray(pathEnd, opponent.position);
            pursuing = true;
            break;
        case 13:
            setAction(53);
            GameCore.setEffect(22, false);
            if(outsideRing)
            {
                aiStep = 0;
                nextState = 40;
            } else
            {
                nextState = 22;
            }
            break;
        case 14:
            if(!GameCore.hasExtraSprites() || active)
                break;
            targetIndex2 = GameCore.nextRandom(GameCore.opponentCount);
            // Re-rolls until it lands on a living fighter that an active partner has not claimed.
            // The loop ends only if such a fighter exists.
            while(GameCore.alive[targetIndex2] <= 0 || (opponent.active && targetIndex2 == opponent.targetIndex2))
                targetIndex2 = GameCore.nextRandom(GameCore.opponentCount);
            // Pick the nearest living fighter that the partner is not already after
            int nearestDistance = GameCore.distanceBetween(GameCore.sprites[targetIndex2].position, position);
            // The random pick is only the fallback. It is kept, even at level 2, when no
            // eligible fighter is nearer.
            for(int i = 0; i < GameCore.opponentCount; i++)
                if(GameCore.alive[i] > 0 && (!opponent.active || i != opponent.targetIndex2) && GameCore.sprites[i].level != 2 && nearestDistance > GameCore.distanceBetween(GameCore.sprites[i].position, position))
                {
                    nearestDistance = GameCore.distanceBetween(GameCore.sprites[i].position, position);
                    targetIndex2 = i;
                }

            // Within 51200 of the target, the fighter grabs at once. Otherwise it routes there, or
            // goes through state 42 first when the target is countered and this fighter is not
            // outsideRing.
            if(GameCore.distanceBetween(GameCore.sprites[targetIndex2].position, position) <= 51200)
            {
                setAction(114);
                active = true;
            } else
            if(!outsideRing && GameCore.sprites[targetIndex2].itemOutsideRing)
            {
                nextState = 42;
                aiStep = 0;
            } else
            if(!outsideRing && !GameCore.sprites[targetIndex2].itemOutsideRing || outsideRing && GameCore.sprites[targetIndex2].itemOutsideRing)
            {
                nextState = 9;
                pendingState = 14;
                waypointCount = 1;
                waypointIndex = 0;
                waypoints[0][0] = GameCore.sprites[targetIndex2].position[0];
                waypoints[0][1] = GameCore.sprites[targetIndex2].position[1];
            } else
            {
                nextState = 0;
                needsPlan = true;
                aiCooldown = 100;
            }
            break;
        case 19:
            if(distanceApart >= (bodyRadius + opponent.bodyRadius))
            {
                if(opponent.position[1] > opponent.position[0])
                {
                    // 0x14000 is 81920 and 0xfffec000 is -81920. The retreat point is chosen by
                    // which side of y = x the opponent stands on.
                    pathStart[0] = 0x14000;
                    pathStart[1] = 0xfffec000;
                } else
                {
                    pathStart[0] = 0xfffec000;
                    pathStart[1] = 0x14000;
                }
                if(distanceApart < 153600 && GameCore.distanceBetween(position, pathStart) > 4198)
                {
                    GameCore.vectorDiff(pathStart, position, pathEnd);
                    GameCore.normalize(pathEnd);
                    GameCore.scaleVector(4096 / GameCore.speedDivisor, pathEnd);
                    GameCore.add(position, pathEnd, position);
                    position[2] = (outsideRing) ? -40960 : 0;
                    updateWalkAnimation(pathEnd);
                } else
                if(!((GameCore.distanceBetween(position, pathStart) > 4198 && distanceApart < 153600) || super.animation == 0))
                {
                    setAnimation(0, true);
                    if(active && GameCore.hasExtraSprites())
                        notifyPartner(6);
                }
            } else
            {
                nextState = 0;
                needsPlan = true;
            }
            break;
        case 20:
            // mayCounter allows only one counter roll per entry into state 20. Column 11 of
            // levelTable is its percent chance.
            if(mayCounter && GameCore.levelTable[animIndex][11] > GameCore.nextRandom(99) && opponent.type == 1 && opponent.action == 79)
            {
                setAction(41);
                opponent.action = 0;
            }
            mayCounter = false;
            break;
        case 21:
            if(super.animation != 81 && super.animation != 80)
            {
                // Keeps waiting until a target is set, actions 105 or 106 finish, or animEndTime
                // passes.
                if(!taunting && ((action != 106 && action != 105) || !isLastFrame()) && System.currentTimeMillis() <= animEndTime)
                    break;
                if(!outsideRing && action != 106 && action != 105 && GameCore.nextRandom(99) < 99)
                {
                    if(GameCore.nextRandom(99) < 50)
                        setAction(106);
                    else
                        setAction(105);
                } else
                if(taunting || outsideRing || ((action == 106 || action == 105) && isLastFrame()))
                {
                    setAction(14);
                    if(alternateRise)
                        setAnimation(81, false);
                    else
                        setAnimation(80, false);
                }
                needsPlan = true;
                taunting = false;
                atCorner = false;
                aiTicks = 0;
            } else
            if(isLastFrame())
            {
                setAction(0);
                nextState = 10;
            }
            break;
        case 22:
            if(isLastFrame())
                idle();
            break;
        case 23:
            aiTicks--;
            if(aiTicks <= 0)
            {
                setAction(0);
                nextState = 0;
                needsPlan = true;
            }
            break;
        case 25:
            aiTicks = 0;
            if(!outsideRing && gauge != GameCore.playerTwoGaugeLimit)
                chosenMove = GameCore.nextRandom(5);
            else
                chosenMove = GameCore.nextRandom(2);
            // A result above 2 is only possible from the five-way roll, that is, when not outsideRing
            // and gauge differs from playerTwoGaugeLimit.
            if(chosenMove > 2)
            {
                setAction(110);
                opponent.setAction(111);
                Sprite.hideShadow();
            } else
            if(!outsideRing && !isOutsideArena() && gauge == GameCore.playerTwoGaugeLimit)
            {
                gauge = 0;
                gridRow = -1;
                GameCore.dismissed = true;
                setAction(18);
                opponent.setAction(56);
                opponent.finished = true;
            } else
            {
                // Rolling gridColumn's value again leaves the state at 25, so the throw is re-rolled
                // on the next tick.
                if(chosenMove == gridColumn)
                {
                    nextState = 25;
                    break;
                }
                if(gridRow != -1 && (chosenMove = chosenMove + gridRow * 3 + 3) == 11 && (GameCore.abs(position[0]) > 61440 || GameCore.abs(position[1]) > 61440))
                    chosenMove = 10;
                currentMove = chosenMove;
                setAction(84);
                gridRow = -1;
                gridColumn = -1;
            }
            chosenMove = -1;
            nextState = 28;
            break;
        case 26:
            clearVelocity();
            opponent.clearVelocity();
            if(distanceApart <= 35840 && opponentInFront())
            {
                if(super.screenPos[1] != opponent.screenPos[1])
                {
                    // For example, a screen row gap of 8 gives an offset of 6, that is 6144 units.
                    // It is applied diagonally, in opposite directions, to both fighters to line
                    // their rows up.
                    int offset = (opponent.screenPos[1] - super.screenPos[1]) * 3 / 4;
                    position[0] += offset << 10;
                    position[1] -= offset << 10;
                    opponent.position[0] -= offset << 10;
                    opponent.position[1] += offset << 10;
                }
                setAnimation(64, false);
                nextState = 3;
                break;
            }
            // While out of grab range, the fighter keeps steering in and holds walk animation 3.
            tryApproach(opponent, 20480, false);
            if(super.animation != 3)
                setAnimation(3, true);
            break;
        case 27:
            needsPlan = false;
            switch(tauntTimer)
            {
            default:
                break;

            case 1:
                waypoints[0][0] = 0xfff1f000;
                waypoints[0][1] = 0xfffce800;
                waypointIndex = 0;
                waypointCount = 1;
                nextState = 9;
                break;

            case 2:
                GameCore.setSpeed(10);
                nextState = 13;
                GameCore.attackPending = true;
                break;

            case 3:
                waypoints[0][0] = 0xfff38000;
                waypoints[0][1] = 0xfffe7000;
                waypointIndex = 0;
                waypointCount = 1;
                nextState = 9;
                pendingState = 27;
                break;

            case 4:
                nextState = 13;
                break;

            case 5:
                waypoints[0][0] = 0xfff83000;
                waypoints[0][1] = 0xfffc1800;
                waypointIndex = 0;
                waypointCount = 1;
                nextState = 9;
                pendingState = 27;
                break;

            case 6:
                dodging = false;
                aiCooldown = 999;
                nextState = 20;
                break;
            }
            break;
        case 28:
            // Once the throw animation is over, the fighter backs off for 8 ticks in state 19.
            if(action == 0)
            {
                nextState = 19;
                aiCooldown = 8;
                needsPlan = false;
                chosenMove = -1;
            }
            break;
        case 29:
            modeTicks = 0;
            nextState = 8;
            break;
        case 30:
            // aiStep is reused here as a step counter: 0 routes to the edge, 1 starts action 87, 2
            // waits for it to end, and 3 rolls column 9 of levelTable.
            switch(aiStep)
            {
            default:
                break;

            case 3:
                clearVelocity();
                if(GameCore.levelTable[animIndex][9] >= GameCore.nextRandom(99))
                {
                    nextState = 13;
                    aiCooldown = 999;
                }
                break;

            case 2:
                if(action != 87)
                    aiStep = 3;
                break;

            case 1:
                setAction(87);
                aiStep = 2;
                aiCooldown = 200;
                break;

            case 0:
            {
                // Rotate the opponent's position to find the nearest ring side
                int rotX = (int)(((long)opponent.position[0] * GameCore.cos(-45)) >> 10) - (int)(((long)opponent.position[1] * GameCore.cos(135)) >> 10);
                int rotY = (int)(((long)opponent.position[1] * GameCore.cos(-45)) >> 10) + (int)(((long)opponent.position[0] * GameCore.cos(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    waypoints[0][0] = -222208;
                    waypoints[0][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    waypoints[0][0] = 1024;
                    waypoints[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    waypoints[0][0] = 232448;
                    waypoints[0][1] = 1024;
                } else
                {
                    waypoints[0][0] = 1024;
                    waypoints[0][1] = 222208;
                }
                waypointIndex = 0;
                waypointCount = 1;
                aiStep = 1;
                pendingState = 30;
                nextState = 9;
                break;
            }
            }
            break;
        case 31:
            // Reaching a corner while not active cuts the sequence short to state 13, whatever
            // step it was on.
            if(inCorner() && !active)
            {
                nextState = 13;
                aiCooldown = 999;
                pendingState = -1;
                waypointIndex = -1;
                waypointCount = -1;
            }
            switch(aiStep)
            {
            default:
                break;

            case 0:
            {
                setAction(0);
                // Same quadrant test as above, but on this fighter's own position. The cross-axis
                // coordinate is kept, so the fighter walks straight out to that edge.
                int rotX = (int)(((long)position[0] * GameCore.cos(-45)) >> 10) - (int)(((long)position[1] * GameCore.cos(135)) >> 10);
                int rotY = (int)(((long)position[1] * GameCore.cos(-45)) >> 10) + (int)(((long)position[0] * GameCore.cos(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    waypoints[0][0] = -222208;
                    waypoints[0][1] = position[1];
                } else
                if(rotX < 0 && rotY < 0)
                {
                    waypoints[0][0] = position[0];
                    waypoints[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    waypoints[0][0] = 232448;
                    waypoints[0][1] = position[1];
                } else
                {
                    waypoints[0][0] = position[0];
                    waypoints[0][1] = 222208;
                }
                waypointIndex = 0;
                waypointCount = 1;
                aiStep = 1;
                pendingState = 31;
                nextState = 9;
                break;
            }

            case 1:
                setAction(88);
                aiStep = 2;
                break;

            case 2:
                if(action != 88)
                    setAction(88);
                break;

            case 3:
                setAction(0);
                nextState = 0;
                needsPlan = true;
                break;
            }
            break;
        case 32:
            waypointCount = 2;
            waypointIndex = 0;
            waypoints[0] = GameCore.unitVector(opponent.position);
            // The first waypoint is at 25600 or 51200, depending on the roll.
            GameCore.scaleVector(25600 * (1 + GameCore.nextRandom(2)), waypoints[0]);
            if(GameCore.nextRandom(2) == 0)
            {
                // The second waypoint combines waypoints[0]'s components with the trig values at 90
                // and 0 (or at 270 and -180). The long cast keeps the products from overflowing
                // int before the >> 10.
                waypoints[1][0] = (int)(((long)waypoints[0][0] * GameCore.cos(90)) >> 10) + (int)(((long)waypoints[0][1] * GameCore.cos(0)) >> 10);
                waypoints[1][1] = (int)(((long)waypoints[0][1] * GameCore.cos(90)) >> 10) - (int)(((long)waypoints[0][0] * GameCore.cos(0)) >> 10);
            } else
            {
                waypoints[1][0] = (int)(((long)waypoints[0][0] * GameCore.cos(270)) >> 10) + (int)(((long)waypoints[0][1] * GameCore.cos(-180)) >> 10);
                waypoints[1][1] = (int)(((long)waypoints[0][1] * GameCore.cos(270)) >> 10) - (int)(((long)waypoints[0][0] * GameCore.cos(-180)) >> 10);
            }
            nextState = 9;
            pendingState = 0;
            break;
        case 33:
            clearVelocity();
            if(isLastFrame() && (super.animation == 58 || super.animation == 59))
            {
                nextState = 0;
                needsPlan = true;
                pendingState = -1;
                aiTicks = 0;
            }
            break;
        case 34:
            if(super.animation != 0)
            {
                setAnimation(0, true);
                if(active && GameCore.hasExtraSprites())
                    notifyPartner(6);
            }
            break;
        case 35:
            if(aiCooldown <= 0)
                idle();
            if(aiCooldown > 0 && action != 0)
                setAction(0);
            break;
        case 37:
            if(distanceApart < (bodyRadius + opponent.bodyRadius) || opponent.action == 8 || opponent.action == 9 || opponent.ringZone == 4)
            {
                nextState = 0;
                needsPlan = true;
            } else
            {
                int target[] = new int[3];
                // 0x50000 is 327680, and >> 1 gives ±163840 on each axis. The target is the corner
                // in the quadrant where state 37 began.
                target[0] = (GameCore.sign(pathStart[0]) * 0x50000) >> 1;
                target[1] = (GameCore.sign(pathStart[1]) * 0x50000) >> 1;
                target[2] = 0;
                if(trySteer(target, 40960, false))
                {
                    nextState = 8;
                    modeTicks = 0;
                }
                if(action == 89)
                    setAction(0);
            }
            break;
        case 38:
            if(opponent.isStrikeAction() && opponent.animation != 72)
            {
                setAction(90);
                nextState = 20;
            } else
            {
                nextState = 4;
            }
            break;
        case 40:
            if(isLastFrame())
            {
                // The rotation depends on which side of the opponent this fighter is on screen.
                // The two-waypoint route goes to a corner first, then to an edge point.
                int rotX;
                int rotY;
                if(super.screenPos[0] < opponent.screenPos[0])
                {
                    rotX = (int)(((long)position[0] * GameCore.cos(45)) >> 10) + (int)(((long)position[1] * GameCore.cos(45)) >> 10);
                    rotY = (int)(((long)position[1] * GameCore.cos(45)) >> 10) - (int)(((long)position[0] * GameCore.cos(45)) >> 10);
                } else
                {
                    rotX = (int)(((long)position[0] * GameCore.cos(45)) >> 10) - (int)(((long)position[1] * GameCore.cos(45)) >> 10);
                    rotY = (int)(((long)position[1] * GameCore.cos(45)) >> 10) + (int)(((long)position[0] * GameCore.cos(45)) >> 10);
                }
                if(rotX < 0 && rotY >= 0)
                {
                    waypoints[0][0] = -245760;
                    waypoints[0][1] = 245760;
                    waypoints[1][0] = -222208;
                    waypoints[1][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    waypoints[0][0] = -245760;
                    waypoints[0][1] = -256000;
                    waypoints[1][0] = 1024;
                    waypoints[1][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    waypoints[0][0] = 256000;
                    waypoints[0][1] = -256000;
                    waypoints[1][0] = 232448;
                    waypoints[1][1] = 1024;
                } else
                {
                    waypoints[0][0] = 225280;
                    waypoints[0][1] = 215040;
                    waypoints[1][0] = 1024;
                    waypoints[1][1] = 222208;
                }
                waypointIndex = 0;
                waypointCount = 2;
                pendingState = 31;
                nextState = 9;
                aiCooldown = 999;
            }
            break;
        case 42:
            // Same step counter as state 30, but step 3 routes to the chosen fighter and ends in
            // state 14.
            switch(aiStep)
            {
            default:
                break;

            case 0:
            {
                int rotX = (int)(((long)GameCore.sprites[targetIndex2].position[0] * GameCore.cos(-45)) >> 10) - (int)(((long)GameCore.sprites[targetIndex2].position[1] * GameCore.cos(135)) >> 10);
                int rotY = (int)(((long)GameCore.sprites[targetIndex2].position[1] * GameCore.cos(-45)) >> 10) + (int)(((long)GameCore.sprites[targetIndex2].position[0] * GameCore.cos(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    waypoints[0][0] = -222208;
                    waypoints[0][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    waypoints[0][0] = 1024;
                    waypoints[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    waypoints[0][0] = 232448;
                    waypoints[0][1] = 1024;
                } else
                {
                    waypoints[0][0] = 1024;
                    waypoints[0][1] = 222208;
                }
                waypointIndex = 0;
                waypointCount = 1;
                aiStep = 1;
                pendingState = 42;
                nextState = 9;
                break;
            }

            case 1:
                setAction(87);
                aiStep = 2;
                aiCooldown = 200;
                break;

            case 2:
                if(action != 87)
                    aiStep = 3;
                break;

            case 3:
                nextState = 9;
                pendingState = 14;
                waypointCount = 1;
                waypointIndex = 0;
                waypoints[0][0] = GameCore.sprites[targetIndex2].position[0];
                waypoints[0][1] = GameCore.sprites[targetIndex2].position[1];
                break;
            }
            break;
        case 43:
            switch(aiStep)
            {
            default:
                break;

            case 0:
            {
                setAction(0);
                int rotX = (int)(((long)position[0] * GameCore.cos(-45)) >> 10) - (int)(((long)position[1] * GameCore.cos(135)) >> 10);
                int rotY = (int)(((long)position[1] * GameCore.cos(-45)) >> 10) + (int)(((long)position[0] * GameCore.cos(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    waypoints[0][0] = -222208;
                    waypoints[0][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    waypoints[0][0] = 1024;
                    waypoints[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    waypoints[0][0] = 232448;
                    waypoints[0][1] = 1024;
                } else
                {
                    waypoints[0][0] = 1024;
                    waypoints[0][1] = 222208;
                }
                waypointIndex = 0;
                waypointCount = 1;
                aiStep = 1;
                pendingState = 43;
                nextState = 9;
                break;
            }

            case 1:
                setAction(88);
                aiStep = 2;
                break;

            case 2:
                if(action != 88)
                {
                    System.out.println("HACK!");
                    setAction(88);
                }
                break;

            case 3:
                setAction(0);
                nextState = 0;
                needsPlan = true;
                break;
            }
            break;
        default:
            break;
        }
        // Velocity is integrated every tick after the state logic. In states 23, 12, 36 and 20 it
        // is not rescaled, so a lunge keeps its full speed there.
        position[0] = position[0] + velocity[0];
        position[1] = position[1] + velocity[1];
        if(nextState != 23 && nextState != 12 && nextState != 36 && nextState != 20)
            GameCore.scaleVector(839, velocity);
        super.screenPos = GameCore.toScreen(position);
    }

    /**
     * aiPlan -1 matches no case in updateBehavior, so a freshly reset wrestler takes only the
     * default branch there.
     */
    public final void resetAi() {
        taunting = false;
        pathEnd = new int[3];
        aiPlan = -1;
        needsPlan = true;
        nextState = 0;
        pendingState = -1;
        fallSpeed = 0;
        aiTicks = 0;
        tauntTimer = 0;
        waypoints = new int[10][3];
    }

    /**
     * Returns an action code; -1 means no decision yet. nextState codes are separate from these.
     */
    private int choosePlan() {
        // Difficulties 0 and 1 hold off for 300 ms after start; any other difficulty waits 5000 ms
        // and returns 6 or 0 meanwhile.
        if (GameCore.difficulty == 0) {
            if (System.currentTimeMillis() - GameCore.startTime < 300L) {
                aiCooldown = 200;
                return -1;
            }
        } else if (GameCore.difficulty == 1) {
            if (System.currentTimeMillis() - GameCore.startTime < 300L) {
                aiCooldown = 200;
                return -1;
            }
        } else if (System.currentTimeMillis() - GameCore.startTime < 5000L) {
            aiCooldown = 200;
            if (active) {
                return 6;
            }
            return 0;
        }
        if (!outsideRing && opponent.outsideRing) {
            return 3;
        }
        if (outsideRing && !opponent.outsideRing) {
            return 4;
        }
        if (outsideRing && opponent.outsideRing) {
            return 4;
        }
        if (GameCore.mode != 11 && GameCore.mode != 1) {
            if (GameCore.hasExtraSprites()) {
                if (active) {
                    return 6;
                }
                // 15360 is 15 units of lost max health; past that the wrestler always picks 2.
                if (maxHealth - health > 15360) return 2;
                // backOffBonus grows by 10 each time this branch picks 2, which makes the next
                // pick of 2 less likely. It resets to 0 as soon as the branch is skipped.
                if (levelAggression[GameCore.difficulty + 7] + backOffBonus <= GameCore.nextRandom(100) && health - opponent.health <= 51200) {
                    backOffBonus += 10;
                    return 2;
                }
                backOffBonus = 0;
                if (GameCore.nextRandom(100) <= 20 && !roundEnding && !outsideRing) return 5;
                roundEnding = false;
                return 0;
            }
            if (maxHealth - health > 15360) return 2;
            if (levelAggression[GameCore.difficulty + 7] + backOffBonus <= GameCore.nextRandom(100) && health - opponent.health <= 51200) {
                backOffBonus += 10;
                return 2;
            }
            backOffBonus = 0;
            if (GameCore.nextRandom(100) <= 20 && !roundEnding && !outsideRing) return 5;
            roundEnding = false;
            return 0;
        }
        if (maxHealth - health > 15360) {
            return 2;
        }
        // In modes 11 and 1 the chance comes from tier directly and backOffBonus is neither read
        // nor changed.
        if (levelAggression[GameCore.tier] <= GameCore.nextRandom(100) && health - opponent.health <= 51200) {
            return 2;
        }
        if (GameCore.nextRandom(100) <= 20 && !roundEnding && !outsideRing) {
            return 5;
        }
        roundEnding = false;
        return 0;
    }

    /**
     * States that must not be interrupted by a new decision.
     */
    private boolean isBusy() {
        switch (nextState) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 15:
            case 20:
            case 21:
            case 23:
            case 25:
            case 27:
            case 28:
            case 33:
            case 35:
            case 36:
            case 37:
                return true;
            default:
                return false;
        }
    }

    /**
     * Splits the plane by the lines y = x and y = -x. For example, (5,0) gives 2, (0,5) gives 1,
     * (-5,0) gives 4 and (0,-5) gives 3.
     */
    private static int classifyAngle(int[] vector) {
        if (vector[0] >= vector[1]) {
            return vector[1] >= -vector[0] ? 2 : 3;
        } else {
            return vector[1] >= -vector[0] ? 1 : 4;
        }
    }

    private void idle() {
        setAction(0);
        needsPlan = true;
        nextState = 0;
    }

    private void chooseDirection() {
        clearVelocity();
        // clearVelocity runs first, so exactly one velocity axis is nonzero afterwards. It can
        // also clear canCollide.
        int diff = opponent.screenPos[1] - super.screenPos[1];

        // Move along one axis toward the opponent, depending on the mirror flag
        if ((super.flipFlags & 1) == 0) {
            if (diff >= 0) {
                velocity[1] = baseSpeed;
                velocity[0] = 0;
                moveDirection = 5;
            } else {
                velocity[1] = 0;
                velocity[0] = baseSpeed;
                moveDirection = 6;
            }
        } else {
            if (diff >= 0) {
                velocity[1] = 0;
                velocity[0] = -baseSpeed;
                moveDirection = 7;
            } else {
                velocity[1] = -baseSpeed;
                velocity[0] = 0;
                moveDirection = 9;
            }
        }
    }

    private int pickAttack() {
        // The && binds only to action 48, so the frame and difficulty test applies to that action
        // alone. Nothing returns 26 while active is set.
        if ((opponent.action == 109 || opponent.action == 97 || opponent.action == 120 || opponent.action == 48 && (opponent.animation == 57 || opponent.animation == 53 || GameCore.difficulty == 0 && GameCore.nextRandom(99) < 40) || pendingState == 26) && !active) {
            return 26;
        } else if (opponent.action == 89) {
            boolean roll;
            if (GameCore.mode != 11 && GameCore.mode != 1) {
                // Higher difficulty, or higher tier in modes 11 and 1, raises the chance of 26
                // against action 89.
                roll = GameCore.nextRandom(5) < 2 + GameCore.difficulty;
            } else {
                roll = GameCore.nextRandom(12) < 5 + GameCore.tier;
            }
            if (roll && !active) {
                return 26;
            }
        }
        return 4;
    }

    private void decideAction() {
        needsPlan = false;
        int threshold;
        if (opponent.action == 48) {
            if (GameCore.difficulty == 2 && (opponent.animation == 57 || opponent.animation == 53)) {
                threshold = 100;
            } else {
                threshold = 90;
            }
        } else {
            threshold = 60;
        }

        // A higher threshold makes state 19 rarer. At difficulty 0 the 51200 (50 unit) health-lead
        // limit is ignored.
        if (GameCore.nextRandom(99) >= threshold && (health - opponent.health <= 51200 || GameCore.difficulty == 0)) {
            nextState = 19;
            aiCooldown = 100;
        } else {
            nextState = pickAttack();
            aiCooldown = 100;
        }
    }

    private void decideTactic() {
        needsPlan = false;
        int roll = GameCore.nextRandom(99);

        // An opponent at zero health always gets target 6. Below 20 units (20480) it gets target
        // 38 on about a fifth of rolls.
        if (opponent.health < 1) {
            nextState = 1;
            pendingState = 6;
            aiCooldown = 100;
        } else if (opponent.health < 20480) {
            if (roll < 20) {
                nextState = 1;
                pendingState = 38;
                aiCooldown = 100;
            } else {
                nextState = 1;
                pendingState = 6;
                aiCooldown = 100;
            }
        } else if (active) {
            if (roll < 65) {
                nextState = 1;
                pendingState = 38;
                aiCooldown = 100;
            } else {
                nextState = 37;
                aiCooldown = 100;
            }
        } else if (roll < 60) {
            nextState = 1;
            pendingState = 38;
            aiCooldown = 100;
        } else if (roll < 70) {
            nextState = 37;
            aiCooldown = 100;
        } else {
            nextState = 13;
            aiCooldown = 100;
        }
    }

    private void updateBehavior() {
        // Both wrestlers are outsideRing and lie on opposite sides of the line x + y = 0. The switch
        // below may still overwrite nextState.
        if (outsideRing && opponent.outsideRing
                && (-position[0] > position[1] && -opponent.position[0] < opponent.position[1]
                || -position[0] < position[1] && -opponent.position[0] > opponent.position[1])) {
            nextState = 31;
            aiStep = 0;
            aiCooldown = 200;
        }

        // Columns of levelTable[animIndex] hold per-level chances and windows; animIndex must be a
        // valid row.
        switch (aiPlan) {
            case 0:
                if (opponent.isStrikeAction()) {
                    if (opponent.action != 82 && (opponent.action != 14 || opponent.health > 5120)) {
                        if (GameCore.levelTable[animIndex][5] >= GameCore.nextRandom(99)) {
                            nextState = 19;
                            aiCooldown = GameCore.levelTable[animIndex][13];
                        } else if (distanceApart > 81920) {
                            nextState = 12;
                            pendingState = 6;
                            aiCooldown = 200;
                        } else {
                            nextState = 1;
                            pendingState = 6;
                            aiCooldown = 100;
                        }
                    } else {
                        nextState = 1;
                        pendingState = 6;
                        aiCooldown = 100;
                    }
                } else if (opponent.health < GameCore.levelTable[animIndex][16] && GameCore.levelTable[animIndex][9] >= GameCore.nextRandom(99)) {
                    if (distanceApart > 81920 && !active) {
                        nextState = 12;
                        if (opponent.action != 109 && opponent.action != 97 && opponent.action != 89 && opponent.action != 120) {
                            pendingState = 4;
                        } else {
                            pendingState = 26;
                        }
                        aiCooldown = 200;
                    } else {
                        nextState = 1;
                        if (!active && (opponent.action == 109 || opponent.action == 97 || opponent.action == 89 || opponent.action == 120 || GameCore.difficulty == 0 && GameCore.nextRandom(99) < 40)) {
                            pendingState = 26;
                        } else {
                            pendingState = 4;
                        }
                        aiCooldown = 200;
                    }
                } else if ((maxHealth >> 10) - (health >> 10) < GameCore.levelTable[animIndex][17]
                        && (GameCore.levelTable[animIndex][6] < GameCore.nextRandom(99) || health >= GameCore.levelTable[animIndex][15])) {
                    if (distanceApart > 163840 && GameCore.nextRandom(99) < GameCore.levelTable[animIndex][7]
                            || distanceApart > 81920 && GameCore.nextRandom(99) < GameCore.levelTable[animIndex][8] && !active) {
                        if (distanceApart > 163840 && GameCore.nextRandom(99) < 50) {
                            nextState = 36;
                            chooseDirection();
                            canCollide = true;
                            setAction(13);
                        } else {
                            nextState = 12;
                        }
                        if (opponent.action != 109 && opponent.action != 97 && opponent.action != 89 && opponent.action != 120) {
                            if (GameCore.nextRandom(99) < 50 && opponent.deepInRing) {
                                pendingState = 7;
                            } else if (GameCore.nextRandom(100) < 50 && opponent.deepInRing) {
                                pendingState = 5;
                            } else {
                                pendingState = 4;
                            }
                        } else {
                            pendingState = 26;
                        }
                        aiCooldown = 300;
                    } else if (GameCore.hasExtraSprites() && GameCore.nextRandom(100) < 50 && !active && action != 13) {
                        for (int i = 0; i < GameCore.opponentCount; i++) {
                            if (GameCore.alive[i] != 0 && (!opponent.active || i != opponent.targetIndex2) && GameCore.sprites[i].level != 2 && GameCore.sprites[i].animation == 0) {
                                nextState = 14;
                                aiCooldown = 100;
                                return;
                            }
                        }

                        if (nextState != 14) {
                            nextState = 0;
                            needsPlan = true;
                            aiCooldown = 100;
                        }
                    } else {
                        nextState = 1;
                        if (!active && (opponent.action == 109 || opponent.action == 97 || opponent.action == 89 || opponent.action == 120)) {
                            pendingState = 26;
                        } else {
                            pendingState = 4;
                        }
                        aiCooldown = 100;
                    }
                } else {
                    nextState = 19;
                    aiCooldown = GameCore.levelTable[animIndex][12];
                }
                break;
            case 2:
                if (opponent.isStrikeAction()) {
                    // Outside modes 11 and 1 the tier chance is skipped and the difficulty chance
                    // at index difficulty + 7 is used instead.
                    if (GameCore.mode != 11 && GameCore.mode != 1 || levelDefense[GameCore.tier] <= GameCore.nextRandom(100)) {
                        if (GameCore.mode != 11 && GameCore.mode != 1 && levelDefense[GameCore.difficulty + 7] > GameCore.nextRandom(100)) {
                            nextState = 13;
                            aiCooldown = 999;
                        } else if (GameCore.levelTable[animIndex][5] >= GameCore.nextRandom(99)) {
                            nextState = 19;
                            aiCooldown = GameCore.levelTable[animIndex][13];
                        } else {
                            nextState = 1;
                            pendingState = 6;
                            aiCooldown = 100;
                        }
                    } else {
                        nextState = 13;
                        aiCooldown = 999;
                    }
                } else {
                    setAction(0);
                    if (maxHealth - health > 15360) {
                        if (!GameCore.isPinned() && !GameCore.isDown()) {
                            nextState = GameCore.nextRandom(99) < 80 ? 19 : 30;
                        } else {
                            nextState = 19;
                        }
                    } else if (!GameCore.isPinned() && !GameCore.isDown()) {
                        nextState = GameCore.nextRandom(99) < 95 ? 19 : 30;
                    } else {
                        nextState = 19;
                    }

                    aiStep = 0;
                    aiCooldown = GameCore.levelTable[animIndex][14];
                }
                break;
            case 3:
                if (GameCore.levelTable[animIndex][18] >= GameCore.nextRandom(99)) {
                    nextState = 13;
                    aiCooldown = 999;
                } else {
                    if (opponent.outsideRing) {
                        nextState = 37;
                    } else {
                        nextState = 30;
                    }

                    aiStep = 0;

                    aiCooldown = 999;
                    aiStep = 0;
                }
                break;
            case 4:
                if (!inCorner() && GameCore.levelTable[animIndex][18] < GameCore.nextRandom(99) || active) {
                    nextState = 31;
                    aiStep = 0;
                    aiCooldown = 999;
                } else {
                    nextState = 13;
                    aiCooldown = 999;
                }
                break;
            case 5:
                nextState = 36;
                if (GameCore.nextRandom(99) < 50 && opponent.deepInRing) {
                    pendingState = 7;
                } else if (GameCore.nextRandom(100) < 50 && opponent.deepInRing) {
                    pendingState = 5;
                } else {
                    pendingState = 4;
                }

                chooseDirection();
                canCollide = true;
                setAction(13);
                aiCooldown = 999;
                // roundEnding blocks choosePlan from returning 5 again until a later call clears
                // it.
                roundEnding = true;
                break;
            case 6:
                if (opponent.isStrikeAction()) {
                    if (opponent.action != 82 && (opponent.action != 14 || opponent.health > GameCore.toFixed(5, 5120L))) {
                        if (GameCore.levelTable[animIndex][5] >= GameCore.nextRandom(99)) {
                            nextState = 19;
                            aiCooldown = GameCore.levelTable[animIndex][13];
                        } else if (distanceApart > 81920) {
                            nextState = 12;
                            pendingState = 6;
                            aiCooldown = 200;
                        } else {
                            nextState = 1;
                            pendingState = 6;
                            aiCooldown = 100;
                        }
                    } else {
                        nextState = 1;
                        pendingState = 6;
                        aiCooldown = 100;
                    }
                } else {
                    nextState = 1;
                    pendingState = 4;
                    aiCooldown = 100;
                }
                break;
            default:
                break;
        }

        // Checked last so that it overrides whatever the switch chose.
        if (GameCore.clockInUse && outsideRing) {
            if (GameCore.secondsLeft() <= 3 && !inCorner()) {
                nextState = 31;
                aiStep = 0;
                aiCooldown = 999;
            }
        }
    }

    public final void updateMovement() {
        // Frame 8 ends by returning to the neutral animation. On its step 2 it pushes the wrestler
        // back toward the ring centre.
        if (super.animation == 8 && isLastFrame()) {
            setAnimation(0, true);
        } else if (super.animation == 8 && super.frameStep == 2) {
            // Both axes at least 130 units out moves the wrestler 10 units inward on each axis.
            if (!outsideRing && GameCore.abs(position[0]) >= 133120 && GameCore.abs(position[1]) >= 133120) {
                pathStart[0] = 10240; pathStart[1] = 10240;

                if (position[0] > 0 && position[1] < 0) {
                    position[0] -= pathStart[0]; position[1] += pathStart[1];
                } else if (position[0] < 0 && position[1] > 0) {
                    position[0] += pathStart[0]; position[1] -= pathStart[1];
                } else if (position[0] < 0) {
                    position[0] += pathStart[0]; position[1] += pathStart[1];
                } else {
                    position[0] -= pathStart[0]; position[1] -= pathStart[1];
                }

                super.screenPos = GameCore.toScreen(position);
            } else if (GameCore.abs(position[0]) >= 143360 ^ GameCore.abs(position[1]) >= 143360) {
                pathStart[0] = 20480; pathStart[1] = 20480;

                if (super.screenPos[0] > 0 && super.screenPos[1] > 0) {
                    position[0] -= pathStart[0];
                } else if (super.screenPos[0] > 0 && super.screenPos[1] < 0) {
                    position[1] -= pathStart[1];
                } else if (super.screenPos[0] < 0 && super.screenPos[1] < 0) {
                    position[0] += pathStart[0];
                } else {
                    position[1] += pathStart[1];
                }

                super.screenPos = GameCore.toScreen(position);
            }
        } else if (super.animation != 1 && super.animation != 2) {
            // Frames 3 and 4 move the sprite to layer 1. Frames 1 and 2 move it back to layer 0
            // when x < y and to layer 2 otherwise.
            if (super.animation == 3 || super.animation == 4) {
                if (position[0] < position[1]) {
                    Sprite.removeFromLayer(0, this);
                } else {
                    Sprite.removeFromLayer(2, this);
                }

                Sprite.addToLayer(1, this);
                itemOutsideRing = false;
            } else if (super.animation == 34 || super.animation == 35 || super.animation == 36) {
                if (super.frameStep == 2) {
                    // One twelfth of the gap per axis, capped at 10 units. It is applied on steps
                    // 3..7 (five steps), so a 60000 gap gives 5000 a step and 25000 in total.
                    pathStart[0] = GameCore.clampValue((opponent.position[0] - position[0]) / 12, 10240);
                    pathStart[1] = GameCore.clampValue((opponent.position[1] - position[1]) / 12, 10240);
                } else if (super.frameStep > 2 && super.frameStep < 8) {
                    position[0] += pathStart[0]; position[1] += pathStart[1];
                }

                if (super.frameStep == 6) {
                    position[2] = opponent.outsideRing ? -40960 : 0;
                }

                if (super.frameStep >= 6 && super.frameStep <= 8
                        && GameCore.distanceBetween(position, opponent.position) < 30720) {
                    // inactive gates the hit so it lands at most once per move. It is cleared
                    // right after.
                    if (super.inactive) {
                        opponent.clearVelocity();
                        opponent.setAction(48);
                        opponent.applyDamage(damageTable[animIndex][5]);
                        GameCore.playEvent(23);
                        position[0] = opponent.position[0] + 1; position[1] = opponent.position[1] - 1;
                    }

                    super.inactive = false;
                    super.screenPos = GameCore.toScreen(position);
                }

                super.screenPos = GameCore.toScreen(position);

                if (isLastFrame()) {
                    super.inactive = false;
                    opponent.opponent.active = false;
                    setAnimation(0, true);
                }
            } else if (super.animation == 42) {
                if (super.frameStep == 2) {
                    GameCore.vectorDiff(opponent.position, position, pathStart);
                    GameCore.normalize(pathStart);
                    // Frame 42 travels 12 units a step on steps 3..8, up to 72 units.
                    GameCore.scaleVector(12288, pathStart);
                } else if (super.frameStep > 2 && super.frameStep <= 8) {
                    GameCore.add(position, pathStart, position);
                    position[2] = outsideRing ? -40960 : 0;
                }

                super.screenPos = GameCore.toScreen(position);
                // A hit cuts the dash short by switching to frame 8.
                if (GameCore.distanceBetween(position, opponent.position) < 30720 && !isStrikeAction()) {
                    setAnimation(8, false);
                    super.inactive = false;
                    opponent.opponent.active = false;
                    opponent.setAction(48);
                    opponent.applyDamage(damageTable[animIndex][5]);
                    GameCore.playEvent(23);
                }

                if (isLastFrame()) {
                    super.inactive = false;
                    opponent.opponent.active = false;
                    setAnimation(0, true);
                }
            } else if (super.animation == 41 && isLastFrame()) {
                if (level == 1) {
                    initStance();
                } else {
                    level = 4;

                    setAnimation(0, true);
                }
            }
        } else {
            Sprite.removeFromLayer(1, this);

            if (position[0] < position[1]) {
                Sprite.addToLayer(0, this);
            } else {
                Sprite.addToLayer(2, this);
            }

            itemOutsideRing = true;
        }

        // While itemOutsideRing, the layer is re-sorted every frame, so crossing the x = y line moves the
        // sprite between layers 0 and 2.
        if (itemOutsideRing) {
            Sprite.removeFromLayer(1, this);

            if (position[0] < position[1]) {
                Sprite.removeFromLayer(2, this);
                Sprite.addToLayer(0, this);
                return;
            }
            Sprite.removeFromLayer(0, this);
            Sprite.addToLayer(2, this);
        }
    }

    public Wrestler() {
        velocity = new int[3];
        super.flipFlags = 0;
        position[0] = 0; position[1] = 0; position[2] = 0;
        velocity[0] = 0; velocity[0] = 0; velocity[0] = 0;
        // startScales are whole numbers, stored here as fixed point.
        statScales = new int[]{ GameCore.startScales[0] << 10, GameCore.startScales[1] << 10, GameCore.startScales[2] << 10, GameCore.startScales[3] << 10 };
        pathStart = new int[3];
        counters = new int[6];
        for (int i = 0; i < 6; i++) {
            counters[i] = 0;
        }

        super.solid = true;
        rebounding = false;
        canCollide = false;
        savedMirror = false;
        moveDirection = 0;
        onLayerZero = false;
        bodyRadius = 15360;
        // animIndex is still 0 here, so baseSpeed always comes from row 0.
        baseSpeed = speedTable[animIndex][3];
        // The long cast keeps the shift from overflowing. This is half of (1024 + statScales[2]); with
        // startScales[2] = 1 it gives 2048 << 9 >> 10 = 1024, added to baseSpeed.
        speedCap = baseSpeed + ((int) ((long) (1024 + statScales[2]) << 9 >> 10));
    }

    private void clearVelocity() {
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;
        // canCollide survives only during stage 4 of action 81.
        if (action != 81 || attackStage != 4) canCollide = false;
    }

    private void applyDamage(int power) {
        // No damage is taken while tickCount is positive.
        if (super.tickCount > 0) return;

        // Scale by the attacker's strength, then reduce by this wrestler's defence
        final int boosted = power + (int) ((long) power * (int) (opponent.statScales[0] * 102L >> 10) >> 10);
        // Example: power 10240 with both scales at 1024. The boost is 1024*102>>10 = 102, so
        // boosted = 10240 + 1020 = 11260. The cut is 51, so dealt = 11260 - 560 = 10700.
        final int dealt = boosted - (int) ((long) boosted * (int) (statScales[1] * 51L >> 10) >> 10);

        // endFlag is cleared even when the hit deals nothing.
        GameCore.endFlag = 0;
        if (dealt <= 0) return;

        health -= dealt; if (health < 0) health = 0;

        // Max health drops by 60% of the damage dealt; 10700 removes 6420.
        maxHealth -= dealt * 6 / 10;
        // At round end the loser's share moves to the opponent, and both healths refill to their
        // new max.
        if (GameCore.isRoundOver()) {
            opponent.maxHealth += dealt * 6 / 10;
            health = maxHealth;
            opponent.health = opponent.maxHealth;
        }

        // 204800 (200 units) is twice the starting value.
        if (GameCore.isRoundOver() && opponent.maxHealth >= 204800) {
            opponent.maxHealth = 204800;
            opponent.health = 204800;
        }

        if (maxHealth < 0) maxHealth = 0;

        addGauge(1536);
    }

    /**
     * Boundaries fall in the closer bucket: 61440 gives 1 and 20480 gives 2.
     */
    private static int healthBand(int health) {
        if (health > 61440) {
            return 0;
        } else return health > 20480 ? 1 : 2;
    }

    /**
     * frameTable[0] must end with -1 or the loop runs past its end. frameTable[1] is 1-based, and
     * 3 is returned for an unknown key.
     */
    private static int lookupDelayColumn(int key) {
        for (int i = 0; frameTable[0][i] != -1; i++) {
            if (frameTable[0][i] == key) return frameTable[1][i] - 1;
        }

        return 3;
    }

    private void addGauge(int amount) {
        int limit = 51200;
        // Only slot 2 uses the shared playerTwoGaugeLimit; every other slot caps at 50 units.
        if (type == 2) limit = GameCore.playerTwoGaugeLimit;

        // Event 21 fires only on the call that first crosses the limit.
        if (gauge < limit && gauge + amount >= limit) GameCore.playEvent(21);

        gauge += amount;

        // Player one is tested first. Player two's limit is checked only when player one is at or
        // below 51200. Either way, the clamp applies to this wrestler's own gauge.
        if (GameCore.playerOne.gauge > 51200) {
            gauge = gauge > 51200 ? 51200 : gauge;
            // Only slot 1 sets endFlag, and only once until applyDamage clears it.
            if (GameCore.endFlag == 0 && type == 1) {
                GameCore.endFlag = 1;
                System.currentTimeMillis();
            }
        } else if (GameCore.playerTwo.gauge > GameCore.playerTwoGaugeLimit) {
            gauge = gauge > GameCore.playerTwoGaugeLimit ? GameCore.playerTwoGaugeLimit : gauge;
            if (GameCore.endFlag == 0 && type == 1) {
                GameCore.endFlag = 1;
                System.currentTimeMillis();
            }
        }
    }

    private void steerToward(Wrestler target, int speed) {
        int[] deltaVector = new int[3];
        GameCore.vectorDiff(target.position, position, deltaVector);

        GameCore.normalize(deltaVector);
        GameCore.scaleVector(speed, deltaVector);
        // Adds to the existing velocity, so repeated calls accumulate.
        GameCore.copyArray(velocity, deltaVector);
    }

    /**
     * Returns true when already within range. Otherwise it moves or sets velocity for one step and
     * returns false.
     */
    private boolean tryApproach(Wrestler target, int range, boolean useVelocity) {
        int[] step = new int[3];
        GameCore.vectorDiff(target.position, position, step);

        if (GameCore.vectorLength(step) > range) {
            GameCore.vectorDiff(opponent.position, position, step);
            GameCore.normalize(step);

            if (!useVelocity) {
                // speedDivisor must be nonzero; with 2 the step is 3072 (3 units).
                GameCore.scaleVector(6144 / GameCore.speedDivisor, step);
                GameCore.add(position, step, position);
                position[2] = outsideRing ? -40960 : 0;
                updateWalkAnimation(step);
            } else {
                // Velocity is 1.5 × baseSpeed; baseSpeed 10240 gives 15360.
                GameCore.scaleVector((int) (1536L * baseSpeed >> 10), step);

                velocity[0] = step[0];
                velocity[1] = step[1];
                position[2] = outsideRing ? -40960 : 0;
            }

            return false;
        }
        return true;
    }

    public final boolean trySteer(int[] target, int range, boolean useVelocity) {
        int[] step = new int[3];
        GameCore.vectorDiff(target, position, step);
        if (GameCore.vectorLength(step) > range) {
            GameCore.vectorDiff(target, position, step);
            GameCore.normalize(step);
            GameCore.scaleVector(6144 / GameCore.speedDivisor, step);
            GameCore.add(position, step, position);
            position[2] = outsideRing ? -40960 : 0;
            updateWalkAnimation(step);

            // The last step is stored in a static field, so it is shared by every wrestler and
            // overwritten by whichever one steered last.
            inputAxes = GameCore.toScreen(step);
            return false;
        } else {
            return true;
        }
    }
}
