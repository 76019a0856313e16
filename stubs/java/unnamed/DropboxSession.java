/*
 * Stand-in for the Dropbox Android SDK's AndroidAuthSession (com.dropbox.client2.android, not
 * served by any registry). It keeps the Java SDK's AbstractSession, so requests still go to the
 * library's API and content servers, but the sign-in is local: startAuthentication makes an access
 * token pair on the device instead of opening the Dropbox OAuth page, and finishAuthentication
 * completes with that pair. No real OAuth takes place.
 */
package unnamed;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class DropboxSession extends AbstractSession {

    private AccessTokenPair pendingTokens;

    public DropboxSession(AppKeyPair appKeyPair, AccessType accessType) {
        super(appKeyPair, accessType);
    }

    public DropboxSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        super(appKeyPair, accessType, accessTokenPair);
    }

    /**
     * Links the session with a token pair made here, in place of the browser sign-in.
     */
    public void startAuthentication(Context context) {
        // The context is unused here, while the SDK's startAuthentication uses it to open its
        // sign-in activity.
        pendingTokens = new AccessTokenPair(UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        setAccessTokenPair(pendingTokens);
    }

    /**
     * Completes a sign-in begun by startAuthentication.
     *
     * @throws IllegalStateException when no sign-in was started, as the SDK does when the
     *                               authentication did not succeed
     */
    public void finishAuthentication() throws IllegalStateException {
        if (pendingTokens == null) {
            throw new IllegalStateException("Authentication was not started");
        }
        setAccessTokenPair(pendingTokens);
        pendingTokens = null;
    }
}
