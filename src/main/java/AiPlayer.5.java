/**
 * Runs one fighter through a numbered action state machine each frame, where each instance keeps a
 * reference to its opponent and directly changes the opponent's action, animation, position and
 * flags. For the fighter whose controller is 1, stepFrame first runs match-level checks: lockup
 * tug resolution, the timed throw-choice window, the on-screen button prompt, and the count-out
 * and time-up decisions that set Game.winner. A switch on action then advances the current move.
 * It usually waits for isAnimationDone before chaining to the next action, and for controller 2 it
 * hands control back through resetToIdle or a state number. Many fields are static and shared by
 * both fighters, including tugMeter, choiceIndex, throwIndex, flagBits, distance and the lockup
 * push flags.
 */
final class AiPlayer extends Sprite {
    /**
     * Ten rows of three integers, and each row sums to 100 (80+20+0, 60+20+20 or 20+40+40), so a
     * row reads as a three-way percentage split. The row count matches the ten entries of
     * gripStrengths and levelAggression, so one index in 0..9 selects from all three tables.
     */
    public static final int[][] probTable = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
            {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
    /**
     * Ten values. The first seven rise by 5 from 50 to 80, and the last three repeat 50, 65, 80.
     * An index outside 0..9 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] gripStrengths = {50, 55, 60, 65, 70, 75, 80, 50, 65, 80};
    /**
     * Ten values from 40 to 70, indexed like gripStrengths and probTable.
     */
    public static final int[] levelAggression = {40, 40, 50, 50, 60, 60, 70, 40, 55, 70};
    public static final int[] strengthStats;
    public static final int[] speedStats;
    public static final int[] staminaStats;
    /**
     * Read in case 20 as animationTiers[1][22], and the value has 1 subtracted before it indexes a
     * stunDurations column, so stored tier values start at 1 rather than 0.
     */
    public static final int[][] animationTiers;
    /**
     * Rows are chosen by healthTier(health) and columns by the tier taken from animationTiers.
     * Each entry is added in milliseconds to System.currentTimeMillis() to form cooldownEnd.
     */
    public static final int[][] stunDurations;
    /**
     * Read on the opponent in case 36: only when the target has this set can the AI pick follow-up
     * state 7 or 5 instead of 4.
     */
    public boolean nearCenter;
    public static int roundCount;
    public static int roundWins;
    public static int roundLosses;
    public static int timeLimit;
    /**
     * -1 means unset. In case 41, a hit with animation 45 or 49 by the controller-1 fighter with
     * any other value raises Game.crowdCheer or Game.crowdChant, each on a Game.random(100) < 50
     * split.
     */
    public int grabIndex = -1;
    /**
     * Set true when a throw ends with flag 0x400 (case 84) and when case 93 finishes. This method
     * only sets it and never reads it.
     */
    public static boolean moveLocked;
    /**
     * Chooses the get-up animation started from case 14: 74 when true and 73 otherwise. Case 85
     * sets it from flagBits, where 0x80 gives true and 0x10000 or 0x40 gives false.
     */
    public static boolean altGetUp;
    /**
     * Shared by both fighters. Case 97 leaves block-stun once more than 200 ms have passed since
     * this timestamp.
     */
    public static long lastHitTime;
    public long comboTimer = 0L;
    /**
     * Row index into comboTable for the current lockup exchange. The choice-window timeout resets
     * it to -1, so it must be set again by pickCombo before case 92, 117 or 118 reads the table.
     */
    public static int aiStance;
    public static int aiTarget;
    /**
     * Number of extra back-and-forth exchanges left in the 117/118 lockup loop. Only case 118
     * decrements it, and when it reaches 0 the attacker in case 117 moves on to action 119.
     */
    public static int repeatsLeft;
    public static int altMoveA;
    public static int altMoveB;
    /**
     * Each row gives four animation ids: [0] the attacker's lockup start, [1] the opponent's
     * start, [2] the attacker's loop and [3] the opponent's loop. Cases 117 and 118 alternate the
     * loop animations with altMoveA and altMoveB.
     */
    public static int[][] comboTable;
    /**
     * -1 means no choice window is open. The first action-1 frame for controller 1 stamps the
     * current time. The window times out after 5000 ms, and a negative pending choiceIndex is
     * converted after 500 ms.
     */
    public static long choiceStartTime;
    /**
     * Stamped with the current time whenever a fighter returns to neutral after getting up,
     * recovering from a hit or being pushed apart in 98/99.
     */
    public static long lastStamp;
    /**
     * Frames of forced input clearing after a tug resolves. Setting it to 10 makes the next ten
     * frames call Game.clearInput and skip the choice logic.
     */
    public static int counter;
    /**
     * -1 means no choice. The pending values -3 and -5 are turned into 1 and 2, with a move name,
     * once the choice window is 500 ms old. Other negative values stay as they are.
     */
    public static int choiceIndex;
    /**
     * Index into Game.moveOffsets. The throw record is read from Game.moveData at fixed offsets +0
     * to +13 from that base. It is reset to -1 when a lockup opens for controller 1.
     */
    public static int throwIndex;
    /**
     * Bit flags copied from the throw record (moveData offset +6) in case 100 and tested in cases
     * 84 and 85. For example, bit 0x2 sends the fighter running toward centre, 0x400 and 0x800 end
     * the throw early, and 0x2000 lands the victim outside the ring.
     */
    public static int flagBits;
    /**
     * Get-up counter while down in case 14. Each press subtracts 7, and once the value goes
     * negative the next frame starts the get-up animation. From 30 the presses give 23, 16, 9, 2,
     * -5, so five presses are needed. From 60, nine are needed.
     */
    public static int getUpMeter;
    /**
     * Static and shared, so both fighters in a lockup see one value. Case 1 sets it when either
     * fighter's stored zone and current getZone fall into the listed corner combinations. While it
     * is set, both fighters are shifted each frame.
     */
    public static boolean inputBlocked;
    /**
     * Shared the same way as inputBlocked but for zones 6 and 9. It pushes the pair along +x in
     * zone 2 and along -y elsewhere.
     */
    public static boolean pushedRight;
    /**
     * Per-frame 3D offset shared by both fighters. Case 105 adds it and case 106 subtracts it
     * until the roll animation ends.
     */
    public static int[] scratch;
    /**
     * Signed tug balance during action 2. Magnitude bands above tugLowMark and tugHighMark pick
     * the struggle animations, and a value below -tugLimit ends the tug with both fighters in
     * action 79.
     */
    public static int tugMeter;
    public static int tugLimit;
    public static int tugLowMark;
    public static int tugHighMark;
    /**
     * Reset to 0 when a grab goes to the tug (action 2). It is incremented each time a grab goes
     * straight to a lockup while the opponent is not in 97, 89 or 120.
     */
    public static int counterCount;
    public static int hintStep;
    public static int stepCount;
    public boolean attacking;
    /**
     * AI state number, written by many cases only when controller is 2. It hands control to the AI
     * logic that runs outside this switch.
     */
    public int state;
    public int nextState;
    public int[][] waypoints;
    public int waypointCount;
    public int waypointIndex;
    /**
     * Has several uses. Case 92 saves pre-lockup positions here, and the choice-window timeout
     * restores them with setPosition. Case 10 stores the per-frame leap step here. Cases 87 and 88
     * add it to position after crossing the ropes.
     */
    public int[] workVector;
    /**
     * Set true when the AI returns to neutral after action 72 or 114, and cleared on the opponent
     * when case 111 sends it running.
     */
    public boolean autoIdle;
    /**
     * Latches once a case-10 leap connects at frame 9, so the contact checks run only once. While
     * it is set after frame 9, the fighter stays pinned to the opponent. It is cleared when the
     * animation finishes.
     */
    public boolean attackHeld;
    /**
     * Set to 10 + 2 * Game.difficulty after an AI strike, for example 16 at difficulty 3, and set
     * to 100 when a throw sends the fighter running.
     */
    public int ammo;
    public int actionTimer;
    public int sequenceStep;
    public int stateTimer;
    public int fallSpeed;
    public boolean dragging;
    public long cooldownUntil;
    /**
     * Lets case 14 start the get-up even when getUpMeter has just been set to 0. Starting a get-up
     * clears it.
     */
    public boolean guarding = false;
    /**
     * Millisecond deadline. Case 10 sets the opponent's to now + 2000. Case 20 treats any positive
     * value as a recent stun and recovers instead of stunning again. Cases 48 and 120 wait until
     * the clock passes it.
     */
    public long cooldownEnd;
    /**
     * Shared by both fighters. Many knockdowns set it to 3, and case 100 sets it with stunColumnOf
     * from the throw's attacker animation.
     */
    public static int stunColumn;
    public boolean isPending;
    public static boolean globalFlag;
    /**
     * Row index into moveDamage for the hits this fighter deals. A value of 0 excludes the fighter
     * from the special move in cases 13 and 36.
     */
    public int characterId;
    public static boolean globalLock;
    /**
     * Current state switched on in stepFrame. Several cases assign it directly (to 81, 41 or 84)
     * instead of calling setAction, so whatever setAction does on entry is skipped for those
     * changes.
     */
    public int action = 0;
    public int subState = 0;
    public int[] velocity;
    public AiPlayer opponent;
    /**
     * Index 0 counts hits landed with animation 217, and index 4 counts hits with animations 11 to
     * 13.
     */
    public int[] hitCounts;
    /**
     * Shared fighter separation, compared against thresholds such as 40960 (strike reach), 92160
     * and 102400. Every threshold is a whole unit count shifted left by 10, for example 40960 = 40
     * << 10.
     */
    public static int distance;
    /**
     * -1 means no held item. Case 87 releases the item through Game.releaseItem and resets it to
     * -1 when the fighter leaves the ring.
     */
    public int slotHandle = -1;
    public int zone = 1;
    public int facing = -1;
    public boolean flipped;
    public boolean running;
    public int direction;
    /**
     * 102400 equals 100 << 10, in the same ten-fractional-bit scale as positions. Damage and the
     * thresholds 20480 and 10240 used in case 54 are scaled the same way.
     */
    public int health = 102400;
    /**
     * Case 92 requires Game.player.gauge of at least 51200, half of 102400, to start the button
     * minigame, and then empties it.
     */
    public int gauge = 0;
    public int comboCount = 0;
    /**
     * When true, ground height is -36864 (36 << 10) instead of 0. Every place that snaps
     * position[2] uses this ternary, and grid updates subtract 36 to match.
     */
    public boolean outsideRing = false;
    public int baseSpeed;
    public int hitStun;
    public boolean onLayerZero;
    public boolean isCpu = false;
    /**
     * -1 means nobody yet. Otherwise it holds the controller number (1 or 2) of the first fighter
     * to leave the ring. It decides a double count-out and is read as a byte.
     */
    public static byte firstOutside;
    public int comboHits = 0;
    /**
     * When set, targetIndex selects an entry in Game.partners and Game.partnerUses for tag moves.
     * Any code reading those arrays needs targetIndex to be valid first.
     */
    public boolean holdingTarget = false;
    public int targetIndex = -1;

    /**
     * Advances this fighter's state machine by one frame.
     */
    public final void stepFrame() {
        // Runs for both fighters while in action 2, before the controller-1 match checks.
        if (action == 2) {
            checkTimeout();
        }
        // Match-level checks run only for the controller-1 fighter, so they happen once per frame
        // when the other fighter uses a different controller. Every decision below sets actions on
        // both this fighter and opponent.
        if (controller == 1) {
            // When updateTugMeter reports that the tug is over, the pair returns to the lockup and
            // input is cleared for the next ten frames.
            if (action == 2 && updateTugMeter()) {
                counter = 10;
                Game.lockupActive = false;
                setAction(1);
            }
            if (counter > 0) {
                counter--;
                Game.clearInput();
            } else if (action == 1) {
                // The first lockup frame opens the choice window. The controller test repeats the
                // enclosing one, so throwIndex reset and lockupActive always happen here.
                if (choiceStartTime == -1L) {
                    if (controller == 1) {
                        throwIndex = -1;
                        Game.lockupActive = true;
                    }
                    choiceStartTime = System.currentTimeMillis();
                }
                // If no choice is made within 5000 ms, the lockup is abandoned. The AI choice and
                // window are reset, the saved pre-lockup position in workVector is restored, draw
                // order is cleared and the pair is pushed apart with 98/99.
                if (System.currentTimeMillis() - choiceStartTime > 5000L) {
                    choiceIndex = -1;
                    choiceStartTime = -1L;
                    aiStance = -1;
                    aiTarget = -1;
                    setPosition(workVector);
                    Game.lockupActive = false;
                    Sprite.clearDrawOrder();
                    setAction(98);
                    opponent.setAction(99);
                } else {
                    resolveInput();
                }
                // The != -1 and < 0 tests together admit only negative pending values other than
                // -1. After 500 ms, -3 becomes throw 1 and -5 becomes throw 2, and other negative
                // values stay pending.
                if (choiceStartTime != -1L && choiceIndex != -1 && choiceIndex < 0 && System.currentTimeMillis() - choiceStartTime > 500L) {
                    if (choiceIndex == -3) {
                        choiceIndex = 1;
                        choiceStartTime = -1L;
                        Game.moveName = "CHOKE-SLAM";
                    } else if (choiceIndex == -5) {
                        choiceIndex = 2;
                        choiceStartTime = -1L;
                        Game.moveName = "BACK RAKE";
                    }
                }
            }

            // Called every frame for controller 1 whatever the current action is.
            updateBrain();

            // Any key in mask 443391 resets the prompt timer and is judged against the current
            // prompt's key or its alternate. A wrong key sets result 2, and the promptResult != 2
            // test then blocks further judging.
            if (Game.promptActive && Game.promptResult != 2 && Game.isKeyPressed(443391)) {
                Game.promptTimer = 0;
                if (Game.isKeyPressed(Game.promptKeys[Game.promptIndex] | Game.promptAltKeys[Game.promptIndex])) {
                    Game.promptPassed = true;
                    Game.promptResult = 1;
                } else {
                    Game.promptResult = 2;
                }
            }

            // Ignored while either fighter is in action 88 or 10, so a fighter on the way back in
            // or mid-leap is not counted out.
            if (Game.isCountOut() && action != 88 && opponent.action != 88 && action != 10 && opponent.action != 10) {
                // When both are outside, firstOutside decides. A value of 1 means this
                // controller-1 fighter left first, so it gets 76 and the opponent wins. A value of
                // 2 is the reverse. Any other value sets no result, but the timers below are still
                // cleared.
                if (outsideRing && opponent.outsideRing) {
                    if (firstOutside == 1) {
                        Game.endReason = 0;
                        setAction(76);
                        opponent.setAction(75);
                        Game.winner = opponent;
                    } else if (firstOutside == 2) {
                        Game.endReason = 0;
                        setAction(75);
                        opponent.setAction(76);
                        Game.winner = this;
                    }
                } else if (outsideRing) {
                    Game.endReason = 0;
                    setAction(76);
                    opponent.setAction(75);
                    Game.winner = opponent;
                } else {
                    Game.endReason = 0;
                    setAction(75);
                    opponent.setAction(76);
                    Game.winner = this;
                }

                Game.roundTimer = 0L;
                Game.countTimer = 0L;
            }

            // The time-up decision is skipped while either fighter is in the listed throw, hold,
            // minigame, end or special actions, so a move in progress finishes before the result.
            if (Game.isTimeUp() && Game.canDecide() && action != 117 && action != 118 && action != 79 && action != 1
                    && action != 56 && action != 2 && action != 98 && action != 84 && action != 85 && action != 86
                    && action != 18 && action != 100 && action != 101 && action != 123 && action != 124
                    && action != 125 && action != 126 && action != 88 && action != 87 && opponent.action != 88
                    && opponent.action != 87) {
                // The sign is Game.firstFighter minus Game.secondFighter. The branches below treat
                // a negative value as this fighter losing, which matches this fighter's
                // perspective when it is Game.firstFighter.
                Game.healthDiff = Game.firstFighter.health - Game.secondFighter.health;

                // endReason 2 is set only when health differs and at least one fighter is outside.
                // Otherwise endReason keeps its earlier value.
                if (Game.healthDiff != 0 && (outsideRing || opponent.outsideRing)) {
                    Game.endReason = 2;
                }

                if (Game.healthDiff < 0) {
                    setAction(76);
                    opponent.setAction(75);
                    Game.winner = opponent;
                } else if (Game.healthDiff == 0) {
                    setAction(121);
                    opponent.setAction(121);
                } else {
                    opponent.setAction(76);
                    setAction(75);
                    Game.winner = this;
                }

                Game.roundTimer = 0L;
                Game.countTimer = 0L;
                // Unlike the count-out path, the time-up path also stops the timer and shows the
                // result screen.
                Game.stopTimer();
                Game.showResult();
            }
        }

        switch (action) {
            case 1:
                updateLockup();
                // Case 1 is the lockup. The three clauses test the combinations of stored zone 3
                // or 4 with a current getZone of 4 or 1, and stored zone 4 with a current getZone
                // of 3, for either fighter. When none match and inputBlocked was set, the AI gets
                // state 25 and the flag clears.
                if ((zone != 3 && zone != 4 || getZone(position) != 4 && getZone(position) != 1)
                        && (opponent.zone != 3 && opponent.zone != 4
                        || getZone(opponent.position) != 4 && getZone(opponent.position) != 1)
                        && (zone != 4 && opponent.zone != 4
                        || getZone(position) != 3 && getZone(opponent.position) != 3)) {
                    if (inputBlocked) {
                        if (controller == 2) {
                            state = 25;
                        }
                        inputBlocked = false;
                    }
                } else {
                    inputBlocked = true;
                }
                if ((zone != 6 && zone != 9 || getZone(position) != 2 && getZone(position) != 3)
                        && (opponent.zone != 6 && opponent.zone != 9
                        || getZone(opponent.position) != 2 && getZone(opponent.position) != 3)) {
                    if (pushedRight) {
                        if (controller == 2) {
                            state = 25;
                        }
                        pushedRight = false;
                    }
                } else {
                    pushedRight = true;
                }
                // While inputBlocked holds, both fighters and their saved workVectors move 4096 (4
                // << 10) per frame. Y decreases, or x increases when the current zone is 4 or 3.
                // Shifting workVector too keeps the timeout restore consistent. The return skips
                // the pushedRight step.
                if (inputBlocked) {
                    if (getZone(position) != 4 && getZone(position) != 3) {
                        position[1] -= 4096;
                        workVector[1] -= 4096;
                        opponent.position[1] -= 4096;
                        opponent.workVector[1] -= 4096;
                        return;
                    }
                    position[0] += 4096;
                    workVector[0] += 4096;
                    opponent.position[0] += 4096;
                    opponent.workVector[0] += 4096;
                    return;
                }
                // Same shift rule for the 6/9 zone group: +x when getZone reports 2 and -y
                // otherwise, applied to both fighters and both workVectors.
                if (pushedRight) {
                    if (getZone(position) == 2) {
                        position[0] += 4096;
                        workVector[0] += 4096;
                        opponent.position[0] += 4096;
                        opponent.workVector[0] += 4096;
                        return;
                    }
                    position[1] -= 4096;
                    workVector[1] -= 4096;
                    opponent.position[1] -= 4096;
                    opponent.workVector[1] -= 4096;
                    return;
                }
                break;

            case 2:
                // Movement is cleared on both fighters every tug frame, so only the animations and
                // setLockSide change.
                clearMove();
                opponent.clearMove();
                // Five bands on the tug balance. With example marks low 10 and high 20: 25 gives
                // 137/138, 15 gives 134/135, 0 gives 131/132, -15 gives 135/134, -25 gives
                // 138/137. The opponent's animation is restarted only when it differs, so its loop
                // is not reset each frame.
                if (tugMeter > tugHighMark) {
                    setAnimation(137, true);
                    if (opponent.animation != 138) {
                        opponent.setAnimation(138, true);
                    }
                    // setLockSide gets 1 when facing is 1 on the positive bands and gets the
                    // inverse on the negative ones.
                    if (facing == 1) {
                        setLockSide(1);
                    } else {
                        setLockSide(0);
                    }
                } else if (tugMeter > tugLowMark) {
                    setAnimation(134, true);
                    if (opponent.animation != 135) {
                        opponent.setAnimation(135, true);
                    }
                    if (facing == 1) {
                        setLockSide(1);
                    } else {
                        setLockSide(0);
                    }
                } else if (tugMeter < -tugHighMark) {
                    setAnimation(138, true);
                    if (opponent.animation != 137) {
                        opponent.setAnimation(137, true);
                    }
                    if (facing == 1) {
                        setLockSide(0);
                    } else {
                        setLockSide(1);
                    }
                } else if (tugMeter < -tugLowMark) {
                    setAnimation(135, true);
                    if (opponent.animation != 134) {
                        opponent.setAnimation(134, true);
                    }
                    if (facing == 1) {
                        setLockSide(0);
                    } else {
                        setLockSide(1);
                    }
                    // Only the mildly negative band and the neutral band rebuild the draw order
                    // and swap inFront. The other bands leave the ordering from earlier frames.
                    Sprite.clearDrawOrder();
                    Sprite.addToDrawOrder(opponent);
                    inFront = true;
                    opponent.inFront = false;
                } else {
                    setAnimation(131, true);
                    if (opponent.animation != 132) {
                        opponent.setAnimation(132, true);
                    }
                    Sprite.clearDrawOrder();
                    Sprite.addToDrawOrder(this);
                    inFront = false;
                    opponent.inFront = true;
                    if (facing == 1) {
                        setLockSide(1);
                    } else {
                        setLockSide(0);
                    }
                }
                // Only the negative limit is checked here. Passing it resets the meter, gives the
                // opponent AI state 25 and sends both fighters to action 79.
                if (tugMeter < -tugLimit) {
                    tugMeter = 0;
                    opponent.state = 25;
                    setAction(79);
                    opponent.setAction(79);
                    Sprite.clearDrawOrder();
                    return;
                }
                break;

            case 8:
                // Case 8 snaps height to the current ground level (outside or inside) before
                // entering action 9.
                if (isAnimationDone()) {
                    setAction(9);
                    position[2] = outsideRing ? -36864 : 0;
                    return;
                }
                break;

            case 9:
                // The facing animation comes from the opponent's quadrant: larger y and smaller x
                // give 38, smaller y and larger x give 36, and anything else gives 37.
                if (opponent.position[1] - position[1] > 0 && opponent.position[0] - position[0] < 0) {
                    if (animation != 38) {
                        setAnimation(38, true);
                    }
                } else if (opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] > 0) {
                    if (animation != 36) {
                        setAnimation(36, true);
                    }
                } else {
                    setAnimation(37, true);
                }

                if (Game.isTagMatch() && holdingTarget && !Game.partners[targetIndex].engaged) {
                    triggerEvent(13);
                }

                // flipped is false only when the opponent is both lower in x and lower in y.
                if (opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] < 0) {
                    flipped = false;
                } else {
                    flipped = true;
                }

                if (controller == 1) {
                    // A key in mask 262176 starts the leap (action 10) only when the opponent is
                    // in zone 1, 3, 4, 5, 6 or 9, closer than 92160 and not in 88 or 87. Otherwise
                    // it goes to 72. Holding an idle tag partner diverts to 127. If the opponent
                    // is outside, the fighter follows, and x < y picks corner 0 and layer zero.
                    if (Game.isKeyPressed(262176)) {
                        if (opponent.zone != 1 && opponent.zone != 3 && opponent.zone != 4
                                && opponent.zone != 6 && opponent.zone != 5 && opponent.zone != 9
                                || distance >= 92160 || opponent.action == 88 || opponent.action == 87) {
                            setAction(72);
                            return;
                        }
                        if (holdingTarget && !Game.partners[targetIndex].engaged) {
                            setAction(127);
                            return;
                        }
                        setAction(10);
                        if (opponent.outsideRing) {
                            outsideRing = true;
                            Sprite.setElevation(1, this);
                            if (opponent.position[0] < opponent.position[1]) {
                                onLayerZero = true;
                                Sprite.setCorner(0, this);
                                return;
                            }
                            onLayerZero = false;
                            Sprite.setCorner(2, this);
                            return;
                        }
                        break;
                    }
                    if (Game.isKeyPressed(131328)) {
                        setAction(72);
                        return;
                    }
                }
                break;

            case 10:
                if (isAnimationDone()) {
                    // When the leap animation ends outside, this fighter is recorded as first out
                    // if nobody was, and the view and elevation are updated while zoneState is 1.
                    if (firstOutside == -1 && outsideRing) {
                        firstOutside = controller;
                    }

                    if (outsideRing) {
                        Game.setView(10, true);

                        if (zoneState == 1) {
                            Sprite.setElevation(1, this);

                            if (position[0] < position[1]) {
                                onLayerZero = true;
                                Sprite.setCorner(0, this);
                            } else {
                                onLayerZero = false;
                                Sprite.setCorner(2, this);
                            }
                        }
                    }
                }

                if (frame == 9) {
                    position[2] = outsideRing ? -36864 : 0;
                }

                // On frame 0 the step is a sixth of the gap clamped with 15360, or an eighth
                // clamped with 11520 for animations 90 and 93. It is applied on frames 6 to 9. For
                // example, a 60000 gap gives 10000 per frame and covers 40000 over the four
                // frames.
                if (frame == 0) {
                    if (animation != 90 && animation != 93) {
                        workVector[0] = Game.clamp((opponent.position[0] - position[0]) / 6, 15360);
                        workVector[1] = Game.clamp((opponent.position[1] - position[1]) / 6, 15360);
                    } else {
                        workVector[0] = Game.clamp((opponent.position[0] - position[0]) / 8, 11520);
                        workVector[1] = Game.clamp((opponent.position[1] - position[1]) / 8, 11520);
                    }
                } else if (frame >= 6 && frame <= 9) {
                    position[0] += workVector[0];
                    position[1] += workVector[1];
                }

                if (frame == 9 && frameTick == 0) {
                    Game.playSound(9);
                }

                // Contact check at frame 9. If the opponent is within 51200 on both axes, not on
                // an action key and on the same side, it goes to 46. The leaper latches attackHeld
                // and is pinned at the opponent's position +1 in x and -1 in y.
                if (!attackHeld && frame == 9 && Game.abs(position[0] - opponent.position[0]) < 51200
                        && Game.abs(position[1] - opponent.position[1]) < 51200 && !opponent.isActionKey() && sameSideAs()
                        && opponent.action != 88 && opponent.action != 87) {
                    Game.vibrate(4);
                    opponent.setAction(46);
                    attackHeld = true;
                    opponent.clearMove();
                    clearMove();
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                    position[2] = outsideRing ? -36864 : 0;
                    return;
                }
                // If instead the opponent is on an action key within 102400, it goes to 47 and
                // gets a 2000 ms cooldownEnd, which later makes case 20 recover instead of stun.
                if (!attackHeld && frame == 9 && distance < 102400 && opponent.isActionKey() && sameSideAs()
                        && opponent.action != 88 && opponent.action != 87) {
                    Game.vibrate(4);
                    opponent.setAction(47);
                    opponent.cooldownEnd = System.currentTimeMillis() + 2000L;
                    attackHeld = true;
                    opponent.clearMove();
                    clearMove();
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                    position[2] = outsideRing ? -36864 : 0;
                    return;
                }
                // A leap that ends without contact returns to idle. For animations 90 and 93 the
                // fighter first steps back 40960 along the mirror bit.
                if (!attackHeld && isAnimationDone()) {
                    Game.vibrate(4);

                    if (animation == 90 || animation == 93) {
                        int[] offset = null;

                        if ((flags & 1) == 0) {
                            offset = Game.toWorld(40960, 0);
                            position[0] -= offset[0];
                            position[1] -= offset[1];
                        } else {
                            offset = Game.toWorld(40960, 0);
                            position[0] += offset[0];
                            position[1] += offset[1];
                        }
                    }
                    setAction(0);
                    resetToIdle();
                    opponent.clearMove();
                    clearMove();
                    position[2] = outsideRing ? -36864 : 0;
                    return;
                }
                // A leap that connected returns to idle and is placed on the opponent again, or
                // stepped back 40960 for animations 90 and 93.
                if (attackHeld && isAnimationDone()) {
                    Game.vibrate(4);
                    if (animation != 90 && animation != 93) {
                        position[0] = opponent.position[0] + 1;
                        position[1] = opponent.position[1] - 1;
                    } else {
                        int[] offset = null;

                        if ((flags & 1) == 0) {
                            offset = Game.toWorld(40960, 0);
                            position[0] -= offset[0];
                            position[1] -= offset[1];
                        } else {
                            offset = Game.toWorld(40960, 0);
                            position[0] += offset[0];
                            position[1] += offset[1];
                        }
                    }
                    setAction(0);
                    resetToIdle();
                    attackHeld = false;
                    opponent.clearMove();
                    clearMove();
                    position[2] = outsideRing ? -36864 : 0;
                    return;
                }
                if (attackHeld && frame > 9) {
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                    return;
                }
                break;

            case 13:
                if (isAnimationDone()) {
                    // Each completed run loop picks the next run animation and mirror bit from
                    // direction. Direction 3 and any unlisted value keep the previous ones.
                    // setAction(13) restarts the action for the next loop.
                    switch (direction) {
                        case 1:
                        case 7:
                            setAnimation(10, true);
                            flags &= ~1;
                            break;

                        case 2:
                            setAnimation(8, true);
                            flags |= 1;
                            break;

                        case 4:
                        case 6:
                            setAnimation(9, true);
                            flags &= ~1;
                            break;

                        case 5:
                            setAnimation(10, true);
                            flags |= 1;
                            break;

                        case 8:
                            setAnimation(8, true);
                            flags &= ~1;
                            break;

                        case 9:
                            setAnimation(9, true);
                            flags |= 1;
                            break;

                        default:
                            break;
                    }

                    setAction(13);
                }

                // The special triggers when it is enabled, ready and armed, the character is not 0
                // and the opponent is within 30720. Disarming ensures one trigger per arming.
                if (Game.specialEnabled && Game.specialReady && characterId != 0 && Game.specialArmed
                        && Game.distance(position, opponent.position) <= 30720) {
                    setAction(126);
                    opponent.setAction(125);
                    Game.specialArmed = false;
                }

                // The run stops only when position equals targetPosition exactly on both axes.
                if (targetPosition[0] == position[0] && targetPosition[1] == position[1]) {
                    resetToIdle();
                    return;
                }
                break;

            case 14:
                // While down outside, the fighter is snapped back onto the ring geometry each
                // frame.
                if (outsideRing) {
                    snapToRing();
                    alignOnApron();
                }

                if (controller == 1) {
                    // Holding one of two masks while down in zone 1, 3 or 4, and not already in
                    // animations 73 to 77, starts roll 105 or 106. In zone 4 the position must be
                    // on the side that keeps the roll in bounds.
                    if (Game.isKeyHeld(16388) && animation != 74 && animation != 73 && animation != 75 && animation != 76
                            && animation != 77 && (zone == 1 || zone == 3 || zone == 4)
                            && (zone != 4 || position[0] >= 0 || position[1] <= 0)) {
                        setAction(105);
                    } else if (Game.isKeyHeld(131328) && animation != 74 && animation != 73 && animation != 75
                            && animation != 76 && animation != 77 && (zone == 1 || zone == 3 || zone == 4)
                            && (zone != 4 || position[0] <= 0 || position[1] >= 0)) {
                        setAction(106);
                    } else if (animation != 74 && animation != 73 || !isAnimationDone()) {
                        if ((Game.isKeyPressed(262176) || getUpMeter < 0) && animation != 74 && animation != 73) {
                            if (getUpMeter >= 0) {
                                getUpMeter -= 7;
                            } else if ((getUpMeter < 0 || guarding) && animation != 77) {
                                getUpMeter = 0;

                                if (altGetUp) {
                                    setAnimation(74, false);
                                } else {
                                    setAnimation(73, false);
                                }

                                guarding = false;
                            }
                        }
                    } else {
                        Game.clearInput();
                        Game.inputCounter = 0;
                        lastStamp = System.currentTimeMillis();
                        setAction(0);
                    }
                }

                // Knockdown chains. 81 becomes 75 with a flip. 14 becomes 75 with a 15360 shift
                // and flip. 75 loops into 67. 76 or 77 loop into 68. 79 becomes get-up 73 with a
                // 45-unit shift along the mirror bit, then a flip.
                if (isAnimationDone()) {
                    if (animation == 81) {
                        setAnimation(75, false);

                        if ((flags & 1) == 0) {
                            flags |= 1;
                            return;
                        }
                        flags &= ~1;
                        return;
                    }
                    if (animation == 14) {
                        setAnimation(75, false);

                        if ((flags & 1) == 0) {
                            position[0] += 15360;
                            position[1] += 15360;
                            flags |= 1;
                            return;
                        }
                        position[0] -= 15360;
                        position[1] -= 15360;
                        flags &= ~1;
                        return;
                    }
                    if (animation == 75) {
                        setAnimation(67, true);
                        return;
                    }
                    if (animation != 76 && animation != 77) {
                        if (animation == 79) {
                            setAnimation(73, false);

                            int[] offset = null;
                            // toWorld is given 45 without scaling, and the result is shifted left
                            // by 10, so the offset lands in the same scale as positions.
                            offset = Game.toWorld(45, 0);

                            if ((flags & 1) == 0) {
                                position[0] += offset[0] << 10;
                                position[1] += offset[1] << 10;
                            } else {
                                position[0] -= offset[0] << 10;
                                position[1] -= offset[1] << 10;
                            }

                            if ((flags & 1) == 0) {
                                flags |= 1;
                                return;
                            }
                            flags &= ~1;
                            return;
                        }
                        break;
                    }
                    setAnimation(68, true);
                    return;
                }
                break;

            case 18:
                // Timing out the minigame fails it. If Game.player is CPU this fighter goes to 86,
                // otherwise both are pushed apart.
                if (Game.isMinigameOver()) {
                    if (Game.player.isCpu) {
                        setAction(86);
                    } else {
                        opponent.setAction(99);
                        setAction(98);
                    }
                    Game.minigameFailed = true;
                }
                // Two key codes map to each of the five button slots 0 to 4. Any other lastKey,
                // including none, gives -1 and no press.
                switch (Game.lastKey) {
                    case 4:
                    case 16384:
                        Game.chosenButton = 0;
                        Game.buttonPressed = true;
                        break;
                    case 16:
                    case 32768:
                        Game.chosenButton = 1;
                        Game.buttonPressed = true;
                        break;
                    case 32:
                    case 262144:
                        Game.chosenButton = 2;
                        Game.buttonPressed = true;
                        break;
                    case 64:
                    case 65536:
                        Game.chosenButton = 3;
                        Game.buttonPressed = true;
                        break;
                    case 256:
                    case 131072:
                        Game.chosenButton = 4;
                        Game.buttonPressed = true;
                        break;
                    default:
                        Game.chosenButton = -1;
                        Game.buttonPressed = false;
                        break;
                }
                // A press matching the current slot advances. Completion is checked before the
                // increment, so with sequenceIndex starting at 0 and sequenceLength 3 it takes
                // matches at indices 0, 1, 2 and 3, and buttonSequence needs sequenceLength + 1
                // entries.
                if (Game.chosenButton == Game.buttonSequence[Game.sequenceIndex] && Game.sequenceActive) {
                    Game.sequenceHit = true;
                    if (Game.sequenceIndex >= Game.sequenceLength) {
                        Game.sequenceDone = true;
                        if (Game.player.isCpu) {
                            Game.chosenButton = -1;
                            opponent.setAction(99);
                            setAction(98);
                        } else {
                            setAction(86);
                        }
                        Game.endMinigame();
                        return;
                    }
                    Game.sequenceIndex++;
                    return;
                }
                // Any pressed button that does not match the current slot fails the sequence at
                // once and ends the minigame with the opposite outcome to the completion branch.
                if (Game.sequenceActive && Game.buttonPressed && Game.chosenButton != -1
                        && Game.chosenButton != Game.buttonSequence[Game.sequenceIndex]) {
                    Game.minigameFailed = true;
                    if (Game.player.isCpu) {
                        setAction(86);
                    } else {
                        Game.chosenButton = -1;
                        opponent.setAction(99);
                        setAction(98);
                    }
                    Game.endMinigame();
                    return;
                }
                break;

            case 19:
                // The strike connects once, on the first tick of frame 2, unless the opponent is
                // crossing the ropes.
                if (frame == 2 && frameTick == 0 && opponent.action != 88 && opponent.action != 87) {
                    Game.playSound(5);
                    opponent.setAction(20);
                }

                if (isAnimationDone()) {
                    setAction(0);

                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 20:
                if (isAnimationDone()) {
                    int[] offset = null;
                    int[] push = new int[2];

                    // The knockback comes from the attacker's direction: 25600 straight for 2 and
                    // 8, otherwise 20480 with 4096 sideways. Any other direction leaves both at
                    // zero. The sideways sign is flipped for facing 1 before toWorld.
                    switch (opponent.direction) {
                        case 2:
                        case 8:
                            push[0] = 25600;
                            push[1] = 0;
                            break;

                        case 5:
                        case 7:
                            push[0] = 20480;
                            push[1] = 4096;
                            break;

                        case 6:
                        case 9:
                            push[0] = 20480;
                            push[1] = 4096;
                            break;

                        default:
                            break;
                    }

                    if (facing == 1) {
                        offset = Game.toWorld(push[0], -push[1]);
                        position[0] -= offset[0];
                        position[1] -= offset[1];
                    } else {
                        offset = Game.toWorld(push[0], push[1]);
                        position[0] += offset[0];
                        position[1] += offset[1];
                    }

                    // A positive cooldownEnd means a stun happened recently, so the fighter
                    // recovers instead. Otherwise it enters stun 120 with a duration looked up by
                    // health tier.
                    if (cooldownEnd > 0L) {
                        cooldownEnd = 0L;
                        setAction(0);

                        if (controller == 2) {
                            resetToIdle();
                            return;
                        }
                        break;
                    }
                    setAction(120);
                    cooldownEnd = System.currentTimeMillis() + stunDurations[healthTier(health)][animationTiers[1][22] - 1];
                    return;
                }
                break;

            case 27:
            case 28:
            case 31:
            case 53:
            case 83:
                // Knockdowns from several actions share this exit. The combo counter resets.
                // Animation 81 goes down with a get-up meter chosen by health and flips the mirror
                // bit. Any other animation returns to neutral, and the AI is reset only when
                // inside the ring.
                if (isAnimationDone()) {
                    comboCount = 0;

                    if (animation == 81) {
                        Game.playSound(8);
                        setAction(14);

                        if (health > 60) {
                            getUpMeter = 30;
                            setAnimation(68, true);
                        } else if (health > 20) {
                            getUpMeter = 30;
                            setAnimation(76, false);
                        } else {
                            getUpMeter = 60;
                            setAnimation(76, false);
                        }

                        flags ^= 1;

                        if (controller == 2) {
                            state = 21;
                            stunColumn = 3;
                        }
                        return;
                    }
                    setAction(0);

                    if (!outsideRing && controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 29:
                // Action 29 is held until controller 1 presses mask 262176.
                if (controller == 1 && Game.isKeyPressed(262176)) {
                    setAction(0);
                    return;
                }
                break;

            case 34:
                // Actions 34, 35 and 39 do nothing here, and nothing in this method leaves them.
                return;

            case 35:
                return;

            case 36:
                if (isAnimationDone()) {
                    // If the opponent is already outside, the pursuit stops and the AI gets state
                    // 10.
                    if (opponent.outsideRing) {
                        clearMove();
                        setAction(0);
                        state = 10;
                        return;
                    }
                    if (controller == 2) {
                        clearMove();

                        // For the AI with the special available, it runs at the opponent at 1.5
                        // times baseSpeed along the normalised direction and arms the special,
                        // which case 13 triggers within 30720.
                        if (Game.specialEnabled && Game.specialReady && characterId != 0) {
                            int[] toward = new int[3];

                            Game.subtract(opponent.position, position, toward);
                            direction = getDirectionCode(toward[0], toward[1]);
                            Game.normalize(toward);
                            Game.scale(baseSpeed * 3 / 2, toward);
                            velocity[2] = 0;
                            velocity[1] = toward[1];
                            velocity[0] = toward[0];
                            running = true;
                            Game.specialArmed = true;
                            setAction(13);
                            return;
                        }
                        dragging = true;
                        state = 12;

                        // With the opponent near centre the rolls give 50% state 7, then half the
                        // rest 5, so 25% each for 5 and 4. Without nearCenter the result is state
                        // 4.
                        if (Game.random(100) < 50 && opponent.nearCenter) {
                            nextState = 7;
                        } else if (Game.random(100) < 50 && opponent.nearCenter) {
                            nextState = 5;
                        } else {
                            nextState = 4;
                        }

                        stateTimer = 200;
                        return;
                    }
                    // A player-controlled fighter runs straight at the opponent at twice baseSpeed
                    // and arms the special when it is available.
                    int[] toward = new int[3];

                    Game.subtract(opponent.position, position, toward);
                    direction = getDirectionCode(toward[0], toward[1]);
                    Game.normalize(toward);
                    Game.scale(baseSpeed * 2, toward);
                    velocity[2] = 0;
                    velocity[1] = toward[1];
                    velocity[0] = toward[0];

                    if (Game.specialEnabled && Game.specialReady && characterId != 0) {
                        Game.specialArmed = true;
                    }

                    running = true;
                    setAction(13);
                    return;
                }
                break;

            case 37:
                if (isAnimationDone()) {
                    setAction(14);
                    return;
                }
                // Each frame adds a diagonal step of 2252 scaled by Game.cos and shifted right by
                // 10 until the animation ends and the fighter is down. Case 38 uses the opposite
                // angles.
                position[0] += (int) (Game.cos(135) * 2252L >> 10);
                position[1] += (int) (Game.cos(-45) * 2252L >> 10);
                return;

            case 38:
                if (isAnimationDone()) {
                    setAction(14);
                    return;
                }
                position[0] += (int) (Game.cos(315) * 2252L >> 10);
                position[1] += (int) (Game.cos(-225) * 2252L >> 10);
                return;

            case 39:
                return;

            case 41:
                // After frame 3 of strikes other than 45 and 49, at most one pending key is
                // released per frame, in the order shown. The last four tests depend on facing, so
                // only presses toward the opponent are released.
                if (frame > 3 && animation != 45 && animation != 49) {
                    if (Game.isKeyPressed(262176)) {
                        Game.releaseKey(262176);
                    } else if (Game.isKeyPressed(8) && facing == 1) {
                        Game.releaseKey(8);
                    } else if (Game.isKeyPressed(2) && facing == 0) {
                        Game.releaseKey(2);
                    } else if (Game.isKeyPressed(512) && facing == 1) {
                        Game.releaseKey(512);
                    } else if (Game.isKeyPressed(128) && facing == 0) {
                        Game.releaseKey(128);
                    }
                }

                if (animation == 45 || animation == 49) {
                    Game.clearInput();
                    Game.inputCounter = 0;
                }

                // If the AI holds the key toward its opponent while the opponent can still act,
                // the opponent is put in block 89 and this strike is switched straight to 81
                // without setAction.
                if (controller == 2 && (facing == 1 && Game.isKeyHeld(65600) || facing == 0 && Game.isKeyHeld(32784))
                        && opponent.action != 97 && opponent.action != 120
                        && opponent.action != 48 && opponent.action != 14) {
                    opponent.setAction(89);
                    opponent.clearMove();
                    action = 81;
                }

                // Hits land only when the opponent is within 40960, not on an action key, not
                // crossing ropes and not already blocking. Each hit fires once, on tick 0 of its
                // frame.
                if (opponent.action != 87 && opponent.action != 88 && !opponent.isActionKey() && distance <= 40960
                        && opponent.action != 89) {
                    switch (animation) {
                        case 11:
                        case 12:
                        case 13:
                            // The sweep animations 11 to 13 hit only when direction and grid x
                            // order agree: directions 2, 5 and 6 need this fighter to the left,
                            // and 7, 8 and 9 to the right. They use damage column 5.
                            if (frame == 3 && frameTick == 0
                                    && ((direction == 6 || direction == 5 || direction == 2) && gridPosition[0] < opponent.gridPosition[0]
                                    || (direction == 9 || direction == 7 || direction == 8) && gridPosition[0] > opponent.gridPosition[0])) {
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][5]);
                                hitCounts[4]++;
                                break;
                            }
                            if (frame > 6) {
                                clearMove();
                            }
                            break;

                        case 43:
                            if (frame == 3 && frameTick == 0) {
                                // A controller-1 fighter landing animation 43 or 47 with
                                // comboCount at 2 raises Game.comboBonus, and the finishers 45 and
                                // 49 clear it.
                                if (controller == 1 && comboCount == 2) {
                                    Game.comboBonus = true;
                                }

                                opponent.setAction(48);

                                if (opponent.action == 89) {
                                    break;
                                }

                                Game.playSound(5);
                                opponent.takeDamage(moveDamage[characterId][0]);
                            }
                            break;

                        case 45:
                            if (frame == 3 && frameTick == 0) {
                                Game.playSound(5);
                                Game.comboBonus = false;

                                if (grabIndex != -1 && controller == 1) {
                                    if (Game.random(100) < 50) {
                                        Game.crowdCheer = true;
                                    } else {
                                        Game.crowdChant = true;
                                    }
                                }

                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][0]);
                            }
                            break;

                        case 47:
                            if (frame == 3 && frameTick == 0) {
                                if (controller == 1 && comboCount == 2) {
                                    Game.comboBonus = true;
                                }

                                opponent.setAction(48);

                                if (opponent.action == 89) {
                                    break;
                                }

                                Game.playSound(5);
                                opponent.takeDamage(moveDamage[characterId][1]);
                            }
                            break;

                        case 49:
                            if (frame == 4 && frameTick == 0) {
                                Game.playSound(5);
                                Game.comboBonus = false;

                                if (grabIndex != -1 && controller == 1) {
                                    if (Game.random(100) < 50) {
                                        Game.crowdCheer = true;
                                    } else {
                                        Game.crowdChant = true;
                                    }
                                }

                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][0]);
                            }
                            break;

