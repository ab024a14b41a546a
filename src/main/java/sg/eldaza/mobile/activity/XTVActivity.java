/*
 * Plays one YouTube video whose id arrives in the "videoID" intent extra, and closes at once if
 * the id is missing or empty. onCreate initializes the player view, the library then calls
 * onInitializationSuccess to load the video, and getYouTubePlayerProvider hands the same view back
 * to the base class.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;

public class XTVActivity extends YouTubeFailureRecoveryActivity{
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    public String videoID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xtv);

        if (getIntent().hasExtra("videoID")) {
            videoID = getIntent().getStringExtra("videoID");
        }

        // When the id is empty the player is never initialized, so onInitializationSuccess is not
        // reached for it.
        if(!StringUtil.isNullOrEmpty(videoID)){
            YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
            youTubePlayerView.initialize(YOUTUBE_API_KEY, this);
        }else{
            finish();
        }

        AutoChangeBackgroundButton backButton = (AutoChangeBackgroundButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When the player was restored, it already holds its video state, and loading again would
        // restart playback.
        if (!wasRestored) {
            player.loadVideo(videoID);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_player);
    }
}
