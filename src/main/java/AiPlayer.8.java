/**
 * Runs a computer-controlled fighter against the actor in its opponent field, which must be set
 * before chooseAction, updateStrategy, pickAttackMove or takeDamage run. chooseAction turns round
 * time, ring position, health gaps and random rolls into a decision code, and updateStrategy maps
 * the code held in decision to a state, an optional follow-up nextState and a stateTimer, with
 * decideAttack, decideEscape and pickAttackMove as narrower choosers. moveAndSteer advances the
 * current move frame by frame: it nudges positions, lands grab hits and keeps the actor in the
 * right draw layer. takeDamage and addGauge scale hits by stat bonuses, fill the gauge and set
 * bits in the shared Game.eventFlags. Static fields such as dashChosen, distance and distances are
 * shared by every instance, while health, gauge and movement fields belong to each actor.
 */
final class AiPlayer extends Actor
{
    // === Pre-computed AI tables ===
    public static final int[][] probTable =
    {
        {80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40},
        {20, 40, 40}, {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40},
    };
    public static final int[] gripStrengths =
    {
        50, 55, 60, 65,
        70, 75, 80, 50,
        65, 80,
    };
    /**
     * Ten percent-style thresholds. chooseAction indexes this by Game.stageIndex in modes 1 and
     * 11, and by Game.difficulty + 7 otherwise, so only difficulties 0 to 2 stay inside the array.
     */
    public static final int[] levelAggression =
    {
        40, 40, 50, 50,
        60, 60, 70, 40,
        55, 70,
    };

    /**
     * Puts the actor back into idle state 0 with action 0 and autoIdle set, the same state and
     * autoIdle values that reset() uses.
     */
    private void resetToIdle()
    {
        setAction(0);
        autoIdle = true;
        state = 0;
    }
    // === Static tables ===
    public static int defenseChances[];
    /**
     * Read only by stunColumnOf. Row 0 is a list of animation numbers ending in -1, and row 1
     * holds the matching column number, counted from 1.
     */
    public static int animationTiers[][];
    // === Static state (shared across all AI instances) ===
    public static int aiTarget;
    public static int repeatsLeft;
    public static int altMoveA;
    public static int altMoveB;
    public static int comboTable[][];
    public static long choiceStartTime;
    public static long lastStamp;
    public static int counter;
    public static int choiceIndex;
    public static int flagBits;
    public static boolean cycleDone;
    public boolean attacking;
    /**
     * Current AI state number. updateStrategy, decideAttack and decideEscape write it, and
     * inAttackState counts 17 of its values as attack states.
     */
    public int state;
    /**
     * Follow-up state that pairs with states 1, 12 and 36. reset stores -1.
     */
    public int nextState;
    public int waypoints[][];
    public int workVector[];
    public int force[];
    public boolean autoIdle;
    public boolean active;
    /**
     * Code that updateStrategy switches on. The -1 stored by reset matches no case, so only the
     * ring checks before and after the switch can change state.
     */
    public int decision;
    public int actionTimer;
    public int fallSpeed;
    public int stateTimer;
    public int ammo;
    public int characterId;
    /**
     * Extra aggression handicap outside modes 1 and 11. chooseAction adds 10 each time its
     * aggression roll picks 2 and sets it back to 0 when the roll fails, so repeated 2 results
     * become steadily less likely.
     */
    public int rank;
    /**
     * Static, so a dash chosen by any AI instance affects the next dash roll of all instances.
     */
    public static boolean dashChosen;
    public int action = 0;
    public int subState = 0;
    public int velocity[];
    public AiPlayer opponent;
    public int hitCounts[];
    /**
     * Shared distance value that updateStrategy compares with 59392 and 119808 to choose between
     * walking, running and closing in.
     */
    public static int distance;
    public boolean flipped;
    public boolean running;
    public boolean lockedInput;
    public int direction;
    public int radius;
    //AI属性
    public int health = 102400;
    /**
     * takeDamage lowers this by 60% of each hit. The gap maxHealth - health is compared with 15360
     * in chooseAction and updateStrategy.
     */
    public int maxHealth = 102400;
    /**
     * addGauge raises this. The cap is 51200 on side 1 and Game.player2GaugeMax on side 2.
     */
    public int gauge = 0;
    public int comboCount = 0;
    public boolean outsideRing = false;
    /**
     * Game.statBonuses shifted into fixed point by the constructor. Entry 0 raises the damage this
     * actor deals, entry 1 lowers the damage it takes, and entry 2 raises maxSpeed.
     */
    public int statBonuses[];
    public int baseSpeed;           // base movement speed
    public int maxSpeed;
    public boolean onLayerZero;
    public boolean holdingTarget = false;
    public boolean inSideLayer;
    /**
     * Static, written by steerTowardsPoint with the projection of its last step.
     */
    public static int distances[];

