// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a player and its initialization callbacks.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** Something that can set up a player (a YouTubePlayerView). */
	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	void loadVideo(String videoId);

	void cueVideo(String videoId);

	void setFullscreen(boolean fullscreen);
}
