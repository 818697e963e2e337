/*
 * Keeps game objects in five depth-ordered, doubly linked layer lists, runs their per-tick logic,
 * and draws their sprite frames. Entities join a layer when constructed, and each layer stays
 * sorted by world x minus y, so drawing in list order puts entities with a larger x−y on top.
 * updateLayer counts down lifetimes, unlinks expired entities, dispatches updates by type and then
 * re-sorts the layer. renderAllLayers draws a layer in three passes and then advances every
 * animation once, so frames move at most once per advance call. The shared proxy and shadow
 * entities sit in no layer; the render passes reposition them before each draw.
 */
import javax.microedition.lcdui.Graphics;

class Entity {
    public int spawnId;
    /**
     * Per-state particle origins, indexed by animState[0]; each entry is passed to
     * Game.worldToScreen when a particle respawns.
     */
    public static int[][] particleTemplates;
    /**
     * Per-state particle buffers, indexed by animState[0]: 20 particles of 7 ints each (x, y, x
     * velocity, y velocity, a constant, remaining ticks, lifetime), with positions in fixed point
     * where 1024 is one pixel.
     */
    public static int[][] particleStates;
    /**
     * next and prev link this entity into the list of layers[layer]; prev is null for the head and
     * next is null for the tail.
     */
    public Entity next;
    public Entity prev;
    public byte type;
    /**
     * -1 means the entity never expires; a value of 0 or more is counted down by updateLayer,
     * which unlinks the entity once the count is 0.
     */
    public int timeToLive = -1;
    public boolean depthSorted = false;  // sorted by (x-y) depth in layer
    public boolean screenPosDirty = true;  // screen position needs recalculation
    public boolean visible = true;
    public int[] startPos = { 0, 0, 0 };
    public int[] worldPos = new int[3];
    public int[] spareVec = new int[3];
    public int[] screenPos = new int[2];
    /**
     * Bit 0 reverses the sign of the frame's x offset and bit 1 the y offset; the whole value is
     * also XORed into the flip flags given to drawSprite.
     */
    public int mirror = 0;
    public int[] animState = new int[2];
    public boolean hidden = false;
    public int id;
    public SpriteSheet sprite;        // sprite sheet descriptor
    public int frame;                 // current animation index
    public int frameIndex;            // current sub-frame index
    public int frameTick;
    public int repeatCount;
    public boolean fixedScreen = false;  // ignores camera offset
    /**
     * -1 means the entity is in no layer list; insertIntoLayer refuses any entity whose value is
     * not -1.
     */
    public int layer = -1;
    public boolean flagged;
    public boolean skipDraw = false;  // skips drawing for type 10
    public boolean unusedFlag = false;  // never read

    /**
     * Heads of the five layer lists; clearAllLayers sets this to null and insertIntoLayer
     * re-creates it.
     */
    public static Entity[] layers = new Entity[5];
    public static Entity renderProxy;  // draw-only clone drawn before selected entities
    
    // Shadow/silhouette sprite
    public static Entity shadowSprite;

    /**
     * Orders two entities by depth x−y, where a larger value sorts later in the list. At identical
     * x and y, a flagged entity counts as farther: if first is flagged the result is true,
     * otherwise it is false. For example, (5,2) against (1,4) gives 3 > −3, so true.
     */
    private static boolean isFartherThan(Entity first, Entity second) {
        int[] pos1 = first.worldPos;
        int[] pos2 = second.worldPos;
        if ((first.flagged || second.flagged) && pos1[0] == pos2[0] && pos1[1] == pos2[1]) {
            return first.flagged;
        }
        return pos1[0] - pos1[1] > pos2[0] - pos2[1];
    }

