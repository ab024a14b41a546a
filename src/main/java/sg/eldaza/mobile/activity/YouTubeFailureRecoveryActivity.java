package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import sg.eldaza.mobile.R;

/**
 * Abstract base Activity class for YouTube Android Player: It attempts to recover from
 * user-recoverable initialization errors by showing the player's error dialog.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener {

	/**
	 * YouTube developer key
	 */
	public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

	/**
	 * Request code of the recovery dialog; onActivityResult matches on it.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		// Recoverable errors show the player's own dialog. Others show a toast with the reason
		// formatted into error_player.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(
					getString(R.string.error_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Initialization is retried with the same key and listener whatever the result code.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization if user performed a recovery action
			getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
		}
	}

	/**
	 * Subclasses return the player view or fragment that is initialized again.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
