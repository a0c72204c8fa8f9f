/*
 * Runs the game's title menu as a small state machine held in the static byte state: 0 is the
 * scrolling main menu, 1 the two-step exit prompt, 2 the settings page, 3 and 4 text pages, 5 the
 * overwrite-save prompt, 6 the help list and 7 the network prompt. load must run before update or
 * paint, because it fills the images, menu labels and hint texts that both read. Each update call
 * reads keys through Screen.isKeyPressed and changes state, selectedIndex or shared flags on
 * GameMidlet and GameWorld, and paint draws whatever state it finds. Setting Screen.nextScreen to
 * 2 is how the menu hands over to the game.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable {
   /**
    * Static, so it is shared by every instance; load resets it to 0.
    */
   private static byte state;
   private String[] menuItems;
   private int selectedIndex;
   private Image coverImage;
   private Image bigImage;
   private Image smallImage;
   private AniData fireAnimation;
   public static boolean isNewGame;
   private boolean hasSave;
   private byte settingIndex;
   /**
    * Cleared by release, so the next getInstance builds a fresh object that needs load again.
    */
   private static MenuScreen instance;
   private Image buttonImage;
   private Image exitImage;
   private String[] dialogLines;
   private byte dialogStep;

   /**
    * The screen argument is not used; only the first call creates the object.
    */
   public static MenuScreen getInstance(Screen screen) {
      if(instance == null) {
         instance = new MenuScreen(screen);
      }

      return instance;
   }

   private MenuScreen(Screen screen) {
   }

   /**
    * Music is stopped here, and resume restarts track 0 only while sound is on.
    */
   public final void onPause() {
      MusicPlayer.getInstance().stop();
      Screen.canvas.pause();
   }

   public final void resume() {
      if(GameMidlet.soundOn) {
         MusicPlayer.getInstance().play(MusicPlayer.TRACKS[0], "audio/midi", true);
      }

   }

   public final void load() {
      GameWorld.loadHudImages();
      GameWorld.loadSharedImages();
      // hint file: "@count=N" followed by N "@hinttxt=..." lines
      String text = GraphicsUtil.readResource("/option/hint.txt");
      // The count is read from just after the first '=' following "@count=" up to the next "\r\n",
      // so each value must end with "\r\n". Example: "@count=2\r\n@hinttxt=A\r\n@hinttxt=B\r\n"
      // gives count 2.
      int countPos = text.indexOf("@count=", 0);
      int pos = text.indexOf("=", countPos);
      int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
      GameWorld.labels = new String[count];

      for(int i = 0; i < count; ++i) {
         // Each search starts from the previous pos, so hints are taken in file order. The example
         // yields labels "A" then "B".
         pos = text.indexOf("=", text.indexOf("@hinttxt=", pos));
         GameWorld.labels[i] = text.substring(pos + 1, text.indexOf("\r\n", pos));
      }

      this.coverImage = GraphicsUtil.loadImage("/mainMenu/cover.png");
      bigImage = GraphicsUtil.loadImage("/mainMenu/big.png");
      smallImage = GraphicsUtil.loadImage("/mainMenu/small.png");
      this.fireAnimation = new AniData("/mainMenu/fire.ani");
      // Seven entries. Without SmsPayment.configLoaded only indices 0..5 are reachable, and index
      // 5 then behaves as exit.
      this.menuItems = new String[]{"开始游戏", "继续游戏", "游戏设置", "游戏帮助", "关于我们", "更多游戏", "退出游戏"};
      state = 0;
      SaveManager.getInstance();
      this.hasSave = SaveManager.hasSaveData();
      SaveManager.getInstance();
      SaveManager.hasSendData();
      SaveManager.getInstance();
      SaveManager.hasDramaData();
      SaveManager.getInstance();
      SaveManager.hasDefData();
      // With a save present the cursor starts on the continue entry at index 1.
      if(this.hasSave) {
         this.selectedIndex = 1;
      }

      this.buttonImage = GraphicsUtil.loadImage("/g/button.png");
      this.exitImage = GraphicsUtil.loadImage("/g/exit.png");
      if(GameMidlet.soundOn) {
         MusicPlayer.getInstance().play(MusicPlayer.TRACKS[0], "audio/midi", true);
      }

   }

   public final void update() {
      switch(state) {
      case 0:
         // GameWorld.state 11 is an overlay of noticeLines. While it is up, menu keys only scroll
         // it, and paint draws GameWorld.paintDialog instead of the menu.
         if(GameWorld.state == 11) {
            if(Screen.isKeyPressed(1, false, false)) {
               --GameWorld.dialogScroll;
               if(GameWorld.dialogScroll < 0) {
                  GameWorld.dialogScroll = 0;
               }
            } else if(Screen.isKeyPressed(2, false, false)) {
               // Scrolling stops once the last visible line reaches the end of noticeLines. The
               // break leaves the whole switch.
               if(GameWorld.dialogScroll + GameWorld.dialogVisible >= GameWorld.noticeLines.length) {
                  break;
               }

               ++GameWorld.dialogScroll;
            } else if(Screen.isAnyKeyPressed()) {
               // Any other key closes the overlay by restoring the state GameWorld saved before
               // it.
               GameWorld.state = GameWorld.previousState;
            }
         } else if(Screen.isKeyPressed(5, false, false)) {
            this.selectedIndex--;
            // Wrapping below 0 goes to the last reachable entry: index 5 without payment config,
            // or 6 with it.
            if(this.selectedIndex < 0) {
               if(!SmsPayment.configLoaded) {
                  this.selectedIndex = this.menuItems.length - 2;
               } else {
                  this.selectedIndex = this.menuItems.length - 1;
               }
            }
         } else if(Screen.isKeyPressed(10, false, false)) {
            ++this.selectedIndex;
            // Same limit going forward: past 5 (or 6 with config) it wraps back to 0.
            if(!SmsPayment.configLoaded) {
               if(this.selectedIndex > this.menuItems.length - 2) {
                  this.selectedIndex = 0;
               }
            } else if(this.selectedIndex > this.menuItems.length - 1) {
               this.selectedIndex = 0;
            }
         } else if(Screen.isKeyPressed(48, false, false)) {
            if(this.selectedIndex == 1) {
               if(!this.hasSave) {
                  GameWorld.showNotice("游戏没有存档");
                  return;
               }

               isNewGame = false;
               if(GameMidlet.soundOn) {
                  MusicPlayer.getInstance().stop();
               }

               Screen.nextScreen = 2;
            } else if(this.selectedIndex == 0) {
               // Starting a new game over an existing save first asks for confirmation in state 5.
               if(this.hasSave) {
                  state = 5;
                  return;
               }

               isNewGame = true;
               Screen.nextScreen = 2;
            } else {
               // With payment config, index 5 opens the network prompt. Without it, the check
               // fails and index 5 falls through to the exit prompt below.
               if(this.selectedIndex == 5 && SmsPayment.configLoaded) {
                  this.dialogLines = new String[]{"是否退出游戏", "并连接网络"};
                  state = 7;
                  return;
               }

               if(this.selectedIndex == 2) {
                  state = 2;
                  GameWorld.buttonLabels = new String[]{"确定", "返回"};
                  // Pairs of off/on labels for sound, auto-fire and critical slow-down, then three
                  // volume labels. paint picks entries 0..8 by the current flag values.
                  GameWorld.menuLabels = new String[]{"声音    关闭", "声音    开启", "自动连发关闭", "自动连发开启", "暴击减速关闭", "暴击减速开启", "音量    低", "音量    中", "音量    高"};
                  return;
               }

               if(this.selectedIndex == 3) {
                  GameWorld.showHelp();
                  state = 6;
                  return;
               }

               if(this.selectedIndex == 4) {
                  GameWorld.showAbout();
                  state = 4;
                  return;
               }

               // Reached for index 6, or for index 5 when payment config is absent. dialogStep 0
               // means the plain confirm line.
               if(this.selectedIndex >= 5) {
                  this.dialogStep = 0;
                  this.dialogLines = new String[1];
                  this.dialogLines[0] = "确认退出";
                  state = 1;
               }
            }
         }
         break;
      case 1:
         // In step 0 this key returns to the menu. In step 1 it opens the platform URL, which
         // exits the app when a URL is configured.
         if(Screen.isKeyPressed(32, false, false)) {
            if(this.dialogStep == 0) {
               state = 0;
            } else {
               openPlatformUrl();
            }
         } else if(Screen.isKeyPressed(64, false, false)) {
            // In step 0 the other key moves to step 1. The three-line dialog set here is what
            // paint's step-1 branch indexes 0..2. A second press in step 1 exits.
            if(this.dialogStep == 0) {
               this.dialogStep = 1;
               this.dialogLines = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
            } else {
               Screen.canvas.exit();
            }
         }
         break;
      case 2:
         if(Screen.isKeyPressed(64, false, false)) {
            // Leaving settings resets the cursor, so the next visit starts on the sound row.
            this.settingIndex = 0;
            state = 0;
         } else if(Screen.isKeyPressed(48, false, false)) {
            if(this.settingIndex == 0) {
               // Toggling sound starts or stops track 0 immediately, not on the next screen.
               GameMidlet.soundOn = !GameMidlet.soundOn;
               if(GameMidlet.soundOn) {
                  MusicPlayer.getInstance().play(MusicPlayer.TRACKS[0], "audio/midi", true);
               } else {
                  MusicPlayer.getInstance().stop();
               }
            } else if(this.settingIndex == 1) {
               // volume cycles through levels 1..3
               ++MusicPlayer.volumeLevel;
               if(MusicPlayer.volumeLevel > 3) {
                  MusicPlayer.volumeLevel = 1;
               }

               // The new volume is applied at once only while sound is on; otherwise volumeLevel
               // is just stored.
               if(GameMidlet.soundOn) {
                  MusicPlayer.getInstance().applyVolume();
               }
            } else if(this.settingIndex == 2) {
               GameMidlet.autoFire = !GameMidlet.autoFire;
            } else if(this.settingIndex == 3) {
               GameMidlet.isOpenCriticalSlow = !GameMidlet.isOpenCriticalSlow;
               GraphicsUtil.debugLog("GameMidlet.isOpenCriticalSlow", (new StringBuffer()).append(GameMidlet.isOpenCriticalSlow).toString());
            }
         } else {
            // Other keys move the cursor over rows 0..3 through GameWorld.cycleIndex. The order
            // matches paint's rows: sound, volume, auto-fire, critical slow.
            this.settingIndex = (byte)GameWorld.cycleIndex(this.settingIndex, 0, 3);
         }
         break;
      case 3:
      case 4:
         if(Screen.isKeyPressed(64, false, false)) {
            // State 3 is a help text opened from the help list, so back returns to list state 6.
            // State 4, the about page, returns to the main menu.
            if(state == 3) {
               state = 6;
            } else {
               state = 0;
            }

            GameWorld.clearText();
         } else {
            GameWorld.moveSelection();
         }
         break;
      case 5:
         if(Screen.isKeyPressed(32, false, false)) {
            isNewGame = true;
            // Confirming wipes the stored data before the new game starts, so nothing from the old
            // save is continued.
            SaveManager.resetStores();
            Screen.nextScreen = 2;
         } else if(Screen.isKeyPressed(64, false, false)) {
            state = 0;
         }
         break;
      case 6:
         if(Screen.isKeyPressed(64, false, false)) {
            state = 0;
         } else if(Screen.isKeyPressed(32, false, false)) {
            state = 3;
            // lastSubmenu picks which GameWorld text the page shows. Values other than 0..2 still
            // switch to state 3 with no new text set.
            switch(GameWorld.lastSubmenu) {
            case 0:
               GameWorld.showText(GameWorld.titleText);
               return;
            case 1:
               GameWorld.showText(GameWorld.subtitleText);
               return;
            case 2:
               GameWorld.showText(GameWorld.footerText);
               return;
            default:
               return;
            }
         } else {
            GameWorld.updateChoices();
         }
         break;
      case 7:
         // Keys here are swapped compared with state 1: 64 opens the URL and 32 returns to the
         // menu.
         if(Screen.isKeyPressed(64, false, false)) {
            openPlatformUrl();
         } else if(Screen.isKeyPressed(32, false, false)) {
            state = 0;
         }
      }

   }

   public final void paint(Graphics graphics) {
      switch(state) {
      case 0:
         if(GameWorld.state == 11) {
            GameWorld.paintDialog(graphics);
            return;
         }

         GraphicsUtil.fillScreen(graphics, 0);
         // The cover image is centred; the >> 1 applies to the whole difference because
         // subtraction binds tighter than shift.
         int coverX = Screen.width - this.coverImage.getWidth() >> 1;
         int coverY = Screen.height - this.coverImage.getHeight() >> 1;
         graphics.drawImage(this.coverImage, coverX, coverY, Graphics.TOP | Graphics.LEFT);
         // The fire frame advances once every two ticks and wraps by the frame count. Example:
         // tick 9 with 4 frames gives 4 % 4 = frame 0.
         AniData.draw(graphics, this.fireAnimation, Screen.width >> 1, coverY + this.coverImage.getHeight() - 24, 0, Screen.tick / 2 % AniData.getFrameCount(this.fireAnimation, 0), false);
         // The large strip shows the current entry. When index 5 is acting as exit (no payment
         // config), frame 6 is drawn so the exit label appears.
         GraphicsUtil.drawImageFrame(graphics, this.bigImage, Screen.width - this.bigImage.getWidth() >> 1, coverY + this.coverImage.getHeight() - 54, this.bigImage.getWidth(), 29, !SmsPayment.configLoaded && this.selectedIndex == this.menuItems.length - 2?this.menuItems.length - 1:this.selectedIndex);
         int previousIndex;
         // The small strip shows the previous entry, wrapping from 0 to 6. At the no-config exit
         // slot it shows index 4, skipping the hidden index 5.
         if(SmsPayment.configLoaded || this.selectedIndex != this.menuItems.length - 2) {
            previousIndex = this.selectedIndex - 1;
            if(previousIndex < 0) {
               previousIndex = this.menuItems.length - 1;
            }
         } else {
            previousIndex = this.menuItems.length - 1 - 2;
         }

         GraphicsUtil.drawImageFrame(graphics, this.smallImage, Screen.width - this.smallImage.getWidth() >> 1, coverY + this.coverImage.getHeight() - 74, this.smallImage.getWidth(), 17, previousIndex);
         GraphicsUtil.resetClip(graphics);
         return;
      case 1:
         GraphicsUtil.fillScreen(graphics, 0);
         graphics.drawImage(this.exitImage, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
         if(this.dialogStep == 0) {
            graphics.setColor(16777215);
            graphics.drawString(this.dialogLines[0], Screen.width >> 1, Screen.height >> 1, Graphics.TOP | Graphics.HCENTER);
            // Button frames 1 and 0 go in the bottom corners for step 0; step 1 uses frames 2 and
            // 3.
            GraphicsUtil.drawImageFrame(graphics, this.buttonImage, 0, Screen.height - 17, 40, 17, 1);
            GraphicsUtil.drawImageFrame(graphics, this.buttonImage, Screen.width - 40, Screen.height - 17, 40, 17, 0);
            return;
         }

         graphics.setColor(16777215);
         // Centres three text lines vertically around the middle of the screen.
         int top = Screen.height - Screen.lineHeight * 3 >> 1;
         graphics.drawString(this.dialogLines[0], Screen.width >> 1, top, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString(this.dialogLines[1], Screen.width >> 1, top + Screen.lineHeight, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString(this.dialogLines[2], Screen.width >> 1, top + (Screen.lineHeight << 1), Graphics.TOP | Graphics.HCENTER);
         GraphicsUtil.drawImageFrame(graphics, this.buttonImage, 0, Screen.height - 17, 40, 17, 2);
         GraphicsUtil.drawImageFrame(graphics, this.buttonImage, Screen.width - 40, Screen.height - 17, 40, 17, 3);
         return;
      case 2:
         GameWorld.drawDialogBackground(graphics, GameWorld.buttonLabels[0], GameWorld.buttonLabels[1], false);
         // Splits what is left of the height after 136 pixels and four button rows into five equal
         // gaps. Example: height 320, button height 20: (320 - 136 - 80) / 5 = 20, so rows start
         // at y 75, 115, 155 and 195.
         int gap = (Screen.height - 136 - 4 * GameWorld.buttonImage.getHeight()) / 5;
         int centerX = Screen.width >> 1;
         graphics.setColor(16777215);
         int offsetY = 0;
         // Screens taller than 320 push all rows 12 pixels lower.
         if(Screen.height > 320) {
            offsetY = 12;
         }

         // rows are tiled from the button image; the leftover width is drawn as a partial tile
         int tileCount = (Screen.width - 36) / GameWorld.buttonImage.getWidth();
         int remainder = (Screen.width - 36) % GameWorld.buttonImage.getWidth();
         // When the button image is wider than the usable width, one whole tile is drawn and the
         // partial tile is skipped. Example: width 240, tile 50 gives 4 tiles and a 4-pixel
         // remainder at x 218.
         if(tileCount == 0) {
            tileCount = 1;
            remainder = 0;
         }

         for(byte row = 0; row < 4; ++row) {
            for(byte tile = 0; tile < tileCount; ++tile) {
               graphics.drawImage(GameWorld.buttonImage, 18 + tile * GameWorld.buttonImage.getWidth(), 95 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, 0);
            }

            GraphicsUtil.drawRegionSafe(graphics, GameWorld.buttonImage, 0, 0, remainder, GameWorld.buttonImage.getHeight(), 0, 18 + tileCount * GameWorld.buttonImage.getWidth(), 95 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, 0);
            if(row == 0) {
               if(GameMidlet.soundOn) {
                  // Labels sit 7 pixels below their row's top (102 versus 95).
                  graphics.drawString(GameWorld.menuLabels[1], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
               } else {
                  graphics.drawString(GameWorld.menuLabels[0], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
               }
            } else if(row == 1) {
               switch(MusicPlayer.volumeLevel) {
               case 1:
                  graphics.drawString(GameWorld.menuLabels[6], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
                  break;
               case 2:
                  graphics.drawString(GameWorld.menuLabels[7], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
                  break;
               case 3:
                  graphics.drawString(GameWorld.menuLabels[8], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
               }
            } else if(row == 2) {
               if(GameMidlet.autoFire) {
                  graphics.drawString(GameWorld.menuLabels[3], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
               } else {
                  graphics.drawString(GameWorld.menuLabels[2], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
               }
            } else if(GameMidlet.isOpenCriticalSlow) {
               graphics.drawString(GameWorld.menuLabels[5], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
            } else {
               graphics.drawString(GameWorld.menuLabels[4], centerX, 102 - gap + (gap + GameWorld.buttonImage.getHeight()) * row + offsetY, Graphics.TOP | Graphics.HCENTER);
            }
         }

         // The string is used only to measure a fixed width. The arrows sit just outside that
         // width on either side, rotated to face inward, and are centred vertically on the
         // selected row.
         GraphicsUtil.drawRegionSafe(graphics, GameWorld.menuArrowImage, 0, 0, GameWorld.menuArrowImage.getWidth(), GameWorld.menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, (Screen.width - Screen.font.stringWidth("返回大地图游") >> 1) - 1 - GameWorld.menuArrowImage.getWidth(), (GameWorld.buttonImage.getHeight() - 8 >> 1) + 95 - gap + (gap + GameWorld.buttonImage.getHeight()) * this.settingIndex - GameWorld.menuArrowImage.getHeight() / 2 + offsetY, Graphics.TOP | Graphics.LEFT);
         GraphicsUtil.drawRegionSafe(graphics, GameWorld.menuArrowImage, 0, 0, GameWorld.menuArrowImage.getWidth(), GameWorld.menuArrowImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, (Screen.width + Screen.font.stringWidth("返回大地图游") >> 1) + 2, (GameWorld.buttonImage.getHeight() - 8 >> 1) + 95 - gap + (gap + GameWorld.buttonImage.getHeight()) * this.settingIndex - GameWorld.menuArrowImage.getHeight() / 2 + offsetY, Graphics.TOP | Graphics.LEFT);
         return;
      case 3:
      case 4:
         GameWorld.paintText(graphics);
         return;
      case 5:
         graphics.setColor(0);
         graphics.fillRect(0, 0, Screen.width, Screen.height);
         graphics.setColor(16777215);
         graphics.drawString("确定", 3, Screen.height - 5, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString("返回", Screen.width - 3, Screen.height - 5, Graphics.BOTTOM | Graphics.RIGHT);
         String[] lines = new String[]{"以前的存档将会被清除", "是否确定？"};

         for(byte index = 0; index < lines.length; ++index) {
            // Two lines centred as a block by font height.
            graphics.drawString(lines[index], Screen.width >> 1, (Screen.height - Screen.font.getHeight() * lines.length) / 2 + index * Screen.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
         }

         return;
      case 6:
         GameWorld.paintChoices(graphics);
         return;
      case 7:
         GraphicsUtil.fillScreen(graphics, 0);
         graphics.drawImage(this.exitImage, Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
         graphics.setColor(16777215);
         graphics.drawString(this.dialogLines[0], Screen.width >> 1, (Screen.height >> 1) - Screen.lineHeight, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString(this.dialogLines[1], Screen.width >> 1, Screen.height >> 1, Graphics.TOP | Graphics.HCENTER);
         GraphicsUtil.drawImageFrame(graphics, this.buttonImage, 0, Screen.height - 17, 40, 17, 1);
         GraphicsUtil.drawImageFrame(graphics, this.buttonImage, Screen.width - 40, Screen.height - 17, 40, 17, 0);
      }

   }

   private static void openPlatformUrl() {
      String url;
      // With no server URL nothing happens and the app stays open.
      if((url = SmsPayment.serverUrl) == null) {
         return;
      } else {
         try {
            GameMidlet.instance.platformRequest(url);
         } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
         }

         // Once a request was attempted, the app exits even if platformRequest threw.
         Screen.canvas.exit();
      }
   }

   public final void release() {
      this.coverImage = null;
      if(this.fireAnimation != null) {
         AniData.clear(this.fireAnimation);
         this.fireAnimation = null;
      }

      this.bigImage = null;
      this.smallImage = null;
      this.menuItems = null;
      // Dropping the singleton lets the cleared images be collected, before System.gc is
      // requested.
      instance = null;
      this.buttonImage = null;
      this.exitImage = null;
      this.dialogLines = null;
      System.gc();
   }
}