    /**
     * Clears the per-round decision state. force and waypoints get fresh arrays, while health,
     * gauge and position are left as they are.
     */
    public final void reset()
    {
        active = false;
        force = new int[3];
        decision = -1;
        autoIdle = true;
        state = 0;
        nextState = -1;
        fallSpeed = 0;
        actionTimer = 0;
        ammo = 0;
        waypoints = new int[10][3];
    }

    /**
     * Returns -1 during the opening grace period, otherwise a code from 0 to 6, and sets stateTimer in
     * the opening windows.
     */
    public final int chooseAction()
    {
        // Opening grace period. Difficulties 0 and 1 wait 300 ms from Game.roundStartTime and
        // return -1. Any other difficulty waits 5000 ms and returns 6 or 0 instead of -1, so it
        // keeps acting. Every grace branch sets stateTimer to 200.
        if(Game.difficulty == 0)
        {
            if(System.currentTimeMillis() - Game.roundStartTime < 300L)
            {
                stateTimer = 200;
                return -1;
            }
        } else
        if(Game.difficulty == 1)
        {
            if(System.currentTimeMillis() - Game.roundStartTime < 300L)
            {
                stateTimer = 200;
                return -1;
            }
        } else
        if(System.currentTimeMillis() - Game.roundStartTime < 5000L)
        {
            stateTimer = 200;
            if(holdingTarget)
                return 6;
            else
                return 0;
        }
        // Outside-ring checks come first, so every later outsideRing test in this method sees false.
        if(!outsideRing && opponent.outsideRing) return 3;
        if(outsideRing && !opponent.outsideRing) return 4;
        if(outsideRing && opponent.outsideRing) return 4; // both outside the ring
        // Modes 11 and 1 index levelAggression by stage and never read or change rank.
        if(Game.gameMode == 11 || Game.gameMode == 1)
        {
            // A gap of more than 15360 (15 units) between maxHealth and health forces 2 before any
            // roll is made.
            if(maxHealth - health > 15360)
                return 2;
            // levelAggression entries act as percent thresholds. A higher value makes return 2 less
            // likely, and the opponent must not trail by more than 51200 (50 units).
            if(levelAggression[Game.stageIndex] <= Game.random(100) && health - opponent.health <= 51200)
                return 2;
            // Returns 5 only on a low roll with dashChosen false. Decision 5 in updateStrategy sets
            // dashChosen, so the next call that reaches this roll returns 0 and clears the flag.
            if(Game.random(100) > 20 || dashChosen || outsideRing)
            {
                dashChosen = false;
                return 0;
            } else
            {
                return 5;
            }
        } else
        {
            if(Game.isTeamBattle())
            {
                if(holdingTarget)
                    return 6;
                if(maxHealth - health > 15360)
                    return 2;
                // Worked example: at difficulty 1 the threshold is levelAggression[8] = 55 plus
                // rank. After one success rank is 10, so the next success needs a roll of at least
                // 65.
                if(levelAggression[Game.difficulty + 7] + rank <= Game.random(100) && health - opponent.health <= 51200)
                {
                    rank += 10;
                    return 2;
                }
                // Any call that gets past the aggression roll without returning 2 clears the rank
                // handicap.
                rank = 0;
                if(Game.random(100) > 20 || dashChosen || outsideRing)
                {
                    dashChosen = false;
                    return 0;
                } else
                {
                    return 5;
                }
            }
            if(maxHealth - health > 15360)
                return 2;
            if(levelAggression[Game.difficulty + 7] + rank <= Game.random(100) && health - opponent.health <= 51200)
            {
                rank += 10;
                return 2;
            }
            rank = 0;
            if(Game.random(100) > 20 || dashChosen || outsideRing)
            {
                dashChosen = false;
                return 0;
            } else
            {
                return 5;
            }
        }
    }

    /**
     * Checks state against the fixed list of 17 attack states. States such as 19 and 26 are not in
     * the list.
     */
    private boolean inAttackState()
    {
        switch(state)
        {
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
        }
        return false;
    }

    // quadrant: classify 2D vector into quadrant (1-4) using the diagonal and anti-diagonal
    public final int quadrant(int vec[])
    {
        // Splits the plane with the lines y = x and y = -x. Examples: (5,1) gives 2, (1,5) gives
        // 1, (1,-5) gives 3, (-5,-1) gives 4. Points on y = x fall into 2 or 3, and points on y =
        // -x fall into 2 or 1.
        if(vec[0] >= vec[1])
            if(vec[1] >= -vec[0])
                return 2;
			else return 3;
		else if(vec[1] >= -vec[0]) return 1;
			else return 4;
    }

