package com.caltanix.sdk.social.facebook;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONObject;

import facebooksignin.FacebookSignIn;

/**
 * Social helper of the "facebook" type: signs the user in through Facebook's sign-in and answers
 * with the SocialUser JSON of the signed-in profile.
 */
public class CGFacebookHelper extends BaseSocialHelper {

    private static final CGFacebookHelper instance = new CGFacebookHelper();
    private static final String LOG_TAG = CGFacebookHelper.class.getSimpleName();
    private static final String SOCIAL_MODULE = "social";

    public static CGFacebookHelper getInstance() {
        return instance;
    }

    /**
     * The config block must hold "app_id"; without it this throws and CGSocial leaves the helper out.
     */
    @Override
    public void initialize(JSONObject configuration) throws Exception {
        FacebookSignIn.getInstance().initialize(configuration.getString("app_id"));
        helperInitialized = true;
    }

    @Override
    public void login(final CGCallback callback) {
        FacebookSignIn.getInstance().signIn(answer(callback, CGError.SocialLoginFail));
    }

    @Override
    public void logout() {
        FacebookSignIn.getInstance().signOut();
    }

    @Override
    public boolean isUserLoggedIn() {
        return FacebookSignIn.getInstance().isSignedIn();
    }

    /**
     * The sign-in's only refresh failure is that no user is signed in.
     */
    @Override
    public void userUpdate(CGCallback callback) {
        FacebookSignIn.getInstance().refreshProfile(answer(callback, CGError.UserNotLoggedIn));
    }

    /**
     * Turns the sign-in's answer into the callback's: the SocialUser JSON, or the given error with
     * the sign-in's message as its extra.
     */
    private FacebookSignIn.Callback answer(final CGCallback callback, final CGError error) {
        return new FacebookSignIn.Callback() {
            @Override
            public void onSuccess(FacebookSignIn.Profile profile, String accessToken) {
                SocialUser user = new SocialUser(profile.id, profile.pictureUrl, profile.name,
                        profile.gender, profile.email, accessToken);
                callback.onSuccess(user.toJson());
            }

            @Override
            public void onCancel() {
                callback.onError(CGError.SocialLoginCancel);
            }

            @Override
            public void onError(String message) {
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                        .logLevel(CGLog.LogLevel.e).logs("facebook sign-in failed: " + message)
                        .build());
                callback.onError(error.setExtra(message));
            }
        };
    }
}
