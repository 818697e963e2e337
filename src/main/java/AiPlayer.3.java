/**
 * Runs one fighter's per-round setup and per-frame control: resetRound restores counters, health
 * and groups, and updateBrain turns key state, the static distance and both players' actions into
 * a new action through setAction. Most of updateBrain only runs on idle frames (action 0), and its
 * branches usually return as soon as an action is chosen, so their order sets which input wins.
 * Many fields are static and so shared by both players, including distance, counterLatch, hitPhase
 * and the choice indexes, which resetRound clears for both at once. finishCombo and updateBrain
 * share comboCount, comboTimer and grabIndex: updateBrain records which key group started an
 * attack, finishCombo picks animations from it, and updateBrain drops a combo left untouched for
 * more than 900 ms.
 */
final class AiPlayer extends Actor {
   public static final int[] ANGLE_TABLE_C;
   public static final int[] counterChances;
   public static final int[] defenseChances;
   public static final int[][] animationTiers;
   public static final int[][] stunDurations;
   public static int counterLatch;
   public static int hitPhase;
   public static int pickupRange;
   /**
    * Which key group started the current attack: 0 for key 262176, 1 and 2 for the two
    * facing-dependent key pairs, -1 for none. finishCombo chooses animations from it and sets it
    * back to -1 when a combo ends.
    */
   public int grabIndex = -1;
   public static long lastHitTime;
   /**
    * 0 means no combo is running; otherwise the System.currentTimeMillis() of the last combo step,
    * which updateBrain compares against 900 ms.
    */
   public long comboTimer = 0L;
   public static int aiStance;
   public static int aiTarget;
   public static long choiceStartTime;
   public static long lastStamp;
   public static int choiceIndex;
   public static int throwIndex;
   public static int flagBits;
   public static int stepCounter;
   public boolean attacking;
   public int state;
   public int[] workVector;
   public boolean guarding = false;
   public int characterId;
   public int action = 0;
   public int[] velocity;
   public AiPlayer opponent;
   public int[] hitCounters;
   /**
    * Static and so one value for both players; every range check in this class compares it against
    * fixed thresholds such as 25600, 40960 and 153600.
    */
   public static int distance;
   public int zone = 1;
   public int facing = -1;
   public boolean running;
   public int direction;
   public int health = 102400;
   public int maxHealth = 102400;
   public int gauge = 0;
   public int comboCount = 0;
   public boolean outsideRing = false;
   public boolean onLayerZero;
   public static byte firstOutside;
   public boolean holdingTarget = false;
   /**
    * Index into Game.items and Game.itemAmounts, or -1; the opponent's value is checked so both
    * players don't take the same item.
    */
   public int targetIndex = -1;

   /**
    * Puts this player back in its round-start state. Hit counters, health and gauge may come from
    * Game's saved values, and the static choice fields are cleared for both players, since they
    * are shared.
    */
   final void resetRound() {
      // Only player 1 in mode 11, with saved rounds, gets its six hit counters back; every other
      // case zeroes all six slots.
      if (Game.gameMode == 11 && Game.savedRoundCount > 0 && this.playerIndex == 1) {
         for(int slot = 0; slot < 6; slot++) {
            this.hitCounters[slot] = Game.savedHitCounters[slot];
         }
      } else {
         for(int slot = 0; slot < 6; slot++) {
            this.hitCounters[slot] = 0;
         }
      }

      this.outsideRing = false;
      this.guarding = false;
      choiceStartTime = -1L;
      choiceIndex = -1;
      throwIndex = -1;
      flagBits = -1;
      stepCounter = 0;
      Game.selectedItem = -1;
      firstOutside = -1;
      this.onLayerZero = false;
      this.workVector[2] = 0;
      this.clearMove();
      this.clearTarget();
      // Saved health, maxHealth and gauge carry over only for the selected character under
      // these mode and stage rules. Otherwise the defaults apply, where 102400 is 100 * 1024.
      if (this.characterId == Game.selectedCharacter && (Game.gameMode == 2 && Game.roundNumber % 2 == 1 || Game.gameMode == 11 && Game.savedRoundCount > 0 || Game.gameMode == 5 && Game.stageNumber > 6 && Game.stageNumber <= 11)) {
         this.health = Game.savedHealth;
         this.maxHealth = Game.savedAcceleration;
         this.gauge = Game.savedFriction;
      } else {
         this.health = 102400;
         this.maxHealth = 102400;
         this.gauge = 0;
      }

      // The OR with 0xffffffff sets every bit of Game.dirtyFlags.
      Game.dirtyFlags |= 0xffffffff;
      // The player leaves groups 2 and 0 and joins group 1, and roundPoints, which addScore feeds,
      // is zeroed in between.
      Actor.removeFromGroup(2, this);
      Actor.removeFromGroup(0, this);
      Game.roundPoints = 0;
      Actor.addToGroup(1, this);
      this.setAction(0);
      // -2 has every bit set except bit 0, so player 1 ends with bit 0 of flags set, player 2 with
      // it cleared, and any other index leaves flags unchanged.
      if (this.playerIndex == 1) {
         this.flags |= 1;
      } else if (this.playerIndex == 2) {
         this.flags &= -2;
      }
   }