    /**
     * Walks to the first entity the new one is not farther than and links the new one before it,
     * so among equal depths the newcomer goes first. Example: depths 2 and 5 with a new 5 gives 2,
     * new 5, old 5. An empty layer makes the entity the head.
     */
    public static final void insertIntoLayer(int layerIndex, Entity entity) {
        // An entity may only be in one list, so a second insert is ignored rather than corrupting
        // another list's links.
        if (entity.layer != -1) {
            return;
        }
        entity.prev = null;
        entity.next = null;
        entity.layer = layerIndex;
        if (layers == null) {
            layers = new Entity[5];
        }
        Entity cur = layers[layerIndex];
        while (cur != null) {
            if (isFartherThan(entity, cur)) {
                if (cur.next == null) {
                    cur.next = entity;
                    entity.prev = cur;
                    entity.next = null;
                    return;
                }
                cur = cur.next;
            } else {
                if (cur.prev != null) {
                    cur.prev.next = entity;
                } else {
                    layers[layerIndex] = entity;
                }
                entity.prev = cur.prev;
                cur.prev = entity;
                entity.next = cur;
                return;
            }
        }
        layers[layerIndex] = entity;
    }

    /**
     * Does nothing unless the entity's layer field matches layerIndex, so layerIndex must be the
     * list the entity is actually in.
     */
    public static final void removeFromLayer(int layerIndex, Entity entity) {
        if (entity.layer != layerIndex) {
            return;
        }
        if (entity.prev == null && entity.next == null) {
            layers[layerIndex] = null;
        }
        if (entity.prev != null) {
            entity.prev.next = entity.next;
        }
        if (entity.next != null) {
            entity.next.prev = entity.prev;
            // entity.next.prev was just set to entity.prev, so a null here means the removed
            // entity was the head and its successor becomes the new head.
            if (entity.next.prev == null) {
                layers[layerIndex] = entity.next;
            }
        }
        entity.layer = -1;
    }

    public static final void remove(Entity entity) {
        removeFromLayer(entity.layer, entity);
    }

    /**
     * A negative layerIndex searches all five layers in order. The first id match is returned;
     * with no match the walk ends with found null.
     */
    public static final Entity findById(int id, int layerIndex) {
        if (layers == null) {
            return null;
        }
        Entity found = null;
        if (layerIndex >= 0) {
            found = layers[layerIndex];
            while (found != null) {
                if (found.id == id) {
                    return found;
                }
                found = found.next;
            }
        } else {
            for (int layerIdx = 0; layerIdx < 5; layerIdx++) {
                found = layers[layerIdx];
                while (found != null) {
                    if (found.id == id) {
                        return found;
                    }
                    found = found.next;
                }
            }
        }
        return found;
    }

    /**
     * Moves only depthSorted entities: each one is bubbled toward the tail while it is farther
     * than its successor, then toward the head while its predecessor is farther. The original
     * successor is saved before any swap so the walk goes on from that entity.
     */
    public static final void sortLayer(int layerIndex) {
        Entity cur = layers[layerIndex];
        while (cur != null) {
            Entity next = cur.next;
            if (cur.depthSorted) {
                while (cur.next != null && isFartherThan(cur, cur.next)) {
                    swapAdjacent(layerIndex, cur, cur.next);
                }
                while (cur.prev != null && isFartherThan(cur.prev, cur)) {
                    swapAdjacent(layerIndex, cur.prev, cur);
                }
            }
            cur = next;
        }
    }

    /**
     * Requires first.next == second. The pair swaps places, and layers[layerIndex] is updated when
     * first was the head.
     */
    public static final void swapAdjacent(int layerIndex, Entity first, Entity second) {
        second.prev = first.prev;
        if (first.prev != null) {
            first.prev.next = second;
        } else {
            layers[layerIndex] = second;
        }
        if (second.next != null) {
            second.next.prev = first;
        }
        first.next = second.next;
        second.next = first;
        first.prev = second;
    }

    /**
     * Type 30 draws nothing here and type 10 draws without advancing. Every other type draws and
     * then advances one animation step.
     */
    public final void render(Graphics graphics) {
        if (this.hidden) {
            return;
        }
        switch (this.type) {
            case 1:
            case 2:
                this.renderAndAdvance(graphics);
                return;
            case 10:
                this.drawFrame(graphics);
                return;
            case 30:
                return;
            default:
                this.renderAndAdvance(graphics);
                return;
        }
    }

