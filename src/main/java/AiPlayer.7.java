/**
 * Runs a computer-controlled fighter one frame at a time. think() settles facing and the forced
 * idle resets, runs one branch of a state machine keyed by state, then moves by velocity and
 * refreshes gridPos. Many branches only plan a route: they fill waypoints, waypointCount,
 * waypointIndex and nextState, then switch to state 9, which walks the route and hands control to
 * nextState. The opponent field is both read and driven, since branches call setAction, clearMove
 * or resetToIdle on it. Static fields such as distance, counter, aiTarget and choiceIndex are
 * shared by every instance, so both fighters read and overwrite the same values.
 */
final class AiPlayer extends Actor {
    // ---- FIELDS ----
    public static final int[][] probTable = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
            {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
    /**
     * Ten values, the same count as the rows of probTable, whose three entries in each row sum to
     * 100.
     */
    public static final int[] gripStrengths = {50, 55, 60, 65, 70, 75, 80, 50, 65, 80};
    public static final int[] ANGLE_TABLE_C;
    /**
     * Read on the opponent in state 0x0c: while it is false, a planned nextState of 7 or 5 is
     * lowered to 4.
     */
    public boolean nearCenter;
    /**
     * Set by state 4 to a value from Game.rand(3) when it goes ahead, or to -1 when it backs off
     * into state 0x13.
     */
    public int grabIndex = -1;
    /**
     * Static, so one setting picks the get-up pose for every fighter in state 0x15.
     */
    public static boolean altGetUp;
    /**
     * Static, and -1 means no offset. When it is not -1, state 0x19 adds counter × 3 + 3 to the
     * rolled choice and then sets it back to -1.
     */
    public static int counter;
    /**
     * Static. When the choice rolled in state 0x19 equals it, the fighter stays in 0x19 and rolls
     * again on the next frame.
     */
    public static int aiTarget;
    /**
     * Set to -1 when state 3 escalates to state 0x19.
     */
    public static int aiStance;
    public static int rank;
    public static long choiceStartTime;
    public static long lastStamp;
    public static int speed;
    /**
     * Static scratch value for the roll in state 0x19. It is reset to -1 when 0x19 hands over to
     * 0x1c, and again when 0x1c ends.
     */
    public static int choiceIndex;
    public static int flagBits;
    public static int[] scratch;
    /**
     * Cleared when state 3 sets the opponent's action to 2.
     */
    public static int counterCount;
    public static boolean globalFlag;
    public boolean attacking;
    public int state;               // Current AI state
    public int nextState;           // State to enter once the waypoints are reached
    /**
     * Each row is read as x, y and height. State 9 overwrites the height of the current row every
     * frame, and state 0x20 replaces row 0 with a new array.
     */
    public int[][] waypoints;       // Waypoints to steer through
    /**
     * A value of -1 in waypointCount or waypointIndex marks that no route is active, and state 9
     * then does nothing.
     */
    public int waypointCount;       // Number of waypoints
    public int waypointIndex;       // Index of the current waypoint
    /**
     * Scratch vector whose meaning depends on the state. It holds the step toward the waypoint in
     * 9, the step toward the drag target in 0x0c, the retreat destination in 0x13, and the saved
     * start position whose signs state 0x25 reads.
     */
    public int[] workVector;
    /**
     * Holds the drag target, a copy of the opponent's position, in state 0x0c, and the per-frame
     * step in state 0x13.
     */
    public int[] force;
    /**
     * When true, state 0 asks chooseAction for a new decision. Together with blockedAhead it also
     * sends the fighter to state 0x1b at the top of think().
     */
    public boolean autoIdle;
    public boolean attackHeld;
    public boolean active;
    /**
     * A value of -1 makes state 0 choose again even when autoIdle is false.
     */
    public int decision;
    /**
     * Per-state frame counter. State 1 gives up once it passes 25, state 0xa uses it for a
     * one-frame hold, and state 0x17 counts it down to zero.
     */
    public int actionTimer;
    /**
     * Step of the corner sequence in state 8. It is set to -1 when the sequence resolves into
     * action 0x48.
     */
    public int sequenceStep;
    /**
     * Corner targets for state 8, at ±103424 moved inward by radius. With radius 10240 and the
     * opponent at x ≤ 0, cornerX is -93184.
     */
    public int cornerX;
    public int cornerY;
    public int stateTimer;
    /**
     * Incremented once per frame while blockedAhead and autoIdle are both set.
     */
    public int ammo;
    public boolean blockedAhead;
    /**
     * Phase flag of state 0x0c. It is false on the first frame, when the target is captured, and
     * true while the fighter follows it.
     */
    public boolean dragging;
    /**
     * Must be false for state 0x0c to launch either of its moves. It is cleared when the drag
     * ends.
     */
    public boolean hitPending;
    /**
     * Checked and then cleared on every frame spent in state 0x14, so a value set earlier is used
     * there at most once.
     */
    public boolean collected;
    /**
     * Time in milliseconds of the last corner charge, and state 0 needs more than 30000 since
     * then. Because it starts at 0, it does not hold back the first charge.
     */
    public long cooldownUntil;
    public boolean guarding = false;
    /**
     * Time in milliseconds that state 0x15 waits for before moving on, unless active is set or the
     * 0x6a/0x69 animation has finished.
     */
    public long cooldownEnd;
    public static boolean globalFlag2;
    /**
     * Row index into Game.skillTable for this fighter's skill rolls.
     */
    public int characterId;
    public int altMoveB;
    public static boolean cycleDone;
    public int action = 0;
    public int subState = 0;
    /**
     * Added to position near the end of think(). In states other than 0x17, 0xc, 0x24 and 0x14 it
     * is then rescaled by 839 through Game.scale.
     */
    public int[] velocity;
    /**
     * Must be set before think() runs, since nearly every branch dereferences it.
     */
    public AiPlayer opponent;
    /**
     * Static and only read here. Every range test in think() compares against it, so both fighters
     * see the same value.
     */
    public static int distance;
    /**
     * Must be below 5 for the corner charge. Opponent zones 3 and 4 block the charge, and zone 4
     * also cancels a running charge or a planned corner sequence.
     */
    public int zone = 1;
    /**
     * Starts at -1 and becomes 0 or 1 on the first frame in which no action key is held.
     */
    public int facing = -1;
    public boolean flipped;
    public boolean running;
    /**
     * Drag direction from state 0x0c: 6 and 7 for a mainly positive or negative x step, 5 and 9
     * for positive or negative y. Values 2 and 8 are read but never set in think().
     */
    public int direction;
    /**
     * The radii of both fighters are summed to give the contact distance in states 9, 0x13 and
     * 0x25.
     */
    public int radius;
    /**
     * 102400 is 100 × 1024. An opponent below 20480 that is attacking makes state 0 try an escape.
     */
    public int health = 102400;
    /**
     * Compared with Game.playerSlot in states 3 and 0x19. It is set to 0 in the branch of 0x19
     * that raises exitRequested.
     */
    public int gauge = 0;
    /**
     * When true, the floor height used throughout think() is -36864 (-36 × 1024) instead of 0.
     */
    public boolean outsideRing = false;
    public boolean onLayerZero;
    public boolean isCpu = false;
    /**
     * Marks targets[targetIndex] as claimed. State 0x0e skips the opponent's claimed index while
     * the opponent holds it.
     */
    public boolean holdingTarget = false;
    public int targetIndex = -1;
    public boolean inSideLayer;

    // ---- METHODS ----

    // Per-frame AI update: runs the state machine, then applies and damps the velocity.
    public final void think() {
        // Since pose == 0x51 also appears inside the OR, the whole test holds exactly when pose is
        // 0x51. Velocity is then added here and again after the switch, so the fighter moves twice
        // in that frame.
        if ((this.action == 82 || this.opponent.pose == 0xb || this.opponent.pose == 0xd || this.opponent.pose == 0xc || this.pose == 0x51)
                && this.pose == 0x51) {
            this.position[0] += this.velocity[0];
            this.position[1] += this.velocity[1];
        }

        // While no action key is held, facing follows the grid x order. It is 0 when this
        // fighter's gridPos[0] is greater than the opponent's, and 1 otherwise, including when
        // they are equal.
        if (!this.isActionKey()) {
            if ((this.gridPos[0] - this.opponent.gridPos[0]) > 0) {
                this.facing = 0;
            } else {
                this.facing = 1;
            }
        }
        // Once the round is over, any state outside the sixteen listed here is reset and parked in
        // 0xa. The listed states keep running.
        if (Game.roundOver && this.state != 0xa && this.state != 0 && this.state != 9 && this.state != 0x10
                && this.state != 0x14 && this.state != 0x8 && this.state != 0x15 && this.state != 0x16
                && this.state != 0x18 && this.state != 0x1b && this.state != 0x1d && this.state != 0x1e
                && this.state != 0x1f && this.state != 0x22 && this.state != 0x23 && this.state != 0x24) {
            this.resetToIdle();
            this.state = 0xa;
        }

        // State 0x1b has no case in the switch, so while blockedAhead and autoIdle stay set the
        // fighter does nothing but count ammo each frame.
        if (this.blockedAhead && this.autoIdle) {
            this.state = 0x1b;
            this.ammo++;

        } else if (this.stateTimer <= 0 && !this.isLocked() && this.position[2] <= (this.outsideRing ? -36864 : 0)
                && !this.blockedAhead) {
            // The general idle reset needs an expired timer, no lock, and a height at or below the
            // floor (0 in the ring, -36864 outside). A fighter still above the floor keeps its
            // state.
            this.clearMove();
            this.setAction(0);
            this.state = 0;
            this.autoIdle = true;

        } else {
            // stateTimer acts as a frame countdown for the current state. It is decremented on every
            // frame that does not reset to idle, so it can go below zero. The <= 0 tests still
            // hold in that case.
            if (this.stateTimer <= 0 && this.state == 0x13 || this.outsideRing && this.running) {
                // State 0x13 also resets when its timer has expired, and running outside the ring
                // resets any state. Both cases skip the decrement.
                this.clearMove();
                this.setAction(0);
                this.state = 0;
                this.autoIdle = true;
            } else {
                this.stateTimer--;
            }
        }

        switch (this.state) {
        case 0x00:
            // Starting the corner charge needs at least 30000 ms since the last one, |x| and |y|
            // both at least 21504 (21 × 1024), and distance above 59392. It also needs the skill
            // roll from column 10 of the skill table.
            if (System.currentTimeMillis() - this.cooldownUntil > 30000L
                    && Game.abs(this.position[0]) >= 21504 && Game.abs(this.position[1]) >= 21504
                    && this.zone < 5 && this.opponent.zone != 3
                    && this.opponent.zone != 4 && this.opponent.action != 8
                    && this.opponent.action != 9 && distance > 59392
                    && Game.skillTable[this.characterId][10] >= Game.rand(99)
                    && this.action != 72) {
                // Stamping the time here restarts the 30000 ms wait before the next charge.
                this.cooldownUntil = System.currentTimeMillis();
                this.state = 0x25;
                // workVector temporarily holds the start position. State 0x25 reads only its signs.
                this.workVector[0] = this.position[0];
                this.workVector[1] = this.position[1];
                // 200 frames of stateTimer bound how long the charge can run before the idle reset
                // takes over.
                this.stateTimer = 200;

            } else if (!this.opponent.outsideRing && this.opponent.health < 20480
                    && this.opponent.isAttackState()) {
                // An opponent that is still in the ring, below 20480 health (20 × 1024) and in an
                // attack state triggers decideEscape instead of a new decision.
                this.decideEscape();

            } else if (this.autoIdle || this.decision == -1) {
                // chooseAction runs only when autoIdle is set or decision is -1. Clearing autoIdle
                // keeps the choice until something sets the flag again.
                this.decision = this.chooseAction();
                this.autoIdle = false;
                this.updateStrategy();
            }
            break;

        case 0x01:
            // Action 0x59 is cleared while the approach runs.
            if (this.action == 0x59) {
                this.setAction(0);
            }

            // A planned nextState of 6 falls back to 4 once the opponent is no longer in an attack
            // state.
            if (this.nextState == 6 && !this.opponent.isAttackState()) {
                this.nextState = 4;
            }

            // Approaches aiming at 4 or 7 give up after more than 25 frames (0x19) and go to 0xa
            // with autoIdle set.
            if ((this.nextState == 4 || this.nextState == 7) && this.actionTimer > 0x19) {
                this.setAction(0);
                this.clearMove();
                this.state = 0x0a;
                this.autoIdle = true;
                this.actionTimer = 0;
                break;
            }

            this.actionTimer++;
            // This tests which side of the line x + y = 0 each fighter is on. If both are outside the ring
            // and on opposite sides, the approach is abandoned for 0x1f with a long stateTimer.
            if (this.outsideRing && this.opponent.outsideRing
                    && ((-this.position[0] > this.position[1] && -this.opponent.position[0] < this.opponent.position[1])
                    || (-this.position[0] < this.position[1] && -this.opponent.position[0] > this.opponent.position[1]))) {
                this.state = 0x1f;
                this.subState = 0;
                this.stateTimer = 999;
            }

            // If exactly one of the two fighters is outside the ring, the approach cannot finish, so
            // control returns to idle.
            if ((this.outsideRing && !this.opponent.outsideRing) || (!this.outsideRing && this.opponent.outsideRing)) {
                // There is no break here, so the rest of this branch still runs this frame: the
                // aim step still moves the fighter, and a later check can overwrite state 0.
                this.autoIdle = true;
                this.state = 0;
            }

            // A planned nextState of 10 stops at 0xa once within 40960 (40 × 1024), unless the
            // opponent is in action 87 or 88.
            if (this.nextState == 10 && distance <= 40960
                    && this.opponent.action != 87 && this.opponent.action != 88) {
                this.setAction(0);
                this.state = 0xa;
                this.actionTimer = 0;
                break;
            }

            if ((this.isOpponentInFront() && this.nextState == 0x1a)
                    || (distance <= 40960 && this.nextState == 4
                    && (Game.abs(Game.magnitude(this.position) - Game.magnitude(this.opponent.position)) < 7
                    || this.opponent.zone == 4))) {
                // pickAttackMove's result becomes the next state directly, and nextState is
                // cleared so state 9 will not reuse it.
                this.nextState = this.pickAttackMove();
                this.actionTimer = 0;
                this.state = this.nextState;
                this.nextState = -1;
                break;
            }

            // The aim point sits 14336 (14 × 1024) off the opponent on both axes, on this
            // fighter's side along x + y. With this fighter at (0, 0) and the opponent at (20480,
            // 0), the test 20480 > 0 picks the minus offsets, giving (6144, -14336).
            int[] aim = new int[3];
            aim[0] = (this.opponent.position[0] - this.position[0]) > (this.position[1] - this.opponent.position[1])
                    ? this.opponent.position[0] - 14336 : this.opponent.position[0] + 14336;
            aim[1] = (this.opponent.position[0] - this.position[0]) > (this.position[1] - this.opponent.position[1])
                    ? this.opponent.position[1] - 14336 : this.opponent.position[1] + 14336;
            // The aim height matches the current floor: 0 in the ring or -36864 outside.
            aim[2] = this.outsideRing ? -36864 : 0;
            this.steerTowardsPoint(aim, 1024, false);

            // nextState 6 is entered within 30720 (30 × 1024). This check runs before the wider
            // 40960 check for 0x26.
            if (this.nextState == 6 && distance < 30720) {
                this.actionTimer = 0;
                this.state = this.nextState;
                this.nextState = -1;
                break;
            }

            if (this.nextState == 0x26 && distance < 40960) {
                this.actionTimer = 0;
                this.state = this.nextState;
                this.nextState = -1;
            }
            break;

        case 0x03:
            // Pose 57 is the 0x39 animation started by state 0x1a, and nothing happens until it
            // finishes.
            if (this.pose == 57 && this.isAnimDone()) {
                if (distance <= 25600 && this.isOpponentInFront()) {
                    // In the ring, with gauge equal to Game.playerSlot, the fighter escalates to
                    // state 0x19.
                    if (!this.outsideRing && this.gauge == Game.playerSlot) {
                        this.state = 0x19;
                        aiStance = -1;
                        break;
                    }
                    // Otherwise, in the ring, the opponent is put into action 2 unless it is in 97
                    // or 120, and state stays 3.
                    if (!this.outsideRing && this.opponent.action != 97 && this.opponent.action != 120) {
                        this.opponent.setAction(2);
                        counterCount = 0;
                        break;
                    }
                    // Outside the ring, or when the opponent is in 97 or 120, both fighters get
                    // the paired actions 117 and 118 and state stays 3.
                    this.setAction(117);
                    this.opponent.setAction(118);
                    this.state = 0x03;
                    break;
                }
                // When the opponent is out of reach or not in front, the attempt drops to 0xa.
                this.setAction(0);
                this.state = 0x0a;
                this.actionTimer = 0;
            }
            break;

        case 0x04:
            // An opponent in action 0x57 or 0x58 sends the fighter into the 15-frame retreat of
            // state 0x13 instead.
            if (this.opponent.action == 0x57 || this.opponent.action == 0x58) {
                this.grabIndex = -1;
                this.state = 0x13;
                this.stateTimer = 15;

            } else if (this.opponent.action == 0x0e) {
                if (this.outsideRing) {
                    this.autoIdle = false;
                    this.state = 0x0d;
                } else {
                    this.decideEscape();
                }

            } else {
                this.grabIndex = Game.rand(3);

                // A roll of 10 or less becomes the 15-frame retreat. This happens only if the
                // opponent is not in 0x30 and this fighter's health lead is at most 51200 (50 ×
                // 1024).
                if (Game.rand(100) <= 10) {
                    if (this.opponent.action != 0x30 && this.health - this.opponent.health <= 51200) {
                        this.grabIndex = -1;
                        this.state = 0x13;
                        this.stateTimer = 15;
                        break;
                    }
                }

                // Otherwise the opponent's movement is cleared and this fighter starts action 0x29
                // in state 0x14, one of the states whose velocity is not rescaled.
                this.opponent.clearMove();
                this.setAction(0x29);
                this.state = 0x14;
            }
            break;

        case 0x06:
            // The state waits while action 0x36 runs.
            if (this.action == 0x36) {
                break;
            }

            if (this.opponent.isAttackState() && this.opponent.pose != 65) {
                // A higher value in column 0x13 makes the ground variant 0x36 less likely.
                // Fighters outside the ring always take 0x5a.
                if (Game.rand(99) >= Game.skillTable[this.characterId][0x13] && !this.outsideRing) {
                    this.setAction(0x36);
                } else {
                    this.setAction(0x5a);
                    this.state = 0x14;
                }

            } else {
                // When the opponent is not attacking, or is in pose 65, the fighter moves on to
                // state 4.
                this.state = 0x04;
            }
            break;

        case 0x07:
            // State 7 waits until action 0x73, started in state 0x0c, has changed.
            if (this.action != 0x73) {
                this.state = 0x00;
                this.autoIdle = true;
            }

            break;

        case 0x08:
            // sequenceStep counts the steps of this sequence. 0 plans a corner waypoint, 1 turns and
            // starts action 8, 2–34 wait, and 35 resolves.
            if (this.sequenceStep == 0) {
                this.attackHeld = false;

                if (this.opponent.position[0] <= 0) {
                    // flipped is cleared only on the negative-x side, and the positive side leaves
                    // its old value.
                    this.cornerX = -103424 + this.radius;
                    this.flipped = false;
                } else {
                    this.cornerX = 103424 - this.radius;
                }

                if (this.opponent.position[1] <= 0) {
                    this.cornerY = -103424 + this.radius;
                } else {
                    this.cornerY = 103424 - this.radius;
                }

                this.waypoints[0][0] = this.cornerX;
                this.waypoints[0][1] = this.cornerY;
                this.waypointCount = 1;
                this.waypointIndex = 0;
                // The move is delegated to the waypoint follower with nextState 8, which returns
                // here with sequenceStep 1.
                this.state = 9;
                this.nextState = 8;
                this.sequenceStep++;

            } else if (this.sequenceStep == 1) {
                if (this.gridPos[0] > this.opponent.gridPos[0]) {
                    this.facing = 0;
                } else {
                    this.facing = 1;
                }

                this.setAction(8);
                this.sequenceStep++;

            } else if (this.sequenceStep < 35) {
                this.sequenceStep++;

            } else if ((this.sequenceStep == 35 && distance >= 92160) || (Game.isAirMode() && this.opponent.outsideRing)) {
                this.setAction(0x48);
                this.state = 0x14;
                this.sequenceStep = -1;

            } else if (this.sequenceStep == 35) {
                // Otherwise action 0x0a plays. An opponent outside the ring pulls this fighter
                // outside too, and its layer is chosen by which side of y = x the opponent is on.
                this.setAction(0x0a);

                if (this.opponent.outsideRing) {
                    this.outsideRing = true;
                    setFacing(1, this);

                    if (this.opponent.position[0] < this.opponent.position[1]) {
                        this.onLayerZero = true;
                        setTeam(0, this);

                    } else {
                        this.onLayerZero = false;
                        setTeam(2, this);
                    }
                }

                // Past 36 no branch matches in the ring, so the state idles here until changed.
                this.sequenceStep++;
            }

            break;

        case 0x09:
            // Falling under the contact threshold (the sum of both radii) cancels the path. In
            // the ring this goes to idle, and outside it grabs (state 4) unless the opponent is in
            // action 0x0e.
            if (distance < this.radius + this.opponent.radius) {
                if (!this.outsideRing) {
                    this.state = 0;
                    this.autoIdle = true;
                    this.nextState = -1;
                    this.waypointIndex = -1;
                    this.waypointCount = -1;
                    return;
                }

                if (this.opponent.action != 0x0e) {
                    this.state = 4;
                    this.nextState = -1;
                    this.waypointIndex = -1;
                    this.waypointCount = -1;
                    return;
                }
            }

            // A cleared route leaves state 9 doing nothing until one of the resets at the top of
            // think() changes the state.
            if (this.waypointIndex == -1 || this.waypointCount == -1) {
                break;
            }

            // A waypoint within 6246 counts as reached. When the last one is reached, control
            // passes to nextState, or to idle if nextState is -1.
            if (Game.distance(this.waypoints[this.waypointIndex], this.position) <= 6246) {
                this.waypointIndex++;

                if (this.waypointIndex == this.waypointCount) {
                    this.waypointIndex = -1;
                    this.waypointCount = -1;

                    if (this.nextState != -1) {
                        // A planned corner sequence (8) is dropped if the opponent is already in
                        // action 8 or 9 or has zone 4.
                        if (this.nextState == 8 && (this.opponent.action == 8
                                || this.opponent.action == 9 || this.opponent.zone == 4)) {
                            this.resetToIdle();
                        } else {
                            this.state = this.nextState;
                        }

                    } else {
                        // If the route finishes with nextState -1, the fighter resets to idle.
                        this.resetToIdle();
                    }

                    this.nextState = -1;
                }

                break;
            }

            // The waypoint height is rewritten every frame to match the current ring or outside
            // level, so only x and y of stored waypoints matter.
            this.waypoints[this.waypointIndex][2] = this.outsideRing ? -36864 : 0;
            // The direction to the waypoint is normalized and then scaled by 7168 /
            // Game.speedScale, an integer division.
            Game.subtract(this.waypoints[this.waypointIndex], this.position, this.workVector);
            Game.normalize(this.workVector);
            Game.scale(7168 / Game.speedScale, this.workVector);

            // In the ring, a step into a cell that isOpen rejects skips the waypoint instead of moving
            // into the cell. Movement outside the ring, or movement with blockedAhead set, always applies
            // the step and calls steerAway.
            if (!this.blockedAhead
                    && !Game.isOpen(this.workVector[0] + this.position[0],
                    this.workVector[1] + this.position[1])
                    && !this.outsideRing) {
                // In that blocked case, the skipped waypoint is treated as reached.
                this.waypointIndex++;

                if (this.waypointIndex == this.waypointCount) {
                    this.waypointIndex = -1;
                    this.waypointCount = -1;
                    this.state = this.nextState;
                    this.nextState = -1;
                }

            } else {
                Game.add(this.position, this.workVector, this.position);
                this.steerAway(this.workVector);
            }
            break;

        case 0x0a:
            // The first frame raises actionTimer to 1 and the second returns to idle, so 0xa holds
            // for exactly one frame after it is entered with a zero timer.
            if (this.actionTimer > 0) {
                this.state = 0;
                this.nextState = -1;
                this.actionTimer = 0;
                this.autoIdle = true;

            } else {
                this.actionTimer++;
            }

            if (this.gridPos[0] - this.opponent.gridPos[0] > 0) {
                this.facing = 0;
            } else {
                this.facing = 1;
            }
            break;

        case 0x0b:
            // Each quadrant result from 1 to 4 picks a point 59904 out along one axis, offset by
            // 1024 on the other. Any other result keeps the old waypoints[0].
            switch (this.quadrant(this.opponent.position)) {
            case 1:
                this.waypoints[0][0] = -59904;
                this.waypoints[0][1] = 1024;
                break;
            case 2:
                this.waypoints[0][0] = 1024;
                this.waypoints[0][1] = 59904;
                break;
            case 3:
                this.waypoints[0][0] = 59904;
                this.waypoints[0][1] = 1024;
                break;
            case 4:
                this.waypoints[0][0] = 1024;
                this.waypoints[0][1] = -59904;
            }

            // State 9 walks to the point with a 200-frame timer as the bound.
            this.state = 0x09;
            this.stateTimer = 200;
            // nextState 0 routes back to state 0 when the waypoint is reached.
            this.nextState = 0;
            this.autoIdle = true;
            this.waypointCount = 1;
            this.waypointIndex = 0;
            break;

        case 0x0c:
            // This is the same opposite-side test as in state 1.
            if (this.outsideRing && this.opponent.outsideRing
                    && ((-this.position[0] > this.position[1] && -this.opponent.position[0] < this.opponent.position[1])
                    || (-this.position[0] < this.position[1] && -this.opponent.position[0] > this.opponent.position[1]))) {
                this.state = 0x1f;
                this.subState = 0;
                this.stateTimer = 999;
            }

            // Fighters at different heights do not drag, so the state resets.
            if (this.position[2] != this.opponent.position[2]) {
                this.dragging = false;
                this.clearMove();
                this.setAction(0);
                this.state = 0;
                this.autoIdle = true;
                this.nextState = -1;
                break;
            }

            if (this.dragging) {
                // force is refreshed from the opponent every frame, so the chase follows a moving
                // target.
                Game.copyInto(this.force, this.opponent.position);

                // There is no break, so the checks below still run this frame and a later branch
                // can replace state 6.
                if (this.opponent.action == 0x0e && distance < 19456) {
                    this.state = 6;
                    this.nextState = -1;
                    this.dragging = false;
                }

                // While Game.resetFlag is set, both move checks are skipped and only the chase
                // runs.
                if (!Game.resetFlag) {
                    if ((this.nextState == 7 || this.nextState == 5) && !this.opponent.nearCenter) {
                        this.nextState = 4;
                    }

                    // Within 48128 (47 × 1024) during action 0x0d, direction picks the animation
                    // and a velocity of 2252 along the matching axis.
                    if (!this.hitPending && this.nextState == 4 && this.action == 0x0d && distance <= 48128) {
                        switch (this.direction) {
                        case 6:
                            this.playAnim(12, false);
                            this.velocity[0] = 2252;
                            break;
                        case 7:
                            this.playAnim(13, false);
                            this.velocity[0] = -2252;
                            break;
                        case 8:
                            this.playAnim(11, false);
                            // The diagonals multiply 2252 by Game.trig values and shift right by
                            // 10 bits.
                            this.velocity[0] = (int) ((2252L * Game.trig(225)) >> 10);
                            this.velocity[1] = (int) ((2252L * Game.trig(-135)) >> 10);
                            break;
                        case 9:
                            this.playAnim(12, false);
                            this.velocity[1] = -2252;
                            break;
                        case 5:
                            this.playAnim(13, false);
                            this.velocity[1] = 2252;
                            break;
                        case 2:
                            this.playAnim(11, false);
                            this.velocity[0] = (int) ((2252L * Game.trig(45)) >> 10);
                            this.velocity[1] = (int) ((2252L * Game.trig(45)) >> 10);
                        }

                        // The velocity set above is kept, because state 0x14 is exempt from the
                        // rescale at the end of think().
                        this.setAction(0x29);
                        this.state = 0x14;
                        this.nextState = -1;
                        break;
                    }

                    // Within 25600 (25 × 1024), with the opponent in zone 1, a planned 7 stops
                    // both fighters. It starts 0x73, or 0x5a in state 0x14 when the opponent is in
                    // action 0x0e.
                    if (!this.hitPending && this.nextState == 7 && this.action == 0x0d
                            && distance <= 25600 && this.opponent.zone == 1) {
                        this.clearMove();
                        this.opponent.clearMove();
                        this.state = 7;

                        if (this.opponent.action != 0x0e) {
                            this.setAction(0x73);
                            break;
                        }

                        this.setAction(0x5a);
                        this.state = 0x14;
                        break;
                    }
                }

                // The chase continues while at least 35840 (35 × 1024) from the target. Each frame
                // steps by 8192 / Game.speedScale and snaps the height to the floor.
                if (Game.distance(this.force, this.position) >= 35840) {
                    Game.subtract(this.force, this.position, this.workVector);
                    Game.normalize(this.workVector);
                    Game.scale(8192 / Game.speedScale, this.workVector);
                    Game.add(this.position, this.workVector, this.position);
                    this.position[2] = this.outsideRing ? -36864 : 0;
                    this.action = 0x0d;

                    // The larger step component picks direction: x steps clear flag bit 0 and y
                    // steps set it. For example, a step of (300, -500) has |x| < |y| and y < 0, so
                    // it plays pose 9, sets bit 0 and gives direction 9.
                    if (Game.abs(this.workVector[0]) > Game.abs(this.workVector[1])) {
                        if (this.workVector[0] > 0) {
                            this.playAnim(9, true);
                            this.flags &= -2;
                            this.direction = 6;
                        } else {
                            this.playAnim(10, true);
                            this.flags &= -2;
                            this.direction = 7;
                        }
                    } else if (this.workVector[1] > 0) {
                        this.playAnim(10, true);
                        this.flags |= 1;
                        this.direction = 5;
                    } else {
                        this.playAnim(9, true);
                        this.flags |= 1;
                        this.direction = 9;
                    }

                } else {
                    // Inside 35840 the drag ends. For the fighter in slot 2, an opponent waiting
                    // in 0x24 is reset as well.
                    this.dragging = false;
                    this.hitPending = false;
                    this.resetToIdle();

                    if (this.slot == 2 && this.opponent.state == 0x24) {
                        this.opponent.resetToIdle();
                    }

                    Game.resetFlag = false;
                }

            } else {
                // The first frame only captures the target, and the chase starts on the next
                // frame.
                Game.copyInto(this.force, this.opponent.position);
                this.dragging = true;
            }
            break;

        case 0x0d:
            // Action 0x35 starts here, and outside the ring state 0x28 waits for its animation
            // before routing.
            this.setAction(0x35);

            if (this.outsideRing) {
                this.subState = 0;
                this.state = 0x28;
            } else {
                this.state = 0x16;
            }
            break;

        case 0x0e:
            if (Game.hasOpponents() && !this.holdingTarget) {
                // A random candidate seeds the search, and the nearest valid candidate then
                // replaces it.
                this.targetIndex = Game.rand(Game.targetCount);

                // The draw repeats until it finds a live target that the opponent has not claimed,
                // so such a target must exist whenever this branch runs.
                while (Game.targetAlive[this.targetIndex] <= 0
                        || (this.opponent.holdingTarget && this.targetIndex == this.opponent.targetIndex)) {
                    this.targetIndex = Game.rand(Game.targetCount);
                }

                int bestDist = Game.distance(Game.targets[this.targetIndex].position, this.position);

                // Candidates must be alive and not the opponent's claimed target. Ties keep the
                // earlier pick, because the test is a strict greater-than.
                for (int idx = 0; idx < Game.targetCount; idx++) {
                    if (Game.targetAlive[idx] > 0 && (!this.opponent.holdingTarget
                            || idx != this.opponent.targetIndex)
                            && bestDist > Game.distance(Game.targets[idx].position, this.position)) {
                        bestDist = Game.distance(Game.targets[idx].position, this.position);
                        this.targetIndex = idx;
                    }
                }

                // Within 40960 (40 × 1024) the target is taken on the spot, and holdingTarget marks it
                // as claimed.
                if (Game.distance(Game.targets[this.targetIndex].position, this.position) <= 40960) {
                    this.setAction(0x72);
                    this.holdingTarget = true;

                } else {
                    // A ring fighter heading for a side-layer target first leaves the ring through
                    // state 0x2a.
                    if (!this.outsideRing && Game.targets[this.targetIndex].inSideLayer) {
                        this.state = 0x2a;
                        this.subState = 0;
                        break;
                    }

                    // A walk is planned only when the fighter's in-ring or outside state matches the
                    // target's inSideLayer. Any other mismatch idles for 100 frames.
                    if ((!this.outsideRing && !Game.targets[this.targetIndex].inSideLayer)
                            || (this.outsideRing && Game.targets[this.targetIndex].inSideLayer)) {
                        // Arriving through state 9 re-enters 0x0e, which chooses again and takes
                        // the target if it is within 40960.
                        this.state = 9;
                        this.nextState = 14;
                        this.waypointCount = 1;
                        this.waypointIndex = 0;
                        this.waypoints[0][0] = Game.targets[this.targetIndex].position[0];
                        this.waypoints[0][1] = Game.targets[this.targetIndex].position[1];
                        break;
                    }

                    this.state = 0;
                    this.autoIdle = true;
                    this.stateTimer = 100;
                }
            }
            break;

        case 0x13:
            // Contact ends the retreat at once.
            if (distance < this.radius + this.opponent.radius) {
                this.state = 0;
                this.autoIdle = true;
                break;
            }

            // The retreat point is on the opposite side of the line y = x from the opponent, at
            // ±59904 per axis. Here workVector is the destination and force is the step.
            if (this.opponent.position[1] > this.opponent.position[0]) {
                this.workVector[0] = 59904;
                this.workVector[1] = -59904;
            } else {
                this.workVector[0] = -59904;
                this.workVector[1] = 59904;
            }

            // The retreat ends when within 4198 of the point or when distance reaches 256000 (250 ×
            // 1024). After that it only holds the idle pose.
            if (distance < 256000 && Game.distance(this.position, this.workVector) > 4198) {
                // Each frame steps by 4096 / Game.speedScale, half the numerator of the drag step.
                Game.subtract(this.workVector, this.position, this.force);
                Game.normalize(this.force);
                Game.scale(4096 / Game.speedScale, this.force);
                Game.add(this.position, this.force, this.position);
                this.position[2] = this.outsideRing ? -36864 : 0;
                this.steerAway(this.force);

            } else {
                // On arrival only pose 0 is reapplied, and a held target gets animation 6 through
                // applyTargetAnim.
                if ((Game.distance(this.position, this.workVector) <= 4198 || distance >= 256000)
                        && this.pose != 0) {
                    this.playAnim(0, true);

                    if (this.holdingTarget && Game.hasOpponents()) {
                        this.applyTargetAnim(6);
                    }
                }
            }
            break;

        case 0x14:
            // When collected is set, a roll against column 0x0b of the skill table can interrupt
            // an opponent in slot 1 doing action 0x4f. This fighter starts 0x29, and the
            // opponent's action is set to 0 directly without setAction.
            if (this.collected && Game.skillTable[this.characterId][0x0b] > Game.rand(0x63)
                    && this.opponent.slot == 1 && this.opponent.action == 0x4f) {
                this.setAction(0x29);
                this.opponent.action = 0;
            }

            this.collected = false;
            break;

        case 0x15:
            if (this.pose != 0x4a && this.pose != 0x49) {
                // The state waits while not active, while the cooldown time has not passed, and
                // while no 0x6a or 0x69 animation has finished.
                if (!this.active && (this.action != 0x6a && this.action != 0x69 || !this.isAnimDone())
                        && System.currentTimeMillis() <= this.cooldownEnd) {
                    break;
                }

                // In the ring, before 0x6a or 0x69 has started, a second roll against 50 picks one
                // of them. This branch depends on the first roll being below 99.
                if (!this.outsideRing && this.action != 0x6a && this.action != 0x69
                        && Game.rand(0x63) < 99) {
                    if (Game.rand(0x63) < 50) {
                        this.setAction(0x6a);
                    } else {
                        this.setAction(0x69);
                    }
                } else if (this.active || this.outsideRing || (this.action == 0x6a || this.action == 0x69)
                        && this.isAnimDone()) {
                    // Otherwise, being active, being outside the ring, or having a finished
                    // 0x6a/0x69 leads to action 0x0e and a get-up pose.
                    this.setAction(0x0e);

                    // altGetUp selects which of the two get-up poses plays. The branch below
                    // waits for either pose to finish before pausing.
                    if (altGetUp) {
                        this.playAnim(0x4a, false);
                    } else {
                        this.playAnim(0x49, false);
                    }
                }

                // These resets run on every frame that gets past the wait, whichever branch ran.
                this.autoIdle = true;
                this.active = false;
                this.guarding = false;
                this.actionTimer = 0;
                break;
            }

            // In either get-up pose the state holds until the animation finishes, then goes to
            // 0xa.
            if (this.isAnimDone()) {
                this.setAction(0);
                this.state = 0xa;
            }
            break;

        case 0x16:
            // State 0x16 ends with a full reset once its animation finishes.
            if (this.isAnimDone()) {
                this.resetToIdle();
            }
            break;

        case 0x17:
            // Entering 0x17 with a positive actionTimer sets the length of the hold. At 0 or
            // below, the hold ends on the first frame.
            this.actionTimer--;

            if (this.actionTimer <= 0) {
                this.setAction(0);
                this.state = 0;
                this.autoIdle = true;
            }
            break;

        case 0x19:
            this.actionTimer = 0;

            // The third choice is only rolled in the ring when gauge differs from playerSlot.
            if (!this.outsideRing && this.gauge != Game.playerSlot) {
                choiceIndex = Game.rand(3);
            } else {
                choiceIndex = Game.rand(2);
            }

            if (choiceIndex > 2) {
                this.setAction(0x6e);
                this.opponent.setAction(0x6f);
                endRound();

            } else if (!this.outsideRing && !this.isOffScreen() && this.gauge == Game.playerSlot) {
                // Slot 1 sets bit 8 and slot 2 sets bit 0x10 of Game.endFlags; any other slot sets
                // neither.
                if (this.slot == 1) {
                    Game.endFlags |= 8;
                } else if (this.slot == 2) {
                    Game.endFlags |= 0x10;
                }
                this.gauge = 0;
                counter = -1;
                // The gauge is spent, exitRequested is raised, and the opponent gets action 0x38
                // and has isCpu set.
                Game.exitRequested = true;

                this.setAction(0x12);
                this.opponent.setAction(0x38);
                this.opponent.isCpu = true;

            } else {
                // The break skips the reset below, so state stays 0x19 and rolls again next frame.
                if (choiceIndex == aiTarget) {
                    this.state = 0x19;
                    break;
                }

                if (counter != -1) {
                    // For example, a roll of 2 with counter 2 gives 2 + 6 + 3 = 11. That becomes
                    // 10 if either |x| or |y| exceeds 37888 (37 × 1024).
                    choiceIndex = choiceIndex + counter * 3 + 3;

                    if (choiceIndex == 11 && (Game.abs(this.position[0]) > 37888
                            || Game.abs(this.position[1]) > 37888)) {
                        choiceIndex = 10;
                    }
                }

                this.setAction(0x54);
                counter = -1;
                aiTarget = -1;
            }

            // Every path that reaches here clears the roll and waits in 0x1c for the action to
            // finish.
            choiceIndex = -1;
            this.state = 0x1c;
            break;

        case 0x1a:
            this.clearMove();
            this.opponent.clearMove();
            // Within 25600 and with the opponent in front, the pair is lined up before pose 0x39
            // plays.
            if (distance <= 25600 && this.isOpponentInFront()) {
                int vDiff;

                if (this.gridPos[1] != this.opponent.gridPos[1]) {
                    // vDiff is three quarters of the grid y gap, truncated by integer division. A
                    // gap of 4 gives 3, moving this fighter by (+3072, -3072) and the opponent by
                    // the opposite amount.
                    vDiff = ((this.opponent.gridPos[1] - this.gridPos[1]) * 3) / 4;
                    this.position[0] += vDiff * 1024;
                    this.position[1] -= vDiff * 1024;
                    this.opponent.position[0] -= vDiff * 1024;
                    this.opponent.position[1] += vDiff * 1024;
                }

                // State 3 waits for this animation, since pose 57 is 0x39.
                this.playAnim(0x39, false);
                this.state = 0x03;
                break;
            }

            // Otherwise steerTowards is called with 14336, and walking pose 5 is looped.
            this.steerTowards(this.opponent, 14336, false);

            if (this.pose != 5) {
                this.playAnim(5, true);
            }
            break;

        case 0x1c:
            if (this.action == 0) {
                // Once the action finishes, the fighter backs off for 8 frames of stateTimer.
                this.state = 0x13;
                this.stateTimer = 8;
                this.autoIdle = false;
                choiceIndex = -1;
            }

            break;

        case 0x1d:
            // State 0x1d restarts the corner sequence of state 8 from its first step.
            this.sequenceStep = 0;
            this.state = 8;
            break;

        case 0x1e:
            switch (this.subState) {
            case 0:
                // The opponent's position is combined with trig(-45) and trig(135) weights. The
                // signs of the two results choose one of four edge points, at 153600 (150 × 1024)
                // or 163840 (160 × 1024) from the centre.
                int dx = (int) (((long) this.opponent.position[0] * Game.trig(-45)) >> 10)
                        - (int) (((long) this.opponent.position[1] * Game.trig(135)) >> 10);
                int dy = (int) (((long) this.opponent.position[1] * Game.trig(-45)) >> 10)
                        + (int) (((long) this.opponent.position[0] * Game.trig(135)) >> 10);

                if (dx < 0 && dy >= 0) {
                    this.waypoints[0][0] = -153600;
                    this.waypoints[0][1] = 1024;
                } else if (dx < 0 && dy < 0) {
                    this.waypoints[0][0] = 1024;
                    this.waypoints[0][1] = -163840;
                } else if (dx >= 0 && dy < 0) {
                    this.waypoints[0][0] = 163840;
                    this.waypoints[0][1] = 1024;
                } else {
                    this.waypoints[0][0] = 1024;
                    this.waypoints[0][1] = 153600;
                }

                // The sub-states run in order. 0 hands the path to state 9 with nextState 0x1e,
                // which returns with subState 1. 1 starts 0x57. 2 waits for it to end. 3 rolls
                // column 9 of the skill table to go to 0x0d.
                this.waypointIndex = 0;
                this.waypointCount = 1;
                this.subState = 1;
                this.nextState = 0x1e;
                this.state = 9;
                break;

            case 1:
                this.setAction(0x57);
                this.subState = 2;
                // The 200-frame timer bounds the wait for action 0x57 to end.
                this.stateTimer = 200;
                break;

            case 2:
                if (this.action != 0x57) {
                    this.subState = 3;
                }
                break;

            case 3:
                this.clearMove();

                if (Game.skillTable[this.characterId][9] >= Game.rand(0x63)) {
                    this.state = 0x0d;
                    this.stateTimer = 999;
                }

                break;

            default:
                break;
            }
            break;

        case 0x1f:
            // A firing state while no target is held cuts the route and switches to 0x0d with a
            // long timer. The subState switch below still runs this frame.
            if (this.isFiringState() && !this.holdingTarget) {
                this.state = 0x0d;
                this.stateTimer = 999;
                this.nextState = -1;
                this.waypointIndex = -1;
                this.waypointCount = -1;
            }

            switch (this.subState) {
            case 0:
                this.setAction(0);

                // This is the same sign test as in 0x1e, but on this fighter's own position. The
                // chosen edge point keeps one of its current coordinates, so the fighter walks
                // straight out to the edge.
                int rx = (int) (((long) this.position[0] * Game.trig(-45)) >> 10)
                        - (int) (((long) this.position[1] * Game.trig(135)) >> 10);
                int ry = (int) (((long) this.position[1] * Game.trig(-45)) >> 10)
                        + (int) (((long) this.position[0] * Game.trig(135)) >> 10);

                if (rx < 0 && ry >= 0) {
                    this.waypoints[0][0] = -153600;
                    this.waypoints[0][1] = this.position[1];
                } else if (rx < 0 && ry < 0) {
                    this.waypoints[0][0] = this.position[0];
                    this.waypoints[0][1] = -163840;
                } else if (rx >= 0 && ry < 0) {
                    this.waypoints[0][0] = 163840;
                    this.waypoints[0][1] = this.position[1];
                } else {
                    this.waypoints[0][0] = this.position[0];
                    this.waypoints[0][1] = 153600;
                }

                this.waypointIndex = 0;
                this.waypointCount = 1;
                this.subState = 1;
                this.nextState = 0x1f;
                this.state = 9;
                break;

            case 1:
                // Action 0x58 starts once the route to the edge finishes.
                this.setAction(0x58);
                this.subState = 2;
                break;

            // Action 0x58 is restarted whenever something has replaced it.
            case 2:
                if (this.action != 0x58) {
                    this.setAction(0x58);
                }
                break;

            case 3:
                this.setAction(0);
                this.state = 0;
                this.autoIdle = true;
            }
            break;

        case 0x20:
            this.waypointCount = 2;
            this.waypointIndex = 0;
            // Row 0 becomes the direction of the opponent's position, scaled by 25600 (25 × 1024)
            // times one plus a Game.rand(2) roll.
            this.waypoints[0] = Game.unitVector(this.opponent.position);
            Game.scale(25600 * (1 + Game.rand(2)), this.waypoints[0]);

            // The second point is the first combined with trig(90) and trig(0), or with trig(270)
            // and trig(-180), picked by another roll.
            if (Game.rand(2) == 0) {
                this.waypoints[1][0] = (int) (((long) this.waypoints[0][0] * Game.trig(90)) >> 10)
                        + (int) (((long) this.waypoints[0][1] * Game.trig(0)) >> 10);
                this.waypoints[1][1] = (int) (((long) this.waypoints[0][1] * Game.trig(90)) >> 10)
                        - (int) (((long) this.waypoints[0][0] * Game.trig(0)) >> 10);
            } else {
                this.waypoints[1][0] = (int) (((long) this.waypoints[0][0] * Game.trig(270)) >> 10)
                        + (int) (((long) this.waypoints[0][1] * Game.trig(-180)) >> 10);
                this.waypoints[1][1] = (int) (((long) this.waypoints[0][1] * Game.trig(270)) >> 10)
                        - (int) (((long) this.waypoints[0][0] * Game.trig(-180)) >> 10);
            }

            // With two waypoints set above, state 9 walks both points and then returns to state 0.
            this.state = 9;
            this.nextState = 0;
            break;

        case 0x21:
            this.clearMove();

            // Movement is cleared every frame until pose 0x33 or 0x34 finishes.
            if (this.isAnimDone() && (this.pose == 0x33 || this.pose == 0x34)) {
                this.state = 0x00;
                this.autoIdle = true;
                this.nextState = -1;
                this.actionTimer = 0;
            }

            break;

        case 0x22:
            // State 0x22 only keeps pose 0 looping, reapplying target animation 6 when a target is
            // held, and never changes state.
            if (this.pose != 0) {
                this.playAnim(0, true);

                if (this.holdingTarget && Game.hasOpponents()) {
                    this.applyTargetAnim(6);
                }
            }
            break;

        case 0x23:
            // stateTimer is the hold time here. The fighter stays in action 0 until it runs out.
            if (this.stateTimer <= 0) {
                this.resetToIdle();
            }

            if (this.stateTimer > 0 && this.action != 0) {
                this.setAction(0);
            }
            break;

        case 0x25:
            if (distance >= this.radius + this.opponent.radius
                    && this.opponent.action != 8 && this.opponent.action != 9
                    && this.opponent.zone != 4) {
                // Each target axis is ±239616 halved, which is ±119808. The sign comes from the
                // start position saved in workVector when state 0x00 entered this state, so the
                // charge heads for the corner on the same side. A zero coordinate gives 0 on that
                // axis if sign returns 0.
                int[] corner = new int[] {
                    Game.sign(this.workVector[0]) * 239616 >> 1,
                    Game.sign(this.workVector[1]) * 239616 >> 1,
                    0
                };

                // When steerTowardsPoint, called with 28672, reports true, the corner sequence
                // starts at step 0.
                if (this.steerTowardsPoint(corner, 28672, false)) {
                    this.state = 8;
                    this.sequenceStep = 0;
                }

                if (this.action == 0x59) {
                    this.setAction(0);
                }
                break;
            }

            // Contact or the opponent's action 8/9 or zone 4 aborts the charge.
            this.state = 0;
            this.autoIdle = true;
            break;

        case 0x26:
            // This is the same check as in state 6, but without the ground variant: an attacking
            // opponent always gets 0x5a.
            if (this.opponent.isAttackState() && this.opponent.pose != 65) {
                this.setAction(0x5a);
                this.state = 0x14;

            } else {
                this.state = 4;
            }

            break;

        case 0x28:
            // The state waits for the 0x35 animation from state 0x0d.
            if (this.isAnimDone()) {
                int rx;
                int ry;

                // The mix of trig(45) terms depends on whether this fighter is left of the
                // opponent in grid x. The signs of the result pick one of four two-point routes,
                // each an outer point followed by an edge point.
                if (this.gridPos[0] < this.opponent.gridPos[0]) {
                    rx = (int) (((long) this.position[0] * Game.trig(45)) >> 10)
                            + (int) (((long) this.position[1] * Game.trig(45)) >> 10);
                    ry = (int) (((long) this.position[1] * Game.trig(45)) >> 10)
                            - (int) (((long) this.position[0] * Game.trig(45)) >> 10);
                } else {
                    rx = (int) (((long) this.position[0] * Game.trig(45)) >> 10)
                            - (int) (((long) this.position[1] * Game.trig(45)) >> 10);
                    ry = (int) (((long) this.position[1] * Game.trig(45)) >> 10)
                            + (int) (((long) this.position[0] * Game.trig(45)) >> 10);
                }

                if (rx < 0 && ry >= 0) {
                    this.waypoints[0][0] = -168960;
                    this.waypoints[0][1] = 168960;
                    this.waypoints[1][0] = -153600;
                    this.waypoints[1][1] = 1024;
                } else if (rx < 0 && ry < 0) {
                    this.waypoints[0][0] = -168960;
                    this.waypoints[0][1] = -179200;
                    this.waypoints[1][0] = 1024;
                    this.waypoints[1][1] = -163840;
                } else if (rx >= 0 && ry < 0) {
                    this.waypoints[0][0] = 179200;
                    this.waypoints[0][1] = -179200;
                    this.waypoints[1][0] = 163840;
                    this.waypoints[1][1] = 1024;
                } else {
                    this.waypoints[0][0] = 156672;
                    this.waypoints[0][1] = 146432;
                    this.waypoints[1][0] = 1024;
                    this.waypoints[1][1] = 153600;
                }

                this.waypointIndex = 0;
                this.waypointCount = 2;
                // subState is still 0 from state 0x0d, so 0x1f starts from its first step when the
                // route ends.
                this.nextState = 0x1f;
                this.state = 9;
                this.stateTimer = 999;
            }
            break;

        case 0x2a:
            switch (this.subState) {
            case 0:
                // This is the same sign test as in 0x1e, applied to the chosen target's position.
                int dx = (int) (((long) Game.targets[this.targetIndex].position[0] * Game.trig(-45)) >> 10)
                        - (int) (((long) Game.targets[this.targetIndex].position[1] * Game.trig(135)) >> 10);
                int dy = (int) (((long) Game.targets[this.targetIndex].position[1] * Game.trig(-45)) >> 10)
                        + (int) (((long) Game.targets[this.targetIndex].position[0] * Game.trig(135)) >> 10);

                if (dx < 0 && dy >= 0) {
                    this.waypoints[0][0] = -153600;
                    this.waypoints[0][1] = 1024;
                } else if (dx < 0 && dy < 0) {
                    this.waypoints[0][0] = 1024;
                    this.waypoints[0][1] = -163840;
                } else if (dx >= 0 && dy < 0) {
                    this.waypoints[0][0] = 163840;
                    this.waypoints[0][1] = 1024;
                } else {
                    this.waypoints[0][0] = 1024;
                    this.waypoints[0][1] = 153600;
                }

                this.waypointIndex = 0;
                this.waypointCount = 1;
                this.subState = 1;
                this.nextState = 0x2a;
                this.state = 9;
                break;

            case 1:
                this.setAction(0x57);
                this.subState = 2;
                this.stateTimer = 200;
                break;

            case 2:
                if (this.action != 0x57) {
                    this.subState = 3;
                }
                break;

            case 3:
                // Once 0x57 has ended, the route leads to the target and back into 0x0e, which
                // chooses a target again.
                this.state = 9;
                this.nextState = 14;
                this.waypointCount = 1;
                this.waypointIndex = 0;
                this.waypoints[0][0] = Game.targets[this.targetIndex].position[0];
                this.waypoints[0][1] = Game.targets[this.targetIndex].position[1];
                break;

            default:
                break;
            }
            break;

        case 0x2b:
            switch (this.subState) {
            case 0:
                this.setAction(0);

                // This is the same edge-route logic as in 0x1f, using the fixed edge points of
                // 0x1e and ending back in 0x2b.
                int rx = (int) (((long) this.position[0] * Game.trig(-45)) >> 10)
                        - (int) (((long) this.position[1] * Game.trig(135)) >> 10);
                int ry = (int) (((long) this.position[1] * Game.trig(-45)) >> 10)
                        + (int) (((long) this.position[0] * Game.trig(135)) >> 10);

                if (rx < 0 && ry >= 0) {
                    this.waypoints[0][0] = -153600;
                    this.waypoints[0][1] = 1024;
                } else if (rx < 0 && ry < 0) {
                    this.waypoints[0][0] = 1024;
                    this.waypoints[0][1] = -163840;
                } else if (rx >= 0 && ry < 0) {
                    this.waypoints[0][0] = 163840;
                    this.waypoints[0][1] = 1024;
                } else {
                    this.waypoints[0][0] = 1024;
                    this.waypoints[0][1] = 153600;
                }

                this.waypointIndex = 0;
                this.waypointCount = 1;
                this.subState = 1;
                this.nextState = 0x2b;
                this.state = 9;
                break;

            case 1:
                this.setAction(0x58);
                this.subState = 2;
                break;

            case 2:
                if (this.action != 0x58) {
                    // Each reissue of 0x58 in this sub-state also prints a line to standard
                    // output.
                    System.out.println("HACK!");
                    this.setAction(0x58);
                }
                break;

            case 3:
                this.setAction(0);
                this.state = 0;
                this.autoIdle = true;
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }

        // Velocity moves the fighter after the state branch, except when state 9 returns early on
        // contact, which also skips the rescale and the gridPos update.
        this.position[0] += this.velocity[0];
        this.position[1] += this.velocity[1];

        // Velocity keeps its size in 0x17, 0xc, 0x24 and 0x14, and every other state rescales it
        // by 839.
        if (this.state != 0x17 && this.state != 0xc && this.state != 0x24 && this.state != 0x14) {
            Game.scale(839, this.velocity);
        }

        // gridPos is refreshed from the final position, and the next frame's facing tests compare
        // these values.
        this.gridPos = Game.copy(this.position);
    }
}
