/**
 * Runs one actor's per-frame movement against its opponent: keys and the current action code set
 * the velocity, the facing direction and the next action. A later step caps the speed, lands the
 * actor after a fall, keeps it inside nested boxes and pushes it back from soft walls near
 * ±119808. It then sorts the position into a zone and sets bit 0 of moveFlags. Many fields are
 * static, so every instance shares them: updateDistance writes the shared distance that
 * handleInput reads. applyBoundaryForces fills lastPos before updateSlot allocates a slot from it,
 * and updateZone then releases that slot unless the zone is 3.
 */
final class AiPlayer extends Actor {
    /**
     * Ten rows of three percentages, and each row sums to 100. That is the same count of entries
     * as maxStats and levelAggression, so one index can select from all three tables.
     */
    public static final int[][] choiceOdds = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}, {20, 40, 40},
            {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
    /**
     * Same length as levelAggression, and each entry is at least the levelAggression entry at the same index.
     */
    public static final int[] maxStats = {50, 55, 60, 65, 70, 75, 80, 50, 65, 80};
    public static final int[] levelAggression = {40, 40, 50, 50, 60, 60, 70, 40, 55, 70};
    /**
     * Both bounds are written only by applyBoundaryForces on each call. boundX comes from the y
     * coordinate and narrows the x threshold, while boundY comes from x and narrows the y
     * threshold.
     */
    private static int boundY;
    private static int boundX;
    /**
     * Only entries 0 and 1 are written, as a point one velocity step ahead when a bounce starts.
     * updateSlot hands this array to Game.allocateSlot.
     */
    private int[] lastPos = new int[3];
    public boolean nearCenter;
    public static int counterCount;
    public static int pendingCount;
    public static int readyCount;
    public static boolean moveLocked;
    public static int roundCount;
    public static int roundLimit;
    public static int[][] pathTable;
    public static int gameState;
    public static int flagBits;
    public static boolean paused;
    public static int hitCount;
    public static int missCount;
    public static int scoreLeft;
    public static int scoreRight;
    public static long lastTime;
    public static int viewWidth;
    public static int viewHeight;
    public static int levelCount;
    public static int selectedLevel;
    public int state;
    public boolean autoIdle;
    public int actionTimer;
    public int fallSpeed;
    public int targetIndex;
    public boolean blockedAhead;
    public static int stunColumn;
    public int characterId;
    public int action = 0;
    public int[] velocity;
    public AiPlayer opponent;
    /**
     * This is static, so all actors share one value, and the last updateDistance call wins before
     * handleInput reads it.
     */
    public static int distance;
    /**
     * -1 means no slot is held, and both slot handles go back to -1 whenever their slot is
     * released.
     */
    public int slotHandle = -1;
    public int secondSlotHandle = -1;
    public int zone = 1;
    public int facing = -1;
    public boolean flipped;
    public boolean running;
    public boolean lockedInput;
    public int direction;
    public int comboCount = 0;
    public boolean outsideRing = false;
    public int baseSpeed;
    public int maxSpeed;
    public boolean onLayerZero;
    /**
     * updateBrakeFlag reads only the sign of entry 0, and only while Game.focusActor is set.
     */
    public static int[] distances;

    /**
     * Makes one input step. It lands a falling actor, lets keys stop or turn a run, and starts
     * runs or walks from idle (action 0). Last it sets the velocity and caps its speed at
     * maxSpeed. Returns with nothing done while any of the three shared counters is zero or the
     * action is 10.
     */
    private void handleInput() {
        if (readyCount == 0 || counterCount == 0 || pendingCount == 0 || action == 10) {
            return;
        }
        // Drop back to the floor, then land
        if (action == 45 || action == 59) {
            if (position[2] > (outsideRing ? -0x9000 : 0)) {
                // The fall speed grows by 0xe00 each call, so the drop accelerates. The floor is
                // -0x9000 while outsideRing and 0 otherwise.
                fallSpeed += 0xe00;
                position[2] -= fallSpeed;
            } else {
                // Landing happens on the first call that finds the height at or below the floor.
                // With height 0x5400 and fallSpeed 0 the drops are 0xe00, 0x1c00 and 0x2a00, which
                // reach exactly 0, so the fourth call lands.
                setAction(14);
                if (mode == 2) {
                    state = 21;
                    stunColumn = 3;
                }
                // The damage comes from the opponent's row of moveDamage, column 2, and not from
                // this actor's own row.
                takeDamage(moveDamage[opponent.characterId][2]);
                // The last drop may overshoot below the floor, so the height is snapped back to it
                // and fallSpeed is reset for the next fall.
                position[2] = outsideRing ? -0x9000 : 0;
                fallSpeed = 0;
                // State 22 on the opponent is cleared only when this actor lands, and autoIdle is
                // set with it.
                if (opponent.state == 22) {
                    opponent.state = 0;
                    opponent.autoIdle = true;
                }
            }
        }
        // A key against the current move direction stops the move
        if (running && !isActionKey() && state != 36 && action != 36) {
            // Each of the four keys ends a run only when it works against the current direction.
            // The velocity is scaled by 512 on the same 1024-based factor as the cap at the end,
            // so it is halved before the action goes back to 0. Runs in state 36, runs in action
            // 36 and runs during any isActionKey action are left alone.
            if (Game.isPressed(32784) && direction != 8) {
                Game.scale(512, velocity);
                running = false;
                setAction(0);
                clearMove();
            } else if (Game.isPressed(16388) && (direction == 9 || direction == 6)) {
                Game.scale(512, velocity);
                running = false;
                setAction(0);
                clearMove();
            } else if (Game.isPressed(65600) && direction != 2) {
                Game.scale(512, velocity);
                running = false;
                setAction(0);
                clearMove();
            } else if (Game.isPressed(131328) && (direction == 5 || direction == 7)) {
                Game.scale(512, velocity);
                running = false;
                setAction(0);
                clearMove();
            }
        }
        // Turn a running move sideways
        if (running && !lockedInput) {
            // The turn table is direction 8 to 7 or 9, and direction 2 to 5 or 6. Both take
            // exactly baseSpeed on a single axis and restart action 13. Any other direction
            // ignores these keys.
            if (Game.isPressed(16388)) {
                if (direction == 8) {
                    velocity[1] = 0;
                    velocity[0] = -baseSpeed;
                    direction = 7;
                    running = true;
                    setAction(13);
                } else if (direction == 2) {
                    velocity[1] = baseSpeed;
                    velocity[0] = 0;
                    direction = 5;
                    running = true;
                    setAction(13);
                }
            } else if (Game.isPressed(131328)) {
                if (direction == 8) {
                    velocity[1] = -baseSpeed;
                    velocity[0] = 0;
                    direction = 9;
                    running = true;
                    setAction(13);
                } else if (direction == 2) {
                    velocity[1] = 0;
                    velocity[0] = baseSpeed;
                    direction = 6;
                    running = true;
                    setAction(13);
                }
            }
        }
        if (action == 0) {
            // distance holds the distance to the opponent (set in updateDistance). A tap starts
            // action 13 toward the enemy and ends the turn. It is refused while the opponent
            // attacks, unless they are more than 153600 away.
            if (Game.wasTapped(1) && !outsideRing && !opponent.outsideRing && zone != 5 && (!opponent.isAttackState() || distance > 153600 || outsideRing) && zone != 4 && opponent.pose != 13 && opponent.pose != 12 && opponent.pose != 11) {
                turnTowardEnemy();
                running = true;
                setAction(13);
                Game.endTurn();
                return;
            }
            if (Game.isPressed(32784)) {
                // A fresh press, while far enough away (more than 52224) or facing 1, starts a
                // dash in direction 8 at twice baseSpeed and returns. Holding the key instead
                // falls through to a walk below.
                if (Game.wasPressed(32784) && (distance > 52224 || facing == 1) && opponent.pose != 11 && opponent.pose != 13 && opponent.pose != 12) {
                    // Each component is jitter(angle) times the speed, shifted right by 10. The
                    // product is taken in long so that a large speed cannot overflow int before
                    // the shift.
                    velocity[0] = (int) (((long) Game.jitter(225) * (2 * baseSpeed)) >> 10);
                    velocity[1] = (int) (((long) Game.jitter(-135) * (2 * baseSpeed)) >> 10);
                    velocity[2] = 0;
                    direction = 8;
                    running = true;
                    setAction(13);
                    return;
                }
                if (mode == 1 && action == 118) {
                    return;
                }
                // Bit 0 of moveFlags (set in updateBrakeFlag) picks column 1 of moveSpeeds for
                // this key. The 65600 walk below picks columns the other way round: column 0 when
                // the bit is set.
                if ((moveFlags & 1) != 0) {
                    velocity[0] = Game.limit(Game.jitter(225), moveSpeeds[characterId][1]);
                    velocity[1] = Game.limit(Game.jitter(-135), moveSpeeds[characterId][1]);
                } else {
                    velocity[0] = Game.limit(Game.jitter(225), moveSpeeds[characterId][0]);
                    velocity[1] = Game.limit(Game.jitter(-135), moveSpeeds[characterId][0]);
                }
                // Any walking key resets comboCount, so a combo only counts across frames with no
                // walk input.
                comboCount = 0;
            } else if (Game.isPressed(16388)) {
                if (mode == 1 && action == 118) {
                    return;
                }
                velocity[0] = (int) (((long) Game.jitter(135) * moveSpeeds[characterId][2]) >> 10);
                velocity[1] = (int) (((long) Game.jitter(-45) * moveSpeeds[characterId][2]) >> 10);
                comboCount = 0;
            } else if (Game.isPressed(65600)) {
                // The same dash as direction 8, but the vector is normalized and rescaled to
                // 2*baseSpeed after the jitter step. Its length is therefore set by Game.scale and
                // not by the raw product.
                if (Game.wasPressed(65600) && (distance > 52224 || facing == 0) && opponent.pose != 11 && opponent.pose != 13 && opponent.pose != 12) {
                    velocity[0] = (int) (((long) Game.jitter(45) * (2 * baseSpeed)) >> 10);
                    velocity[1] = (int) (((long) Game.jitter(45) * (2 * baseSpeed)) >> 10);
                    velocity[2] = 0;
                    Game.normalize(velocity);
                    Game.scale(2 * baseSpeed, velocity);
                    direction = 2;
                    running = true;
                    setAction(13);
                    return;
                }
                if ((moveFlags & 1) != 0) {
                    if (mode == 1 && action == 118) {
                        return;
                    }
                    velocity[0] = Game.limit(Game.jitter(45), moveSpeeds[characterId][0]);
                    velocity[1] = Game.limit(Game.jitter(45), moveSpeeds[characterId][0]);
                } else {
                    velocity[0] = Game.limit(Game.jitter(45), moveSpeeds[characterId][1]);
                    velocity[1] = Game.limit(Game.jitter(45), moveSpeeds[characterId][1]);
                }
                comboCount = 0;
            } else if (Game.isPressed(131328)) {
                if (mode == 1 && action == 118) {
                    return;
                }
                velocity[0] = (int) (((long) Game.jitter(315) * moveSpeeds[characterId][2]) >> 10);
                velocity[1] = (int) (((long) Game.jitter(-225) * moveSpeeds[characterId][2]) >> 10);
                comboCount = 0;
            } else if (action == 0 && (!isBeyondRopes() || zone == 4)) {
                setAction(0);
                clearMove();
            }
        }
        // Magnitude is taken before any scaling below, so both the action 13 check and the maxSpeed
        // cap use this frame's raw speed.
        int speed = Game.magnitude(velocity[0], velocity[1], velocity[2]);
        // A run that has slowed below baseSpeed ends here, so action 13 never continues at walking
        // speed.
        if (action == 13 && speed < baseSpeed) {
            setAction(0);
            running = false;
        }
        if (running && !lockedInput && action != 61) {
            Game.scale(1024, velocity);
        } else if (!lockedInput && action != 61) {
            Game.scale(1024, velocity);
        } else if (action == 61) {
            Game.scale(1024, velocity);
        }
        // Cap the speed at maxSpeed
        if (speed > maxSpeed) {
            // The factor is maxSpeed*1024/speed, e.g. maxSpeed 2048 and speed 4096 give 512. The long
            // shift is needed because maxSpeed << 20 overflows int once maxSpeed reaches 2048.
            Game.scale((int) (((long) maxSpeed << 20) / speed >> 10), velocity);
        }
    }
    /**
     * Keeps the actor off an inner box, split into four wedges by the diagonals x = y and x = -y.
     * In each wedge the one coordinate facing that box edge is pushed out to the edge: for example
     * (0, 100000) lies in the x <= y, x+y >= 0 wedge, so y becomes 146432. A run (action 13) stops
     * when pushed, and action 87 is exempt.
     */
    private void keepInside() {
        if (action == 87) {
            return;
        }
        if (position[0] <= position[1] && position[0] + position[1] >= 0 && position[1] < 146432) {
            position[1] = 146432;
            if (action == 13) {
                setAction(0);
            }
        }
        if (position[0] <= position[1] && position[0] + position[1] <= 0 && position[0] > -146432) {
            position[0] = -146432;
            if (action == 13) {
                setAction(0);
            }
        }
        if (position[0] >= position[1] && position[0] + position[1] <= 0 && position[1] > -156672) {
            position[1] = -156672;
            if (action == 13) {
                setAction(0);
            }
        }
        if (position[0] >= position[1] && position[0] + position[1] >= 0 && position[0] < 156672) {
            position[0] = 156672;
            if (action == 13) {
                setAction(0);
            }
        }
    }
    /**
     * Clamps the position to the outer rectangle x in [-235520, 194560] and y in [-194560,
     * 235520]. A run (action 13) that hits an edge is stopped only when the other coordinate is
     * also out of range or the direction heads into that edge. In mode 2 this also sets state 10
     * and zeroes actionTimer.
     */
    private void clampBounds() {
        if (position[0] < -235520) {
            position[0] = -235520;
            // Direction 7 is the run into the low-x wall. Directions 6, 9 and 5 play the same part
            // for the other three edges below.
            if (action == 13 && (position[1] > 235520 || position[1] < -194560 || direction == 7)) {
                if (position[1] > 235520) {
                    position[1] = 235520;
                } else if (position[1] < -194560) {
                    position[1] = -194560;
                }
                running = false;
                setAction(0);
                clearMove();
                if (mode == 2) {
                    state = 10;
                    actionTimer = 0;
                }
            }
        }
        if (position[0] > 194560) {
            position[0] = 194560;
            if (action == 13 && (position[1] > 235520 || position[1] < -194560 || direction == 6)) {
                if (position[1] > 235520) {
                    position[1] = 235520;
                } else if (position[1] < -194560) {
                    position[1] = -194560;
                }
                running = false;
                setAction(0);
                clearMove();
                if (mode == 2) {
                    state = 10;
                    actionTimer = 0;
                }
            }
        }
        if (position[1] < -194560) {
            position[1] = -194560;
            if (action == 13 && (position[0] < -235520 || position[0] > 194560 || direction == 9)) {
                if (position[0] > 194560) {
                    position[0] = 194560;
                } else if (position[0] > 194560) {
                    position[0] = -235520;
                }
                running = false;
                setAction(0);
                clearMove();
                if (mode == 2) {
                    state = 10;
                    actionTimer = 0;
                }
            }
        }
        if (position[1] > 235520) {
            position[1] = 235520;
            if (action == 13 && (position[0] < -235520 || position[0] > 194560 || direction == 5)) {
                if (position[0] > 194560) {
                    position[0] = 194560;
                } else if (position[0] > 194560) {
                    position[0] = -235520;
                }
                running = false;
                setAction(0);
                clearMove();
                if (mode == 2) {
                    state = 10;
                    actionTimer = 0;
                }
            }
        }
    }
    /**
     * Soft walls near ±119808. The threshold for x shrinks as boundX grows and the one for y
     * shrinks as boundY grows. An actor past a threshold is turned or pushed back each call.
     */
    private void applyBoundaryForces() {
        // Game.toGrid, Game.limit and Game.clampValue shape each coordinate before the factor of
        // 4. With boundX at 0 the x threshold is 119808 + 2560 = 122368, and with boundX at 40960
        // it is 119808 - 20480 + 2560 = 101888.
        boundX = Game.clampValue(Game.limit(Game.toGrid(position[1]), 5120), 239616) * 4;
        boundY = Game.clampValue(Game.limit(Game.toGrid(position[0]), 5120), 239616) * 4;
        if (position[0] > 119808 - boundX / 2 + 2560) {
            // A run heading toward this wall bounces into action 36 unless the opponent is in
            // action 11 or 12. The heading counts as directions 2, 4 or 6 here, and each wall
            // checks its own set of three.
            if (action == 13 && opponent.action != 11 && opponent.action != 12 && (direction == 2 || direction == 4 || direction == 6)) {
                // lastPos is one step ahead on the current velocity; updateSlot at the end
                // allocates a slot from it.
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                // When the opponent is in zone 2, 5, 6 or 9 the bounce goes straight back along
                // the axis at baseSpeed. Otherwise steerTowards aims the run at the opponent.
                if (opponent.zone == 2 || opponent.zone == 5 || opponent.zone == 6 || opponent.zone == 9) {
                    velocity[1] = 0;
                    velocity[0] = -baseSpeed;
                } else {
                    steerTowards(opponent, 0, true);
                }
                setAction(36);
            } else if (action == 0) {
                // An idle actor gets a fixed inward push of 4710 on x. Its y velocity is zeroed,
                // so it slides straight back.
                velocity[0] = velocity[0] - 4710;
                velocity[1] = 0;
            } else {
                // Sitting exactly on 119808 would make the overshoot passed to Game.clampValue
                // below zero, so the actor is nudged 1024 further out first.
                if (position[0] == 119808) {
                    position[0] += 1024;
                }
                // The push is Game.pickRandom(16, 16384) for a run and 4710 otherwise. It is
                // passed through Game.limit together with the overshoot past 119808, which goes
                // through Game.clampValue with 10240 for action 88 and 71680 for every other
                // action.
                velocity[0] -= Game.limit(action == 13 ? Game.pickRandom(16, 16384L) : 4710, Game.clampValue(position[0] - 119808, action == 88 ? 10240 : 71680));
            }
        }
        // Mirror of the high-x wall: the same bounce, push and nudge, with the signs reversed and
        // directions 1, 8 or 7.
        if (position[0] < -119808 + boundX / 2 - 2560) {
            if (action == 13 && opponent.action != 11 && opponent.action != 12 && (direction == 1 || direction == 8 || direction == 7)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.zone == 2 || opponent.zone == 5 || opponent.zone == 6 || opponent.zone == 9) {
                    velocity[1] = 0;
                    velocity[0] = baseSpeed;
                } else {
                    steerTowards(opponent, 0, true);
                }
                setAction(36);
            } else if (action == 0) {
                velocity[0] = velocity[0] + 4710;
                velocity[1] = 0;
            } else {
                if (-position[0] == 119808) {
                    position[0] -= 1024;
                }
                velocity[0] += Game.limit(action == 13 ? Game.pickRandom(16, 16384L) : 4710, Game.clampValue(-position[0] - 119808, action == 88 ? 10240 : 71680));
            }
        }
        // The same wall logic on the y axis, using the boundY threshold and directions 1, 2 or 5.
        // The idle push zeroes x velocity instead of y.
        if (position[1] > 119808 - boundY / 2 + 2560) {
            if (action == 13 && opponent.action != 11 && opponent.action != 12 && (direction == 1 || direction == 2 || direction == 5)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.zone == 2 || opponent.zone == 5 || opponent.zone == 6 || opponent.zone == 9) {
                    velocity[1] = baseSpeed;
                    velocity[0] = 0;
                } else {
                    steerTowards(opponent, 0, true);
                }
                setAction(36);
            } else if (action == 0) {
                velocity[1] = velocity[1] - 4710;
                velocity[0] = 0;
            } else {
                if (position[1] == 119808) {
                    position[1] += 1024;
                }
                velocity[1] -= Game.limit(action == 13 ? Game.pickRandom(16, 16384L) : 4710, Game.clampValue(position[1] - 119808, action == 88 ? 10240 : 71680));
            }
        }
        // Low-y wall, with directions 8, 4 or 9. Here the straight bounce sets y velocity to
        // -baseSpeed.
        if (position[1] < -119808 + boundY / 2 - 2560) {
            if (action == 13 && opponent.action != 11 && opponent.action != 12 && (direction == 8 || direction == 4 || direction == 9)) {
                lastPos[0] = position[0] + velocity[0];
                lastPos[1] = position[1] + velocity[1];
                if (opponent.zone == 2 || opponent.zone == 5 || opponent.zone == 6 || opponent.zone == 9) {
                    velocity[1] = -baseSpeed;
                    velocity[0] = 0;
                } else {
                    steerTowards(opponent, 0, true);
                }
                setAction(36);
            } else if (action == 0) {
                velocity[1] = velocity[1] + 4710;
                velocity[0] = 0;
            } else {
                if (-position[1] == 119808) {
                    position[1] -= 1024;
                }
                velocity[1] += Game.limit(action == 13 ? Game.pickRandom(16, 16384L) : 4710, Game.clampValue(-position[1] - 119808, action == 88 ? 10240 : 71680));
            }
        }
        // Runs once after all four walls, so the slot comes from whatever lastPos holds. If no
        // bounce happened in this call, that is the point from an earlier call.
        updateSlot();
    }
    /**
     * Frees the slot held from the previous call before it allocates a new one, so slotHandle
     * holds at most one slot. In zone 2 no new slot is made and the handle stays -1.
     */
    private void updateSlot() {
        if (slotHandle != -1) {
            Game.releaseSlot(slotHandle);
            slotHandle = -1;
        }
        if (zone != 2) {
            slotHandle = Game.allocateSlot(lastPos);
        }
    }
    /**
     * Can be called any number of times: a handle of -1 frees nothing, and the handle ends at -1
     * either way.
     */
    private void releaseSecondSlot() {
        if (secondSlotHandle != -1) {
            Game.releaseSlot(secondSlotHandle);
        }
        secondSlotHandle = -1;
    }
    /**
     * Derives zone from where the actor stands. While blockedAhead is set, the previous
     * value is kept unchanged.
     */
    private void updateZone() {
        if (blockedAhead) {
            return;
        }
        // Action 85 with flag bit 0x2000 set forces zone 0 and skips all further checks, including
        // nearCenter and the slot release.
        if (action == 85 && (flagBits & 0x2000) != 0) {
            zone = 0;
            return;
        }
        if (action == 9) {
            zone = 7;
        }
        if (action == 88) {
            zone = 8;
        }
        // Cleared on every pass, so nearCenter is true only if this call reaches the zone 1 center
        // test.
        nearCenter = false;
        // outsideRing side: inside the box, 9 when both coordinates lie in the outer bands, else 6.
        // Outside the box the zone is 5.
        if (outsideRing) {
            // For example (-100000, 90000) is inside the box with x <= -87040 and y >= 87040, so
            // it gets zone 9. (0, 90000) gets zone 6.
            if (position[0] >= -146432 && position[1] <= 146432 && position[0] <= 156672 && position[1] >= -156672) {
                if (position[0] <= -87040 || position[0] >= 54272) {
                    if (position[1] <= -54272 || position[1] >= 87040) {
                        zone = 9;
                    } else {
                        zone = 6;
                    }
                } else {
                    zone = 6;
                }
            } else {
                zone = 5;
            }
            // onLayerZero tracks which side of the diagonal x = y the actor is on. Crossing it moves
            // the actor from side list 0 to 2 or back, exactly once per crossing.
            if (onLayerZero && position[0] > position[1]) {
                onLayerZero = false;
                Actor.linkSide(0, this);
                Actor.unlinkSide(2, this);
                outsideRing = true;
            } else if (!onLayerZero && position[0] < position[1]) {
                onLayerZero = true;
                Actor.linkSide(2, this);
                Actor.unlinkSide(0, this);
                outsideRing = true;
            }
            // When Game.shouldSwitch agrees, this actor takes action 76 and the opponent 75. The
            // opponent becomes Game.focusActor and the round is reset.
            if (Game.shouldSwitch()) {
                setAction(76);
                opponent.setAction(75);
                Game.focusActor = opponent;
                Game.resetRound();
            }
        } else {
            // Zone 4 is tested first, so both grid coordinates at 82944 or more always give 4,
            // whatever the 103424 tests say. For example grid (90000, 90000) gives 4 and grid
            // (110000, 50000) gives 3. Grid (90000, 50000) gives 1, but not nearCenter, since
            // 90000 is not under 70656.
            if (Game.toGrid(position[0]) >= 82944 && Game.toGrid(position[1]) >= 82944) {
                zone = 4;
            } else if ((Game.toGrid(position[0]) >= 103424) ^ (Game.toGrid(position[1]) >= 103424)) {
                zone = 3;
            } else if (Game.toGrid(position[0]) >= 103424 || Game.toGrid(position[1]) >= 103424) {
                zone = 0;
            } else {
                zone = 1;
                // Zone 1 with both grid coordinates under 70656 also marks the actor nearCenter.
                if (Game.toGrid(position[0]) < 70656 && Game.toGrid(position[1]) < 70656) {
                    nearCenter = true;
                }
            }
        }
        // Only zone 3 keeps the slot made by updateSlot.
        if (zone != 3 && slotHandle != -1) {
            Game.releaseSlot(slotHandle);
            slotHandle = -1;
        }
    }
    private boolean isBeyondRopes() {
        // Never true outside the ring. Otherwise true once either grid coordinate reaches
        // 107520.
        if (Game.toGrid(position[0]) < 107520 && Game.toGrid(position[1]) < 107520 || outsideRing) {
            return false;
        }
        return true;
    }
    /**
     * Fifteen action codes count as action keys. handleInput will not stop a run during them, and
     * updateBrakeFlag leaves bit 0 alone.
     */
    public final boolean isActionKey() {
        if (action == 117 || action == 118 || action == 79 || action == 1 || action == 2 || action == 98 || action == 56 || action == 84 || action == 85
                || action == 86 || action == 18 || action == 100 || action == 101 || action == 115 || action == 116) {
            return true;
        }
        return false;
    }
    private void updateDistance() {
        // Game.distance is given the opponent's position first. The result goes into the shared
        // static, not into a per-actor field.
        distance = Game.distance(opponent.position, position);
    }
    /**
     * Seven action codes count as attacks, but not while the pose is 73 or 74. handleInput uses
     * this to refuse the tap run toward an attacking opponent.
     */
    public final boolean isAttackState() {
        if ((action == 14 || action == 105 || action == 37 || action == 106 || action == 38 || action == 82 || action == 104) && pose != 74 && pose != 73) {
            return true;
        }
        return false;
    }
    public final boolean sameSideAs() {
        // True when both actors are inside the ring or both are outside, whatever their positions.
        if (outsideRing == opponent.outsideRing) {
            return true;
        }
        return false;
    }
    public final boolean isOffScreen() {
        // True when a margin of 56320 around the position crosses ±119808, which means either
        // coordinate is beyond ±63488.
        if (position[1] - 56320 < -119808 || position[1] + 56320 > 119808 || position[0] + 56320 > 119808 || position[0] - 56320 < -119808) {
            return true;
        }
        return false;
    }
    public final boolean isInCorner() {
        // Four squares, each spanning 99328 to 235520 in magnitude on both axes, one per corner. A
        // point counts only when both coordinates fall in the same corner's range.
        if ((position[1] >= -235520 && position[1] <= -99328 && position[0] <= 235520 && position[0] >= 99328)
                || (position[1] >= -235520 && position[1] <= -99328 && position[0] >= -235520 && position[0] <= -99328)
                || (position[1] <= 235520 && position[1] >= 99328 && position[0] >= -235520 && position[0] <= -99328)
                || (position[1] <= 235520 && position[1] >= 99328 && position[0] <= 235520 && position[0] >= 99328)) {
            return true;
        }
        return false;
    }
    /**
     * Uses the same ±63488 limits as isOffScreen, but both coordinates must be past them. (70000,
     * 70000) gives 3, (-70000, -70000) gives 2, (-70000, 70000) gives 0 and (70000, -70000) gives
     * 1. Any other point gives -1.
     */
    public final int getQuadrant() {
        if (position[0] + 56320 > 119808 && position[1] + 56320 > 119808) {
            return 3;
        }
        if (position[1] - 56320 < -119808 && position[0] - 56320 < -119808) {
            return 2;
        }
        if (position[1] + 56320 > 119808 && position[0] - 56320 < -119808) {
            return 0;
        }
        if (position[0] + 56320 > 119808 && position[1] - 56320 < -119808) {
            return 1;
        }
        return -1;
    }
    public final void updateBrakeFlag() {
        // moveLocked is a static one-shot: the first actor to call this flips its own bit 0 and
        // clears the lock for every actor.
        if (moveLocked) {
            if ((moveFlags & 1) == 0) {
                moveFlags |= 1;
            } else {
                moveFlags &= ~1;
            }
            moveLocked = false;
            return;
        }
        // The checks run in priority order. Each branch either sets bit 0, clears it, or returns
        // and leaves it unchanged, and handleInput reads that bit to choose a moveSpeeds column.
        if (action == 8 || action == 72 || action == 55 || action == 54 || action == 90) {
            return;
        } else if (action == 92 || opponent.action == 92) {
            if (pose == 57) {
                if (facing == 1) {
                    moveFlags |= 1;
                    return;
                }
                moveFlags &= ~1;
            }
            return;
        } else if (action == 14 || action == 105 || action == 106 || action == 46 || isActionKey() || action == 99 || action == 45 || action == 91
                || action == 104 || action == 21 || action == 93 || action == 94) {
            return;
        } else if (action == 81 && comboCount == 4 && running) {
            switch (direction) {
                case 1:
                case 2:
                case 5:
                case 6:
                    moveFlags |= 1;
                    return;
                default:
                    moveFlags &= ~1;
                    return;
            }
        } else if (pose == 13 || pose == 12 || pose == 11) {
            switch (direction) {
                case 2:
                case 5:
                case 9:
                    moveFlags |= 1;
                    return;
                default:
                    moveFlags &= ~1;
                    return;
            }
        } else if (action == 48) {
            return;
        } else {
            // While a focus actor exists, the bit is written on that actor, not on this one, from
            // the sign of distances[0]. This actor's own bit is left unchanged.
            if (Game.focusActor != null) {
                if (distances[0] >= 0) {
                    Game.focusActor.moveFlags |= 1;
                    return;
                }
                Game.focusActor.moveFlags &= ~1;
                return;
            }
            // A running actor that reaches this point keeps its current bit.
            if (running) {
                return;
            }
            switch (action) {
                case 29:
                    if (flipped) {
                        moveFlags |= 1;
                        return;
                    }
                    moveFlags &= ~1;
                    return;
                // Actions 9 and 10 break out of the switch instead of returning. Nothing follows
                // the switch, so the effect is the same as for action 29.
                case 9:
                    if (flipped) {
                        moveFlags |= 1;
                        break;
                    } else {
                        moveFlags &= ~1;
                        break;
                    }
                case 10:
                    if (flipped) {
                        moveFlags |= 1;
                        break;
                    } else {
                        moveFlags &= ~1;
                        break;
                    }
                case 13:
                case 36:
                case 61:
                    return;
                case 14:
                case 37:
                case 38:
                case 45:
                case 55:
                case 82:
                    if (flipped) {
                        moveFlags |= 1;
                        return;
                    }
                    moveFlags &= ~1;
                    return;
                // Action 54 is returned from earlier in this method, so this case is only reached
                // through the switch when that earlier list does not catch it. In mode 3 it
                // changes nothing.
                case 54:
                    if (mode == 3) {
                        return;
                    }
                    if (facing == 0) {
                        moveFlags |= 1;
                        return;
                    }
                    moveFlags &= ~1;
                    return;
                case 76:
                    return;
                case 87:
                case 88:
                    // Chooses by the side of the diagonal y = -x. (10000, 0) gives 0 > -10000, so
                    // the bit is cleared, and (-10000, 0) sets it.
                    if (position[1] > -position[0]) {
                        moveFlags &= ~1;
                        return;
                    }
                    moveFlags |= 1;
                    return;
                case 117:
                    // Action 117 writes the same bit value on both this actor and its opponent.
                    if (facing == 1) {
                        moveFlags |= 1;
                        opponent.moveFlags |= 1;
                        return;
                    } else {
                        moveFlags &= ~1;
                        opponent.moveFlags &= ~1;
                        return;
                    }
                case 118:
                    return;
                default:
                    // Falls back to comparing entry 0 of ranking: the bit is set only when this
                    // actor's value is strictly lower, so ties clear it.
                    if (ranking[0] < opponent.ranking[0]) {
                        moveFlags |= 1;
                        return;
                    }
                    moveFlags &= ~1;
                    return;
            }
        }
    }
}
