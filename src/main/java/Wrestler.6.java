/**
 * Most state is static and therefore shared by every Wrestler: phase, lastTick, idleTicks,
 * comboCount3, bestScore, bestRound and holdTime hold one value however many instances exist.
 */
final class Wrestler extends Sprite {
    private static int[] stepPattern = {1, 0, 1, 2, 0, 1, 2, 3};
    private static int x;
    private static int y;
    private static int z;
    private static int timerStart;
    private static int timerStep;
    private static int timerLimit;
    private static long timerStamp;
    private static int gridRow;
    private static int[][] bonusTable;
    public static long lastTick;
    private static int phase;
    private static int idleTicks;
    public static int comboCount3;
    public static long bestScore;
    public static int bestRound;
    private static int roundSteps;
    private static int holdTime;
    private static boolean wasHit;
    public boolean aimingAtTarget;
    public int hitLevel;
    private int[][] moveTable;
    private boolean pending;
    private boolean backedOff;
    public int animIndex;
    public Wrestler opponent;
    private int facingSide = -1;
    public boolean disabled = false;
    public boolean active = false;
    public int targetIndex2 = -1;
    public boolean countered;

    private void tryStartSuplex() {
        // Checks run in this order and the first match wins, so the 16388 input overrides the
        // directional ones. Every branch except the fourth clears lastTick to -1.
        if (Game.isInputDown(16388)) {
            phase = 0;
            lastTick = -1L;
            Game.moveName = "SUPLEX";
            return;
        }
        // The same two inputs map to phase 1 or phase 2 depending on facingSide. While facingSide
        // is still -1, neither of these two branches can fire.
        if ((Game.isInputDown(32784) && facingSide == 0) || (Game.isInputDown(65600) && facingSide == 1)) {
            phase = 1;
            lastTick = -1L;
            return;
        }
        if ((Game.isInputDown(65600) && facingSide == 0) || (Game.isInputDown(32784) && facingSide == 1)) {
            phase = 2;
            lastTick = -1L;
            return;
        }
        // Both wrestlers must be enabled, and opponent must not be null.
        if (Game.isInputDown(1) && !disabled && !opponent.disabled) {
            setAction(110);
            backedOff = true;
            opponent.setAction(111);
            opponent.canTurn = true;
            Sprite.hideShadow();
            Game.frozen = false;
            lastTick = -1L;
            phase = -1;
        }
    }

    /**
     * Mode 0 clears bit 0 of flipFlags on both sprites, and mode 1 sets it. Any other mode leaves
     * both unchanged.
     */
    private void applyGuardFlag(int mode) {
        switch (mode) {
        case 0:
            ((Sprite) opponent).flipFlags &= -2;
            super.flipFlags &= -2;
            return;
        case 1:
            ((Sprite) opponent).flipFlags |= 1;
            super.flipFlags |= 1;
            break;
        default:
            break;
        }
    }

