/**
 * Runs a fighter's action state machine. setAction records the previous action, switches on a
 * numeric action code, and starts the animation, movement, damage, score, voice and CPU state that
 * go with it. Many branches also change the linked opponent's action, flags or position, and some
 * call setAction again on either fighter. Static fields are shared by both fighters: the tug
 * meter, stance and variant picks, throw index, stun column and swap flag. So the order in which
 * the two fighters' calls run changes the result. updateTugMeter and checkTimeout run a timed
 * press contest on that meter and settle it through Game.player1 and Game.player2, while
 * getDirectionCode turns an x/y offset into a direction code and getHealthLevel buckets health.
 */
final class AiPlayer extends Actor
{
	/**
	 * Indexed by Game.levelP1 in updateTugMeter and checkTimeout; with these entries the limit is
	 * 120 at every level.
	 */
	public static final int[] tugLimits = {120, 120, 120, 120, 120, 120, 120, 120};
	/**
	 * Indexed by characterId in action 86, where the entry is added to 14 to give the character's
	 * throw index.
	 */
	public static final int[] throwOffsets = {1, 0, 1, 2, 0, 1, 2, 3};
	/**
	 * Percent weights for stance variants 0, 1 and 2; every row sums to 100. Action 117 takes a
	 * row by Game.stageIndex in game modes 1 and 11, and by Game.difficulty + 7 in other modes.
	 */
	public static final int[][] variantWeights = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
			{20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
	public static final int[] levelValuesHigh = {50, 55, 60, 65, 70, 75, 80, 50, 65, 80};
	public static final int[] levelAggression = {40, 40, 50, 50, 60, 60, 70, 40, 55, 70};
	public static final int[] reactionTable;
	/**
	 * Percent chance that a CPU opponent counters a landed hit in action 41, compared against
	 * Game.random(100); it uses the same stage and difficulty + 7 indexing as variantWeights.
	 */
	public static final int[] counterChances;
	public static final int[] recoveryTable;
	/**
	 * Row 1 holds one-based column numbers into stunDurations, read by the block cooldowns in
	 * action 48.
	 */
	public static final int[][] animationTiers;
	/**
	 * Millisecond durations added to the current time to set cooldownEnd, indexed first by
	 * healthTier(health) and then by a stun column.
	 */
	public static final int[][] stunDurations;
	public boolean ready;
	public static int roundCount;
	public int attackSide = -1;
	/**
	 * Wall-clock time at which action 97 started its guard.
	 */
	public static long guardTime;
	public long lastUpdate = 0L;
	/**
	 * Row of comboTable for the current stance exchange, or -1 when none is chosen; action 92
	 * clears it and action 79 clears it when the opponent is in 92.
	 */
	public static int stanceIndex;
	/**
	 * Result of the weighted roll in action 117; -1 means not rolled yet, and action 119 resets it
	 * so the next 117 rolls again.
	 */
	public static int variantIndex;
	/**
	 * Animation pair set by action 117 from stanceIndex 0, 1 or 2; other stance values leave the
	 * earlier pair in place.
	 */
	public static int variantAnimStart;
	public static int variantAnimEnd;
	/**
	 * Stance rows of animation ids: column 0 starts this fighter, column 1 is the partner
	 * animation (played on the opponent in 79 and by action 118), column 2 is used by actions 1
	 * and 2, column 3 by action 56, and column 4 is checked in 79.
	 */
	public static int[][] comboTable;
	/**
	 * Set to -1 by action 98 when an exchange ends.
	 */
	public static long exchangeTime;
	public static int counter;
	/**
	 * Throw chosen for action 84 and used to index Game.throwIndexTable; after each throw it is
	 * copied to lastThrow and set back to -1.
	 */
	public static int throwIndex;
	public static int lastThrow;
	/**
	 * Flag word of the current throw, taken from slot 6 of its throwData record: 0x100 flips
	 * facing, 8 shows a hint to player 1, and bit 4 is tested in action 76.
	 */
	public static int moveFlags;
	/**
	 * Action 14 lifts a negative value to 0 for player 1.
	 */
	public static int getUpMeter;
	public static int[] scoreTable;
	/**
	 * Contest meter shared by both fighters, raised on presses and drained otherwise; it returns
	 * to 0 when the limit is passed or when checkTimeout settles the contest.
	 */
	public static int tugMeter;
	/**
	 * Reset to 0 by actions 1, 2 and 98.
	 */
	public static int sameLevelTime;
	public static int tugLimit;
	public static int tugLowMark;
	public static int tugHighMark;
	public static int waitTicks;
	public static final int maxLevel;
	public static boolean paused;
	public boolean stunned;
	/**
	 * CPU state code; most branches set it only for playerType 2, e.g. 20 after many reactions, 33
	 * after a counter, and 23 with stateTimer 75 after a push from 28 or 31.
	 */
	public int state;
	public int aimOffset;
	public int comboStep;
	/**
	 * Position saved before the opponent is snapped onto this fighter, put back by 98 and 99 when
	 * both share a spot. Actions 87 and 88 instead store an offset here, which action 75 adds back
	 * after 88.
	 */
	public int[] prevPosition;
	public int[] lastPosition;
	public boolean attackReady;
	public boolean active;
	public int attackTimer;
	public int moveTimer;
	public int stateTimer;
	public int dodgeTimer;
	public boolean invulnerable;
	public boolean isPending;
	public boolean recovered = false;
	/**
	 * Wall-clock millisecond time until which a stun or block holds; action 0 sets it to 0.
	 */
	public long cooldownEnd;
	/**
	 * Column of stunDurations used by action 14; action 84 sets it from the throw's first
	 * animation, and 14 treats 0 as 3.
	 */
	public static int stunColumn;
	/**
	 * counterWindow opens when block animation 46 or 50 plays. A following block right after
	 * action 120 turns it into counterReady, and the next action 48 then becomes a counter.
	 */
	public boolean counterWindow;
	public boolean counterReady;
	/**
	 * Set by action 1 so that the next action 1 or 2 snaps the opponent onto this fighter even if
	 * they share an axis.
	 */
	public static boolean swapPending;
	public int characterId;
	public static boolean roundOver;
	public int action = 0;
	public int prevAction = 0;
	public int[] velocity;
	public AiPlayer opponent;
	/**
	 * Usage counters: slot 0 for actions 19 and 90, 1 for throws begun in 84, 2 for 86, 3 for the
	 * third hit of the 41 chain, 4 for 115, and 5 for 54.
	 */
	public int[] moveCounts;
	/**
	 * Action 92 pushes the fighters apart only while this is at most 25600.
	 */
	public static int distance;
	/**
	 * Action 84 picks a new throw only in zones 1, 3 and 4.
	 */
	public int zone = 1;
	/**
	 * 0 or 1 once set; many branches copy it into bit 0 of flags, with 1 meaning mirrored.
	 */
	public int facing = -1;
	public boolean mirrored;
	public boolean struck;
	public int direction;
	/**
	 * Health on a 1024-per-unit scale starting at 100 << 10, so 20480 is 20 and health >> 10 gives
	 * a 0..100 figure.
	 */
	public int health = 102400;
	public long holdStart = -1L;
	/**
	 * Counts hits in the action 41 chain; every action other than 0, 41, 81 and 109 resets it.
	 */
	public int comboCount = 0;
	public boolean outsideRing = false;
	public int recoverTimer;
	public boolean onLayerZero;
	public boolean grabbing = false;
	/**
	 * Written only while Game.trackFalls is on, taking the opponent's playerType when that
	 * opponent is outside the ring.
	 */
	public static byte firstOutside;
	/**
	 * When it is at least 2 and the opponent plays 217, action 48 plays animation 14 and resets it
	 * to 0.
	 */
	public int parryCount = 0;
	/**
	 * Set by action 114 once the partner animation starts.
	 */
	public boolean holdingTarget = false;
	public int targetIndex = -1;

	// Switches to a new action and starts its animation and side effects; bit 0 of flags mirrors the sprite
	public final void setAction(int newAction)
	{
		// Any positive action except 13 clears Game's input buffer, unless this fighter is
		// invulnerable.
		if(newAction > 0 && newAction != 13 && !invulnerable)
		{
			Game.clearInputBuffer();
		}

		// Only 0, 41, 81 and 109 keep comboCount, so the 41 chain survives the idle returns and 81
		// bounces between its hits.
		if(newAction != 0 && newAction != 41 && newAction != 81 && newAction != 109)
		{
			comboCount = 0;
		}

		// prevAction is stored before the switch, so branches such as 0, 48 and 75 can test which
		// action ran before.
		prevAction = this.action;
		this.action = newAction;

		switch(newAction)
		{
			case 0:
				cooldownEnd = 0L;
				Game.scrollX = 0;
				Game.scrollY = 0;
				active = false;

				// Below 20480 health (20 on the 1024 scale) the weak idle animations 1 or 3 play,
				// and otherwise 0 or 2. The 3 and 2 forms are used on layer zero while moveId is
				// 69.
				if(health < 20480)
				{
					if(onLayerZero && moveId == 69)
					{
						playAnim(3, true);
					}
					else
					{
						playAnim(1, true);
					}

					// Game.partners is indexed by targetIndex, which starts at -1. Whenever holdingTarget is
					// true, targetIndex must already be a valid slot.
					if(Game.isTeamMode() && holdingTarget && !Game.partners[targetIndex].eliminated)
					{
						applyTargetAnim(6);
					}
				}
				else
				{
					if(onLayerZero && moveId == 69)
					{
						playAnim(2, true);
					}
					else
					{
						playAnim(0, true);
					}

					if(Game.isTeamMode() && holdingTarget && !Game.partners[targetIndex].eliminated)
					{
						applyTargetAnim(6);
					}
				}

				// A CPU returning to idle goes to state 10, unless it came from 87 or 88 or is in
				// state 40, 9 or 31.
				if(playerType == 2 && prevAction != 88 && prevAction != 87 && state != 40 && state != 9 && state != 31)
				{
					state = 10;
					return;
				}
				break;

			case 1:
			case 2:
				// Actions 1 and 2 start a paired exchange with this fighter in control. Both moves
				// are cleared, the opponent is moved here and locked out of input, and the
				// opponent enters action 56.
				clearMove();
				opponent.clearMove();
				holdStart = -1L;
				sameLevelTime = 0;

				if(newAction == 2)
				{
					// Face towards the opponent
					if(screenPos[0] - opponent.screenPos[0] > 0)
					{
						facing = 0;
					}
					else
					{
						facing = 1;
					}
				}

				// && binds tighter than ||, so a pending swap alone triggers the snap; otherwise
				// the fighters must differ on both x and y. prevPosition keeps the spot each of
				// them left.
				if(swapPending || opponent.position[0] != position[0] && opponent.position[1] != position[1])
				{
					prevPosition[0] = position[0];
					prevPosition[1] = position[1];
					prevPosition[2] = position[2];
					opponent.prevPosition[0] = opponent.position[0];
					opponent.prevPosition[1] = opponent.position[1];
					opponent.prevPosition[2] = opponent.position[2];
					opponent.setPosition(position);
					swapPending = false;
				}

				// Action 1 sets swapPending after the snap test, so it affects the next 1 or 2 and
				// not this one.
				if(newAction == 1)
				{
					swapPending = true;
				}

				inputLocked = false;
				opponent.inputLocked = true;
				isPending = true;

				if(stanceIndex != -1)
				{
					// A chosen stance plays its column 2 animation. Without one, action 2 copies
					// facing into both fighters' mirror bit, plays 131 and links.
					playAnim(comboTable[stanceIndex][2], true);
				}
				else if(newAction == 2)
				{
					opponent.flags &= ~1;
					flags &= ~1;
					if(facing == 1)
					{
						opponent.flags |= 1;
						flags |= 1;
					}
					playAnim(131, true);
					Actor.link(this);
				}

				opponent.state = 20;
				// The opponent's setAction(56) runs this switch for it: it turns to face opposite
				// this fighter's facing and may play its stance column 3.
				opponent.setAction(56);

				// Moves are cleared again after the opponent's call, since that call can start new
				// animations.
				clearMove();
				opponent.clearMove();

				addScore(200);

				// Starts the 5000 ms window that checkTimeout measures.
				Game.pairStartTime = System.currentTimeMillis();
				return;

			case 8:
				// Position signs pick the animation. The mixed-sign quadrants use 34 and 35, and
				// the rest use 33 with the mirror bit and mirrored taken from the x sign. A push
				// of ±114688 per axis is passed to applyVelocity at the current height.
				if(position[0] > 0 && position[1] < 0)
				{
					flags &= ~1;
					playAnim(34, false);
					applyVelocity(114688, -114688, position[2]);
				}
				else if(position[0] < 0 && position[1] > 0)
				{
					flags &= ~1;
					playAnim(35, false);
					applyVelocity(-114688, 114688, position[2]);
				}
				else
				{
					playAnim(33, false);

					if(position[0] < 0)
					{
						mirrored = true;
						flags |= 1;
						applyVelocity(-114688, -114688, position[2]);
					}
					else
					{
						mirrored = false;
						flags &= ~1;
						applyVelocity(114688, 114688, position[2]);
					}
				}

				clearMove();

				if(Game.isTeamMode() && holdingTarget)
				{
					applyTargetAnim(12);
					return;
				}
				break;

			case 9:
				// Same quadrant test as action 8 with the 36, 37 and 38 animations, but the mirror
				// bit is left as it is.
				if(position[0] > 0 && position[1] < 0)
				{
					playAnim(38, true);
					applyVelocity(114688, -114688, position[2]);
				}
				else if(position[0] < 0 && position[1] > 0)
				{
					playAnim(36, true);
					applyVelocity(-114688, 114688, position[2]);
				}
				else
				{
					playAnim(37, true);

					if(position[0] < 0)
					{
						applyVelocity(-114688, -114688, position[2]);
					}
					else
					{
						applyVelocity(114688, 114688, position[2]);
					}
				}

				if(Game.isTeamMode() && holdingTarget && !Game.partners[targetIndex].eliminated)
				{
					applyTargetAnim(13);
					return;
				}
				break;

			case 10:
				// When the opponent is outside the ring, this fighter follows it out: it is bound
				// to slot 1 and attached to slot 0 or 2, depending on whether the opponent's x is
				// below its y.
				if(opponent.outsideRing)
				{
					outsideRing = true;

					Actor.bind(1, this);

					if(opponent.position[0] < opponent.position[1])
					{
						onLayerZero = true;
						Actor.attach(0, this);
					}
					else
					{
						onLayerZero = false;
						Actor.attach(2, this);
					}
				}

				// The sign of the offset to the opponent picks the animation. +y with -x gives 95
				// or 91, -y with +x gives 92 or 89, and anything else gives 93 or 90; the first of
				// each pair is the outside-ring form.
				if(opponent.position[1] - position[1] > 0 && opponent.position[0] - position[0] < 0)
				{
					if(outsideRing)
					{
						playAnim(95, false);
					}
					else
					{
						playAnim(91, false);
					}
				}
				else if(opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] > 0)
				{
					if(outsideRing)
					{
						playAnim(92, false);
					}
					else
					{
						playAnim(89, false);
					}
				}
				else if(outsideRing)
				{
					playAnim(93, false);

					if(opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] < 0)
					{
						mirrored = false;
					}
					else
					{
						mirrored = true;
					}
				}
				else
				{
					playAnim(90, false);
				}

				struck = false;
				return;

			case 11:
				return;

			case 12:
				return;

			case 13:
				// Directions share animations in pairs with opposite mirror bits, e.g. 2 and 8
				// both play 8 but only 2 is mirrored; codes not listed play nothing.
				switch(direction)
				{
					case 1:
					case 7:
						playAnim(10, true);
						flags &= ~1;
						break;
					case 2:
						playAnim(8, true);
						flags |= 1;
						break;
					case 4:
					case 6:
						playAnim(9, true);
						flags &= ~1;
						break;
					case 5:
						playAnim(10, true);
						flags |= 1;
						break;
					case 8:
						playAnim(8, true);
						flags &= ~1;
						break;
					case 9:
						playAnim(9, true);
						flags |= 1;
						break;
					default:
						break;
				}

				if(holdingTarget)
				{
					applyTargetAnim(9);
					return;
				}
				break;

			case 14:
				clearMove();

				// A stun column of 0 is read as 3. E.g. health 102400 at column 3 gives
				// cooldownEnd = now + stunDurations[healthTier(102400)][3].
				if(stunColumn == 0)
				{
					stunColumn = 3;
				}

				cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][stunColumn];

