// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
// which no registry serves: only the member that SmsPayment.sendSms calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
