/**
 * Fighter sprite driven by the action state machine in tickState. Positions are fixed point with
 * 1024 units per screen unit: the code shifts by 10 whenever it moves between position and
 * screenPos. So 40960 is 40 screen units and 4096 is 4. Type 1 branches read input masks. Type 2
 * branches instead set nextState and call idle or decideTactic.
 */
final class Wrestler extends Sprite {
    private static int[] frameCycle = {1, 0, 1, 2, 0, 1, 2, 3};
    /**
     * Each row holds three percentages that sum to 100 (80+20+0, 60+20+20 or 20+40+40). There are
     * ten rows, one per entry of costTable.
     */
    private static int[][] chanceTable = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
            {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
    /**
     * Ten entries, parallel to the ten rows of chanceTable.
     */
    private static int[] costTable = {40, 50, 50, 60, 60, 70, 80, 50, 60, 80};
    private static int[] attackChance;
    public static final int[] gearTable;
    private static int[][] frameTable;
    private static int[][] animFrames;
    private static int boundX;
    private static int boundY;
    private int[] history = new int[3];
    private boolean hasTarget;
    private static int sharedCounter;
    /**
     * -1 means no pending combo. Strike frames 52 and 56 only queue a special or a throw for type
     * 1 when this is set.
     */
    private int pendingCombo = -1;
    private static boolean paused2;
    private static boolean soundMuted;
    private static long frameStamp;
    private long elapsedTicks = 0L;
    private static int gridRow;
    private static int gridCol;
    private static int laneC;
    private static int frameA;
    private static int frameB;
    private static int[][] bonusTable;
    public static long lastTick;
    private static long accumTime;
    public static int countdown;
    private static int phase;
    public static int lastAction;
    private static int actionFlags;
    private static int comboCount;
    private static boolean isBoosting;
    private static boolean isDefending;
    private static int[] knockbackVelocity;
    public static int debugLevel;
    private static int comboCount2;
    private static int lowMark;
    private static int farRange;
    private static int grabCount;
    public static int comboCount3;
    public static long bestScore;
    private static boolean wasHit;
    public boolean aimingAtTarget;
    public int hitLevel;
    private int nextState;
    private int currentTarget;
    private int[][] hitBoxes;
    private int[] stepVelocity;
    private boolean canMove;
    private boolean inGrabLock;
    private boolean inCombat;
    private int recoveryTime;
    private int idleFrames;
    private int attackWindow;
    private boolean braking;
    private boolean canMove2;
    private boolean canTurn;
    private boolean isInvincible;
    private long nextDecisionTime;
    private boolean finished = false;
    public long animEndTime;
    private static int cooldownTicks;
    private boolean isDamaged;
    private boolean isFlying;
    private boolean backedOff;
    private static boolean followLeader;
    public int animIndex;
    private static boolean aiDisabled;
    public int action = 0;
    private int settleTicks = 0;
    private int[] velocity;
    public Wrestler opponent;
    public int[] counters;
    /**
     * Shared by both wrestlers. It is compared against 51200, 81920 and 122880 (50, 80 and 120
     * screen units) to gate strikes, catches and grabs.
     */
    public static int distanceApart;
    /**
     * -1 means nothing is grabbed; case 87 only calls releaseGrab when this is set.
     */
    private int grabTarget = -1;
    public int attackType = 1;
    private int facingSide = -1;
    private boolean flagE;
    private boolean canCollide;
    private int moveDirection;
    public int mass = 20;
    /**
     * 100 << 10, on the same scale as positions. Fixed damages such as 25600 are 25 << 10.
     */
    public int health = 102400;
    public int damage = 0;
    private int ammo = 0;
    public boolean disabled = false;
    private int baseSpeed;
    private int recoverTimer;
    private boolean faceLeft;
    private boolean atCorner = false;
    /**
     * -1 means unclaimed. The first wrestler to go down outside (cases 10, 85 and 87) writes its
     * type here. When both end up disabled, tickState uses 1 or 2 to decide who takes 75.
     */
    private static byte grabResult;
    private int collisions = 0;
    public boolean active = false;
    /**
     * Used as an index into game.slots and game.stocks, where -1 is not a valid index.
     */
    public int targetIndex2 = -1;
    public boolean countered;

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
            if (this.action == 2 && advanceTimer()) {
                countdown = 10;
                this.game.timerActive = false;
                this.setAction(1);
            }
            // While countdown is positive, input is flushed every tick. Setting it to 10 above
            // therefore discards ten ticks of input after the timer runs out.
            if (countdown > 0) {
                countdown--;
                this.game.flushInput();
            } else if (this.action == 1) {
                // A lastTick of -1 means the hold timer is stopped. The first tick in action 1
                // starts it; a type 1 wrestler also clears lastAction and re-arms the game timer.
                if (lastTick == -1L) {
                    if (this.type == 1) {
                        lastAction = -1;
                        this.game.timerActive = true;
                    }
                    lastTick = System.currentTimeMillis();
                }
                // After 5000 ms in action 1 the grapple ends. Positions are restored from
                // stepVelocity, the wrestlers leave through 98 and 99, and lastTick returns to -1
                // so the next grapple starts a fresh timer.
                if (System.currentTimeMillis() - lastTick > 5000L) {
                    phase = -1;
                    lastTick = -1L;
                    gridRow = -1;
                    gridCol = -1;
                    this.setPosFromArray(this.stepVelocity);
                    this.game.timerActive = false;
                    Sprite.hideShadow();
                    this.setAction(98);
                    this.opponent.setAction(99);
                } else {
                    this.tryStartSuplex();
                }
                // Only phases -3 and -5 act here. Each is promoted to a positive phase 500 ms
                // after lastTick, which is then reset to -1.
                if (lastTick != -1L && phase != -1 && phase < 0 && System.currentTimeMillis() - lastTick > 500L) {
                    if (phase == -3) {
                        phase = 1;
                        lastTick = -1L;
                        this.game.moveLabel = "CHOKE-SLAM";
                    } else if (phase == -5) {
                        phase = 2;
                        lastTick = -1L;
                        this.game.moveLabel = "BACK RAKE";
                    }
                }
            }

            this.think();
            // If the slot's own press or release mask is among the inputs, the result is a clash
            // with roundState 1. Any other accepted input gives roundState 2, and holdTicks always
            // restarts.
            if (this.game.specialPending && this.game.roundState != 2 && this.game.hasInput(443391)) {
                this.game.holdTicks = 0;
                if (this.game.hasInput(this.game.pressMasks[this.game.playerSlot] | this.game.releaseMasks[this.game.playerSlot])) {
                    this.game.clashFlag = true;
                    this.game.roundState = 1;
                } else {
                    this.game.roundState = 2;
                }
            }

            // A round end is resolved only while neither wrestler is in action 10 or 88. A
            // disabled wrestler takes 76 and the other takes 75, and game.grappler is whoever
            // takes 75. When both are disabled, grabResult decides: 1 makes the opponent the
            // grappler, 2 makes this one. Any other value changes no action but still clears the
            // stamps.
            if (this.game.isRoundActive() && this.action != 88 && this.opponent.action != 88 && this.action != 10 && this.opponent.action != 10) {
                if (this.disabled && this.opponent.disabled) {
                    if (grabResult == 1) {
                        this.game.hitResult = 0;
                        this.setAction(76);
                        this.opponent.setAction(75);
                        this.game.grappler = this.opponent;
                    } else if (grabResult == 2) {
                        this.game.hitResult = 0;
                        this.setAction(75);
                        this.opponent.setAction(76);
                        this.game.grappler = this;
                    }
                } else if (this.disabled) {
                    this.game.hitResult = 0;
                    this.setAction(76);
                    this.opponent.setAction(75);
                    this.game.grappler = this.opponent;
                } else {
                    this.game.hitResult = 0;
                    this.setAction(75);
                    this.opponent.setAction(76);
                    this.game.grappler = this;
                }

                this.game.pauseStamp = 0L;
                this.game.resumeStamp = 0L;
            }

            // The health check below only runs outside the grapple, sequence, struggle and ending
            // actions listed here. Any of those actions keeps running until it ends on its own.
            if (this.game.canMoveNow() && this.game.isReady() && this.action != 117 && this.action != 118 && this.action != 79
                    && this.action != 1 && this.action != 56 && this.action != 2 && this.action != 98 && this.action != 84
                    && this.action != 85 && this.action != 86 && this.action != 18 && this.action != 100 && this.action != 101
                    && this.action != 123 && this.action != 124 && this.action != 125 && this.action != 126 && this.action != 88
                    && this.action != 87 && this.opponent.action != 88 && this.opponent.action != 87) {
                // This is always playerOne minus playerTwo, whichever of them this is. Example:
                // 61440 - 51200 = 10240 > 0, so this wrestler takes 75 and becomes the grappler; a
                // difference of 0 sends both to 121.
                this.game.healthDiff = this.game.playerOne.health - this.game.playerTwo.health;
                // hitResult 2 records that the decision came while either wrestler was disabled.
                // It is written before the actions change.
                if (this.game.healthDiff != 0 && (this.disabled || this.opponent.disabled)) {
                    this.game.hitResult = 2;
                }

                if (this.game.healthDiff < 0) {
                    this.setAction(76);
                    this.opponent.setAction(75);
                    this.game.grappler = this.opponent;
                } else if (this.game.healthDiff == 0) {
                    this.setAction(121);
                    this.opponent.setAction(121);
                } else {
                    this.opponent.setAction(76);
                    this.setAction(75);
                    this.game.grappler = this;
                }

                this.game.pauseStamp = 0L;
                this.game.resumeStamp = 0L;
                this.game.clearHits();
                this.game.endExchange();
            }
        }

