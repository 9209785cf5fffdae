// Stand-in for Facebook's sign-in service, which is not served by any registry and is not rebuilt.
// Plain and in-process, written from CGFacebookHelper's calls: the example and the tests set the
// account the user signs in with (as the user would on the sign-in screen); signIn issues a token
// for it and keeps the session until signOut.
package facebooksignin;

import android.text.TextUtils;

import java.util.UUID;

public class FacebookSignIn {

    /** A Facebook user's public profile. */
    public static class Profile {
        public final String id;
        public final String name;
        public final String email;
        public final String gender;
        public final String pictureUrl;

        public Profile(String id, String name, String email, String gender, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.gender = gender;
            this.pictureUrl = pictureUrl;
        }
    }

    /** The sign-in's answer. */
    public interface Callback {
        void onSuccess(Profile profile, String accessToken);

        void onCancel();

        void onError(String message);
    }

    private static final FacebookSignIn instance = new FacebookSignIn();

    private String appId;
    /** The account the user picks on the sign-in screen; null when the user backs out. */
    private Profile account;
    private Profile current;
    private String accessToken;

    public static FacebookSignIn getInstance() {
        return instance;
    }

    public void initialize(String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("app id is empty");
        }
        this.appId = appId;
    }

    /** Plays the user's part: the account they sign in with, or null to back out. */
    public void setAccount(Profile account) {
        this.account = account;
    }

    public void signIn(Callback callback) {
        if (appId == null) {
            callback.onError("sign-in is not initialized");
        } else if (account == null) {
            callback.onCancel();
        } else {
            current = account;
            accessToken = appId + "." + UUID.randomUUID();
            callback.onSuccess(current, accessToken);
        }
    }

    /** Reads the signed-in user's profile again, as the user has it now. */
    public void refreshProfile(Callback callback) {
        if (current == null) {
            callback.onError("no user is signed in");
            return;
        }
        if (account != null && account.id.equals(current.id)) {
            current = account;
        }
        callback.onSuccess(current, accessToken);
    }

    public void signOut() {
        current = null;
        accessToken = null;
    }

    public boolean isSignedIn() {
        return current != null;
    }
}
