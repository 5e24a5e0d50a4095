/*
 * Runs the Facebook login screen as one activity with two panels, a logged-out panel and a home
 * panel, which the layout declares and hide/show transactions switch between. Callers launch it
 * through the static start methods. These put a callback (and for sharing, a scene entry) into the
 * shared FacebookContext singleton and send only a flag extra. The first onResumeFragments calls
 * redirectFragment, which picks a panel from the current access token and the cached GraphUser,
 * building that user from the current Profile when it is missing. Errors and cancels report to the
 * callback that matches the flag, then finish. The login flag and user JSON are kept across
 * recreation through the saved-instance bundle.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.Profile;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.model.GraphObject;
import com.sytadex.go.dynamicscreen.egg.model.GraphUser;
import com.tortetix.gamesdk.GameSdk;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle flags decide what may touch the UI: mInited allows one redirect per instance, and
 * mIsResumed gates fragment switching and error dialogs.
 */
public class FacebookHomeActivity extends FragmentActivity {
    public static final String EXTRA_FLAG = "extra_flag";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    /**
     * Values for EXTRA_FLAG; finishError and finishCanceled only notify a callback for SHARE,
     * AUTHORIZATION and LOAD_FRIENDS, while HOME is the value used when the extra is absent.
     */
    public static final int FLAG_TYPE_HOME = 0;
    public static final int FLAG_TYPE_LEADERBOARD = 1;
    public static final int FLAG_TYPE_SHARE = 2;
    public static final int FLAG_TYPE_AUTHORIZATION = 3;
    public static final int FLAG_TYPE_LOAD_FRIENDS = 4;
    public static final int FLAG_TYPE_SHOW_LOGIN = 5;