    /**
     * The pass argument is not read here. Types 1, 2, 3 and 5 reset the sheet's animReset before
     * drawing. No type advances frames in this path; renderAllLayers advances each sprite once.
     */
    public final void renderPass(Graphics graphics, int pass) {
        if (this.hidden) {
            return;
        }
        switch (this.type) {
            case 1:
            case 2:
            case 5:
                this.sprite.animReset = 0;
                this.drawFrame(graphics);
                return;
            case 3:
                this.sprite.animReset = 0;
                this.drawFrame(graphics);
                return;
            case 4:
                this.drawFrame(graphics);
                return;
            case 10:
                if (!this.skipDraw) {
                    this.drawFrame(graphics);
                }
                return;
            case 30:
                return;
            case 38:
                this.drawFrame(graphics);
                return;
            default:
                this.drawFrame(graphics);
                return;
        }
    }

    /**
     * Types 1, 2, 3 and 10 are cast to Fighter, so those types must only be set on Fighter
     * instances or a ClassCastException follows. Type 30 steps its particles only while
     * Game.particlesEnabled is set.
     */
    final void update() {
        switch (this.type) {
            case 1:
            case 2:
            case 3:
                ((Fighter) this).update2();
                return;
            case 10:
                ((Fighter) this).updateSpecial();
                return;
            case 30:
                if (Game.particlesEnabled) {
                    this.updateParticles();
                }
                return;
            default:
                return;
        }
    }

    /**
     * For types 1 to 3, asking for the animation already playing keeps its progress instead of
     * restarting it. true starts a sequence with repeat −1, which advanceFrame loops without end;
     * false passes 1, which plays once and holds the last sub-frame.
     */
    public final void playAnimation(int animation, boolean reverse) {
        if (animation == this.frame && (this.type == 1 || this.type == 2 || this.type == 3)) {
            return;
        }
        if (reverse) {
            this.startSequence(animation, -1);
        } else {
            this.startSequence(animation, 1);
        }
    }

    public final void startSequence(int frame, int repeat) {
        this.frame = frame;
        this.frameIndex = 0;
        this.frameTick = 0;
        this.repeatCount = repeat;
    }

    /**
     * Each sub-frame is a 5-byte record starting at (frameOffsets[frame] + frameIndex) * 5, and
     * byte 1 is its duration in ticks. The result is true once repeats are used up, the final
     * sub-frame is showing and its duration has passed.
     */
    public final boolean isLastFrame() {
        int base = (this.sprite.frameOffsets[this.frame] + this.frameIndex) * 5;
        return this.repeatCount == 0 && this.frameIndex + 1 == this.sprite.frameCount(this.frame) && this.frameTick >= (this.sprite.frameBytes[base + 1] & 255);
    }

    public final void renderAndAdvance(Graphics graphics) {
        this.drawFrame(graphics);
        this.advanceFrame();
    }

