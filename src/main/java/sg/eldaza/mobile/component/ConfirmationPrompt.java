/*
 * A centered popup with cancel, confirm and close-cross controls whose clicks only forward to the
 * abstract doConfirm and doCancel. Each subclass therefore decides what happens, including
 * dismissing the popup. Callers fill in the title and content text, then call show().
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public abstract class ConfirmationPrompt extends PopupWindow {
	private View popupView;
	private ViewGroup root;
	
	public ConfirmationPrompt(Context context, ViewGroup root) {
		super(context);
		this.root = root;
		
		LayoutInflater inflater = (LayoutInflater) context
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the popup window hosts the view; its size then comes
		// from the WRAP_CONTENT calls that follow.
		popupView = inflater.inflate(R.layout.confirmation_prompt, null);
		setContentView(popupView);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmationPrompt.this.doCancel();
			}
		});
		
		popupView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmationPrompt.this.doConfirm();
			}
		});
		
		// The cross behaves exactly like the cancel button.
		popupView.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmationPrompt.this.doCancel();
			}
		});
	}
	
	public abstract void doConfirm();
	public abstract void doCancel();
	
	public void setTitle(String title) {
		TextView titleView = (TextView)popupView.findViewById(androidx.media.R.id.title);
		titleView.setText(title);
	}
	
	public void setContent(String content) {
		TextView contentView = (TextView)popupView.findViewById(androidx.mediarouter.R.id.content);
		contentView.setText(content);
	}
	
	public void show() {
		// root only supplies the window to show over. Focusable is set after showing, and update()
		// is what makes that change reach a window already on screen.
		showAtLocation(root, Gravity.CENTER, 0, 0);
		setFocusable(true);
		update();
	}
	
}
