// Stand-in for the SMS billing service: the "sms://" protocol that MicroEmulator's Connector looks up
// under this name (its JSR-120 module is not served). A purchase message never goes through and
// send() fails, so SmsPayment.sendSms returns false; only a test's own call to acceptPayments(true)
// lets the messages through.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public final class Connection implements ClosedConnection, MessageConnection {
    private static boolean paid;

    public static void acceptPayments(boolean accept) {
        paid = accept;
    }

    public javax.microedition.io.Connection open(String name) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String address;
            private String text;

            public void setAddress(String address) {
                this.address = address;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("billing service refused: unpaid");
        }
    }

    public void close() {
    }
}
