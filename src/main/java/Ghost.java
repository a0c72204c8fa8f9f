/*
 * Runs several kinds of floating boss-style enemies, chosen by `kind`, as tick-driven state
 * machines: updateAi moves and animates the body and launches projectile sprites, and paint draws
 * them. updateAi first throttles itself by Screen.tick. When `moving`, it walks the body to a
 * scripted target; when `attacking`, it dispatches on kind. Kinds 1 to 4 use `phase` 0 for the
 * body's own `state` steps and higher phases to run one projectile set until allFinished reports
 * it spent. Kind 6 coordinates two hands and six flares through `mode` and kind 7 through
 * `subState`. paint follows the same phase and mode choices. takeDamage turns hits into floating
 * numbers and, at zero hp, into souls and experience.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Ghost extends Enemy {
   public static Vector afterBossScript;
   /**
    * Top-level step for kinds 1 to 4. Phase 0 runs the body's own `state` machine, and phases 1 to
    * 3 hand the update to one projectile set until it dies out. paint reads the same value to pick
    * what it draws.
    */
   public byte phase;
   /**
    * Wall-clock milliseconds that kind 1 measures its flame drop against. It is reset each time a
    * flame is dropped, so the next drop comes at least eight seconds later.
    */
   public long stateStartTime;
   /**
    * Static, so all instances share the attack last drawn from attackTable. Kinds 1 and 3 later
    * copy it into `state` so that the attack animation with that number plays.
    */
   public static byte attackType;
   /**
    * Pool of attack codes drawn at random by kinds 1 and 3. While kind 1 has a flame out, it draws
    * only from the entries before the last one.
    */
   public static byte[] attackTable;
   /**
    * Static column offset for launchWaves. Its parity on entry decides whether the next wave set
    * starts at column 0 or column 1.
    */
   private static byte spawnSide;
   /**
    * Kind 6 step: 0 waits, 1 runs a head charge, 2 runs a single hand strike, 3 runs a clap, and 4
    * moves the body and returns it home.
    */
   private byte mode;
   /**
    * Kind 7 step: 0 waits, 2 runs a single hand strike while the body shifts, and 3 runs a clap.
    */
   private byte subState;
   /**
    * Static attack selector shared by kinds 2 and 4. Kind 2 uses it to avoid two flame attacks in
    * a row. Kind 4 uses it to tell state 2 which of three attacks to release.
    */
   private static byte attackChoice;
   /**
    * Teleport destination that kind 3 picks in state 0 and applies at the end of its vanish
    * animation in state 2.
    */
   private int jumpX;
   private int jumpY;
   /**
    * Destination for the scripted walk while `moving`, and the approach point for kind 1 attacks
    * 2, 5 and 6. Kind 6 also uses these as the end point of a mode 4 move.
    */
   public int targetX;
   public int targetY;
   /**
    * Anchor that kinds 6 and 7 measure the hero's position against (±65 and ±122 px horizontally)
    * and step back to after each move.
    */
   public int homeX;
   public int homeY;
   /**
    * Per-update step used by moveLeft, moveRight, moveToTarget and kind 3's walk.
    */
   public int speed;
   /**
    * Set while a scripted walk to targetX/targetY is under way. Reaching the target unlocks input
    * and advances the world's event queue.
    */
   public boolean moving;
   public boolean attacking;
   /**
    * Set once hp reaches zero. While attacking, it stops all AI and leaves only the animation
    * running.
    */
   public boolean dying;
   private boolean reverseFacing;
   public boolean visible;
   /**
    * Entity handed to GameWorld.release when the scripted walk ends.
    */
   public Entity lockedTarget;
   private GameWorld world;
   Sprite flameSprite;
   Sprite headSprite;
   Sprite[] shots;
   Sprite[] waves;
   Sprite[] spikes;
   /**
    * Number of wave or spike volleys launched in the current kind 1 attack. launchWaves and
    * launchSpikes increment it, and the phase handlers compare it to 2 or 3.
    */
   private byte volleyCount;
   /**
    * Completed idle animation loops. Kinds 1 and 3 choose a new action after two loops.
    */
   byte idleLoops;
   /**
    * Sub-choice drawn when an attack starts. Kind 1 gets 1 (waves) or 2 (spikes); kind 3 gets 0
    * (rising shots) or 1 (four waves).
    */
   private byte variant;
   /**
    * True while kind 1's dropped flame sprite is alive. It blocks a new drop and narrows the
    * attack draw.
    */
   private boolean flameActive;
   AnimatedSprite leftHand;
   AnimatedSprite rightHand;
   public AniSprite[] flares;
   /**
    * Kind 6: set when the body reaches the end of an outward move or head charge, so that the next
    * updates bring it back to home.
    */
   private boolean returning;
   /**
    * Update counter. Kinds 6 and 7 use it for the wait between actions, then reuse it to count
    * overlapping frames during a clap.
    */
   private byte waitTicks;
   /**
    * Kind 6 and 7 movement choice: 0 left, 1 right, 2 rise, and for kind 6 also 3 rise before a
    * clap and 4 drop before a clap. Kind 6 sets it to -1 while no direction is chosen.
    */
   private byte direction;
   /**
    * Which screen side kind 3's shot row starts from; true when the hero is in the right half of
    * the view.
    */
   public static boolean spawnFromLeft;

   /**
    * Builds the enemy at the given world position, inactive for AI until `attacking` is set. Kinds
    * 6 and 7 also get two hands placed 110 px either side and 65 px below the body. Kind 6 gets
    * six flares and kind 7 two, with different sprite types; other kinds leave these fields null
    * here.
    */
   public Ghost(GameWorld world, int kind, int index, int posX, int posY) {
      this.speed = 4;
      this.kind = kind;
      active = true;
      moving = false;
      attacking = false;
      this.world = world;
      this.posX = posX;
      this.posY = posY;
      if (this.kind == 6) {
         leftHand = new AnimatedSprite(this, (byte) 0, (byte) 10, this.posX - 110, this.posY + 65, false);
         rightHand = new AnimatedSprite(this, (byte) 1, (byte) 10, this.posX + 110, this.posY + 65, true);
         flares = new AniSprite[6];
         for (byte i = 0; i < flares.length; i++) {
            flares[i] = new AniSprite((byte) 1, (byte) 1, attackPower);
         }
      } else if (this.kind == 7) {
         leftHand = new AnimatedSprite(this, (byte) 0, (byte) 10, this.posX - 110, this.posY + 65, false);
         rightHand = new AnimatedSprite(this, (byte) 1, (byte) 10, this.posX + 110, this.posY + 65, true);
         flares = new AniSprite[2];
         for (byte i = 0; i < flares.length; i++) {
            flares[i] = new AniSprite((byte) 2, (byte) 1, attackPower);
         }
      }
   }

   /**
    * Installs the animation set. The body box is derived only the first time; afterwards
    * getBodyBox recomputes it from the current state, frame and facing on every call.
    */
   public final void setAnimation(AniData data) {
      animation = data;
      if (bodyBox == null) {
         bodyBox = AniData.getBoxRect(animation, state, frame, facingLeft);
         bodyBox.setPosition(posX + bodyBox.x, posY + bodyBox.y);
      }
   }

   /**
    * Applies a hit. For kind 90 the damage is turned back on the hero, who takes it and flinches,
    * and the enemy loses nothing. Otherwise hp drops and a floating number appears above the
    * struck part: the left hand, the right hand, or the body when neither hand flag is set. Crits
    * use number style 1 and sit 25 px higher.
    */
   public final void takeDamage(Fighter hero, int damage, boolean crit, boolean leftHandHit, boolean rightHandHit) {
      if (kind == 90) {
         hero.takeDamage(damage);
         hero.flinch(0);
         return;
      }
      hp -= damage;
      int msgX = 0;
      int msgY = 0;
      if (leftHandHit) {
         if (leftHand != null) {
            msgX = leftHand.getBounds().x + leftHand.getBounds().width / 2;
            msgY = leftHand.getBounds().y;
         }
      } else {
         if (rightHandHit) {
            if (rightHand != null) {
               msgX = rightHand.getBounds().x + rightHand.getBounds().width / 2;
               msgY = rightHand.getBounds().y;
            }
         } else {
            msgX = getBounds().x + getBounds().width / 2;
            msgY = getBounds().y;
         }
      }
      if (crit) {
         GameWorld.floatingNumbers.addElement(new FloatingNumber((byte) 1, msgX, msgY - 25, damage));
      } else {
         GameWorld.floatingNumbers.addElement(new FloatingNumber((byte) 0, msgX, msgY, damage));
      }
      // On death, hp is clamped to zero and the hero absorbs soulCount souls of drop type 2.
      // Matching soul effects start near the body centre with random jitter, and each is delayed 5
      // frames more than the previous one (with 3 souls: 0, 5, 10). The hero then gains expValue.
      if (hp <= 0) {
         hp = 0;
         dying = true;
         Effect soul;
         dropType = 2;
         hero.absorbSouls(dropType, soulCount);
         for (int i = 0; i < soulCount; i++) {
            soul = EffectFactory.getInstance().createEffect(2, dropType);
            soul.play(bodyBox.getCenterX() + GraphicsUtil.randomBelow(10), bodyBox.getCenterY() + GraphicsUtil.randomBelow(30) + 15, false, false);
            soul.setDelay(i * 5);
         }
         hero.gainExp(expValue);
      } else {
         return;
      }
   }

   /**
    * Returns the body hit box in world coordinates for the current animation state, frame and
    * facing. It is rebuilt on every call, so the result follows the frame shown at that moment.
    */
   public final Bounds getBodyBox() {
      if (bodyBox == null) {
         bodyBox = new Bounds(0, 0, 0, 0);
      }
      bodyBox = AniData.getBoxRect(animation, state, frame, facingLeft);
      bodyBox.setPosition(posX + bodyBox.x, posY + bodyBox.y);
      return bodyBox;
   }

   /**
    * Per-tick AI entry. Nothing runs while inactive. When the world reports ready, the rest runs
    * only every 6th tick (for example ticks 12 and 18 run and 13 to 17 skip); otherwise it runs
    * every tick.
    */
   public final void updateAi() {
      if (!active) {
         return;
      }
      if (GameWorld.instance.ready) {
         updateInterval = 6;
      } else {
         updateInterval = 1;
      }
      if (Screen.tick % updateInterval != 0) {
      } else {
         // Scripted walk. Each axis closes in on its own, stepping Fighter.moveSpeed while more
         // than 15 px away, 2 px within 15 and 1 px within 5. At 4 px off, for example, the axis
         // needs four 1 px steps.
         if (moving) {
            int dx;
            int dy;
            if (targetX != posX) {
               dx = Math.abs(targetX - posX) > 15 ? Fighter.moveSpeed : (Math.abs(targetX - posX) > 5 ? 2 : 1);
               if (targetX - posX > 0) {
                  posX += dx;
               } else {
                  posX -= dx;
               }
            }
            if (targetY != posY) {
               dy = Math.abs(targetY - posY) > 15 ? Fighter.moveSpeed : (Math.abs(targetY - posY) > 5 ? 2 : 1);
               if (targetY - posY > 0) {
                  posY += dy;
               } else {
                  posY -= dy;
               }
            }
            // The scripted walk finishes only on an exact match on both axes. Input is then
            // unlocked, the locked target is released, and the next world event starts, so each
            // event waits for the walk to end.
            if (moving && targetX == posX && targetY == posY) {
               moving = false;
               Screen.inputLocked = false;
               GameWorld.instance.release(lockedTarget);
               GameWorld.instance.advanceEvents();
            }
         }
         // Attack logic runs only when `attacking` is set; otherwise the else branch just loops
         // the animation every second tick.
         if (attacking) {
            if (dying) {
               tickAnimation(1);
               return;
            }
            switch (kind) {
               case 1:
                  // Kind 1, phase 0. State 0 idles and faces the hero. State 1 approaches. State 2
                  // winds up a dash, state 3 dashes off screen and state 4 recovers. State 5 is
                  // the close attack, and state 6 casts waves or spikes.
                  if (phase == 0) {
                     switch (state) {
                        case 0:
                           faceHero(0);
                           // The idle animation advances every second tick. After the second full
                           // loop, the ghost moves to state 1 and picks an attack.
                           if (Screen.tick % 2 == 0) {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 idleLoops++;
                                 if (idleLoops >= 2) {
                                    idleLoops = 0;
                                    state = 1;
                                    // When the hero is attacking or in action 0, 2 or 3, an attack
                                    // is drawn from the table (without its last entry while a
                                    // flame is out). Otherwise the ghost falls back to attack 5
                                    // and closes in beside the hero.
                                    if (GameWorld.hero.isAttackAnim() || GameWorld.hero.action == 0 || GameWorld.hero.action == 3 || GameWorld.hero.action == 2) {
                                       attackType = attackTable[GraphicsUtil.randomBelow(attackTable.length)];
                                       if (flameActive) {
                                          attackType = attackTable[GraphicsUtil.randomBelow(attackTable.length - 1)];
                                       } else {
                                          attackType = attackTable[GraphicsUtil.randomBelow(attackTable.length)];
                                       }
                                       switch (attackType) {
                                          case 2: {
                                             // Attack 2 aims 130 px past the hero on the ghost's
                                             // own side (right of the hero's box when the ghost is
                                             // to the right, left of it when to the left). When
                                             // they overlap, the target is 30 px beyond the hero
                                             // in the direction given by facingLeft, at the hero's
                                             // height.
                                             byte side = playerSide();
                                             if (side == 0) {
                                                targetX = GameWorld.hero.getBodyRect().x + GameWorld.hero.getBodyRect().width + 130;
                                                targetY = GameWorld.hero.posY;
                                             } else if (side == 1) {
                                                targetX = GameWorld.hero.getBodyRect().x - 130;
                                                targetY = GameWorld.hero.posY;
                                             } else if (side == 2) {
                                                if (facingLeft) {
                                                   targetX = GameWorld.hero.getBodyRect().x + GameWorld.hero.getBodyRect().width + 30;
                                                   targetY = GameWorld.hero.posY;
                                                } else {
                                                   targetX = GameWorld.hero.getBodyRect().x - 30;
                                                   targetY = GameWorld.hero.posY;
                                                }
                                             }
                                             break;
                                          }
                                          case 5:
                                             aimBesideHero();
                                             break;
                                          case 6:
                                             // Attack 6 resets the volley count and picks waves
                                             // (1) or spikes (2). It moves to mid-screen
                                             // horizontally, one body height plus a quarter of the
                                             // screen below the camera top.
                                             volleyCount = 0;
                                             variant = (byte) (GraphicsUtil.randomBelow(2) + 1);
                                             targetX = GameWorld.cameraX + Screen.width / 2;
                                             targetY = GameWorld.cameraY + getBodyBox().height + Screen.height / 4;
                                             break;
                                       }
                                    } else {
                                       attackType = 5;
                                       aimBesideHero();
                                    }
                                 }
                              }
                           }
                           break;

                        case 1:
                           tickAnimation(1);
                           switch (attackType) {
                              // Attack 1 walks toward the hero until the gap between the boxes is
                              // strictly between 25 and 50 px, then returns to idle.
                              case 1: {
                                 byte side = playerSide();
                                 if (side == 0) {
                                    moveLeft();
                                 } else if (side == 1) {
                                    moveRight();
                                 }
                                 int gap = gapToPlayer();
                                 if (gap > 25 && gap < 50) {
                                    state = 0;
                                    frame = 0;
                                 }
                                 tickAnimation(1);
                                 break;
                              }
                              case 2:
                              case 5:
                                 // moveToTarget lands exactly on the target, so the equality test
                                 // is reached. The ghost then plays the state whose number equals
                                 // the attack code, turned toward the hero.
                                 moveToTarget();
                                 if (posX == targetX && posY == targetY) {
                                    state = attackType;
                                    frame = 0;
                                    faceHero(0);
                                 }
                                 break;

                              case 6:
                                 moveToTarget();
                                 if (posX == targetX && posY == targetY) {
                                    state = attackType;
                                    frame = 0;
                                 }
                                 break;
                           }
                           break;

                        case 2:
                           // One wind-up pass, then the dash state.
                           if (frame < AniData.getFrameCount(animation, state) - 1) {
                              frame++;
                           } else {
                              frame = 0;
                              state = 3;
                           }
                           break;

                        case 3:
                           tickAnimation(1);
                           // Dashes 30 px per update in the direction set by facingLeft until 40
                           // px past the camera's screen edge on that side, then flips facing and
                           // plays the recovery state.
                           if (facingLeft) {
                              posX += 30;
                              if (posX > GameWorld.cameraX + Screen.width + 40) {
                                 facingLeft = !facingLeft;
                                 state = 4;
                                 frame = 0;
                              }
                           } else {
                              posX -= 30;
                              if (posX < GameWorld.cameraX - 40) {
                                 facingLeft = !facingLeft;
                                 state = 4;
                                 frame = 0;
                              }
                           }
                           break;

                        case 4:
                           if (frame < AniData.getFrameCount(animation, state) - 1) {
                              frame++;
                           } else {
                              frame = 0;
                              state = 0;
                           }
                           break;

                        case 5:
                           // The close attack repeats while the hero is at the same height and 25
                           // to 50 px away (inclusive). Otherwise the ghost returns to idle after
                           // the current pass.
                           if (frame < AniData.getFrameCount(animation, state) - 1) {
                              frame++;
                           } else {
                              frame = 0;
                              int gap = gapToPlayer();
                              if (!(posY == GameWorld.hero.posY && gap >= 25 && gap <= 50)) {
                                 state = 0;
                              }
                           }
                           break;

                        case 6:
                           // The shift of 5 nudges the body 5 px when it turns. Each completed
                           // cast pass starts a volley, which moves the ghost into phase 1 (waves)
                           // or phase 2 (spikes).
                           faceHero(5);
                           if (frame < AniData.getFrameCount(animation, state) - 1) {
                              frame++;
                           } else {
                              frame = 0;
                              if (variant == 1) {
                                 launchWaves();
                              } else {
                                 launchSpikes();
                              }
                           }
                           break;
                     }
                     // after eight seconds without it, drop a flame on the hero
                     if ((System.currentTimeMillis() - stateStartTime) / 1000L >= 8L && !flameActive) {
                        if (flameSprite == null) {
                           flameSprite = new Sprite((byte) 3, (byte) 40, GameWorld.hero.posX + GameWorld.hero.getBodyRect().width / 2, GameWorld.cameraY + 20, 0, this);
                        } else {
                           flameSprite.alive = true;
                           flameSprite.moveTo(GameWorld.hero.posX + GameWorld.hero.getBodyRect().width / 2, GameWorld.cameraY + 20);
                           flameSprite.setSequence(0);
                        }
                        flameSprite.setTimer(20);
                        flameActive = true;
                        stateStartTime = System.currentTimeMillis();
                     }
                  } else if (phase == 1) {
                     // Wave phase. When every wave sprite has died, another volley starts until
                     // volleyCount reaches 2, so with the first volley launched from state 6, one
                     // wave attack is two volleys. The ghost then returns to idle.
                     updateWaves();
                     if (allFinished(waves)) {
                        if (volleyCount < 2) {
                           launchWaves();
                        } else {
                           volleyCount = 0;
                           state = 0;
                           phase = 0;
                        }
                     }
                     tickAnimation(2);
                  } else if (phase == 2) {
                     // Spike phase, the same as the wave phase but with a limit of 3 volleys per
                     // attack.
                     for (int i = 0; i < spikes.length; i++) {
                        spikes[i].update();
                     }
                     if (allFinished(spikes)) {
                        if (volleyCount < 3) {
                           launchSpikes();
                        } else {
                           volleyCount = 0;
                           state = 0;
                           phase = 0;
                        }
                     }
                     tickAnimation(2);
                  }
                  // The flame is updated whatever the phase. Once its sprite dies, flameActive
                  // clears so the eight-second timer can drop another.
                  if (flameActive) {
                     flameSprite.update();
                     if (!flameSprite.alive) {
                        flameActive = false;
                     } else {
                        return;
                     }
                  }
                  break;

               case 2:
                  // Kind 2, phase 0. State 0 idles and decides. State 2 plays a contact animation.
                  // States 3, 4 and 5 wind up, dash and recover. Phase 1 runs a flame.
                  if (phase == 0) {
                     switch (state) {
                        case 0:
                           faceHero(0);
                           if (frame < AniData.getFrameCount(animation, state) - 1) {
                              frame++;
                           } else {
                              frame = 0;
                              // At the end of each idle loop: touching the hero starts the contact
                              // animation. If the hero stands above the body's top edge and the
                              // previous volley has ended, the screen shakes and five shots rise
                              // from y 230 at the hero's x. Otherwise a dash or flame attack is
                              // chosen.
                              if (GraphicsUtil.rectsOverlap(getBounds(), GameWorld.hero.getBodyRect())) {
                                 state = 2;
                              } else if (GameWorld.hero.posY < getBounds().y && allFinished(shots)) {
                                 Fighter.requestShake(1, 27);
                                 if (shots == null) {
                                    shots = new Sprite[5];
                                 }
                                 for (int i = 0; i < shots.length; i++) {
                                    // The last of the five shots uses different sprite parameters
                                    // from the other four. All shots are reused after their first
                                    // creation, and each is given a timer of 26.
                                    if (i == shots.length - 1) {
                                       if (shots[i] == null) {
                                          shots[i] = new Sprite((byte) 16, (byte) 51, GameWorld.hero.posX, 230, 0, this);
                                       } else {
                                          shots[i].alive = true;
                                          shots[i].setSequence(0);
                                          shots[i].moveTo(GameWorld.hero.posX, 230);
                                       }
                                    } else {
                                       if (shots[i] == null) {
                                          shots[i] = new Sprite((byte) 1, (byte) 52, GameWorld.hero.posX, 230, 0, this);
                                       } else {
                                          shots[i].alive = true;
                                          shots[i].setSequence(0);
                                          shots[i].moveTo(GameWorld.hero.posX, 230);
                                       }
                                    }
                                    shots[i].setTimer(26);
                                 }
                              } else {
                                 // Choice 1 (flame) is forced back to 0 on the next pick, so two
                                 // flames never follow each other. When the hero is above the
                                 // body, the pick is also forced to 0 (dash).
                                 if (attackChoice == 1) {
                                    attackChoice = 0;
                                 } else {
                                    attackChoice = (byte) GraphicsUtil.randomBelow(2);
                                    if (GameWorld.hero.posY < getBounds().y) {
                                       attackChoice = 0;
                                    }
                                 }
                                 if (attackChoice == 0) {
                                    state = 3;
                                 } else if (attackChoice == 1) {
                                    phase = 1;
                                    // The flame appears 150 px from the body, to the right when
                                    // facingLeft is set and to the left otherwise, and faces
                                    // opposite to the body. Its sprite is reused across attacks.
                                    if (flameSprite == null) {
                                       flameSprite = new Sprite((byte) 6, (byte) 50, posX + (facingLeft ? 150 : -150), posY, 0, this);
                                    } else {
                                       flameSprite.alive = true;
                                       flameSprite.moveTo(posX + (facingLeft ? 150 : -150), posY);
                                    }
                                    flameSprite.facingLeft = !facingLeft;
                                 }
                              }
                           }
                           break;

                        case 1:
                        default:
                           break;

                        case 2:
                           // The contact animation advances every third tick and returns to idle
                           // after one pass.
                           if (Screen.tick % 3 == 0) {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 state = 0;
                              }
                           }
                           break;

                        case 3:
                           if (Screen.tick % 2 == 0) {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 state = 4;
                              }
                           }
                           break;

                        case 4:
                           tickAnimation(1);
                           // Dash at 40 px per update, clamped at the map's right edge or at the
                           // locked camera's left x, where the recovery state starts.
                           if (facingLeft) {
                              posX += 40;
                              if (posX > GameWorld.map.mapWidth) {
                                 posX = GameWorld.map.mapWidth;
                                 state = 5;
                              }
                           } else {
                              posX -= 40;
                              if (posX < GameWorld.instance.lockedCameraX) {
                                 posX = GameWorld.instance.lockedCameraX;
                                 state = 5;
                              }
                           }
                           break;

                        case 5:
                           faceHero(0);
                           if (frame < AniData.getFrameCount(animation, state) - 1) {
                              frame++;
                           } else {
                              frame = 0;
                              state = 0;
                           }
                           break;
                     }

                  } else if (phase == 1) {
                     // The flame phase lasts until the flame sprite is no longer alive; then the
                     // ghost returns to idle.
                     flameSprite.update();
                     if (!flameSprite.alive) {
                        state = 0;
                        phase = 0;
                     }
                     tickAnimation(2);
                  }
                  // Shots are updated in every kind 2 update, whatever the phase, so a volley
                  // fired from the idle state keeps flying during dashes and flames.
                  updateShots();
                  break;

               case 3:
                  // Kind 3, phase 0. State 0 idles. State 1 walks toward the hero. States 2 and 3
                  // vanish and reappear at jumpX/jumpY. States 4 and 5 are the two attacks.
                  if (phase == 0) {
                     switch (state) {
                        case 0:
                           if (Screen.tick % 2 != 0) {
                           } else {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 idleLoops++;
                                 if (idleLoops >= 2) {
                                    idleLoops = 0;
                                    // After two idle loops, a hero who is not attacking and not in
                                    // action 0, 2 or 3 is approached on foot. Otherwise the ghost
                                    // vanishes to reappear for an attack drawn from the table.
                                    if (GameWorld.hero.action != 0 && GameWorld.hero.action != 3 && GameWorld.hero.action != 2 && !GameWorld.hero.isAttackAnim()) {
                                       state = 1;
                                    } else {
                                       state = 2;
                                       attackType = attackTable[GraphicsUtil.randomBelow(attackTable.length)];
                                       switch (attackType) {
                                          case 4:
                                             // Attack 4 teleports behind the hero: past the hero's
                                             // weapon reach plus 25 px when the hero faces left,
                                             // or 25 px left of the hero otherwise. reverseFacing
                                             // makes the ghost face back toward the hero when it
                                             // reappears.
                                             if (GameWorld.hero.isFacingLeft()) {
                                                jumpX = GameWorld.hero.posX + GameWorld.hero.getWeaponRect().width + 25;
                                                jumpY = GameWorld.hero.posY;
                                                reverseFacing = false;
                                             } else {
                                                jumpX = GameWorld.hero.posX - 25;
                                                jumpY = GameWorld.hero.posY;
                                                reverseFacing = true;
                                             }
                                             break;

                                          case 5:
                                             // Attack 5 picks its variant and jumps above the
                                             // hero, centred on the weapon box and 50 px above the
                                             // body's top. If that is closer to the camera top
                                             // than one hero body height, jumpY is pushed down to
                                             // that limit.
                                             variant = (byte) GraphicsUtil.randomBelow(2);
                                             jumpX = GameWorld.hero.posX + GameWorld.hero.getWeaponRect().width / 2;
                                             jumpY = GameWorld.hero.getBodyRect().y - 50;
                                             if (jumpY < GameWorld.cameraY + GameWorld.hero.getBodyRect().height) {
                                                jumpY = GameWorld.cameraY + GameWorld.hero.getBodyRect().height;
                                             } else {
                                                return;
                                             }
                                             break;
                                       }
                                    }
                                 }
                              }
                           }
                           break;

                        case 1: {
                           byte side = playerSide();
                           // When the hero has crossed to the other side, the ghost turns and
                           // shifts 20 px. It then advances `speed` px on even ticks until the box
                           // gap drops below 50 and it goes back to idle.
                           if (side == 0) {
                              if (facingLeft && posX > GameWorld.hero.posX + GameWorld.hero.getBodyRect().width) {
                                 facingLeft = false;
                                 posX += 20;
                              }
                           } else if (side == 1) {
                              if (!facingLeft && posX < GameWorld.hero.posX) {
                                 facingLeft = true;
                                 posX -= 20;
                              }
                           }
                           if (facingLeft) {
                              if (Screen.tick % 2 == 0) {
                                 posX += speed;
                              }
                           } else {
                              if (Screen.tick % 2 == 0) {
                                 posX -= speed;
                              }
                           }
                           int gap = gapToPlayer();
                           if (gap < 50) {
                              frame = 0;
                              state = 0;
                           }
                           tickAnimation(2);
                           break;
                        }

                        case 2:
                           if (Screen.tick % 2 != 0) {
                           } else {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 // The move to jumpX/jumpY happens only once the vanish animation
                                 // has finished, so the ghost seems to reappear elsewhere.
                                 state = 3;
                                 frame = 0;
                                 posX = jumpX;
                                 posY = jumpY;
                              }
                           }
                           break;

                        case 3:
                           // The ghost reappears facing the way chosen at the jump, then plays the
                           // state numbered by attackType.
                           facingLeft = reverseFacing;
                           if (Screen.tick % 2 != 0) {
                           } else {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 state = attackType;
                              }
                           }
                           break;

                        case 4: {
                           if (Screen.tick % 2 == 0) {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 state = 0;
                              }
                           }
                           // During attack 4, the ghost turns with a 20 px shift when the hero's
                           // box reaches more than 5 px past the body centre on the side the hero
                           // faces, so the attack keeps facing the hero.
                           int bodyCenterX = getBodyBox().x + getBodyBox().width / 2;
                           if (GameWorld.hero.isFacingLeft()) {
                              if (bodyCenterX - GameWorld.hero.getBoxSpan()[1] > 5) {
                                 if (facingLeft) {
                                    facingLeft = false;
                                    posX += 20;
                                 }
                              }
                           } else {
                              if (GameWorld.hero.getBoxSpan()[0] - bodyCenterX > 5) {
                                 if (!facingLeft) {
                                    facingLeft = true;
                                    posX -= 20;
                                 }
                              }
                           }
                           break;
                        }

                        case 5:
                           if (Screen.tick % 2 == 0) {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 // Variant 0 lays a row of width/50+2 rising shots 50 px apart
                                 // along the screen bottom. The row starts from the screen side
                                 // farther from the hero and is staggered by 13 ticks per shot. On
                                 // a 240 px screen that gives 6 shots with timers 0, 13, …, 65.
                                 // The array is sized on first use.
                                 if (variant == 0) {
                                    int count = Screen.width / 50 + 2;
                                    if (shots == null) {
                                       shots = new Sprite[count];
                                    }
                                    if (GameWorld.hero.posX - GameWorld.cameraX < Screen.width / 2) {
                                       spawnFromLeft = false;
                                    } else {
                                       spawnFromLeft = true;
                                    }
                                    for (int i = 0; i < shots.length; i++) {
                                       if (shots[i] == null) {
                                          if (spawnFromLeft) {
                                             shots[i] = new Sprite((byte) 5, (byte) 21, GameWorld.cameraX + i * 50, GameWorld.cameraY + Screen.height, 0, this);
                                          } else {
                                             shots[i] = new Sprite((byte) 5, (byte) 21, GameWorld.cameraX + Screen.width - i * 50, GameWorld.cameraY + Screen.height, 0, this);
                                          }
                                       } else {
                                          shots[i].alive = true;
                                          if (spawnFromLeft) {
                                             shots[i].moveTo(GameWorld.cameraX + i * 50, GameWorld.cameraY + Screen.height);
                                          } else {
                                             shots[i].moveTo(GameWorld.cameraX + Screen.width - i * 50, GameWorld.cameraY + Screen.height);
                                          }
                                       }
                                       shots[i].setTimer(i * 13);
                                    }
                                    phase = 1;
                                 } else {
                                    // Variant 1 centres four waves spaced by the hero's body width
                                    // plus 50 px. For a 240 px screen and a 20 px body, startX is
                                    // (240 - (80 + 150)) / 2 = 5, so the waves sit at 5, 75, 145
                                    // and 215 px from the camera's left edge.
                                    int startX = (Screen.width - ((GameWorld.hero.getBodyRect().width << 2) + 150)) / 2;
                                    if (waves == null) {
                                       waves = new Sprite[4];
                                    }
                                    for (int i = 0; i < waves.length; i++) {
                                       if (waves[i] == null) {
                                          waves[i] = new Sprite((byte) 5, (byte) 22, GameWorld.cameraX + startX + i * (50 + GameWorld.hero.getBodyRect().width), GameWorld.cameraY + Screen.height, 0, this);
                                       } else {
                                          waves[i].alive = true;
                                          waves[i].moveTo(GameWorld.cameraX + startX + i * (50 + GameWorld.hero.getBodyRect().width), GameWorld.cameraY + Screen.height);
                                       }
                                    }
                                    phase = 2;
                                 }
                                 // The body returns to idle right away, while phase 1 or 2 keeps
                                 // the projectiles running after a shake.
                                 state = 0;
                                 frame = 0;
                                 Fighter.requestShake(2, 10);
                              }
                           }
                           break;

                        default:
                           tickAnimation(2);
                           break;
                     }

                  } else if (phase == 1) {
                     // Phases 1 and 2 last until every shot or wave is dead, then the ghost
                     // returns to idle.
                     updateShots();
                     if (allFinished(shots)) {
                        phase = 0;
                        state = 0;
                     }
                     tickAnimation(2);
                  } else if (phase == 2) {
                     updateWaves();
                     if (allFinished(waves)) {
                        phase = 0;
                        state = 0;
                     }
                     tickAnimation(2);
                  }
                  break;
               case 4:
                  // Kind 4, phase 0. State 1 idles and decides, state 2 releases the chosen
                  // attack, and state 3 rains shots. It has no case for state 0, so the idle loop
                  // is state 1.
                  if (phase == 0) {
                     switch (state) {
                        case 1:
                           if (Screen.tick % 2 == 0) {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 // When the hero is within 190 px of the map's right edge, a coin
                                 // flip picks either a wave or head attack (attackChoice 1 or 2)
                                 // or a rain of five shots. The shots start at random points in a
                                 // 140 px band from 170 px inside that edge, 20 to 99 px above the
                                 // body. Elsewhere, the flame attack (choice 0) is chosen.
                                 if (GameWorld.hero.posX > GameWorld.map.mapWidth - 190) {
                                    if (GraphicsUtil.randomBelow(2) == 0) {
                                       state = 2;
                                       attackChoice = (byte) (GraphicsUtil.randomBelow(2) + 1);
                                    } else {
                                       if (shots == null) {
                                          shots = new Sprite[5];
                                       }
                                       for (int i = 0; i < shots.length; i++) {
                                          if (shots[i] == null) {
                                             shots[i] = new Sprite((byte) 4, (byte) 30, GameWorld.map.mapWidth - 170 + GraphicsUtil.randomBelow(140), posY - 20 - GraphicsUtil.randomBelow(80), 2, this);
                                          } else {
                                             shots[i].alive = true;
                                             shots[i].setSequence(2);
                                             shots[i].moveTo(GameWorld.map.mapWidth - 170 + GraphicsUtil.randomBelow(140), posY - 20 - GraphicsUtil.randomBelow(80));
                                          }
                                       }
                                       state = 3;
                                    }
                                 } else {
                                    state = 2;
                                    attackChoice = 0;
                                 }
                              }
                           }
                           break;

                        case 2:
                           // The release animation advances only every fourth tick; the attack
                           // fires at the end of one pass.
                           if (Screen.tick % 4 != 0) {
                           } else {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                                 if (attackChoice == 0) {
                                    if (flameSprite == null) {
                                       // The flame rises 100 px below the body at the hero's x,
                                       // offset half a body width toward the side the hero faces.
                                       flameSprite = new Sprite((byte) 4, (byte) 31, GameWorld.hero.posX + (GameWorld.hero.isFacingLeft() ? (-GameWorld.hero.getBodyRect().width / 2) : (GameWorld.hero.getBodyRect().width / 2)), posY + 100, 0, this);
                                    } else {
                                       flameSprite.alive = true;
                                       flameSprite.setSequence(0);
                                       flameSprite.moveTo(GameWorld.hero.posX + (GameWorld.hero.isFacingLeft() ? (-GameWorld.hero.getBodyRect().width / 2) : (GameWorld.hero.getBodyRect().width / 2)), posY + 100);
                                    }
                                    phase = 1;
                                    state = 1;
                                 } else if (attackChoice == 1) {
                                    // Waves are laid from 60 px inside the map's right edge, one
                                    // every 32 px going left: for a 240 px screen, 9 waves at
                                    // mapWidth-60, -92, -124 and so on. Each timer is twice the
                                    // sheet's frame count plus its index, so they start one tick
                                    // apart.
                                    int count = Screen.width / 32 + 2;
                                    if (waves == null) {
                                       waves = new Sprite[count];
                                    }
                                    for (int i = 0; i < waves.length; i++) {
                                       if (waves[i] == null) {
                                          waves[i] = new Sprite((byte) 4, (byte) 32, GameWorld.map.mapWidth - 60 - (i << 5), posY + 100, 1, this);
                                       } else {
                                          waves[i].alive = true;
                                          waves[i].setSequence(1);
                                          waves[i].moveTo(GameWorld.map.mapWidth - 60 - (i << 5), posY + 100);
                                       }
                                       waves[i].setTimer(i + (AniData.getFrameCount(Sprite.sheets[4], 1) << 1));
                                    }
                                    phase = 2;
                                    state = 1;
                                 } else if (attackChoice == 2) {
                                    if (headSprite == null) {
                                       // The head sprite starts 65 px below the body, facing left,
                                       // and runs until it is no longer alive.
                                       headSprite = new Sprite((byte) 17, (byte) 33, posX, posY + 65, 0, this);
                                    } else {
                                       headSprite.alive = true;
                                       headSprite.moveTo(posX, posY + 65);
                                    }
                                    headSprite.facingLeft = true;
                                    phase = 3;
                                    state = 1;
                                 }
                              }
                           }
                           break;

                        case 3:
                           if (Screen.tick % 2 != 0) {
                           } else {
                              if (frame < AniData.getFrameCount(animation, state) - 1) {
                                 frame++;
                              } else {
                                 frame = 0;
                              }
                           }
                           // The rain state loops its animation until every shot has died, then
                           // returns to idle.
                           updateShots();
                           if (allFinished(shots)) {
                              state = 1;
                           }
                           break;

                        default:
                           break;
                     }

                  } else if (phase == 1) {
                     flameSprite.update();
                     if (!flameSprite.alive) {
                        phase = 0;
                        state = 1;
                     }
                     tickAnimation(2);
                  } else if (phase == 2) {
                     updateWaves();
                     if (allFinished(waves)) {
                        phase = 0;
                        state = 1;
                     }
                     tickAnimation(2);
                  } else if (phase == 3) {
                     headSprite.update();
                     if (!headSprite.alive) {
                        phase = 0;
                        state = 1;
                     }
                     tickAnimation(2);
                  }
                  break;

               case 6:
                  updateGhostMaster();
                  break;
               case 7:
                  // Kind 7: the body animates, the hands and flares update each tick, and subState
                  // chooses what runs next.
                  if (subState != 1) {
                     tickAnimation(1);
                  }

                  if (leftHand != null) {
                     leftHand.updateHand();
                  }
                  if (rightHand != null) {
                     rightHand.updateHand();
                  }
                  for (byte i = 0; i < flares.length; i++) {
                     flares[i].update();
                  }
                  switch (subState) {
                     case 0:
                        // Waits 39 updates. If the hero is then not attacking and not in action 0
                        // or 1, the counter is set back to 35, so the check repeats every 4
                        // updates until the hero acts.
                        waitTicks++;
                        if (waitTicks >= 39) {
                           if (GameWorld.hero.action != 0 && GameWorld.hero.action != 1 && !GameWorld.hero.isAttackAnim()) {
                              waitTicks = 35;
                           } else {
                              waitTicks = 0;
                              subState = 2;
                              // A hero more than 65 px from home gets a single-hand strike (2).
                              // Nearer, the strike and a clap (3) are equally likely. When no
                              // flare is active, every flare is launched after 13 frames: even
                              // indices 50 px left of the body, odd ones 50 px right.
                              if (GameWorld.hero.posX < homeX - 65 || GameWorld.hero.posX > homeX + 65) {
                              } else {
                                 subState = (byte) (GraphicsUtil.randomBelow(2) + 2);
                              }
                              if (allFlaresIdle()) {
                                 for (byte i = 0; i < flares.length; i++) {
                                    flares[i].activate(true);
                                    if (i % 2 == 0) {
                                       flares[i].waitFrames = 13;
                                       flares[i].setPosition(posX - 50, posY + 10);
                                    } else {
                                       flares[i].waitFrames = 13;
                                       flares[i].setPosition(posX + 50, posY + 10);
                                    }
                                 }
                              }
                              switch (subState) {
                                 case 0:
                                 case 1:
                                 default:
                                    break;
                                 case 2:
                                    // Direction for the strike: a hero more than 122 px out pulls
                                    // the body toward that side. A hero nearer home pushes it to
                                    // the opposite side. A hero more than 100 px above home makes
                                    // the body rise instead. The hand on the hero's side is aimed
                                    // 190 px above the hero's body top.
                                    if (GameWorld.hero.posX < homeX - 122) {
                                       direction = 0;
                                    } else if (GameWorld.hero.posX > homeX + 122) {
                                       direction = 1;
                                    } else if (GameWorld.hero.posX > homeX && GameWorld.hero.posX < homeX + 122) {
                                       direction = 0;
                                    } else if (GameWorld.hero.posX > homeX - 122 && GameWorld.hero.posX < homeX) {
                                       direction = 1;
                                    }

                                    if (GameWorld.hero.posY < homeY - 100) {
                                       direction = 2;
                                    }

                                    if (GameWorld.hero.posX < homeX) {
                                       leftHand.setTargetFull(GameWorld.hero.posX, GameWorld.hero.getBodyRect().y - 190, GameWorld.hero.posY);
                                    } else {
                                       rightHand.setTargetFull(GameWorld.hero.posX, GameWorld.hero.getBodyRect().y - 190, GameWorld.hero.posY);

                                    }
                                    break;
                                 case 3:
                                    leftHand.launch(true, GameWorld.hero.posY);
                                    rightHand.launch(false, GameWorld.hero.posY);
                                    break;
                              }
                           }
                        }
                        break;

                     case 1:
                        break;

                     case 2:
                        // While neither hand has finished, the body moves to 65 px left or right
                        // of home, or 80 px above it. It steps 25 px when more than 40 away, 10 px
                        // when more than 20 away, and 6 px otherwise, clamped on arrival. From 65
                        // px away the steps are 25, 10, 10, 6, 6, 6, 2.
                        if (!leftHand.done && !rightHand.done) {
                           switch (direction) {
                              case 0:
                                 if (posX != homeX - 65) {
                                    int dx = Math.abs(homeX - 65 - posX) > 40 ? 25 : (Math.abs(homeX - 65 - posX) > 20 ? 10 : 6);
                                    if (homeX - 65 - posX > 0) {
                                       posX += dx;
                                       if (posX >= homeX - 65) {
                                          posX = homeX - 65;
                                       }
                                    } else {
                                       posX -= dx;
                                       if (posX <= homeX - 65) {
                                          posX = homeX - 65;
                                       }
                                    }
                                 }
                                 break;
                              case 1:
                                 if (posX != homeX + 65) {
                                    int dx = Math.abs(homeX + 65 - posX) > 40 ? 25 : (Math.abs(homeX + 65 - posX) > 20 ? 10 : 6);
                                    if (homeX + 65 - posX > 0) {
                                       posX += dx;
                                       if (posX >= homeX + 65) {
                                          posX = homeX + 65;
                                       }
                                    } else {
                                       posX -= dx;
                                       if (posX <= homeX + 65) {
                                          posX = homeX + 65;
                                       }
                                    }
                                 }
                                 break;
                              case 2:
                                 if (posY != homeY - 80) {
                                    int dy = Math.abs(homeY - 80 - posY) > 40 ? 25 : (Math.abs(homeY - 80 - posY) > 20 ? 10 : 6);
                                    if (homeY - 80 - posY > 0) {
                                       posY += dy;
                                       if (posY >= homeY - 80) {
                                          posY = homeY - 80;
                                       }
                                    } else {
                                       posY -= dy;
                                       if (posY <= homeY - 80) {
                                          posY = homeY - 80;
                                       }
                                    }
                                 }
                                 break;
                              default:
                                 break;
                           }
                        }
                        // Once a hand is done, reachedHome steps the body back each update. The
                        // done flag is cleared and the wait restarts only when both coordinates
                        // match home.
                        if (leftHand.done) {
                           if (reachedHome()) {
                              leftHand.done = false;
                              subState = 0;
                           }
                        }
                        if (rightHand.done) {
                           if (reachedHome()) {
                              rightHand.done = false;
                              subState = 0;
                           }
                        }

                        break;

                     case 3:
                        // While the two hands' frames overlap, the first overlapping update shakes
                        // the screen. The sixth plays impact on both hands, and drifting stops on
                        // both. When both hands report done, the flags and the counter reset for
                        // the next wait.
                        if (GraphicsUtil.rectsOverlap(leftHand.getFrameBounds(), rightHand.getFrameBounds())) {
                           if (waitTicks == 0) {
                              Fighter.requestShake(2, 5);
                           }
                           waitTicks++;
                           if (waitTicks == 6) {
                              leftHand.playImpact();
                              rightHand.playImpact();
                           }
                           if (leftHand.drifting && rightHand.drifting) {
                              leftHand.drifting = false;
                              rightHand.drifting = false;
                           }
                        }
                        if (leftHand.done && rightHand.done) {
                           leftHand.done = false;
                           rightHand.done = false;
                           subState = 0;
                           waitTicks = 0;
                        }
                        break;
                  }
            }
         } else {
            tickAnimation(2);
         }
      }
   }

   /**
    * Steps posX by `speed` toward targetX and posY by `speed` toward targetY, clamping each so it
    * lands exactly on the target; callers test with equality. Both facing branches compare the
    * same way, so the direction depends only on the positions. A coordinate already on target
    * stays there.
    */
   private void moveToTarget() {
      if (facingLeft) {
         if (posX > targetX) {
            moveLeft();
            if (posX < targetX) {
               posX = targetX;
            }
         } else {
            moveRight();
            if (posX > targetX) {
               posX = targetX;
            }
         }
      } else if (posX > targetX) {
         moveLeft();
         if (posX < targetX) {
            posX = targetX;
         }
      } else {
         moveRight();
         if (posX > targetX) {
            posX = targetX;
         }
      }
      if (posY < targetY) {
         posY += speed;
         posY = (posY > targetY) ? targetY : posY;
      } else if (posY > targetY) {
         posY -= speed;
         posY = (posY < targetY) ? targetY : posY;
      }
      tickAnimation(1);
   }

   private void moveLeft() {
      posX -= speed;
   }

   private void moveRight() {
      posX += speed;
   }

   /**
    * Turns toward the hero, shifting posX by `shift` in the new direction when the facing actually
    * changes. When the hero is centred on the body (side 2), the facing is left unchanged.
    */
   private void faceHero(int shift) {
      byte side = playerSide();
      if (side == 0) {
         if (facingLeft) {
            facingLeft = false;
            posX += shift;
         }
      } else if (side == 1) {
         if (!facingLeft) {
            facingLeft = true;
            posX -= shift;
         }
      }
   }

   /**
    * Reports whether a projectile set is spent: true for a null array, so an attack can start
    * before any sprites exist, and false while any element is alive.
    */
   private static boolean allFinished(Sprite[] sprites) {
      boolean done = true;
      if (sprites == null) {
         return true;
      } else {
         for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].alive) {
               done = false;
            }
         }
         return done;
      }
   }

   /**
    * Starts one wave volley and enters phase 1. The array holds half as many sprites as there are
    * 30 px columns across the locked arena, and is sized on first use. Each wave takes every other
    * column, starting at column 0 or 1, with a random ±3 px vertical jitter and a timer of 36.
    */
   private void launchWaves() {
      if (phase != 1) {
         phase = 1;
      }
      volleyCount++;

      // alternate the starting column between launches
      if (spawnSide % 2 == 0) {
         spawnSide = 1;
      } else if (spawnSide % 2 != 0) {
         spawnSide = 0;
      }
      int count = (GameWorld.map.mapWidth - world.lockedCameraX) / 30;
      if (waves == null) {
         waves = new Sprite[count / 2];
      }
      for (int i = 0; i < waves.length; i++) {
         if (waves[i] == null) {
            waves[i] = new Sprite((byte) 3, (byte) 41, GameWorld.instance.lockedCameraX + spawnSide * 30, GameWorld.cameraY + 20 + ((GraphicsUtil.randomBelow(2) == 0) ? 3 : -3), 1, this);
         } else {
            waves[i].alive = true;
            waves[i].moveTo(GameWorld.instance.lockedCameraX + spawnSide * 30, GameWorld.cameraY + 20 + ((GraphicsUtil.randomBelow(2) == 0) ? 3 : -3));
         }
         waves[i].setSequence(0);
         waves[i].setTimer(36);

         spawnSide += 2;
      }
      state = 0;
   }

   /**
    * Starts one spike volley across every 30 px column of the locked arena and enters phase 2; the
    * array is sized on first use.
    */
   private void launchSpikes() {
      if (phase != 2) {
         phase = 2;
      }
      volleyCount++;
      int count = (GameWorld.map.mapWidth - world.lockedCameraX) / 30;
      if (spikes == null) {
         spikes = new Sprite[count];
      }
      // two neighbouring columns are left open as gaps
      int colCount = 2;
      int[] cols = new int[colCount];
      cols[0] = GraphicsUtil.randomBelow(spikes.length - 1);
      // Post-increment stores the random column r in cols[1] and r+1 in cols[0]. Because r is
      // below length-1, both stay in range: with 16 columns and r = 7, the spikes at columns 7 and
      // 8 are switched off.
      cols[1] = cols[0]++;
      for (int i = 0; i < spikes.length; i++) {
         if (spikes[i] == null) {
            spikes[i] = new Sprite((byte) 3, (byte) 42, GameWorld.instance.lockedCameraX + i * 30, GameWorld.cameraY + 20 + ((GraphicsUtil.randomBelow(2) == 0) ? 3 : -3), 1, this);
         } else {
            spikes[i].alive = true;
            spikes[i].moveTo(GameWorld.instance.lockedCameraX + i * 30, GameWorld.cameraY + 20 + ((GraphicsUtil.randomBelow(2) == 0) ? 3 : -3));
         }
         spikes[i].setSequence(0);
         spikes[i].setTimer(36);
         if (i == cols[0] || i == cols[1]) {
            spikes[i].alive = false;
         }
      }
      state = 0;
   }

   /**
    * Advances every shot; does nothing when no volley has ever been created.
    */
   private void updateShots() {
      if (shots == null) {
         return;
      }
      for (int i = 0; i < shots.length; i++) {
         shots[i].update();
      }
   }

   /**
    * Advances every wave; callers reach it only in phases that a wave launch has set up, after the
    * array has been created.
    */
   private void updateWaves() {
      for (int i = 0; i < waves.length; i++) {
         waves[i].update();
      }
   }

   /**
    * True when no flare is active, and also when the flare array is empty; it gates relaunching
    * the flare burst.
    */
   private boolean allFlaresIdle() {
      boolean allIdle = true;
      for (byte i = 0; i < flares.length; i++) {
         if (flares[i].active) {
            allIdle = false;
            break;
         }
      }
      return allIdle;
   }

   /**
    * Kind 6 per-update logic. It animates the body, updates the hands and flares, then runs the
    * `mode` step. Modes return to 0 when their action ends, and mode 4 doubles as the
    * move-out-and-return step for the others.
    */
   private void updateGhostMaster() {
      tickAnimation(1);
      if (leftHand != null) {
         leftHand.updateHand();
      }
      if (rightHand != null) {
         rightHand.updateHand();
      }
      for (byte i = 0; i < flares.length; i++) {
         flares[i].update();
      }
      switch (mode) {
         case 0:
            waitTicks++;
            // After an outward move, the body waits 26 updates in mode 0 before mode 4 brings it
            // back home.
            if (returning && waitTicks >= 26) {
               waitTicks = 0;
               mode = 4;
            }
            // After 39 updates, with the hero attacking or in action 0 or 1, a new action is
            // picked. A hero more than 65 px from home and below y 200 gets a head charge (1) or a
            // move (4) with equal odds; if higher, a move. A hero near home gets a strike (2) or
            // clap (3).
            if (waitTicks >= 39 && (GameWorld.hero.action == 0 || GameWorld.hero.action == 1 || GameWorld.hero.isAttackAnim())) {
               waitTicks = 0;
               mode = 2;
               if (GameWorld.hero.posX < homeX - 65 || GameWorld.hero.posX > homeX + 65) {
                  if (GameWorld.hero.posY > 200) {
                     mode = (byte) (GraphicsUtil.randomBelow(2) + 1);
                     if (mode == 2) {
                        mode = 4;
                     }
                  } else {
                     mode = 4;
                  }
               } else {
                  mode = (byte) (GraphicsUtil.randomBelow(2) + 2);
               }
               // When no flare is active, all six launch: the first three from 50 px left of the
               // body after 20, 60 and 100 frames, and the last three from 50 px right with the
               // same waits.
               if (allFlaresIdle()) {
                  for (byte i = 0; i < flares.length; i++) {
                     flares[i].activate(true);
                     if (i < 3) {
                        flares[i].waitFrames = 20 + i * 40;
                        flares[i].setPosition(posX - 50, posY + 30);
                     } else {
                        flares[i].waitFrames = 20 + (i - 3) * 40;
                        flares[i].setPosition(posX + 50, posY + 30);
                     }
                  }
               }
               direction = -1;
               switch (mode) {
                  case 1:
                     // Head charge: the head sprite is placed on the body (reused after first
                     // creation), and the charge goes toward the hero's side.
                     if (headSprite == null) {
                        headSprite = new Sprite((byte) 18, (byte) 60, posX, posY, 0, this);
                     } else {
                        headSprite.alive = true;
                        headSprite.moveTo(posX, posY);
                     }
                     if (GameWorld.hero.posX < posX) {
                        direction = 0;
                     } else {
                        direction = 1;
                     }
                     returning = false;
                     break;
                  case 2:
                     aimHands();
                     break;
                  case 3:
                     // A clap against a hero at or above y 200 first raises the body 80 px
                     // (direction 3). A hero at or below y 280 first drops it 65 px (direction 4).
                     // Both pass through mode 4, which launches the clap on arrival. Between those
                     // heights, both hands launch at once.
                     if (GameWorld.hero.posY <= 200) {
                        targetY = posY - 80;
                        direction = 3;
                        mode = 4;
                        break;
                     } else if (GameWorld.hero.posY >= 280) {
                        targetY = posY + 65;
                        direction = 4;
                        mode = 4;
                        break;
                     }
                     leftHand.launch(true, GameWorld.hero.posY);
                     rightHand.launch(false, GameWorld.hero.posY);
                     break;
                  case 4:
                     GraphicsUtil.debugLog("在进入STATE_GHOSTMASTER_MOVE", "4");
                     // Sets the move goal: rise 80 px for a high hero, or stop 50 px short of a
                     // hero more than 65 px left or right of home. Otherwise it targets home and
                     // leaves direction at -1.
                     if (GameWorld.hero.posY <= 200) {
                        targetY = posY - 80;
                        direction = 2;
                     } else if (GameWorld.hero.posX < homeX - 65) {
                        targetX = GameWorld.hero.posX + 50;
                        direction = 0;
                     } else if (GameWorld.hero.posX > homeX + 65) {
                        targetX = GameWorld.hero.posX - 50;
                        direction = 1;
                     } else {
                        targetX = homeX;
                     }
                     returning = false;
                     break;
               }
            }
            break;
         case 1:
            // While the head plays sequence 1, the body charges 10 px per update to 50 px inside
            // the arena edge, then switches the head to sequence 2. It then slides back home and
            // marks the head done. Hands and head are repositioned to follow the body.
            if (headSprite.sequence == 1) {
               if (returning) {
                  if (posX != homeX) {
                     if (homeX - posX > 0) {
                        posX += 10;
                        if (posX >= homeX) {
                           posX = homeX;
                        }
                     } else {
                        posX -= 10;
                        if (posX <= homeX) {
                           posX = homeX;
                        }
                     }
                     if (posX == homeX) {
                        headSprite.setSequence(2);
                        headSprite.markedDone = true;
                        returning = false;
                     }
                  }
               } else if (direction == 0) {
                  posX -= 10;
                  if (posX < GameWorld.instance.lockedCameraX + 50) {
                     posX = GameWorld.instance.lockedCameraX + 50;
                     headSprite.setSequence(2);
                     returning = true;
                  }
               } else if (direction == 1) {
                  posX += 10;
                  if (posX > GameWorld.map.mapWidth - 50) {
                     posX = GameWorld.map.mapWidth - 50;
                     headSprite.setSequence(2);
                     returning = true;
                  }
               }
               leftHand.setPosition(posX - 110, posY + 65);
               rightHand.setPosition(posX + 110, posY + 65);
               headSprite.setPosition(posX, posY);
            }
            headSprite.update();
            if (!headSprite.alive) {
               mode = 0;
               break;
            }
            break;
         case 2:
            // A strike ends when either hand reports done.
            if (leftHand.done) {
               leftHand.done = false;
               mode = 0;
            }
            if (rightHand.done) {
               rightHand.done = false;
               mode = 0;
            }
            break;
         case 3:
            // The clap runs like kind 7's. A clap entered after a vertical move (direction 3 or 4)
            // goes to mode 4 with returning still set, so the body then moves back to homeY.
            if (GraphicsUtil.rectsOverlap(leftHand.getFrameBounds(), rightHand.getFrameBounds())) {
               if (waitTicks == 0) {
                  Fighter.requestShake(2, 5);
               }
               waitTicks++;
               if (waitTicks == 6) {
                  leftHand.playImpact();
                  rightHand.playImpact();
               }
               if (leftHand.drifting && rightHand.drifting) {
                  leftHand.drifting = false;
                  rightHand.drifting = false;
               }
            }
            if (leftHand.done && rightHand.done) {
               leftHand.done = false;
               rightHand.done = false;
               waitTicks = 0;
               if (direction == 3 || direction == 4) {
                  mode = 4;
               } else {
                  mode = 0;
               }
            }
            break;
         case 4:
            GraphicsUtil.debugLog("在STATE_GHOSTMASTER_MOVE", "4");
            // Returning: vertical moves restore posY and horizontal moves restore posX, 10 px per
            // update. On arrival the hands' home points are updated and the wait starts again.
            if (returning) {
               if (direction == 2 || direction == 3 || direction == 4) {
                  if (posY == homeY) {
                     break;
                  }
                  if (posY - homeY > 0) {
                     posY -= 10;
                     if (posY < homeY) {
                        posY = homeY;
                     }
                  } else {
                     posY += 10;
                     if (posY > homeY) {
                        posY = homeY;
                     }
                  }
                  if (posY == homeY) {
                     leftHand.homeY = posY + 65;
                     rightHand.homeY = posY + 65;
                     returning = false;
                     mode = 0;
                  }
                  leftHand.setPosition(posX - 110, posY + 65);
                  rightHand.setPosition(posX + 110, posY + 65);
                  break;
               }
               if (posX != homeX) {
                  if (homeX - posX > 0) {
                     posX += 10;
                     if (posX >= homeX) {
                        posX = homeX;
                     }
                  } else {
                     posX -= 10;
                     if (posX <= homeX) {
                        posX = homeX;
                     }
                  }
                  leftHand.setPosition(posX - 110, posY + 65);
                  rightHand.setPosition(posX + 110, posY + 65);
                  if (posX == homeX) {
                     leftHand.homeX = posX - 110;
                     rightHand.homeX = posX + 110;
                     returning = false;
                     mode = 0;
                  }
               }
            } else {
               // Outward move at 10 px per update, clamped at the target. On arrival, the home
               // point of the hand on that side is updated and returning is set.
               if (direction == 0) {
                  posX -= 10;
                  if (posX < targetX) {
                     posX = targetX;
                     leftHand.homeX = posX - 110;
                     returning = true;
                  }
               } else if (direction == 1) {
                  posX += 10;
                  if (posX > targetX) {
                     posX = targetX;
                     rightHand.homeX = posX + 110;
                     returning = true;
                  }
               } else if (direction == 2 || direction == 3) {
                  posY -= 10;
                  if (posY < targetY) {
                     posY = targetY;
                     leftHand.homeY = posY + 65;
                     rightHand.homeY = posY + 65;
                     returning = true;
                  }
               }
               if (direction == 4) {
                  posY += 10;
                  if (posY > targetY) {
                     posY = targetY;
                     leftHand.homeY = posY + 65;
                     rightHand.homeY = posY + 65;
                     returning = true;
                  }
               }
               leftHand.setPosition(posX - 110, posY + 65);
               rightHand.setPosition(posX + 110, posY + 65);
               // Once the goal is reached, vertical clap moves launch both hands (mode 3). Other
               // moves aim a single hand (mode 2).
               if (returning) {
                  if (direction == 3 || direction == 4) {
                     leftHand.launch(true, GameWorld.hero.posY);
                     rightHand.launch(false, GameWorld.hero.posY);
                     mode = 3;
                  } else {
                     aimHands();
                     mode = 2;
                  }
               }
            }
            break;
      }
   }

   /**
    * Strikes with the hand on the hero's side. When the hero's body top is lower than that hand's
    * home y, the hand goes 50 px outward from its home, and the 4-argument overload also receives
    * the hero's position. Otherwise it aims at the hero's x, 190 px above the body top.
    */
   private void aimHands() {
      if (GameWorld.hero.posX < homeX) {
         if (GameWorld.hero.getBodyRect().y > leftHand.homeY) {
            leftHand.setTargetFull(leftHand.homeX - 50, GameWorld.hero.getBodyRect().y - 190, GameWorld.hero.posX, GameWorld.hero.posY);
         } else {
            leftHand.setTargetFull(GameWorld.hero.posX, GameWorld.hero.getBodyRect().y - 190, GameWorld.hero.posY);
         }
      } else if (GameWorld.hero.getBodyRect().y > rightHand.homeY) {
         rightHand.setTargetFull(rightHand.homeX + 50, GameWorld.hero.getBodyRect().y - 190, GameWorld.hero.posX, GameWorld.hero.posY);
      } else {
         rightHand.setTargetFull(GameWorld.hero.posX, GameWorld.hero.getBodyRect().y - 190, GameWorld.hero.posY);
      }
   }

   /**
    * Takes one step toward home, with steps of 25, 10 or 6 px by distance, clamped, and reports
    * whether both coordinates now match. Calling it each update therefore moves the body and tests
    * for arrival at once.
    */
   private boolean reachedHome() {
      if (posX != homeX) {
         int dx = Math.abs(homeX - posX) > 40 ? 25 : (Math.abs(homeX - posX) > 20 ? 10 : 6);
         if (homeX - posX > 0) {
            posX += dx;
            if (posX >= homeX) {
               posX = homeX;
            }
         } else {
            posX -= dx;
            if (posX <= homeX) {
               posX = homeX;
            }
         }
      }
      if (posY != homeY) {
         int dy = Math.abs(homeY - posY) > 40 ? 25 : (Math.abs(homeY - posY) > 20 ? 10 : 6);
         if (homeY - posY > 0) {
            posY += dy;
            if (posY >= homeY) {
               posY = homeY;
            }
         } else {
            posY -= dy;
            if (posY <= homeY) {
               posY = homeY;
            }
         }
      }
      if (posX == homeX && posY == homeY) {
         return true;
      }
      return false;
   }

   /**
    * Sets targetX/targetY 30 px beside the hero at the hero's height. The right side is used when
    * the ghost is to the right, or overlaps while facingLeft is set. The left side is used when
    * the ghost is to the left, or overlaps without facingLeft.
    */
   public final void aimBesideHero() {
      int side = playerSide();
      if (side == 0 || side == 2 && facingLeft) {
         targetX = GameWorld.hero.getBodyRect().x + GameWorld.hero.getBodyRect().width + 30;
         targetY = GameWorld.hero.posY;
      } else if (side == 1 || side == 2) {
         targetX = GameWorld.hero.getBodyRect().x - 30;
         targetY = GameWorld.hero.posY;
      }
   }

   /**
    * Horizontal space between the hero's box and the body box, 0 when they overlap. With the
    * body's left edge at 200 and the hero's right edge at 170, the gap is 30.
    */
   private int gapToPlayer() {
      int heroLeft = GameWorld.hero.getBoxSpan()[0];
      int heroRight = GameWorld.hero.getBoxSpan()[1];
      int myLeft = getBoundsSpan()[0];
      int myRight = getBoundsSpan()[1];
      int gap = 0;
      if (myLeft > heroRight) {
         gap = myLeft - heroRight;
      } else if (myRight < heroLeft) {
         gap = heroLeft - myRight;
      }
      return gap;
   }

   /**
    * Tells where the hero is: 0 when the hero's box lies entirely left of the body box, 1 when
    * entirely right. When they overlap, it compares centres with a 5 px dead zone and returns 0 or
    * 1 by side, or 2 when centred.
    */
   private byte playerSide() {
      byte side = 0;
      int heroLeft = GameWorld.hero.getBoxSpan()[0];
      int heroRight = GameWorld.hero.getBoxSpan()[1];
      int myLeft = getBoundsSpan()[0];
      int myRight = getBoundsSpan()[1];
      if (myLeft > heroRight) {
         side = 0;
      } else if (myRight < heroLeft) {
         side = 1;
      } else {
         int heroCenter = GameWorld.hero.getBodyRect().x + GameWorld.hero.getBodyRect().width / 2;
         int myCenter = getBodyBox().x + getBodyBox().width / 2;
         if (heroCenter < myCenter - 5) {
            side = 0;
         } else if (heroCenter > myCenter + 5) {
            side = 1;
         } else {
            side = 2;
         }
      }
      return side;
   }

   /**
    * Left and right x of the current body box, in world coordinates.
    */
   private int[] getBoundsSpan() {
      int left = getBodyBox().x;
      int right = getBodyBox().x + getBodyBox().width;
      return new int[]{left, right};
   }

   /**
    * Advances the current state's animation by one frame every `rate` ticks, wrapping to frame 0
    * after the last frame.
    */
   private void tickAnimation(int rate) {
      if (Screen.tick % rate != 0) {
      } else {
         if (frame < AniData.getFrameCount(animation, state) - 1) {
            frame++;
         } else {
            frame = 0;
         }
      }
   }

   /**
    * Draws the body at screen coordinates (world position minus camera), then only the projectiles
    * that updateAi runs in the current kind and phase. Kind 4 shots are drawn only during phase 0
    * state 3, and the kind 6 head only in mode 1.
    */
   public final void paint(Graphics g) {
      if (!active) {
         return;
      }
      AniData.draw(g, animation, posX - GameWorld.cameraX, posY - GameWorld.cameraY, state, frame, facingLeft);
      switch (kind) {
         case 1:
            if (phase == 1) {
               drawWaves(g);
            } else if (phase == 2) {
               // Spikes turned off as gaps are drawn through the same call as the others; each
               // sprite's own draw handles that.
               for (int i = 0; i < spikes.length; i++) {
                  spikes[i].draw(g);
               }
            }
            if (flameActive) {
               drawFlame(g);
               return;
            }
            return;
         case 2:
            if (phase == 1) {
               drawFlame(g);
            }
            drawShots(g);
            return;
         case 3:
            if (phase == 1) {
               drawShots(g);
               return;
            } else if (phase == 2) {
               drawWaves(g);
               return;
            } else {
               return;
            }
         case 4:
            if (phase == 0 && state == 3) {
               drawShots(g);
               return;
            } else if (phase == 1) {
               drawFlame(g);
               return;
            } else if (phase == 2) {
               drawWaves(g);
               return;
            } else if (phase == 3) {
               drawHead(g);
               return;
            } else {
               return;
            }
         case 6:
            if (mode == 1) {
               drawHead(g);
            }
            for (byte i = 0; i < flares.length; i++) {
               flares[i].render(g);
            }
            return;
         case 7:
            for (byte i = 0; i < flares.length; i++) {
               flares[i].render(g);
            }
            break;
         default:
            return;
      }
   }

   private void drawFlame(Graphics g) {
      flameSprite.draw(g);
   }

   private void drawHead(Graphics g) {
      headSprite.draw(g);
   }

   /**
    * Draws every shot; does nothing before the first volley has created the array.
    */
   private void drawShots(Graphics g) {
      if (shots == null) {
         return;
      }
      for (int i = 0; i < shots.length; i++) {
         shots[i].draw(g);
      }
   }

   private void drawWaves(Graphics g) {
      for (int i = 0; i < waves.length; i++) {
         waves[i].draw(g);
      }
   }
}