   /**
    * Called per frame. Combo expiry and the action-13 branch run every call; the rest runs only
    * while action is 0 and picks at most one action before returning.
    */
   public final void updateBrain() {
      if (this.action == 0 && this.opponent.action == 0 && !this.outsideRing && !this.opponent.outsideRing) {
         Game.onBothIdle();
      }

      // A combo step records comboTimer in finishCombo; if more than 900 ms pass with no further
      // step, the count and Game.comboHits both drop to zero.
      if (this.comboTimer != 0L && System.currentTimeMillis() - this.comboTimer > 900L) {
         this.comboTimer = 0L;
         this.comboCount = 0;
         Game.comboHits = 0;
      }

      // This block sits before the idle check so that it can act while action is 13, as long as
      // state is not 36.
      if (this.state != 36 && this.action == 13) {
         if (Game.keyTapped(2048) && distance < 36864 && this.opponent.action != 14 && this.opponent.nearCenter) {
            this.clearMove();
            this.opponent.clearMove();
            this.setAction(115);
            Game.specialTriggered = true;
         } else if (Game.keyPressed(262176) && distance >= 40960) {
            switch(this.direction) {
            case 2:
               this.startAnimation(11, false);
               // The >> 10 divides the product by 1024, the same fixed-point scale that
               // setVelocity uses, so the diagonal cases split the speed 2252 between both axes.
               this.velocity[0] = (int)(Game.fixedSin(45) * 2252L >> 10);
               this.velocity[1] = (int)(Game.fixedSin(45) * 2252L >> 10);
               break;
            case 5:
               this.startAnimation(13, false);
               this.velocity[1] = 2252;
               break;
            case 6:
               this.startAnimation(12, false);
               this.velocity[0] = 2252;
               break;
            case 7:
               this.startAnimation(13, false);
               this.velocity[0] = -2252;
               break;
            case 8:
               this.startAnimation(11, false);
               this.velocity[0] = (int)(Game.fixedSin(225) * 2252L >> 10);
               this.velocity[1] = (int)(Game.fixedSin(-135) * 2252L >> 10);
               break;
            case 9:
               this.startAnimation(12, false);
               this.velocity[1] = -2252;
            }

            // The distance is at least 40960 in this branch, so action 41 is taken only at exactly 40960
            // with a non-attacking opponent.
            if (!this.opponent.isAttackState() && distance <= 40960) {
               this.setAction(41);
            } else {
               this.setAction(81);
            }

            this.running = false;
            return;
         }
      }

      // Everything below handles idle frames only.
      if (this.action != 0) {
         return;
      }

      // state is forced to 10 each idle frame, which keeps the action-13 block above able to run
      // (it skips state 36).
      this.state = 10;

      // facing is 0 when this player's gridPos[0] is greater than the opponent's, and 1 otherwise,
      // including when they are equal.
      if (this.gridPos[0] - this.opponent.gridPos[0] > 0) {
         this.facing = 0;
      } else {
         this.facing = 1;
      }

      if (Game.hasItems() && distance > 40960 && !this.holdingTarget) {
         for(int item = 0; item < Game.itemCount; item++) {
            // Items the opponent already holds are skipped, so the two players
            // never claim the same index.
            if (Game.itemAmounts[item] > 0 && (!this.opponent.holdingTarget || item != this.opponent.targetIndex)) {
               // An item whose gridPos[1] plus 6 is still below this player's gets the wider
               // range. For example, item y = 10 and player y = 20 gives 16 < 20, so 56320 instead
               // of 25600.
               if (Game.items[item].gridPos[1] + 6 < this.gridPos[1]) {
                  pickupRange = 56320;
               } else {
                  pickupRange = 25600;
               }

               if (Game.distance(Game.items[item].worldPos, this.worldPos) <= pickupRange) {
                  // attacking turns true once any free item is in range, even if the key is not
                  // pressed, and this loop only clears it on a pick-up.
                  this.attacking = true;
                  if (Game.keyPressed(262176)) {
                     this.targetIndex = item;
                     this.setAction(114);
                     this.attacking = false;
                     // holdingTarget shuts this pick-up loop and changes the distance limits and key 2048
                     // handling below.
                     this.holdingTarget = true;
                     return;
                  }
               }
            }
         }
      }

      // counterLatch and hitPhase are one-frame latches: 0 means armed (set further down this method)
      // and -1 means spent. Both are static, so one arm is seen by both players.
      if (counterLatch == 0) {
         // A steered counter needs the opponent still attacking. If the opponent has stopped, the
         // latch is spent with no action, and if steering simply fails while the opponent still
         // attacks, the latch stays armed for the next idle frame.
         if (this.steerTowards(this.opponent, 30720, false) && this.opponent.isAttackState()) {
            counterLatch = -1;
            Game.chainCounter = 0;
            this.setAction(54);
            return;
         } else if (!this.opponent.isAttackState()) {
            counterLatch = -1;
         }
      } else if (hitPhase == 0) {
         if (this.opponent.isAttackState() && this.zone != 4) {
            Game.chainCounter = 0;
            this.setAction(90);
         }
         hitPhase = -1;
         return;
      }

      // Key 1 counters only against an attacking opponent within 153600 with both players inside
      // the ring. If steering fails it arms counterLatch, so the block above retries on the next
      // idle frame.
      if (Game.keyPressed(1)) {
         if (this.opponent.isAttackState() && distance <= 153600 && !this.outsideRing && !this.opponent.outsideRing) {
            this.clearMove();
            if (this.opponent.isAttackState() && this.steerTowards(this.opponent, 30720, false)) {
               Game.chainCounter = 0;
               this.setAction(54);
               return;
            }

            if (this.opponent.isAttackState()) {
               counterLatch = 0;
               return;
            }
         }
      } else if (this.isOpponentInFront() && (this.facing == 1 && Game.keyHeld(65600) || this.facing == 0 && Game.keyHeld(32784)) && this.action != 13 && System.currentTimeMillis() - lastStamp > 100L) {
         if (!this.isOpponentInFront()) {
            this.setAction(83);
            return;
         }

         // If the opponent is attacking, this branch ends the frame with no new action.
         if (!this.opponent.isAttackState()) {
            Game.clearInput();
            this.setAction(92);
            return;
         }
      } else {
         // This must stay ahead of the next check. It takes the short-distance case and defers it
         // through hitPhase to the next idle frame, so the following branch only sees the
         // remaining distances.
         if (Game.keyPressed(262176) && this.action != 13 && System.currentTimeMillis() - lastStamp > 100L && this.opponent.isAttackState()
               && (!this.holdingTarget && distance <= 32768 || this.holdingTarget && distance <= 40960)) {
            hitPhase = 0;
            return;
         }

         if (Game.keyPressed(262176) && this.action != 13 && System.currentTimeMillis() - lastStamp > 100L && this.opponent.isAttackState()) {
            // Only zones 1, 3 and 5 react here; in any other zone the key press is consumed with
            // no action.
            switch(this.zone) {
            case 1:
            case 3:
            case 5:
               if (!this.holdingTarget && distance <= 32768 || this.holdingTarget && distance <= 40960) {
                  this.setAction(90);
                  break;
               }

               this.setAction(81);
               break;
            default:
               break;
            }
            return;
         }

         // Opponent animState 11 to 13 are the numbers the dash branch passes to startAnimation,
         // so no attack starts against them. The same guard and the same distance test are repeated
         // for grabIndex 1 and 2 and must be kept in step.
         if ((Game.keyPressed(262176) || Game.keyRepeated(262176)) && this.action != 13 && System.currentTimeMillis() - lastStamp > 100L && !this.opponent.isAttackState()
               && this.opponent.animState != 13 && this.opponent.animState != 12 && this.opponent.animState != 11) {
            this.grabIndex = 0;
            switch(this.zone) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
               // For example, with comboCount 0, opponent action not 13, no held item and distance
               // 50000, every part holds and the result is action 81; at distance 40000 the last
               // test fails and action 41 is used. Holding an item needs distance above 54613, so
               // 50000 would give 41.
               if ((this.comboCount <= 1 && this.opponent.action != 13 || distance > 61440) && (!this.holdingTarget || distance > 54613) && distance > 40960) {
                  this.setAction(81);
                  break;
               }

               this.setAction(41);
               break;
            default:
               break;
            }
            return;
         }

         // Key 8 while facing 1, or key 2 while facing 0, marks grabIndex 1.
         if (((Game.keyPressed(8) || Game.keyRepeated(8)) && this.facing == 1 || (Game.keyPressed(2) || Game.keyRepeated(2)) && this.facing == 0)
               && this.opponent.animState != 13 && this.opponent.animState != 12 && this.opponent.animState != 11) {
            this.grabIndex = 1;
            // Against an opponent in action 14 the result is always 81, whatever the zone.
            if (this.opponent.action == 14) {
               this.setAction(81);
               return;
            }

            switch(this.zone) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
               if ((this.comboCount <= 1 && this.opponent.action != 13 || distance > 61440) && (!this.holdingTarget || distance > 54613) && distance > 40960) {
                  this.setAction(81);
                  break;
               }

               this.setAction(41);
               break;
            default:
               break;
            }
            return;
         }

