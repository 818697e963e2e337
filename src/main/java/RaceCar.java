// Positions, velocities and speeds are fixed-point values with 10 fractional bits.
final class RaceCar extends Director {
    /**
     * Two fighters wrestle, each holding the other in opponent. controller 1 is driven by World input
     * through update and pollInput, and 2 by stepAi. 3 skips movement, opponent collision and
     * draw-flag updates. styleStats rows are styles (World.playerStyle, World.enemyStyle); column 1
     * sets the tug step in advanceTug.
     */
    public static final int[][] styleStats = {{3, 4, 3, 4, 30, 1}, {3, 4, 4, 5, 30, 0}, {4, 3, 4, 3, 25, 2}, {2, 4, 4, 4, 25, 3},
            {4, 4, 3, 4, 30, 4}, {3, 5, 4, 3, 25, 5}, {3, 3, 3, 5, 25, 6}, {4, 5, 4, 3, 30, 7}};
    /**
     * Rows are indexed by level. Column 3 is read by the constructor as baseSpeed and is also the
     * slow-mode speed of steerToward and steerAlongPath. Columns 0 and 1 are the walk speeds for
     * steps where x and y share a sign, and applyInputForces swaps them by the flip bit. Column 2
     * is the speed for steps whose x and y have opposite signs, both for the 16388 and 131328
     * walks and in the steer methods. With row 0 a walk step is 3072 (3.0) and baseSpeed is 6144
     * (6.0).
     */
    public static final int[][] walkSpeeds = {{3072, 2560, 3072, 6144, 10240}, {4096, 3584, 4096, 7168, 10240},
            {4096, 3584, 4096, 7168, 10240}, {4096, 3584, 4096, 7168, 10240}, {3072, 2560, 3072, 7168, 10240},
            {3072, 2560, 3072, 7168, 10240}, {4096, 3584, 4096, 6144, 10240}, {3072, 2560, 3072, 7168, 10240}};
    /**
     * Rows are the attacker's level. A striking fighter passes damageTable[level] to
     * opponent.applyDamage, and a fighter that damages itself on landing or in a victim state
     * reads damageTable[opponent.level]. Column 0 serves animations 18, 20 and 24, column 1 serves
     * 22, and column 2 serves dash strikes, the throw and the fall from state 45. Column 3 is the
     * ground strike, column 6 is states 46 and 47, and column 7 is a move's victim in state 85.
     * 2048 is 2.0 health, a 22nd of the starting 45056.
     */
    public static final int[][] damageTable = {{2048, 2048, 3072, 2048, 2048, 2048, 3072, 4096},
            {1024, 1024, 3072, 2048, 2048, 3072, 3072, 3072}, {2048, 2048, 3072, 2048, 3072, 3072, 4096, 5120},
            {2048, 1024, 3072, 2048, 3072, 2048, 3072, 4096}, {1024, 2048, 3072, 2048, 2048, 3072, 2048, 3072},
            {2048, 2048, 3072, 3072, 3072, 2048, 4096, 4096}, {3072, 3072, 4096, 3072, 4096, 3072, 5120, 5120},
            {3072, 3072, 4096, 3072, 3072, 3072, 4096, 5120}};
    /**
     * This is the tug window per player style. Every entry is 50, giving tugLimit 50, tugQuarter 12
     * and tugThreeQuarters 38.
     */
    public static final int[] tugWindows = {50, 50, 50, 50, 50, 50, 50, 50};
    public static final int[] accuracyTable;
    /**
     * Each entry is a chance out of 100, read by pickPlan. It is indexed by World.stageIndex in
     * game modes 1 and 2 and by difficulty + 7 otherwise, so entries 7 to 9 serve difficulties 0
     * to 2. A roll at or above the entry makes the AI back off (plan 2); outside those game modes
     * the entry is first raised by backOffBonus.
     */
    public static final int[] aggressionChances;
    /**
     * Indexed the same way as aggressionChances. State 92 compares the entry with a fresh roll to
     * choose a tug (state 2) over a direct lock (state 1).
     */
    public static final int[] tugChances;
    /**
     * Read by applyPlan for plan 2 when the opponent is down or held, with the same indexing as
     * aggressionChances. When the entry beats a roll of random(100), the AI takes mode 13, which
     * plays state 53, with cooldown 999.
     */
    public static final int[] patienceTable;
    public static final int[] blockChances;
    /**
     * Row 0 lists animation keys, ended by -1. Row 1 holds 1-based delayTable columns; lookupDelayColumn
     * reads it, and setState(48) and state 20 also read it at fixed indices.
     */
    public static final int[][] animCodes;
    /**
     * Values are in milliseconds, with rows chosen by healthBucket and columns by delayColumn. Rows
     * 1 and 2 are 1.2 and 1.4 times row 0, so a weaker fighter stays down longer.
     */
    public static final int[][] delayTable;
    /**
     * clampToBounds writes clampY and clampX from the fighter being clamped, and update's region 3
     * wall reads them straight after in the same fighter's tick. The values a read sees therefore
     * belong to that fighter, even though the fields are static.
     */
    private static int clampY;
    private static int clampX;
    /**
     * Holds a per-fighter copy of position, taken at the end of update. In state 36 the copy is
     * skipped, so the field keeps the point that clampToBounds projected for the rebound, and
     * refreshMarker places the wall marker there.
     */
    private int[] lastPos = new int[3];
    /**
     * Only updateRegion writes it, and other code reads it as opponent.inMidRing. It is therefore
     * the other fighter's place in the ring that gates the dash lunge in pollInput and the AI
     * strike sub-modes 5 and 7.
     */
    public boolean inMidRing;
    public static int queuedGrab;
    public static int queuedGroundStrike;
    /**
     * While this is 0, applyInputForces returns before reading any input. At -1, its initial
     * value, input forces run.
     */
    public static int pendingMove;
    /**
     * -1 means no strike input is recorded. The AI's mode 4 sets it from random(3), and the
     * finishers in advanceCombo and setState(41) put it back to -1 after choosing animation 20 or
     * 24.
     */
    public int strikeInput = -1;
    /**
     * A one-shot mirror toggle. States 84, 93 and 115 set it as they return to idle, and the
     * updateFlags call at the end of the same update flips bit 1 once and clears it. That call
     * does not run for controller 3 or in states 120 and 97, and then the toggle waits for the
     * next updateFlags.
     */
    public static boolean flipPending;
    public static boolean altRiseAnimation;
    /**
     * Millisecond stamp of the last combo tap. 0 means no combo window is open, and pollInput only
     * runs its 2000 ms expiry test while it is non-zero.
     */
    public long lastTapTime = 0L;
    /**
     * computeEdgeFlags sets bit 16 or 32 for x at or beyond 40960 or -40960, and bit 1 or 2 for y
     * in the same way. So 17 is the (+x, +y) side, 34 is (-x, -y), 18 is (+x, -y) and 33 is (-x,
     * +y); a single bit means only one axis is near an edge.
     */
    int edgeMask = 0;
    /**
     * lockupRow, excludedSlot, targetSlot, nextSlot and the other statics are shared by both fighters. Whichever
     * fighter is acting reads and writes them.
     */
    public static int lockupRow;
    /**
     * -1 means no slot is excluded. update refuses a player pick equal to it, and the AI's mode 25
     * rolls again when its random slot equals it.
     */
    public static int excludedSlot;
    /**
     * Rows are indexed by lockupRow. Columns 0 and 1 are the opening animations for this fighter and the
     * opponent, and 2 and 3 their follow-ups. Column 4 is an alternative this fighter may already be
     * playing when state 79 is entered.
     */
    public static int[][] lockupAnims;
    /**
     * Millisecond start of the open move-choice window in state 1, or -1 when no window is open.
     * runStateMachine opens a window on the first tick that sees -1 and closes the lock after 5000
     * ms without a pick.
     */
    public static long choiceStart;
    /**
     * Millisecond stamp of the last recovery: the end of a get-up, the end of a hit reaction in
     * 48, or a back-off in 98 and 99. pollInput's strike and lockup checks demand
     * currentTimeMillis() - lastHitAt > 0, which refuses input only within that same millisecond.
     */
    public static long lastHitAt;
    public static int countdown;
    /**
     * The slot picked in the choice window. It is -1 for none and 0 to 2 as picked, and is raised
     * by lockupRow * 3 + 3 when a lockup row is set. setState(84) uses it as an index into
     * World.moveOffsets, so it must hold the final slot before that call and is reset to -1 after.
     */
    public static int targetSlot;
    /**
     * The slot of the move being played. After targetSlot is reset, states 84, 85 and 100 read the
     * move's frame numbers, sound, damage and end offsets from World.moveData at
     * moveOffsets[nextSlot].
     */
    public static int nextSlot;
    /**
     * The move's flag word from World.moveData, -1 before any move. Because it is static, one
     * value serves both sides: the attacker reads it in state 84, the victim in state 85, and bit
     * 4 picks the animation when state 76 is entered during a ring-out.
     */
    public static int hitFlags;
    /**
     * Static, so both fighters share one counter. Going down from states 48, 85 and the state 27
     * group sets it to 30 or 60, and each 262176 press while the player is down in state 14 takes
     * 7 off it.
     */
    public static int getUpCount;
    /**
     * State 1 sets this while a fighter in the lock sits in a wall region on the matching sector.
     * While it or overlapRight is set, update refuses the move pick, and state 1 shifts the pair
     * 4096 per tick until both clear. When a flag clears, an AI fighter returns to mode 25 to roll
     * its slot.
     */
    public static boolean overlapLeft;
    public static boolean overlapRight;
    /**
     * The per-tick roll step, World.toWorld(0, -3072). State 105 adds it to position and state 106
     * subtracts it, so the two rolls go opposite ways.
     */
    public static int[] offsetVec;
    /**
     * The tug value. Positive favours the player fighter; it resets at +tugLimit in advanceTug and at
     * -tugLimit in state 2.
     */
    public static int tugValue;
    /**
     * Recomputed from tugWindows on every advanceTug call, and 0 before the first call.
     */
    public static int tugLimit;
    public static int tugQuarter;
    public static int tugThreeQuarters;
    public static int directLockCount;
    /**
     * The AI plan, dispatched by the switch in stepAi. Entry actions elsewhere hand the AI a task
     * by setting it: 20 waits, 21 handles being down, 25 rolls a move slot, 33 waits out a block,
     * and 10 replans after one tick. pollInput also sets it to 10 on the player path, where stepAi
     * does not run.
     */
    public int mode;
    /**
     * The mode that mode 1, 9 or 12 switches to when its approach or walk ends, or -1 for none. In
     * mode 12 it also decides which strike fires on arrival: 4, 5 or 7.
     */
    public int subMode;
    /**
     * initAi allocates ten points. Mode 9 walks them from waypointIdx until waypointIdx reaches
     * waypointGoal, and modes 8, 11 and 32 fill them before switching to mode 9.
     */
    public int[][] waypoints;
    public int waypointGoal;
    public int waypointIdx;
    /**
     * Several paths reuse this field, so a stored value lasts only until the next of them writes
     * it. It holds the pre-lock positions in states 1, 2, 79, 92 and 117, the jump step in state
     * 10, the corner side in modes 0 and 37, the step vector in modes 9 and 12, and the retreat
     * point in mode 19.
     */
    public int[] restPos;
    /**
     * Holds the pursuit target in mode 12 and the per-tick step in mode 19. initAi allocates it,
     * so stepAi needs initAi to have run first.
     */
    public int[] scratchVec;
    /**
     * When set, mode 0 runs pickPlan and applyPlan on its next tick. While the fighter is paused,
     * stepAi instead holds it in mode 27 and counts pausedTicks.
     */
    public boolean resetFlag;
    public boolean grabbed;
    public boolean attackPending;
    /**
     * The last pickPlan result: -1 to wait, 0 to engage, 2 to back off, 5 to dash. Mode 0 keeps an
     * existing choice until resetFlag is set, so a result of -1 makes it pick again on every tick.
     */
    public int choice;
    /**
     * A per-mode counter: ticks spent approaching in mode 1, the 100-tick countdown in mode 23,
     * and the one-tick hold in mode 10, which replans once it is above 0.
     */
    public int stepCounter;
    /**
     * The step of the corner routine in mode 8. 0 plans the walk to the corner, 1 starts the
     * climb, 2 to 34 wait one tick each, 35 leaves or jumps, and -1 marks a finished exit.
     */
    public int stageIdx;
    /**
     * The corner that mode 8 walks to, 71680 - halfSize from the centre on each axis, in the
     * opponent's quadrant. With halfSize 8192 it is ±63488.
     */
    public int cornerX;
    public int cornerY;
    /**
     * Grows by 3584 on each falling tick of states 45 and 59, and update clears it before
     * applyInputForces runs, so it does not carry over between ticks.
     */
    public int fallSpeed;
    /**
     * Ticks left before stepAi drops the plan. stepAi takes one off on each tick where no reset
     * branch runs, and isWaitingState decides which modes ignore its running out.
     */
    public int cooldown;
    public int pausedTicks;
    public boolean isPaused;
    public boolean inPursuit;
    public boolean noRetreat;
    public boolean aiAlert;
    /**
     * Millisecond stamp of the last corner trip. Mode 0 allows another only once 30000 ms have
     * passed.
     */
    public long lastCornerTrip;
    /**
     * Set when state 91 is entered. reset() and mode 21 clear it, and state 14 clears it when the
     * player's get-up starts.
     */
    public boolean pendingReset = false;
    /**
     * An absolute currentTimeMillis() deadline for down time, hit stun or the state 120 wait. 0
     * means no wait is running, and state 20 treats a value above 0 as a wait already in progress.
     */
    public long animEnd;
    /**
     * The delayTable column for the next down time in state 14. Because it is static, whoever
     * writes it last decides. setState(84) sets it from the move's animation through
     * lookupDelayColumn, and several landings set it to 3.
     */
    public static int delayColumn;
    /**
     * Set when a finisher reaction (animation 21 or 25) starts a stun. It is cleared when state
     * 120's wait ends, when the fighter is locked in state 56, or when a second hit arrives
     * straight from 120.
     */
    public boolean finisherStunned;
    public boolean blockNextHit;
    /**
     * While set, a press of 1 during a dash does not lunge. reset() and entry into state 36 clear
     * it.
     */
    public boolean lungeBlocked;
    /**
     * While true, entering state 1 or 2 saves pre-lock positions and moves the opponent even when
     * the fighters already share a coordinate.
     */
    public static boolean firstRun;
    /**
     * Row into walkSpeeds, damageTable and World.aiTable. The constructor derives baseSpeed and
     * maxSpeed from it.
     */
    public int level;
    /**
     * Grows by 10 with each back-off that pickPlan rolls outside game modes 1 and 2, and drops to
     * 0 when pickPlan passes that test, so repeated back-offs get rarer.
     */
    public int backOffBonus;
    /**
     * Static. applyPlan sets it when plan 5 starts a dash, and pickPlan clears it the next time
     * plan 5 is not chosen.
     */
    public static boolean skipDashPlan;
    /**
     * The current state code. setState runs the entry actions; the direct assignments in states
     * 41, 81 and 100 and in modes 12 and 20 skip them.
     */
    public int state = 0;
    /**
     * The state before the last setState. The entries for 0, 48 and 75 branch on it.
     */
    public int prevState = 0;
    /**
     * x, y, z in fixed point. The player path adds velocity / tickDivisor each tick; the AI path
     * adds the full velocity at the end of stepAi and then decays it.
     */
    public int[] velocity;
    /**
     * Must be set on both fighters before update runs, since almost every step reads or changes
     * the other fighter.
     */
    public RaceCar opponent;
    /**
     * Per-fighter tallies: [0] counts ground strikes (state 90), [1] moves played outside replay
     * mode (state 84), [3] combo finishers, [4] dash-strike hits and [5] grabs (state 54).
     */
    public int[] counters;
    /**
     * Static. Each fighter's update rewrites it before its state code runs, so it holds the gap as
     * measured at the start of the current fighter's tick.
     */
    public static int distToOpponent;
    /**
     * The handle of this fighter's wall marker, -1 when none has been placed.
     */
    public int markerHandle = -1;
    /**
     * updateRegion sets 4 in a corner, where both axes are at least 61440. It sets 3 along one
     * side, where exactly one axis is at least 71680, and 1 inside.
     */
    public int region = 1;
    /**
     * 1 when this fighter is left of or level with the opponent on screen x, 0 when it is to the
     * right, and -1 until first set.
     */
    public int facing = -1;
    /**
     * A mirror hint: in states 9, 10, 29 and the down states, updateFlags sets bit 1 while it is
     * true.
     */
    public boolean flagLeft;
    /**
     * True while dashing in state 13 or charging in the AI dash plan. stepAi resets the plan on
     * every tick a fighter outside the ring is engaged.
     */
    public boolean engaged;
    /**
     * A ram sets it on both fighters. While it is set, handleOpponentCollision cuts velocity to
     * 819/1024 per tick until the length falls under 1024, and then clears it.
     */
    public boolean colliding;
    /**
     * The movement direction code. 5 is +y, 6 is +x, 7 is -x, 9 is -y, 2 is +x +y and 8 is -x -y,
     * as pickDirection, turnToward and the dash setups assign them.
     */
    public int dirIndex;
    /**
     * Multiplies speed magnitude when two fighters ram, so the heavier of two equally fast fighters wins.
     */
    public int mass = 20;
    public int halfSize;
    /**
     * health starts at 45056 (44.0) and never goes below 0. Thresholds elsewhere are fractions of
     * it: 22528 a half, 15018 a third, 11264 a quarter, 9011 a fifth, 4505 a tenth.
     */
    public int health = 45056;
    /**
     * The cap on health. Each net hit also lowers it by net * 6 / 10, and pickPlan backs off once
     * health is more than 7168 below it.
     */
    public int maxHealth = 45056;
    public long contactStart = -1L;
    public int comboStep = 0;
    /**
     * Move flag 0x2000 or the corner jump sets it. While it is true, ground level is -81920
     * instead of 0, corner walls and rope tests change, and hits land only on a fighter on the
     * same side of the ropes.
     */
    public boolean outsideRing = false;
    /**
     * Each upgrade level times 1024. [0] raises the damage this fighter deals, [1] lowers the
     * damage it takes, and [2] raises maxSpeed.
     */
    public int[] upgradeScales;
    /**
     * The dash speed, walkSpeeds[level][3], set once in the constructor. A dash that slows below
     * it ends.
     */
    public int baseSpeed;
    /**
     * The cap on velocity length enforced at the end of applyInputForces.
     */
    public int maxSpeed;
    public int countTicks;
    public static byte firstOutside;
    public static int[] lastScreenStep;

