import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameWorld implements Drawable {

	public static GameWorld instance;
	public static byte state;
	public static int heroIndex;
	private static int dialogTimer;
	public static int cameraX;
	public static GameMap map;
	public static Fighter hero;
	private Image battleHudImage;
	private Image battleBarImage;
	private Image battleFrameImage;
	private static Image arrowImage;
	private Image skillIconImage;
	private Image skillBarImage;
	private Image skillFrameImage;
	public boolean[] optionFlags;
	public static Vector activeTriggers;
	public static Image iconImage;
	private static Image frameTopLeft;
	private static Image frameTopRight;
	private static Image frameTopBar;
	public static Image buttonImage;
	private static Image titleImage;
	private static Image buttonLeftImage;
	private static Image buttonRightImage;
	private static Image frameBottomBar;
	private static Image frameBottomLine;
	private static Image frameBottomRepeat;
	private static Image frameSideBar;
	private Image httImage;
	private Image httHighImage;
	private Image hydImage;
	private Image hkImage;
	private static Image fontImage;
	private Image digitImage;
	public static Image buttonImage2;
	private Image magicImage;
	private Image headerImage;
	private Image tabHeader;
	private Image menuHeader;
	private Image detailHeader;
	private Image czImage;
	private static Image cachedImage;
	private Image bwImage;
	private Image hnImage;
	public boolean burstActive;
	public long burstStartTime;
	private byte burstStep;
	public static String[] menuLabels;
	public static String[] buttonLabels;
	private String[] rowLabels;
	private byte menuCursor;
	private int menuScroll;
	private boolean menuConfirming;
	private WeaponList currentEntry;
	public static String aboutText;
	private static String[] menuLines;
	private static short shopOffset;
	public static short lastSubmenu;
	private Image aboutImage;
	private static String[] confirmLines;
	private static short smsWidth;
	private static short equipOffset;
	private static short confirmIndex;
	private static String[] dialogLines;
	public static String[] promptLines;
	public static int bonusCount;
	private static int dialogWidth;
	private static int dialogHeight;
	public static int dialogVisible;
	private static int savedBonusCount;
	public static byte dialogReturnState;
	private int iconFrame;
	private boolean iconAnimating;
	private static boolean pushPromptState;

	/* Moves an index left or right with wrap-around between 0 and last. */
	public static int cycleIndex(int current, int cur, int last) {
		if (Screen.isKeyHeld(1, false, false)) {
            if (--current < 0) {
                current = last;
            }
        } else if (Screen.isKeyHeld(2, false, false)) {
            if (++current > last) {
                current = 0;
            }
        }
        return current;
	}

	private static int levelTier(int level) {
		int tier = 1;
		if (level < 20) {
			tier = 1;
		} else if (level < 40) {
			tier = 2;
		} else if (level < 50) {
			tier = 3;
		} else if (level < 60) {
			tier = 4;
		} else if (level < 70) {
			tier = 5;
		} else if (level < 80) {
			tier = 6;
		} else if (level < 90) {
			tier = 7;
		} else {
			tier = GraphicsUtil.randomBelow(10) + 5;
		}
		return tier;
	}

	private void loadMenu(Fighter fighter) {
		fighter.clearComboCounts();

		int weaponLevel = 0;
		WeaponList equipmentList = findMenu(fighter.weaponType);
		Stat stat = null;
		int equipCount = equipmentList.items.size();
		for (int i = 0; i < equipCount; ++i) {
			stat = (Stat) equipmentList.items.elementAt(i);
			if (stat.type == 0) {
				weaponLevel = stat.level / 5;
				break;
			}
		}

		byte skillLevel = 0;
		for (int i = 0; i < equipCount; ++i) {
			stat = (Stat) equipmentList.items.elementAt(i);
			if (stat.type == 3) {
				skillLevel = (byte)(stat.level / 5);
				break;
			}
		}
		fighter.skillLevel = skillLevel;

		fighter.setWeapon(fighter.weaponType, weaponLevel);		
		
		if (!fighter.isEnemy) {
            iconFrame = 0;
            iconAnimating = true;
			fighter.applyEquipment(fighter.equipment);
		}

		fighter.getClass();
	}    

	public static WeaponList findMenu(byte type) {
		WeaponList menu = null;
		int count = hero.equipment.size();

		for (int i = 0; i < count; ++i) {
			menu = (WeaponList) hero.equipment.elementAt(i);
			if (menu.id == type) {
				return menu;
			}
		}

		return menu;
	}

	private void refreshSelection(WeaponList menu) {
		if (menu.id != hero.weaponType) {
			return;
		}

		int weaponLevel = 0;
		WeaponList equipmentMenu = findMenu(hero.weaponType);
		Stat stat = null;
		int count = equipmentMenu.items.size();

		for (int i = 0; i < count; ++i) {
			stat = (Stat) equipmentMenu.items.elementAt(i);
			if (stat.type == 0) {
				weaponLevel = stat.level / 5;
				break;
			}
		}

		stat = null;

		byte skillLevel = 0;
		for (int i = 0; i < count; ++i) {
			stat = (Stat) equipmentMenu.items.elementAt(i);
			if (stat.type == 3) {
				skillLevel = (byte)(stat.level / 5);
				break;
			}
		}
		hero.skillLevel = skillLevel;

		if (stat == null) {
			return;
		}

		if (stat.level != 0 && stat.level != 5 && stat.level != 10) {
			return;
		}

		hero.setWeaponSkin(weaponLevel);
        iconFrame = 0;
        iconAnimating = true;
	}

	/* Weapon switch, burst trigger and opening of the in-game menu. */
	private void handleBattleInput() {
		if (Screen.isKeyHeld(128, true, false)) {
			if (hero.inputLocked || hero.isBusy()) {
				return;
			}
			nextWeapon(hero);
		}

		if (Screen.isKeyHeld(262144, true, false)) {
			if (hero.inputLocked || hero.isBusy()) {
				return;
			}
			if (!Screen.freeMode && hero.energy < 500) {
				return;
			}
			if (burstActive) {
				return;
			}
			burstActive = true;
			burstStartTime = System.currentTimeMillis();
			burstStep = 0;
		}

		if (!Screen.isKeyHeld(64, true, false) && Screen.isKeyHeld(32, true, false)) {
			if (hero.inputLocked) {
				return;
			}
			pauseBattle();
			skillIconImage = null;
			skillBarImage = null;
			skillFrameImage = null;
			battleHudImage = null;
			battleBarImage = null;
			battleFrameImage = null;
			System.gc();

			Scene[] scenes;
			if ((scenes = map.scenes) != null && scenes.length > 0) {
				for (int i = 0; i < scenes.length; ++i) {
					scenes[i].image = null;
				}
				System.gc();
			}
			map.unloadScenes();

			resetMenu();
			httImage = GraphicsUtil.loadImage("/ui/httt.png");
			httHighImage = GraphicsUtil.loadImage("/ui/htttt.png");
			hydImage = GraphicsUtil.loadImage("/ui/hyd.png");
			hkImage = GraphicsUtil.loadImage("/ui/hk.png");
			magicImage = GraphicsUtil.loadImage("/main/uiface.png");
			headerImage = GraphicsUtil.loadImage("/ui/zt.png");
			tabHeader = GraphicsUtil.loadImage("/ui/wq.png");
			menuHeader = GraphicsUtil.loadImage("/ui/xt.png");
			detailHeader = GraphicsUtil.loadImage("/ui/qh.png");
			czImage = GraphicsUtil.loadImage("/ui/cz.png");
			digitImage = GraphicsUtil.loadImage("/ui/smallNum.png");
			bwImage = GraphicsUtil.loadImage("/ui/bw.png");
			hnImage = GraphicsUtil.loadImage("/ui/hn.png");

			menuLabels = new String[] {"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u5927\u5730\u56fe",
				"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u58f0\u97f3    \u5173\u95ed", "\u58f0\u97f3    \u5f00\u542f",
				"\u81ea\u52a8\u8fde\u53d1\u5173\u95ed", "\u81ea\u52a8\u8fde\u53d1\u5f00\u542f",
				"\u66b4\u51fb\u51cf\u901f\u5173\u95ed", "\u66b4\u51fb\u51cf\u901f\u5f00\u542f",
				"\u97f3\u91cf    \u4f4e", "\u97f3\u91cf    \u4e2d", "\u97f3\u91cf    \u9ad8"};
			buttonLabels = new String[] {"\u786e\u5b9a", "\u8fd4\u56de", "\u5f3a\u5316", "\u9644\u9b54"};
			rowLabels = new String[] {"\u4f53\u529b: ", "\u7075\u529b: ", "\u7ecf\u9a8c: ", "\u653b\u51fb\u529b",
				"\u9632\u5fa1", "\u66b4\u51fb\u7387", "\u66b4\u51fb\u500d\u7387", "\u9b42", "", "", ""};
			menuCursor = 0;
			menuScroll = 0;
			menuConfirming = false;
			currentEntry = null;
			state = 5;
		}
	}

	/* Switches to the next unlocked weapon, wrapping after type 3. */
	public final void nextWeapon(Fighter fighter) {
		byte current;
		byte next;
		if ((current = fighter.weaponType) < 3) {
			next = (byte) (current + 1);
		} else {
			next = 0;
		}

		while (!fighter.weaponUnlocked[next]) {
			if (next < 3) {
				next++;
				continue;
			}
			next = 0;
		}

		if (next != fighter.weaponType) {
			selectWeapon(fighter, next);
		}
	}

	private void selectWeapon(Fighter fighter, byte type) {
		fighter.weaponType = type;
		loadMenu(fighter);
	}

	public static void showHelp() {
		resetMenu();
		menuLabels = new String[] {"游戏操作", "游戏道具", "装备强化"};
		buttonLabels = new String[] {"确定", "返回"};
		cachedImage = GraphicsUtil.loadImage("/ui/help.png");
		lastSubmenu = 0;
		state = 15;
	}

	public static void showText(String text) {
		resetMenu();
		menuLines = GraphicsUtil.wrapText(text, Screen.font, Screen.screenWidth - 40);
		shopOffset = (short) ((Screen.screenHeight - 130) / Screen.lineHeight);

		if (menuLines.length < shopOffset) {
			shopOffset = (short) menuLines.length;
		}

		lastSubmenu = 0;
		buttonLabels = new String[] {"确定", "返回", "强化", "附魔"};
		state = 13;
	}

	public static void showAbout() {
		resetMenu();
		menuLines = GraphicsUtil.wrapText(aboutText, Screen.font, Screen.screenWidth - 40);
		shopOffset = (short) ((Screen.screenHeight - 130) / Screen.lineHeight);

		if (menuLines.length < shopOffset) {
			shopOffset = (short) menuLines.length;
		} 

		lastSubmenu = 0;
		buttonLabels = new String[] {"确定", "返回", "强化", "附魔"};
		cachedImage = GraphicsUtil.loadImage("/ui/about.png");
		state = 14;
	}

	public static void clearText() {
		menuLines = null;
		state = 15;
		lastSubmenu = 0;
		System.gc();
	}

	private void unloadAll() {
		releaseImages();
		reloadMap();

		map.loadScenes();
		GameMap.prepareScenes(map.scenes);

		menuLabels = null;
		buttonLabels = null;
		
		state = 1;
		aboutImage = null;
		System.gc();
	}

	private static void releaseImages() {
		buttonImage = null;
		titleImage = null;
		frameBottomLine = null;
		frameBottomRepeat = null;
		frameTopLeft = null;
		frameTopRight = null;
		frameTopBar = null;
		frameSideBar = null;
		frameBottomBar = null;
		buttonLeftImage = null;
		buttonRightImage = null;
		buttonImage2 = null;
		fontImage = null;
	}

	private void releaseAll() {
		releaseImages();

		this.httImage = null;
		this.httHighImage = null;
		hydImage = null;
        hkImage  = null;
        digitImage = null;
        magicImage = null;
        headerImage = null;
        tabHeader = null;
        czImage = null;
        menuHeader = null;
        detailHeader = null;
		bwImage = null;
		hnImage = null;
		System.gc();
		
		reloadMap();
		map.loadScenes();
		GameMap.prepareScenes(map.scenes);
		menuLabels = null;
		buttonLabels = null;
		rowLabels = null;
		this.currentEntry = null;
		state = 1;
		System.gc();
	}

	public static void showSms(String s, boolean pushState) {
		resetMenu();
		if (pushState) {
			pushState(state);
		}

		smsWidth = (short) (Screen.screenWidth - 40);
		confirmLines = GraphicsUtil.wrapText(s, Screen.font, smsWidth);

		if (confirmLines.length * Screen.lineHeight > Screen.screenHeight - 140) {
			equipOffset = (short) ((Screen.screenHeight - 140) / Screen.lineHeight);
		} else {
			equipOffset = (short) confirmLines.length;
		}

		for (int i = 0; i < confirmLines.length; ++i) {
			GraphicsUtil.debugLog(new StringBuffer().append("smsHintArray[").append(i).append("]").toString(), new StringBuffer().append("         ").append(confirmLines[i]).toString());
		}

		GraphicsUtil.debugLog(
			"smsHintLines", new StringBuffer().append("       ").append(equipOffset).toString());
		confirmIndex = 0;
		state = 17;
	}

	private static void showDialog(String str) {
		dialogWidth = Screen.screenWidth;
		dialogLines = GraphicsUtil.wrapText(str, Screen.font, dialogWidth - 20);
		
		if (dialogLines.length > 3) {
			dialogVisible = 3;
		} else {
			dialogVisible = dialogLines.length;
		}
		
		dialogHeight = Screen.lineHeight * dialogVisible + 14;
		bonusCount = 0;
		pushState(state);
		state = 10;
	}

	public static void showPrompt(String str) {
		dialogWidth = Screen.screenWidth;
		promptLines = GraphicsUtil.wrapText(str, Screen.font, dialogWidth - 20);

		if (promptLines.length > 3) {
			dialogVisible = 3;
		} else {
			dialogVisible = promptLines.length;
		}

		dialogHeight = Screen.lineHeight * dialogVisible + 14;
		savedBonusCount = bonusCount;
		bonusCount = 0;
		dialogReturnState = state;
		if (pushPromptState) {
			pushState(state);
		}
		state = 11;
	}

	/* Maps a label to its frame index in the font strip; button labels use frames from 13 on. */
	private static byte toButtonId(String label, boolean forButton) {
		int id = 0;
		if (!forButton) {
			if (label.equals("\u653b\u51fb\u529b")) {
				id = 0;
			} else if (label.equals("\u9632\u5fa1")) {
				id = 1;
			} else if (label.equals("\u66b4\u51fb\u7387")) {
				id = 2;
			} else if (label.equals("\u66b4\u51fb\u500d\u7387")) {
				id = 3;
			} else if (label.equals("\u9b42")) {
				id = 4;
			} else if (label.equals("\u6280\u80fd")) {
				id = 5;
			} else if (label.equals("\u751f\u547d")) {
				id = 7;
			} else if (label.equals("\u6cd5\u529b")) {
				id = 8;
			} else if (label.equals("\u751f\u547d\u6062\u590d")) {
				id = 9;
			} else if (label.equals("\u6cd5\u529b\u6062\u590d")) {
				id = 10;
			} else if (label.equals("LV")) {
				id = 11;
			} else if (label.equals("MAX")) {
				id = 12;
			}
		} else if (label.equals("\u8fd4\u56de")) {
			id = 13;
		} else if (label.equals("\u9644\u9b54")) {
			id = 14;
		} else if (label.equals("\u5f3a\u5316")) {
			id = 15;
		} else if (label.equals("\u786e\u5b9a")) {
			id = 16;
		} else if (label.equals("\u9b42")) {
			id = 17;
		} else if (label.equals("\u653b\u51fb\u529b")) {
			id = 18;
		} else if (label.equals("\u66b4\u51fb\u7387")) {
			id = 19;
		} else if (label.equals("\u66b4\u51fb\u500d\u7387")) {
			id = 20;
		} else if (label.equals("\u6280\u80fd")) {
			id = 21;
		} else if (label.equals("\u9632\u5fa1")) {
			id = 22;
		} else if (label.equals("\u751f\u547d")) {
			id = 23;
		} else if (label.equals("\u6cd5\u529b")) {
			id = 24;
		} else if (label.equals("\u751f\u547d\u6062\u590d")) {
			id = 25;
		} else if (label.equals("\u6cd5\u529b\u6062\u590d")) {
			id = 26;
		} else if (label.equals("LV")) {
			id = 27;
		} else if (label.equals("MAX")) {
			id = 28;
		}
		return (byte) id;
	}

	private static void drawFrame(Graphics g, int midX, int midY, int totalW, int totalH,
		Image imgLine, Image imgLeftRight) {
		if (totalW < 0 || totalH < 0) {
			return;
		}

		int lineRepeatW = (totalW - (imgLine.getWidth() << 1)) / imgLeftRight.getWidth();
		int lineOffsetX = (totalW - (imgLine.getWidth() << 1)) % imgLeftRight.getWidth();
		int lineRepeatH = (totalH - (imgLine.getHeight() << 1)) / imgLeftRight.getWidth();
		int lineOffsetY = (totalH - (imgLine.getHeight() << 1)) % imgLeftRight.getWidth();

		// top and bottom edges
		int i = 0;
		switch(lineRepeatW) {
			case 0:
				if (lineOffsetX > 0) {
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetX, imgLeftRight.getHeight(), Sprite.TRANS_NONE, 
						midX +
						imgLine.getWidth(), midY, 0);
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetX, imgLeftRight.getHeight(), Sprite.TRANS_ROT180, 
						midX +
						imgLine.getWidth(), midY +
						totalH -
						imgLeftRight.getHeight(), 0);
				}
				break;
			default:
				for (i = 0; i < lineRepeatW; ++i) {
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, imgLeftRight.getWidth(), imgLeftRight.getHeight(), Sprite.TRANS_NONE, 
						midX +
						imgLine.getWidth() +
						i * imgLeftRight.getWidth(), midY, 0);
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, imgLeftRight.getWidth(), imgLeftRight.getHeight(), Sprite.TRANS_ROT180, 
						midX +
						imgLine.getWidth() +
						i * imgLeftRight.getWidth(), midY +
						totalH -
						imgLeftRight.getHeight(), 0);
				}

				if (lineOffsetX > 0) {
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetX, imgLeftRight.getHeight(), Sprite.TRANS_NONE, 
						midX +
						imgLine.getWidth() +
						i * imgLeftRight.getWidth(), midY, 0);
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetX, imgLeftRight.getHeight(), Sprite.TRANS_ROT180, 
						midX +
						imgLine.getWidth() +
						i * imgLeftRight.getWidth(), midY +
						totalH -
						imgLeftRight.getHeight(), 0);
				}
		}

		// left and right edges
		switch(lineRepeatH) {
			case 0:
				if (lineOffsetY > 0) {
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetY, imgLeftRight.getHeight(), Sprite.TRANS_ROT270, 
						midX, midY +
						imgLine.getHeight(), 0);
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetY, imgLeftRight.getHeight(), Sprite.TRANS_ROT90, 
						midX +
						totalW -
						imgLeftRight.getHeight(), midY +
						imgLine.getHeight(), 0);
				}
				break;
			default:
				for (i = 0; i < lineRepeatH; ++i) {
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, imgLeftRight.getWidth(), imgLeftRight.getHeight(), Sprite.TRANS_ROT270, 
						midX, midY +
						imgLine.getHeight() +
						i * imgLeftRight.getWidth(), 0);
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, imgLeftRight.getWidth(), imgLeftRight.getHeight(), Sprite.TRANS_ROT90, 
						midX +
						totalW -
						imgLeftRight.getHeight(), midY +
						imgLine.getHeight() +
						i * imgLeftRight.getWidth(), 0);
				}

				if (lineOffsetY > 0) {
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetY, imgLeftRight.getHeight(), Sprite.TRANS_ROT270, 
						midX, midY +
						imgLine.getHeight() +
						i * imgLeftRight.getWidth(), 0);
					GraphicsUtil.drawRegionSafe(g, imgLeftRight, 
						0, 0, lineOffsetY, imgLeftRight.getHeight(), Sprite.TRANS_ROT90, 
						midX +
						totalW -
						imgLeftRight.getHeight(), midY +
						imgLine.getHeight() +
						i * imgLeftRight.getWidth(), 0);
				}
		}

		// corners
		GraphicsUtil.drawRegionSafe(g, imgLine, 
			0, 0, imgLine.getWidth(), imgLine.getHeight(), Sprite.TRANS_NONE, midX, 
			midY, 0);
		GraphicsUtil.drawRegionSafe(g, imgLine, 
			0, 0, imgLine.getWidth(), imgLine.getHeight(), Sprite.TRANS_MIRROR, 
			midX +
			totalW -
			imgLine.getWidth(), midY, 0);
		GraphicsUtil.drawRegionSafe(g, imgLine, 
			0, 0, imgLine.getWidth(), imgLine.getHeight(), Sprite.TRANS_MIRROR_ROT180, midX, 
			midY +
			totalH -
			imgLine.getHeight(), 0);
		GraphicsUtil.drawRegionSafe(g, imgLine, 
			0, 0, imgLine.getWidth(), imgLine.getHeight(), Sprite.TRANS_ROT180, 
			midX +
			totalW -
			imgLine.getWidth(), midY +
			totalH -
			imgLine.getHeight(), 0);
	}

	public static void drawDialogBackground(Graphics g, String leftText, String rightText, boolean showHint) { 
		GraphicsUtil.resetClip(g);
		g.setColor(15192729);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

		int widthRepeatCount = (short) ((Screen.screenWidth - 36) / buttonImage.getWidth());
		int widthRemainer = (short) ((Screen.screenWidth - 36) % buttonImage.getWidth());
		if (widthRepeatCount == 0) {
			widthRepeatCount = 1;
			widthRemainer = 0;
		}

		for (byte i = 0; i < widthRepeatCount; ++i) {
			g.drawImage(buttonImage, 18 + i * buttonImage.getWidth(), 23, 0);
			g.drawImage(frameBottomRepeat, 18 + i * frameBottomRepeat.getWidth(), 23 +
				buttonImage.getHeight(), 0);
			GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 
				0, 0, frameBottomRepeat.getWidth(), frameBottomRepeat.getHeight(), Sprite.TRANS_ROT180, 
				18 +
				i * frameBottomRepeat.getWidth(), Screen.screenHeight -
				18 -
				frameBottomLine.getHeight() -
				frameBottomRepeat.getHeight(), 0);
		}

		GraphicsUtil.drawRegionSafe(g, buttonImage, 
			0, 0, widthRemainer, buttonImage.getHeight(), Sprite.TRANS_NONE, 
			18 +
			widthRepeatCount *
			buttonImage.getWidth(), 23, 0);
		GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 
			0, 0, widthRemainer, frameBottomRepeat.getHeight(), Sprite.TRANS_NONE, 
			18 +
			widthRepeatCount *
			frameBottomRepeat.getWidth(), 23 +
			buttonImage.getHeight(), 0);
		GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 
			0, 0, widthRemainer, frameBottomRepeat.getHeight(), Sprite.TRANS_ROT180, 
			18 +
			widthRepeatCount *
			frameBottomRepeat.getWidth(), Screen.screenHeight -
			18 -
			frameBottomLine.getHeight() -
			frameBottomRepeat.getHeight(), 0);
		g.drawImage(titleImage, Screen.screenWidth >> 1, 27, Graphics.TOP | Graphics.HCENTER);

		int scrollOffset = (short) ((Screen.screenWidth - 36) / frameBottomLine.getWidth());
		frameBottomLine.getWidth();
		if (scrollOffset == 0) {
			scrollOffset = 1;
		}

		for (byte i = 0; i < scrollOffset; ++i) {
			g.drawImage(frameBottomLine, 18 +
				i * frameBottomLine.getWidth(), 
				Screen.screenHeight - 18 - frameBottomLine.getHeight(), 0);
		}

		GraphicsUtil.drawRegionSafe(g, frameBottomLine, 
			0, 0, frameBottomLine.getWidth(), frameBottomLine.getHeight(), Sprite.TRANS_NONE, 
			18 + scrollOffset * frameBottomLine.getWidth(), 
			Screen.screenHeight - 18 - frameBottomLine.getHeight(), 0);
		drawFrame(g, 0, 0, Screen.screenWidth, Screen.screenHeight, frameTopLeft, frameTopRight);

		g.drawImage(frameTopBar, 0, 18, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegionSafe(g, frameTopBar, 
			0, 0, frameTopBar.getWidth(), frameTopBar.getHeight(), Sprite.TRANS_MIRROR, 
			Screen.screenWidth -
			frameTopBar.getWidth(), 18, Graphics.TOP | Graphics.LEFT);
		g.drawImage(frameSideBar, 0, 71, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegionSafe(g, frameSideBar, 
			0, 0, frameSideBar.getWidth(), frameSideBar.getHeight(), Sprite.TRANS_MIRROR, 
			Screen.screenWidth -
			frameSideBar.getWidth(), 71, Graphics.TOP | Graphics.LEFT);
		g.drawImage(frameBottomBar, 0, Screen.screenHeight - 14, Graphics.BOTTOM | Graphics.LEFT);
		GraphicsUtil.drawRegionSafe(g, frameBottomBar, 
			0, 0, frameBottomBar.getWidth(), frameBottomBar.getHeight(), Sprite.TRANS_MIRROR, 
			Screen.screenWidth -
			frameBottomBar.getWidth(), 
			Screen.screenHeight - 14 -
			frameBottomBar.getHeight(), Graphics.TOP | Graphics.LEFT);
	
		g.setColor(0);
		if (leftText != null && state != 13 && state != 14) {
			g.drawImage(buttonLeftImage, 
				18, Screen.screenHeight - 18, Graphics.BOTTOM | Graphics.LEFT);
			GraphicsUtil.drawImageFrame(g, fontImage, 14, 
				Screen.screenHeight - 18 - 
					buttonLeftImage.getHeight() + (
						(buttonLeftImage.getHeight() - 12) / 2), 47, 12, 
				toButtonId(leftText, true));
		}

		if (rightText != null) {
			g.drawImage(buttonRightImage, 
				Screen.screenWidth - 18, Screen.screenHeight - 18, Graphics.BOTTOM | Graphics.RIGHT);
			GraphicsUtil.drawImageFrame(g, fontImage, 
				Screen.screenWidth - 
				18 - 7 - 34, 
				Screen.screenHeight - 18 - buttonLeftImage.getHeight() + (
					(buttonLeftImage.getHeight() - 12) / 2), 47, 12, 
				toButtonId(rightText, true));
		}

		if (showHint) {
			if (arrowImage == null) {
				arrowImage = GraphicsUtil.loadImage("/must/arrow.png");
			}

			g.drawImage(arrowImage, 
				 64 + Screen.frameTick / 2 % 2, 28, Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.drawRegionSafe(g, arrowImage, 
				0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, 
				Screen.screenWidth - 
				64 - Screen.frameTick / 2 % 2, 28, Graphics.TOP | Graphics.RIGHT);
		}

		GraphicsUtil.resetClip(g);
	}

}
