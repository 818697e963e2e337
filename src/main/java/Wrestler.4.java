/**
 * One fighter. Each instance points at its opponent, and many actions also change the opponent's
 * state. Static fields are shared by both fighters, so gridRow, laneC, phase, cooldownTicks and
 * actionFlags set by one are read by the other.
 */
final class Wrestler extends Sprite {
  public Wrestler opponent;
  private int targetIndex = -1;
  /**
   * Maps animIndex to a phase offset of 0..3 for case 86.
   */
  private static int[] frameIndex2 = {1, 0, 1, 2, 0, 1, 2, 3};
  private int[] history = new int[3];
  private int[] velocity;
  private int facingSide = -1;
  private boolean hasTarget;
  public int counters[];
  private static boolean paused2;
  private static long frameStamp;
  private int smokeTarget = 0;
  private static int gridRow;
  private static int laneC;
  private static int frameA;
  private static int frameB;
  /**
   * Each row holds three percentages summing to 100. Case 117 reads them cumulatively; rows 7..9
   * are reached through Game.stance + 7.
   */
  private static int[][] chanceTable = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40},
      {20, 40, 40}, {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
  private static int[] costTable = {40, 50, 50, 60, 60, 70, 80, 50, 60, 80};
  private static int attackChance[];
  private static int limits[];
  public static final int gearTable[];
  private static int[][] frameTable;
  public static final int maxSpeeds[] = {
      120, 120, 120, 120, 120, 120, 120, 120};
  private static int[][] animFrames;
  private boolean canCollide;
  public int targetIndex2 = -1;
  private static int[][] bonusTable;
  public static long lastTick;
  public static int countdown;
  private static int phase;
  public static int lastAction;
  private static int actionFlags;
  private int moveDirection;
  public int mass = 20;
  /**
   * Full health is 102400. The thresholds 20480, 25600 and 51200 are 20, 25 and 50 shifted left by
   * 10.
   */
  public int health = 102400;
  public boolean active = false;
  private long combatStartTime = -1L;
  private static int comboCount;
  public int attackType = 1;
  private int actionTimer;
  public static int debugLevel;
  private static int idleTicks;
  private static int comboCount2;
  private static int lowMark;
  private static int farRange;
  public static long bestScore;
  private static byte grabResult;
  private int nextState;

  private int[][] hitBoxes;

  /**
   * Three coordinates. Cases 1, 2, 18, 79 and 117 store a saved position here. Cases 87 and 88
   * store an offset instead, and case 75 adds it back after 88.
   */
  private int[] lastKeys;

  private boolean inGrabLock;
  private boolean corner = false;
  private boolean inCombat;
  private int recoveryTime;

  private int attackWindow;

  private boolean braking;

  private boolean canMove2;

  private boolean isInvincible;

  public static int distanceApart;
  private boolean finished = false;
  public long animEndTime;
  private int collisions = 0;
  private static int cooldownTicks;
  private boolean isDamaged;
  private boolean isFlying;
  /**
   * True when case 10 put the fighter in layer 0, false for layer 2; case 88 removes it from that
   * layer.
   */
  private boolean weak;
  private static boolean followLeader;

  public int animIndex;
  private boolean hasHitbox;
  private static boolean classFlag;
  private static boolean aiDisabled;
  public int action = 0;
  /**
   * Holds the previous action; setAction writes it on every call.
   */
  private int energy = 0;
  private boolean leftSide;
  public boolean disabled = false;
  public boolean canAct;

  // Enters a new action state: sets animations, positions and the AI's follow-up state.
  public final void setAction(final int newAction) {
    // Every positive action except 13 clears the game effects; action 0 leaves them.
    if (newAction > 0 && newAction != 13) {
      Game.resetEffects();
    }

    // smokeTarget carries the combo step of case 41. Entering 0, 41, 81 or 109 keeps it, so the
    // sequence continues across those states.
    if (newAction != 0 && newAction != 41 && newAction != 81 && newAction != 109) {
      smokeTarget = 0;
    }

    // energy keeps the action being left; cases 0, 48 and 75 read it. Nested setAction calls below
    // overwrite both fields, so code after such a call sees the nested action.
    energy = action;
    action = newAction;

    switch (action) {
      case 0:
        animEndTime = 0L;
        Game.moveSpeedX = 0;
        Game.moveSpeedY = 0;
        inCombat = false;
        // 20480 is a fifth of full health; below it the idle state uses animation 1.
        if (health < 20480) {
          setAnimation(1, true);

          if (Game.canAct() && active && !Game.sprites[targetIndex2].inactive) {
            applyStateToTarget(6);
          }
        } else {
          setAnimation(0, true);

          if (Game.canAct() && active && !Game.sprites[targetIndex2].inactive) {
            applyStateToTarget(6);
          }
        }

        // A type 2 fighter falls back to nextState 10 unless it is leaving 87 or 88 or has already
        // queued 40, 9 or 31.
        if (type == 2 && energy != 88 && energy != 87 && nextState != 40 && nextState != 9 && nextState != 31) {
          nextState = 10;
          return;
        }

        break;
      case 1:
      case 2:
        clearVelocity();
        opponent.clearVelocity();
        combatStartTime = -1L;
        idleTicks = 0;
        if (action == 2) {
          // facingSide becomes 0 when this fighter is right of the opponent on screen, 1
          // otherwise, including equal x.
          if (screenPos[0] - opponent.screenPos[0] > 0) {
            facingSide = 0;
          } else {
            facingSide = 1;
          }
        }
        // && binds tighter than ||, so followLeader alone forces the snap. Otherwise the opponent
        // is moved only when both x and y differ. The positions saved in lastKeys are what cases
        // 98 and 99 restore when the two fighters end up stacked.
        if (followLeader || opponent.position[0] != this.position[0]
            && opponent.position[1] != this.position[1]) {
          lastKeys[0] = this.position[0];
          lastKeys[1] = this.position[1];
          lastKeys[2] = this.position[2];
          opponent.lastKeys[0] = opponent.position[0];
          opponent.lastKeys[1] = opponent.position[1];
          opponent.lastKeys[2] = opponent.position[2];
          opponent.setPosFromArray(this.position);
          followLeader = false;
        }
        // Action 1 forces the next 1 or 2 to snap the opponent regardless of position.
        if (action == 1) {
          followLeader = true;
        }
        locked = false;
        opponent.locked = true;
        isInvincible = true;
        // gridRow -1 means no bonus row is active.
        if (gridRow != -1) {
          setAnimation(bonusTable[gridRow][2], true);
        } else if (action == 2) {
          opponent.flipFlags &= ~1;
          flipFlags &= ~1;
          if (facingSide == 1) {
            opponent.flipFlags |= 1;
            flipFlags |= 1;
          }
          setAnimation(134, true);
          Sprite.removeSprite(this);
        }
        // facingSide must be set before this call, because case 56 on the opponent reads it to
        // face the other way.
        opponent.nextState = 20;
        opponent.setAction(56);
        clearVelocity();
        opponent.clearVelocity();
        addScore(200);
        Game.lastHitTime = System.currentTimeMillis();
        break;
      case 8:
        // The fighter snaps to a fixed corner chosen by the signs of x and y. Mixed-sign quadrants
        // are tested first, and an x of 0 falls to the positive corner.
        if (position[0] > 0 && position[1] < 0) {
          flipFlags &= ~1;
          setAnimation(41, false);
          setPosRaw(162816, -162816, position[2]);
        } else if (position[0] < 0 && position[1] > 0) {
          flipFlags &= ~1;
          setAnimation(42, false);
          setPosRaw(-162816, 162816, position[2]);
        } else {
          setAnimation(40, false);
          if (position[0] < 0) {
            leftSide = true;
            flipFlags |= 1;
            setPosRaw(-162816, -162816, position[2]);
          } else {
            leftSide = false;
            flipFlags &= ~1;
            setPosRaw(162816, 162816, position[2]);
          }
        }
        clearVelocity();
        if (Game.canAct() && active) {
          applyStateToTarget(12);
        }
        break;
      case 9:
        if (position[0] > 0 && position[1] < 0) {
          setAnimation(45, true);
          setPosRaw(162816, -162816, position[2]);
        } else if (position[0] < 0 && position[1] > 0) {
          setAnimation(43, true);
          setPosRaw(-162816, 162816, position[2]);
        } else {
          setAnimation(44, true);
          if (position[0] < 0) {
            setPosRaw(-162816, -162816, position[2]);
          } else {
            setPosRaw(162816, 162816, position[2]);
          }
        }
        if (Game.canAct() && active && !Game.sprites[targetIndex2].inactive) {
          applyStateToTarget(13);
        }
        break;
      case 11:
        break;
      case 12:
        break;
      case 13:
        switch (moveDirection) {
          default:
            break;
          case 1:
          case 7:
            setAnimation(7, true);
            flipFlags &= ~1;
            break;
          case 2:
            setAnimation(5, true);
            flipFlags |= 1;
            break;
          case 4:
          case 6:
            setAnimation(6, true);
            flipFlags &= ~1;
            break;
          case 5:
            setAnimation(7, true);
            flipFlags |= 1;
            break;
          case 8:
            setAnimation(5, true);
            flipFlags &= ~1;
            break;
          case 9:
            setAnimation(6, true);
            flipFlags |= 1;
            break;
        }
        if (active) {
          applyStateToTarget(9);
        }
        break;
      case 10:
        if (opponent.disabled) {
          disabled = true;
          Sprite.removeFromLayer(1, this);
          // The fighter copies the opponent's disabled state and picks layer 0 or 2 by whether the
          // opponent lies on the x < y side.
          if (opponent.position[0] < opponent.position[1]) {
            weak = true;
            Sprite.addToLayer(0, this);
          } else {
            weak = false;
            Sprite.addToLayer(2, this);
          }
        }
        if (opponent.position[1] - this.position[1] > 0 && opponent.position[0] - this.position[0] < 0) {
          if (disabled) {
            setAnimation(102, false);
          } else {
            setAnimation(98, false);
          }
        } else if (opponent.position[1] - this.position[1] < 0 && opponent.position[0] - this.position[0] > 0) {
          if (disabled) {
            setAnimation(99, false);
          } else {
            setAnimation(96, false);
          }
        } else if (disabled) {
          setAnimation(100, false);
          if (opponent.position[1] - this.position[1] < 0 && opponent.position[0] - this.position[0] < 0) {
            leftSide = false;
          } else {
            leftSide = true;
          }
        } else {
          setAnimation(97, false);
        }
        canCollide = false;
        break;
      case 14:
        clearVelocity();
        if (cooldownTicks == 0) {
          cooldownTicks = 3;
        }
        // A cooldownTicks of 0 falls back to column 3. The value normally comes from speedTier in
        // case 84.
        animEndTime = System.currentTimeMillis() + frameTable[distanceBucket(health)][cooldownTicks];
        inGrabLock = false;
        if (type == 2) {
          nextState = 21;
        } else if (type == 1 && comboCount < 0) {
          comboCount = 0;
        }
        break;
      case 15:
        break;
      case 17:
        break;
      case 18:
        addScore(500);
        smokeTarget = 0;
        clearVelocity();
        opponent.clearVelocity();
        combatStartTime = -1L;
        opponent.flipFlags &= ~1;
        flipFlags &= ~1;
        if (facingSide == 1) {
          opponent.flipFlags |= 1;
          flipFlags |= 1;
        }
        if (opponent.position[0] != this.position[0]
            && opponent.position[1] != this.position[1]) {
          lastKeys[0] = this.position[0];
          lastKeys[1] = this.position[1];
          lastKeys[2] = this.position[2];
          opponent.lastKeys[0] = opponent.position[0];
          opponent.lastKeys[1] = opponent.position[1];
          opponent.lastKeys[2] = opponent.position[2];
          opponent.setPosFromArray(this.position);
        }
        locked = false;
        opponent.locked = true;

        opponent.nextState = 20;
        isInvincible = false;
        setAnimation(134, true);
        opponent.setAnimation(135, true);
        Game.nextRound();
        Game.holdTimer = 0;
        break;
      case 19:
        if (type == 1) {
          switch (moveDirection) {
            default:
              break;
            case 2:
              setAnimation(34, false);
              break;
            case 5:
              setAnimation(38, false);
              break;
            case 6:
              setAnimation(36, false);
              break;
            case 7:
              setAnimation(38, false);
              break;
            case 8:
              setAnimation(34, false);
              break;
            case 9:
              setAnimation(36, false);
              break;
          }
        }
        counters[0]++;
        break;
      case 20:
        clearVelocity();
        if (type == 2) {
          nextState = 20;
        }
        switch (opponent.moveDirection) {
          default:
            break;
          case 2:
            setAnimation(35, false);
            break;
          case 5:
            setAnimation(39, false);
            break;
          case 6:
            setAnimation(37, false);
            break;
          case 7:
            setAnimation(39, false);
            break;
          case 8:
            setAnimation(35, false);
            break;
          case 9:
            setAnimation(37, false);
            break;
        }
        break;
      case 28:
        // facingSide 0 pushes the opponent with +8192 and direction 7, and 1 with -8192 and
        // direction 6; -1 leaves both unchanged. moveDirection must be set before setAction(61),
        // which picks the animation from it.
        if (facingSide == 0) {
          opponent.velocity[0] = 8192;
          opponent.moveDirection = 7;
        } else if (facingSide == 1) {
          opponent.velocity[0] = -8192;
          opponent.moveDirection = 6;
        }
        opponent.setAction(61);
        if (opponent.type == 2) {
          opponent.nextState = 23;
          opponent.attackWindow = 75;
        }
        break;
      case 29:
        setAnimation(74, false);
        addScore(250);
        break;
      case 31:
        // This pushes the opposite way to case 28 and keeps the opponent's current moveDirection
        // for the animation in case 61.
        if (facingSide == 0) {
          opponent.velocity[0] = -8192;
        } else if (facingSide == 1) {
          opponent.velocity[0] = 8192;
        }
        opponent.setAction(61);
        if (opponent.type == 2) {
          opponent.nextState = 23;
          opponent.attackWindow = 75;
        }
        break;
      case 36:
        // nextState 36 is queued by cases 110 and 123, which also set the moveDirection read
        // below.
        if (type == 1 && nextState == 36) {
          Game.advanceRound();
        }

        braking = false;
        clearVelocity();

        switch (moveDirection) {
          default:
            break;
          case 1:
          case 7:
            setAnimation(33, false);
            flipFlags &= ~1;
            break;
          case 2:
            setAnimation(31, false);
            flipFlags |= 1;
            break;
          case 4:
          case 6:
            setAnimation(32, false);
            flipFlags &= ~1;
            break;
          case 5:
            setAnimation(33, false);
            flipFlags |= 1;
            break;
          case 8:
            setAnimation(31, false);
            flipFlags &= ~1;
            break;
          case 9:
            setAnimation(32, false);
            flipFlags |= 1;
            break;
        }

        if (active) {
          applyStateToTarget(10);
        }
        break;
      case 37:
        break;
      case 38:
        break;
      case 39:
        break;
      case 41:
        clearVelocity();
        // A type 2 fighter holding the keys tested for its facingSide sends the opponent to 89,
        // unless the opponent is in 97, 120 or 48.
        if (type == 2
            && (facingSide == 1 && Game.isKeyDown(65536 | 64) || facingSide == 0
            && Game.isKeyDown(32768 | 16))
            && opponent.action != 97 && opponent.action != 120
            && opponent.action != 48) {
          opponent.setAction(89);
          opponent.clearVelocity();

        }
        if (opponent.action != 88 && opponent.action != 87 && sameSideAsOpponent()) {
          // The two AI rolls differ only in the table row they use, chosen by guardType as in case
          // 117.
          if (opponent.type == 2
              && opponent.nextState != 36
              && opponent.action != 41
              && opponent.nextState != 12 && opponent.action != 97 && opponent.action != 120
              && opponent.action != 48
              && (Game.guardType == 11 || Game.guardType == 1)
              && attackChance[Game.moveRow] > Game.randomBelow(100)) {
            opponent.setAction(89);
            // The nested setAction(81) replaces action and energy before opponent.nextState is
            // set.
            setAction(81);
            opponent.nextState = 33;
            steerToward(opponent, 1280);
            break;
          } else if (opponent.type == 2
              && opponent.nextState != 36
              && opponent.action != 41
              && opponent.nextState != 12 && opponent.action != 97 && opponent.action != 120
              && opponent.action != 48
              && Game.guardType != 11
              && Game.guardType != 1
              && attackChance[Game.stance + 7] > Game.randomBelow(100)) {
            opponent.setAction(89);
            setAction(81);
            opponent.nextState = 33;
            steerToward(opponent, 1280);
            break;
          } else if (frameIndex != 12 && frameIndex != 14 && frameIndex != 13) {
            if (frameIndex != 16 && frameIndex != 15 && frameIndex != 17) {
              addScore(50);
              addProgress(2048);
              if (Game.canAct() && active) {
                setAnimation(256, false);
                clearVelocity();
                if (Game.hitCounts[targetIndex2] >= 1) {
                  applyStateToTarget(2);
                }
                steerToward(opponent, 1280);
                break;
              } else if (smokeTarget < 1) {
                if (targetIndex == 2) {
                  setAnimation(54, false);
                } else {
                  setAnimation(50, false);
                }
                smokeTarget++;
                steerToward(opponent, 1280);
              } else if (smokeTarget == 1) {
                if (targetIndex == 1) {
                  setAnimation(50, false);
                } else {
                  setAnimation(54, false);
                }

                smokeTarget++;
                steerToward(opponent, 1280);
              } else if (smokeTarget == 2) {
                smokeTarget = 0;
                switch (targetIndex) {
                  default:
                    break;
                  case 0:
                    // targetIndex 0 picks either finisher with even odds.
                    if (Game.randomBelow(100) < 50) {
                      setAnimation(52, false);
                    } else {
                      setAnimation(56, false);
                    }

                    break;
                  case 1:
                    setAnimation(52, false);
                    break;
                  case 2:
                    setAnimation(56, false);
                    break;
                }
                steerToward(opponent, 1280);
                nextState = 26;
                counters[3]++;
                Game.updateRound();
              } else if (smokeTarget == 3) {
                smokeTarget = 0;
                setAnimation(50, false);
                if (position[0] > position[1] && opponent.isNearView()) {
                  setAction(95);
                } else {
                  opponent.clearVelocity();
                }
              } else if (smokeTarget == 4) {
                smokeTarget = 0;
              } else if (smokeTarget == 5) {
                smokeTarget = 0;
                setAnimation(50, false);
              } else if (smokeTarget == 6) {
                smokeTarget = 0;
                setAnimation(54, false);
              } else if (smokeTarget == 7) {
                targetIndex = -1;
                smokeTarget = 0;
                setAnimation(52, false);
              } else if (smokeTarget == 8) {
                targetIndex = -1;
                smokeTarget = 0;
                setAnimation(56, false);
              }
              break;
            } else {
              clearVelocity();
              opponent.clearVelocity();
              steerToward(opponent, 4096);
              addScore(50);
              addProgress(2048);
              break;
            }
          } else {
            clearVelocity();
            opponent.clearVelocity();
            steerToward(opponent, 3072);
            addScore(50);
            addProgress(10240);
            break;
          }
        } else {
          setAction(81);
          steerToward(opponent, 1280);
          break;
        }
      case 45:
        setAnimation(74, false);
        setPosRaw(opponent.position[0], opponent.position[1],
            opponent.position[2] + 112640);
        break;
      case 46:
        setAnimation(88, false);
        nextState = 20;
        applyDamage(sizeTable[opponent.animIndex][6]);
        Game.playSound(24);
        break;
      case 47:
        Game.playSound(24);
        if (frameIndex == 74) {
          setAnimation(82, false);
        } else {
          final int oldFrame = frameIndex;
          setAnimation(83, false);
        }
        applyDamage(sizeTable[opponent.animIndex][6]);
        setAction(14);
        break;
      case 48:
        // isFlying is set by an earlier 48 entered from 120 with isDamaged set. The next 48 sends
        // this fighter to 89 instead.
        if (isFlying) {
          setAction(89);
          isFlying = false;
          opponent.setAction(81);
          nextState = 33;
          Game.clearPending();
          break;
        }
        // A fighter already in animation 88 keeps it running, and none of the setup below happens.
        if (frameIndex == 88) {
          break;
        }
        if (opponent.frameIndex == 14 || opponent.frameIndex == 13
            || opponent.frameIndex == 12) {
          if (opponent.type == 1) {
            Game.pendingSound = true;
          }
          opponent.clearVelocity();
          Game.playSound(20);
          setAnimation(88, false);
        } else if (opponent.frameIndex == 15 || opponent.frameIndex == 17
            || opponent.frameIndex == 16) {
          if (opponent.type == 1) {
            Game.pendingSound = true;
          }
          Game.playSound(19);
          switch (opponent.frameIndex) {
            case 15:
              setAnimation(20, false);
              break;
            case 16:
              setAnimation(18, false);
              break;
            case 17:
              setAnimation(21, false);
              break;
          }
          switch (opponent.moveDirection) {
            default:
              flipFlags &= ~1;
              break;
            case 2:
            case 5:
            case 9:
              flipFlags |= 1;
              break;
          }
          opponent.clearVelocity();
          setPosFromArray(opponent.position);
        } else if (collisions < 2 || opponent.frameIndex != 256) {
          if (opponent.frameIndex == 52) {
            setAnimation(53, false);
          } else if (opponent.frameIndex == 56) {
            setAnimation(57, false);
          } else if (opponent.frameIndex == 50) {
            setAnimation(51, false);
          } else {
            setAnimation(55, false);
          }
        } else {
          collisions = 0;
          setAnimation(19, false);
        }
        if (active) {
          Game.sprites[targetIndex2].inactive = false;
        }
        if (type == 2) {
          attackWindow = 999;
          nextState = 20;
        }
        if (isDamaged && energy == 120) {
          animEndTime = System.currentTimeMillis();
          isDamaged = false;
          isFlying = true;
        } else if (frameIndex == 53) {
          isDamaged = true;
          if (opponent.targetIndex == 0) {
            // The animFrames entries are used as 1-based counts, so subtracting one gives the
            // frameTable column; each entry must be at least 1.
            animEndTime = System.currentTimeMillis()
                + frameTable[distanceBucket(health)][animFrames[1][26] - 1];
          } else if (opponent.targetIndex == 1) {
            animEndTime = System.currentTimeMillis()
                + frameTable[distanceBucket(health)][animFrames[1][28] - 1];
          } else {
            animEndTime = System.currentTimeMillis()
                + frameTable[distanceBucket(health)][animFrames[1][21] - 1];
          }
        } else if (frameIndex == 57) {
          isDamaged = true;
          if (opponent.targetIndex == 0) {
            animEndTime = System.currentTimeMillis()
                + frameTable[distanceBucket(health)][animFrames[1][27] - 1];
          } else if (opponent.targetIndex == 1) {
            animEndTime = System.currentTimeMillis()
                + frameTable[distanceBucket(health)][animFrames[1][29] - 1];
          } else {
            animEndTime = System.currentTimeMillis()
                + frameTable[distanceBucket(health)][animFrames[1][22] - 1];
          }
        } else if ((health >> 10) > Game.randomBelow(100)) {
          animEndTime = System.currentTimeMillis();
        } else {
          animEndTime = System.currentTimeMillis()
              + frameTable[distanceBucket(health)][animFrames[1][19] - 1];
        }
        if (frameIndex == 88) {
          setVelocity(225, 1536);
          opponent.setVelocity(45, 1536);
        } else if (frameIndex == 53) {
          setVelocity(225, 1024);
        } else {
          setVelocity(225, 1024);
        }
        break;
      case 53:
        addScore(25);
        clearVelocity();
        addProgress(5120);
        startAnim(227, 1);
        break;
      case 54:
        Game.resetCount = 0;
        addScore(100);
        canCollide = false;
        if (opponent.frameIndex == 74) {
          setAnimation(108, false);
        } else if (frameIndex != 108
            && frameIndex != 114
            && frameIndex != 111) {
          setAnimation(111, false);
        }
        flipFlags = opponent.flipFlags;
        setPosFromArray(opponent.position);
        Sprite.removeSprite(this);
        locked = false;
        opponent.locked = true;
        if (opponent.action != 82) {
          opponent.setAction(55);
        } else {
          if (opponent.frameIndex == 74) {
            opponent.setAnimation(109, false);
          } else if (frameIndex != 109
              && opponent.frameIndex != 115
              && opponent.frameIndex != 112) {
            opponent.setAnimation(112, false);
          }
        }
        clearVelocity();
        opponent.clearVelocity();
        counters[5]++;
        break;
      case 55:
        canCollide = false;
        if (type != 1) {
          nextState = 20;
        }
        if (frameIndex == 74) {
          setAnimation(109, false);
          break;
        }
        if (frameIndex == 109
            || frameIndex == 115
            || frameIndex == 112) {
          break;
        }
        setAnimation(112, false);
        break;
      case 56:
        clearVelocity();
        if (opponent.facingSide == 1) {
          facingSide = 0;
        } else {
          facingSide = 1;
        }
        isDamaged = false;
        if (gridRow != -1) {
          setAnimation(bonusTable[gridRow][3], true);
        }
        break;
      case 59:
        leftSide = true;
        break;
      case 60:
        break;
      case 61:
        switch (moveDirection) {
          default:
            break;
          case 1:
          case 7:
            setAnimation(7, true);
            flipFlags &= ~1;
            break;
          case 2:
          case 5:
            setAnimation(7, true);
            flipFlags |= 1;
            break;
          case 4:
          case 6:
            setAnimation(6, true);
            flipFlags &= ~1;
            break;
          case 8:
          case 9:
            setAnimation(6, true);
            flipFlags |= 1;
            break;
        }

        actionTimer = 200;
        break;
      case 71:
        setAnimation(74, false);
        break;
      case 72:
        if (position[0] > 0 && position[1] < 0) {
          setAnimation(104, false);
          setPosRaw(147456, -147456, position[2]);
        } else if (position[0] < 0 && position[1] > 0) {
          setAnimation(101, false);
          setPosRaw(-147456, 147456, position[2]);
        } else {
          setAnimation(103, false);
          if (position[0] < 0) {
            flipFlags |= 1;
            setPosRaw(-147456, -147456, position[2]);
          } else {
            flipFlags &= ~1;
            setPosRaw(147456, 147456, position[2]);
          }
        }
        if (Game.canAct() && active) {
          applyStateToTarget(14);
        }
        break;
      case 74:
        if (frameIndex == 114) {
          setAnimation(105, false);
          opponent.setAnimation(106, false);
        }
        break;
      case 75:
        if (energy == 88) {
          clearVelocity();
          Game.moveSpeedX = 0;
          Game.moveSpeedY = 0;
          // After 88, lastKeys holds the offset from case 88 rather than a position.
          position[0] += lastKeys[0];
          position[1] += lastKeys[1];
          position[2] = disabled ? -40960 : 0;
        }

        Sprite.hideShadow();
        setAnimation(227, false);
        if (!disabled) {
          Game.focusFighter = this;
        }
        Game.focusTimer = 0;
        // The quotient is 0 once health reaches 102400, and the guard checks it before dividing.
        // The +1 keeps health 0 from dividing by zero. Worked: 51200 → 102400/51201 = 1 → 1000
        // points; 25600 → 3 → 333; 1024 → 99 → 10.
        if (102400 / (health + 1) > 0) {
          addScore(1000 / (102400 / (health + 1)));
        }
        break;
      case 76:
        if (!opponent.disabled) {
          Game.focusFighter = opponent;
        }
        if (frameIndex == 109 || frameIndex == 115) {
          setAnimation(74, true);
        } else if (Game.isAirborne()) {
          if ((actionFlags & 4) != 0) {
            setAnimation(82, false);
          }
        } else {
          setAnimation(1, true);
          if (type == 2) {
            nextState = 20;
          }
        }
        if (102400 / (health + 1) > 0) {
          addScore(1000 / (102400 / (health + 1)));
        }
        break;
      case 79:
        smokeTarget = 0;
        if (type == 2) {
          clearVelocity();
          opponent.clearVelocity();
          combatStartTime = -1L;
          opponent.flipFlags &= ~1;
          flipFlags &= ~1;
          if (facingSide == 1) {
            opponent.flipFlags |= 1;
            flipFlags |= 1;
          }
          if (opponent.position[0] != this.position[0]
              && opponent.position[1] != this.position[1]) {
            lastKeys[0] = this.position[0];
            lastKeys[1] = this.position[1];
            lastKeys[2] = this.position[2];
            opponent.lastKeys[0] = opponent.position[0];
            opponent.lastKeys[1] = opponent.position[1];
            opponent.lastKeys[2] = opponent.position[2];
            opponent.setPosFromArray(this.position);
          }
          locked = false;
          opponent.locked = true;
          isInvincible = true;
          // An opponent in 92 cancels the bonus row; otherwise a row is chosen only if none is
          // set.
          if (opponent.action == 92) {
            gridRow = -1;
          } else if (gridRow == -1) {
            chooseTurn();
          }
          // A row already playing its [2] or [4] animation is not restarted.
          if (gridRow != -1
              && (frameIndex != bonusTable[gridRow][2] && frameIndex != bonusTable[gridRow][4])) {
            setAnimation(bonusTable[gridRow][0], false);
            opponent.setAnimation(bonusTable[gridRow][1], false);
          } else if (gridRow == -1) {
            setAnimation(134, true);
            opponent.setAnimation(135, true);
          }
        }
        break;
      case 80:
        if (facingSide == 0) {
          setPosRaw(position[0] - 20480, position[1] - 20480, 0);
          position[0] += 20480;
          position[1] += 20480;
          velocity[0] += 2048;
          velocity[1] += 2048;
        } else {
          position[0] -= 20480;
          position[1] -= 20480;
          velocity[0] -= 2048;
          velocity[1] -= 2048;
        }
        if (opponent.type == 2) {
          opponent.nextState = 19;
          opponent.attackWindow = 30;
        }
        // Setting action directly skips the case 0 setup. After 80 the fighter reports action 0
        // while the position and velocity changes made here stay in effect.
        action = 0;
        break;
      case 81:
        if (Game.canAct() && active) {
          setAnimation(256, false);
          clearVelocity();
          applyStateToTarget(2);
          break;
        } else {
          if (frameIndex == 12 || frameIndex == 14 || frameIndex == 13
              || frameIndex == 16) {
            break;
          }
          if (frameIndex == 15 || frameIndex == 17) {
            break;
          }

          clearVelocity();
          performAttack();
        }
        break;
      case 82:
        if (type == 2) {
          nextState = 20;
        }
        if (Game.pendingEvent() == -1) {
          Game.requestAnim(10, false);
        }
        break;
      case 83:
        clearVelocity();
        setAnimation(64, false);
        break;
      case 84:
        Game.moveSpeedX = 0;
        // The remap happens only for attack types 1, 3 and 4 outside the arena when no attack is
        // running; otherwise phase is used as it stands.
        if (!Game.attacking && (attackType == 1 || attackType == 3 || attackType == 4)
            && isOutsideArena()) {
          // phase may still hold 17..20 from case 86. Taking it mod 3 gives 0..2 before it is
          // remapped to 15 or 21..25 by side, facing, corner, airborne and countdown state: 17 →
          // 2, 18 → 0, 19 → 1, 20 → 2.
          phase %= 3;
          if (screenPos[1] > 0) {
            if (screenPos[0] > 0 && (flipFlags & 1) != 0
                || screenPos[0] < 0 && (flipFlags & 1) == 0) {
              if (phase == 2 && !Game.isAirborne() && !Game.isCountingDown()) {
                if (getCorner() == 1) {
                  phase = 21;
                } else {
                  phase = 25;
                }
              } else {
                phase = 15;
              }
            } else if (phase == 2 || Game.isAirborne() || Game.isCountingDown()) {
              phase = 21;
            } else if (getCorner() == 1) {
              phase = 15;
            } else {
              phase = 24;
            }
          } else if (screenPos[0] > 0 && (flipFlags & 1) != 0
              || screenPos[0] < 0 && (flipFlags & 1) == 0) {
            if (phase == 2) {
              if (getCorner() == 0) {
                phase = 23;
              } else {
                phase = 25;
              }
            } else {
              phase = 22;
            }
          } else if (phase == 2) {
            phase = 23;
          } else if (getCorner() == 0) {
            phase = 22;
          } else {
            phase = 24;
          }
          opponent.clearVelocity();
          opponent.setPosFromArray(position);
        }
        // A move row starts at moveIndex[phase]. Offset +0 is this fighter's animation, +1 the
        // opponent's, +4 the horizontal speed before the 10-bit shift, +6 the flags and +7 the
        // progress.
        if ((flipFlags & 1) != 0) {
          Game.moveSpeedX = Game.moveTable[Game.moveIndex[phase] + 4] >> 10;
        } else {
          // Unary minus binds before the shift, so the table value is negated and then shifted.
          // That rounds toward negative infinity: 5121 gives 5 on the other branch but -6 here.
          Game.moveSpeedX = -Game.moveTable[Game.moveIndex[phase] + 4] >> 10;
        }
        // Flag 0x8000 replaces the move with actions 100 and 101 and a fixed speed of 50, whose
        // sign follows facingSide.
        if ((Game.moveTable[Game.moveIndex[phase] + 6] & 0x8000) != 0) {
          setAction(100);
          opponent.setAction(101);
          if (facingSide == 0) {
            Game.moveSpeedX = -50;
          } else {
            Game.moveSpeedX = 50;
          }
        } else {
          setAnimation(Game.moveTable[Game.moveIndex[phase]], false);
          // Only the remapped phases 15 and 21..25 keep the sprite and hide the shadow; phases
          // 17..20 from case 86 remove it.
          if (phase == 15 || phase == 21 || phase == 22 || phase == 23 || phase == 24 || phase == 25) {
            Sprite.hideShadow();
          } else {
            Sprite.removeSprite(this);
          }
          if (!Game.attacking) {
            counters[1]++;
          }
          opponent.setAnimation(Game.moveTable[Game.moveIndex[phase] + 1], false);
          // The speed tier of the animation becomes the frameTable column that case 14 uses.
          cooldownTicks = speedTier(Game.moveTable[Game.moveIndex[phase]]);
          actionFlags = Game.moveTable[Game.moveIndex[phase] + 6];
          opponent.setAction(85);
          addProgress(Game.moveTable[Game.moveIndex[phase] + 7]);
          if (phase == 15 || phase == 21 || phase == 22 || phase == 23 || phase == 24 || phase == 25) {
            // Flag 256 mirrors the attacker. For the remapped phases the opponent then copies the
            // attacker's mirror bit; otherwise both bits are toggled.
            if ((actionFlags & 256) != 0) {
              flipFlags ^= 1;
            }
            if ((flipFlags & 1) == 0) {
              opponent.flipFlags &= ~1;
            } else {
              opponent.flipFlags |= 1;
            }
          } else if ((actionFlags & 256) != 0) {
            flipFlags ^= 1;
            opponent.flipFlags ^= 1;
          }
          if ((actionFlags & 8) != 0 && type == 1) {
            Game.lastFlashMs = System.currentTimeMillis();
            Game.flashActive = true;
          }
          // lastAction keeps the phase just played. phase returns to -1 until case 86 or the remap
          // above sets it again.
          if (phase != -1) {
            lastAction = phase;
            phase = -1;
          }
        }
        break;
      case 85:
        // Stores the position this fighter starts the move from.
        startPos[0] = position[0];
        startPos[1] = position[1];
        break;
      case 86:
        Game.attacking = true;
        counters[2]++;
        if (animIndex == 0) {
          setAction(123);
          opponent.setAction(124);
          corner = false;
          opponent.corner = false;
          Game.turnLocked = true;
        } else {
          // frameIndex2 has 8 entries with values 0..3, so animIndex must be 1..7 here and phase
          // lands in 17..20. Example: animIndex 3 → 17 + 2 = 19.
          phase = 17 + frameIndex2[animIndex];
          setAction(84);
          opponent.setAction(85);
          corner = false;
          opponent.corner = false;
        }
        Game.playSound(22);
        break;
      case 87:
        clearVelocity();
        if (position[0] < position[1]) {
          setAnimation(76, false);
          if (Game.canAct() && active) {
            applyStateToTarget(4);
          }
          if (position[1] > -position[0]) {
            lastKeys[0] = -30720;
            lastKeys[1] = 30720;
            if (type == 1) {
              Game.moveSpeedX = 30;
              Game.moveSpeedY = 30;
            }
          } else {
            lastKeys[0] = -30720;
            lastKeys[1] = 30720;
            if (type == 1) {
              Game.moveSpeedX = -30;
              Game.moveSpeedY = -30;
            }
          }
        } else {
          if (position[1] > -position[0]) {
            lastKeys[0] = 30720;
            lastKeys[1] = 30720;
            if (type == 1) {
              Game.moveSpeedX = 30;
              Game.moveSpeedY = 30;
            }
          } else {
            lastKeys[0] = -30720;
            lastKeys[1] = -30720;
            if (type == 1) {
              Game.moveSpeedX = -30;
              Game.moveSpeedY = 30;
            }
          }
          setAnimation(77, false);
          if (Game.canAct() && active) {
            applyStateToTarget(4);
          }
        }
        // An AI opponent that is not busy and not already in 87 or 88 is sent idle.
        if (opponent.type == 2 && !opponent.isBusy() && opponent.action != 87 && opponent.action != 88) {
          opponent.idle();
        }
        break;
      case 88:
        // grabResult records the opponent's type when the opponent is disabled, else -1.
        if (Game.roundOver) {
          if (opponent.disabled) {
            grabResult = opponent.type;
          } else {
            grabResult = -1;
          }
        }
        clearVelocity();
        if (position[0] < position[1]) {
          setAnimation(78, false);
          if (Game.canAct() && active) {
            applyStateToTarget(5);
          }
          if (position[1] > -position[0]) {
            lastKeys[0] = 61440;
            lastKeys[1] = -71680;
          } else {
            lastKeys[0] = 61440;
            lastKeys[1] = -71680;
          }
        } else {
          setAnimation(79, false);
          if (Game.canAct() && active) {
            applyStateToTarget(5);
          }
          if (position[1] > -position[0]) {
            lastKeys[0] = -61440;
            lastKeys[1] = -51200;
          } else {
            lastKeys[0] = 51200;
            lastKeys[1] = 61440;
          }
        }
        // Moves the fighter back to layer 1 from whichever layer case 10 chose.
        if (weak) {
          Sprite.removeFromLayer(0, this);
          Sprite.addToLayer(1, this);
        } else {
          Sprite.removeFromLayer(2, this);
          Sprite.addToLayer(1, this);
        }
        if (opponent.type == 2 && !opponent.isBusy() && opponent.action != 87 && opponent.action != 88) {
          opponent.idle();
        }
        // The combo ends unless the opponent is disabled or in 87, and it always ends when the
        // opponent is in 88.
        if ((!opponent.disabled && opponent.action != 87) || opponent.action == 88) {
          Game.endCombo();
        }
        break;
      case 89:
        clearVelocity();
        if (frameIndex != 88) {
          if (frameIndex != 67) {
            setAnimation(67, true);
          }
          if (type == 2) {
            recoveryTime = 0;
            nextState = 33;
          }
        }
        break;
      case 90:
        clearVelocity();
        if (!active || Game.hitCounts[targetIndex2] <= 0) {
          // The 1-unit offset keeps x and y from matching the opponent, so cases 98 and 99 do not
          // restore lastKeys.
          position[0] = opponent.position[0] + 1;
          position[1] = opponent.position[1] - 1;
          opponent.setAction(91);
          setAnimation(68, false);
        } else {
          position[0] = opponent.position[0] + 1;
          position[1] = opponent.position[1] - 1;
          setAnimation(259, false);
          if (Game.hitCounts[targetIndex2] >= 1) {
            applyStateToTarget(11);
            opponent.setAction(91);
          }
        }
        addScore(50);
        counters[0]++;
        break;
      case 91:
        if (opponent.active && opponent.frameIndex == 259) {
          if (frameIndex == 74 || frameIndex == 82) {
            setAnimation(260, false);
          } else {
            setAnimation(261, false);
          }
        } else if (frameIndex == 74 || frameIndex == 82) {
          setAnimation(69, false);
        } else {
          setAnimation(71, false);
        }
        if (type == 2) {
          nextState = 20;
        }
        finished = true;
        inCombat = true;
        break;
      case 92:
        gridRow = -1;
        clearVelocity();
        opponent.clearVelocity();
        if (distanceApart <= 35840 && isInFiringLine()) {
          if (screenPos[1] != opponent.screenPos[1]) {
            // Three quarters of the screen y gap, e.g. 40 → 30, is passed as 30 and 30 << 10. The
            // two fighters move in opposite directions.
            final int offsetY = (opponent.screenPos[1] - screenPos[1]) * 3 / 4;
            position[0] += Game.knockback(offsetY, offsetY << 10);
            position[1] -= Game.knockback(offsetY, offsetY << 10);
            opponent.position[0] -= Game.knockback(offsetY, offsetY << 10);
            opponent.position[1] += Game.knockback(offsetY, offsetY << 10);
          }
          setAnimation(64, false);
        }
        break;
      case 93:
        Game.skipAnim = true;
        lastAction = 16;
        setAnimation(Game.moveTable[42], false);
        break;
      case 94:
        setAnimation(Game.moveTable[43], false);
        applyDamage(Game.moveTable[44]);
        break;
      case 97:
        setAnimation(46, true);
        frameStamp = System.currentTimeMillis();
        if (opponent.type == 2) {
          nextState = 20;
        }
        break;
      case 98:
        Sprite.hideShadow();
        idleTicks = 0;
        lastTick = -1L;
        Game.wasCountered = false;
        Game.skipAnim = true;
        setAnimation(65, false);
        // Positions are restored only when this fighter sits exactly on the opponent's x and y.
        if (position[0] == opponent.position[0]
            && position[1] == opponent.position[1]) {
          position[0] = lastKeys[0];
          position[1] = lastKeys[1];
          position[2] = lastKeys[2];
        }
        break;
      case 99:
        corner = false;
        setAnimation(65, false);
        if (position[0] == opponent.position[0]
            && position[1] == opponent.position[1]) {
          position[0] = lastKeys[0];
          position[1] = lastKeys[1];
          position[2] = lastKeys[2];
        }
        addProgress(2048);
        if (facingSide == 0) {
          flipFlags &= ~1;
        } else {
          flipFlags |= 1;
        }
        break;
      case 100:
        setAnimation(134, false);
        break;
      case 101:
        setAnimation(135, false);
        break;
      case 102:
        setAnimation(86, false);
        nextState = 20;
        break;
      case 103:
        break;
      case 104:
        if (type == 2) {
          nextState = 20;
        }
        finished = true;
        inCombat = true;
        break;
      case 105:
        setAnimation(72, false);
        break;
      case 106:
        setAnimation(73, false);
        break;
      case 110:
        setAnimation(89, false);
        opponent.nextState = 36;
        if (facingSide == 1) {
          opponent.moveDirection = 8;
        } else if (facingSide == 0) {
          opponent.moveDirection = 2;
        }
        break;
      case 111:
        setAnimation(90, false);
        if ((opponent.flipFlags & 1) == 0) {
          flipFlags |= 1;
        } else {
          flipFlags &= ~1;
        }
        break;
      case 114:
        setAnimation(255, false);
        // Becomes active only after the target state is applied.
        applyStateToTarget(0);
        clearVelocity();
        active = true;
        break;
      case 115:
        counters[4]++;
        switch (moveDirection) {
          default:
            break;
          case 2:
            setAnimation(22, false);
            flipFlags &= ~1;
            opponent.setAnimation(23, false);
            opponent.flipFlags &= ~1;
            Game.moveSpeedX = 30;
            break;
          case 5:
            setAnimation(25, false);
            flipFlags &= ~1;
            opponent.setAnimation(26, false);
            opponent.flipFlags &= ~1;
            Game.moveSpeedX = 30;
            break;
          case 6:
            setAnimation(28, false);
            flipFlags &= ~1;
            opponent.setAnimation(29, false);
            opponent.flipFlags &= ~1;
            Game.moveSpeedX = 30;
            break;
          case 7:
            setAnimation(25, false);
            flipFlags |= 1;
            opponent.setAnimation(26, false);
            opponent.flipFlags |= 1;
            Game.moveSpeedX = -30;
            break;
          case 8:
            setAnimation(22, false);
            flipFlags |= 1;
            opponent.setAnimation(23, false);
            opponent.flipFlags |= 1;
            Game.moveSpeedX = -30;
            break;
          case 9:
            setAnimation(28, false);
            flipFlags |= 1;
            opponent.setAnimation(29, false);
            opponent.flipFlags |= 1;
            Game.moveSpeedX = -30;
            break;
        }
        // The opponent moves onto this fighter's position only after its own state changes to 116.
        opponent.setAction(116);
        opponent.nextState = 20;
        opponent.setPosFromArray(position);
        addProgress(10240);
        break;
      case 116:
        break;
      case 117:
        int probability;
        // laneC is drawn once per sequence, and case 119 resets it to -1. A row is read as
        // cumulative thresholds. For {60, 20, 20}, a roll under 60 gives lane 0, under 80 lane 1,
        // otherwise lane 2. A row {80, 20, 0} gives lane 2 only for a roll of 100 or more.
        if (laneC == -1) {
          probability = Game.randomBelow(100);
          // guardType 11 or 1 picks the row by moveRow. Any other guard picks rows 7..9 through
          // stance + 7, so stance must stay within 0..2 for the 10-row table. Case 41 indexes
          // attackChance the same way.
          if (Game.guardType == 11 || Game.guardType == 1) {
            if (chanceTable[Game.moveRow][0] > probability) {
              laneC = 0;
            } else if (chanceTable[Game.moveRow][1] + chanceTable[Game.moveRow][0] > probability) {
              laneC = 1;
            } else {
              laneC = 2;
            }
          } else if (chanceTable[Game.stance + 7][0] > probability) {
            laneC = 0;
          } else if (chanceTable[Game.stance + 7][1] + chanceTable[Game.stance + 7][0] > probability) {
            laneC = 1;
          } else {
            laneC = 2;
          }
        }

        // bonusTable[gridRow] below needs chooseTurn to leave gridRow at 0 or more.
        chooseTurn();
        switch (gridRow) {
          default:
            break;
          case 0:
            frameA = 146;
            frameB = 147;
            break;
          case 1:
            frameA = 158;
            frameB = 159;
            break;
          case 2:
            frameA = 167;
            frameB = 168;
            break;
          case 3:
            frameA = 176;
            frameB = 177;
            break;
        }
        if (opponent.position[0] != this.position[0]
            && opponent.position[1] != this.position[1]) {
          lastKeys[0] = this.position[0];
          lastKeys[1] = this.position[1];
          lastKeys[2] = this.position[2];
          opponent.lastKeys[0] = opponent.position[0];
          opponent.lastKeys[1] = opponent.position[1];
          opponent.lastKeys[2] = opponent.position[2];
          opponent.setPosFromArray(this.position);
        }

        setAnimation(bonusTable[gridRow][0], false);
        Sprite.removeSprite(this);
        locked = false;
        opponent.locked = true;
        break;
      case 118:
        if (type == 1) {
          clearVelocity();
        }
        // gridRow must already be set by case 117 or 79; -1 is not a valid row here.
        setAnimation(bonusTable[gridRow][1], false);
        break;
      case 119:
        opponent.nextState = 25;
        setAction(79);
        opponent.setAction(79);
        // laneC returns to -1 so the next case 117 draws a new lane.
        laneC = -1;
        break;
      case 120:
        if (frameIndex == 51) {
          setAnimation(47, true);
        } else if (frameIndex == 55) {
          setAnimation(48, true);
        } else if (opponent.targetIndex == -1) {
          if (frameIndex == 53) {
            setAnimation(47, true);
          } else if (frameIndex == 57) {
            setAnimation(48, true);
          } else {
            setAnimation(46, true);
          }
        } else {
          setAnimation(46, true);
        }
        Game.updateRound();
        if (opponent.type == 2) {
          nextState = 20;
        }
        break;
      case 121:
        setAnimation(1, true);
        if (type == 2) {
          nextState = 20;
        }
        break;
      case 122:
        clearVelocity();
        switch (moveDirection) {
          default:
            break;
          case 1:
            System.out.println("DIR_N");
          case 7:
          case 8:
          case 9:
            System.out.println("DIR_NW");
            setAnimation(51, false);
            break;
          case 4:
            System.out.println("DIR_S");
          case 2:
          case 5:
          case 6:
            System.out.println("DIR_SE");
            setAnimation(51, false);
            break;
        }
        applyDamage(sizeTable[animIndex][0]);
        break;
      case 123:
        setAnimation(89, false);
        opponent.nextState = 36;
        if (facingSide == 1) {
          opponent.moveDirection = 8;
        } else if (facingSide == 0) {
          opponent.moveDirection = 2;
        }
        break;
      case 124:
        setAnimation(90, false);
        if ((opponent.flipFlags & 1) == 0) {
          flipFlags |= 1;
        } else {
          flipFlags &= ~1;
        }
        break;
      case 125:
        setAnimation(257, false);
        clearVelocity();
        break;
      case 126:
        setAnimation(258, false);
        nextState = 20;
        clearVelocity();
        break;
      case 127:
        if (position[0] > 0 && position[1] < 0) {
          setAnimation(264, false);
        } else if (position[0] < 0 && position[1] > 0) {
          setAnimation(262, false);
        } else {
          setAnimation(263, false);
        }
        applyStateToTarget(15);
        break;
      case 128:
        setAnimation(265, false);
        applyStateToTarget(17);
        break;
    }
  }

  private int healthTier()
  {
    // 102400 and 51201 give 1; 51200 and 25601 give 2; 25600 or less, including negative values,
    // gives 3.
    if (health > 51200) return 1;
    if (health > 25600 && health <= 51200) return 2;
    return 3;
  }

  // Advances the shared timer; returns true and resets it once it passes the row's limit.
  private static boolean advanceTimer()
  {
    if (Game.checkFlag(262176)) {
      // With the flag set, the timer advances by the row's step times three plus 2 - stance.
      // Otherwise it goes back by the previous row's step plus twice the stance, one less when
      // stance is 0. Only the upper bound is checked, so debugLevel can go negative.
      debugLevel = debugLevel + stepTable[Game.tableRow][1] * 3 + (2 - Game.stance);
    } else {
      debugLevel = debugLevel - (stepTable[Game.prevRow][1] + (Game.stance << 1));
      if (Game.stance == 0) {
        debugLevel = debugLevel + 1;
      }
    }
    // comboCount2 takes the row's maximum. lowMark is a quarter of it and farRange three quarters:
    // 120 → 30 and 90. The timer fires once debugLevel exceeds the maximum, e.g. at 121 with 120.
    lowMark = (comboCount2 = maxSpeeds[Game.tableRow]) >> 2;
    farRange = comboCount2 - (comboCount2 >> 2);
    if (debugLevel > comboCount2) {
      debugLevel = 0;
      return true;
    }
    return false;
  }

  private static boolean checkTimeout() {
    // This runs only after more than 5000 ms without a hit, and the method always returns false.
    // The first branch refreshes Game.lastHitTime through case 1; the second does not.
    if (System.currentTimeMillis() - Game.lastHitTime > 5000L) {
      // With a maximum of 120, (debugLevel + 120) >> 1 exceeds 60 only from debugLevel 2 up. At 1
      // both sides are 60.
      if ((debugLevel + maxSpeeds[Game.tableRow]) >> 1 > maxSpeeds[Game.tableRow] >> 1) {
        countdown = 10;
        Game.wasCountered = false;
        Game.wrestlerA.setAction(1);
      } else {
        Game.wrestlerB.nextState = 25;
        Game.wrestlerB.setAction(79);
        Game.wrestlerA.setAction(79);
        Sprite.hideShadow();
      }
      debugLevel = 0;
    }
    return false;
  }

  // Maps a delta to one of the direction codes 5, 6, 7 or 9.
  private static int directionOf(int dx, int dy) {
    // A zero delta on both axes returns 9.
    if (dx == 0) {
      if (dy > 0) {
        return 5;
      }
      return 9;
    } else if (dy == 0) {
      if (dx > 0) {
        return 6;
      }
      return 7;
    }
    // Integer division truncates. |dy| < |dx| gives 0 and a horizontal code, while |dy| >= |dx|
    // gives a vertical one: dx 3, dy 2 → 6; dx -2, dy 5 → 5; dx 4, dy -4 → 9.
    int quotient;
    if ((quotient = dy / dx) < 0) {
      quotient = -quotient;
    }
    if (quotient < 1) {
      if (dx > 0) {
        return 6;
      }
      return 7;
    }
    if (dy > 0) {
      return 5;
    }
    return 9;
  }
}
