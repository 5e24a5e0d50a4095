/*
 * Shows a ranked leaderboard of scores read through the Facebook Graph API, and caches the list in
 * the shared FacebookContext. onCreate takes that context, a Handler and a typeface, and
 * onCreateView scales the icon, background and board frames by ScreenInfo factors. onResume
 * fetches when nothing is cached and shows the progress bar meanwhile; otherwise it renders
 * straight away. The fetch callback parses and sorts the entries, stores them in the context and
 * posts displayScoreboard through the handler, which builds one row per entry. A Graph error or an
 * empty list logs the message and finishes the host activity.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.ProfilePictureView;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.game.util.ScreenInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreboardFragment extends Fragment {

    /**
     * Shared FacebookContext singleton that caches the scoreboard list, so fetched entries outlive
     * this fragment and a later onResume can render them without a new request.
     */
    private FacebookContext mFbContext;
    private Handler mUiHandler;
    
    private LinearLayout mScoreboardContainer;
    /**
     * Visible only while a fetch is running; displayScoreboard hides it again, even when the list
     * turns out to be empty.
     */
    private ProgressBar mProgressContainer;
    
    FrameLayout leadboard;
    private Typeface mTypeFace;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFbContext = FacebookContext.getInstance();
        mUiHandler = new Handler();
        mTypeFace = GameHelper.comicFont;
        // Keeps this instance across configuration changes, so the context, handler and typeface
        // set above survive, while onCreateView still runs again and rebuilds the views.
        setRetainInstance(true);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scoreboard, container, false);
        
        // Sizes are fixed design pixels multiplied by ScreenInfo scale factors and truncated; with
        // scaleY 1.5 the icon is 300 by 154 px (103 × 1.5 = 154.5, cut to 154) and sits 75 px from
        // the top.
        int width = (int)(200 * ScreenInfo.scaleY);
        int height = (int)(103 * ScreenInfo.scaleY);
      ImageView facebookIcon = (ImageView)view.findViewById(R.id.facebookIcon);
      android.widget.FrameLayout.LayoutParams para3 = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER);
      para3.topMargin = (int)(ScreenInfo.scaleY * 50);
      facebookIcon.setLayoutParams(para3);
      
      FrameLayout leadboard_bg = (FrameLayout)view.findViewById(R.id.leadboard_bg);
      leadboard_bg.setBackgroundResource(R.drawable.leadboard_bg);
      // The background's width follows scaleX and its height follows scaleY, so it stretches with
      // the screen; scaleX 0.5 gives a width of 320 px.
      width = (int)(640 * ScreenInfo.scaleX);
      height = (int)(934 * ScreenInfo.scaleY);
      FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
      leadboard_bg.setLayoutParams(para);
      
        mScoreboardContainer = (LinearLayout) view.findViewById(R.id.score_container);
        mProgressContainer = (ProgressBar) view.findViewById(R.id.facebook_score_bar);
        leadboard = (FrameLayout)view.findViewById(R.id.leadboard);
        
        
        // The inner board frame uses the same scheme at 500 by 610 design pixels, centred in its
        // parent.
        width = (int)(500 * ScreenInfo.scaleX);
        height = (int)(610 * ScreenInfo.scaleY);
        FrameLayout.LayoutParams para2 = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        leadboard.setLayoutParams(para2);
        
        return view;
    }

    /**
     * The message is only logged, and the host activity, if still attached, is finished. A null or
     * empty message is replaced by a fixed fallback text.
     */
    private void closeAndShowError(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "unkonw error!";
        }
        Log.e("Pululu", errorMessage);
        // getActivity() is null once the fragment is detached, for example when a fetch completes
        // after the user has left; then only the log line is written.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A null list means nothing has been fetched yet, and only then is a request made; a list
        // already in the context is rendered directly, and if it is empty that ends in
        // closeAndShowError.
        if (mFbContext.getScoreboardEntriesList() == null) {
            mProgressContainer.setVisibility(View.VISIBLE);
            fetchScoreboardEntries();
        } else {
            displayScoreboard();
        }
    }
    
    private void fetchScoreboardEntries() {
        Log.d("Pululu", "fetchScoreboardEntries");
        // Graph path of the form <app id>/scores, requested with the token that is current at call
        // time.
        String link = mFbContext.getFBAppID()+"/scores";
        
        final AccessToken session = AccessToken.getCurrentAccessToken();
        final GraphRequest request = GraphRequest.newGraphPathRequest(session, link, new GraphRequest.Callback() {
            
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e("Pululu", error.toString());
                    closeAndShowError(error.toString());
                } else if (session == AccessToken.getCurrentAccessToken()) {
                    JSONArray scoreboardItems = response.getJSONArray();
                    ArrayList<ScoreboardEntry> scoreboardEntries = new ArrayList<ScoreboardEntry>();
                    // optInt gives 0 for a missing score and optString gives an empty string for a
                    // missing id or name, so incomplete items still become entries.
                    for (int i=0; i<scoreboardItems.length(); i++) {
                        JSONObject scoreboardItem = scoreboardItems.optJSONObject(i);
                        int score = scoreboardItem.optInt("score");
                        JSONObject user = scoreboardItem.optJSONObject("user");
                        String id = user.optString("id");
                        String name = user.optString("name");
                        ScoreboardEntry entry = new ScoreboardEntry(id, name, score);
                        scoreboardEntries.add(entry);
                    }
                    
                    // Entries are sorted by the reverse of ScoreboardEntry's natural ordering
                    // before they are cached, and the first element of the list becomes rank 1 in
                    // displayScoreboard.
                    Collections.sort(scoreboardEntries, Collections.reverseOrder());
                    mFbContext.setScoreboardEntriesList(scoreboardEntries);
                    
                    // The views are updated through the handler created in onCreate, so they are
                    // touched only from that thread, and only while the fragment is attached.
                    mUiHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (isAdded()) {
                                displayScoreboard();
                            }
                        }
                    });
                }
            }
        });
        
        // Returns at once; the callback above runs when the response arrives.
        GraphRequest.executeBatchAsync(request);
    }
    
    private void displayScoreboard() {
        Log.d("Pululu", "displayScoreboard");
        mProgressContainer.setVisibility(View.INVISIBLE);
        
        int rank = 1;
        // Old rows are cleared first so that rendering again on a later onResume does not
        // duplicate them.
        mScoreboardContainer.removeAllViews();
        if (mFbContext.getScoreboardEntriesList() == null || mFbContext.getScoreboardEntriesList().size() <= 0) {
            String noScore = getResources().getString(R.string.error_no_scores);
            closeAndShowError(noScore);
            return;
        }
        
        // Each entry becomes one horizontal row of rank, profile picture, name and score, added in
        // list order.
        for (ScoreboardEntry entry : mFbContext.getScoreboardEntriesList()) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.topMargin = (int)(ScreenInfo.scaleY * 40);
            mScoreboardContainer.addView(linearLayout, linearLayoutParams);
            
            TextView rankTextView = new TextView(getActivity());
            linearLayout.addView(rankTextView);
            if (rankTextView != null) {
                // The rank text size is given in sp, while the name and score below use px; all
                // three are derived from 40 × scaleX.
                rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (40 * ScreenInfo.scaleX));
                rankTextView.setTypeface(mTypeFace);
                rankTextView.setTextColor(Color.BLACK);
                rankTextView.setSingleLine();
                // Ranks come from list position, not from the score value, so equal scores still
                // get consecutive ranks such as 3. and 4.
                rankTextView.setText(rank + ".");
                rankTextView.setWidth((int)(55 * ScreenInfo.scaleX));
                rankTextView.setGravity(Gravity.CENTER);
            }
            
            ProfilePictureView pictureView = new ProfilePictureView(getActivity());
            linearLayout.addView(pictureView);
            int width = (int)(50 * ScreenInfo.scaleX);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width,width);
            para.rightMargin = (int)(20 * ScreenInfo.scaleX);
            pictureView.setLayoutParams(para);
            // The picture is loaded for the user id taken from the Graph response.
            pictureView.setProfileId(entry.getId());
            
            MarqueeTextView nameTextView = new MarqueeTextView(getActivity());
            linearLayout.addView(nameTextView);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40 * ScreenInfo.scaleX));
            nameTextView.setTypeface(mTypeFace);
            nameTextView.setTextColor(Color.BLACK);
            nameTextView.setSingleLine();
            nameTextView.setWidth((int)(250 * ScreenInfo.scaleX));
            nameTextView.setText(entry.getName());
            
            MarqueeTextView scoreTextView = new MarqueeTextView(getActivity());
            linearLayout.addView(scoreTextView);
            scoreTextView.setTypeface(mTypeFace);
            scoreTextView.setTextColor(Color.BLACK);
            scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40 * ScreenInfo.scaleX));
            scoreTextView.setPadding((int)(20 * ScreenInfo.scaleX), 0, 0, 0);
            scoreTextView.setSingleLine();
            scoreTextView.setText(entry.getScore()+"");
            scoreTextView.setWidth((int)(120 * ScreenInfo.scaleX));
            
            rank++;
        }
    }
}