				attackReady = false;

				// A CPU goes straight to state 21 and skips the player 1 meter clamp below.
				if(playerType == 2)
				{
					state = 21;
					return;
				}

				if(playerType == 1 && getUpMeter < 0)
				{
					getUpMeter = 0;
					return;
				}
				break;

			case 15:
				return;

			case 17:
				return;

			case 18:
				// Like action 2, but the exchange starts at once: it scores 500, snaps the
				// opponent here without the swap flag, plays the 131/132 pair and clears
				// isPending.
				addScore(500);

				comboCount = 0;

				clearMove();
				opponent.clearMove();

				holdStart = -1L;

				opponent.flags &= ~1;
				flags &= ~1;
				if(facing == 1)
				{
					opponent.flags |= 1;
					flags |= 1;
				}

				if(opponent.position[0] != position[0] && opponent.position[1] != position[1])
				{
					prevPosition[0] = position[0];
					prevPosition[1] = position[1];
					prevPosition[2] = position[2];
					opponent.prevPosition[0] = opponent.position[0];
					opponent.prevPosition[1] = opponent.position[1];
					opponent.prevPosition[2] = opponent.position[2];
					opponent.setPosition(position);
				}

				inputLocked = false;
				opponent.inputLocked = true;
				opponent.state = 20;
				isPending = false;