    // turn toward the opponent: set velocity and direction from the relative facing
    public final void turnTowardEnemy()
    {
        // Velocity is zeroed first. clearMove may keep running set, so a dash in progress is not
        // stopped here.
        clearMove();
        // The comparison uses the projected facing coordinates rather than world position.
        int dy = opponent.facing[1] - facing[1];
        // Bit 0 of flags chooses the direction pair. When it is clear, the actor moves along +y
        // (direction 5) or +x (direction 6). When it is set, it moves along -x (direction 7) or -y
        // (direction 9). Only one axis gets baseSpeed.
        if((flags & 1) == 0)
        {
            if(dy >= 0)
            {
                velocity[1] = baseSpeed; velocity[0] = 0;
                direction = 5;
            } else
            {
                velocity[1] = 0; velocity[0] = baseSpeed;
                direction = 6;
            }
        } else
        if(dy >= 0)
        {
            velocity[1] = 0; velocity[0] = -baseSpeed;
            direction = 7;
        } else
        {
            velocity[1] = -baseSpeed; velocity[0] = 0;
            direction = 9;
        }
    }

    /**
     * Returns 26 for a grab-style response or 4 otherwise. Actor actions 109, 97 and 120 give 26
     * at once, and action 48 gives 26 when the opponent's moveState is 50 or 46, or after a 40%
     * roll on difficulty 0.
     */
    public final int pickAttackMove()
    {
        // Once nextState is 26 it keeps returning 26 until holdingTarget is set.
        if((opponent.action == 109 || opponent.action == 97 ||
           opponent.action == 120 ||
           opponent.action == 48 && (opponent.moveState == 50 ||
                                         opponent.moveState == 46 ||
                                         Game.difficulty == 0 && Game.random(99) < 40) ||
           nextState == 26) && !holdingTarget)
        {
            return 26;
        }
        // For opponent action 89 the chance of 26 grows by one roll value per difficulty step, or
        // per stage in modes 1 and 11. Holding a target still gives 4.
        if(opponent.action == 89)
        {
            boolean flag;
            if(Game.gameMode != 11 && Game.gameMode != 1)
                flag = Game.random(5) < 2 + Game.difficulty;
            else
                flag = Game.random(12) < 5 + Game.stageIndex;
            if(flag && !holdingTarget)
                return 26;
            return 4;
        }
        return 4;
    }

    /**
     * Picks state 19 or an attack move. The threshold is 60 by default, 90 against action 48, and
     * 100 on difficulty 2 against moveStates 50 or 46, which makes 19 least likely. State 19 also
     * requires that this actor does not lead by more than 51200, unless the difficulty is 0.
     */
    public final void decideAttack()
    {
        attacking = false;
        int roll = 0;
        int threshold;
        if(opponent.action == 48)
        {
            if(Game.difficulty == 2 && (opponent.moveState == 50 || opponent.moveState == 46))
                threshold = 100;
            else
                threshold = 90;
        } else
        {
            threshold = 60;
        }
        roll = Game.random(99);
        if(roll >= threshold && (health - opponent.health <= 51200 || Game.difficulty == 0))
        {
            state = 19;
            stateTimer = 100;
        } else
        {
            state = pickAttackMove();
            stateTimer = 100;
        }
    }

    // choose an escape reaction from the opponent's health and a random roll
    public final void decideEscape()
    {
        attacking = false;
        int roll = Game.random(99);
        if(opponent.health < 1)
        {
            state = 1; nextState = 6; stateTimer = 100;
        } else
        if(opponent.health < 0x5000)
        {
            if(roll < 20)
            {
                state = 1; nextState = 38; stateTimer = 100;
            } else
            {
                state = 1; nextState = 6; stateTimer = 100;
            }
        } else
        if(holdingTarget)
        {
            if(roll < 65)
            {
                state = 1; nextState = 38; stateTimer = 100;
            } else
            {
                state = 37; stateTimer = 100;
            }
        } else
        if(roll < 60)
        {
            state = 1; nextState = 38; stateTimer = 100;
        } else
        if(roll < 70)
        {
            state = 37; stateTimer = 100;
        } else
        {
            state = 13; stateTimer = 100;
        }
    }

