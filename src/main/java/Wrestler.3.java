final class Wrestler extends Sprite   {
    private static int[][] lookupTable;
    private static int approachState;
    private static int pendingState;
    private static int targetRange;
    private int targetIndex = -1;
    private long elapsedTicks = 0L;
    private static int gridRow;
    private static int gridCol;
    private static long accumTime;
    private static int phase;
    public boolean aimingAtTarget;
    private int nextState;
    private boolean inCombat;
    private boolean braking;
    private boolean canMove2;
    private boolean backedOff;
    public int action = 0;
    private int[] velocity;
    public Wrestler opponent;
    public static int distanceApart;
    public int attackType = 1;
    private int facingSide = -1;
    private boolean canCollide;
    private int moveDirection;
    private int attackStage = 0;
    public boolean disabled = false;
    public boolean active = false;
    public int targetIndex2 = -1;

        // Reads the pressed keys once per tick and picks the next action.
        private void think() {
            // When both fighters are idle and neither is disabled, input is reset and backing off
            // is allowed again.
            if(action == 0
                    && opponent.action == 0
                    && !disabled
                    && !opponent.disabled) {
                game.resetInput();
                backedOff = false;
            }
            // elapsedTicks is 0 when no chain is running and is restamped by each non-final hit in
            // performAttack. More than 900 ms without a new hit drops the chain and the combo
            // count.
            if(elapsedTicks != 0L
                    && System.currentTimeMillis() - elapsedTicks > 900L) {
                elapsedTicks = 0L;
                attackStage = 0;
                game.comboCount = 0;
            }
            // This loop runs at most once. Every path inside it returns or breaks, so it works as
            // an if with early exits, and only while action is 13.
            while(nextState != 36
                    && action == 13) {
                if(game.isKeyDown(2048)
                        && distanceApart < 51200
                        && opponent.action != 14
                        && opponent.hasTarget) {
                    clearVelocity();
                    opponent.clearVelocity();
                    setAction(115);
                    game.throwRequested = true;
                    break;
                }
                if(game.isKeyPressed(1)
                        && opponent.hasTarget
                        && !backedOff) {
                    canCollide = false;
                    switch(moveDirection) {
                        case 2: // '\002'
                            setAnimation(16, false);
                            // Shifting right by 10 divides by 1024. 0x1000 is 4096, so each
                            // component is cos(45) times 4 and matches the 4096 straight speed of
                            // the other cases.
                            velocity[0] = (int)((long)game.cos(45) * 0x1000L >> 10);
                            velocity[1] = (int)((long)game.cos(45) * 0x1000L >> 10);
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
                            velocity[0] = (int)((long)game.cos(225) * 0x1000L >> 10);
                            // Angles 225 and -135 are equal modulo 360, so both components get the
                            // same value. This mirrors case 2 with both axes negative.
                            velocity[1] = (int)((long)game.cos(-135) * 0x1000L >> 10);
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
                if(game.isKeyPressed(0x40020)
                        && distanceApart >= 51200) {
                    switch(moveDirection) {
                        case 2: // '\002'
                            setAnimation(12, false);
                            velocity[0] = (int)(game.cos(45) * 3072L >> 10);
                            velocity[1] = (int)(game.cos(45) * 3072L >> 10);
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
                            velocity[0] = (int)(game.cos(225) * 3072L >> 10);
                            velocity[1] = (int)(game.cos(-135) * 3072L >> 10);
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
            if(super.screenPos[0] - ((Sprite) (opponent)).screenPos[0] > 0)
                facingSide = 0;
            else
                facingSide = 1;
            if(game.hasTargets()
                    && distanceApart > 51200
                    && !active) {
                for(int i1 = 0; i1 < game.targetCount; i1++) {
                    // Skipped targets are those with state 0 or less, the one the opponent holds
                    // while active, and those at hitLevel 2.
                    if(game.targetStates[i1] <= 0
                            || opponent.active
                            && i1 == opponent.targetIndex2
                            || game.targets[i1].hitLevel == 2)
                        continue;
                    // If the target sits more than 6 above this sprite on screen, the reach is
                    // 56320. Otherwise it is 25600.
                    if(((Sprite) (game.targets[i1])).screenPos[1] + 6 < super.screenPos[1])
                        targetRange = 56320;
                    else
                        targetRange = 25600;
                    if(game.distance(game.targets[i1].position, position) <= targetRange) {
                        aimingAtTarget = true;
                        if(game.isKeyPressed(0x40020)) {
                            targetIndex2 = i1;
                            setAction(114);
                            aimingAtTarget = false;
                            active = true;
                            return;
                        }
                    }
                }

            }
            // approachState 0 is armed when the key 1 press below fails to close in. On the next
            // idle tick it gets one more try, and it is cleared to -1 once resolved or once the
            // opponent stops striking.
            if(approachState == 0) {
                if(tryApproach(opponent, 30720, false) && opponent.isStrikeAction()) {
                    approachState = -1;
                    game.holdCounter = 0;
                    setAction(54);
                    return;
                }
                if(!opponent.isStrikeAction())
                    approachState = -1;
            } else
            if(pendingState == 0) {
                if(opponent.isStrikeAction() && attackType != 4) {
                    game.holdCounter = 0;
                    setAction(90);
                }
                pendingState = -1;
                return;
            }
            if(game.isKeyPressed(1)) {
                // Key 1 against a striking opponent within 153600 either counters at once with
                // action 54 or arms approachState for the next tick.
                if(opponent.isStrikeAction() && distanceApart <= 153600 && !disabled && !opponent.disabled) {
                    clearVelocity();
                    if(opponent.isStrikeAction() && tryApproach(opponent, 30720, false)) {
                        game.holdCounter = 0;
                        setAction(54);
                        return;
                    }
                    if(opponent.isStrikeAction())
                        approachState = 0;
                    return;
                }
            } else
            if(isInFiringLine() && (facingSide == 1 && game.isKeyComboDown(65600)
                || facingSide == 0 && game.isKeyComboDown(32784)) && action != 13 && System.currentTimeMillis() - accumTime > 100L) {
                if(!isInFiringLine()) {
                    setAction(83);
                    return;
                }
                if(!opponent.isStrikeAction()) {
                    game.clearKeys();
                    setAction(92);
                    return;
                }
            } else
            if(game.isKeyPressed(0x40020) && action != 13 && System.currentTimeMillis() - accumTime > 100L && opponent.isStrikeAction() && (!active && distanceApart <= 51200
                || active && distanceApart <= 40960))
                pendingState = 0;
            else
            if(game.isKeyPressed(0x40020) && action != 13 && System.currentTimeMillis() - accumTime > 100L && opponent.isStrikeAction())
                switch(attackType) {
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
            if((game.isKeyPressed(0x40020) || game.isKeyHeld(0x40020)) && action != 13 && System.currentTimeMillis() - accumTime > 100L && !opponent.isStrikeAction() && ((Sprite) (opponent)).frameIndex != 14 && ((Sprite) (opponent)).frameIndex != 13 && ((Sprite) (opponent)).frameIndex != 12 && ((Sprite) (opponent)).frameIndex != 15 && ((Sprite) (opponent)).frameIndex != 17 && ((Sprite) (opponent)).frameIndex != 16) {
                targetIndex = 0;
                switch(attackType) {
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
            if(((game.isKeyPressed(8) || game.isKeyHeld(8))
                    && facingSide == 1
                    || (game.isKeyPressed(2) || game.isKeyHeld(2))
                    && facingSide == 0)
                    && ((Sprite) (opponent)).frameIndex != 14
                    && ((Sprite) (opponent)).frameIndex != 13
                    && ((Sprite) (opponent)).frameIndex != 12
                    && ((Sprite) (opponent)).frameIndex != 15
                    && ((Sprite) (opponent)).frameIndex != 17
                    && ((Sprite) (opponent)).frameIndex != 16) {
                targetIndex = 1;
                if(opponent.action == 14) {
                    setAction(81);
                    return;
                }
                switch(attackType) {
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
            if(((game.isKeyPressed(512) || game.isKeyHeld(512))
                    && facingSide == 1
                    || (game.isKeyPressed(128) || game.isKeyHeld(128))
                    && facingSide == 0)
                    && ((Sprite) (opponent)).frameIndex != 14
                    && ((Sprite) (opponent)).frameIndex != 13
                    && ((Sprite) (opponent)).frameIndex != 12
                    && ((Sprite) (opponent)).frameIndex != 15
                    && ((Sprite) (opponent)).frameIndex != 17
                    && ((Sprite) (opponent)).frameIndex != 16) {
                targetIndex = 2;
                if(opponent.action == 14) {
                    setAction(81);
                    return;
                }
                switch(attackType) {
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
            if(game.isKeyPressed(0x800)) {
                // If active but either fighter is disabled, this key does nothing.
                if(active
                        && !opponent.disabled
                        && !disabled) {
                    clearVelocity();
                    setAction(128);
                } else
                if(!active) {
                    clearVelocity();
                    setAction(53);
                    game.playSound(22, false);
                }
            } else
            if(game.isKeyPressed(1024)) {
                if(attackType == 3 && !game.isSpecialLocked())
                    setAction(87);
                else
                if(attackType == 6 && !game.isSpecialLocked())
                    setAction(88);
                else
                if(attackType == 4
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
            if(game.isKeyPressed(2)
                    && facingSide == 1
                    || (game.isKeyPressed(8)
                    && facingSide == 0)) {
                // Stages 7 and 8 make the next performAttack play animation 52 or 56 as the
                // finishing move.
                attackStage = 7;
                if(!opponent.isStrikeAction() && distanceApart <= 51200)
                    setAction(41);
                else
                    setAction(81);
            } else
            if(game.isKeyPressed(128)
                    && facingSide == 1
                    || (game.isKeyPressed(512)
                    && facingSide == 0)) {
                attackStage = 8;
                if(!opponent.isStrikeAction() && distanceApart <= 51200)
                    setAction(41);
                else
                    setAction(81);
            }
        }

        private boolean isInFiringLine() {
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
            int i1 = super.screenPos[0] - ((Sprite) (opponent)).screenPos[0];
            int j1 = super.screenPos[1] - ((Sprite) (opponent)).screenPos[1];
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
                game.score += w;
        }

        private void performAttack() {
            // Stage 2 or higher, including 7 and 8, is the finishing hit. It picks 52 or 56 from
            // the stage or the chosen direction, with a 50/50 pick when targetIndex is 0. It then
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
                    switch(targetIndex) {
                        case 0: // '\0'
                            if(game.random(100) < 50)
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
                // elapsedTicks is not refreshed here, so the 900 ms check in think later also
                // zeroes the combo count.
                attackStage = 0;
                targetIndex = -1;
                setVelocity(45, 640);
                game.clearKeys();
            } else
            if(attackStage == 1) {
                attackStage++;
                if(targetIndex == 1)
                    setAnimation(50, false);
                else
                    setAnimation(54, false);
                setVelocity(45, 640);
                elapsedTicks = System.currentTimeMillis();
            } else {
                attackStage++;
                if(targetIndex == 2)
                    setAnimation(54, false);
                else
                    setAnimation(50, false);
                setVelocity(45, 640);
                elapsedTicks = System.currentTimeMillis();
            }
        }

        /**
         * cos(90 - angle) stands in for the sine. facingSide 0 negates the magnitude, which
         * mirrors the push to the left. Example: angle 45 with magnitude 640 gives each component
         * cos(45) × 640 >> 10, which is cos(45) × 0.625.
         */
        private void setVelocity(int angle, int magnitude) {
            if(facingSide == 0) {
                velocity[0] = (int)((long)game.cos(angle) * (long)(-magnitude) >> 10);
                velocity[1] = (int)((long)game.cos(90 - angle) * (long)(-magnitude) >> 10);
            } else {
                velocity[0] = (int)((long)game.cos(angle) * (long)magnitude >> 10);
                velocity[1] = (int)((long)game.cos(90 - angle) * (long)magnitude >> 10);
            }
        }

        /**
         * Being disabled takes priority over being outside the arena. Otherwise the row is random,
         * and the column is always reset to -1.
         */
        private void chooseTurn() {
            if(disabled)
                gridRow = 1;
            else
            if(isOutsideArena())
                gridRow = 0;
            else
                gridRow = game.random(4);
            gridCol = -1;
        }

}