				playAnim(131, true);
				opponent.playAnim(132, true);

				Game.startExchange();
				// exchangeTicks is zeroed after Game.startExchange, so any value that call leaves
				// there is overwritten.
				Game.exchangeTicks = 0;
				return;

			case 19:
				// Only player 1 picks an animation here: directions 2 and 8 give 27, 6 and 9 give
				// 29, and 5 and 7 give 31. moveCounts[0] counts every call.
				if(playerType == 1)
				{
					switch(direction)
					{
						case 2:
							playAnim(27, false);
							break;
						case 5:
							playAnim(31, false);
							break;
						case 6:
							playAnim(29, false);
							break;
						case 7:
							playAnim(31, false);
							break;
						case 8:
							playAnim(27, false);
							break;
						case 9:
							playAnim(29, false);
							break;
						default:
							break;
					}
				}

				moveCounts[0]++;
				return;

			case 20:
				clearMove();

				if(playerType == 2)
				{
					state = 20;
				}

				// The reaction follows the opponent's direction and uses the even partner (28, 30,
				// 32) of the attack animations picked in action 19.
				switch(opponent.direction)
				{
					case 2:
						playAnim(28, false);
						break;
					case 5:
						playAnim(32, false);
						break;
					case 6:
						playAnim(30, false);
						break;
					case 7:
						playAnim(32, false);
						break;
					case 8:
						playAnim(28, false);
						break;
					case 9:
						playAnim(30, false);
						break;
					default:
						break;
				}
				return;

			case 28:
				// Pushes the opponent 4710 along x, with the sign set by facing, and sets its
				// direction before sending it to 61. A CPU opponent then gets state 23 with
				// stateTimer 75.
				if(facing == 0)
				{
					opponent.velocity[0] = 4710;
					opponent.direction = 7;
				}
				else if(facing == 1)
				{
					opponent.velocity[0] = -4710;
					opponent.direction = 6;
				}

				opponent.setAction(61);

				if(opponent.playerType == 2)
				{
					opponent.state = 23;
					opponent.stateTimer = 75;
					return;
				}
				break;

			case 29:
				playAnim(67, false);
				addScore(250);
				return;

			case 31:
				// Pushes the opposite way to action 28 and leaves the opponent's direction
				// unchanged.
				if(facing == 0)
				{
					opponent.velocity[0] = -4710;
				}
				else if(facing == 1)
				{
					opponent.velocity[0] = 4710;
				}

				opponent.setAction(61);

				if(opponent.playerType == 2)
				{
					opponent.state = 23;
					opponent.stateTimer = 75;
					return;
				}
				break;

			case 36:
				// Player 1 in state 36 reports the escape to Game before the direction animation
				// plays.
				if(playerType == 1 && state == 36)
				{
					Game.notifyEscape();
				}

				clearMove();

				switch(direction)
				{
					case 1:
					case 7:
						playAnim(26, false);
						flags &= ~1;
						break;
					case 2:
						playAnim(24, false);
						flags |= 1;
						break;
					case 4:
					case 6:
						playAnim(25, false);
						flags &= ~1;
						break;
					case 5:
						playAnim(26, false);
						flags |= 1;
						break;
					case 8:
						playAnim(24, false);
						flags &= ~1;
						break;
					case 9:
						playAnim(25, false);
						flags |= 1;
						break;
					default:
						break;
				}

				if(holdingTarget)
				{
					applyTargetAnim(10);
					return;
				}
				break;

			case 37:
				return;

			case 38:
				return;

			case 39:
				return;

			case 41:
				clearMove();

				// A CPU attacker holding the key mask that matches its facing forces the opponent
				// into block 89, unless the opponent is in 97, 120 or 48.
				if(playerType == 2 && (facing == 1 && Game.isKeyDown(65600) || facing == 0 && Game.isKeyDown(32784)) && opponent.action != 97 && opponent.action != 120
						&& opponent.action != 48)
				{
					opponent.setAction(89);
					opponent.clearMove();
				}