         // Key 512 while facing 1, or key 128 while facing 0, marks grabIndex 2; the rest mirrors
         // the branch above.
         if (((Game.keyPressed(512) || Game.keyRepeated(512)) && this.facing == 1 || (Game.keyPressed(128) || Game.keyRepeated(128)) && this.facing == 0)
               && this.opponent.animState != 13 && this.opponent.animState != 12 && this.opponent.animState != 11) {
            this.grabIndex = 2;
            if (this.opponent.action == 14) {
               this.setAction(81);
               return;
            }

            switch(this.zone) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
               if ((this.comboCount <= 1 && this.opponent.action != 13 || distance > 61440) && (!this.holdingTarget || distance > 54613) && distance > 40960) {
                  this.setAction(81);
                  break;
               }

               this.setAction(41);
               break;
            default:
               break;
            }
            return;
         }

         // Holding an item with both players inside the ring gives action 128, and not holding
         // gives 53 plus effect 7. Holding while either player is outside the ring does nothing.
         if (Game.keyPressed(2048)) {
            if (this.holdingTarget && !this.opponent.outsideRing && !this.outsideRing) {
               this.clearMove();
               this.setAction(128);
               return;
            }

            if (!this.holdingTarget) {
               this.clearMove();
               this.setAction(53);
               Game.triggerEffect(7, false);
               return;
            }
         } else if (Game.keyPressed(1024)) {
            // Zones 3 and 6 map to actions 87 and 88, but only while Game.isCooldownActive() is
            // false.
            if (this.zone == 3 && !Game.isCooldownActive()) {
               this.setAction(87);
               return;
            }

            if (this.zone == 6 && !Game.isCooldownActive()) {
               this.setAction(88);
               return;
            }

            // In zone 4, when the opponent is in action 14 or far away, the player gets action 8
            // unless the opponent is already in 8 or 9, in which case nothing happens. Action 89
            // is reached only when this zone-4 test fails.
            if (this.zone == 4 && (this.opponent.action == 14 || distance > 40960)) {
               if (this.opponent.action != 8 && this.opponent.action != 9) {
                  this.clearMove();
                  this.setAction(8);
                  return;
               }
            } else if (this.action != 13) {
               this.setAction(89);
               this.clearMove();
               return;
            }
         } else {
            if (Game.keyPressed(2) && this.facing == 1 || Game.keyPressed(8) && this.facing == 0) {
               // comboCount 7 and 8 tag a single forward or back attack; finishCombo sees either
               // value and ends the combo at once, with fixed animation 45 or 49.
               this.comboCount = 7;
               if (!this.opponent.isAttackState() && distance <= 40960) {
                  this.setAction(41);
                  return;
               }

               this.setAction(81);
               return;
            }

            if (Game.keyPressed(128) && this.facing == 1 || Game.keyPressed(512) && this.facing == 0) {
               this.comboCount = 8;
               if (!this.opponent.isAttackState() && distance <= 40960) {
                  this.setAction(41);
                  return;
               }

               this.setAction(81);
            }
         }
      }
   }

   /**
    * True only when the opponent is in none of the listed actions and distance is at most 25600, or
    * at most 40960 if the opponent is in 109, 97 or 120. The geometry then reduces to the sign of
    * dx + dy: facing 1 needs dx + dy < 0, facing 0 needs dx + dy > 0, and the same cell counts for
    * both. For example, dx = -3, dy = 2 gives -1, so it is true when facing 1.
    */
   public final boolean isOpponentInFront() {
      if (this.opponent.action != 114 && this.opponent.action != 41 && this.opponent.action != 13 && this.opponent.action != 88 && this.opponent.action != 87 && this.opponent.action != 14) {
         if (distance > 25600 && (this.opponent.action != 109 && this.opponent.action != 97 && this.opponent.action != 120 || distance > 40960)) {
            return false;
         } else {
            int dx = this.gridPos[0] - this.opponent.gridPos[0];
            int dy = this.gridPos[1] - this.opponent.gridPos[1];
            if (this.facing == 1) {
               if (dx <= 0 && dy <= 0) {
                  return true;
               }

               if (dx < 0) {
                  if (-dx > dy) {
                     return true;
                  }
               } else if (dy < 0 && -dy > dx) {
                  return true;
               }
            } else if (this.facing == 0) {
               if (dx >= 0 && dy >= 0) {
                  return true;
               }

               if (dx > 0) {
                  if (dx > -dy) {
                     return true;
                  }
               } else if (dy > 0 && dy > -dx) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Only player 1's points count; resetRound zeroes the shared Game.roundPoints.
    */
   public final void addScore(int amount) {
      if (this.playerIndex == 1) {
         Game.roundPoints += amount;
      }

   }

   /**
    * Advances or ends the combo. Counts below 2, other than 7 and 8, take one more step, and every
    * other count ends the combo. With grabIndex 0 the run is animation 43 at count 0, then 47 at
    * count 1, then 45 or 49 by a 50% draw once count reaches 2.
    */
   public final void finishCombo() {
       if (this.comboCount < 2 && this.comboCount != 7 && this.comboCount != 8) {
          if (this.comboCount == 1) {
             ++this.comboCount;
             if (this.grabIndex == 1) {
                this.startAnimation(43, false);
             } else {
                this.startAnimation(47, false);
             }

             this.setVelocity(45, 465);
             // Each non-final step stamps comboTimer, which starts the 900 ms window that
             // updateBrain checks.
             this.comboTimer = System.currentTimeMillis();
          } else {
             ++this.comboCount;
             if (this.grabIndex == 2) {
                this.startAnimation(47, false);
             } else {
                this.startAnimation(43, false);
             }

             this.setVelocity(45, 465);
             this.comboTimer = System.currentTimeMillis();
          }

       } else {
          if (this.comboCount == 7) {
             this.startAnimation(45, false);
          } else if (this.comboCount == 8) {
             this.startAnimation(49, false);
          } else {
             // A grabIndex outside 0 to 2, such as -1, starts no final animation, but the
             // counters, velocity and input are still reset below.
             switch(this.grabIndex) {
             case 0:
                if (Game.random(100) < 50) {
                   this.startAnimation(45, false);
                } else {
                   this.startAnimation(49, false);
                }
                break;
             case 1:
                this.startAnimation(45, false);
                break;
             case 2:
                this.startAnimation(49, false);
             }
          }

          this.comboCount = 0;
          this.grabIndex = -1;
          this.setVelocity(45, 465);
          Game.clearInput();
       }
   }

   // Fixed-point velocity from an angle in degrees and a speed, mirrored when facing is 0.
   public final void setVelocity(int angle, int speed) {
      if (this.facing == 0) {
         // velocity[1] uses fixedSin(90 - angle), the complementary component, and facing 0
         // negates both. At angle 45 both indexes are 45, so the two components are equal in size.
         this.velocity[0] = (int)((long)Game.fixedSin(angle) * -speed >> 10);
         this.velocity[1] = (int)((long)Game.fixedSin(90 - angle) * -speed >> 10);
      } else {
         this.velocity[0] = (int)((long)Game.fixedSin(angle) * speed >> 10);
         this.velocity[1] = (int)((long)Game.fixedSin(90 - angle) * speed >> 10);
      }

   }

   /**
    * Being outside the ring takes priority over off-screen. Otherwise the stance is drawn from Game.random(3).
    * aiTarget is always cleared.
    */
   public final void pickDirection() {
      if (this.outsideRing) {
         aiStance = 1;
      } else if (this.isOffScreen()) {
         aiStance = 0;
      } else {
         aiStance = Game.random(3);
      }

      aiTarget = -1;
   }
}
