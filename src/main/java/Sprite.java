/*
 * Keeps sprites in five static doubly linked lists, one per layer, ordered back to front by x
 * minus y, and drives their per-frame update, drawing and frame animation. A new sprite joins
 * layer 1 or the index it is given; -1 and -2 join no list, and -2 also draws in screen
 * coordinates with no camera offset. updateLayer runs each sprite's state update, drops expired
 * ones and re-sorts solid sprites, while drawLayer or drawLayerPass converts dirty positions with
 * GameCore.toScreen, culls against the view and draws. drawLayerPass also reuses the shared
 * drawProxy and shadow sprites to draw copies of fighters, then advances every sprite's animation
 * once. Frames come from the FrameSet's frameData in five-byte records found at
 * (frameStarts[animation] + frameStep) * 5.
 */
import javax.microedition.lcdui.Graphics;

class Sprite {
   public int owner;
   private Sprite next;
   private Sprite prev;
   public byte type;
   /**
    * Countdown in updateLayer calls; -1 means no limit, and at 0 the sprite is unlinked from its
    * list instead of updated.
    */
   private int lifeTimer = -1;
   public boolean solid = false;
   /**
    * Set when position must be converted again; the draw loops recompute screenPos only for solid
    * sprites with this flag, then clear it.
    */
   public boolean dirty = true;
   public boolean visible = true;
   public int[] startPos = new int[]{0, 0, 0};
   public int[] position = new int[3];
   public int[] prevPosition = new int[3];
   public int[] screenPos = new int[2];
   /**
    * Bit 0 mirrors horizontally and bit 1 vertically; drawFrame uses these bits to pick the sign
    * of the frame offsets.
    */
   public int flipFlags = 0;
   private int[] tmpBounds = new int[2];
   private boolean paused = false;
   public int spriteId;
   public FrameSet frames;
   public int animation;
   public int frameStep;
   public int tickCount;
   public int repeats;
   public boolean absolute = false;
   /**
    * Index of the list holding this sprite, or -1 when in none; addToLayer refuses a sprite whose
    * value is not -1.
    */
   public int layer = -1;
   public boolean locked;
   public boolean skipDraw = false;
   public boolean inactive = false;
   /**
    * Head of each layer's list; the head is drawn first, so it is the sprite furthest back.
    */
   private static Sprite[] layers = new Sprite[5];
   public static Sprite drawProxy;
   public static Sprite shadow;

