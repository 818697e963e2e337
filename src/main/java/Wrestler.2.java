final class Wrestler extends Sprite {

   private static int[] frameOrder = {1, 0, 1, 2, 0, 1, 2, 3};
   /**
    * Each row sums to 100.
    */
   private static int[][] chanceTable = {
           {80, 20, 0},
           {80, 20, 0},
           {80, 20, 0},
           {60, 20, 20},
           {20, 40, 40},
           {20, 40, 40},
           {20, 40, 40},
           {80, 20, 0},
           {60, 20, 20},
           {20, 40, 40},
   };
   public static final int[] levelValues = {50, 55, 60, 65, 70, 75, 80, 55,
           65, 80}, gearTable;
   private static int[][] frameTable, animFrames;
   private static int boundX, boundY;
   private int[] history = new int[3];
   private boolean hasTarget;
   private static int controlGate, roundGate, activeSlot;
   private static boolean paused2, soundMuted;
   private static int gridCol;
   public static long lastTick;
   private static int phase;
   public static int lastAction;
   private static int actionFlags, comboCount;
   private static boolean isBoosting, isDefending;
   public static int bestRound;
   private static boolean wasHit;
   private int nextState;
   private int[] lastKeys;
   private boolean canMove, inGrabLock;
   private int fallSpeed;
   private boolean finished = false;
   public long animEndTime;
   private static int cooldownTicks;
   private boolean backedOff;
   public int animIndex, action = 0;
   private int[] velocity;
   public Wrestler opponent;
   public int[] counters;
   public static int distanceApart;
   /**
    * -1 marks that no tracker handle is held; clearLock restores this value after a release.
    */
   private int grabTarget = -1, chargeHandle = -1;
   public int attackType = 1;
   private int facingSide = -1;
   private boolean flipOnHit, canCollide, dashLocked;
   private int moveDirection;
   public int health = 102400, maxAmmo = 102400, damage = 0;
   private int attackStage = 0;
   public boolean disabled = false;
   private int baseSpeed;
   private int rightTicks;
   private boolean faceLeft, atCorner = false;
   private static byte grabResult;
   public boolean active = false;
   public int targetIndex2 = -1;
   private static int[] laneScores;
   private void updateControls() {
      if (roundGate == 0 || controlGate == 0 || activeSlot == 0 ||
              action == 10) {
         return;
      }
      if (action == 45 || action == 59) {
         // Ground level is -40960 while disabled and 0 otherwise. fallSpeed grows by 3584 on each
         // call, so after three calls the total drop is 3584 + 7168 + 10752 = 21504.
         if (position[2] > (disabled ? -40960 : 0)) {
            fallSpeed += 3584;
            position[2] -= fallSpeed;
         } else {
            setAction(14);
            if (type == 2) {
               nextState = 21;
               cooldownTicks = 3;
            }
            applyDamage(sizeTable[opponent.animIndex][2]);
            position[2] = disabled ? -40960 : 0;
            fallSpeed = 0;
            if (opponent.nextState == 22) {
               opponent.nextState = 0;
               opponent.canMove = true;
            }
         }
      }
      // A dash stops when a direction against it is held
      keyBlock:
      {
         if (canCollide && !isSpecialAction() && nextState !=
                 36 && action != 36) {
            if (game.isKeyDown(32784) && moveDirection != 8 ||
                    game.isKeyDown(16388) && (moveDirection == 9 || moveDirection == 6)) {
               game.applyMotion(716, velocity);
               canCollide = false;
               setAction(0);
               clearVelocity();
               break keyBlock;
            }
            if (game.isKeyDown(65600) && moveDirection != 2 ||
                    game.isKeyDown(131328) && (moveDirection == 5 || moveDirection == 7)) {
               game.applyMotion(716, velocity);
               canCollide = false;
               setAction(0);
               clearVelocity();
            }
         }
      }
      // Redirects a dash that is still running onto a single axis. Only directions 8 and 2 can
      // turn, into 7, 5, 9 or 6. Each new direction sets exactly one velocity component, to plus
      // or minus baseSpeed.
      if (canCollide && !dashLocked) {
         if (game.isKeyDown(16388)) {
            if (moveDirection == 8) {
               velocity[1] = 0;
               velocity[0] = -baseSpeed;
               moveDirection = 7;
               canCollide = true;
               setAction(13);
            } else if (moveDirection == 2) {
               velocity[1] = baseSpeed;
               velocity[0] = 0;
               moveDirection = 5;
               canCollide = true;
               setAction(13);
            }
         } else if (game.isKeyDown(131328)) {
            if (moveDirection == 8) {
               velocity[1] = -baseSpeed;
               velocity[0] = 0;
               moveDirection = 9;
               canCollide = true;
               setAction(13);
            } else if (moveDirection == 2) {
               velocity[1] = 0;
               velocity[0] = baseSpeed;
               moveDirection = 6;
               canCollide = true;
               setAction(13);
            }
         }
      }
      if (action == 0) {
         // An attack starts only when neither side is disabled and the zone is not 4 or 5. The
         // opponent must also be outside frames 12 to 17. If the opponent is striking, the two
         // must be more than 153600 apart.
         if (game.wasPressed(1) && !disabled &&
                 !opponent.disabled && attackType != 5 && (!opponent.isStrikeAction() ||
                 distanceApart > 153600 || disabled) && attackType != 4 &&
                 ((Sprite) opponent).frameIndex != 14 && ((Sprite) opponent).frameIndex != 13 && ((Sprite) opponent).frameIndex != 12 && ((Sprite) opponent).frameIndex != 15 && ((Sprite) opponent).frameIndex != 17 && ((Sprite) opponent).frameIndex != 16) {
            chooseDirection();
            canCollide = true;
            setAction(13);
            // Input is cleared and the call returns, so no movement key is read in the same call
            // that started the action.
            game.clearKeys();
            return;
         }
         if (game.isKeyDown(32784)) {
            // A tap starts a dash at twice baseSpeed. It needs the distance to exceed 71680 or
            // facingSide to match this direction, and the opponent must be outside frames 12 to
            // 17.
            if (game.wasTapped(32784) && (distanceApart > 71680 || facingSide == 1) &&
                    ((Sprite) opponent).frameIndex != 12 && ((Sprite) opponent).frameIndex != 14 && ((Sprite) opponent).frameIndex != 13 && ((Sprite) opponent).frameIndex != 15 && ((Sprite) opponent).frameIndex != 17 && ((Sprite) opponent).frameIndex != 16) {
               // The product is taken in long before >>10 so that randomScale times 2*baseSpeed
               // cannot overflow an int.
               velocity[0] = (int) ((long) game.randomScale(225) *
                       (2 * baseSpeed) >> 10);
               velocity[1] = (int) ((long) game.randomScale(-135) *
                       (2 * baseSpeed) >> 10);
               velocity[2] = 0;
               moveDirection = 8;
               canCollide = true;
               setAction(13);
               return;
            }
            if (type == 1 && action == 118) {
               return;
            }
            // Bit 0 of flipFlags chooses which damageTable column caps the speed. For this key the
            // set bit uses column 1; for key 65600 the mapping is reversed.
            if ((flipFlags & 1) != 0) {
               velocity[0] = game.limitTo(game.randomScale(225),
                       damageTable[animIndex][1]);
               velocity[1] = game.limitTo(game.randomScale(-135),
                       damageTable[animIndex][1]);
            } else {
               velocity[0] = game.limitTo(game.randomScale(225),
                       damageTable[animIndex][0]);
               velocity[1] = game.limitTo(game.randomScale(-135),
                       damageTable[animIndex][0]);
            }
            attackStage = 0;
         } else if (game.isKeyDown(16388)) {
            if (type == 1 && action == 118) {
               return;
            }
            velocity[0] = (int) ((long) game.randomScale(135) *
                    damageTable[animIndex][2] >> 10);
            velocity[1] = (int) ((long) game.randomScale(-45) *
                    damageTable[animIndex][2] >> 10);
            attackStage = 0;
         } else if (game.isKeyDown(65600)) {
            if (game.wasTapped(65600) && (distanceApart > 71680 || facingSide == 0) &&
                    ((Sprite) opponent).frameIndex != 12 && ((Sprite) opponent).frameIndex != 14 && ((Sprite) opponent).frameIndex != 13 && ((Sprite) opponent).frameIndex != 15 && ((Sprite) opponent).frameIndex != 17 && ((Sprite) opponent).frameIndex != 16) {
               velocity[0] = (int) ((long) game.randomScale(45) *
                       (2 * baseSpeed) >> 10);
               velocity[1] = (int) ((long) game.randomScale(45) *
                       (2 * baseSpeed) >> 10);
               velocity[2] = 0;
               game.normalize(velocity);
               game.applyMotion(2 * baseSpeed, velocity);
               moveDirection = 2;
               canCollide = true;
               setAction(13);
               return;
            }
            if ((flipFlags & 1) != 0) {
               if (type == 1 && action == 118) {
                  return;
               }
               velocity[0] = game.limitTo(game.randomScale(45),
                       damageTable[animIndex][0]);
               velocity[1] = game.limitTo(game.randomScale(45),
                       damageTable[animIndex][0]);
            } else {
               velocity[0] = game.limitTo(game.randomScale(45),
                       damageTable[animIndex][1]);
               velocity[1] = game.limitTo(game.randomScale(45),
                       damageTable[animIndex][1]);
            }
            attackStage = 0;
         } else if (game.isKeyDown(131328)) {
            if (type == 1 && action == 118) {
               return;
            }
            velocity[0] = (int) ((long) game.randomScale(315) *
                    damageTable[animIndex][2] >> 10);
            velocity[1] = (int) ((long) game.randomScale(-225) *
                    damageTable[animIndex][2] >> 10);
            attackStage = 0;
         } else if (action == 0 && (!isNearView() || attackType == 4)) {
            setAction(0);
            clearVelocity();
         }
      }
      int speed = game.magnitude(velocity[0], velocity[1], velocity[2]);
      // A dash whose speed falls below baseSpeed goes back to idle and gives up canCollide.
      if (action == 13 && speed < baseSpeed) {
         setAction(0);
         canCollide = false;
      }
      // Taken together, motion is applied unless dashLocked is set and the action is not 61.
      if (canCollide && !dashLocked && action != 61) {
         game.applyMotion(1024, velocity);
      } else if (!dashLocked && action != 61) {
         game.applyMotion(1024, velocity);
      } else if (action == 61) {
         game.applyMotion(1024, velocity);
      }
      if (speed > rightTicks) {
         // Scales velocity down to the speed cap rightTicks, using the factor
         // rightTicks*1024/speed. For example, rightTicks 4096 and speed 8192 give (4096<<20)/8192
         // = 524288, and >>10 gives 512. The shift is done in long because rightTicks<<20
         // overflows an int once rightTicks reaches 2048.
         game.applyMotion((int) (((long) rightTicks << 20) / speed >> 10),
                 velocity);
      }
   }
   private void clampToArena() {
      if (action == 87) {
         return;
      }
      // Each test below covers one quarter cut out by the two diagonals. Here position[1] >=
      // position[0] and the sum is >= 0, so position[1] is kept at least 215040. A point on a
      // diagonal can match two quarters, and then both floors apply.
      if (position[0] <= position[1] && position[0] + position[1] >= 0 &&
              position[1] < 215040) {
         position[1] = 215040;
         if (action == 13) {
            setAction(0);
         }
      }
      if (position[0] <= position[1] && position[0] + position[1] <= 0 &&
              position[0] > -215040) {
         position[0] = -215040;
         if (action == 13) {
            setAction(0);
         }
      }
      if (position[0] >= position[1] && position[0] + position[1] <= 0 &&
              position[1] > -225280) {
         position[1] = -225280;
         if (action == 13) {
            setAction(0);
         }
      }
      if (position[0] >= position[1] && position[0] + position[1] >= 0 &&
              position[0] < 225280) {
         position[0] = 225280;
         if (action == 13) {
            setAction(0);
         }
      }
   }
   private void keepInside() {
      // Both margins are clamped and then multiplied by 4. The edge tests below use half of them,
      // so a clamped value of 10240 gives boundY 40960 and a push-back threshold of 163840 - 20480
      // + 10240 = 153600.
      boundY = game.clampDelta(game.limitTo(game.toUnits(position[1]),
              20480), 327680) << 2;
      boundX = game.clampDelta(game.limitTo(game.toUnits(position[0]),
              20480), 327680) << 2;
      // Near the +position[0] edge, a dash heading outward records its predicted next point in
      // history and switches to action 36. When idle, the wrestler is pushed back by 8192. In any
      // other action the push is limited by clampDelta.
      if (position[0] > 163840 - boundY / 2 + 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 2 || moveDirection ==
                 4 || moveDirection == 6)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.attackType == 2 && opponent.attackType == 5 &&
                    opponent.attackType == 6 && opponent.attackType == 9) {
               velocity[1] = 0;
               velocity[0] = -baseSpeed;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[0] -= 8192;
            velocity[1] = 0;
         } else {
            // Nudging off exactly 163840 means the offset passed to clampDelta below is 1024
            // rather than 0.
            if (position[0] == 163840) {
               position[0] += 1024;
            }
            velocity[0] -= game.limitTo(action == 13 ? game.computeScale(16,
                    16384L) : 8192, game.clampDelta(position[0] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      if (position[0] < -163840 + boundY / 2 - 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 1 || moveDirection ==
                 8 || moveDirection == 7)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.attackType == 2 && opponent.attackType == 5 &&
                    opponent.attackType == 6 && opponent.attackType == 9) {
               velocity[1] = 0;
               velocity[0] = baseSpeed;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[0] += 8192;
            velocity[1] = 0;
         } else {
            if (-position[0] == 163840) {
               position[0] -= 1024;
            }
            velocity[0] += game.limitTo(action == 13 ? game.computeScale(16,
                    16384L) : 8192, game.clampDelta(-position[0] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      if (position[1] > 163840 - boundX / 2 + 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 1 || moveDirection ==
                 2 || moveDirection == 5)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.attackType == 2 && opponent.attackType == 5 &&
                    opponent.attackType == 6 && opponent.attackType == 9) {
               velocity[1] = baseSpeed;
               velocity[0] = 0;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[1] -= 8192;
            velocity[0] = 0;
         } else {
            if (position[1] == 163840) {
               position[1] += 1024;
            }
            velocity[1] -= game.limitTo(action == 13 ? game.computeScale(16,
                    16384L) : 8192, game.clampDelta(position[1] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      if (position[1] < -163840 + boundX / 2 - 10240) {
         if (action == 13 && opponent.action != 11 &&
                 opponent.action != 12 && (moveDirection == 8 || moveDirection ==
                 4 || moveDirection == 9)) {
            history[0] = position[0] + velocity[0];
            history[1] = position[1] + velocity[1];
            if (opponent.attackType == 2 && opponent.attackType == 5 &&
                    opponent.attackType == 6 && opponent.attackType == 9) {
               velocity[1] = -baseSpeed;
               velocity[0] = 0;
            } else {
               tryApproach(opponent, 0, true);
            }
            setAction(36);
         } else if (action == 0) {
            velocity[1] += 8192;
            velocity[0] = 0;
         } else {
            if (-position[1] == 163840) {
               position[1] -= 1024;
            }
            velocity[1] += game.limitTo(action == 13 ? game.computeScale(16,
                    16384L) : 8192, game.clampDelta(-position[1] - 163840,
                    action == 88 ?
                            10240 : 71680));
         }
      }
      // Only one tracker is held per wrestler, so the previous handle is released before a new one
      // is added. -1 means none is held.
      if (grabTarget != -1) {
         game.releaseTracker(grabTarget);
      }
      if (attackType != 2) {
         grabTarget = game.addTracker(history);
      }
   }
   /**
    * Releases the charge tracker if one is held, and always leaves the handle at -1.
    */
   private void clearLock() {
      if (chargeHandle != -1) {
         game.releaseTracker(chargeHandle);
      }
      chargeHandle = -1;
   }
   private void updateZone() {
      // Action 85 with flag bit 8192 forces zone 0 and skips every other zone rule for this call.
      if (action == 85 && (actionFlags & 8192) != 0) {
         attackType = 0;
         return;
      }
      if (action == 9) {
         attackType = 7;
      }
      if (action == 88) {
         attackType = 8;
      }
      hasTarget = false;
      if (disabled) {
         // Inside the wider box the zone is 6 when either axis is in its middle band, and 9
         // otherwise. Outside the box the zone is 5.
         if (position[0] >= -215040 && position[1] <= 215040 &&
                 position[0] <= 225280 && position[1] >= -225280) {
            if ((position[0] > -122880 && position[0] < 81920) || (position[1] > -81920 && position[1] < 122880)) {
               attackType = 6;
            } else {
               attackType = 9;
            }
         } else {
            attackType = 5;
         }
         // faceLeft records the layer: true means layer 0 and false means layer 2. The wrestler
         // moves between them as it crosses the position[0] == position[1] diagonal.
         if (faceLeft && position[0] > position[1]) {
            faceLeft = false;
            Sprite.removeFromLayer(0, Wrestler.this);
            Sprite.addToLayer(2, Wrestler.this);
            disabled = true;
         } else if (!faceLeft && position[0] < position[1]) {
            faceLeft = true;
            Sprite.removeFromLayer(2, Wrestler.this);
            Sprite.addToLayer(0, Wrestler.this);
            disabled = true;
         }
         if (game.hasSpecialHit()) {
            setAction(76);
            opponent.setAction(75);
            game.focusTarget = opponent;
            game.endSpecial();
         }
         if (game.isFrameTick()) {
            // Damage ticks only on frame ticks where tickCount is a multiple of 5.
            if (game.tickCount % 5 == 0) {
               applyDamage(sizeTable[animIndex][0]);
            }
            if (type == 1 && !game.waitingTarget) {
               game.waitingTarget = true;
            }
         }
      } else {
         // Zone 4 (both axes at least 133120) is checked first. After that, XOR gives zone 3 when
         // exactly one axis reaches 143360.
         if (game.toUnits(position[0]) >= 133120 && game.toUnits(position[1]) >= 133120) {
            attackType = 4;
         } else if (game.toUnits(position[0]) >= 143360 ^ game.toUnits(position[1]) >= 143360) {
            attackType = 3;
         } else if (game.toUnits(position[0]) < 143360 && game.toUnits(position[1]) < 143360) {
            attackType = 1;
            // hasTarget is set only deep inside zone 1, with both axes below 102400. It is cleared
            // at the start of every call.
            if (game.toUnits(position[0]) < 102400 && game.toUnits(position[1]) < 102400) {
               hasTarget = true;
            }
         } else {
            attackType = 0;
         }
         if (game.isFrameTick() && type == 1 && game.waitingTarget) {
            game.waitingTarget = false;
            game.stickyTarget = null;
         }
      }
      if (attackType != 3 && grabTarget != -1) {
         game.releaseTracker(grabTarget);
      }
   }
   /**
    * Always false while disabled. Otherwise true once either axis reaches 148480 in units.
    */
   private boolean isNearView() {
      if (game.toUnits(position[0]) < 148480 && game.toUnits(position[1]) <
              148480 || disabled) {
         return false;
      }
      return true;
   }
   private boolean isSpecialAction() {
      if (action != 117 && action != 118 && action != 79 && action != 1 &&
              action != 2 && action != 98 && action != 56 && action != 84 &&
              action != 85 && action != 86 && action != 18 && action != 100 &&
              action != 101 && action != 115 && action != 116) {
         return false;
      }
      return true;
   }
   private void computeDistance() {
      distanceApart = game.magnitudeBetween(opponent.position, position);
   }
   private boolean isStrikeAction() {
      if ((action == 14 || action == 105 || action == 37 ||
              action == 106 || action == 38 || action == 82 || action == 104) &&
              frameIndex != 81 && frameIndex != 80) {
         return true;
      }
      return false;
   }
   private boolean sameSideAsOpponent() {
      if (disabled == opponent.disabled) {
         return true;
      }
      return false;
   }
   /**
    * Inside means the whole 30720 margin fits within plus or minus 163840 on both axes, so the
    * centre must stay within plus or minus 133120.
    */
   private boolean isOutsideArena() {
      if (position[1] - 30720 >= -163840 && position[1] + 30720 <= 163840 &&
              position[0] + 30720 <= 163840 && position[0] - 30720 >= -163840) {
         return false;
      }
      return true;
   }
   /**
    * True inside any of four squares that span 102400 to 256000 from the centre on both axes, one
    * per quadrant.
    */
   private boolean inCorner() {
      if ((position[1] >= -256000 && position[1] <= -102400 && position[0] <=
              256000 && position[0] >= 102400) || (position[1] >= -256000 && position[1] <= -102400 && position[0] >= -256000 && position[0] <= -102400) || (position[1] <= 256000 && position[1] >= 102400 && position[0] >= -256000 && position[0] <= -102400) || (position[1] <= 256000 && position[1] >= 102400 && position[0] <= 256000 && position[0] >= 102400)) {
         return true;
      }
      return false;
   }
   /**
    * Corner 3 has both axes high and corner 2 has both low. Corner 0 has position[1] high and
    * position[0] low, and corner 1 the reverse. -1 means no corner.
    */
   private int getCorner() {
      if (position[0] + 30720 > 163840 && position[1] + 30720 > 163840) {
         return 3;
      }
      if (position[1] - 30720 < -163840 && position[0] - 30720 < -163840) {
         return 2;
      }
      if (position[1] + 30720 > 163840 && position[0] - 30720 < -163840) {
         return 0;
      }
      if (position[0] + 30720 > 163840 && position[1] - 30720 < -163840) {
         return 1;
      }
      return -1;
   }
   /**
    * Bit 0 of flipFlags is the mirror flag, and the mask -2 clears only that bit. Whenever paused2
    * is set, it toggles the bit once, clears itself and skips every other rule.
    */
   public final void updateFlag() {
      if (paused2) {
         if ((flipFlags & 1) == 0) {
            flipFlags |= 1;
         } else {
            flipFlags &= -2;
         }
         paused2 = false;
         return;
      } else if (action != 8 && action != 72 && action != 55 && action != 54 && action != 90) {
         if (action != 92 && opponent.action != 92) {
            if (action != 14 && action != 105 && action !=
                    106 && action != 46 && !isSpecialAction() && action != 99 &&
                    action != 45 && action != 91 && action != 104 && action != 21 &&
                    action != 93 && action != 94) {
               if (action == 81 && attackStage == 4 && canCollide) {
                  switch (moveDirection) {
                     case 1:
                     case 2:
                     case 5:
                     case 6:
                        flipFlags |= 1;
                        return;
                     default:
                        flipFlags &= -2;
                        return;
                  }
               } else if (frameIndex != 14 && frameIndex != 13 && frameIndex
                       != 12 && frameIndex != 15 && frameIndex != 17 && frameIndex !=
                       16) {
                  if (action == 48 && (frameIndex == 20 || frameIndex ==
                          21 || frameIndex == 18)) {
                     return;
                  }
                  // While a focus target exists, it faces according to the sign of laneScores[0],
                  // and this wrestler's own flag is left unchanged.
                  if (game.focusTarget != null) {
                     if (laneScores[0] >= 0) {
                        ((Sprite) game.focusTarget).flipFlags |= 1;
                        return;
                     }
                     ((Sprite) game.focusTarget).flipFlags &= -2;
                     return;
                  } else if (canCollide) {
                     return;
                  } else {
                     switch (action) {
                        case 9:
                        case 10:
                        case 29:
                           if (flipOnHit) {
                              flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           return;
                        case 13:
                        case 36:
                        case 61:
                        case 76:
                           return;
                        case 14:
                        case 37:
                        case 38:
                        case 45:
                        case 55:
                        case 82:
                           if (flipOnHit) {
                              flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           return;
                        case 54:
                           if (type == 3) {
                              return;
                           }
                           if (facingSide == 0) {
                              flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           return;
                        case 87:
                        case 88:
                           // For actions 87 and 88, the flag is set on one side of the position[1]
                           // == -position[0] diagonal. The break falls through to clearing it.
                           if (position[1] <= -position[0]) {
                              flipFlags |= 1;
                              return;
                           }
                           break;
                        case 117:
                           if (facingSide == 1) {
                              flipFlags |= 1;
                              ((Sprite) opponent).flipFlags |= 1;
                              return;
                           }
                           flipFlags &= -2;
                           ((Sprite) opponent).flipFlags &= -2;
                           return;
                        case 118:
                           return;
                        default:
                           if (screenPos[0] < ((Sprite) opponent).screenPos[0]) {
                              flipFlags |= 1;
                              return;
                           }
                           break;
                     }
                     flipFlags &= -2;
                     return;
                  }
               } else {
                  switch (moveDirection) {
                     case 2:
                     case 5:
                     case 9:
                        flipFlags |= 1;
                        return;
                     default:
                        flipFlags &= -2;
                        return;
                  }
               }
            }
            return;
         } else {
            if (frameIndex == 64) {
               if (facingSide == 1) {
                  flipFlags |= 1;
                  return;
               }
               flipFlags &= -2;
               return;
            }
            return;
         }
      } else {
         return;
      }
   }
   final void reset() {
      // Counters are restored from the saved copy only for type 1 in round state 11 with special
      // charge left. Every other case zeroes all six slots.
      if (game.roundState == 11 && game.specialCharge > 0 && type == 1) {
         for (int slot = 0; slot < 6; slot++) {
            counters[slot] = game.savedCounters[slot];
         }
      } else {
         for (int slot = 0; slot < 6; slot++) {
            counters[slot] = 0;
         }
      }
      disabled = false;
      finished = false;
      lastTick = -1L;
      phase = -1;
      lastAction = -1;
      actionFlags = -1;
      comboCount = 0;
      game.pendingSlot = -1;
      grabResult = -1;
      backedOff = false;
      faceLeft = false;
      lastKeys[2] = 0;
      clearVelocity();
      Wrestler self = Wrestler.this;
      active = false;
      self.targetIndex2 = -1;
      // Only the active player can carry saved health, ammo and damage into the new round.
      // Everyone else gets 102400, 102400 and 0.
      if (animIndex == game.activePlayer) {
         if (game.roundState == 2 && game.toggleCount % 2 == 1 || game.roundState == 11 && game.specialCharge > 0 || game.roundState == 5 && game.stageTick > 6 && game.stageTick <= 11) {
            health = game.savedHealth;
            maxAmmo = game.savedMaxAmmo;
            damage = game.savedDamage;
         } else {
            health = 102400;
            maxAmmo = 102400;
            damage = 0;
         }
      } else {
         health = 102400;
         maxAmmo = 102400;
         damage = 0;
      }
      // The wrestler is taken out of both side layers before being placed in layer 1, so it starts
      // each round in the middle layer.
      Sprite.removeFromLayer(2, Wrestler.this);
      Sprite.removeFromLayer(0, Wrestler.this);
      game.pendingHits = 0;
      Sprite.addToLayer(1, Wrestler.this);
      setAction(0);
      // Type 1 starts mirrored and type 2 unmirrored. Other types keep their current flag.
      if (type == 1) {
         flipFlags |= 1;
         return;
      }
      if (type == 2) {
         flipFlags &= -2;
      }
   }
}
