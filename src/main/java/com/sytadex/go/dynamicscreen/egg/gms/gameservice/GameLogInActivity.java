/*
 * Signs the user in to Google Play Games, submits locally stored pet and game scores to
 * leaderboards, shows the leaderboards, then returns to the pet screen. onCreate collects every
 * score before sign-in starts. onSignInSucceeded submits each positive score and opens the
 * leaderboard list, and closing that list relaunches the pet activity and finishes this one. A
 * failed sign-in shows a toast and finishes.
 */
package com.sytadex.go.dynamicscreen.egg.gms.gameservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.ProviderStatusAccess;
import com.sytadex.go.dynamicscreen.egg.game.GameState;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.List;

public class GameLogInActivity extends BaseGameActivity {

	private float classicScore;
	private float arcadeScore;
	private float zenScore;
	private int hamsterScore;
	private long petExp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		petExp = PetStateStore.getInstance(getApplicationContext())
				.getExperience();
		// Status slots 30, 31 and 32 are read as text into the classic, arcade and zen scores;
		// commas are removed first so "1,234.5" parses as 1234.5.
		classicScore = Float.parseFloat(ProviderStatusAccess.readStatus(
				getApplicationContext(), 30)
				.replaceAll(",", ""));
		arcadeScore = Float.parseFloat(ProviderStatusAccess.readStatus(
				getApplicationContext(), 31)
				.replaceAll(",", ""));
		zenScore = Float.parseFloat(ProviderStatusAccess.readStatus(
				getApplicationContext(), 32)
				.replaceAll(",", ""));

		GameState.init(getApplicationContext());
		// hamsterScore stays 0 unless a positive best score exists, and a score of 0 is never
		// submitted.
		if (GameState.bestScore > 0) {
			hamsterScore = GameState.bestScore;
		}

		// Sign-in is started here only while the flag is false, and the sign-in callbacks set the
		// flag to the result.
		if (!SceneUtils.isSceneLoaded) {
			beginUserInitiatedSignIn();
		}

		// The side pet is shown whenever this app's task is not the top task.
		GameHelper.setSidePetShown(!isAppInForeground());
	}

	@Override
	public void onSignInFailed() {
		SceneUtils.isSceneLoaded = false;
		Log.i("GameActivity", "sign in failed");
		Toast.makeText(this, "Cannot connect to Google+", Toast.LENGTH_LONG)
				.show();
		finish();
	}

	@Override
	public void onSignInSucceeded() {
		SceneUtils.isSceneLoaded = true;
		Log.i("GameActivity", "sign in success");
		if (petExp > 0) {
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_pet_exp), petExp);
		}
		if (hamsterScore > 0) {
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_hamster), hamsterScore);
		}
		if (zenScore > 0) {
			Log.i("GameActivity", "zen:" + zenScore);
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_zen_mode), (int) (zenScore));
		}
		if (arcadeScore > 0) {
			Log.i("GameActivity", "arcade:" + arcadeScore);
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_arcade_mode),
					(int) (arcadeScore));
		}
		if (classicScore > 0) {
			// submitted in thousandths to keep three decimals
			Log.i("GameActivity", "classic:" + classicScore);
			// Example: 12.345 becomes 12345, while the zen and arcade scores are truncated to
			// whole numbers.
			Games.Leaderboards.submitScore(getApiClient(),
					getString(R.string.leaderboard_classic_mode),
					(int) (classicScore * 1000));
		}
		// Uses request code 0; onActivityResult handles any result without checking the code.
		startActivityForResult(
				Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		Log.i("GameActivity", "activity result");
		// Leaving the leaderboard screen relaunches the pet activity, moves this task to the back
		// and finishes this activity.
		ElectronicPetMachineActivity.launch(GameHelper.getContext());
		moveTaskToBack(true);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameHelper.setSidePetShown(!isAppInForeground());
	}

	public boolean isAppInForeground() {
		String packageName = getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks only the most recent task, and an empty task list counts as not in the
		// foreground.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo.size() > 0
				&& packageName.equals(taskInfo.get(0).topActivity
						.getPackageName())) {
			return true;
		}
		return false;
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, GameLogInActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
