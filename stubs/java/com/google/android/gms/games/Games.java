/* Stand-in for Google Play Games (not the real service): leaderboards kept in memory for the signed-in local
 * user; nothing is sent anywhere. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Games {

    private Games() {
    }

    /** The signed-in local player, as BaseGameActivity.getApiClient() hands it out. */
    public static final class Client {
        private final String mPlayerId;
        private final Map<String, Long> mBestScores = new LinkedHashMap<String, Long>();

        public Client(String playerId) {
            mPlayerId = playerId;
        }
    }

    public static final class Leaderboards {
        /** Action of the intent that would show all leaderboards; its extras hold the player's best scores. */
        private static final String ACTION_SHOW_ALL = "standin.games.SHOW_ALL_LEADERBOARDS";

        private Leaderboards() {
        }

        /** Keeps the best score submitted to each leaderboard. */
        public static void submitScore(Client client, String leaderboardId, long score) {
            synchronized (client.mBestScores) {
                Long best = client.mBestScores.get(leaderboardId);
                if (best == null || score > best) {
                    client.mBestScores.put(leaderboardId, score);
                }
            }
            Log.d("Games", client.mPlayerId + " submitted " + score + " to " + leaderboardId);
        }

        public static Intent getAllLeaderboardsIntent(Client client) {
            Intent intent = new Intent(ACTION_SHOW_ALL);
            intent.putExtra("playerId", client.mPlayerId);
            synchronized (client.mBestScores) {
                for (Map.Entry<String, Long> entry : client.mBestScores.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue().longValue());
                }
            }
            return intent;
        }
    }
}