    // top-level AI decision dispatcher — sets state, nextState, stateTimer based on decision
    public final void updateStrategy()
    {
        // Both actors are outside the ring and on opposite sides of the x + y = 0 line. The switch below
        // overwrites this unless decision is -1, 1 or outside 0–6.
        if(outsideRing && opponent.outsideRing &&
           (-position[0] > position[1] && -opponent.position[0] < opponent.position[1] ||
            -position[0] < position[1] && -opponent.position[0] > opponent.position[1]))
        {
            state = 31; subState = 0; stateTimer = 200;
        }
        // There is no case 1, so decision 1 changes state only through the ring checks around the
        // switch.
        switch(decision)
        {
        case 0:
            // Against an attacking opponent: actions 82, or 14 at 5120 health or less, get state 1
            // with follow-up 6. Otherwise a roll against aiParams[5] picks state 19 with timer
            // aiParams[13]. Failing that, the actor walks (state 12) when farther than 59392, or
            // else takes state 1.
            if(opponent.isAttacking())
            {
                if(opponent.action == 82 || opponent.action == 14 && opponent.health <= 5120)
                {
                    state = 1; nextState = 6; stateTimer = 100;
                } else
                if(Game.aiParams[characterId][5] >= Game.random(99))
                {
                    state = 19; stateTimer = Game.aiParams[characterId][13];
                } else
                if(distance > 59392)
                {
                    state = 12; nextState = 6; stateTimer = 200;
                } else
                {
                    state = 1; nextState = 6; stateTimer = 100;
                }
            } else
            if(opponent.health < Game.aiParams[characterId][16] && Game.aiParams[characterId][9] >= Game.random(99))
            {
                // A weakened opponent is approached by walking when it is far and no target is
                // held. The follow-up is 26 against actions 109, 97, 89 or 120 and 4 otherwise.
                if(distance > 59392 && !holdingTarget)
                {
                    state = 12;
                    if(opponent.action != 109 && opponent.action != 97 && opponent.action != 89 && opponent.action != 120)
                        nextState = 4;
                    else
                        nextState = 26;
                    stateTimer = 200;
                } else
                {
                    // Up close the follow-up is 4 unless no target is held and either the opponent
                    // shows one of those actions or, on difficulty 0, a 40% roll comes up.
                    state = 1;
					if (holdingTarget ||
						(opponent.action != 109 &&
							opponent.action != 97 &&
							opponent.action != 89 &&
							opponent.action != 120 &&
							(Game.difficulty != 0 || Game.random(99) >= 40)
							)
						)
						nextState = 4;
                    else
                        nextState = 26;
                    stateTimer = 200;
                }
            } else
            if((maxHealth >> 10) - (health >> 10) < Game.aiParams[characterId][17] && (Game.aiParams[characterId][6] < Game.random(99) || health >= Game.aiParams[characterId][15]))
            {
                // Two range tiers: beyond 119808 the chance is aiParams[7], and beyond 59392 it is
                // aiParams[8], which only applies when no target is held.
                if(distance > 119808 && Game.random(99) < Game.aiParams[characterId][7] || distance > 59392 && Game.random(99) < Game.aiParams[characterId][8] && !holdingTarget)
                {
                    // About half of the far cases run (state 36 with action 13 and running set).
                    // The rest walk with state 12.
                    if(distance > 119808 && Game.random(99) < 50)
                    {
                        state = 36;
                        turnTowardEnemy();
                        running = true;
                        setAction(13);
                    } else
                    {
                        state = 12;
                    }
                    // The follow-up is 26 against the four grab-triggering actions. Otherwise,
                    // when the opponent is near the centre, roughly half of the cases pick 7 and
                    // half of the remainder pick 5. All other cases fall back to 4.
                    if(opponent.action == 109 || opponent.action == 97 || opponent.action == 89 || opponent.action == 120)
                        nextState = 26;
                    else
                    if(Game.random(99) < 50 && opponent.nearCenter)
                        nextState = 7;
                    else
                    if(Game.random(100) < 50 && opponent.nearCenter)
                        nextState = 5;
                    else
                        nextState = 4;
                    // Closing in gets the longer 300 timer.
                    stateTimer = 300;
                } else
                if(Game.isTeamBattle() && Game.random(100) < 50 && !holdingTarget && action != 13)
                {
                    // Stops at the first teammate that is alive, idle (moveState 0) and not the
                    // target held by the opponent.
                    for(int i = 0; i < Game.teamCount; i++)
                    {
                        if(Game.teamAlive[i] != 0 &&
                           (!opponent.holdingTarget || i != opponent.targetIndex) &&
                           Game.teamMembers[i].moveState == 0)
                        {
                            state = 14;
                            stateTimer = 100;
                            return;
                        }
                    }
					// Reached only when no teammate qualified, so the actor goes idle with
					// autoIdle set.
					if (state != 14) {
						state = 0;
						autoIdle = true;
						stateTimer = 100;
					}
                } else
                {
                    // The follow-up is 4 while holding a target, 26 against the four
                    // grab-triggering actions, and 4 otherwise.
                    state = 1;
                    if(holdingTarget || opponent.action == 109 || opponent.action == 97 || opponent.action == 89 || opponent.action == 120)
                    {
                        if(!holdingTarget)
                        {
                            nextState = 26;
                        } else
                        {
                            nextState = 4;
                        }
                    } else
                    {
                        nextState = 4;
                    }
                    stateTimer = 100;
                }
            } else
            {
                // Reached when the health-gap test or its roll fails. State 19 then lasts
                // aiParams[12].
                state = 19; stateTimer = Game.aiParams[characterId][12];
            }
            break;

        case 2:
            // Against an attacking opponent, defenseChances gives the chance of state 13. In modes
            // 1 and 11 it is indexed by stage. In other modes it is indexed by difficulty + 7, and
            // a failed roll falls through to the aiParams[5] roll for state 19.
            if(opponent.isAttacking())
            {
                if(Game.gameMode != 11 && Game.gameMode != 1 || defenseChances[Game.stageIndex] <= Game.random(100))
                {
                    if(Game.gameMode != 11 && Game.gameMode != 1 && defenseChances[Game.difficulty + 7] > Game.random(100))
                    {
                        state = 13; stateTimer = 999;
                    } else
                    if(Game.aiParams[characterId][5] >= Game.random(99))
                    {
                        state = 19; stateTimer = Game.aiParams[characterId][13];
                    } else
                    {
                        state = 1; nextState = 6; stateTimer = 100;
                    }
                } else
                {
                    state = 13; stateTimer = 999;
                }
            } else
            {
                // Without an attack the actor picks state 30 on a roll of at least 80 when the
                // health gap is over 15360, and on at least 95 otherwise. Restricted mode always
                // picks 19. The timer comes from aiParams[14].
                setAction(0);
                if(maxHealth - health > 15360)
                {
                    if(Game.isRestrictedMode())
                        state = 19;
                    else
                        state = Game.random(99) >= 80 ? 30 : 19;
                } else
                if(Game.isRestrictedMode())
                    state = 19;
                else
                    state = Game.random(99) >= 95 ? 30 : 19;
                subState = 0;
                stateTimer = Game.aiParams[characterId][14];
            }
            break;

        case 3:
            // Decision 3 means only the opponent is outside the ring. A roll against aiParams[18]
            // gives state 13, otherwise state 37 or 30 follows, depending on where the opponent
            // stands.
            if(Game.aiParams[characterId][18] >= Game.random(99))
            {
                state = 13; stateTimer = 999; break;
            }
            if(opponent.outsideRing)
                state = 37;
            else
                state = 30;
            subState = 0;
            stateTimer = 999;
            subState = 0;
            break;

        case 4:
            // The actor is outside the ring. Holding a target always gives state 31. Otherwise 31
            // needs a position away from a corner and a failed aiParams[18] roll, and everything
            // else falls back to 13.
            if(!isInCorner() && Game.aiParams[characterId][18] < Game.random(99) || holdingTarget)
            {
                state = 31;
                subState = 0;
                stateTimer = 999;
            } else
            {
                state = 13; stateTimer = 999;
            }
            break;

        case 5:
            // The dash sets running and action 13 and lasts up to 999. The follow-up is chosen
            // with the same near-centre rolls as case 0.
            state = 36;
            if(Game.random(99) < 50 && opponent.nearCenter)
                nextState = 7;
            else
            if(Game.random(100) < 50 && opponent.nearCenter)
                nextState = 5;
            else
                nextState = 4;
            turnTowardEnemy();
            running = true;
            setAction(13);
            stateTimer = 999;
            dashChosen = true;
            break;

        case 6:
            // Decision 6 follows the same attack response as case 0. When the opponent is not
            // attacking, the actor closes in with follow-up 4.
            if(opponent.isAttacking())
            {
                if(opponent.action == 82 || opponent.action == 14 && opponent.health <= Game.toFixed(5, 0x1400L))
                {
                    state = 1; nextState = 6; stateTimer = 100;
                } else
                if(Game.aiParams[characterId][5] >= Game.random(99))
                {
                    state = 19; stateTimer = Game.aiParams[characterId][13];
                } else
                if(distance > 59392)
                {
                    state = 12; nextState = 6; stateTimer = 200;
                } else
                {
                    state = 1; nextState = 6; stateTimer = 100;
                }
            } else
            {
                state = 1; nextState = 4; stateTimer = 100;
            }
            break;
        }
        // This runs after the switch, so with 3 or fewer seconds left an actor outside the ring and
        // not in a corner always ends on state 31, whatever the decision was.
        if(Game.timerEnabled && outsideRing && Game.remainingTime() <= 3 && !isInCorner())
        {
            state = 31;
            subState = 0;
            stateTimer = 999;
        }
    }

