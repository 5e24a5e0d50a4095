package com.tortetix.gamesdk;

/**
 * Reports how a feedback submission ended: success, or failure with its cause.
 */
public interface FeedbackCallback {
    void onSuccess();

    void onFailure(Exception e);
}