    public final void drawFrame(Graphics graphics) {
        // With syncSpawn set, the sheet is shared across entities, so this entity's spawnId is
        // written into it just before each draw.
        if (this.sprite.syncSpawn) {
            this.sprite.spawnRef = this.spawnId;
        }
        int x = 0;
        int y = 0;
        int dx = 0;
        int dy = 0;
        if (this.fixedScreen) {
            x = this.screenPos[0];
            y = this.screenPos[1];
        } else {
            x = this.screenPos[0] - Game.cameraX;
            y = this.screenPos[1] - Game.cameraY;
        }
        int flip = this.mirror;
        int base = (this.sprite.frameOffsets[this.frame] + this.frameIndex) * 5;
        // Byte 0 gives the low 8 bits of the tile, bits 6–7 of byte 4 give bits 8–9, and bit 4
        // adds 1024. Example: byte 0 = 5 and byte 4 = 80 (64+16) give 5 | 256 = 261, plus 1024 =
        // 1285.
        int tile = this.sprite.frameBytes[base] & 255 | (this.sprite.frameBytes[base + 4] & 192) << 2;
        if ((this.sprite.frameBytes[base + 4] & 16) == 16) {
            tile += 1024;
        }
        // Bytes 2 and 3 are signed offsets. Unmirrored, dx is −offset, so the sprite is drawn at x
        // + offset; mirrored, it is drawn at x − offset.
        if ((flip & 1) != 0) {
            dx += this.sprite.frameBytes[base + 2];
        } else {
            dx -= this.sprite.frameBytes[base + 2];
        }
        if ((flip & 2) != 0) {
            dy += this.sprite.frameBytes[base + 3];
        } else {
            dy -= this.sprite.frameBytes[base + 3];
        }
        // Since & binds tighter than ^, the flip flags are mirror XOR (byte 4 & 15).
        this.sprite.drawSprite(graphics, tile, x - dx, y - dy, flip ^ this.sprite.frameBytes[base + 4] & 15, dx, dy);
    }

    public final void advanceFrame() {
        // In gameMode 5, world-space entities stay frozen while screenType is 4, 5, 8, 9 or 10;
        // fixed-screen entities keep animating.
        if (!this.fixedScreen) {
            if (Game.gameMode == 5) {
                switch (Game.screenType) {
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                    case 10:
                        return;
                }
            }
        }
        int base = (this.sprite.frameOffsets[this.frame] + this.frameIndex) * 5;
        // Ticks only count on every frameSkip-th frame, so frameSkip must be non-zero.
        if (Game.frameCounter % Game.frameSkip != 0) {
            return;
        }
        // In mode 96, these four animations of type 3 also skip odd frame counters, which halves
        // their speed again.
        if (Game.gameMode == 96 && this.type == 3 && (this.frame == 3 || this.frame == 4 || this.frame == 62 || this.frame == 61) && Game.frameCounter % 2 != 0) {
            return;
        }
        this.frameTick++;
        // Example: with a duration of 3, the third counted tick moves to the next sub-frame and
        // resets the tick to 0.
        if (this.frameTick >= (this.sprite.frameBytes[base + 1] & 255)) {
            this.frameIndex++;
            // At the end of the sequence a positive repeat count is used up by one. The sequence
            // restarts while the count is −1 or still positive; otherwise frameIndex steps back to
            // hold the last sub-frame, and frameTick stays at or past its duration so isLastFrame
            // reports true.
            if (this.frameIndex >= this.sprite.frameCount(this.frame)) {
                if (this.repeatCount > 0) {
                    this.repeatCount--;
                }
                if (this.repeatCount == -1 || this.repeatCount > 0) {
                    this.frameTick = 0;
                    this.frameIndex = 0;
                } else {
                    this.frameIndex--;
                }
            } else {
                this.frameTick = 0;
            }
        }
    }