    // execute the current move: dash, chase and steer
    public final void moveAndSteer()
    {
        // A finished move 8 returns the actor to move 0.
        if(moveState == 8 && isMoveDone())
        {
            changeMove(0, true);
        } else
        if(moveState == 8 && moveFrame == 2)
        {
            // In the ring with both coordinates at least 93184 (91 units) from the centre, the
            // actor is pushed 10240 along both axes toward the origin, whichever corner it is in.
            if(!outsideRing && Game.abs(position[0]) >= 93184 && Game.abs(position[1]) >= 93184)
            {
                workVector[0] = 10240; workVector[1] = 10240;
                if(position[0] > 0 && position[1] < 0)
                {
                    position[0] -= workVector[0];
                    position[1] += workVector[1];
                } else
                if(position[0] < 0 && position[1] > 0)
                {
                    position[0] += workVector[0];
                    position[1] -= workVector[1];
                } else
                if(position[0] < 0)
                {
                    position[0] += workVector[0];
                    position[1] += workVector[1];
                } else
                {
                    position[0] -= workVector[0];
                    position[1] -= workVector[1];
                }
                // facing is recomputed from position after every nudge, so the projected
                // coordinates stay in step with it.
                facing = Game.project(position);
            } else
            if((Game.abs(position[0]) >= 103424) ^ (Game.abs(position[1]) >= 103424))
            {
                // When exactly one axis is at 103424 or beyond, one coordinate moves 20480 inward.
                // The sign of facing picks which one: for example, positive facing on both axes
                // lowers x by 20480.
                workVector[0] = 20480; workVector[1] = 20480;
                if(facing[0] > 0 && facing[1] > 0)
                {
                    position[0] -= workVector[0];
                    position[1] = position[1];
                } else
                if(facing[0] > 0 && facing[1] < 0)
                {
                    position[0] = position[0];
                    position[1] -= workVector[1];
                } else
                if(facing[0] < 0 && facing[1] < 0)
                {
                    position[0] += workVector[0];
                    position[1] = position[1];
                } else
                {
                    position[0] = position[0];
                    position[1] += workVector[1];
                }
                facing = Game.project(position);
            }
        } else
        if(moveState == 1 || moveState == 2)
        {
            // Entering moveState 1 or 2 moves the actor out of layer 1 into layer 0 when x < y,
            // otherwise into layer 2, and sets inSideLayer.
            removeFromLayer(1, this);
            if(position[0] < position[1])
                addToLayer(0, this);
            else
                addToLayer(2, this);
            inSideLayer = true;
        } else
        if(moveState == 3 || moveState == 4)
        {
            // moveState 3 or 4 reverses this and puts the actor back in layer 1.
            if(position[0] < position[1])
                removeFromLayer(0, this);
            else
                removeFromLayer(2, this);
            addToLayer(1, this);
            inSideLayer = false;
        } else
        if(moveState == 38 || moveState == 36 || moveState == 37)
        {
            if(moveFrame == 2)
            {
                // Frame 2 stores a twelfth of the gap on each axis, passed through Game.clamp with
                // 7680. Frames 3 to 7 then add it five times. With a gap of 60000 the step is
                // 5000, so the actor covers 25000.
                workVector[0] = Game.clamp((opponent.position[0] - position[0]) / 12, 7680);
                workVector[1] = Game.clamp((opponent.position[1] - position[1]) / 12, 7680);
            } else
            if(moveFrame > 2 && moveFrame < 8)
            {
                position[0] += workVector[0];
                position[1] += workVector[1];
            }
            if(moveFrame == 6)
                position[2] = opponent.outsideRing ? -36864 : 0;
            // Contact on frames 6 to 8 within 30720 lands the grab hit only while holding is set.
            // Clearing holding afterwards keeps the hit from repeating on later frames. The +1/-1
            // offset keeps the two actors from sharing exact coordinates.
            if(moveFrame >= 6 && moveFrame <= 8 && Game.distance(position, opponent.position) < 30720)
            {
                if(holding)
                {
                    opponent.clearMove();
                    opponent.setAction(48);
                    opponent.takeDamage(moveDamage[characterId][5]);
                    Game.playSound(8);
                    position[0] = opponent.position[0] + 1;
                    position[1] = opponent.position[1] - 1;
                }
                holding = false;
                facing = Game.project(position);
            }
            facing = Game.project(position);
            if(isMoveDone())
            {
                holding = false;
                // This clears holdingTarget on whatever actor the opponent is targeting.
                opponent.opponent.holdingTarget = false;
                changeMove(0, true);
            }
        } else
        if(moveState == 40)
        {
            if(moveFrame == 2)
            {
                // Frame 2 stores the direction to the opponent scaled to 12288. Frames 3 to 8 add
                // it six times at ring height.
                Game.subtract(opponent.position, position, workVector);
                Game.normalize(workVector);
                Game.scale(12288, workVector);
            } else
            if(moveFrame > 2 && moveFrame <= 8)
            {
                Game.add(position, workVector, position);
                position[2] = outsideRing ? -36864 : 0;
            }
            facing = Game.project(position);
            // This hit, unlike the one for moveStates 36 to 38, does not depend on holding. It
            // switches the actor to move 8 and puts the opponent into action 48.
            if(Game.distance(position, opponent.position) < 30720 && !isAttacking())
            {
                changeMove(8, false);
                holding = false;
                opponent.opponent.holdingTarget = false;
                opponent.setAction(48);
                opponent.takeDamage(moveDamage[characterId][5]);
                Game.playSound(8);
            }
            if(isMoveDone())
            {
                holding = false;
                opponent.opponent.holdingTarget = false;
                changeMove(0, true);
            }
        }
        // While inSideLayer is set, the layer is re-sorted every frame, so crossing the x = y line
        // moves the actor between layers 0 and 2.
        if(inSideLayer)
        {
            removeFromLayer(1, this);
            if(position[0] < position[1])
            {
                removeFromLayer(2, this);
                addToLayer(0, this);
            } else
            {
                removeFromLayer(0, this);
                addToLayer(2, this);
            }
        }
    }