				// The hit lands only if the opponent is not in 87 or 88 and canBeHit on this
				// fighter agrees; otherwise this fighter bounces into 81 and still deals 931.
				if(opponent.action != 88 && opponent.action != 87 && canBeHit())
				{
					// The CPU may counter the attack depending on the chance table
					if(opponent.playerType == 2 && opponent.state != 36 && opponent.action != 41 && opponent.state != 12 && opponent.action != 97 && opponent.action != 120
							&& opponent.action != 48 && (Game.gameMode == 11 || Game.gameMode == 1) && counterChances[Game.stageIndex] > Game.random(100))
					{
						opponent.setAction(89);
						setAction(81);
						opponent.state = 33;
						dealDamage(opponent, 931);
						return;
					}

					// Outside modes 1 and 11 the chance is read from row Game.difficulty + 7
					// instead.
					if(opponent.playerType == 2 && opponent.state != 36 && opponent.action != 41 && opponent.state != 12 && opponent.action != 97 && opponent.action != 120
							&& opponent.action != 48 && Game.gameMode != 11 && Game.gameMode != 1 && counterChances[Game.difficulty + 7] > Game.random(100))
					{
						opponent.setAction(89);
						setAction(81);
						opponent.state = 33;
						dealDamage(opponent, 931);
						return;
					}

					// Moves 11, 12 and 13 skip the chain and take the heavier 2252 hit with a
					// 10240 recoil.
					if(moveId != 11 && moveId != 13 && moveId != 12)
					{
						addScore(50);
						setRecoil(2048);

						// With a partner held in team mode, the hit plays 217 and the partner
						// animation runs only while stock remains; comboCount does not advance.
						if(Game.isTeamMode() && holdingTarget)
						{
							playAnim(217, false);
							clearMove();

							if(Game.partnerStock[targetIndex] >= 1)
							{
								applyTargetAnim(2);
							}

							dealDamage(opponent, 931);
							return;
						}

						// Chain: the first hit plays 47 for attackSide 2 and 43 otherwise; the
						// second plays 43 only for side 1. The third resets the count and picks 45
						// or 49, with a coin flip for side 0. E.g. side 1 gives 43, 43, 45.
						if(comboCount < 1)
						{
							if(attackSide == 2)
							{
								playAnim(47, false);
							}
							else
							{
								playAnim(43, false);
							}

							comboCount++;
							dealDamage(opponent, 931);
							return;
						}

						if(comboCount == 1)
						{
							if(attackSide == 1)
							{
								playAnim(43, false);
							}
							else
							{
								playAnim(47, false);
							}

							comboCount++;
							dealDamage(opponent, 931);
							return;
						}

						if(comboCount == 2)
						{
							comboCount = 0;

							switch(attackSide)
							{
								case 0:
									if(Game.random(100) < 50)
									{
										playAnim(45, false);
										break;
									}
									playAnim(49, false);
									break;
								case 1:
									playAnim(45, false);
									break;
								case 2:
									playAnim(49, false);
									break;
								default:
									break;
							}

							// The third hit also flashes the screen, sets state 26 and counts in
							// moveCounts[3].
							dealDamage(opponent, 931);
							state = 26;
							moveCounts[3]++;
							Game.flashScreen();
							return;
						}

						// Counts 3 to 8 each reset to 0. Count 3 switches this fighter to 95 when
						// its x exceeds its y and the opponent can escape.
						if(comboCount == 3)
						{
							comboCount = 0;
							playAnim(43, false);

							if(position[0] > position[1] && opponent.canEscape())
							{
								setAction(95);
								return;
							}

							opponent.clearMove();
							return;
						}

						if(comboCount == 4)
						{
							comboCount = 0;
							return;
						}

						if(comboCount == 5)
						{
							comboCount = 0;
							playAnim(43, false);
							return;
						}

						if(comboCount == 6)
						{
							comboCount = 0;
							playAnim(47, false);
							return;
						}

						if(comboCount == 7)
						{
							attackSide = -1;
							comboCount = 0;
							playAnim(45, false);
							return;
						}

						if(comboCount == 8)
						{
							attackSide = -1;
							comboCount = 0;
							playAnim(49, false);
							return;
						}
						break;
					}

					clearMove();
					opponent.clearMove();
					dealDamage(opponent, 2252);
					addScore(50);
					setRecoil(10240);
					return;
				}

				setAction(81);
				dealDamage(opponent, 931);
				return;

			case 45:
				// Moves toward the opponent's spot raised by 112640 in height.
				playAnim(67, false);
				applyVelocity(opponent.position[0], opponent.position[1], opponent.position[2] + 112640);
				return;

			case 46:
				// Takes the opponent character's slot 6 damage and plays sound 9.
				playAnim(81, false);
				state = 20;
				takeDamage(moveDamage[opponent.characterId][6]);
				Game.playSound(9);
				return;

			case 47:
				Game.playSound(9);

				// moveId 67 picks 75 and any other value 76. The call to setAction(14) then starts
				// the stun cooldown, with 47 as its prevAction.
				if(moveId == 67)
				{
					playAnim(75, false);
				}
				else if(moveId == 68)
				{
					playAnim(76, false);
				}
				else
				{
					playAnim(76, false);
				}

				takeDamage(moveDamage[opponent.characterId][6]);
				setAction(14);
				return;

			case 48:
				// A ready counter turns this block into one: this fighter goes to 89, the opponent
				// to 81, and the state becomes 33.
				if(counterReady)
				{
					setAction(89);
					counterReady = false;
					opponent.setAction(81);
					state = 33;
					Game.onCounterHit();
					return;
				}

				// While moveId is 81 the block does nothing more.
				if(moveId == 81)
				{
					return;
				}

				// The block answers the opponent's animation: 45 gives 46, 49 gives 50, 43 gives
				// 44 and anything else 48. Moves 11 to 13 are repelled with 81 and sound 5
				// instead.
				if(opponent.moveId != 13 && opponent.moveId != 12 && opponent.moveId != 11)
				{
					if(parryCount >= 2 && opponent.moveId == 217)
					{
						parryCount = 0;
						playAnim(14, false);
					}
					else if(opponent.moveId == 45)
					{
						playAnim(46, false);
					}
					else if(opponent.moveId == 49)
					{
						playAnim(50, false);
					}
					else if(opponent.moveId == 43)
					{
						playAnim(44, false);
					}
					else
					{
						playAnim(48, false);
					}
				}
				else
				{
					if(opponent.playerType == 1)
					{
						Game.playerCountered = true;
					}

					opponent.clearMove();
					Game.playSound(5);
					playAnim(81, false);
				}

				if(holdingTarget)
				{
					Game.partners[targetIndex].eliminated = false;
				}

				if(playerType == 2)
				{
					stateTimer = 999;
					state = 20;
				}