    static {
        accuracyTable = new int[]{65, 65, 80, 80, 95, 95, 95, 65, 80, 95};
        aggressionChances = new int[]{40, 40, 60, 60, 70, 70, 80, 40, 60, 80};
        tugChances = new int[]{20, 20, 20, 40, 40, 40, 60, 20, 40, 60};
        patienceTable = new int[]{60, 60, 50, 40, 30, 20, 20, 60, 40, 20};
        blockChances = new int[]{10, 10, 10, 30, 30, 30, 50, 10, 30, 50};
        // Row 0 keys pair with row 1 in order, so key 84, the third, maps to 6. Entries from index
        // 7 on have no key and are read only at fixed indices by states 20 and 48.
        animCodes = new int[][]{{72, 75, 84, 78, 81, 48, 51, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
                {4, 7, 6, 5, 5, 5, 6, 1, 1, 2, 2, 5, 6, 3, 4, 4, 4, 4}};
        // Every row rises from its first to its last column; for column 3 the three rows give
        // 4000, 4800 and 5600 ms.
        delayTable = new int[][]{{1200, 1700, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000},
                {1440, 2040, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000},
                {1680, 2380, 4200, 5600, 7000, 8400, 9800, 11200, 12600, 14000}};
        // -1 means nothing is pending. pollInput sets queuedGrab or queuedGroundStrike to 0 to queue a follow-up
        // for later ticks.
        queuedGrab = -1;
        queuedGroundStrike = -1;
        World.toWorld(20480, 0);
        pendingMove = -1;
        flipPending = false;
        altRiseAnimation = false;
        lockupRow = -1;
        excludedSlot = -1;
        lockupAnims = new int[][]{{60, 61, 63, 64, 63}, {66, 67, 69, 70, 69}};
        choiceStart = -1L;
        lastHitAt = 0L;
        targetSlot = -1;
        nextSlot = -1;
        hitFlags = -1;
        getUpCount = 0;
        overlapLeft = false;
        overlapRight = false;
        offsetVec = World.toWorld(0, -3072);
        // The tug starts neutral, and the bands stay 0 until advanceTug first runs.
        tugValue = 0;
        tugLimit = 0;
        tugQuarter = 0;
        tugThreeQuarters = 0;
        directLockCount = 0;
        firstRun = true;
        skipDashPlan = false;
        // Stays -1 until a fighter outside the ring finishes a state 10 jump, which records that fighter's
        // controller here.
        firstOutside = -1;
        lastScreenStep = new int[2];
    }

    /**
     * One tick. The player path moves by velocity / tickDivisor before the state machine runs; the
     * AI path lets stepAi move the fighter. Region clamping, opponent collision and draw flags then run
     * for both.
     */
    public final void update() {
        // Controller 1 moves by its own velocity before its state code runs. Controller 2 saves
        // prevPosition and lets stepAi move it. Any other controller runs only the shared tail
        // below.
        switch (controller) {
            case 1:
                updateRegion();
                resetFallSpeed();
                applyInputForces();
                // prevPosition is saved before the move so that state 13 can end a dash whose
                // position did not change this tick.
                prevPosition[0] = position[0];
                prevPosition[1] = position[1];
                position[0] += velocity[0] / World.tickDivisor;
                position[1] += velocity[1] / World.tickDivisor;
                // The distance is refreshed after this tick's move and before the state code reads
                // it.
                updateOpponentDistance();
                chooseWalkAnimation(velocity);
                runStateMachine();
                // The move pick is checked after runStateMachine, so a slot that readMoveChoice
                // stored during this tick starts its move on the same tick.
                if (isInTransition() && state != 13 && state != 14 && (targetSlot >= 0 || !World.choiceTimerActive())) {
                    if (state == 9) {
                        clearVelocity();
                        opponent.clearVelocity();
                        setState(72);
                        break;
                    }
                    // The pick is refused while a lock overlaps a wall (either overlap flag is
                    // set). It is also refused when it equals excludedSlot, the slot chooseLockupRow or
                    // chooseExcludedSlot excluded.
                    if (state == 1 && targetSlot >= 0 && !overlapLeft && !overlapRight && targetSlot != excludedSlot) {
                        if (lockupRow != -1) {
                            // Fighters outside the ring cannot take slot 2; it becomes slot 1.
                            if (outsideRing && targetSlot == 2) {
                                targetSlot = 1;
                            }
                            // The slot gets a row offset: slots 0..2 become 3..5 with lockupRow 0 and
                            // 6..8 with lockupRow 1, so slot 1 with lockupRow 1 is 7. nextSlot is set
                            // before setState(84) because the 0x8000 path there returns without
                            // copying it.
                            targetSlot = targetSlot + lockupRow * 3 + 3;
                            nextSlot = targetSlot;
                            setState(84);
                            targetSlot = -1;
                            lockupRow = -1;
                            excludedSlot = -1;
                            World.choiceVisible = false;
                            World.choiceMade = true;
                            break;
                        }
                        // Without a lockup row, the slot 0 to 2 indexes moveOffsets directly.
                        nextSlot = targetSlot;
                        setState(84);
                        // targetSlot is reset only after setState(84) has read it, and
                        // excludedSlot is cleared so the next lock starts with no exclusion.
                        targetSlot = -1;
                        excludedSlot = -1;
                        World.choiceVisible = false;
                        World.choiceMade = true;
                    }
                }
                break;
            case 2:
                prevPosition[0] = position[0];
                prevPosition[1] = position[1];
                updateRegion();
                resetFallSpeed();
                updateOpponentDistance();
                stepAi();
                runStateMachine();
                break;
            default:
                break;
        }

        // During the rebound lastPos keeps the projected point, so the wall marker stays where the
        // dash would have gone.
        if (state != 36) {
            lastPos[0] = position[0];
            lastPos[1] = position[1];
        }

        // These states place the fighter themselves, so the region walls are not applied to them.
        // They include the corner climb and exit (8 to 10, 72), move playback (84, 85), grabs (53
        // to 55) and the ground strike (90, 91).
        if (state != 84 && state != 85 && state != 91 && state != 90 && state != 96 && state != 88 && state != 87
                && state != 8 && state != 9 && state != 10 && state != 72 && state != 54 && state != 55 && state != 53) {
            // Inside the ring nothing is clamped here. Along a side, clampToBounds pushes back
            // before the hard wall below; in a corner only the fixed limit of 71680 applies.
            switch (region) {
                case 3:
                    clampToBounds();
                    // The hard wall in region 3 is at 90112 - clampY on y and 90112 - clampX on x.
                    // It tightens as the fighter moves along the other axis.
                    if (World.abs(position[1]) >= 81920 - clampY + 9216) {
                        position[1] = World.sign(position[1]) * (81920 - clampY + 9216);
                    }
                    if (World.abs(position[0]) >= 81920 - clampX + 9216) {
                        position[0] = World.sign(position[0]) * (81920 - clampX + 9216);
                    }
                    break;
                case 4:
                    // The corner limit is 71680 on each axis. A fighter clamped onto the opponent's
                    // coordinate is moved 10 off it, so the two differ on that axis.
                    if (World.abs(position[1]) >= 71680) {
                        position[1] = World.sign(position[1]) * 71680;
                        if (position[1] == opponent.position[1] && !isInTransition()) {
                            position[1] += 10;
                        }
                        // A dash that reaches the corner limit ends there. The player goes idle
                        // and stops dashing, and the AI also drops its plan.
                        if (state == 13) {
                            if (controller == 1) {
                                setState(0);
                                engaged = false;
                                mode = 0;
                            } else if (controller == 2) {
                                setState(0);
                                resetPlan();
                                clearVelocity();
                            }
                        }
                    }
                    if (World.abs(position[0]) >= 71680) {
                        position[0] = World.sign(position[0]) * 71680;
                        if (position[0] == opponent.position[0] && !isInTransition()) {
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
                                resetPlan();
                                clearVelocity();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // controller 3 takes no part in opponent collision and leaves its draw flags alone.
        if (controller != 3) {
            handleOpponentCollision();
        }

        updated = true;

        // States 120 and 97 keep whatever mirror bit they already have, so updateFlags is skipped
        // for them.
        if (controller != 3 && state != 120 && state != 97) {
            updateFlags();
        }
    }

    /**
     * Chooses the walk animation from a movement vector: 1 going with facing, 2 going against it.
     * This only happens on the ground (vec[2] == 0). While a knockout is in progress it only plays
     * 1.
     */
    private void chooseWalkAnimation(int[] vec) {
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
            // Walking as the player breaks a combo in progress.
            if (controller == 1) {
                comboStep = 0;
                return;
            }
        } else if (state == 0 && World.abs(vec[0]) < 1024 && World.abs(vec[1]) < 1024 && vec[2] == 0
                && animId != 1 && animId != 0 && animId != 2) {
            setState(0);
        }
    }

    private void resetFallSpeed() {
        fallSpeed = 0;
    }

    /**
     * Ram and separation rules, skipped while either fighter is in a transition, down (14) or in 82.
     */
    private void handleOpponentCollision() {
        // Mode 36 is the AI dash plan. It takes part in collision only while World.chargeActive is
        // set.
        if (!opponent.isInTransition() && !isInTransition() && state != 14 && opponent.state != 14 && opponent.state != 82
                && state != 82 && (mode != 36 || World.chargeActive)) {
            int[] rel;
            // Fighters at different heights do not collide, for example one outside the ring at
            // -81920 and one inside at 0.
            if ((rel = World.difference(position, opponent.position))[2] != 0) {
                return;
            }
            int mySpeed = World.magnitude(velocity);
            int opponentSpeed = World.magnitude(opponent.velocity);
            // Speed times mass decides a ram. On a tie neither ram branch fires, and the
            // fighters are only separated.
            int myMomentum = mySpeed * mass;
            int opponentMomentum = opponentSpeed * opponent.mass;
            // The ram needs this fighter dashing, neither fighter rebounding (36) and the opponent
            // not in state 9. The gap must be under the summed halfSize, doubled while charging:
            // 32768 with two 8192 halves. It also fails against an opponent mid dash strike
            // (animation 4 or 5).
            if (engaged && state != 36 && opponent.state != 36 && opponent.state != 9
                    && distToOpponent < (halfSize + opponent.halfSize) * (World.chargeActive ? 2 : 1) && myMomentum > opponentMomentum
                    && opponent.animId != 4 && opponent.animId != 5) {
                // The opponent takes this fighter's velocity, and this fighter reverses at half its speed
                // (-512/1024).
                World.copy(opponent.velocity, velocity);
                if (opponent.mass != mass) {
                    // This is integer division. When the opponent's mass is smaller the
                    // quotient is 0, so the factor is 1024 and the opponent keeps this fighter's full
                    // velocity. With 40 against 20 the quotient is 2, giving -1024 and a full
                    // reversal. Equal factors skip the scaling.
                    World.scale((1 - opponent.mass / mass) * 1024, opponent.velocity);
                }
                World.scale(-512, velocity);
                opponent.colliding = true;
                colliding = true;
                clearVelocity();
                // State 19 plays the ram animation and puts the opponent into state 20 on the
                // first tick of frame 1.
                setState(19);
                World.chargeActive = false;
            } else if (!opponent.isDownOrHeld() && state != 36 && opponent.state != 36 && engaged
                    && distToOpponent < halfSize + opponent.halfSize && myMomentum > opponentMomentum) {
                World.copy(opponent.velocity, velocity);
                if (opponent.mass != mass) {
                    World.scale((1 - opponent.mass / mass) * 1024, opponent.velocity);
                }
                World.scale(-512, velocity);
                opponent.colliding = true;
                colliding = true;
                engaged = false;
                setState(0);
                opponent.engaged = false;
                opponent.setState(0);
                opponent.resetPlan();
            } else if ((state == 0 || state == 89) && distToOpponent < halfSize + opponent.halfSize) {
                // Two fighters clamped to the same corner point have no direction to separate along.
                // The opponent is stepped 9216 inward on both axes, and facings are set from screen
                // x.
                if (rel[0] == 0 && rel[1] == 0 && region == 4 && opponent.region == 4) {
                    opponent.position[0] = World.sign(opponent.position[0]) * (World.abs(opponent.position[0]) - 9216);
                    opponent.position[1] = World.sign(opponent.position[1]) * (World.abs(opponent.position[1]) - 9216);
                    screenPos = World.toScreen(position);
                    opponent.screenPos = World.toScreen(opponent.position);
                    if (screenPos[0] - opponent.screenPos[0] > 0) {
                        facing = 0;
                        opponent.facing = 1;
                    } else {
                        facing = 1;
                        opponent.facing = 0;
                    }
                } else {
                    World.normalize(rel);
                    // The pair is pushed apart by exactly the overlap: with both halfSize 8192 and
                    // distToOpponent 12288, one fighter moves 4096.
                    World.scale(halfSize + opponent.halfSize - distToOpponent, rel);
                    // In a corner, the fighter farther from the centre stays put and the other one
                    // moves. This avoids pushing the outer fighter further into the corner clamp.
                    if (region == 4 && World.magnitude(position) >= World.magnitude(opponent.position)) {
                        World.subtract(opponent.position, rel, opponent.position);
                    } else {
                        World.add(position, rel, position);
                    }
                }
                // An opponent pressed against this fighter stops dashing.
                opponent.engaged = false;
                // contactStart marks when a pressed-together contact with an idle opponent began. It is
                // cleared once the gap opens 3072 beyond contact distance.
                if (contactStart == -1L && opponent.state == 0) {
                    contactStart = System.currentTimeMillis();
                }
            }
            // After a ram, velocity shrinks to 819/1024 each tick. From 4096 it drops below 1024
            // after about seven ticks and is then zeroed.
            if (colliding) {
                World.scale(819, velocity);
                if (World.magnitude(velocity) < 1024) {
                    colliding = false;
                    clearVelocity();
                }
            }
            if (distToOpponent >= halfSize + opponent.halfSize + 3072) {
                contactStart = -1L;
            }
            return;
        }
        // Any excluded condition clears colliding on both fighters at once.
        colliding = false;
        opponent.colliding = false;
    }

    /**
     * Turns held and pressed input into velocity before update adds it to position. It handles the
     * fall of states 45 and 59, dash cancels and turns, new dashes and walks from idle, the
     * dash-end test and finally the speed cap.
     */
    private void applyInputForces() {
        // queuedGrab and queuedGroundStrike at 0 mean pollInput has a follow-up queued (queuedGrab toward state 54,
        // queuedGroundStrike toward 90). Input forces wait until it resolves.
        if (pendingMove == 0 || queuedGrab == 0 || queuedGroundStrike == 0 || state == 10) {
            return;
        }
        if (state == 45 || state == 59) {
            // resetFallSpeed runs just before this on every tick, so fallSpeed starts at 0 and the
            // fall is a flat 3584 per tick. From 112640 above ground, the height state 45 sets,
            // the fighter goes below ground on the 32nd tick. Ground is 0, or -81920 for a fighter
            // outside the ring.
            if (position[2] > (outsideRing ? -81920 : 0)) {
                fallSpeed += 3584;
                position[2] -= fallSpeed;
            } else {
                // On landing the fighter goes down (14); the AI switches to its down mode 21 with
                // delay column 3.
                setState(14);
                if (controller == 2) {
                    mode = 21;
                    delayColumn = 3;
                }
                // Landing damage comes from column 2 of the opponent's row.
                applyDamage(damageTable[opponent.level][2]);
                position[2] = outsideRing ? -81920 : 0;
                fallSpeed = 0;
                // An opponent waiting in mode 22 is released to replan.
                if (opponent.mode == 22) {
                    opponent.mode = 0;
                    opponent.resetFlag = true;
                }
            }
        }

        int pressCount = 0;

        // Dash cancels run before the turn block below, so an input that cancels here no longer
        // turns the dash.
        if (engaged && !isInTransition() && mode != 36 && state != 36) {
            // While dashing, these held inputs end the dash when they do not match the current
            // dirIndex. The fighter keeps 716/1024 (about 70%) of its velocity.
            if (World.held(32784) && dirIndex != 8) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearVelocity();
            } else if (World.held(16388) && (dirIndex == 9 || dirIndex == 6)) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearVelocity();
            } else if (World.held(65600) && dirIndex != 2) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearVelocity();
            } else if (World.held(131328) && (dirIndex == 5 || dirIndex == 7)) {
                World.scale(716, velocity);
                engaged = false;
                setState(0);
                clearVelocity();
            }
        }

        // Dash turns: on a diagonal dash (2 or 8), these inputs swing onto an axis at baseSpeed.
        // For example, 16388 on dash 8 gives -x (7) and on dash 2 gives +y (5). Re-entering 13
        // refreshes the dash animation and mirror bit.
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
            // A new dash needs both fighters inside the ring and this fighter outside regions 4 and 5. A
            // downed or held opponent must also be more than 51200 away.
            if (World.pressed(1) && !outsideRing && !opponent.outsideRing && region != 5
                    && (!opponent.isDownOrHeld() || distToOpponent > 51200 || outsideRing) && region != 4
                    && opponent.animId != 4 && opponent.animId != 5) {
                // turnToward picks an axis dash, and World.resetInput runs before pollInput, which
                // comes later in this tick inside runStateMachine.
                turnToward();
                engaged = true;
                setState(13);
                World.resetInput();
                return;
            }
            if (World.held(32784)) {
                if (World.doubleTapped(32784) && (distToOpponent > 43008 || facing == 1) && opponent.animId != 4 && opponent.animId != 5) {
                    // cos(225) equals cos(-135), so this dash is diagonal at twice baseSpeed on
                    // both axes. It needs the opponent beyond 43008 unless this fighter already faces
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
                // The flip bit swaps walkSpeeds columns 0 and 1: this input uses column 1 when
                // flipped, and the 65600 input uses column 0 when flipped.
                if ((drawFlags & 1) != 0) {
                    velocity[0] = World.mul(World.cos(225), walkSpeeds[level][1]);
                    velocity[1] = World.mul(World.cos(-135), walkSpeeds[level][1]);
                } else {
                    velocity[0] = World.mul(World.cos(225), walkSpeeds[level][0]);
                    velocity[1] = World.mul(World.cos(-135), walkSpeeds[level][0]);
                }
                comboStep = 0;
            } else if (World.held(16388)) {
                if (controller == 1 && state == 118) {
                    return;
                }
                velocity[0] = (int) ((long) World.cos(135) * walkSpeeds[level][2] >> 10);
                velocity[1] = (int) ((long) World.cos(-45) * walkSpeeds[level][2] >> 10);
                comboStep = 0;
            } else if (World.held(65600)) {
                if (World.doubleTapped(65600) && (distToOpponent > 43008 || facing == 0) && opponent.animId != 4 && opponent.animId != 5) {
                    velocity[0] = (int) ((long) World.cos(45) * (2 * baseSpeed) >> 10);
                    velocity[1] = (int) ((long) World.cos(45) * (2 * baseSpeed) >> 10);
                    velocity[2] = 0;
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
                    velocity[0] = World.mul(World.cos(45), walkSpeeds[level][0]);
                    velocity[1] = World.mul(World.cos(45), walkSpeeds[level][0]);
                } else {
                    velocity[0] = World.mul(World.cos(45), walkSpeeds[level][1]);
                    velocity[1] = World.mul(World.cos(45), walkSpeeds[level][1]);
                }
                comboStep = 0;
            } else if (World.held(131328)) {
                if (controller == 1 && state == 118) {
                    return;
                }
                // The 131328 walk is its mirror, +x -y, also at column 2.
                velocity[0] = (int) ((long) World.cos(315) * walkSpeeds[level][2] >> 10);
                velocity[1] = (int) ((long) World.cos(-225) * walkSpeeds[level][2] >> 10);
                comboStep = 0;
            } else if (state == 0 && (!isNearRopes() || region == 4)) {
                setState(0);
                clearVelocity();
            }
        }

        // velLen is measured before the cap below, so the dash-end test and the cap both use the
        // uncapped length.
        int velLen = World.length3(velocity[0], velocity[1], velocity[2]);

        // A dash that has slowed below baseSpeed, for instance through collision, ends here.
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

        // The cap scales velocity by ((maxSpeed << 20) / velLen) >> 10 in 1024ths. A length of
        // 12288 against maxSpeed 6656 gives 554, leaving about 6648.
        if (velLen > maxSpeed) {
            World.scale((int) (((long) maxSpeed << 20) / velLen >> 10), velocity);
        }
    }

    /**
     * Side-wall handling in region 3. It derives inward-moving limits from the other axis, then
     * pushes the fighter back, turns a dash aimed at a wall into a rebound, and refreshes the wall
     * marker.
     */
    private void clampToBounds() {
        // clampX grows with |position[1]| and clampY with |position[0]|. Each wall therefore moves
        // inward the further the fighter is along the other axis.
        clampX = World.div(World.mul(World.abs(position[1]), 9216), 163840) * 4;
        clampY = World.div(World.mul(World.abs(position[0]), 9216), 163840) * 4;

        // This is the soft wall. Past 81920 - clampX/2 + 4608 (86528 when clampX is 0) the fighter is
        // pushed back. A dash aimed at the wall turns into a rebound (state 36), unless the opponent
        // is in 11 or 12.
        if (position[0] > 81920 - clampX / 2 + 4608) {
            if (state == 13 && opponent.state != 11 && opponent.state != 12 && (dirIndex == 2 || dirIndex == 4 || dirIndex == 6)) {
                // lastPos records where the dash would have gone, and refreshMarker places the
                // marker there.
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.region == 2 && opponent.region == 5 && opponent.region == 6 && opponent.region == 9) {
                    velocity[1] = 0;
                    velocity[0] = -baseSpeed;
                } else {
                    steerToward(opponent, 0, true);
                }
                setState(36);
            } else if (state == 0) {
                // A fighter at rest against the wall is pushed back 8192 and loses its sideways
                // velocity.
                velocity[0] -= 8192;
                velocity[1] = 0;
            } else {
                // At exactly 81920 the overshoot below would be 0 and the push would be 0. Nudging
                // the fighter out by 1024 guarantees a non-zero push back.
                if (position[0] == 81920) {
                    position[0] += 1024;
                }
                // Outside state 0 the push grows with the overshoot past 81920, divided by 71680,
                // or by 10240 in state 88 for a stronger push. A dash uses World.mulWide(16,
                // 16384L) as the strength instead of 8192.
                velocity[0] -= World.mul(state == 13 ? World.mulWide(16, 16384L) : 8192,
                        World.div(position[0] - 81920, state == 88 ? 10240 : 71680));
            }
        }

        // The other three walls mirror the +x wall for -x, +y and -y. Each has its own dash
        // directions that count as aimed at it: 1, 8 and 7 here, 1, 2 and 5 for +y, and 8, 4 and 9
        // for -y.
        if (position[0] < -81920 + clampX / 2 - 4608) {
            if (state == 13 && opponent.state != 11 && opponent.state != 12 && (dirIndex == 1 || dirIndex == 8 || dirIndex == 7)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.region == 2 && opponent.region == 5 && opponent.region == 6 && opponent.region == 9) {
                    velocity[1] = 0;
                    velocity[0] = baseSpeed;
                } else {
                    steerToward(opponent, 0, true);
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
            if (state == 13 && opponent.state != 11 && opponent.state != 12 && (dirIndex == 1 || dirIndex == 2 || dirIndex == 5)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.region == 2 && opponent.region == 5 && opponent.region == 6 && opponent.region == 9) {
                    velocity[1] = baseSpeed;
                    velocity[0] = 0;
                } else {
                    steerToward(opponent, 0, true);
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
            if (state == 13 && opponent.state != 11 && opponent.state != 12 && (dirIndex == 8 || dirIndex == 4 || dirIndex == 9)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.region == 2 && opponent.region == 5 && opponent.region == 6 && opponent.region == 9) {
                    velocity[1] = -baseSpeed;
                    velocity[0] = 0;
                } else {
                    steerToward(opponent, 0, true);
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
        // The marker is refreshed from lastPos on every clamp call, whether or not a wall was hit.
        refreshMarker();
    }

    /**
     * At most one marker is held, since the old handle is removed before a new one is taken.
     */
    private void refreshMarker() {
        if (markerHandle != -1) {
            World.removeMarker(markerHandle);
            markerHandle = -1;
        }
        if (region != 2) {
            markerHandle = World.addMarker(lastPos);
        }
    }

    /**
     * Classifies the fighter's spot in the ring from its x and y and clears inMidRing, which it
     * sets again only near the centre. The marker is dropped on leaving the side region.
     */
    private void updateRegion() {
        // A paused fighter keeps its region and inMidRing unchanged.
        if (isPaused) {
            return;
        }
        if (state == 9) {
            region = 7;
        }
        inMidRing = false;
        // The corner test comes first, so a point at least 61440 on both axes is a corner even
        // when neither axis reaches 71680.
        if (World.abs(position[0]) >= 61440 && World.abs(position[1]) >= 61440) {
            region = 4;
        } else if (((World.abs(position[0]) >= 71680 ? 1 : 0) ^ (World.abs(position[1]) >= 71680 ? 1 : 0)) != 0) {
            region = 3;
        } else if (World.abs(position[0]) < 71680 && World.abs(position[1]) < 71680) {
            region = 1;
            if (World.abs(position[0]) < 51200 && World.abs(position[1]) < 51200) {
                // inMidRing is set only when both axes are under 51200.
                inMidRing = true;
            }
        } else {
            region = 0;
        }
        // Leaving the side region removes the wall marker.
        if (region != 3 && markerHandle != -1) {
            World.removeMarker(markerHandle);
            markerHandle = -1;
        }
    }

    private boolean isNearRopes() {
        // A fighter outside the ring never counts. Others count once either axis reaches
        // 66560.
        if ((World.abs(position[0]) < 66560 && World.abs(position[1]) < 66560) || outsideRing) {
            return false;
        }
        return true;
    }

    /**
     * Lists the lock, tug, move-playback and back-off states. While either fighter is in one,
     * collision, the AI's facing update and the corner nudge off the opponent's coordinate leave
     * them alone.
     */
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

    private void updateOpponentDistance() {
        distToOpponent = World.distance(opponent.position, position);
    }

    public final boolean isDownOrHeld() {
        // These are the states in which the fighter is down or held. Other code checks them before
        // grabbing, striking or dashing.
        if ((state == 14 || state == 105 || state == 37 || state == 106 || state == 38 || state == 82 || state == 104)
                && (animId != 36 && animId != 36)) {
            return true;
        }
        return false;
    }

    /**
     * True when both fighters are inside the ring or both outside. Strikes, the corner jump and
     * the hits in state 10 check it.
     */
    public final boolean sameSideOfRopes() {
        if (outsideRing == opponent.outsideRing) {
            return true;
        }
        return false;
    }

    /**
     * Sets bit 1 of drawFlags, the mirror bit, by the first rule that applies; a rule that returns
     * ends the method. A pending flip always wins and is used up.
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

        // Corner climb and exit, grabs and the ground strike keep the bit their entry actions set.
        if (state == 8 || state == 72 || state == 55 || state == 54 || state == 90) {
            return;
        }

        // During a lockup approach (92) by either fighter, only animation 27 follows facing.
        if (state == 92 || opponent.state == 92) {
            if (animId == 27) {
                if (facing == 1) {
                    drawFlags |= 1;
                    return;
                }
                drawFlags &= ~1;
            }
            return;
        }

        // Down, lock and move states keep their bit.
        if (state == 14 || state == 105 || state == 106 || isInTransition() || state == 99 || state == 45
                || state == 91 || state == 104 || state == 21 || state == 93 || state == 94) {
            return;
        }

        if (state == 81 && comboStep == 4 && engaged) {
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
        // Animations 4 and 5 are dash strikes and take their bit from dirIndex at the bottom of
        // the method.
        if (animId != 4 && animId != 5) {
            if (state == 48 && animId == 6) {
                return;
            }
            if (World.knockedOutCar != null) {
                // During a knockout, the knocked-out fighter's bit follows the sign of lastScreenStep[0], the
                // last screen step recorded by steerAlongPath.
                if (lastScreenStep[0] >= 0) {
                    World.knockedOutCar.drawFlags |= 1;
                    return;
                }
                World.knockedOutCar.drawFlags &= ~1;
                return;
            }
            // A dashing fighter keeps the bit that state 13 set.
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
                        opponent.drawFlags |= 1;
                        return;
                    }
                    drawFlags &= ~1;
                    opponent.drawFlags &= ~1;
                    return;
                case 118:
                    return;
                default:
                    // By default the fighter is mirrored when it is left of the opponent on screen.
                    if (screenPos[0] < opponent.screenPos[0]) {
                        drawFlags |= 1;
                        return;
                    }
                    drawFlags &= ~1;
                    return;
            }
            return;
        }
        // For dash strikes the bit ends set only for dirIndex 2, 5 and 6, the directions with a
        // positive component.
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

    /**
     * Prepares a fighter for a new round. Health returns to 45056, the shared lock, slot and
     * ring-out statics are cleared, velocity is zeroed, the score is reset and the fighter is put
     * in state 0 on layer 1.
     */
    final void reset() {
        outsideRing = false;
        pendingReset = false;
        choiceStart = -1L;
        targetSlot = -1;
        nextSlot = -1;
        hitFlags = -1;
        getUpCount = 0;
        World.resultCode = -1;
        firstOutside = -1;
        lungeBlocked = false;
        restPos[2] = 0;
        clearVelocity();
        health = 45056;
        maxHealth = 45056;
        World.dirtyFlags |= 0xffffffff;
        Director.removeFromLayer(2, this);
        Director.removeFromLayer(0, this);
        World.score = 0;
        // Moves the fighter to layer 1 from either of layers 0 and 2.
        Director.addToLayer(1, this);
        setState(0);
        // The player starts mirrored and the AI not, until the first facing update.
        if (controller == 1) {
            drawFlags |= 1;
            return;
        }
        if (controller == 2) {
            drawFlags &= ~1;
        }
    }

    /**
     * Reads the player's input once per tick from runStateMachine. It handles the combo timeout,
     * dash lunges and throws while dashing, then, only when idle, queued grabs and ground strikes,
     * strikes, blocks, corner climbs and lockup approaches.
     */
    public final void pollInput() {
        // The camera follows only while both fighters stand idle inside the ring.
        if (state == 0 && opponent.state == 0 && !outsideRing && !opponent.outsideRing) {
            World.updateCamera();
        }

        // A combo is forgotten 2000 ms after its last tap, since advanceCombo restarts lastTapTime.
        if (lastTapTime != 0L && System.currentTimeMillis() - lastTapTime > 2000L) {
            lastTapTime = 0L;
            comboStep = 0;
            World.comboCount = 0;
        }

        if (mode != 36 && state == 13) {
            // A 2048 combo during a dash, within 15360 of a standing opponent, starts the throw
            // (115).
            if (World.comboPressed(2048) && distToOpponent < 15360 && opponent.state != 14) {
                clearVelocity();
                opponent.clearVelocity();
                setState(115);
                World.throwStarted = true;
            } else {
                // From a dash, a press of 1 while the opponent is inMidRing becomes animation 5 with a
                // 2048 lunge along dirIndex. Releasing 262176 with the opponent at least 23552 away
                // gives animation 4 at 3072.
                if (World.pressed(1) && opponent.inMidRing && !lungeBlocked) {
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
                    // The lunge goes to 41 only if the opponent is within 23552 and the dash points
                    // toward the opponent's side for this facing; otherwise it goes to 81.
                    if (!opponent.isDownOrHeld() && distToOpponent <= 23552 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && facing == 1
                            || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && facing == 0)) {
                        setState(41);
                        return;
                    }
                    setState(81);
                    return;
                }
                if (World.released(262176) && distToOpponent >= 23552) {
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
                    if (!opponent.isDownOrHeld() && distToOpponent <= 23552) {
                        setState(41);
                    } else {
                        setState(81);
                    }
                    engaged = false;
                    return;
                }
            }
        }

        // Everything below needs the player idle.
        if (state != 0) {
            return;
        }

        // Every fighter that reaches this point in state 0 has its mode set to 10.
        mode = 10;

        if (screenPos[0] - opponent.screenPos[0] > 0) {
            facing = 0;
        } else {
            facing = 1;
        }

        // With queuedGrab at 0 a grab is closing in: steerToward moves toward the opponent and returns
        // true only inside 20480. The queued grab is dropped once the opponent is no longer down or held.
        if (queuedGrab == 0) {
            if (steerToward(opponent, 20480, false) && opponent.isDownOrHeld()) {
                queuedGrab = -1;
                World.grabTimer = 0;
                setState(54);
                return;
            }
            if (!opponent.isDownOrHeld()) {
                queuedGrab = -1;
            }
        } else if (queuedGroundStrike == 0) {
            // queuedGroundStrike is a one-tick delay. State 90 fires on this tick if the opponent is still
            // down or held, and queuedGroundStrike is cleared either way.
            if (opponent.isDownOrHeld()) {
                World.grabTimer = 0;
                setState(90);
            }
            queuedGroundStrike = -1;
            return;
        }

        // Holding 1 near a downed or held opponent (within 51200, inside the ring) grabs at once
        // within 20480 or queues the grab for later ticks.
        if (World.held(1)) {
            if (opponent.isDownOrHeld() && distToOpponent <= 51200 && !outsideRing) {
                clearVelocity();
                if (opponent.isDownOrHeld() && steerToward(opponent, 20480, false)) {
                    World.grabTimer = 0;
                    setState(54);
                    return;
                }
                if (opponent.isDownOrHeld()) {
                    // The opponent is too far: the grab is queued for the following ticks.
                    queuedGrab = 0;
                    return;
                }
            }
        } else if (opponentInReach() && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784)) && state != 13
                && System.currentTimeMillis() - lastHitAt > 0L) {
            if (!opponentInReach()) {
                setState(83);
                return;
            }
            if (!opponent.isDownOrHeld()) {
                World.resetInput();
                setState(92);
                return;
            }
        } else {
            // A press near a downed opponent queues the ground strike for the next tick instead of
            // striking now.
            if (World.pressed(262176) && state != 13 && System.currentTimeMillis() - lastHitAt > 0L && opponent.isDownOrHeld()
                    && distToOpponent < 22528 && opponent.state != 105 && opponent.state != 106) {
                queuedGroundStrike = 0;
                return;
            }
            // On release next to a downed opponent the strike happens now. It is a ground strike
            // within 22528 unless the opponent is rolling (105, 106), and otherwise a swing (81).
            if (World.released(262176) && state != 13 && System.currentTimeMillis() - lastHitAt > 0L && opponent.isDownOrHeld()) {
                switch (region) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        if (distToOpponent <= 22528 && opponent.state != 105 && opponent.state != 106) {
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
                    && !opponent.isDownOrHeld() && opponent.animId != 4 && opponent.animId != 5) {
                // strikeInput records which input began the strike (0, 1 or 2). advanceCombo and the
                // state 41 animations branch on it.
                strikeInput = 0;
                switch (region) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        // Goes to 41 when the opponent is within 23552. It also goes to 41 within
                        // 35328 while a combo is running (comboStep above 1) or the opponent is
                        // dashing. Otherwise 81.
                        if ((comboStep <= 1 && opponent.state != 13 || distToOpponent > 35328) && distToOpponent > 23552) {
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
            // The strikeInput 1 input is 8 when facing 1 and 2 when facing 0. Against an opponent
            // down in state 14 it becomes a swing.
            if (((World.pressed(8) || World.buffered(8)) && facing == 1 || (World.pressed(2) || World.buffered(2)) && facing == 0)
                    && opponent.animId != 4 && opponent.animId != 5) {
                strikeInput = 1;
                if (opponent.state == 14) {
                    setState(81);
                    return;
                }
                switch (region) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        if ((comboStep <= 1 && opponent.state != 13 || distToOpponent > 35328) && distToOpponent > 23552) {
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
            // The strikeInput 2 input, 512 or 128 by facing, follows the same rules.
            if (((World.pressed(512) || World.buffered(512)) && facing == 1 || (World.pressed(128) || World.buffered(128)) && facing == 0)
                    && opponent.animId != 4 && opponent.animId != 5) {
                strikeInput = 2;
                if (opponent.state == 14) {
                    setState(81);
                    return;
                }
                switch (region) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        if ((comboStep <= 1 && opponent.state != 13 || distToOpponent > 35328) && distToOpponent > 23552) {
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
            // A 2048 press while idle starts state 53.
            if (World.pressed(2048)) {
                clearVelocity();
                setState(53);
                return;
            }
            // In a corner with the opponent down or beyond 23552, this input starts state 8.
            // Elsewhere it starts the block (state 89).
            if (World.pressed(1024)) {
                if (region == 4 && (opponent.state == 14 || distToOpponent > 23552)) {
                    if (opponent.state != 8 && opponent.state != 9) {
                        clearVelocity();
                        setState(8);
                        return;
                    }
                } else if (state != 13) {
                    setState(89);
                    clearVelocity();
                    return;
                }
            } else {
                // These are the other-facing versions of the 8/2 and 512/128 inputs. The same
                // button pressed for the opposite facing skips the combo and goes straight to a
                // finisher.
                if (World.pressed(2) && facing == 1 || World.pressed(8) && facing == 0) {
                    // comboStep 7 and 8 force finisher animations 20 and 24 in advanceCombo and in
                    // setState(41).
                    comboStep = 7;
                    if (!opponent.isDownOrHeld() && distToOpponent <= 23552) {
                        setState(41);
                        return;
                    }
                    setState(81);
                    return;
                }
                if (World.pressed(128) && facing == 1 || World.pressed(512) && facing == 0) {
                    comboStep = 8;
                    if (!opponent.isDownOrHeld() && distToOpponent <= 23552) {
                        setState(41);
                        return;
                    }
                    setState(81);
                }
            }
        }
    }

    /**
     * True when the opponent is in reach and not behind this fighter for its facing. Reach is 18432, or
     * 23552 while the opponent is in 109, 97 or 120. The opponent dashing, striking, down or in 87, 88
     * or 114 always gives false.
     */
    public final boolean opponentInReach() {
        if (opponent.state != 114 && opponent.state != 41 && opponent.state != 13 && opponent.state != 88 && opponent.state != 87 && opponent.state != 14) {
            if (distToOpponent > 18432) {
                if (!((opponent.state == 109 || opponent.state == 97 || opponent.state == 120) && distToOpponent <= 23552)) {
                    return false;
                }
            }
            int dxRel = screenPos[0] - opponent.screenPos[0];
            int dyRel = screenPos[1] - opponent.screenPos[1];

            // dxRel and dyRel are this fighter minus the opponent on screen. For facing 1 the result is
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
     * Only the player fighter scores.
     */
    public final void addScore(int amount) {
        if (controller == 1) {
            World.score += amount;
        }
    }

    /**
     * Advances the combo. comboStep 0 plays 18 (22 if strikeInput is 2), and 1 plays 22 (18 if
     * strikeInput is 1). From 2, or when 7 or 8 forces it, the finisher 20 or 24 plays and the combo
     * resets. Each tap sets a 45-degree push of 256 and restarts the 2000 ms window.
     */
    public final void advanceCombo() {
        if (comboStep >= 2 || comboStep == 7 || comboStep == 8) {
            if (comboStep == 7) {
                setAnimation(20, false);
            } else if (comboStep == 8) {
                setAnimation(24, false);
            } else {
                switch (strikeInput) {
                    case 0:
                        // With strikeInput 0 either finisher plays, at even odds.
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
            comboStep = 0;
            strikeInput = -1;
            setVelocityPolar(45, 256);
            World.resetInput();
            return;
        }
        if (comboStep == 1) {
            comboStep++;
            if (strikeInput == 1) {
                setAnimation(18, false);
            } else {
                setAnimation(22, false);
            }
            setVelocityPolar(45, 256);
            // Only the first two taps restart the 2000 ms window. The finisher leaves it as it
            // was, so pollInput still clears comboCount 2000 ms after the second tap.
            lastTapTime = System.currentTimeMillis();
            return;
        }
        comboStep++;
        if (strikeInput == 2) {
            setAnimation(22, false);
        } else {
            setAnimation(18, false);
        }
        setVelocityPolar(45, 256);
        lastTapTime = System.currentTimeMillis();
    }

    /**
     * Angle in degrees on the world x/y plane. x takes cos(angle) and y cos(90 - angle), that is
     * sin(angle), each times power in 1024ths, and facing 0 reverses both. Angle 45 and power 256
     * give about 181 on each axis.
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
     * Rebuilt from scratch on each call, so a fighter inside ±40960 on both axes gets 0.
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
     * lockupRow always ends as 0 or 1, matching lockupAnims's two rows. excludedSlot, the slot the pick may not
     * equal, ends as 1 or 2. Near a wall the pair depends on facing.
     */
    public final void chooseLockupRow() {
        computeEdgeFlags();

        // 33 and 18 are the sides where x and y have opposite signs; there the row is fixed
        // whatever the facing.
        if (edgeMask == 33 || edgeMask == 18) {
            lockupRow = 0;
            excludedSlot = 2;
        } else if (edgeMask == 17) {
            if (facing == 0) {
                lockupRow = 1;
                excludedSlot = 2;
            } else {
                lockupRow = 0;
                excludedSlot = 1;
            }
        } else if (edgeMask == 34) {
            if (facing == 0) {
                lockupRow = 0;
                excludedSlot = 1;
            } else {
                lockupRow = 1;
                excludedSlot = 2;
            }
        } else if (edgeMask == 1 || edgeMask == 16) {
            if (facing == 0) {
                lockupRow = 1;
                excludedSlot = 2;
            } else {
                lockupRow = 0;
                excludedSlot = 1;
            }
        } else if (edgeMask == 2 || edgeMask == 32) {
            if (facing == 0) {
                lockupRow = 0;
                excludedSlot = 1;
            } else {
                lockupRow = 1;
                excludedSlot = 2;
            }
        } else {
            lockupRow = World.random(2);
            // excludedSlot is 2 when lockupRow is 0, and 1 otherwise.
            excludedSlot = lockupRow == 0 ? 2 : 1;
        }
    }

    /**
     * Sets only excludedSlot. When no wall is near, nothing is excluded (-1).
     */
    public final void chooseExcludedSlot() {
        computeEdgeFlags();

        // Unlike chooseLockupRow, the opposite-sign sides (33, 18) exclude slot 1 here.
        if (edgeMask == 33 || edgeMask == 18) {
            excludedSlot = 1;
        } else if (edgeMask == 17) {
            if (facing == 0) {
                excludedSlot = 2;
            } else {
                excludedSlot = 1;
            }
        } else if (edgeMask == 34) {
            if (facing == 0)
                excludedSlot = 1;
            else
                excludedSlot = 2;
        } else if (edgeMask == 1 || edgeMask == 16) {
            if (facing == 0) {
                excludedSlot = 2;
            } else {
                excludedSlot = 1;
            }
        } else if (edgeMask == 2 || edgeMask == 32) {
            if (facing == 0) {
                excludedSlot = 1;
            } else {
                excludedSlot = 2;
            }
        } else {
            excludedSlot = -1;
        }
    }

    /**
     * Switches state and runs the one-time entry actions: animations, positions, mirror bits, AI
     * modes, scoring and the setup of locks, moves, grabs and throws. Several entries also change
     * the opponent's state in turn.
     */
    public final void setState(int newState) {
        // Any positive state except 13 restarts World's idle timer, unless the fighter is paused.
        if (newState > 0 && newState != 13 && !isPaused) {
            World.resetIdleTimer();
        }
        // comboStep, the combo count, survives only entry into 0, 41, 81 and 109.
        if (newState != 0 && newState != 41 && newState != 81 && newState != 109) {
            comboStep = 0;
        }
        // prevState is recorded before the entry actions, so entries that test it see the state
        // being left.
        prevState = state;
        state = newState;
        switch (newState) {
            case 0:
                // Going idle clears any running wait, the camera offsets and attackPending.
                animEnd = 0L;
                World.cameraX = 0;
                World.cameraY = 0;
                attackPending = false;
                setAnimation(0, true);
                // The AI goes back to mode 10, which replans after one tick, unless it comes out
                // of 88 or 87 or is in mode 40, 9 or 31.
                if (controller == 2 && prevState != 88 && prevState != 87 && mode != 40 && mode != 9 && mode != 31) {
                    mode = 10;
                    return;
                }
                break;
            case 1:
            case 2:
                // Lock (1) and tug (2) both start from standstill with no pending contact.
                clearVelocity();
                opponent.clearVelocity();
                contactStart = -1L;
                if (newState == 2) {
                    if (screenPos[0] - opponent.screenPos[0] > 0) {
                        facing = 0;
                    } else {
                        facing = 1;
                    }
                }
                // Pre-lock positions are saved on the first lock, or when the fighters differ on both
                // axes. The opponent is then moved onto this fighter. Entering 1 re-arms firstRun so the
                // next lock saves again.
                if (firstRun || opponent.position[0] != position[0] && opponent.position[1] != position[1]) {
                    restPos[0] = position[0];
                    restPos[1] = position[1];
                    restPos[2] = position[2];
                    opponent.restPos[0] = opponent.position[0];
                    opponent.restPos[1] = opponent.position[1];
                    opponent.restPos[2] = opponent.position[2];
                    opponent.moveTo(position);
                    firstRun = false;
                }
                if (newState == 1) {
                    firstRun = true;
                }
                drawBehind = false;
                opponent.drawBehind = true;
                aiAlert = true;
                // With a lockup row already chosen, this fighter plays the row's follow-up from
                // column 2.
                if (lockupRow != -1) {
                    setAnimation(lockupAnims[lockupRow][2], true);
                } else if (newState == 2) {
                    opponent.drawFlags &= ~1;
                    drawFlags &= ~1;
                    if (facing == 1) {
                        opponent.drawFlags |= 1;
                        drawFlags |= 1;
                    }
                    chooseExcludedSlot();
                    setAnimation(54, true);
                    Director.setFocus(this);
                }
                // The opponent is put under the lock (56) in AI mode 20.
                opponent.mode = 20;
                opponent.setState(56);
                clearVelocity();
                opponent.clearVelocity();
                // 200 points, credited only when this fighter is the player.
                addScore(200);
                // Starts the 5000 ms clock that checkTugTimeout reads.
                World.lockStartTime = System.currentTimeMillis();
                return;
            case 8:
                // The corner climb puts the fighter on its quadrant's corner point at ±79872 on
                // both axes. It plays animation 89 for (+x, -y), 90 for (-x, +y) and 88 otherwise,
                // and is mirrored on the -x side.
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
                clearVelocity();
                return;
            case 9:
                // State 9 holds the same corner point with the looping animations 91 to 93.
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
                // The jump animation depends on where the opponent lies: 95 toward +y -x, 96
                // toward -y +x, and 94 otherwise.
                if (opponent.position[1] - position[1] > 0 && opponent.position[0] - position[0] < 0) {
                    setAnimation(95, false);
                } else if (opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] > 0) {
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
                // The dash animation loops. The mirror bit is set for 2, 5 and 6, cleared for 7, 8
                // and 9, and set by screen side for 1 and 4.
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
                clearVelocity();
                if (delayColumn == 0) {
                    delayColumn = 3;
                }
                // Down time is delayTable[healthBucket(health)][delayColumn] ms. At health 30000
                // (bucket 0) with delayColumn 3 that is 4000 ms; at 5000 (bucket 2) it is 5600.
                // delayColumn 0 is treated as 3.
                animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][delayColumn];
                grabbed = false;
                if (controller == 2) {
                    mode = 21;
                    return;
                }
                // A negative getUpCount, meaning a get-up already earned, is cleared by a fresh
                // knockdown.
                if (controller == 1 && getUpCount < 0) {
                    getUpCount = 0;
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
                // Being rammed stops the fighter and plays 15, and the AI waits in mode 20. When
                // the animation ends, runStateMachine's state 20 pushes it back.
                clearVelocity();
                if (controller == 2) {
                    mode = 20;
                }
                setAnimation(15, false);
                return;
            case 36:
                // A rebound allows the dash lunge again and picks animation 11, 12 or 13 and the
                // mirror bit from the dash direction.
                lungeBlocked = false;
                clearVelocity();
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
                // A strike starts from standstill; the velocities set below carry it toward the
                // opponent.
                clearVelocity();
                // When this AI fighter strikes and the player holds 65600 (AI facing 1) or 32784
                // (AI facing 0), the player is put into the block state 89.
                if (controller == 2 && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784)) && opponent.state != 97
                        && opponent.state != 120 && opponent.state != 48) {
                    opponent.setState(89);
                    opponent.clearVelocity();
                }
                // Hits only connect between two fighters outside the ring or two inside it.
                if (opponent.state != 88 && opponent.state != 87 && sameSideOfRopes()) {
                    // An AI opponent may block instead of taking the hit. The chance is
                    // blockChances[stageIndex] in game modes 1 and 2, and blockChances[difficulty + 7]
                    // otherwise: 10, 30 or 50 for difficulty 0, 1, 2.
                    if (opponent.controller == 2 && opponent.mode != 36 && opponent.state != 41 && opponent.mode != 12 && opponent.state != 97
                            && opponent.state != 120 && opponent.state != 48 && (World.gameMode == 2 || World.gameMode == 1)
                            && blockChances[World.stageIndex] > World.random(100)) {
                        opponent.setState(89);
                        setState(81);
                        opponent.mode = 33;
                        setVelocityToward(opponent, 512);
                        return;
                    }
                    if (opponent.controller == 2 && opponent.mode != 36 && opponent.state != 41 && opponent.mode != 12 && opponent.state != 97
                            && opponent.state != 120 && opponent.state != 48 && World.gameMode != 2 && World.gameMode != 1
                            && blockChances[World.difficulty + 7] > World.random(100)) {
                        opponent.setState(89);
                        setState(81);
                        opponent.mode = 33;
                        setVelocityToward(opponent, 512);
                        return;
                    }
                    // Dash strikes (animation 4 or 5) move this fighter toward the opponent at 3072 or 2048 and score
                    // without advancing the combo.
                    if (animId == 4) {
                        clearVelocity();
                        opponent.clearVelocity();
                        setVelocityToward(opponent, 3072);
                        addScore(50);
                        return;
                    }
                    if (animId == 5) {
                        clearVelocity();
                        opponent.clearVelocity();
                        setVelocityToward(opponent, 2048);
                        addScore(50);
                        return;
                    }
                    // A normal hit scores 50 and advances the combo. The first two hits pull
                    // toward the opponent at 512.
                    addScore(50);
                    if (comboStep < 1) {
                        if (strikeInput == 2) {
                            setAnimation(22, false);
                        } else {
                            setAnimation(18, false);
                        }
                        comboStep++;
                        setVelocityToward(opponent, 512);
                        return;
                    }
                    if (comboStep == 1) {
                        if (strikeInput == 1) {
                            setAnimation(18, false);
                        } else {
                            setAnimation(22, false);
                        }
                        comboStep++;
                        setVelocityToward(opponent, 512);
                        return;
                    }
                    // The third hit is a finisher: the combo resets, mode becomes 26, counters[3]
                    // counts it and input is reset.
                    if (comboStep == 2) {
                        comboStep = 0;
                        switch (strikeInput) {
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
                        setVelocityToward(opponent, 512);
                        mode = 26;
                        counters[3]++;
                        World.resetInput();
                        return;
                    }
                    if (comboStep == 3) {
                        comboStep = 0;
                        setAnimation(18, false);
                        if (position[0] > position[1] && opponent.isNearRopes()) {
                            setState(95);
                            return;
                        }
                        opponent.clearVelocity();
                        return;
                    }
                    if (comboStep == 4) {
                        comboStep = 0;
                        return;
                    }
                    if (comboStep == 5) {
                        comboStep = 0;
                        setAnimation(18, false);
                        return;
                    }
                    if (comboStep == 6) {
                        comboStep = 0;
                        setAnimation(22, false);
                        return;
                    }
                    if (comboStep == 7) {
                        strikeInput = -1;
                        comboStep = 0;
                        setAnimation(20, false);
                        return;
                    }
                    if (comboStep == 8) {
                        strikeInput = -1;
                        comboStep = 0;
                        setAnimation(24, false);
                        return;
                    }
                    break;
                }
                // Across the ropes or against an opponent in 87 or 88, the strike becomes a swing
                // (81) drifting toward the opponent at 512.
                setState(81);
                setVelocityToward(opponent, 512);
                return;
            case 45:
                setAnimation(35, false);
                // The fighter starts 112640 above the opponent; applyInputForces brings it down.
                setPosition(opponent.position[0], opponent.position[1], opponent.position[2] + 112640);
                return;
            case 46:
                setAnimation(38, false);
                mode = 20;
                // Hit during state 10's jump: damage from column 6 of the jumper's level, and the
                // AI waits in mode 20.
                applyDamage(damageTable[opponent.level][6]);
                return;
            case 47:
                setAnimation(37, false);
                // Against a downed or held opponent the same damage is dealt and the fighter goes
                // straight back down.
                applyDamage(damageTable[opponent.level][6]);
                setState(14);
                return;
            case 48:
                // With blockNextHit set this hit is blocked instead: this fighter blocks (89), the
                // attacker swings (81) and World.endRound is called.
                if (blockNextHit) {
                    setState(89);
                    blockNextHit = false;
                    opponent.setState(81);
                    mode = 33;
                    World.endRound();
                    return;
                }
                // A fighter already reeling from a dash strike (38) ignores further hits.
                if (animId == 38) {
                    return;
                }
                // The reaction depends on the attacker's animation. Dash strike 4 gives 38, and
                // dash strike 5 gives 6 with this fighter pulled onto the attacker. Combo hits 20,
                // 24 and 18 give 21, 25 and 19, and anything else gives 23.
                if (opponent.animId == 4) {
                    if (opponent.controller == 1) {
                        World.throwStarted = true;
                    }
                    opponent.clearVelocity();
                    setAnimation(38, false);
                } else if (opponent.animId == 5) {
                    if (opponent.controller == 1) {
                        World.throwStarted = true;
                    }
                    if (opponent.animId == 5) {
                        setAnimation(6, false);
                    }
                    switch (opponent.dirIndex) {
                        case 2:
                        case 5:
                        case 6:
                            drawFlags |= 1;
                            break;
                        default:
                            drawFlags &= ~1;
                            break;
                    }
                    opponent.clearVelocity();
                    moveTo(opponent.position);
                } else if (opponent.animId == 20) {
                    setAnimation(21, false);
                } else if (opponent.animId == 24) {
                    setAnimation(25, false);
                } else if (opponent.animId == 18) {
                    setAnimation(19, false);
                } else {
                    setAnimation(23, false);
                }
                if (controller == 2) {
                    cooldown = 999;
                    mode = 20;
                }
                // A second hit arriving straight from a 120 wait ends the stun at once and sets
                // blockNextHit. The next entry into 48 then becomes a block and ends the round.
                if (finisherStunned && prevState == 120) {
                    animEnd = System.currentTimeMillis();
                    finisherStunned = false;
                    blockNextHit = true;
                } else if (animId == 21) {
                    finisherStunned = true;
                    if (opponent.strikeInput == 0) {
                        animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][14] - 1];
                    } else if (opponent.strikeInput == 1) {
                        animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][16] - 1];
                    } else {
                        animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][9] - 1];
                    }
                } else if (animId == 25) {
                    finisherStunned = true;
                    if (opponent.strikeInput == 0) {
                        animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][15] - 1];
                    } else if (opponent.strikeInput == 1) {
                        animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][17] - 1];
                    } else {
                        animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][10] - 1];
                    }
                } else if (health >> 10 > World.random(100)) {
                    animEnd = System.currentTimeMillis();
                } else {
                    animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][7] - 1];
                }
                // Knockback: after 38 this fighter moves back at 1024 and the attacker forward at
                // 1024, after 21 it moves back at 1536, and after the others at 307.
                if (animId == 38) {
                    setVelocityPolar(225, 1024);
                    opponent.setVelocityPolar(45, 1024);
                    return;
                }
                if (animId == 21) {
                    setVelocityPolar(225, 1536);
                    return;
                }
                setVelocityPolar(225, 307);
                return;
            case 53:
                addScore(25);
                clearVelocity();
                if (controller == 2 && isPaused) {
                    startSequence(87, 1);
                    return;
                }
                startSequence(87, 1);
                return;
            case 54:
                // The grab starts at grabStage 0; state 54 counts five ticks before the grab meter
                // opens.
                World.grabStage = 0;
                addScore(100);
                engaged = false;
                if (opponent.animId == 35) {
                    setAnimation(42, false);
                } else if (animId != 42 && animId != 45) {
                    setAnimation(42, false);
                }
                // The grabber takes the victim's mirror bit and position and is drawn in front of
                // it.
                drawFlags = opponent.drawFlags;
                moveTo(opponent.position);
                Director.setFocus(this);
                drawBehind = false;
                opponent.drawBehind = true;
                // A victim already in 82 stays there; only its animation switches from 35 to 43.
                if (opponent.state != 82) {
                    opponent.setState(55);
                } else if (opponent.animId == 35) {
                    opponent.setAnimation(43, false);
                }
                clearVelocity();
                opponent.clearVelocity();
                counters[5]++;
                return;
            case 55:
                engaged = false;
                // The held fighter's AI waits in mode 20.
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
                clearVelocity();
                // The locked fighter faces opposite to the attacker.
                if (opponent.facing == 1) {
                    facing = 0;
                } else {
                    facing = 1;
                }
                finisherStunned = false;
                if (lockupRow != -1) {
                    setAnimation(lockupAnims[lockupRow][3], true);
                    return;
                }
                break;
            case 59:
                flagLeft = true;
                return;
            case 60:
                return;
            case 72:
                // Leaving the corner places the fighter at ±75776 on both axes, 4096 nearer the
                // centre than the climb point, with animation 98, 99 or 97 by quadrant.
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
                    opponent.setAnimation(40, false);
                    return;
                }
                break;
            case 75:
                if (prevState == 88) {
                    clearVelocity();
                    World.cameraX = 0;
                    World.cameraY = 0;
                    position[0] += restPos[0];
                    position[1] += restPos[1];
                    position[2] = outsideRing ? -81920 : 0;
                }
                Director.clearFocus();
                setAnimation(87, false);
                if (!outsideRing) {
                    World.knockedOutCar = this;
                }
                World.knockoutTimer = 0;
                // The +1 keeps the divisor non-zero at health 0. At health 45055 the quotient is 1
                // and 1000 points are added; at 22527 it is 2, giving 500. At health 0 the quotient
                // is 45056, giving 0 points. Above 45055 the quotient is 0 and the award is
                // skipped.
                if (45056 / (health + 1) > 0) {
                    addScore(1000 / (45056 / (health + 1)));
                    return;
                }
                break;
            case 76:
                // Inside the ring the other fighter becomes World.knockedOutCar.
                if (!opponent.outsideRing) {
                    World.knockedOutCar = opponent;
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
                if (45056 / (health + 1) > 0) {
                    addScore(1000 / (45056 / (health + 1)));
                    return;
                }
                break;
            case 79:
                // Only the AI's entry does the lock setup; a player entering 79 just loses its
                // combo.
                comboStep = 0;
                if (controller == 2) {
                    clearVelocity();
                    opponent.clearVelocity();
                    contactStart = -1L;
                    opponent.drawFlags &= ~1;
                    drawFlags &= ~1;
                    if (facing == 1) {
                        opponent.drawFlags |= 1;
                        drawFlags |= 1;
                    }
                    if (opponent.position[0] != position[0] && opponent.position[1] != position[1]) {
                        restPos[0] = position[0];
                        restPos[1] = position[1];
                        restPos[2] = position[2];
                        opponent.restPos[0] = opponent.position[0];
                        opponent.restPos[1] = opponent.position[1];
                        opponent.restPos[2] = opponent.position[2];
                        opponent.moveTo(position);
                    }
                    drawBehind = false;
                    opponent.drawBehind = true;
                    aiAlert = true;
                    // Against an opponent in 92 or 79 no row is used and only an excluded slot is
                    // chosen. Otherwise an existing row is kept, or a new one is chosen.
                    if (opponent.state != 92 && opponent.state != 79) {
                        if (lockupRow == -1) {
                            chooseLockupRow();
                        }
                    } else {
                        lockupRow = -1;
                        chooseExcludedSlot();
                    }
                    if (lockupRow != -1) {
                        // The opening pair starts unless this fighter is already playing the row's
                        // follow-up or its alternative.
                        if (animId != lockupAnims[lockupRow][2] && animId != lockupAnims[lockupRow][4]) {
                            setAnimation(lockupAnims[lockupRow][0], false);
                            opponent.setAnimation(lockupAnims[lockupRow][1], false);
                        }
                    } else {
                        setAnimation(54, true);
                        opponent.setAnimation(55, true);
                    }
                }
                return;
            case 81:
                // A swing that follows a dash strike keeps its animation and velocity. Otherwise
                // the fighter stops and the combo advances.
                if (animId == 4) {
                    return;
                }
                if (animId == 5) {
                    return;
                }
                clearVelocity();
                advanceCombo();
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
                clearVelocity();
                setAnimation(27, false);
                return;
            case 84:
                World.cameraX = 0;
                // The camera offset is the move's entry 4 in whole screen units, negated when the
                // fighter is not mirrored.
                if ((drawFlags & 1) != 0) {
                    World.cameraX = World.moveData[World.moveOffsets[targetSlot] + 4] >> 10;
                } else {
                    World.cameraX = -World.moveData[World.moveOffsets[targetSlot] + 4] >> 10;
                }
                // Moves with flag 0x8000 first play the tug pair 54/55 in states 100 and 101 with
                // the camera at ±50 by facing; state 100 then starts the move itself.
                if ((World.moveData[World.moveOffsets[targetSlot] + 6] & 0x8000) != 0) {
                    setState(100);
                    opponent.setState(101);
                    if (facing == 0) {
                        World.cameraX = -50;
                        return;
                    }
                    World.cameraX = 50;
                    return;
                }
                // Entries 0 and 1 of the move are the attacker's and the victim's animations.
                setAnimation(World.moveData[World.moveOffsets[targetSlot] + 0], false);
                // For slots 15 and 21 to 25 the camera is released, and the opponent copies this
                // fighter's mirror bit instead of toggling with it.
                if (targetSlot != 15 && targetSlot != 21 && targetSlot != 22 && targetSlot != 23 && targetSlot != 24 && targetSlot != 25) {
                    Director.setFocus(this);
                } else {
                    Director.clearFocus();
                }
                if (!World.replayMode) {
                    counters[1]++;
                }
                opponent.setAnimation(World.moveData[World.moveOffsets[targetSlot] + 1], false);
                delayColumn = lookupDelayColumn(World.moveData[World.moveOffsets[targetSlot] + 0]);
                // Flags read later: 2 moves the fighter toward the centre at 8192 for 100 ticks
                // (state 61). 0x10 and 0x20 end in animation 36, 0x400 flips on exit, and 0x1000
                // plays the sound. On the victim, 0x10000, 0x40 and 0x80 play 37, 0x200 flips,
                // 0x2000 puts it outside the ring, and 0x800 skips the landing offset.
                hitFlags = World.moveData[World.moveOffsets[targetSlot] + 6];
                // The victim enters 85 after hitFlags is stored, since its state 85 reads them.
                opponent.setState(85);
                if (targetSlot != 15 && targetSlot != 21 && targetSlot != 22 && targetSlot != 23 && targetSlot != 24 && targetSlot != 25) {
                    // Flag 0x100 flips the mirror bit on both fighters for ordinary slots, and
                    // only on this fighter for the slots that release the camera.
                    if ((hitFlags & 0x100) != 0) {
                        drawFlags ^= 1;
                        opponent.drawFlags ^= 1;
                    }
                } else {
                    if ((hitFlags & 0x100) != 0) {
                        drawFlags ^= 1;
                    }
                    if ((drawFlags & 1) == 0) {
                        opponent.drawFlags &= ~1;
                    } else {
                        opponent.drawFlags |= 1;
                    }
                }
                if ((hitFlags & 8) != 0 && controller == 1) {
                    System.currentTimeMillis();
                }
                // nextSlot keeps the slot for states 84 and 85 once targetSlot is cleared.
                if (targetSlot != -1) {
                    nextSlot = targetSlot;
                    targetSlot = -1;
                    return;
                }
                break;
            case 85:
                // The victim records where it stood when the move began.
                anchorPos[0] = position[0];
                anchorPos[1] = position[1];
                return;
            case 89:
                clearVelocity();
                if (animId == 38) {
                    return;
                }
                // A fighter reeling from a dash strike (38) is not turned into a block.
                if (animId != 29) {
                    setAnimation(29, true);
                }
                // The AI waits out the block in mode 33.
                if (controller == 2) {
                    stepCounter = 0;
                    mode = 33;
                    return;
                }
                break;
            case 90:
                clearVelocity();
                // The striker stands on the downed opponent, offset by (1, -1), and puts it into
                // 91; counters[0] counts the strike.
                position[0] = opponent.position[0] + 1;
                position[1] = opponent.position[1] - 1;
                opponent.setState(91);
                setAnimation(30, false);
                addScore(50);
                counters[0]++;
                return;
            case 91:
                setAnimation(31, false);
                if (controller == 2) {
                    mode = 20;
                }
                // attackPending lets the AI's mode 21 move on at once instead of waiting for
                // animEnd.
                pendingReset = true;
                attackPending = true;
                return;
            case 92:
                // A new lockup approach drops any previous row.
                lockupRow = -1;
                clearVelocity();
                opponent.clearVelocity();
                if (distToOpponent <= 18432 && opponentInReach()) {
                    if (screenPos[1] != opponent.screenPos[1]) {
                        int dist = (opponent.screenPos[1] - screenPos[1]) * 3 / 4;
                        position[0] += World.mulWide(dist, (long) (dist * 1024));
                        position[1] -= World.mulWide(dist, (long) (dist * 1024));
                        opponent.position[0] -= World.mulWide(dist, (long) (dist * 1024));
                        opponent.position[1] += World.mulWide(dist, (long) (dist * 1024));
                    }
                    setAnimation(27, false);
                    return;
                }
                break;
            case 93:
                // Entries 28 to 30 of World.moveData hold this fixed pair's two animations and the
                // victim's damage; nextSlot becomes 7.
                World.throwEnded = true;
                nextSlot = 7;
                setAnimation(World.moveData[28], false);
                return;
            case 94:
                setAnimation(World.moveData[29], false);
                applyDamage(World.moveData[30]);
                return;
            case 98:
                // The choice window closed without a pick. The camera is released and, if the pair
                // share a position, this fighter returns to restPos.
                Director.clearFocus();
                choiceStart = -1L;
                World.choiceVisible = false;
                World.throwEnded = true;
                setAnimation(28, false);
                if (position[0] == opponent.position[0] && position[1] == opponent.position[1]) {
                    position[0] = restPos[0];
                    position[1] = restPos[1];
                    position[2] = restPos[2];
                    return;
                }
                break;
            case 99:
                setAnimation(28, false);
                if (position[0] == opponent.position[0] && position[1] == opponent.position[1]) {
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
                // 100 and 101 play the tug pair ahead of a 0x8000 move.
                setAnimation(54, false);
                return;
            case 101:
                setAnimation(55, false);
                return;
            case 105:
            case 106:
                // Rolls play animation 33; runStateMachine then moves the fighter by offsetVec
                // each tick.
                setAnimation(33, false);
                break;
            case 115:
                // The throw: the victim is mirrored with the thrower, moved onto it and put into
                // 116 with damage from column 2 of the thrower's level. The camera leans 50 toward
                // the throw.
                setAnimation(8, false);
                opponent.setAnimation(9, false);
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
                opponent.drawFlags = drawFlags;
                opponent.setState(116);
                opponent.mode = 20;
                opponent.moveTo(position);
                opponent.applyDamage(damageTable[level][2]);
                return;
            case 116:
                return;
            case 117:
                // The lockup from the AI's mode 3 always chooses a row, then plays its opening and
                // takes the camera.
                chooseLockupRow();
                if (opponent.position[0] != position[0] && opponent.position[1] != position[1]) {
                    restPos[0] = position[0];
                    restPos[1] = position[1];
                    restPos[2] = position[2];
                    opponent.restPos[0] = opponent.position[0];
                    opponent.restPos[1] = opponent.position[1];
                    opponent.restPos[2] = opponent.position[2];
                    opponent.moveTo(position);
                }
                setAnimation(lockupAnims[lockupRow][0], false);
                Director.setFocus(this);
                drawBehind = false;
                opponent.drawBehind = true;
                return;
            case 118:
                // The victim of 117 plays the row's column 1; only a player victim is stopped.
                if (controller == 1) {
                    clearVelocity();
                }
                setAnimation(lockupAnims[lockupRow][1], false);
                return;
            case 119:
                // A hand-off: both fighters go to 79, with the opponent in AI mode 25.
                opponent.mode = 25;
                setState(79);
                opponent.setState(79);
                return;
            case 120:
                // Stun wait: reactions 19 and 23 turn into the looping 17, others into 16.
                if (animId == 19) {
                    setAnimation(17, true);
                } else if (animId == 23) {
                    setAnimation(17, true);
                } else if (opponent.strikeInput == -1) {
                    setAnimation(16, true);
                } else {
                    setAnimation(16, true);
                }
                World.resetInput();
                if (opponent.controller == 2) {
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
     * The argument is not read; the rate depends on this fighter's health field: 1 above 22528, 2 above
     * 11264, 3 otherwise.
     */
    public final int drainRate(int value) {
        if (health > 22528) {
            return 1;
        }
        if (health > 11264 && health <= 22528) {
            return 2;
        }
        return 3;
    }

    /**
     * Returns true and resets the tug to 0 once the player's side passes tugLimit.
     */
    public static final boolean advanceTug() {
        if (World.pressed(262176)) {
            // A press moves the tug toward the player by 3*styleStats[playerStyle][1] + (2 -
            // difficulty). An idle tick moves it back by styleStats[enemyStyle][1] + 2*difficulty,
            // one less at difficulty 0. Style 0 at difficulty 1 gives +13 per press and -6 per
            // idle tick.
            tugValue += 3 * styleStats[World.playerStyle][1] + (2 - World.difficulty);
        } else {
            tugValue -= styleStats[World.enemyStyle][1] + 2 * World.difficulty;
            if (World.difficulty == 0) {
                tugValue++;
            }
        }

        // tugWindows is 50 for every style, giving tugQuarter 12 and tugThreeQuarters 38 for the bands in
        // state 2.
        tugLimit = tugWindows[World.playerStyle];
        tugQuarter = tugLimit >> 2;
        tugThreeQuarters = tugLimit - (tugLimit >> 2);

        // Only the positive end resets here; state 2 handles the end at -tugLimit.
        if (tugValue > tugLimit) {
            tugValue = 0;
            return true;
        }
        return false;
    }

    /**
     * Called from state 2 by both fighters. Past 5000 ms it settles the tug: the player locks (1)
     * if ahead, otherwise both go to 79 with the AI rolling a slot in mode 25. It returns false in
     * every case.
     */
    public static final boolean checkTugTimeout() {
        if (System.currentTimeMillis() - World.lockStartTime > 5000L) {
            // This decides a tug that has run 5000 ms with no winner. With tugWindows 50 the test
            // is (tugValue + 50) >> 1 > 25, which holds only from tugValue 2 upward. The shift
            // floors, so tugValue 1, 0 and every negative value go to the enemy branch.
            if ((tugValue + tugWindows[World.playerStyle]) >> 1 > tugWindows[World.playerStyle] >> 1) {
                countdown = 10;
                World.choiceVisible = false;
                World.playerCar.setState(1);
            } else {
                World.enemyCar.mode = 25;
                World.enemyCar.setState(79);
                World.playerCar.setState(79);
                Director.clearFocus();
            }
            tugValue = 0;
        }
        return false;
    }

    /**
     * Maps a world x/y delta to an axis code: 6 for +x, 7 for -x, 5 for +y, 9 for -y. The larger
     * axis wins through integer |dy / dx|, a tie goes to y, and (0, 0) gives 9. Example: (10, 3)
     * gives ratio 0 and 6; (-10, -10) gives ratio 1 and 9.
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

    /**
     * Runs one tick of state code after the movement step. Tug upkeep, the player's choice window,
     * input and the time-up check come first, then the per-state body. Together with setState's
     * entry actions this forms one state machine, and several bodies assign state directly to skip
     * entry actions.
     */
    public final void runStateMachine() {
        if (state == 2) {
            // Both fighters check the tug timeout, so it may be checked twice in one tick.
            checkTugTimeout();
        }
        if (controller == 1) {
            // The tug advances only on the player fighter, once per tick.
            if (state == 2 && advanceTug()) {
                if (animId != 57) {
                    setAnimation(57, true);
                }
                if (opponent.animId != 58) {
                    opponent.setAnimation(58, true);
                }
                countdown = 10;
                World.choiceVisible = false;
                // Winning the tug puts the player straight into the lock and its choice window.
                setState(1);
            }
            if (state == 1) {
                // A choiceStart of -1 opens a fresh choice window: the menu is shown and nextSlot
                // cleared. readMoveChoice clears choiceStart after each pick, which reopens the window on
                // the next tick.
                if (choiceStart == -1L) {
                    if (controller == 1) {
                        nextSlot = -1;
                        World.choiceVisible = true;
                    }
                    choiceStart = System.currentTimeMillis();
                }
                // With no pick after 5000 ms, this fighter returns to restPos and both fighters back off
                // (98 and 99).
                if (System.currentTimeMillis() - choiceStart > 5000L) {
                    targetSlot = -1;
                    choiceStart = -1L;
                    lockupRow = -1;
                    excludedSlot = -1;
                    moveTo(restPos);
                    World.choiceVisible = false;
                    Director.clearFocus();
                    setState(98);
                    opponent.setState(99);
                } else {
                    readMoveChoice();
                }
                if (choiceStart != -1L && targetSlot != -1 && targetSlot < 0 && System.currentTimeMillis() - choiceStart > 500L) {
                    if (targetSlot == -3) {
                        targetSlot = 1;
                        choiceStart = -1L;
                    } else if (targetSlot == -5) {
                        targetSlot = 2;
                        choiceStart = -1L;
                    }
                }
            }
            // pollInput runs on every player tick, after the choice window and before the state
            // switch.
            pollInput();
            if (World.isTimeUp() && World.canEndRound() && state != 117 && state != 118 && state != 79 && state != 1
                    && state != 56 && state != 2 && state != 98 && state != 84 && state != 85 && state != 86
                    && state != 18 && state != 100 && state != 101 && state != 123 && state != 124 && state != 125
                    && state != 126 && state != 88 && state != 87 && opponent.state != 88 && opponent.state != 87) {
                // After time-up the switch below still runs this tick for the states just set.
                World.healthDiff = World.leftFighter.health - World.rightFighter.health;
                // If healthDiff is 0 or less, this fighter takes 76 and the opponent 75, whichever side
                // this fighter is on. A tie goes the same way as a negative difference.
                if (World.healthDiff <= 0) {
                    setState(76);
                    opponent.setState(75);
                    World.knockedOutCar = opponent;
                } else {
                    opponent.setState(76);
                    setState(75);
                    World.knockedOutCar = this;
                }
                World.endRound();
                World.showResult();
            }
        }
        switch (state) {
            case 1:
                // sectorOf splits the plane along the diagonals. overlapLeft is set when either
                // fighter in region 3 or 4 lies in sector 1 or 4, or when one is in a corner and
                // either lies in sector 3.
                if ((region != 3 && region != 4 || sectorOf(position) != 4 && sectorOf(position) != 1)
                        && (opponent.region != 3 && opponent.region != 4 || sectorOf(opponent.position) != 4 && sectorOf(opponent.position) != 1)
                        && (region != 4 && opponent.region != 4 || sectorOf(position) != 3 && sectorOf(opponent.position) != 3)) {
                    if (overlapLeft) {
                        if (controller == 2) {
                            mode = 25;
                        }
                        overlapLeft = false;
                    }
                } else {
                    overlapLeft = true;
                }
                if ((region != 6 && region != 9 || sectorOf(position) != 2 && sectorOf(position) != 3)
                        && (opponent.region != 6 && opponent.region != 9 || sectorOf(opponent.position) != 2 && sectorOf(opponent.position) != 3)) {
                    if (overlapRight) {
                        if (controller == 2) {
                            mode = 25;
                        }
                        overlapRight = false;
                    }
                } else {
                    overlapRight = true;
                }
                // While a lock overlaps a wall sector, both fighters and their restPos move 4096 per
                // tick until the overlap clears.
                if (overlapLeft) {
                    if (sectorOf(position) != 4 && sectorOf(position) != 3) {
                        position[1] -= 4096;
                        restPos[1] -= 4096;
                        opponent.position[1] -= 4096;
                        opponent.restPos[1] -= 4096;
                        return;
                    }
                    position[0] += 4096;
                    restPos[0] += 4096;
                    opponent.position[0] += 4096;
                    opponent.restPos[0] += 4096;
                    return;
                }
                if (overlapRight) {
                    if (sectorOf(position) == 2) {
                        position[0] += 4096;
                        restPos[0] += 4096;
                        opponent.position[0] += 4096;
                        opponent.restPos[0] += 4096;
                        return;
                    }
                    position[1] -= 4096;
                    restPos[1] -= 4096;
                    opponent.position[1] -= 4096;
                    opponent.restPos[1] -= 4096;
                    return;
                }
                break;
            case 2:
                clearVelocity();
                opponent.clearVelocity();
                // The bands, with tugWindows 50: above 38 and above 12 favour this fighter, below -38
                // and below -12 favour the opponent, and -12 to 12 is neutral. Only the below -12
                // band hands focus and front drawing to the opponent; the neutral band takes them
                // back.
                if (tugValue > tugThreeQuarters) {
                    setAnimation(57, true);
                    if (opponent.animId != 58) {
                        opponent.setAnimation(58, true);
                    }
                    if (facing == 1) {
                        setFacing(1);
                    } else {
                        setFacing(0);
                    }
                } else if (tugValue > tugQuarter) {
                    setAnimation(54, true);
                    if (opponent.animId != 55) {
                        opponent.setAnimation(55, true);
                    }
                    if (facing == 1) {
                        setFacing(1);
                    } else {
                        setFacing(0);
                    }
                } else if (tugValue < -tugThreeQuarters) {
                    setAnimation(58, true);
                    if (opponent.animId != 57) {
                        opponent.setAnimation(57, true);
                    }
                    if (facing == 1) {
                        setFacing(0);
                    } else {
                        setFacing(1);
                    }
                } else if (tugValue < -tugQuarter) {
                    setAnimation(55, true);
                    if (opponent.animId != 54) {
                        opponent.setAnimation(54, true);
                    }
                    if (facing == 1) {
                        setFacing(0);
                    } else {
                        setFacing(1);
                    }
                    Director.clearFocus();
                    Director.setFocus(opponent);
                    drawBehind = true;
                    opponent.drawBehind = false;
                } else {
                    setAnimation(54, true);
                    if (opponent.animId != 55) {
                        opponent.setAnimation(55, true);
                    }
                    Director.clearFocus();
                    Director.setFocus(this);
                    drawBehind = false;
                    opponent.drawBehind = true;
                    if (facing == 1) {
                        setFacing(1);
                    } else {
                        setFacing(0);
                    }
                }
                // Below -50 the opponent has won the tug: both fighters go to 79.
                if (tugValue < -tugLimit) {
                    tugValue = 0;
                    opponent.mode = 25;
                    setState(79);
                    opponent.setState(79);
                    Director.clearFocus();
                    return;
                }
                break;
            case 8:
                // When the climb animation finishes the fighter holds the corner (9) at ground
                // level.
                if (isAnimationDone()) {
                    setState(9);
                    position[2] = outsideRing ? -81920 : 0;
                    return;
                }
                break;
            case 9:
                if (opponent.position[1] - position[1] > 0 && opponent.position[0] - position[0] < 0) {
                    if (animId != 92) {
                        setAnimation(92, true);
                    }
                } else if (opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] > 0) {
                    if (animId != 93) {
                        setAnimation(93, true);
                    }
                } else {
                    setAnimation(91, true);
                }
                // flagLeft is false only when the opponent is lower on both axes.
                if (opponent.position[1] - position[1] < 0 && opponent.position[0] - position[0] < 0) {
                    flagLeft = false;
                } else {
                    flagLeft = true;
                }
                // From the corner, the player's 262176 press jumps (10) and 131328 leaves (72).
                if (controller == 1) {
                    if (World.pressed(262176)) {
                        // A 262176 press goes to 10 only if the opponent is in one of the listed
                        // regions, within 61440 and not in 87 or 88. Otherwise it goes to 72.
                        if (opponent.region != 1 && opponent.region != 3 && opponent.region != 4 && opponent.region != 6 && opponent.region != 5
                                && opponent.region != 9 || distToOpponent >= 61440 || opponent.state == 88 || opponent.state == 87) {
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
                    if (firstOutside == -1 && outsideRing) {
                        firstOutside = controller;
                    }
                    // A jump from outside the ring triggers effect 10 and moves the fighter from
                    // layer 1 to layer 0 or 2, by which side of the line x = y it is on.
                    if (outsideRing) {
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
                    position[2] = outsideRing ? -81920 : 0;
                }
                // On frame 0 the step is one eighth of the gap to the opponent, capped at 7680 per
                // axis. Frames 2 to 4 add it three times, so at most 23040 per axis is covered.
                // restPos holds this step, so any pre-lock position stored there is overwritten.
                if (animFrame == 0) {
                    if (animId == 94) {
                        restPos[0] = World.clampAbs((opponent.position[0] - position[0]) / 8, 7680);
                        restPos[1] = World.clampAbs((opponent.position[1] - position[1]) / 8, 7680);
                    } else {
                        restPos[0] = World.clampAbs((opponent.position[0] - position[0]) / 8, 7680);
                        restPos[1] = World.clampAbs((opponent.position[1] - position[1]) / 8, 7680);
                    }
                } else if (animFrame >= 2 && animFrame <= 4) {
                    position[0] += restPos[0];
                    position[1] += restPos[1];
                }
                // Frame 4 decides the hit. A standing opponent inside 51200 on both axes goes to 46.
                // A downed or held opponent within 102400 goes to 47, with animEnd held 2000 ms out.
                if (!grabbed && animFrame == 4 && World.abs(position[0] - opponent.position[0]) < 51200
                        && World.abs(position[1] - opponent.position[1]) < 51200 && !opponent.isDownOrHeld() && sameSideOfRopes()
                        && opponent.state != 88 && opponent.state != 87) {
                    World.playSound(4);
                    opponent.setState(46);
                    grabbed = true;
                    opponent.clearVelocity();
                    clearVelocity();
                    // The ±1 offset keeps the two fighters from sharing a position.
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                    position[2] = outsideRing ? -81920 : 0;
                    return;
                }
                if (!grabbed && animFrame == 4 && distToOpponent < 102400 && opponent.isDownOrHeld() && sameSideOfRopes()
                        && opponent.state != 88 && opponent.state != 87) {
                    World.playSound(4);
                    opponent.setState(47);
                    opponent.animEnd = System.currentTimeMillis() + 2000L;
                    grabbed = true;
                    opponent.clearVelocity();
                    clearVelocity();
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                    position[2] = outsideRing ? -81920 : 0;
                    return;
                }
                if (!grabbed && isAnimationDone()) {
                    World.playSound(4);
                    if (animId == 94) {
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
                    resetPlan();
                    opponent.clearVelocity();
                    clearVelocity();
                    position[2] = outsideRing ? -81920 : 0;
                    return;
                }
                if (grabbed && isAnimationDone()) {
                    World.playSound(4);
                    if (animId == 94) {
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
                        position[0] = opponent.position[0] + 1;
                        position[1] = opponent.position[1] - 1;
                    }
                    setState(0);
                    resetPlan();
                    grabbed = false;
                    opponent.clearVelocity();
                    clearVelocity();
                    position[2] = outsideRing ? -81920 : 0;
                    return;
                }
                if (grabbed && animFrame > 4) {
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                    return;
                }
                break;
            case 13:
                // The looping dash animation is refreshed by re-entering 13, which also re-applies
                // the mirror bit.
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
                if (prevPosition[0] == position[0] && prevPosition[1] == position[1]) {
                    setState(0);
                    resetPlan();
                    return;
                }
                break;
            case 14:
                if (controller == 1) {
                    // The player rolls (105/106) from regions 1, 3 and 4, except toward the
                    // outside of a corner. Each 262176 press takes 7 from getUpCount, and once
                    // it is negative the next tick starts get-up animation 36. From 30 that takes
                    // 5 presses (30, 23, 16, 9, 2, -5); from 60 it takes 9.
                    if (World.held(16388) && animId != 36 && animId != 37 && (region == 1 || region == 3 || region == 4)
                            && (region != 4 || position[0] >= 0 || position[1] <= 0)) {
                        setState(105);
                    } else if (World.held(131328) && animId != 36 && animId != 37 && (region == 1 || region == 3 || region == 4)
                            && (region != 4 || position[0] <= 0 || position[1] >= 0)) {
                        setState(106);
                    } else if (animId != 36 && animId != 36 || !isAnimationDone()) {
                        if ((World.pressed(262176) || getUpCount < 0) && animId != 36 && animId != 36) {
                            if (getUpCount >= 0) {
                                getUpCount -= 7;
                            } else if (getUpCount < 0 || pendingReset) {
                                getUpCount = 0;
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
                // away from the opponent; 37 goes to looping 35.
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
                        if (screenPos[0] < opponent.screenPos[0]) {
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
                // The opponent is hit once, on the first tick of frame 1.
                if (animFrame == 1 && frameTick == 0) {
                    opponent.setState(20);
                }
                if (isAnimationDone()) {
                    setState(0);
                    if (controller == 2) {
                        resetPlan();
                        return;
                    }
                }
                break;
            case 20:
                if (isAnimationDone()) {
                    // The rammed fighter is pushed back along its facing: 15360 on screen x after
                    // a diagonal ram, and 12288 and 5120 after an axis ram.
                    int[] offset = new int[2];
                    switch (opponent.dirIndex) {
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
                    // An animEnd above 0 means a wait is already running. Otherwise the fighter waits
                    // in 120 for column 2 (animCodes[1][13] is 3): 3000, 3600 or 4200 ms by
                    // healthBucket.
                    if (animEnd > 0L) {
                        animEnd = 0L;
                        setState(0);
                        if (controller == 2) {
                            resetPlan();
                            return;
                        }
                        break;
                    }
                    setState(120);
                    animEnd = System.currentTimeMillis() + delayTable[healthBucket(health)][animCodes[1][13] - 1];
                    return;
                }
                break;
            case 27:
            case 28:
            case 31:
            case 53:
            case 83:
                // When these one-shot animations end the fighter idles; an AI inside the ring also
                // replans.
                if (isAnimationDone()) {
                    comboStep = 0;
                    if (animId == 38) {
                        setState(14);
                        setAnimation(35, false);
                        if (health > 60) {
                            getUpCount = 30;
                        } else if (health > 20) {
                            getUpCount = 30;
                        } else {
                            getUpCount = 60;
                        }
                        drawFlags ^= 1;
                        if (controller == 2) {
                            mode = 21;
                            delayColumn = 3;
                        }
                        return;
                    }
                    setState(0);
                    if (!outsideRing && controller == 2) {
                        resetPlan();
                        return;
                    }
                }
                break;
            case 29:
                // The player leaves 29 with a 262176 press.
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
                    // What follows a rebound depends on who rebounds. Against an opponent outside
                    // the ring the fighter just idles. The AI starts a pursuit plan, and the
                    // player dashes at the opponent automatically.
                    if (opponent.outsideRing) {
                        clearVelocity();
                        setState(0);
                        mode = 10;
                        return;
                    }
                    if (controller == 2) {
                        clearVelocity();
                        inPursuit = true;
                        mode = 12;
                        // The AI's strike choice: sub-modes 7 and 5 each need the opponent
                        // mid-ring and a 50 in 100 roll; otherwise it is 4.
                        if (World.random(100) < 50 && opponent.inMidRing) {
                            subMode = 7;
                        } else if (World.random(100) < 50 && opponent.inMidRing) {
                            subMode = 5;
                        } else {
                            subMode = 4;
                        }
                        cooldown = 200;
                        return;
                    }
                    int[] toOpponent = new int[3];
                    World.subtract(opponent.position, position, toOpponent);
                    // dirIndex comes from the larger axis of the gap, while the velocity points
                    // straight at the opponent at twice baseSpeed.
                    dirIndex = pickDirection(toOpponent[0], toOpponent[1]);
                    World.normalize(toOpponent);
                    World.scale(baseSpeed * 2, toOpponent);
                    velocity[2] = 0;
                    velocity[1] = toOpponent[1];
                    velocity[0] = toOpponent[0];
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
                // While the slide plays the fighter moves about 2172 per axis per tick toward -x
                // +y; state 38 slides toward +x -y.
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
                // Finishers (20, 24) clear input and the combo count on each tick they play.
                if (animId == 20 || animId == 24) {
                    World.resetInput();
                    World.comboCount = 0;
                }
                if (controller == 2 && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784)) && opponent.state != 97
                        && opponent.state != 120 && opponent.state != 48) {
                    opponent.setState(89);
                    opponent.clearVelocity();
                    // Assigning state directly skips setState's entry actions, so the running
                    // animation and comboStep are kept.
                    state = 81;
                }
                // Hits land only within 23552 against an opponent who is standing, not blocking
                // (89) and not in 87 or 88.
                if (opponent.state != 87 && opponent.state != 88 && !opponent.isDownOrHeld() && distToOpponent <= 23552 && opponent.state != 89) {
                    switch (animId) {
                        case 4:
                            // Dash strikes land on the first tick of frame 3, and only when the
                            // dash points across toward the opponent's screen side.
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < opponent.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > opponent.screenPos[0])) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][2]);
                                counters[4]++;
                                break;
                            }
                            if (animFrame > 8) {
                                clearVelocity();
                            }
                            break;
                        case 5:
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < opponent.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > opponent.screenPos[0])) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][2]);
                                counters[4]++;
                                break;
                            }
                            if (animFrame > 5) {
                                clearVelocity();
                            }
                            break;
                        case 18:
                            // Combo hits land on the first tick of one frame: frame 2 for 18, 22
                            // and 24, and frame 4 for 20. The second hit of a player's combo sets
                            // World.comboFinisher.
                            if (animFrame == 2 && frameTick == 0) {
                                if (controller == 1 && comboStep == 2) {
                                    World.comboFinisher = true;
                                }
                                opponent.setState(48);
                                // Entry into 48 can turn the opponent into a block (89); then no
                                // damage is dealt.
                                if (opponent.state == 89) {
                                    break;
                                }
                                opponent.applyDamage(damageTable[level][0]);
                            }
                            break;
                        case 20:
                            if (animFrame == 4 && frameTick == 0) {
                                World.comboFinisher = false;
                                if (strikeInput != -1 && controller == 1) {
                                    World.random(100);
                                }
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][0]);
                            }
                            break;
                        case 22:
                            if (animFrame == 2 && frameTick == 0) {
                                if (controller == 1 && comboStep == 2) {
                                    World.comboFinisher = true;
                                }
                                opponent.setState(48);
                                if (opponent.state == 89) {
                                    break;
                                }
                                opponent.applyDamage(damageTable[level][1]);
                            }
                            break;
                        case 24:
                            if (animFrame == 2 && frameTick == 0) {
                                World.comboFinisher = false;
                                if (strikeInput != -1 && controller == 1) {
                                    World.random(100);
                                }
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][0]);
                            }
                            break;
                        default:
                            if (controller == 2 && (facing == 1 && World.held(65600) || facing == 0 && World.held(32784))) {
                                opponent.setState(89);
                                opponent.clearVelocity();
                            }
                            break;
                    }
                } else if (animId == 4 && animFrame == 3) {
                    state = 81;
                }
                // When the strike ends, the AI either attacks again at once (chooseAttack within
                // 23552) or replans through mode 10.
                if (isAnimationDone()) {
                    setState(0);
                    clearVelocity();
                    if (controller == 2) {
                        mode = 10;
                        stepCounter = 10 + World.difficulty * 2;
                        if (distToOpponent <= 23552) {
                            chooseAttack();
                            return;
                        }
                    }
                }
                break;
            case 45:
                if (position[2] <= (outsideRing ? -81920 : 0)) {
                    if (controller == 2) {
                        mode = 21;
                    }
                    applyDamage(damageTable[opponent.level][2]);
                    setState(14);
                    position[2] = outsideRing ? -81920 : 0;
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
                        delayColumn = 3;
                    }
                }
                break;
            case 48:
                // When the reaction ends, a stun still running continues in 120. Knockdown
                // reactions (38 and 6) go down with delay column 3 instead.
                if (isAnimationDone()) {
                    if (animId != 38 && animId != 6) {
                        if (System.currentTimeMillis() > animEnd) {
                            setState(0);
                            if (controller == 2) {
                                resetPlan();
                                return;
                            }
                            lastHitAt = System.currentTimeMillis();
                            return;
                        }
                        setState(120);
                        return;
                    }
                    if (health > 20) {
                        getUpCount = 30;
                    } else {
                        getUpCount = 60;
                    }
                    delayColumn = 3;
                    setState(14);
                    return;
                }
                break;
            case 54:
                clearVelocity();
                opponent.clearVelocity();
                // The first five ticks only count; the sixth opens the grab meter.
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
                    // The player adds 5 per press of 1, capped at grabMeterMax.
                    if (World.pressed(1)) {
                        World.grabMeter += 5;
                        if (World.grabMeter > World.grabMeterMax) {
                            World.grabMeter = World.grabMeterMax;
                        }
                    }
                    // World.grabEscaped ends the grab with this fighter in 75 and the victim in
                    // 76.
                    if (World.grabEscaped()) {
                        World.grabMeterVisible = false;
                        setState(75);
                        opponent.setState(76);
                        return;
                    }
                    // An empty meter at least 1000 ms after opening finishes the grab: the victim
                    // plays 94 and this fighter 93.
                    if (World.grabMeter <= 0) {
                        if (System.currentTimeMillis() - World.grabStartTime >= 1000L) {
                            opponent.setState(94);
                            setState(93);
                            World.grabMeterVisible = false;
                            return;
                        }
                        break;
                    }
                    // After 3000 ms, an opponent below 9011 (a fifth of 45056) drains the meter by 5
                    // per tick. grabDrained is set when the meter empties.
                    if (!World.grabDrained && World.grabMeterActive && opponent.health < 9011
                            && System.currentTimeMillis() - World.grabStartTime >= 3000L) {
                        World.grabMeter -= 5;
                        if (World.grabMeter <= 0) {
                            World.grabDrained = true;
                            return;
                        }
                        break;
                    }
                    // Otherwise the meter drains by opponent.health / 5 >> 10 per tick above 4505, and
                    // by 1 below that. At 45056 the drain is 9011 >> 10 = 8.
                    World.grabMeter -= opponent.health > 4505 ? opponent.health / 5 >> 10 : 1;
                    return;
                }
                break;
            case 55:
                if (World.grabStage < 5) {
                    return;
                }
                // Only the player's hold starts World's hold sequence.
                if (World.grabStage == 5 && controller == 1) {
                    World.startHold();
                }
                if (animId == 43 && isAnimationDone()) {
                    setAnimation(46, true);
                }
                if (controller == 1) {
                    // A broken hold or a release puts this fighter in 76 and the grabber in 75.
                    if (World.holdBroken()) {
                        setState(76);
                        opponent.setState(75);
                        return;
                    }
                    // Completing the hold reverses the grab: the grabber plays 93 and this fighter
                    // 94, and the meter is reset to half.
                    if (World.holdComplete() && World.holdCount >= World.holdTarget) {
                        World.grabMeter = World.grabMeterMax >> 1;
                        World.holdCount = -1;
                        opponent.mode = 20;
                        opponent.setState(93);
                        setState(94);
                        World.grabMeterVisible = false;
                        return;
                    }
                    // Presses of 262176 add 5, capped at grabMeterMax.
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
                        opponent.setState(75);
                        return;
                    }
                    // Otherwise the meter drains by drainRate: 1 above half health, 2 above a
                    // quarter, 3 below.
                    if (World.grabMeter > 0 && !World.holdComplete()) {
                        World.grabMeter -= drainRate(health);
                        return;
                    }
                }
                break;
            case 71:
                setState(14);
                return;
            case 72:
                if (isAnimationDone()) {
                    position[2] = outsideRing ? -81920 : 0;
                    if (position[0] > 0 && position[1] < 0) {
                        // After the exit animation the fighter steps 10240 on each axis toward the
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
                clearVelocity();
                return;
            case 79:
                // The AI waits for the approach animation 27. After that, each tick has about a 29
                // in 100 chance to roll a move slot in mode 25.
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
                // A swing lands like a strike and then becomes 41 by direct assignment, keeping
                // its animation and combo.
                if (!opponent.isDownOrHeld() && distToOpponent <= 23552 && opponent.state != 89 && opponent.state != 87 && opponent.state != 88) {
                    switch (animId) {
                        case 4:
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < opponent.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > opponent.screenPos[0])) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][2]);
                                state = 41;
                                counters[4]++;
                            }
                            break;
                        case 5:
                            if (animFrame == 3 && frameTick == 0 && ((dirIndex == 6 || dirIndex == 5 || dirIndex == 2) && screenPos[0] < opponent.screenPos[0]
                                    || (dirIndex == 9 || dirIndex == 7 || dirIndex == 8) && screenPos[0] > opponent.screenPos[0])) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][2]);
                                state = 41;
                                counters[4]++;
                                break;
                            }
                            if (animFrame > 5) {
                                clearVelocity();
                            }
                            break;
                        case 18:
                            if (animFrame == 2 && frameTick == 0) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][0]);
                                state = 41;
                            }
                            break;
                        case 20:
                            if (animFrame == 4 && frameTick == 0) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][0]);
                                state = 41;
                            }
                            break;
                        case 22:
                            if (animFrame == 2 && frameTick == 0) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][1]);
                                state = 41;
                            }
                            break;
                        case 24:
                            if (animFrame == 2 && frameTick == 0) {
                                opponent.setState(48);
                                opponent.applyDamage(damageTable[level][0]);
                                state = 41;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (animId == 5 && animFrame > 5) {
                    clearVelocity();
                }
                // A dash strike 4 that reaches frame 6 as a swing has missed: the fighter flips,
                // plays 37 and goes down with column 3.
                if (animId == 4 && animFrame == 6) {
                    drawFlags ^= 1;
                    setAnimation(37, false);
                    setState(14);
                    delayColumn = 3;
                }
                // The swing ends when its animation is done, or at once if the animation is 0.
                if (!isAnimationDone() && animId != 0) {
                    break;
                }
                setState(0);
                clearVelocity();
                if (controller == 2) {
                    resetPlan();
                    return;
                }
                break;
            case 82:
                // Once the effect finishes, an AI in 82 sends the opponent to 75, while a player
                // sets resultCode 1 and takes 76.
                if (World.effectDone()) {
                    World.updateCamera();
                    if (controller == 2) {
                        opponent.setState(75);
                        return;
                    }
                    World.resultCode = 1;
                    setState(76);
                    return;
                }
                break;
            case 84:
                {
                    // After the closing animation 36 the attacker idles; the AI replans and picks
                    // a follow-up with chooseIdle.
                    if (animId == 36 && !isAnimationDone()) {
                        return;
                    }
                    if (animId == 36 && isAnimationDone()) {
                        setState(0);
                        if (controller == 2) {
                            resetPlan();
                            chooseIdle();
                        }
                    }
                    if (!isAnimationDone()) {
                        // Flag 0x1000 plays the sound from entry 11 on the frame given by entry
                        // 10.
                        if ((hitFlags & 0x1000) != 0 && animFrame == World.moveData[World.moveOffsets[nextSlot] + 10] && frameTick == 0) {
                            World.playSound(World.moveData[World.moveOffsets[nextSlot] + 11]);
                        }
                        return;
                    }
                    // With flag 2 the fighter does not land. It moves toward the centre along its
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
                    // Animation 72 ends with a mirror flip.
                    if (animId == 72) {
                        drawFlags ^= 1;
                    }
                    // Flags 0x10 and 0x20 both end the move in animation 36, which the checks
                    // above wait out on later ticks.
                    if ((hitFlags & 0x10) != 0) {
                        setAnimation(36, false);
                    } else if ((hitFlags & 0x20) != 0) {
                        setAnimation(36, false);
                    }
                    // End offsets are screen units times 1024, mirrored by facing. A fighter outside the ring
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
                    screenPos[1] += outsideRing ? -80 : 0;
                    position = World.toWorld(screenPos[0] << 10, screenPos[1] << 10);
                    position[2] = outsideRing ? -81920 : 0;
                    // Flag 0x400 returns the attacker to idle and turns it through flipPending.
                    if ((hitFlags & 0x400) != 0) {
                        flipPending = true;
                        setState(0);
                        if (controller == 2) {
                            resetPlan();
                            chooseIdle();
                            return;
                        }
                    }
                    break;
                }
            case 85:
                {
                    if (!isAnimationDone()) {
                        // The victim takes column 7 damage on the move's hit frame; applyDamage's
                        // frameTick check limits this to one hit for that frame.
                        if (animFrame == World.moveData[World.moveOffsets[nextSlot] + 10]) {
                            applyDamage(damageTable[opponent.level][7]);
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
                    if (health > 20) {
                        getUpCount = 30;
                    } else {
                        getUpCount = 60;
                    }
                    if ((hitFlags & 0x10000) != 0 || (hitFlags & 0x40) != 0 || (hitFlags & 0x80) != 0) {
                        setAnimation(37, false);
                    }
                    if ((hitFlags & 0x200) != 0) {
                        drawFlags ^= 1;
                    }
                    if ((hitFlags & 0x2000) != 0) {
                        outsideRing = true;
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
                        screenPos[1] += outsideRing ? -80 : 0;
                        position = World.toWorld(World.mulWide(screenPos[0], (long) (screenPos[0] * 1024)),
                                World.mulWide(screenPos[1], (long) (screenPos[1] * 1024)));
                        position[2] = outsideRing ? -81920 : 0;
                        // The victim is clamped to ±71680 unless it is outside the ring.
                        if (!outsideRing && World.abs(position[0]) > 71680) {
                            position[0] = 71680 * World.sign(position[0]);
                        }
                        if (!outsideRing && World.abs(position[1]) > 71680) {
                            position[1] = 71680 * World.sign(position[1]);
                        }
                    }
                    setState(14);
                    return;
                }
            case 86:
                return;
            case 89:
                clearVelocity();
                // Blocked attack frames are dash strike 4 at frame 5, dash strike 5 at frame 2 and
                // the ram 14 at frame 2, plus the combo hits from their hit frames on within
                // 23552. On each such tick the blocker plays 26 and slides 1024 away.
                if (opponent.animId == 4 && opponent.animFrame == 5
                        || opponent.animId == 5 && opponent.animFrame == 2
                        || distToOpponent < 23552 && (opponent.animId == 20 && opponent.animFrame >= 4 || opponent.animId == 24 && opponent.animFrame >= 2)
                        || opponent.animId == 14 && opponent.animFrame == 2
                        || distToOpponent < 23552 && (opponent.animId == 18 || opponent.animId == 22) && opponent.animFrame >= 2) {
                    if (animId != 26) {
                        setAnimation(26, false);
                    }
                    int[] offset = new int[3];
                    World.subtract(position, opponent.position, offset);
                    World.normalize(offset);
                    World.scale(1024, offset);
                    World.add(position, offset, position);
                }
                // After the block animation the loop 29 resumes.
                if (animId == 26 && isAnimationDone()) {
                    setAnimation(29, true);
                }
                // The player stays in the block while holding 32784 (facing 1) or 65600 (facing
                // 0).
                if (controller == 1 && (facing != 1 || !World.held(32784)) && (facing != 0 || !World.held(65600))) {
                    setState(0);
                }
                if (controller == 2 && opponent.state == 0) {
                    setState(0);
                    resetPlan();
                    return;
                }
                break;
            case 90:
                // After the ground strike the striker steps off the victim by (25600, ±8192) on
                // screen, on the side given by its mirror bit, and screenPos is recomputed at
                // once.
                if (isAnimationDone() && animId != 36) {
                    position[0] = opponent.position[0];
                    position[1] = opponent.position[1];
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
                        resetPlan();
                    }
                    screenPos = World.toScreen(position);
                    return;
                }
                break;
            case 91:
                // The victim takes column 3 damage on frame 4 and goes down when the animation
                // ends.
                if (animFrame == 4 && frameTick == 0) {
                    applyDamage(damageTable[opponent.level][3]);
                }
                if (isAnimationDone()) {
                    if (animId == 31) {
                        setAnimation(35, true);
                    }
                    setState(14);
                    if (controller == 2) {
                        mode = 21;
                        delayColumn = 3;
                        return;
                    }
                }
                break;
            case 92:
                // From frame 3 the fighter either starts a tug (state 2) or locks directly (state 1).
                // The tug chance is tugChances[stageIndex] in game modes 1 and 2, and
                // tugChances[difficulty + 7] (20, 40, 60) otherwise.
                if (animFrame >= 3 && opponentInReach()) {
                    if (!outsideRing && opponent.state != 97 && opponent.state != 120
                            && ((World.gameMode == 2 || World.gameMode == 1) && tugChances[World.stageIndex] > World.random(100)
                            || World.gameMode != 2 && World.gameMode != 1 && tugChances[World.difficulty + 7] > World.random(100))) {
                        setState(2);
                        directLockCount = 0;
                        return;
                    }
                    setState(1);
                    opponent.setState(56);
                    clearVelocity();
                    opponent.clearVelocity();
                    opponent.mode = 20;
                    if (opponent.state != 97 && opponent.state != 89 && opponent.state != 120) {
                        // directLockCount counts direct locks; starting a tug clears it.
                        directLockCount++;
                    }
                    chooseLockupRow();
                    setAnimation(lockupAnims[lockupRow][0], false);
                    opponent.setAnimation(lockupAnims[lockupRow][1], false);
                    if (opponent.position[0] != position[0] && opponent.position[1] != position[1]) {
                        restPos[0] = position[0];
                        restPos[1] = position[1];
                        restPos[2] = position[2];
                        opponent.restPos[0] = opponent.position[0];
                        opponent.restPos[1] = opponent.position[1];
                        opponent.restPos[2] = opponent.position[2];
                        opponent.moveTo(position);
                    }
                    Director.setFocus(this);
                    if ((drawFlags & 1) != 0) {
                        opponent.drawFlags |= 1;
                    } else {
                        opponent.drawFlags &= ~1;
                    }
                    return;
                }
                // The approach continues while the animation plays and the opponent stays in
                // reach; otherwise it gives up.
                if (!isAnimationDone() && opponentInReach()) {
                    break;
                }
                setState(0);
                return;
            case 93:
                if (isAnimationDone()) {
                    Director.clearFocus();
                    setState(0);
                    if (controller == 2) {
                        resetPlan();
                        chooseIdle();
                    }
                    // The attacker turns around after the slam through flipPending.
                    flipPending = true;
                    return;
                }
                break;
            case 94:
                if (isAnimationDone()) {
                    // The slammed fighter steps 1024 on both axes, away from its mirror side.
                    if ((drawFlags & 1) == 0) {
                        position[0] += 1024;
                        position[1] += 1024;
                    } else {
                        position[0] -= 1024;
                        position[1] -= 1024;
                    }
                    setState(0);
                    if (controller == 2) {
                        resetPlan();
                        return;
                    }
                }
                break;
            case 98:
            case 99:
                {
                    int[] away = new int[3];
                    // Both fighters push apart 1024 per tick until the animation ends.
                    World.subtract(position, opponent.position, away);
                    World.normalize(away);
                    World.scale(1024, away);
                    World.add(position, away, position);
                    if (isAnimationDone()) {
                        lastHitAt = System.currentTimeMillis();
                        setState(0);
                        if (controller == 2) {
                            resetPlan();
                            return;
                        }
                    }
                    break;
                }
            case 100:
                if (animId == 54 && isAnimationDone()) {
                    // The 0x8000 move starts after the tug pair. The attacker shifts 51200 on both
                    // axes by facing and the victim joins it. Entries 0, 1, 2 and 6 supply the
                    // animations, the damage and the flags, and the direct state assignment skips
                    // setState(84)'s camera, focus and counter updates.
                    int shift = facing == 0 ? -51200 : 51200;
                    position[0] += shift;
                    position[1] += shift;
                    opponent.position[0] = position[0];
                    opponent.position[1] = position[1];
                    World.cameraX = 0;
                    setAnimation(World.moveData[World.moveOffsets[nextSlot] + 0], false);
                    opponent.setAnimation(World.moveData[World.moveOffsets[nextSlot] + 1], false);
                    delayColumn = lookupDelayColumn(World.moveData[World.moveOffsets[nextSlot] + 0]);
                    opponent.applyDamage(World.moveData[World.moveOffsets[nextSlot] + 2]);
                    hitFlags = World.moveData[World.moveOffsets[nextSlot] + 6];
                    opponent.setState(85);
                    state = 84;
                    return;
                }
                break;
            case 101:
                return;
            case 105:
                // While the roll animation plays, offsetVec is added each tick. When it ends the
                // fighter lies down (14) with animation 35, unless it is already getting up (36).
                if (!isAnimationDone() && animId == 33) {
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
                // Throw damage lands on frame 3, and applyDamage's frameTick check keeps it to one
                // hit.
                if (animFrame == 3) {
                    opponent.applyDamage(damageTable[level][2]);
                }
                if (isAnimationDone()) {
                    setState(0);
                    if (controller == 2) {
                        resetPlan();
                        chooseIdle();
                    }
                    // After the throw the thrower steps 8192 on both axes along its dash and is
                    // turned through flipPending.
                    switch (dirIndex) {
                        case 2:
                        case 5:
                        case 6:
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
                    switch (opponent.dirIndex) {
                        case 2:
                        case 5:
                        case 6:
                            // The thrown fighter lands 21504 away on both axes, on the side given by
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
                    delayColumn = 3;
                    setState(14);
                    setAnimation(37, false);
                    return;
                }
                break;
            case 117:
                // The lockup attacker keeps both mirror bits on its facing, plays the row's
                // opening and then its follow-up, and hands off to 119 when that ends.
                if (facing == 1) {
                    drawFlags |= 1;
                    opponent.drawFlags |= 1;
                } else {
                    drawFlags &= ~1;
                    opponent.drawFlags &= ~1;
                }
                if (animId == lockupAnims[lockupRow][0] && isAnimationDone()) {
                    setAnimation(lockupAnims[lockupRow][2], false);
                    return;
                }
                if (isAnimationDone()) {
                    setState(119);
                    return;
                }
                break;
            case 118:
                // The victim moves from the row's column 1 to column 3.
                if (animId == lockupAnims[lockupRow][1] && isAnimationDone()) {
                    setAnimation(lockupAnims[lockupRow][3], false);
                    return;
                }
                break;
            case 120:
                // The stun wait holds still until animEnd passes, then idles.
                clearVelocity();
                if (System.currentTimeMillis() > animEnd) {
                    setState(0);
                    animEnd = 0L;
                    finisherStunned = false;
                    if (controller == 2) {
                        resetPlan();
                        return;
                    }
                }
                break;
            case 121:
                World.updateCamera();
                clearVelocity();
                return;
            default:
                break;
        }
    }

    /**
     * Slot 0 is the same for both facings; slots 1 and 2 swap their inputs with facing. Each pick
     * clears choiceStart.
     */
    public final void readMoveChoice() {
        if (World.pressed(16388)) {
            targetSlot = 0;
            choiceStart = -1L;
            return;
        }
        if ((World.pressed(32784) && facing == 0) || (World.pressed(65600) && facing == 1)) {
            targetSlot = 1;
            choiceStart = -1L;
            return;
        }
        if ((World.pressed(65600) && facing == 0) || (World.pressed(32784) && facing == 1)) {
            targetSlot = 2;
            choiceStart = -1L;
        }
    }

    /**
     * Sets the mirror bit on both fighters: 0 clears it, 1 sets it, and other values do nothing.
     */
    public final void setFacing(int dir) {
        switch (dir) {
            case 0:
                opponent.drawFlags &= ~1;
                drawFlags &= ~1;
                return;
            case 1:
                opponent.drawFlags |= 1;
                drawFlags |= 1;
                break;
            default:
                break;
        }
    }

    /**
     * One AI tick. It updates facing, checks interrupts and the cooldown, runs the current mode,
     * then applies velocity with decay and refreshes screenPos. The modes pass control to one
     * another through mode and subMode.
     */
    public final void stepAi() {
        if ((state == 82 || opponent.animId == 4 || opponent.animId == 5 || animId == 38) && animId == 38) {
            position[0] += velocity[0];
            position[1] += velocity[1];
        }

        // Facing follows screen x except in lock and move states.
        if (!isInTransition()) {
            if (screenPos[0] - opponent.screenPos[0] > 0) {
                facing = 0;
            } else {
                facing = 1;
            }
        }

        // A World interrupt drops the plan in progress. The listed modes, mostly waits, are left
        // to finish.
        if (World.aiInterrupt && mode != 10 && mode != 0 && mode != 9 && mode != 16 && mode != 20 && mode != 8 && mode != 21
                && mode != 22 && mode != 24 && mode != 27 && mode != 29 && mode != 30 && mode != 31 && mode != 34
                && mode != 35 && mode != 36) {
            resetPlan();
            mode = 10;
        }

        // When cooldown runs out outside a waiting mode, with the fighter on the ground, the plan is
        // dropped and picked again (mode 0 with resetFlag). A fighter outside the ring that is engaged resets
        // the same way every tick.
        if (isPaused && resetFlag) {
            mode = 27;
            pausedTicks++;
        } else if (cooldown <= 0 && !isWaitingState() && position[2] <= (outsideRing ? -81920 : 0) && !isPaused) {
            clearVelocity();
            setState(0);
            mode = 0;
            resetFlag = true;
        } else if (cooldown <= 0 && mode == 19 || outsideRing && engaged) {
            clearVelocity();
            setState(0);
            mode = 0;
            resetFlag = true;
        } else {
            cooldown--;
        }

        switch (mode) {
            case 0:
                // At most once per 30000 ms, a fighter off both centre lines may head for a corner
                // (mode 37), with chance aiTable[level][10]. Its position is stored in restPos to
                // pick the corner.
                if (System.currentTimeMillis() - lastCornerTrip > 30000L && World.abs(position[0]) >= 20480
                        && World.abs(position[1]) >= 20480 && region < 5 && opponent.region != 3 && opponent.region != 4
                        && opponent.state != 8 && opponent.state != 9 && distToOpponent > 49152
                        && World.aiTable[level][10] >= World.random(99) && state != 72) {
                    lastCornerTrip = System.currentTimeMillis();
                    mode = 37;
                    restPos[0] = position[0];
                    restPos[1] = position[1];
                    cooldown = 200;
                    break;
                }
                // A weak downed opponent, below 9011 or a fifth of full, inside the ring skips the
                // plan roll and goes to chooseIdle.
                if (!opponent.outsideRing && opponent.health < 9011 && opponent.isDownOrHeld()) {
                    chooseIdle();
                    break;
                }
                // An existing choice is kept until resetFlag asks for a new one.
                if (!resetFlag && choice != -1) {
                    break;
                }
                choice = pickPlan();
                resetFlag = false;
                applyPlan();
                break;
            case 1:
                // Approaching drops a block.
                if (state == 89) {
                    setState(0);
                }
                // A ground-attack approach (6) becomes a strike approach once the opponent is up.
                if (subMode == 6 && !opponent.isDownOrHeld()) {
                    subMode = 4;
                }
                // Sub-modes 4 and 7 approach for about 25 ticks; other sub-modes have no limit
                // here.
                if (subMode != 4 && subMode != 7 || stepCounter <= 25) {
                    stepCounter++;
                    if (facing == 1) {
                        drawFlags |= 1;
                    } else {
                        drawFlags &= ~1;
                    }
                    if (subMode == 10 && distToOpponent <= 23552 && opponent.state != 87 && opponent.state != 88) {
                        setState(0);
                        mode = 10;
                        stepCounter = 0;
                        break;
                    }
                    // When the opponent is in reach for a lockup (26), or close and about level in
                    // depth or in a corner for a strike (4), chooseEvade decides the next mode.
                    if (opponentInReach() && subMode == 26 || distToOpponent <= 23552 && subMode == 4
                            && (World.abs(World.depthOf(position) - World.depthOf(opponent.position)) < 7 || opponent.region == 4)) {
                        subMode = chooseEvade();
                        stepCounter = 0;
                        mode = subMode;
                        subMode = -1;
                        break;
                    }
                    int[] target = new int[3];
                    // Both coordinates use the same comparison, so the target is the opponent offset
                    // by (-7168, -7168) or (+7168, +7168).
                    target[0] = opponent.position[0] - position[0] > position[1] - opponent.position[1] ? opponent.position[0] - 7168 : opponent.position[0] + 7168;
                    target[1] = opponent.position[0] - position[0] > position[1] - opponent.position[1] ? opponent.position[1] - 7168 : opponent.position[1] + 7168;
                    target[2] = outsideRing ? -81920 : 0;
                    steerAlongPath(target, 1024, false);
                    // Ground-attack (6) and sub-mode 38 approaches hand over once close enough.
                    if (subMode == 6 && distToOpponent < 20480) {
                        stepCounter = 0;
                        mode = subMode;
                        subMode = -1;
                        break;
                    }
                    if (subMode == 38 && distToOpponent < 23552) {
                        stepCounter = 0;
                        mode = subMode;
                        subMode = -1;
                    }
                    break;
                }
                // An approach that ran out of ticks idles and replans.
                setState(0);
                clearVelocity();
                mode = 10;
                resetFlag = true;
                stepCounter = 0;
                break;
            case 3:
                // After the approach animation 27, a fighter still in reach starts the lockup
                // (117) with the opponent in 118.
                if (animId == 27 && isAnimationDone()) {
                    if (distToOpponent <= 18432 && opponentInReach()) {
                        setState(117);
                        opponent.setState(118);
                        mode = 3;
                        break;
                    }
                    setState(0);
                    mode = 10;
                    stepCounter = 0;
                }
                break;
            case 4:
                if (opponent.state != 87 && opponent.state != 88) {
                    if (opponent.state == 14) {
                        if (outsideRing) {
                            resetFlag = false;
                            mode = 13;
                            break;
                        }
                        chooseIdle();
                        break;
                    }
                    // A random strike input from random(3) picks the combo animations.
                    strikeInput = World.random(3);
                    // When random(100) is at most 10, the opponent is not in 48, and this fighter is at
                    // most 22528 ahead in health, the AI backs off for 15 ticks instead of
                    // striking.
                    if (World.random(100) <= 10 && opponent.state != 48 && health - opponent.health <= 22528) {
                        strikeInput = -1;
                        mode = 19;
                        cooldown = 15;
                        break;
                    }
                    // The strike (41) starts, and the AI waits in mode 20.
                    opponent.clearVelocity();
                    setState(41);
                    mode = 20;
                    break;
                }
                // An opponent in 87 or 88 is not struck; the AI backs off for 15 ticks.
                strikeInput = -1;
                mode = 19;
                cooldown = 15;
                break;
            case 6:
                if (state != 54) {
                    // Against a downed opponent that is not rolling (animation 33) the AI
                    // ground-strikes, with chance aiTable[level][19], or grabs. Otherwise it
                    // strikes.
                    if (opponent.isDownOrHeld() && opponent.animId != 33) {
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
                // Mode 7 waits for the throw to end, then replans.
                if (state != 115) {
                    mode = 0;
                    resetFlag = true;
                }
                break;
            case 8:
                if (stageIdx == 0) {
                    grabbed = false;
                    if (opponent.position[0] <= 0) {
                        // The target corner is in the opponent's quadrant, 71680 - halfSize from the
                        // centre on each axis.
                        cornerX = -71680 + halfSize;
                        flagLeft = false;
                    } else {
                        cornerX = 71680 - halfSize;
                    }
                    if (opponent.position[1] <= 0) {
                        cornerY = -71680 + halfSize;
                    } else {
                        cornerY = 71680 - halfSize;
                    }
                    // A single waypoint at the corner. Mode 9 walks there and returns to mode 8 at
                    // stage 1 through sub-mode 8.
                    waypoints[0][0] = cornerX;
                    waypoints[0][1] = cornerY;
                    waypointGoal = 1;
                    waypointIdx = 0;
                    mode = 9;
                    subMode = 8;
                    stageIdx++;
                    break;
                }
                // Stage 1 faces the opponent and starts the climb.
                if (stageIdx == 1) {
                    if (screenPos[0] > opponent.screenPos[0]) {
                        facing = 0;
                    } else {
                        facing = 1;
                    }
                    setState(8);
                    stageIdx++;
                    break;
                }
                // Stages 2 to 34 wait one tick each.
                if (stageIdx < 35) {
                    stageIdx++;
                    break;
                }
                // At stage 35 the fighter leaves if the opponent is 61440 or more away. From stage
                // 35 on, a ring-out with the opponent outside also makes it leave. Otherwise it
                // jumps at the opponent and, if the opponent is outside, joins it on its layer.
                if (stageIdx == 35 && distToOpponent >= 61440 || World.isRingOut() && opponent.outsideRing) {
                    setState(72);
                    mode = 20;
                    stageIdx = -1;
                    break;
                }
                if (stageIdx == 35) {
                    setState(10);
                    if (opponent.outsideRing) {
                        outsideRing = true;
                        Director.removeFromLayer(1, this);
                        if (opponent.position[0] < opponent.position[1]) {
                            Director.addToLayer(0, this);
                        } else {
                            Director.addToLayer(2, this);
                        }
                    }
                    stageIdx++;
                }
                break;
            case 9:
                // Touching the opponent ends the walk: inside the ring the AI replans, outside it
                // strikes unless the opponent is down.
                if (distToOpponent < halfSize + opponent.halfSize) {
                    if (!outsideRing) {
                        mode = 0;
                        resetFlag = true;
                        subMode = -1;
                        waypointIdx = -1;
                        waypointGoal = -1;
                        return;
                    }
                    if (opponent.state != 14) {
                        mode = 4;
                        subMode = -1;
                        waypointIdx = -1;
                        waypointGoal = -1;
                        return;
                    }
                }
                if (waypointIdx != -1 && waypointGoal != -1) {
                    // A waypoint counts as reached within 3788. Reaching the last one passes to
                    // subMode, except that a corner plan is dropped if the opponent has meanwhile
                    // taken the corner.
                    if (World.distance(waypoints[waypointIdx], position) <= 3788) {
                        waypointIdx++;
                        if (waypointIdx == waypointGoal) {
                            waypointIdx = -1;
                            waypointGoal = -1;
                            if (subMode != -1) {
                                if (subMode == 8 && (opponent.state == 8 || opponent.state == 9 || opponent.region == 4)) {
                                    resetPlan();
                                } else {
                                    mode = subMode;
                                }
                            } else {
                                resetPlan();
                            }
                            subMode = -1;
                        }
                        break;
                    }
                    waypoints[waypointIdx][2] = outsideRing ? -81920 : 0;
                    World.subtract(waypoints[waypointIdx], position, restPos);
                    World.normalize(restPos);
                    // Each step is 6656 / tickDivisor toward the waypoint, at ground level.
                    World.scale(6656 / World.tickDivisor, restPos);
                    // A step that would leave the arena skips to the next waypoint instead of
                    // moving, unless the fighter is paused or outside the ring.
                    if (!isPaused && !World.isInsideArena(restPos[0] + position[0], restPos[1] + position[1]) && !outsideRing) {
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
                    chooseWalkAnimation(restPos);
                }
                break;
            case 10:
                // Mode 10 waits one tick, then replans, facing the opponent meanwhile.
                if (stepCounter > 0) {
                    mode = 0;
                    subMode = -1;
                    stepCounter = 0;
                    resetFlag = true;
                } else {
                    stepCounter++;
                }
                if (screenPos[0] - opponent.screenPos[0] > 0) {
                    facing = 0;
                    break;
                }
                facing = 1;
                break;
            case 11:
                // The walk target is 40960 out along the axis a quarter turn from the opponent's
                // wedge: +y maps to -x, +x to +y, -y to +x and -x to -y.
                switch (sectorOf(opponent.position)) {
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
                // Mode 9 then walks there and returns to mode 0.
                mode = 9;
                cooldown = 200;
                subMode = 0;
                resetFlag = true;
                waypointGoal = 1;
                waypointIdx = 0;
                break;
            case 12:
                if (inPursuit) {
                    // The chase target is refreshed from the opponent on every tick.
                    World.copy(scratchVec, opponent.position);
                    // A downed opponent within 20480 ends the chase with a ground attack (mode 6).
                    if (opponent.state == 14 && distToOpponent < 20480) {
                        mode = 6;
                        subMode = -1;
                        inPursuit = false;
                    }
                    if (!World.chargeActive) {
                        // Sub-modes 7 and 5 need the opponent mid-ring and otherwise fall back to
                        // 4.
                        if ((subMode == 7 || subMode == 5) && !opponent.inMidRing) {
                            subMode = 4;
                        }
                        // Strike ranges: 30720 for sub-mode 4, 25600 for 5, and 18432 for 7 (opponent
                        // in region 1 only). noRetreat suppresses all three.
                        if (!noRetreat && subMode == 4 && state == 13 && distToOpponent <= 30720) {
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
                        if (!noRetreat && subMode == 5 && state == 13 && distToOpponent <= 25600) {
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
                        if (!noRetreat && subMode == 7 && state == 13 && distToOpponent <= 18432 && opponent.region == 1) {
                            clearVelocity();
                            opponent.clearVelocity();
                            mode = 7;
                            if (opponent.state != 14) {
                                setState(115);
                                break;
                            }
                            setState(90);
                            mode = 20;
                            break;
                        }
                    }
                    // Beyond 21504 the fighter steps 7168 / tickDivisor toward the target. state
                    // is set to 13 directly, skipping setState's entry actions, and the animation
                    // and dirIndex follow the larger step axis.
                    if (World.distance(scratchVec, position) >= 21504) {
                        World.subtract(scratchVec, position, restPos);
                        World.normalize(restPos);
                        World.scale(7168 / World.tickDivisor, restPos);
                        World.add(position, restPos, position);
                        position[2] = outsideRing ? -81920 : 0;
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
                    // Within 21504 the chase ends and the AI replans. An opponent AI in the dash
                    // plan 36 replans too, and the charge flag is cleared.
                    inPursuit = false;
                    noRetreat = false;
                    resetPlan();
                    if (controller == 2 && opponent.mode == 36) {
                        opponent.resetPlan();
                    }
                    World.chargeActive = false;
                    break;
                }
                // The first tick of mode 12 only records the target and starts the chase.
                World.copy(scratchVec, opponent.position);
                inPursuit = true;
                break;
            case 13:
                // Mode 13 plays state 53 and waits in mode 22 until its animation ends.
                setState(53);
                mode = 22;
                break;
            case 19:
                if (distToOpponent < halfSize + opponent.halfSize) {
                    mode = 0;
                    resetFlag = true;
                    break;
                }
                // The retreat target is (40960, -40960) or (-40960, 40960), whichever lies on the
                // other side of the line y = x from the opponent. The fighter moves 4096 / tickDivisor
                // per tick while the opponent is within 153600, and stops 2560 short.
                if (opponent.position[1] > opponent.position[0]) {
                    restPos[0] = 40960;
                    restPos[1] = -40960;
                } else {
                    restPos[0] = -40960;
                    restPos[1] = 40960;
                }
                if (distToOpponent < 153600 && World.distance(position, restPos) > 2560) {
                    World.subtract(restPos, position, scratchVec);
                    World.normalize(scratchVec);
                    World.scale(4096 / World.tickDivisor, scratchVec);
                    World.add(position, scratchVec, position);
                    position[2] = outsideRing ? -81920 : 0;
                    chooseWalkAnimation(scratchVec);
                    break;
                }
                if (World.distance(position, restPos) > 2560 && distToOpponent < 153600 || animId == 0) {
                    break;
                }
                setAnimation(0, true);
                break;
            case 20:
                // An alerted AI may counter a player in 79. With chance aiTable[level][11] it
                // strikes, and the player's state is set to 0 directly, skipping entry actions.
                // The alert is used once.
                if (aiAlert && World.aiTable[level][11] > World.random(99) && opponent.controller == 1 && opponent.state == 79) {
                    setState(41);
                    opponent.state = 0;
                }
                aiAlert = false;
                break;
            case 21:
                if (animId != 36 && animId != 36) {
                    // Down handling: the AI waits for animEnd or a finished roll. Then, inside the
                    // ring, it rolls to 105 or 106; otherwise it gets up with animation 36 and
                    // idles once that ends.
                    if (!attackPending && (state != 106 && state != 105 || !isAnimationDone()) && System.currentTimeMillis() <= animEnd) {
                        break;
                    }
                    if (!outsideRing && state != 106 && state != 105 && World.random(99) < 99) {
                        if (World.random(99) < 50) {
                            setState(106);
                        } else {
                            setState(105);
                        }
                    } else if (attackPending || outsideRing || (state == 106 || state == 105) && isAnimationDone()) {
                        setState(14);
                        if (altRiseAnimation) {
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
                    resetPlan();
                }
                break;
            case 23:
                // Counts down the 100 ticks set by a flag-2 move, then replans.
                stepCounter--;
                if (stepCounter <= 0) {
                    setState(0);
                    mode = 0;
                    resetFlag = true;
                }
                break;
            case 25:
                // Rolls a random slot. A roll equal to excludedSlot stays in mode 25 and rolls again next
                // tick. The row offset is the same as on the player path.
                stepCounter = 0;
                targetSlot = World.random(3);
                if (targetSlot == excludedSlot) {
                    mode = 25;
                    break;
                }
                if (lockupRow != -1) {
                    targetSlot = targetSlot + lockupRow * 3 + 3;
                }
                nextSlot = targetSlot;
                setState(84);
                lockupRow = -1;
                excludedSlot = -1;
                targetSlot = -1;
                mode = 28;
                break;
            case 26:
                {
                    clearVelocity();
                    opponent.clearVelocity();
                    if (distToOpponent <= 18432 && opponentInReach()) {
                        if (screenPos[1] != opponent.screenPos[1]) {
                            int dist = (opponent.screenPos[1] - screenPos[1]) * 3 / 4;
                            // dist is in screen units, and times 1024 it is in fixed point. Each
                            // fighter moves by dist on both axes, in opposite directions.
                            position[0] += dist * 1024;
                            position[1] -= dist * 1024;
                            opponent.position[0] -= dist * 1024;
                            opponent.position[1] += dist * 1024;
                        }
                        setAnimation(27, false);
                        mode = 3;
                        break;
                    }
                    steerToward(opponent, 7168, false);
                    if (animId != 1) {
                        setAnimation(1, true);
                    }
                    break;
                }
            case 28:
                // Once the move is over the AI retreats for 8 ticks.
                if (state == 0) {
                    mode = 19;
                    cooldown = 8;
                    resetFlag = false;
                    targetSlot = -1;
                }
                break;
            case 29:
                // Restarts the corner routine at stage 0.
                stageIdx = 0;
                mode = 8;
                break;
            case 32:
                // Two waypoints: the first is scaled from the opponent's position, the second is a
                // quarter turn of it. That is (y, -x) with cos 90 = 0 and cos 0 = 1024, or (-y, x)
                // in the other branch.
                waypointGoal = 2;
                waypointIdx = 0;
                waypoints[0] = World.copyOf(opponent.position);
                World.scale(25600 * (1 + World.random(2)), waypoints[0]);
                if (World.random(2) == 0) {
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
                clearVelocity();
                // The AI stays still until the block animation 26 finishes, then replans.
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
                // Mode 35 holds idle until cooldown runs out, then replans.
                if (cooldown <= 0) {
                    resetPlan();
                }
                if (cooldown > 0 && state != 0) {
                    setState(0);
                }
                break;
            case 37:
                if (distToOpponent >= halfSize + opponent.halfSize && opponent.state != 8 && opponent.state != 9 && opponent.region != 4) {
                    // sign(restPos) * 163840 >> 1 is ±81920: the corner on the side where the fighter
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
                // Sub-mode 38 ground-strikes a downed opponent that is not rolling, and strikes
                // otherwise.
                if (opponent.isDownOrHeld() && opponent.animId != 33) {
                    setState(90);
                    mode = 20;
                    break;
                }
                mode = 4;
                break;
            default:
                break;
        }
        // The AI adds its full velocity each tick, unlike the player path's velocity /
        // tickDivisor. Outside modes 23, 12, 36 and 20 it then decays to 839/1024 per tick: 1024,
        // 839, about 687.
        position[0] += velocity[0];
        position[1] += velocity[1];
        if (mode != 23 && mode != 12 && mode != 36 && mode != 20) {
            World.scale(839, velocity);
        }
        // screenPos is refreshed after the move so collision and facing tests use this tick's
        // position.
        screenPos = World.toScreen(position);
    }

    /**
     * Must run before the first stepAi. It allocates scratchVec and the ten waypoints and puts the
     * AI in mode 0 with a plan pending.
     */
    public final void initAi() {
        attackPending = false;
        scratchVec = new int[3];
        choice = -1;
        resetFlag = true;
        mode = 0;
        subMode = -1;
        fallSpeed = 0;
        stepCounter = 0;
        pausedTicks = 0;
        waypoints = new int[10][3];
    }

    /**
     * Returns -1 to wait, 0 to engage, 2 to back off or 5 to dash, and applyPlan acts on the
     * result. At difficulty 0 or 1 the AI waits with cooldown 200 if World.lastActionTime is under
     * 300 ms old. At other difficulties an action within 5000 ms returns plan 0 at once.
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
            // A fighter more than 7168 below its own cap backs off.
            if (maxHealth - health > 7168) {
                return 2;
            }
            // backOffBonus raises the bar by 10 after each consecutive back-off. At difficulty 0
            // (aggressionChances[7] is 40) this needs random(100) >= 40, then >= 50, and so on.
            if (aggressionChances[World.difficulty + 7] + backOffBonus <= World.random(100) && health - opponent.health <= 22528) {
                backOffBonus += 10;
                return 2;
            }
            backOffBonus = 0;
            // skipDashPlan, set by applyPlan, keeps plan 5 from running twice in a row.
            if (World.random(100) <= 20 && !skipDashPlan && !outsideRing) {
                return 5;
            }
            skipDashPlan = false;
            return 0;
        }
        // Game modes 1 and 2 index by stageIndex and use no backOffBonus.
        if (maxHealth - health > 7168) {
            return 2;
        }
        if (aggressionChances[World.stageIndex] <= World.random(100) && health - opponent.health <= 22528) {
            return 2;
        }
        if (World.random(100) <= 20 && !skipDashPlan && !outsideRing) {
            return 5;
        }
        skipDashPlan = false;
        return 0;
    }

    /**
     * Lists the modes in which a spent cooldown does not force a replan.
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
     * Splits the plane along the diagonals: 2 is the +x wedge, 1 the +y wedge, 3 the -y wedge and
     * 4 the -x wedge. Points on a diagonal go to the first matching test, so (5, 5) is 2 and (-5,
     * 5) is 1.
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
     * Idles the fighter and makes mode 0 pick a new plan on the next AI tick.
     */
    private void resetPlan() {
        setState(0);
        resetFlag = true;
        mode = 0;
    }

    /**
     * Chooses an axis dash from the flip bit and the vertical screen offset to the opponent. The
     * dirIndex codes match pickDirection.
     */
    public final void turnToward() {
        clearVelocity();
        // With the flip bit clear, an opponent lower or level on screen gives +y (5) and a higher
        // one +x (6). With the bit set they give -x (7) or -y (9).
        int dirDiff = opponent.screenPos[1] - screenPos[1];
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
     * Returns 26 or 4. Against a blocking opponent (89) it picks 26 when random(5) < 2 + difficulty,
     * or random(12) < 5 + stageIndex in game modes 1 and 2.
     */
    public final int chooseEvade() {
        if (opponent.state == 109 || opponent.state == 97 || opponent.state == 120 || opponent.state == 48 || subMode == 26) {
            return 26;
        } else if (opponent.state != 89) {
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
        int threshold;
        if (opponent.state == 48) {
            if (World.difficulty == 2) {
                threshold = 100;
            } else {
                threshold = 90;
            }
        } else {
            threshold = 60;
        }
        // The threshold is 60 normally, 90 against an opponent in 48, and 100 in that case at
        // difficulty 2. A roll at or above it retreats, unless this fighter leads in health by more
        // than 22528 above difficulty 0.
        if (World.random(99) >= threshold && (health - opponent.health <= 22528 || World.difficulty == 0)) {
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
        // Opponent health under 1 is always approached. Under 15018, a third of 45056, the roll splits
        // 25/25/50. Healthier opponents split 40/30/30.
        if (opponent.health < 1) {
            mode = 1;
            subMode = 6;
            cooldown = 100;
        } else if (opponent.health < 15018) {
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

    /**
     * Turns pickPlan's choice into a mode, sub-mode and cooldown, with chances from
     * World.aiTable[level]; -1 and other values do nothing.
     */
    public final void applyPlan() {
        switch (choice) {
            case 0:
                // Plan 0 against a downed opponent: an opponent in 82, or down at 5120 health or
                // less, is approached for a ground attack. Otherwise the AI retreats with chance
                // aiTable[level][5], chases from far, or approaches.
                if (opponent.isDownOrHeld()) {
                    if (opponent.state == 82 || (opponent.state == 14 && opponent.health <= 5120)) {
                        mode = 1;
                        subMode = 6;
                        cooldown = 100;
                    } else if (World.aiTable[level][5] >= World.random(99)) {
                        mode = 19;
                        cooldown = World.aiTable[level][13];
                    } else if (distToOpponent > 49152 && World.abs(screenPos[0] - opponent.screenPos[0]) >= World.abs(screenPos[1] - opponent.screenPos[1])) {
                        mode = 12;
                        subMode = 6;
                        cooldown = 200;
                    } else {
                        mode = 1;
                        subMode = 6;
                        cooldown = 100;
                    }
                } else if (opponent.health < World.aiTable[level][16] && World.aiTable[level][9] >= World.random(99)) {
                    if (distToOpponent > 49152 && World.abs(screenPos[0] - opponent.screenPos[0]) >= World.abs(screenPos[1] - opponent.screenPos[1])) {
                        mode = 12;
                        if (opponent.state == 109 || opponent.state == 97 || opponent.state == 89 || opponent.state == 120) {
                            subMode = 26;
                        } else {
                            subMode = 4;
                        }
                        cooldown = 200;
                    } else {
                        mode = 1;
                        // At difficulty 0 about 40 rolls in 100 turn a strike approach into a
                        // lockup approach.
                        if (!(opponent.state == 109 || opponent.state == 97 || opponent.state == 89 || opponent.state == 120) && (World.difficulty != 0 || World.random(99) >= 40)) {
                            subMode = 4;
                        } else {
                            subMode = 26;
                        }
                        cooldown = 200;
                    }
                } else if ((maxHealth >> 10) - (health >> 10) < World.aiTable[level][17]
                        && (World.aiTable[level][6] < World.random(99) || health >= World.aiTable[level][15])) {
                    if (distToOpponent > 98304 && World.random(99) < World.aiTable[level][7] || distToOpponent > 49152 && World.random(99) < World.aiTable[level][8]) {
                        if (distToOpponent > 98304 && World.random(99) < 50) {
                            mode = 36;
                            turnToward();
                            engaged = true;
                            setState(13);
                        } else {
                            mode = 12;
                        }
                        if (opponent.state == 109 || opponent.state == 97 || opponent.state == 89 || opponent.state == 120) {
                            subMode = 26;
                        } else {
                            if (World.random(99) < 50 && opponent.inMidRing) {
                                subMode = 7;
                            } else if (World.random(100) < 50 && opponent.inMidRing) {
                                subMode = 5;
                            } else {
                                subMode = 4;
                            }
                        }
                        cooldown = 300;
                    } else {
                        mode = 1;
                        if (opponent.state == 109 || opponent.state == 97 || opponent.state == 89 || opponent.state == 120) {
                            subMode = 26;
                        } else {
                            subMode = 4;
                        }
                        cooldown = 100;
                    }
                } else {
                    // Otherwise it retreats with cooldown aiTable[level][12].
                    mode = 19;
                    cooldown = World.aiTable[level][12];
                }
                return;
            case 2:
                // Plan 2 against a downed opponent waits through mode 13 by patienceTable, or
                // retreats, or approaches. Against a standing one it retreats for
                // aiTable[level][14] ticks.
                if (opponent.isDownOrHeld()) {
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
                // Plan 5 dashes along an axis toward the opponent in mode 36 and blocks plan 5 for
                // the next pick.
                mode = 36;
                if (World.random(99) < 50 && opponent.inMidRing) {
                    subMode = 7;
                } else if (World.random(100) < 50 && opponent.inMidRing) {
                    subMode = 5;
                } else {
                    subMode = 4;
                }
                turnToward();
                engaged = true;
                setState(13);
                cooldown = 999;
                skipDashPlan = true;
                return;
            default:
                break;
        }
    }

    /**
     * Builds a fighter at the origin with zero velocity and upgrade scales from World.upgrades.
     * baseSpeed and maxSpeed come from the walkSpeeds row given by level.
     */
    public RaceCar() {
        velocity = new int[3];
        drawFlags = 0;
        position[0] = 0;
        position[1] = 0;
        position[2] = 0;
        velocity[0] = 0;
        velocity[0] = 0;
        velocity[0] = 0;
        // Each upgrade level times 1024, so level 2 is 2048 (2.0) in fixed point.
        upgradeScales = new int[]{World.upgrades[0] * 1024, World.upgrades[1] * 1024, World.upgrades[2] * 1024, World.upgrades[3] * 1024};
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
        // With halfSize 8192 on both fighters, contact starts below a distance of 16384.
        halfSize = 8192;
        baseSpeed = walkSpeeds[level][3];
        // upgradeScales[2] is upgrades[2] * 1024, so the bonus is 512 + upgrades[2] * 512. With row 0
        // and no upgrade, that gives 6144 + 512 = 6656.
        maxSpeed = baseSpeed + (int) ((1024 + upgradeScales[2]) * 512L >> 10);
    }

    /**
     * Stops all motion. engaged survives only in state 81 with comboStep 4.
     */
    public final void clearVelocity() {
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;
        if (state == 81 && comboStep == 4) {
            return;
        }
        engaged = false;
    }

    public final void applyDamage(int amount) {
        // This reads the damaged fighter's own frameTick, so damage lands only on the first tick of
        // that fighter's current animation frame. Callers that call this every tick of a frame, as
        // state 85 does, still deal the hit once.
        if (frameTick > 0) {
            return;
        }
        // The damaged side's dirty bit is set: 1 for the player, 2 for the AI.
        if (controller == 1) {
            World.dirtyFlags |= 1;
        } else if (controller == 2) {
            World.dirtyFlags |= 2;
        }
        // The attacker's boost raises the damage, this fighter's armour lowers it.
        int gross = amount + (int) ((long) amount * (int) (opponent.upgradeScales[0] * 102L >> 10) >> 10);
        // The opponent's boost raises damage by upgrades[0]*102/1024, about 10% per level, because
        // upgradeScales[0] is upgrades[0]*1024. This fighter's armour takes off upgrades[1]*51/1024,
        // about 5% per level. Example: amount 2048 with both upgrades at 2 gives gross 2048 +
        // (2048*204 >> 10) = 2456, and net 2456 - (2456*102 >> 10) = 2212.
        int net = gross - (int) ((long) gross * (int) (upgradeScales[1] * 51L >> 10) >> 10);
        // A net of 0 or less leaves health and maxHealth untouched.
        if (net <= 0) {
            return;
        }
        health -= net;
        if (health < 0) {
            health = 0;
        }
        // The cap falls by 60% of the net hit, using integer division: a net hit of 2212 takes
        // 1327 off it.
        maxHealth -= net * 6 / 10;
        // In swap mode the opponent gains what this fighter's cap lost, and both fighters' healths are set to
        // their caps.
        if (World.isSwapMode()) {
            opponent.maxHealth += net * 6 / 10;
            health = maxHealth;
            opponent.health = opponent.maxHealth;
            World.dirtyFlags |= 4;
        }
        // In swap mode the opponent's cap stops at 90112, twice the starting 45056.
        if (World.isSwapMode() && opponent.maxHealth >= 90112) {
            opponent.maxHealth = 90112;
        }
        if (maxHealth < 0) {
            maxHealth = 0;
        }
    }

    /**
     * Buckets for delayTable rows: above 25600 (25.0) is 0, above 8192 (8.0) is 1, and the rest 2.
     * Health 45056 gives bucket 0 and 5000 gives 2.
     */
    public static final int healthBucket(int health) {
        if (health > 25600) {
            return 0;
        }
        if (health > 8192) {
            return 1;
        }
        return 2;
    }

    /**
     * Finds key in row 0 and returns its row 1 value minus one, so key 84, the third, gives 6 - 1
     * = 5. A key not found before the -1 end gives column 3.
     */
    public static final int lookupDelayColumn(int key) {
        for (int idx = 0; animCodes[0][idx] != -1; idx++) {
            if (animCodes[0][idx] == key) {
                return animCodes[1][idx] - 1;
            }
        }
        return 3;
    }

    /**
     * Sets this fighter's velocity to length strength along the line from this fighter to other; other is
     * not moved.
     */
    public final void setVelocityToward(RaceCar other, int strength) {
        int[] vec = new int[3];
        World.subtract(other.position, position, vec);
        World.normalize(vec);
        World.scale(strength, vec);
        World.copy(velocity, vec);
    }

    /**
     * Moves one tick's step toward the opponent and returns false. Once within limit it returns true
     * without moving. Callers pass opponent as other. Slow mode sets velocity instead of position.
     */
    public final boolean steerToward(RaceCar other, int limit, boolean slow) {
        int[] delta = new int[3];
        World.subtract(other.position, position, delta);
        // The limit is tested against other, while the step is taken toward opponent.
        if (World.length(delta) > limit) {
            World.subtract(opponent.position, position, delta);
            World.normalize(delta);
            if (!slow) {
                // Steps whose axes have opposite signs use column 2 of walkSpeeds and the others
                // column 0, so the speed depends on which diagonal is travelled.
                if (delta[0] < 0 && delta[1] > 0 || delta[0] > 0 && delta[1] < 0) {
                    World.scale(walkSpeeds[level][2] / World.tickDivisor, delta);
                } else {
                    World.scale(walkSpeeds[level][0] / World.tickDivisor, delta);
                }
                World.add(position, delta, position);
                position[2] = outsideRing ? -81920 : 0;
                chooseWalkAnimation(delta);
            } else {
                World.scale(walkSpeeds[level][3] / World.tickDivisor, delta);
                velocity[0] = delta[0];
                velocity[1] = delta[1];
                position[2] = outsideRing ? -81920 : 0;
            }
            return false;
        }
        return true;
    }

    /**
     * Same as steerToward, but toward a fixed point. The screen step is kept in lastScreenStep, which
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
                    World.scale(walkSpeeds[level][2] / World.tickDivisor, delta);
                } else {
                    World.scale(walkSpeeds[level][0] / World.tickDivisor, delta);
                }
                World.add(position, delta, position);
                position[2] = outsideRing ? -81920 : 0;
                chooseWalkAnimation(delta);
                // lastScreenStep is written only on the fast path, which moves position directly.
                lastScreenStep = World.toScreen(delta);
            } else {
                World.scale(walkSpeeds[level][3] / World.tickDivisor, delta);
                velocity[0] = delta[0];
                velocity[1] = delta[1];
                position[2] = outsideRing ? -81920 : 0;
            }
            return false;
        }
        return true;
    }
}