    public AiPlayer()
    {
        // position is not allocated here and must already exist from Actor.
        velocity = new int[3];
        flags = 0;
        position[0] = 0;
        position[1] = 0;
        position[2] = 0;
        velocity[0] = 0;
        velocity[0] = 0;
        velocity[0] = 0;
        // Each bonus is shifted left by 10 into fixed point, so a bonus of 2 becomes 2048.
        statBonuses = (new int[] {
            Game.statBonuses[0] << 10, Game.statBonuses[1] << 10, Game.statBonuses[2] << 10, Game.statBonuses[3] << 10
        });
        workVector = new int[3];
        hitCounts = new int[6];
        for(int i = 0; i < 6; i++)
            hitCounts[i] = 0;

        initialized = true;
        lockedInput = false;
        running = false;
        flipped = false;
        direction = 0;
        onLayerZero = false;
        // Collision radius of 10 units in fixed point.
        radius = 10240;
        // Field initializers have already run here, so characterId is still 0 and baseSpeed always
        // comes from row 0 of moveSpeeds.
        baseSpeed = moveSpeeds[characterId][3];
        // maxSpeed adds half of (1.0 + statBonuses[2]) in fixed point. With statBonuses[2] = 2048, (3072*512)>>10 =
        // 1536 is added to baseSpeed.
        maxSpeed = baseSpeed + (int)(((1024 + statBonuses[2]) * 512L) >> 10);
    }

