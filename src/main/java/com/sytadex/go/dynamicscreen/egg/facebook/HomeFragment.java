/*
 * Confirms one Facebook action chosen by the host FacebookHomeActivity's flag (1 scores, 2 share,
 * 3 publish authorization, 4 load friends), showing the logged-in user's picture and name above a
 * confirm button that calls autoRedirect. Each route checks the current AccessToken's granted
 * permissions; a missing one opens a permission dialog whose OK starts a LoginManager login, with
 * the login callback registered on a fresh callbackManager that onActivityResult feeds. Once
 * permissions are in place, the request code picks the next step: read and maybe post the score
 * then open the scoreboard, share through GameSdk, report to the authorization callback, or load
 * friends. The permission dialog is held in the shared dialog field so the login callbacks can
 * dismiss or cancel it, and the FacebookContext singleton carries the user, the caller's callbacks
 * and the loaded results. Many outcomes end the host activity through finish, finishError or
 * finishCanceled.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.Sharer;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.model.GraphObject;
import com.sytadex.go.dynamicscreen.egg.model.GraphUser;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.facebook.callback.ShareCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String TAG = "Pululu";

    /**
     * Request codes that name the pending permission flow: they choose the dialog text, the branch
     * taken in onActivityResult, and whether requestPublishPermissions starts a login. Within this
     * class they reach onActivityResult only through the direct call in requestPublishPermissions.
     */
    private static final int AUTH_FRIENDS_LEADERBOARD_ACTIVITY_CODE = 101;
    private static final int AUTH_PUBLISH_ACTIONS_SHARE_ACTIVITY_CODE = 102;
    private static final int AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE = 103;
    private static final int AUTH_PUBLISH_ACTIONS_AUTHORIZATION_ACTIVITY_CODE = 104;
    private static final int AUTH_FRIENDS_LOADED_ACTIVITY_CODE = 105;

    private WebDialog mDialog = null;
    private String mDialogAction = null;
    private Bundle mDialogParams = null;

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * The FacebookContext singleton, set in onCreate; it supplies the cached user, the permission
     * check, the caller callbacks and the share entry, and receives the loaded friends.
     */
    private FacebookContext mFbContext;

    private Button mConform;

    private TextView mDescription;

    private ImageView mClose;
    /**
     * The permission dialog currently shown. Login callbacks dismiss it on success and cancel it
     * on cancel or error; only cancel fires its OnCancelListener, which finishes the host as
     * canceled.
     */
    private Dialog dialog;

    /**
     * Created anew for each login request and null until the first one, which is why
     * onActivityResult checks it before forwarding.
     */
    private CallbackManager callbackManager;

    /**
     * Set in onAttach and never cleared, so the finish helpers still reach the host activity when
     * getActivity() would return null.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields, including callbackManager and dialog, survive a
        // configuration change of the host, so a login started before rotation still finds its
        // callback.
        setRetainInstance(true);
        mFbContext = FacebookContext.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_fb_logged_in, container, false);

        mUserImage = (ProfilePictureView) v.findViewById(R.id.userImage);
        mUsername = (TextView) v.findViewById(R.id.userName);
        mUsername.setTypeface(GameHelper.comicFont);
        mProgressContainer = (FrameLayout) v.findViewById(R.id.progressContainer);
        mProgressContainer.setVisibility(View.INVISIBLE);

        mClose = (ImageView) v.findViewById(R.id.iv_close);
        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close icon ends the host with an error result rather than a canceled one.
                finishActivityError("close dialog Home");
            }
        });


        // The host's flag picks both the description text and the action run on confirm; it is
        // captured once here as a final for the click listener.
        final int flag = ((FacebookHomeActivity)getActivity()).getFlag();

        mDescription = (TextView) v.findViewById(R.id.description);
        mDescription.setTypeface(GameHelper.comicFont);
        mDescription.setText(getDescription(flag));


        mConform = (Button) v.findViewById(R.id.conform);
        mConform.setTypeface(GameHelper.comicFont);
        mConform.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                autoRedirect(flag);
            }
        });

        final int whereIcome = ((FacebookHomeActivity)getActivity()).getFlag();

        personalizeHomeFragment(whereIcome);
        return v;
    }
    /**
     * Shows the current user's picture and name.
     */
    void personalizeHomeFragment(int fbActivityFlag){
        Log.e(TAG, "personalizeHomeFragment");
         // Runs only when FacebookContext has a user; otherwise the picture and name keep whatever
         // the layout shows.
         if( FacebookContext.getInstance().getCurrentFBUser() != null ){
             // Set the id for the ProfilePictureView view that in turn displays the profile picture.
             mUserImage.setProfileId(mFbContext.getCurrentFBUser().getId());
             Log.d(TAG, "id:"+mFbContext.getCurrentFBUser().getId());
             mUserImage.setCropped(true);
             // Set the Textview's text to the user's name.
             mUsername.setText(mFbContext.getCurrentFBUser().getName());
         }
    }

    /**
     * Does nothing unless there is both a current access token and a cached user. Flag 1 opens the
     * scores flow, 2 shares, 3 checks publish_actions for the authorization callback, 4 loads
     * friends; any other value is ignored and the activity stays open.
     */
    public void autoRedirect(int flag) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null
                && mFbContext.getCurrentFBUser() != null) {
            switch (flag) {
            case 1:
                onScoresButtonTouched();
                break;

            case 2:
                onShareButtonTouched();
                break;

            case 3:
                // Flag 3 already holding publish_actions reports success at once and finishes;
                // without it, the dialog uses the authorization code, and its result is handled by
                // that code's case in onActivityResult.
                if (mFbContext.containsPermission("publish_actions")) {
                    if (mFbContext.getmAuthorizationCallback() != null) {
                        mFbContext.getmAuthorizationCallback().onSuccess();
                    }
                    getActivity().finish();
                } else {
                    showDialogRequestPublishActions(AUTH_PUBLISH_ACTIONS_AUTHORIZATION_ACTIVITY_CODE);
                }
                break;

            case 4:
                onLoadFriendsButtonTouched();
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here means a user set in FacebookContext after onCreateView still appears
        // when the fragment comes back to the front.
        final int whereIcome = ((FacebookHomeActivity)getActivity()).getFlag();
        personalizeHomeFragment(whereIcome);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            showDialogWithoutNotificationBar(mDialogAction, mDialogParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an Activity, and the finish helpers further cast it to
        // FacebookHomeActivity.
        mActivity = (Activity) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Asks for user_friends. viewId is a string resource id placed in the description. OK starts
     * the read-permission login; cancel, close, back and an outside touch all cancel the dialog,
     * which finishes the host as canceled.
     */
    private void showDialogRequestFriends(final int requestCode, int viewId) {
        Log.e(TAG, "askForFriendsForLeaderboard");
        // The fragment's own view is hidden so that only the dialog shows while permission is
        // asked.
        getView().setVisibility(View.INVISIBLE);

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fb_authorize, null);
        Button cancel =( Button ) rootView.findViewById(R.id.cancel);
        Button ok = (Button) rootView.findViewById(R.id.ok);
        ok.setTypeface(GameHelper.comicFont);
        cancel.setTypeface(GameHelper.comicFont);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setTypeface(GameHelper.comicFont);

        TextView description =(TextView) rootView.findViewById(R.id.description);
        description.setTypeface(GameHelper.comicFont);
        description.setText(viewId);

        View close = rootView.findViewById(R.id.close);

        Dialog builder = new Dialog(getActivity(), R.style.dialog);
        builder.setContentView(rootView);

        // The listeners capture this final local to cancel the dialog. The field lets the login
        // callback in requestFriendsPermission close it too.
        final Dialog errorDialog = builder;
        dialog = builder;
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                requestFriendsPermission(requestCode);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                errorDialog.cancel();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                errorDialog.cancel();
            }
        });
        // Back and outside touches take the same cancel path as the buttons. A successful login
        // dismisses the dialog instead, so this listener does not run then.
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivityCanceled();
            }
        });
        errorDialog.show();

    }
    /**
     * Asks for publish_actions, with the message chosen by request code: share, scores and
     * authorization have their own strings, and any other code, such as the friends-loaded one,
     * keeps the generic public-action message.
     */
    private void showDialogRequestPublishActions(final int requestCode) {
        Log.e(TAG, "askForPublishActionsForScores");
        String title = getString(R.string.publish_dialog_message_public_action);
        switch (requestCode) {
        case AUTH_PUBLISH_ACTIONS_SHARE_ACTIVITY_CODE:
            title = getString(R.string.publish_dialog_message_share);
            break;
        case AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE:
            title = getString(R.string.publish_dialog_message_scores);
            break;
        case AUTH_PUBLISH_ACTIONS_AUTHORIZATION_ACTIVITY_CODE:
            title = getString(R.string.publish_dialog_message_async);
            break;

        default:
            break;
        }
        getView().setVisibility(View.INVISIBLE);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fb_authorize, null);
        Button cancel =( Button ) rootView.findViewById(R.id.cancel);
        Button ok = (Button) rootView.findViewById(R.id.ok);
        ok.setTypeface(GameHelper.comicFont);
        cancel.setTypeface(GameHelper.comicFont);

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(GameHelper.comicFont);

        TextView description =(TextView) rootView.findViewById(R.id.description);
        description.setTypeface(GameHelper.comicFont);
        description.setText(title);

        View close = rootView.findViewById(R.id.close);

        Dialog builder = new Dialog(getActivity(), R.style.dialog);
        builder.setContentView(rootView);

        // Unlike the friends dialog, the listeners below read the field, so they cancel whichever
        // dialog the field holds when clicked.
        dialog = builder;
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                requestPublishPermissions(requestCode);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivityCanceled();
            }
        });
        dialog.show();
    }
    /**
     * The leaderboard needs user_friends: without it the friends dialog opens with the leaderboard
     * code, whose login leads to fetchMyScoreboardEntries; with it the scores are fetched
     * directly. No token means nothing happens.
     */
    private void onScoresButtonTouched() {
        Log.e(TAG, "onScoresButtonTouched");
        // The user is logged in, we can allow them to see scores
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Set<String> grantedPermissions = token.getPermissions();
            if (!grantedPermissions.contains("user_friends")) {
                // Start the flow to ask for permission
                showDialogRequestFriends(AUTH_FRIENDS_LEADERBOARD_ACTIVITY_CODE, R.string.leaderboard_dialog_message);
            } else {
                // The user is already logged in and has friends permission
                // Show the scores immediately
               fetchMyScoreboardEntries();
            }
        }
    }
    private void onLoadFriendsButtonTouched() {
        Log.i(TAG, "onLoadFriendsButtonTouched");
        // The user is logged in, we can allow them to load friends
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
            }
        });
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Set<String> grantedPermissions = token.getPermissions();
            Log.d(TAG, "加载朋友：" + grantedPermissions);
            // Permissions are asked one at a time, user_friends first. When it is missing, the
            // friends dialog's login goes straight to loading friends without the publish_actions
            // check below.
            if (!grantedPermissions.contains("user_friends")) {
                // Start the flow to ask for permission
                showDialogRequestFriends(AUTH_FRIENDS_LOADED_ACTIVITY_CODE, R.string.friends_permission_dialog_message);
            } else if (!grantedPermissions.contains("publish_actions")) {
                // Sending a gift to the friends loaded needs publish_actions as well
                showDialogRequestPublishActions(AUTH_FRIENDS_LOADED_ACTIVITY_CODE);
            } else {
                // The user is already logged in and has friends permission
            	loadFriendsFromFacebook(mFbContext.getmFriendLoadedCallback());
            }
        }
    }

    /**
     * Shares the entry stored in FacebookContext through GameSdk. With no token or no entry
     * nothing happens and the host stays open. The entry and callback are read at touch time and
     * captured for the result handlers.
     */
    private void onShareButtonTouched() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if ( token != null) {
            final GameSceneEntry entry = FacebookContext.getInstance().getGameSceneEntry();
            final ShareFragment.ICallback callback = FacebookContext.getInstance().getmShareCallback();
            if( entry != null ){
                String name = entry.getName();
                String description = entry.getDescription();
                String picture = entry.getmPictureUrl();
                String link = entry.getmLink();

                GameSdk.facebookShare(getActivity(), name, description, picture, link, new ShareCallback() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Each outcome finishes the host first and then tells the caller's
                        // callback, which receives the entry on success, the message on failure,
                        // or nothing on cancel.
                        HomeFragment.this.getActivity().finish();
                        if( callback != null ){
                            callback.onSuccess(entry);
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        HomeFragment.this.getActivity().finish();
                        if( callback != null ){
                            callback.onFailed(message);
                        }
                    }

                    @Override
                    public void onCancel() {
                        HomeFragment.this.getActivity().finish();
                        if( callback != null ){
                            callback.onCanceled();
                        }
                    }
                });
            }
        }
    }


    /**
     * Forwarding to callbackManager first is what fires the login callbacks registered in
     * requestPublishPermissions and requestFriendsPermission. The routing below then runs only
     * while a token exists; without one no branch is taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( callbackManager != null ) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Check the request code we're actually interested in
        AccessToken token = AccessToken.getCurrentAccessToken();
        if ( token != null) {

            switch (requestCode) {
            case AUTH_FRIENDS_LEADERBOARD_ACTIVITY_CODE:
                // Each permission case either goes on to the next step or shows an error and
                // finishes the host with it.
                Set<String> grantedPermissions = token.getPermissions();
                if (grantedPermissions.contains("user_friends")) {
                    // Show the scores immediately as we're done
                    fetchMyScoreboardEntries();
                } else {
                    // We failed permissions, just fail
                    String errorMessage = getString(R.string.error_permission_failed, "user_friends");
                    FacebookHomeActivity BP_activity = (FacebookHomeActivity) getActivity();
                    BP_activity.showError(errorMessage, false);
                    BP_activity.finishError(errorMessage);
                }
                break;

            case AUTH_PUBLISH_ACTIONS_SHARE_ACTIVITY_CODE:
                // grantedPermissions is declared in the first case; all cases of a switch share
                // one scope, so later cases only assign it.
                grantedPermissions = token.getPermissions();
                if (grantedPermissions.contains("publish_actions")) {
                    gotoShareActivity();
                } else {
                    // We failed permissions, just fail
                    String errorMessage = getString(R.string.error_permission_failed, "publish_actions");
                    FacebookHomeActivity BP_activity = (FacebookHomeActivity) getActivity();
                    BP_activity.showError(errorMessage, false);
                    BP_activity.finishError(errorMessage);
                }
                break;

            case AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE:
                grantedPermissions = token.getPermissions();
                if (grantedPermissions.contains("publish_actions")) {
                    postScore();
                } else {
                    String errorMessage = "Failed to get permission: public actions";
                    FacebookHomeActivity BP_activity = (FacebookHomeActivity) getActivity();
                    BP_activity.showError(errorMessage, false);
                    BP_activity.finishError(errorMessage);
                }
                break;

            case AUTH_PUBLISH_ACTIONS_AUTHORIZATION_ACTIVITY_CODE:
                // The callback, if any, learns whether publish_actions was granted, and the host
                // finishes in both outcomes, even when no callback is set.
                if (this.mFbContext.getmAuthorizationCallback() != null) {
                    grantedPermissions = token.getPermissions();
                    if (grantedPermissions.contains("publish_actions")) {
                        this.mFbContext.getmAuthorizationCallback().onSuccess();
                    } else {
                        String errorMessage = "Failed to get permission: public actions";
                        this.mFbContext.getmAuthorizationCallback().onFailed(errorMessage);
                    }
                }
                getActivity().finish();
                break;

            case AUTH_FRIENDS_LOADED_ACTIVITY_CODE:
                // Only user_friends is tested here, also when this case is reached after the
                // publish_actions login of the friends flow.
                grantedPermissions = token.getPermissions();
                if (grantedPermissions.contains("user_friends")) {
                	loadFriendsFromFacebook(mFbContext.getmFriendLoadedCallback());
                } else {
                    // We failed permissions, just fail
                    String errorMessage = getString(R.string.error_permission_failed, "user_friends");
                    FacebookHomeActivity BP_activity = (FacebookHomeActivity) getActivity();
                    BP_activity.showError(errorMessage, false);
                    BP_activity.finishError(errorMessage);
                }
                break;

            default:
                break;
            }
        }
    }

    private void showDialogWithoutNotificationBar(String action, Bundle params) {

    }

    /**
     * Only the authorization, scores and friends-loaded request codes start a login here. Other codes only log.
     */
    void requestPublishPermissions(final int requestCode) {

        Log.d(TAG, "Requesting publish permissions.");

        if (requestCode == AUTH_PUBLISH_ACTIONS_AUTHORIZATION_ACTIVITY_CODE
                || requestCode == AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE
                || requestCode == AUTH_FRIENDS_LOADED_ACTIVITY_CODE) {
            // The set holds the single permission this login asks for.
            Set<String> fbRequired = new HashSet<String>();
            fbRequired.add("publish_actions");

            // Each request replaces the previous manager, so onActivityResult feeds only the
            // latest registered callback.
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // On login success the token is refreshed. The request goes on only
                            // after a successful refresh and only while the dialog field is set.
                            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                                @Override
                                public void OnTokenRefreshed(AccessToken accessToken) {
                                    if(dialog!=null) {
                                        dialog.dismiss();
                                        // The login result arrives here, never under this request code, so
                                        // it is handed on to onActivityResult's routing for that code.
                                        if(getActivity()!=null)
                                            onActivityResult(requestCode, Activity.RESULT_OK, null);
                                    }
                                }

                                @Override
                                public void OnTokenRefreshFailed(FacebookException exception) {
                                    if(dialog!=null) {
                                        dialog.cancel();
                                    }
                                }
                            });
                            Log.d(TAG, "" + AccessToken.getCurrentAccessToken().getPermissions());
                        }
                        @Override
                        public void onCancel() {
                             // Cancelling the dialog runs its cancel listener, so a declined or
                             // failed login ends the host as canceled. With no dialog set the host
                             // is left open.
                             if(dialog!=null) {
                                 dialog.cancel();
                             }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if(dialog!=null) {
                                dialog.cancel();
                            }
                        }

                    });

            // Passing the fragment makes the login result arrive in this fragment's
            // onActivityResult, where it is forwarded to callbackManager.
            LoginManager.getInstance().logInWithPublishPermissions(this, fbRequired);
        }
    }

    private void requestFriendsPermission(final int requestCode) {

        Log.d(TAG, "Requesting friends permissions.");
        // As in requestPublishPermissions, the login result reaches this callback through
        // callbackManager. After the login the request goes on to what it was for.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Dismiss instead of cancel keeps the dialog's cancel listener from
                        // finishing the host before the next step runs.
                        if(dialog!=null) {
                            dialog.dismiss();
                        }
                        // The friends-loaded code loads friends; any other code, in practice the
                        // leaderboard one, fetches the scores. Granted permissions are not checked
                        // again here.
                        if (requestCode == AUTH_FRIENDS_LOADED_ACTIVITY_CODE) {
                            loadFriendsFromFacebook(mFbContext.getmFriendLoadedCallback());
                        } else {
                            fetchMyScoreboardEntries();
                        }
                    }
                    @Override
                    public void onCancel() {
                        // As in the publish flow, cancel and error cancel the dialog and so finish
                        // the host as canceled.
                        if(dialog!=null) {
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if(dialog!=null) {
                            dialog.cancel();
                        }
                    }

                });

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
    }

    /**
     * View fields bound in onCreateView; personalizeHomeFragment reads them, so it must run only
     * after the view exists.
     */
    private ProfilePictureView mUserImage;
    private TextView mUsername;
    private FrameLayout mProgressContainer;
    private GraphRequestAsyncTask mTaskFetchMyScore;

    // Reads the player's score on Facebook; a lower one is replaced by the local score,
    // otherwise the scoreboard is shown
    private void fetchMyScoreboardEntries() {
        Log.d(TAG, "fetchScoreboardEntries");
        final AccessToken session = AccessToken.getCurrentAccessToken();
        final FacebookHomeActivity BP_Activity = (FacebookHomeActivity) getActivity();
        // The progress dialog is dismissed first thing in the callback, whatever the response
        // holds.
        BP_Activity.showProgressDialog(getResources().getString(R.string.progress_dialog_text_fetching_scores), "Cancel fetching scores");


        GraphRequest request = GraphRequest.newGraphPathRequest(session, "me/scores", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                BP_Activity.dismissProgressDialog();

                if(isDetached() || !isInLayout()){
                    BP_Activity.finishError("Homefragment is detached from activity!");
                    return;
                }
                FacebookRequestError error = response.getError();
                // A request error is only logged: the progress is already gone and the host stays
                // open.
                if (error != null) {
                    Log.e(TAG, error.toString());
                } else if (session == AccessToken.getCurrentAccessToken()) {
                    if (response != null) {
                        // Get the result

                        JSONArray dataArray = response.getJSONArray();
                        Log.d(TAG, "dataArray = " +dataArray);
                        // The first entry of the data array holds the player's score; optInt gives
                        // 0 when the field is missing.
                        JSONObject jsno = dataArray.optJSONObject(0);
                        if(jsno != null){
                            int score = jsno.optInt("score");
                            Log.d(TAG, "score ="+score);
                            // Compared with the local experience: Facebook 120 against local 150
                            // is lower, so the score is posted, or publish_actions is asked first;
                            // 150 against 150 is not lower, so the scoreboard opens.
                            if(score < PetStateStore.getInstance(GameHelper.getContext()).getExperience()){
                                Set<String> grantedPermissions = session.getPermissions();
                                Log.d(TAG, "Permissions="+grantedPermissions);
                                if (!grantedPermissions.contains("publish_actions")) {

                                    // Request publish permissions
                                    showDialogRequestPublishActions(AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE);
                                } else {
                                    postScore();
                                }
                            }else{
                                gotoScoreActivity();
                            }

                        }else{

                            // No entry at all means no score on Facebook yet, so it is treated
                            // like a lower score and posting is attempted.
                            Set<String> grantedPermissions = session.getPermissions();
                            Log.d(TAG, "Permissions="+grantedPermissions);
                            if (!grantedPermissions.contains("publish_actions")) {

                                // Request publish permissions
                                showDialogRequestPublishActions(AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE);
                            } else {
                                postScore();
                            }
                        }
                    }
                }
            }
        });

        GraphRequestBatch bacth = new GraphRequestBatch(request);
        mTaskFetchMyScore = bacth.executeAsync();
    }

    private void gotoShareActivity() {
        // Navigation happens only while resumed; otherwise no activity starts and the host is not
        // finished here.
        if (isResumed() == true) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            getActivity().finish();
        }
    }



    /**
     * Same guard as gotoShareActivity: the scoreboard opens and the host finishes only while the
     * fragment is resumed.
     */
    private void gotoScoreActivity() {
        if (isResumed() == true) {
        Intent intent = new Intent(getActivity(), ScoreboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        getActivity().finish();
        }
    }

    /**
     * Posts the local experience as the score, then opens the scoreboard. A score of 0 or below is
     * not posted and goes straight to the scoreboard. A failed post is passed to the host's
     * handleError and no navigation follows.
     */
    private void postScore() {
        // Get the updated score
        long score = PetStateStore.getInstance(getActivity().getApplicationContext()).getExperience();
        // Log this in case there's a failure
        Log.i(TAG, "postScore: score ="+score);

        if (score > 0) {
            // Populate the score parameter
            Bundle params = new Bundle();
            // The Graph parameter is sent as text, so experience 150 becomes "150".
            params.putString("score", ""+score);

            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", params,
                    HttpMethod.POST, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Log.e(TAG, "Posting Score to Facebook failed: " + error.getErrorMessage());

                                FacebookHomeActivity BP_Activity = (FacebookHomeActivity) getActivity();
                                BP_Activity.handleError(error, false);
                            } else {
                                Log.i(TAG, "Score posted successfully to Facebook");

                                // Go to Leaderboard Activity, which fetches the scores again with this one
                                FacebookContext.getInstance().setScoreboardEntriesList(null);
                                gotoScoreActivity();
                            }
                        }
                    });
            GraphRequestBatch batch = new GraphRequestBatch(request);
            batch.executeAsync();
        } else {
            gotoScoreActivity();
        }
    }
    /**
     * Load user's friends from Facebook
     */
    private void loadFriendsFromFacebook(final FacebookHomeActivity.ICallbackFriendsLoaded callback) {
        // Builds one batch with two requests: invitable friends are stored in FacebookContext, and
        // /me/friends is parsed into GraphUser objects, stored, handed to the callback, and then
        // ends the host.
        final AccessToken session = AccessToken.getCurrentAccessToken();
        final FacebookHomeActivity BP_Activity = (FacebookHomeActivity) getActivity();
        BP_Activity.showProgressDialog(getResources().getString(R.string.progress_dialog_text_fetching_friends),"Cancel fetching friends");

          GraphRequestBatch bacth = new GraphRequestBatch();

                  GraphRequest request = GraphRequest.newGraphPathRequest(
                          AccessToken.getCurrentAccessToken(),
                          "/me/invitable_friends",
                          new GraphRequest.Callback() {

                              @Override
                              public void onCompleted(GraphResponse response) {
                                  FacebookRequestError error = response.getError();
                                  if (error != null) {
                                      Log.e(TAG, error.toString());
                                  } else if (session == AccessToken.getCurrentAccessToken()) {
                                      if (response != null) {
                                          JSONArray dataArray = response.getJSONArray();
                                          List<JSONObject> InvitableFriends = new ArrayList<JSONObject>();
                                          // An empty array still stores an empty list; the check
                                          // only skips the loop.
                                          if(dataArray.length() > 0)
                                          for(int i=0;i<dataArray.length();i++){
                                              InvitableFriends.add(dataArray.optJSONObject(i));
                                          }
                                          mFbContext.setInvitableFrients(InvitableFriends);
                                      }
                                  }
                              }
                          });

          Bundle parameters = new Bundle();
          parameters.putString("fields", "id,name,first_name,picture");
          request.setParameters(parameters);
          bacth.add(request);


        // Create a new request for /me/friends
        request = GraphRequest.newMyFriendsRequest(session, new GraphRequest.GraphJSONArrayCallback() {

            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e(TAG, error.toString());
                    if(callback != null) {
                        callback.onFailed(error.toString());
                    }
                } else {
                    // Get the result
                    List<GraphUser> userNameArray = new ArrayList<GraphUser>();

                    // An entry that fails to parse is skipped after printing its trace, so the
                    // list can be shorter than the response.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            userNameArray.add(GraphObject.Factory
                                    .create(jsonArray.getJSONObject(i), GraphUser.class));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    mFbContext.setMyFriends(userNameArray);
                    if(callback != null) {
                        callback.onSuccess(userNameArray);
                    }
                }

                // The host finishes after both success and error, once the callback has been told.
                if(getActivity()!= null){
                    getActivity().finish();
                }
            }
        });
        parameters = new Bundle();

        parameters.putString("fields", "id,name,first_name");
        request.setParameters(parameters);
        bacth.add(request);

        bacth.executeAsync();
    }

    /**
     * Flag 3 uses the text the host activity supplies; 1, 2 and 4 use fixed strings. Any other
     * flag, or an empty result such as flag 3 with no host text, falls back to the default
     * description.
     */
    private String getDescription(int flag) {
        String description = "";
        switch (flag) {
        case 3:
            description = ((FacebookHomeActivity) getActivity()).getDescription();
            break;
        case 4:
            description = getString(R.string.fb_confirm_description_loadfriends);
            break;
        case 1:
            description = getString(R.string.fb_confirm_description_leaderboard);
            break;
        case 2:
            description = getString(R.string.fb_confirm_description_share);
            break;
        default:
            break;
        }
        return TextUtils.isEmpty(description) ? getString(R.string.fb_confirm_description_default
                ): description;
    }

    /**
     * Both finish helpers go through mActivity, which must be a FacebookHomeActivity.
     */
    private void finishActivityError(String errorMessage) {
        ((FacebookHomeActivity)mActivity).finishError(errorMessage);
    }

    private void finishActivityCanceled() {
        ((FacebookHomeActivity)mActivity).finishCanceled();
    }
}
