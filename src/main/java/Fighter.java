/*
 * Runs one fighter of a side-scrolling brawler, either the player or an enemy. It derives stats
 * from level and equipment, runs a per-tick state machine keyed by the action number, collides
 * with shared wall and floor box tables, and spawns skill sprites. Each tick, update() expires
 * timed buffs, advances the dust puff, honours scripted waits, moves the fighter for its action,
 * pushes it out of walls, checks hazards and falls, and fires pending skills. draw() layers body,
 * weapon, dust and glory and also advances the shared screen shake. Static animations and box
 * tables are shared: the constructor and setBoxTables fill them, and releaseAll clears them.
 * Scripted helpers lock Screen input, and when their motion ends they release the game's entity
 * and advance its events.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter {
	/**
	 * Returns a shared Fighter created on first use. The first call builds it with enemy set to
	 * false, whatever argument is passed. Every later call returns that same object until
	 * releaseAll sets instance back to null.
	 */
	public static Fighter getInstance(GameWorld world, boolean enemy) {
      if(instance == null) {
         instance = new Fighter(world, false);
      }

      return instance;
   }

   /**
    * Frees this fighter's weapon animation. getWeaponRect reloads weapon 0's animation if it is
    * later needed.
    */
   public final void releaseWeaponAnim() {
      AniData.clear(this.weaponAnim);
      this.weaponAnim = null;
   }

   /**
    * Clears every shared table, animation and counter, and drops the shared instance. The next
    * constructor therefore reloads the animations, and the next getInstance builds a fresh
    * fighter.
    */
   public static void releaseAll() {
      actorScript = null;
      wallBoxes = null;
      floorBoxes = null;
      AniData.clear(zhongkuiAnim);
      zhongkuiAnim = null;
      AniData.clear(fairyAnim);
      fairyAnim = null;
      AniData.clear(dustAnim);
      dustAnim = null;
      AniData.clear(gloryAnim);
      gloryAnim = null;
      powerUp = false;
      enemyCount = 0;
      killCount = 0;
      waveCount = 0;
      instance = null;
   }

   /**
    * Each shared animation is loaded only while its static field is still null, so later fighters
    * reuse it until releaseAll. setWeapon(0, 0) gives every new fighter weapon type 0 with skin 0.
    */
   public Fighter(GameWorld world, boolean enemy) {
      this.game = world;
      this.isEnemy = enemy;
      this.visible = true;
      if(zhongkuiAnim == null) {
         zhongkuiAnim = new AniData("/main/zhongkui.ani");
      }

      if(dustAnim == null) {
         dustAnim = new AniData("/dust.ani");
      }

      if(fairyAnim == null) {
         fairyAnim = new AniData("/main/fairy.ani");
      }

      if(gloryAnim == null) {
         gloryAnim = new AniData("/main/glory1.ani");
      }

      this.setWeapon(0, 0);
   }

   public final void setInputBlocked(boolean held) {
      this.inputBlocked = held;
   }

   /**
    * Negative levels are ignored. Level 1 gives maxHp 100, maxMp 100, baseAttack 50, baseDefense
    * 10 and expToNext 100 + 1*5*4 = 120. Level 3 gives 140, 120, 60, 16 and 100 + 3*5*6 = 190.
    */
   public final void setLevel(int newLevel) {
      if(newLevel >= 0) {
         this.level = newLevel;
         GraphicsUtil.debugLog("内 this.level", this.level + "");
         GraphicsUtil.debugLog("内 setLevelAttribute  level", this.level + "");
         this.maxHp = 100 + 20 * (this.level - 1);
         GraphicsUtil.debugLog("内 setLevelAttribute  levelHp", this.maxHp + "");
         this.maxMp = 100 + 10 * (this.level - 1);
         GraphicsUtil.debugLog("内 setLevelAttribute  levelMP", this.maxMp + "");
         this.baseAttack = 50 + 5 * (this.level - 1);
         this.baseDefense = 10 + 3 * (this.level - 1);
         this.expToNext = 100 + this.level * 5 * (this.level + 3);
         // equipment must be set, because applyEquipment reads its size. hp and mp then refill to
         // the equipment-derived maxLife and maxMagic, not to maxHp and maxMp.
         this.applyEquipment(this.equipment);
         this.hp = this.maxLife;
         this.mp = this.maxMagic;
         GraphicsUtil.debugLog("钟馗升级了", "钟馗升级了");
      }
   }

   public final void applyEquipment(Vector lists) {
      // Only the list for the current weaponType and the list with id 4 apply. Lists for other
      // weapons are skipped, so changing weaponType needs this to run again.
      for(int i = 0; i < lists.size(); ++i) {
         WeaponList list = (WeaponList)lists.elementAt(i);
         if(list.id == this.weaponType || list.id == 4) {
            this.applyItemStats(list);
         }
      }

   }

   /**
    * Each stat type in the list overwrites one total. The total is computed from the level base,
    * the stat's currentValue, and its bonus counted in twentieths. Reapplying the same list
    * recomputes those totals rather than adding to them.
    */
   public final void applyItemStats(WeaponList list) {
      for(int i = 0; i < list.items.size(); ++i) {
         Stat stat = (Stat)list.items.elementAt(i);
         int value = stat.currentValue;
         switch(stat.type) {
         case 0:
            GraphicsUtil.debugLog("1 tAtk", stat.currentValue + "");
            // Example: baseAttack 50, value 10 and bonus 2 give 60 + 60*2/20 = 66. Integer
            // division drops any fraction.
            this.totalAttack = this.baseAttack + value + (this.baseAttack + value) * stat.bonus / 20;
            break;
         case 1:
            GraphicsUtil.debugLog("2 tCriticalRate", stat.currentValue + "");
            // Example: value 4 and bonus 2 give 4 + 5 + 6 = 15.
            this.criticalRate = value + 5 + stat.bonus * 3;
            break;
         case 2:
            GraphicsUtil.debugLog("3 tCriticalTimes", stat.currentValue + "");
            // With value 0 and bonus 0 this is 20.
            this.criticalTimes = value + 20 + stat.bonus;
            break;
         case 3:
            GraphicsUtil.debugLog("9 skillPower", stat.currentValue + "");
            this.skillPower = value;
            break;
         case 4:
            GraphicsUtil.debugLog("4 tDef", stat.currentValue + "");
            this.totalDefense = this.baseDefense + value + (this.baseDefense + value) * stat.bonus / 20;
            break;
         case 5:
            GraphicsUtil.debugLog("5 lifePower", stat.currentValue + "");
            this.maxLife = this.maxHp + value + (this.maxHp + value) * stat.bonus / 20;
            break;
         case 6:
            GraphicsUtil.debugLog("6 magicPower", stat.currentValue + "");
            this.maxMagic = this.maxMp + value + (this.maxMp + value) * stat.bonus / 20;
            break;
         case 7:
            GraphicsUtil.debugLog("7 lifeResume", stat.currentValue + "");
            // With value 0 and bonus 0 recovery is 30, which absorbSouls multiplies by the soul
            // count.
            this.lifeRecovery = value + 30 + (value + 30) * stat.bonus / 20;
            break;
         case 8:
            GraphicsUtil.debugLog("8 magicResume", stat.currentValue + "");
            this.magicRecovery = value + 30 + (value + 30) * stat.bonus / 20;
            break;
         default:
            break;
         }
      }

      // The list with id 4 gets the defensive buffs and returns early. The weapon multiplier and
      // attack buffs are applied only on the pass for the weapon's own list.
      if(list.id == 4) {
         if(powerUp) {
            // Each buff adds half, truncated. A totalDefense of 33 becomes 49, and with defenseUp
            // as well it then becomes 73.
            this.totalDefense += this.totalDefense / 2;
            this.maxLife += this.maxLife / 2;
            this.maxMagic += this.maxMagic / 2;
         }

         if(defenseUp) {
            this.totalDefense += this.totalDefense / 2;
         }

         GraphicsUtil.debugLog("10 totalDef", this.totalDefense + "");
         GraphicsUtil.debugLog("11 levelHp", this.maxHp + "");
         GraphicsUtil.debugLog("12 levelMP", this.maxMp + "");
         GraphicsUtil.debugLog("13 totalResumeHp", this.lifeRecovery + "");
         GraphicsUtil.debugLog("14 totalResumeMp", this.magicRecovery + "");
         return;
      }

      // each weapon scales the attack differently
      switch(this.weaponType) {
      // Example: a totalAttack of 66 becomes 66*27/10 = 178 for weapon 1, 19 for weapon 2 and 145
      // for weapon 3. Weapon 0 keeps 66. The multiplier acts on whatever totalAttack holds at this
      // point.
      case 0:
         break;
      case 1:
         this.totalAttack = this.totalAttack * 27 / 10;
         break;
      case 2:
         this.totalAttack = this.totalAttack * 3 / 10;
         break;
      case 3:
         this.totalAttack = this.totalAttack * 22 / 10;
         break;
      default:
         break;
      }

      // criticalUp adds half to criticalTimes, so 20 becomes 30. powerUp or rageMode adds half to
      // the scaled attack, so 178 becomes 267.
      if(criticalUp) {
         this.criticalTimes += this.criticalTimes / 2;
      }

      if(powerUp || rageMode) {
         this.totalAttack += this.totalAttack / 2;
      }

      GraphicsUtil.debugLog("15 totalATK", this.totalAttack + "");
      GraphicsUtil.debugLog("16 totalCriticalRate", this.criticalRate + "");
      GraphicsUtil.debugLog("17 totalCriticalTimes", this.criticalTimes + "");
      GraphicsUtil.debugLog("18 totalSkillATK", this.skillPower + "");
   }

   /**
    * Draws nothing while invisible. Otherwise it draws the body, the weapon frame matching the
    * body's action and frame, and the dust puff. It then advances the shared shake and the glory
    * overlay, so calling it also changes state.
    */
   public final void draw(Graphics g) {
      if(!this.visible) {
         return;
      } else {
         AniData.draw(g, zhongkuiAnim, this.getScreenX(), this.getScreenY() + shakeOffset, this.action, this.frame, this.facingLeft);
         // Weapon animations hold one shared set of attack actions. A weapon-specific body action
         // above 7 is therefore shifted down by 5 per weapon type: weapon 2's action 18 draws
         // weapon action 8.
         int weaponAction = this.action;
         if(this.weaponType == 1) {
            weaponAction = this.action > 7?this.action - 5:this.action;
         } else if(this.weaponType == 2) {
            weaponAction = this.action > 7?this.action - 10:this.action;
         } else if(this.weaponType == 3) {
            weaponAction = this.action > 7?this.action - 15:this.action;
         }

         // Actions 29 and 31 reuse fixed weapon actions 2 and 13.
         if(this.action == 29) {
            weaponAction = 2;
         }

         if(this.action == 31) {
            weaponAction = 13;
         }

         AniData.draw(g, this.weaponAnim, this.getScreenX(), this.getScreenY() + shakeOffset, weaponAction, this.frame, this.facingLeft);
         // Dust uses the world position captured when it started, so it stays put while the
         // fighter moves on.
         if(this.dustActive) {
            AniData.draw(g, dustAnim, this.dustX - GameWorld.cameraX, this.dustY - GameWorld.cameraY, 0, this.dustFrame, this.facingLeft);
         }

         // Shake state is static, and every visible fighter's draw advances it. The offset flips
         // sign each draw until shakeTicks reaches zero. requestShake(1, 5) draws at 1, -1, 1, -1,
         // 1, -1 and then returns to 0.
         if(shaking) {
            if(shakeTicks > 0) {
               --shakeTicks;
               shakeOffset = -shakeOffset;
            } else {
               shaking = false;
               shakeOffset = 0;
            }
         }

         if(Screen.debugMode) {
            g.setColor(16776960);
            // getWeaponRect rebuilds the rectangle for the current frame before it is outlined.
            this.weaponRect = this.getWeaponRect();
            GraphicsUtil.drawDebugRect(g, this.weaponRect);
            g.setColor(65280);
            GraphicsUtil.drawDebugRect(g, this.footRect);
         }

         // The glory overlay loops the frames of action 1, and the wrap is only checked on even
         // ticks. Input is unblocked at the first wrap. After the second wrap the overlay ends and
         // canAct returns to true.
         if(this.gloryEffect) {
            if(Screen.tick % 2 == 0 && this.gloryFrame > AniData.getFrameCount(gloryAnim, 1) - 1) {
               this.gloryFrame = 0;
               ++this.gloryLoops;
               this.inputBlocked = false;
               if(this.gloryLoops >= 2) {
                  this.gloryEffect = false;
                  this.canAct = true;
               }
            }

            // Drawn 7 px toward the facing side and 25 px above the origin, never mirrored.
            AniData.draw(g, gloryAnim, this.getScreenX() + (this.facingLeft?-7:7), this.getScreenY() - 25, 1, this.gloryFrame, false);
            ++this.gloryFrame;
         }

      }
   }

   /**
    * Runs one game tick, and the order of steps matters. Buff expiry and dust come first, then an
    * early return during scripted waits, then the per-action state machine that moves the fighter.
    * After that come wall push-out, hazard and fall-out checks, cooldowns, pending skill spawns
    * and the delayed shake.
    */
   public final void update() {
      if(!this.visible) {
         return;
      }

      // rageMode, defenseUp and criticalUp expire together 120000 ms after buffStartTime. Totals
      // are rebuilt because applyItemStats applies buffs only when it runs. powerUp is not cleared
      // here.
      if((rageMode || defenseUp || criticalUp) && System.currentTimeMillis() - buffStartTime > 120000L) {
         rageMode = false;
         defenseUp = false;
         criticalUp = false;
         this.applyEquipment(this.equipment);
      }

      // Dust advances one frame per tick and switches off after its last frame.
      if(this.dustActive) {
         if(this.dustFrame < AniData.getFrameCount(dustAnim, 0) - 1) {
            ++this.dustFrame;
         } else {
            this.dustActive = false;
            this.dustFrame = 0;
         }
      }

      // During a scripted wait only the idle animation plays. Once waitSeconds of wall-clock time
      // have passed since waitStart, input unlocks, the entity is released and the event queue
      // advances. The early return skips movement, collision and skills on these ticks.
      if(GameWorld.instance.waiting) {
         this.advanceIdleFrame();
         if((System.currentTimeMillis() - GameWorld.instance.waitStart) / 1000L >= GameWorld.instance.waitSeconds) {
            GameWorld.instance.waiting = false;
            Screen.inputLocked = false;
            GameWorld.instance.release(GameWorld.instance.entity);
            GameWorld.instance.advanceEvents();
         }
         return;
      }

      // The body rectangle is rebuilt for the current action and frame before anything moves. The
      // wall push-out later in this method reads that rectangle.
      this.refreshBox();
      // On a moving platform the fighter is carried by the platform's delta for this tick.
      if(this.useMotion) {
         this.posX += this.motion.deltaX;
         this.posY += this.motion.deltaY;
      }

      // weapon-specific actions share the logic of the base actions
      int baseAction = 0;
      // Example: weapon 3's action 23 maps to 8, and its air attack 27 maps to 12. With weapon 0,
      // an action above 12 other than 29 or 31 maps to 0.
      if(this.action != 29 && this.action != 31) {
         if(this.action > 12) {
            if(this.weaponType == 1) {
               baseAction = this.action - 5;
            } else if(this.weaponType == 2) {
               baseAction = this.action - 10;
            } else if(this.weaponType == 3) {
               baseAction = this.action - 15;
            }
         } else {
            baseAction = this.action;
         }
      } else {
         baseAction = this.action;
      }

      switch(baseAction) {
      case 0:
         // savedX records the last standing x, which resetPosition returns to after a fall.
         this.savedX = this.posX;
         if(!Screen.isInputBlocked(this.inputBlocked)) {
            if(this.tryAttack(false)) {
               break;
            }

            boolean skillCast;
            // Skill keys are only checked while skillHeld is false.
            if(!this.skillHeld) {
               if(Screen.isKeyPressed(16384, true, this.inputBlocked)) {
                  this.castFrontSkill();
                  skillCast = true;
               } else if(Screen.isKeyPressed(65536, true, this.inputBlocked)) {
                  this.castBackSkill();
                  skillCast = true;
               } else {
                  skillCast = false;
               }
            } else {
               skillCast = false;
            }

            // The first action that succeeds ends the tick, in this priority order. If none does,
            // the fighter idles and ground gravity applies.
            if(skillCast || this.tryWalkLeft() || this.tryWalkRight() || this.tryDiagonalJump() || this.tryJump() || this.tryCrouch()) {
               break;
            }
         }

         this.advanceIdleFrame();
         this.moveAndCollide();
         break;
      case 1:
         // A scripted walk from setAutoMove ignores input and walks toward autoMoveTarget.
         if(this.autoMoving) {
            if(this.autoMoving) {
               GraphicsUtil.debugLog("isAutoMoveAction", "             isAutoMoveAction");
               this.moveHorizontal(moveSpeed);
               if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
                  ++this.frame;
               } else {
                  this.frame = 0;
               }

               // Overshoot is clamped. Walking left (direction 3) from 105 toward 100 at speed 9
               // reaches 96 and is set to 100. That ends the walk in action 3 and hands control
               // back to the event script.
               if(this.autoMoveDir == 3) {
                  this.posX = this.posX <= this.autoMoveTarget?this.autoMoveTarget:this.posX;
               } else if(this.autoMoveDir == 4) {
                  this.posX = this.posX >= this.autoMoveTarget?this.autoMoveTarget:this.posX;
               }

               if(this.posX == this.autoMoveTarget) {
                  this.action = 3;
                  this.frame = 0;
                  if(this.autoMoving) {
                     this.autoMoving = false;
                     Screen.inputLocked = false;
                     this.game.release(this.game.entity);
                     this.game.advanceEvents();
                  }
               }

               this.moveAndCollide();
            }
            break;
         }

         // Manual walking continues while the direction key for the current facing is pressed or
         // held. Releasing it switches to action 3, unless input is blocked; then the action is
         // kept and only gravity applies.
         if(this.facingLeft && (Screen.isKeyPressed(4, true, this.inputBlocked) || Screen.held(4, this.inputBlocked)) || !this.facingLeft && (Screen.isKeyPressed(8, true, this.inputBlocked) || Screen.held(8, this.inputBlocked))) {
            if(this.tryAttack(false)) {
               break;
            }

            if(Screen.isKeyPressed(1281, true, this.inputBlocked)) {
               this.startJump(-25);
               break;
            }

            // Pressing the opposite direction turns around through the walk helpers.
            if(this.facingLeft && this.tryWalkRight() || !this.facingLeft && this.tryWalkLeft()) {
               break;
            }

            this.moveHorizontal(moveSpeed);
            if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
               ++this.frame;
            } else {
               this.frame = 0;
            }
         } else if(!this.inputBlocked) {
            this.action = 3;
            this.frame = 0;
            break;
         }

         this.moveAndCollide();
         break;
      case 2:
         // Under normal input the crouch stays until another action takes over. The jump key
         // stands up, and pressing the key tryCrouch watches lets the fighter drop through type 2
         // platforms for 5 ticks.
         if(!Screen.isInputBlocked(this.inputBlocked)) {
            if(!this.tryAttack(false) && !this.tryWalkLeft() && !this.tryWalkRight() && !this.tryDiagonalJump()) {
               if(Screen.isKeyPressed(1, true, this.inputBlocked)) {
                  this.action = 0;
                  this.frame = 0;
                  break;
               }

               if(Screen.isKeyPressed(2, true, this.inputBlocked)) {
                  this.droppingThrough = true;
                  this.dropTicks = 5;
               }

               this.moveAndCollide();
               if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
                  ++this.frame;
               }
            }
            break;
         }

         // While input is blocked the crouch counts down instead. The post-decrement compares the
         // old value, so crouch(1) stands up on the third tick. A timed crouch then unlocks input
         // and advances the event script.
         if(this.crouchTicks-- < 0) {
            this.action = 0;
            this.frame = 0;
            if(this.timedCrouch) {
               Screen.inputLocked = false;
               this.timedCrouch = false;
               this.game.release(this.game.entity);
               this.game.advanceEvents();
            }
         }
         break;
      case 3:
         // Action 3 plays once as a recovery and then returns to idle, unless a movement action
         // takes over first.
         if(!Screen.isInputBlocked(this.inputBlocked) && (this.tryWalkLeft() || this.tryWalkRight() || this.tryDiagonalJump() || this.tryJump() || this.tryCrouch())) {
            break;
         }

         if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
            ++this.frame;
            this.moveAndCollide();
            break;
         }

         this.action = 0;
         this.frame = 0;
         break;
      case 4:
         // Hit reaction: the fighter slides 2 px backward per tick for hitStunTicks ticks (3 from
         // flinch). A crouch timer keeps running meanwhile. Afterwards a crouch or action 29
         // resumes; anything else returns to idle.
         if(this.hitStunTicks > 0) {
            this.moveHorizontal(-2);
            --this.hitStunTicks;
            this.crouchTicks = this.previousAction == 2?this.crouchTicks - 1:this.crouchTicks;
         } else {
            if(this.previousAction != 2 && this.previousAction != 29) {
               this.action = 0;
            } else {
               this.action = this.previousAction;
            }

            this.frame = 0;
         }

         this.moveAndCollide();
         break;
      case 5:
         // Knockdown works like action 4 but slides 15 px per tick and holds the last frame.
         // enterStunned sets the tick count.
         if(this.hitStunTicks > 0) {
            this.moveHorizontal(-15);
            if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
               ++this.frame;
            } else {
               this.frame = AniData.getFrameCount(zhongkuiAnim, this.action) - 1;
            }

            --this.hitStunTicks;
            this.crouchTicks = this.previousAction == 2?this.crouchTicks - 1:this.crouchTicks;
         } else {
            if(this.previousAction != 2 && this.previousAction != 29) {
               this.action = 0;
            } else {
               this.action = this.previousAction;
            }

            this.frame = 0;
         }

         this.moveAndCollide();
         break;
      case 6:
         // Death holds the last frame while deathTicks counts up. After 15 more ticks canRevive
         // becomes true.
         if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
            ++this.frame;
            break;
         }

         this.frame = AniData.getFrameCount(zhongkuiAnim, this.action) - 1;
         ++this.deathTicks;
         if(this.deathTicks >= 15 && !this.canRevive) {
            this.canRevive = true;
         }
         break;
      case 7:
         // Airborne state shared by jumps and falls. Vertical motion comes from stepVertical here,
         // not moveAndCollide.
         if(this.airAttackCooldown > 0) {
            --this.airAttackCooldown;
         }

         // The attack key starts an air attack once the cooldown left by a previous air attack has
         // run out.
         if(Screen.isKeyPressed(16, true, this.inputBlocked) && this.airAttackCooldown <= 0) {
            this.startAirAttack();
            break;
         }

         // Steering in the air turns the fighter with the usual 20 px shift. It cancels diagonal
         // drift and replaces it with one moveSpeed step per tick.
         if(!Screen.held(4, this.inputBlocked) && !Screen.isKeyPressed(4, true, this.inputBlocked)) {
            if(Screen.held(8, this.inputBlocked) || Screen.isKeyPressed(8, true, this.inputBlocked)) {
               if(this.facingLeft) {
                  this.posX -= 20;
                  this.facingLeft = false;
               }

               this.diagonalJump = false;
               this.moveHorizontal(moveSpeed);
            }
         } else {
            if(!this.facingLeft) {
               this.posX += 20;
               this.facingLeft = true;
            }

            this.diagonalJump = false;
            this.moveHorizontal(moveSpeed);
         }

         // A diagonal jump drifts one moveSpeed step per tick unless the world is paused. A
         // scripted leap keeps drifting until leapTicks reaches leapDistance / moveSpeed and posY
         // is at leapTargetY, then air attacks. Distance 90 at speed 9 takes 10 ticks.
         if(this.diagonalJump && !GameWorld.paused || this.leapMoving) {
            this.moveHorizontal(moveSpeed);
            if(this.leapMoving) {
               ++this.leapTicks;
               if(this.leapTicks >= this.leapDistance / moveSpeed) {
                  this.leapTicks = this.leapDistance / moveSpeed;
               }

               // posY is clamped once it reaches leapTargetY, so the leap ends on that line.
               if(this.posY >= this.leapTargetY) {
                  this.posY = this.leapTargetY;
               }

               if(this.leapTicks == this.leapDistance / moveSpeed && this.posY == this.leapTargetY) {
                  this.leapMoving = false;
                  this.diagonalJump = false;
                  this.startAirAttack();
               }
            }
         }

         // Frame 3 is set on the tick a landing is detected, so this branch runs one tick later.
         // It starts dust, then an immediate rejump or walk, otherwise recovery action 3. A
         // scripted jump, jump attack or leap completes here by unlocking input and advancing the
         // event script.
         if(this.frame == 3) {
            this.startDustEffect();
            if(Screen.isKeyPressed(1, true, this.inputBlocked)) {
               this.startJump(-25);
               break;
            }

            if(this.tryWalkLeft() || this.tryWalkRight()) {
               break;
            }

            this.action = 3;
            this.frame = 0;
            this.diagonalJump = false;
            if(this.scriptedJump) {
               Screen.inputLocked = false;
               this.scriptedJump = false;
               this.game.release(this.game.entity);
               this.game.advanceEvents();
            }

            if(this.scriptedJumpAttack) {
               Screen.inputLocked = false;
               this.scriptedJumpAttack = false;
               this.game.release(this.game.entity);
               this.game.advanceEvents();
            }

            if(this.scriptedLeap) {
               Screen.inputLocked = false;
               this.scriptedLeap = false;
               this.leapMoving = false;
               this.leapDirection = 0;
               this.leapDistance = 0;
               this.leapTicks = 0;
               this.game.release(this.game.entity);
               this.game.advanceEvents();
            }
            break;
         }

         // A landing sets frame 3, ends any drop-through, and makes the landing x the new savedX.
         if(this.stepVertical()) {
            this.frame = 3;
            this.droppingThrough = false;
            this.savedX = this.posX;
            break;
         }

         // One extra jump per airborne phase, armed by startJump and by walking off a ledge, and
         // refused while Screen input is locked.
         if(!Screen.inputLocked && Screen.isKeyPressed(1, true, this.inputBlocked) && this.doubleJumpReady) {
            this.doubleJumpReady = false;
            this.jumpVelocity = -25;
         }

         // The frame follows the velocity: 0 rising, 1 at the apex, 2 falling. At the apex a
         // scripted jump attack starts its air attack, and a scripted leap turns toward
         // leapDirection and starts moving.
         if(this.jumpVelocity < 0) {
            this.frame = 0;
         } else if(this.jumpVelocity == 0) {
            this.frame = 1;
            if(this.scriptedJumpAttack) {
               this.startAirAttack();
            }

            if(this.scriptedLeap) {
               if(this.leapDirection == 3) {
                  if(!this.facingLeft) {
                     this.facingLeft = true;
                     this.posX += 20;
                  }
               } else if(this.leapDirection == 4 && this.facingLeft) {
                  this.facingLeft = false;
                  this.posX -= 20;
               }

               this.leapMoving = true;
            }
         } else if(this.jumpVelocity > 0) {
            this.frame = 2;
         }

         // Gravity adds 5 per tick up to 16. From -25 the fighter rises 25+20+15+10+5 = 75 px over
         // five ticks and reaches velocity 0 on the sixth. It then falls 5, 10, 15, then 16 px per
         // tick.
         this.jumpVelocity += 5;
         if(this.jumpVelocity > 16) {
            this.jumpVelocity = 16;
         }
         break;
      // Ground combo stages 8 to 11, after the weapon mapping above.
      case 8:
      case 9:
      case 10:
      case 11:
         if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
            ++this.frame;
            // Actions 16 and 26 shake the screen and spawn a slash 57 px ahead on their second
            // frame.
            if((this.action == 16 || this.action == 26) && this.frame == 1) {
               requestShake(1, 5);
               Effect slash = EffectFactory.getInstance().createEffect(this.weaponType == 1?0:1, -1);
               slash.play(this.posX + (this.facingLeft?-57:57), this.posY, false, this.facingLeft);
            }

            // In stages 8 to 10 an attack press queues the next stage. An auto-attack series
            // queues it itself on the first frame and counts it.
            if(!this.attackQueued && baseAction != 11) {
               if(this.autoAttacking) {
                  this.beginAttack(true);
                  this.countAutoAttack();
               } else {
                  this.tryAttack(true);
               }
            } else if(!this.attackQueued && baseAction == 11 && this.frame == AniData.getFrameCount(zhongkuiAnim, this.action) - 1 && !this.autoAttacking && (Screen.isKeyPressed(16, true, this.inputBlocked) || Screen.released(16, this.inputBlocked))) {
               this.startAttackAnim();
               this.attackQueued = true;
            }
         } else if(this.attackQueued) {
            ++this.action;
            this.frame = 0;
            this.attackQueued = false;
         } else if(!this.tryWalkLeft() && !this.tryWalkRight() && !this.tryJump() && !this.tryDiagonalJump() && !this.tryCrouch()) {
            // Without a follow-up, weapon 0 or 2 at action 10 switches to action 31, and actions
            // 16 and 26 go to idle. Stage 11 ends in action 2; the other stages end in idle.
            if(this.weaponType != 0 && this.weaponType != 2 || this.action != 10) {
               if(this.action != 16 && this.action != 26) {
                  this.action = baseAction == 11?2:0;
               } else {
                  this.action = 0;
               }
            } else {
               this.action = 31;
               this.frame = 0;
            }

            this.frame = 0;
            // An auto-attack series ends once autoAttackCount reaches its limit. An enemy goes
            // idle and may switch weapons; the player unlocks input and advances the event script.
            // Otherwise a new round of the series starts.
            if(this.autoAttacking && (this.action == 2 || this.action == 0)) {
               if(this.autoAttackCount >= this.autoAttackLimit) {
                  if(this.isEnemy) {
                     if(this.autoAttacking) {
                        this.autoAttacking = false;
                        this.action = 0;
                        this.frame = 0;
                        if(this.switchWeaponAfter) {
                           GameWorld.instance.nextWeapon(this);
                        }
                     }
                  } else if(this.autoAttacking) {
                     Screen.inputLocked = false;
                     this.autoAttacking = false;
                     this.setAction(0);
                     this.game.release(this.game.entity);
                     this.game.advanceEvents();
                  }
               } else {
                  this.beginAttack(false);
                  this.countAutoAttack();
               }
            }
         }

         // x is clamped to the same facing-dependent map margins that moveHorizontal uses.
         if(this.facingLeft) {
            if(this.posX < 30) {
               this.posX = 30;
            } else if(this.posX > GameWorld.map.mapWidth - 20) {
               this.posX = GameWorld.map.mapWidth - 20;
            }
         } else if(this.posX > GameWorld.map.mapWidth - 30) {
            this.posX = GameWorld.map.mapWidth - 30;
         } else if(this.posX < 10) {
            this.posX = 10;
         }

         this.moveAndCollide();
         break;
      case 12:
         // After an air attack the fighter falls again at frame 2 with velocity 5 and cannot air
         // attack for 4 ticks.
         if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
            ++this.frame;
            break;
         }

         this.action = 7;
         this.frame = 2;
         this.jumpVelocity = 5;
         this.airAttackCooldown = 4;
         break;
      case 29:
         // Action 29 loops its animation with ground gravity each tick.
         if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
            ++this.frame;
         } else {
            this.frame = 0;
         }

         this.moveAndCollide();
         break;
      case 31:
         // Action 31 holds its second-to-last frame while falling and shows the last frame on
         // landing. It then leaves through a walk or recovery.
         if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 2) {
            ++this.frame;
         } else {
            this.frame = AniData.getFrameCount(zhongkuiAnim, this.action) - 2;
         }

         if(this.stepVertical()) {
            this.frame = AniData.getFrameCount(zhongkuiAnim, this.action) - 1;
         }

         if(this.frame == AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
            this.startDustEffect();
            if(this.tryWalkLeft() || this.tryWalkRight()) {
               break;
            }

            this.action = 3;
            this.frame = 0;
            break;
         }

         this.jumpVelocity += 5;
         if(this.jumpVelocity > 16) {
            this.jumpVelocity = 16;
         }

         this.moveAndCollide();
         break;
      default:
         break;
      }

      // push the body out of overlapping wall boxes
      Bounds body = this.bodyRect;
      // Each overlapping wall box gives a push: type 1 blocks from both sides, type 4 only while
      // the body centre is left of the box centre. Body x 100 width 20 against a box at x 110
      // gives 110 - 100 - 20 = -10, moving 10 px left. The largest push each way is kept and the
      // two are summed.
      int minPush = 0;
      int maxPush = 0;

      for(int i = wallBoxes.length - 1; i >= 0; --i) {
         Bounds box = wallBoxes[i];
         int push = 0;
         if(GraphicsUtil.rectsOverlap(body, box)) {
            if(body.getCenterX() < box.getCenterX()) {
               if(box.type == 1 || box.type == 4) {
                  push = box.x - body.x - body.width;
               }
            } else if(box.type == 1) {
               push = box.x + box.width - body.x;
            }
         }

         if(push != 0) {
            if(push > 0) {
               if(maxPush < push) {
                  maxPush = push;
               }
            } else if(minPush > push) {
               minPush = push;
            }
         }
      }

      this.posX += minPush + maxPush;
      // Type 14 boxes hurt only a non-enemy fighter that isIdle reports as ready. The hit is a
      // 2-tick knockdown plus a tenth of maxLife, for example 20 of 200.
      if(!this.isEnemy) {
         for(int i = wallBoxes.length - 1; i >= 0; --i) {
            if(wallBoxes[i].type == 14 && GraphicsUtil.rectsOverlap(body, wallBoxes[i]) && this.isIdle() && !GameWorld.isGroupFull(this, 4)) {
               GraphicsUtil.debugLog("", wallBoxes[i].type + "");
               this.enterStunned(5, 2, 0);
               this.receiveDamage(this.maxLife / 10);
            }
         }
      }

      // Any action above 7 counts as an attack animation, 29 and 31 included.
      this.attackAnim = (this.action & 255) - 7 > 0;
      // Falling below the map height plus the second value AniData.getBounds gives for action 0
      // frame 0 costs a living fighter a fifth of maxLife. It is then returned to its saved
      // position.
      if(this.posY > GameWorld.map.mapHeight + AniData.getBounds(zhongkuiAnim, 0, 0)[1]) {
         GraphicsUtil.debugLog("action ======== ", this.action + "");
         if(this.hp > 0) {
            this.receiveDamage(this.maxLife / 5);
            this.resetPosition();
         }
      }

      if(this.hitCooldown > 0) {
         --this.hitCooldown;
      }

      // A pending skill fires once GameWorld.freezeTicks, which tryCastSkill sets to 2, has run
      // out. The chosen skill array is replaced by an empty one first. Weapon type and skillLevel
      // 0 to 2 then choose the spawn method and its count.
      if(this.skillPending && GameWorld.freezeTicks <= 0) {
         if(this.mainSkill) {
            this.mainSkills = null;
            this.mainSkills = new Sprite[0];
            switch(this.weaponType) {
            case 0:
               if(this.skillLevel == 0) {
                  this.spawnBurst(5);
               } else if(this.skillLevel == 1) {
                  this.spawnBurst(5);
               } else if(this.skillLevel == 2) {
                  this.spawnBurst(5);
               }
               break;
            case 1:
               if(this.skillLevel == 0) {
                  this.spawnBeam(1);
               } else if(this.skillLevel == 1) {
                  this.spawnBeam(2);
               } else if(this.skillLevel == 2) {
                  this.spawnBeam(5);
               }
               break;
            case 2:
               if(this.skillLevel == 0) {
                  this.spawnRing(3);
               } else if(this.skillLevel == 1) {
                  this.spawnRing(5);
               } else if(this.skillLevel == 2) {
                  this.spawnRing(8);
               }
               break;
            case 3:
               if(this.skillLevel == 0) {
                  this.spawnFan(3);
               } else if(this.skillLevel == 1) {
                  this.spawnFan(5);
               } else if(this.skillLevel == 2) {
                  this.spawnFan(10);
               }
               break;
            default:
               break;
            }
         } else {
            this.subSkills = null;
            this.subSkills = new Sprite[0];
            switch(this.weaponType) {
            case 0:
               if(this.skillLevel == 0) {
                  this.spawnRain(3);
               } else if(this.skillLevel == 1) {
                  this.spawnRain(5);
               } else if(this.skillLevel == 2) {
                  this.spawnRain(8);
               }
               break;
            case 1:
               if(this.skillLevel == 0) {
                  this.spawnWave(5);
               } else if(this.skillLevel == 1) {
                  this.spawnWave(8);
               } else if(this.skillLevel == 2) {
                  this.spawnWave(8);
               }
               break;
            case 2:
               // Weapon 2's back skill is one sprite at the body centre, with counter 63 or 100.
               // Any other skillLevel spawns two sprites 12 px either side with counter 125: the
               // left one with facingLeft false, the right one true.
               Sprite skill = EffectFactory.getInstance().createSprite((byte)2, false, Sprite.sheetNames[2], this);
               if(this.skillLevel == 0) {
                  skill.reset(this.bodyCenterX, this.posY, (byte)7, this.facingLeft);
                  skill.counter = 63;
               } else if(this.skillLevel == 1) {
                  skill.reset(this.bodyCenterX, this.posY, (byte)7, this.facingLeft);
                  skill.counter = 100;
               } else {
                  skill.reset(this.bodyCenterX - 12, this.posY, (byte)7, false);
                  skill.counter = 125;
                  Sprite second = EffectFactory.getInstance().createSprite((byte)2, false, Sprite.sheetNames[2], this);
                  second.reset(this.bodyCenterX + 12, this.posY, (byte)7, true);
                  second.counter = 125;
               }

               // actionDelay decides when the event script advances: after 1 tick for a scripted
               // cast, after 40 otherwise.
               if(GameWorld.instance.scriptedSkill) {
                  this.actionDelay = 1;
               } else {
                  this.actionDelay = 40;
               }
               break;
            case 3:
               if(this.skillLevel == 0) {
                  this.spawnLine(3);
               } else if(this.skillLevel == 1) {
                  this.spawnLine(5);
               } else if(this.skillLevel == 2) {
                  this.spawnLine(10);
               }
               break;
            default:
               break;
            }
         }

         this.skillPending = false;
      }

      // When actionDelay runs out the cast counts as finished. Outside GameWorld.state 3 the
      // scripted-skill flag clears and the event script advances. tryCastSkill also waits for this
      // delay to reach 0.
      if(this.actionDelay > 0) {
         --this.actionDelay;
         if(this.actionDelay <= 0 && GameWorld.state != 3) {
            GameWorld.instance.scriptedSkill = false;
            this.game.release(this.game.entity);
            this.game.advanceEvents();
         }
      }

      // A shake set by the skill spawners starts after shakeDelay ticks. Unlike requestShake, it
      // overwrites any shake in progress. When slashOnShake is set, as spawnLine does, a slash
      // effect plays too.
      if(this.shakeDelay > 0) {
         --this.shakeDelay;
         if(this.shakeDelay == 0) {
            shaking = true;
            shakeOffset = 1;
            shakeTicks = 5;
            if(this.slashOnShake) {
               Effect slash = EffectFactory.getInstance().createEffect(this.weaponType == 1?0:1, -1);
               slash.play(this.posX + (this.facingLeft?-57:57), this.posY, false, this.facingLeft);
            }
         }
      }
   }

   /**
    * Rebuilds the body rectangle in world coordinates from the body animation's box for the
    * current action, frame and facing, and caches its centre and width.
    */
   private void refreshBox() {
      this.bodyRect = AniData.getBoxRect(zhongkuiAnim, this.action, this.frame, this.facingLeft);
      this.bodyRect.translate(this.posX, this.posY);
      this.bodyCenterX = this.bodyRect.getCenterX();
      this.bodyCenterY = this.bodyRect.getCenterY();
      this.bodyWidth = this.bodyRect.width;
   }

   public final int getBodyCenterX() {
      return this.bodyCenterX;
   }

   public final int getBodyCenterY() {
      return this.bodyCenterY;
   }

   public final int getBodyWidth() {
      return this.bodyWidth;
   }

   /**
    * bodyHeight stays at 51; refreshBox does not update it.
    */
   public final int getBodyHeight() {
      return this.bodyHeight;
   }

   public final boolean isFacingLeft() {
      return this.facingLeft;
   }

   public final void setFacingLeft(boolean left) {
      this.facingLeft = left;
   }

   public final boolean isAttackAnim() {
      return this.attackAnim;
   }

   /**
    * Starts a four-stage attack series without locking input. With switchWeapon set, an enemy
    * moves to its next weapon when the series ends.
    */
   public final void startAttackSeries(int unused, boolean switchWeapon) {
      this.switchWeaponAfter = switchWeapon;
      this.autoAttackLimit = 4;
      this.autoAttackCount = 0;
      this.autoAttacking = true;
      this.refreshBox();
      this.beginAttack(false);
      this.countAutoAttack();
   }

   /**
    * The air attack action is 12 shifted by 5 per weapon type, e.g. 22 for weapon 2, which update
    * maps back to 12.
    */
   private void startAirAttack() {
      this.diagonalJump = false;
      this.action = 12;
      if(this.weaponType == 1) {
         this.action += 5;
      } else if(this.weaponType == 2) {
         this.action += 10;
      } else if(this.weaponType == 3) {
         this.action += 15;
      }

      this.frame = 0;
      this.refreshBox();
   }

   /**
    * Advances only on even Screen ticks, so at half rate, and wraps to 0 after the last frame.
    */
   private void advanceIdleFrame() {
      if(this.frame < AniData.getFrameCount(zhongkuiAnim, this.action) - 1) {
         if(Screen.tick % 2 == 0) {
            ++this.frame;
         }
      } else {
         this.frame = 0;
      }

   }

   /**
    * Triggers on either a press or a release of the attack key.
    */
   private boolean tryAttack(boolean queue) {
      return !Screen.isKeyPressed(16, true, this.inputBlocked) && !Screen.released(16, this.inputBlocked)?false:this.beginAttack(queue);
   }

   /**
    * Fails only when an auto-attack series has used up its count. With queue true the next combo
    * stage follows the current one; with false the first stage starts now.
    */
   private boolean beginAttack(boolean queue) {
      if(this.autoAttacking && this.autoAttackCount >= this.autoAttackLimit) {
         return false;
      } else {
         if(queue) {
            this.attackQueued = true;
         } else {
            this.startAttackAnim();
            this.attackQueued = false;
         }

         return true;
      }
   }

   /**
    * First combo stage per weapon: 8, 13, 18 or 23. Later stages are the following action numbers.
    */
   private void startAttackAnim() {
      if(this.weaponType == 0) {
         this.action = 8;
      } else if(this.weaponType == 1) {
         this.action = 13;
      } else if(this.weaponType == 2) {
         this.action = 18;
      } else if(this.weaponType == 3) {
         this.action = 23;
      }

      this.frame = 0;
   }

   /**
    * Locks input and plays needed combo stages automatically. With 4, this call counts 1, and
    * stages one to three each queue the next and count up to 4. The fourth stage cannot queue;
    * when it ends in action 2 the series ends and the player's input unlocks.
    */
   public final void startAutoAttack(int needed) {
      Screen.inputLocked = true;
      this.autoAttackLimit = needed;
      this.autoAttackCount = 0;
      this.autoAttacking = true;
      this.refreshBox();
      this.beginAttack(false);
      this.countAutoAttack();
   }

   /**
    * Counts only during a series and never past autoAttackLimit.
    */
   private void countAutoAttack() {
      if(this.autoAttacking) {
         if(this.autoAttackCount < this.autoAttackLimit) {
            ++this.autoAttackCount;
         }
      }
   }

   /**
    * Chooses the front skill set, whose sprites go into mainSkills, and tries to cast it.
    */
   public final void castFrontSkill() {
      this.mainSkill = true;
      this.tryCastSkill();
   }

   /**
    * Chooses the back skill set, whose sprites go into subSkills, and tries to cast it.
    */
   public final void castBackSkill() {
      this.mainSkill = false;
      this.tryCastSkill();
   }

   /**
    * While already walking, both a press and a hold are needed; the non-short-circuit & evaluates
    * both calls. Otherwise either one starts the walk.
    */
   private boolean tryWalkLeft() {
      if(this.action == 1) {
         if(!(Screen.isKeyPressed(4, true, this.inputBlocked) & Screen.held(4, this.inputBlocked))) {
            return false;
         }
      } else if(!(Screen.isKeyPressed(4, true, this.inputBlocked) | Screen.held(4, this.inputBlocked))) {
         return false;
      }

      this.walkLeft();
      return true;
   }

   /**
    * Turning left adds 20 to posX and turning right subtracts it. Walking, jumping and air
    * steering use the same shift; hit reactions use 21.
    */
   public final void faceLeft() {
      if(!this.facingLeft) {
         this.facingLeft = true;
         this.posX += 20;
      }

   }

   public final void faceRight() {
      if(this.facingLeft) {
         this.facingLeft = false;
         this.posX -= 20;
      }

   }

   public final void walkLeft() {
      this.action = 1;
      this.frame = 0;
      if(!this.facingLeft) {
         this.facingLeft = true;
         this.posX += 20;
      }

   }

   public final void walkRight() {
      this.action = 1;
      this.frame = 0;
      if(this.facingLeft) {
         this.facingLeft = false;
         this.posX -= 20;
      }

   }

   private boolean tryWalkRight() {
      if(this.action == 1) {
         if(!(Screen.isKeyPressed(8, true, this.inputBlocked) & Screen.held(8, this.inputBlocked))) {
            return false;
         }
      } else if(!(Screen.isKeyPressed(8, true, this.inputBlocked) | Screen.held(8, this.inputBlocked))) {
         return false;
      }

      this.walkRight();
      return true;
   }

   /**
    * Each of two key masks starts a jump that also drifts sideways, turning the fighter first if
    * needed.
    */
   private boolean tryDiagonalJump() {
      if(Screen.isKeyPressed(256, true, this.inputBlocked)) {
         this.jumpLeft(-25);
         return true;
      } else if(Screen.isKeyPressed(1024, true, this.inputBlocked)) {
         this.jumpRight(-25);
         return true;
      } else {
         return false;
      }
   }

   private void jumpLeft(int velocity) {
      if(!this.facingLeft) {
         this.facingLeft = true;
         this.posX += 20;
      }

      this.startJump(velocity);
      this.diagonalJump = true;
   }

   private void jumpRight(int velocity) {
      if(this.facingLeft) {
         this.facingLeft = false;
         this.posX -= 20;
      }

      this.startJump(velocity);
      this.diagonalJump = true;
   }

   private boolean tryJump() {
      if(Screen.isKeyPressed(1, true, this.inputBlocked)) {
         this.startJump(-25);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Enters airborne action 7 with the given upward velocity. savedX keeps the takeoff x for
    * resetPosition, the air attack cooldown clears, and the double jump is re-armed.
    */
   public final void startJump(int velocity) {
      this.savedX = this.posX;
      this.action = 7;
      this.frame = 0;
      this.jumpVelocity = velocity;
      this.airAttackCooldown = 0;
      this.doubleJumpReady = true;
      this.startDustEffect();
   }

   /**
    * A held crouch key crouches with a 1-tick timer; the timer only matters while input is
    * blocked.
    */
   private boolean tryCrouch() {
      if(Screen.held(2, this.inputBlocked)) {
         this.crouch(1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * crouchTicks is only counted down in update while input is blocked.
    */
   private void crouch(int ticks) {
      this.action = 2;
      this.frame = 0;
      this.crouchTicks = ticks;
   }

   /**
    * Restarts the dust puff at the current position; update advances it one frame per tick.
    */
   public final void startDustEffect() {
      this.dustActive = true;
      this.dustFrame = 0;
      this.dustX = this.posX;
      this.dustY = this.posY;
   }

   /**
    * Ground gravity: the fighter moves 8 px down and its foot box is tested against floors. With a
    * floor top at 100 and the foot bottom now at 108, push is -8, restoring the old height.
    */
   private void moveAndCollide() {
      this.posY += 8;
      this.footRect.placeFootBox(this.posX, this.posY, this.facingLeft);
      int push = this.collideY(this.footRect);
      // nothing underneath: start falling
      if(this.action != 5 && push == 0 && !this.touchingWall) {
         // With no floor, no slope contact and no knockdown, the fighter starts falling from the
         // apex frame with the double jump available.
         this.action = 7;
         this.frame = 1;
         this.jumpVelocity = 0;
         this.doubleJumpReady = true;
         this.touchingWall = false;
      } else {
         this.posY += push;
         this.touchingWall = false;
      }
   }

   /**
    * Moves distance px along the facing, so a negative distance moves backward. The left limit
    * depends on facing: 30 px facing left, 25 px facing right. Under a locked camera it is
    * lockedCameraX + 30 or + 10 once past lockedCameraX, else 30 or 10. The right limit is 20 or
    * 30 px from the map width.
    */
   public final void moveHorizontal(int distance) {
      if(this.facingLeft) {
         if(this.game.cameraLocked) {
            if(this.posX < this.game.lockedCameraX) {
               this.posX -= distance;
               if(this.posX < 30) {
                  this.posX = 30;
               }
            } else {
               this.posX -= distance;
               if(this.posX < this.game.lockedCameraX + 30) {
                  this.posX = this.game.lockedCameraX + 30;
               }
            }
         } else {
            this.posX -= distance;
            if(this.posX < 30) {
               this.posX = 30;
            }
         }

         if(this.posX > GameWorld.map.mapWidth - 20) {
            this.posX = GameWorld.map.mapWidth - 20;
         }
      } else {
         if(this.game.cameraLocked) {
            if(this.posX < this.game.lockedCameraX) {
               this.posX += distance;
               if(this.posX < 10) {
                  this.posX = 10;
               }
            } else {
               this.posX += distance;
               if(this.posX < this.game.lockedCameraX + 10) {
                  this.posX = this.game.lockedCameraX + 10;
               }
            }
         } else {
            this.posX += distance;
            if(this.posX < 25) {
               this.posX = 25;
            }
         }

         if(this.posX > GameWorld.map.mapWidth - 30) {
            this.posX = GameWorld.map.mapWidth - 30;
         }
      }

   }

   /**
    * Scripted walk: direction 3 walks left and 4 right, with the target kept 30 px inside the map
    * edges. From x 50, a distance of 40 to the left targets 30. update completes the walk and
    * advances the event script.
    */
   public final void setAutoMove(boolean unused, int direction, int distance) {
      Screen.inputLocked = true;
      this.autoMoving = true;
      this.autoMoveDir = direction;
      if(direction == 3) {
         this.walkLeft();
         this.autoMoveTarget = this.posX - distance <= 30?30:this.posX - distance;
      } else if(direction == 4) {
         this.walkRight();
         this.autoMoveTarget = this.posX + distance >= GameWorld.map.mapWidth - 30?GameWorld.map.mapWidth - 30:this.posX + distance;
      }

      GraphicsUtil.debugLog("in the setAutoMove", "        in the setAutoMove");
      GraphicsUtil.debugLog("action ", "        action " + this.action);
   }

   /**
    * Scripted jump: key 1 jumps straight up, 5 to the left, 6 to the right. Launch velocity is -25
    * at moveSpeed 10 or less, otherwise bigKnockback. Landing completes it.
    */
   public final void startScriptedJump(boolean unused, int key) {
      Screen.inputLocked = true;
      this.scriptedJump = true;
      int velocity;
      if(moveSpeed <= 10) {
         velocity = -25;
      } else {
         velocity = bigKnockback;
      }

      switch(key) {
      case 1:
         this.startJump(velocity);
         return;
      case 5:
         this.jumpLeft(velocity);
         return;
      case 6:
         this.jumpRight(velocity);
         break;
      default:
         break;
      }

   }

   /**
    * Scripted leap: launches like startScriptedJump. At the apex update turns toward type (3 left,
    * 4 right) and drifts distance px, stops at targetY, then air attacks.
    */
   public final void startScriptedLeap(int key, int type, int distance, int targetY) {
      Screen.inputLocked = true;
      this.scriptedLeap = true;
      this.leapMoving = false;
      this.fleeing = false;
      this.leapDirection = type;
      this.leapDistance = distance;
      this.leapTargetY = targetY;
      this.leapTicks = 0;
      int velocity;
      if(moveSpeed <= 10) {
         velocity = -25;
      } else {
         velocity = bigKnockback;
      }

      switch(key) {
      case 1:
         this.startJump(velocity);
         return;
      case 5:
         this.jumpLeft(velocity);
         return;
      case 6:
         this.jumpRight(velocity);
         break;
      default:
         break;
      }

   }

   /**
    * Always launches at bigKnockback and air attacks at the apex; landing completes it.
    */
   public final void startScriptedJumpAttack(int key) {
      Screen.inputLocked = true;
      this.scriptedJumpAttack = true;
      if(key == 1) {
         this.startJump(bigKnockback);
      } else if(key == 5) {
         this.jumpLeft(bigKnockback);
      } else if(key == 6) {
         this.jumpRight(bigKnockback);
      }

   }

   /**
    * Converts seconds to ticks with Screen.frameMs: 2 s at 50 ms per frame gives 40 ticks, counted
    * in update while input is blocked.
    */
   public final void setTimedCrouch(boolean timed, int seconds) {
      Screen.inputLocked = true;
      this.timedCrouch = timed;
      this.crouch(seconds * 1000 / Screen.frameMs);
   }

   /**
    * Moves the fighter one tick vertically and returns true on a landing. On a moving platform a
    * falling fighter first snaps to it. Then the drop-through timer runs down and the velocity is
    * applied. While falling, a floor overlap lifts the foot out and reports the landing.
    */
   private boolean stepVertical() {
      if(this.useMotion && this.jumpVelocity >= 0) {
         this.footRect.placeFootBox(this.posX, this.posY, this.facingLeft);
         int push = this.collideY(this.footRect);
         this.posY += push;
         if(push < 0) {
            return true;
         }
      }

      if(this.dropTicks > 0) {
         --this.dropTicks;
      } else {
         this.droppingThrough = false;
      }

      this.posY += this.jumpVelocity;
      if(this.jumpVelocity >= 0) {
         this.footRect.placeFootBox(this.posX, this.posY, this.facingLeft);
         int push = this.collideY(this.footRect);
         this.posY += push;
         // A positive push halts the fall without counting as a landing.
         if(push > 0) {
            this.jumpVelocity = 0;
         } else if(push < 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the net vertical correction for the foot box. While useMotion is set only the ridden
    * platform counts. Otherwise the largest upward and downward pushes over all floor boxes are
    * summed.
    */
   private int collideY(Bounds foot) {
      int minPush = 0;
      int maxPush = 0;
      if(this.useMotion) {
         int push;
         if((push = this.collideWith(foot, this.motion.getBounds())) > 0) {
            if(push > 0) {
               maxPush = push;
            }
         } else if(push < 0) {
            minPush = push;
         }

         return minPush + maxPush;
      }

      for(int i = floorBoxes.length - 1; i >= 0; --i) {
         int push;
         if((push = this.collideWith(foot, floorBoxes[i])) != 0) {
            if(push > 0) {
               if(maxPush < push) {
                  maxPush = push;
               }
            } else if(minPush > push) {
               minPush = push;
            }
         }
      }

      return minPush + maxPush;
   }

   /**
    * Vertical push for one box: 0 without overlap. Types 1 and 2 lift the foot to the box top,
    * types 4 and 3 are one-to-one slopes, and other types give 0.
    */
   private int collideWith(Bounds foot, Bounds box) {
      int push = 0;
      if(!GraphicsUtil.rectsOverlap(foot, box)) {
         return 0;
      }

      // type 2 platforms are passed through while jumping
      if(box.type == 2 && this.droppingThrough) {
         return 0;
      }

      if(box.type != 1 && box.type != 2) {
         // A type 4 surface drops 1 px per px to the right, so its top at footX is box.y + (footX
         // - box.x). A box at (100, 200) with footX 110 and foot bottom 215 gives push 10 - 15 =
         // -5.
         if(box.type == 4) {
            this.touchingWall = true;
            int footX;
            if(this.facingLeft) {
               footX = this.posX - 16;
            } else {
               footX = this.posX + 5;
               // Walking down this slope pulls the foot 8 px lower to keep contact.
               if(this.action == 1) {
                  this.posY += 8;
                  this.footRect.placeFootBox(this.posX, this.posY, this.facingLeft);
               }
            }

            int bottom = foot.y + foot.height;
            // The sample point sits 16 px left of posX facing left or 5 px right facing right.
            // Outside the box width the slope gives no push.
            if(footX < box.x || footX > box.x + box.width) {
               return 0;
            }

            if(footX - box.x < bottom - box.y) {
               push = footX - box.x - (bottom - box.y);
            }
         } else if(box.type == 3) {
            this.touchingWall = true;
            int footX;
            if(this.facingLeft) {
               footX = this.posX - 5;
               // Walking left goes down this slope, so the foot is pulled 8 px lower.
               if(this.action == 1) {
                  this.posY += 8;
                  this.footRect.placeFootBox(this.posX, this.posY, this.facingLeft);
               }
            } else {
               footX = this.posX + 16;
            }

            int bottom = foot.y + foot.height;
            int overlap = bottom - (box.y + box.height) + (footX - box.x);
            if(footX < box.x || footX > box.x + box.width) {
               return 0;
            }

            if(overlap > 0) {
               push = -overlap;
            }
         }
      } else {
         // Flat floor: a negative value lifts the foot to the box top.
         push = box.y - (foot.y + foot.height);
      }

      return push;
   }

   /**
    * Converts world x to screen x using the camera.
    */
   private int getScreenX() {
      return this.posX - GameWorld.cameraX;
   }

   private int getScreenY() {
      return this.posY - GameWorld.cameraY;
   }

   /**
    * Index 0 holds the wall boxes for the push-out in update and index 1 the floor boxes for
    * collideY. update iterates wallBoxes, so these must be set before fighters move.
    */
   public static void setBoxTables(Bounds[][] tables) {
      wallBoxes = tables[0];
      floorBoxes = tables[1];
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Direction 3 faces left and 4 right, without the 20 px facing shift. The action resets to idle
    * but the frame is kept.
    */
   public final void setPositionAndFacing(int x, int y, int direction) {
      this.posX = x;
      this.posY = y;
      if(direction == 3) {
         this.facingLeft = true;
      } else if(direction == 4) {
         this.facingLeft = false;
      }

      this.action = 0;
   }

   /**
    * Returns the body rectangle's left and right edges as of the last refreshBox.
    */
   public final int[] getBoxSpan() {
      return new int[]{this.bodyRect.x, this.bodyRect.x + this.bodyRect.width};
   }

   /**
    * Weapon hit box in world coordinates for the current frame, using the same action mapping as
    * update. If the weapon animation was released, it reloads weapon 0's animation with the skin 0
    * image.
    */
   public final Bounds getWeaponRect() {
      int weaponAction = 0;
      if(this.action > 12) {
         if(this.weaponType == 1) {
            weaponAction = this.action - 5;
         } else if(this.weaponType == 2) {
            weaponAction = this.action - 10;
         } else if(this.weaponType == 3) {
            weaponAction = this.action - 15;
         }
      } else {
         weaponAction = this.action;
      }

      if(this.weaponRect == null) {
         this.weaponRect = new Bounds();
      }

      if(this.weaponAnim == null) {
         this.weaponAnim = new AniData("/main/aniweapon0.ani");
         Image image = GraphicsUtil.loadImage("/main/imgweapon00.png");
         this.weaponAnim.setImage(image);
      }

      this.weaponRect = AniData.getFrameRect(this.weaponAnim, weaponAction, this.frame, this.facingLeft);
      this.weaponRect.setPosition(this.posX + this.weaponRect.x, this.posY + this.weaponRect.y);
      return this.weaponRect;
   }

   public final Bounds getBodyRect() {
      return this.bodyRect;
   }

   /**
    * Zeroes every per-weapon combo count and the combo bonus.
    */
   public final void clearComboCounts() {
      for(byte i = 0; i < this.comboCounts.length; ++i) {
         this.comboCounts[i] = 0;
      }

      this.comboBonus = 0;
   }

   /**
    * Rage decays in 4-second steps measured from GameWorld.instance.elapsedTime. Before 4 s
    * nothing changes. After 4 s it is level 4 with 400, then 3, 2 and 1 every 4 s after, and 0 at
    * 20 s.
    */
   public final void updateRage() {
      if(this.rageLevel > 0) {
         if(System.currentTimeMillis() - GameWorld.instance.elapsedTime >= 20000L) {
            this.rageLevel = 0;
            this.rage = 0;
         } else if(System.currentTimeMillis() - GameWorld.instance.elapsedTime >= 16000L) {
            this.rageLevel = 1;
            this.rage = 100;
         } else if(System.currentTimeMillis() - GameWorld.instance.elapsedTime >= 12000L) {
            this.rageLevel = 2;
            this.rage = 200;
         } else if(System.currentTimeMillis() - GameWorld.instance.elapsedTime >= 8000L) {
            this.rageLevel = 3;
            this.rage = 300;
         } else if(System.currentTimeMillis() - GameWorld.instance.elapsedTime >= 4000L) {
            this.rageLevel = 4;
            this.rage = 400;
         }

      }
   }

   /**
    * Only counted hits by the player build combos. Each hit resets comboTimer to 50 and stores
    * comboCount for the current weapon. Dividing by the weapon's threshold (48, 18, 147 or 22)
    * gives a tier: tier 0 raises comboBonus to at least 1, tier 1 to 3, tier 2 to 6, and tier 3 or
    * more sets it to 10. Weapon 1 at 40 hits is tier 2 and adds 6 to rage, capped at 500.
    */
   public final void registerHit(boolean counted, int x, int y) {
      if(!this.isEnemy && counted) {
         ++this.comboCount;
         this.comboTimer = 50;
         GraphicsUtil.debugLog("continueAtkNums", this.comboCount + "");
         this.comboCounts[this.weaponType] = (short)this.comboCount;
         byte tier = 0;
         switch(this.weaponType) {
         case 0:
            tier = (byte)(this.comboCounts[this.weaponType] / 48);
            break;
         case 1:
            tier = (byte)(this.comboCounts[this.weaponType] / 18);
            break;
         case 2:
            tier = (byte)(this.comboCounts[this.weaponType] / 147);
            break;
         case 3:
            tier = (byte)(this.comboCounts[this.weaponType] / 22);
            break;
         default:
            break;
         }

         if(tier <= 0) {
            if(this.comboBonus <= 0) {
               this.comboBonus = 1;
            }
         } else if(tier >= 3) {
            this.comboBonus = 10;
         } else if(tier >= 2) {
            if(this.comboBonus < 6) {
               this.comboBonus = 6;
            }
         } else if(tier > 0 && this.comboBonus < 3) {
            this.comboBonus = 3;
         }

         GraphicsUtil.debugLog("addPoints ", this.comboBonus + "");
         this.rage += this.comboBonus;
         if(this.rage > 500) {
            this.rage = 500;
         }

         this.rageLevel = (short)(this.rage / 100);
      }

      // The hit spark follows the combo stage. Weapon 2's action 20 is stage index 2 and plays
      // attackAnimIds[2][2], effect 12.
      if(!this.isEnemy) {
         GraphicsUtil.randomBelow(4);
         byte effectId;
         if(this.weaponType == 0 && this.action >= 8 && this.action < 13) {
            effectId = attackAnimIds[this.weaponType][this.action - 8];
            EffectFactory.getInstance().createEffect(effectId, -1).play(x, y, false, this.facingLeft);
         } else if(this.weaponType == 1 && this.action >= 13 && this.action < 18) {
            effectId = attackAnimIds[this.weaponType][this.action - 13];
            EffectFactory.getInstance().createEffect(effectId, -1).play(x, y, false, this.facingLeft);
         } else if(this.weaponType == 2 && this.action >= 18 && this.action < 23) {
            effectId = attackAnimIds[this.weaponType][this.action - 18];
            EffectFactory.getInstance().createEffect(effectId, -1).play(x, y, false, this.facingLeft);
         } else if(this.weaponType == 3 && this.action >= 23 && this.action < 28) {
            effectId = attackAnimIds[this.weaponType][this.action - 23];
            EffectFactory.getInstance().createEffect(effectId, -1).play(x, y, false, this.facingLeft);
         }
      }

   }

   /**
    * Plays a random spark from the current weapon's row of attackAnimIds.
    */
   public final void spawnRandomEffect(int x, int y) {
      byte effectId = attackAnimIds[this.weaponType][GraphicsUtil.randomBelow(attackAnimIds[this.weaponType].length)];
      EffectFactory.getInstance().createEffect(effectId, -1).play(x, y, false, this.facingLeft);
   }

   /**
    * Replaces the weapon animation with the one for type and loads the skin image named from type
    * and skin; type 2 skin 1 loads imgweapon21.png. Weapons 1 and 3 also set a shared Effect
    * animation.
    */
   public final void setWeapon(int type, int skin) {
      this.weaponType = (byte)type;
      this.weaponLevel = (byte)skin;
      if(this.weaponAnim != null) {
         AniData.clear(this.weaponAnim);
      }

      this.weaponAnim = null;
      this.weaponAnim = new AniData("/main/aniweapon" + type + ".ani");
      Image image = GraphicsUtil.loadImage("/main/imgweapon" + type + skin + ".png");
      this.weaponAnim.setImage(image);
      if(this.weaponType == 1) {
         Effect.idleFrames = new AniData("/main/animation0.ani");
      } else if(this.weaponType == 3) {
         Effect.runFrames = new AniData("/main/animation1.ani");
      }

   }

   /**
    * Needs weaponAnim to be loaded, as setWeapon does.
    */
   public final void setWeaponSkin(int skin) {
      this.weaponLevel = (byte)skin;
      Image image = GraphicsUtil.loadImage("/main/imgweapon" + this.weaponType + this.weaponLevel + ".png");
      this.weaponAnim.setImage(image);
   }

   /**
    * Hit reaction, ignored during actions 4, 5, 31, 3 and 6. direction > 0 turns the fighter left
    * and < 0 right, with a 21 px shift. It sets 15 ticks of hitCooldown and 3 ticks of stun.
    */
   public final void flinch(int direction) {
      if(this.action != 4 && this.action != 5 && this.action != 31 && this.action != 3 && this.action != 6) {
         if(!this.facingLeft && direction > 0) {
            this.facingLeft = true;
            this.posX += 21;
         } else if(this.facingLeft && direction < 0) {
            this.facingLeft = false;
            this.posX -= 21;
         }

         this.hitCooldown = 15;
         this.previousAction = this.action;
         this.action = 4;
         this.frame = 0;
         this.hitStunTicks = 3;
         if(!this.isEnemy) {
            Effect hit = EffectFactory.getInstance().createEffect(14, -1);
            hit.play(this.bodyCenterX, this.bodyCenterY, false, false);
         }
      }
   }

   /**
    * Damage applies even when flinch ignores the hit. A critical number uses kind 1 and appears 25
    * px higher; other hits use kind 0.
    */
   public final void hitWithEffect(int direction, int damage, boolean critical) {
      this.flinch(direction);
      this.takeDamage(damage);
      if(critical) {
         GameWorld.floatingNumbers.addElement(new FloatingNumber((byte)1, this.bodyRect.x + this.bodyRect.width / 2, this.bodyRect.y - 25, damage));
      } else {
         GameWorld.floatingNumbers.addElement(new FloatingNumber((byte)0, this.bodyRect.x + this.bodyRect.width / 2, this.bodyRect.y, damage));
      }

   }

   /**
    * Knockdown with the given cooldown and stun ticks, skipped while already knocked down. The hit
    * effect plays at GameWorld.hero's body centre.
    */
   public final void enterStunned(int cooldown, int ticks, int direction) {
      if(this.action != 5) {
         if(!this.facingLeft && direction > 0) {
            this.facingLeft = true;
            this.posX += 21;
         } else if(this.facingLeft && direction < 0) {
            this.facingLeft = false;
            this.posX -= 21;
         }

         this.hitCooldown = cooldown;
         this.frame = 0;
         this.hitStunTicks = ticks;
         this.previousAction = this.action;
         this.action = 5;
         EffectFactory.getInstance().createEffect(14, -1).play(GameWorld.hero.bodyCenterX, GameWorld.hero.bodyCenterY, false, false);
      }
   }

   /**
    * Defense is subtracted from the attack, and at least 1 always gets through: attack 30 against
    * defense 45 deals 1.
    */
   public final void takeDamage(int attack) {
      int damage = attack - this.totalDefense;
      if(damage <= 0) {
         damage = 1;
      }

      this.receiveDamage(damage);
   }

   /**
    * Damage to a dead enemy is ignored. At 0 hp the fighter enters action 6 with input locked and
    * its skill arrays emptied. A dying enemy also starts the stage timer and gives the hero purple
    * souls for soulDropCount. It spawns that many soul effects 5 ticks apart and gives the hero
    * dropId as experience.
    */
   public final void receiveDamage(int damage) {
      if(this.isEnemy && this.hp <= 0) {
         return;
      }

      this.hp -= damage;
      this.totalDamage += damage;
      if(!this.isEnemy) {
         GameWorld.floatingNumbers.addElement(new FloatingNumber((byte)2, this.posX + (this.facingLeft?-(this.bodyRect.width / 2):this.bodyRect.width / 2), this.bodyRect.y - GameWorld.damageDigits.getHeight(), damage));
      }

      if(this.hp <= 0) {
         this.hp = 0;
         this.mainSkills = new Sprite[0];
         this.subSkills = new Sprite[0];
         this.setAction(6);
         GraphicsUtil.debugLog("死亡后设置的action ", this.action + "");
         Screen.inputLocked = true;
         this.deathTicks = 0;
         if(this.isEnemy && !this.soulDropped) {
            GameWorld.instance.startTimer(GameWorld.stage);
            GraphicsUtil.debugLog("dropSoulNums ======", "   dropSoulNums" + this.soulDropCount);
            GameWorld.hero.absorbSouls(2, this.soulDropCount);

            for(int i = 0; i < this.soulDropCount; ++i) {
               Effect soul = EffectFactory.getInstance().createEffect(2, 2);
               soul.play(this.bodyRect.getCenterX() + GraphicsUtil.randomBelow(10), this.bodyRect.getCenterY() + GraphicsUtil.randomBelow(30) + 15, false, false);
               soul.setDelay(i * 5);
            }

            GameWorld.hero.gainExp(this.dropId);
         }
      }
   }

   public final boolean canRevive() {
      return this.canRevive;
   }

   /**
    * Restores full hp and mp, unlocks input and returns to the saved position. A hitCooldown of 39
    * keeps isIdle false for 39 ticks.
    */
   public final void respawn() {
      this.setAction(0);
      this.hitCooldown = 39;
      this.canRevive = false;
      this.hp = this.maxLife;
      this.mp = this.maxMagic;
      this.fainted = false;
      this.inputBlocked = false;
      Screen.inputLocked = false;
      this.resetPosition();
   }

   /**
    * Applies only while hp is above 0. The fighter returns to savedX at y 0, and gravity brings it
    * down again. In stage 6 the player uses x 26, plus 20 when facing left. A locked camera uses
    * the same value relative to lockedCameraX.
    */
   private void resetPosition() {
      if(this.hp > 0) {
         this.posX = this.savedX;
         this.posY = 0;
         if(GameWorld.stage == 6 && !this.isEnemy) {
            this.posX = 26;
            if(this.facingLeft) {
               this.posX += 20;
            }
         }

         if(GameWorld.instance.cameraLocked) {
            this.posX = 26;
            if(this.facingLeft) {
               this.posX += 20;
            }

            this.posX = GameWorld.instance.lockedCameraX + this.posX;
            GameWorld.updateCamera();
         } else if(GameWorld.stage == 6 && !this.isEnemy) {
            GameWorld.updateCamera();
         }

      }
   }

   /**
    * Experience gained is amount times expMultiplier, halved: 30 at multiplier 1 gives 15.
    * Reaching expToNext adds one level, discards any surplus and refills hp and mp through
    * setLevel.
    */
   public final void gainExp(int amount) {
      int scaled = amount * expMultiplier;
      int gained = scaled / 2;
      this.exp += gained;
      GraphicsUtil.debugLog("增加经验", gained + "");
      GraphicsUtil.debugLog("经验倍数", expMultiplier + "");
      if(this.exp >= this.expToNext) {
         this.exp = 0;
         ++this.level;
         GameWorld.floatingNumbers.addElement(new FloatingNumber((byte)3, this.posX + (this.facingLeft?-(this.bodyRect.width / 2):this.bodyRect.width / 2), this.bodyRect.y - GameWorld.levelUpIcon.getHeight()));
         GraphicsUtil.debugLog("外 this.level", this.level + "");
         this.setLevel(this.level);
      }

   }

   /**
    * False when canAct is off, during actions 4, 5, 31, 3 or 6, or while hitCooldown is above 0.
    */
   public final boolean isIdle() {
      if(this.canAct) {
         return this.action != 4 && this.action != 5 && this.action != 31 && this.action != 3 && this.action != 6?this.hitCooldown == 0:false;
      } else {
         return this.canAct;
      }
   }

   /**
    * kind 0 heals lifeRecovery per soul, capped at maxLife. kind 1 restores magicRecovery per
    * soul, capped at maxMagic. kind 2 adds 25 per soul times purpleSoulMultiplier to three
    * counters, so 3 souls at multiplier 2 give 150.
    */
   public final void absorbSouls(int kind, int count) {
      switch(kind) {
      case 0: {
         int gained = this.lifeRecovery * count;
         this.greenSouls += gained;
         GraphicsUtil.debugLog("吸收绿魂数量", gained + "");
         this.hp += gained;
         if(this.hp > this.maxLife) {
            this.hp = this.maxLife;
            return;
         }
         break;
      }
      case 1: {
         int gained = count * this.magicRecovery;
         this.blueSouls += gained;
         GraphicsUtil.debugLog("吸收蓝魂数量", gained + "");
         this.mp += gained;
         if(this.mp > this.maxMagic) {
            this.mp = this.maxMagic;
         }
         break;
      }
      case 2: {
         int gained = count * 25 * purpleSoulMultiplier;
         this.purpleSouls += gained;
         this.soulScore += gained;
         this.soulCount += gained;
         GraphicsUtil.debugLog("吸收紫魂数量", gained + "");
         GraphicsUtil.debugLog("紫魂翻得倍数purpleSoulDouble", purpleSoulMultiplier + "");
         return;
      }
      default:
         break;
      }

   }

   public final void addBonus(int amount) {
      this.bonusCount += amount;
   }

   /**
    * While set, update carries the fighter by the platform's delta, and collideY tests only this
    * platform.
    */
   public final void setMotion(OscillatingSprite platform) {
      this.useMotion = true;
      this.motion = platform;
   }

   public final void setUseMotion(boolean use) {
      this.useMotion = use;
   }

   public final Bounds getFootRect() {
      return this.footRect;
   }

   /**
    * Weapon 2 front skill: each sprite sits 30 * cosDegrees(angle) >> 8 px beyond the fighter on
    * its facing side, with a fixed vertical offset per slot. Only counts 3, 5 and 8 have tables;
    * other counts leave every slot at angle 0 and offset 0.
    */
   private void spawnRing(int count) {
      short[] angles = new short[count];
      switch(count) {
      case 3:
         angles[0] = 0;
         angles[1] = 60;
         angles[2] = 300;
         break;
      case 5:
         angles[0] = 0;
         angles[1] = 60;
         angles[2] = 90;
         angles[3] = 270;
         angles[4] = 300;
         break;
      case 8:
         angles[0] = 0;
         angles[1] = 60;
         angles[2] = 90;
         angles[3] = 120;
         angles[4] = 180;
         angles[5] = 240;
         angles[6] = 270;
         angles[7] = 300;
         break;
      default:
         break;
      }

      short[] offsets = new short[count];
      if(count == 3) {
         offsets[0] = 0;
         offsets[1] = -20;
         offsets[2] = 20;
      } else if(count == 5) {
         offsets[0] = 0;
         offsets[1] = -20;
         offsets[2] = -40;
         offsets[3] = 40;
         offsets[4] = 20;
      } else if(count == 8) {
         offsets[0] = 0;
         offsets[1] = -20;
         offsets[2] = -40;
         offsets[3] = -20;
         offsets[4] = 0;
         offsets[5] = 20;
         offsets[6] = 40;
         offsets[7] = 20;
      }

      for(int i = 0; i < count; ++i) {
         int dx = 30 * GraphicsUtil.cosDegrees(angles[i]) >> 8;
         Sprite sprite = EffectFactory.getInstance().createSprite((byte)7, true, Sprite.sheetNames[7], this);
         int x;
         if(this.facingLeft) {
            x = this.posX - 10 - dx;
         } else {
            x = this.posX + this.bodyRect.width + dx;
         }

         sprite.reset(x, this.bodyCenterY + offsets[i], (byte)8, this.facingLeft);
      }

      this.actionDelay = 20;
      this.action = 18;
      this.frame = 0;
   }

   /**
    * Evenly spaced angles in whole degrees for 1 to 10 items; 7 items step by 51. Other counts
    * return all zeros.
    */
   public static short[] getAngleTable(int count) {
      short[] angles = new short[count];
      switch(count) {
      case 1:
         angles[0] = 0;
         break;
      case 2:
         angles[0] = 0;
         angles[1] = 180;
         break;
      case 3:
         angles[0] = 0;
         angles[1] = 120;
         angles[2] = 240;
         break;
      case 4:
         angles[0] = 0;
         angles[1] = 90;
         angles[2] = 180;
         angles[3] = 270;
         break;
      case 5:
         angles[0] = 0;
         angles[1] = 72;
         angles[2] = 144;
         angles[3] = 216;
         angles[4] = 288;
         break;
      case 6:
         angles[0] = 0;
         angles[1] = 60;
         angles[2] = 120;
         angles[3] = 180;
         angles[4] = 240;
         angles[5] = 300;
         break;
      case 7:
         angles[0] = 0;
         angles[1] = 51;
         angles[2] = 102;
         angles[3] = 153;
         angles[4] = 204;
         angles[5] = 255;
         angles[6] = 306;
         break;
      case 8:
         angles[0] = 0;
         angles[1] = 45;
         angles[2] = 90;
         angles[3] = 135;
         angles[4] = 180;
         angles[5] = 225;
         angles[6] = 270;
         angles[7] = 315;
         break;
      case 9:
         angles[0] = 0;
         angles[1] = 40;
         angles[2] = 80;
         angles[3] = 120;
         angles[4] = 160;
         angles[5] = 200;
         angles[6] = 240;
         angles[7] = 280;
         angles[8] = 320;
         break;
      case 10:
         angles[0] = 0;
         angles[1] = 36;
         angles[2] = 72;
         angles[3] = 108;
         angles[4] = 144;
         angles[5] = 180;
         angles[6] = 216;
         angles[7] = 252;
         angles[8] = 288;
         angles[9] = 324;
         break;
      default:
         break;
      }

      return angles;
   }

   /**
    * Counts only front skill sprites that are still alive.
    */
   public final int countAliveSkills() {
      int alive = 0;

      for(short i = 0; i < this.mainSkills.length; ++i) {
         if(this.mainSkills[i].alive) {
            ++alive;
         }
      }

      return alive;
   }

   /**
    * Weapon 3 front skill: each sprite starts centred on the body and gets one angle from
    * getAngleTable, so 5 sprites spread 72 degrees apart.
    */
   private void spawnFan(int count) {
      short[] angles = getAngleTable(count);

      for(int i = 0; i < count; ++i) {
         Sprite sprite;
         (sprite = EffectFactory.getInstance().createSprite((byte)1, true, Sprite.sheetNames[1], this)).setSequence(0);
         int x = this.bodyRect.x + (this.bodyRect.width - sprite.getBounds().width) / 2;
         sprite.moveTo(x, this.bodyRect.y + this.bodyRect.height / 2 + sprite.getBounds().height / 2);
         sprite.angle = angles[i];
         sprite.setTimer(0);
         sprite.action = 6;
         sprite.revive();
      }

      this.actionDelay = 20;
   }

   /**
    * Weapon 3 back skill: facing left, sprites start at the view's right edge, otherwise at its
    * left edge. Their travelX values split the screen width evenly: width 240 with count 3 gives
    * 80, 160 and 240. Random timers of 0 to 29 stagger them.
    */
   private void spawnLine(int count) {
      for(int i = 0; i < count; ++i) {
         Sprite sprite = EffectFactory.getInstance().createSprite((byte)1, false, Sprite.sheetNames[1], this);
         sprite.travelX = (short)(Screen.width / count * (i + 1));
         sprite.travelY = (short)(this.posY - GameWorld.cameraY);
         if(this.facingLeft) {
            sprite.reset(GameWorld.cameraX + Screen.width, GameWorld.cameraY, (byte)9, this.facingLeft);
         } else {
            sprite.reset(GameWorld.cameraX, GameWorld.cameraY, (byte)9, this.facingLeft);
         }

         sprite.setTimer(GraphicsUtil.randomBelow(30));
         sprite.angle = 0;
      }

      this.shakeDelay = 4;
      this.slashOnShake = true;
      this.action = 24;
      this.frame = 0;
      this.actionDelay = 12;
   }

   /**
    * When input is free and no scripted skill runs, a new cast waits until every sprite of the
    * chosen set is gone.
    */
   private void tryCastSkill() {
      if(!this.inputBlocked && !GameWorld.instance.scriptedSkill) {
         // wait until the previous skill sprites are gone
         boolean allDone = true;
         if(this.mainSkill) {
            for(int i = 0; i < this.mainSkills.length; ++i) {
               if(this.mainSkills[i].alive) {
                  allDone = false;
                  break;
               }
            }
         } else {
            for(int i = 0; i < this.subSkills.length; ++i) {
               GraphicsUtil.debugLog("right_Big_Skills[" + i + "].isAlive", this.subSkills[i].alive + "");
               if(this.subSkills[i].alive) {
                  allDone = false;
                  break;
               }
            }
         }

         if(!allDone) {
            return;
         }
      }

      // Casting needs actionDelay at 0 and no skill pending. The player pays mp unless the cast is
      // scripted or debug mode is on. Front skills cost 30 + 30 * grade and back skills 50 + 50 *
      // grade, where grade is the level of the weapon list's first stat. Grade 2 costs 90 or 150;
      // too little mp cancels the cast.
      if(this.actionDelay <= 0 && !this.skillPending) {
         if(!GameWorld.instance.scriptedSkill && !Screen.debugMode && !this.isEnemy) {
            GraphicsUtil.debugLog("computeMp", "***************************************************computeMp");
            WeaponList list = GameWorld.getWeaponList(this.weaponType);
            byte grade = ((Stat)list.items.elementAt(0)).level;
            int cost = 0;
            switch(this.weaponType) {
            case 0:
            case 1:
            case 2:
            case 3:
               if(this.mainSkill) {
                  cost = 30 + grade * 30;
                  break;
               }
               cost = 50 + grade * 50;
               break;
            default:
               break;
            }

            GraphicsUtil.debugLog("missMp ", cost + "");
            GraphicsUtil.debugLog("curMp", this.mp + "");
            if(this.mp < cost) {
               return;
            }

            this.mp -= cost;
         }

         // Nothing spawns here: a 2-tick freeze and a cast effect come first, and update spawns
         // the skill when the freeze ends.
         GameWorld.freezeTicks = 2;
         EffectFactory.getInstance().createEffect(13, -1).play(this.bodyCenterX, this.bodyCenterY, false, false);
         this.skillPending = true;
      }
   }

   /**
    * Needs a type-3 stat in the given weapon's list. bonus is skillPower * stat bonus * 5 / 100,
    * and a single hit deals skillPower + bonus. Otherwise weapon 0 deals 4 times that, weapon 1
    * 1.5, weapon 2 5, weapon 3 0.7. skillPower 40 with bonus 2 gives 44 single and 176 for weapon
    * 0.
    */
   public final int getSkillDamage(byte type, boolean single) {
      WeaponList list = GameWorld.getWeaponList(type);
      Stat skillStat = null;
      for(int i = 0; i < list.items.size(); ++i) {
         Stat stat = (Stat)list.items.elementAt(i);
         if(3 == stat.type) {
            skillStat = stat;
            break;
         }
      }

      int bonus = this.skillPower * skillStat.bonus * 5 / 100;
      int damage = 0;
      switch(type) {
      case 0:
         if(single) {
            damage = this.skillPower + bonus;
            break;
         }
         damage = (this.skillPower + bonus) << 2;
         break;
      case 1:
         if(single) {
            damage = this.skillPower + bonus;
            break;
         }
         damage = (this.skillPower + bonus) * 15 / 10;
         break;
      case 2:
         if(single) {
            damage = this.skillPower + bonus;
            break;
         }
         damage = (this.skillPower + bonus) * 5;
         break;
      case 3:
         if(single) {
            damage = this.skillPower + bonus;
            break;
         }
         damage = (this.skillPower + bonus) * 7 / 10;
         break;
      default:
         break;
      }

      GraphicsUtil.debugLog("&*************************************weaponSkillValue", damage + "");
      return damage;
   }

   /**
    * Weapon 0 front skill: five sprites 26 px apart, starting two steps ahead. Facing right from x
    * 100 they land at 152, 178, 204, 230 and 256, with the last argument falling from 5 to 1.
    */
   private void spawnBurst(int count) {
      int step = this.facingLeft?-26:26;

      for(int i = 0; i < 5; ++i) {
         EffectFactory.getInstance().createSprite((byte)0, true, Sprite.sheetNames[0], this).spawn(this.posX + step * (i + 2), this.posY, this.facingLeft, (byte)1, 5 - i);
      }

      this.action = 10;
      this.frame = 0;
      this.actionDelay = 12;
   }

   /**
    * Weapon 0 back skill: count sprites spread evenly across the view and start 0, 64, 128 or 192
    * px above it at random. Width 240 with count 3 puts them 60, 120 and 180 px in.
    */
   private void spawnRain(int count) {
      int spacing = Screen.width / (count + 1);

      for(int i = 0; i < count; ++i) {
         EffectFactory.getInstance().createSprite((byte)3, false, Sprite.sheetNames[3], this).reset(GameWorld.cameraX + spacing * (i + 1), GameWorld.cameraY - (GraphicsUtil.randomBelow(4) << 6), (byte)2, false);
      }

      this.actionDelay = 20;
   }

   /**
    * Weapon 1 front skill: one beam rising from the bottom of the view, 55 px ahead. + binds
    * tighter than <<, so actionDelay is (hits + 3) * 4: 16, 20 or 32 ticks for 1, 2 or 5 hits.
    */
   private void spawnBeam(int hits) {
      int offset = this.facingLeft?-55:55;
      Sprite beam;
      (beam = EffectFactory.getInstance().createSprite((byte)5, true, Sprite.sheetNames[5], this)).moveTo(this.posX + offset, GameWorld.cameraY + Screen.height);
      beam.action = 3;
      beam.hitsLeft = hits;
      beam.revive();
      this.action = 14;
      this.frame = 0;
      this.actionDelay = hits + 3 << 2;
      this.shakeDelay = 4;
      this.slashOnShake = false;
   }

   /**
    * Weapon 1 back skill: half = (count + 1) >> 1 columns ahead and half - 1 behind, spaced 32 px
    * around a point 55 px ahead. Timers i + 4 stagger them outward. One more sprite at a random x
    * gets 30 hits, so count 5 gives 5 columns plus that one.
    */
   private void spawnWave(int count) {
      int offsetX = 55;
      int step = 32;
      if(this.facingLeft) {
         step = -32;
         offsetX = -55;
      }

      int half = count + 1 >> 1;
      for(int i = 0; i < half; ++i) {
         Sprite sprite;
         (sprite = EffectFactory.getInstance().createSprite((byte)5, false, Sprite.sheetNames[5], this)).moveTo(this.posX + offsetX + i * step, GameWorld.cameraY + Screen.height);
         sprite.action = 4;
         sprite.setTimer(i + 4);
         sprite.revive();
      }

      for(int i = 1; i < half; ++i) {
         Sprite sprite;
         (sprite = EffectFactory.getInstance().createSprite((byte)5, false, Sprite.sheetNames[5], this)).moveTo(this.posX + offsetX - i * step, GameWorld.cameraY + Screen.height);
         sprite.action = 4;
         sprite.setTimer(i + 4);
         sprite.revive();
      }

      Sprite last;
      (last = EffectFactory.getInstance().createSprite((byte)5, false, Sprite.sheetNames[5], this)).moveTo(GameWorld.cameraX + GraphicsUtil.randomBelow(Screen.width), GameWorld.cameraY + Screen.height);
      last.action = 5;
      last.hitsLeft = 30;
      last.setTimer(12);
      last.revive();
      this.action = 14;
      this.frame = 0;
      this.actionDelay = half + 8;
      this.shakeDelay = 4;
      this.slashOnShake = false;
   }

   /**
    * Ignored while a shake runs, so a running shake is never shortened or restarted here.
    */
   public static void requestShake(int offset, int ticks) {
      if(shaking) {
         return;
      }

      shaking = true;
      shakeOffset = offset;
      shakeTicks = ticks;
   }

   /**
    * Changing the action always restarts the frame at 0.
    */
   public final void setAction(int newAction) {
      this.action = newAction;
      this.frame = 0;
   }

   public final void setActionFrame(int newAction, int unused) {
      this.action = newAction;
      this.frame = 0;
   }

   public static int status;
   public boolean fainted;
   public boolean attacking;
   public boolean isEnemy;
   public boolean soulDropped;
   public int attackCount;
   public long lastTime;
   public byte mode = 0;
   private GameWorld game;
   public boolean inputBlocked;
   public boolean skillHeld;
   public int level;
   public int maxHp;
   private int maxMp;
   public int baseAttack;
   private int baseDefense;
   public int expToNext;
   public int dropId;
   private int savedX;
   private boolean canRevive;
   /**
    * Counted in update after the death animation; reaching 15 allows revival.
    */
   private byte deathTicks;
   public int hp;
   public int mp;
   public int exp;
   public int greenSouls;
   public int blueSouls;
   public int purpleSouls;
   /**
    * Shared multipliers used by gainExp and absorbSouls.
    */
   public static int expMultiplier = 1;
   public static int purpleSoulMultiplier = 1;
   /**
    * Shared buff flags read by applyItemStats. The three timed flags expire in update 120000 ms
    * after buffStartTime.
    */
   public static boolean powerUp = false;
   public static int enemyCount;
   public static int killCount;
   public static int waveCount;
   public static boolean rageMode;
   public static boolean defenseUp;
   public static boolean criticalUp;
   public static long buffStartTime;
   public int soulScore;
   public int soulCount;
   public int totalDamage;
   public int maxLife;
   public int maxMagic;
   public int totalAttack;
   private int skillPower;
   public int totalDefense;
   private int lifeRecovery;
   private int magicRecovery;
   public int criticalRate;
   public int criticalTimes;
   public int bonusCount;
   public boolean[] flags;
   /**
    * Shared by all fighters, loaded by the first constructor and cleared by releaseAll.
    */
   public static AniData zhongkuiAnim;
   public static AniData fairyAnim;
   private static AniData dustAnim;
   private static AniData gloryAnim;
   public boolean visible;
   public int action;
   public int frame;
   public int posX;
   public int posY;
   private int bodyCenterX;
   private int bodyCenterY;
   private int bodyWidth;
   private int bodyHeight = 51;
   /**
    * Set by setBoxTables: update reads wallBoxes and collideY reads floorBoxes.
    */
   private static Bounds[] wallBoxes;
   private static Bounds[] floorBoxes;
   private Bounds weaponRect = new Bounds();
   private Bounds bodyRect = new Bounds();
   private Bounds footRect = new Bounds();
   private boolean doubleJumpReady;
   public boolean droppingThrough;
   public int dropTicks;
   private int crouchTicks;
   public boolean facingLeft = false;
   /**
    * Shared walk step in px per tick. Scripted jumps launch at bigKnockback instead of -25 when it
    * exceeds 10.
    */
   public static int moveSpeed = 9;
   private int jumpVelocity = 0;
   public static int bigKnockback = -30;
   private boolean attackQueued;
   private boolean diagonalJump;
   private int hitStunTicks;
   private boolean touchingWall;
   public AniData weaponAnim;
   private boolean dustActive;
   private int dustFrame;
   private int dustX;
   private int dustY;
   private boolean attackAnim;
   /**
    * Shared shake state; draw advances it, and requestShake and update start it.
    */
   private static boolean shaking;
   private static int shakeTicks;
   public static int shakeOffset;
   private int airAttackCooldown;
   public byte weaponType;
   public byte weaponLevel;
   public byte skillLevel;
   public int comboCount;
   public int comboTimer;
   public static Vector actorScript;
   private static Fighter instance;
   public Vector equipment;
   private boolean gloryEffect;
   private short gloryFrame;
   private short gloryLoops;
   private boolean switchWeaponAfter;
   private int autoAttackLimit;
   private int autoAttackCount;
   private boolean autoAttacking;
   private boolean autoMoving;
   private int autoMoveDir;
   private int autoMoveTarget;
   private boolean scriptedJump;
   private int leapDirection;
   private int leapDistance;
   private int leapTicks;
   private int leapTargetY;
   private boolean scriptedLeap;
   private boolean leapMoving;
   private boolean fleeing;
   private boolean scriptedJumpAttack;
   private boolean timedCrouch;
   /**
    * One row per weapon and one column per combo stage, giving the effect id for each hit spark.
    */
   private static byte[][] attackAnimIds = new byte[][]{{3, 4, 5, 6, 6}, {7, 8, 9, 8, 9}, {10, 11, 12, 11, 12}, {7, 8, 9, 8, 9}};
   public static byte[][] skillAnimIds = new byte[][]{{3, 4, 5, 6}, {7, 8, 9}, {10, 11, 12}, {7, 8, 9}};
   /**
    * Last combo count per weapon, written by registerHit.
    */
   private short[] comboCounts = new short[4];
   /**
    * rage runs from 0 to 500, and rageLevel is rage / 100.
    */
   public short rage;
   public short rageLevel;
   private byte comboBonus;
   /**
    * Counts down once per tick; isIdle stays false until it reaches 0.
    */
   public int hitCooldown;
   public boolean canAct = true;
   public int mapX;
   public int mapY;
   public int savedMapX;
   public int savedMapY;
   /**
    * Action resumed after a hit reaction when it was a crouch or action 29.
    */
   private int previousAction;
   public int soulDropCount;
   private OscillatingSprite motion;
   private boolean useMotion;
   /**
    * Ticks until a cast counts as done; new casts wait while it is positive.
    */
   private int actionDelay;
   private boolean skillPending;
   private boolean mainSkill;
   public Sprite[] mainSkills;
   public Sprite[] subSkills;
   private boolean slashOnShake;
   private int shakeDelay;
}
