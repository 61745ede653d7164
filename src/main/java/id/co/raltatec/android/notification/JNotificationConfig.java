/*
 * Reads three required manifest metadata values (client id, secret key and sender id) and keeps
 * them in one lazily created, process-wide instance. The constructor checks each value in turn and
 * throws IllegalArgumentException on the first that is missing or empty. In that case no instance
 * is stored, so a later getInstance call tries again.
 */
package id.co.raltatec.android.notification;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

import java.util.Objects;

/**
 * JNotification Configuration Wrapper Class.
 */
public class JNotificationConfig extends ManifestReader {

    private static final String TAG = JNotificationConfig.class.getSimpleName();

    /**
     * Full metadata key names, e.g. "id.co.raltatec.android.config.valuepotion.CLIENT_ID"; the
     * secret key follows the same pattern.
     */
    private static final String CLIENT_ID = String.format("%s.%s", "id.co.raltatec.android.config.valuepotion", "CLIENT_ID");
    private static final String SECRET_KEY = String.format("%s.%s", "id.co.raltatec.android.config.valuepotion", "SECRET_KEY");



    /**
     * Set only after a constructor run succeeds.
     */
    private static JNotificationConfig sInstance = null;

    private String mGcmSenderId;

    private String mClientId;
    private String mSecretKey;

    private JNotificationConfig(Context context) {

        if (null == context) {
            throw new NullPointerException("The context parameter is null.");
        }

        // Objects.toString turns whatever readKey returns into its string form, or into null if it
        // returns null, so one null-or-empty check covers both.
        String clientId = Objects.toString(readKey(context, CLIENT_ID), null);
        if (null == clientId || clientId.isEmpty()) {
            NLog.e(TAG, "The " + CLIENT_ID + " parameter is null or invalid.");
            throw new IllegalArgumentException("The " + CLIENT_ID
                    + " configuration setting is invalid.");
        }
        mClientId = clientId;
        NLog.d(TAG, "Retrieved " + CLIENT_ID + " setting value: " + mClientId);

        String secretKey = Objects.toString(readKey(context, SECRET_KEY), null);
        if (null == secretKey || secretKey.isEmpty()) {
            NLog.e(TAG, "The " + SECRET_KEY + " parameter is null or invalid.");
            throw new IllegalArgumentException("The " + SECRET_KEY + " configuration setting is invalid.");
        }
        mSecretKey = secretKey;
        NLog.d(TAG, "Retrieved " + SECRET_KEY + " setting value.");


        // Unlike the other two keys, this one is looked up under the bare name "SENDER_ID", with
        // no package prefix.
        String gcmSenderId = Objects.toString(readKey(context, "SENDER_ID"), null);
        if (null == gcmSenderId || gcmSenderId.isEmpty()) {
            NLog.e(TAG, "The SENDER_ID parameter is null or invalid.");
            throw new IllegalArgumentException("The SENDER_ID configuration setting is invalid.");
        }
        mGcmSenderId = gcmSenderId;
        NLog.d(TAG, "Retrieved SENDER_ID setting value: " + mGcmSenderId);
    }

    /**
     * Only the context from the first successful call is read; contexts passed on later calls are
     * ignored.
     */
    public static JNotificationConfig getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new JNotificationConfig(context);
        }
        return sInstance;
    }

    public String getGcmSenderId() {
        return mGcmSenderId;
    }

}
