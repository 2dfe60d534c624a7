package com.bytedance.ug.sdk.luckycat.api.pendant.model;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * What the float pendant knows of the host's player: the video (group id) playing now, and the
 * videos skipped while the reading task was active, which earn nothing when played again.
 */
public class VideoPlayerState {
    private String currentPlayingVideo;
    private boolean playingVideo;
    private long startPlayTime;
    private boolean playingAgainWhenActive;
    /**
     * Group ids skipped while the task was active; entries are only added here, never removed.
     */
    private final Set<String> stoppedWhenActive = new HashSet<>();

    public void setOnStartVideo(String groupId) {
        currentPlayingVideo = groupId;
        playingVideo = true;
        // A new start clears the replay flag, so setPlayVideoWhenActiveAndCheckIsPlayAgain must
        // run after this to set it again.
        playingAgainWhenActive = false;
    }

    public void setStartPlayTime(long startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    /**
     * Only a stop of the video playing now ends the playing state; the group id stays for the
     * events that follow.
     */
    public void onStopVideo(String groupId) {
        // TextUtils.equals treats two nulls as equal, so a null stop matches a null current video.
        if (TextUtils.equals(groupId, currentPlayingVideo)) {
            playingVideo = false;
        }
    }

    public void setStopPlayVideoWhenActive(String groupId) {
        stoppedWhenActive.add(groupId);
    }

    /**
     * Returns true when this video was skipped before while the task was active.
     */
    public boolean setPlayVideoWhenActiveAndCheckIsPlayAgain(String groupId) {
        playingAgainWhenActive = stoppedWhenActive.contains(groupId);
        return playingAgainWhenActive;
    }

    public boolean isPlayingVideo() {
        return playingVideo;
    }

    public boolean isPlayingVideoAgainWhenActive() {
        // A stopped video never counts as a replay, even while the flag is still set.
        return playingVideo && playingAgainWhenActive;
    }

    public String getCurrentPlayingVideo() {
        return currentPlayingVideo;
    }
}
