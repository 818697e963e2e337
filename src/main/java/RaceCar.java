// Positions, velocities and speeds are fixed-point values with 10 fractional bits.
final class RaceCar extends Director {
    /**
     * Two cars race, each holding the other in rival. controller 1 is driven by World input
     * through update and pollInput, and 2 by stepAi. 3 skips movement, rival collision and
     * draw-flag updates. carStats rows are styles (World.playerStyle, World.enemyStyle); column 1
     * sets the tug step in advanceCycle.
     */
    public static final int[][] carStats = {{3, 4, 3, 4, 30, 1}, {3, 4, 4, 5, 30, 0}, {4, 3, 4, 3, 25, 2}, {2, 4, 4, 4, 25, 3},
            {4, 4, 3, 4, 30, 4}, {3, 5, 4, 3, 25, 5}, {3, 3, 3, 5, 25, 6}, {4, 5, 4, 3, 30, 7}};
    /**
     * Rows are indexed by level. Columns 0 and 1 are diagonal walk speeds, swapped by the flip
     * bit. Column 2 is the speed on the other diagonal and the speed steerToward uses on the
     * (+,-)/(-,+) diagonals. Column 3 becomes baseSpeed.
     */
    public static final int[][] topSpeeds = {{3072, 2560, 3072, 6144, 10240}, {4096, 3584, 4096, 7168, 10240},
            {4096, 3584, 4096, 7168, 10240}, {4096, 3584, 4096, 7168, 10240}, {3072, 2560, 3072, 7168, 10240},
            {3072, 2560, 3072, 7168, 10240}, {4096, 3584, 4096, 6144, 10240}, {3072, 2560, 3072, 7168, 10240}};
    /**
     * Damage amounts for applyDamage. The row is always the attacker's level; the column depends
     * on the hit.
     */
    public static final int[][] gripTable = {{2048, 2048, 3072, 2048, 2048, 2048, 3072, 4096},
            {1024, 1024, 3072, 2048, 2048, 3072, 3072, 3072}, {2048, 2048, 3072, 2048, 3072, 3072, 4096, 5120},
            {2048, 1024, 3072, 2048, 3072, 2048, 3072, 4096}, {1024, 2048, 3072, 2048, 2048, 3072, 2048, 3072},
            {2048, 2048, 3072, 3072, 3072, 2048, 4096, 4096}, {3072, 3072, 4096, 3072, 4096, 3072, 5120, 5120},
            {3072, 3072, 4096, 3072, 3072, 3072, 4096, 5120}};
    /**
     * This is the tug window per player style. Every entry is 50, giving cycleHi 50, cycleMid 12
     * and cycleLo 38.
     */
    public static final int[] frameWindow = {50, 50, 50, 50, 50, 50, 50, 50};
    /**
     * These ten-entry tables are read at stageIndex in game modes 1 and 2, and at difficulty + 7
     * otherwise. Entries 7 to 9 are the difficulty rows, so difficulty must stay within 0..2.
     */
    public static final int[] accuracyTable;
    public static final int[] rangeTable;
    public static final int[] aggressionTable;
    public static final int[] patienceTable;
    public static final int[] spinTable3;
    /**
     * Row 0 lists animation keys, ended by -1. Row 1 holds 1-based delayTable columns; lookupTurn
     * reads it, and setState(48) and state 20 also read it at fixed indices.
     */
    public static final int[][] animCodes;
    /**
     * Values are in milliseconds, with rows chosen by speedBucket and columns by speedLevel. Rows
     * 1 and 2 are 1.2 and 1.4 times row 0, so a slower car stays down longer.
     */
    public static final int[][] delayTable;
    private static int clampY;
    private static int clampX;
    /**
     * The point the wall marker is placed at. update refreshes it every tick except in state 36.
     */
    private int[] lastPos = new int[3];
    public boolean nearEdge;
    public static int phaseA;
    public static int phaseB;
    public static int phaseC;
    public int sideHit = -1;
    public static boolean flipPending;
    public static boolean raceOn;
    public long stallStart = 0L;
    int edgeMask = 0;
    /**
     * laneA, laneB, targetSlot, nextSlot and the other statics are shared by both cars. Whichever
     * car is acting reads and writes them.
     */
    public static int laneA;
    public static int laneB;
    /**
     * Rows are indexed by laneA. Columns 0 and 1 are the opening animations for this car and the
     * rival, and 2 and 3 their follow-ups. Column 4 is an alternative this car may already be
     * playing when state 79 is entered.
     */
    public static int[][] laneTable;
    public static long waitStart;
    public static long lastHitAt;
    public static int countdown;
    public static int targetSlot;
    public static int nextSlot;
    public static int hitFlags;
    public static int timeoutTicks;
    public static boolean overlapLeft;
    public static boolean overlapRight;
    public static int[] offsetVec;
    /**
     * The tug value. Positive favours the player car; it resets at +cycleHi in advanceCycle and at
     * -cycleHi in state 2.
     */
    public static int cycleTick;
    public static int cycleHi;
    public static int cycleMid;
    public static int cycleLo;
    public static int tickCount;
    public int mode;
    public int subMode;
    public int[][] waypoints;
    public int waypointGoal;
    public int waypointIdx;
    public int[] restPos;
    public int[] scratchVec;
    public boolean resetFlag;
    public boolean grabbed;
    public boolean attackPending;
    public int choice;
    public int stepCounter;
    public int stageIdx;
    public int stepX;
    public int stepY;
    public int spinCounter;
    public int cooldown;
    public int ticksAlive;
    public boolean isPaused;
    public boolean inPursuit;
    public boolean noRetreat;
    public boolean aiAlert;
    public long lastStuckCheck;
    public boolean pendingReset = false;
    public long animEnd;
    public static int speedLevel;
    public boolean passing;
    public boolean lockedOut;
    public boolean finishing;
    public static boolean firstRun;
    public int level;
    public int chaseCount;
    public static boolean skipNext;
    public int state = 0;
    public int prevState = 0;
    public int[] velocity;
    public RaceCar rival;
    public int[] counters;
    public static int distToRival;
    /**
     * The handle of this car's wall marker, -1 when none has been placed.
     */
    public int lastHandle = -1;
    public int posClass = 1;
    /**
     * facing is 1 or 0 once set; -1 only before the first update sets it.
     */
    public int facing = -1;
    public boolean flagLeft;
    public boolean engaged;
    public boolean colliding;
    public int dirIndex;
    /**
     * Multiplies speed magnitude when two cars ram, so the heavier of two equally fast cars wins.
     */
    public int gearFactor = 20;
    public int halfSize;
    /**
     * speed starts at 45056 (44.0) and never goes below 0. Thresholds elsewhere are fractions of
     * it: 22528 a half, 15018 a third, 11264 a quarter, 9011 a fifth, 4505 a tenth.
     */
    public int speed = 45056;
    public int topSpeedCap = 45056;
    public long lastTime = -1L;
    public int pursueMode = 0;
    public boolean isSpecial = false;
    public int[] boostTable;
    public int baseSpeed;
    public int maxSpeed;
    public int countTicks;
    public static byte playerSide;
    public static int[] lastDir;

