/*
 * Stand-in for the phone's SMS centre, part 3: the text message that SmsConnection makes and
 * sends. The timestamp is set when it is sent.
 */
import java.util.Date;

import javax.wireless.messaging.TextMessage;

final class SmsTextMessage implements TextMessage {

    private String address;

    private String text;

    Date timestamp;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
