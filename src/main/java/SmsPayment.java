/*
 * Sells in-game rewards by sending premium SMS messages over the Wireless Messaging API and
 * applies each reward once enough messages have gone out. loadConfig must run first: it fills the
 * number, command, pay parameter and price from the "/tt" resource, using a region index returned
 * by AniData.findSmscRegion. Each buy method sends one message through sendSms and advances the
 * shared count. It then either saves progress and shows a prompt for the next message, or resets
 * count and applies the reward. lastSendOk and the pending flags record the outcome for other code
 * to read.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayment {
    private static String smsNumber;
    private static String smsCommand;
    public static String payParam;
    public static String serverUrl;
    public static int price;
    public static boolean configLoaded;
    private static boolean extendedFormat;
    /**
     * Fee shown in every prompt except the full-game one, which uses fullFee.
     */
    public static byte fee = 2;
    private static byte fullFee = 4;
    /**
     * Messages sent so far in the current purchase, shared by every buy method. A purchase
     * completes when it reaches maxCount and then drops back to 0.
     */
    public static byte count = 0;
    /**
     * Number of messages a purchase needs. If it is 0 or 1, the first successful send completes
     * the purchase.
     */
    public static byte maxCount;
    /**
     * Each of these flags is set while its purchase is partway through, after at least one send
     * but before maxCount is reached.
     */
    public static boolean expDoublePending;
    public static boolean soulDoublePending;
    public static boolean levelUpPending;
    public static boolean levelUp2Pending;
    public static boolean magicStonePending;
    public static boolean fullGamePending;
    public static boolean permanentPending;
    /**
     * Rises on every successful full-game send, not only on completion, and picks which notice
     * buyFullGame shows.
     */
    private static byte fullGameCount;
    private static byte permanentCount;
    public static boolean lastSendOk;
    /**
     * Last full-game prompt, kept in a field rather than a local.
     */
    private static String fullGamePrompt;

    /**
     * Returns true only if the message was sent and the connection closed without error. Every
     * exception and error is swallowed and turns into false.
     */
    private static boolean sendSms(int commandIndex) {
        String number = smsNumber;
        String command = smsCommand;
        // Worked example: commandIndex 3 gives "##03" and commandIndex 17 gives "##17", so the
        // body becomes smsCommand + "##0302" or smsCommand + "##1702".
        if (extendedFormat) {
            // Extended format appends a two-digit "##NN" code and a "02" suffix
            String code;
            if (commandIndex < 10) {
                code = "##0" + commandIndex;
            } else {
                code = "##" + commandIndex;
            }
            command = command + code + "02";
        }
        MessageConnection connection = null;
        boolean success = false;
        try {
            String address = "sms://" + number;
            connection = (MessageConnection) Connector.open(address);
            // A connection that cannot create a text message counts as a failed send.
            if (connection.newMessage("text") == null) {
                return false;
            }
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText("" + command);
            connection.send(message);
            success = true;
        } catch (IOException ignored) {
        } catch (Throwable ignored) {
        }
        // Closing is attempted even after a failed send. A close error overrides an earlier
        // success, so the purchase does not advance.
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ignored) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Every buy method runs the same sequence: switch GameWorld.state to 12, repaint before the
     * blocking send, send, then restore the earlier state unless another message is still needed.
     * This one sends command 13 and, once finished, raises Fighter.expMultiplier by one.
     */
    public static boolean buyExpDouble() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        // The repaint happens before sendSms because the send blocks until the network call
        // returns.
        Screen.repaintNow();
        if (sendSms(13)) {
            ++count;
            lastSendOk = true;
            // Example with maxCount 2: the first send leaves count at 1, so a prompt for message 2
            // is shown and false is returned. The next call brings count to 2 and completes the
            // purchase.
            if (count < maxCount) {
                SaveManager.getInstance();
                // Progress is saved after each partial send, before the next prompt is shown.
                SaveManager.saveSendData();
                SmsPayment.expDoublePending = true;
                String description = "\u7ecf\u9a8c\u7ffb\u500d\uff0c\u8d44\u8d39" + fee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&";
                description = description + payParam;
                // The screen state is not restored on this path, because the prompt takes over the
                // display.
                GameWorld.showSms(description, false);
                return false;
            } else {
                count = 0;
                completed = true;
            }
        } else {
            // On a failed send, count and the pending flag stay unchanged, so calling again
            // retries the same message.
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            ++Fighter.expMultiplier;
            SmsPayment.expDoublePending = false;
            SaveManager.getInstance();
            SaveManager.saveSendData();
            GameWorld.showNotice("\u7ecf\u9a8c\u7ffb" + Fighter.expMultiplier + "\u500d\uff01\u5df2\u81ea\u52a8\u4fdd\u5b58");
            return true;
        }
        return false;
    }

    /**
     * Same flow as buyExpDouble with command 17; completion raises Fighter.purpleSoulMultiplier by
     * one.
     */
    public static boolean buySoulDouble() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        Screen.repaintNow();
        if (sendSms(17)) {
            lastSendOk = true;
            ++count;
            if (count < maxCount) {
                SaveManager.getInstance();
                SaveManager.saveSendData();
                SmsPayment.soulDoublePending = true;
                String description = "\u7d2b\u9b42\u7ffb\u500d\uff0c\u8d44\u8d39" + fee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&";
                description = description + payParam;
                GameWorld.showSms(description, false);
                return false;
            } else {
                count = 0;
                completed = true;
            }
        } else {
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            ++Fighter.purpleSoulMultiplier;
            SmsPayment.soulDoublePending = false;
            SaveManager.getInstance();
            SaveManager.saveSendData();
            GameWorld.showNotice("\u7d2b\u9b42\u7ffb" + Fighter.purpleSoulMultiplier + "\u500d\uff01\u5df2\u81ea\u52a8\u4fdd\u5b58");
            return true;
        }
        return false;
    }

    /**
     * Also sends command 17. On completion it sets Fighter.powerUp, sets enemyCount to 10, and
     * copies the current stage and subStage into killCount and waveCount.
     */
    public static boolean buyLevelUp() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        Screen.repaintNow();
        if (sendSms(17)) {
            ++count;
            lastSendOk = true;
            if (count < maxCount) {
                SaveManager.getInstance();
                SaveManager.saveSendData();
                SmsPayment.levelUpPending = true;
                String description = "\u4eba\u7269\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8d44\u8d39" + fee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&";
                description = description + payParam;
                GameWorld.showSms(description, false);
                return false;
            } else {
                count = 0;
                completed = true;
            }
        } else {
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            Fighter.powerUp = true;
            Fighter.enemyCount = 10;
            Fighter.killCount = GameWorld.stage;
            Fighter.waveCount = GameWorld.subStage;
            SmsPayment.levelUpPending = false;
            // The hero's current equipment is passed back through applyEquipment once the Fighter
            // fields above are set.
            GameWorld.hero.applyEquipment(GameWorld.hero.equipment);
            SaveManager.getInstance();
            SaveManager.saveSendData();
            GameWorld.showNotice("\u4eba\u7269\u5c5e\u602710\u4e2a\u5c0f\u5173\u5361\u5185\u52a0\u621050%\uff01\u5df2\u81ea\u52a8\u4fdd\u5b58");
            return true;
        }
        return false;
    }

    /**
     * Sends command 15. On completion it adds two hero levels and two to Fighter.status, then
     * saves through saveGame rather than saveSendData.
     */
    public static boolean buyLevelUp2() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        Screen.repaintNow();
        if (sendSms(15)) {
            lastSendOk = true;
            ++count;
            if (count < maxCount) {
                SaveManager.getInstance();
                SaveManager.saveSendData();
                SmsPayment.levelUp2Pending = true;
                String description = "\u4eba\u7269\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8d44\u8d39" + fee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&";
                description = description + payParam;
                GameWorld.showSms(description, false);
                return false;
            } else {
                count = 0;
                completed = true;
            }
        } else {
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            GameWorld.hero.setLevel(GameWorld.hero.level + 2);
            Fighter.status += 2;
            SmsPayment.levelUp2Pending = false;
            SaveManager.getInstance().saveGame(GameWorld.hero);
            GameWorld.showNotice("\u4eba\u7269\u53472\u7ea7\uff01\u5df2\u81ea\u52a8\u4fdd\u5b58");
            return true;
        }
        return false;
    }

    /**
     * Sends command 3. On completion it adds 3 to hero.bonusCount and saves both the game and the
     * send data.
     */
    public static boolean buyMagicStones() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        Screen.repaintNow();
        if (sendSms(3)) {
            lastSendOk = true;
            ++count;
            if (count < maxCount) {
                SaveManager.getInstance();
                SaveManager.saveSendData();
                SmsPayment.magicStonePending = true;
                String description = "\u589e\u52a03\u4e2a\u9b54\u77f3\uff0c\u8d44\u8d39" + fee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&";
                description = description + payParam;
                GameWorld.showSms(description, false);
                return false;
            } else {
                count = 0;
                completed = true;
            }
        } else {
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            GameWorld.hero.bonusCount += 3;
            SmsPayment.magicStonePending = false;
            SaveManager.getInstance().saveGame(GameWorld.hero);
            SaveManager.getInstance();
            SaveManager.saveSendData();
            GameWorld.showNotice("\u589e\u52a03\u4e2a\u9b54\u77f3\uff01\u5df2\u81ea\u52a8\u4fdd\u5b58");
            return true;
        }
        return false;
    }

    /**
     * Sends command 1 and uses fullFee in its prompt. Partial progress is stored with
     * saveSendCount(count) instead of saveSendData.
     */
    public static boolean buyFullGame() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        Screen.repaintNow();
        if (sendSms(1)) {
            lastSendOk = true;
            ++count;
            // fullGameCount rises alongside count but is never reset here, so it keeps growing
            // across purchases.
            ++fullGameCount;
            if (count < maxCount) {
                SmsPayment.fullGamePending = true;
                SaveManager.getInstance();
                SaveManager.saveSendCount(count);
                SmsPayment.fullGamePrompt = "\u5f00\u542f\u5b8c\u6574\u6e38\u620f\uff0c\u8d44\u8d39" + fullFee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&" + payParam;
                String description = SmsPayment.fullGamePrompt;
                GameWorld.showSms(description, false);
                return false;
            } else {
                count = 0;
                completed = true;
            }
        } else {
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            SmsPayment.fullGamePending = false;
            SaveManager.getInstance();
            SaveManager.saveSendCount(fullGameCount);
            // With maxCount 2, the first completed purchase leaves fullGameCount at 2 and shows
            // the first notice. With maxCount 1, the first completion leaves it at 1 and shows the
            // second notice.
            if (fullGameCount >= 2) {
                GameWorld.showNotice("\u5df2\u5f00\u542f\u5b8c\u6574\u6e38\u620f\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\u3002");
            } else {
                GameWorld.showNotice("\u53d1\u9001\u6210\u529f\uff01");
            }
            return true;
        }
        return false;
    }

    /**
     * Sends command 17. On completion it raises permanentCount and calls GameWorld.maxSpecialGroup
     * with the hero and 10. Unlike the other methods, it does not clear permanentPending here.
     */
    public static boolean buyPermanentMax() {
        boolean completed = false;
        byte previousState = GameWorld.state;
        GameWorld.state = 12;
        Screen.repaintNow();
        if (sendSms(17)) {
            lastSendOk = true;
            ++count;
            if (count < maxCount) {
                SaveManager.getInstance();
                SaveManager.saveSendData();
                SmsPayment.permanentPending = true;
                String description = "\u662f\u5426\u6c38\u4e45\u5c06\u55dc\u9b42\u6218\u7532\u7684\u6240\u6709\u5c5e\u6027\u63d0\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7\uff0c\u6253\u602a\u66f4\u8f7b\u677e\uff0c\u800c\u4e14\u4e0d\u53d7\u5730\u56fe\u4e0a\u9489\u523a\u7684\u5f71\u54cd\uff0c\u8d44\u8d39" + fee + "\u5143\u3002\u9700\u53d1\u9001" + maxCount + "\u6761\u6263\u8d39\u77ed\u4fe1\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c" + (count + 1) + "\u6761\u3002&";
                description = description + payParam;
                GameWorld.showSms(description, false);
                return false;
            } else {
                completed = true;
                count = 0;
            }
        } else {
            lastSendOk = false;
        }
        GameWorld.state = previousState;
        if (completed) {
            ++permanentCount;
            GameWorld.maxSpecialGroup(GameWorld.hero, 10);
            SaveManager.getInstance();
            SaveManager.saveSendData();
            GameWorld.showNotice("\u55dc\u9b42\u6218\u7532\u7684\u6240\u6709\u5c5e\u6027\u5df2\u63d0\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\u3002");
            return true;
        }
        return false;
    }

    /**
     * Draws the waiting text in red (0xFF0000) centred on the screen, then restores the caller's
     * colour.
     */
    public static void drawWaiting(Graphics g) {
        int previousColor = g.getColor();
        g.setColor(16711680);
        // Subtraction binds tighter than the shift, so each coordinate is (size - extent) / 2. For
        // example, width 240 and a text width of 60 give x = 90. Anchor 0 is treated by MIDP as
        // top-left.
        g.drawString("\u8bf7\u7a0d\u7b49..", Screen.width - Screen.font.stringWidth("\u8bf7\u7a0d\u7b49..") >> 1, Screen.height - Screen.lineHeight >> 1, 0);
        g.setColor(previousColor);
    }

    static void loadConfig() {
        // Each "@key=" line holds "&&"-separated entries; the detected region picks one entry per key
        String config = GraphicsUtil.readResource("/tt");
        int from = 0;
        int index = 0;
        int separator = 0;
        // Each value runs from just after the "=" to the next "\r\n", so every key line must end
        // with CRLF or substring throws.
        int keyIndex = config.indexOf("@s=", from);
        int equalsIndex = config.indexOf("=", keyIndex);
        String valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
        Vector values = new Vector<String>();
        // Splits on "&&". "a&&b" yields ["a", "b"], and text with no separator yields one element.
        while ((separator = valueText.indexOf("&&", index)) != -1) {
            values.addElement(valueText.substring(index, separator));
            index = separator + 2;
        }
        values.addElement(valueText.substring(index, valueText.length()));
        String[] smsNumbers = new String[values.size()];
        for (int i = 0; i < smsNumbers.length; ++i) {
            smsNumbers[i] = (String)values.elementAt(i);
        }
        values.removeAllElements();
        index = 0;
        separator = 0;
        keyIndex = config.indexOf("@c=", from);
        equalsIndex = config.indexOf("=", keyIndex);
        valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
        values = new Vector<String>();
        while ((separator = valueText.indexOf("&&", index)) != -1) {
            values.addElement(valueText.substring(index, separator));
            index = separator + 2;
        }
        values.addElement(valueText.substring(index, valueText.length()));
        String[] smsCommands = new String[values.size()];
        for (int i = 0; i < smsCommands.length; ++i) {
            smsCommands[i] = (String)values.elementAt(i);
        }
        values.removeAllElements();
        index = 0;
        separator = 0;
        keyIndex = config.indexOf("@pp=", from);
        equalsIndex = config.indexOf("=", keyIndex);
        valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
        values = new Vector<String>();
        while ((separator = valueText.indexOf("&&", index)) != -1) {
            values.addElement(valueText.substring(index, separator));
            index = separator + 2;
        }
        values.addElement(valueText.substring(index, valueText.length()));
        // Sized by the command count, not by this list: extra pay parameters throw
        // ArrayIndexOutOfBoundsException, and missing ones stay null.
        String[] payParams = new String[smsCommands.length];
        for (int i = 0; i < values.size(); ++i) {
            payParams[i] = (String)values.elementAt(i);
        }
        values.removeAllElements();
        index = 0;
        separator = 0;
        keyIndex = config.indexOf("@onePrice=", from);
        equalsIndex = config.indexOf("=", keyIndex);
        valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
        values = new Vector<String>();
        while ((separator = valueText.indexOf("&&", index)) != -1) {
            values.addElement(valueText.substring(index, separator));
            index = separator + 2;
        }
        values.addElement(valueText.substring(index, valueText.length()));
        // Same sizing rule as payParams; missing prices stay 0, and a non-numeric entry throws
        // NumberFormatException.
        int[] prices = new int[smsCommands.length];
        for (int i = 0; i < values.size(); ++i) {
            prices[i] = Integer.parseInt((String)values.elementAt(i));
        }
        values.removeAllElements();
        index = 0;
        separator = 0;
        keyIndex = config.indexOf("@noID=", from);
        equalsIndex = config.indexOf("=", keyIndex);
        valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
        // Stays null when the "@noID=" value is empty, and that null is passed on to
        // findSmscRegion.
        int[][] blockedNumbers = null;
        if (valueText != null && !valueText.equals("")) {
            values = new Vector<String>();
            while ((separator = valueText.indexOf("&&", index)) != -1) {
                values.addElement(valueText.substring(index, separator));
                index = separator + 2;
            }
            values.addElement(valueText.substring(index, valueText.length()));
            blockedNumbers = new int[smsCommands.length][];
            for (int i = 0; i < values.size(); ++i) {
                valueText = (String)values.elementAt(i);
                // A "none" entry leaves that region's row null. For example, "none&&1,2" gives row
                // 0 null and row 1 {1, 2}.
                if (!valueText.equals("none")) {
                    Vector numberValues = new Vector();
                    index = 0;
                    separator = 0;
                    while ((separator = valueText.indexOf(",", index)) != -1) {
                        numberValues.addElement(valueText.substring(index, separator));
                        // The pre-increment skips the comma, so the next token starts just after
                        // it.
                        index = ++separator;
                    }
                    numberValues.addElement(valueText.substring(index, valueText.length()));
                    blockedNumbers[i] = new int[numberValues.size()];
                    for (int j = 0; j < blockedNumbers[i].length; ++j) {
                        String value = (String)numberValues.elementAt(j);
                        blockedNumbers[i][j] = Integer.parseInt(value);
                    }
                    numberValues.removeAllElements();
                }
            }
            values.removeAllElements();
        }
        // The returned region indexes all four arrays, so it must lie between 0 and the number of
        // "@c=" entries minus one.
        int region = AniData.findSmscRegion(blockedNumbers);
        smsNumber = smsNumbers[region];
        smsCommand = smsCommands[region];
        payParam = payParams[region];
        price = prices[region];
        // configLoaded goes true here and is cleared below if no server URL is configured.
        configLoaded = true;
        keyIndex = config.indexOf("@url=", from);
        equalsIndex = config.indexOf("=", keyIndex);
        valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
        SmsPayment.serverUrl = valueText;
        if (SmsPayment.serverUrl == null || SmsPayment.serverUrl.equals("")) {
            configLoaded = false;
        }
        // The key is searched without "@". If it is absent, extendedFormat keeps its previous
        // value, which is false unless set earlier.
        if ((keyIndex = config.indexOf("control=", from)) != -1) {
            equalsIndex = config.indexOf("=", keyIndex);
            valueText = config.substring(equalsIndex + 1, config.indexOf("\r\n", equalsIndex));
            // Only the exact value "t" turns on the extended body in sendSms; any other value
            // turns it off.
            if (valueText.equals("t")) {
                extendedFormat = true;
                return;
            }
            extendedFormat = false;
        }
    }
}
