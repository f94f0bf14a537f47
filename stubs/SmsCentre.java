/*
 * Stand-in for the phone's SMS centre. The sms:// connection that microemu-jsr-120 serves takes
 * no message (it opens to nothing), so this one is put in its place: MicroEmulator loads it when
 * started with "--impl SmsCentre", and it registers itself for the sms scheme with the
 * emulator's Generic Connection Framework, ahead of the class-name lookup that finds the empty
 * one. Sent text messages are appended to an outbox file (see SmsConnection).
 */
import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsCentre extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }
}
