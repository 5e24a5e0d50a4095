/* Stand-in for the Play Games sign-in base activity (not the real helper): signs in the local player named by
 * the system property "standin.games.playerId" (an empty value means no player, so sign-in fails). A player who
 * signed in before (in this process) is connected again when the activity starts, as the real helper does. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Games;

public abstract class BaseGameActivity extends Activity {

    private static boolean sSignedIn;

    private Games.Client mApiClient;

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        if (sSignedIn) {
            beginUserInitiatedSignIn();
        }
    }

    /** Signs in after the current callback returns, then calls onSignInSucceeded or onSignInFailed. */
    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                String playerId = System.getProperty("standin.games.playerId", "local-player");
                sSignedIn = playerId.length() > 0;
                if (!sSignedIn) {
                    mApiClient = null;
                    onSignInFailed();
                } else {
                    mApiClient = new Games.Client(playerId);
                    onSignInSucceeded();
                }
            }
        });
    }

    public Games.Client getApiClient() {
        return mApiClient;
    }
}
