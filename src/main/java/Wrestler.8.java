/**
 * A ring wrestler driven by the AI state machine below. Positions, speeds, health and damage are
 * fixed point with 10 fractional bits (1024 = one unit), so 102400 is 100 units. Static fields are
 * shared by every instance, including both fighters in a match.
 */
final class Wrestler extends Sprite {
    /**
     * Indexed by difficulty + 7 elsewhere, so difficulty must stay in 0..2 to reach entries 7..9,
     * and tier must stay in 0..9.
     */
    private static int[] stepOffsets = {1, 0, 1, 2, 0, 1, 2, 3};
    private static int[] chanceTable = {40, 50, 50, 60, 60, 70, 80, 50, 60, 80};
    private static int[] attackChance;
    private static int[][] frameTable;
    private boolean hasTarget;
    private static int comboCount;
    private static boolean shouldLoop;
    private static int frameCount;
    private static int frameQuarters;
    private static int maxCombo;
    private static int laneA;
    private static int laneB;
    public static long lastTick;
    public static int countdown;
    private static int phase;
    public static int debugLevel;
    public static int stepProgress;
    public static long lastUpdate;
    private static boolean paused;
    public boolean ready;
    public int hitLevel;
    private int nextState;
    private int currentTarget;
    private int[][] hitBoxes;
    private int[] lastKeys;
    private int[] hitVector;
    private boolean canMove;
    private boolean dodging;
    private boolean turnPending;
    private int jumpTimer;
    private int chargeFrames;
    private int keyTimer;
    private int attackWindow;
    private int dustTimer;
    public long animEndTime;
    public int animIndex;
    private int bonusCounter;
    private static boolean aiDisabled;
    public int action = 0;
    private int ammo = 0;
    private int[] velocity;
    public Wrestler opponent;
    public int[] counters;
    public static int distanceApart;
    private boolean flag;
    private boolean canCollide;
    private boolean aimingAtTarget;
    private int moveDirection;
    private int maxSpeed;
    public int health = 102400;
    public int maxAmmo = 102400;
    public int damage = 0;
    private int attackStage = 0;
    public boolean disabled = false;
    private int[] delta;
    private int baseSpeed;
    private int rightTicks;
    private boolean faceLeft;
    private boolean inCombat = false;
    public boolean active = false;
    public int targetIndex2 = -1;
    public boolean braking;
    private static int[] laneScores;

    /**
     * jumpTimer -1 matches no case in updateBehavior, so a freshly reset wrestler takes only the
     * default branch there.
     */
    public final void reset2() {
        turnPending = false;
        hitVector = new int[3];
        jumpTimer = -1;
        canMove = true;
        nextState = 0;
        currentTarget = -1;
        keyTimer = 0;
        chargeFrames = 0;
        dustTimer = 0;
        hitBoxes = new int[10][3];
    }