				// Pick how long the block holds before the next move
				if(counterWindow && prevAction == 120)
				{
					cooldownEnd = System.currentTimeMillis();
					counterWindow = false;
					counterReady = true;
				}
				else if(moveId == 46)
				{
					counterWindow = true;

					if(opponent.attackSide == 0)
					{
						// animationTiers entries are used as one-based. An entry of 0 would index -1
						// and throw.
						cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][23] - 1];
					}
					else if(opponent.attackSide == 1)
					{
						cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][25] - 1];
					}
					else
					{
						cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][18] - 1];
					}
				}
				else if(moveId == 50)
				{
					counterWindow = true;

					if(opponent.attackSide == 0)
					{
						cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][24] - 1];
					}
					else if(opponent.attackSide == 1)
					{
						cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][26] - 1];
					}
					else
					{
						cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][19] - 1];
					}
				}
				else if(health >> 10 > Game.random(100))
				{
					cooldownEnd = System.currentTimeMillis();
				}
				else
				{
					cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][16] - 1];
				}

				// Action 225 follows after 1126 for a repelled move, and the opponent gets 45 at
				// the same delay; the other blocks use 716.
				if(moveId == 81)
				{
					scheduleAction(225, 1126);
					opponent.scheduleAction(45, 1126);
					return;
				}

				if(moveId == 46)
				{
					scheduleAction(225, 716);
					return;
				}

				scheduleAction(225, 716);
				return;

			case 53:
				// A CPU that is invulnerable only plays voice 206. Otherwise the fighter recoils
				// 5120, then plays voice 207 when its side's level is 0 and 206 at any other
				// level.
				addScore(25);
				clearMove();

				if(playerType == 2 && invulnerable)
				{
					playVoice(206, 1);
					return;
				}

				setRecoil(5120);

				if(playerType == 1 && Game.levelP1 == 0 || playerType == 2 && Game.levelP2 == 0)
				{
					playVoice(207, 1);
					return;
				}

				playVoice(206, 1);
				return;

			case 54:
				Game.comboTimer = 0;
				addScore(100);
				struck = false;

				// Animations 101 and 104 are not restarted while 101, 107 or 104 is already
				// playing.
				if(opponent.moveId == 67)
				{
					playAnim(101, false);
				}
				else if(moveId != 101 && moveId != 107 && moveId != 104)
				{
					playAnim(104, false);
				}

				// This fighter takes the opponent's flags and spot and links to it, then takes
				// input control.
				flags = opponent.flags;
				setPosition(opponent.position);
				Actor.link(this);
				inputLocked = false;
				opponent.inputLocked = true;

				// The opponent enters 55 unless it is in 82; in that case only its animation is
				// swapped, using the same already-playing checks.
				if(opponent.action != 82)
				{
					opponent.setAction(55);
				}
				else if(opponent.moveId == 67)
				{
					opponent.playAnim(102, false);
				}
				else if(opponent.moveId != 102 && opponent.moveId != 108 && opponent.moveId != 105)
				{
					opponent.playAnim(105, false);
				}

				clearMove();
				opponent.clearMove();
				moveCounts[5]++;
				return;

			case 55:
				struck = false;

				if(playerType != 1)
				{
					state = 20;
				}

				if(moveId == 67)
				{
					playAnim(102, false);
					return;
				}

				if(moveId != 102 && moveId != 108 && moveId != 105)
				{
					playAnim(105, false);
					return;
				}
				break;

			case 56:
				clearMove();

				// Faces opposite the opponent's facing and closes any counter window.
				if(opponent.facing == 1)
				{
					facing = 0;
				}
				else
				{
					facing = 1;
				}

				counterWindow = false;

				if(stanceIndex != -1)
				{
					playAnim(comboTable[stanceIndex][3], true);
					return;
				}
				break;

			case 59:
				mirrored = true;
				return;

			case 60:
				return;

			case 61:
				switch(direction)
				{
					case 1:
					case 7:
						playAnim(10, true);
						flags &= ~1;
						break;
					case 2:
					case 5:
						playAnim(10, true);
						flags |= 1;
						break;
					case 4:
					case 6:
						playAnim(9, true);
						flags &= ~1;
						break;
					case 8:
					case 9:
						playAnim(9, true);
						flags |= 1;
						break;
					default:
						break;
				}

				// Sets recoverTimer to 200 after the directional stagger animation.
				recoverTimer = 200;
				return;

			case 71:
				playAnim(67, false);
				return;

			case 72:
				// Same quadrant test and pushes as action 8, with animations 94, 96 and 97; the
				// mirror bit is set only in the straight case.
				if(position[0] > 0 && position[1] < 0)
				{
					playAnim(97, false);
					applyVelocity(114688, -114688, position[2]);
				}
				else if(position[0] < 0 && position[1] > 0)
				{
					playAnim(94, false);
					applyVelocity(-114688, 114688, position[2]);
				}
				else
				{
					playAnim(96, false);

					if(position[0] < 0)
					{
						flags |= 1;
						applyVelocity(-114688, -114688, position[2]);
					}
					else
					{
						flags &= ~1;
						applyVelocity(114688, 114688, position[2]);
					}
				}

				if(Game.isTeamMode() && holdingTarget)
				{
					applyTargetAnim(14);
					return;
				}
				break;

			case 74:
				if(moveId == 107)
				{
					playAnim(98, false);
					opponent.playAnim(99, false);
					return;
				}
				break;

			case 75:
				// Coming from 88, the offset that 88 stored in prevPosition is added back, and the
				// height is -36864 outside the ring or 0 inside.
				if(prevAction == 88)
				{
					clearMove();
					Game.scrollX = 0;
					Game.scrollY = 0;
					position[0] += prevPosition[0];
					position[1] += prevPosition[1];
					position[2] = outsideRing ? -36864 : 0;
				}

				Actor.unlink();

				playAnim(206, false);

				if(!outsideRing)
				{
					Game.focusActor = this;
				}

				Game.focusTicks = 0;

				// Score falls as health drops: 102400/(health+1) is 1 at 51200 (1000 points) and 3
				// at 25600 (333 points), and 0 at full health, so nothing is added. The +1 keeps
				// the divisor nonzero at 0 health.
				if(102400 / (health + 1) > 0)
				{
					addScore(1000 / (102400 / (health + 1)));
					return;
				}
				break;

			case 76:
				if(!opponent.outsideRing)
				{
					Game.focusActor = opponent;
				}

				// Unless 102 or 108 is playing, a finished round plays 75 only when moveFlags has
				// bit 4. A running round returns to idle 1, and a CPU also to state 20.
				if(moveId != 102 && moveId != 108)
				{
					if(Game.isRoundOver())
					{
						if((moveFlags & 4) != 0)
						{
							playAnim(75, false);
						}
					}
					else
					{
						playAnim(1, true);

						if(playerType == 2)
						{
							state = 20;
						}
					}
				}
				else
				{
					playAnim(67, true);
				}

				if(102400 / (health + 1) > 0)
				{
					addScore(1000 / (102400 / (health + 1)));
					return;
				}
				break;

			case 79:
				comboCount = 0;

				// Only a CPU sets up the stance pair here. It snaps the opponent onto itself and
				// takes input, then uses the stance row, choosing one if none is set; when the
				// opponent is in 92 the plain 131/132 pair plays.
				if(playerType == 2)
				{
					clearMove();
					opponent.clearMove();
					holdStart = -1L;

					opponent.flags &= ~1;
					flags &= ~1;
					if(facing == 1)
					{
						opponent.flags |= 1;
						flags |= 1;
					}

					if(opponent.position[0] != position[0] && opponent.position[1] != position[1])
					{
						prevPosition[0] = position[0];
						prevPosition[1] = position[1];
						prevPosition[2] = position[2];
						opponent.prevPosition[0] = opponent.position[0];
						opponent.prevPosition[1] = opponent.position[1];
						opponent.prevPosition[2] = opponent.position[2];
						opponent.setPosition(position);
					}

					inputLocked = false;
					opponent.inputLocked = true;
					isPending = true;

					if(opponent.action == 92)
					{
						stanceIndex = -1;
					}
					else if(stanceIndex == -1)
					{
						chooseStance();
					}

					if(stanceIndex != -1)
					{
						// The start animations play only if neither column 2 nor column 4 of that
						// row is already running.
						if(moveId != comboTable[stanceIndex][2] && moveId != comboTable[stanceIndex][4])
						{
							playAnim(comboTable[stanceIndex][0], false);
							opponent.playAnim(comboTable[stanceIndex][1], false);
						}
					}
					else
					{
						playAnim(131, true);
						opponent.playAnim(132, true);
					}
				}
				return;

			case 80:
				// Shifts 20480 per axis and nudges velocity by 2048 in the direction given by
				// facing, then sets action to 0 directly without running the idle branch.
				if(facing == 0)
				{
					applyVelocity(position[0] - 20480, position[1] - 20480, 0);
					position[0] += 20480;
					position[1] += 20480;
					velocity[0] += 2048;
					velocity[1] += 2048;
				}
				else
				{
					position[0] -= 20480;
					position[1] -= 20480;
					velocity[0] -= 2048;
					velocity[1] -= 2048;
				}

				if(opponent.playerType == 2)
				{
					opponent.state = 19;
					opponent.stateTimer = 30;
				}

				this.action = 0;
				return;

			case 81:
				// With a partner held in team mode, a bounce plays 217 and the partner animation.
				// Otherwise moves 11 and 13 keep their animation, 12 returns at once, and anything
				// else clears and recovers.
				if(Game.isTeamMode() && holdingTarget)
				{
					playAnim(217, false);
					clearMove();
					applyTargetAnim(2);
					return;
				}

				if(moveId != 11 && moveId != 13)
				{
					if(moveId == 12)
					{
						return;
					}

					clearMove();
					recover();
					return;
				}
				break;

			case 82:
				if(playerType == 2)
				{
					state = 20;
				}

				// A checkWinner result of -1 switches Game to screen 10.
				if(Game.checkWinner() == -1)
				{
					Game.setScreen(10, false);
					return;
				}
				break;

			case 83:
				clearMove();
				playAnim(57, false);
				return;

			case 84:
				Game.scrollX = 0;

				// Choose the throw from the stick direction relative to where the sprite faces
				if(!Game.throwActive && (zone == 1 || zone == 3 || zone == 4) && canThrow())
				{
					// Only the value modulo 3 is tested, and every branch below replaces it. E.g.
					// 2 with screenPos[1] > 0, the side matching the mirror bit, a running round
					// and throwSide 1 becomes 18.
					throwIndex %= 3;

					if(screenPos[1] > 0)
					{
						if(screenPos[0] > 0 && (flags & 1) != 0 || screenPos[0] < 0 && (flags & 1) == 0)
						{
							if(throwIndex == 2 && !Game.isRoundOver())
							{
								if(throwSide() == 1)
								{
									throwIndex = 18;
								}
								else
								{
									throwIndex = 22;
								}
							}
							else
							{
								throwIndex = 12;
							}
						}
						else if(throwIndex != 2 && !Game.isRoundOver())
						{
							if(throwSide() == 1)
							{
								throwIndex = 12;
							}
							else
							{
								throwIndex = 21;
							}
						}
						else
						{
							throwIndex = 18;
						}
					}
					else if(screenPos[0] > 0 && (flags & 1) != 0 || screenPos[0] < 0 && (flags & 1) == 0)
					{
						if(throwIndex == 2)
						{
							if(throwSide() == 0)
							{
								throwIndex = 20;
							}
							else
							{
								throwIndex = 22;
							}
						}
						else
						{
							throwIndex = 19;
						}
					}
					else if(throwIndex != 2)
					{
						if(throwSide() == 0)
						{
							throwIndex = 19;
						}
						else
						{
							throwIndex = 21;
						}
					}
					else
					{
						throwIndex = 20;
					}

					opponent.clearMove();
					opponent.setPosition(position);
				}

				// Throw records start at Game.throwIndexTable[throwIndex]: slot 0 is this
				// fighter's animation, 1 the opponent's, 4 a horizontal scroll in 1024 units, 6
				// the flags and 7 the recoil.
				if((flags & 1) != 0)
				{
					Game.scrollX = Game.throwData[Game.throwIndexTable[throwIndex] + 4] >> 10;
				}
				else
				{
					Game.scrollX = -Game.throwData[Game.throwIndexTable[throwIndex] + 4] >> 10;
				}

				// Flag 0x8000 replaces the throw with the 100/101 pair and a fixed scroll of 50,
				// negative when facing is 0.
				if((Game.throwData[Game.throwIndexTable[throwIndex] + 6] & 0x8000) != 0)
				{
					setAction(100);
					opponent.setAction(101);

					if(facing == 0)
					{
						Game.scrollX = -50;
						return;
					}

					Game.scrollX = 50;
					return;
				}

				playAnim(Game.throwData[Game.throwIndexTable[throwIndex] + 0], false);

				// Throws 12 and 18 to 22 run unlinked; all others link this fighter.
				if(throwIndex != 12 && throwIndex != 18 && throwIndex != 19 && throwIndex != 20 && throwIndex != 21 && throwIndex != 22)
				{
					Actor.link(this);
				}
				else
				{
					Actor.unlink();
				}

				// moveCounts[1] counts only throws begun while no throw is active.
				if(!Game.throwActive)
				{
					moveCounts[1]++;
				}

				opponent.playAnim(Game.throwData[Game.throwIndexTable[throwIndex] + 1], false);
				stunColumn = stunColumnOf(Game.throwData[Game.throwIndexTable[throwIndex] + 0]);
				moveFlags = Game.throwData[Game.throwIndexTable[throwIndex] + 6];
				opponent.setAction(85);
				setRecoil(Game.throwData[Game.throwIndexTable[throwIndex] + 7]);

				// For linked throws 0x100 flips both fighters. For the unlinked ones only this
				// fighter flips, and the opponent then copies its mirror bit.
				if(throwIndex != 12 && throwIndex != 18 && throwIndex != 19 && throwIndex != 20 && throwIndex != 21 && throwIndex != 22)
				{
					if((moveFlags & 0x100) != 0)
					{
						flags ^= 1;
						opponent.flags ^= 1;
					}
				}
				else
				{
					if((moveFlags & 0x100) != 0)
					{
						flags ^= 1;
					}

					if((flags & 1) == 0)
					{
						opponent.flags &= ~1;
					}
					else
					{
						opponent.flags |= 1;
					}
				}

				if((moveFlags & 8) != 0 && playerType == 1)
				{
					Game.hintTime = System.currentTimeMillis();
					Game.hintShown = true;
				}

				if(throwIndex != -1)
				{
					lastThrow = throwIndex;
					throwIndex = -1;
					return;
				}
				break;

			case 85:
				savedPosition[0] = position[0];
				savedPosition[1] = position[1];
				return;

			case 86:
				// Marks a throw active. Character 0 finishes with the 123/124 pair, and any other
				// character replays action 84 with its throw index; both paths release the grab on
				// both fighters.
				Game.throwActive = true;
				moveCounts[2]++;

				if(characterId == 0)
				{
					setAction(123);
					opponent.setAction(124);
					grabbing = false;
					opponent.grabbing = false;
					Game.throwFinished = true;
				}
				else
				{
					// throwOffsets holds 0..3, so this yields throw indices 14..17. characterId
					// must lie in 1..7 here, because 0 is taken by the branch above and the table
					// has 8 entries.
					throwIndex = 14 + throwOffsets[characterId];
					setAction(84);
					opponent.setAction(85);
					grabbing = false;
					opponent.grabbing = false;
				}

				Game.playSound(7);
				return;

			case 87:
				clearMove();

				// The side of the x == y diagonal picks animation 69 or 70. prevPosition receives
				// a ±10240 offset, and player 1 gets a ±30 camera scroll.
				if(position[0] < position[1])
				{
					playAnim(69, false);

					if(Game.isTeamMode() && holdingTarget)
					{
						applyTargetAnim(4);
					}

					if(position[1] > -position[0])
					{
						prevPosition[0] = -10240;
						prevPosition[1] = 10240;

						if(playerType == 1)
						{
							Game.scrollX = 30;
							Game.scrollY = 30;
						}
					}
					else
					{
						prevPosition[0] = -10240;
						prevPosition[1] = 10240;

						if(playerType == 1)
						{
							Game.scrollX = -30;
							Game.scrollY = -30;
						}
					}
				}
				else
				{
					if(position[1] > -position[0])
					{
						prevPosition[0] = 10240;
						prevPosition[1] = 10240;

						if(playerType == 1)
						{
							Game.scrollX = 30;
							Game.scrollY = 30;
						}
					}
					else
					{
						prevPosition[0] = -10240;
						prevPosition[1] = -10240;

						if(playerType == 1)
						{
							Game.scrollX = -30;
							Game.scrollY = 30;
						}
					}

					playAnim(70, false);

					if(Game.isTeamMode() && holdingTarget)
					{
						applyTargetAnim(4);
					}
				}

				// An idle CPU opponent not already in 87 or 88 reacts to the throw.
				if(opponent.playerType == 2 && !opponent.isBusy() && opponent.action != 87 && opponent.action != 88)
				{
					opponent.reactToThrow();
					return;
				}
				break;

			case 88:
				if(Game.trackFalls)
				{
					// firstOutside is -1 when the opponent is back in the ring.
					if(opponent.outsideRing)
					{
						firstOutside = opponent.playerType;
					}
					else
					{
						firstOutside = -1;
					}
				}

				clearMove();

				// The same diagonal test picks 71 or 72 and stores a ±40960 offset that action 75
				// adds back.
				if(position[0] < position[1])
				{
					playAnim(71, false);

					if(Game.isTeamMode() && holdingTarget)
					{
						applyTargetAnim(5);
					}

					if(position[1] > -position[0])
					{
						prevPosition[0] = 40960;
						prevPosition[1] = -40960;
					}
					else
					{
						prevPosition[0] = 40960;
						prevPosition[1] = -40960;
					}
				}
				else
				{
					playAnim(72, false);

					if(Game.isTeamMode() && holdingTarget)
					{
						applyTargetAnim(5);
					}

					if(position[1] > -position[0])
					{
						prevPosition[0] = -40960;
						prevPosition[1] = -40960;
					}
					else
					{
						prevPosition[0] = 40960;
						prevPosition[1] = 40960;
					}
				}

				// Binds to the layer slot this fighter is on and attaches to slot 1.
				if(onLayerZero)
				{
					Actor.bind(0, this);
					Actor.attach(1, this);
				}
				else
				{
					Actor.bind(2, this);
					Actor.attach(1, this);
				}

				if(opponent.playerType == 2 && !opponent.isBusy() && opponent.action != 87 && opponent.action != 88)
				{
					opponent.reactToThrow();
				}

				// A knockout is reported unless the opponent is outside the ring or in 87; an
				// opponent in 88 always triggers it.
				if(!opponent.outsideRing && opponent.action != 87 || opponent.action == 88)
				{
					Game.onKnockout();
					return;
				}
				break;

			case 89:
				clearMove();

				// While 81 plays only the move is cleared. Otherwise block animation 60 starts if
				// not already playing, and a CPU resets attackTimer and takes state 33.
				if(moveId == 81)
				{
					return;
				}

				if(moveId != 60)
				{
					playAnim(60, true);
				}

				if(playerType == 2)
				{
					attackTimer = 0;
					state = 33;
					return;
				}
				break;

			case 90:
				clearMove();

				// Steps one unit off the opponent's spot (x + 1, y - 1) and sends it into 91. With
				// partner stock, the partner animation replaces 61.
				if(holdingTarget && Game.partnerStock[targetIndex] > 0)
				{
					position[0] = opponent.position[0] + 1;
					position[1] = opponent.position[1] - 1;
					playAnim(225, false);

					if(Game.partnerStock[targetIndex] >= 1)
					{
						applyTargetAnim(11);
						opponent.setAction(91);
					}
				}
				else
				{
					position[0] = opponent.position[0] + 1;
					position[1] = opponent.position[1] - 1;
					opponent.setAction(91);
					playAnim(61, false);
				}

				addScore(50);
				moveCounts[0]++;
				return;

			case 91:
				// Animations 226 and 62 are used while 67 or 75 plays, and 227 and 64 otherwise;
				// the partner pair is used when the opponent holds a partner and plays 225.
				if(opponent.holdingTarget && opponent.moveId == 225)
				{
					if(moveId != 67 && moveId != 75)
					{
						playAnim(227, false);
					}
					else
					{
						playAnim(226, false);
					}
				}
				else if(moveId != 67 && moveId != 75)
				{
					playAnim(64, false);
				}
				else
				{
					playAnim(62, false);
				}

				if(playerType == 2)
				{
					state = 20;
				}

				recovered = true;
				active = true;
				return;

			case 92:
				stanceIndex = -1;
				clearMove();
				opponent.clearMove();

				if(distance <= 25600 && isPushable())
				{
					// Push both fighters apart by part of their screen gap
					if(screenPos[1] != opponent.screenPos[1])
					{
						// offset is three quarters of the screen y gap. E.g. a gap of 40 gives 30,
						// passed with 30 * 1024 to Game.scale; this fighter moves along +x/-y by
						// the result and the opponent the opposite way.
						int offset = (opponent.screenPos[1] - screenPos[1]) * 3 / 4;
						position[0] += Game.scale(offset, (long) (offset * 1024));
						position[1] -= Game.scale(offset, (long) (offset * 1024));
						opponent.position[0] -= Game.scale(offset, (long) (offset * 1024));
						opponent.position[1] += Game.scale(offset, (long) (offset * 1024));
					}

					playAnim(57, false);
					return;
				}
				break;

			case 93:
				// Uses fixed throwData slots: 42 for action 93, and 43 and 44 for the animation
				// and damage of 94.
				Game.freezeCamera = true;
				lastThrow = 13;
				playAnim(Game.throwData[42], false);
				return;

			case 94:
				playAnim(Game.throwData[43], false);
				takeDamage(Game.throwData[44]);
				return;

			case 97:
				playAnim(39, true);
				guardTime = System.currentTimeMillis();

				if(opponent.playerType == 2)
				{
					state = 20;
					return;
				}
				break;

			case 98:
				// Ends an exchange: the link, level timer and game timer stop, the camera freezes,
				// and the fighter steps back to prevPosition if both share a spot.
				Actor.unlink();
				sameLevelTime = 0;
				exchangeTime = -1L;
				Game.timerRunning = false;
				Game.freezeCamera = true;
				playAnim(58, false);

				if(position[0] == opponent.position[0] && position[1] == opponent.position[1])
				{
					position[0] = prevPosition[0];
					position[1] = prevPosition[1];
					position[2] = prevPosition[2];
					return;
				}
				break;

			case 99:
				grabbing = false;
				playAnim(58, false);

				if(position[0] == opponent.position[0] && position[1] == opponent.position[1])
				{
					position[0] = prevPosition[0];
					position[1] = prevPosition[1];
					position[2] = prevPosition[2];
				}

				// Also releases the grab and sets recoil 2048, then copies facing into the mirror
				// bit.
				setRecoil(2048);

				if(facing == 0)
				{
					flags &= ~1;
					return;
				}

				flags |= 1;
				return;

			case 100:
				playAnim(131, false);
				return;

			case 101:
				playAnim(132, false);
				return;

			case 102:
				playAnim(79, false);
				state = 20;
				return;

			case 103:
				return;

			case 104:
				if(playerType == 2)
				{
					state = 20;
				}

				recovered = true;
				active = true;
				return;

			case 105:
				playAnim(65, false);
				return;

			case 106:
				playAnim(66, false);
				return;

			case 110:
				// Sends the opponent to state 36, with direction 8 for facing 1 or 2 for facing 0;
				// action 123 repeats this.
				playAnim(82, false);
				opponent.state = 36;

				if(facing == 1)
				{
					opponent.direction = 8;
					return;
				}

				if(facing == 0)
				{
					opponent.direction = 2;
					return;
				}
				break;

			case 111:
				// Takes the mirror bit opposite the opponent's; action 124 repeats this.
				playAnim(83, false);

				if((opponent.flags & 1) == 0)
				{
					flags |= 1;
					return;
				}

				flags &= ~1;
				return;

			case 114:
				// holdingTarget is set after applyTargetAnim(0) runs.
				playAnim(216, false);
				applyTargetAnim(0);
				clearMove();
				holdingTarget = true;
				return;

			case 115:
				moveCounts[4]++;

				// Direction picks a paired animation for both fighters: 2, 5 and 6 are unmirrored
				// with scroll 100, and 7, 8 and 9 mirrored with -100. The opponent is then moved
				// here in 116 with state 20.
				switch(direction)
				{
					case 2:
						playAnim(15, false);
						flags &= ~1;
						opponent.playAnim(16, false);
						opponent.flags &= ~1;
						Game.scrollX = 100;
						break;
					case 5:
						playAnim(18, false);
						flags &= ~1;
						opponent.playAnim(19, false);
						opponent.flags &= ~1;
						Game.scrollX = 100;
						break;
					case 6:
						playAnim(21, false);
						flags &= ~1;
						opponent.playAnim(22, false);
						opponent.flags &= ~1;
						Game.scrollX = 100;
						break;
					case 7:
						playAnim(18, false);
						flags |= 1;
						opponent.playAnim(19, false);
						opponent.flags |= 1;
						Game.scrollX = -100;
						break;
					case 8:
						playAnim(15, false);
						flags |= 1;
						opponent.playAnim(16, false);
						opponent.flags |= 1;
						Game.scrollX = -100;
						break;
					case 9:
						playAnim(21, false);
						flags |= 1;
						opponent.playAnim(22, false);
						opponent.flags |= 1;
						Game.scrollX = -100;
						break;
					default:
						break;
				}

				opponent.setAction(116);
				opponent.state = 20;
				opponent.setPosition(position);
				setRecoil(10240);
				return;

			case 116:
				return;

			case 117:
				// Roll the stance variant from the weight table of the current mode
				if(variantIndex == -1)
				{
					int roll = Game.random(100);

					if(Game.gameMode != 11 && Game.gameMode != 1)
					{
						// Example with the row {60, 20, 20}: a roll of 0..59 gives 0, 60..79 gives
						// 1 and 80..99 gives 2.
						if(variantWeights[Game.difficulty + 7][0] > roll)
						{
							variantIndex = 0;
						}
						else if(variantWeights[Game.difficulty + 7][1] + variantWeights[Game.difficulty + 7][0] > roll)
						{
							variantIndex = 1;
						}
						else
						{
							variantIndex = 2;
						}
					}
					else if(variantWeights[Game.stageIndex][0] > roll)
					{
						variantIndex = 0;
					}
					else if(variantWeights[Game.stageIndex][1] + variantWeights[Game.stageIndex][0] > roll)
					{
						variantIndex = 1;
					}
					else
					{
						variantIndex = 2;
					}
				}

				chooseStance();

				switch(stanceIndex)
				{
					case 0:
						variantAnimStart = 143;
						variantAnimEnd = 144;
						break;
					case 1:
						variantAnimStart = 155;
						variantAnimEnd = 156;
						break;
					case 2:
						variantAnimStart = 164;
						variantAnimEnd = 165;
						break;
					default:
						break;
				}

				// The snap happens before the stance's column 0 animation, and the link keeps both
				// fighters together.
				if(opponent.position[0] != position[0] && opponent.position[1] != position[1])
				{
					prevPosition[0] = position[0];
					prevPosition[1] = position[1];
					prevPosition[2] = position[2];
					opponent.prevPosition[0] = opponent.position[0];
					opponent.prevPosition[1] = opponent.position[1];
					opponent.prevPosition[2] = opponent.position[2];
					opponent.setPosition(position);
				}

				playAnim(comboTable[stanceIndex][0], false);
				Actor.link(this);
				inputLocked = false;
				opponent.inputLocked = true;
				return;

			case 118:
				if(playerType == 1)
				{
					clearMove();
				}

				// Player 1 clears its move first; both types then play column 1 of the current
				// stance.
				playAnim(comboTable[stanceIndex][1], false);
				return;

			case 119:
				// Both fighters enter 79, this one first, with the opponent in state 25; clearing
				// variantIndex makes the next 117 roll again.
				opponent.state = 25;
				setAction(79);
				opponent.setAction(79);
				variantIndex = -1;
				return;

			case 120:
				// The break follows the block that was playing: 44 gives 40 and 48 gives 41. 46
				// and 50 map the same way only while the opponent's attackSide is -1, and 39 plays
				// otherwise.
				if(moveId == 44)
				{
					playAnim(40, true);
				}
				else if(moveId == 48)
				{
					playAnim(41, true);
				}
				else if(opponent.attackSide == -1)
				{
					if(moveId == 46)
					{
						playAnim(40, true);
					}
					else if(moveId == 50)
					{
						playAnim(41, true);
					}
					else
					{
						playAnim(39, true);
					}
				}
				else
				{
					playAnim(39, true);
				}

				Game.flashScreen();

				if(opponent.playerType == 2)
				{
					state = 20;
					return;
				}
				break;

			case 121:
				playAnim(1, true);

				if(playerType == 2)
				{
					state = 20;
					return;
				}
				break;

			case 122:
				clearMove();

				// Cases 1 and 4 fall through into the labels below them, so they print two lines.
				// Every listed direction plays 44, and then the fighter takes slot 0 damage of its
				// own character.
				switch(direction)
				{
					case 1:
						System.out.println("DIR_N");
					case 7:
					case 8:
					case 9:
						System.out.println("DIR_NW");
						playAnim(44, false);
						break;
					case 4:
						System.out.println("DIR_S");
					case 2:
					case 5:
					case 6:
						System.out.println("DIR_SE");
						playAnim(44, false);
						break;
					default:
						break;
				}

				takeDamage(moveDamage[characterId][0]);
				return;

			case 123:
				playAnim(82, false);
				opponent.state = 36;

				if(facing == 1)
				{
					opponent.direction = 8;
					return;
				}

				if(facing == 0)
				{
					opponent.direction = 2;
					return;
				}
				break;

			case 124:
				playAnim(83, false);

				if((opponent.flags & 1) == 0)
				{
					flags |= 1;
					return;
				}

				flags &= ~1;
				return;

			case 125:
				// Both play a partner animation and clear the move; 126 also puts the fighter in
				// state 20.
				playAnim(218, false);
				clearMove();
				return;

			case 126:
				playAnim(219, false);
				state = 20;
				clearMove();
				return;

			case 127:
				// Quadrant test as in action 8: 230 for +x/-y, 228 for -x/+y and 229 otherwise,
				// then partner animation 15.
				if(position[0] > 0 && position[1] < 0)
				{
					playAnim(230, false);
				}
				else if(position[0] < 0 && position[1] > 0)
				{
					playAnim(228, false);
				}
				else
				{
					playAnim(229, false);
				}

				applyTargetAnim(15);
				return;

			case 128:
				playAnim(231, false);
				applyTargetAnim(17);
				break;

			default:
				break;
		}
	}

	public final int getHealthLevel(int value)
	{
		// Buckets health into 1 above 51200, 2 above 25600 up to 51200, and 3 otherwise; e.g.
		// 51200 gives 2 and 25600 gives 3.
		if(health > 51200)
		{
			return 1;
		}

		if(health > 25600 && health <= 51200)
		{
			return 2;
		}

		return 3;
	}

	/**
	 * Each call either raises or drains the shared tugMeter. It returns true once the meter
	 * passes the level's limit, and resets the meter to 0 when it does.
	 */
	public static final boolean updateTugMeter()
	{
		// A press adds three times player 1's stat column 1 plus (2 - difficulty); e.g. stat 4 at
		// difficulty 1 adds 13. Otherwise the meter drains by player 2's stat plus twice the
		// difficulty, one less at difficulty 0.
		if(Game.isKeyPressed(262176))
		{
			tugMeter += stats[Game.levelP1][1] * 3 + (2 - Game.difficulty);
		}
		else
		{
			tugMeter -= stats[Game.levelP2][1] + Game.difficulty * 2;

			if(Game.difficulty == 0)
			{
				tugMeter++;
			}
		}

		tugLimit = tugLimits[Game.levelP1];
		// With a limit of 120, tugLowMark is 30 and tugHighMark is 90.
		tugLowMark = tugLimit >> 2;
		tugHighMark = tugLimit - (tugLimit >> 2);

		// The meter must exceed the limit; reaching it exactly is not enough, and negative values
		// are kept.
		if(tugMeter > tugLimit)
		{
			tugMeter = 0;
			return true;
		}

		return false;
	}

	public static final boolean checkTimeout()
	{
		// Nothing happens until 5000 ms after Game.pairStartTime. From then each call settles the
		// contest and resets tugMeter, and false is returned in every case.
		if(System.currentTimeMillis() - Game.pairStartTime > 5000L)
		{
			// The + binds before >>, so this compares (tugMeter + limit) >> 1 with limit >> 1. With
			// a limit of 120, a tugMeter of 2 gives 61 > 60 and wins, while a tugMeter of 1 gives 60
			// and loses. So the contest goes to the first branch once tugMeter is at least 2.
			if(tugMeter + tugLimits[Game.levelP1] >> 1 > tugLimits[Game.levelP1] >> 1)
			{
				// Player 1 wins: counter becomes 10, the timer stops and player 1 enters action 1.
				counter = 10;

				Game.timerRunning = false;

				Game.player1.setAction(1);
			}
			else
			{
				// Player 2 takes over: both enter 79 with player 2 in state 25, and the link is
				// dropped.
				Game.player2.state = 25;
				Game.player2.setAction(79);

				Game.player1.setAction(79);

				Actor.unlink();
			}

			tugMeter = 0;
		}

		return false;
	}

	public static final int getDirectionCode(int x, int y)
	{
		// x == 0 is handled first, so the division below never divides by zero; (0, 0) returns 9.
		if(x == 0)
		{
			if(y > 0)
			{
				return 5;
			}

			return 9;
		}

		if(y == 0)
		{
			if(x > 0)
			{
				return 6;
			}

			return 7;
		}

		int ratio;

		// Integer division truncates: for (3, 2) the ratio is 0, so the code is horizontal and
		// returns 6, while for (2, 3) the ratio is 1 and it returns 5.
		if((ratio = y / x) < 0)
		{
			ratio = -ratio;
		}

		// Mostly horizontal when the slope is below one
		if(ratio < 1)
		{
			if(x > 0)
			{
				return 6;
			}

			return 7;
		}

		// Steep offsets return 5 for positive y and 9 otherwise.
		if(y > 0)
		{
			return 5;
		}

		return 9;
	}

}
