// Stand-in for Google's push service (cloud messaging) on the device: it issues this app
// instance's push token and hands the pushes that arrive for the app to the app's receiver.
// Only what the push helper calls, plus receive() through which a push arrives.
package googlepush;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Map;

public class PushService {

    /** Gets the token once it is issued, on the main thread. */
    public interface TokenListener {
        void onToken(String token);
    }

    /** The app's receiver of pushes. */
    public interface MessageListener {
        void onMessage(Map<String, String> data);
    }

    private static final PushService instance = new PushService();

    private String token;
    private MessageListener messageListener;

    public static PushService getInstance() {
        return instance;
    }

    /** The token is issued on the first request and kept for this app instance. */
    public synchronized void getToken(final TokenListener listener) {
        if (token == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
        }
        final String issued = token;
        new Handler(Looper.getMainLooper()).post(() -> listener.onToken(issued));
    }

    public synchronized void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /** A push arrives for this app: the receiver gets it; false when the app has none. */
    public boolean receive(Map<String, String> data) {
        MessageListener listener;
        synchronized (this) {
            listener = messageListener;
        }
        if (listener == null) {
            return false;
        }
        listener.onMessage(data);
        return true;
    }
}