    public final void clearMove()
    {
        // 移动向量全部重置
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;
        // For action 81 at comboCount 4, velocity is still zeroed but running is kept.
        if(action == 81 && comboCount == 4)
            return;

        running = false;
    }

    public final void takeDamage(int damage)
    {
        // While stunTimer is positive the whole hit is ignored: no event flags, no health change
        // and no gauge gain.
        if(stunTimer > 0)
            return;
        // Event bits 1 and 2 record which side was hit. They are set before modifiers, so a hit
        // reduced to zero still sets them.
        if(side == 1)
            Game.eventFlags |= 1;
        else
        if(side == 2)
            Game.eventFlags |= 2;
        // Damage is fixed point with 1024 as 1.0, and statBonuses holds Game.statBonuses shifted left by 10.
        // The opponent's statBonuses[0] adds about 10% per bonus point: with bonus 2 and damage = 10240,
        // (102*2048)>>10 = 204, so damage grows by (10240*204)>>10 = 2040 to 12280.
        damage += (int)(((long)damage * (int)((102L * opponent.statBonuses[0]) >> 10)) >> 10);
        // Own statBonuses[1] then cuts about 5% per bonus point from the already raised value. With bonus
        // 2 and damage = 12280, (51*2048)>>10 = 102, so damage drops by 1223 to 11057. The product is taken
        // in long so large hits do not overflow.
        damage -= (int)(((long)damage * (int)((51L * statBonuses[1]) >> 10)) >> 10);
        Game.gaugeFullFlag = 0;
        // gaugeFullFlag is cleared even when modifiers reduce the hit to zero or below. Such a hit
        // leaves health, maxHealth and the gauge unchanged.
        if(damage <= 0)
            return;
        // Health never goes below 0.
        health -= damage;
        if(health < 0)
            health = 0;
        // maxHealth loses only 60% of the hit while health loses all of it, so outside drain
        // mode each hit widens maxHealth - health by 40%. About 38400 of total damage pushes
        // the gap past the 15360 threshold used in chooseAction and updateStrategy.
        maxHealth -= (damage * 6) / 10;
        // In drain mode the opponent's maxHealth grows by the same 60% share, and both actors are
        // refilled to their maxHealth. A hit of 10240 then costs this actor 6144 of both values
        // and gives the opponent 6144 more.
        if(Game.isDrainMode())
        {
            opponent.maxHealth += (damage * 6) / 10;
            health = maxHealth;
            opponent.health = opponent.maxHealth;
            Game.eventFlags |= 4;
        }
        // The 0x32000 (200 << 10) cap is applied after opponent.health was copied from
        // opponent.maxHealth, so opponent.health is capped with it.
        if(Game.isDrainMode() && opponent.maxHealth >= 0x32000)
        {
            opponent.maxHealth = 0x32000;
            opponent.health = 0x32000;
        }
        // maxHealth is kept from going below 0.
        if(maxHealth < 0)
            maxHealth = 0;
        // Every hit that gets past the checks adds 1536 to the gauge of the actor that was hit.
        addGauge(1536);
    }