                        case 217:
                            if (frame == 3 && frameTick == 0 && distance <= 40960) {
                                Game.playSound(5);
                                opponent.comboHits++;

                                // Each 217 hit spends one partner use without going below zero,
                                // and reaching zero fires event 7.
                                if (Game.partnerUses[targetIndex] > 0) {
                                    Game.partnerUses[targetIndex]--;
                                }

                                if (Game.partnerUses[targetIndex] == 0) {
                                    triggerEvent(7);
                                }

                                opponent.clearMove();
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][2]);
                                hitCounts[0]++;
                                break;
                            }
                            if (frame > 4) {
                                clearMove();
                            }
                            break;

                        default:
                            // When no listed strike animation matches, the AI's block check from
                            // above is repeated.
                            if (controller == 2 && (facing == 1 && Game.isKeyHeld(65600) || facing == 0 && Game.isKeyHeld(32784))) {
                                opponent.setAction(89);
                                opponent.clearMove();
                            }
                            break;
                    }
                } else if ((animation == 11 || animation == 13 || animation == 12) && frame == 3) {
                    action = 81;
                }

                if (isAnimationDone()) {
                    setAction(0);
                    clearMove();

                    // After an AI strike the AI enters state 10 with refilled ammo and immediately
                    // decides another attack if the opponent is still within 40960.
                    if (controller == 2) {
                        state = 10;
                        ammo = 10 + Game.difficulty * 2;

                        if (distance <= 40960) {
                            decideAttack();
                            return;
                        }
                    }
                }
                break;

            case 45:
                // The airborne fighter lands when its height reaches ground level. It takes the
                // opponent's column-2 damage, goes down and flips. The case then falls into the
                // hitStun countdown below on the same frame.
                if (position[2] <= (outsideRing ? -36864 : 0)) {
                    if (controller == 2) {
                        state = 21;
                    }

                    takeDamage(moveDamage[opponent.characterId][2]);
                    setAction(14);
                    position[2] = outsideRing ? -36864 : 0;
                    flipped = !flipped;
                }
                // falls through

            case 61:
                // hitStun counts down one per frame. At zero or below it is clamped to 0 and the
                // fighter returns to neutral.
                if (hitStun > 0) {
                    hitStun--;
                    return;
                }
                if (hitStun <= 0) {
                    hitStun = 0;
                    setAction(0);
                    return;
                }
                break;

            case 46:
                if (isAnimationDone()) {
                    setAction(14);

                    if (controller == 2) {
                        state = 21;
                        stunColumn = 3;
                        return;
                    }
                }
                break;

            case 48:
                // Hit reaction. A fall animation (81 or 14) goes down with meter 30, or 60 at
                // health 20 or below. Any other animation waits in stun 120 until cooldownEnd
                // passes.
                if (animation == 81 && frame == 4) {
                    Game.playSound(8);
                }

                if (isAnimationDone()) {
                    if (animation != 81 && animation != 14) {
                        if (System.currentTimeMillis() > cooldownEnd) {
                            setAction(0);

                            if (controller == 2) {
                                resetToIdle();
                                return;
                            }
                            lastStamp = System.currentTimeMillis();
                            return;
                        }
                        setAction(120);
                        return;
                    }
                    if (health > 20) {
                        getUpMeter = 30;
                    } else {
                        getUpMeter = 60;
                    }

                    stunColumn = 3;
                    setAction(14);
                    Game.vibrate(4);
                    return;
                }
                break;

            case 54:
                clearMove();
                opponent.clearMove();
                // The hold waits 10 frames. On the eleventh, holdDelay becomes 11, so the
                // submission start, timestamp and meter run only once.
                if (Game.holdDelay < 10) {
                    Game.holdDelay++;
                    return;
                }
                if (Game.holdDelay == 10) {
                    Game.holdDelay++;
                    Game.startSubmission();
                    Game.holdStart = System.currentTimeMillis();
                    Game.showMeter();
                    Game.meterVisible = true;
                }
                // Animation 73 means the hold is ending. The meter is hidden until it finishes,
                // and then the AI gets state 19.
                if (animation == 73 && !isAnimationDone()) {
                    Game.meterVisible = false;
                    return;
                }
                if (animation == 73 && isAnimationDone()) {
                    Game.meterVisible = false;
                    setAction(0);

                    if (controller == 2) {
                        state = 19;
                    }
                } else if ((animation == 101 || animation == 104) && isAnimationDone()) {
                    setAnimation(107, true);
                }

                if (controller == 1) {
                    // Each press of key 1 adds 5 to the meter, capped at meterMax.
                    if (Game.isKeyPressed(1)) {
                        Game.meterValue += 5;

                        if (Game.meterValue > Game.meterMax) {
                            Game.meterValue = Game.meterMax;
                        }
                    }

                    if (Game.isSubmissionWon()) {
                        Game.meterVisible = false;
                        setAction(75);
                        opponent.setAction(76);
                        return;
                    }
                    // An empty meter reverses the hold (93/94) only once the hold is at least 1000
                    // ms old. Before that the frame ends with no change.
                    if (Game.meterValue <= 0) {
                        if (System.currentTimeMillis() - Game.holdStart >= 1000L) {
                            opponent.setAction(94);
                            setAction(93);
                            Game.meterVisible = false;
                            return;
                        }
                        break;
                    }
                    // With draining enabled, once the victim's health is below 20480 and the hold
                    // is 3000 ms old, the meter drops 5 per frame until it reaches 0 and
                    // meterDrained is latched.
                    if (!Game.meterDrained && Game.drainEnabled && opponent.health < 20480
                            && System.currentTimeMillis() - Game.holdStart >= 3000L) {
                        Game.meterValue -= 5;
                        if (Game.meterValue <= 0) {
                            Game.meterDrained = true;
                            return;
                        }
                        break;
                    }
                    // Otherwise the meter drops by the victim's health / 10 shifted right by 10
                    // when health is above 10240, else by 1. At 102400 that is 10 per frame, and
                    // at 51200 it is 5.
                    Game.meterValue -= opponent.health > 10240 ? opponent.health / 10 >> 10 : 1;
                    return;
                }
                break;

            case 55:
                // The victim waits for the attacker's case 54 to advance holdDelay past 10 before
                // its escape logic runs.
                if (Game.holdDelay < 10) {
                    return;
                }
                if (Game.holdDelay == 10 && controller == 1) {
                    Game.startEscape();
                }

                if ((animation == 102 || animation == 105) && isAnimationDone()) {
                    setAnimation(108, true);
                }

                if (controller == 1) {
                    if (Game.hasGivenUp()) {
                        setAction(76);
                        opponent.setAction(75);
                        return;
                    }
                    // Reaching the escape target restores the meter to half of meterMax, marks the
                    // escape used with -1, swaps roles into 93/94 and ends the pin.
                    if (Game.isEscaping() && Game.escapeCount >= Game.escapeTarget) {
                        Game.meterValue = Game.meterMax >> 1;
                        Game.escapeCount = -1;
                        opponent.state = 20;
                        opponent.setAction(93);
                        setAction(94);
                        Game.pinActive = false;
                        Game.meterVisible = false;
                        return;
                    }
                    // Mashing mask 262176 adds 5 to the meter and clamps at meterMax.
                    if (Game.isKeyPressed(262176)) {
                        if (Game.meterValue < Game.meterMax) {
                            Game.meterValue += 5;
                        }

                        if (Game.meterValue > Game.meterMax) {
                            Game.meterValue = Game.meterMax;
                            return;
                        }
                        break;
                    }
                    if (Game.tappedOut) {
                        setAction(76);
                        opponent.setAction(75);
                        return;
                    }
                    // Without a press or an escape in progress, the meter decays by getHealthLevel
                    // of the victim's own health each frame.
                    if (Game.meterValue > 0 && !Game.isEscaping()) {
                        Game.meterValue -= getHealthLevel(health);
                        return;
                    }
                }
                break;

            case 71:
                setAction(14);
                return;

            case 72:
                if (frame == 9 && frameTick == 0) {
                    Game.playSound(9);
                }

                if (isAnimationDone()) {
                    position[2] = outsideRing ? -36864 : 0;

                    // When the animation ends, the fighter is nudged 10240 on each axis toward the
                    // other corner of its quadrant. For example (20000, -5000) becomes (9760,
                    // 5240).
                    if (position[0] > 0 && position[1] < 0) {
                        position[0] -= 10240;
                        position[1] += 10240;
                    } else if (position[0] < 0 && position[1] > 0) {
                        position[0] += 10240;
                        position[1] -= 10240;
                    } else if (position[0] < 0) {
                        position[0] += 10240;
                        position[1] += 10240;
                    } else {
                        position[0] -= 10240;
                        position[1] -= 10240;
                    }

                    setAction(0);

                    if (controller == 2) {
                        state = 0;
                        autoIdle = true;
                        actionTimer = 0;
                    }

                    snapToRing();
                    return;
                }
                break;

            case 74:
                if (animation == 98 && isAnimationDone()) {
                    setAction(75);
                    return;
                }
                break;

            case 75:
                // Each end action runs the shared end sequence every frame and never leaves on its
                // own. 76 also clears movement.
                Game.runEndSequence();
                return;

            case 76:
                Game.runEndSequence();
                clearMove();
                return;

            case 79:
                // After animation 57, the AI rolls Game.random(100) > 70 every frame it stays
                // here, so state 25 is eventually chosen.
                if (animation == 57 && !isAnimationDone()) {
                    return;
                }
                if (controller == 2) {
                    if (Game.random(100) > 70) {
                        state = 25;
                    }
                    return;
                }
                break;

            case 81:
                // Follow-through of a strike. The same hit table as case 41 applies, but a landed
                // hit switches action straight back to 41. Here animation 217 uses damage column
                // 5.
                if (!opponent.isActionKey() && distance <= 40960 && opponent.action != 89 && opponent.action != 87
                        && opponent.action != 88) {
                    switch (animation) {
                        case 11:
                        case 12:
                        case 13:
                            if (frame == 3 && frameTick == 0
                                    && ((direction == 6 || direction == 5 || direction == 2) && gridPosition[0] < opponent.gridPosition[0]
                                    || (direction == 9 || direction == 7 || direction == 8) && gridPosition[0] > opponent.gridPosition[0])) {
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][5]);
                                action = 41;
                                hitCounts[4]++;
                            }
                            break;

                        case 43:
                            if (frame == 3 && frameTick == 0) {
                                Game.playSound(5);
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][0]);
                                action = 41;
                            }
                            break;

                        case 45:
                            if (frame == 3 && frameTick == 0) {
                                Game.playSound(5);
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][0]);
                                action = 41;
                            }
                            break;

                        case 47:
                            if (frame == 3 && frameTick == 0) {
                                Game.playSound(5);
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][1]);
                                action = 41;
                            }
                            break;

                        case 49:
                            if (frame == 4 && frameTick == 0) {
                                Game.playSound(5);
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][0]);
                                action = 41;
                            }
                            break;

                        case 217:
                            if (frame == 3 && frameTick == 0) {
                                Game.playSound(5);
                                opponent.comboHits++;

                                if (Game.partnerUses[targetIndex] > 0) {
                                    Game.partnerUses[targetIndex]--;
                                }

                                if (Game.partnerUses[targetIndex] == 0) {
                                    triggerEvent(7);
                                }

                                opponent.clearMove();
                                opponent.setAction(48);
                                opponent.takeDamage(moveDamage[characterId][5]);
                                hitCounts[0]++;
                            }
                            break;

                        default:
                            break;
                    }
                }

                if (frame > 3 && animation != 45 && animation != 49) {
                    if (Game.isKeyPressed(262176)) {
                        Game.releaseKey(262176);
                    } else if (Game.isKeyPressed(8) && facing == 1) {
                        Game.releaseKey(8);
                    } else if (Game.isKeyPressed(2) && facing == 0) {
                        Game.releaseKey(2);
                    } else if (Game.isKeyPressed(512) && facing == 1) {
                        Game.releaseKey(512);
                    } else if (Game.isKeyPressed(128) && facing == 0) {
                        Game.releaseKey(128);
                    }
                }

                // A missed sweep falls on frame 7, flipping the mirror bit for 11 and 13 only, and
                // goes down in animation 77.
                if (animation == 11 || animation == 13 || animation == 12) {
                    if (frame == 5) {
                        Game.playSound(8);
                    }
                    if (frame == 7) {
                        if (animation != 12) {
                            flags ^= 1;
                        }
                        setAnimation(77, false);
                        setAction(14);
                        Game.vibrate(4);
                        stunColumn = 3;
                    }
                }

                // The action ends when the animation finishes, or at once when the animation is 0
                // or 1.
                if (!isAnimationDone() && animation != 0 && animation != 1) {
                    break;
                }
                setAction(0);
                clearMove();
                if (controller == 2) {
                    resetToIdle();
                    return;
                }
                break;

            case 82:
                // On a count-out the AI side names the opponent as winner. The player side records
                // endReason 1 and loses.
                if (Game.isCountOut()) {
                    Game.runEndSequence();

                    if (controller == 2) {
                        opponent.setAction(75);
                        return;
                    }
                    Game.endReason = 1;
                    setAction(76);
                    return;
                }
                break;

            case 84:
                // Throw attacker. Once get-up animation 73 or 74 is running, the case waits for
                // it. 76 chains into 73, and a finished 73 or 74 returns to neutral.
                if (animation != 74 && animation != 73 && animation != 76 || isAnimationDone()) {
                    if (animation == 76 && isAnimationDone()) {
                        setAnimation(73, false);
                    } else if ((animation == 74 || animation == 73) && isAnimationDone()) {
                        setAction(0);
                        if (controller == 2) {
                            resetToIdle();
                            chooseFollowUp();
                        }
                    }
                    if (!isAnimationDone()) {
                        // With bit 0x1000 the throw rumbles on tick 0 of the frame stored at
                        // record offset +10, with strength from offset +11.
                        if ((flagBits & 0x1000) != 0 && frame == Game.moveData[Game.moveOffsets[throwIndex] + 10] && frameTick == 0) {
                            Game.playSound(9);
                            Game.vibrate(Game.moveData[Game.moveOffsets[throwIndex] + 11]);
                        }
                        return;
                    }
                    // Bit 2 sends the fighter toward centre along the axis where it is farther
                    // out. For example, |x| 50000 against |y| 20000 with x positive gives x
                    // velocity -4710 and direction 7.
                    if ((flagBits & 2) != 0) {
                        if (Game.abs(position[0]) > Game.abs(position[1])) {
                            if (position[0] > 0) {
                                velocity[0] = -4710;
                                direction = 7;
                            } else {
                                velocity[0] = 4710;
                                direction = 6;
                            }
                        } else if (position[1] > 0) {
                            velocity[1] = -4710;
                            direction = 9;
                        } else {
                            velocity[1] = 4710;
                            direction = 5;
                        }
                        ammo = 100;
                        state = 23;
                        setAction(61);
                        return;
                    }
                    if ((flagBits & 0x10) != 0) {
                        setAnimation(73, false);
                    } else if ((flagBits & 0x20) != 0) {
                        setAnimation(74, false);
                    }
                    // The attacker's landing shift is record offsets +8 and +12 shifted right by
                    // 10. X is mirrored by facing, and 36 is subtracted from grid y outside so the
                    // rebuilt position matches the outside ground height.
                    int moveX = Game.moveData[Game.moveOffsets[throwIndex] + 8];
                    int moveY = Game.moveData[Game.moveOffsets[throwIndex] + 12];
                    if (facing == 1) {
                        gridPosition[0] += moveX >> 10;
                    } else {
                        gridPosition[0] -= moveX >> 10;
                    }
                    gridPosition[1] += moveY >> 10;
                    gridPosition[1] += outsideRing ? -36 : 0;
                    position = Game.toWorld(gridPosition[0] << 10, gridPosition[1] << 10);
                    position[2] = outsideRing ? -36864 : 0;
                    // Bit 0x400 ends the throw straight after the landing shift. Without it the
                    // attacker stays in 84 until the get-up animation finishes.
                    if ((flagBits & 0x400) != 0) {
                        moveLocked = true;
                        setAction(0);
                        if (controller == 2) {
                            resetToIdle();
                            chooseFollowUp();
                            return;
                        }
                    }
                    break;
                }
                return;

            case 96:
                // The slam starts on the victim's own frame 6 and then runs the shared victim
                // logic below.
                if (frame == 6 && action == 96) {
                    startSlam();
                }
                // falls through

            case 85: {
                if (!isAnimationDone()) {
                    // Damage is applied on the record's impact frame: 25600 for throw indices 14
                    // to 17, otherwise the thrower's damage column 7.
                    if (frame == Game.moveData[Game.moveOffsets[throwIndex] + 10]) {
                        if (throwIndex >= 14 && throwIndex <= 17) {
                            takeDamage(25600);
                        } else {
                            takeDamage(moveDamage[opponent.characterId][7]);
                        }
                        Game.playSound(8);
                    }
                    int offsetX = 0;
                    int offsetY = 0;
                    // On frame 17 of the outside-landing animations the sprite is raised and given
                    // a corner: 112 and 116 use corner 0, and 111 and 115 use corner 2.
                    if ((animation == 111 || animation == 112) && frame == 17) {
                        Sprite.setElevation(1, this);
                        if (animation == 112) {
                            Sprite.setCorner(0, this);
                        } else {
                            Sprite.setCorner(2, this);
                        }
                    }
                    if ((animation == 115 || animation == 116) && frame == 17) {
                        Sprite.setElevation(1, this);
                        if (animation == 116) {
                            Sprite.setCorner(0, this);
                        } else {
                            Sprite.setCorner(2, this);
                        }
                    }
                    // For bit 0x2000 (landing outside), frame 17 records the first fighter out and
                    // switches the view.
                    if ((flagBits & 0x2000) != 0 && frame == 17) {
                        if (firstOutside == -1) {
                            firstOutside = controller;
                        }
                        Game.setView(10, true);
                    }
                    // Slide towards the apron edge while landing on it
                    if ((flagBits & 0x2000) != 0 && frame >= 17 && frame < 21) {
                        int reachX = Game.moveData[Game.moveOffsets[throwIndex] + 9];
                        int reachY = Game.moveData[Game.moveOffsets[throwIndex] + 13];
                        // The lift removes the outside ground offset of 36864. Each frame then
                        // moves a quarter of the remaining gap between the projected landing point
                        // and the fixed edge coordinate, along the axis picked by animation and
                        // mirror bit.
                        int liftY = reachY - 36864;
                        int[] target = {0, 0, 0};
                        int[] grid = {0, 0};
                        int[] edge = {0, 0, 0};
                        if (facing == 1) {
                            grid[0] = gridPosition[0] + (reachX >> 10);
                        } else {
                            grid[0] = gridPosition[0] - (reachX >> 10);
                        }
                        grid[1] = gridPosition[1] + (liftY >> 10);
                        int[] landing = Game.toWorld(Game.fixedValue(grid[0], (long) (grid[0] * 1024)), Game.fixedValue(grid[1], (long) (grid[1] * 1024)));
                        if (animation == 111 || animation == 115) {
                            if ((flags & 1) != 0) {
                                edge[0] = position[0];
                                edge[1] = -196096;
                                edge[2] = position[2];
                                position[1] -= (landing[1] - edge[1]) / 4;
                                return;
                            }
                            edge[0] = 196096;
                            edge[1] = position[1];
                            edge[2] = position[2];
                            position[0] -= (landing[0] - edge[0]) / 4;
                            return;
                        }
                        if (animation == 112 || animation == 116) {
                            if ((flags & 1) == 0) {
                                edge[0] = position[0];
                                edge[1] = 190976;
                                edge[2] = position[2];
                                position[1] -= (landing[1] - edge[1]) / 4;
                                return;
                            }
                            edge[0] = -190976;
                            edge[1] = position[1];
                            edge[2] = position[2];
                            position[0] -= (landing[0] - edge[0]) / 4;
                        }
                    }
                    return;
                }
                Sprite.clearDrawOrder();
                Game.specialReady = false;
                // When the victim's animation finishes, an outside landing is snapped onto the
                // exact edge coordinate used while sliding, raised by 36864.
                if ((flagBits & 0x2000) != 0) {
                    position[2] -= -36864;
                    if (animation != 111 && animation != 115) {
                        if (animation == 112 || animation == 116) {
                            if ((flags & 1) == 0) {
                                position[1] = 190976;
                            } else {
                                position[0] = -190976;
                            }
                        }
                    } else if ((flags & 1) != 0) {
                        position[1] = -196096;
                    } else {
                        position[0] = 196096;
                    }
                }
                if ((flagBits & 2) != 0) {
                    if (Game.abs(position[0]) > Game.abs(position[1])) {
                        if (position[0] > 0) {
                            velocity[0] = -4710;
                            direction = 7;
                        } else {
                            velocity[0] = 4710;
                            direction = 6;
                        }
                    } else if (position[1] > 0) {
                        velocity[1] = -4710;
                        direction = 9;
                    } else {
                        velocity[1] = 4710;
                        direction = 5;
                    }
                    ammo = 100;
                    state = 23;
                    setAction(61);
                    return;
                }
                // The get-up meter is set by health, then the down animation is chosen with
                // priority 0x10000, then 0x40, then 0x80. 0x200 flips the mirror bit.
                if (health > 20) {
                    getUpMeter = 30;
                } else {
                    getUpMeter = 60;
                }
                if ((flagBits & 0x10000) != 0) {
                    setAnimation(77, false);
                    altGetUp = false;
                } else if ((flagBits & 0x40) != 0) {
                    setAnimation(76, false);
                    altGetUp = false;
                } else if ((flagBits & 0x80) != 0) {
                    setAnimation(75, false);
                    altGetUp = true;
                }
                if ((flagBits & 0x200) != 0) {
                    flags ^= 1;
                }
                if ((flagBits & 0x2000) != 0) {
                    outsideRing = true;
                    position[2] = -36864;
                }
                // Bit 0x800 returns the victim straight to neutral without the landing shift or
                // knockdown.
                if ((flagBits & 0x800) != 0) {
                    setAction(0);
                    return;
                }
                // For in-ring landings the victim moves by record offsets +9 and +13, mirrored by
                // facing, and is then clamped to ±103424 (101 << 10) on each axis.
                int moveX = Game.moveData[Game.moveOffsets[throwIndex] + 9];
                int moveY = Game.moveData[Game.moveOffsets[throwIndex] + 13];
                if ((flagBits & 0x2000) == 0) {
                    if (facing == 1) {
                        gridPosition[0] += moveX >> 10;
                    } else {
                        gridPosition[0] -= moveX >> 10;
                    }
                    gridPosition[1] += moveY >> 10;
                    gridPosition[1] += outsideRing ? -36 : 0;
                    position = Game.toWorld(Game.fixedValue(gridPosition[0], (long) (gridPosition[0] * 1024)), Game.fixedValue(gridPosition[1], (long) (gridPosition[1] * 1024)));
                    position[2] = outsideRing ? -36864 : 0;
                    if (!outsideRing && Game.abs(position[0]) > 103424) {
                        position[0] = 103424 * Game.sign(position[0]);
                    }
                    if (!outsideRing && Game.abs(position[1]) > 103424) {
                        position[1] = 103424 * Game.sign(position[1]);
                    }
                }
                setAction(14);
                if (outsideRing) {
                    snapToRing();
                    alignOnApron();
                    return;
                }
                break;
            }

            case 86:
                return;

            case 87:
                if (isAnimationDone()) {
                    if (Game.apronEnabled) {
                        // firstOutside is overwritten here also when the opponent is inside, so a
                        // fighter leaving while the other has returned is recorded as first out.
                        if (firstOutside == -1 || !opponent.outsideRing) {
                            firstOutside = controller;
                        }
                        Game.setView(10, true);
                    }
                    clearMove();
                    outsideRing = true;
                    Sprite.setElevation(1, this);

                    if (position[0] < position[1]) {
                        onLayerZero = true;
                        Sprite.setCorner(0, this);
                    } else {
                        onLayerZero = false;
                        Sprite.setCorner(2, this);
                    }

                    if (slotHandle != -1) {
                        Game.releaseItem(slotHandle);
                        slotHandle = -1;
                    }

                    // After leaving the ring, the scroll is reset and the fighter is placed on the
                    // ground level for outside. The crossing offset in workVector is added after
                    // snapToRing, with subState 3.
                    Game.scrollX = 0;
                    Game.scrollY = 0;
                    setAction(0);
                    position[2] = outsideRing ? -36864 : 0;
                    snapToRing();

                    subState = 3;
                    position[0] += workVector[0];
                    position[1] += workVector[1];
                    return;
                }
                break;

            case 88:
                if (isAnimationDone()) {
                    clearMove();
                    // Re-entering the ring clears outsideRing first, so the ternary below resets
                    // height to 0.
                    outsideRing = false;
                    Game.scrollX = 0;
                    Game.scrollY = 0;
                    position[0] += workVector[0];
                    position[1] += workVector[1];
                    position[2] = outsideRing ? -36864 : 0;
                    setAction(0);
                    snapToRing();

                    subState = 3;
                    return;
                }
                break;

            case 89:
                clearMove();
                // Blocking. The block reaction starts when a sweep reaches frame 5, a finisher 45
                // or 49 reaches its hit frame, or animation 27, 29 or 31 reaches frame 2. Each of
                // these gives 52, while 43, 47 and 217 give 51. Each matched frame also pushes the
                // blocker 1024 directly away from the opponent.
                if (opponent.animation != 11 && opponent.animation != 12 && opponent.animation != 13 || opponent.frame != 5) {
                    if (distance < 40960 && (opponent.animation == 45 && opponent.frame >= 3 || opponent.animation == 49 && opponent.frame >= 4)) {
                        if (animation != 52) {
                            setAnimation(52, false);
                        }
                        int[] away = new int[3];
                        Game.subtract(position, opponent.position, away);
                        Game.normalize(away);
                        Game.scale(1024, away);
                        Game.add(position, away, position);
                    } else if (opponent.animation != 27 && opponent.animation != 29 && opponent.animation != 31 || opponent.frame != 2) {
                        if (distance < 40960 && (opponent.animation == 43 || opponent.animation == 47) && opponent.frame >= 2) {
                            if (animation != 51) {
                                setAnimation(51, false);
                            }
                            int[] away = new int[3];
                            Game.subtract(position, opponent.position, away);
                            Game.normalize(away);
                            Game.scale(1024, away);
                            Game.add(position, away, position);
                        } else if (distance < 40960 && opponent.animation == 217 && opponent.frame >= 1) {
                            if (animation != 51) {
                                setAnimation(51, false);
                            }
                            int[] away = new int[3];
                            Game.subtract(position, opponent.position, away);
                            Game.normalize(away);
                            Game.scale(1024, away);
                            Game.add(position, away, position);
                        }
                    } else {
                        if (animation != 52) {
                            setAnimation(52, false);
                        }
                        int[] away = new int[3];
                        Game.subtract(position, opponent.position, away);
                        Game.normalize(away);
                        Game.scale(1024, away);
                        Game.add(position, away, position);
                    }
                } else {
                    if (animation != 52) {
                        setAnimation(52, false);
                    }
                    int[] away = new int[3];
                    Game.subtract(position, opponent.position, away);
                    Game.normalize(away);
                    Game.scale(1024, away);
                    Game.add(position, away, position);
                }

                // Both block reactions settle into the held block loop 60 when finished.
                if (animation == 51 && isAnimationDone()) {
                    setAnimation(60, true);
                }
                if (animation == 52 && isAnimationDone()) {
                    setAnimation(60, true);
                }

                // Controller 1 leaves the block as soon as the facing-appropriate key is released.
                // The AI leaves once the opponent is back in neutral.
                if (controller == 1 && (facing != 1 || !Game.isKeyHeld(32784)) && (facing != 0 || !Game.isKeyHeld(65600))) {
                    setAction(0);
                }
                if (controller == 2 && opponent.action == 0) {
                    setAction(0);
                    resetToIdle();
                    return;
                }
                break;

            case 90:
                // When the move ends, the fighter is placed beside the opponent with an offset of
                // 36864 forward and 10240 sideways, mirrored by the flag bit. gridPosition is then
                // recomputed so grid and world positions agree.
                if (isAnimationDone() && animation != 74) {
                    position[0] = opponent.position[0];
                    position[1] = opponent.position[1];
                    int[] offset = null;
                    if ((flags & 1) != 0) {
                        offset = Game.toWorld(36864, -10240);
                        position[0] -= offset[0];
                        position[1] -= offset[1];
                    } else {
                        offset = Game.toWorld(36864, 10240);
                        position[0] += offset[0];
                        position[1] += offset[1];
                    }
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                    }
                    gridPosition = Game.toGrid(position);
                    return;
                }
                // Animation 225 spends one partner use on tick 0 of frame 4, and an empty count
                // fires event 7.
                if (frame == 4 && frameTick == 0 && animation == 225) {
                    if (Game.partnerUses[targetIndex] > 0) {
                        Game.partnerUses[targetIndex]--;
                    }
                    if (Game.partnerUses[targetIndex] == 0) {
                        triggerEvent(7);
                        return;
                    }
                }
                break;

            case 91:
                // Hit timing depends on the attacker: frame 2 with damage column 5 when the
                // attacker holds a partner, otherwise frame 3 with column 3.
                if (opponent.holdingTarget && frame == 2 && frameTick == 0) {
                    Game.playSound(5);
                    takeDamage(moveDamage[opponent.characterId][5]);
                } else if (!opponent.holdingTarget && frame == 3 && frameTick == 0) {
                    Game.playSound(5);
                    takeDamage(moveDamage[opponent.characterId][3]);
                }
                if (isAnimationDone()) {
                    if (animation != 62 && animation != 226) {
                        setAnimation(68, true);
                    } else {
                        setAnimation(67, true);
                    }
                    setAction(14);
                    if (controller == 2) {
                        state = 21;
                        stunColumn = 3;
                        return;
                    }
                }
                break;

            case 92:
                // Grab attempt from frame 3 while in range. A full gauge for controller 1 starts
                // the button minigame. In the ring against an opponent not in 97 or 120 it starts
                // the tug. Otherwise it goes straight to the lockup with a picked combo.
                if (frame >= 3 && isInRange()) {
                    if (controller == 1 && Game.player.gauge >= 51200 && !isBusy()) {
                        Game.achievementFlags |= 8;
                        setAction(18);
                        opponent.setAction(56);
                        Game.player.gauge = Game.fixedValue(0, 0L);
                        return;
                    }
                    if (!outsideRing && opponent.action != 97 && opponent.action != 120) {
                        setAction(2);
                        counterCount = 0;
                        return;
                    }
                    setAction(1);
                    opponent.setAction(56);
                    clearMove();
                    opponent.clearMove();
                    opponent.state = 20;
                    if (opponent.action != 97 && opponent.action != 89 && opponent.action != 120) {
                        counterCount++;
                    }
                    pickCombo();
                    setAnimation(comboTable[aiStance][0], false);
                    opponent.setAnimation(comboTable[aiStance][1], false);
                    // Both positions are saved in workVector before the opponent is snapped onto
                    // this fighter, so the choice-window timeout can restore them. This happens
                    // only when both coordinates differ.
                    if (opponent.position[0] != position[0] && opponent.position[1] != position[1]) {
                        workVector[0] = position[0];
                        workVector[1] = position[1];
                        workVector[2] = position[2];
                        opponent.workVector[0] = opponent.position[0];
                        opponent.workVector[1] = opponent.position[1];
                        opponent.workVector[2] = opponent.position[2];
                        opponent.setPosition(position);
                    }
                    Sprite.addToDrawOrder(this);
                    if ((flags & 1) != 0) {
                        opponent.flags |= 1;
                    } else {
                        opponent.flags &= ~1;
                    }
                    return;
                }
                // The attempt continues while the animation runs and the opponent stays in range,
                // and ends as soon as either fails.
                if (!isAnimationDone() && isInRange()) {
                    break;
                }
                setAction(0);
                return;

            case 93:
                if (isAnimationDone()) {
                    Sprite.clearDrawOrder();
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        chooseFollowUp();
                    }
                    // Finishing 93 clears the draw order, lets the AI choose a follow-up and sets
                    // moveLocked.
                    moveLocked = true;
                    return;
                }
                break;

            case 94:
                if (isAnimationDone()) {
                    // On recovery the fighter steps 10240 on both axes, forward or back depending
                    // on the mirror bit.
                    if ((flags & 1) == 0) {
                        position[0] += 10240;
                        position[1] += 10240;
                    } else {
                        position[0] -= 10240;
                        position[1] -= 10240;
                    }
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 95:
                // While this animation is on frame 3, the opponent is put in 96 every tick, and 96
                // starts the slam on its own frame 6.
                if (frame == 3) {
                    opponent.setAction(96);
                    return;
                }
                if (isAnimationDone()) {
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 97:
                clearMove();
                // Block-stun ends 200 ms after the shared lastHitTime.
                if (System.currentTimeMillis() - lastHitTime > 200L) {
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 98:
            case 99: {
                // Both push-apart actions move this fighter 1024 per frame directly away from the
                // opponent until the animation ends.
                int[] away = new int[3];
                Game.subtract(position, opponent.position, away);
                Game.normalize(away);
                Game.scale(1024, away);
                Game.add(position, away, position);
                if (isAnimationDone()) {
                    lastStamp = System.currentTimeMillis();
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;
            }

            case 100:
                if (animation == 131 && isAnimationDone()) {
                    // After lockup animation 131, both fighters move 51200 in the direction set by
                    // facing. The throw record supplies the attacker animation (+0), victim
                    // animation (+1), damage (+2), flagBits (+6) and hold time (+7). The action is
                    // then set to 84 directly.
                    int shift = facing == 0 ? -51200 : 51200;
                    position[0] += shift;
                    position[1] += shift;
                    opponent.position[0] = position[0];
                    opponent.position[1] = position[1];
                    Game.scrollX = 0;
                    setAnimation(Game.moveData[Game.moveOffsets[throwIndex] + 0], false);
                    opponent.setAnimation(Game.moveData[Game.moveOffsets[throwIndex] + 1], false);
                    stunColumn = stunColumnOf(Game.moveData[Game.moveOffsets[throwIndex] + 0]);
                    opponent.takeDamage(Game.moveData[Game.moveOffsets[throwIndex] + 2]);
                    flagBits = Game.moveData[Game.moveOffsets[throwIndex] + 6];
                    opponent.setAction(85);
                    setHoldTime(Game.moveData[Game.moveOffsets[throwIndex] + 7]);
                    action = 84;
                    return;
                }
                break;

            case 101:
                return;

            case 102:
                if (isAnimationDone()) {
                    state = 21;
                    setAction(14);
                    setAnimation(67, false);
                    // Recovery from 102 ends down, shifted 20480 on both axes with the mirror bit
                    // set by facing.
                    if (facing == 0) {
                        position[0] += 20480;
                        position[1] += 20480;
                        flags |= 1;
                        return;
                    }
                    position[0] -= 20480;
                    position[1] -= 20480;
                    flags &= ~1;
                    return;
                }
                break;

            case 103:
                // The victim is forced into animation 62 at frame 1 while this fighter is on frame
                // 3. Damage column 3 is applied on each tick of frame 2.
                if (frame == 3) {
                    opponent.setAnimation(62, false);
                    opponent.frame = 1;
                }
                if (frame == 2) {
                    opponent.takeDamage(moveDamage[characterId][3]);
                }
                if (isAnimationDone()) {
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 104:
                if (isAnimationDone() && animation == 62) {
                    setAnimation(67, false);
                    setAction(14);
                    if (controller == 2) {
                        state = 21;
                        stunColumn = 3;
                        return;
                    }
                }
                break;

            case 105:
                if (!isAnimationDone()) {
                    // The roll adds the shared scratch offset each frame, and case 106 subtracts
                    // it, until the fighter settles down in 67.
                    position[0] += scratch[0];
                    position[1] += scratch[1];
                    position[2] += scratch[2];
                    return;
                }
                setAnimation(67, false);
                setAction(14);
                return;

            case 106:
                if (!isAnimationDone()) {
                    position[0] -= scratch[0];
                    position[1] -= scratch[1];
                    position[2] -= scratch[2];
                    return;
                }
                setAnimation(67, false);
                setAction(14);
                return;

            case 110:
                // Finishing a turn-around flips the mirror bit, except in AI state 36, which keeps
                // the fighter here.
                if (isAnimationDone() && state != 36) {
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else {
                        flags &= ~1;
                    }
                    setAction(0);
                    return;
                }
                break;

            case 111:
                if (isAnimationDone()) {
                    // Break-away. The diagonals 2 and 8 are first replaced by a random side
                    // direction, so only 5, 6, 7 or 9 remain. Controller 1 also sets up the
                    // opponent's run.
                    if (controller == 1) {
                        if (direction == 2) {
                            direction = Game.random(99) < 50 ? 5 : 6;
                        }
                        if (direction == 8) {
                            direction = Game.random(99) < 50 ? 7 : 9;
                        }
                        switch (direction) {
                            case 2:
                                opponent.direction = 8;
                                opponent.velocity[0] = (int) ((long) Game.cos(225) * baseSpeed >> 10);
                                opponent.velocity[1] = (int) ((long) Game.cos(-135) * baseSpeed >> 10);
                                break;
                            case 5:
                                opponent.direction = 9;
                                opponent.velocity[1] = -baseSpeed;
                                opponent.velocity[0] = 0;
                                break;
                            case 6:
                                opponent.direction = 7;
                                opponent.velocity[1] = 0;
                                opponent.velocity[0] = -baseSpeed;
                                break;
                            case 7:
                                opponent.direction = 6;
                                opponent.velocity[1] = 0;
                                opponent.velocity[0] = baseSpeed;
                                break;
                            case 8:
                                opponent.direction = 2;
                                opponent.velocity[0] = (int) ((long) Game.cos(45) * baseSpeed >> 10);
                                opponent.velocity[1] = (int) ((long) Game.cos(45) * baseSpeed >> 10);
                                break;
                            case 9:
                                opponent.direction = 5;
                                opponent.velocity[1] = baseSpeed;
                                opponent.velocity[0] = 0;
                                break;
                            default:
                                break;
                        }
                        opponent.resetToIdle();
                        opponent.autoIdle = false;
                        opponent.state = 36;
                        opponent.running = true;
                        opponent.setAction(13);
                    } else {
                        if (direction == 2) {
                            direction = Game.random(99) < 50 ? 5 : 6;
                        }
                        if (direction == 8) {
                            direction = Game.random(99) < 50 ? 7 : 9;
                        }
                    }
                    // This fighter's velocity comes from its direction, and the opponent is sent
                    // the opposite way with the negated velocity, so the two run apart.
                    switch (direction) {
                        case 2:
                            opponent.direction = 8;
                            velocity[0] = (int) ((long) Game.cos(45) * baseSpeed >> 10);
                            velocity[1] = (int) ((long) Game.cos(45) * baseSpeed >> 10);
                            velocity[2] = 0;
                            break;
                        case 5:
                            opponent.direction = 9;
                            velocity[1] = baseSpeed;
                            velocity[0] = 0;
                            break;
                        case 6:
                            opponent.direction = 7;
                            velocity[1] = 0;
                            velocity[0] = baseSpeed;
                            break;
                        case 7:
                            opponent.direction = 6;
                            velocity[1] = 0;
                            velocity[0] = -baseSpeed;
                            break;
                        case 8:
                            opponent.direction = 2;
                            velocity[0] = (int) ((long) Game.cos(225) * baseSpeed >> 10);
                            velocity[1] = (int) ((long) Game.cos(-135) * baseSpeed >> 10);
                            velocity[2] = 0;
                            break;
                        case 9:
                            opponent.direction = 5;
                            velocity[1] = -baseSpeed;
                            velocity[0] = 0;
                            break;
                        default:
                            break;
                    }
                    running = true;
                    setAction(13);
                    opponent.velocity[0] = -velocity[0];
                    opponent.velocity[1] = -velocity[1];
                    opponent.running = true;
                    opponent.setAction(13);
                    return;
                }
                break;

            case 114:
                if (isAnimationDone()) {
                    // For the AI in zone 5, the action is left unchanged and AI state 43 is
                    // entered with follow-up 4. Otherwise the AI returns to neutral with autoIdle.
                    if (controller == 2) {
                        if (zone == 5) {
                            state = 43;
                            subState = 0;
                            nextState = 4;
                            return;
                        }
                        state = 0;
                        autoIdle = true;
                        setAction(0);
                        return;
                    }
                    setAction(0);
                    return;
                }
                break;

            case 115:
                // Damage column 2 is applied on each tick of frame 5. When the move ends, the
                // fighter jumps 61440 by 46080 forward or back depending on direction.
                if (frame == 5) {
                    opponent.takeDamage(moveDamage[characterId][2]);
                }
                if (isAnimationDone()) {
                    setAction(0);
                    if (controller == 2) {
                        resetToIdle();
                        chooseFollowUp();
                    }
                    switch (direction) {
                        case 2:
                        case 5:
                        case 6:
                            position[0] += 61440;
                            position[1] += 46080;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            position[0] -= 61440;
                            position[1] -= 46080;
                            break;
                        default:
                            break;
                    }
                    gridPosition = Game.toGrid(position);
                    return;
                }
                break;

            case 116:
                if ((frame == 5 || frame == 2) && frameTick == 0) {
                    Game.playSound(8);
                }
                if (isAnimationDone()) {
                    // Landing from 116 shifts the fighter 18432 by 20480 along the opponent's
                    // direction before it goes down in 75.
                    switch (opponent.direction) {
                        case 2:
                        case 5:
                        case 6:
                            position[0] += 18432;
                            position[1] += 20480;
                            flags |= 1;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            position[0] -= 18432;
                            position[1] -= 20480;
                            flags ^= 1;
                            break;
                        default:
                            break;
                    }
                    stunColumn = 3;
                    setAction(14);
                    setAnimation(75, false);
                    return;
                }
                break;

            case 117:
                // Attacker side of the lockup exchange. Both mirror bits follow facing each frame.
                // The animation goes from the start (column 0) into the loop (column 2) and
                // alternates with altMoveA while repeatsLeft is positive. At zero the exchange
                // ends in 119.
                if (facing == 1) {
                    flags |= 1;
                    opponent.flags |= 1;
                } else {
                    flags &= ~1;
                    opponent.flags &= ~1;
                }
                if (animation == comboTable[aiStance][0] && isAnimationDone()) {
                    setAnimation(comboTable[aiStance][2], false);
                    return;
                }
                if (animation == comboTable[aiStance][2] && isAnimationDone() && repeatsLeft > 0) {
                    setAnimation(altMoveA, false);
                    return;
                }
                if (animation == altMoveA && isAnimationDone() && repeatsLeft > 0) {
                    setAnimation(comboTable[aiStance][2], false);
                    state = 3;
                    return;
                }
                if (repeatsLeft == 0 && isAnimationDone()) {
                    setAction(119);
                    return;
                }
                break;

            case 118:
                // Opponent side of the exchange. Each switch to altMoveB decrements repeatsLeft,
                // so repeatsLeft 2 gives two alternations before the attacker's 117 sees zero.
                if (animation == comboTable[aiStance][1] && isAnimationDone()) {
                    setAnimation(comboTable[aiStance][3], false);
                    return;
                }
                if (animation == comboTable[aiStance][3] && isAnimationDone() && repeatsLeft > 0) {
                    repeatsLeft--;
                    setAnimation(altMoveB, false);
                    return;
                }
                if (animation == altMoveB && isAnimationDone() && repeatsLeft > 0) {
                    setAnimation(comboTable[aiStance][3], false);
                    state = 3;
                    return;
                }
                break;

            case 120:
                clearMove();

                // Stun lasts until cooldownEnd passes. Leaving resets the deadline and isPending
                // so a later case 20 can stun again.
                if (System.currentTimeMillis() > cooldownEnd) {
                    setAction(0);
                    cooldownEnd = 0L;
                    isPending = false;

                    if (controller == 2) {
                        resetToIdle();
                        return;
                    }
                }
                break;

            case 121:
                Game.runEndSequence();
                clearMove();
                return;

            case 122:
                if (animation == 44 && isAnimationDone()) {
                    setAction(0);
                    return;
                }
                break;

            case 123:
                if (animation == 82 && isAnimationDone()) {
                    setAnimation(0, true);
                }

                // The mirror bit is set when the opponent's direction is 5, 6 or 7, and is not
                // cleared here for other directions.
                if (opponent.direction != 5 && opponent.direction != 6) {
                    if (opponent.direction == 7 || opponent.direction == 7) {
                        flags |= 1;
                    }
                } else {
                    flags |= 1;
                }

                clearMove();
                return;

            case 124:
                if (isAnimationDone()) {
                    // Like case 111 but at 1.5 times baseSpeed through Game.fixedMul, with
                    // diagonals fixed to 6 and 9 instead of chosen at random.
                    if (direction == 2) {
                        direction = 6;
                    }
                    if (direction == 8) {
                        direction = 9;
                    }

                    switch (direction) {
                        case 2:
                            opponent.direction = 8;
                            velocity[0] = Game.fixedMul(Game.cos(45), baseSpeed * 3 / 2);
                            velocity[1] = Game.fixedMul(Game.cos(45), baseSpeed * 3 / 2);
                            velocity[2] = 0;
                            break;

                        case 5:
                            opponent.direction = 9;
                            velocity[1] = baseSpeed * 3 / 2;
                            velocity[0] = 0;
                            break;

                        case 6:
                            opponent.direction = 7;
                            velocity[1] = 0;
                            velocity[0] = baseSpeed * 3 / 2;
                            break;

                        case 7:
                            opponent.direction = 6;
                            velocity[1] = 0;
                            velocity[0] = -baseSpeed * 3 / 2;
                            break;

                        case 8:
                            opponent.direction = 2;
                            velocity[0] = Game.fixedMul(Game.cos(225), baseSpeed * 3 / 2);
                            velocity[1] = Game.fixedMul(Game.cos(-135), baseSpeed * 3 / 2);
                            velocity[2] = 0;
                            break;

                        case 9:
                            opponent.direction = 5;
                            velocity[1] = -baseSpeed * 3 / 2;
                            velocity[0] = 0;
                            break;

                        default:
                            break;
                    }

                    running = true;
                    setAction(13);
                    return;
                }
                break;

            case 125:
                // The special's user returns to neutral when animation 218 ends, with sound and
                // rumble, and the special is disabled.
                if (animation == 218 && isAnimationDone()) {
                    setAction(0);
                    Game.playSound(9);
                    Game.vibrate(6);
                    Game.specialReady = false;
                    Game.specialEnabled = false;
                    return;
                }
                break;

            case 126:
                // The special's victim ends 219 down in 75, mirrored to match the attacker and
                // stepped 12288 along its mirror bit. It takes 25600 damage (25 << 10), and the
                // special is disabled.
                if (animation == 219 && isAnimationDone()) {
                    setAnimation(75, false);

                    if ((opponent.flags & 1) == 0) {
                        flags &= ~1;
                    } else {
                        flags |= 1;
                    }

                    if (controller == 2) {
                        state = 20;
                    }

                    if ((flags & 1) == 0) {
                        position[0] -= 12288;
                        position[1] -= 12288;
                    } else {
                        position[0] += 12288;
                        position[1] += 12288;
                    }

                    Game.specialReady = false;
                    Game.specialEnabled = false;
                    takeDamage(25600);
                    setAction(14);
                    return;
                }
                break;

            case 127:
                // After a partner tag, the fighter returns to action 9.
                if (isAnimationDone()) {
                    setAction(9);
                    return;
                }
                break;

            case 128:
                // The move settles in animation 0 and ends once the tag partner is no longer
                // engaged.
                if (animation == 231 && isAnimationDone()) {
                    setAnimation(0, true);
                    return;
                }
                if (!Game.partners[targetIndex].engaged) {
                    setAction(0);
                }
                break;

            default:
                break;
        }
    }
}