    static {
        int[] unusedOrder = {3, 1, 2, 3, 0, 1, 2, 0};
        int[][] stoppedStepTable = {{80, 20, 0}, {60, 40, 0}, {40, 40, 20}, {20, 40, 40}, {0, 40, 60}, {0, 20, 80}, {0, 0, 100},
                {80, 20, 0}, {20, 40, 40}, {0, 0, 100}};
        accuracyTable = new int[]{65, 65, 80, 80, 95, 95, 95, 65, 80, 95};
        rangeTable = new int[]{40, 40, 60, 60, 70, 70, 80, 40, 60, 80};
        int[] retreatChance = {60, 60, 40, 40, 30, 30, 20, 60, 40, 20};
        aggressionTable = new int[]{20, 20, 20, 40, 40, 40, 60, 20, 40, 60};
        patienceTable = new int[]{60, 60, 50, 40, 30, 20, 20, 60, 40, 20};
        int[][] spinTable = {{40, 40, 60}, {40, 30, 60}, {30, 30, 60}, {20, 30, 60}, {20, 30, 50}, {20, 20, 50}, {20, 20, 40},
                {40, 40, 60}, {20, 30, 60}, {20, 20, 40}};
        int[] spinTable2 = {65, 65, 80, 80, 95, 95, 95, 65, 80, 95};
        spinTable3 = new int[]{10, 10, 10, 30, 30, 30, 50, 10, 30, 50};
        int[] spinTable4 = {25, 25, 20, 20, 15, 15, 10, 25, 20, 10};
        int[] spinTable5 = {61440, 61440, 51200, 51200, 40960, 40960, 35840, 61440, 51200, 35840};
        animCodes = new int[][]{{72, 75, 84, 78, 81, 48, 51, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
                {4, 7, 6, 5, 5, 5, 6, 1, 1, 2, 2, 5, 6, 3, 4, 4, 4, 4}};
        delayTable = new int[][]{{1200, 1700, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000},
                {1440, 2040, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000},
                {1680, 2380, 4200, 5600, 7000, 8400, 9800, 11200, 12600, 14000}};
        // -1 means nothing is pending. pollInput sets phaseA or phaseB to 0 to queue a follow-up
        // for later ticks.
        phaseA = -1;
        phaseB = -1;
        World.toWorld(20480, 0);
        phaseC = -1;
        flipPending = false;
        raceOn = false;
        laneA = -1;
        laneB = -1;
        laneTable = new int[][]{{60, 61, 63, 64, 63}, {66, 67, 69, 70, 69}};
        waitStart = -1L;
        lastHitAt = 0L;
        targetSlot = -1;
        nextSlot = -1;
        hitFlags = -1;
        timeoutTicks = 0;
        overlapLeft = false;
        overlapRight = false;
        offsetVec = World.toWorld(0, -3072);
        cycleTick = 0;
        cycleHi = 0;
        cycleMid = 0;
        cycleLo = 0;
        tickCount = 0;
        firstRun = true;
        skipNext = false;
        // Stays -1 until a special car finishes a state 10 jump, which records that car's
        // controller here.
        playerSide = -1;
        lastDir = new int[2];
    }

    /**
     * One tick. The player path moves by velocity / tickDivisor before the state machine runs; the
     * AI path lets stepAi move the car. Region clamping, rival collision and draw flags then run
     * for both.
     */
    public final void update() {
        switch (controller) {
            case 1:
                updateRegion();
                resetSpin();
                applyInputForces();
                // prevPosition is saved before integrating, so state 13 can tell a blocked dash
                // (no change) from a moving one.
                prevPosition[0] = position[0];
                prevPosition[1] = position[1];
                position[0] += velocity[0] / World.tickDivisor;
                position[1] += velocity[1] / World.tickDivisor;
                updateRivalDistance();
                handleContact(velocity);
                runStateMachine();
                // A pick made in the choice window is committed here, after this tick's state
                // machine. It is committed when targetSlot is set, or once World reports the
                // choice timer gone.
                if (isInTransition() && state != 13 && state != 14 && (targetSlot >= 0 || !World.choiceTimerActive())) {
                    if (state == 9) {
                        clearSteer();
                        rival.clearSteer();
                        setState(72);
                        break;
                    }
                    // The pick is refused while a lock overlaps a wall (either overlap flag is
                    // set). It is also refused when it equals laneB, the slot chooseLane or
                    // chooseLaneTight excluded.
                    if (state == 1 && targetSlot >= 0 && !overlapLeft && !overlapRight && targetSlot != laneB) {
                        if (laneA != -1) {
                            // Special cars cannot take slot 2; it becomes slot 1.
                            if (isSpecial && targetSlot == 2) {
                                targetSlot = 1;
                            }
                            // The slot gets a lane offset: slots 0..2 become 3..5 with laneA 0 and
                            // 6..8 with laneA 1, so slot 1 with laneA 1 is 7. nextSlot is set
                            // before setState(84) because the 0x8000 path there returns without
                            // copying it.
                            targetSlot = targetSlot + laneA * 3 + 3;
                            nextSlot = targetSlot;
                            setState(84);
                            targetSlot = -1;
                            laneA = -1;
                            laneB = -1;
                            World.choiceVisible = false;
                            World.choiceMade = true;
                            break;
                        }
                        nextSlot = targetSlot;
                        setState(84);
                        targetSlot = -1;
                        laneB = -1;
                        World.choiceVisible = false;
                        World.choiceMade = true;
                    }
                }
                break;
            case 2:
                prevPosition[0] = position[0];
                prevPosition[1] = position[1];
                updateRegion();
                resetSpin();
                updateRivalDistance();
                stepAi();
                runStateMachine();
                break;
            default:
                break;
        }

        // lastPos is frozen while rebounding in state 36, so the marker stays at the point
        // clampToBounds projected.
        if (state != 36) {
            lastPos[0] = position[0];
            lastPos[1] = position[1];
        }

        // Region clamping is skipped in these states.
        if (state != 84 && state != 85 && state != 91 && state != 90 && state != 96 && state != 88 && state != 87
                && state != 8 && state != 9 && state != 10 && state != 72 && state != 54 && state != 55 && state != 53) {
            switch (posClass) {
                case 3:
                    clampToBounds();
                    // The hard wall in region 3 is at 90112 - clampY on y and 90112 - clampX on x.
                    // It tightens as the car moves along the other axis.
                    if (World.abs(position[1]) >= 81920 - clampY + 9216) {
                        position[1] = World.sign(position[1]) * (81920 - clampY + 9216);
                    }
                    if (World.abs(position[0]) >= 81920 - clampX + 9216) {
                        position[0] = World.sign(position[0]) * (81920 - clampX + 9216);
                    }
                    break;
                case 4:
                    // The corner limit is 71680 on each axis. A car clamped onto the rival's
                    // coordinate is moved 10 off it, so the two differ on that axis.
                    if (World.abs(position[1]) >= 71680) {
                        position[1] = World.sign(position[1]) * 71680;
                        if (position[1] == rival.position[1] && !isInTransition()) {
                            position[1] += 10;
                        }
                        // A dash (state 13) that reaches the corner limit ends there.
                        if (state == 13) {
                            if (controller == 1) {
                                setState(0);
                                engaged = false;
                                mode = 0;
                            } else if (controller == 2) {
                                setState(0);
                                stopCar();
                                clearSteer();
                            }
                        }
                    }
                    if (World.abs(position[0]) >= 71680) {
                        position[0] = World.sign(position[0]) * 71680;
                        if (position[0] == rival.position[0] && !isInTransition()) {
                            position[0] += 10;
                        }
                        if (state == 13) {
                            if (controller == 1) {
                                setState(0);
                                engaged = false;
                                mode = 0;
                                break;
                            }
                            if (controller == 2) {
                                setState(0);
                                stopCar();
                                clearSteer();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // controller 3 takes no part in rival collision and leaves its draw flags alone.
        if (controller != 3) {
            handleRivalCollision();
        }

        updated = true;

        if (controller != 3 && state != 120 && state != 97) {
            updateFlags();
        }
    }

    /**
     * Chooses the drive animation from a movement vector: 1 going with facing, 2 going against it.
     * This only happens on the ground (vec[2] == 0). While a knockout is in progress it only plays
     * 1.
     */
    private void handleContact(int[] vec) {
        if (World.knockedOutCar != null) {
            if (animId != 1) {
                setAnimation(1, true);
                return;
            }
        } else if (state == 0 && (World.abs(vec[0]) >= 512 || World.abs(vec[1]) >= 512) && vec[2] == 0) {
            int[] dir = World.toScreen(vec);
            if (facing == 1 && dir[0] < 0 || facing == 0 && dir[0] > 0) {
                if (animId != 2) {
                    setAnimation(2, true);
                }
            } else if (animId != 1) {
                setAnimation(1, true);
            }
            if (controller == 1) {
                pursueMode = 0;
                return;
            }
        } else if (state == 0 && World.abs(vec[0]) < 1024 && World.abs(vec[1]) < 1024 && vec[2] == 0
                && animId != 1 && animId != 0 && animId != 2) {
            setState(0);
        }
    }

    /**
     * update calls this before applyInputForces every tick.
     */
    private void resetSpin() {
        spinCounter = 0;
    }

    /**
     * Ram and separation rules, skipped while either car is in a transition, down (14) or in 82.
     */
    private void handleRivalCollision() {
        if (!rival.isInTransition() && !isInTransition() && state != 14 && rival.state != 14 && rival.state != 82
                && state != 82 && (mode != 36 || World.chargeActive)) {
            int[] rel;
            if ((rel = World.difference(position, rival.position))[2] != 0) {
                return;
            }
            int mySpeed = World.magnitude(velocity);
            int rivalSpeed = World.magnitude(rival.velocity);
            // Speed times gearFactor decides a ram. On a tie neither ram branch fires, and the
            // cars are only separated.
            int mysize = mySpeed * gearFactor;
            int rivalsize = rivalSpeed * rival.gearFactor;
            // While World.chargeActive is set this branch accepts twice the normal contact
            // distance. It clears chargeActive once it fires.
            if (engaged && state != 36 && rival.state != 36 && rival.state != 9
                    && distToRival < (halfSize + rival.halfSize) * (World.chargeActive ? 2 : 1) && mysize > rivalsize
                    && rival.animId != 4 && rival.animId != 5) {
                // The rival takes this car's velocity, and this car reverses at half its speed
                // (-512/1024).
                World.copy(rival.velocity, velocity);
                if (rival.gearFactor != gearFactor) {
                    // This is integer division. When the rival's gearFactor is smaller the
                    // quotient is 0, so the factor is 1024 and the rival keeps this car's full
                    // velocity. With 40 against 20 the quotient is 2, giving -1024 and a full
                    // reversal. Equal factors skip the scaling.
                    World.scale((1 - rival.gearFactor / gearFactor) * 1024, rival.velocity);
                }
                World.scale(-512, velocity);
                rival.colliding = true;
                colliding = true;
                clearSteer();
                setState(19);
                World.chargeActive = false;
            } else if (!rival.isLocked() && state != 36 && rival.state != 36 && engaged
                    && distToRival < halfSize + rival.halfSize && mysize > rivalsize) {
                World.copy(rival.velocity, velocity);
                if (rival.gearFactor != gearFactor) {
                    World.scale((1 - rival.gearFactor / gearFactor) * 1024, rival.velocity);
                }
                World.scale(-512, velocity);
                rival.colliding = true;
                colliding = true;
                engaged = false;
                setState(0);
                rival.engaged = false;
                rival.setState(0);
                rival.stopCar();
            } else if ((state == 0 || state == 89) && distToRival < halfSize + rival.halfSize) {
                // Two cars clamped to the same corner point have no direction to separate along.
                // The rival is stepped 9216 inward on both axes, and facings are set from screen
                // x.
                if (rel[0] == 0 && rel[1] == 0 && posClass == 4 && rival.posClass == 4) {
                    rival.position[0] = World.sign(rival.position[0]) * (World.abs(rival.position[0]) - 9216);
                    rival.position[1] = World.sign(rival.position[1]) * (World.abs(rival.position[1]) - 9216);
                    screenPos = World.toScreen(position);
                    rival.screenPos = World.toScreen(rival.position);
                    if (screenPos[0] - rival.screenPos[0] > 0) {
                        facing = 0;
                        rival.facing = 1;
                    } else {
                        facing = 1;
                        rival.facing = 0;
                    }
                } else {
                    World.normalize(rel);
                    // The pair is pushed apart by exactly the overlap: with both halfSize 8192 and
                    // distToRival 12288, one car moves 4096.
                    World.scale(halfSize + rival.halfSize - distToRival, rel);
                    // In a corner, the car farther from the centre stays put and the other one
                    // moves. This avoids pushing the outer car further into the corner clamp.
                    if (posClass == 4 && World.magnitude(position) >= World.magnitude(rival.position)) {
                        World.subtract(rival.position, rel, rival.position);
                    } else {
                        World.add(position, rel, position);
                    }
                }
                rival.engaged = false;
                // lastTime marks when a pressed-together contact with an idle rival began. It is
                // cleared once the gap opens 3072 beyond contact distance.
                if (lastTime == -1L && rival.state == 0) {
                    lastTime = System.currentTimeMillis();
                }
            }
            if (colliding) {
                // After a ram, velocity shrinks to 819/1024 (about 0.8) each tick. A speed of 4096
                // drops below 1024 after 7 ticks, and colliding then clears.
                World.scale(819, velocity);
                if (World.magnitude(velocity) < 1024) {
                    colliding = false;
                    clearSteer();
                }
            }
            if (distToRival >= halfSize + rival.halfSize + 3072) {
                lastTime = -1L;
            }
            return;
        }
        // Any excluded condition clears colliding on both cars at once.
        colliding = false;
        rival.colliding = false;
    }

    /**
     * Player movement for one tick: falling, dash cancel and turn, new dash or walk from input,
     * then the speed cap.
     */
    private void applyInputForces() {
        // phaseA and phaseB at 0 mean pollInput has a follow-up queued (phaseA toward state 54,
        // phaseB toward 90). Input forces wait until it resolves.
        if (phaseC == 0 || phaseA == 0 || phaseB == 0 || state == 10) {
            return;
        }
        if (state == 45 || state == 59) {
            // resetSpin runs just before this on every tick, so spinCounter starts at 0 and the
            // fall is a flat 3584 per tick. From 112640 above ground, the height state 45 sets,
            // the car goes below ground on the 32nd tick. Ground is 0, or -81920 for a special
            // car.
            if (position[2] > (isSpecial ? -81920 : 0)) {
                spinCounter += 3584;
                position[2] -= spinCounter;
            } else {
                setState(14);
                if (controller == 2) {
                    mode = 21;
                    speedLevel = 3;
                }
                // Landing damage comes from column 2 of the rival's row.
                applyDamage(gripTable[rival.level][2]);
                position[2] = isSpecial ? -81920 : 0;
                spinCounter = 0;
                if (rival.mode == 22) {
                    rival.mode = 0;
                    rival.resetFlag = true;
                }
            }
        }

        int pressCount = 0;

        if (engaged && !isInTransition() && mode != 36 && state != 36) {
            // While dashing, these held inputs end the dash when they do not match the current
            // dirIndex. The car keeps 716/1024 (about 70%) of its velocity.
            if (World.held(32784) && dirIndex != 8) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearSteer();
            } else if (World.held(16388) && (dirIndex == 9 || dirIndex == 6)) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearSteer();
            } else if (World.held(65600) && dirIndex != 2) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearSteer();
            } else if (World.held(131328) && (dirIndex == 5 || dirIndex == 7)) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearSteer();
            }
        }

        // Mid-dash, from a diagonal (dirIndex 8 or 2), the held input bends the dash onto one axis
        // at baseSpeed.
        if (engaged && !colliding) {
            if (World.held(16388)) {
                if (dirIndex == 8) {
                    velocity[1] = 0;
                    velocity[0] = -baseSpeed;
                    dirIndex = 7;
                    engaged = true;
                    setState(13);
                } else if (dirIndex == 2) {
                    velocity[1] = baseSpeed;
                    velocity[0] = 0;
                    dirIndex = 5;
                    engaged = true;
                    setState(13);
                }
            } else if (World.held(131328)) {
                if (dirIndex == 8) {
                    velocity[1] = -baseSpeed;
                    velocity[0] = 0;
                    dirIndex = 9;
                    engaged = true;
                    setState(13);
                } else if (dirIndex == 2) {
                    velocity[1] = 0;
                    velocity[0] = baseSpeed;
                    dirIndex = 6;
                    engaged = true;
                    setState(13);
                }
            }
        }

        if (state == 0) {
            // A new dash needs both cars non-special and this car outside regions 4 and 5. A
            // locked rival must also be more than 51200 away.
            if (World.pressed(1) && !isSpecial && !rival.isSpecial && posClass != 5
                    && (!rival.isLocked() || distToRival > 51200 || isSpecial) && posClass != 4
                    && rival.animId != 4 && rival.animId != 5) {
                turnToward();
                engaged = true;
                setState(13);
                World.resetInput();
                return;
            }
            if (World.held(32784)) {
                if (World.doubleTapped(32784) && (distToRival > 43008 || facing == 1) && rival.animId != 4 && rival.animId != 5) {
                    // cos(225) equals cos(-135), so this dash is diagonal at twice baseSpeed on
                    // both axes. It needs the rival beyond 43008 unless this car already faces
                    // that way.
                    velocity[0] = (int) ((long) World.cos(225) * (2 * baseSpeed) >> 10);
                    velocity[1] = (int) ((long) World.cos(-135) * (2 * baseSpeed) >> 10);
                    velocity[2] = 0;
                    dirIndex = 8;
                    engaged = true;
                    setState(13);
                    return;
                }
                if (controller == 1 && state == 118) {
                    return;
                }
                // The flip bit swaps topSpeeds columns 0 and 1: this input uses column 1 when
                // flipped, and the 65600 input uses column 0 when flipped.
                if ((drawFlags & 1) != 0) {
                    velocity[0] = World.mul(World.cos(225), topSpeeds[level][1]);
                    velocity[1] = World.mul(World.cos(-135), topSpeeds[level][1]);
                } else {
                    velocity[0] = World.mul(World.cos(225), topSpeeds[level][0]);
                    velocity[1] = World.mul(World.cos(-135), topSpeeds[level][0]);
                }
                pursueMode = 0;
            } else if (World.held(16388)) {
                if (controller == 1 && state == 118) {
                    return;
                }
                velocity[0] = (int) ((long) World.cos(135) * topSpeeds[level][2] >> 10);
                velocity[1] = (int) ((long) World.cos(-45) * topSpeeds[level][2] >> 10);
                pursueMode = 0;
            } else if (World.held(65600)) {
                if (World.doubleTapped(65600) && (distToRival > 43008 || facing == 0) && rival.animId != 4 && rival.animId != 5) {
                    velocity[0] = (int) ((long) World.cos(45) * (2 * baseSpeed) >> 10);
                    velocity[1] = (int) ((long) World.cos(45) * (2 * baseSpeed) >> 10);
                    velocity[2] = 0;
                    // normalize then scale fixes the length at exactly 2*baseSpeed. The diagonal
                    // components alone would give a longer vector.
                    World.normalize(velocity);
                    World.scale(2 * baseSpeed, velocity);
                    dirIndex = 2;
                    engaged = true;
                    setState(13);
                    return;
                }
                if ((drawFlags & 1) != 0) {
                    if (controller == 1 && state == 118) {
                        return;
                    }
                    velocity[0] = World.mul(World.cos(45), topSpeeds[level][0]);
                    velocity[1] = World.mul(World.cos(45), topSpeeds[level][0]);
                } else {
                    velocity[0] = World.mul(World.cos(45), topSpeeds[level][1]);
                    velocity[1] = World.mul(World.cos(45), topSpeeds[level][1]);
                }
                pursueMode = 0;
            } else if (World.held(131328)) {
                if (controller == 1 && state == 118) {
                    return;
                }
                velocity[0] = (int) ((long) World.cos(315) * topSpeeds[level][2] >> 10);
                velocity[1] = (int) ((long) World.cos(-225) * topSpeeds[level][2] >> 10);
                pursueMode = 0;
            } else if (state == 0 && (!isOutside() || posClass == 4)) {
                setState(0);
                clearSteer();
            }
        }

        int velLen = World.length3(velocity[0], velocity[1], velocity[2]);

        // A dash that has decayed below baseSpeed ends on this tick.
        if (state == 13 && velLen < baseSpeed) {
            setState(0);
            engaged = false;
        }

        if (engaged && !colliding && state != 61) {
            World.scale(1024, velocity);
        } else if (!colliding && state != 61) {
            World.scale(1024, velocity);
        } else if (state == 61) {
            World.scale(1024, velocity);
        }

        // This rescales the vector so its length equals maxSpeed. For example, maxSpeed 6656 at
        // velLen 13312 gives (6656 << 20) / 13312 >> 10 = 512, which halves each component. The
        // long cast is needed because maxSpeed << 20 does not fit in an int.
        if (velLen > maxSpeed) {
            World.scale((int) (((long) maxSpeed << 20) / velLen >> 10), velocity);
        }
    }

    private void clampToBounds() {
        // clampX grows with |position[1]| and clampY with |position[0]|. Each wall therefore moves
        // inward the further the car is along the other axis.
        clampX = World.div(World.mul(World.abs(position[1]), 9216), 163840) * 4;
        clampY = World.div(World.mul(World.abs(position[0]), 9216), 163840) * 4;

        // This is the soft wall. Past 81920 - clampX/2 + 4608 (86528 when clampX is 0) the car is
        // pushed back. A dash aimed at the wall turns into a rebound (state 36), unless the rival
        // is in 11 or 12.
        if (position[0] > 81920 - clampX / 2 + 4608) {
            if (state == 13 && rival.state != 11 && rival.state != 12 && (dirIndex == 2 || dirIndex == 4 || dirIndex == 6)) {
                // lastPos records where the dash would have gone, and refreshPathing places the
                // marker there.
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (rival.posClass == 2 && rival.posClass == 5 && rival.posClass == 6 && rival.posClass == 9) {
                    velocity[1] = 0;
                    velocity[0] = -baseSpeed;
                } else {
                    steerToward(rival, 0, true);
                }
                setState(36);
            } else if (state == 0) {
                // A car at rest against the wall is pushed back 8192 and loses its sideways
                // velocity.
                velocity[0] -= 8192;
                velocity[1] = 0;
            } else {
                // At exactly 81920 the overshoot below would be 0 and the push would be 0. Nudging
                // the car out by 1024 guarantees a non-zero push back.
                if (position[0] == 81920) {
                    position[0] += 1024;
                }
                // State 88 divides the overshoot by 10240 instead of 71680. That makes the push
                // seven times as strong for the same distance past the wall.
                velocity[0] -= World.mul(state == 13 ? World.mulWide(16, 16384L) : 8192,
                        World.div(position[0] - 81920, state == 88 ? 10240 : 71680));
            }
        }

        if (position[0] < -81920 + clampX / 2 - 4608) {
            if (state == 13 && rival.state != 11 && rival.state != 12 && (dirIndex == 1 || dirIndex == 8 || dirIndex == 7)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (rival.posClass == 2 && rival.posClass == 5 && rival.posClass == 6 && rival.posClass == 9) {
                    velocity[1] = 0;
                    velocity[0] = baseSpeed;
                } else {
                    steerToward(rival, 0, true);
                }
                setState(36);
            } else if (state == 0) {
                velocity[0] += 8192;
                velocity[1] = 0;
            } else {
                if (-position[0] == 81920) {
                    position[0] -= 1024;
                }
                velocity[0] += World.mul(state == 13 ? World.mulWide(16, 16384L) : 8192,
                        World.div(-position[0] - 81920, state == 88 ? 10240 : 71680));
            }
        }

        if (position[1] > 81920 - clampY / 2 + 4608) {
            if (state == 13 && rival.state != 11 && rival.state != 12 && (dirIndex == 1 || dirIndex == 2 || dirIndex == 5)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (rival.posClass == 2 && rival.posClass == 5 && rival.posClass == 6 && rival.posClass == 9) {
                    velocity[1] = baseSpeed;
                    velocity[0] = 0;
                } else {
                    steerToward(rival, 0, true);
                }
                setState(36);
            } else if (state == 0) {
                velocity[1] -= 8192;
                velocity[0] = 0;
            } else {
                if (position[1] == 81920) {
                    position[1] += 1024;
                }
                velocity[1] -= World.mul(state == 13 ? World.mulWide(16, 16384L) : 8192,
                        World.div(position[1] - 81920, state == 88 ? 10240 : 71680));
            }
        }

        if (position[1] < -81920 + clampY / 2 - 4608) {
            if (state == 13 && rival.state != 11 && rival.state != 12 && (dirIndex == 8 || dirIndex == 4 || dirIndex == 9)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (rival.posClass == 2 && rival.posClass == 5 && rival.posClass == 6 && rival.posClass == 9) {
                    velocity[1] = -baseSpeed;
                    velocity[0] = 0;
                } else {
                    steerToward(rival, 0, true);
                }
                setState(36);
            } else if (state == 0) {
                velocity[1] += 8192;
                velocity[0] = 0;
            } else {
                if (-position[1] == 81920) {
                    position[1] -= 1024;
                }
                velocity[1] += World.mul(state == 13 ? World.mulWide(16, 16384L) : 8192,
                        World.div(-position[1] - 81920, state == 88 ? 10240 : 71680));
            }
        }
        // The previous marker is removed before a new one is placed, except that region 2 places
        // none.
        refreshPathing();
    }

    private void refreshPathing() {
        if (lastHandle != -1) {
            World.removeMarker(lastHandle);
            lastHandle = -1;
        }
        if (posClass != 2) {
            lastHandle = World.addMarker(lastPos);
        }
    }

    /**
     * Region classes: 4 when both axes are at least 61440, 3 when exactly one axis is at least
     * 71680, 1 when both are under 71680. The corner test runs first, so (65000, 72000) is region
     * 4.
     */
    private void updateRegion() {
        if (isPaused) {
            return;
        }
        if (state == 9) {
            posClass = 7;
        }
        nearEdge = false;
        if (World.abs(position[0]) >= 61440 && World.abs(position[1]) >= 61440) {
            posClass = 4;
        } else if (((World.abs(position[0]) >= 71680 ? 1 : 0) ^ (World.abs(position[1]) >= 71680 ? 1 : 0)) != 0) {
            posClass = 3;
        } else if (World.abs(position[0]) < 71680 && World.abs(position[1]) < 71680) {
            posClass = 1;
            if (World.abs(position[0]) < 51200 && World.abs(position[1]) < 51200) {
                // nearEdge is set only when both axes are under 51200.
                nearEdge = true;
            }
        } else {
            posClass = 0;
        }
        // Leaving region 3 removes the wall marker.
        if (posClass != 3 && lastHandle != -1) {
            World.removeMarker(lastHandle);
            lastHandle = -1;
        }
    }

    private boolean isOutside() {
        // A special car never counts as outside. Others count as outside once either axis reaches
        // 66560.
        if ((World.abs(position[0]) < 66560 && World.abs(position[1]) < 66560) || isSpecial) {
            return false;
        }
        return true;
    }

    public final boolean isInTransition() {
        if (state == 117 || state == 118 || state == 79 ||
                state == 1 || state == 2 || state == 98 ||
                state == 56 || state == 84 || state == 85 ||
                state == 86 || state == 18 || state == 100 ||
                state == 101 || state == 115 || state == 116) {
            return true;
        }
        return false;
    }

    private void updateRivalDistance() {
        distToRival = World.distance(rival.position, position);
    }

    public final boolean isLocked() {
        // These are the states in which the car is down or held. Other code checks them before
        // grabbing, striking or dashing.
        if ((state == 14 || state == 105 || state == 37 || state == 106 || state == 38 || state == 82 || state == 104)
                && (animId != 36 && animId != 36)) {
            return true;
        }
        return false;
    }

    public final boolean sameStatus() {
        if (isSpecial == rival.isSpecial) {
            return true;
        }
        return false;
    }

    /**
     * Bit 1 of drawFlags mirrors the sprite. A pending flip toggles it once and ends the call, so
     * no other rule overrides the toggle on that tick.
     */
    public final void updateFlags() {
        if (flipPending) {
            if ((drawFlags & 1) == 0) {
                drawFlags |= 1;
            } else {
                drawFlags &= ~1;
            }
            flipPending = false;
            return;
        }

        if (state == 8 || state == 72 || state == 55 || state == 54 || state == 90) {
            return;
        }

        if (state == 92 || rival.state == 92) {
            if (animId == 27) {
                if (facing == 1) {
                    drawFlags |= 1;
                    return;
                }
                drawFlags &= ~1;
            }
            return;
        }

        if (state == 14 || state == 105 || state == 106 || isInTransition() || state == 99 || state == 45
                || state == 91 || state == 104 || state == 21 || state == 93 || state == 94) {
            return;
        }

        if (state == 81 && pursueMode == 4 && engaged) {
            switch (dirIndex) {
                case 1:
                case 2:
                case 5:
                case 6:
                    drawFlags |= 1;
                    return;
                default:
                    drawFlags &= ~1;
                    return;
            }
        }
        if (animId != 4 && animId != 5) {
            if (state == 48 && animId == 6) {
                return;
            }
            if (World.knockedOutCar != null) {
                // During a knockout, the knocked-out car's bit follows the sign of lastDir[0], the
                // last screen step recorded by steerAlongPath.
                if (lastDir[0] >= 0) {
                    World.knockedOutCar.drawFlags |= 1;
                    return;
                }
                World.knockedOutCar.drawFlags &= ~1;
                return;
            }
            if (engaged) {
                return;
            }
            switch (state) {
                case 9:
                case 10:
                case 29:
                    if (flagLeft) {
                        drawFlags |= 1;
                        break;
                    }
                    drawFlags &= ~1;
                    break;
                case 13:
                case 36:
                case 61:
                case 76:
                    break;
                case 14:
                case 37:
                case 38:
                case 45:
                case 55:
                case 82:
                    if (flagLeft) {
                        drawFlags |= 1;
                        return;
                    }
                    drawFlags &= ~1;
                    return;
                case 54:
                    if (controller == 3) {
                        return;
                    }
                    if (facing == 0) {
                        drawFlags |= 1;
                        return;
                    }
                    drawFlags &= ~1;
                    return;
                case 117:
                    if (facing == 1) {
                        drawFlags |= 1;
                        rival.drawFlags |= 1;
                        return;
                    }
                    drawFlags &= ~1;
                    rival.drawFlags &= ~1;
                    return;
                case 118:
                    return;
                default:
                    // By default the car is mirrored when it is left of the rival on screen.
                    if (screenPos[0] < rival.screenPos[0]) {
                        drawFlags |= 1;
                        return;
                    }
                    drawFlags &= ~1;
                    return;
            }
            return;
        }
        switch (dirIndex) {
            case 1:
            case 4:
                if (facing == 0) {
                    drawFlags &= ~1;
                    break;
                }
                drawFlags |= 1;
                break;
            case 2:
            case 5:
            case 6:
                drawFlags |= 1;
                return;
            default:
                break;
        }
        drawFlags &= ~1;
    }

    final void reset() {
        isSpecial = false;
        pendingReset = false;
        waitStart = -1L;
        targetSlot = -1;
        nextSlot = -1;
        hitFlags = -1;
        timeoutTicks = 0;
        World.resultCode = -1;
        playerSide = -1;
        finishing = false;
        restPos[2] = 0;
        clearSteer();
        speed = 45056;
        topSpeedCap = 45056;
        // Sets every bit of dirtyFlags.
        World.dirtyFlags |= 0xffffffff;
        Director.removeFromLayer(2, this);
        Director.removeFromLayer(0, this);
        World.score = 0;
        // Moves the car to layer 1 from either of layers 0 and 2.
        Director.addToLayer(1, this);
        setState(0);
        if (controller == 1) {
            drawFlags |= 1;
            return;
        }
        if (controller == 2) {
            drawFlags &= ~1;
        }
    }

    /**
     * Player input for one tick. Dash follow-ups are handled first; everything after the state
     * check only applies in state 0.
     */
    public final void pollInput() {
        if (state == 0 && rival.state == 0 && !isSpecial && !rival.isSpecial) {
            World.updateCamera();
        }

        // A combo is forgotten 2000 ms after its last tap, since handleTap restarts stallStart.
        if (stallStart != 0L && System.currentTimeMillis() - stallStart > 2000L) {
            stallStart = 0L;
            pursueMode = 0;
            World.comboCount = 0;
        }

        if (mode != 36 && state == 13) {
            if (World.comboPressed(2048) && distToRival < 15360 && rival.state != 14) {
                clearSteer();
                rival.clearSteer();
                setState(115);
                World.throwStarted = true;
            } else {
                // From a dash, a press of 1 while the rival is nearEdge becomes animation 5 with a
                // 2048 lunge along dirIndex. Releasing 262176 with the rival at least 23552 away
                // gives animation 4 at 3072.
                if (World.pressed(1) && rival.nearEdge && !finishing) {
                    engaged = false;
                    setAnimation(5, false);
                    switch (dirIndex) {
                        case 2:
                            velocity[0] = (int) (World.cos(45) * 2048L >> 10);
                            velocity[1] = (int) (World.cos(45) * 2048L >> 10);
                            break;
                        case 5:
                            velocity[1] = 2048;
                            break;
                        case 6:
                            velocity[0] = 2048;
                            break;
                        case 7:
                            velocity[0] = -2048;
                            break;
                        case 8:
                            velocity[0] = (int) (World.cos(225) * 2048L >> 10);
                            velocity[1] = (int) (World.cos(-135) * 2048L >> 10);
                            break;
                        case 9:
                            velocity[1] = -2048;
                            break;
                        default:
                            break;
                    }
                    // The lunge goes to 41 only if the rival is within 23552 and the dash points
                    // toward the rival's side for this facing; otherwise it goes to 81.
                    if (!rival.isLocked() && distToRival <= 23552 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && facing == 1
                            || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && facing == 0)) {
                        setState(41);
                        return;
                    }
                    setState(81);
                    return;
                }
                if (World.released(262176) && distToRival >= 23552) {
                    setAnimation(4, false);
                    switch (dirIndex) {
                        case 2:
                            velocity[0] = (int) (World.cos(45) * 3072L >> 10);
                            velocity[1] = (int) (World.cos(45) * 3072L >> 10);
                            break;
                        case 5:
                            velocity[1] = 3072;
                            break;
                        case 6:
                            velocity[0] = 3072;
                            break;
                        case 7:
                            velocity[0] = -3072;
                            break;
                        case 8:
                            velocity[0] = (int) (World.cos(225) * 3072L >> 10);
                            velocity[1] = (int) (World.cos(-135) * 3072L >> 10);
                            break;
                        case 9:
                            velocity[1] = -3072;
                            break;
                        default:
                            break;
                    }
                    if (!rival.isLocked() && distToRival <= 23552) {
                        setState(41);
                    } else {
                        setState(81);
                    }
                    engaged = false;
                    return;
                }
            }
        }

        if (state != 0) {
            return;
        }

        // Every car that reaches this point in state 0 has its mode set to 10.
        mode = 10;

        if (screenPos[0] - rival.screenPos[0] > 0) {
            facing = 0;
        } else {
            facing = 1;
        }

        // With phaseA at 0 a grab is closing in: steerToward moves toward the rival and returns
        // true only inside 20480. The queued grab is dropped once the rival is no longer locked.
        if (phaseA == 0) {
            if (steerToward(rival, 20480, false) && rival.isLocked()) {
                phaseA = -1;
                World.grabTimer = 0;
                setState(54);
                return;
            }
            if (!rival.isLocked()) {
                phaseA = -1;
            }
        } else if (phaseB == 0) {
            // phaseB is a one-tick delay. State 90 fires on this tick if the rival is still
            // locked, and phaseB is cleared either way.
            if (rival.isLocked()) {
                World.grabTimer = 0;
                setState(90);
            }
            phaseB = -1;
            return;
        }

        if (World.held(1)) {
            if (rival.isLocked() && distToRival <= 51200 && !isSpecial) {
                clearSteer();
                if (rival.isLocked() && steerToward(rival, 20480, false)) {
                    World.grabTimer = 0;
                    setState(54);
                    return;
                }
                if (rival.isLocked()) {
                    // The rival is too far: the grab is queued for the following ticks.
                    phaseA = 0;
                    return;
                }
            }
        } else if (canOvertake() && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784)) && state != 13
                && System.currentTimeMillis() - lastHitAt > 0L) {
            if (!canOvertake()) {
                setState(83);
                return;
            }
            if (!rival.isLocked()) {
                World.resetInput();
                setState(92);
                return;
            }
        } else {
            if (World.pressed(262176) && state != 13 && System.currentTimeMillis() - lastHitAt > 0L && rival.isLocked()
                    && distToRival < 22528 && rival.state != 105 && rival.state != 106) {
                phaseB = 0;
                return;
            }
            if (World.released(262176) && state != 13 && System.currentTimeMillis() - lastHitAt > 0L && rival.isLocked()) {
                switch (posClass) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        if (distToRival <= 22528 && rival.state != 105 && rival.state != 106) {
                            setState(90);
                            break;
                        }
                        setState(81);
                        break;
                    default:
                        break;
                }
                return;
            }
            if ((World.pressed(262176) || World.buffered(262176)) && state != 13 && System.currentTimeMillis() - lastHitAt > 0L
                    && !rival.isLocked() && rival.animId != 4 && rival.animId != 5) {
                // sideHit records which input began the strike (0, 1 or 2). handleTap and the
                // state 41 animations branch on it.
                sideHit = 0;
                switch (posClass) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        // Goes to 41 when the rival is within 23552. It also goes to 41 within
                        // 35328 while a combo is running (pursueMode above 1) or the rival is
                        // dashing. Otherwise 81.
                        if ((pursueMode <= 1 && rival.state != 13 || distToRival > 35328) && distToRival > 23552) {
                            setState(81);
                            break;
                        }
                        setState(41);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (((World.pressed(8) || World.buffered(8)) && facing == 1 || (World.pressed(2) || World.buffered(2)) && facing == 0)
                    && rival.animId != 4 && rival.animId != 5) {
                sideHit = 1;
                if (rival.state == 14) {
                    setState(81);
                    return;
                }
                switch (posClass) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        if ((pursueMode <= 1 && rival.state != 13 || distToRival > 35328) && distToRival > 23552) {
                            setState(81);
                            break;
                        }
                        setState(41);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (((World.pressed(512) || World.buffered(512)) && facing == 1 || (World.pressed(128) || World.buffered(128)) && facing == 0)
                    && rival.animId != 4 && rival.animId != 5) {
                sideHit = 2;
                if (rival.state == 14) {
                    setState(81);
                    return;
                }
                switch (posClass) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        if ((pursueMode <= 1 && rival.state != 13 || distToRival > 35328) && distToRival > 23552) {
                            setState(81);
                            break;
                        }
                        setState(41);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (World.pressed(2048)) {
                clearSteer();
                setState(53);
                return;
            }
            // In a corner with the rival down or beyond 23552, this input starts state 8.
            // Elsewhere it starts the block (state 89).
            if (World.pressed(1024)) {
                if (posClass == 4 && (rival.state == 14 || distToRival > 23552)) {
                    if (rival.state != 8 && rival.state != 9) {
                        clearSteer();
                        setState(8);
                        return;
                    }
                } else if (state != 13) {
                    setState(89);
                    clearSteer();
                    return;
                }
            } else {
                if (World.pressed(2) && facing == 1 || World.pressed(8) && facing == 0) {
                    // pursueMode 7 and 8 force finisher animations 20 and 24 in handleTap and in
                    // setState(41).
                    pursueMode = 7;
                    if (!rival.isLocked() && distToRival <= 23552) {
                        setState(41);
                        return;
                    }
                    setState(81);
                    return;
                }
                if (World.pressed(128) && facing == 1 || World.pressed(512) && facing == 0) {
                    pursueMode = 8;
                    if (!rival.isLocked() && distToRival <= 23552) {
                        setState(41);
                        return;
                    }
                    setState(81);
                }
            }
        }
    }

    /**
     * True when the rival is in reach and not behind this car for its facing. Reach is 18432, or
     * 23552 while the rival is in 109, 97 or 120. The rival dashing, striking, down or in 87, 88
     * or 114 always gives false.
     */
    public final boolean canOvertake() {
        if (rival.state != 114 && rival.state != 41 && rival.state != 13 && rival.state != 88 && rival.state != 87 && rival.state != 14) {
            if (distToRival > 18432) {
                if (!((rival.state == 109 || rival.state == 97 || rival.state == 120) && distToRival <= 23552)) {
                    return false;
                }
            }
            int dxRel = screenPos[0] - rival.screenPos[0];
            int dyRel = screenPos[1] - rival.screenPos[1];

            // dxRel and dyRel are this car minus the rival on screen. For facing 1 the result is
            // true when both are at most 0, or when the negative one outweighs the positive one.
            // For example, (-10, 5) is true and (-3, 5) is false. Facing 0 is the mirror image.
            if (facing == 1) {
                if (dxRel > 0 || dyRel > 0) {
                    if (dxRel < 0) {
                        if (-dxRel > dyRel) {
                            return true;
                        }
                    } else if (dyRel < 0 && -dyRel > dxRel) {
                        return true;
                    }
                } else {
                    return true;
                }
            } else if (facing == 0) {
                if (dxRel < 0 || dyRel < 0) {
                    if (dxRel > 0) {
                        if (dxRel > -dyRel) {
                            return true;
                        }
                    } else if (dyRel > 0 && dyRel > -dxRel) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the player car scores.
     */
    public final void addProgress(int amount) {
        if (controller == 1) {
            World.score += amount;
        }
    }

    /**
     * Advances the combo. pursueMode 0 plays 18 (22 if sideHit is 2), and 1 plays 22 (18 if
     * sideHit is 1). From 2, or when 7 or 8 forces it, the finisher 20 or 24 plays and the combo
     * resets. Each tap sets a 45-degree push of 256 and restarts the 2000 ms window.
     */
    public final void handleTap() {
        if (pursueMode >= 2 || pursueMode == 7 || pursueMode == 8) {
            if (pursueMode == 7) {
                setAnimation(20, false);
            } else if (pursueMode == 8) {
                setAnimation(24, false);
            } else {
                switch (sideHit) {
                    case 0:
                        if (World.random(100) < 50) {
                            setAnimation(20, false);
                        } else {
                            setAnimation(24, false);
                        }
                        break;
                    case 1:
                        setAnimation(20, false);
                        break;
                    case 2:
                        setAnimation(24, false);
                        break;
                    default:
                        break;
                }
            }
            pursueMode = 0;
            sideHit = -1;
            setVelocityPolar(45, 256);
            World.resetInput();
            return;
        }
        if (pursueMode == 1) {
            pursueMode++;
            if (sideHit == 1) {
                setAnimation(18, false);
            } else {
                setAnimation(22, false);
            }
            setVelocityPolar(45, 256);
            stallStart = System.currentTimeMillis();
            return;
        }
        pursueMode++;
        if (sideHit == 2) {
            setAnimation(22, false);
        } else {
            setAnimation(18, false);
        }
        setVelocityPolar(45, 256);
        stallStart = System.currentTimeMillis();
    }

    /**
     * cos(90 - angle) is sin(angle), and facing 0 negates both components. Angle 45 with power 256
     * gives about 181 on each axis.
     */
    public final void setVelocityPolar(int angle, int power) {
        if (facing == 0) {
            velocity[0] = (int) ((long) World.cos(angle) * -power >> 10);
            velocity[1] = (int) ((long) World.cos(90 - angle) * -power >> 10);
        } else {
            velocity[0] = (int) ((long) World.cos(angle) * power >> 10);
            velocity[1] = (int) ((long) World.cos(90 - angle) * power >> 10);
        }
    }

    /**
     * Bits: 16 for x >= 40960, 32 for x <= -40960, 1 for y >= 40960, 2 for y <= -40960. Masks 17
     * and 34 are the (+,+) and (-,-) corners; 18 and 33 are the (+,-) and (-,+) corners.
     */
    public final void computeEdgeFlags() {
        edgeMask = 0;

        if (position[0] >= 40960) {
            edgeMask |= 16;
        } else if (position[0] <= -40960) {
            edgeMask |= 32;
        }

        if (position[1] >= 40960) {
            edgeMask |= 1;
        } else if (position[1] <= -40960) {
            edgeMask |= 2;
        }
    }

    /**
     * laneA always ends as 0 or 1, matching laneTable's two rows. laneB, the slot the pick may not
     * equal, ends as 1 or 2. Near a wall the pair depends on facing.
     */
    public final void chooseLane() {
        computeEdgeFlags();

        if (edgeMask == 33 || edgeMask == 18) {
            laneA = 0;
            laneB = 2;
        } else if (edgeMask == 17) {
            if (facing == 0) {
                laneA = 1;
                laneB = 2;
            } else {
                laneA = 0;
                laneB = 1;
            }
        } else if (edgeMask == 34) {
            if (facing == 0) {
                laneA = 0;
                laneB = 1;
            } else {
                laneA = 1;
                laneB = 2;
            }
        } else if (edgeMask == 1 || edgeMask == 16) {
            if (facing == 0) {
                laneA = 1;
                laneB = 2;
            } else {
                laneA = 0;
                laneB = 1;
            }
        } else if (edgeMask == 2 || edgeMask == 32) {
            if (facing == 0) {
                laneA = 0;
                laneB = 1;
            } else {
                laneA = 1;
                laneB = 2;
            }
        } else {
            laneA = World.random(2);
            // laneB is 2 when laneA is 0, and 1 otherwise.
            laneB = laneA == 0 ? 2 : 1;
        }
    }

    /**
     * Sets only laneB. When no wall is near, nothing is excluded (-1).
     */
    public final void chooseLaneTight() {
        computeEdgeFlags();

        if (edgeMask == 33 || edgeMask == 18) {
            laneB = 1;
        } else if (edgeMask == 17) {
            if (facing == 0) {
                laneB = 2;
            } else {
                laneB = 1;
            }
        } else if (edgeMask == 34) {
            if (facing == 0)
                laneB = 1;
            else
                laneB = 2;
        } else if (edgeMask == 1 || edgeMask == 16) {
            if (facing == 0) {
                laneB = 2;
            } else {
                laneB = 1;
            }
        } else if (edgeMask == 2 || edgeMask == 32) {
            if (facing == 0) {
                laneB = 1;
            } else {
                laneB = 2;
            }
        } else {
            laneB = -1;
        }
    }

    /**
     * Records prevState and runs the entry actions of newState. Some entries chain into another
     * setState (47 into 14, 119 into 79), so prevState then holds the intermediate state.
     */
    public final void setState(int newState) {
        // Any positive state except 13 restarts World's idle timer, unless the car is paused.
        if (newState > 0 && newState != 13 && !isPaused) {
            World.resetIdleTimer();
        }
        // pursueMode, the combo count, survives only entry into 0, 41, 81 and 109.
        if (newState != 0 && newState != 41 && newState != 81 && newState != 109) {
            pursueMode = 0;
        }
        prevState = state;
        state = newState;
        switch (newState) {
            case 0:
                animEnd = 0L;
                World.cameraX = 0;
                World.cameraY = 0;
                attackPending = false;
                setAnimation(0, true);
                if (controller == 2 && prevState != 88 && prevState != 87 && mode != 40 && mode != 9 && mode != 31) {
                    mode = 10;
                    return;
                }
                break;
            case 1:
            case 2:
                clearSteer();
                rival.clearSteer();
                lastTime = -1L;
                if (newState == 2) {
                    if (screenPos[0] - rival.screenPos[0] > 0) {
                        facing = 0;
                    } else {
                        facing = 1;
                    }
                }
                // Pre-lock positions are saved on the first lock, or when the cars differ on both
                // axes. The rival is then moved onto this car. Entering 1 re-arms firstRun so the
                // next lock saves again.
                if (firstRun || rival.position[0] != position[0] && rival.position[1] != position[1]) {
                    restPos[0] = position[0];
                    restPos[1] = position[1];
                    restPos[2] = position[2];
                    rival.restPos[0] = rival.position[0];
                    rival.restPos[1] = rival.position[1];
                    rival.restPos[2] = rival.position[2];
                    rival.moveTo(position);
                    firstRun = false;
                }
                if (newState == 1) {
                    firstRun = true;
                }
                drawBehind = false;
                rival.drawBehind = true;
                aiAlert = true;
                if (laneA != -1) {
                    setAnimation(laneTable[laneA][2], true);
                } else if (newState == 2) {
                    rival.drawFlags &= ~1;
                    drawFlags &= ~1;
                    if (facing == 1) {
                        rival.drawFlags |= 1;
                        drawFlags |= 1;
                    }
                    chooseLaneTight();
                    setAnimation(54, true);
                    Director.setFocus(this);
                }
                // The rival is put under the lock (56) in AI mode 20.
                rival.mode = 20;
                rival.setState(56);
                clearSteer();
                rival.clearSteer();
                addProgress(200);
                // Starts the 5000 ms clock that checkStall reads.
                World.lockStartTime = System.currentTimeMillis();
                return;
            case 8:
                // Corner entry snaps to (±79872, ±79872) by quadrant and chooses among animations
                // 88 to 90. States 9 and 72 do the same at their own offsets (72 uses 75776).
                if (position[0] > 0 && position[1] < 0) {
                    drawFlags &= ~1;
                    setAnimation(89, false);
                    setPosition(79872, -79872, position[2]);
                } else if (position[0] < 0 && position[1] > 0) {
                    drawFlags &= ~1;
                    setAnimation(90, false);
                    setPosition(-79872, 79872, position[2]);
                } else {
                    setAnimation(88, false);
                    if (position[0] < 0) {
                        flagLeft = true;
                        drawFlags |= 1;
                        setPosition(-79872, -79872, position[2]);
                    } else {
                        flagLeft = false;
                        drawFlags &= ~1;
                        setPosition(79872, 79872, position[2]);
                    }
                }
                clearSteer();
                return;
            case 9:
                if (position[0] > 0 && position[1] < 0) {
                    setAnimation(92, true);
                    setPosition(79872, -79872, position[2]);
                    return;
                }
                if (position[0] < 0 && position[1] > 0) {
                    setAnimation(93, true);
                    setPosition(-79872, 79872, position[2]);
                    return;
                }
                setAnimation(91, true);
                if (position[0] < 0) {
                    setPosition(-79872, -79872, position[2]);
                    return;
                }
                setPosition(79872, 79872, position[2]);
                return;
            case 10:
                if (rival.position[1] - position[1] > 0 && rival.position[0] - position[0] < 0) {
                    setAnimation(95, false);
                } else if (rival.position[1] - position[1] < 0 && rival.position[0] - position[0] > 0) {
                    setAnimation(96, false);
                } else {
                    setAnimation(94, false);
                }
                engaged = false;
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                setAnimation(3, true);
                switch (dirIndex) {
                    case 1:
                    case 4:
                        if (screenPos[0] < 0) {
                            drawFlags |= 1;
                            break;
                        }
                        drawFlags &= ~1;
                        break;
                    case 2:
                        drawFlags |= 1;
                        break;
                    case 5:
                        drawFlags |= 1;
                        break;
                    case 6:
                        drawFlags |= 1;
                        break;
                    case 7:
                        drawFlags &= ~1;
                        break;
                    case 8:
                        drawFlags &= ~1;
                        break;
                    case 9:
                        drawFlags &= ~1;
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                clearSteer();
                if (speedLevel == 0) {
                    speedLevel = 3;
                }
                // Down time is delayTable[speedBucket(speed)][speedLevel] ms. At speed 30000
                // (bucket 0) with speedLevel 3 that is 4000 ms; at 5000 (bucket 2) it is 5600.
                // speedLevel 0 is treated as 3.
                animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][speedLevel];
                grabbed = false;
                if (controller == 2) {
                    mode = 21;
                    return;
                }
                // A negative timeoutTicks, meaning a get-up already earned, is cleared by a fresh
                // knockdown.
                if (controller == 1 && timeoutTicks < 0) {
                    timeoutTicks = 0;
                    return;
                }
                break;
            case 15:
                return;
            case 17:
                return;
            case 19:
                if (controller == 1) {
                    switch (dirIndex) {
                        case 2:
                        case 5:
                        case 6:
                            setAnimation(14, false);
                            break;
                        case 7:
                        case 8:
                        case 9:
                            setAnimation(14, false);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 20:
                clearSteer();
                if (controller == 2) {
                    mode = 20;
                }
                setAnimation(15, false);
                return;
            case 36:
                finishing = false;
                clearSteer();
                switch (dirIndex) {
                    case 1:
                    case 7:
                        setAnimation(13, false);
                        drawFlags &= ~1;
                        break;
                    case 2:
                        setAnimation(11, false);
                        drawFlags |= 1;
                        break;
                    case 4:
                    case 6:
                        setAnimation(12, false);
                        drawFlags &= ~1;
                        break;
                    case 5:
                        setAnimation(13, false);
                        drawFlags |= 1;
                        break;
                    case 8:
                        setAnimation(11, false);
                        drawFlags &= ~1;
                        break;
                    case 9:
                        setAnimation(12, false);
                        drawFlags |= 1;
                        break;
                    default:
                        break;
                }
                return;
            case 37:
                return;
            case 38:
                return;
            case 39:
                return;
            case 41:
                clearSteer();
                if (controller == 2 && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784)) && rival.state != 97
                        && rival.state != 120 && rival.state != 48) {
                    rival.setState(89);
                    rival.clearSteer();
                }
                // Hits only connect between two special cars or two normal ones.
                if (rival.state != 88 && rival.state != 87 && sameStatus()) {
                    // An AI rival may block instead of taking the hit. The chance is
                    // spinTable3[stageIndex] in game modes 1 and 2, and spinTable3[difficulty + 7]
                    // otherwise: 10, 30 or 50 for difficulty 0, 1, 2.
                    if (rival.controller == 2 && rival.mode != 36 && rival.state != 41 && rival.mode != 12 && rival.state != 97
                            && rival.state != 120 && rival.state != 48 && (World.gameMode == 2 || World.gameMode == 1)
                            && spinTable3[World.stageIndex] > World.random(100)) {
                        rival.setState(89);
                        setState(81);
                        rival.mode = 33;
                        pushAway(rival, 512);
                        return;
                    }
                    if (rival.controller == 2 && rival.mode != 36 && rival.state != 41 && rival.mode != 12 && rival.state != 97
                            && rival.state != 120 && rival.state != 48 && World.gameMode != 2 && World.gameMode != 1
                            && spinTable3[World.difficulty + 7] > World.random(100)) {
                        rival.setState(89);
                        setState(81);
                        rival.mode = 33;
                        pushAway(rival, 512);
                        return;
                    }
                    // Dash strikes (animation 4 or 5) push the rival 3072 or 2048 and score
                    // without advancing the combo.
                    if (animId == 4) {
                        clearSteer();
                        rival.clearSteer();
                        pushAway(rival, 3072);
                        addProgress(50);
                        return;
                    }
                    if (animId == 5) {
                        clearSteer();
                        rival.clearSteer();
                        pushAway(rival, 2048);
                        addProgress(50);
                        return;
                    }
                    addProgress(50);
                    if (pursueMode < 1) {
                        if (sideHit == 2) {
                            setAnimation(22, false);
                        } else {
                            setAnimation(18, false);
                        }
                        pursueMode++;
                        pushAway(rival, 512);
                        return;
                    }
                    if (pursueMode == 1) {
                        if (sideHit == 1) {
                            setAnimation(18, false);
                        } else {
                            setAnimation(22, false);
                        }
                        pursueMode++;
                        pushAway(rival, 512);
                        return;
                    }
                    if (pursueMode == 2) {
                        pursueMode = 0;
                        switch (sideHit) {
                            case 0:
                                if (World.random(100) < 50) {
                                    setAnimation(20, false);
                                    break;
                                }
                                setAnimation(24, false);
                                break;
                            case 1:
                                setAnimation(20, false);
                                break;
                            case 2:
                                setAnimation(24, false);
                                break;
                            default:
                                break;
                        }
                        pushAway(rival, 512);
                        mode = 26;
                        // counters[3] counts finishers. counters[4], [0], [1] and [5] are raised
                        // by dash hits, state 90, moves started in 84 and grabs in 54.
                        counters[3]++;
                        World.resetInput();
                        return;
                    }
                    if (pursueMode == 3) {
                        pursueMode = 0;
                        setAnimation(18, false);
                        if (position[0] > position[1] && rival.isOutside()) {
                            setState(95);
                            return;
                        }
                        rival.clearSteer();
                        return;
                    }
                    if (pursueMode == 4) {
                        pursueMode = 0;
                        return;
                    }
                    if (pursueMode == 5) {
                        pursueMode = 0;
                        setAnimation(18, false);
                        return;
                    }
                    if (pursueMode == 6) {
                        pursueMode = 0;
                        setAnimation(22, false);
                        return;
                    }
                    if (pursueMode == 7) {
                        sideHit = -1;
                        pursueMode = 0;
                        setAnimation(20, false);
                        return;
                    }
                    if (pursueMode == 8) {
                        sideHit = -1;
                        pursueMode = 0;
                        setAnimation(24, false);
                        return;
                    }
                    break;
                }
                setState(81);
                pushAway(rival, 512);
                return;
            case 45:
                setAnimation(35, false);
                // The car starts 112640 above the rival; applyInputForces brings it down.
                setPosition(rival.position[0], rival.position[1], rival.position[2] + 112640);
                return;
            case 46:
                setAnimation(38, false);
                mode = 20;
                applyDamage(gripTable[rival.level][6]);
                return;
            case 47:
                setAnimation(37, false);
                applyDamage(gripTable[rival.level][6]);
                setState(14);
                return;
            case 48:
                if (lockedOut) {
                    setState(89);
                    lockedOut = false;
                    rival.setState(81);
                    mode = 33;
                    World.endRound();
                    return;
                }
                if (animId == 38) {
                    return;
                }
                if (rival.animId == 4) {
                    if (rival.controller == 1) {
                        World.throwStarted = true;
                    }
                    rival.clearSteer();
                    setAnimation(38, false);
                } else if (rival.animId == 5) {
                    if (rival.controller == 1) {
                        World.throwStarted = true;
                    }
                    if (rival.animId == 5) {
                        setAnimation(6, false);
                    }
                    switch (rival.dirIndex) {
                        case 2:
                        case 5:
                        case 6:
                            drawFlags |= 1;
                            break;
                        default:
                            drawFlags &= ~1;
                            break;
                    }
                    rival.clearSteer();
                    moveTo(rival.position);
                } else if (rival.animId == 20) {
                    setAnimation(21, false);
                } else if (rival.animId == 24) {
                    setAnimation(25, false);
                } else if (rival.animId == 18) {
                    setAnimation(19, false);
                } else {
                    setAnimation(23, false);
                }
                if (controller == 2) {
                    cooldown = 999;
                    mode = 20;
                }
                // A second hit arriving straight from a 120 wait ends the stun at once and sets
                // lockedOut. The next entry into 48 then becomes a block and ends the round.
                if (passing && prevState == 120) {
                    animEnd = System.currentTimeMillis();
                    passing = false;
                    lockedOut = true;
                } else if (animId == 21) {
                    passing = true;
                    if (rival.sideHit == 0) {
                        // animCodes[1] entries are 1-based columns: [14] and [16] are 4, so this
                        // reads column 3. [9] and [10] are 2, and [7] is 1.
                        animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][14] - 1];
                    } else if (rival.sideHit == 1) {
                        animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][16] - 1];
                    } else {
                        animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][9] - 1];
                    }
                } else if (animId == 25) {
                    passing = true;
                    if (rival.sideHit == 0) {
                        animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][15] - 1];
                    } else if (rival.sideHit == 1) {
                        animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][17] - 1];
                    } else {
                        animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][10] - 1];
                    }
                } else if (speed >> 10 > World.random(100)) {
                    animEnd = System.currentTimeMillis();
                } else {
                    animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][7] - 1];
                }
                if (animId == 38) {
                    setVelocityPolar(225, 1024);
                    rival.setVelocityPolar(45, 1024);
                    return;
                }
                if (animId == 21) {
                    setVelocityPolar(225, 1536);
                    return;
                }
                setVelocityPolar(225, 307);
                return;
            case 53:
                addProgress(25);
                clearSteer();
                if (controller == 2 && isPaused) {
                    startSequence(87, 1);
                    return;
                }
                startSequence(87, 1);
                return;
            case 54:
                World.grabStage = 0;
                addProgress(100);
                engaged = false;
                if (rival.animId == 35) {
                    setAnimation(42, false);
                } else if (animId != 42 && animId != 45) {
                    setAnimation(42, false);
                }
                drawFlags = rival.drawFlags;
                moveTo(rival.position);
                Director.setFocus(this);
                drawBehind = false;
                rival.drawBehind = true;
                if (rival.state != 82) {
                    rival.setState(55);
                } else if (rival.animId == 35) {
                    rival.setAnimation(43, false);
                }
                clearSteer();
                rival.clearSteer();
                counters[5]++;
                return;
            case 55:
                engaged = false;
                if (controller != 1) {
                    mode = 20;
                }
                if (animId == 35) {
                    setAnimation(43, false);
                    return;
                }
                if (animId != 43 && animId != 46) {
                    setAnimation(43, false);
                    return;
                }
                break;
            case 56:
                clearSteer();
                if (rival.facing == 1) {
                    facing = 0;
                } else {
                    facing = 1;
                }
                passing = false;
                if (laneA != -1) {
                    setAnimation(laneTable[laneA][3], true);
                    return;
                }
                break;
            case 59:
                flagLeft = true;
                return;
            case 60:
                return;
            case 72:
                if (position[0] > 0 && position[1] < 0) {
                    setAnimation(98, false);
                    setPosition(75776, -75776, position[2]);
                    return;
                }
                if (position[0] < 0 && position[1] > 0) {
                    setAnimation(99, false);
                    setPosition(-75776, 75776, position[2]);
                    return;
                }
                setAnimation(97, false);
                if (position[0] < 0) {
                    drawFlags |= 1;
                    setPosition(-75776, -75776, position[2]);
                    return;
                }
                drawFlags &= ~1;
                setPosition(75776, 75776, position[2]);
                return;
            case 74:
                if (animId == 45) {
                    setAnimation(39, false);
                    rival.setAnimation(40, false);
                    return;
                }
                break;
            case 75:
                if (prevState == 88) {
                    clearSteer();
                    World.cameraX = 0;
                    World.cameraY = 0;
                    position[0] += restPos[0];
                    position[1] += restPos[1];
                    position[2] = isSpecial ? -81920 : 0;
                }
                Director.clearFocus();
                setAnimation(87, false);
                if (!isSpecial) {
                    World.knockedOutCar = this;
                }
                World.knockoutTimer = 0;
                // The +1 keeps the divisor non-zero at speed 0. At speed 45055 the quotient is 1
                // and 1000 points are added; at 22527 it is 2, giving 500. At speed 0 the quotient
                // is 45056, giving 0 points. Above 45055 the quotient is 0 and the award is
                // skipped.
                if (45056 / (speed + 1) > 0) {
                    addProgress(1000 / (45056 / (speed + 1)));
                    return;
                }
                break;
            case 76:
                if (!rival.isSpecial) {
                    World.knockedOutCar = rival;
                }
                if (animId != 43 && animId != 46) {
                    if (World.isRingOut()) {
                        if ((hitFlags & 4) != 0) {
                            setAnimation(37, false);
                        }
                    } else {
                        setAnimation(0, true);
                        if (controller == 2) {
                            mode = 20;
                        }
                    }
                } else {
                    setAnimation(35, true);
                }
                if (45056 / (speed + 1) > 0) {
                    addProgress(1000 / (45056 / (speed + 1)));
                    return;
                }
                break;
            case 79:
                pursueMode = 0;
                if (controller == 2) {
                    clearSteer();
                    rival.clearSteer();
                    lastTime = -1L;
                    rival.drawFlags &= ~1;
                    drawFlags &= ~1;
                    if (facing == 1) {
                        rival.drawFlags |= 1;
                        drawFlags |= 1;
                    }
                    if (rival.position[0] != position[0] && rival.position[1] != position[1]) {
                        restPos[0] = position[0];
                        restPos[1] = position[1];
                        restPos[2] = position[2];
                        rival.restPos[0] = rival.position[0];
                        rival.restPos[1] = rival.position[1];
                        rival.restPos[2] = rival.position[2];
                        rival.moveTo(position);
                    }
                    drawBehind = false;
                    rival.drawBehind = true;
                    aiAlert = true;
                    if (rival.state != 92 && rival.state != 79) {
                        if (laneA == -1) {
                            chooseLane();
                        }
                    } else {
                        laneA = -1;
                        chooseLaneTight();
                    }
                    if (laneA != -1) {
                        if (animId != laneTable[laneA][2] && animId != laneTable[laneA][4]) {
                            setAnimation(laneTable[laneA][0], false);
                            rival.setAnimation(laneTable[laneA][1], false);
                        }
                    } else {
                        setAnimation(54, true);
                        rival.setAnimation(55, true);
                    }
                }
                return;
            case 81:
                if (animId == 4) {
                    return;
                }
                if (animId == 5) {
                    return;
                }
                clearSteer();
                handleTap();
                return;
            case 82:
                if (controller == 2) {
                    mode = 20;
                }
                if (World.activeEffect() == -1) {
                    World.setEffect(10, false);
                    return;
                }
                break;
            case 83:
                clearSteer();
                setAnimation(27, false);
                return;
            case 84:
                World.cameraX = 0;
                if ((drawFlags & 1) != 0) {
                    // Layout of a moveData record: +0 attacker animation, +1 victim animation, +2
                    // damage (read in state 100), +4 camera shift (>> 10 here), +6 hit flags.
                    // +8/+12 are the attacker's screen offset, +9/+13 the victim's, +10 the
                    // trigger frame and +11 the sound. targetSlot must be a valid slot on entry.
                    World.cameraX = World.moveData[World.moveOffsets[targetSlot] + 4] >> 10;
                } else {
                    World.cameraX = -World.moveData[World.moveOffsets[targetSlot] + 4] >> 10;
                }
                // 0x8000 moves pass through states 100/101 first. This branch returns before
                // targetSlot is copied into nextSlot, so callers must set nextSlot before entering
                // 84.
                if ((World.moveData[World.moveOffsets[targetSlot] + 6] & 0x8000) != 0) {
                    setState(100);
                    rival.setState(101);
                    if (facing == 0) {
                        World.cameraX = -50;
                        return;
                    }
                    World.cameraX = 50;
                    return;
                }
                setAnimation(World.moveData[World.moveOffsets[targetSlot] + 0], false);
                // For slots 15 and 21 to 25 the camera is released, and the rival copies this
                // car's mirror bit instead of toggling with it.
                if (targetSlot != 15 && targetSlot != 21 && targetSlot != 22 && targetSlot != 23 && targetSlot != 24 && targetSlot != 25) {
                    Director.setFocus(this);
                } else {
                    Director.clearFocus();
                }
                if (!World.replayMode) {
                    counters[1]++;
                }
                rival.setAnimation(World.moveData[World.moveOffsets[targetSlot] + 1], false);
                speedLevel = lookupTurn(World.moveData[World.moveOffsets[targetSlot] + 0]);
                // Flags read later: 2 drives the car toward the centre at 8192 for 100 ticks
                // (state 61). 0x10 and 0x20 end in animation 36, 0x400 flips on exit, and 0x1000
                // plays the sound. On the victim, 0x10000, 0x40 and 0x80 play 37, 0x200 flips,
                // 0x2000 makes it special, and 0x800 skips the landing offset.
                hitFlags = World.moveData[World.moveOffsets[targetSlot] + 6];
                rival.setState(85);
                if (targetSlot != 15 && targetSlot != 21 && targetSlot != 22 && targetSlot != 23 && targetSlot != 24 && targetSlot != 25) {
                    if ((hitFlags & 0x100) != 0) {
                        drawFlags ^= 1;
                        rival.drawFlags ^= 1;
                    }
                } else {
                    if ((hitFlags & 0x100) != 0) {
                        drawFlags ^= 1;
                    }
                    if ((drawFlags & 1) == 0) {
                        rival.drawFlags &= ~1;
                    } else {
                        rival.drawFlags |= 1;
                    }
                }
                if ((hitFlags & 8) != 0 && controller == 1) {
                    System.currentTimeMillis();
                }
                if (targetSlot != -1) {
                    nextSlot = targetSlot;
                    targetSlot = -1;
                    return;
                }
                break;
            case 85:
                anchorPos[0] = position[0];
                anchorPos[1] = position[1];
                return;
            case 89:
                clearSteer();
                if (animId == 38) {
                    return;
                }
                if (animId != 29) {
                    setAnimation(29, true);
                }
                if (controller == 2) {
                    stepCounter = 0;
                    mode = 33;
                    return;
                }
                break;
            case 90:
                clearSteer();
                position[0] = rival.position[0] + 1;
                position[1] = rival.position[1] - 1;
                rival.setState(91);
                setAnimation(30, false);
                addProgress(50);
                counters[0]++;
                return;
            case 91:
                setAnimation(31, false);
                if (controller == 2) {
                    mode = 20;
                }
                pendingReset = true;
                attackPending = true;
                return;
            case 92:
                laneA = -1;
                clearSteer();
                rival.clearSteer();
                if (distToRival <= 18432 && canOvertake()) {
                    if (screenPos[1] != rival.screenPos[1]) {
                        int dist = (rival.screenPos[1] - screenPos[1]) * 3 / 4;
                        position[0] += World.mulWide(dist, (long) (dist * 1024));
                        position[1] -= World.mulWide(dist, (long) (dist * 1024));
                        rival.position[0] -= World.mulWide(dist, (long) (dist * 1024));
                        rival.position[1] += World.mulWide(dist, (long) (dist * 1024));
                    }
                    setAnimation(27, false);
                    return;
                }
                break;
            case 93:
                World.throwEnded = true;
                nextSlot = 7;
                setAnimation(World.moveData[28], false);
                return;
            case 94:
                setAnimation(World.moveData[29], false);
                applyDamage(World.moveData[30]);
                return;
            case 98:
                Director.clearFocus();
                waitStart = -1L;
                World.choiceVisible = false;
                World.throwEnded = true;
                setAnimation(28, false);
                if (position[0] == rival.position[0] && position[1] == rival.position[1]) {
                    position[0] = restPos[0];
                    position[1] = restPos[1];
                    position[2] = restPos[2];
                    return;
                }
                break;
            case 99:
                setAnimation(28, false);
                if (position[0] == rival.position[0] && position[1] == rival.position[1]) {
                    position[0] = restPos[0];
                    position[1] = restPos[1];
                    position[2] = restPos[2];
                }
                if (facing == 0) {
                    drawFlags &= ~1;
                    return;
                }
                drawFlags |= 1;
                return;
            case 100:
                setAnimation(54, false);
                return;
            case 101:
                setAnimation(55, false);
                return;
            case 105:
            case 106:
                setAnimation(33, false);
                break;
            case 115:
                setAnimation(8, false);
                rival.setAnimation(9, false);
                switch (dirIndex) {
                    case 2:
                        if (facing == 1) {
                            drawFlags &= ~1;
                        } else {
                            drawFlags |= 1;
                        }
                        World.cameraX = 50;
                        break;
                    case 5:
                        drawFlags &= ~1;
                        World.cameraX = 50;
                        break;
                    case 6:
                        drawFlags &= ~1;
                        World.cameraX = 50;
                        break;
                    case 7:
                        drawFlags |= 1;
                        World.cameraX = -50;
                        break;
                    case 8:
                        if (facing == 1) {
                            drawFlags &= ~1;
                        } else {
                            drawFlags |= 1;
                        }
                        World.cameraX = -50;
                        break;
                    case 9:
                        drawFlags |= 1;
                        World.cameraX = -50;
                        break;
                    default:
                        break;
                }
                rival.drawFlags = drawFlags;
                rival.setState(116);
                rival.mode = 20;
                rival.moveTo(position);
                rival.applyDamage(gripTable[level][2]);
                return;
            case 116:
                return;
            case 117:
                chooseLane();
                if (rival.position[0] != position[0] && rival.position[1] != position[1]) {
                    restPos[0] = position[0];
                    restPos[1] = position[1];
                    restPos[2] = position[2];
                    rival.restPos[0] = rival.position[0];
                    rival.restPos[1] = rival.position[1];
                    rival.restPos[2] = rival.position[2];
                    rival.moveTo(position);
                }
                setAnimation(laneTable[laneA][0], false);
                Director.setFocus(this);
                drawBehind = false;
                rival.drawBehind = true;
                return;
            case 118:
                if (controller == 1) {
                    clearSteer();
                }
                setAnimation(laneTable[laneA][1], false);
                return;
            case 119:
                // A hand-off: both cars go to 79, with the rival in AI mode 25.
                rival.mode = 25;
                setState(79);
                rival.setState(79);
                return;
            case 120:
                if (animId == 19) {
                    setAnimation(17, true);
                } else if (animId == 23) {
                    setAnimation(17, true);
                } else if (rival.sideHit == -1) {
                    setAnimation(16, true);
                } else {
                    setAnimation(16, true);
                }
                World.resetInput();
                if (rival.controller == 2) {
                    mode = 20;
                    return;
                }
                break;
            case 121:
                setAnimation(0, true);
                if (controller == 2) {
                    mode = 20;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The argument is not read; the rate depends on this car's speed field: 1 above 22528, 2 above
     * 11264, 3 otherwise.
     */
    public final int drainRate(int value) {
        if (speed > 22528) {
            return 1;
        }
        if (speed > 11264 && speed <= 22528) {
            return 2;
        }
        return 3;
    }

    /**
     * Returns true and resets the tug to 0 once the player's side passes cycleHi.
     */
    public static final boolean advanceCycle() {
        if (World.pressed(262176)) {
            // A press moves the tug toward the player by 3*carStats[playerStyle][1] + (2 -
            // difficulty). An idle tick moves it back by carStats[enemyStyle][1] + 2*difficulty,
            // one less at difficulty 0. Style 0 at difficulty 1 gives +13 per press and -6 per
            // idle tick.
            cycleTick += 3 * carStats[World.playerStyle][1] + (2 - World.difficulty);
        } else {
            cycleTick -= carStats[World.enemyStyle][1] + 2 * World.difficulty;
            if (World.difficulty == 0) {
                cycleTick++;
            }
        }

        // frameWindow is 50 for every style, giving cycleMid 12 and cycleLo 38 for the bands in
        // state 2.
        cycleHi = frameWindow[World.playerStyle];
        cycleMid = cycleHi >> 2;
        cycleLo = cycleHi - (cycleHi >> 2);

        // Only the positive end resets here; state 2 handles the end at -cycleHi.
        if (cycleTick > cycleHi) {
            cycleTick = 0;
            return true;
        }
        return false;
    }

    /**
     * Always returns false; callers use only its side effects.
     */
    public static final boolean checkStall() {
        // Timed from World.lockStartTime, which setState(1) and setState(2) stamp.
        if (System.currentTimeMillis() - World.lockStartTime > 5000L) {
            // This decides a tug that has run 5000 ms with no winner. With frameWindow 50 the test
            // is (cycleTick + 50) >> 1 > 25, which holds only from cycleTick 2 upward. The shift
            // floors, so cycleTick 1, 0 and every negative value go to the enemy branch.
            if ((cycleTick + frameWindow[World.playerStyle]) >> 1 > frameWindow[World.playerStyle] >> 1) {
                countdown = 10;
                World.choiceVisible = false;
                World.playerCar.setState(1);
            } else {
                World.enemyCar.mode = 25;
                World.enemyCar.setState(79);
                World.playerCar.setState(79);
                Director.clearFocus();
            }
            cycleTick = 0;
        }
        return false;
    }

    /**
     * Maps a vector to the axis codes used for dashes: 6 is +x, 7 -x, 5 +y, 9 -y. Ties (|dy| equal
     * to |dx|) go to the y axis, and (0, 0) returns 9.
     */
    public static final int pickDirection(int dx, int dy) {
        if (dx == 0) {
            if (dy > 0) {
                return 5;
            }
            return 9;
        }
        if (dy == 0) {
            if (dx > 0) {
                return 6;
            } else {
                return 7;
            }
        } else {
            int ratio;
            // Integer division: the ratio is 0 exactly when |dy| < |dx|.
            if ((ratio = dy / dx) < 0) {
                ratio = -ratio;
            }
            if (ratio < 1) {
                if (dx > 0) {
                    return 6;
                } else {
                    return 7;
                }
            } else if (dy > 0) {
                return 5;
            } else {
                return 9;
            }
        }
    }

    public final void runStateMachine() {
        if (state == 2) {
            // The stall check runs before this tick's presses are counted.
            checkStall();
        }
        if (controller == 1) {
            // The tug advances only on the player car, once per tick.
            if (state == 2 && advanceCycle()) {
                if (animId != 57) {
                    setAnimation(57, true);
                }
                if (rival.animId != 58) {
                    rival.setAnimation(58, true);
                }
                countdown = 10;
                World.choiceVisible = false;
                setState(1);
            }
            if (state == 1) {
                // A waitStart of -1 opens a fresh choice window: the menu is shown and nextSlot
                // cleared. readSteer clears waitStart after each pick, which reopens the window on
                // the next tick.
                if (waitStart == -1L) {
                    if (controller == 1) {
                        nextSlot = -1;
                        World.choiceVisible = true;
                    }
                    waitStart = System.currentTimeMillis();
                }
                // With no pick after 5000 ms, this car returns to restPos and both cars back off
                // (98 and 99).
                if (System.currentTimeMillis() - waitStart > 5000L) {
                    targetSlot = -1;
                    waitStart = -1L;
                    laneA = -1;
                    laneB = -1;
                    moveTo(restPos);
                    World.choiceVisible = false;
                    Director.clearFocus();
                    setState(98);
                    rival.setState(99);
                } else {
                    readSteer();
                }
                // Negative codes other than -1 are held for 500 ms. Then -3 becomes slot 1 and -5
                // slot 2; other codes stay as they are.
                if (waitStart != -1L && targetSlot != -1 && targetSlot < 0 && System.currentTimeMillis() - waitStart > 500L) {
                    if (targetSlot == -3) {
                        targetSlot = 1;
                        waitStart = -1L;
                    } else if (targetSlot == -5) {
                        targetSlot = 2;
                        waitStart = -1L;
                    }
                }
            }
            pollInput();
            if (World.isTimeUp() && World.canEndRound() && state != 117 && state != 118 && state != 79 && state != 1
                    && state != 56 && state != 2 && state != 98 && state != 84 && state != 85 && state != 86
                    && state != 18 && state != 100 && state != 101 && state != 123 && state != 124 && state != 125
                    && state != 126 && state != 88 && state != 87 && rival.state != 88 && rival.state != 87) {
                World.healthDiff = World.leftFighter.speed - World.rightFighter.speed;
                // If healthDiff is 0 or less, this car takes 76 and the rival 75, whichever side
                // this car is on. A tie goes the same way as a negative difference.
                if (World.healthDiff <= 0) {
                    setState(76);
                    rival.setState(75);
                    World.knockedOutCar = rival;
                } else {
                    rival.setState(76);
                    setState(75);
                    World.knockedOutCar = this;
                }
                World.endRound();
                World.showResult();
            }
        }
        switch (state) {
            case 1:
                if ((posClass != 3 && posClass != 4 || sectorOf(position) != 4 && sectorOf(position) != 1)
                        && (rival.posClass != 3 && rival.posClass != 4 || sectorOf(rival.position) != 4 && sectorOf(rival.position) != 1)
                        && (posClass != 4 && rival.posClass != 4 || sectorOf(position) != 3 && sectorOf(rival.position) != 3)) {
                    if (overlapLeft) {
                        if (controller == 2) {
                            mode = 25;
                        }
                        overlapLeft = false;
                    }
                } else {
                    overlapLeft = true;
                }
                if ((posClass != 6 && posClass != 9 || sectorOf(position) != 2 && sectorOf(position) != 3)
                        && (rival.posClass != 6 && rival.posClass != 9 || sectorOf(rival.position) != 2 && sectorOf(rival.position) != 3)) {
                    if (overlapRight) {
                        if (controller == 2) {
                            mode = 25;
                        }
                        overlapRight = false;
                    }
                } else {
                    overlapRight = true;
                }
                // While a lock overlaps a wall sector, both cars and their restPos move 4096 per
                // tick until the overlap clears.
                if (overlapLeft) {
                    if (sectorOf(position) != 4 && sectorOf(position) != 3) {
                        position[1] -= 4096;
                        restPos[1] -= 4096;
                        rival.position[1] -= 4096;
                        rival.restPos[1] -= 4096;
                        return;
                    }
                    position[0] += 4096;
                    restPos[0] += 4096;
                    rival.position[0] += 4096;
                    rival.restPos[0] += 4096;
                    return;
                }
                if (overlapRight) {
                    if (sectorOf(position) == 2) {
                        position[0] += 4096;
                        restPos[0] += 4096;
                        rival.position[0] += 4096;
                        rival.restPos[0] += 4096;
                        return;
                    }
                    position[1] -= 4096;
                    restPos[1] -= 4096;
                    rival.position[1] -= 4096;
                    rival.restPos[1] -= 4096;
                    return;
                }
                break;
            case 2:
                clearSteer();
                rival.clearSteer();
                // The bands, with frameWindow 50: above 38 and above 12 favour this car, below -38
                // and below -12 favour the rival, and -12 to 12 is neutral. Only the below -12
                // band hands focus and front drawing to the rival; the neutral band takes them
                // back.
                if (cycleTick > cycleLo) {
                    setAnimation(57, true);
                    if (rival.animId != 58) {
                        rival.setAnimation(58, true);
                    }
                    if (facing == 1) {
                        setFacing(1);
                    } else {
                        setFacing(0);
                    }
                } else if (cycleTick > cycleMid) {
                    setAnimation(54, true);
                    if (rival.animId != 55) {
                        rival.setAnimation(55, true);
                    }
                    if (facing == 1) {
                        setFacing(1);
                    } else {
                        setFacing(0);
                    }
                } else if (cycleTick < -cycleLo) {
                    setAnimation(58, true);
                    if (rival.animId != 57) {
                        rival.setAnimation(57, true);
                    }
                    if (facing == 1) {
                        setFacing(0);
                    } else {
                        setFacing(1);
                    }
                } else if (cycleTick < -cycleMid) {
                    setAnimation(55, true);
                    if (rival.animId != 54) {
                        rival.setAnimation(54, true);
                    }
                    if (facing == 1) {
                        setFacing(0);
                    } else {
                        setFacing(1);
                    }
                    Director.clearFocus();
                    Director.setFocus(rival);
                    drawBehind = true;
                    rival.drawBehind = false;
                } else {
                    setAnimation(54, true);
                    if (rival.animId != 55) {
                        rival.setAnimation(55, true);
                    }
                    Director.clearFocus();
                    Director.setFocus(this);
                    drawBehind = false;
                    rival.drawBehind = true;
                    if (facing == 1) {
                        setFacing(1);
                    } else {
                        setFacing(0);
                    }
                }
                // Below -50 the rival has won the tug: both cars go to 79.
                if (cycleTick < -cycleHi) {
                    cycleTick = 0;
                    rival.mode = 25;
                    setState(79);
                    rival.setState(79);
                    Director.clearFocus();
                    return;
                }
                break;
            case 8:
                if (isAnimationDone()) {
                    setState(9);
                    position[2] = isSpecial ? -81920 : 0;
                    return;
                }
                break;
            case 9:
                if (rival.position[1] - position[1] > 0 && rival.position[0] - position[0] < 0) {
                    if (animId != 92) {
                        setAnimation(92, true);
                    }
                } else if (rival.position[1] - position[1] < 0 && rival.position[0] - position[0] > 0) {
                    if (animId != 93) {
                        setAnimation(93, true);
                    }
                } else {
                    setAnimation(91, true);
                }
                // flagLeft is false only when the rival is lower on both axes.
                if (rival.position[1] - position[1] < 0 && rival.position[0] - position[0] < 0) {
                    flagLeft = false;
                } else {
                    flagLeft = true;
                }
                if (controller == 1) {
                    if (World.pressed(262176)) {
                        // A 262176 press goes to 10 only if the rival is in one of the listed
                        // regions, within 61440 and not in 87 or 88. Otherwise it goes to 72.
                        if (rival.posClass != 1 && rival.posClass != 3 && rival.posClass != 4 && rival.posClass != 6 && rival.posClass != 5
                                && rival.posClass != 9 || distToRival >= 61440 || rival.state == 88 || rival.state == 87) {
                            setState(72);
                            return;
                        }
                        setState(10);
                        return;
                    }
                    if (World.pressed(131328)) {
                        setState(72);
                        return;
                    }
                }
                break;
            case 10:
                if (isAnimationDone()) {
                    if (playerSide == -1 && isSpecial) {
                        playerSide = controller;
                    }
                    if (isSpecial) {
                        World.setEffect(10, true);
                        if (layerMode == 1) {
                            Director.removeFromLayer(1, this);
                            if (position[0] < position[1]) {
                                Director.addToLayer(0, this);
                            } else {
                                Director.addToLayer(2, this);
                            }
                        }
                    }
                }
                if (animFrame == 4) {
                    position[2] = isSpecial ? -81920 : 0;
                }
                // On frame 0 the step is one eighth of the gap to the rival, capped at 7680 per
                // axis. Frames 2 to 4 add it three times, so at most 23040 per axis is covered.
                // restPos holds this step, so any pre-lock position stored there is overwritten.
                if (animFrame == 0) {
                    if (animId == 94) {
                        restPos[0] = World.clampAbs((rival.position[0] - position[0]) / 8, 7680);
                        restPos[1] = World.clampAbs((rival.position[1] - position[1]) / 8, 7680);
                    } else {
                        restPos[0] = World.clampAbs((rival.position[0] - position[0]) / 8, 7680);
                        restPos[1] = World.clampAbs((rival.position[1] - position[1]) / 8, 7680);
                    }
                } else if (animFrame >= 2 && animFrame <= 4) {
                    position[0] += restPos[0];
                    position[1] += restPos[1];
                }
                // Frame 4 decides the hit. A standing rival inside 51200 on both axes goes to 46.
                // A locked rival within 102400 goes to 47, with animEnd held 2000 ms out.
                if (!grabbed && animFrame == 4 && World.abs(position[0] - rival.position[0]) < 51200
                        && World.abs(position[1] - rival.position[1]) < 51200 && !rival.isLocked() && sameStatus()
                        && rival.state != 88 && rival.state != 87) {
                    World.playSound(4);
                    rival.setState(46);
                    grabbed = true;
                    rival.clearSteer();
                    clearSteer();
                    // The ±1 offset keeps the two cars from sharing a position.
                    position[0] = rival.position[0] + 1;
                    position[1] = rival.position[1] - 1;
                    position[2] = isSpecial ? -81920 : 0;
                    return;
                }
                if (!grabbed && animFrame == 4 && distToRival < 102400 && rival.isLocked() && sameStatus()
                        && rival.state != 88 && rival.state != 87) {
                    World.playSound(4);
                    rival.setState(47);
                    rival.animEnd = System.currentTimeMillis() + 2000L;
                    grabbed = true;
                    rival.clearSteer();
                    clearSteer();
                    position[0] = rival.position[0] + 1;
                    position[1] = rival.position[1] - 1;
                    position[2] = isSpecial ? -81920 : 0;
                    return;
                }
                if (!grabbed && isAnimationDone()) {
                    World.playSound(4);
                    if (animId == 94) {
                        Object obj = null;
                        if ((drawFlags & 1) == 0) {
                            int[] offset = World.toWorld(6144, 0);
                            position[0] -= offset[0];
                            position[1] -= offset[1];
                        } else {
                            int[] offset = World.toWorld(6144, 0);
                            position[0] += offset[0];
                            position[1] += offset[1];
                        }
                    }
                    setState(0);
                    stopCar();
                    rival.clearSteer();
                    clearSteer();
                    position[2] = isSpecial ? -81920 : 0;
                    return;
                }
                if (grabbed && isAnimationDone()) {
                    World.playSound(4);
                    if (animId == 94) {
                        Object obj = null;
                        if ((drawFlags & 1) == 0) {
                            int[] offset = World.toWorld(6144, 0);
                            position[0] -= offset[0];
                            position[1] -= offset[1];
                        } else {
                            int[] offset = World.toWorld(6144, 0);
                            position[0] += offset[0];
                            position[1] += offset[1];
                        }
                    } else {
                        position[0] = rival.position[0] + 1;
                        position[1] = rival.position[1] - 1;
                    }
                    setState(0);
                    stopCar();
                    grabbed = false;
                    rival.clearSteer();
                    clearSteer();
                    position[2] = isSpecial ? -81920 : 0;
                    return;
                }
                if (grabbed && animFrame > 4) {
                    position[0] = rival.position[0] + 1;
                    position[1] = rival.position[1] - 1;
                    return;
                }
                break;
            case 13:
                if (isAnimationDone()) {
                    setAnimation(3, true);
                    switch (dirIndex) {
                        case 1:
                        case 4:
                            if (screenPos[0] < 0) {
                                drawFlags |= 1;
                                break;
                            }
                            drawFlags &= ~1;
                            break;
                        case 2:
                            drawFlags |= 1;
                            break;
                        case 5:
                            drawFlags |= 1;
                            break;
                        case 6:
                            drawFlags |= 1;
                            break;
                        case 7:
                            drawFlags &= ~1;
                            break;
                        case 8:
                            drawFlags &= ~1;
                            break;
                        case 9:
                            drawFlags &= ~1;
                            break;
                        default:
                            break;
                    }
                    setState(13);
                }
                // A dash that did not move this tick has hit something, so it stops.
                if (prevPosition[0] == position[0] && prevPosition[1] == position[1]) {
                    setState(0);
                    stopCar();
                    return;
                }
                break;
            case 14:
                if (controller == 1) {
                    // The player rolls (105/106) from regions 1, 3 and 4, except toward the
                    // outside of a corner. Each 262176 press takes 7 from timeoutTicks, and once
                    // it is negative the next tick starts get-up animation 36. From 30 that takes
                    // 5 presses (30, 23, 16, 9, 2, -5); from 60 it takes 9.
                    if (World.held(16388) && animId != 36 && animId != 37 && (posClass == 1 || posClass == 3 || posClass == 4)
                            && (posClass != 4 || position[0] >= 0 || position[1] <= 0)) {
                        setState(105);
                    } else if (World.held(131328) && animId != 36 && animId != 37 && (posClass == 1 || posClass == 3 || posClass == 4)
                            && (posClass != 4 || position[0] <= 0 || position[1] >= 0)) {
                        setState(106);
                    } else if (animId != 36 && animId != 36 || !isAnimationDone()) {
                        if ((World.pressed(262176) || timeoutTicks < 0) && animId != 36 && animId != 36) {
                            if (timeoutTicks >= 0) {
                                timeoutTicks -= 7;
                            } else if (timeoutTicks < 0 || pendingReset) {
                                timeoutTicks = 0;
                                setAnimation(36, false);
                                pendingReset = false;
                            }
                        }
                    } else {
                        World.resetInput();
                        World.comboCount = 0;
                        lastHitAt = System.currentTimeMillis();
                        setState(0);
                    }
                }
                // The down sequence: 38 goes to 37 with a flip; 6 goes to 37 after a 20480 step
                // away from the rival; 37 goes to looping 35.
                if (isAnimationDone()) {
                    if (animId == 38) {
                        setAnimation(37, false);
                        if ((drawFlags & 1) == 0) {
                            drawFlags |= 1;
                            return;
                        }
                        drawFlags &= ~1;
                        return;
                    }
                    if (animId == 6) {
                        Object obj = null;
                        if (screenPos[0] < rival.screenPos[0]) {
                            int[] offset = World.toWorld(20480, 0);
                            position[0] -= offset[0];
                            position[1] -= offset[1];
                        } else {
                            int[] offset = World.toWorld(20480, 0);
                            position[0] += offset[0];
                            position[1] += offset[1];
                        }
                        setAnimation(37, false);
                        return;
                    }
                    if (animId == 37) {
                        setAnimation(35, true);
                        return;
                    }
                }
                break;
            case 18:
                return;
            case 19:
                // The rival is hit once, on the first tick of frame 1.
                if (animFrame == 1 && frameTick == 0) {
                    rival.setState(20);
                }
                if (isAnimationDone()) {
                    setState(0);
                    if (controller == 2) {
                        stopCar();
                        return;
                    }
                }
                break;
            case 20:
                if (isAnimationDone()) {
                    Object obj = null;
                    int[] offset = new int[2];
                    switch (rival.dirIndex) {
                        case 2:
                        case 8:
                            offset[0] = 15360;
                            offset[1] = 0;
                            break;
                        case 5:
                        case 7:
                            offset[0] = 12288;
                            offset[1] = 5120;
                            break;
                        case 6:
                        case 9:
                            offset[0] = 12288;
                            offset[1] = 5120;
                            break;
                        default:
                            break;
                    }
                    if (facing == 1) {
                        int[] shift = World.toWorld(offset[0], -offset[1]);
                        position[0] -= shift[0];
                        position[1] -= shift[1];
                    } else {
                        int[] shift = World.toWorld(offset[0], offset[1]);
                        position[0] += shift[0];
                        position[1] += shift[1];
                    }
                    // An animEnd above 0 means a wait is already running. Otherwise the car waits
                    // in 120 for column 2 (animCodes[1][13] is 3): 3000, 3600 or 4200 ms by
                    // speedBucket.
                    if (animEnd > 0L) {
                        animEnd = 0L;
                        setState(0);
                        if (controller == 2) {
                            stopCar();
                            return;
                        }
                        break;
                    }
                    setState(120);
                    animEnd = System.currentTimeMillis() + delayTable[speedBucket(speed)][animCodes[1][13] - 1];
                    return;
                }
                break;
            case 27:
            case 28:
            case 31:
            case 53:
            case 83:
                if (isAnimationDone()) {
                    pursueMode = 0;
                    if (animId == 38) {
                        setState(14);
                        setAnimation(35, false);
                        if (speed > 60) {
                            timeoutTicks = 30;
                        } else if (speed > 20) {
                            timeoutTicks = 30;
                        } else {
                            timeoutTicks = 60;
                        }
                        drawFlags ^= 1;
                        if (controller == 2) {
                            mode = 21;
                            speedLevel = 3;
                        }
                        return;
                    }
                    setState(0);
                    if (!isSpecial && controller == 2) {
                        stopCar();
                        return;
                    }
                }
                break;
            case 29:
                if (controller == 1 && World.pressed(262176)) {
                    setState(0);
                    return;
                }
                break;
            case 34:
                return;
            case 35:
                return;
            case 36:
                if (isAnimationDone()) {
                    if (rival.isSpecial) {
                        clearSteer();
                        setState(0);
                        mode = 10;
                        return;
                    }
                    if (controller == 2) {
                        clearSteer();
                        inPursuit = true;
                        mode = 12;
                        if (World.random(100) < 50 && rival.nearEdge) {
                            subMode = 7;
                        } else if (World.random(100) < 50 && rival.nearEdge) {
                            subMode = 5;
                        } else {
                            subMode = 4;
                        }
                        cooldown = 200;
                        return;
                    }
                    int[] toRival = new int[3];
                    World.subtract(rival.position, position, toRival);
                    dirIndex = pickDirection(toRival[0], toRival[1]);
                    World.normalize(toRival);
                    World.scale(baseSpeed * 2, toRival);
                    velocity[2] = 0;
                    velocity[1] = toRival[1];
                    velocity[0] = toRival[0];
                    engaged = true;
                    setState(13);
                    return;
                }
                break;
            case 37:
                if (isAnimationDone()) {
                    setState(14);
                    return;
                }
                position[0] += (int) (World.cos(135) * 3072L >> 10);
                position[1] += (int) (World.cos(-45) * 3072L >> 10);
                return;
            case 38:
                if (isAnimationDone()) {
                    setState(14);
                    return;
                }
                position[0] += (int) (World.cos(315) * 3072L >> 10);
                position[1] += (int) (World.cos(-225) * 3072L >> 10);
                return;
            case 39:
                return;
            case 41:
                if (animId == 20 || animId == 24) {
                    World.resetInput();
                    World.comboCount = 0;
                }
                if (controller == 2 && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784)) && rival.state != 97
                        && rival.state != 120 && rival.state != 48) {
                    rival.setState(89);
                    rival.clearSteer();
                    // Assigning state directly skips setState's entry actions, so the running
                    // animation and pursueMode are kept.
                    state = 81;
                }
                if (rival.state != 87 && rival.state != 88 && !rival.isLocked() && distToRival <= 23552 && rival.state != 89) {
                    switch (animId) {
                        case 4:
                            // Dash strikes land on the first tick of frame 3, and only when the
                            // dash points across toward the rival's screen side.
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < rival.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > rival.screenPos[0])) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][2]);
                                counters[4]++;
                                break;
                            }
                            if (animFrame > 8) {
                                clearSteer();
                            }
                            break;
                        case 5:
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < rival.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > rival.screenPos[0])) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][2]);
                                counters[4]++;
                                break;
                            }
                            if (animFrame > 5) {
                                clearSteer();
                            }
                            break;
                        case 18:
                            if (animFrame == 2 && frameTick == 0) {
                                if (controller == 1 && pursueMode == 2) {
                                    World.comboFinisher = true;
                                }
                                rival.setState(48);
                                // Entry into 48 can turn the rival into a block (89); then no
                                // damage is dealt.
                                if (rival.state == 89) {
                                    break;
                                }
                                rival.applyDamage(gripTable[level][0]);
                            }
                            break;
                        case 20:
                            if (animFrame == 4 && frameTick == 0) {
                                World.comboFinisher = false;
                                if (sideHit != -1 && controller == 1) {
                                    World.random(100);
                                }
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][0]);
                            }
                            break;
                        case 22:
                            if (animFrame == 2 && frameTick == 0) {
                                if (controller == 1 && pursueMode == 2) {
                                    World.comboFinisher = true;
                                }
                                rival.setState(48);
                                if (rival.state == 89) {
                                    break;
                                }
                                rival.applyDamage(gripTable[level][1]);
                            }
                            break;
                        case 24:
                            if (animFrame == 2 && frameTick == 0) {
                                World.comboFinisher = false;
                                if (sideHit != -1 && controller == 1) {
                                    World.random(100);
                                }
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][0]);
                            }
                            break;
                        default:
                            if (controller == 2 && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784))) {
                                rival.setState(89);
                                rival.clearSteer();
                            }
                            break;
                    }
                } else if (animId == 4 && animFrame == 3) {
                    state = 81;
                }
                if (isAnimationDone()) {
                    setState(0);
                    clearSteer();
                    if (controller == 2) {
                        mode = 10;
                        stepCounter = 10 + World.difficulty * 2;
                        if (distToRival <= 23552) {
                            chooseAttack();
                            return;
                        }
                    }
                }
                break;
            case 45:
                // There is no break here. After the landing check, control falls into state 61's
                // countTicks handling on the same tick.
                if (position[2] <= (isSpecial ? -81920 : 0)) {
                    if (controller == 2) {
                        mode = 21;
                    }
                    applyDamage(gripTable[rival.level][2]);
                    setState(14);
                    position[2] = isSpecial ? -81920 : 0;
                    flagLeft = !flagLeft;
                }
            case 61:
                if (countTicks > 0) {
                    countTicks--;
                    return;
                }
                if (countTicks <= 0) {
                    countTicks = 0;
                    setState(0);
                    return;
                }
                break;
            case 46:
                if (isAnimationDone()) {
                    setState(14);
                    if (controller == 2) {
                        mode = 21;
                        speedLevel = 3;
                    }
                }
                break;
            case 48:
                if (isAnimationDone()) {
                    if (animId != 38 && animId != 6) {
                        if (System.currentTimeMillis() > animEnd) {
                            setState(0);
                            if (controller == 2) {
                                stopCar();
                                return;
                            }
                            lastHitAt = System.currentTimeMillis();
                            return;
                        }
                        setState(120);
                        return;
                    }
                    if (speed > 20) {
                        timeoutTicks = 30;
                    } else {
                        timeoutTicks = 60;
                    }
                    speedLevel = 3;
                    setState(14);
                    return;
                }
                break;
            case 54:
                clearSteer();
                rival.clearSteer();
                // The meter appears after 5 warm-up ticks. From then on each press of 1 adds 5, up
                // to grabMeterMax.
                if (World.grabStage < 5) {
                    World.grabStage++;
                    return;
                }
                if (World.grabStage == 5) {
                    World.grabStage++;
                    World.startGrab();
                    World.grabStartTime = System.currentTimeMillis();
                    World.showGrab();
                    World.grabMeterVisible = true;
                }
                if (animId == 36 && !isAnimationDone()) {
                    World.grabMeterVisible = false;
                    return;
                }
                if (animId == 36 && isAnimationDone()) {
                    World.grabMeterVisible = false;
                    setState(0);
                    if (controller == 2) {
                        mode = 19;
                    }
                } else if (animId == 42 && isAnimationDone()) {
                    setAnimation(45, true);
                }
                if (controller == 1) {
                    if (World.pressed(1)) {
                        World.grabMeter += 5;
                        if (World.grabMeter > World.grabMeterMax) {
                            World.grabMeter = World.grabMeterMax;
                        }
                    }
                    if (World.grabEscaped()) {
                        World.grabMeterVisible = false;
                        setState(75);
                        rival.setState(76);
                        return;
                    }
                    // An empty meter leads to the throw only once 1000 ms have passed since the
                    // grab began.
                    if (World.grabMeter <= 0) {
                        if (System.currentTimeMillis() - World.grabStartTime >= 1000L) {
                            rival.setState(94);
                            setState(93);
                            World.grabMeterVisible = false;
                            return;
                        }
                        break;
                    }
                    // After 3000 ms, a rival below 9011 (a fifth of 45056) drains the meter by 5
                    // per tick. grabDrained is set when the meter empties.
                    if (!World.grabDrained && World.grabMeterActive && rival.speed < 9011
                            && System.currentTimeMillis() - World.grabStartTime >= 3000L) {
                        World.grabMeter -= 5;
                        if (World.grabMeter <= 0) {
                            World.grabDrained = true;
                            return;
                        }
                        break;
                    }
                    // Otherwise the meter drains by rival.speed / 5 >> 10 per tick above 4505, and
                    // by 1 below that. At 45056 the drain is 9011 >> 10 = 8.
                    World.grabMeter -= rival.speed > 4505 ? rival.speed / 5 >> 10 : 1;
                    return;
                }
                break;
            case 55:
                if (World.grabStage < 5) {
                    return;
                }
                if (World.grabStage == 5 && controller == 1) {
                    World.startHold();
                }
                if (animId == 43 && isAnimationDone()) {
                    setAnimation(46, true);
                }
                if (controller == 1) {
                    if (World.holdBroken()) {
                        setState(76);
                        rival.setState(75);
                        return;
                    }
                    // A completed hold refills the meter to half and sets holdCount to -1 before
                    // the throw.
                    if (World.holdComplete() && World.holdCount >= World.holdTarget) {
                        World.grabMeter = World.grabMeterMax >> 1;
                        World.holdCount = -1;
                        rival.mode = 20;
                        rival.setState(93);
                        setState(94);
                        World.grabMeterVisible = false;
                        return;
                    }
                    if (World.pressed(262176)) {
                        if (World.grabMeter < World.grabMeterMax) {
                            World.grabMeter += 5;
                        }
                        if (World.grabMeter > World.grabMeterMax) {
                            World.grabMeter = World.grabMeterMax;
                            return;
                        }
                        break;
                    }
                    if (World.holdReleased) {
                        setState(76);
                        rival.setState(75);
                        return;
                    }
                    if (World.grabMeter > 0 && !World.holdComplete()) {
                        World.grabMeter -= drainRate(speed);
                        return;
                    }
                }
                break;
            case 71:
                setState(14);
                return;
            case 72:
                if (isAnimationDone()) {
                    position[2] = isSpecial ? -81920 : 0;
                    if (position[0] > 0 && position[1] < 0) {
                        // After the exit animation the car steps 10240 on each axis toward the
                        // centre from its corner. updateRegion then reclassifies it at once.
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
                    setState(0);
                    if (controller == 2) {
                        mode = 0;
                        resetFlag = true;
                        stageIdx = 0;
                    }
                    updateRegion();
                    return;
                }
                break;
            case 74:
                if (animId == 39 && isAnimationDone()) {
                    setState(75);
                    return;
                }
                break;
            case 75:
                World.updateCamera();
                return;
            case 76:
                World.updateCamera();
                clearSteer();
                return;
            case 79:
                if (animId == 27 && !isAnimationDone()) {
                    return;
                }
                if (controller == 2) {
                    if (World.random(100) > 70) {
                        mode = 25;
                    }
                    return;
                }
                break;
            case 81:
                if (!rival.isLocked() && distToRival <= 23552 && rival.state != 89 && rival.state != 87 && rival.state != 88) {
                    switch (animId) {
                        case 4:
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < rival.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > rival.screenPos[0])) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][2]);
                                state = 41;
                                counters[4]++;
                            }
                            break;
                        case 5:
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < rival.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > rival.screenPos[0])) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][2]);
                                state = 41;
                                counters[4]++;
                                break;
                            }
                            if (animFrame > 5) {
                                clearSteer();
                            }
                            break;
                        case 18:
                            if (animFrame == 2 && frameTick == 0) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][0]);
                                state = 41;
                            }
                            break;
                        case 20:
                            if (animFrame == 4 && frameTick == 0) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][0]);
                                state = 41;
                            }
                            break;
                        case 22:
                            if (animFrame == 2 && frameTick == 0) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][1]);
                                state = 41;
                            }
                            break;
                        case 24:
                            if (animFrame == 2 && frameTick == 0) {
                                rival.setState(48);
                                rival.applyDamage(gripTable[level][0]);
                                state = 41;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (animId == 5 && animFrame > 5) {
                    clearSteer();
                }
                if (animId == 4 && animFrame == 6) {
                    drawFlags ^= 1;
                    setAnimation(37, false);
                    setState(14);
                    speedLevel = 3;
                }
                if (!isAnimationDone() && animId != 0) {
                    break;
                }
                setState(0);
                clearSteer();
                if (controller == 2) {
                    stopCar();
                    return;
                }
                break;
            case 82:
                if (World.effectDone()) {
                    World.updateCamera();
                    if (controller == 2) {
                        rival.setState(75);
                        return;
                    }
                    World.resultCode = 1;
                    setState(76);
                    return;
                }
                break;
            case 84:
                {
                    if (animId == 36 && !isAnimationDone()) {
                        return;
                    }
                    if (animId == 36 && isAnimationDone()) {
                        setState(0);
                        if (controller == 2) {
                            stopCar();
                            chooseIdle();
                        }
                    }
                    if (!isAnimationDone()) {
                        // The move's sound plays on the first tick of the frame stored at +10.
                        if ((hitFlags & 0x1000) != 0 && animFrame == World.moveData[World.moveOffsets[nextSlot] + 10] && frameTick == 0) {
                            World.playSound(World.moveData[World.moveOffsets[nextSlot] + 11]);
                        }
                        return;
                    }
                    Object obj = null;
                    // With flag 2 the car does not land. It drives toward the centre along its
                    // longer axis at 8192 for 100 ticks (mode 23, state 61).
                    if ((hitFlags & 2) != 0) {
                        if (World.abs(position[0]) > World.abs(position[1])) {
                            if (position[0] > 0) {
                                velocity[0] = -8192;
                                dirIndex = 7;
                            } else {
                                velocity[0] = 8192;
                                dirIndex = 6;
                            }
                        } else if (position[1] > 0) {
                            velocity[1] = -8192;
                            dirIndex = 9;
                        } else {
                            velocity[1] = 8192;
                            dirIndex = 5;
                        }
                        stepCounter = 100;
                        mode = 23;
                        setState(61);
                        return;
                    }
                    if (animId == 72) {
                        drawFlags ^= 1;
                    }
                    if ((hitFlags & 0x10) != 0) {
                        setAnimation(36, false);
                    } else if ((hitFlags & 0x20) != 0) {
                        setAnimation(36, false);
                    }
                    // End offsets are screen units times 1024, mirrored by facing. A special car
                    // is shifted -80 on screen y. Position is rebuilt from whole screen units, so
                    // any finer part is lost.
                    int dx = World.moveData[World.moveOffsets[nextSlot] + 8];
                    int dy = World.moveData[World.moveOffsets[nextSlot] + 12];
                    if (facing == 1) {
                        screenPos[0] += dx >> 10;
                    } else {
                        screenPos[0] -= dx >> 10;
                    }
                    screenPos[1] += dy >> 10;
                    screenPos[1] += isSpecial ? -80 : 0;
                    position = World.toWorld(screenPos[0] << 10, screenPos[1] << 10);
                    position[2] = isSpecial ? -81920 : 0;
                    if ((hitFlags & 0x400) != 0) {
                        flipPending = true;
                        setState(0);
                        if (controller == 2) {
                            stopCar();
                            chooseIdle();
                            return;
                        }
                    }
                    break;
                }
            case 85:
                {
                    if (!isAnimationDone()) {
                        if (animFrame == World.moveData[World.moveOffsets[nextSlot] + 10]) {
                            // Victim damage on the trigger frame uses column 7 of the attacker's
                            // row. It is called on every tick of that frame, but applyDamage keeps
                            // only the first.
                            applyDamage(gripTable[rival.level][7]);
                        }
                        return;
                    }
                    Director.clearFocus();
                    if ((hitFlags & 2) != 0) {
                        if (World.abs(position[0]) > World.abs(position[1])) {
                            if (position[0] > 0) {
                                velocity[0] = -8192;
                                dirIndex = 7;
                            } else {
                                velocity[0] = 8192;
                                dirIndex = 6;
                            }
                        } else if (position[1] > 0) {
                            velocity[1] = -8192;
                            dirIndex = 9;
                        } else {
                            velocity[1] = 8192;
                            dirIndex = 5;
                        }
                        stepCounter = 100;
                        mode = 23;
                        setState(61);
                        return;
                    }
                    if (speed > 20) {
                        timeoutTicks = 30;
                    } else {
                        timeoutTicks = 60;
                    }
                    if ((hitFlags & 0x10000) != 0 || (hitFlags & 0x40) != 0 || (hitFlags & 0x80) != 0) {
                        setAnimation(37, false);
                    }
                    if ((hitFlags & 0x200) != 0) {
                        drawFlags ^= 1;
                    }
                    if ((hitFlags & 0x2000) != 0) {
                        isSpecial = true;
                        position[2] = -81920;
                    }
                    if ((hitFlags & 0x800) != 0) {
                        setState(0);
                        return;
                    }
                    int dx = World.moveData[World.moveOffsets[nextSlot] + 9];
                    int dy = World.moveData[World.moveOffsets[nextSlot] + 13];
                    if ((hitFlags & 0x2000) == 0) {
                        if (facing == 1) {
                            screenPos[0] += dx >> 10;
                        } else {
                            screenPos[0] -= dx >> 10;
                        }
                        screenPos[1] += dy >> 10;
                        screenPos[1] += isSpecial ? -80 : 0;
                        position = World.toWorld(World.mulWide(screenPos[0], (long) (screenPos[0] * 1024)),
                                World.mulWide(screenPos[1], (long) (screenPos[1] * 1024)));
                        position[2] = isSpecial ? -81920 : 0;
                        // The victim is clamped to ±71680 unless it is special.
                        if (!isSpecial && World.abs(position[0]) > 71680) {
                            position[0] = 71680 * World.sign(position[0]);
                        }
                        if (!isSpecial && World.abs(position[1]) > 71680) {
                            position[1] = 71680 * World.sign(position[1]);
                        }
                    }
                    setState(14);
                    return;
                }
            case 86:
                return;
            case 89:
                clearSteer();
                if (rival.animId == 4 && rival.animFrame == 5
                        || rival.animId == 5 && rival.animFrame == 2
                        || distToRival < 23552 && (rival.animId == 20 && rival.animFrame >= 4 || rival.animId == 24 && rival.animFrame >= 2)
                        || rival.animId == 14 && rival.animFrame == 2
                        || distToRival < 23552 && (rival.animId == 18 || rival.animId == 22) && rival.animFrame >= 2) {
                    if (animId != 26) {
                        setAnimation(26, false);
                    }
                    int[] offset = new int[3];
                    World.subtract(position, rival.position, offset);
                    World.normalize(offset);
                    World.scale(1024, offset);
                    World.add(position, offset, position);
                }
                if (animId == 26 && isAnimationDone()) {
                    setAnimation(29, true);
                }
                // The player's block lasts only while 32784 (facing 1) or 65600 (facing 0) is
                // held.
                if (controller == 1 && (facing != 1 || !World.held(32784)) && (facing != 0 || !World.held(65600))) {
                    setState(0);
                }
                if (controller == 2 && rival.state == 0) {
                    setState(0);
                    stopCar();
                    return;
                }
                break;
            case 90:
                if (isAnimationDone() && animId != 36) {
                    position[0] = rival.position[0];
                    position[1] = rival.position[1];
                    Object obj = null;
                    if ((drawFlags & 1) != 0) {
                        int[] offset = World.toWorld(25600, -8192);
                        position[0] -= offset[0];
                        position[1] -= offset[1];
                    } else {
                        int[] offset = World.toWorld(25600, 8192);
                        position[0] += offset[0];
                        position[1] += offset[1];
                    }
                    setState(0);
                    if (controller == 2) {
                        stopCar();
                    }
                    screenPos = World.toScreen(position);
                    return;
                }
                break;
            case 91:
                if (animFrame == 4 && frameTick == 0) {
                    applyDamage(gripTable[rival.level][3]);
                }
                if (isAnimationDone()) {
                    if (animId == 31) {
                        setAnimation(35, true);
                    }
                    setState(14);
                    if (controller == 2) {
                        mode = 21;
                        speedLevel = 3;
                        return;
                    }
                }
                break;
            case 92:
                // From frame 3 the car either starts a tug (state 2) or locks directly (state 1).
                // The tug chance is aggressionTable[stageIndex] in game modes 1 and 2, and
                // aggressionTable[difficulty + 7] (20, 40, 60) otherwise.
                if (animFrame >= 3 && canOvertake()) {
                    if (!isSpecial && rival.state != 97 && rival.state != 120
                            && ((World.gameMode == 2 || World.gameMode == 1) && aggressionTable[World.stageIndex] > World.random(100)
                            || World.gameMode != 2 && World.gameMode != 1 && aggressionTable[World.difficulty + 7] > World.random(100))) {
                        setState(2);
                        tickCount = 0;
                        return;
                    }
                    setState(1);
                    rival.setState(56);
                    clearSteer();
                    rival.clearSteer();
                    rival.mode = 20;
                    if (rival.state != 97 && rival.state != 89 && rival.state != 120) {
                        // tickCount counts direct locks; starting a tug clears it.
                        tickCount++;
                    }
                    chooseLane();
                    setAnimation(laneTable[laneA][0], false);
                    rival.setAnimation(laneTable[laneA][1], false);
                    if (rival.position[0] != position[0] && rival.position[1] != position[1]) {
                        restPos[0] = position[0];
                        restPos[1] = position[1];
                        restPos[2] = position[2];
                        rival.restPos[0] = rival.position[0];
                        rival.restPos[1] = rival.position[1];
                        rival.restPos[2] = rival.position[2];
                        rival.moveTo(position);
                    }
                    Director.setFocus(this);
                    if ((drawFlags & 1) != 0) {
                        rival.drawFlags |= 1;
                    } else {
                        rival.drawFlags &= ~1;
                    }
                    return;
                }
                if (!isAnimationDone() && canOvertake()) {
                    break;
                }
                setState(0);
                return;
            case 93:
                if (isAnimationDone()) {
                    Director.clearFocus();
                    setState(0);
                    if (controller == 2) {
                        stopCar();
                        chooseIdle();
                    }
                    flipPending = true;
                    return;
                }
                break;
            case 94:
                if (isAnimationDone()) {
                    if ((drawFlags & 1) == 0) {
                        position[0] += 1024;
                        position[1] += 1024;
                    } else {
                        position[0] -= 1024;
                        position[1] -= 1024;
                    }
                    setState(0);
                    if (controller == 2) {
                        stopCar();
                        return;
                    }
                }
                break;
            case 98:
            case 99:
                {
                    int[] away = new int[3];
                    // Both cars push apart 1024 per tick until the animation ends.
                    World.subtract(position, rival.position, away);
                    World.normalize(away);
                    World.scale(1024, away);
                    World.add(position, away, position);
                    if (isAnimationDone()) {
                        lastHitAt = System.currentTimeMillis();
                        setState(0);
                        if (controller == 2) {
                            stopCar();
                            return;
                        }
                    }
                    break;
                }
            case 100:
                if (animId == 54 && isAnimationDone()) {
                    // A 0x8000 move first jumps ±51200 along both axes and then starts like a
                    // normal move. state is assigned directly because setState(84) would index
                    // moveOffsets with targetSlot, which has already been cleared to -1.
                    int shift = facing == 0 ? -51200 : 51200;
                    position[0] += shift;
                    position[1] += shift;
                    rival.position[0] = position[0];
                    rival.position[1] = position[1];
                    World.cameraX = 0;
                    setAnimation(World.moveData[World.moveOffsets[nextSlot] + 0], false);
                    rival.setAnimation(World.moveData[World.moveOffsets[nextSlot] + 1], false);
                    speedLevel = lookupTurn(World.moveData[World.moveOffsets[nextSlot] + 0]);
                    rival.applyDamage(World.moveData[World.moveOffsets[nextSlot] + 2]);
                    hitFlags = World.moveData[World.moveOffsets[nextSlot] + 6];
                    rival.setState(85);
                    state = 84;
                    return;
                }
                break;
            case 101:
                return;
            case 105:
                if (!isAnimationDone() && animId == 33) {
                    // Rolls move by offsetVec, World.toWorld(0, -3072) from the static block; 106
                    // moves the opposite way.
                    position[0] += offsetVec[0];
                    position[1] += offsetVec[1];
                    position[2] += offsetVec[2];
                    return;
                }
                if (animId != 36) {
                    setAnimation(35, false);
                    setState(14);
                    return;
                }
                break;
            case 106:
                if (!isAnimationDone() && animId == 33) {
                    position[0] -= offsetVec[0];
                    position[1] -= offsetVec[1];
                    position[2] -= offsetVec[2];
                    return;
                }
                if (animId != 36) {
                    setAnimation(35, false);
                    setState(14);
                    return;
                }
                break;
            case 115:
                if (animFrame == 3) {
                    rival.applyDamage(gripTable[level][2]);
                }
                if (isAnimationDone()) {
                    setState(0);
                    if (controller == 2) {
                        stopCar();
                        chooseIdle();
                    }
                    switch (dirIndex) {
                        case 2:
                        case 5:
                        case 6:
                            // After a throw the thrower steps 8192 on both axes and flips on the
                            // next updateFlags.
                            position[0] += 8192;
                            position[1] += 8192;
                            drawFlags &= ~1;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            position[0] -= 8192;
                            position[1] -= 8192;
                            drawFlags |= 1;
                            break;
                        default:
                            break;
                    }
                    screenPos = World.toScreen(position);
                    flipPending = true;
                    return;
                }
                break;
            case 116:
                if (isAnimationDone()) {
                    switch (rival.dirIndex) {
                        case 2:
                        case 5:
                        case 6:
                            // The thrown car lands 21504 away on both axes, on the side given by
                            // the thrower's dirIndex.
                            position[0] += 21504;
                            position[1] += 21504;
                            drawFlags |= 1;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            position[0] -= 21504;
                            position[1] -= 21504;
                            drawFlags ^= 1;
                            break;
                        default:
                            break;
                    }
                    speedLevel = 3;
                    setState(14);
                    setAnimation(37, false);
                    return;
                }
                break;
            case 117:
                if (facing == 1) {
                    drawFlags |= 1;
                    rival.drawFlags |= 1;
                } else {
                    drawFlags &= ~1;
                    rival.drawFlags &= ~1;
                }
                if (animId == laneTable[laneA][0] && isAnimationDone()) {
                    setAnimation(laneTable[laneA][2], false);
                    return;
                }
                if (isAnimationDone()) {
                    setState(119);
                    return;
                }
                break;
            case 118:
                if (animId == laneTable[laneA][1] && isAnimationDone()) {
                    setAnimation(laneTable[laneA][3], false);
                    return;
                }
                break;
            case 120:
                clearSteer();
                if (System.currentTimeMillis() > animEnd) {
                    setState(0);
                    animEnd = 0L;
                    passing = false;
                    if (controller == 2) {
                        stopCar();
                        return;
                    }
                }
                break;
            case 121:
                World.updateCamera();
                clearSteer();
                return;
            default:
                break;
        }
    }

    /**
     * Slot 0 is the same for both facings; slots 1 and 2 swap their inputs with facing. Each pick
     * clears waitStart.
     */
    public final void readSteer() {
        if (World.pressed(16388)) {
            targetSlot = 0;
            waitStart = -1L;
            return;
        }
        if ((World.pressed(32784) && facing == 0) || (World.pressed(65600) && facing == 1)) {
            targetSlot = 1;
            waitStart = -1L;
            return;
        }
        if ((World.pressed(65600) && facing == 0) || (World.pressed(32784) && facing == 1)) {
            targetSlot = 2;
            waitStart = -1L;
        }
    }

    public final void setFacing(int dir) {
        switch (dir) {
            case 0:
                rival.drawFlags &= ~1;
                drawFlags &= ~1;
                return;
            case 1:
                rival.drawFlags |= 1;
                drawFlags |= 1;
                break;
            default:
                break;
        }
    }

    /**
     * The AI tick. Unlike the player path, velocity is added without dividing by tickDivisor. It
     * then decays to 839/1024 per tick, except in modes 12, 20, 23 and 36; 8192 becomes 6712 after
     * one tick.
     */
    public final void stepAi() {
        // The whole condition reduces to animId == 38.
        if ((state == 82 || rival.animId == 4 || rival.animId == 5 || animId == 38) && animId == 38) {
            position[0] += velocity[0];
            position[1] += velocity[1];
        }

        if (!isInTransition()) {
            if (screenPos[0] - rival.screenPos[0] > 0) {
                facing = 0;
            } else {
                facing = 1;
            }
        }

        // World.aiInterrupt forces mode 10 unless the mode is one of those listed.
        if (World.aiInterrupt && mode != 10 && mode != 0 && mode != 9 && mode != 16 && mode != 20 && mode != 8 && mode != 21
                && mode != 22 && mode != 24 && mode != 27 && mode != 29 && mode != 30 && mode != 31 && mode != 34
                && mode != 35 && mode != 36) {
            stopCar();
            mode = 10;
        }

        // When cooldown runs out outside a waiting mode, with the car on the ground, the plan is
        // dropped and picked again (mode 0 with resetFlag). A special car that is engaged resets
        // the same way every tick.
        if (isPaused && resetFlag) {
            mode = 27;
            ticksAlive++;
        } else if (cooldown <= 0 && !isWaitingState() && position[2] <= (isSpecial ? -81920 : 0) && !isPaused) {
            clearSteer();
            setState(0);
            mode = 0;
            resetFlag = true;
        } else if (cooldown <= 0 && mode == 19 || isSpecial && engaged) {
            clearSteer();
            setState(0);
            mode = 0;
            resetFlag = true;
        } else {
            cooldown--;
        }

        switch (mode) {
            case 0:
                // At most once per 30000 ms, a car off both centre lines may head for a corner
                // (mode 37), with chance aiTable[level][10]. Its position is stored in restPos to
                // pick the corner.
                if (System.currentTimeMillis() - lastStuckCheck > 30000L && World.abs(position[0]) >= 20480
                        && World.abs(position[1]) >= 20480 && posClass < 5 && rival.posClass != 3 && rival.posClass != 4
                        && rival.state != 8 && rival.state != 9 && distToRival > 49152
                        && World.aiTable[level][10] >= World.random(99) && state != 72) {
                    lastStuckCheck = System.currentTimeMillis();
                    mode = 37;
                    restPos[0] = position[0];
                    restPos[1] = position[1];
                    cooldown = 200;
                    break;
                }
                if (!rival.isSpecial && rival.speed < 9011 && rival.isLocked()) {
                    chooseIdle();
                    break;
                }
                // Without resetFlag the current plan is kept; pickPlan runs only after a reset.
                if (!resetFlag && choice != -1) {
                    break;
                }
                choice = pickPlan();
                resetFlag = false;
                applyPlan();
                break;
            case 1:
                if (state == 89) {
                    setState(0);
                }
                if (subMode == 6 && !rival.isLocked()) {
                    subMode = 4;
                }
                // Approach sub-modes 4 and 7 give up after 26 ticks; other sub-modes have no
                // limit.
                if (subMode != 4 && subMode != 7 || stepCounter <= 25) {
                    stepCounter++;
                    if (facing == 1) {
                        drawFlags |= 1;
                    } else {
                        drawFlags &= ~1;
                    }
                    if (subMode == 10 && distToRival <= 23552 && rival.state != 87 && rival.state != 88) {
                        setState(0);
                        mode = 10;
                        stepCounter = 0;
                        break;
                    }
                    if (canOvertake() && subMode == 26 || distToRival <= 23552 && subMode == 4
                            && (World.abs(World.depthOf(position) - World.depthOf(rival.position)) < 7 || rival.posClass == 4)) {
                        subMode = chooseEvade();
                        stepCounter = 0;
                        mode = subMode;
                        subMode = -1;
                        break;
                    }
                    int[] target = new int[3];
                    // Both coordinates use the same comparison, so the target is the rival offset
                    // by (-7168, -7168) or (+7168, +7168).
                    target[0] = rival.position[0] - position[0] > position[1] - rival.position[1] ? rival.position[0] - 7168 : rival.position[0] + 7168;
                    target[1] = rival.position[0] - position[0] > position[1] - rival.position[1] ? rival.position[1] - 7168 : rival.position[1] + 7168;
                    target[2] = isSpecial ? -81920 : 0;
                    steerAlongPath(target, 1024, false);
                    if (subMode == 6 && distToRival < 20480) {
                        stepCounter = 0;
                        mode = subMode;
                        subMode = -1;
                        break;
                    }
                    if (subMode == 38 && distToRival < 23552) {
                        stepCounter = 0;
                        mode = subMode;
                        subMode = -1;
                    }
                    break;
                }
                setState(0);
                clearSteer();
                mode = 10;
                resetFlag = true;
                stepCounter = 0;
                break;
            case 3:
                if (animId == 27 && isAnimationDone()) {
                    if (distToRival <= 18432 && canOvertake()) {
                        setState(117);
                        rival.setState(118);
                        mode = 3;
                        break;
                    }
                    setState(0);
                    mode = 10;
                    stepCounter = 0;
                }
                break;
            case 4:
                if (rival.state != 87 && rival.state != 88) {
                    if (rival.state == 14) {
                        if (isSpecial) {
                            resetFlag = false;
                            mode = 13;
                            break;
                        }
                        chooseIdle();
                        break;
                    }
                    sideHit = World.random(3);
                    // When random(100) is at most 10, the rival is not in 48, and this car is at
                    // most 22528 ahead in speed, the AI backs off for 15 ticks instead of
                    // striking.
                    if (World.random(100) <= 10 && rival.state != 48 && speed - rival.speed <= 22528) {
                        sideHit = -1;
                        mode = 19;
                        cooldown = 15;
                        break;
                    }
                    rival.clearSteer();
                    setState(41);
                    mode = 20;
                    break;
                }
                sideHit = -1;
                mode = 19;
                cooldown = 15;
                break;
            case 6:
                if (state != 54) {
                    if (rival.isLocked() && rival.animId != 33) {
                        if (World.random(99) < World.aiTable[level][19]) {
                            setState(90);
                            mode = 20;
                            break;
                        }
                        setState(54);
                        break;
                    }
                    mode = 4;
                }
                break;
            case 7:
                if (state != 115) {
                    mode = 0;
                    resetFlag = true;
                }
                break;
            case 8:
                if (stageIdx == 0) {
                    grabbed = false;
                    if (rival.position[0] <= 0) {
                        // The target corner is in the rival's quadrant, 71680 - halfSize from the
                        // centre on each axis.
                        stepX = -71680 + halfSize;
                        flagLeft = false;
                    } else {
                        stepX = 71680 - halfSize;
                    }
                    if (rival.position[1] <= 0) {
                        stepY = -71680 + halfSize;
                    } else {
                        stepY = 71680 - halfSize;
                    }
                    waypoints[0][0] = stepX;
                    waypoints[0][1] = stepY;
                    waypointGoal = 1;
                    waypointIdx = 0;
                    mode = 9;
                    subMode = 8;
                    stageIdx++;
                    break;
                }
                if (stageIdx == 1) {
                    if (screenPos[0] > rival.screenPos[0]) {
                        facing = 0;
                    } else {
                        facing = 1;
                    }
                    setState(8);
                    stageIdx++;
                    break;
                }
                // stageIdx 2 to 34 waits 33 ticks for the corner animation. At 35 the jump or the
                // exit is chosen, and 36 ends the routine.
                if (stageIdx < 35) {
                    stageIdx++;
                    break;
                }
                if (stageIdx == 35 && distToRival >= 61440 || World.isRingOut() && rival.isSpecial) {
                    setState(72);
                    mode = 20;
                    stageIdx = -1;
                    break;
                }
                if (stageIdx == 35) {
                    setState(10);
                    if (rival.isSpecial) {
                        isSpecial = true;
                        Director.removeFromLayer(1, this);
                        if (rival.position[0] < rival.position[1]) {
                            Director.addToLayer(0, this);
                        } else {
                            Director.addToLayer(2, this);
                        }
                    }
                    stageIdx++;
                }
                break;
            case 9:
                if (distToRival < halfSize + rival.halfSize) {
                    if (!isSpecial) {
                        mode = 0;
                        resetFlag = true;
                        subMode = -1;
                        waypointIdx = -1;
                        waypointGoal = -1;
                        return;
                    }
                    if (rival.state != 14) {
                        mode = 4;
                        subMode = -1;
                        waypointIdx = -1;
                        waypointGoal = -1;
                        return;
                    }
                }
                if (waypointIdx != -1 && waypointGoal != -1) {
                    // A waypoint counts as reached within 3788.
                    if (World.distance(waypoints[waypointIdx], position) <= 3788) {
                        waypointIdx++;
                        if (waypointIdx == waypointGoal) {
                            waypointIdx = -1;
                            waypointGoal = -1;
                            if (subMode != -1) {
                                if (subMode == 8 && (rival.state == 8 || rival.state == 9 || rival.posClass == 4)) {
                                    stopCar();
                                } else {
                                    mode = subMode;
                                }
                            } else {
                                stopCar();
                            }
                            subMode = -1;
                        }
                        break;
                    }
                    waypoints[waypointIdx][2] = isSpecial ? -81920 : 0;
                    // restPos holds the per-tick step here (6656 / tickDivisor long), so it no
                    // longer holds a position after this mode runs.
                    World.subtract(waypoints[waypointIdx], position, restPos);
                    World.normalize(restPos);
                    World.scale(6656 / World.tickDivisor, restPos);
                    // A step that would leave the arena skips to the next waypoint instead of
                    // moving, unless the car is paused or special.
                    if (!isPaused && !World.isInsideArena(restPos[0] + position[0], restPos[1] + position[1]) && !isSpecial) {
                        waypointIdx++;
                        if (waypointIdx == waypointGoal) {
                            waypointIdx = -1;
                            waypointGoal = -1;
                            mode = subMode;
                            subMode = -1;
                        }
                        break;
                    }
                    World.add(position, restPos, position);
                    handleContact(restPos);
                }
                break;
            case 10:
                if (stepCounter > 0) {
                    mode = 0;
                    subMode = -1;
                    stepCounter = 0;
                    resetFlag = true;
                } else {
                    stepCounter++;
                }
                if (screenPos[0] - rival.screenPos[0] > 0) {
                    facing = 0;
                    break;
                }
                facing = 1;
                break;
            case 11:
                switch (sectorOf(rival.position)) {
                    case 1:
                        waypoints[0][0] = -40960;
                        waypoints[0][1] = 1024;
                        break;
                    case 2:
                        waypoints[0][0] = 1024;
                        waypoints[0][1] = 40960;
                        break;
                    case 3:
                        waypoints[0][0] = 40960;
                        waypoints[0][1] = 1024;
                        break;
                    case 4:
                        waypoints[0][0] = 1024;
                        waypoints[0][1] = -40960;
                        break;
                    default:
                        break;
                }
                mode = 9;
                cooldown = 200;
                subMode = 0;
                resetFlag = true;
                waypointGoal = 1;
                waypointIdx = 0;
                break;
            case 12:
                if (inPursuit) {
                    // The chase target is refreshed from the rival on every tick.
                    World.copy(scratchVec, rival.position);
                    if (rival.state == 14 && distToRival < 20480) {
                        mode = 6;
                        subMode = -1;
                        inPursuit = false;
                    }
                    if (!World.chargeActive) {
                        if ((subMode == 7 || subMode == 5) && !rival.nearEdge) {
                            subMode = 4;
                        }
                        // Strike ranges: 30720 for sub-mode 4, 25600 for 5, and 18432 for 7 (rival
                        // in region 1 only). noRetreat suppresses all three.
                        if (!noRetreat && subMode == 4 && state == 13 && distToRival <= 30720) {
                            setAnimation(4, false);
                            switch (dirIndex) {
                                case 2:
                                    velocity[0] = (int) (World.cos(45) * 3072L >> 10);
                                    velocity[1] = (int) (World.cos(45) * 3072L >> 10);
                                    break;
                                case 5:
                                    velocity[1] = 3072;
                                    break;
                                case 6:
                                    velocity[0] = 3072;
                                    break;
                                case 7:
                                    velocity[0] = -3072;
                                    break;
                                case 8:
                                    velocity[0] = (int) (World.cos(225) * 3072L >> 10);
                                    velocity[1] = (int) (World.cos(-135) * 3072L >> 10);
                                    break;
                                case 9:
                                    velocity[1] = -3072;
                                    break;
                                default:
                                    break;
                            }
                            setState(41);
                            mode = 20;
                            subMode = -1;
                            break;
                        }
                        if (!noRetreat && subMode == 5 && state == 13 && distToRival <= 25600) {
                            setAnimation(5, false);
                            switch (dirIndex) {
                                case 2:
                                    velocity[0] = (int) (World.cos(45) * 2048L >> 10);
                                    velocity[1] = (int) (World.cos(45) * 2048L >> 10);
                                    break;
                                case 5:
                                    velocity[1] = 2048;
                                    break;
                                case 6:
                                    velocity[0] = 2048;
                                    break;
                                case 7:
                                    velocity[0] = -2048;
                                    break;
                                case 8:
                                    velocity[0] = (int) (World.cos(225) * 2048L >> 10);
                                    velocity[1] = (int) (World.cos(-135) * 2048L >> 10);
                                    break;
                                case 9:
                                    velocity[1] = -2048;
                                    break;
                                default:
                                    break;
                            }
                            setState(41);
                            mode = 20;
                            subMode = -1;
                            break;
                        }
                        if (!noRetreat && subMode == 7 && state == 13 && distToRival <= 18432 && rival.posClass == 1) {
                            clearSteer();
                            rival.clearSteer();
                            mode = 7;
                            if (rival.state != 14) {
                                setState(115);
                                break;
                            }
                            setState(90);
                            mode = 20;
                            break;
                        }
                    }
                    // Chases at 7168 / tickDivisor per tick until within 21504. state is set
                    // directly to 13, so no dash entry runs, and dirIndex follows the larger
                    // component.
                    if (World.distance(scratchVec, position) >= 21504) {
                        World.subtract(scratchVec, position, restPos);
                        World.normalize(restPos);
                        World.scale(7168 / World.tickDivisor, restPos);
                        World.add(position, restPos, position);
                        position[2] = isSpecial ? -81920 : 0;
                        state = 13;
                        if (World.abs(restPos[0]) > World.abs(restPos[1])) {
                            if (restPos[0] > 0) {
                                setAnimation(3, true);
                                drawFlags |= 1;
                                dirIndex = 6;
                                break;
                            }
                            setAnimation(3, true);
                            drawFlags &= ~1;
                            dirIndex = 7;
                            break;
                        }
                        if (restPos[1] > 0) {
                            setAnimation(3, true);
                            drawFlags |= 1;
                            dirIndex = 5;
                            break;
                        }
                        setAnimation(3, true);
                        drawFlags &= ~1;
                        dirIndex = 9;
                        break;
                    }
                    inPursuit = false;
                    noRetreat = false;
                    stopCar();
                    if (controller == 2 && rival.mode == 36) {
                        rival.stopCar();
                    }
                    World.chargeActive = false;
                    break;
                }
                World.copy(scratchVec, rival.position);
                inPursuit = true;
                break;
            case 13:
                setState(53);
                mode = 22;
                break;
            case 19:
                if (distToRival < halfSize + rival.halfSize) {
                    mode = 0;
                    resetFlag = true;
                    break;
                }
                // The retreat target is (40960, -40960) or (-40960, 40960), whichever lies on the
                // other side of the line y = x from the rival. The car moves 4096 / tickDivisor
                // per tick while the rival is within 153600, and stops 2560 short.
                if (rival.position[1] > rival.position[0]) {
                    restPos[0] = 40960;
                    restPos[1] = -40960;
                } else {
                    restPos[0] = -40960;
                    restPos[1] = 40960;
                }
                if (distToRival < 153600 && World.distance(position, restPos) > 2560) {
                    World.subtract(restPos, position, scratchVec);
                    World.normalize(scratchVec);
                    World.scale(4096 / World.tickDivisor, scratchVec);
                    World.add(position, scratchVec, position);
                    position[2] = isSpecial ? -81920 : 0;
                    handleContact(scratchVec);
                    break;
                }
                if (World.distance(position, restPos) > 2560 && distToRival < 153600 || animId == 0) {
                    break;
                }
                setAnimation(0, true);
                break;
            case 20:
                // Chance aiTable[level][11] to answer a player in state 79, once per alert.
                if (aiAlert && World.aiTable[level][11] > World.random(99) && rival.controller == 1 && rival.state == 79) {
                    setState(41);
                    rival.state = 0;
                }
                aiAlert = false;
                break;
            case 21:
                if (animId != 36 && animId != 36) {
                    if (!attackPending && (state != 106 && state != 105 || !isAnimationDone()) && System.currentTimeMillis() <= animEnd) {
                        break;
                    }
                    if (!isSpecial && state != 106 && state != 105 && World.random(99) < 99) {
                        if (World.random(99) < 50) {
                            setState(106);
                        } else {
                            setState(105);
                        }
                    } else if (attackPending || isSpecial || (state == 106 || state == 105) && isAnimationDone()) {
                        setState(14);
                        if (raceOn) {
                            setAnimation(36, false);
                        } else {
                            setAnimation(36, false);
                        }
                    }
                    resetFlag = true;
                    attackPending = false;
                    pendingReset = false;
                    stepCounter = 0;
                    break;
                }
                if (isAnimationDone()) {
                    setState(0);
                    mode = 10;
                }
                break;
            case 22:
                if (isAnimationDone()) {
                    stopCar();
                }
                break;
            case 23:
                stepCounter--;
                if (stepCounter <= 0) {
                    setState(0);
                    mode = 0;
                    resetFlag = true;
                }
                break;
            case 25:
                // Rolls a random slot. A roll equal to laneB stays in mode 25 and rolls again next
                // tick. The lane offset is the same as on the player path.
                stepCounter = 0;
                targetSlot = World.random(3);
                if (targetSlot == laneB) {
                    mode = 25;
                    break;
                }
                if (laneA != -1) {
                    targetSlot = targetSlot + laneA * 3 + 3;
                }
                nextSlot = targetSlot;
                setState(84);
                laneA = -1;
                laneB = -1;
                targetSlot = -1;
                mode = 28;
                break;
            case 26:
                {
                    clearSteer();
                    rival.clearSteer();
                    if (distToRival <= 18432 && canOvertake()) {
                        if (screenPos[1] != rival.screenPos[1]) {
                            int dist = (rival.screenPos[1] - screenPos[1]) * 3 / 4;
                            // dist is in screen units, and times 1024 it is in fixed point. Each
                            // car moves by dist on both axes, in opposite directions.
                            position[0] += dist * 1024;
                            position[1] -= dist * 1024;
                            rival.position[0] -= dist * 1024;
                            rival.position[1] += dist * 1024;
                        }
                        setAnimation(27, false);
                        mode = 3;
                        break;
                    }
                    steerToward(rival, 7168, false);
                    if (animId != 1) {
                        setAnimation(1, true);
                    }
                    break;
                }
            case 28:
                if (state == 0) {
                    mode = 19;
                    cooldown = 8;
                    resetFlag = false;
                    targetSlot = -1;
                }
                break;
            case 29:
                stageIdx = 0;
                mode = 8;
                break;
            case 32:
                waypointGoal = 2;
                waypointIdx = 0;
                waypoints[0] = World.copyOf(rival.position);
                World.scale(25600 * (1 + World.random(2)), waypoints[0]);
                if (World.random(2) == 0) {
                    // cos(90) is 0 and cos(0) is 1024; cos(270) is 0 and cos(-180) is -1024. So
                    // waypoints[1] is waypoints[0] turned a quarter: (y, -x) or (-y, x).
                    waypoints[1][0] = (int) ((long) waypoints[0][0] * World.cos(90) >> 10) + (int) ((long) waypoints[0][1] * World.cos(0) >> 10);
                    waypoints[1][1] = (int) ((long) waypoints[0][1] * World.cos(90) >> 10) - (int) ((long) waypoints[0][0] * World.cos(0) >> 10);
                } else {
                    waypoints[1][0] = (int) ((long) waypoints[0][0] * World.cos(270) >> 10) + (int) ((long) waypoints[0][1] * World.cos(-180) >> 10);
                    waypoints[1][1] = (int) ((long) waypoints[0][1] * World.cos(270) >> 10) - (int) ((long) waypoints[0][0] * World.cos(-180) >> 10);
                }
                mode = 9;
                subMode = 0;
                break;
            case 33:
                clearSteer();
                if (isAnimationDone() && animId == 26) {
                    mode = 0;
                    resetFlag = true;
                    subMode = -1;
                    stepCounter = 0;
                }
                break;
            case 34:
                if (animId != 0) {
                    setAnimation(0, true);
                }
                break;
            case 35:
                if (cooldown <= 0) {
                    stopCar();
                }
                if (cooldown > 0 && state != 0) {
                    setState(0);
                }
                break;
            case 37:
                if (distToRival >= halfSize + rival.halfSize && rival.state != 8 && rival.state != 9 && rival.posClass != 4) {
                    // sign(restPos) * 163840 >> 1 is ±81920: the corner on the side where the car
                    // stood when the plan began. Reaching it within 14336 starts the corner
                    // routine.
                    if (steerAlongPath(new int[]{World.sign(restPos[0]) * 163840 >> 1, World.sign(restPos[1]) * 163840 >> 1, 0}, 14336, false)) {
                        mode = 8;
                        stageIdx = 0;
                    }
                    if (state == 89) {
                        setState(0);
                    }
                    break;
                }
                mode = 0;
                resetFlag = true;
                break;
            case 38:
                if (rival.isLocked() && rival.animId != 33) {
                    setState(90);
                    mode = 20;
                    break;
                }
                mode = 4;
                break;
            default:
                break;
        }
        position[0] += velocity[0];
        position[1] += velocity[1];
        if (mode != 23 && mode != 12 && mode != 36 && mode != 20) {
            World.scale(839, velocity);
        }
        screenPos = World.toScreen(position);
    }

    public final void initAi() {
        attackPending = false;
        scratchVec = new int[3];
        choice = -1;
        resetFlag = true;
        mode = 0;
        subMode = -1;
        spinCounter = 0;
        stepCounter = 0;
        ticksAlive = 0;
        waypoints = new int[10][3];
    }

    /**
     * Returns -1 to wait, 0 for the general plan, 2 to back off, 5 to dash. Difficulty 0 and 1
     * wait 300 ms after World.lastActionTime. Higher difficulty returns 0 for 5000 ms after it.
     */
    public final int pickPlan() {
        if (World.difficulty == 0) {
            if (System.currentTimeMillis() - World.lastActionTime < 300L) {
                cooldown = 200;
                return -1;
            }
        } else if (World.difficulty == 1) {
            if (System.currentTimeMillis() - World.lastActionTime < 300L) {
                cooldown = 200;
                return -1;
            }
        } else if (System.currentTimeMillis() - World.lastActionTime < 5000L) {
            cooldown = 200;
            return 0;
        }
        if (World.gameMode != 2 && World.gameMode != 1) {
            // A car more than 7168 below its own cap backs off.
            if (topSpeedCap - speed > 7168) {
                return 2;
            }
            // chaseCount raises the bar by 10 after each consecutive back-off. At difficulty 0
            // (rangeTable[7] is 40) this needs random(100) >= 40, then >= 50, and so on.
            if (rangeTable[World.difficulty + 7] + chaseCount <= World.random(100) && speed - rival.speed <= 22528) {
                chaseCount += 10;
                return 2;
            }
            chaseCount = 0;
            // skipNext, set by applyPlan, keeps plan 5 from running twice in a row.
            if (World.random(100) <= 20 && !skipNext && !isSpecial) {
                return 5;
            }
            skipNext = false;
            return 0;
        }
        if (topSpeedCap - speed > 7168) {
            return 2;
        }
        if (rangeTable[World.stageIndex] <= World.random(100) && speed - rival.speed <= 22528) {
            return 2;
        }
        if (World.random(100) <= 20 && !skipNext && !isSpecial) {
            return 5;
        }
        skipNext = false;
        return 0;
    }

    /**
     * Modes that finish on their own; stepAi's cooldown reset leaves them alone.
     */
    private boolean isWaitingState() {
        switch (mode) {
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
     * Splits the plane by the lines y = x and y = -x: 2 holds (10, 0), 3 holds (0, -10), 1 holds
     * (0, 10) and 4 holds (-10, 0). Points on the lines go to 1, 2 or 3 as the >= tests decide;
     * the origin is 2.
     */
    public final int sectorOf(int[] point) {
        if (point[0] >= point[1]) {
            if (point[1] >= -point[0]) {
                return 2;
            } else {
                return 3;
            }
        } else if (point[1] >= -point[0]) {
            return 1;
        } else {
            return 4;
        }
    }

    /**
     * A full AI reset: idle state and a fresh plan on the next tick.
     */
    private void stopCar() {
        setState(0);
        resetFlag = true;
        mode = 0;
    }

    /**
     * Chooses an axis dash from the flip bit and the vertical screen offset to the rival. The
     * dirIndex codes match pickDirection.
     */
    public final void turnToward() {
        clearSteer();
        int dirDiff = rival.screenPos[1] - screenPos[1];
        if ((drawFlags & 1) == 0) {
            if (dirDiff >= 0) {
                velocity[1] = baseSpeed;
                velocity[0] = 0;
                dirIndex = 5;
            } else {
                velocity[1] = 0;
                velocity[0] = baseSpeed;
                dirIndex = 6;
            }
            return;
        } else if (dirDiff >= 0) {
            velocity[1] = 0;
            velocity[0] = -baseSpeed;
            dirIndex = 7;
        } else {
            velocity[1] = -baseSpeed;
            velocity[0] = 0;
            dirIndex = 9;
        }
    }

    /**
     * Returns 26 or 4. Against a blocking rival (89) it picks 26 when random(5) < 2 + difficulty,
     * or random(12) < 5 + stageIndex in game modes 1 and 2.
     */
    public final int chooseEvade() {
        if (rival.state == 109 || rival.state == 97 || rival.state == 120 || rival.state == 48 || subMode == 26) {
            return 26;
        } else if (rival.state != 89) {
            return 4;
        } else {
            boolean decision;
            if (World.gameMode != 2 && World.gameMode != 1) {
                decision = World.random(5) < 2 + World.difficulty;
            } else {
                decision = World.random(12) < 5 + World.stageIndex;
            }
            if (decision) {
                return 26;
            }
            return 4;
        }
    }

    public final void chooseAttack() {
        resetFlag = false;
        int bias = 0;
        int threshold;
        if (rival.state == 48) {
            if (World.difficulty == 2) {
                threshold = 100;
            } else {
                threshold = 90;
            }
        } else {
            threshold = 60;
        }
        int roll;
        // The threshold is 60 normally, 90 against a rival in 48, and 100 in that case at
        // difficulty 2. A roll at or above it retreats, unless this car leads in speed by more
        // than 22528 above difficulty 0.
        if ((roll = World.random(99)) >= threshold && (speed - rival.speed <= 22528 || World.difficulty == 0)) {
            mode = 19;
            cooldown = 100;
            return;
        }
        mode = chooseEvade();
        cooldown = 100;
    }

    public final void chooseIdle() {
        resetFlag = false;
        int roll = World.random(99);
        // Rival speed under 1 is always approached. Under 15018, a third of 45056, the roll splits
        // 25/25/50. Faster rivals split 40/30/30.
        if (rival.speed < 1) {
            mode = 1;
            subMode = 6;
            cooldown = 100;
        } else if (rival.speed < 15018) {
            if (roll < 25) {
                mode = 1;
                subMode = 38;
                cooldown = 100;
            } else if (roll < 50) {
                mode = 13;
                cooldown = 100;
            } else {
                mode = 1;
                subMode = 6;
                cooldown = 100;
            }
        } else if (roll < 40) {
            mode = 1;
            subMode = 38;
            cooldown = 100;
        } else if (roll < 70) {
            mode = 13;
            cooldown = 100;
        } else {
            mode = 1;
            subMode = 6;
            cooldown = 100;
        }
    }

    public final void applyPlan() {
        switch (choice) {
            case 0:
                if (rival.isLocked()) {
                    if (rival.state == 82 || (rival.state == 14 && rival.speed <= 5120)) {
                        mode = 1;
                        subMode = 6;
                        cooldown = 100;
                    } else if (World.aiTable[level][5] >= World.random(99)) {
                        mode = 19;
                        cooldown = World.aiTable[level][13];
                    } else if (distToRival > 49152 && World.abs(screenPos[0] - rival.screenPos[0]) >= World.abs(screenPos[1] - rival.screenPos[1])) {
                        mode = 12;
                        subMode = 6;
                        cooldown = 200;
                    } else {
                        mode = 1;
                        subMode = 6;
                        cooldown = 100;
                    }
                } else if (rival.speed < World.aiTable[level][16] && World.aiTable[level][9] >= World.random(99)) {
                    if (distToRival > 49152 && World.abs(screenPos[0] - rival.screenPos[0]) >= World.abs(screenPos[1] - rival.screenPos[1])) {
                        mode = 12;
                        if (rival.state == 109 || rival.state == 97 || rival.state == 89 || rival.state == 120) {
                            subMode = 26;
                        } else {
                            subMode = 4;
                        }
                        cooldown = 200;
                    } else {
                        mode = 1;
                        if (!(rival.state == 109 || rival.state == 97 || rival.state == 89 || rival.state == 120) && (World.difficulty != 0 || World.random(99) >= 40)) {
                            subMode = 4;
                        } else {
                            subMode = 26;
                        }
                        cooldown = 200;
                    }
                } else if ((topSpeedCap >> 10) - (speed >> 10) < World.aiTable[level][17]
                        && (World.aiTable[level][6] < World.random(99) || speed >= World.aiTable[level][15])) {
                    if (distToRival > 98304 && World.random(99) < World.aiTable[level][7] || distToRival > 49152 && World.random(99) < World.aiTable[level][8]) {
                        if (distToRival > 98304 && World.random(99) < 50) {
                            mode = 36;
                            turnToward();
                            engaged = true;
                            setState(13);
                        } else {
                            mode = 12;
                        }
                        if (rival.state == 109 || rival.state == 97 || rival.state == 89 || rival.state == 120) {
                            subMode = 26;
                        } else {
                            if (World.random(99) < 50 && rival.nearEdge) {
                                subMode = 7;
                            } else if (World.random(100) < 50 && rival.nearEdge) {
                                subMode = 5;
                            } else {
                                subMode = 4;
                            }
                        }
                        cooldown = 300;
                    } else {
                        mode = 1;
                        if (rival.state == 109 || rival.state == 97 || rival.state == 89 || rival.state == 120) {
                            subMode = 26;
                        } else {
                            subMode = 4;
                        }
                        cooldown = 100;
                    }
                } else {
                    mode = 19;
                    cooldown = World.aiTable[level][12];
                }
                return;
            case 2:
                if (rival.isLocked()) {
                    if ((World.gameMode == 2 || World.gameMode == 1) && patienceTable[World.stageIndex] > World.random(100)) {
                        mode = 13;
                        cooldown = 999;
                    } else if ((World.gameMode != 2 && World.gameMode != 1) && patienceTable[World.difficulty + 7] > World.random(100)) {
                        mode = 13;
                        cooldown = 999;
                    } else if (World.aiTable[level][5] >= World.random(99)) {
                        mode = 19;
                        cooldown = World.aiTable[level][13];
                    } else {
                        mode = 1;
                        subMode = 6;
                        cooldown = 100;
                    }
                    return;
                }
                setState(0);
                mode = 19;
                cooldown = World.aiTable[level][14];
                break;
            case 5:
                mode = 36;
                if (World.random(99) < 50 && rival.nearEdge) {
                    subMode = 7;
                } else if (World.random(100) < 50 && rival.nearEdge) {
                    subMode = 5;
                } else {
                    subMode = 4;
                }
                turnToward();
                engaged = true;
                setState(13);
                cooldown = 999;
                skipNext = true;
                return;
            default:
                break;
        }
    }

    public RaceCar() {
        velocity = new int[3];
        drawFlags = 0;
        position[0] = 0;
        position[1] = 0;
        position[2] = 0;
        velocity[0] = 0;
        velocity[0] = 0;
        velocity[0] = 0;
        // Upgrade levels are turned into fixed point once, at construction.
        boostTable = new int[]{World.upgrades[0] * 1024, World.upgrades[1] * 1024, World.upgrades[2] * 1024, World.upgrades[3] * 1024};
        restPos = new int[3];
        counters = new int[6];
        for (int i = 0; i < 6; i++) {
            counters[i] = 0;
        }
        active = true;
        colliding = false;
        engaged = false;
        flagLeft = false;
        dirIndex = 0;
        // With halfSize 8192 on both cars, contact starts below a distance of 16384.
        halfSize = 8192;
        // level has no initializer and is still 0 here, so baseSpeed and maxSpeed come from row 0
        // whatever level is set to later.
        baseSpeed = topSpeeds[level][3];
        // boostTable[2] is upgrades[2] * 1024, so the bonus is 512 + upgrades[2] * 512. With row 0
        // and no upgrade, that gives 6144 + 512 = 6656.
        maxSpeed = baseSpeed + (int) ((1024 + boostTable[2]) * 512L >> 10);
    }

    /**
     * Stops all motion. engaged survives only in state 81 with pursueMode 4.
     */
    public final void clearSteer() {
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;
        if (state == 81 && pursueMode == 4) {
            return;
        }
        engaged = false;
    }

    public final void applyDamage(int amount) {
        // This reads the damaged car's own frameTick, so damage lands only on the first tick of
        // that car's current animation frame. Callers that call this every tick of a frame, as
        // state 85 does, still deal the hit once.
        if (frameTick > 0) {
            return;
        }
        if (controller == 1) {
            World.dirtyFlags |= 1;
        } else if (controller == 2) {
            World.dirtyFlags |= 2;
        }
        // The attacker's boost raises the damage, this car's armour lowers it.
        int gross = amount + (int) ((long) amount * (int) (rival.boostTable[0] * 102L >> 10) >> 10);
        // The rival's boost raises damage by upgrades[0]*102/1024, about 10% per level, because
        // boostTable[0] is upgrades[0]*1024. This car's armour takes off upgrades[1]*51/1024,
        // about 5% per level. Example: amount 2048 with both upgrades at 2 gives gross 2048 +
        // (2048*204 >> 10) = 2456, and net 2456 - (2456*102 >> 10) = 2212.
        int net = gross - (int) ((long) gross * (int) (boostTable[1] * 51L >> 10) >> 10);
        // A net of 0 or less leaves speed and topSpeedCap untouched.
        if (net <= 0) {
            return;
        }
        speed -= net;
        if (speed < 0) {
            speed = 0;
        }
        // The cap drops by 60% of the net damage: 2212 takes 1327 off.
        topSpeedCap -= net * 6 / 10;
        // In swap mode the rival gains what this car's cap lost, and both cars' speeds are set to
        // their caps.
        if (World.isSwapMode()) {
            rival.topSpeedCap += net * 6 / 10;
            speed = topSpeedCap;
            rival.speed = rival.topSpeedCap;
            World.dirtyFlags |= 4;
        }
        // In swap mode the rival's cap stops at 90112, twice the starting 45056.
        if (World.isSwapMode() && rival.topSpeedCap >= 90112) {
            rival.topSpeedCap = 90112;
        }
        if (topSpeedCap < 0) {
            topSpeedCap = 0;
        }
    }

    /**
     * Picks the delayTable row: 0 above 25600, 1 above 8192, 2 otherwise.
     */
    public static final int speedBucket(int speed) {
        if (speed > 25600) {
            return 0;
        }
        if (speed > 8192) {
            return 1;
        }
        return 2;
    }

    /**
     * Scans animCodes[0] up to its -1 terminator and returns the matching row 1 entry minus 1, a
     * 0-based delayTable column. Unknown keys give 3. For example, 72 gives 4 - 1 = 3 and 51 gives
     * 6 - 1 = 5.
     */
    public static final int lookupTurn(int key) {
        for (int idx = 0; animCodes[0][idx] != -1; idx++) {
            if (animCodes[0][idx] == key) {
                return animCodes[1][idx] - 1;
            }
        }
        return 3;
    }

    /**
     * Sets this car's velocity to length strength along the line from this car to other; other is
     * not moved.
     */
    public final void pushAway(RaceCar other, int strength) {
        int[] vec = new int[3];
        World.subtract(other.position, position, vec);
        World.normalize(vec);
        World.scale(strength, vec);
        World.copy(velocity, vec);
    }

    /**
     * Moves one tick's step toward the rival and returns false. Once within limit it returns true
     * without moving. Callers pass rival as other. Slow mode sets velocity instead of position.
     */
    public final boolean steerToward(RaceCar other, int limit, boolean slow) {
        int[] delta = new int[3];
        World.subtract(other.position, position, delta);
        if (World.length(delta) > limit) {
            World.subtract(rival.position, position, delta);
            World.normalize(delta);
            if (!slow) {
                if (delta[0] < 0 && delta[1] > 0 || delta[0] > 0 && delta[1] < 0) {
                    World.scale(topSpeeds[level][2] / World.tickDivisor, delta);
                } else {
                    World.scale(topSpeeds[level][0] / World.tickDivisor, delta);
                }
                World.add(position, delta, position);
                position[2] = isSpecial ? -81920 : 0;
                handleContact(delta);
            } else {
                World.scale(topSpeeds[level][3] / World.tickDivisor, delta);
                velocity[0] = delta[0];
                velocity[1] = delta[1];
                position[2] = isSpecial ? -81920 : 0;
            }
            return false;
        }
        return true;
    }

    /**
     * Same as steerToward, but toward a fixed point. The screen step is kept in lastDir, which
     * updateFlags reads during a knockout.
     */
    public final boolean steerAlongPath(int[] goal, int limit, boolean slow) {
        int[] delta = new int[3];
        World.subtract(goal, position, delta);
        if (World.length(delta) > limit) {
            World.subtract(goal, position, delta);
            World.normalize(delta);
            if (!slow) {
                if (delta[0] < 0 && delta[1] > 0 || delta[0] > 0 && delta[1] < 0) {
                    World.scale(topSpeeds[level][2] / World.tickDivisor, delta);
                } else {
                    World.scale(topSpeeds[level][0] / World.tickDivisor, delta);
                }
                World.add(position, delta, position);
                position[2] = isSpecial ? -81920 : 0;
                handleContact(delta);
                lastDir = World.toScreen(delta);
            } else {
                World.scale(topSpeeds[level][3] / World.tickDivisor, delta);
                velocity[0] = delta[0];
                velocity[1] = delta[1];
                position[2] = isSpecial ? -81920 : 0;
            }
            return false;
        }
        return true;
    }
}