    private void updateGrappleMoves() {
        // The input swaps each base animation for its alternate: 149 to 146, 155 to 158, 164 to
        // 167 and 173 to 176. Frame 140 ignores the input.
        if (Game.isInputDown(262176) && super.frameIndex != 140) {
            switch (super.frameIndex) {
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
            // It returns before damage is applied and before idleTicks counts.
            if (super.frameIndex == bonusTable[gridRow][0]) {
                setAnimation(bonusTable[gridRow][2], true);
                opponent.setAnimation(bonusTable[gridRow][3], true);
                return;
            }
            // On completion, each alternate returns to its base animation. Damage then applies for
            // every finished animation, including ones not listed here.
            switch (super.frameIndex) {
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
            opponent.applyDamage(sizeTable[animIndex][4]);
            // Counting starts from the shared idleTicks, so from 0 the fourth completed animation
            // ends the hold.
            if (++idleTicks > 3) {
                setAction(98);
                opponent.setAction(99);
            }
        }
    }

    private void runStageScript() {
        if (Game.isInputDown(4096)) {
            Game.roundOver = true;
            bestScore = 0L;
            bestRound = 0;
            return;
        }
        // Stage 0 sets wasHit at the end of its cycle and moves to stage 1. Stage 1 sets it again
        // when it finishes, and the round ends. comboCount3 above 1 never enters here.
        if (wasHit && comboCount3 <= 1) {
            wasHit = false;
            if (comboCount3 == 1) {
                Game.roundOver = true;
                bestScore = 0L;
                bestRound = 0;
                holdTime = 20;
                return;
            }
            comboCount3++;
            bestScore = 0L;
            bestRound = 0;
            // The two hands are placed at x 160 and x 240 with opposite facing bits.
            Game.leftHand.position = Game.toPosition(Game.stageX + 160, Game.stageY + 106 + 40);
            Game.leftHand.setPosFixed(Game.leftHand.position[0], Game.leftHand.position[1], Game.leftHand.position[2]);
            Game.leftHand.setAnimation(0, true);
            ((Sprite) Game.leftHand).flipFlags |= 1;
            Game.rightHand.position = Game.toPosition(Game.stageX + 240, Game.stageY + 106 + 40);
            Game.rightHand.setPosFixed(Game.rightHand.position[0], Game.rightHand.position[1], Game.rightHand.position[2]);
            Game.rightHand.setAnimation(0, true);
            ((Sprite) Game.rightHand).flipFlags &= -2;
            Game.rightHand.visible = true;
            ((Sprite) Game.rightHand).dirty = true;
            Sprite.hideShadow();
            Game.partner.setAnimation(0, false);
            holdTime = 20;
            Game.roundTimer = 290;
            Game.resetRound();
        }
        // This lookup runs after any stage switch above, so a fresh stage 1 reads column 0.
        // timingTable needs a row for each comboCount3 value and enough columns for bestRound,
        // which reaches 4 in stage 0 and 8 in stage 1.
        Game.timing = Game.timingTable[comboCount3][bestRound];
        switch (comboCount3) {
        case 0:
            Game.rightHand.visible = false;
            roundSteps = 5;
            holdTime = 20;
            // holdTime is reset to 20 every tick, so each step lasts 21 calls: 20 calls raise
            // bestScore from 0 to 20, and the 21st advances bestRound.
            if (bestScore < holdTime) {
                bestScore++;
            } else {
                holdTime = 20;
                // The pre-increment writes bestRound before the modulo result replaces it, so 4
                // becomes 5 % 5 = 0. Wrapping to 0 sets wasHit, and the next call moves the script
                // to stage 1.
                bestRound = ++bestRound % roundSteps;
                bestScore = 0L;
                if (bestRound == 0) {
                    wasHit = true;
                }
            }
            if (((Sprite) Game.partner).frameIndex != bestRound + 6 && ((Sprite) Game.partner).frameIndex != bestRound) {
                Game.partner.setAnimation(bestRound, false);
            }
            if (Game.partner.isLastFrame()) {
                Game.partner.setAnimation(bestRound + 6, true);
            }
            if (bestRound == 0) {
                setAnimation(0, true);
            } else if (bestRound == 1) {
                if (super.frameIndex != 3) {
                    setAnimation(3, true);
                }
            } else if (bestRound == 2) {
                if (super.frameIndex != 4) {
                    setAnimation(4, true);
                }
            } else if (bestRound == 3) {
                if (super.frameIndex != 62) {
                    setAnimation(62, true);
                }
            } else if (bestRound == 4 && super.frameIndex != 61) {
                setAnimation(61, true);
            }
            break;

        case 1:
            holdTime = 20;
            ((Sprite) Game.rightHand).dirty = true;
            // bestScore is not cleared when it reaches 20, so this opening hold in step 0 runs
            // only once. The counter is reused only after step 7 resets it, to time the final hold
            // in step 8.
            if (bestScore < holdTime) {
                bestScore++;
                if (bestRound == 0) {
                    Game.partner.setAnimation(0, true);
                    // The hands are placed symmetrically, 26 units either side of x 160.
                    Game.leftHand.position = Game.toPosition((Game.stageX + 160) - 26, Game.stageY + 106 + 40);
                    Game.leftHand.setPosFixed(Game.leftHand.position[0], Game.leftHand.position[1], Game.leftHand.position[2]);
                    Game.rightHand.position = Game.toPosition(Game.stageX + 160 + 26, Game.stageY + 106 + 40);
                    Game.rightHand.setPosFixed(Game.rightHand.position[0], Game.rightHand.position[1], Game.rightHand.position[2]);
                    setAnimation(0, true);
                    Game.rightHand.setAnimation(0, true);
                    // The early return also skips sortLayer at the end of the method for these 20
                    // ticks.
                    return;
                }
            } else if (bestRound == 8) {
                bestRound = 0;
                wasHit = true;
                Sprite.hideShadow();
            }
            if (bestRound == 0) {
                bestRound = 1;
                break;
            }
            if (bestRound == 1) {
                Game.partner.setAnimation(16, false);
                setAnimation(50, false);
                // The cue checks tickCount == 0 so it plays once, on the first tick of that step.
                // Steps 1 to 3 use the same frameStep values as checkSpecialReady, so the sound
                // and the reach check fire on the same tick.
                if (super.frameStep == 4 && super.tickCount == 0) {
                    Game.playCue(19);
                }
                if (super.frameStep == 3) {
                    Game.rightHand.setAnimation(51, false);
                }
                // Each strike step waits for the rightHand reaction animation to finish before it
                // moves to the next step and resets the partner.
                if (((Sprite) Game.rightHand).frameIndex == 51 && Game.rightHand.isLastFrame()) {
                    bestRound = 2;
                    Game.partner.setAnimation(0, false);
                }
                break;
            }
            if (bestRound == 2) {
                Game.partner.setAnimation(16, false);
                setAnimation(54, false);
                if (super.frameStep == 3 && super.tickCount == 0) {
                    Game.playCue(20);
                }
                if (super.frameStep == 4) {
                    Game.rightHand.setAnimation(55, false);
                }
                if (((Sprite) Game.rightHand).frameIndex == 55 && Game.rightHand.isLastFrame()) {
                    bestRound = 3;
                    Game.partner.setAnimation(0, false);
                }
                break;
            }
            if (bestRound == 3) {
                Game.partner.setAnimation(16, false);
                setAnimation(52, false);
                if (super.frameStep == 7 && super.tickCount == 0) {
                    Game.playCue(19);
                }
                if (super.frameStep == 7) {
                    Game.rightHand.setAnimation(53, false);
                }
                if (((Sprite) Game.rightHand).frameIndex == 53 && Game.rightHand.isLastFrame()) {
                    setAnimation(0, true);
                    Game.rightHand.setAnimation(46, false);
                    bestRound = 4;
                }
                break;
            }
            if (bestRound == 4) {
                if (((Sprite) Game.rightHand).frameIndex == 46) {
                    if (Game.rightHand.isLastFrame()) {
                        Game.rightHand.setAnimation(0, true);
                    } else {
                        if (super.frameStep < 3) {
                            return;
                        }
                        Game.partner.setAnimation(12, false);
                        setAnimation(64, false);
                        Game.leftHand.position = Game.toPosition(Game.stageX + 160 - 13, Game.stageY + 106 + 40);
                        Game.leftHand.setPosFixed(Game.leftHand.position[0], Game.leftHand.position[1], Game.leftHand.position[2]);
                        if (super.frameStep == 3) {
                            Sprite.hideShadow();
                            super.locked = false;
                            ((Sprite) opponent).locked = true;
                        }
                    }
                }
                // Step 4 stays here until animation 64 has finished. Only then does the 152/153
                // exchange start.
                if (super.frameIndex == 64 && !isLastFrame()) {
                    return;
                }
                Game.aimSprite.setAnimation(14, true);
                ((Sprite) Game.rightHand).flipFlags |= 1;
                // The frameIndex guard makes this block run once per step. Without it, the
                // animation, cue and layer removal would restart every tick. Steps 5 to 7 use the
                // same guard.
                if (super.frameIndex != 152) {
                    setAnimation(152, false);
                    Game.playCue(17);
                    Sprite.hideShadow();
                    Sprite.removeSprite(this);
                    super.locked = false;
                    ((Sprite) opponent).locked = true;
                }
                Game.rightHand.setAnimation(153, false);
                Game.rightHand.position = Game.toPosition((Game.stageX + 160) - 20, Game.stageY + 106 + 40 + 1);
                Game.rightHand.setPosFixed(Game.rightHand.position[0], Game.rightHand.position[1], Game.rightHand.position[2]);
                if (((Sprite) Game.rightHand).frameIndex == 153 && Game.rightHand.isLastFrame()) {
                    bestRound = 5;
                    Game.partner.setAnimation(0, false);
                }
                break;
            }
            if (bestRound == 5) {
                if (super.frameIndex != 155) {
                    setAnimation(155, false);
                    Sprite.hideShadow();
                    Sprite.removeSprite(this);
                    super.locked = false;
                    ((Sprite) opponent).locked = true;
                }
                Game.rightHand.setAnimation(156, false);
                if (((Sprite) Game.rightHand).frameIndex != 0 && Game.rightHand.isLastFrame()) {
                    bestRound = 6;
                    Game.aimSprite.setAnimation(-1, true);
                }
                break;
            }
            if (bestRound == 6) {
                Game.partner.setAnimation(12, false);
                ((Sprite) Game.leftHand).flipFlags &= -2;
                if (super.frameIndex != 182) {
                    setAnimation(182, false);
                    Sprite.hideShadow();
                    Sprite.removeSprite(this);
                    super.locked = false;
                    ((Sprite) opponent).locked = true;
                }
                Game.rightHand.setAnimation(183, false);
                if (((Sprite) Game.rightHand).frameIndex == 183 && ((Sprite) Game.rightHand).frameStep == 12) {
                    Game.playCue(23);
                }
                if (((Sprite) Game.rightHand).frameIndex != 0 && Game.rightHand.isLastFrame()) {
                    bestRound = 7;
                    Sprite.hideShadow();
                    setAnimation(0, false);
                    Game.partner.setAnimation(22, true);
                }
                break;
            }
            if (bestRound == 7) {
                if (((Sprite) Game.partner).frameIndex != 22) {
                    Game.partner.setAnimation(22, true);
                }
                if (super.frameIndex != 108) {
                    setAnimation(108, false);
                    Sprite.hideShadow();
                    Sprite.removeSprite(this);
                    super.locked = false;
                    ((Sprite) opponent).locked = true;
                }
                ((Sprite) Game.rightHand).flipFlags |= 1;
                Game.rightHand.setAnimation(109, false);
                // Step 7 ends on this sprite's last frame, not the hand's. Clearing bestScore
                // restarts the 20-tick counter for step 8.
                if (isLastFrame()) {
                    bestRound = 8;
                    bestScore = 0L;
                    holdTime = 20;
                }
                break;
            }
            if (bestRound == 8) {
                if (((Sprite) Game.partner).frameIndex != 22) {
                    Game.partner.setAnimation(22, true);
                }
                setAnimation(114, true);
                Game.rightHand.setAnimation(115, true);
            }
            break;

        default:
            break;
        }
        // Runs on every path except the early returns.
        Sprite.sortLayer(1);
    }

    private void syncTargetState() {
        // While the linked sprite is inactive, the link is kept but nothing is synced.
        // targetIndex2 must be a valid index whenever active is true.
        if (active && ((Sprite) Game.sprites[targetIndex2]).inactive) {
            return;
        }
        if (active) {
            Sprite self = this;
            // While this sprite plays one of these frames, the linked sprite follows it: same
            // facing bit, same position, and a recomputed screen position. Any other frame
            // releases the link.
            if (super.frameIndex == 255 || self.frameIndex == 0 || self.frameIndex == 1 || self.frameIndex == 61 || self.frameIndex == 60 || self.frameIndex == 62 || self.frameIndex == 63
                    || self.frameIndex == 3 || self.frameIndex == 4 || self.frameIndex == 256 || self.frameIndex == 77 || self.frameIndex == 76 || self.frameIndex == 78 || self.frameIndex == 79
                    || self.frameIndex == 5 || self.frameIndex == 7 || self.frameIndex == 6 || self.frameIndex == 31 || self.frameIndex == 32 || self.frameIndex == 33 || self.frameIndex == 259
                    || self.frameIndex == 41 || self.frameIndex == 42 || self.frameIndex == 40 || self.frameIndex == 45 || self.frameIndex == 43 || self.frameIndex == 44 || self.frameIndex == 104
                    || self.frameIndex == 101 || self.frameIndex == 103 || self.frameIndex == 265) {
                if ((super.flipFlags & 1) != 0) {
                    ((Sprite) Game.sprites[targetIndex2]).flipFlags |= 1;
                } else {
                    ((Sprite) Game.sprites[targetIndex2]).flipFlags &= -2;
                }
                Game.sprites[targetIndex2].position[0] = position[0];
                Game.sprites[targetIndex2].position[1] = position[1];
                Game.sprites[targetIndex2].position[2] = position[2];
                ((Sprite) Game.sprites[targetIndex2]).screenPos = Game.toScreenPos(Game.sprites[targetIndex2].position);
                return;
            }
            // The release must run before targetIndex2 is cleared, because applyStateToTarget
            // indexes with it.
            applyStateToTarget(3);
            targetIndex2 = -1;
            active = false;
        }
    }

    public final void resolveCounter() {
        aimingAtTarget = false;
        super.skipDraw = false;
        if (countered) {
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
        if (super.frameIndex == 118 || super.frameIndex == 122) {
            reach[2] = -40960;
            if ((super.flipFlags & 1) != 0) {
                reach[1] = -240640;
                reach[0] = position[0];
            } else {
                reach[0] = 240640;
                reach[1] = position[1];
            }
        } else if (super.frameIndex == 119 || super.frameIndex == 123) {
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
        for (int j = 1; j < Game.sprites.length; j++) {
            if (Game.sprites[j].hitLevel != 2) {
                continue;
            }
            // Sprites already in frame 41 are passed over, so a claimed sprite is not restarted
            // and the next one in range can be taken.
            if (Game.distanceBetween(Game.sprites[j].position, reach) <= limit && ((Sprite) Game.sprites[j]).frameIndex != 41) {
                Game.sprites[j].setAnimation(41, false);
                return true;
            }
        }
        return false;
    }

    private void checkSpecialReady() {
        if (!Game.isRoundActive()) {
            return;
        }

        switch (super.frameIndex) {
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

    public final void setStance(int pose) {
        hitLevel = pose;
    }

    private void initStance() {
        findById(Game.offsets[3], Game.offsets[3]);
        int level = 3;
        Wrestler self = this;
        hitLevel = level;
    }

    private void applyStateToTarget(int state) {
        // A target claimed into frame 41 at hit level 1 is raised to level 3 while this sprite's
        // animation is still running.
        if (((Sprite) Game.sprites[targetIndex2]).frameIndex == 41 && !isLastFrame() && Game.sprites[targetIndex2].hitLevel == 1) {
            Game.sprites[targetIndex2].initStance();
        }
        switch (state) {
        case 0:
            // Most cases check the current frame first so that an animation already playing is not
            // restarted each tick.
            if (((Sprite) Game.sprites[targetIndex2]).frameIndex != 5) {
                Game.sprites[targetIndex2].setAnimation(5, false);
            }
            ((Sprite) Game.sprites[targetIndex2]).skipDraw = true;
            break;

        case 2:
            if (((Sprite) Game.sprites[targetIndex2]).frameIndex != 6 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 9) {
                Game.sprites[targetIndex2].setAnimation(6, false);
            }
            break;

        case 1:
            if (super.frameIndex == 3 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 13) {
                Game.sprites[targetIndex2].setAnimation(13, true);
            } else if (super.frameIndex == 4 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 14) {
                Game.sprites[targetIndex2].setAnimation(14, true);
            } else if (super.frameIndex == 61 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 16) {
                Game.sprites[targetIndex2].setAnimation(16, true);
            } else if (super.frameIndex == 60 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 15) {
                Game.sprites[targetIndex2].setAnimation(15, true);
            } else if (super.frameIndex == 63 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 18) {
                Game.sprites[targetIndex2].setAnimation(18, true);
            } else if (super.frameIndex == 62 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 17) {
                Game.sprites[targetIndex2].setAnimation(17, true);
            }
            break;

        case 3:
            if (((Sprite) Game.sprites[targetIndex2]).frameIndex != 8) {
                Game.sprites[targetIndex2].setAnimation(8, false);
            }
            ((Sprite) Game.sprites[targetIndex2]).skipDraw = false;
            active = false;
            break;

        case 7:
            if (super.frameIndex == 256) {
                Game.sprites[targetIndex2].setAnimation(9, false);
            } else if (super.frameIndex == 259) {
                Game.sprites[targetIndex2].setAnimation(10, false);
            }
            syncTargetState();
            ((Sprite) Game.sprites[targetIndex2]).skipDraw = false;
            active = false;
            break;

        case 8:
            Game.sprites[targetIndex2].setAnimation(0, true);
            break;

        case 4:
            if (super.frameIndex == 76 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 1) {
                Game.sprites[targetIndex2].setAnimation(1, false);
            } else if (super.frameIndex == 77 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 2) {
                Game.sprites[targetIndex2].setAnimation(2, false);
            }
            break;

        case 5:
            if (super.frameIndex == 78 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 3) {
                Game.sprites[targetIndex2].setAnimation(3, false);
            } else if (super.frameIndex == 79 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 4) {
                Game.sprites[targetIndex2].setAnimation(4, false);
            }
            break;

        case 6:
            if (super.frameIndex == 0 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 11) {
                Game.sprites[targetIndex2].setAnimation(11, true);
            }
            if (super.frameIndex == 1 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 12) {
                Game.sprites[targetIndex2].setAnimation(12, true);
            }
            break;

        case 9:
            if (super.frameIndex == 5 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 20) {
                Game.sprites[targetIndex2].setAnimation(20, true);
            } else if (super.frameIndex == 7 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 21) {
                Game.sprites[targetIndex2].setAnimation(21, true);
            } else if (super.frameIndex == 6 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 19) {
                Game.sprites[targetIndex2].setAnimation(19, true);
            }
            break;

        case 10:
            if (super.frameIndex == 31 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 22) {
                Game.sprites[targetIndex2].setAnimation(22, true);
            } else if (super.frameIndex == 32 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 23) {
                Game.sprites[targetIndex2].setAnimation(23, true);
            } else if (super.frameIndex == 33 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 24) {
                Game.sprites[targetIndex2].setAnimation(24, true);
            }
            break;

        case 12:
            if (super.frameIndex == 41) {
                Game.sprites[targetIndex2].setAnimation(26, false);
            } else if (super.frameIndex == 42) {
                Game.sprites[targetIndex2].setAnimation(27, false);
            } else if (super.frameIndex == 40) {
                Game.sprites[targetIndex2].setAnimation(25, false);
            }
            break;

        case 13:
            if (super.frameIndex == 45 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 29) {
                Game.sprites[targetIndex2].setAnimation(29, true);
            } else if (super.frameIndex == 43 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 30) {
                Game.sprites[targetIndex2].setAnimation(30, true);
            } else if (super.frameIndex == 44 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 28) {
                Game.sprites[targetIndex2].setAnimation(28, true);
            }
            break;

        case 14:
            if (super.frameIndex == 104) {
                Game.sprites[targetIndex2].setAnimation(32, false);
            } else if (super.frameIndex == 101) {
                Game.sprites[targetIndex2].setAnimation(33, false);
            } else if (super.frameIndex == 103) {
                Game.sprites[targetIndex2].setAnimation(31, false);
            }
            break;

        case 11:
            if (super.frameIndex == 259 && ((Sprite) Game.sprites[targetIndex2]).frameIndex != 7) {
                Game.sprites[targetIndex2].setAnimation(7, true);
            }
            break;

        case 16:
            if (((Sprite) Game.sprites[targetIndex2]).frameIndex != 41) {
                Game.sprites[targetIndex2].setAnimation(41, false);
            }
            break;

        case 17:
            if (((Sprite) Game.sprites[targetIndex2]).frameIndex != 42) {
                Game.sprites[targetIndex2].setAnimation(42, false);
            }
            // States 15 and 17 hand over the opponent reference and mark the target inactive. From
            // then on, syncTargetState no longer moves it.
            Game.sprites[targetIndex2].opponent = opponent;
            ((Sprite) Game.sprites[targetIndex2]).inactive = true;
            ((Sprite) Game.sprites[targetIndex2]).skipDraw = false;
            active = false;
            break;

        case 15:
            if (opponent.disabled) {
                Game.sprites[targetIndex2].countered = true;
            }
            if (super.frameIndex == 264) {
                Game.sprites[targetIndex2].setAnimation(34, false);
            } else if (super.frameIndex == 262) {
                Game.sprites[targetIndex2].setAnimation(35, false);
            } else if (super.frameIndex == 263) {
                Game.sprites[targetIndex2].setAnimation(36, false);
            }
            Game.sprites[targetIndex2].opponent = opponent;
            ((Sprite) Game.sprites[targetIndex2]).inactive = true;
            ((Sprite) Game.sprites[targetIndex2]).skipDraw = false;
            active = false;
            break;

		default:
			break;
		}
        // Every state, including unknown ones that fall to default, ends by copying this sprite's
        // facing bit onto the target.
        if ((super.flipFlags & 1) != 0) {
            ((Sprite) Game.sprites[targetIndex2]).flipFlags |= 1;
        } else {
            ((Sprite) Game.sprites[targetIndex2]).flipFlags &= -2;
        }
    }
}