    private static final String TAG = "Pululu";
    private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
    /**
     * Indices into mFragments; FRAGMENT_COUNT is HOME + 1 = 2, so a new panel needs an index after
     * HOME and a matching count.
     */
    private static final int FB_LOGGED_OUT_HOME = 0;
    private static final int HOME = 1;
    private static final int FRAGMENT_COUNT = HOME + 1;
    /**
     * Holds whichever dialog was shown last, either the custom loading dialog or a ProgressDialog;
     * showing another overwrites this reference, so dismissProgressDialog only reaches the latest
     * one.
     */
    private Dialog mProgressDialog;
    private FacebookContext mFbContext;
    /**
     * Not written to the bundle, so a recreated activity runs redirectFragment again on its first
     * onResumeFragments.
     */
    private boolean mInited;
    private int mFlag;
    private String mDescription;
    /**
     * Filled from the layout in onCreate by findFragmentById, not by adding fragments; an entry is
     * null if the layout lacks that id.
     */
    private Fragment[] mFragments = new Fragment[FRAGMENT_COUNT];
    /**
     * True between onResume and onPause.
     */
    private boolean mIsResumed = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle;
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                finishCanceled();
                handle = true;
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                handle = super.onTouchEvent(event);
                break;
        }
        return handle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获得keyhash
        try {
            // Hashes each signing certificate of the package with SHA-1 and logs it in Base64, the
            // key-hash form Facebook app settings use; both exceptions are swallowed so the screen
            // still opens without the log line.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.sytadex.go.dynamicscreen.egg",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Shared singleton: the callbacks the static starters stored before sending the intent are
        // read from here in finishError and finishCanceled.
        mFbContext = FacebookContext.getInstance();

        // getExtras() must be non-null; every static starter puts EXTRA_FLAG, so launching through
        // them keeps that precondition.
        int flagType = getIntent().getExtras().getInt(EXTRA_FLAG,
                FLAG_TYPE_HOME);
        mFlag = flagType;
        // Only the authorization starters put a description, so for every other flag this is null.
        mDescription = getIntent().getExtras().getString(EXTRA_DESCRIPTION);
        setContentView(com.sytadex.go.dynamicscreen.egg.R.layout.home);
        FragmentManager fm = getSupportFragmentManager();
        mFragments[FB_LOGGED_OUT_HOME] = fm
                .findFragmentById(com.sytadex.go.dynamicscreen.egg.R.id.fbLoggedOutHomeFragment);
        mFragments[HOME] = fm
                .findFragmentById(com.sytadex.go.dynamicscreen.egg.R.id.homeFragment);

        // Both panels start hidden so nothing shows until redirectFragment picks one; a plain
        // commit works here because onCreate runs before any state is saved.
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            transaction.hide(mFragments[i]);
        }
        transaction.commit();

        // On recreation the login flag comes back first, and the user is rebuilt from its saved
        // JSON only when logged in and the singleton has lost it. If parsing fails, the user stays
        // null, and redirectFragment will rebuild it from Profile when a token exists.
        if (savedInstanceState != null) {
            mFbContext.setLoggedIn(savedInstanceState
                    .getBoolean(FacebookContext.getLoggedInKey(), false));
            if (mFbContext.isLoggedIn() && mFbContext.getCurrentFBUser() == null) {
                try {
                    String fbJson = savedInstanceState
                            .getString(FacebookContext.getCurrentFbUserKey());
                    if (fbJson != null) {
                        GraphUser user = GraphObject.Factory.create(new JSONObject(fbJson), GraphUser.class);
                        mFbContext.setCurrentFBUser(user);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result delivered to this activity to GameSdk so its Facebook login handling
        // can see it.
        GameSdk.onFacebookActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (!mInited) {
            mInited = true;
            redirectFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FacebookContext.getLoggedInKey(), mFbContext.isLoggedIn());
        if (mFbContext.getCurrentFBUser() != null) {
            outState.putString(FacebookContext.getCurrentFbUserKey(),
                    mFbContext.getCurrentFBUser().getInnerJSONObject().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so it does not outlive the activity's window.
        dismissProgressDialog();
    }

    /**
     * Hides only the panel at fragmentIndex and leaves the other as it is; uses commit(), which
     * throws if called after onSaveInstanceState.
     */
    private void hideFragment(int fragmentIndex) {
        Log.d(TAG, "hideFragment :fragmentIndex =" + fragmentIndex);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == fragmentIndex) {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * Shows the panel at fragmentIndex and hides the other. It uses commitAllowingStateLoss so
     * calls from callbacks after state is saved do not throw, though such a change can be lost on
     * recreation. It then syncs the singleton's login flag with the panel: logged-out sets false
     * and also hides that fragment's progress container, while HOME sets true.
     */
    private void showFragment(int fragmentIndex, boolean addToBackStack) {
        Log.d(TAG, "showFragment :fragmentIndex =" + fragmentIndex);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == fragmentIndex) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        switch (fragmentIndex) {
            case FB_LOGGED_OUT_HOME:
                mFbContext.setLoggedIn(false);
                if (mFragments[FB_LOGGED_OUT_HOME] != null) {
                    ((FBLoggedOutHomeFragment) mFragments[FB_LOGGED_OUT_HOME]).mProgressContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case HOME:
                mFbContext.setLoggedIn(true);
                break;
        }
    }

    /**
     * Acts only while resumed and with a token. If the singleton says not logged in, it fetches
     * the user and opens home. If it says logged in, it logs out and shows the logged-out panel.
     * Without a token nothing happens.
     */
    private void updateView() {
        Log.e(TAG, "updateView");
        if (mIsResumed) {
            AccessToken session = AccessToken.getCurrentAccessToken();
            if (session != null && !mFbContext.isLoggedIn() && mFragments[HOME] != null) {
                fetchUserInformationAndLogin();
            } else if (session != null &&
                    mFbContext.isLoggedIn() && mFragments[FB_LOGGED_OUT_HOME] != null) {
                logout();
                showFragment(FB_LOGGED_OUT_HOME, false);
            }
        }
    }

    /**
     * Turns the current Profile into a GraphUser by serialising it with Gson and wrapping the
     * JSON. If there is no profile, Gson writes "null", new JSONObject("null") throws, and the
     * activity finishes with that error. The loading dialog is shown and dismissed within this
     * same call.
     */
    private void fetchUserInformationAndLogin() {
        Log.e(TAG, "fetchUserInformationAndLogin");
        showProgressDialogLoading();
        Profile profile = Profile.getCurrentProfile();
        Gson gson = new Gson();
        String json = gson.toJson(profile);
        GraphUser user = null;
        try {
            user = GraphObject.Factory.create(new JSONObject(json), GraphUser.class);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
            finishError(e.getMessage());
            return;
        }
        // The profile's fields are set through the setters as well, so the user carries id, link
        // and names whatever keys the Gson output had.
        if (profile != null) {
            user.setId(profile.getId());
            user.setLink(profile.getLinkUri());
            user.setFirstName(profile.getFirstName());
            user.setMiddleName(profile.getMiddleName());
            user.setLastName(profile.getLastName());
            user.setName(profile.getName());
        }

        // Stored in the singleton before personalising, so the home fragment and
        // onSaveInstanceState see this user.
        mFbContext.setCurrentFBUser(user);
        dismissProgressDialog();
        loadPersonalizedFragment();
    }

    /**
     * Three cases: a token and a cached user go straight to home, a token without a user fetches
     * it from Profile first, and no token shows the logged-out panel whatever user is cached.
     */
    void redirectFragment() {
        AccessToken session = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "session:" + session);
        Log.d(TAG, "FBUser:" + mFbContext.getCurrentFBUser());
        if (session != null && mFbContext.getCurrentFBUser() != null) {
            showFragment(HOME, false);
            loadPersonalizedFragment();
            Log.d(TAG, "onResumeFragments :showFragment(HOME, false);");
        } else if (session != null && mFbContext.getCurrentFBUser() == null) {
            fetchUserInformationAndLogin();
        } else {
            showFragment(FB_LOGGED_OUT_HOME, false);
            Log.d(TAG, "onResumeFragments :showFragment(FB_LOGGED_OUT_HOME, false);");
        }
    }

    /**
     * Shows home and hands it the launch flag so it can set itself up for share, leaderboard and
     * so on. If the activity is not resumed, it finishes with an error instead of touching
     * fragments.
     */
    private void loadPersonalizedFragment() {
        if (mIsResumed) {
            showFragment(HOME, false);
            HomeFragment fragment = (HomeFragment) mFragments[HOME];
            fragment.personalizeHomeFragment(mFlag);
        } else {
            finishError(getString(R.string.error_switching_screens));
        }
    }

    /**
     * When not resumed it just cancels. With an error, the text comes from error_unknown formatted
     * with the error message. If finishActivity is set, it toasts and returns to the logged-out
     * panel. Otherwise it shows a dialog, and closing it in any way (OK, close, outside touch or
     * back) finishes with "login error!". With a null error while resumed, nothing is shown and
     * the activity stays open.
     */
    void handleError(FacebookRequestError error, boolean finishActivity) {
        Log.d(TAG, "handleError: " + (error == null ? null : error.getErrorMessage()));
        if (!mIsResumed) {
            finishCanceled();
        } else {
            final String messageKey;
            final DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishError(error == null ? null : error.getErrorMessage());
                        }
                    };
            String message = null;
            if (error != null) {
                // Every category takes the default branch, so all errors get the same generic
                // text.
                switch (error.getCategory()) {
                    case OTHER:
                    default:
                        messageKey = getString(R.string.error_unknown, error.getErrorMessage());
                        break;
                }
                message = messageKey;
                if (finishActivity && mIsResumed) {
                    showError(message, true);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View view = inflater.inflate(R.layout.dialog_fb_login_failed, null);
                    Button button = (Button) view.findViewById(R.id.ok);
                    button.setTypeface(GameHelper.comicFont);
                    TextView text = (TextView) view.findViewById(R.id.description);
                    text.setTypeface(GameHelper.comicFont);
                    text.setText(message);
                    View close = view.findViewById(R.id.close);

                    final Dialog dialog = new Dialog(this, com.sytadex.go.dynamicscreen.egg.R.style.dialog);
                    dialog.setContentView(view);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finishError("login error!");
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * The toast uses GameHelper's context, so it can outlive this activity. Despite its name,
     * finishActivity does not finish anything: when true it logs out and switches to the
     * logged-out panel.
     */
    void showError(String errorMessage, boolean finishActivity) {
        Toast toast = Toast.makeText(GameHelper.getContext(), errorMessage, Toast.LENGTH_LONG);
        toast.show();
        Log.e(TAG, errorMessage);
        if (finishActivity) {
            logout();
            showFragment(FB_LOGGED_OUT_HOME, false);
        }
    }

    /**
     * Clears the Facebook SDK token and logs out of GameSdk but leaves FacebookContext's login
     * flag as it is; callers then call showFragment(FB_LOGGED_OUT_HOME), which sets it false.
     */
    private void logout() {
        Log.d(TAG, "Logging user out.");
        AccessToken.setCurrentAccessToken(null);
        GameSdk.facebookLogout();
    }

    /**
     * A null or empty message becomes "unknow error!". Only the callback matching mFlag is told,
     * and only if set, so HOME, LEADERBOARD and SHOW_LOGIN launches notify nobody. The activity
     * finishes in every case.
     */
    public void finishError(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "unknow error!";
        }
        if (mFlag == FLAG_TYPE_SHARE && mFbContext.getmShareCallback() != null) {
            mFbContext.getmShareCallback().onFailed(errorMessage);
        } else if (mFlag == FLAG_TYPE_AUTHORIZATION && mFbContext.getmAuthorizationCallback() != null) {
            mFbContext.getmAuthorizationCallback().onFailed(errorMessage);
        } else if (mFlag == FLAG_TYPE_LOAD_FRIENDS && mFbContext.getmFriendLoadedCallback() != null) {
            mFbContext.getmFriendLoadedCallback().onFailed(errorMessage);
        }
        finish();
    }

    /**
     * Same flag-to-callback choice as finishError but calls onCanceled; it always finishes.
     */
    public void finishCanceled() {
        if (mFlag == FLAG_TYPE_SHARE && mFbContext.getmShareCallback() != null) {
            mFbContext.getmShareCallback().onCanceled();
        } else if (mFlag == FLAG_TYPE_AUTHORIZATION && mFbContext.getmAuthorizationCallback() != null) {
            mFbContext.getmAuthorizationCallback().onCanceled();
        } else if (mFlag == FLAG_TYPE_LOAD_FRIENDS && mFbContext.getmFriendLoadedCallback() != null) {
            mFbContext.getmFriendLoadedCallback().onCanceled();
        }
        finish();
    }

    public int getFlag() {
        return mFlag;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The cancel button, the close view, an outside touch and back all cancel this dialog, and
     * cancelling only closes it, without finishing the activity or stopping the login.
     */
    public void showProgressDialogLoading() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.dialog_fb_logining, null);
        Button button = (Button) view.findViewById(R.id.cancel);
        button.setTypeface(GameHelper.comicFont);
        TextView text = (TextView) view.findViewById(R.id.title);
        text.setTypeface(GameHelper.comicFont);

        View close = view.findViewById(R.id.close);

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });
        dialog.show();
        mProgressDialog = dialog;
    }

    public void showProgressDialog(String message, final String canceledMessage) {
        // An indeterminate system dialog with no title. Cancelling it toasts canceledMessage
        // without logging out, then reports a cancel and finishes.
        mProgressDialog = ProgressDialog.show(this, null, message, true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showError(canceledMessage, false);
                finishCanceled();
            }
        });
    }


    /**
     * Clearing the field after dismissing makes a repeated call, such as the one in onDestroy, do
     * nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, which Android requires
     * for that case; this launch stores no callback.
     */
    public static void startActivityScordboard(Context context) {
        Intent intent = new Intent(context, FacebookHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FLAG, FLAG_TYPE_LEADERBOARD);
        context.startActivity(intent);
    }

    /**
     * The callback and scene entry go into the singleton before the start, since the intent
     * carries only the flag.
     */
    public static void startActivityShare(Context context, GameSceneEntry entry,
                                          ShareFragment.ICallback shareCallback) {
        FacebookContext.getInstance().setmShareCallback(shareCallback);
        FacebookContext.getInstance().setGameSceneEntry(entry);
        Intent intent = new Intent(context, FacebookHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FLAG, FLAG_TYPE_SHARE);
        context.startActivity(intent);
    }

    public static void startActivityAuthorization(Context context, int resourceId,
                                                  ICallbackAuthorization authorizationCallback) {
        // Resolves the description through GameHelper's context, not the given one, then
        // delegates.
        String description = GameHelper.getContext().getString(resourceId);
        startActivityAuthorization(context, description, authorizationCallback);
    }

    public static void startActivityAuthorization(Context context, String description,
                                                  ICallbackAuthorization authorizationCallback) {
        // Only the authorization launch sends EXTRA_DESCRIPTION, which getDescription later
        // returns.
        FacebookContext.getInstance().setmAuthorizationCallback(authorizationCallback);
        Intent intent = new Intent(context, FacebookHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FLAG, FLAG_TYPE_AUTHORIZATION);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        context.startActivity(intent);
    }


    public static void startActivityLoadFriends(Context context,
                                                ICallbackFriendsLoaded callbackFriendsLoaded) {
        // The friends callback is kept in the singleton and also receives cancels and failures
        // from this activity.
        FacebookContext.getInstance().setmFriendLoadedCallback(callbackFriendsLoaded);
        Intent intent = new Intent(context, FacebookHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FLAG, FLAG_TYPE_LOAD_FRIENDS);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with FLAG_TYPE_SHOW_LOGIN, which has no callback, so cancels and errors
     * only finish the activity.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FacebookHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FLAG, FLAG_TYPE_SHOW_LOGIN);
        context.startActivity(intent);
    }

    /**
     * Callers receive onCanceled and onFailed from finishCanceled and finishError; onFailed's
     * argument is the error message text.
     */
    public interface ICallbackAuthorization {
        void onSuccess();

        void onCanceled();

        void onFailed(String email);
    }

    /**
     * onCanceled and onFailed come from this activity when it is launched with
     * FLAG_TYPE_LOAD_FRIENDS.
     */
    public interface ICallbackFriendsLoaded {
        void onSuccess(List<GraphUser> list);

        void onCanceled();

        void onFailed(String message);
    }
}
