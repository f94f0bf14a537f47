/*
 * Stand-in for the phone's SMS centre, part 2: the client sms:// MessageConnection that
 * SmsCentre opens. It sends text messages only, by appending "number<TAB>text" as one line (line
 * breaks in the text written as \n) to the outbox file named by the system property sms.outbox
 * (default sms-outbox.txt in the working directory). A number that is not digits with an optional
 * leading + cannot be sent to: send throws an IOException.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

final class SmsConnection implements MessageConnection {

    private static final String PREFIX = "sms://";

    /** The address the connection was opened with, the default for its new messages. */
    private final String address;

    private boolean closed;

    SmsConnection(String address) {
        this.address = address;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages can be sent: " + type);
        }
        Message message = new SmsTextMessage();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (message == null) {
            throw new NullPointerException();
        }
        if (!(message instanceof TextMessage)) {
            throw new IllegalArgumentException("only text messages can be sent");
        }
        String number = numberOf(message.getAddress());
        String text = ((TextMessage) message).getPayloadText();
        text = text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\\n");
        synchronized (SmsConnection.class) {
            Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
            try {
                out.write(number + "\t" + text + "\n");
            } finally {
                out.close();
            }
        }
        if (message instanceof SmsTextMessage) {
            ((SmsTextMessage) message).timestamp = new Date();
        }
    }

    /** The number of an sms://number[:port] address; an IOException when it is no number. */
    private static String numberOf(String address) throws IOException {
        String number = address != null && address.startsWith(PREFIX) ? address.substring(PREFIX.length()) : "";
        int port = number.indexOf(':');
        if (port >= 0) {
            number = number.substring(0, port);
        }
        int digits = number.startsWith("+") ? 1 : 0;
        if (digits == number.length()) {
            throw new IOException("no number to send to: " + address);
        }
        for (int i = digits; i < number.length(); ++i) {
            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                throw new IOException("cannot send to " + address);
            }
        }
        return number;
    }

    public int numberOfSegments(Message message) {
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null;
        int length = text == null ? 0 : text.length();
        // One message holds 160 characters; longer texts go in parts of 153.
        return length <= 160 ? 1 : (length + 152) / 153;
    }

    public Message receive() throws IOException {
        throw new IOException("this connection only sends");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this connection only sends");
    }

    public void close() {
        closed = true;
    }
}