   // Depth order along the diagonal; on equal x/y a locked sprite wins.
   private static boolean isBehind(Sprite first, Sprite second) {
      int[] firstPos = first.position;
      int[] secondPos = second.position;
      // Only an exact x and y tie consults locked, and then the answer depends on first alone: a
      // locked first counts as behind whether or not second is locked.
      if ((first.locked || second.locked) && firstPos[0] == secondPos[0] && firstPos[1] == secondPos[1]) {
         if (first.locked) {
            return true;
         } else {
            return false;
         }
      } else if (firstPos[0] - firstPos[1] > secondPos[0] - secondPos[1]) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Walks from the head and inserts the sprite before the first one it is not behind, so the list
    * runs from largest to smallest x minus y; an empty list makes it the head.
    */
   public static void addToLayer(int layerIndex, Sprite sprite) {
      if (sprite.layer != -1) {
         return;
      } else {
         sprite.prev = null;
         sprite.next = null;
         sprite.layer = layerIndex;
         // clearAll sets the array to null, so the first insertion afterwards recreates it.
         if (layers == null) {
            layers = new Sprite[5];
         }

         Sprite current;
         for (current = layers[layerIndex]; current != null; current = current.next) {
            if (!isBehind(sprite, current)) {
               if (current.prev != null) {
                  current.prev.next = sprite;
               } else {
                  layers[layerIndex] = sprite;
               }

               sprite.prev = current.prev;
               current.prev = sprite;
               sprite.next = current;
               return;
            }

            // Reached the tail while still behind every sprite, so the sprite is appended last.
            if (current.next == null) {
               current.next = sprite;
               sprite.prev = current;
               sprite.next = null;
               return;
            }
         }

         layers[layerIndex] = sprite;
      }
   }

   /**
    * Does nothing unless the sprite is in this layer, so a stale index cannot unlink it from
    * another list.
    */
   public static void removeFromLayer(int layerIndex, Sprite sprite) {
      if (sprite.layer != layerIndex) {
         return;
      }

      if (sprite.prev == null && sprite.next == null) {
         layers[layerIndex] = null;
      }

      if (sprite.prev != null) {
         sprite.prev.next = sprite.next;
      }

      // When the removed sprite was the head, its successor now has a null prev and becomes the
      // new head.
      if (sprite.next != null) {
         sprite.next.prev = sprite.prev;
         if (sprite.next.prev == null) {
            layers[layerIndex] = sprite.next;
         }
      }

      // The sprite's own prev and next are left as they were; addToLayer clears them on the next
      // insertion.
      sprite.layer = -1;
   }

   public static void removeSprite(Sprite sprite) {
      removeFromLayer(sprite.layer, sprite);
   }

   /**
    * Scans layers 0 to 4 in list order and returns the first sprite with a matching id; if none
    * matches, the loop leaves sprite null, so null is returned.
    */
   public static Sprite findById(int id, int hint) {
      if (layers == null) {
         return null;
      } else {
         Sprite sprite = null;

         for (int layerIndex = 0; layerIndex < 5; layerIndex++) {
            for (sprite = layers[layerIndex]; sprite != null; sprite = sprite.next) {
               if (sprite.spriteId == id) {
                  return sprite;
               }
            }
         }

         return sprite;
      }
   }

   /**
    * Only solid sprites move: each is bubbled toward the tail while it is behind its successor,
    * then toward the head while its predecessor is behind it.
    */
   public static void sortLayer(int layerIndex) {
      Sprite following;
      for (Sprite sprite = layers[layerIndex]; sprite != null; sprite = following) {
         // The successor is saved before swapping, so the walk continues from the sprite's
         // original neighbour even after it has moved.
         following = sprite.next;
         if (sprite.solid) {
            while (sprite.next != null && isBehind(sprite, sprite.next)) {
               swapWithNext(layerIndex, sprite, sprite.next);
            }

            while (sprite.prev != null && isBehind(sprite.prev, sprite)) {
               swapWithNext(layerIndex, sprite.prev, sprite);
            }
         }
      }
   }

   /**
    * Requires second to be first.next; exchanges the two nodes and makes second the head when
    * first was the head.
    */
   private static void swapWithNext(int layerIndex, Sprite first, Sprite second) {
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
    * Types 1, 2 and any unlisted type draw and then advance their animation; type 10 only draws,
    * and type 30 draws nothing.
    */
   public final void draw(Graphics graphics) {
      switch (this.type) {
         case 1:
         case 2:
            this.render(graphics);
            break;
         case 10:
            this.drawFrame(graphics);
            break;
         case 30:
            break;
         default:
            this.render(graphics);
      }
   }

   /**
    * Draws without advancing the animation, because drawLayerPass advances all sprites once after
    * its passes.
    */
   private void drawState(Graphics graphics) {
      switch (this.type) {
         case 1:
         case 2:
         case 5:
            // Phase 0 is set before drawing types 1, 2, 3 and 5. No type advances its frames here:
            // drawLayerPass advances every sprite once after the passes.
            this.frames.phase = 0;
            this.drawFrame(graphics);
            break;
         case 3:
            this.frames.phase = 0;
            this.drawFrame(graphics);
            break;
         case 4:
            this.drawFrame(graphics);
            break;
         case 10:
            if(!this.skipDraw){
               this.drawFrame(graphics);
            }
            break;
         case 30:
            break;
         case 38:
        	 this.drawFrame(graphics);
        	 break;
         default:
            this.drawFrame(graphics);
      }
   }

   /**
    * Types 1 to 3 and 10 are cast to Wrestler, so sprites of those types must be Wrestler
    * instances.
    */
   final void updateState() {
      switch (this.type) {
         case 1:         // player one
         case 2:         // player two
         case 3:
            ((Wrestler)this).update();
            break;
         case 10:
            ((Wrestler)this).updateMovement();
            break;
         case 30:        // particles
            if (GameCore.particlesEnabled) {
               switch (this.type) {
                  case 30:
                     for (int index = 0; index < 20; index++) {
                        ((int[]) null)[index * 7] = ((int[]) null)[index * 7] + ((int[]) null)[index * 7 + 2];
                        ((int[]) null)[index * 7 + 1] = ((int[]) null)[index * 7 + 1] + ((int[]) null)[index * 7 + 3];
                        if (((int[]) null)[index * 7 + 5]-- == 0) {
                           int[] source = null;
                           int[] particles = null;
                           int[] screen = GameCore.toScreen(source);
                           switch (this.type) {
                              case 30:
                                 particles[index * 7] = screen[0] << 10;
                                 particles[index * 7 + 1] = screen[1] << 10;
                                 particles[index * 7 + 2] = GameCore.nextRandom(1024) - 512;
                                 particles[index * 7 + 3] = -GameCore.nextRandom(3072) - 1024;
                                 particles[index * 7 + 4] = 16777062;
                                 particles[index * 7 + 6] = 10 + GameCore.nextRandom(20);
                                 particles[index * 7 + 5] = particles[index * 7 + 6];
                                 break;
                              case 32:
                                 particles[index * 7] = screen[0] << 10;
                                 particles[index * 7 + 1] = screen[1] << 10;
                                 particles[index * 7 + 2] = 0;
                                 particles[index * 7 + 3] = 0;
                           }
                        }
                     }
               }
            }
      }
   }

   /**
    * For types 1 to 3, asking for the current animation again does nothing, so the frames keep
    * running instead of restarting each call; other types always restart.
    */
   public final void setAnimation(int animation, boolean loop) {
      if (animation != this.animation || this.type != 1 && this.type != 2 && this.type != 3) {
         // Looping uses repeats of -1, which advanceFrame never counts down; otherwise the
         // animation plays once.
         if (loop) {
            this.startAnim(animation, -1);
         } else {
            this.startAnim(animation, 1);
         }
      }
   }

   public final void startAnim(int animation, int repeatCount) {
      this.animation = animation;
      this.frameStep = 0;
      this.tickCount = 0;
      this.repeats = repeatCount;
   }

   /**
    * True only after a play-once animation has finished, which advanceFrame shows by leaving
    * repeats at 0, frameStep on the last frame and tickCount at or above that frame's duration
    * (byte 1 of the record).
    */
   public final boolean isLastFrame() {
      int offset = (this.frames.frameStarts[this.animation] + this.frameStep) * 5;
      if (this.repeats == 0 && this.frameStep + 1 == this.frames.frameCount(this.animation) && this.tickCount >= (this.frames.frameData[offset + 1] & 255)) {
         return true;
      } else {
         return false;
      }
   }

   public final void render(Graphics graphics) {
      this.drawFrame(graphics);
      this.advanceFrame();
   }

   /**
    * When the FrameSet is marked useOwner, the sprite's owner is stored in it before drawing.
    */
   private void drawFrame(Graphics graphics) {
      if (this.frames.useOwner) {
         this.frames.ownerSnapshot = this.owner;
      }

      int x;
      int y;
      if (this.absolute) {
         x = this.screenPos[0];
         y = this.screenPos[1];
      } else {
         x = this.screenPos[0] - GameCore.cameraX;
         y = this.screenPos[1] - GameCore.cameraY;
      }

      int flags = this.flipFlags;
      int offsetX = 0;
      int offsetY = 0;
      int offset = (this.frames.frameStarts[this.animation] + this.frameStep) * 5;
      // The image index joins byte 0 with bits 6 and 7 of byte 4 as bits 8 and 9, and bit 4 adds
      // 1024; byte 0 = 16 with byte 4 = 80 gives 16 | 256 + 1024 = 1296.
      int image = this.frames.frameData[offset] & 255;
      image |= (this.frames.frameData[offset + 4] & 192) << 2;
      if ((this.frames.frameData[offset + 4] & 16) == 16) {
         image += 1024;
      }

      // Unflipped, offsetX is the negated byte 2, so the sprite is drawn at x plus that byte;
      // flipped, it is drawn at x minus it. Byte 3 does the same for y.
      if ((flags & 1) != 0) {
         offsetX += this.frames.frameData[offset + 2];
      } else {
         offsetX -= this.frames.frameData[offset + 2];
      }

      if ((flags & 2) != 0) {
         offsetY += this.frames.frameData[offset + 3];
      } else {
         offsetY -= this.frames.frameData[offset + 3];
      }

      // The flip passed on is the sprite's flags XOR the low four bits of byte 4, since & binds
      // before ^.
      this.frames.draw(graphics, image, x - offsetX, y - offsetY, flags ^ this.frames.frameData[offset + 4] & 15, offsetX, offsetY);
   }

   public final void advanceFrame() {
      // During these hit states in mode 5, sprites that follow the camera keep their current
      // frame.
      if (!this.absolute && GameCore.mode == 5 && (GameCore.hitState == 4 || GameCore.hitState == 5 || GameCore.hitState == 9 || GameCore.hitState == 10 || GameCore.hitState == 8)) {
         return;
      } else {
         int offset = (this.frames.frameStarts[this.animation] + this.frameStep) * 5;
         // Animation advances only on frames where frameCounter is a multiple of frameInterval.
         if (GameCore.frameCounter % GameCore.frameInterval != 0) {
            return;
         }

         // In mode 96 these animations of type 3 sprites move at half the rate again, stepping
         // only on even frame counts.
         if ((GameCore.mode == 96) && this.type == 3 && (this.animation == 3 || this.animation == 4 || this.animation == 62 || this.animation == 61) && GameCore.frameCounter % 2 != 0) {
            return;
         }

         // tickCount counts up to the frame's duration from byte 1, then frameStep moves on and
         // tickCount resets.
         if (++this.tickCount >= (this.frames.frameData[offset + 1] & 255)) {
            if (++this.frameStep >= this.frames.frameCount(this.animation)) {
               if (this.repeats > 0) {
                  this.repeats--;
               }

               // Example with repeats 1 and three frames: after the third frame, frameStep becomes
               // 3 and repeats drops to 0, so frameStep goes back to 2 with tickCount unchanged,
               // and the sprite holds its last frame.
               if (this.repeats == -1 || this.repeats > 0) {
                  this.tickCount = 0;
                  this.frameStep = 0;
                  return;
               }

               this.frameStep--;
               return;
            }

            this.tickCount = 0;
         }
      }
   }

   public Sprite() {
      addToLayer(1, this);
   }

   public Sprite(int layerIndex) {
      // -1 and -2 keep the sprite out of every list, so it is drawn only when something draws it
      // directly, as with drawProxy and shadow.
      if (layerIndex != -1 && layerIndex != -2) {
         addToLayer(layerIndex, this);
      } else {
         if (layerIndex == -2) {
            this.absolute = true;
         }
      }
   }

   public final void setType(int newType) {
      // Narrowed to a byte, so values above 127 wrap; 200 would be stored as -56 and match no
      // case.
      this.type = (byte)newType;
   }

   public static void updateLayer(int layerIndex) {
      if (layers == null) {
         return;
      }

      Sprite sprite = layers[layerIndex];

      while (sprite != null) {
         // A sprite whose countdown is already 0 is unlinked and skipped without its state update;
         // until then the countdown drops by one each call.
         if (sprite.lifeTimer >= 0) {
            if (sprite.lifeTimer != 0) {
               sprite.lifeTimer--;
            } else {
               if (sprite.prev != null) {
                  sprite.prev.next = sprite.next;
               } else {
                  layers[layerIndex] = sprite.next;
               }

               if (sprite.next != null) {
                  sprite.next.prev = sprite.prev;
               }

               sprite = sprite.next;
               continue;
            }
         }

         sprite.updateState();
         sprite = sprite.next;
      }

      // Sorting after the updates keeps depth order right for positions that just changed.
      sortLayer(layerIndex);
   }

   /**
    * Tests screenPos against a 320 by 213 window starting at the camera, edges included.
    */
   public final boolean isOnScreen() {
      if (this.screenPos[0] < GameCore.cameraX) {
         return false;
      } else if (this.screenPos[0] > GameCore.cameraX + 320) {
         return false;
      } else if (this.screenPos[1] < GameCore.cameraY) {
         return false;
      } else if (this.screenPos[1] > GameCore.cameraY + 213) {
         return false;
      } else {
         return true;
      }
   }

   public static void drawLayer(Graphics graphics, int layerIndex) {
      for (Sprite sprite = layers[layerIndex]; sprite != null; sprite = sprite.next) {
         if (sprite.solid && sprite.dirty) {
            sprite.screenPos = GameCore.toScreen(sprite.position);
            sprite.dirty = false;
         }

         if (sprite.visible && sprite.isNearView()) {
            // The focused sprite and player one get drawProxy drawn under them first, with their
            // animation frame and screen position copied but drawProxy's own frames; drawProxy
            // must be set before this runs.
            if (sprite.spriteId == GameCore.focusId || GameCore.playerOne != null && sprite.spriteId == GameCore.playerOne.spriteId) {
               drawProxy.animation = sprite.animation;
               drawProxy.flipFlags = sprite.flipFlags;
               drawProxy.screenPos[0] = sprite.screenPos[0];
               drawProxy.screenPos[1] = sprite.screenPos[1];
               drawProxy.frameStep = sprite.frameStep;
               drawProxy.tickCount = sprite.tickCount;
               drawProxy.draw(graphics);
            }

            sprite.draw(graphics);
         }
      }
   }

   /**
    * Measures the distance from the view centre at camera plus (160,106); a sprite whose screen x
    * is cameraX + 700 is 540 away horizontally and is culled. Type 8 always passes.
    */
   private boolean isNearView() {
      int distanceX = this.screenPos[0] - (GameCore.cameraX + 160);
      int distanceY = this.screenPos[1] - (GameCore.cameraY + 106);
      if (distanceX < 0) {
         distanceX = -distanceX;
      }

      if (distanceY < 0) {
         distanceY = -distanceY;
      }

      if (this.type == 8) {
         return true;
      } else if (distanceX <= 480 && distanceY <= 212) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The shadow is created once and kept out of every list; it uses the fighter's FrameSet and
    * draws the animation two entries after the fighter's, as type 5.
    */
   public static void setupShadow(Wrestler source) {
      if (shadow == null) {
         shadow = new Sprite(-1);
      }

      shadow.frames = source.frames;
      shadow.owner = source.owner;
      GameCore.copyArray(shadow.position, source.position);
      shadow.animation = source.animation + 2;
      shadow.type = 5;
   }

   public static void hideShadow() {
      if (shadow != null) {
         // Pass 2 draws a shadow only when animation > 0, so -1 hides it.
         shadow.animation = -1;
      }
   }

   // Three passes: 0 = proxies of the fighters, 1 = the sprites themselves, 2 = shadows.
   public static void drawLayerPass(Graphics graphics, int layerIndex) {
      for (int pass = 0; pass < 3; pass++) {
         for (Sprite sprite = layers[layerIndex]; sprite != null; sprite = sprite.next) {
            if (sprite.solid && sprite.dirty) {
               sprite.screenPos = GameCore.toScreen(sprite.position);
               sprite.dirty = false;
            }

            // Type 2 skips the view check, so it is drawn wherever it is.
            if (sprite.type != 2 && !sprite.isNearView()) {
               continue;
            }

            // While the game is paused, types 1, 2 and 4 are not drawn in any pass.
            if (sprite.visible && (!GameCore.isPaused() || sprite.type != 1 && sprite.type != 2 && sprite.type != 4)) {
               // The proxy is placed from the fighter's world position rather than its screenPos,
               // and it is drawn through drawState, so it is not advanced here.
               if (pass == 0 && (sprite.type == 1 || sprite.type == 2 || sprite.type == 4)) {
                  drawProxy.animation = sprite.animation;
                  GameCore.copyArray(drawProxy.position, sprite.position);
                  drawProxy.flipFlags = sprite.flipFlags;
                  drawProxy.screenPos = GameCore.toScreen(drawProxy.position);
                  drawProxy.frameStep = sprite.frameStep;
                  drawProxy.tickCount = sprite.tickCount;
                  drawProxy.drawState(graphics);
               } else {
                  if (pass != 0 || sprite.type != 1 && sprite.type != 2) {
                     if (pass == 1) {
                        // With extra sprites, each active fighter's target sprite is drawn just
                        // before the fighter.
                        if (GameCore.hasExtraSprites() && (sprite.type == 2 || sprite.type == 1)) {
                           if (sprite.type == 1 && GameCore.playerOne.active) {
                              GameCore.sprites[GameCore.playerOne.targetIndex2].draw(graphics);
                           }

                           if (sprite.type == 2 && GameCore.playerTwo.active) {
                              GameCore.sprites[GameCore.playerTwo.targetIndex2].draw(graphics);
                           }
                        }

                        sprite.drawState(graphics);
                     } else if (pass == 2 && (sprite.type == 1 || sprite.type == 2 || sprite.type == 3) && !sprite.locked && shadow != null && shadow.animation > 0) {
                        shadow.flipFlags = sprite.flipFlags;
                        GameCore.copyArray(shadow.position, sprite.position);
                        shadow.screenPos = GameCore.toScreen(shadow.position);
                        shadow.animation = sprite.animation + 2;
                        shadow.frameStep = sprite.frameStep;
                        shadow.tickCount = sprite.tickCount;
                        shadow.drawState(graphics);
                     }
                  }
               }
            }
         }
      }

      // Every sprite in the list advances once here, whether or not it was drawn or culled.
      for (Sprite sprite = layers[layerIndex]; sprite != null; sprite = sprite.next) {
         sprite.advanceFrame();
      }
   }

   /**
    * Walks each list, drops every sprite's FrameSet reference and then the heads, and finally the
    * array itself; addToLayer recreates it afterwards.
    */
   public static void clearAll() {
      if (layers != null) {
         for (int layerIndex = 0; layerIndex < 5; layerIndex++) {
            if (layers[layerIndex] != null) {
               while (layers[layerIndex].next != null) {
                  if (layers[layerIndex].frames != null) {
                     layers[layerIndex].frames = null;
                  }

                  layers[layerIndex] = layers[layerIndex].next;
               }

               if (layers[layerIndex].frames != null) {
                  layers[layerIndex].frames = null;
               }

               layers[layerIndex] = null;
            }
         }

         layers = null;
      }
   }

   /**
    * Removes every type 9 sprite from every layer.
    */
   public static void removeDying() {
      if (layers != null) {
         for (int layerIndex = 0; layerIndex < 5; layerIndex++) {
            Sprite sprite = layers[layerIndex];
            while (sprite != null) {
               if (sprite.type == 9) {
                  if (sprite.prev != null) {
                     Sprite previous = sprite.prev;
                     // Resuming from the predecessor's new next, or from the new head, continues
                     // the walk without reading links of the sprite just removed.
                     removeSprite(sprite);
                     sprite = previous.next;
                  } else {
                     removeSprite(sprite);
                     sprite = layers[layerIndex];
                  }
                  continue;
               }

               sprite = sprite.next;
            }
         }
      }
   }

   /**
    * Makes target share the source's frame tables and then uses target, so sprites can share
    * animation data while keeping target's own fields, such as phase, apart.
    */
   public final void bindFrames(FrameSet source, FrameSet target) {
      this.frames = target;
      this.frames.widths = source.widths;
      this.frames.flipped = source.flipped;
      this.frames.offsets = source.offsets;
      this.frames.boxes = source.boxes;
      this.frames.palette = source.palette;
      this.frames.origins = source.origins;
      this.frames.loops = source.loops;
      this.frames.sizes = source.sizes;
      this.frames.frameData = source.frameData;
      this.frames.paletteIndex = source.paletteIndex;
      this.frames.anchors = source.anchors;
      this.frames.frameStarts = source.frameStarts;
   }

   /**
    * Stores whole units as fixed point with 10 fractional bits; x = 3 becomes 3072.
    */
   public final void setPosFixed(int x, int y, int z) {
      this.position[0] = x << 10;
      this.position[1] = y << 10;
      this.position[2] = z << 10;
   }

   public final void setPosFromArray(int[] coords) {
      this.setPosRaw(coords[0], coords[1], coords[2]);
   }

   /**
    * Takes values already in fixed point and stores them unchanged.
    */
   public final void setPosRaw(int x, int y, int z) {
      this.position[0] = x;
      this.position[1] = y;
      this.position[2] = z;
   }
}
