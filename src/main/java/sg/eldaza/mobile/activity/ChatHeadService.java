package sg.eldaza.mobile.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The floating chat head (the "shortcut menu" icon). While the service runs, an icon floats over
 * other apps; it can be dragged, and a tap opens the chat box, or closes it when it is already
 * showing. The icon is added only when drawing over other apps is allowed.
 */
public class ChatHeadService extends Service {

	/**
	 * Movement in pixels below which a touch counts as a tap rather than a drag.
	 */
	private static final int TAP_SLOP = 10;

	private final IBinder binder = new Binder();
	private WindowManager windowManager;
	private ImageView chatHead;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			stopSelf();
			return;
		}
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.chat_head);

		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = 0;
		params.y = 100;

		chatHead.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(chatHead, params);
					return true;
				case MotionEvent.ACTION_UP:
					if (Math.abs(event.getRawX() - initialTouchX) < TAP_SLOP && Math.abs(event.getRawY() - initialTouchY) < TAP_SLOP) {
						toggleChatBox();
					}
					return true;
				default:
					return false;
				}
			}
		});

		windowManager.addView(chatHead, params);
	}

	/**
	 * ChatBoxActivity records whether it is in front and keeps its last instance, so a second tap
	 * closes it.
	 */
	private void toggleChatBox() {
		if (ChatBoxActivity.active && ChatBoxActivity.myDialog != null) {
			ChatBoxActivity.myDialog.finish();
		} else {
			Intent intent = new Intent(this, ChatBoxActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (chatHead != null && windowManager != null) {
			windowManager.removeView(chatHead);
			chatHead = null;
		}
	}
}