        switch (this.action) {
            case 1:
                this.updateGrappleMoves();
                // isBoosting is set when either wrestler with attackType 3 or 4 sits in angle
                // class 4 or 1, or when either has attackType 4 and either sits in class 3. When
                // the flag drops again, a type 2 wrestler is sent to nextState 25.
                if ((this.attackType != 3 && this.attackType != 4 || classifyAngle(this.position) != 4 && classifyAngle(this.position) != 1)
                        && (this.opponent.attackType != 3 && this.opponent.attackType != 4 || classifyAngle(this.opponent.position) != 4 && classifyAngle(this.opponent.position) != 1)
                        && (this.attackType != 4 && this.opponent.attackType != 4 || classifyAngle(this.position) != 3 && classifyAngle(this.opponent.position) != 3)) {
                    if (isBoosting) {
                        if (this.type == 2) {
                            this.nextState = 25;
                        }
                        isBoosting = false;
                    }
                } else {
                    isBoosting = true;
                }

                // Same pattern for isDefending, using attackTypes 6 and 9 in angle classes 2 or 3.
                if ((this.attackType != 6 && this.attackType != 9 || classifyAngle(this.position) != 2 && classifyAngle(this.position) != 3)
                        && (this.opponent.attackType != 6 && this.opponent.attackType != 9 || classifyAngle(this.opponent.position) != 2 && classifyAngle(this.opponent.position) != 3)) {
                    if (isDefending) {
                        if (this.type == 2) {
                            this.nextState = 25;
                        }
                        isDefending = false;
                    }
                } else {
                    isDefending = true;
                }

                // While a flag is set, both wrestlers slide 4096 (4 screen units) per tick.
                // stepVelocity moves with position because it holds the saved grapple positions
                // that the 5000 ms timeout restores. Shifting only position would send both back
                // to the pre-slide spot on restore.
                if (isBoosting) {
                    // Classes 4 and 3 slide along +x; any other class slides along -y.
                    if (classifyAngle(this.position) != 4 && classifyAngle(this.position) != 3) {
                        this.position[1] -= 4096;
                        this.stepVelocity[1] -= 4096;
                        this.opponent.position[1] -= 4096;
                        this.opponent.stepVelocity[1] -= 4096;
                        return;
                    }

                    this.position[0] += 4096;
                    this.stepVelocity[0] += 4096;
                    this.opponent.position[0] += 4096;
                    this.opponent.stepVelocity[0] += 4096;
                    return;
                }

                // Class 2 slides along +x; any other class slides along -y.
                if (isDefending) {
                    if (classifyAngle(this.position) == 2) {
                        this.position[0] += 4096;
                        this.stepVelocity[0] += 4096;
                        this.opponent.position[0] += 4096;
                        this.opponent.stepVelocity[0] += 4096;
                        return;
                    }

                    this.position[1] -= 4096;
                    this.stepVelocity[1] -= 4096;
                    this.opponent.position[1] -= 4096;
                    this.opponent.stepVelocity[1] -= 4096;
                    return;
                }
                break;
            case 2:
                this.clearVelocity();
                this.opponent.clearVelocity();
                // debugLevel is a struggle score. The bands are tested outermost first, so they
                // only differ when farRange is greater than lowMark. Positive bands play 140 or
                // 137 here with 141 or 138 on the opponent. Negative bands mirror that, and the
                // middle band plays 134 and 135. Opponent animations are only set on a change.
                if (debugLevel > farRange) {
                    this.setAnimation(140, true);
                    if (this.opponent.frameIndex != 141) {
                        this.opponent.setAnimation(141, true);
                    }

                    if (this.facingSide == 1) {
                        this.applyGuardFlag(1);
                    } else {
                        this.applyGuardFlag(0);
                    }
                } else if (debugLevel > lowMark) {
                    this.setAnimation(137, true);
                    if (this.opponent.frameIndex != 138) {
                        this.opponent.setAnimation(138, true);
                    }

                    if (this.facingSide == 1) {
                        this.applyGuardFlag(1);
                    } else {
                        this.applyGuardFlag(0);
                    }
                } else if (debugLevel < -farRange) {
                    this.setAnimation(141, true);
                    if (this.opponent.frameIndex != 140) {
                        this.opponent.setAnimation(140, true);
                    }

                    if (this.facingSide != 1) {
                        this.applyGuardFlag(1);
                    } else {
                        this.applyGuardFlag(0);
                    }
                } else if (debugLevel < -lowMark) {
                    this.setAnimation(138, true);
                    if (this.opponent.frameIndex != 137) {
                        this.opponent.setAnimation(137, true);
                    }

                    if (this.facingSide == 1) {
                        this.applyGuardFlag(0);
                    } else {
                        this.applyGuardFlag(1);
                    }

                    // Only the near negative band and the middle band hide the shadow, remove a
                    // sprite and swap locked between the two wrestlers. The outer bands leave both
                    // sprites as they are.
                    Sprite.hideShadow();
                    Sprite.removeSprite(this.opponent);
                    this.locked = true;
                    this.opponent.locked = false;
                } else {
                    this.setAnimation(134, true);
                    if (this.opponent.frameIndex != 135) {
                        this.opponent.setAnimation(135, true);
                    }

                    Sprite.hideShadow();
                    Sprite.removeSprite(this);
                    this.locked = false;
                    this.opponent.locked = true;
                    if (this.facingSide == 1) {
                        this.applyGuardFlag(1);
                    } else {
                        this.applyGuardFlag(0);
                    }
                }

                // Dropping below -comboCount2 ends the struggle. The score returns to 0 for the
                // next one, and both wrestlers leave through action 79.
                if (debugLevel < -comboCount2) {
                    debugLevel = 0;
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
                    // Ground height rule used throughout: a disabled wrestler rests at z = -40960
                    // (40 screen units down), any other at 0. Every landing in this method
                    // rewrites position[2] from this same expression.
                    this.position[2] = this.disabled ? -40960 : 0;
                    return;
                }
                break;
            case 9:
                // The stance follows the opponent's quadrant: opponent at +y and -x gives 45, at
                // -y and +x gives 43, anywhere else 44. Only 44 is set without a change check.
                if (this.opponent.position[1] - this.position[1] > 0 && this.opponent.position[0] - this.position[0] < 0) {
                    if (this.frameIndex != 45) {
                        this.setAnimation(45, true);
                    }
                } else if (this.opponent.position[1] - this.position[1] < 0 && this.opponent.position[0] - this.position[0] > 0) {
                    if (this.frameIndex != 43) {
                        this.setAnimation(43, true);
                    }
                } else {
                    this.setAnimation(44, true);
                }

                if (this.game.isHitPending() && this.active && !this.game.slots[this.targetIndex2].inactive) {
                    this.applyStateToTarget(13);
                }

                // flagE is false only when the opponent is lower on both axes.
                if (this.opponent.position[1] - this.position[1] < 0 && this.opponent.position[0] - this.position[0] < 0) {
                    this.flagE = false;
                } else {
                    this.flagE = true;
                }

                if (this.type == 1) {
                    if (this.game.hasInput(262176)) {
                        // Falls back to action 72 in any of three cases: the opponent's attackType
                        // is outside {1, 3, 4, 5, 6, 9}, the two are at least 122880 apart, or the
                        // opponent is already in 87 or 88.
                        if (this.opponent.attackType != 1 && this.opponent.attackType != 3 && this.opponent.attackType != 4
                                && this.opponent.attackType != 6 && this.opponent.attackType != 5 && this.opponent.attackType != 9
                                || distanceApart >= 122880 || this.opponent.action == 88 || this.opponent.action == 87) {
                            this.setAction(72);
                            return;
                        }
                        // A live link to a slot that is not inactive takes action 127 instead of
                        // 10; case 127 returns to 9 when it ends.
                        if (this.active && !this.game.slots[this.targetIndex2].inactive) {
                            this.setAction(127);
                            return;
                        }
                        // When the opponent is disabled, this wrestler follows it and leaves layer
                        // 1. The side test position[0] < position[1] picks layer 0 with faceLeft,
                        // otherwise layer 2. Cases 10 and 87 use the same test.
                        this.setAction(10);
                        if (this.opponent.disabled) {
                            this.disabled = true;
                            Sprite.removeFromLayer(1, this);
                            if (this.opponent.position[0] < this.opponent.position[1]) {
                                this.faceLeft = true;
                                Sprite.addToLayer(0, this);
                                return;
                            }
                            this.faceLeft = false;
                            Sprite.addToLayer(2, this);
                            return;
                        }
                        break;
                    }
                    if (this.game.hasInput(131328)) {
                        this.setAction(72);
                        return;
                    }
                }
                break;
            case 10:
                if (this.isLastFrame()) {
                    // Only the first disabled wrestler to reach here claims grabResult; a later
                    // one leaves it unchanged.
                    if (grabResult == -1 && this.disabled) {
                        grabResult = (byte) this.type;
                    }

                    if (this.disabled) {
                        this.game.tagHit(10, true);
                        // Layers move only while still in layer 1, so repeated last-frame ticks do
                        // not add the sprite twice.
                        if (this.layer == 1) {
                            Sprite.removeFromLayer(1, this);
                            if (this.position[0] < this.position[1]) {
                                this.faceLeft = true;
                                Sprite.addToLayer(0, this);
                            } else {
                                this.faceLeft = false;
                                Sprite.addToLayer(2, this);
                            }
                        }
                    }
                }

                if (this.frameStep == 9) {
                    this.position[2] = this.disabled ? -40960 : 0;
                }

                // The lunge step is computed once at frameStep 0 and then added on frame steps 4
                // to 9, six steps in all. Frames 97 and 100 divide the gap by 11 and scale with
                // 11170; others divide by 7 and scale with 17554. Example: a 70000 gap divided by
                // 7 gives 10000 before scaling.
                if (this.frameStep == 0) {
                    if (this.frameIndex != 97 && this.frameIndex != 100) {
                        this.stepVelocity[0] = this.game.scaleVector((this.opponent.position[0] - this.position[0]) / 7, 17554);
                        this.stepVelocity[1] = this.game.scaleVector((this.opponent.position[1] - this.position[1]) / 7, 17554);
                    } else {
                        this.stepVelocity[0] = this.game.scaleVector((this.opponent.position[0] - this.position[0]) / 11, 11170);
                        this.stepVelocity[1] = this.game.scaleVector((this.opponent.position[1] - this.position[1]) / 11, 11170);
                    }
                } else if (this.frameStep >= 4 && this.frameStep <= 9) {
                    this.position[0] += this.stepVelocity[0];
                    this.position[1] += this.stepVelocity[1];
                }

                // The tickCount == 0 test, used throughout, restricts an effect to one tick of the
                // given frame step.
                if (this.frameStep == 9 && this.tickCount == 0) {
                    this.game.playMove(24);
                }

                // At step 9, a non-striking opponent on the same side within 40960 on both axes is
                // caught into action 46. inGrabLock stops a second catch in the same lunge. This
                // wrestler snaps to the opponent offset by +1 and -1, so the two positions always
                // differ on both axes.
                if (!this.inGrabLock && this.frameStep == 9 && this.game.absOf(this.position[0] - this.opponent.position[0]) < 40960
                        && this.game.absOf(this.position[1] - this.opponent.position[1]) < 40960
                        && !this.opponent.isStrikeAction() && this.sameSideAsOpponent() && this.opponent.action != 88 && this.opponent.action != 87) {
                    this.game.queueSound(4);
                    this.opponent.setAction(46);
                    this.inGrabLock = true;
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[0] = this.opponent.position[0] + 1;
                    this.position[1] = this.opponent.position[1] - 1;
                    this.position[2] = this.disabled ? -40960 : 0;
                    return;
                }

                // Against a striking opponent the catch window is a distance under 81920. The
                // opponent takes action 47 with animEndTime 2000 ms ahead.
                if (!this.inGrabLock && this.frameStep == 9 && distanceApart < 81920 && this.opponent.isStrikeAction()
                        && this.sameSideAsOpponent() && this.opponent.action != 88 && this.opponent.action != 87) {
                    this.game.queueSound(4);
                    this.opponent.setAction(47);
                    this.opponent.animEndTime = System.currentTimeMillis() + 2000L;
                    this.inGrabLock = true;
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[0] = this.opponent.position[0] + 1;
                    this.position[1] = this.opponent.position[1] - 1;
                    this.position[2] = this.disabled ? -40960 : 0;
                    return;
                }

                // A missed lunge on frames 97 or 100 steps back 25600 along the side given by flip
                // bit 0, then returns to action 0.
                if (!this.inGrabLock && this.isLastFrame()) {
                    this.game.queueSound(4);
                    if (this.frameIndex == 97 || this.frameIndex == 100) {
                        if ((this.flipFlags & 1) == 0) {
                            int[] offset = this.game.vectorFor(25600, 0);
                            this.position[0] -= offset[0];
                            this.position[1] -= offset[1];
                        } else {
                            int[] offset = this.game.vectorFor(25600, 0);
                            this.position[0] += offset[0];
                            this.position[1] += offset[1];
                        }
                    }

                    this.setAction(0);
                    this.idle();
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[2] = this.disabled ? -40960 : 0;
                    return;
                }

                // A caught lunge ends with the lock cleared. Frames other than 97 and 100 stay
                // glued to the opponent instead of stepping back.
                if (this.inGrabLock && this.isLastFrame()) {
                    this.game.queueSound(4);
                    if (this.frameIndex != 97 && this.frameIndex != 100) {
                        this.position[0] = this.opponent.position[0] + 1;
                        this.position[1] = this.opponent.position[1] - 1;
                    } else {
                        if ((this.flipFlags & 1) == 0) {
                            int[] offset = this.game.vectorFor(25600, 0);
                            this.position[0] -= offset[0];
                            this.position[1] -= offset[1];
                        } else {
                            int[] offset = this.game.vectorFor(25600, 0);
                            this.position[0] += offset[0];
                            this.position[1] += offset[1];
                        }
                    }

                    this.setAction(0);
                    this.idle();
                    this.inGrabLock = false;
                    this.opponent.clearVelocity();
                    this.clearVelocity();
                    this.position[2] = this.disabled ? -40960 : 0;
                    return;
                }

                // While locked past step 9, this wrestler is glued to the opponent every tick.
                if (this.inGrabLock && this.frameStep > 9) {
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
                if (this.game.grabAvailable && this.game.grabWindow && this.animIndex != 0 && this.game.grabHeld
                        && this.game.distance(this.position, this.opponent.position) <= 40960) {
                    this.setAction(126);
                    this.opponent.setAction(125);
                    this.game.grabHeld = false;
                }

                // A walker whose position matches prevPosition on both axes is stopped through
                // idle.
                if (this.prevPosition[0] == this.position[0] && this.prevPosition[1] == this.position[1]) {
                    this.idle();
                    return;
                }
                break;
            case 14:
                // While disabled, position is clamped and the zone updated on every tick of the
                // knockdown.
                if (this.disabled) {
                    this.clampToArena();
                    this.updateZone();
                }

                if (this.type == 1) {
                    // Escapes 105 and 106 need attackType 1, 3 or 4 and a frame outside 80 to 84.
                    // With attackType 4 they also depend on the signs of the position axes.
                    if (this.game.wasPressed(16388) && this.frameIndex != 81 && this.frameIndex != 80 && this.frameIndex != 82 && this.frameIndex != 83 && this.frameIndex != 84 && (this.attackType == 1 || this.attackType == 3 || this.attackType == 4) && (this.attackType != 4 || this.position[0] >= 0 || this.position[1] <= 0)) {
                        this.setAction(105);
                    } else if (this.game.wasPressed(131328) && this.frameIndex != 81 && this.frameIndex != 80 && this.frameIndex != 82 && this.frameIndex != 83 && this.frameIndex != 84 && (this.attackType == 1 || this.attackType == 3 || this.attackType == 4) && (this.attackType != 4 || this.position[0] <= 0 || this.position[1] >= 0)) {
                        this.setAction(106);
                    } else if ((this.frameIndex == 81 || this.frameIndex == 80) && this.isLastFrame()) {
                        this.game.flushInput();
                        this.game.lastMove = 0;
                        accumTime = System.currentTimeMillis();
                        this.setAction(0);
                    } else if ((this.game.hasInput(262176) || comboCount < 0) && this.frameIndex != 81 && this.frameIndex != 80) {
                        if (comboCount >= 0) {
                            comboCount -= 7;
                        } else if ((comboCount < 0 || this.finished) && this.frameIndex != 84) {
                            comboCount = 0;
                            if (soundMuted) {
                                this.setAnimation(81, false);
                            } else {
                                this.setAnimation(80, false);
                            }

                            this.finished = false;
                        }
                    }
                }

                // Last-frame chaining of down animations: 88 goes to 82 with a flip; 19 to 82 with
                // a 15360 diagonal step; 82 to 74; 83 and 84 to 75; 86 to 80. Frames 18, 20 and 21
                // go to 82 after a 20480 step away from the opponent on screen.
                if (this.isLastFrame()) {
                    if (this.frameIndex == 88) {
                        this.setAnimation(82, false);
                        if ((this.flipFlags & 1) == 0) {
                            this.flipFlags |= 1;
                            return;
                        }
                        this.flipFlags &= ~1;
                        return;
                    }
                    if (this.frameIndex == 19) {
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
                    if (this.frameIndex != 18 && this.frameIndex != 20 && this.frameIndex != 21) {
                        if (this.frameIndex == 82) {
                            this.setAnimation(74, true);
                            return;
                        }
                        if (this.frameIndex != 83 && this.frameIndex != 84) {
                            if (this.frameIndex == 86) {
                                this.setAnimation(80, false);
                                // Here vectorFor takes 75 in screen units, and the result is
                                // shifted left by 10 into position units.
                                int[] offset = this.game.vectorFor(75, 0);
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
                        int[] offset = this.game.vectorFor(20480, 0);
                        this.position[0] -= offset[0];
                        this.position[1] -= offset[1];
                    } else {
                        int[] offset = this.game.vectorFor(20480, 0);
                        this.position[0] += offset[0];
                        this.position[1] += offset[1];
                    }

                    // Of the three, only frame 21 also toggles the flip bit.
                    if (this.frameIndex == 21) {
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
                // Once the game reports the sequence finished, the outcome depends on
                // game.current.atCorner: 86 at a corner, otherwise the 98 and 99 break-apart.
                // sequenceFailed is set either way.
                if (this.game.isSequenceDone()) {
                    if (this.game.current.atCorner) {
                        this.setAction(86);
                    } else {
                        this.opponent.setAction(99);
                        this.setAction(98);
                    }

                    this.game.sequenceFailed = true;
                }

                // Each direction has two masks that map to the same index 0 to 4. Any other mask,
                // including none, gives -1 and clears dirPressed.
                switch (this.game.pressMask) {
                    case 4:
                    case 16384:
                        this.game.lastPress = 0;
                        this.game.dirPressed = true;
                        break;
                    case 16:
                    case 32768:
                        this.game.lastPress = 1;
                        this.game.dirPressed = true;
                        break;
                    case 32:
                    case 262144:
                        this.game.lastPress = 2;
                        this.game.dirPressed = true;
                        break;
                    case 64:
                    case 65536:
                        this.game.lastPress = 3;
                        this.game.dirPressed = true;
                        break;
                    case 256:
                    case 131072:
                        this.game.lastPress = 4;
                        this.game.dirPressed = true;
                        break;
                    default:
                        this.game.lastPress = -1;
                        this.game.dirPressed = false;
                        break;
                }

                // The step is compared before it is incremented. Completion therefore happens on
                // the press that matches sequence[sequenceLength], so sequence needs
                // sequenceLength + 1 entries.
                if (this.game.lastPress == this.game.sequence[this.game.sequenceStep] && this.game.sequenceActive) {
                    this.game.sequenceHit = true;
                    if (this.game.sequenceStep >= this.game.sequenceLength) {
                        this.game.sequenceDone = true;
                        if (this.game.current.atCorner) {
                            this.game.lastPress = -1;
                            this.opponent.setAction(99);
                            this.setAction(98);
                        } else {
                            this.setAction(86);
                        }

                        this.game.resetSequence();
                        return;
                    }
                    ++this.game.sequenceStep;
                    return;
                }

                // Only a wrong direction ends the sequence early; a tick without a direction press
                // does nothing.
                if (this.game.sequenceActive && this.game.dirPressed && this.game.lastPress != -1 && this.game.lastPress != this.game.sequence[this.game.sequenceStep]) {
                    this.game.sequenceFailed = true;
                    if (this.game.current.atCorner) {
                        this.setAction(86);
                    } else {
                        this.game.lastPress = -1;
                        this.opponent.setAction(99);
                        this.setAction(98);
                    }

                    this.game.resetSequence();
                    return;
                }
                break;
            case 19:
                // The strike lands on the first tick of frame step 2 unless the opponent is in 87
                // or 88.
                if (this.frameStep == 2 && this.tickCount == 0 && this.opponent.action != 88 && this.opponent.action != 87) {
                    this.game.playMove(19);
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
                        int[] offset = this.game.vectorFor(push[0], -push[1]);
                        this.position[0] -= offset[0];
                        this.position[1] -= offset[1];
                    } else {
                        int[] offset = this.game.vectorFor(push[0], push[1]);
                        this.position[0] += offset[0];
                        this.position[1] += offset[1];
                    }

                    // A positive animEndTime means a stun is already running, so this hit ends it.
                    // Otherwise action 120 starts a timed stun whose length comes from animFrames,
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
                    this.animEndTime = System.currentTimeMillis() + animFrames[healthBand(this.health)][frameTable[1][25] - 1];
                    return;
                }
                break;
            case 27:
            case 28:
            case 31:
            case 53:
            case 83:
                if (this.isLastFrame()) {
                    // ammo always resets here. Frame 88 turns the ending into a knockdown (action
                    // 14) with the facing flipped and, for type 2, a three-tick cooldown.
                    this.ammo = 0;
                    if (this.frameIndex == 88) {
                        this.game.playMove(23);
                        this.setAction(14);
                        if (this.health > 60) {
                            comboCount = 30;
                            this.setAnimation(75, true);
                        } else if (this.health > 20) {
                            comboCount = 30;
                            this.setAnimation(83, false);
                        } else {
                            comboCount = 60;
                            this.setAnimation(83, false);
                        }

                        this.flipFlags ^= 1;
                        if (this.type == 2) {
                            this.nextState = 21;
                            cooldownTicks = 3;
                        }
                        return;
                    }
                    this.setAction(0);
                    if (!this.disabled && this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            case 29:
                if (this.type == 1 && this.game.hasInput(262176)) {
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
                    // Against a disabled opponent the dash is cancelled and nextState becomes 10.
                    if (this.opponent.disabled) {
                        this.clearVelocity();
                        this.setAction(0);
                        this.nextState = 10;
                        return;
                    }
                    if (this.type == 2) {
                        this.clearVelocity();
                        // With the grab window open, type 2 dashes at 1.5 times baseSpeed (4096
                        // gives 6144) and sets grabHeld so case 13 can catch.
                        if (this.game.grabAvailable && this.game.grabWindow && this.animIndex != 0) {
                            int[] direction = new int[3];
                            this.game.subtractInto(this.opponent.position, this.position, direction);
                            this.moveDirection = this.directionOf(direction[0], direction[1]);
                            this.game.normalize(direction);
                            this.game.scaleInto(this.baseSpeed * 3 / 2, direction);
                            this.velocity[2] = 0;
                            this.velocity[1] = direction[1];
                            this.velocity[0] = direction[0];
                            this.canCollide = true;
                            this.game.grabHeld = true;
                            this.setAction(13);
                            return;
                        }
                        this.canMove2 = true;
                        this.nextState = 12;
                        // Without a dash, currentTarget is 7 when the first draw is under 50, 5
                        // when a second draw is, and 4 otherwise. Both draws need
                        // opponent.hasTarget, so without it the target is always 4.
                        if (this.game.randomBelow(100) < 50 && this.opponent.hasTarget) {
                            this.currentTarget = 7;
                        } else if (this.game.randomBelow(100) < 50 && this.opponent.hasTarget) {
                            this.currentTarget = 5;
                        } else {
                            this.currentTarget = 4;
                        }

                        this.attackWindow = 200;
                        return;
                    }
                    int[] direction = new int[3];
                    this.game.subtractInto(this.opponent.position, this.position, direction);
                    this.moveDirection = this.directionOf(direction[0], direction[1]);
                    this.game.normalize(direction);
                    // Type 1 dashes at twice baseSpeed (4096 gives 8192). Here an open grab window
                    // only raises grabHeld and does not change the dash.
                    this.game.scaleInto(this.baseSpeed << 1, direction);
                    this.velocity[2] = 0;
                    this.velocity[1] = direction[1];
                    this.velocity[0] = direction[0];
                    if (this.game.grabAvailable && this.game.grabWindow && this.animIndex != 0) {
                        this.game.grabHeld = true;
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
                this.position[0] += (int) (this.game.trig(135) * 3072L >> 10);
                this.position[1] += (int) (this.game.trig(-45) * 3072L >> 10);
                return;
            case 38:
                if (this.isLastFrame()) {
                    this.setAction(14);
                    return;
                }
                this.position[0] += (int) (this.game.trig(315) * 3072L >> 10);
                this.position[1] += (int) (this.game.trig(-225) * 3072L >> 10);
                return;
            case 39:
                return;
            case 41:
                // After frame step 3, buffered input is consumed one mask per tick in this
                // priority order. Frames 52 and 56 flush all input instead.
                if (this.frameStep > 3 && this.frameIndex != 52 && this.frameIndex != 56) {
                    if (this.game.hasInput(262176)) {
                        this.game.consumeInput(262176);
                    } else if (this.game.hasInput(8) && this.facingSide == 1) {
                        this.game.consumeInput(8);
                    } else if (this.game.hasInput(2) && this.facingSide == 0) {
                        this.game.consumeInput(2);
                    } else if (this.game.hasInput(512) && this.facingSide == 1) {
                        this.game.consumeInput(512);
                    } else if (this.game.hasInput(128) && this.facingSide == 0) {
                        this.game.consumeInput(128);
                    }
                }

                if (this.frameIndex == 52 || this.frameIndex == 56) {
                    this.game.flushInput();
                    this.game.lastMove = 0;
                }

                // Type 2 counters when the mask for its facing side is pressed and the opponent is
                // not in 97, 120, 48 or 14. The opponent goes to 89, and this wrestler switches to
                // 81 by direct assignment rather than through setAction.
                if (this.type == 2 && (this.facingSide == 1 && this.game.wasPressed(65600) || this.facingSide == 0 && this.game.wasPressed(32784))
                        && this.opponent.action != 97 && this.opponent.action != 120 && this.opponent.action != 48 && this.opponent.action != 14) {
                    this.opponent.setAction(89);
                    this.opponent.clearVelocity();
                    this.action = 81;
                }

                // Hits land only within 51200, against an opponent that is not striking, not in 89
                // and not in 87 or 88.
                if (this.opponent.action != 87 && this.opponent.action != 88 && !this.opponent.isStrikeAction() && distanceApart <= 51200 && this.opponent.action != 89) {
                    switch (this.frameIndex) {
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
                                this.opponent.applyDamage(sizeTable[this.animIndex][5]);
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
                                this.opponent.applyDamage(sizeTable[this.animIndex][5]);
                                this.counters[4]++;
                                break;
                            }
                            if (this.frameStep > 6) {
                                this.clearVelocity();
                            }
                            break;
                        case 50:
                            if (this.frameStep == 4 && this.tickCount == 0) {
                                // With ammo 2, type 1 raises holdRequested on the first hit of a
                                // pair; the second hit frame, 52 or 56, clears it.
                                if (this.type == 1 && this.ammo == 2) {
                                    this.game.holdRequested = true;
                                }
                                this.opponent.setAction(48);
                                if (this.opponent.action == 89) {
                                    this.game.playMove(18);
                                    break;
                                }
                                this.game.playMove(19);
                                this.opponent.applyDamage(sizeTable[this.animIndex][0]);
                            }
                            break;
                        case 52:
                            if (this.frameStep == 7 && this.tickCount == 0) {
                                this.game.playMove(19);
                                this.game.holdRequested = false;
                                // With a pending combo, type 1 queues a special on a draw under 50
                                // and a throw otherwise.
                                if (this.pendingCombo != -1 && this.type == 1) {
                                    if (this.game.randomBelow(100) < 50) {
                                        this.game.queueSpecial = true;
                                    } else {
                                        this.game.queueThrow = true;
                                    }
                                }
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][0]);
                            }
                            break;
                        case 54:
                            if (this.frameStep == 3 && this.tickCount == 0) {
                                if (this.type == 1 && this.ammo == 2) {
                                    this.game.holdRequested = true;
                                }
                                this.opponent.setAction(48);
                                if (this.opponent.action == 89) {
                                    this.game.playMove(18);
                                    break;
                                }
                                this.game.playMove(20);
                                this.opponent.applyDamage(sizeTable[this.animIndex][1]);
                            }
                            break;
                        case 56:
                            if (this.frameStep == 5 && this.tickCount == 0) {
                                this.game.playMove(19);
                                this.game.holdRequested = false;
                                if (this.pendingCombo != -1 && this.type == 1) {
                                    if (this.game.randomBelow(100) < 50) {
                                        this.game.queueSpecial = true;
                                    } else {
                                        this.game.queueThrow = true;
                                    }
                                }
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][0]);
                            }
                            break;
                        case 256:
                            // Frame 256 decrements the target slot's stock, never below 0. Every
                            // hit that finds it at 0 applies state 7 again.
                            if (this.frameStep == 3 && this.tickCount == 0 && distanceApart <= 51200) {
                                this.game.playMove(19);
                                this.opponent.collisions++;
                                if (this.game.stocks[this.targetIndex2] > 0) {
                                    this.game.stocks[this.targetIndex2]--;
                                }
                                if (this.game.stocks[this.targetIndex2] == 0) {
                                    this.applyStateToTarget(7);
                                }
                                this.opponent.clearVelocity();
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][2]);
                                this.counters[0]++;
                                if (this.active && this.game.slots[this.targetIndex2].hitLevel == 1) {
                                    this.applyStateToTarget(16);
                                }
                                break;
                            }
                            if (this.frameStep > 4) {
                                this.clearVelocity();
                            }
                            break;
                        default:
                            if (this.type == 2 && (this.facingSide == 1 && this.game.wasPressed(65600) || this.facingSide == 0 && this.game.wasPressed(32784))) {
                                this.opponent.setAction(89);
                                this.opponent.clearVelocity();
                            }
                            break;
                    }
                } else if ((this.frameIndex == 12 || this.frameIndex == 14 || this.frameIndex == 13) && this.frameStep == 3) {
                    this.action = 81;
                }

                if (this.isLastFrame()) {
                    this.setAction(0);
                    this.clearVelocity();
                    if (this.type == 2) {
                        this.nextState = 10;
                        // Type 2 recovers for 10 + 2 × speedLevel ticks, so speedLevel 3 gives 16.
                        // beginRecovery only starts while still within 51200.
                        this.recoveryTime = 10 + (this.game.speedLevel << 1);
                        if (distanceApart <= 51200) {
                            this.beginRecovery();
                        }
                    }
                }

                // checkSpecialReady runs on every tick of 41, whether or not a hit landed.
                this.checkSpecialReady();
                return;
            case 45:
                // The wrestler lands once z reaches the ground height for its disabled state. It
                // takes damage from column 2 of the opponent's animIndex row, and flagE toggles.
                if (this.position[2] <= (this.disabled ? -40960 : 0)) {
                    if (this.type == 2) {
                        this.nextState = 21;
                    }

                    this.applyDamage(sizeTable[this.opponent.animIndex][2]);
                    this.setAction(14);
                    this.position[2] = this.disabled ? -40960 : 0;
                    this.flagE = !this.flagE;
                }
            case 61:
                // recoverTimer counts down one per tick. At 0 or below it is reset to 0 and the
                // wrestler returns to action 0.
                if (this.recoverTimer > 0) {
                    this.recoverTimer--;
                    return;
                }
                if (this.recoverTimer <= 0) {
                    this.recoverTimer = 0;
                    this.setAction(0);
                    return;
                }
                break;
            case 46:
                if (this.isLastFrame()) {
                    this.setAction(14);
                    if (this.type == 2) {
                        this.nextState = 21;
                        cooldownTicks = 3;
                        return;
                    }
                }
                break;
            case 48:
                if ((this.frameIndex == 88 || this.frameIndex == 20 || this.frameIndex == 21 || this.frameIndex == 18) && this.frameStep == 4) {
                    this.game.playMove(23);
                }

                if (this.isLastFrame()) {
                    // Frames other than the knockdown ones wait in action 120 until animEndTime
                    // has passed, then return to 0. Knockdown frames go to 14 with comboCount 30
                    // above 20 health, else 60.
                    if (this.frameIndex != 88 && this.frameIndex != 20 && this.frameIndex != 21 && this.frameIndex != 18 && this.frameIndex != 19) {
                        if (System.currentTimeMillis() > this.animEndTime) {
                            this.setAction(0);
                            if (this.type == 2) {
                                this.idle();
                                return;
                            }
                            accumTime = System.currentTimeMillis();
                            return;
                        }
                        this.setAction(120);
                        return;
                    }
                    if (this.health > 20) {
                        comboCount = 30;
                    } else {
                        comboCount = 60;
                    }
                    cooldownTicks = 3;
                    this.setAction(14);
                    this.game.queueSound(4);
                    return;
                }
                break;
            case 54:
                this.clearVelocity();
                this.opponent.clearVelocity();
                // introTicks counts ten ticks. At 10 the match setup runs once and the count moves
                // to 11, so setup never repeats.
                if (this.game.introTicks < 10) {
                    ++this.game.introTicks;
                    return;
                }
                if (this.game.introTicks == 10) {
                    ++this.game.introTicks;
                    this.game.resetMatch();
                    this.game.roundStart = System.currentTimeMillis();
                    this.game.startFight();
                    this.game.fightFrozen = true;
                }

                if (this.frameIndex == 80 && !this.isLastFrame()) {
                    this.game.fightFrozen = false;
                    return;
                }
                if (this.frameIndex == 80 && this.isLastFrame()) {
                    this.game.fightFrozen = false;
                    this.setAction(0);
                    if (this.type == 2) {
                        this.nextState = 19;
                    }
                } else if ((this.frameIndex == 108 || this.frameIndex == 111) && this.isLastFrame()) {
                    this.setAnimation(114, true);
                }

                if (this.type == 1) {
                    if (this.game.hasInput(1)) {
                        this.game.stamina += 5;
                        if (this.game.stamina > this.game.maxStamina) {
                            this.game.stamina = this.game.maxStamina;
                        }
                    }

                    if (this.game.checkKnockout()) {
                        this.game.fightFrozen = false;
                        this.setAction(75);
                        this.opponent.setAction(76);
                        return;
                    }
                    // Stamina at or below 0 ends the hold only once 1000 ms have passed since
                    // roundStart.
                    if (this.game.stamina <= 0) {
                        if (System.currentTimeMillis() - this.game.roundStart >= 1000L) {
                            this.opponent.setAction(94);
                            this.setAction(93);
                            this.game.fightFrozen = false;
                            return;
                        }
                        break;
                    }
                    // Once the opponent is below 20480 and 3000 ms have passed, stamina drains 5
                    // per tick until depleted.
                    if (!this.game.staminaDepleted && this.game.staminaRegen && this.opponent.health < 20480
                            && System.currentTimeMillis() - this.game.roundStart >= 3000L) {
                        this.game.stamina -= 5;
                        if (this.game.stamina <= 0) {
                            this.game.staminaDepleted = true;
                            return;
                        }
                        break;
                    }
                    // Otherwise the drain scales with opponent health: 51200 / 10 = 5120, and >>
                    // 10 gives 5 per tick. At 10240 or below it is 1.
                    this.game.stamina -= this.opponent.health > 10240 ? this.opponent.health / 10 >> 10 : 1;
                    return;
                }
                break;
            case 55:
                // This case never advances introTicks; it waits for case 54 to do so.
                if (this.game.introTicks < 10) {
                    return;
                }

                if (this.game.introTicks == 10 && this.type == 1) {
                    this.game.startRound();
                }

                if ((this.frameIndex == 109 || this.frameIndex == 112) && this.isLastFrame()) {
                    this.setAnimation(115, true);
                }

                if (this.type == 1) {
                    if (this.game.isFallen()) {
                        this.setAction(76);
                        this.opponent.setAction(75);
                        return;
                    }
                    // A pin that reaches pinLimit hands the struggle back. Stamina is set to half
                    // of maxStamina and pinCount to -1.
                    if (this.game.isPinned() && this.game.pinCount >= this.game.pinLimit) {
                        this.game.stamina = this.game.maxStamina >> 1;
                        this.game.pinCount = -1;
                        this.opponent.nextState = 20;
                        this.opponent.setAction(93);
                        this.setAction(94);
                        this.game.roundOver = false;
                        this.game.fightFrozen = false;
                        return;
                    }
                    // Input adds 5 stamina, capped at maxStamina.
                    if (this.game.hasInput(262176)) {
                        if (this.game.stamina < this.game.maxStamina) {
                            this.game.stamina += 5;
                        }

                        if (this.game.stamina > this.game.maxStamina) {
                            this.game.stamina = this.game.maxStamina;
                            return;
                        }
                        break;
                    }

                    if (this.game.breakHold) {
                        this.setAction(76);
                        this.opponent.setAction(75);
                        return;
                    }

                    // Stamina drains only while not pinned.
                    if (this.game.stamina > 0 && !this.game.isPinned()) {
                        this.game.stamina -= this.staminaDrain();
                        return;
                    }
                }
                break;
            case 71:
                this.setAction(14);
                return;
            case 72:
                if (this.frameStep == 9 && this.tickCount == 0) {
                    this.game.playMove(24);
                }
                if (this.isLastFrame()) {
                    this.position[2] = this.disabled ? -40960 : 0;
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
                        this.canMove = true;
                        this.idleFrames = 0;
                    }
                    this.clampToArena();
                    return;
                }
                break;
            case 74:
                if (this.frameIndex == 105 && this.isLastFrame()) {
                    this.setAction(75);
                    return;
                }
                break;
            case 75:
                this.game.clearPending();
                return;
            case 76:
                this.game.clearPending();
                this.clearVelocity();
                return;
            case 79:
                // Frame 64 holds until its last frame. Type 2 then sets nextState 25 only on a
                // draw above 70.
                if (this.frameIndex == 64 && !this.isLastFrame()) {
                    return;
                }

                if (this.type == 2) {
                    if (this.game.randomBelow(100) > 70) {
                        this.nextState = 25;
                    }
                    return;
                }
                break;
            case 81:
                // Same hit table as case 41, but any hit returns to 41 by direct assignment. Frame
                // 256 here uses column 5 and does not recheck distance.
                if (!this.opponent.isStrikeAction() && distanceApart <= 51200 && this.opponent.action != 89 && this.opponent.action != 87 && this.opponent.action != 88) {
                    switch (this.frameIndex) {
                        case 12:
                        case 13:
                        case 14:
                            if (this.frameStep == 3 && this.tickCount == 0 && ((this.moveDirection == 6 || this.moveDirection == 5 || this.moveDirection == 2)
                                    && this.screenPos[0] < this.opponent.screenPos[0]
                                    || (this.moveDirection == 9 || this.moveDirection == 7 || this.moveDirection == 8) && this.screenPos[0] > this.opponent.screenPos[0])) {
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][5]);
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
                                this.opponent.applyDamage(sizeTable[this.animIndex][5]);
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
                                this.game.playMove(19);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][0]);
                                this.action = 41;
                            }
                            break;
                        case 52:
                            if (this.frameStep == 7 && this.tickCount == 0) {
                                this.game.playMove(19);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][0]);
                                this.action = 41;
                            }
                            break;
                        case 54:
                            if (this.frameStep == 3 && this.tickCount == 0) {
                                this.game.playMove(20);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][1]);
                                this.action = 41;
                            }
                            break;
                        case 56:
                            if (this.frameStep == 5 && this.tickCount == 0) {
                                this.game.playMove(19);
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][0]);
                                this.action = 41;
                            }
                            break;
                        case 256:
                            if (this.frameStep == 3 && this.tickCount == 0) {
                                this.game.playMove(19);
                                this.opponent.collisions++;
                                if (this.game.stocks[this.targetIndex2] > 0) {
                                    this.game.stocks[this.targetIndex2]--;
                                }
                                if (this.game.stocks[this.targetIndex2] == 0) {
                                    this.applyStateToTarget(7);
                                }
                                this.opponent.clearVelocity();
                                this.opponent.setAction(48);
                                this.opponent.applyDamage(sizeTable[this.animIndex][5]);
                                this.counters[0]++;
                                if (this.active && this.game.slots[this.targetIndex2].hitLevel == 1) {
                                    this.applyStateToTarget(16);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                if ((this.frameIndex == 16 || this.frameIndex == 15 || this.frameIndex == 17) && this.frameStep > 6) {
                    this.clearVelocity();
                }

                if (this.frameStep > 3 && this.frameIndex != 52 && this.frameIndex != 56) {
                    if (this.game.hasInput(262176)) {
                        this.game.consumeInput(262176);
                    } else if (this.game.hasInput(8) && this.facingSide == 1) {
                        this.game.consumeInput(8);
                    } else if (this.game.hasInput(2) && this.facingSide == 0) {
                        this.game.consumeInput(2);
                    } else if (this.game.hasInput(512) && this.facingSide == 1) {
                        this.game.consumeInput(512);
                    } else if (this.game.hasInput(128) && this.facingSide == 0) {
                        this.game.consumeInput(128);
                    }
                }

                if (this.frameIndex == 12 || this.frameIndex == 14 || this.frameIndex == 13) {
                    if (this.frameStep == 6) {
                        this.game.playMove(23);
                    }

                    // At step 8, frames 12 to 14 become a knockdown: a flip unless frame 13,
                    // animation 84, action 14 and a three-tick cooldown.
                    if (this.frameStep == 8) {
                        if (this.frameIndex != 13) {
                            this.flipFlags ^= 1;
                        }

                        this.setAnimation(84, false);
                        this.setAction(14);
                        this.game.queueSound(4);
                        cooldownTicks = 3;
                    }
                }

                // Frames 0 and 1 also end the move, not only the last frame.
                if (this.isLastFrame() || this.frameIndex == 0 || this.frameIndex == 1) {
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
                if (this.game.isRoundActive()) {
                    this.game.clearPending();
                    if (this.type == 2) {
                        this.opponent.setAction(75);
                        return;
                    }
                    this.game.hitResult = 1;
                    this.setAction(76);
                    return;
                }
                break;
            case 84:
                // Frames 80, 81 and 83 wait for their last frame; other frames go straight
                // through. Frame 83 chains to 80, and 80 or 81 return to action 0.
                if (this.frameIndex != 81 && this.frameIndex != 80 && this.frameIndex != 83 || this.isLastFrame()) {
                    if (this.frameIndex == 83 && this.isLastFrame()) {
                        this.setAnimation(80, false);
                    } else if ((this.frameIndex == 81 || this.frameIndex == 80) && this.isLastFrame()) {
                        this.setAction(0);
                        if (this.type == 2) {
                            this.idle();
                            this.decideTactic();
                        }
                    }

                    if (!this.isLastFrame()) {
                        // Layout of a move row, starting at moveIndex[lastAction]: +0 and +1 are
                        // the attacker and receiver animations, +2 damage, +6 actionFlags, +7
                        // progress, +8 and +12 the attacker's x and y shift, +9 and +13 the
                        // receiver's x and height, +10 the trigger frame step, +11 the sound. Flag
                        // 0x1000 plays move 24 and that sound on the trigger step.
                        if ((actionFlags & 0x1000) != 0 && this.frameStep == this.game.moveData[this.game.moveIndex[lastAction] + 10] && this.tickCount == 0) {
                            this.game.playMove(24);
                            this.game.queueSound(this.game.moveData[this.game.moveIndex[lastAction] + 11]);
                        }
                        return;
                    }

                    // Flag 2 sends the wrestler back along the axis where it is farther out. A
                    // larger |x| gives x velocity ±8192 (directions 7 or 6), otherwise y (9 or 5).
                    // It enters action 61 with recoveryTime 100; case 85 repeats this block.
                    if ((actionFlags & 2) != 0) {
                        if (this.game.absOf(this.position[0]) > this.game.absOf(this.position[1])) {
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

                        this.recoveryTime = 100;
                        this.nextState = 23;
                        this.setAction(61);
                        return;
                    }

                    if (this.frameIndex == 179) {
                        this.flipFlags ^= 1;
                    }

                    // Flag 0x10 plays 80 and 0x20 plays 81; frame 197 flips first.
                    if ((actionFlags & 0x10) != 0) {
                        this.setAnimation(80, false);
                    } else if ((actionFlags & 0x20) != 0) {
                        if (this.frameIndex == 197) {
                            this.flipFlags ^= 1;
                        }

                        this.setAnimation(81, false);
                    }

                    // The shift goes through screenPos in whole screen units, so the low 10 bits
                    // of moveX and moveY are dropped. For example, 1500 >> 10 moves by 1. Position
                    // is then rebuilt from screenPos as a new array, and z is reset for the
                    // current disabled state.
                    int moveX = this.game.moveData[this.game.moveIndex[lastAction] + 8];
                    int moveY = this.game.moveData[this.game.moveIndex[lastAction] + 12];
                    if (this.facingSide == 1) {
                        // facingSide 1 shifts right on screen, otherwise left. The y shift is
                        // never mirrored.
                        this.screenPos[0] += moveX >> 10;
                    } else {
                        this.screenPos[0] -= moveX >> 10;
                    }

                    this.screenPos[1] += moveY >> 10;
                    // Disabled adds -40 screen units, matching -40960 in position units.
                    this.screenPos[1] += this.disabled ? -40 : 0;
                    this.position = this.game.vectorFor(this.screenPos[0] << 10, this.screenPos[1] << 10);
                    this.position[2] = this.disabled ? -40960 : 0;
                    // Flag 0x400 sets paused2 and ends the move at once.
                    if ((actionFlags & 0x400) != 0) {
                        paused2 = true;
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
                    // The receiver takes damage on the trigger step. lastAction 17 to 20 take a
                    // fixed 25600; other moves take column 7 of the opponent's animIndex row.
                    if (this.frameStep == this.game.moveData[this.game.moveIndex[lastAction] + 10]) {
                        if (lastAction >= 17 && lastAction <= 20) {
                            this.applyDamage(25600);
                        } else {
                            this.applyDamage(sizeTable[this.opponent.animIndex][7]);
                        }

                        this.game.playMove(23);
                    }

                    int offsetX = 0;
                    int offsetY = 0;
                    // At step 17, frames 118, 119, 122 and 123 leave layer 1: 119 and 123 go to
                    // layer 0, 118 and 122 to layer 2.
                    if ((this.frameIndex == 118 || this.frameIndex == 119) && this.frameStep == 17) {
                        Sprite.removeFromLayer(1, this);
                        if (this.frameIndex == 119) {
                            Sprite.addToLayer(0, this);
                        } else {
                            Sprite.addToLayer(2, this);
                        }
                    }

                    if ((this.frameIndex == 122 || this.frameIndex == 123) && this.frameStep == 17) {
                        Sprite.removeFromLayer(1, this);
                        if (this.frameIndex == 123) {
                            Sprite.addToLayer(0, this);
                        } else {
                            Sprite.addToLayer(2, this);
                        }
                    }

                    // For flag 0x2000 moves, the receiver claims grabResult at step 17 if it is
                    // still unclaimed.
                    if ((actionFlags & 0x2000) != 0 && this.frameStep == 17) {
                        if (grabResult == -1) {
                            grabResult = (byte) this.type;
                        }

                        this.game.tagHit(10, true);
                    }

                    // On steps 17 to 19 the receiver is pulled each tick by a third of the gap
                    // between its landing target and a rope line. Frames 119 and 123 use y =
                    // 235520 or x = -235520 (230 screen units), chosen by the flip bit. Frames 118
                    // and 122 use y = -240640 or x = 240640 (235). Example: a target 30720 past
                    // the line moves the receiver 10240.
                    if ((actionFlags & 0x2000) != 0 && this.frameStep >= 17 && this.frameStep < 20) {
                        int moveX = this.game.moveData[this.game.moveIndex[lastAction] + 9];
                        int moveHeight = this.game.moveData[this.game.moveIndex[lastAction] + 13];
                        int heightOffset = moveHeight - 40960;
                        int[] unusedOffset = {0, 0, 0};
                        int[] landing = {0, 0};
                        int[] ropePoint = {0, 0, 0};
                        if (this.facingSide == 1) {
                            landing[0] = this.screenPos[0] + (moveX >> 10);
                        } else {
                            landing[0] = this.screenPos[0] - (moveX >> 10);
                        }

                        landing[1] = this.screenPos[1] + (heightOffset >> 10);
                        int[] target = this.game.vectorFor(this.game.convertCoord(landing[0], landing[0] << 10), this.game.convertCoord(landing[1], landing[1] << 10));
                        if (this.frameIndex != 118 && this.frameIndex != 122) {
                            if (this.frameIndex == 119 || this.frameIndex == 123) {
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
                        if (this.frameStep == 19 && this.game.isHitPending()) {
                            this.claimNearbyOpponent(false);
                        }
                    }

                    return;
                }

                // Every ending first clears the input lock and the grab window.
                Sprite.hideShadow();
                this.game.redrawNeeded = true;
                this.game.inputLock = 0;
                this.game.grabWindow = false;
                // The receiver snaps onto the same rope line it was pulled toward. Subtracting
                // -40960 raises z by 40960.
                if ((actionFlags & 0x2000) != 0) {
                    this.position[2] -= -40960;
                    if (this.frameIndex != 118 && this.frameIndex != 122) {
                        if (this.frameIndex == 119 || this.frameIndex == 123) {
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

                if ((actionFlags & 2) != 0) {
                    if (this.game.absOf(this.position[0]) > this.game.absOf(this.position[1])) {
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

                    this.recoveryTime = 100;
                    this.nextState = 23;
                    this.setAction(61);
                } else {
                    if (this.health > 20) {
                        comboCount = 30;
                    } else {
                        comboCount = 60;
                    }

                    // Flag 0x10000 plays 84, 0x40 plays 83 and 0x80 plays 82. soundMuted ends true
                    // only after 82, and case 14 reads it to choose the rise animation.
                    if ((actionFlags & 0x10000) != 0) {
                        this.setAnimation(84, false);
                        soundMuted = false;
                    } else if ((actionFlags & 0x40) != 0) {
                        this.setAnimation(83, false);
                        soundMuted = false;
                    } else if ((actionFlags & 0x80) != 0) {
                        this.setAnimation(82, false);
                        soundMuted = true;
                    }

                    if ((actionFlags & 0x200) != 0) {
                        this.flipFlags ^= 1;
                    }

                    // Flag 0x2000 leaves the receiver disabled at z = -40960.
                    if ((actionFlags & 0x2000) != 0) {
                        this.disabled = true;
                        this.position[2] = -40960;
                    }

                    // Flag 0x800 ends in action 0 with no shift. Otherwise the receiver goes down
                    // into 14, shifted first unless flag 0x2000 is set.
                    if ((actionFlags & 0x800) != 0) {
                        this.setAction(0);
                    } else {
                        int moveX = this.game.moveData[this.game.moveIndex[lastAction] + 9];
                        int moveY = this.game.moveData[this.game.moveIndex[lastAction] + 13];
                        if ((actionFlags & 0x2000) == 0) {
                            if (this.facingSide == 1) {
                                this.screenPos[0] += moveX >> 10;
                            } else {
                                this.screenPos[0] -= moveX >> 10;
                            }

                            this.screenPos[1] += moveY >> 10;
                            this.screenPos[1] += this.disabled ? -40 : 0;
                            this.position = this.game.vectorFor(this.game.convertCoord(this.screenPos[0], this.screenPos[0] << 10), this.game.convertCoord(this.screenPos[1], this.screenPos[1] << 10));
                            this.position[2] = this.disabled ? -40960 : 0;
                            // A receiver that is not disabled is clamped to ±143360 (140 screen
                            // units) per axis, keeping its sign.
                            if (!this.disabled && this.game.absOf(this.position[0]) > 143360) {
                                this.position[0] = 143360 * this.game.sign(this.position[0]);
                            }

                            if (!this.disabled && this.game.absOf(this.position[1]) > 143360) {
                                this.position[1] = 143360 * this.game.sign(this.position[1]);
                            }
                        }

                        this.setAction(14);
                        if (this.disabled) {
                            this.clampToArena();
                            this.updateZone();
                        }
                    }
                }

                // setFlag(16, false) runs on every ending.
                this.game.setFlag(16, false);
                return;
            case 86:
                return;
            case 87:
                if (this.isLastFrame()) {
                    if (this.game.pendingHit) {
                        // The claim is taken when grabResult is unclaimed, or when the opponent is
                        // not disabled.
                        if (grabResult == -1 || !this.opponent.disabled) {
                            grabResult = (byte) this.type;
                        }

                        this.game.tagHit(10, true);
                    }

                    this.clearVelocity();
                    this.disabled = true;
                    Sprite.removeFromLayer(1, this);
                    if (this.position[0] < this.position[1]) {
                        this.faceLeft = true;
                        Sprite.addToLayer(0, this);
                    } else {
                        this.faceLeft = false;
                        Sprite.addToLayer(2, this);
                    }

                    // The wrestler releases its grab before the combo and guard reset.
                    if (this.grabTarget != -1) {
                        this.game.releaseGrab(this.grabTarget);
                    }

                    this.game.comboStep = 0;
                    this.game.guardLevel = 0;
                    this.setAction(0);
                    this.position[2] = this.disabled ? -40960 : 0;
                    this.clampToArena();
                    this.settleTicks = 3;
                    this.position[0] += this.stepVelocity[0];
                    this.position[1] += this.stepVelocity[1];
                    return;
                }
                break;
            case 88:
                if (this.isLastFrame()) {
                    this.clearVelocity();
                    // disabled is cleared before z is computed, so z always ends at 0 here.
                    this.disabled = false;
                    this.game.comboStep = 0;
                    this.game.guardLevel = 0;
                    this.position[0] += this.stepVelocity[0];
                    this.position[1] += this.stepVelocity[1];
                    this.position[2] = this.disabled ? -40960 : 0;
                    this.setAction(0);
                    this.clampToArena();
                    this.settleTicks = 3;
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
                if (this.opponent.frameIndex != 12 && this.opponent.frameIndex != 13 && this.opponent.frameIndex != 14 || this.opponent.frameStep != 5) {
                    if (this.opponent.frameIndex != 16 && this.opponent.frameIndex != 17 && this.opponent.frameIndex != 15 || this.opponent.frameStep != 2) {
                        if (distanceApart < 51200
                                && (this.opponent.frameIndex == 52 && this.opponent.frameStep >= 7 || this.opponent.frameIndex == 56 && this.opponent.frameStep >= 5)) {
                            if (this.frameIndex != 59) {
                                this.setAnimation(59, false);
                                this.game.playMove(18);
                            }

                            int[] direction = new int[3];
                            this.game.subtractInto(this.position, this.opponent.position, direction);
                            this.game.normalize(direction);
                            this.game.scaleInto(1024, direction);
                            this.game.addInto(this.position, direction, this.position);
                        } else if (this.opponent.frameIndex != 34 && this.opponent.frameIndex != 36 && this.opponent.frameIndex != 38 || this.opponent.frameStep != 2) {
                            if (distanceApart < 51200 && (this.opponent.frameIndex == 50 || this.opponent.frameIndex == 54) && this.opponent.frameStep >= 2) {
                                if (this.frameIndex != 58) {
                                    this.setAnimation(58, false);
                                    this.game.playMove(18);
                                }

                                int[] direction = new int[3];
                                this.game.subtractInto(this.position, this.opponent.position, direction);
                                this.game.normalize(direction);
                                this.game.scaleInto(1024, direction);
                                this.game.addInto(this.position, direction, this.position);
                            } else if (distanceApart < 51200 && this.opponent.frameIndex == 256 && this.opponent.frameStep >= 1) {
                                if (this.frameIndex != 58) {
                                    this.setAnimation(58, false);
                                    this.game.playMove(18);
                                }

                                int[] direction = new int[3];
                                this.game.subtractInto(this.position, this.opponent.position, direction);
                                this.game.normalize(direction);
                                this.game.scaleInto(1024, direction);
                                this.game.addInto(this.position, direction, this.position);
                            }
                        } else {
                            if (this.frameIndex != 59) {
                                this.setAnimation(59, false);
                                this.game.playMove(18);
                            }

                            int[] direction = new int[3];
                            this.game.subtractInto(this.position, this.opponent.position, direction);
                            this.game.normalize(direction);
                            this.game.scaleInto(1024, direction);
                            this.game.addInto(this.position, direction, this.position);
                        }
                    } else {
                        if (this.frameIndex != 59) {
                            this.setAnimation(59, false);
                            this.game.playMove(18);
                        }

                        int[] direction = new int[3];
                        this.game.subtractInto(this.position, this.opponent.position, direction);
                        this.game.normalize(direction);
                        this.game.scaleInto(1024, direction);
                        this.game.addInto(this.position, direction, this.position);
                    }
                } else {
                    if (this.frameIndex != 59) {
                        this.setAnimation(59, false);
                        this.game.playMove(18);
                    }

                    int[] direction = new int[3];
                    this.game.subtractInto(this.position, this.opponent.position, direction);
                    this.game.normalize(direction);
                    this.game.scaleInto(1024, direction);
                    this.game.addInto(this.position, direction, this.position);
                }

                // Block animations 58 and 59 settle into 67.
                if (this.frameIndex == 58 && this.isLastFrame()) {
                    this.setAnimation(67, true);
                }

                if (this.frameIndex == 59 && this.isLastFrame()) {
                    this.setAnimation(67, true);
                }

                // Type 1 keeps blocking only while the mask for its facing side's back direction
                // is pressed.
                if (this.type == 1 && (this.facingSide != 1 || !this.game.wasPressed(32784)) && (this.facingSide != 0 || !this.game.wasPressed(65600))) {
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
                if (this.isLastFrame() && this.frameIndex != 81) {
                    this.position[0] = this.opponent.position[0];
                    this.position[1] = this.opponent.position[1];
                    if ((this.flipFlags & 1) != 0) {
                        int[] offset = this.game.vectorFor(36864, -10240);
                        this.position[0] -= offset[0];
                        this.position[1] -= offset[1];
                    } else {
                        int[] offset = this.game.vectorFor(36864, 10240);
                        this.position[0] += offset[0];
                        this.position[1] += offset[1];
                    }

                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                    }

                    this.screenPos = this.game.screenOf(this.position);
                    return;
                }
                // Frame 259 decrements the stock the same way frame 256 does.
                if (this.frameStep == 4 && this.tickCount == 0 && this.frameIndex == 259) {
                    if (this.game.stocks[this.targetIndex2] > 0) {
                        this.game.stocks[this.targetIndex2]--;
                    }

                    if (this.game.stocks[this.targetIndex2] == 0) {
                        this.applyStateToTarget(7);
                        return;
                    }
                }
                break;
            case 91:
                // A hit from an active opponent lands at step 1 using column 5; otherwise it lands
                // at step 5 using column 3.
                if (this.opponent.active && this.frameStep == 1 && this.tickCount == 0) {
                    if (this.game.slots[this.opponent.targetIndex2].hitLevel == 1) {
                        this.opponent.applyStateToTarget(16);
                    }

                    this.game.playMove(19);
                    this.applyDamage(sizeTable[this.opponent.animIndex][5]);
                } else if (!this.opponent.active && this.frameStep == 5 && this.tickCount == 0) {
                    this.game.playMove(19);
                    this.applyDamage(sizeTable[this.opponent.animIndex][3]);
                }

                if (this.isLastFrame()) {
                    if (this.frameIndex != 69 && this.frameIndex != 260) {
                        this.setAnimation(75, true);
                    } else {
                        this.setAnimation(74, true);
                    }

                    this.setAction(14);
                    if (this.type == 2) {
                        this.nextState = 21;
                        cooldownTicks = 3;
                        return;
                    }
                }
                break;
            case 92:
                // From step 3 in the firing line, type 1 with game.current.damage of at least
                // 51200 while inside the arena starts the sequence (action 18) and resets that
                // damage.
                if (this.frameStep >= 3 && this.isInFiringLine()) {
                    if (this.type == 1 && this.game.current.damage >= 51200 && !this.isOutsideArena()) {
                        this.setAction(18);
                        this.opponent.setAction(56);
                        this.game.current.damage = this.game.setDamage(0, 0L);
                        return;
                    }
                    // A wrestler that is not disabled, against an opponent not in 97 or 120, goes
                    // to the struggle (action 2) and resets grabCount.
                    if (!this.disabled && this.opponent.action != 97 && this.opponent.action != 120) {
                        this.setAction(2);
                        grabCount = 0;
                        this.game.playMove(17);
                        return;
                    }
                    // Otherwise a grapple starts. grabCount only counts grapples not started
                    // against 97, 89 or 120.
                    this.setAction(1);
                    this.opponent.setAction(56);
                    this.clearVelocity();
                    this.opponent.clearVelocity();
                    this.opponent.nextState = 20;
                    if (this.opponent.action != 97 && this.opponent.action != 89 && this.opponent.action != 120) {
                        grabCount++;
                    }

                    this.chooseGrapple();
                    // chooseGrapple runs first because bonusTable is indexed by gridRow right
                    // after.
                    this.setAnimation(bonusTable[gridRow][0], false);
                    this.opponent.setAnimation(bonusTable[gridRow][1], false);
                    // Both positions are saved into stepVelocity, and the timeout in tickState
                    // restores them from there. The opponent is then moved onto this wrestler. The
                    // save is skipped when either axis already matches.
                    if (this.opponent.position[0] != this.position[0] && this.opponent.position[1] != this.position[1]) {
                        this.stepVelocity[0] = this.position[0];
                        this.stepVelocity[1] = this.position[1];
                        this.stepVelocity[2] = this.position[2];
                        this.opponent.stepVelocity[0] = this.opponent.position[0];
                        this.opponent.stepVelocity[1] = this.opponent.position[1];
                        this.opponent.stepVelocity[2] = this.opponent.position[2];
                        this.opponent.setPosFromArray(this.position);
                    }

                    Sprite.removeSprite(this);
                    if ((this.flipFlags & 1) != 0) {
                        this.opponent.flipFlags |= 1;
                    } else {
                        this.opponent.flipFlags &= ~1;
                    }

                    this.game.playMove(17);
                    return;
                }
                // The attempt ends when the animation finishes or the opponent leaves the firing
                // line.
                if (!this.isLastFrame() && this.isInFiringLine()) {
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

                    paused2 = true;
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
                // Ends 200 ms after the shared frameStamp.
                if (System.currentTimeMillis() - frameStamp > 200L) {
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
                this.game.subtractInto(this.position, this.opponent.position, direction);
                this.game.normalize(direction);
                this.game.scaleInto(1024, direction);
                this.game.addInto(this.position, direction, this.position);
                if (this.isLastFrame()) {
                    accumTime = System.currentTimeMillis();
                    this.setAction(0);
                    if (this.type == 2) {
                        this.idle();
                        return;
                    }
                }
                break;
            }
            case 100:
                if (this.frameIndex == 134 && this.isLastFrame()) {
                    // At the end of 134 both stand 51200 along the diagonal, with the sign from
                    // facingSide. The move row is then applied, the receiver enters 85, and this
                    // wrestler becomes 84 by direct assignment.
                    int shift = this.facingSide == 0 ? -51200 : 51200;
                    this.position[0] += shift;
                    this.position[1] += shift;
                    this.opponent.position[0] = this.position[0];
                    this.opponent.position[1] = this.position[1];
                    this.game.comboStep = 0;
                    this.setAnimation(this.game.moveData[this.game.moveIndex[lastAction]], false);
                    this.opponent.setAnimation(this.game.moveData[this.game.moveIndex[lastAction] + 1], false);
                    cooldownTicks = lookupLevel(this.game.moveData[this.game.moveIndex[lastAction]]);
                    this.opponent.applyDamage(this.game.moveData[this.game.moveIndex[lastAction] + 2]);
                    actionFlags = this.game.moveData[this.game.moveIndex[lastAction] + 6];
                    this.opponent.setAction(85);
                    this.addProgress(this.game.moveData[this.game.moveIndex[lastAction] + 7]);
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
                    this.opponent.applyDamage(sizeTable[this.animIndex][3]);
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
                if (this.isLastFrame() && this.frameIndex == 69) {
                    this.setAnimation(74, false);
                    this.setAction(14);
                    if (this.type == 2) {
                        this.nextState = 21;
                        cooldownTicks = 3;
                        return;
                    }
                }
                break;
            case 105:
                if (!this.isLastFrame()) {
                    this.position[0] += knockbackVelocity[0];
                    this.position[1] += knockbackVelocity[1];
                    this.position[2] += knockbackVelocity[2];
                    return;
                }
                this.setAnimation(74, false);
                this.setAction(14);
                return;
            case 106:
                if (!this.isLastFrame()) {
                    this.position[0] -= knockbackVelocity[0];
                    this.position[1] -= knockbackVelocity[1];
                    this.position[2] -= knockbackVelocity[2];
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
                            this.moveDirection = this.game.randomBelow(99) < 50 ? 5 : 6;
                        }

                        if (this.moveDirection == 8) {
                            this.moveDirection = this.game.randomBelow(99) < 50 ? 7 : 9;
                        }

                        switch (this.moveDirection) {
                            case 2:
                                this.opponent.moveDirection = 8;
                                this.opponent.velocity[0] = (int) ((long) this.game.trig(225) * this.baseSpeed >> 10);
                                this.opponent.velocity[1] = (int) ((long) this.game.trig(-135) * this.baseSpeed >> 10);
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
                                this.opponent.velocity[0] = (int) ((long) this.game.trig(45) * this.baseSpeed >> 10);
                                this.opponent.velocity[1] = (int) ((long) this.game.trig(45) * this.baseSpeed >> 10);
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
                        this.opponent.canMove = false;
                        this.opponent.nextState = 36;
                        this.opponent.canCollide = true;
                        this.opponent.setAction(13);
                    } else {
                        if (this.moveDirection == 2) {
                            this.moveDirection = this.game.randomBelow(99) < 50 ? 5 : 6;
                        }

                        if (this.moveDirection == 8) {
                            this.moveDirection = this.game.randomBelow(99) < 50 ? 7 : 9;
                        }
                    }

                    switch (this.moveDirection) {
                        case 2:
                            this.opponent.moveDirection = 8;
                            this.velocity[0] = (int) ((long) this.game.trig(45) * this.baseSpeed >> 10);
                            this.velocity[1] = (int) ((long) this.game.trig(45) * this.baseSpeed >> 10);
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
                            this.velocity[0] = (int) ((long) this.game.trig(225) * this.baseSpeed >> 10);
                            this.velocity[1] = (int) ((long) this.game.trig(-135) * this.baseSpeed >> 10);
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
                        // Type 2 with attackType 5 moves on to nextState 43 while still in action
                        // 114.
                        if (this.attackType == 5) {
                            this.nextState = 43;
                            this.settleTicks = 0;
                            this.currentTarget = 4;
                            return;
                        }
                        this.nextState = 0;
                        this.canMove = true;
                        this.setAction(0);
                        return;
                    }
                    this.setAction(0);
                    return;
                }
                break;
            case 115:
                if (this.frameStep == 5) {
                    this.opponent.applyDamage(sizeTable[this.animIndex][2]);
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

                    this.screenPos = this.game.screenOf(this.position);
                    return;
                }
                break;
            case 116:
                if ((this.frameStep == 5 || this.frameStep == 2) && this.tickCount == 0) {
                    this.game.playMove(23);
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

                    cooldownTicks = 3;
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

                // bonusTable columns 0 and 2 are this wrestler's intro and loop; case 118 uses 1
                // and 3 for the opponent. The loop alternates with frameA while laneC > 0 and ends
                // in 119 at 0.
                if (this.frameIndex == bonusTable[gridRow][0] && this.isLastFrame()) {
                    this.setAnimation(bonusTable[gridRow][2], false);
                    return;
                }
                if (this.frameIndex == bonusTable[gridRow][2] && this.isLastFrame() && laneC > 0) {
                    this.setAnimation(frameA, false);
                    return;
                }
                if (this.frameIndex == frameA && this.isLastFrame() && laneC > 0) {
                    this.setAnimation(bonusTable[gridRow][2], false);
                    this.nextState = 3;
                    return;
                }
                if (laneC == 0 && this.isLastFrame()) {
                    this.setAction(119);
                    return;
                }
                break;
            case 118:
                if (this.frameIndex == bonusTable[gridRow][1] && this.isLastFrame()) {
                    this.setAnimation(bonusTable[gridRow][3], false);
                    return;
                }
                if (this.frameIndex == bonusTable[gridRow][3] && this.isLastFrame() && laneC > 0) {
                    // laneC is only decremented here, once per opponent loop.
                    laneC--;
                    this.setAnimation(frameB, false);
                    return;
                }
                if (this.frameIndex == frameB && this.isLastFrame() && laneC > 0) {
                    this.setAnimation(bonusTable[gridRow][3], false);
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
                this.game.clearPending();
                this.clearVelocity();
                return;
            case 122:
                if (this.frameIndex == 51 && this.isLastFrame()) {
                    this.setAction(0);
                    return;
                }
                break;
            case 123:
                if (this.frameIndex == 89 && this.isLastFrame()) {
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
                            this.velocity[0] = this.game.scaleBy(this.game.trig(45), this.baseSpeed * 3 / 2);
                            this.velocity[1] = this.game.scaleBy(this.game.trig(45), this.baseSpeed * 3 / 2);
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
                            this.velocity[0] = this.game.scaleBy(this.game.trig(225), this.baseSpeed * 3 / 2);
                            this.velocity[1] = this.game.scaleBy(this.game.trig(-135), this.baseSpeed * 3 / 2);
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
                if (this.frameIndex == 257 && this.isLastFrame()) {
                    this.setAction(0);
                    this.game.playMove(24);
                    this.game.queueSound(6);
                    this.game.grabWindow = false;
                    this.game.grabAvailable = false;
                    return;
                }
                break;
            case 126:
                if (this.frameIndex == 258 && this.isLastFrame()) {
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

                    this.game.grabWindow = false;
                    this.game.grabAvailable = false;
                    this.game.redrawNeeded = true;
                    this.game.inputLock = 0;
                    this.applyDamage(25600);
                    this.setAction(14);
                    this.game.setFlag(16, false);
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
                if (this.frameIndex == 265 && this.isLastFrame()) {
                    this.setAnimation(0, true);
                    return;
                }

                // Returns to action 0 as soon as the target slot is no longer inactive.
                if (!this.game.slots[this.targetIndex2].inactive) {
                    this.setAction(0);
                }
                break;
            default:
                break;
        }
    }
}
