/*
 * Drives a purchase of the experience-doubling product through the shop state and checks both
 * outcomes of the SMS payment. When the SMS connection refuses payment, the failure notice shows
 * and the multiplier stays 1. When payments are accepted, the multiplier becomes 2 and survives a
 * fresh game started on the same record stores. Both tests share confirmExpDouble, which needs the
 * world map and a started stage before its forced state and key presses mean anything.
 */
import static org.junit.Assert.*;

import host.EmulatorRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.cldc.sms.Connection;

@RunWith(EmulatorRunner.class)
public class PurchaseTest {
    /** In stage 1, the shop list (state 9, which no menu of the game opens) on "EXP x2", confirmed with the left soft key. */
    static void confirmExpDouble() {
        NewGameTest.toWorldMap();
        NewGameTest.startSelectedStage();
        // The first left soft key press picks the entry and must leave the game in state 17 with
        // the purchase marked pending.
        GameWorld.state = 9;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(17, GameWorld.state);
        assertTrue(SmsPayment.expDoublePending);
        // The confirmation text is joined across its lines so the check still holds when it wraps:
        // it must open with the product and price and end with the payment parameter.
        StringBuffer text = new StringBuffer();
        String[] lines = (String[]) Phone.get(GameWorld.class, "smsLines");
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        assertTrue(text.toString().startsWith("经验翻倍，资费2元"));
        assertTrue(text.toString().endsWith(SmsPayment.payParam));
        // The second left soft key press sends the message; each caller asserts on the outcome.
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void theBillingStandInAnswersUnpaidSoTheFailureNoticeShowsAndNothingIsGranted() {
        confirmExpDouble();
        assertFalse(SmsPayment.lastSendOk);
        assertEquals(11, GameWorld.state);
        assertEquals("发送失败!", GameWorld.noticeLines[0]);
        assertEquals(1, Fighter.expMultiplier);
        // Passes if the pending flag was cleared or no count was recorded, so either way nothing
        // was granted.
        assertFalse(SmsPayment.expDoublePending && SmsPayment.count > 0);
    }

    @Test
    public void aPaidPurchaseGrantsTheProductAndSavesIt() throws Exception {
        // The connection class has a package name, so the runner's loader takes it from the parent
        // and its static flag outlives this test's fresh game classes; the finally resets it even
        // when an assertion fails.
        Connection.acceptPayments(true);
        try {
            confirmExpDouble();
        } finally {
            Connection.acceptPayments(false);
        }
        assertTrue(SmsPayment.lastSendOk);
        assertEquals(2, Fighter.expMultiplier);
        assertEquals(11, GameWorld.state);
        // restart loads the game classes anew on the same record stores, so a multiplier of 2
        // there can only come from saved data.
        assertEquals(new Integer(2), EmulatorRunner.restart(getClass().getName(), "expMultiplierOfANewGame"));
    }

    /**
     * Run by restart in the fresh game: goes to the menu, presses fire to start, then reports the
     * multiplier.
     */
    public static Integer expMultiplierOfANewGame() {
        Phone.toMenu(false);
        Phone.press(Phone.FIRE);
        return new Integer(Fighter.expMultiplier);
    }
}
