/*
 * Shares either the game itself or a stored game scene through the Facebook share dialog, and
 * reports the outcome to a callback held by FacebookContext. onCreate reads the GameSceneEntry to
 * pick the share type, then registers the ShareDialog callback with a CallbackManager that
 * onActivityResult feeds. Once the activity is created, doShare checks for a current access token.
 * handleDialogShare and showFeedShare assemble title, description, picture and link from the
 * SHARE_GAME_* strings or from the scene. finishActivity reports success, failure or cancel to the
 * callback and finishes the host activity.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;

public class ShareFragment extends Fragment {

    private static final String SCENE_ACTION_TYPE = "Share";
    private static final String SCENE_OBJECT_TYPE = "Game Scene";
    
    private static final String PERMISSION = "publish_actions";  
    
    /**
     * Scene to share, taken from FacebookContext in onCreate; null means the app itself is shared,
     * and the value is passed unchanged to ICallback.onSuccess.
     */
    private GameSceneEntry mGameSceneEntry;
    private FacebookContext mFbContext;
    
    public static final int SHARE_TYPE_APP = 1;
    public static final int SHARE_TYPE_SCENE = 2;
    /**
     * SHARE_TYPE_SCENE only when a scene entry was present in onCreate, otherwise SHARE_TYPE_APP.
     */
    private int mShareType;
    private ProgressDialog mProgressDialog;
    
    public static final String RESULT_EXTRA_ERROR = "result_extra_error";
    
    /**
     * The dialog and the manager are paired in onCreate; the manager must receive onActivityResult
     * calls for the dialog's callback to fire.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    
    /**
     * These are read once, when the class loads, through GameHelper.getContext(). That context
     * must therefore exist before this class is first used.
     */
    public static final String SHARE_GAME_LINK = GameHelper.getContext().getString(R.string.gotcha_success_share_url);
    public static final String SHARE_GAME_NAME = GameHelper.getContext().getString(R.string.theme_title);
    public static final String SHARE_GAME_PICTURE = GameHelper.getContext().getString(R.string.gotcha_share_url);
    public static final String SHARE_GAME_DESCRIPTION = GameHelper.getContext().getString(R.string.gotcha_share_content);
    
    // Finishes the activity with the result of a graph request
    private GraphRequest.Callback mRequestCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            // The Graph error's message becomes the onFailed text; a response without an error
            // counts as success, with no message.
            if (response.getError() != null) {
                finishActivity(FinishType.ERROR, response.getError().getErrorMessage());
            } else {
                finishActivity(FinishType.SUCCESS, null);
            }
        }
    };
    
    /**
     * Contract for the share callback held by FacebookContext; finishActivity calls exactly one of
     * these per outcome and then finishes the activity.
     */
    public static interface ICallback {
		public void onSuccess(GameSceneEntry gameSceneEntry);
		public void onCanceled();
		public void onFailed(String errorMessage);
	}

    private enum FinishType {
        SUCCESS,
        ERROR,
        CANCEL
    }
    
    private static final int REAUTH_ACTIVITY_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFbContext = FacebookContext.getInstance();
        mGameSceneEntry = mFbContext.getGameSceneEntry();
        // For example, when no scene entry was stored, the type is SHARE_TYPE_APP and the fixed
        // SHARE_GAME_* texts are used.
        mShareType = (mGameSceneEntry == null) ? SHARE_TYPE_APP : SHARE_TYPE_SCENE;
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {
				
			}

			// A dialog error ends the activity here, and the exception's message is passed on to
			// onFailed.
			@Override
			public void onError(FacebookException e) {
				finishActivity(FinishType.ERROR, e.getMessage());
			}

			@Override
			public void onSuccess(Sharer.Result result) {
				
			}
		});
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, since finishActivity needs getActivity() in order to
        // finish it.
        doShare();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the CallbackManager is what delivers the share dialog's result to the
        // callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    private void doShare() {
        AccessToken session = AccessToken.getCurrentAccessToken();
        
        // Without a current access token the fragment reports an error and finishes the activity.
        if (session == null) {
            finishActivity(FinishType.ERROR, "session is null!");
        }
    }
    
    private void handleDialogShare() {
    	String name = SHARE_GAME_NAME;
		String description = SHARE_GAME_DESCRIPTION;
		String pictureUrl = SHARE_GAME_PICTURE;
		String link = SHARE_GAME_LINK;

		// All four defaults are replaced together, and only for a scene share.
		if (mShareType == SHARE_TYPE_SCENE && mGameSceneEntry != null) {
			pictureUrl = mGameSceneEntry.getmPictureUrl();
			name = mGameSceneEntry.getName();
			description = mGameSceneEntry.getDescription();
			link = mGameSceneEntry.getmLink();
		}
		
		// When the dialog cannot show link content, the method returns without showing anything
		// and without finishing the activity.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(name)
					.setContentUrl(Uri.parse(link))
					.setImageUrl(Uri.parse(pictureUrl))
					.setContentDescription(description).build();

			shareDialog.show(linkContent);
		}
    }
    
    private void showFeedShare() {
    	String name = SHARE_GAME_NAME;
		String description = SHARE_GAME_DESCRIPTION;
		String pictureUrl = SHARE_GAME_PICTURE;
		String link = SHARE_GAME_LINK;

		if (mShareType == SHARE_TYPE_SCENE && mGameSceneEntry != null) {
			pictureUrl = mGameSceneEntry.getmPictureUrl();
			name = mGameSceneEntry.getName();
			description = mGameSceneEntry.getDescription();
			link = mGameSceneEntry.getmLink();
		}
		// The same four values are put under the keys link, name, description and picture.
		Bundle postParams = new Bundle();
		postParams.putString("link", link);
		postParams.putString("name", name);
		postParams.putString("description", description);
		postParams.putString("picture", pictureUrl);
    }

    private void showSuccessResponse(final String id) {
        String answer = null;
        // With an id, the text is built by formatting result_dialog_text_with_id with that id;
        // otherwise the default text is used.
        if (id != null) {
            answer = String.format(getString(R.string.result_dialog_text_with_id), id);
        } else {
            answer = getString(R.string.result_dialog_text_default);
        }
        // Pressing the button and cancelling the dialog both finish with SUCCESS, so the outcome
        // does not depend on how the dialog is closed.
        showResultDialog(answer, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               finishActivity(FinishType.SUCCESS, null);
                           }
                       }, new DialogInterface.OnCancelListener() {
                           @Override
                           public void onCancel(DialogInterface dialog) {
                               finishActivity(FinishType.SUCCESS, null);
                           }
                       });
    }

    private void showResultDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(getActivity())
            .setPositiveButton(R.string.result_dialog_button_text, onClickListener)
            .setOnCancelListener(onCancelListener)
            .setTitle(R.string.result_dialog_title)
            .setMessage(message)
            .show();
    }

    public void showProgressDialog(String message)
	{
		// Indeterminate and not cancelable by back or by an outside touch, so it stays until
		// dismissProgressDialog is called.
		mProgressDialog = ProgressDialog.show(getActivity(), null, message, true);
		mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void dismissProgressDialog()
	{
		// The null check and the reset make a second dismiss call do nothing.
		if (null != mProgressDialog) 
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
    
	private void finishActivity(FinishType finishType, String errorMessage) {
		
        // The callback is optional, and without one the activity is still finished; errorMessage
        // is used only for ERROR, and CANCEL maps to onCanceled.
        if (mFbContext.getmShareCallback() != null) {
            if (finishType == FinishType.SUCCESS) {
                mFbContext.getmShareCallback().onSuccess(mGameSceneEntry);
            } else if (finishType	== FinishType.ERROR) {
                mFbContext.getmShareCallback().onFailed(errorMessage);
            } else {
                mFbContext.getmShareCallback().onCanceled();
            }
        }
       
        getActivity().finish();
	}

}