    public final void updateParticles() {
        int state = this.animState[0];
        switch (this.type) {
            case 30:
                // Moves each of the 20 particles by its velocity. The post-decrement respawns a
                // particle on the tick its countdown was already 0, so a lifetime of 10 runs 11
                // ticks.
                int[] particles = particleStates[state];
                for (int p = 0; p < 20; p++) {
                    particles[p * 7 + 0] += particles[p * 7 + 2];
                    particles[p * 7 + 1] += particles[p * 7 + 3];
                    if (particles[p * 7 + 5]-- == 0) {
                        this.initParticle(particles, particleTemplates[state], p);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Type 30 places the particle at the template's screen point in 1024-per-pixel fixed point. It
     * gets an x velocity of −512..511 and an upward y velocity of −4096..−1025, which is about −1
     * to −4 pixels per tick, and a countdown of 10..29 ticks. Type 32 only resets position and
     * zeroes velocity.
     */
    public final void initParticle(int[] particles, int[] template, int index) {
        int[] pos = Game.worldToScreen(template);
        switch (this.type) {
            case 30:
                particles[index * 7 + 0] = pos[0] << 10;
                particles[index * 7 + 1] = pos[1] << 10;
                particles[index * 7 + 2] = Game.randomInt(1024) - 512;
                particles[index * 7 + 3] = -Game.randomInt(3072) - 1024;
                particles[index * 7 + 4] = 16777062;
                particles[index * 7 + 6] = 10 + Game.randomInt(20);
                particles[index * 7 + 5] = particles[index * 7 + 6];
                return;
            case 32:
                particles[index * 7 + 0] = pos[0] << 10;
                particles[index * 7 + 1] = pos[1] << 10;
                particles[index * 7 + 2] = 0;
                particles[index * 7 + 3] = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Entities built with no argument always join layer 1.
     */
    public Entity() {
        insertIntoLayer(1, this);
    }

    /**
     * −1 creates an entity in no layer, and −2 also sets fixedScreen so camera offsets are
     * ignored. Any other value must be a valid layer index.
     */
    public Entity(int layer) {
        if (layer == -1 || layer == -2) {
            if (layer == -2) {
                this.fixedScreen = true;
            }
            return;
        }
        insertIntoLayer(layer, this);
    }

    public final void setType(int type) {
        this.type = (byte) type;
    }

    /**
     * Example: a timeToLive of 2 is updated at 2→1 and 1→0, then unlinked on the third call
     * without another update. Expired entities are unlinked directly rather than through
     * removeFromLayer.
     */
    public static final void updateLayer(int layerIndex) {
        if (layers == null) {
            return;
        }
        Entity cur = layers[layerIndex];
        while (cur != null) {
            if (cur.timeToLive >= 0) {
                if (cur.timeToLive == 0) {
                    if (cur.prev != null) {
                        cur.prev.next = cur.next;
                    } else {
                        layers[layerIndex] = cur.next;
                    }
                    if (cur.next != null) {
                        cur.next.prev = cur.prev;
                    }
                    cur = cur.next;
                    continue;
                }
                cur.timeToLive--;
            }
            cur.update();
            cur = cur.next;
        }
        // Positions may have changed during the updates, so depth order is restored before the
        // next draw.
        sortLayer(layerIndex);
    }

    /**
     * The visible area is 240 pixels wide and 240+80 pixels tall, starting at the camera; both
     * edges count as on screen.
     */
    public final boolean isOnScreen() {
        if (this.screenPos[0] < Game.cameraX) {
            return false;
        }
        if (this.screenPos[0] > 240 + Game.cameraX) {
            return false;
        }
        if (this.screenPos[1] < Game.cameraY) {
            return false;
        }
        return this.screenPos[1] <= Game.cameraY + 240 + 80;
    }

    /**
     * Screen positions of depth-sorted entities are worked out lazily, only while screenPosDirty
     * is set. Assumes layers is not null.
     */
    public static final void renderLayer(Graphics graphics, int layerIndex) {
        Entity cur = layers[layerIndex];
        while (cur != null) {
            if (cur.depthSorted && cur.screenPosDirty) {
                cur.screenPos = Game.worldToScreen(cur.worldPos);
                cur.screenPosDirty = false;
            }
            if (cur.visible && cur.isInView()) {
                // For the focused entity and player one, renderProxy is drawn first with the same
                // frame, timing, mirror and screen point. It uses its own sprite and type, so
                // renderProxy must be set before this runs.
                if (cur.id == Game.focusId || Game.playerOne != null && cur.id == Game.playerOne.id) {
                    Entity.renderProxy.frame = cur.frame;
                    Entity.renderProxy.mirror = cur.mirror;
                    Entity.renderProxy.screenPos[0] = cur.screenPos[0];
                    Entity.renderProxy.screenPos[1] = cur.screenPos[1];
                    Entity.renderProxy.frameIndex = cur.frameIndex;
                    Entity.renderProxy.frameTick = cur.frameTick;
                    Entity.renderProxy.render(graphics);
                }
                cur.render(graphics);
            }
            cur = cur.next;
        }
    }

    public final boolean isInView() {
        int dx = 0;
        int dy = 0;
        // Distances are measured from the view centre at (cameraX + 120, cameraY + 160). Anything
        // within 360 horizontally and 320 vertically counts, which is wider than the screen, so
        // entities near the edge still draw. Type 8 always counts.
        dx = this.screenPos[0] - (Game.cameraX + 240 / 2);
        dy = this.screenPos[1] - (Game.cameraY + 240 / 2 + 80 / 2);
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (this.type == 8) {
            return true;
        }
        return dx <= 240 * 3 / 2 && dy <= 240 + 80;
    }

    /**
     * The shadow entity is created once in no layer and reuses the fighter's sheet; the animation
     * two places after the fighter's current one is shown.
     */
    public static final void spawnShadow(Fighter fighter) {
        if (Entity.shadowSprite == null) {
            Entity.shadowSprite = new Entity(-1);
        }
        Entity.shadowSprite.sprite = fighter.sprite;
        Entity.shadowSprite.spawnId = fighter.spawnId;
        Game.copyVector(Entity.shadowSprite.worldPos, fighter.worldPos);
        Entity.shadowSprite.frame = fighter.frame + 2;
        Entity.shadowSprite.type = 5;
    }

    /**
     * Setting frame to −1 turns the extra pass-2 draw off, because that pass requires frame > 0.
     */
    public static final void hideShadow() {
        if (Entity.shadowSprite != null) {
            Entity.shadowSprite.frame = -1;
        }
    }

    /**
     * Type 2 is drawn even when out of view, and in split view types 1, 2 and 4 are skipped
     * entirely. Pass 0 draws only the proxy, at the world position of each type 1, 2 or 4 entity.
     * Pass 1 draws every remaining entity, preceded by the engaged follower of player one or two
     * in two-player games. Pass 2 draws shadowSprite over each unflagged type 1–3 entity.
     */
    public static final void renderAllLayers(Graphics graphics, int layerIndex) {
        for (int pass = 0; pass < 3; pass++) {
            Entity cur = layers[layerIndex];
            while (cur != null) {
                if (cur.depthSorted && cur.screenPosDirty) {
                    cur.screenPos = Game.worldToScreen(cur.worldPos);
                    cur.screenPosDirty = false;
                }
                if (cur.type != 2 && !cur.isInView()) {
                    cur = cur.next;
                } else {
                    if (cur.visible && (!Game.isSplitView() || cur.type != 1 && cur.type != 2 && cur.type != 4)) {
                        if (pass == 0 && (cur.type == 1 || cur.type == 2 || cur.type == 4)) {
                            Entity.renderProxy.frame = cur.frame;
                            Game.copyVector(Entity.renderProxy.worldPos, cur.worldPos);
                            Entity.renderProxy.mirror = cur.mirror;
                            Entity.renderProxy.screenPos = Game.worldToScreen(Entity.renderProxy.worldPos);
                            Entity.renderProxy.frameIndex = cur.frameIndex;
                            Entity.renderProxy.frameTick = cur.frameTick;
                            Entity.renderProxy.renderPass(graphics, 64);
                        } else if (pass != 0 || cur.type != 1 && cur.type != 2) {
                            if (pass == 1) {
                                if (Game.isTwoPlayer() && (cur.type == 2 || cur.type == 1)) {
                                    if (cur.type == 1 && Game.playerOne.engaged) {
                                        Game.followers[Game.playerOne.followIndex].render(graphics);
                                    }
                                    if (cur.type == 2 && Game.playerTwo.engaged) {
                                        Game.followers[Game.playerTwo.followIndex].render(graphics);
                                    }
                                }
                                cur.renderPass(graphics, 64);
                            } else if (pass == 2 && (cur.type == 1 || cur.type == 2 || cur.type == 3)) {
                                if (!cur.flagged && Entity.shadowSprite != null && Entity.shadowSprite.frame > 0) {
                                    Entity.shadowSprite.mirror = cur.mirror;
                                    Game.copyVector(Entity.shadowSprite.worldPos, cur.worldPos);
                                    Entity.shadowSprite.screenPos = Game.worldToScreen(Entity.shadowSprite.worldPos);
                                    Entity.shadowSprite.frame = cur.frame + 2;
                                    Entity.shadowSprite.frameIndex = cur.frameIndex;
                                    Entity.shadowSprite.frameTick = cur.frameTick;
                                    Entity.shadowSprite.renderPass(graphics, 64);
                                }
                            }
                        }
                    }
                    cur = cur.next;
                }
            }
        }
        // Animations advance only after all three passes, so every pass shows the same sub-frame.
        Entity cur = layers[layerIndex];
        while (cur != null) {
            cur.advanceFrame();
            cur = cur.next;
        }
    }

    /**
     * Drops sprite references along each list, then the whole layer array. Later inserts re-create
     * the array, but sortLayer and renderLayer must not run until then.
     */
    public static final void clearAllLayers() {
        if (layers == null) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (layers[i] != null) {
                while (layers[i].next != null) {
                    if (layers[i].sprite != null) {
                        layers[i].sprite = null;
                    }
                    layers[i] = layers[i].next;
                }
                if (layers[i].sprite != null) {
                    layers[i].sprite = null;
                }
                layers[i] = null;
            }
        }
        Entity.layers = null;
    }

    /**
     * Removing the head makes the new head the next entity checked; otherwise the walk resumes at
     * the removed entity's old successor through its predecessor. remove relies on each entity's
     * layer field naming the list it is in.
     */
    public static final void removeDeadType9() {
        if (Entity.layers == null) {
            return;
        }
        Entity cur = null;
        Entity previous = null;
        for (int i = 0; i < 5; i++) {
            cur = Entity.layers[i];
            while (cur != null) {
                if (cur.type == 9) {
                    if (cur.prev != null) {
                        previous = cur.prev;
                        remove(cur);
                        cur = previous.next;
                    } else {
                        remove(cur);
                        cur = Entity.layers[i];
                    }
                } else {
                    cur = cur.next;
                }
            }
        }
    }

    /**
     * target becomes this entity's sheet, with source's fields written into it. The frameBytes,
     * frameOffsets and palette references are assigned, so both sheets share those objects.
     */
    public final void copySpriteFrom(SpriteSheet source, SpriteSheet target) {
        this.sprite = target;
        this.sprite.width = source.width;
        this.sprite.height = source.height;
        this.sprite.offsetX = source.offsetX;
        this.sprite.offsetY = source.offsetY;
        this.sprite.clipX = source.clipX;
        this.sprite.clipY = source.clipY;
        this.sprite.clipW = source.clipW;
        this.sprite.palette = source.palette;
        this.sprite.frameBytes = source.frameBytes;
        this.sprite.animCount = source.animCount;
        this.sprite.animIndex = source.animIndex;
        this.sprite.frameOffsets = source.frameOffsets;
    }

    /**
     * Converts whole units to fixed point, so 3 becomes 3072. screenPosDirty is left unchanged.
     */
    public final void setPositionTiles(int x, int y, int z) {
        this.worldPos[0] = x << 10;
        this.worldPos[1] = y << 10;
        this.worldPos[2] = z << 10;
    }

    public final void setPosition(int[] pos) {
        this.setPositionRaw(pos[0], pos[1], pos[2]);
    }

    /**
     * Values are stored as given, already in 1024-per-unit fixed point.
     */
    public final void setPositionRaw(int x, int y, int z) {
        this.worldPos[0] = x;
        this.worldPos[1] = y;
        this.worldPos[2] = z;
    }
}
