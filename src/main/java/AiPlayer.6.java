/**
 * Drives one fighter's grab choices, paired combo animations and a two-stage scripted
 * demonstration, and keeps a held fighter attached to it. resolveInput turns key presses into a
 * grab choice or a grab break. stepAttack plays matching animations on this actor and its opponent
 * and counts damaging hits. runScript steps the demonstration with static timers and step counters
 * that all instances share. applyTargetAnim sets the animation of the fighter at targetIndex in
 * Game.fighters from a code and this actor's action, and syncTarget copies this actor's position
 * and flag bit 0 to that fighter while canHoldTarget accepts the current action, releasing it
 * otherwise.
 */
final class AiPlayer extends Actor {
    // percentage weights, each row sums to 100
    public static final int[][] choiceWeights = {{80, 20, 0}, {80, 20, 0}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40},
            {20, 40, 40}, {20, 40, 40}, {80, 20, 0}, {60, 20, 20}, {20, 40, 40}};
    public static int auxValue;
    public static int auxIndex;
    public int grabIndex = -1;

    public static boolean moveLocked;
    public static boolean altGetUp;
    public static long lastHitTime;
    public long comboTimer = 0L;
    /**
     * Row of comboTable that stepAttack reads, so it must be a valid row index there.
     */
    public static int aiStance;
    public static int altMoveB;
    /**
     * Each row that stepAttack reads needs at least four entries: entry 0 is the action that
     * selects the follow-up, and entries 2 and 3 are the looping animations then started on this
     * actor and on the opponent.
     */
    public static int[][] comboTable;
    public static long choiceStartTime;
    // selected grab: 0 = suplex, 1 and 2 = throws chosen by direction and facing, -1 = none
    public static int choiceIndex;
    public static int flagBits;
    /**
     * Static, so hits from every instance share one count. stepAttack adds one per damaging
     * finish, and nothing here resets it.
     */
    public static int hits;
    /**
     * Stage of runScript: 0 runs the looping five-step hint cycle, and 1 runs the scripted grab
     * sequence. A finished stage 0 cycle raises it to 1, and a finished stage 1 ends the script.
     */
    public static int tutorialStage;
    /**
     * Call counter for the current hold in runScript. It counts up to stepTicks and is reset to 0
     * when a step or stage changes.
     */
    public static long stepTimer;
    /**
     * Current step within the tutorial stage. It also indexes the hint table row, so its range is
     * limited by that row's length.
     */
    public static int hintStep;
    public static int stepCount;
    public static int stepTicks;
    /**
     * Set when a stage's steps wrap back to step 0. The next runScript call consumes it.
     */
    public static boolean cycleDone;
    public boolean attacking;
    /**
     * Row of moveDamage used by stepAttack, so it must be a valid index there.
     */
    public int characterId;
    /**
     * Paired actor used by resolveInput, stepAttack and the priority hand-offs in runScript. It
     * must be set before any of these run.
     */
    public AiPlayer opponent;
    /**
     * resolveInput tests only 0 and 1, so with the initial -1 neither throw branch can match.
     */
    public int facing = -1;
    public boolean outsideRing = false;
    public boolean holdingTarget = false;
    /**
     * -1 means no target. Set it to a valid fighters index before setting holdingTarget.
     */
    public int targetIndex = -1;
    public boolean inSideLayer;

    // AI grab input
    public final void resolveInput() {
        // Keys are checked in order and only the first match acts. Every branch sets choiceStartTime
        // to -1.
        if (Game.isKeyPressed(16388)) {
            // The suplex key is checked first, so it wins even when a throw key is held at the
            // same time.
            choiceIndex = 0;
            choiceStartTime = -1L;
            // Only the suplex branch writes a status text.
            Game.statusText = "SUPLEX";
        } else if (Game.isKeyPressed(32784) && facing == 0 || Game.isKeyPressed(65600) && facing == 1) {
            choiceIndex = 1;
            choiceStartTime = -1L;
        } else if (Game.isKeyPressed(65600) && facing == 0 || Game.isKeyPressed(32784) && facing == 1) {
            choiceIndex = 2;
            choiceStartTime = -1L;
        } else if (Game.isKeyPressed(1) && !outsideRing && !opponent.outsideRing) {
            setAction(110);
            opponent.setAction(111);
            opponent.grabBroken = true;
            Actor.resetSharedState();
            Game.grabPrompt = false;
            choiceStartTime = -1L;
            choiceIndex = -1;
        }
    }

    /**
     * Only 0 and 1 act. The mask 0xfffffffe clears bit 0 alone, so a flags value of 7 becomes 6 on
     * both actors. Any other argument leaves both actors' flags unchanged.
     */
    public final void setPairedFlag(int which) {
        switch (which) {
            case 0: opponent.flags &= 0xfffffffe; flags &= 0xfffffffe; break;
            case 1: opponent.flags |= 1; flags |= 1; break;
        }
    }

    public final void stepAttack() {
        // While the key is down, a held pose 146, 152 or 161 switches to 143, 155 or 164 on this
        // actor and 144, 156 or 165 on the opponent. Action 137 blocks the switch.
        if (Game.isKeyPressed(262176) && action != 137) {
            switch (action) {
                case 146: playAnim(143, false); opponent.playAnim(144, false); break;
                case 152: playAnim(155, false); opponent.playAnim(156, false); break;
                case 161: playAnim(164, false); opponent.playAnim(165, false); break;
            }
        }
        if (isAnimDone()) {
            // A finished animation that matches the stance's combo trigger goes to the row's
            // follow-up pair. It deals no damage and does not count a hit.
            if (action == comboTable[aiStance][0]) {
                playAnim(comboTable[aiStance][2], true);
                opponent.playAnim(comboTable[aiStance][3], true);
            } else {
                // Any other finished animation falls through to here. The three strike animations
                // return to their held poses, but the damage and hit count below are applied even
                // when the action matches none of the cases.
                switch (action) {
                    case 143: playAnim(146, false); opponent.playAnim(147, false); break;
                    case 155: playAnim(152, false); opponent.playAnim(153, false); break;
                    case 164: playAnim(161, false); opponent.playAnim(162, false); break;
                }
                opponent.takeDamage(moveDamage[characterId][4]);
                hits++;
                // The fourth damaging finish (hits going from 3 to 4) puts this actor in 98 and
                // the opponent in 99. Because hits is not reset, every later finish sets them
                // again.
                if (hits > 3) {
                    setAction(98);
                    opponent.setAction(99);
                }
            }
        }
    }

    // AI script track
    public final void runScript() {
        // The skip key ends the script at once without changing tutorialStage. It also skips the
        // stage reset and Actor.advanceTimers.
        if (Game.isKeyPressed(4096)) {
            Game.scriptFinished = true;
            stepTimer = 0L;
            hintStep = 0;
            return;
        }
        // Only the end of stage 1 finishes the script. The end of stage 0 instead resets both
        // actors for stage 1 and switches the screen.
        if (cycleDone && tutorialStage <= 1) {
            cycleDone = false;
            if (tutorialStage == 1) {
                Game.scriptFinished = true;
                stepTimer = 0L;
                hintStep = 0;
                stepTicks = 20;
                return;
            }
            // Stage 0 to 1: the actors are placed 44 units apart, at originX + 88 and originX +
            // 132 on the same row (originY + 127). The left actor's bit 0 is set and the right
            // actor's is cleared, and the right actor is put under automatic control.
            tutorialStage++;
            stepTimer = 0L;
            hintStep = 0;
            Game.leftActor.position = Game.toWorld((Game.originX + 88), (Game.originY + 102 + 25));
            // moveTo receives the coordinates just stored, so the actor's placement follows the
            // new position array.
            Game.leftActor.moveTo(Game.leftActor.position[0], Game.leftActor.position[1], Game.leftActor.position[2]);
            Game.leftActor.playAnim(0, true);
            Game.leftActor.flags |= 1;
            Game.rightActor.position = Game.toWorld((Game.originX + 132), (Game.originY + 102 + 25));
            Game.rightActor.moveTo(Game.rightActor.position[0], Game.rightActor.position[1], Game.rightActor.position[2]);
            Game.rightActor.playAnim(0, true);
            Game.rightActor.flags &= 0xfffffffe;
            Game.rightActor.autoControlled = true;
            Game.rightActor.active = true;
            Actor.resetSharedState();
            Game.hintActor.playAnim(0, false);
            stepTicks = 20;
            Game.nextScreen = 196;
            Game.applyScreen();
        }
        // This is read before the switch. The row for tutorialStage 0 needs entries for hintStep 0 to
        // 4, and the row for tutorialStage 1 needs entries for 0 to 8.
        Game.currentHint = Game.hintTable[tutorialStage][hintStep];
        switch (tutorialStage) {
            default: break;
            case 0:
                // Stage 0 forces these values on every call, so the right actor stays under manual
                // control and the cycle length stays at 5 steps of 20 ticks.
                Game.rightActor.autoControlled = false;
                stepCount = 5;
                stepTicks = 20;
                // Each hint step lasts 21 calls. stepTimer counts from 0 to 20, and the step
                // advances on the call that finds it at 20. With stepCount at 5, a full cycle is
                // 105 calls before hintStep wraps to 0 and sets cycleDone.
                if (stepTimer < stepTicks) {
                    stepTimer++;
                } else {
                    stepTicks = 20;
                    hintStep++;
                    hintStep %= stepCount;
                    stepTimer = 0L;
                    if (hintStep == 0)
                        cycleDone = true;
                }
                // Step animation hintStep plays once, then hintStep + 6 loops after it finishes.
                // Skipping the call when either is current keeps the loop from restarting on every
                // call.
                if (Game.hintActor.action != hintStep + 6 && Game.hintActor.action != hintStep)
                    Game.hintActor.playAnim(hintStep, false);
                if (Game.hintActor.isAnimDone())
                    Game.hintActor.playAnim(hintStep + 6, true);
                // This actor shows one pose per step: 0, 5, 7, 55 and 54 for steps 0 to 4. Steps 1
                // to 4 check the current action so a looping animation is not restarted on each
                // call.
                if (hintStep == 0)
                    playAnim(0, true);
                else
                if (hintStep == 1) {
                    if (action != 5)
                        playAnim(5, true);
                } else
                if (hintStep == 2) {
                    if (action != 7)
                        playAnim(7, true);
                } else
                if (hintStep == 3) {
                    if (action != 55)
                        playAnim(55, true);
                } else
                if (hintStep == 4 && action != 54)
                    playAnim(54, true);
                break;
            case 1:
                // stepTicks and the right actor's active flag are set again on each stage 1 call.
                stepTicks = 20;
                Game.rightActor.active = true;
                // stepTimer stays at 20 after the opening hold and is reset only when step 7 ends,
                // so this timer runs only at the start and in step 8. During the first 20 calls,
                // step 0 places the actors 24 units either side of originX + 88 and returns.
                if (stepTimer < stepTicks) {
                    stepTimer++;
                    if (hintStep == 0) {
                        Game.hintActor.playAnim(0, true);
                        Game.leftActor.position = Game.toWorld((Game.originX + 88) - 24 + 0, (Game.originY + 102 + 25));
                        Game.leftActor.moveTo(Game.leftActor.position[0], Game.leftActor.position[1], Game.leftActor.position[2]);
                        Game.rightActor.position = Game.toWorld((Game.originX + 88) + 24 + 0, (Game.originY + 102 + 25));
                        Game.rightActor.moveTo(Game.rightActor.position[0], Game.rightActor.position[1], Game.rightActor.position[2]);
                        playAnim(0, true);
                        Game.rightActor.playAnim(0, true);
                        return;
                    }
                } else
                if (hintStep == 8) {
                    hintStep = 0;
                    cycleDone = true;
                    Actor.resetSharedState();
                }
                // On the first call after the opening hold, step 0 moves straight to step 1 with
                // no animation work.
                if (hintStep == 0) {
                    hintStep = 1;
                    break;
                }
                // Step 1 runs a strike: hint animation 16, this actor plays 43, the sound plays on
                // the first tick of frame 3, and the right actor reacts with 44 from this actor's
                // frame 3. The step advances once that reaction finishes.
                if (hintStep == 1) {
                    Game.hintActor.playAnim(16, false);
                    playAnim(43, false);
                    if (frame == 3 && frameTick == 0)
                        Game.playSound(5);
                    if (frame == 3)
                        Game.rightActor.playAnim(44, false);
                    if (Game.rightActor.action == 44 && Game.rightActor.isAnimDone()) {
                        hintStep = 2;
                        Game.hintActor.playAnim(0, false);
                    }
                    break;
                }
                // Same pattern as step 1 with animations 47 and 48, but the reaction starts at
                // this actor's frame 4.
                if (hintStep == 2) {
                    Game.hintActor.playAnim(16, false);
                    playAnim(47, false);
                    if (frame == 3 && frameTick == 0)
                        Game.playSound(5);
                    if (frame == 4)
                        Game.rightActor.playAnim(48, false);
                    if (Game.rightActor.action == 48 && Game.rightActor.isAnimDone()) {
                        hintStep = 3;
                        Game.hintActor.playAnim(0, false);
                    }
                    break;
                }
                // Same pattern with 45 and 46. On completion this actor returns to idle and the
                // right actor plays 39 before step 4.
                if (hintStep == 3) {
                    Game.hintActor.playAnim(16, false);
                    playAnim(45, false);
                    if (frame == 3 && frameTick == 0)
                        Game.playSound(5);
                    if (frame == 4)
                        Game.rightActor.playAnim(46, false);
                    if (Game.rightActor.action == 46 && Game.rightActor.isAnimDone()) {
                        playAnim(0, true);
                        Game.rightActor.playAnim(39, false);
                        hintStep = 4;
                    }
                    break;
                }
                // The else branches bind to the inner isAnimDone test. While the right actor's 39
                // is unfinished, calls return early until this actor's frame reaches 3. After
                // that, 57 starts with the left actor moved to originX + 76, and priority passes
                // to the opponent on frame 3.
                if (hintStep == 4) {
                    if (Game.rightActor.action == 39)
                        if (Game.rightActor.isAnimDone())
                            Game.rightActor.playAnim(0, true);
                        else if (frame < 3)
                            return;
                        else {
                            Game.hintActor.playAnim(12, false);
                            playAnim(57, false);
                            Game.leftActor.position = Game.toWorld((Game.originX + 88) - 12, (Game.originY + 102 + 25));
                            Game.leftActor.moveTo(Game.leftActor.position[0], Game.leftActor.position[1], Game.leftActor.position[2]);
                            if (frame == 3) {
                                Actor.resetSharedState();
                                hasPriority = false;
                                opponent.hasPriority = true;
                            }
                        }
                    // While 57 runs, the call returns early. Inside this branch action is 57, so
                    // the 149 test passes and 149 starts with a priority hand-off.
                    if (action == 57) {
                        if (!isAnimDone())
                            return;
                        Game.effectActor.playAnim(14, true);
                        Game.rightActor.flags |= 1;
                        if (action != 149) {
                            playAnim(149, false);
                            Actor.resetSharedState();
                            Actor.focus(this);
                            hasPriority = false;
                            opponent.hasPriority = true;
                        }
                        Game.rightActor.playAnim(150, false);
                        // The right actor is pinned on each call to originX + 68, one unit below
                        // the actors' row, while it plays 150.
                        Game.rightActor.position = Game.toWorld(Game.originX + 88 - 20, Game.originY + 102 + 25 + 1);
                        Game.rightActor.moveTo(Game.rightActor.position[0], Game.rightActor.position[1], Game.rightActor.position[2]);
                        if (Game.rightActor.action == 150 && Game.rightActor.isAnimDone()) {
                            hintStep = 5;
                            Game.hintActor.playAnim(0, false);
                        }
                        break;
                    }
                    // Reached once this actor's action is no longer 57, for example 149 on the
                    // calls after it starts. The step advances when the right actor's 150
                    // finishes.
                    Game.effectActor.playAnim(14, true);
                    Game.rightActor.flags |= 1;
                    if (action != 149) {
                        playAnim(149, false);
                        Actor.resetSharedState();
                        Actor.focus(this);
                        hasPriority = false;
                        opponent.hasPriority = true;
                    }
                    Game.rightActor.playAnim(150, false);
                    Game.rightActor.position = Game.toWorld(Game.originX + 88 - 20, Game.originY + 102 + 25 + 1);
                    Game.rightActor.moveTo(Game.rightActor.position[0], Game.rightActor.position[1], Game.rightActor.position[2]);
                    if (Game.rightActor.action == 150 && Game.rightActor.isAnimDone()) {
                        hintStep = 5;
                        Game.hintActor.playAnim(0, false);
                    }
                    break;
                }
                // The action test starts 152 and hands priority over only once, while the right
                // actor plays 153 on every call. The step ends once the right actor's animation is
                // non-idle and finished.
                if (hintStep == 5) {
                    if (action != 152) {
                        playAnim(152, false);
                        Actor.resetSharedState();
                        Actor.focus(this);
                        hasPriority = false;
                        opponent.hasPriority = true;
                    }
                    Game.rightActor.playAnim(153, false);
                    if (Game.rightActor.action != 0 && Game.rightActor.isAnimDone()) {
                        hintStep = 6;
                        Game.effectActor.playAnim(-1, true);
                    }
                    break;
                }
                // The left actor's bit 0 is cleared before the 167 and 168 pair. Sound 8 plays on
                // the first tick of the right actor's frame 12.
                if (hintStep == 6) {
                    Game.hintActor.playAnim(12, false);
                    Game.leftActor.flags &= 0xfffffffe;
                    if (action != 167) {
                        playAnim(167, false);
                        Actor.resetSharedState();
                        Actor.focus(this);
                        hasPriority = false;
                        opponent.hasPriority = true;
                    }
                    Game.rightActor.playAnim(168, false);
                    if (Game.rightActor.action == 168 && Game.rightActor.frame == 12 && Game.rightActor.frameTick == 0)
                        Game.playSound(8);
                    if (Game.rightActor.action != 0 && Game.rightActor.isAnimDone()) {
                        hintStep = 7;
                        Actor.resetSharedState();
                        playAnim(0, false);
                        Game.hintActor.playAnim(21, true);
                    }
                    break;
                }
                // Here the step ends on this actor's own finished 101, not the right actor's. It
                // resets stepTimer so step 8 gets its 20-call hold.
                if (hintStep == 7) {
                    if (Game.hintActor.action != 21)
                        Game.hintActor.playAnim(21, true);
                    if (action != 101) {
                        playAnim(101, false);
                        Actor.resetSharedState();
                        Actor.focus(this);
                        hasPriority = false;
                        opponent.hasPriority = true;
                    }
                    Game.rightActor.flags |= 1;
                    Game.rightActor.playAnim(102, false);
                    if (isAnimDone()) {
                        hintStep = 8;
                        stepTimer = 0L;
                        stepTicks = 20;
                    }
                    break;
                }
                // Both actors loop 107 and 108 until the stepTimer branch above closes the stage.
                if (hintStep == 8) {
                    if (Game.hintActor.action != 21)
                        Game.hintActor.playAnim(21, true);
                    playAnim(107, true);
                    Game.rightActor.playAnim(108, true);
                }
                break;
        }
        // Reached after every break, but not after any early return. Calls that return early
        // therefore do not advance the Actor timers.
        Actor.advanceTimers(1);
    }

    // AI target sync
    public final void syncTarget() {
        // Runs only while holdingTarget is set and the target is not thrown. Because holdingTarget is tested
        // first, fighters is not indexed at all when holdingTarget is false, so a targetIndex of -1 is
        // harmless then.
        if (!holdingTarget || !Game.fighters[targetIndex].thrown)
            if (holdingTarget) {
                // Release must happen before targetIndex is set to -1, because applyTargetAnim(3)
                // still indexes fighters with it.
                if (!canHoldTarget()) {
                    applyTargetAnim(3);
                    targetIndex = -1;
                    holdingTarget = false;
                } else {
                    if ((flags & 1) != 0)
                        Game.fighters[targetIndex].flags |= 1;
                    else
                        Game.fighters[targetIndex].flags &= 0xfffffffe;
                    // Each coordinate is copied into the target's own position array, so later
                    // moves by this actor do not carry over until the next sync. Depth is then
                    // recomputed from the new position.
                    Game.fighters[targetIndex].position[0] = position[0];
                    Game.fighters[targetIndex].position[1] = position[1];
                    Game.fighters[targetIndex].position[2] = position[2];
                    Game.fighters[targetIndex].depth = Game.depthOf(Game.fighters[targetIndex].position);
                }
            }
    }

    // AI RESET YOURSELF
    public final void resetAttackState() {
        // inSideLayer is not cleared here, so the mode and heading are applied again on each call
        // while it stays set.
        attacking = false;
        // attacking and grabbed are cleared on every call, whether or not inSideLayer is set.
        grabbed = false;
        if (inSideLayer) {
            Actor.setMode(1, this);
            // Heading 0 when position[0] is less than position[1], else 2. For example, {5, 9, z}
            // gives 0, while {9, 5, z} or equal values give 2.
            if (position[0] < position[1]) {
                Actor.setHeading(0, this);
            } else {
                Actor.setHeading(2, this);
            }
        }
    }

    /**
     * Only this actor's side is cleared. The former target's grabbed flag and animation stay as
     * they were.
     */
    public final void clearTarget() {
        holdingTarget = false;
        targetIndex = -1;
    }

    // Apply target action based on target-state code
    public final void applyTargetAnim(int code) {
        // targetIndex must be a valid fighters index for every code, including codes with no case
        // such as 16, because the flag copy at the end indexes it too.
        switch (code) {
            // Code 0 starts the hold: the target plays 5 and is marked grabbed.
            case 0:
                if (Game.fighters[targetIndex].action != 5)
                    Game.fighters[targetIndex].playAnim(5, false);
                Game.fighters[targetIndex].grabbed = true;
                break;
            // Maps this actor's action to the target's looping reaction: 5 to 15, 7 to 16, 54 to
            // 18, 53 to 17, 56 to 20 and 55 to 19. Only the pair matching the current action can
            // fire, and not if the target already plays it.
            case 1:
                if (action == 5 && Game.fighters[targetIndex].action != 15)
                    Game.fighters[targetIndex].playAnim(15, true);
                else
                    if (action == 7 && Game.fighters[targetIndex].action != 16)
                        Game.fighters[targetIndex].playAnim(16, true);
                    else
                        if (action == 54 && Game.fighters[targetIndex].action != 18)
                            Game.fighters[targetIndex].playAnim(18, true);
                        else
                            if (action == 53 && Game.fighters[targetIndex].action != 17)
                                Game.fighters[targetIndex].playAnim(17, true);
                            else
                                if (action == 56 && Game.fighters[targetIndex].action != 20)
                                    Game.fighters[targetIndex].playAnim(20, true);
                                else
                                    if (action == 55 && Game.fighters[targetIndex].action != 19)
                                        Game.fighters[targetIndex].playAnim(19, true);
                break;
            case 2:
                // Animation 6 is not restarted while the target is in 6 or 9.
                if (Game.fighters[targetIndex].action != 6 && Game.fighters[targetIndex].action != 9)
                    Game.fighters[targetIndex].playAnim(6, false);
                break;
            // Release: the target plays 8 and is no longer grabbed, while targetIndex is kept.
            case 3:
                if (Game.fighters[targetIndex].action != 8)
                    Game.fighters[targetIndex].playAnim(8, false);
                Game.fighters[targetIndex].grabbed = false;
                holdingTarget = false;
                break;
            case 4:
                // Codes 4 and 5 map actions 69 and 70 to target animations 1 and 2, and 71 and 72
                // to 3 and 4.
                if (action == 69 && Game.fighters[targetIndex].action != 1)
                    Game.fighters[targetIndex].playAnim(1, false);
                else
                    if (action == 70 && Game.fighters[targetIndex].action != 2)
                        Game.fighters[targetIndex].playAnim(2, false);
                break;
            case 5:
                if (action == 71 && Game.fighters[targetIndex].action != 3)
                    Game.fighters[targetIndex].playAnim(3, false);
                else
                    if (action == 72 && Game.fighters[targetIndex].action != 4)
                        Game.fighters[targetIndex].playAnim(4, false);
                break;
            case 6:
                // The ifs are separate, but action equals at most one of 0 to 3, so at most one
                // reaction (11 to 14) starts.
                if (action == 0 && Game.fighters[targetIndex].action != 11)
                    Game.fighters[targetIndex].playAnim(11, true);
                if (action == 1 && Game.fighters[targetIndex].action != 12)
                    Game.fighters[targetIndex].playAnim(12, true);
                if (action == 2 && Game.fighters[targetIndex].action != 13)
                    Game.fighters[targetIndex].playAnim(13, true);
                if (action == 3 && Game.fighters[targetIndex].action != 14)
                    Game.fighters[targetIndex].playAnim(14, true);
                break;
            case 7:
                // Actions 217 and 225 start 9 and 10 without checking the target's current
                // animation.
                if (action == 217)
                    Game.fighters[targetIndex].playAnim(9, false);
                else
                    if (action == 225)
                        Game.fighters[targetIndex].playAnim(10, false);
                // This snaps the target to this actor's position once more while holdingTarget is still
                // set. After holdingTarget is cleared, syncTarget does nothing.
                syncTarget();
                Game.fighters[targetIndex].grabbed = false;
                holdingTarget = false;
                break;
            case 8:
                // Code 8 returns the target to looping idle with no action check.
                Game.fighters[targetIndex].playAnim(0, true);
                break;
            case 9:
                // Code 9 maps 8, 10 and 9 to 21, 23 and 22. Code 10 keeps the same numbers, 24 to
                // 26, on both sides.
                if (action == 8 && Game.fighters[targetIndex].action != 21)
                    Game.fighters[targetIndex].playAnim(21, true);
                else
                    if (action == 10 && Game.fighters[targetIndex].action != 23)
                        Game.fighters[targetIndex].playAnim(23, true);
                    else
                        if (action == 9 && Game.fighters[targetIndex].action != 22)
                            Game.fighters[targetIndex].playAnim(22, true);
                break;
            case 10:
                if (action == 24 && Game.fighters[targetIndex].action != 24)
                    Game.fighters[targetIndex].playAnim(24, true);
                else
                    if (action == 25 && Game.fighters[targetIndex].action != 25)
                        Game.fighters[targetIndex].playAnim(25, true);
                    else
                        if (action == 26 && Game.fighters[targetIndex].action != 26)
                            Game.fighters[targetIndex].playAnim(26, true);
                break;
            case 11:
                if (action == 225 && Game.fighters[targetIndex].action != 7)
                    Game.fighters[targetIndex].playAnim(7, true);
                break;
            case 12:
                // Code 12 maps 34, 35 and 33 to 28, 29 and 27 with no check of the target's
                // current animation, as does code 14 with 97, 94 and 96 to 34, 35 and 33.
                if (action == 34)
                    Game.fighters[targetIndex].playAnim(28, false);
                else
                    if (action == 35)
                        Game.fighters[targetIndex].playAnim(29, false);
                    else
                        if (action == 33)
                            Game.fighters[targetIndex].playAnim(27, false);
                break;
            case 13:
                // Code 13 maps 38, 36 and 37 to 32, 30 and 31.
                if (action == 38 && Game.fighters[targetIndex].action != 32)
                    Game.fighters[targetIndex].playAnim(32, true);
                else
                    if (action == 36 && Game.fighters[targetIndex].action != 30)
                        Game.fighters[targetIndex].playAnim(30, true);
                    else
                        if (action == 37 && Game.fighters[targetIndex].action != 31)
                            Game.fighters[targetIndex].playAnim(31, true);
                break;
            case 14:
                if (action == 97)
                    Game.fighters[targetIndex].playAnim(34, false);
                else
                    if (action == 94)
                        Game.fighters[targetIndex].playAnim(35, false);
                    else
                        if (action == 96)
                            Game.fighters[targetIndex].playAnim(33, false);
                break;
            case 15:
                // inSideLayer set here is what resetAttackState checks on the thrown fighter.
                if (opponent.outsideRing)
                    Game.fighters[targetIndex].inSideLayer = true;
                if (action == 230)
                    Game.fighters[targetIndex].playAnim(38, false);
                else
                    if (action == 228)
                        Game.fighters[targetIndex].playAnim(36, false);
                    else
                        if (action == 229)
                            Game.fighters[targetIndex].playAnim(37, false);
                Game.fighters[targetIndex].opponent = opponent;
                Game.fighters[targetIndex].thrown = true;
                Game.fighters[targetIndex].grabbed = false;
                holdingTarget = false;
                break;
            // Like code 15 but with a single animation, 40, and no side-layer change.
            case 17:
                if (Game.fighters[targetIndex].action != 40)
                    Game.fighters[targetIndex].playAnim(40, false);
                Game.fighters[targetIndex].opponent = opponent;
                Game.fighters[targetIndex].thrown = true;
                Game.fighters[targetIndex].grabbed = false;
                holdingTarget = false;
                break;
        }
        // Runs after every code, including releases and throws, so the target leaves with this
        // actor's bit 0.
        if ((flags & 1) != 0)
            Game.fighters[targetIndex].flags |= 1;
        else
            Game.fighters[targetIndex].flags &= 0xfffffffe;
    }

    // AI ALLOW ACTION
    public final boolean canHoldTarget() {
        // Holds the idle actions 0 to 3, every source action that codes 1, 4, 5, 6, 7, 9, 10, 11,
        // 12, 13 and 14 react to, and 216 and 231. Any other action makes syncTarget release the
        // target.
        return action == 216 || action == 0 || action == 1 || action == 2 || action == 3 || action == 54 || action == 53 || action == 55 || action == 56 || action == 5 || action == 7 || action == 217 || action == 70 || action == 69 || action == 71 || action == 72 || action == 8 || action == 10 || action == 9 || action == 24 || action == 25 || action == 26 || action == 225 || action == 34 || action == 35 || action == 33 || action == 38 || action == 36 || action == 37 || action == 97 || action == 94 || action == 96 || action == 231;
    }

}
