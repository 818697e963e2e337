final class Wrestler extends Sprite {

    /**
     * Ten rows of three percentages, and each row sums to 100.
     */
    private static int[][] chanceTable = {
        {80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
        {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}
    };
    private boolean inCombat;
    private int targetIndex = -1;
    private static boolean isAnimated;
    /**
     * These are static, so every Wrestler shares the same throw and grid state.
     */
    private static int gridRow, gridCol, throwPhase, classMode, spawnGroup, phase;
    public static int comboCount;
    private static int grabCount;
    public static int comboTimer;
    private int nextState, currentTarget, hitBoxes[][], routeIndex, routeLength, lastKeys[],
            inputCells[];
    private boolean canMove, inGrabLock, hasTarget, braking, canMove2,
            canTurn, isInvincible;
    private int jumpTimer, recoveryTime, idleFrames, cooldownTimer,
            spinAngle, attackWindow, timerC;
    private long nextDecisionTime;
    private boolean finished = false;
    public long animEndTime;
    public int animIndex;
    public int action = 0;
    private int ammo = 0;
    private int velocity[];
    public Wrestler opponent;
    /**
     * Static, so both fighters read one shared gap value.
     */
    public static int distanceApart;
    public int attackType = 1;
    private int facingSide = -1;
    private boolean sideFlag;
    private boolean canCollide;
    private int moveDirection;
    private int maxSpeed;
    /**
     * 102400 is 100 × 1024. The health thresholds used in update() (20480, 51200) are fractions of
     * it.
     */
    public int health = 102400;
    public int damage = 0;
    public boolean disabled = false;
    private boolean faceLeft;
    public boolean active = false;
    public int targetIndex2 = -1;

    /**
     * Runs one AI tick in a fixed order: special movement, facing, forced idle, the attackWindow
     * timeout, the nextState machine, then velocity and the screen position. screenPos is
     * refreshed only at the end, so facing checks at the start of the next tick see this tick's
     * result.
     */
    private void update()
    {
        if(action == 82 || ((Sprite) opponent).frameIndex == 12 || ((Sprite) opponent).frameIndex == 14
                || ((Sprite) opponent).frameIndex == 13 || ((Sprite) opponent).frameIndex == 15
                || ((Sprite) opponent).frameIndex == 17 || ((Sprite) opponent).frameIndex == 16
                || super.frameIndex == 88)
        {
            if(super.frameIndex == 88)
            {
                // Frame 88 moves by velocity here and again after the state switch, so it moves
                // twice per tick.
                position[0] = position[0] + velocity[0];
                position[1] = position[1] + velocity[1];
            }
        }
        if(!isSpecialAction())
        {
            if(super.screenPos[0] - ((Sprite) opponent).screenPos[0] > 0)
                facingSide = 0;
            else
                facingSide = 1;
        }
        // These states run multi-step sequences of their own, so the forced idle skips them rather
        // than cutting them off.
        if(GameCore.flagIdle && nextState != 10 && nextState != 0 && nextState != 9 && nextState != 16 && nextState != 20 && nextState != 8 && nextState != 21 && nextState != 22 && nextState != 24 && nextState != 27 && nextState != 29 && nextState != 30 && nextState != 31 && nextState != 34 && nextState != 35 && nextState != 36)
        {
            idle();
            nextState = 10;
        }
        // A disabled fighter's floor is -40960 and everyone else's is 0. The same rule sets
        // position[2] and waypoint heights throughout. attackWindow counts down only when neither
        // reset fires, so 999 keeps a sequence alive for a long time.
        if(attackWindow <= 0 && !isBusy() && position[2] <= ((disabled) ? -40960 : 0))
        {
            clearVelocity();
            setAction(0);
            nextState = 0;
            canMove = true;
        } else
        if(attackWindow <= 0 && nextState == 19 || disabled && canCollide)
        {
            clearVelocity();
            setAction(0);
            nextState = 0;
            canMove = true;
        } else
        {
            attackWindow--;
        }
        switch(nextState)
        {
        case 0:
            // This roll happens at most once every 30 s. It needs |x| and |y| both at least 40960,
            // and a gap over 81920.
            if((System.currentTimeMillis() - nextDecisionTime) > 30000L && GameCore.abs(position[0]) >= 40960 && GameCore.abs(position[1]) >= 40960 && attackType < 5 && opponent.attackType != 3 && opponent.attackType != 4 && opponent.action != 8 && opponent.action != 9 && distanceApart > 81920 && GameCore.tacticTable[animIndex][10] >= GameCore.random(99) && action != 72)
            {
                nextDecisionTime = System.currentTimeMillis();
                nextState = 37;
                // State 37 reads only the signs of these. States 9, 12 and 19 also write lastKeys
                // as scratch.
                lastKeys[0] = position[0];
                lastKeys[1] = position[1];
                // Caps the corner walk at 200 ticks before the timeout returns to state 0.
                attackWindow = 200;
            } else
            if(!opponent.disabled && opponent.health < 20480 && opponent.isStrikeAction())
            {
                decideTactic();
            } else
            if(canMove || jumpTimer == -1)
            {
                jumpTimer = chooseAction();
                canMove = false;
                updateBehavior();
            }
            break;
        case 1:
            if(action == 89)
                setAction(0);
            if(currentTarget == 6 && !opponent.isStrikeAction())
                currentTarget = 4;
            if((currentTarget != 4 && currentTarget != 7) || recoveryTime <= 25)
            {
                recoveryTime++;
                // True when both fighters are disabled and lie on opposite sides of the line y =
                // -x. They then switch to the state 31 sequence from its first step (ammo 0).
                if(disabled && opponent.disabled && ((-position[0] > position[1] && -opponent.position[0] < opponent.position[1]) || (-position[0] < position[1] && -opponent.position[0] > opponent.position[1])))
                {
                    nextState = 31;
                    ammo = 0;
                    attackWindow = 999;
                }
                // If exactly one of the two fighters is disabled, the pursuit is abandoned.
                if(disabled && !opponent.disabled || !disabled && opponent.disabled)
                {
                    canMove = true;
                    nextState = 0;
                }
                if(currentTarget == 10 && distanceApart <= 51200 && opponent.action != 87 && opponent.action != 88)
                {
                    setAction(0);
                    nextState = 10;
                    recoveryTime = 0;
                } else
                if(isInFiringLine() && currentTarget == 26 || distanceApart <= 51200 && currentTarget == 4 && (GameCore.abs(GameCore.manhattan(position) - GameCore.manhattan(opponent.position)) < 7 || opponent.attackType == 4))
                {
                    currentTarget = pickAttack();
                    recoveryTime = 0;
                    nextState = currentTarget;
                    currentTarget = -1;
                } else
                {
                    int target[] = new int[3];
                    // Both axes use the same test, so the target is the opponent offset by
                    // (+20480, +20480) or (-20480, -20480), never mixed.
                    target[0] = ((opponent.position[0] - position[0]) <= (position[1] - opponent.position[1])) ? (opponent.position[0] + 20480) : (opponent.position[0] - 20480);
                    target[1] = ((opponent.position[0] - position[0]) <= (position[1] - opponent.position[1])) ? (opponent.position[1] + 20480) : (opponent.position[1] - 20480);
                    target[2] = (disabled) ? -40960 : 0;
                    trySteer(target, 1024, false);
                    if(currentTarget == 6 && distanceApart < 30720)
                    {
                        recoveryTime = 0;
                        nextState = currentTarget;
                        currentTarget = -1;
                    } else
                    if(currentTarget == 38 && distanceApart < 51200)
                    {
                        recoveryTime = 0;
                        nextState = currentTarget;
                        currentTarget = -1;
                    }
                }
            } else
            {
                setAction(0);
                clearVelocity();
                nextState = 10;
                canMove = true;
                recoveryTime = 0;
            }
            break;
        case 3:
            // The else below binds to the range check. Falling back to state 10 happens only on
            // the last frame of animation 64 when out of range.
            if(super.frameIndex == 64 && isLastFrame())
                if(distanceApart <= 35840 && isInFiringLine())
                {
                    // Matching specialDamage sends the fighter to the throw chooser in state 25
                    // instead of a normal grab.
                    if(!disabled && damage == GameCore.specialDamage)
                    {
                        nextState = 25;
                        throwPhase = -1;
                    } else
                    if(!disabled && opponent.action != 97 && opponent.action != 120)
                    {
                        opponent.setAction(2);
                        grabCount = 0;
                        GameCore.spawnEffect(17);
                    } else
                    {
                        setAction(117);
                        opponent.setAction(118);
                        nextState = 3;
                    }
                } else
                {
                    setAction(0);
                    nextState = 10;
                    recoveryTime = 0;
                }
            break;
        case 4:
            if(opponent.action != 87 && opponent.action != 88)
            {
                if(opponent.action == 14)
                {
                    if(disabled)
                    {
                        canMove = false;
                        nextState = 13;
                    } else
                    {
                        decideTactic();
                    }
                } else
                {
                    targetIndex = GameCore.random(3);
                    // This is a 10% retreat, allowed only when this fighter is not more than 51200
                    // ahead on health (half of the starting 102400).
                    if(GameCore.random(100) <= 10 && opponent.action != 48 && ((health - opponent.health) <= 51200))
                    {
                        targetIndex = -1;
                        nextState = 19;
                        attackWindow = 15;
                    } else
                    {
                        opponent.clearVelocity();
                        setAction(41);
                        nextState = 20;
                    }
                }
            } else
            {
                targetIndex = -1;
                nextState = 19;
                attackWindow = 15;
            }
            break;
        case 6:
            // The else binds to the strike check, and nothing happens while action 54 is playing.
            if(action != 54)
                if(opponent.isStrikeAction() && ((Sprite) opponent).frameIndex != 72)
                {
                    // Column 19 of tacticTable is the percent chance of taking action 90 instead
                    // of 54. A disabled fighter always takes action 90.
                    if(GameCore.random(99) >= GameCore.tacticTable[animIndex][19] && !disabled)
                        setAction(54);
                    else
                    {
                        setAction(90);
                        nextState = 20;
                    }
                } else
                {
                    nextState = 4;
                }
            break;
        case 7:
            if(action != 115)
            {
                nextState = 0;
                canMove = true;
            }
            break;
        case 8:
            // State 8 runs on idleFrames as a frame counter. On frame 0 it walks to a point 143360
            // - maxSpeed out on the opponent's side, then returns with idleFrames 1.
            if(idleFrames == 0)
            {
                inGrabLock = false;
                if(opponent.position[0] <= 0)
                {
                    cooldownTimer = -143360 + maxSpeed;
                    sideFlag = false;
                } else
                {
                    cooldownTimer = 143360 - maxSpeed;
                }
                if(opponent.position[1] <= 0)
                    spinAngle = -143360 + maxSpeed;
                else
                    spinAngle = 143360 - maxSpeed;
                hitBoxes[0][0] = cooldownTimer;
                hitBoxes[0][1] = spinAngle;
                routeIndex = 1;
                routeLength = 0;
                nextState = 9;
                currentTarget = 8;
                idleFrames++;
            } else
            if(idleFrames == 1)
            {
                if(super.screenPos[0] > ((Sprite) opponent).screenPos[0])
                    facingSide = 0;
                else
                    facingSide = 1;
                setAction(8);
                idleFrames++;
            } else
            if(idleFrames < 35)
            {
                idleFrames++;
            } else
            if(idleFrames == 35 && distanceApart >= 122880 || (GameCore.isEnding() || GameCore.isWaiting()) && opponent.disabled)
            {
                setAction(72);
                nextState = 20;
                idleFrames = -1;
            } else
            if(idleFrames == 35)
            {
                setAction(10);
                if(opponent.disabled)
                {
                    // The fighter follows a disabled opponent. Its draw layer moves from 1 to 0 or
                    // 2, depending on which side of y = x the opponent is on.
                    disabled = true;
                    Sprite.removeFromLayer(1, this);
                    if(opponent.position[0] < opponent.position[1])
                    {
                        faceLeft = true;
                        Sprite.addToLayer(0, this);
                    } else
                    {
                        faceLeft = false;
                        Sprite.addToLayer(2, this);
                    }
                }
                idleFrames++;
            }
            break;
        case 9:
            // The route is dropped once the fighters are within their summed maxSpeed. A disabled
            // walker only stops if the opponent is not in action 14.
            if(distanceApart < (maxSpeed + opponent.maxSpeed))
            {
                if(!disabled)
                {
                    nextState = 0;
                    canMove = true;
                    currentTarget = -1;
                    routeLength = -1;
                    routeIndex = -1;
                    return;
                }
                if(opponent.action != 14)
                {
                    nextState = 4;
                    currentTarget = -1;
                    routeLength = -1;
                    routeIndex = -1;
                    return;
                }
            }
            // Route follower: hitBoxes holds the waypoints, routeLength indexes the current one
            // and routeIndex holds the count. A -1 in either means there is no route. When the
            // route ends, control passes to currentTarget.
            if(routeLength == -1 || routeIndex == -1)
                break;
            // A waypoint counts as reached within 6246 units.
            if(GameCore.distanceBetween(hitBoxes[routeLength], position) <= 6246)
            {
                routeLength++;
                if(routeLength == routeIndex)
                {
                    routeLength = -1;
                    routeIndex = -1;
                    if(currentTarget != -1)
                    {
                        // Arriving back for state 8 while the opponent is in action 8 or 9, or has
                        // attackType 4, idles instead of restarting the sequence.
                        if(currentTarget == 8 && (opponent.action == 8 || opponent.action == 9 || opponent.attackType == 4))
                            idle();
                        else
                            nextState = currentTarget;
                    } else
                    {
                        idle();
                    }
                    currentTarget = -1;
                }
                break;
            }
            // The waypoint is put at this fighter's floor height before the step is taken, so the
            // step stays at that level.
            hitBoxes[routeLength][2] = (disabled) ? -40960 : 0;
            GameCore.subtract(hitBoxes[routeLength], position, lastKeys);
            GameCore.normalize(lastKeys);
            // Integer division, so speedScale must be nonzero. For example, a speedScale of 2
            // gives a step of 7168 / 2 = 3584.
            GameCore.scale(0x1c00 / GameCore.speedScale, lastKeys);
            // Steps that would leave the arena skip the waypoint, except for disabled fighters.
            // Skipping the last one hands control straight to currentTarget, without the state-8
            // check made on normal arrival.
            if(!GameCore.isInArena(lastKeys[0] + position[0], lastKeys[1] + position[1]) && !disabled)
            {
                routeLength++;
                if(routeLength == routeIndex)
                {
                    routeLength = -1;
                    routeIndex = -1;
                    nextState = currentTarget;
                    currentTarget = -1;
                }
                break;
            }
            GameCore.add(position, lastKeys, position);
            updateWalkAnimation(lastKeys);
            break;
        case 10:
            if(recoveryTime > 0)
            {
                nextState = 0;
                currentTarget = -1;
                recoveryTime = 0;
                canMove = true;
            } else
            {
                recoveryTime++;
            }
            if(super.screenPos[0] - ((Sprite) opponent).screenPos[0] > 0)
                facingSide = 0;
            else
                facingSide = 1;
            break;
        case 11:
            switch(classifyAngle(opponent.position))
            {
            default:
                break;

            case 1:
                // 0xfffec800 is -79872 and 0xfffec800 is used for the other negative axis too.
                hitBoxes[0][0] = 0xfffec800;
                hitBoxes[0][1] = 1024;
                break;

            case 2:
                hitBoxes[0][0] = 1024;
                hitBoxes[0][1] = 81920;
                break;

            case 3:
                hitBoxes[0][0] = 81920;
                hitBoxes[0][1] = 1024;
                break;

            case 4:
                hitBoxes[0][0] = 1024;
                hitBoxes[0][1] = 0xfffec800;
                break;
            }
            nextState = 9;
            attackWindow = 200;
            currentTarget = 0;
            canMove = true;
            routeIndex = 1;
            routeLength = 0;
            break;
        case 12:
            if(disabled && opponent.disabled && ((-position[0] > position[1] && -opponent.position[0] < opponent.position[1]) || (-position[0] < position[1] && -opponent.position[0] > opponent.position[1])))
            {
                nextState = 31;
                ammo = 0;
                attackWindow = 999;
            }
            // A chase is only valid at equal heights. Otherwise it is abandoned back to state 0.
            if(position[2] != opponent.position[2])
            {
                canMove2 = false;
                clearVelocity();
                setAction(0);
                nextState = 0;
                canMove = true;
                currentTarget = -1;
                break;
            }
            // The first tick only snapshots the target and arms canMove2. Later ticks re-copy the
            // opponent position and walk toward it.
            if(canMove2)
            {
                GameCore.copy(inputCells, opponent.position);
                if(opponent.action == 14 && distanceApart < 19456)
                {
                    nextState = 6;
                    currentTarget = -1;
                    canMove2 = false;
                }
                // pendingReset blocks the lunge and grab checks until the chase ends, which clears
                // it.
                if(!GameCore.pendingReset)
                {
                    if((currentTarget == 7 || currentTarget == 5) && !opponent.inCombat)
                        currentTarget = 4;
                    if(!canTurn && currentTarget == 4 && action == 13 && distanceApart <= 56320)
                    {
                        switch(moveDirection)
                        {
                        case 5:
                            setAnimation(14, false);
                            velocity[1] = 3072;
                            break;

                        case 9:
                            setAnimation(13, false);
                            velocity[1] = -3072;
                            break;

                        case 2:
                            setAnimation(12, false);
                            // The long cast keeps the product from overflowing int before the >>
                            // 10.
                            velocity[0] = (int)(((long)GameCore.trig(45) * 3072L) >> 10);
                            velocity[1] = (int)(((long)GameCore.trig(45) * 3072L) >> 10);
                            break;

                        case 8:
                            setAnimation(12, false);
                            velocity[0] = (int)(((long)GameCore.trig(225) * 3072L) >> 10);
                            velocity[1] = (int)(((long)GameCore.trig(-135) * 3072L) >> 10);
                            break;

                        case 6:
                            setAnimation(13, false);
                            velocity[0] = 3072;
                            break;

                        case 7:
                            setAnimation(14, false);
                            // 0xfffff400 is -3072, the mirror of the 3072 used for the other
                            // directions.
                            velocity[0] = 0xfffff400;
                            break;

                        default:
                            break;
                        }
                        setAction(41);
                        nextState = 20;
                        currentTarget = -1;
                        break;
                    }
                    if(!canTurn && currentTarget == 5 && action == 13 && distanceApart <= 51200)
                    {
                        switch(moveDirection)
                        {
                        case 5:
                            setAnimation(15, false);
                            velocity[1] = 4096;
                            break;

                        case 9:
                            setAnimation(17, false);
                            velocity[1] = -4096;
                            break;

                        case 2:
                            setAnimation(16, false);
                            // << 12 >> 10 equals × 4096 >> 10, the same pattern as the 3072 lunge
                            // but at speed 4096.
                            velocity[0] = (int)((long)GameCore.trig(45) << 12 >> 10);
                            velocity[1] = (int)((long)GameCore.trig(45) << 12 >> 10);
                            break;

                        case 8:
                            setAnimation(16, false);
                            velocity[0] = (int)((long)GameCore.trig(225) << 12 >> 10);
                            velocity[1] = (int)((long)GameCore.trig(-135) << 12 >> 10);
                            break;

                        case 6:
                            setAnimation(17, false);
                            velocity[0] = 4096;
                            break;

                        case 7:
                            setAnimation(15, false);
                            // 0xfffff000 is -4096.
                            velocity[0] = 0xfffff000;
                            break;

                        default:
                            break;
                        }
                        setAction(41);
                        nextState = 20;
                        currentTarget = -1;
                        break;
                    }
                    if(!canTurn && currentTarget == 7 && action == 13 && distanceApart <= 35840 && opponent.attackType == 1)
                    {
                        clearVelocity();
                        opponent.clearVelocity();
                        nextState = 7;
                        if(opponent.action != 14)
                            setAction(115);
                        else
                        {
                            setAction(90);
                            nextState = 20;
                        }
                        break;
                    }
                }
                if(GameCore.distanceBetween(inputCells, position) >= 35840)
                {
                    GameCore.subtract(inputCells, position, lastKeys);
                    GameCore.normalize(lastKeys);
                    GameCore.scale(0x2000 / GameCore.speedScale, lastKeys);
                    GameCore.add(position, lastKeys, position);
                    position[2] = (disabled) ? -40960 : 0;
                    action = 13;
                    // The dominant axis picks the walk animation, and ties go to the y branch. Bit
                    // 0 of flipFlags is cleared for x moves and set for y moves.
                    if(GameCore.abs(lastKeys[0]) > GameCore.abs(lastKeys[1]))
                        if(lastKeys[0] > 0)
                        {
                            setAnimation(6, true);
                            super.flipFlags &= -2;
                            moveDirection = 6;
                        } else
                        {
                            setAnimation(7, true);
                            super.flipFlags &= -2;
                            moveDirection = 7;
                        }
                    else
                    if(lastKeys[1] > 0)
                    {
                        setAnimation(7, true);
                        super.flipFlags |= 1;
                        moveDirection = 5;
                    } else
                    {
                        setAnimation(6, true);
                        super.flipFlags |= 1;
                        moveDirection = 9;
                    }
                } else
                {
                    canMove2 = false;
                    canTurn = false;
                    idle();
                    // A partner waiting in state 36 is released together with this fighter.
                    if(type == 2 && opponent.nextState == 36)
                        opponent.idle();
                    GameCore.pendingReset = false;
                }
                break;
            }
            GameCore.copy(inputCells, opponent.position);
            canMove2 = true;
            break;
        case 13:
            setAction(53);
            GameCore.setEffect(22, false);
            if(disabled)
            {
                ammo = 0;
                nextState = 40;
            } else
            {
                nextState = 22;
            }
            break;
        case 14:
            if(!GameCore.hasOpponents() || active)
                break;
            targetIndex2 = GameCore.random(GameCore.opponentCount);
            // Re-rolls until it lands on a living fighter that an active partner has not claimed.
            // The loop ends only if such a fighter exists.
            while(GameCore.alive[targetIndex2] <= 0 || (opponent.active && targetIndex2 == opponent.targetIndex2))
                targetIndex2 = GameCore.random(GameCore.opponentCount);
            // Pick the nearest living fighter that the partner is not already after
            int nearestDistance = GameCore.distanceBetween(GameCore.fighters[targetIndex2].position, position);
            // The random pick is only the fallback. It is kept, even at hitLevel 2, when no
            // eligible fighter is nearer.
            for(int i = 0; i < GameCore.opponentCount; i++)
                if(GameCore.alive[i] > 0 && (!opponent.active || i != opponent.targetIndex2) && GameCore.fighters[i].hitLevel != 2 && nearestDistance > GameCore.distanceBetween(GameCore.fighters[i].position, position))
                {
                    nearestDistance = GameCore.distanceBetween(GameCore.fighters[i].position, position);
                    targetIndex2 = i;
                }

            // Within 51200 of the target, the fighter grabs at once. Otherwise it routes there, or
            // goes through state 42 first when the target is countered and this fighter is not
            // disabled.
            if(GameCore.distanceBetween(GameCore.fighters[targetIndex2].position, position) <= 51200)
            {
                setAction(114);
                active = true;
            } else
            if(!disabled && GameCore.fighters[targetIndex2].countered)
            {
                nextState = 42;
                ammo = 0;
            } else
            if(!disabled && !GameCore.fighters[targetIndex2].countered || disabled && GameCore.fighters[targetIndex2].countered)
            {
                nextState = 9;
                currentTarget = 14;
                routeIndex = 1;
                routeLength = 0;
                hitBoxes[0][0] = GameCore.fighters[targetIndex2].position[0];
                hitBoxes[0][1] = GameCore.fighters[targetIndex2].position[1];
            } else
            {
                nextState = 0;
                canMove = true;
                attackWindow = 100;
            }
            break;
        case 19:
            if(distanceApart >= (maxSpeed + opponent.maxSpeed))
            {
                if(opponent.position[1] > opponent.position[0])
                {
                    // 0x14000 is 81920 and 0xfffec000 is -81920. The retreat point is chosen by
                    // which side of y = x the opponent stands on.
                    lastKeys[0] = 0x14000;
                    lastKeys[1] = 0xfffec000;
                } else
                {
                    lastKeys[0] = 0xfffec000;
                    lastKeys[1] = 0x14000;
                }
                if(distanceApart < 153600 && GameCore.distanceBetween(position, lastKeys) > 4198)
                {
                    GameCore.subtract(lastKeys, position, inputCells);
                    GameCore.normalize(inputCells);
                    GameCore.scale(4096 / GameCore.speedScale, inputCells);
                    GameCore.add(position, inputCells, position);
                    position[2] = (disabled) ? -40960 : 0;
                    updateWalkAnimation(inputCells);
                } else
                if(!((GameCore.distanceBetween(position, lastKeys) > 4198 && distanceApart < 153600) || super.frameIndex == 0))
                {
                    setAnimation(0, true);
                    if(active && GameCore.hasOpponents())
                        applyStateToTarget(6);
                }
            } else
            {
                nextState = 0;
                canMove = true;
            }
            break;
        case 20:
            // isInvincible allows only one counter roll per entry into state 20. Column 11 of
            // tacticTable is its percent chance.
            if(isInvincible && GameCore.tacticTable[animIndex][11] > GameCore.random(99) && opponent.type == 1 && opponent.action == 79)
            {
                setAction(41);
                opponent.action = 0;
            }
            isInvincible = false;
            break;
        case 21:
            if(super.frameIndex != 81 && super.frameIndex != 80)
            {
                // Keeps waiting until a target is set, actions 105 or 106 finish, or animEndTime
                // passes.
                if(!hasTarget && ((action != 106 && action != 105) || !isLastFrame()) && System.currentTimeMillis() <= animEndTime)
                    break;
                if(!disabled && action != 106 && action != 105 && GameCore.random(99) < 99)
                {
                    if(GameCore.random(99) < 50)
                        setAction(106);
                    else
                        setAction(105);
                } else
                if(hasTarget || disabled || ((action == 106 || action == 105) && isLastFrame()))
                {
                    setAction(14);
                    if(isAnimated)
                        setAnimation(81, false);
                    else
                        setAnimation(80, false);
                }
                canMove = true;
                hasTarget = false;
                finished = false;
                recoveryTime = 0;
            } else
            if(isLastFrame())
            {
                setAction(0);
                nextState = 10;
            }
            break;
        case 22:
            if(isLastFrame())
                idle();
            break;
        case 23:
            recoveryTime--;
            if(recoveryTime <= 0)
            {
                setAction(0);
                nextState = 0;
                canMove = true;
            }
            break;
        case 25:
            recoveryTime = 0;
            if(!disabled && damage != GameCore.specialDamage)
                phase = GameCore.random(5);
            else
                phase = GameCore.random(2);
            // A result above 2 is only possible from the five-way roll, that is, when not disabled
            // and damage differs from specialDamage.
            if(phase > 2)
            {
                setAction(110);
                opponent.setAction(111);
                Sprite.hideShadow();
            } else
            if(!disabled && !isOutsideArena() && damage == GameCore.specialDamage)
            {
                damage = 0;
                gridRow = -1;
                GameCore.dismissed = true;
                setAction(18);
                opponent.setAction(56);
                opponent.pendingLock = true;
            } else
            {
                // Rolling gridCol's value again leaves the state at 25, so the throw is re-rolled
                // on the next tick.
                if(phase == gridCol)
                {
                    nextState = 25;
                    break;
                }
                if(gridRow != -1 && (phase = phase + gridRow * 3 + 3) == 11 && (GameCore.abs(position[0]) > 61440 || GameCore.abs(position[1]) > 61440))
                    phase = 10;
                setAction(84);
                gridRow = -1;
                gridCol = -1;
            }
            phase = -1;
            nextState = 28;
            break;
        case 26:
            clearVelocity();
            opponent.clearVelocity();
            if(distanceApart <= 35840 && isInFiringLine())
            {
                if(super.screenPos[1] != ((Sprite) opponent).screenPos[1])
                {
                    // For example, a screen row gap of 8 gives an offset of 6, that is 6144 units.
                    // It is applied diagonally, in opposite directions, to both fighters to line
                    // their rows up.
                    int offset = (((Sprite) opponent).screenPos[1] - super.screenPos[1]) * 3 / 4;
                    position[0] += offset << 10;
                    position[1] -= offset << 10;
                    opponent.position[0] -= offset << 10;
                    opponent.position[1] += offset << 10;
                }
                setAnimation(64, false);
                nextState = 3;
                break;
            }
            // While out of grab range, the fighter keeps steering in and holds walk animation 3.
            steerToward(opponent, 20480, false);
            if(super.frameIndex != 3)
                setAnimation(3, true);
            break;
        case 27:
            canMove = false;
            switch(timerC)
            {
            default:
                break;

            case 1:
                hitBoxes[0][0] = 0xfff1f000;
                hitBoxes[0][1] = 0xfffce800;
                routeLength = 0;
                routeIndex = 1;
                nextState = 9;
                break;

            case 2:
                GameCore.setSpeed(10);
                nextState = 13;
                GameCore.attackPending = true;
                break;

            case 3:
                hitBoxes[0][0] = 0xfff38000;
                hitBoxes[0][1] = 0xfffe7000;
                routeLength = 0;
                routeIndex = 1;
                nextState = 9;
                currentTarget = 27;
                break;

            case 4:
                nextState = 13;
                break;

            case 5:
                hitBoxes[0][0] = 0xfff83000;
                hitBoxes[0][1] = 0xfffc1800;
                routeLength = 0;
                routeIndex = 1;
                nextState = 9;
                currentTarget = 27;
                break;

            case 6:
                braking = false;
                attackWindow = 999;
                nextState = 20;
                break;
            }
            break;
        case 28:
            // Once the throw animation is over, the fighter backs off for 8 ticks in state 19.
            if(action == 0)
            {
                nextState = 19;
                attackWindow = 8;
                canMove = false;
                phase = -1;
            }
            break;
        case 29:
            idleFrames = 0;
            nextState = 8;
            break;
        case 30:
            // ammo is reused here as a step counter: 0 routes to the edge, 1 starts action 87, 2
            // waits for it to end, and 3 rolls column 9 of tacticTable.
            switch(ammo)
            {
            default:
                break;

            case 3:
                clearVelocity();
                if(GameCore.tacticTable[animIndex][9] >= GameCore.random(99))
                {
                    nextState = 13;
                    attackWindow = 999;
                }
                break;

            case 2:
                if(action != 87)
                    ammo = 3;
                break;

            case 1:
                setAction(87);
                ammo = 2;
                attackWindow = 200;
                break;

            case 0:
            {
                // Rotate the opponent's position to find the nearest ring side
                int rotX = (int)(((long)opponent.position[0] * GameCore.trig(-45)) >> 10) - (int)(((long)opponent.position[1] * GameCore.trig(135)) >> 10);
                int rotY = (int)(((long)opponent.position[1] * GameCore.trig(-45)) >> 10) + (int)(((long)opponent.position[0] * GameCore.trig(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    hitBoxes[0][0] = -222208;
                    hitBoxes[0][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 1024;
                    hitBoxes[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 232448;
                    hitBoxes[0][1] = 1024;
                } else
                {
                    hitBoxes[0][0] = 1024;
                    hitBoxes[0][1] = 222208;
                }
                routeLength = 0;
                routeIndex = 1;
                ammo = 1;
                currentTarget = 30;
                nextState = 9;
                break;
            }
            }
            break;
        case 31:
            // Reaching a corner while not active cuts the sequence short to state 13, whatever
            // step it was on.
            if(inCorner() && !active)
            {
                nextState = 13;
                attackWindow = 999;
                currentTarget = -1;
                routeLength = -1;
                routeIndex = -1;
            }
            switch(ammo)
            {
            default:
                break;

            case 0:
            {
                setAction(0);
                // Same quadrant test as above, but on this fighter's own position. The cross-axis
                // coordinate is kept, so the fighter walks straight out to that edge.
                int rotX = (int)(((long)position[0] * GameCore.trig(-45)) >> 10) - (int)(((long)position[1] * GameCore.trig(135)) >> 10);
                int rotY = (int)(((long)position[1] * GameCore.trig(-45)) >> 10) + (int)(((long)position[0] * GameCore.trig(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    hitBoxes[0][0] = -222208;
                    hitBoxes[0][1] = position[1];
                } else
                if(rotX < 0 && rotY < 0)
                {
                    hitBoxes[0][0] = position[0];
                    hitBoxes[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 232448;
                    hitBoxes[0][1] = position[1];
                } else
                {
                    hitBoxes[0][0] = position[0];
                    hitBoxes[0][1] = 222208;
                }
                routeLength = 0;
                routeIndex = 1;
                ammo = 1;
                currentTarget = 31;
                nextState = 9;
                break;
            }

            case 1:
                setAction(88);
                ammo = 2;
                break;

            case 2:
                if(action != 88)
                    setAction(88);
                break;

            case 3:
                setAction(0);
                nextState = 0;
                canMove = true;
                break;
            }
            break;
        case 32:
            routeIndex = 2;
            hitBoxes[0] = GameCore.randomVector(opponent.position);
            // The first waypoint is at 25600 or 51200, depending on the roll.
            GameCore.scale(25600 * (1 + GameCore.random(2)), hitBoxes[0]);
            if(GameCore.random(2) == 0)
            {
                // The second waypoint combines hitBoxes[0]'s components with the trig values at 90
                // and 0 (or at 270 and -180). The long cast keeps the products from overflowing
                // int before the >> 10.
                hitBoxes[1][0] = (int)(((long)hitBoxes[0][0] * GameCore.trig(90)) >> 10) + (int)(((long)hitBoxes[0][1] * GameCore.trig(0)) >> 10);
                hitBoxes[1][1] = (int)(((long)hitBoxes[0][1] * GameCore.trig(90)) >> 10) - (int)(((long)hitBoxes[0][0] * GameCore.trig(0)) >> 10);
            } else
            {
                hitBoxes[1][0] = (int)(((long)hitBoxes[0][0] * GameCore.trig(270)) >> 10) + (int)(((long)hitBoxes[0][1] * GameCore.trig(-180)) >> 10);
                hitBoxes[1][1] = (int)(((long)hitBoxes[0][1] * GameCore.trig(270)) >> 10) - (int)(((long)hitBoxes[0][0] * GameCore.trig(-180)) >> 10);
            }
            nextState = 9;
            currentTarget = 0;
            break;
        case 33:
            clearVelocity();
            if(isLastFrame() && (super.frameIndex == 58 || super.frameIndex == 59))
            {
                nextState = 0;
                canMove = true;
                currentTarget = -1;
                recoveryTime = 0;
            }
            break;
        case 34:
            if(super.frameIndex != 0)
            {
                setAnimation(0, true);
                if(active && GameCore.hasOpponents())
                    applyStateToTarget(6);
            }
            break;
        case 35:
            if(attackWindow <= 0)
                idle();
            if(attackWindow > 0 && action != 0)
                setAction(0);
            break;
        case 37:
            if(distanceApart < (maxSpeed + opponent.maxSpeed) || opponent.action == 8 || opponent.action == 9 || opponent.attackType == 4)
            {
                nextState = 0;
                canMove = true;
            } else
            {
                int target[] = new int[3];
                // 0x50000 is 327680, and >> 1 gives ±163840 on each axis. The target is the corner
                // in the quadrant where state 37 began.
                target[0] = (GameCore.signOf(lastKeys[0]) * 0x50000) >> 1;
                target[1] = (GameCore.signOf(lastKeys[1]) * 0x50000) >> 1;
                target[2] = 0;
                if(trySteer(target, 40960, false))
                {
                    nextState = 8;
                    idleFrames = 0;
                }
                if(action == 89)
                    setAction(0);
            }
            break;
        case 38:
            if(opponent.isStrikeAction() && ((Sprite) opponent).frameIndex != 72)
            {
                setAction(90);
                nextState = 20;
            } else
            {
                nextState = 4;
            }
            break;
        case 40:
            if(isLastFrame())
            {
                // The rotation depends on which side of the opponent this fighter is on screen.
                // The two-waypoint route goes to a corner first, then to an edge point.
                int rotX;
                int rotY;
                if(super.screenPos[0] < ((Sprite) opponent).screenPos[0])
                {
                    rotX = (int)(((long)position[0] * GameCore.trig(45)) >> 10) + (int)(((long)position[1] * GameCore.trig(45)) >> 10);
                    rotY = (int)(((long)position[1] * GameCore.trig(45)) >> 10) - (int)(((long)position[0] * GameCore.trig(45)) >> 10);
                } else
                {
                    rotX = (int)(((long)position[0] * GameCore.trig(45)) >> 10) - (int)(((long)position[1] * GameCore.trig(45)) >> 10);
                    rotY = (int)(((long)position[1] * GameCore.trig(45)) >> 10) + (int)(((long)position[0] * GameCore.trig(45)) >> 10);
                }
                if(rotX < 0 && rotY >= 0)
                {
                    hitBoxes[0][0] = -245760;
                    hitBoxes[0][1] = 245760;
                    hitBoxes[1][0] = -222208;
                    hitBoxes[1][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    hitBoxes[0][0] = -245760;
                    hitBoxes[0][1] = -256000;
                    hitBoxes[1][0] = 1024;
                    hitBoxes[1][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 256000;
                    hitBoxes[0][1] = -256000;
                    hitBoxes[1][0] = 232448;
                    hitBoxes[1][1] = 1024;
                } else
                {
                    hitBoxes[0][0] = 225280;
                    hitBoxes[0][1] = 215040;
                    hitBoxes[1][0] = 1024;
                    hitBoxes[1][1] = 222208;
                }
                routeLength = 0;
                routeIndex = 2;
                currentTarget = 31;
                nextState = 9;
                attackWindow = 999;
            }
            break;
        case 42:
            // Same step counter as state 30, but step 3 routes to the chosen fighter and ends in
            // state 14.
            switch(ammo)
            {
            default:
                break;

            case 0:
            {
                int rotX = (int)(((long)GameCore.fighters[targetIndex2].position[0] * GameCore.trig(-45)) >> 10) - (int)(((long)GameCore.fighters[targetIndex2].position[1] * GameCore.trig(135)) >> 10);
                int rotY = (int)(((long)GameCore.fighters[targetIndex2].position[1] * GameCore.trig(-45)) >> 10) + (int)(((long)GameCore.fighters[targetIndex2].position[0] * GameCore.trig(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    hitBoxes[0][0] = -222208;
                    hitBoxes[0][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 1024;
                    hitBoxes[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 232448;
                    hitBoxes[0][1] = 1024;
                } else
                {
                    hitBoxes[0][0] = 1024;
                    hitBoxes[0][1] = 222208;
                }
                routeLength = 0;
                routeIndex = 1;
                ammo = 1;
                currentTarget = 42;
                nextState = 9;
                break;
            }

            case 1:
                setAction(87);
                ammo = 2;
                attackWindow = 200;
                break;

            case 2:
                if(action != 87)
                    ammo = 3;
                break;

            case 3:
                nextState = 9;
                currentTarget = 14;
                routeIndex = 1;
                routeLength = 0;
                hitBoxes[0][0] = GameCore.fighters[targetIndex2].position[0];
                hitBoxes[0][1] = GameCore.fighters[targetIndex2].position[1];
                break;
            }
            break;
        case 43:
            switch(ammo)
            {
            default:
                break;

            case 0:
            {
                setAction(0);
                int rotX = (int)(((long)position[0] * GameCore.trig(-45)) >> 10) - (int)(((long)position[1] * GameCore.trig(135)) >> 10);
                int rotY = (int)(((long)position[1] * GameCore.trig(-45)) >> 10) + (int)(((long)position[0] * GameCore.trig(135)) >> 10);
                if(rotX < 0 && rotY >= 0)
                {
                    hitBoxes[0][0] = -222208;
                    hitBoxes[0][1] = 1024;
                } else
                if(rotX < 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 1024;
                    hitBoxes[0][1] = -232448;
                } else
                if(rotX >= 0 && rotY < 0)
                {
                    hitBoxes[0][0] = 232448;
                    hitBoxes[0][1] = 1024;
                } else
                {
                    hitBoxes[0][0] = 1024;
                    hitBoxes[0][1] = 222208;
                }
                routeLength = 0;
                routeIndex = 1;
                ammo = 1;
                currentTarget = 43;
                nextState = 9;
                break;
            }

            case 1:
                setAction(88);
                ammo = 2;
                break;

            case 2:
                if(action != 88)
                {
                    System.out.println("HACK!");
                    setAction(88);
                }
                break;

            case 3:
                setAction(0);
                nextState = 0;
                canMove = true;
                break;
            }
            break;
        default:
            break;
        }
        // Velocity is integrated every tick after the state logic. In states 23, 12, 36 and 20 it
        // is not rescaled, so a lunge keeps its full speed there.
        position[0] = position[0] + velocity[0];
        position[1] = position[1] + velocity[1];
        if(nextState != 23 && nextState != 12 && nextState != 36 && nextState != 20)
            GameCore.scale(839, velocity);
        super.screenPos = GameCore.toScreen(position);
    }
}