    // === Static utility methods ===
    // healthTier: returns 0 (> 61440), 1 (> 20480), 2 otherwise
    public static final int healthTier(int health)
    {
        // Example: 30000 is above 20480 but not above 61440, so it gives tier 1.
        return health <= 61440 ? health <= 20480 ? 2 : 1 : 0;
    }

    // stunColumnOf: maps an animation number to its stunDurations column using animationTiers
    public static final int stunColumnOf(int animation)
    {
        // animationTiers[0] must end with -1, or the loop runs past the array. A match returns the
        // row 1 value minus 1, and no match gives 3.
        for(int i = 0; animationTiers[0][i] != -1; i++)
            if(animationTiers[0][i] == animation)
                return animationTiers[1][i] - 1;

        return 3;
    }

    public final void addGauge(int amount)
    {
        // Event bits 8 and 0x10 record which side's gauge changed.
        if(side == 1)
            Game.eventFlags |= 8;
        else
        if(side == 2)
            Game.eventFlags |= 0x10;
        int gaugeMax = 51200;
        if(side == 2)
            gaugeMax = Game.player2GaugeMax;
        // Sound 6 plays only on the call that takes the gauge from below its maximum to the
        // maximum or above.
        if(gauge < gaugeMax && gauge + amount >= gaugeMax)
            Game.playSound(6);
        gauge += amount;
        // The cap on this actor's gauge is applied when Game.player1's gauge is above 51200, or
        // else when Game.player2's gauge is above player2GaugeMax. gaugeFullFlag is set only for
        // side 1.
        if(Game.player1.gauge > 51200)
        {
            gauge = gauge > 51200 ? 51200 : gauge;
            if(Game.gaugeFullFlag == 0 && side == 1)
            {
                Game.gaugeFullFlag = 1;
                System.currentTimeMillis();
            }
        } else
        if(Game.player2.gauge > Game.player2GaugeMax)
        {
            gauge = gauge > Game.player2GaugeMax ? Game.player2GaugeMax : gauge;
            if(Game.gaugeFullFlag == 0 && side == 1)
            {
                Game.gaugeFullFlag = 1;
                System.currentTimeMillis();
            }
        }
    }

    public final void applyKnockback(AiPlayer target, int speed)
    {
        // offset becomes the unit direction from this actor toward target, scaled to speed, and is
        // passed to Game.copy together with velocity.
        int offset[] = new int[3];
        Game.subtract(target.position, position, offset);
        Game.normalize(offset);
        Game.scale(speed, offset);
        Game.copy(velocity, offset);
    }

    public final boolean steerTowards(AiPlayer target, int range, boolean setVelocity)
    {
        int offset[] = new int[3];
        Game.subtract(target.position, position, offset);
        // Returns true once within range of target and leaves everything unchanged. Otherwise it steps and
        // returns false.
        if(Game.length(offset) > range)
        {
            // The range test measures to target, but the step direction is recomputed toward
            // opponent.
            Game.subtract(opponent.position, position, offset);
            Game.normalize(offset);
            if(!setVelocity)
            {
                // Without setVelocity the position moves at once by 6144 / speedDivisor. With setVelocity only
                // velocity is set, to 1.5 × baseSpeed, so baseSpeed 4096 gives 6144.
                Game.scale(6144 / Game.speedDivisor, offset);
                Game.add(position, offset, position);
                // Height stays at -36864 outside the ring and 0 inside, both when stepping and
                // when only velocity is set.
                position[2] = outsideRing ? -36864 : 0;
                steerAway(offset);
            } else
            {
                Game.scale((int)(((long)baseSpeed * 1536L) >> 10), offset);
                velocity[0] = offset[0];
                velocity[1] = offset[1];
                position[2] = outsideRing ? -36864 : 0;
            }
            return false;
        } else
        {
            return true;
        }
    }

    public final boolean steerTowardsPoint(int point[], int range, boolean setVelocity)
    {
        // Same stepping as steerTowards, but toward a fixed point, and both the range test and the
        // step use that point.
        int offset[] = new int[3];
        Game.subtract(point, position, offset);
        if(Game.length(offset) > range)
        {
            Game.subtract(point, position, offset);
            Game.normalize(offset);
            if(!setVelocity)
            {
                Game.scale(6144 / Game.speedDivisor, offset);
                Game.add(position, offset, position);
                position[2] = outsideRing ? -36864 : 0;
                steerAway(offset);
                // The projected step goes into the static distances field, so the last caller
                // among all instances overwrites it.
                distances = Game.project(offset);
            } else
            {
                Game.scale(Game.fixedMul(Game.toFixed(1, 1536L), baseSpeed), offset);
                velocity[0] = offset[0];
                velocity[1] = offset[1];
                position[2] = outsideRing ? -36864 : 0;
            }
            return false;
        } else
        {
            return true;
        }
    }
}
