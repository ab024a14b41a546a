/*
 * Plays a YouTube video whose id comes in the "videoID" extra; with no id the activity finishes at
 * once. The player view is initialized with API_KEY and this activity as its listener. On success
 * the video is cued rather than played, unless the player was restored with its earlier state.
 * getYouTubePlayerProvider hands the same view to the base class for failure recovery.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.eldaza.mobile.common.StringUtil;

public class VideoPlayerActivity extends YouTubeFailureRecoveryActivity {
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    public String videoID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_palyer_layout);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("videoID")) {
            videoID = getIntent().getStringExtra("videoID");
        }

        if (!StringUtil.isNullOrEmpty(videoID)) {
            YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player);
            youTubeView.initialize(API_KEY, this);
        } else {
            finish();
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        if (!wasRestored) {
            System.out.println("videoID" + videoID);
            player.cueVideo(videoID);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_player);
    }
}
