/*
 * A vertical title bar with a back button, one text action button, a title and a public share
 * image, all taken from an inflated layout. By default the back button calls onBackPressed on the
 * constructor's context, and setBackHandler replaces that listener. Unlike TitleBar, each setter
 * writes straight to its view.
 */
package sg.eldaza.mobile.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class TitleBar2 extends LinearLayout {
	
	Context context;
	ImageView back;
	TextView action;
	TextView title;
	public ImageView imageShare;
	
	
	public TitleBar2(Context context, AttributeSet attrs) {		
		super(context,attrs);
		
		this.context = context;
		View.inflate(context, R.layout.new_titlebar_layout, this);
		setOrientation(LinearLayout.VERTICAL);
		back = (ImageView) findViewById(R.id.backButton);
		// The cast needs the view to be created with an Activity context; any other context throws
		// ClassCastException on click.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)TitleBar2.this.context).onBackPressed();
			}
		});
		action = (TextView)findViewById(R.id.actionButton);
		
		title = (TextView)findViewById(R.id.titleTextView);
		imageShare = (ImageView) findViewById(R.id.imgShareFacebook);
	}

	public void setActionHandler(View.OnClickListener listener) {
		action.setOnClickListener(listener);
	}
	
	public void setBackHandler(View.OnClickListener listener) {
		back.setOnClickListener(listener);
	}

	
	public void setTitle(String title) {
		this.title.setText(title);
	}

	
	public void setActionText(String text) {
		this.action.setText(text);
	}

	
	/**
	 * INVISIBLE keeps the button's space in the layout, and disabling it blocks clicks; showAction
	 * reverses both.
	 */
	public void removeAction() {
		this.action.setVisibility(View.INVISIBLE);
		this.action.setEnabled(false);
	}

	
	public void showAction() {
		this.action.setVisibility(View.VISIBLE);
		this.action.setEnabled(true);
	}

	/**
	 * Resizes only the title, and TextView.setTextSize(float) reads the value as scaled pixels.
	 */
	public void changeFontSizeOfAll(float i) {
		this.title.setTextSize(i);
	}
}
