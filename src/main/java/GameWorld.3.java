import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld implements Drawable {
    public static int menuState;
    public static int menuStep;
    public static int menuTimer;
    public static Fighter hero;
    private static Fighter battleTwo;
    private static Image panelBack;
    private static Image panelFrame;
    private static int frameCounter;
    public static String bonusLog = "\u5df2\u5220\u9664\u9053\u5177";
    public boolean[] flags;
    public static boolean paused;
    public static String[] labels;
    public static Vector activeTriggers;
    public static Image iconImage;
    public static Image buttonImage;
    private static Image frameBottomRepeat;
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
    private Image bwImage;
    private Image hnImage;
    private String[] magicMessages = {"\u9644\u9b54\u9b54\u6676\u77f3\u6210\u529f\uff01", "\u6ca1\u6709\u9b54\u6676\u77f3\uff01"};
    private byte messageKind;
    private byte messageRepeat;
    private boolean messageVisible;
    private short messageMaxWidth;
    private short messageOffset;
    private String[] hintTexts = {"\u6309\u4f4f", "5", "\u952e\u5f3a\u5316", "\u9b54\u9b42\u5df2\u7ecf\u7528\u5b8c\uff01"};
    private int itemIndex;
    public long elapsedTime;
    public static String[] menuLabels;
    public static String[] buttonLabels;
    private String[] rowLabels;
    private byte selectedIndex;
    private int lastIndex;
    private boolean expanded;
    private WeaponList currentEntry;
    public static String titleText;
    public static String subtitleText;
    public static String footerText;
    public static String aboutText;
    public static short lastSubmenu;
    public static String[] choiceLabels;
    public static int bonusCount;
    public static byte flickerPeriod;

    private void drawMenuPage(Graphics g) {
        switch (selectedIndex) {
            case 0: { // 主菜单：标题 + 选项 + 选中箭头
                drawDialogBackground(g, buttonLabels[0], buttonLabels[1], !expanded);
                g.drawImage(menuHeader, Screen.width >> 1, 21, 17);

                // 计算按钮背景布局
                int buttonSpacing = (Screen.height - 136 - 4 * buttonImage.getHeight()) / 5;
                int buttonLeftX = Screen.width >> 1;
                g.setColor(16777215);
                int fullRows = (Screen.width - 36) / buttonImage.getWidth();
                int partialWidth = (Screen.width - 36) % buttonImage.getWidth();
                if (fullRows == 0) {
                    fullRows = 1;
                    partialWidth = 0;
                }
                int verticalOffset = 0;
                if (Screen.height > 320) {
                    verticalOffset = 12;
                }
                if (expanded) {
                    for (int i = 0; i < 4; i++) {
                        for (byte j = 0; j < fullRows; j++) {
                            g.drawImage(buttonImage, 18 + j * buttonImage.getWidth(),
                                    95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, buttonImage, 0, 0, partialWidth, buttonImage.getHeight(), 0,
                                18 + fullRows * buttonImage.getWidth(),
                                95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        if (i == 0) {
                            if (GameMidlet.sfxOn) {
                                g.drawString(menuLabels[5], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                            } else {
                                g.drawString(menuLabels[4], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                            }
                        } else if (i == 1) {
                            switch (MusicPlayer.volumeLevel) {
                                case 1:
                                    g.drawString(menuLabels[10], buttonLeftX,
                                            102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                                    break;
                                case 2:
                                    g.drawString(menuLabels[11], buttonLeftX,
                                            102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                                    break;
                                case 3:
                                    g.drawString(menuLabels[12], buttonLeftX,
                                            102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                                    break;
                                default:
                                    break;
                            }
                        } else if (i == 2) {
                            if (GameMidlet.vibrate) {
                                g.drawString(menuLabels[7], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                            } else {
                                g.drawString(menuLabels[6], buttonLeftX,
                                        102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                            }
                        } else if (GameMidlet.musicOn) {
                            g.drawString(menuLabels[9], buttonLeftX,
                                    102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                        } else {
                            g.drawString(menuLabels[8], buttonLeftX,
                                    102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                        }
                    }
                } else {
                    // 非展开状态，绘制普通按钮
                    for (int i = 0; i < 4; i++) {
                        for (byte j = 0; j < fullRows; j++) {
                            g.drawImage(buttonImage, 18 + j * buttonImage.getWidth(),
                                    95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, buttonImage, 0, 0, partialWidth, buttonImage.getHeight(), 0,
                                18 + fullRows * buttonImage.getWidth(),
                                95 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 0);
                        g.drawString(menuLabels[i], buttonLeftX,
                                102 - buttonSpacing + (buttonSpacing + buttonImage.getHeight()) * i + verticalOffset, 17);
                    }
                }

                // 选中行两侧的箭头
                GraphicsUtil.drawRegionSafe(g, buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 6,
                        (Screen.width - Screen.font.stringWidth("\u8fd4\u56de\u5927\u5730\u56fe\u6e38") >> 1) - 1
                                - buttonImage2.getWidth(),
                        (buttonImage.getHeight() - 8 >> 1) + 95 - buttonSpacing
                                + (buttonSpacing + buttonImage.getHeight()) * lastIndex - buttonImage2.getHeight() / 2
                                + verticalOffset,
                        20);
                GraphicsUtil.drawRegionSafe(g, buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 5,
                        (Screen.width + Screen.font.stringWidth("\u8fd4\u56de\u5927\u5730\u56fe\u6e38") >> 1) + 2,
                        (buttonImage.getHeight() - 8 >> 1) + 95 - buttonSpacing
                                + (buttonSpacing + buttonImage.getHeight()) * lastIndex - buttonImage2.getHeight() / 2
                                + verticalOffset,
                        20);
                break;
            }
            case 1: { // 属性页
                drawDialogBackground(g, null, buttonLabels[1], true);

                int fullRows = (Screen.width - 36) / frameBottomRepeat.getWidth();
                int partialWidth = (Screen.width - 36) % frameBottomRepeat.getWidth();
                if (fullRows == 0) {
                    fullRows = 1;
                    partialWidth = 0;
                }
                for (byte k = 0; k < fullRows; k++) {
                    GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, frameBottomRepeat.getWidth(),
                            frameBottomRepeat.getHeight(), 3, 18 + k * frameBottomRepeat.getWidth(),
                            169 - frameBottomRepeat.getHeight(), 0);
                }
                GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, partialWidth, frameBottomRepeat.getHeight(), 3,
                        18 + fullRows * frameBottomRepeat.getWidth(), 169 - frameBottomRepeat.getHeight(), 0);

                g.drawImage(headerImage, Screen.width >> 1, 21, 17);
                g.setColor(41, 0, 0);
                g.fillRect(24, 75, 76, 76);
                drawFrame(g, 24, 75, 76, 76, panelBack, panelFrame);

                // 状态数字显示（等级/HP/MP/经验）
                Vector temp;
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 85, 23, 12, 3);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 87, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.level)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 87, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 101, 23, 12, 0);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 103, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.hp)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 103, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, hnImage, 141 + temp.size() * 6, 103, 5, 8, 11);
                int maxLifeX = 141 + temp.size() * 6 + 5;
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.maxLife)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, maxLifeX + (temp.size() - 1 - m) * 6, 103, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 117, 23, 12, 1);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 119, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.mp)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 119, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, hnImage, 141 + temp.size() * 6, 119, 5, 8, 11);
                maxLifeX = 141 + temp.size() * 6 + 5;
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.maxMagic)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, maxLifeX + (temp.size() - 1 - m) * 6, 119, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, bwImage, 108, 133, 23, 12, 2);
                GraphicsUtil.drawImageFrame(g, hnImage, 131, 135, 5, 8, 12);
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.exp)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, 141 + (temp.size() - 1 - m) * 6, 135, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }
                GraphicsUtil.drawImageFrame(g, hnImage, 141 + temp.size() * 6, 135, 5, 8, 11);
                maxLifeX = 141 + temp.size() * 6 + 5;
                for (int m = (temp = GraphicsUtil.splitDigitsKeepZero(hero.expToNext)).size() - 1; m >= 0; m--) {
                    GraphicsUtil.drawImageFrame(g, hnImage, maxLifeX + (temp.size() - 1 - m) * 6, 135, 5, 8,
                            ((Integer) temp.elementAt(m)).intValue());
                }

                // 背景条按 32 像素平铺
                int swf = Screen.width - 36 >> 5;
                int sh = Screen.width - 36 & 0x1f;
                g.setColor(16777215);
                for (int i = 0; i < 5; i++) {
                    int y = 169 + i * 23;
                    if ((i & 1) != 0) {
                        for (int j = 0; j < swf; j++) {
                            g.drawImage(httImage, 18 + (j << 5), y, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, httImage, 0, 0, sh, httImage.getHeight(), 2, 18 + (swf << 5), y, 0);
                    } else {
                        for (int j = 0; j < swf; j++) {
                            g.drawImage(httHighImage, 18 + (j << 5), y, 0);
                        }
                        GraphicsUtil.drawRegionSafe(g, httHighImage, 0, 0, sh, httHighImage.getHeight(), 2,
                                18 + (swf << 5), y, 0);
                    }
                    y++;
                    g.drawImage(hkImage, 18, y, 0);
                    GraphicsUtil.drawRegionSafe(g, hkImage, 0, 0, hkImage.getWidth(), hkImage.getHeight(), 2,
                            18 + hkImage.getWidth(), y, 0);
                    GraphicsUtil.drawImageFrame(g, fontImage, 18 + ((hkImage.getWidth() << 1) - 47) / 2, y + 3, 47, 12,
                            toButtonId(rowLabels[i + 3], false));
                    switch (i) {
                        case 0:
                            temp = GraphicsUtil.splitDigits(hero.totalAttack);
                            break;
                        case 1:
                            temp = GraphicsUtil.splitDigits(hero.totalDefense);
                            break;
                        case 2:
                            temp = GraphicsUtil.splitDigits(hero.criticalRate);
                            break;
                        case 3:
                            temp = GraphicsUtil.splitDigits(hero.criticalTimes * 10);
                            break;
                        case 4:
                            temp = GraphicsUtil.splitDigitsKeepZero(hero.soulScore);
                            break;
                        default:
                            break;
                    }
                    for (int k = temp.size() - 1; k >= 0; k--) {
                        GraphicsUtil.drawImageFrame(g, digitImage, (Screen.width >> 1) + (temp.size() - 1 - k) * 6, y + 6,
                                6, 8, ((Integer) temp.elementAt(k)).intValue());
                    }
                    if (i == 2 || i == 3) {
                        GraphicsUtil.drawImageFrame(g, digitImage, (Screen.width >> 1) + temp.size() * 6, y + 6, 6, 8, 11);
                    }
                }

                // 绘制角色形象与当前武器
                g.drawImage(hydImage, 62, 83, 17);
                AniData.draw(g, Fighter.zhongkuiAnim, 52, 80 + hydImage.getHeight(), 0,
                        Screen.tick / 2 % AniData.getFrameCount(Fighter.zhongkuiAnim, 0), false);
                AniData.draw(g, hero.weaponAnim, 52, 80 + hydImage.getHeight(), 0,
                        Screen.tick / 2 % AniData.getFrameCount(Fighter.zhongkuiAnim, 0), false);
                break;
            }
            case 2: { // 兵器子菜单
                drawDialogBackground(g, buttonLabels[2], buttonLabels[1], true);
                g.drawImage(tabHeader, Screen.width >> 1, 21, 17);
                int colCount = (Screen.width - 36) / frameBottomRepeat.getWidth();
                int colRemainder = (Screen.width - 36) % frameBottomRepeat.getWidth();
                if (colCount == 0) {
                    colCount = 1;
                    colRemainder = 0;
                }
                for (byte k = 0; k < colCount; k++) {
                    GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, frameBottomRepeat.getWidth(),
                            frameBottomRepeat.getHeight(), 3, 18 + k * frameBottomRepeat.getWidth(),
                            160 - frameBottomRepeat.getHeight(), 0);
                }
                GraphicsUtil.drawRegionSafe(g, frameBottomRepeat, 0, 0, colRemainder, frameBottomRepeat.getHeight(), 3,
                        18 + colCount * frameBottomRepeat.getWidth(), 160 - frameBottomRepeat.getHeight(), 0);

                // 武器预览面板
                g.setColor(41, 0, 0);
                g.fillRect(24, 80, 76, 55);
                drawFrame(g, 24, 80, 76, 55, panelBack, panelFrame);
                GraphicsUtil.drawRegionSafe(g, buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 3,
                        62 - buttonImage2.getWidth() / 2, 79 - buttonImage2.getHeight() - frameCounter / 2 % 2, 20);
                GraphicsUtil.drawRegionSafe(g, buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 0,
                        62 - buttonImage2.getWidth() / 2, 136 + frameCounter / 2 % 2, 20);
                if (currentEntry != null) {
                    GraphicsUtil.drawImageFrame(g, magicImage, 41, 90, 42, 34, currentEntry.id);
                    if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u6d41\u51b0\u5251")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 3);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u8f70\u96f7\u9524")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 2);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u75be\u98ce\u97ad")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 0);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u7206\u708e\u65a7")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 1);
                    } else if (WeaponList.getWeaponName((byte) currentEntry.id).equals("\u55dc\u9b42\u6218\u7532")) {
                        GraphicsUtil.drawImageFrame(g, czImage, Screen.width + 2 >> 1, 96, 84, 24, 4);
                    }

                    g.setColor(0);
                    int swf = Screen.width - 36 >> 5;
                    int sh = Screen.width - 36 & 0x1f;
                    for (int entryCount = 0; entryCount < currentEntry.items.size(); entryCount++) {
                        Stat itemX = (Stat) currentEntry.items.elementAt(entryCount);
                        if ((entryCount & 1) != 0) {
                            for (int i = 0; i < swf; i++) {
                                g.drawImage(httImage, 18 + (i << 5), 160 + entryCount * 23, 0);
                            }
                            GraphicsUtil.drawRegionSafe(g, httImage, 0, 0, sh, httImage.getHeight(), 2, 18 + (swf << 5),
                                    160 + entryCount * 23, 0);
                        } else {
                            for (int i = 0; i < swf; i++) {
                                g.drawImage(httHighImage, 18 + (i << 5), 160 + entryCount * 23, 0);
                            }
                            GraphicsUtil.drawRegionSafe(g, httHighImage, 0, 0, sh, httHighImage.getHeight(), 2,
                                    18 + (swf << 5), 160 + entryCount * 23, 0);
                        }
                        g.drawImage(hkImage, 18, 160 + entryCount * 23 + 1, 0);
                        GraphicsUtil.drawRegionSafe(g, hkImage, 0, 0, hkImage.getWidth(), hkImage.getHeight(), 2,
                                18 + hkImage.getWidth(), 160 + entryCount * 23 + 1, 0);
                        GraphicsUtil.drawImageFrame(g, fontImage, 18 + ((hkImage.getWidth() << 1) - 47) / 2,
                                160 + entryCount * 23 + 1 + 3, 47, 12, toButtonId(Stat.nameOf(itemX.type), false));
                        GraphicsUtil.drawImageFrame(g, fontImage, 18 + (hkImage.getWidth() << 1) - 15,
                                160 + entryCount * 23 + 1 + 4, 47, 12, toButtonId("LV", false));
                        if (itemX.level < 10) {
                            GraphicsUtil.drawImageFrame(g, digitImage, 18 + (hkImage.getWidth() << 1) + 18,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, itemX.level);
                        } else {
                            GraphicsUtil.drawImageFrame(g, digitImage, 18 + (hkImage.getWidth() << 1) + 18,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, itemX.level / 10);
                            GraphicsUtil.drawImageFrame(g, digitImage, 18 + (hkImage.getWidth() << 1) + 18 + 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, itemX.level % 10);
                        }
                        Vector th;
                        for (byte ts = (byte) ((th = GraphicsUtil.splitDigitsKeepZero(
                                itemX.type == 2 ? itemX.currentValue * 10 : itemX.currentValue)).size() - 1); ts >= 0; ts--) {
                            GraphicsUtil.drawImageFrame(g, digitImage,
                                    18 + (hkImage.getWidth() << 1) + 18 + 25 + (th.size() - 1 - ts) * 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, ((Integer) th.elementAt(ts)).intValue());
                        }
                        if (itemX.type == 1 || itemX.type == 2) {
                            GraphicsUtil.drawImageFrame(g, digitImage,
                                    18 + (hkImage.getWidth() << 1) + 18 + 25 + (th.size() - 1) * 6 + 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, 11);
                        }
                        Vector bonusDigits;
                        short magX;
                        if ((bonusDigits = GraphicsUtil.splitDigits(itemX.bonus)).size() <= 0) {
                            magX = 12;
                        } else {
                            magX = (short) (6 * (bonusDigits.size() + 1));
                        }
                        g.drawImage(iconImage, Screen.width - 24 - magX - 2 - iconImage.getWidth(),
                                160 + entryCount * 23 + 1 + (20 - iconImage.getHeight()) / 2, 0);
                        GraphicsUtil.drawImageFrame(g, digitImage, Screen.width - 24 - magX, 160 + entryCount * 23 + 1 + 6,
                                6, 8, 10);
                        if (bonusDigits.size() > 0) {
                            for (byte ts = (byte) (bonusDigits.size() - 1); ts >= 0; ts--) {
                                GraphicsUtil.drawImageFrame(g, digitImage,
                                        Screen.width - 24 - magX + 6 + (bonusDigits.size() - 1 - ts) * 6,
                                        160 + entryCount * 23 + 1 + 6, 6, 8,
                                        ((Integer) bonusDigits.elementAt(ts)).intValue());
                            }
                        } else {
                            GraphicsUtil.drawImageFrame(g, digitImage, Screen.width - 24 - magX + 6,
                                    160 + entryCount * 23 + 1 + 6, 6, 8, 0);
                        }
                        bonusDigits.removeAllElements();
                    }
                }
                break;
            }
            case 3: { // 详情页面
                drawDialogBackground(g, buttonLabels[3], buttonLabels[1], false);
                g.drawImage(detailHeader, Screen.width >> 1, 21, 17);
                if (currentEntry != null) {
                    g.drawImage(iconImage, 28, Screen.height - 43 - iconImage.getHeight(), 0);
                    GraphicsUtil.drawImageFrame(g, hnImage, 31 + iconImage.getWidth(),
                            Screen.height - 43 - iconImage.getHeight() + (iconImage.getHeight() - 8) / 2, 5, 8, 10);
                    Vector t2;
                    for (byte m = (byte) ((t2 = GraphicsUtil.splitDigitsKeepZero(hero.bonusCount)).size() - 1); m >= 0; m--) {
                        GraphicsUtil.drawImageFrame(g, hnImage, 31 + iconImage.getWidth() + 5 + 3 + (t2.size() - 1 - m) * 6,
                                Screen.height - 43 - iconImage.getHeight() + (iconImage.getHeight() - 8) / 2, 5, 8,
                                ((Integer) t2.elementAt(m)).intValue());
                    }
                    t2.removeAllElements();
                    GraphicsUtil.drawImageFrame(g, fontImage, Screen.width - 18 - 64 - 24, Screen.height - 43 - 12, 47, 12,
                            toButtonId("\u9b42", true));
                    GraphicsUtil.drawImageFrame(g, hnImage, Screen.width - 18 - 64 - 24 + 30, Screen.height - 43 - 12 + 2,
                            5, 8, 12);
                    Vector t;
                    for (byte m = (byte) ((t = GraphicsUtil.splitDigitsKeepZero(hero.soulScore)).size() - 1); m >= 0; m--) {
                        GraphicsUtil.drawImageFrame(g, hnImage, Screen.width - 18 - 64 - 24 + 30 + 5 + (t.size() - 1 - m) * 6,
                                Screen.height - 43 - 12 + 2, 5, 8, ((Integer) t.elementAt(m)).intValue());
                    }
                    t.removeAllElements();

                    int bMax = Screen.width - 72;
                    g.setColor(0);
                    for (int entryIndex = 0; entryIndex < currentEntry.items.size(); entryIndex++) {
                        Stat item = (Stat) currentEntry.items.elementAt(entryIndex);
                        GraphicsUtil.drawImageFrame(g, fontImage, 36, 107 + entryIndex * 28, 47, 12,
                                toButtonId(Stat.nameOf(item.type), true));
                        GraphicsUtil.drawImageFrame(g, fontImage, 96, 107 + entryIndex * 28 + 2, 47, 12,
                                toButtonId("LV", true));
                        Vector t3;
                        for (byte m = (byte) ((t3 = GraphicsUtil.splitDigitsKeepZero(item.level)).size() - 1); m >= 0; m--) {
                            GraphicsUtil.drawImageFrame(g, hnImage, 111 + (t3.size() - 1 - m) * 6,
                                    107 + entryIndex * 28 + 2 + 2, 5, 8, ((Integer) t3.elementAt(m)).intValue());
                        }
                        g.drawImage(iconImage, 141, 124 - iconImage.getHeight() + entryIndex * 28, 0);
                        GraphicsUtil.drawImageFrame(g, hnImage, 141 + iconImage.getWidth() + 3,
                                124 - iconImage.getHeight() + entryIndex * 28 + (iconImage.getHeight() - 8) / 2, 5, 8, 10);
                        for (byte m = (byte) ((t3 = GraphicsUtil.splitDigitsKeepZero(item.bonus)).size() - 1); m >= 0; m--) {
                            GraphicsUtil.drawImageFrame(g, hnImage,
                                    141 + iconImage.getWidth() + 3 + 5 + 3 + (t3.size() - 1 - m) * 6,
                                    124 - iconImage.getHeight() + entryIndex * 28 + (iconImage.getHeight() - 8) / 2, 5, 8,
                                    ((Integer) t3.elementAt(m)).intValue());
                        }
                        t3.removeAllElements();
                        if (item.maxed) {
                            GraphicsUtil.drawImageFrame(g, fontImage, bMax + 36 - 20, 107 + entryIndex * 28 + 2, 47, 12,
                                    toButtonId("MAX", true));
                        }
                        g.drawRect(36, 124 + entryIndex * 28, bMax, 7);
                        g.fillRect(38, 126 + entryIndex * 28, (bMax - 3) * (item.accumulated + 1) / item.threshold, 4);
                    }
                    GraphicsUtil.drawRegionSafe(g, magicImage, 42 * currentEntry.id, 0, 42, 34, 0,
                            (Screen.width >> 1) - Screen.margin - 42, 76, 20);
                    g.drawString(WeaponList.getWeaponName(currentEntry.id), Screen.width >> 1,
                            76 + (-Screen.lineHeight + 31 >> 1), 20);

                    GraphicsUtil.drawRegionSafe(g, buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 6,
                            35 - buttonImage2.getWidth(), 127 + itemIndex * 28 - buttonImage2.getHeight() / 2, 20);
                    GraphicsUtil.drawRegionSafe(g, buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 5,
                            Screen.width - 36 + 2, 127 + itemIndex * 28 - buttonImage2.getHeight() / 2, 20);

                    // 滚动提示消息
                    if (messageVisible) {
                        g.setClip(36, 62, bMax, Screen.lineHeight);
                        if (messageKind == 0) {
                            g.setColor(65280);
                            g.drawString(WeaponList.getWeaponName(currentEntry.id) + magicMessages[messageKind],
                                    bMax + 36 - messageOffset, 62, 0);
                        } else {
                            g.setColor(16711680);
                            g.drawString(magicMessages[messageKind], bMax + 36 - messageOffset, 62, 0);
                        }
                        messageOffset += 2;
                        if (messageOffset > messageMaxWidth) {
                            messageOffset = 0;
                            messageRepeat--;
                            if (messageRepeat <= 0) {
                                messageVisible = false;
                            }
                        }
                    }
                    GraphicsUtil.resetClip(g);

                    g.setColor(16711680);
                    if ((frameCounter & 7) > 1) {
                        if (hero.soulScore > 0) {
                            short hintX = (short) ((Screen.width - Screen.font.stringWidth("\u6309\u4f4f5\u952e\u5f3a\u5316")) / 2);
                            g.setColor(65280);
                            g.drawString(hintTexts[0], hintX, Screen.height - 41, 0);
                            g.setColor(16711680);
                            g.drawString(hintTexts[1], hintX + Screen.font.stringWidth(hintTexts[0]), Screen.height - 41, 0);
                            g.setColor(65280);
                            g.drawString(hintTexts[2], hintX + Screen.font.stringWidth(hintTexts[0] + hintTexts[1]) + 1,
                                    Screen.height - 41, 0);
                            return;
                        }
                        g.setColor(16711680);
                        g.drawString(hintTexts[3], Screen.width >> 1, Screen.height - 41, 17);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
