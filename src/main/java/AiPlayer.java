/**
 * Arena fighter: per-frame movement, arena bounds and collision handling against its opponent.
 */
final class AiPlayer extends Actor {
    /**
     * Eight rows of six values each; moveSpeeds and moveDamage below also have eight rows.
     */
    public static final int[][] attributes = {{6, 7, 7, 5, 20, 5}, {7, 7, 6, 6, 25, 1}, {7, 6, 7, 5, 20, 4},
            {6, 7, 10, 2, 10, 3}, {4, 9, 8, 4, 15, 2}, {8, 8, 4, 7, 30, 7}, {10, 6, 6, 6, 25, 0}, {6, 10, 8, 4, 15, 6}};
    /**
     * Eight rows of five values each, all multiples of 1024.
     */
    public static final int[][] moveSpeeds = {{5120, 4096, 8192, 10240, 10240}, {6144, 5120, 8192, 10240, 10240},
            {6144, 5120, 8192, 10240, 10240}, {5120, 4096, 8192, 10240, 10240}, {4096, 4096, 7168, 10240, 10240},
            {6144, 6144, 9216, 11264, 10240}, {7168, 7168, 10240, 11264, 10240}, {5120, 4096, 8192, 10240, 10240}};
    /**
     * Eight rows of eight values each, all multiples of 1024.
     */
    public static final int[][] moveDamage = {{5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336},
            {5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336}, {5120, 5120, 16384, 5120, 4096, 12288, 8192, 12288},
            {5120, 5120, 12288, 6144, 5120, 10240, 10240, 14336}, {6144, 6144, 12288, 8192, 7168, 12288, 12288, 16384},
            {6144, 6144, 12288, 8192, 6144, 12288, 12288, 15360}, {5120, 5120, 16384, 5120, 4096, 12288, 8192, 10240},
            {6144, 6144, 16384, 8192, 8192, 12288, 10240, 18432}};
    public static final int[] tugLimits = {120, 120, 120, 120, 120, 120, 120, 120};
    public static final int[] throwOffsets = {1, 0, 1, 2, 0, 1, 2, 3};
    /**
     * Ten rows of three values, and each row sums to 100 (80+20+0, 60+20+20, 20+40+40);
     * gripStrengths, levelAggression, defenseChances, counterChances and ANGLE_TABLE_C also hold
     * ten entries each.
     */
    public static final int[][] probTable = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
            {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
    public static final int[] gripStrengths = {50, 55, 60, 65, 70, 75, 80, 50, 65, 80};
    public static final int[] levelAggression = {40, 40, 50, 50, 60, 60, 70, 40, 55, 70};
    public static final int[] defenseChances;
    public static final int[] counterChances;
    public static final int[] ANGLE_TABLE_C;
    public static final int[][] animationTiers;
    public static final int[][] stunDurations;
    /**
     * Shared by every fighter: in zone 3, update limits position[1] to 119808 - boundY + 5120 on
     * either side of zero.
     */
    private static int boundY;
    /**
     * Shared by every fighter: in zone 3, update limits position[0] to 119808 - boundX + 5120 on
     * either side of zero.
     */
    private static int boundX;
    /**
     * update copies x and y here on every frame except while action is 36, so it keeps the last
     * position from before that action began.
     */
    private int[] anchorPosition = new int[3];
    public boolean nearCenter;
    public static int selectedIndex;
    public static int previousIndex;
    public static int targetIndex;
    public static int roundCount;
    public int slot = -1;
    public static boolean paused;
    public static boolean finished;
    public static long startTime;
    public long lastUpdateTime = 0L;
    public static int moveGroup;
    public static int lastSelectedMove;
    public static int pendingMove;
    public static int moveCount;
    public static int moveCursor;
    public static int[][] moveSprites;
    public static long menuOpenTime;
    public static long menuCloseTime;
    public static int menuFrame;
    /**
     * Shared by all fighters; -1 means no choice. update rewrites it with the move group offset,
     * moves the result into queuedMove, and then sets it back to -1.
     */
    public static int selectedMove;
    public static int queuedMove;
    public static int queuedTarget;
    public static int queuedCount;
    public static boolean menuLocked;
    public static boolean menuClosing;
    public static int[] cameraOffset;
    public static int comboCount;
    public static int comboScore;
    public static int hitCount;
    public static int missCount;
    public static int bonusScore;
    public static int totalScore;
    public static int timer;
    public static long timerStart;
    public static int level;
    public static int lives;
    public static final int AXIS_LENGTH;
    public static int spawnDelay;
    public static boolean tutorial;
    public boolean active;
    public int aiState;
    public int aiTimer;
    public int[][] pathPoints;
    public int pathIndex;
    public int pathLength;
    public int[] targetPoint;
    public int[] aimPoint;
    public boolean dodging;
    public boolean charging;
    public boolean retreating;
    public int chargeTimer;
    public int dodgeTimer;
    public int retreatTimer;
    public int attackTimer;
    public int idleTimer;
    public int fallSpeed;
    public int spinSpeed;
    public int spinAngle;
    public boolean spinning;
    public boolean stunned;
    public boolean falling;
    public boolean landed;
    public long stunTime;
    public boolean invulnerable = false;
    public long invulnerableTime;
    public static int stunColumn;
    public boolean hitThisFrame;
    public boolean wasHit;
    public static boolean soundEnabled;
    public int hitStun;
    public int pendingDamage;
    public static boolean slowMotion;
    public int action = 0;
    public int pendingAction = 0;
    public int decision = 0;
    public int[] velocity;
    public AiPlayer opponent;
    public int[] force;
    /**
     * Static, so both fighters read one value; resolveCollision compares it with the sum of their
     * radii to find contact, hits and separation.
     */
    public static int distance;
    public int slotHandle = -1;
    public int secondSlotHandle = -1;
    /**
     * update clamps position only for zones 3, 4, 5, 6 and 9. The default zone 1 falls to the
     * switch's default case and gets no clamp.
     */
    public int zone = 1;
    /**
     * Starts at -1. resolveCollision sets it to 0 or 1 when two fighters share a spot. While it is
     * -1, updateRunAnimation matches none of the diagonal cases and uses animation 5.
     */
    public int facing = -1;
    public boolean blocking;
    public boolean attacking;
    public boolean knockedBack;
    public int shield;
    /**
     * resolveCollision multiplies speed by weight to get momentum, and divides the two weights to
     * scale the velocity passed to the opponent.
     */
    public int weight = 20;
    public int radius;
    /**
     * 102400 is 100 × 1024, the same value as maxHealth.
     */
    public int health = 102400;
    public int maxHealth = 102400;
    public int comboHits = 0;
    /**
     * -1 means no contact is being timed. resolveCollision stores the clock time on the first
     * frame of idle contact, and clears it only once the fighters are 3072 farther apart than
     * their summed radii.
     */
    public long collisionStart = -1L;
    public int actionTimer = 0;
    public boolean outsideRing = false;
    public int[] hitCounts;
    public int fuel;
    public int ammo;
    public int cooldown;
    public boolean attackHeld;
    public boolean guarding = false;
    public static byte firstOutside;
    public int comboStep = 0;
    public boolean linked = false;
    public int linkedIndex = -1;
    public boolean holdingTarget;
    /**
     * Two components that updateRunAnimation compares while Game.carriedObject is set, to choose
     * between animations 5, 54 and 55.
     */
    public static int[] carryDirection;

    static {
        int[] alternateRatios = {60, 60, 50, 50, 40, 40, 30, 60, 45, 30};
        int[] lowRatios = {20, 20, 40, 40, 60, 60, 60, 20, 40, 60};
        defenseChances = new int[]{80, 80, 60, 60, 40, 40, 40, 80, 60, 40};
        int[][] rangeTable = {{40, 40, 60}, {40, 40, 60}, {40, 40, 60}, {40, 40, 60}, {20, 30, 60}, {20, 30, 60}, {20, 30, 60},
                {40, 40, 60}, {40, 40, 60}, {20, 30, 60}};
        int[] gripCopy = {50, 55, 60, 65, 70, 75, 80, 50, 65, 80};
        counterChances = new int[]{20, 25, 30, 35, 40, 45, 50, 20, 35, 55};
        int[] minRatios = {25, 25, 25, 25, 20, 20, 20, 25, 25, 20};
        ANGLE_TABLE_C = new int[]{61440, 61440, 61440, 61440, 51200, 51200, 51200, 61440, 61440, 51200};
        // Two rows of 27 entries. The first row is -1 from index 16 onward, while the second row
        // has a value at every index.
        animationTiers = new int[][]{{167, 200, 170, 173, 203, 176, 179, 182, 185, 125, 118, 128, 188, 191, 194, 197, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1},
                {4, 7, 7, 4, 6, 7, 6, 5, 5, 4, 5, 6, 9, 9, 9, 9, 1, 1, 2, 2, 5, 6, 3, 4, 4, 4, 4}};
        // Three rows of ten durations. Each entry in the second row is 1.2 times the first row,
        // and the third is 1.4 times: 1200 becomes 1440 and 1680, and 10000 becomes 12000 and
        // 14000.
        stunDurations = new int[][]{{1200, 1700, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000},
                {1440, 2040, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000},
                {1680, 2380, 4200, 5600, 7000, 8400, 9800, 11200, 12600, 14000}};
        selectedIndex = -1;
        previousIndex = -1;
        Game.makeVector(20480, 0);
        targetIndex = -1;
        roundCount = 0;
        paused = false;
        finished = false;
        moveGroup = -1;
        lastSelectedMove = -1;
        pendingMove = -1;
        // Three rows of five values each.
        moveSprites = new int[][]{{140, 141, 146, 147, 143}, {149, 150, 152, 153, 155}, {158, 159, 161, 162, 164}};
        menuOpenTime = -1L;
        menuCloseTime = 0L;
        selectedMove = -1;
        queuedMove = -1;
        queuedTarget = -1;
        queuedCount = 0;
        menuLocked = false;
        menuClosing = false;
        cameraOffset = Game.makeVector(0, -3072);
        comboCount = 0;
        comboScore = 0;
        hitCount = 0;
        missCount = 0;
        bonusScore = 0;
        totalScore = 0;
        lives = 5;
        // Computed once, when the class loads, through Game.mulFixed.
        AXIS_LENGTH = Game.mulFixed(80, 81920L);
        int[][] axes = {{AXIS_LENGTH, 0, 0}, {-AXIS_LENGTH, 0, 0}, {0, AXIS_LENGTH, 0}, {0, -AXIS_LENGTH, 0}};
        spawnDelay = 20;
        tutorial = false;
        soundEnabled = true;
        slowMotion = false;
        firstOutside = -1;
        // Starts at zero for both components; with a carried object and zero direction, the tie
        // picks animation 5.
        carryDirection = new int[2];
    }

    /**
     * Per-frame step that dispatches on controlType. Type 1 integrates velocity and handles the
     * move menu, type 2 calls runAi, and type 3 only calls updateRemote. After the switch, zone
     * clamping runs unless the action is exempt, collision runs unless the type is 3, and the
     * sprite and network sync follow. A break inside the switch leaves only the switch, so every
     * later step still runs.
     */
    public final void update() {
        switch (controlType) {
            case 1:
                updateDistance();
                applyGravity();
                handleInput();
                // lastPosition is saved before velocity is added, so it holds the position from
                // the previous step. Case 2 also saves lastPosition but adds no velocity here.
                lastPosition[0] = position[0];
                lastPosition[1] = position[1];
                // Integer division truncates toward zero, so a velocity component smaller in
                // magnitude than Game.velocityScale adds nothing this frame.
                position[0] += velocity[0] / Game.velocityScale;
                position[1] += velocity[1] / Game.velocityScale;
                updateZone();
                updateRunAnimation(velocity);
                checkTriggers();
                // Runs only while the action key is down and the fighter is not in action 13 or
                // 14. In a replay, a move must also already be selected.
                if (isActionKey() && action != 13 && action != 14 && (selectedMove >= 0 || !Game.isReplay())) {
                    // From action 9, both fighters' velocities are reset and action 72 begins. The
                    // menu handling below is skipped for this frame.
                    if (action == 9) {
                        resetVelocity();
                        opponent.resetVelocity();
                        setAction(72);
                        break;
                    }
                    // In action 1, a selected move is committed through action 84 with queuedMove.
                    // With no selection, the menu closes into action 80 instead.
                    if (action == 1) {
                        if (selectedMove >= 0 && !menuLocked && !menuClosing) {
                            // A choice equal to lastSelectedMove is ignored. Both values are reset
                            // to -1 after a commit, so the next commit starts from a fresh choice.
                            if (selectedMove != lastSelectedMove) {
                                if (moveGroup != -1) {
                                    // Outside the ring, choice 2 is replaced by 1 before the
                                    // group offset is added. For example, group 1 with choice 2
                                    // becomes 1 + 3 + 3 = 7 there, and 8 elsewhere.
                                    if (outsideRing && selectedMove == 2) {
                                        selectedMove = 1;
                                    }
                                    // each move group holds three moves after the three base moves
                                    selectedMove = selectedMove + moveGroup * 3 + 3;
                                    // Near the ring edge, beyond 37888 on either axis, move 11
                                    // becomes 10. For example, group 2 with choice 2 gives 2 + 6 +
                                    // 3 = 11, and at x = 40000 this turns into 10.
                                    if (selectedMove == 11 && (Game.abs(position[0]) > 37888 || Game.abs(position[1]) > 37888)) {
                                        selectedMove = 10;
                                    }
                                    // The final index goes into queuedMove for action 84. All
                                    // selection state is then cleared, moveMenuOpen is set false
                                    // and hudDirty is set.
                                    queuedMove = selectedMove;
                                    setAction(84);
                                    selectedMove = -1;
                                    moveGroup = -1;
                                    lastSelectedMove = -1;
                                    Game.moveMenuOpen = false;
                                    Game.hudDirty = true;
                                    break;
                                }
                                // With no move group, the base choice is queued as it is, without
                                // the group offset.
                                queuedMove = selectedMove;
                                setAction(84);
                                selectedMove = -1;
                                lastSelectedMove = -1;
                                Game.moveMenuOpen = false;
                                Game.hudDirty = true;
                            }
                            break;
                        }
                        // A locked or closing menu keeps its state. Otherwise the selection is
                        // dropped and action 80 begins.
                        if (!menuLocked && !menuClosing) {
                            selectedMove = -1;
                            lastSelectedMove = -1;
                            Game.moveMenuOpen = false;
                            setAction(80);
                        }
                    }
                }
                break;
            case 2:
                lastPosition[0] = position[0];
                lastPosition[1] = position[1];
                updateDistance();
                applyGravity();
                updateZone();
                runAi();
                checkTriggers();
                break;
            case 3:
                updateRemote();
                break;
            default:
                break;
        }
        // During action 36, anchorPosition keeps the position from before that action.
        if (action != 36) {
            anchorPosition[0] = position[0];
            anchorPosition[1] = position[1];
        }
        // The actions listed here skip all zone clamping, so position may pass the bounds while
        // one of them runs.
        if (action != 14 && action != 127 && action != 84 && action != 85 && action != 91 && action != 90 && action != 96 && action != 88 && action != 87
                && action != 8 && action != 9 && action != 10 && action != 72 && action != 54 && action != 55 && action != 53) {
            switch (zone) {
                case 3:
                    // clampEdges runs first, and then each axis is limited separately using the
                    // shared boundY and boundX.
                    clampEdges();
                    // The limit on position[1] comes from boundY, and the limit on position[0]
                    // comes from boundX. For example, boundY 10240 gives 119808 - 10240 + 5120 =
                    // 114688.
                    if (Game.abs(position[1]) >= 119808 - boundY + 5120) {
                        position[1] = Game.sign(position[1]) * (119808 - boundY + 5120);
                    }
                    if (Game.abs(position[0]) >= 119808 - boundX + 5120) {
                        position[0] = Game.sign(position[0]) * (119808 - boundX + 5120);
                    }
                    break;
                case 4:
                    // Zone 4 is held in the square of half-width 103424. Hitting an edge during action 13
                    // ends it: the player returns to aiState 0, and the AI is reset and stopped.
                    if (Game.abs(position[1]) >= 103424) {
                        position[1] = Game.sign(position[1]) * 103424;
                        if (action == 13) {
                            if (controlType == 1) {
                                setAction(0);
                                aiState = 0;
                            } else if (controlType == 2) {
                                setAction(0);
                                resetAi();
                                resetVelocity();
                            }
                        }
                    }
                    // When a corner is hit during action 13, the y check has already set action 0,
                    // so this check no longer sees action 13 and does not repeat the reset.
                    if (Game.abs(position[0]) >= 103424) {
                        position[0] = Game.sign(position[0]) * 103424;
                        if (action == 13) {
                            if (controlType == 1) {
                                setAction(0);
                                aiState = 0;
                                break;
                            }
                            if (controlType == 2) {
                                setAction(0);
                                resetAi();
                                resetVelocity();
                            }
                        }
                    }
                    break;
                case 5:
                    // Zone 5 leaves clamping to clampBounds. Zones 6 and 9 use applyBoundaryForces
                    // instead of a hard clamp.
                    clampBounds();
                    break;
                case 6:
                case 9:
                    applyBoundaryForces();
                    break;
                default:
                    break;
            }
        }
        // Remote fighters (type 3) skip collision and sprite updates, but updated is set and
        // network sync runs for every control type.
        if (controlType != 3) {
            resolveCollision();
        }
        updated = true;
        // Actions 120 and 97 also leave the sprite untouched.
        if (controlType != 3 && action != 120 && action != 97) {
            updateSprite();
        }
        if (Game.isLinkedMode()) {
            syncNetwork();
        }
    }

    /**
     * Chooses the locomotion animation. It calls setAnimation only when the animation changes. In
     * linked mode, when the partner is not knocked out, it then sends sync 1 and returns.
     */
    private void updateRunAnimation(int[] moveVector) {
        if (Game.carriedObject != null) {
            // While carrying, the horizontal axis wins ties. Otherwise a positive vertical
            // direction gives 54, and a zero or negative one gives 55.
            if (Game.abs(carryDirection[0]) >= Game.abs(carryDirection[1])) {
                if (animId != 5) {
                    setAnimation(5, true);
                    if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                        sendSync(1);
                        return;
                    }
                }
            } else if (carryDirection[1] > 0) {
                if (animId != 54) {
                    setAnimation(54, true);
                    if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                        sendSync(1);
                        return;
                    }
                }
            } else if (animId != 55) {
                setAnimation(55, true);
                if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                    sendSync(1);
                    return;
                }
            }
        } else if (action == 0 && (Game.abs(moveVector[0]) >= 512 || Game.abs(moveVector[1]) >= 512) && moveVector[2] == 0) {
            // Moving toward the side the fighter faces along both axes uses animation 7. Facing 1
            // needs both components negative, and facing 0 needs both positive.
            if (facing == 1 && moveVector[0] < 0 && moveVector[1] < 0 || facing == 0 && moveVector[0] > 0 && moveVector[1] > 0) {
                if (animId != 7) {
                    setAnimation(7, true);
                    if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                        sendSync(1);
                        return;
                    }
                }
            } else if (facing == 1 && moveVector[0] > 0 && moveVector[1] < 0 || facing == 0 && moveVector[0] > 0 && moveVector[1] < 0) {
                // The opponent's screen y, compared with this fighter's, chooses 54 when the
                // opponent is level or lower and 56 when it is higher.
                if (opponent.screenPos[1] - screenPos[1] >= 0) {
                    if (animId != 54) {
                        setAnimation(54, true);
                        if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                            sendSync(1);
                            return;
                        }
                    }
                } else if (animId != 56) {
                    setAnimation(56, true);
                    if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                        sendSync(1);
                        return;
                    }
                }
            } else if (facing == 1 && moveVector[0] < 0 && moveVector[1] > 0 || facing == 0 && moveVector[0] < 0 && moveVector[1] > 0) {
                // As above, 53 is used when the opponent is level or lower on screen, and 55 when
                // it is higher.
                if (opponent.screenPos[1] - screenPos[1] >= 0) {
                    if (animId != 53) {
                        setAnimation(53, true);
                    }
                    if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                        sendSync(1);
                        return;
                    }
                } else if (animId != 55) {
                    setAnimation(55, true);
                    if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                        sendSync(1);
                        return;
                    }
                }
            } else if (animId != 5) {
                setAnimation(5, true);
                if (Game.isLinkedMode() && linked && !Game.fighters[linkedIndex].knockedOut) {
                    sendSync(1);
                    return;
                }
            }
        } else if (action == 0 && Game.abs(moveVector[0]) < 1024 && Game.abs(moveVector[1]) < 1024 && moveVector[2] == 0 && animId != 5 && animId != 0 && animId != 1
                && animId != 54 && animId != 55) {
            setAction(0);
        }
    }

    /**
     * Gravity is skipped for actions 10, 8, 9, 72, 87, 88 and 96. Otherwise fallSpeed grows by
     * 3584 per call. From a height of 10000, the first frame reaches 6416, and the second would
     * reach 6416 - 7168 = -752, so it snaps to 0.
     */
    private void applyGravity() {
        if (action != 10 && action != 8 && action != 9 && action != 72 && action != 87 && action != 88 && action != 96) {
            // the floor outside the ring lies at -36864
            if (position[2] > (outsideRing ? -36864 : 0)) {
                fallSpeed += 3584;
                position[2] -= fallSpeed;
                // Overshooting the floor snaps the fighter onto it and starts landing action 14.
                // The AI additionally sets aiState 21 and the shared stunColumn to 3.
                if (position[2] < (outsideRing ? -36864 : 0)) {
                    position[2] = outsideRing ? -36864 : 0;
                    setAction(14);
                    if (controlType == 2) {
                        aiState = 21;
                        stunColumn = 3;
                        return;
                    }
                }
            } else {
                // fallSpeed is not cleared on the frame that snaps to the floor. It is cleared on
                // the next call, which finds the fighter at floor height, so the next fall starts
                // again at 3584.
                fallSpeed = 0;
            }
            return;
        }
    }

    /**
     * Applies one of three outcomes when the fighters touch: an attack hit, an attack push, or
     * separation while idle. It runs only when neither fighter is in an action-key state, in
     * action 14 or in action 82, and aiState 36 is allowed only during a power shot. Otherwise
     * both knockedBack flags are cleared.
     */
    private void resolveCollision() {
        if (!opponent.isActionKey() && !isActionKey() && action != 14 && opponent.action != 14 && opponent.action != 82 && action != 82 && (aiState != 36 || Game.powerShot)) {
            int[] offset;
            // Any height difference returns at once, which also skips the knockback decay and the
            // collisionStart reset below.
            if ((offset = Game.subtract(position, opponent.position))[2] != 0) {
                return;
            }
            int speed = Game.length(velocity);
            int opponentSpeed = Game.length(opponent.velocity);
            // For example, a speed of 2048 and a weight of 20 give a momentum of 40960. The larger
            // momentum decides which fighter pushes.
            int momentum = speed * weight;
            int opponentMomentum = opponentSpeed * opponent.weight;
            // With summed radii of 10240, a hit lands under that distance, or under 20480 during a
            // power shot. It never lands while the opponent shows animation 11, 12 or 13.
            if (attacking && action != 36 && opponent.action != 36 && opponent.action != 9 && distance < (radius + opponent.radius) * (Game.powerShot ? 2 : 1) && momentum > opponentMomentum
                    && opponent.animId != 11 && opponent.animId != 13 && opponent.animId != 12) {
                // the heavier, faster fighter passes its velocity on and bounces back
                Game.copyInto(opponent.velocity, velocity);
                if (opponent.weight != weight) {
                    // The weight quotient is integer division. A lighter opponent gives 0, so the
                    // factor is 1024. Weights 30 against 20 give 1, so the factor is 0, and 40
                    // against 20 give a factor of -1024.
                    Game.scaleInto((1 - opponent.weight / weight) * 1024, opponent.velocity);
                }
                Game.scaleInto(-512, velocity);
                opponent.knockedBack = true;
                knockedBack = true;
                resetVelocity();
                // The hit puts this fighter in action 19 and ends the power shot, so the doubled
                // range lasts for one hit.
                setAction(19);
                Game.powerShot = false;
            } else if (!opponent.isAttackState() && action != 36 && opponent.action != 36 && attacking && distance < radius + opponent.radius && momentum > opponentMomentum) {
                Game.copyInto(opponent.velocity, velocity);
                if (opponent.weight != weight) {
                    Game.scaleInto((1 - opponent.weight / weight) * 1024, opponent.velocity);
                }
                Game.scaleInto(-512, velocity);
                opponent.knockedBack = true;
                knockedBack = true;
                attacking = false;
                setAction(0);
                opponent.attacking = false;
                opponent.setAction(0);
                opponent.resetAi();
            } else if (action == 0 && distance < radius + opponent.radius) {
                if (offset[0] == 0 && offset[1] == 0 && zone == 4 && opponent.zone == 4) {
                    // both stand on the same spot: move the opponent towards the center
                    opponent.position[0] = Game.sign(opponent.position[0]) * (Game.abs(opponent.position[0]) - 5120);
                    opponent.position[1] = Game.sign(opponent.position[1]) * (Game.abs(opponent.position[1]) - 5120);
                    // Both screen positions are projected again after the move, so facing can be
                    // set from the new horizontal order.
                    screenPos = Game.project(position);
                    opponent.screenPos = Game.project(opponent.position);
                    if (screenPos[0] - opponent.screenPos[0] > 0) {
                        facing = 0;
                        opponent.facing = 1;
                    } else {
                        facing = 1;
                        opponent.facing = 0;
                    }
                } else {
                    Game.normalize(offset);
                    // The overlap is the summed radii minus the distance. For example, 10240 -
                    // 8000 = 2240.
                    Game.scaleInto(radius + opponent.radius - distance, offset);
                    // In zone 4, the opponent is moved when this fighter is at least as far from
                    // the center. Otherwise this fighter is moved.
                    if (zone == 4 && Game.length(position) >= Game.length(opponent.position)) {
                        Game.addInto(opponent.position, offset, opponent.position);
                    } else {
                        Game.subtractInto(position, offset, position);
                    }
                }
                opponent.attacking = false;
                // Timing starts only when the opponent is idle, and an existing start time is kept
                // while the contact lasts.
                if (collisionStart == -1L && opponent.action == 0) {
                    collisionStart = System.currentTimeMillis();
                }
            }
            // A knocked-back fighter's velocity is scaled by 819 on each frame, until its length
            // falls under 1024 and it stops.
            if (knockedBack) {
                Game.scaleInto(819, velocity);
                if (Game.length(velocity) < 1024) {
                    knockedBack = false;
                    resetVelocity();
                }
            }
            // The extra 3072 keeps contact timing from resetting while the fighters hover at the
            // edge of touching. For summed radii of 10240, it clears at a distance of 13312.
            if (distance >= radius + opponent.radius + 3072) {
                collisionStart = -1L;
            }
            return;
        }
        knockedBack = false;
        opponent.knockedBack = false;
    }
}