    /**
     * Returns an action code; -1 means no decision yet. nextState codes are separate from these.
     */
    private int chooseAction() {
        // Difficulties 0 and 1 hold off for 300 ms after start; any other difficulty waits 5000 ms
        // and returns 6 or 0 meanwhile.
        if (GameCore.difficulty == 0) {
            if (System.currentTimeMillis() - GameCore.startTime < 300L) {
                attackWindow = 200;
                return -1;
            }
        } else if (GameCore.difficulty == 1) {
            if (System.currentTimeMillis() - GameCore.startTime < 300L) {
                attackWindow = 200;
                return -1;
            }
        } else if (System.currentTimeMillis() - GameCore.startTime < 5000L) {
            attackWindow = 200;
            if (active) {
                return 6;
            }
            return 0;
        }
        if (!disabled && opponent.disabled) {
            return 3;
        }
        if (disabled && !opponent.disabled) {
            return 4;
        }
        if (disabled && opponent.disabled) {
            return 4;
        }
        if (GameCore.gameMode != 11 && GameCore.gameMode != 1) {
            if (GameCore.isHumanTurn()) {
                if (active) {
                    return 6;
                }
                // 15360 is 15 units of lost max ammo; past that the wrestler always picks 2.
                if (maxAmmo - health > 15360) return 2;
                // bonusCounter grows by 10 each time this branch picks 2, which makes the next
                // pick of 2 less likely. It resets to 0 as soon as the branch is skipped.
                if (chanceTable[GameCore.difficulty + 7] + bonusCounter <= GameCore.randomBelow(100) && health - opponent.health <= 51200) {
                    bonusCounter += 10;
                    return 2;
                }
                bonusCounter = 0;
                if (GameCore.randomBelow(100) <= 20 && !aiDisabled && !disabled) return 5;
                aiDisabled = false;
                return 0;
            }
            if (maxAmmo - health > 15360) return 2;
            if (chanceTable[GameCore.difficulty + 7] + bonusCounter <= GameCore.randomBelow(100) && health - opponent.health <= 51200) {
                bonusCounter += 10;
                return 2;
            }
            bonusCounter = 0;
            if (GameCore.randomBelow(100) <= 20 && !aiDisabled && !disabled) return 5;
            aiDisabled = false;
            return 0;
        }
        if (maxAmmo - health > 15360) {
            return 2;
        }
        // In modes 11 and 1 the chance comes from tier directly and bonusCounter is neither read
        // nor changed.
        if (chanceTable[GameCore.tier] <= GameCore.randomBelow(100) && health - opponent.health <= 51200) {
            return 2;
        }
        if (GameCore.randomBelow(100) <= 20 && !aiDisabled && !disabled) {
            return 5;
        }
        aiDisabled = false;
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
    private static int getAngle(int[] vector) {
        if (vector[0] >= vector[1]) {
            return vector[1] >= -vector[0] ? 2 : 3;
        } else {
            return vector[1] >= -vector[0] ? 1 : 4;
        }
    }

    private void idle() {
        setAction(0);
        canMove = true;
        nextState = 0;
    }

    private void chooseDirection() {
        clearVelocity();
        // clearVelocity runs first, so exactly one velocity axis is nonzero afterwards. It can
        // also clear canCollide.
        int diff = ((Sprite) opponent).screenPos[1] - super.screenPos[1];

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
        if ((opponent.action == 109 || opponent.action == 97 || opponent.action == 120 || opponent.action == 48 && (((Sprite) opponent).frameIndex == 57 || ((Sprite) opponent).frameIndex == 53 || GameCore.difficulty == 0 && GameCore.randomBelow(99) < 40) || currentTarget == 26) && !active) {
            return 26;
        } else if (opponent.action == 89) {
            boolean roll;
            if (GameCore.gameMode != 11 && GameCore.gameMode != 1) {
                // Higher difficulty, or higher tier in modes 11 and 1, raises the chance of 26
                // against action 89.
                roll = GameCore.randomBelow(5) < 2 + GameCore.difficulty;
            } else {
                roll = GameCore.randomBelow(12) < 5 + GameCore.tier;
            }
            if (roll && !active) {
                return 26;
            }
        }
        return 4;
    }

    private void decideAction() {
        canMove = false;
        int threshold;
        if (opponent.action == 48) {
            if (GameCore.difficulty == 2 && (((Sprite) opponent).frameIndex == 57 || ((Sprite) opponent).frameIndex == 53)) {
                threshold = 100;
            } else {
                threshold = 90;
            }
        } else {
            threshold = 60;
        }

        // A higher threshold makes state 19 rarer. At difficulty 0 the 51200 (50 unit) health-lead
        // limit is ignored.
        if (GameCore.randomBelow(99) >= threshold && (health - opponent.health <= 51200 || GameCore.difficulty == 0)) {
            nextState = 19;
            attackWindow = 100;
        } else {
            nextState = pickAttack();
            attackWindow = 100;
        }
    }

    private void decideTactic() {
        canMove = false;
        int roll = GameCore.randomBelow(99);

        // An opponent at zero health always gets target 6. Below 20 units (20480) it gets target
        // 38 on about a fifth of rolls.
        if (opponent.health < 1) {
            nextState = 1;
            currentTarget = 6;
            attackWindow = 100;
        } else if (opponent.health < 20480) {
            if (roll < 20) {
                nextState = 1;
                currentTarget = 38;
                attackWindow = 100;
            } else {
                nextState = 1;
                currentTarget = 6;
                attackWindow = 100;
            }
        } else if (active) {
            if (roll < 65) {
                nextState = 1;
                currentTarget = 38;
                attackWindow = 100;
            } else {
                nextState = 37;
                attackWindow = 100;
            }
        } else if (roll < 60) {
            nextState = 1;
            currentTarget = 38;
            attackWindow = 100;
        } else if (roll < 70) {
            nextState = 37;
            attackWindow = 100;
        } else {
            nextState = 13;
            attackWindow = 100;
        }
    }

    private void updateBehavior() {
        // Both wrestlers are disabled and lie on opposite sides of the line x + y = 0. The switch
        // below may still overwrite nextState.
        if (disabled && opponent.disabled
                && (-position[0] > position[1] && -opponent.position[0] < opponent.position[1]
                || -position[0] < position[1] && -opponent.position[0] > opponent.position[1])) {
            nextState = 31;
            ammo = 0;
            attackWindow = 200;
        }

        // Columns of levelTable[animIndex] hold per-level chances and windows; animIndex must be a
        // valid row.
        switch (jumpTimer) {
            case 0:
                if (opponent.isStrikeAction()) {
                    if (opponent.action != 82 && (opponent.action != 14 || opponent.health > 5120)) {
                        if (GameCore.levelTable[animIndex][5] >= GameCore.randomBelow(99)) {
                            nextState = 19;
                            attackWindow = GameCore.levelTable[animIndex][13];
                        } else if (distanceApart > 81920) {
                            nextState = 12;
                            currentTarget = 6;
                            attackWindow = 200;
                        } else {
                            nextState = 1;
                            currentTarget = 6;
                            attackWindow = 100;
                        }
                    } else {
                        nextState = 1;
                        currentTarget = 6;
                        attackWindow = 100;
                    }
                } else if (opponent.health < GameCore.levelTable[animIndex][16] && GameCore.levelTable[animIndex][9] >= GameCore.randomBelow(99)) {
                    if (distanceApart > 81920 && !active) {
                        nextState = 12;
                        if (opponent.action != 109 && opponent.action != 97 && opponent.action != 89 && opponent.action != 120) {
                            currentTarget = 4;
                        } else {
                            currentTarget = 26;
                        }
                        attackWindow = 200;
                    } else {
                        nextState = 1;
                        if (!active && (opponent.action == 109 || opponent.action == 97 || opponent.action == 89 || opponent.action == 120 || GameCore.difficulty == 0 && GameCore.randomBelow(99) < 40)) {
                            currentTarget = 26;
                        } else {
                            currentTarget = 4;
                        }
                        attackWindow = 200;
                    }
                } else if ((maxAmmo >> 10) - (health >> 10) < GameCore.levelTable[animIndex][17]
                        && (GameCore.levelTable[animIndex][6] < GameCore.randomBelow(99) || health >= GameCore.levelTable[animIndex][15])) {
                    if (distanceApart > 163840 && GameCore.randomBelow(99) < GameCore.levelTable[animIndex][7]
                            || distanceApart > 81920 && GameCore.randomBelow(99) < GameCore.levelTable[animIndex][8] && !active) {
                        if (distanceApart > 163840 && GameCore.randomBelow(99) < 50) {
                            nextState = 36;
                            chooseDirection();
                            canCollide = true;
                            setAction(13);
                        } else {
                            nextState = 12;
                        }
                        if (opponent.action != 109 && opponent.action != 97 && opponent.action != 89 && opponent.action != 120) {
                            if (GameCore.randomBelow(99) < 50 && opponent.hasTarget) {
                                currentTarget = 7;
                            } else if (GameCore.randomBelow(100) < 50 && opponent.hasTarget) {
                                currentTarget = 5;
                            } else {
                                currentTarget = 4;
                            }
                        } else {
                            currentTarget = 26;
                        }
                        attackWindow = 300;
                    } else if (GameCore.isHumanTurn() && GameCore.randomBelow(100) < 50 && !active && action != 13) {
                        for (int i = 0; i < GameCore.spriteCount; i++) {
                            if (GameCore.spriteActive[i] != 0 && (!opponent.active || i != opponent.targetIndex2) && GameCore.sprites[i].hitLevel != 2 && ((Sprite) GameCore.sprites[i]).frameIndex == 0) {
                                nextState = 14;
                                attackWindow = 100;
                                return;
                            }
                        }

                        if (nextState != 14) {
                            nextState = 0;
                            canMove = true;
                            attackWindow = 100;
                        }
                    } else {
                        nextState = 1;
                        if (!active && (opponent.action == 109 || opponent.action == 97 || opponent.action == 89 || opponent.action == 120)) {
                            currentTarget = 26;
                        } else {
                            currentTarget = 4;
                        }
                        attackWindow = 100;
                    }
                } else {
                    nextState = 19;
                    attackWindow = GameCore.levelTable[animIndex][12];
                }
                break;
            case 2:
                if (opponent.isStrikeAction()) {
                    // Outside modes 11 and 1 the tier chance is skipped and the difficulty chance
                    // at index difficulty + 7 is used instead.
                    if (GameCore.gameMode != 11 && GameCore.gameMode != 1 || attackChance[GameCore.tier] <= GameCore.randomBelow(100)) {
                        if (GameCore.gameMode != 11 && GameCore.gameMode != 1 && attackChance[GameCore.difficulty + 7] > GameCore.randomBelow(100)) {
                            nextState = 13;
                            attackWindow = 999;
                        } else if (GameCore.levelTable[animIndex][5] >= GameCore.randomBelow(99)) {
                            nextState = 19;
                            attackWindow = GameCore.levelTable[animIndex][13];
                        } else {
                            nextState = 1;
                            currentTarget = 6;
                            attackWindow = 100;
                        }
                    } else {
                        nextState = 13;
                        attackWindow = 999;
                    }
                } else {
                    setAction(0);
                    if (maxAmmo - health > 15360) {
                        if (!GameCore.isPinned() && !GameCore.isDown()) {
                            nextState = GameCore.randomBelow(99) < 80 ? 19 : 30;
                        } else {
                            nextState = 19;
                        }
                    } else if (!GameCore.isPinned() && !GameCore.isDown()) {
                        nextState = GameCore.randomBelow(99) < 95 ? 19 : 30;
                    } else {
                        nextState = 19;
                    }

                    ammo = 0;
                    attackWindow = GameCore.levelTable[animIndex][14];
                }
                break;
            case 3:
                if (GameCore.levelTable[animIndex][18] >= GameCore.randomBelow(99)) {
                    nextState = 13;
                    attackWindow = 999;
                } else {
                    if (opponent.disabled) {
                        nextState = 37;
                    } else {
                        nextState = 30;
                    }

                    ammo = 0;

                    attackWindow = 999;
                    ammo = 0;
                }
                break;
            case 4:
                if (!inCorner() && GameCore.levelTable[animIndex][18] < GameCore.randomBelow(99) || active) {
                    nextState = 31;
                    ammo = 0;
                    attackWindow = 999;
                } else {
                    nextState = 13;
                    attackWindow = 999;
                }
                break;
            case 5:
                nextState = 36;
                if (GameCore.randomBelow(99) < 50 && opponent.hasTarget) {
                    currentTarget = 7;
                } else if (GameCore.randomBelow(100) < 50 && opponent.hasTarget) {
                    currentTarget = 5;
                } else {
                    currentTarget = 4;
                }

                chooseDirection();
                canCollide = true;
                setAction(13);
                attackWindow = 999;
                // aiDisabled blocks chooseAction from returning 5 again until a later call clears
                // it.
                aiDisabled = true;
                break;
            case 6:
                if (opponent.isStrikeAction()) {
                    if (opponent.action != 82 && (opponent.action != 14 || opponent.health > GameCore.scaledValue(5, 5120L))) {
                        if (GameCore.levelTable[animIndex][5] >= GameCore.randomBelow(99)) {
                            nextState = 19;
                            attackWindow = GameCore.levelTable[animIndex][13];
                        } else if (distanceApart > 81920) {
                            nextState = 12;
                            currentTarget = 6;
                            attackWindow = 200;
                        } else {
                            nextState = 1;
                            currentTarget = 6;
                            attackWindow = 100;
                        }
                    } else {
                        nextState = 1;
                        currentTarget = 6;
                        attackWindow = 100;
                    }
                } else {
                    nextState = 1;
                    currentTarget = 4;
                    attackWindow = 100;
                }
                break;
            default:
                break;
        }

        // Checked last so that it overrides whatever the switch chose.
        if (GameCore.specialReady && disabled) {
            if (GameCore.remainingHits() <= 3 && !inCorner()) {
                nextState = 31;
                ammo = 0;
                attackWindow = 999;
            }
        }
    }

    public final void updateMovement() {
        // Frame 8 ends by returning to the neutral animation. On its step 2 it pushes the wrestler
        // back toward the ring centre.
        if (super.frameIndex == 8 && isLastFrame()) {
            setAnimation(0, true);
        } else if (super.frameIndex == 8 && super.frameStep == 2) {
            // Both axes at least 130 units out moves the wrestler 10 units inward on each axis.
            if (!disabled && GameCore.magnitudeOf(position[0]) >= 133120 && GameCore.magnitudeOf(position[1]) >= 133120) {
                lastKeys[0] = 10240; lastKeys[1] = 10240;

                if (position[0] > 0 && position[1] < 0) {
                    position[0] -= lastKeys[0]; position[1] += lastKeys[1];
                } else if (position[0] < 0 && position[1] > 0) {
                    position[0] += lastKeys[0]; position[1] -= lastKeys[1];
                } else if (position[0] < 0) {
                    position[0] += lastKeys[0]; position[1] += lastKeys[1];
                } else {
                    position[0] -= lastKeys[0]; position[1] -= lastKeys[1];
                }

                super.screenPos = GameCore.copyVector(position);
            } else if (GameCore.magnitudeOf(position[0]) >= 143360 ^ GameCore.magnitudeOf(position[1]) >= 143360) {
                lastKeys[0] = 20480; lastKeys[1] = 20480;

                if (super.screenPos[0] > 0 && super.screenPos[1] > 0) {
                    position[0] -= lastKeys[0];
                } else if (super.screenPos[0] > 0 && super.screenPos[1] < 0) {
                    position[1] -= lastKeys[1];
                } else if (super.screenPos[0] < 0 && super.screenPos[1] < 0) {
                    position[0] += lastKeys[0];
                } else {
                    position[1] += lastKeys[1];
                }

                super.screenPos = GameCore.copyVector(position);
            }
        } else if (super.frameIndex != 1 && super.frameIndex != 2) {
            // Frames 3 and 4 move the sprite to layer 1. Frames 1 and 2 move it back to layer 0
            // when x < y and to layer 2 otherwise.
            if (super.frameIndex == 3 || super.frameIndex == 4) {
                if (position[0] < position[1]) {
                    Sprite.removeFromLayer(0, this);
                } else {
                    Sprite.removeFromLayer(2, this);
                }

                Sprite.addToLayer(1, this);
                braking = false;
            } else if (super.frameIndex == 34 || super.frameIndex == 35 || super.frameIndex == 36) {
                if (super.frameStep == 2) {
                    // One twelfth of the gap per axis, capped at 10 units. It is applied on steps
                    // 3..7 (five steps), so a 60000 gap gives 5000 a step and 25000 in total.
                    lastKeys[0] = GameCore.clampValue((opponent.position[0] - position[0]) / 12, 10240);
                    lastKeys[1] = GameCore.clampValue((opponent.position[1] - position[1]) / 12, 10240);
                } else if (super.frameStep > 2 && super.frameStep < 8) {
                    position[0] += lastKeys[0]; position[1] += lastKeys[1];
                }

                if (super.frameStep == 6) {
                    position[2] = opponent.disabled ? -40960 : 0;
                }

                if (super.frameStep >= 6 && super.frameStep <= 8
                        && GameCore.distanceBetween(position, opponent.position) < 30720) {
                    // inactive gates the hit so it lands at most once per move. It is cleared
                    // right after.
                    if (super.inactive) {
                        opponent.clearVelocity();
                        opponent.setAction(48);
                        opponent.applyDamage(sizeTable[animIndex][5]);
                        GameCore.playEvent(23);
                        position[0] = opponent.position[0] + 1; position[1] = opponent.position[1] - 1;
                    }

                    super.inactive = false;
                    super.screenPos = GameCore.copyVector(position);
                }

                super.screenPos = GameCore.copyVector(position);

                if (isLastFrame()) {
                    super.inactive = false;
                    opponent.opponent.active = false;
                    setAnimation(0, true);
                }
            } else if (super.frameIndex == 42) {
                if (super.frameStep == 2) {
                    GameCore.vectorDiff(opponent.position, position, lastKeys);
                    GameCore.normalize(lastKeys);
                    // Frame 42 travels 12 units a step on steps 3..8, up to 72 units.
                    GameCore.scaleVector(12288, lastKeys);
                } else if (super.frameStep > 2 && super.frameStep <= 8) {
                    GameCore.vectorSum(position, lastKeys, position);
                    position[2] = disabled ? -40960 : 0;
                }

                super.screenPos = GameCore.copyVector(position);
                // A hit cuts the dash short by switching to frame 8.
                if (GameCore.distanceBetween(position, opponent.position) < 30720 && !isStrikeAction()) {
                    setAnimation(8, false);
                    super.inactive = false;
                    opponent.opponent.active = false;
                    opponent.setAction(48);
                    opponent.applyDamage(sizeTable[animIndex][5]);
                    GameCore.playEvent(23);
                }

                if (isLastFrame()) {
                    super.inactive = false;
                    opponent.opponent.active = false;
                    setAnimation(0, true);
                }
            } else if (super.frameIndex == 41 && isLastFrame()) {
                if (hitLevel == 1) {
                    initStance();
                } else {
                    hitLevel = 4;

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

            braking = true;
        }

        // While braking, the layer is re-sorted every frame, so crossing the x = y line moves the
        // sprite between layers 0 and 2.
        if (braking) {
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
        delta = new int[]{ GameCore.startScales[0] << 10, GameCore.startScales[1] << 10, GameCore.startScales[2] << 10, GameCore.startScales[3] << 10 };
        lastKeys = new int[3];
        counters = new int[6];
        for (int i = 0; i < 6; i++) {
            counters[i] = 0;
        }

        super.solid = true;
        aimingAtTarget = false;
        canCollide = false;
        flag = false;
        moveDirection = 0;
        faceLeft = false;
        maxSpeed = 15360;
        // animIndex is still 0 here, so baseSpeed always comes from row 0.
        baseSpeed = damageTable[animIndex][3];
        // The long cast keeps the shift from overflowing. This is half of (1024 + delta[2]); with
        // startScales[2] = 1 it gives 2048 << 9 >> 10 = 1024, added to baseSpeed.
        rightTicks = baseSpeed + ((int) ((long) (1024 + delta[2]) << 9 >> 10));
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
        final int boosted = power + (int) ((long) power * (int) (opponent.delta[0] * 102L >> 10) >> 10);
        // Example: power 10240 with both scales at 1024. The boost is 1024*102>>10 = 102, so
        // boosted = 10240 + 1020 = 11260. The cut is 51, so dealt = 11260 - 560 = 10700.
        final int dealt = boosted - (int) ((long) boosted * (int) (delta[1] * 51L >> 10) >> 10);

        // endFlag is cleared even when the hit deals nothing.
        GameCore.endFlag = 0;
        if (dealt <= 0) return;

        health -= dealt; if (health < 0) health = 0;

        // Max ammo drops by 60% of the damage dealt; 10700 removes 6420.
        maxAmmo -= dealt * 6 / 10;
        // At round end the loser's share moves to the opponent, and both healths refill to their
        // new max.
        if (GameCore.isRoundOver()) {
            opponent.maxAmmo += dealt * 6 / 10;
            health = maxAmmo;
            opponent.health = opponent.maxAmmo;
        }

        // 204800 (200 units) is twice the starting value.
        if (GameCore.isRoundOver() && opponent.maxAmmo >= 204800) opponent.maxAmmo = 204800;

        if (maxAmmo < 0) maxAmmo = 0;

        addProgress(1536);
    }

    /**
     * Boundaries fall in the closer bucket: 61440 gives 1 and 20480 gives 2.
     */
    private static int distanceBucket(int distance) {
        if (distance > 61440) {
            return 0;
        } else return distance > 20480 ? 1 : 2;
    }

    /**
     * frameTable[0] must end with -1 or the loop runs past its end. frameTable[1] is 1-based, and
     * 3 is returned for an unknown key.
     */
    private static int lookupLevel(int key) {
        for (int i = 0; frameTable[0][i] != -1; i++) {
            if (frameTable[0][i] == key) return frameTable[1][i] - 1;
        }

        return 3;
    }

    private void addProgress(int amount) {
        int limit = 51200;
        // Only slot 2 uses the shared limitValue; every other slot caps at 50 units.
        if (playerSlot == 2) limit = GameCore.limitValue;

        // Event 21 fires only on the call that first crosses the limit.
        if (damage < limit && damage + amount >= limit) GameCore.playEvent(21);

        damage += amount;

        // Player one is tested first. Player two's limit is checked only when player one is at or
        // below 51200. Either way, the clamp applies to this wrestler's own damage.
        if (GameCore.playerOne.damage > 51200) {
            damage = damage > 51200 ? 51200 : damage;
            // Only slot 1 sets endFlag, and only once until applyDamage clears it.
            if (GameCore.endFlag == 0 && playerSlot == 1) {
                GameCore.endFlag = 1;
                System.currentTimeMillis();
            }
        } else if (GameCore.playerTwo.damage > GameCore.limitValue) {
            damage = damage > GameCore.limitValue ? GameCore.limitValue : damage;
            if (GameCore.endFlag == 0 && playerSlot == 1) {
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
        GameCore.addVector(velocity, deltaVector);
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
                GameCore.vectorSum(position, step, position);
                position[2] = disabled ? -40960 : 0;
                faceDirection(step);
            } else {
                // Velocity is 1.5 × baseSpeed; baseSpeed 10240 gives 15360.
                GameCore.scaleVector((int) (1536L * baseSpeed >> 10), step);

                velocity[0] = step[0];
                velocity[1] = step[1];
                position[2] = disabled ? -40960 : 0;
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
            GameCore.vectorSum(position, step, position);
            position[2] = disabled ? -40960 : 0;
            faceDirection(step);

            // The last step is stored in a static field, so it is shared by every wrestler and
            // overwritten by whichever one steered last.
            laneScores = GameCore.copyVector(step);
            return false;
        } else {
            return true;
        }
    }
}
