// Stand-in for SlidingMenu (com.slidingmenu.lib): an Activity whose content slides aside to show a
// menu view behind it.
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, the content cannot be dragged aside: the menu opens and closes only through
 * toggle(), which animates both frames.
 */
public class SlidingMenuActivity extends Activity {

	private FrameLayout behind;
	private FrameLayout above;
	private View menuView;
	private int behindOffset = 0;
	private float behindScrollScale = 0f;
	private boolean menuShowing = false;

	private void ensureFrames() {
		if (above != null) {
			return;
		}
		FrameLayout root = new FrameLayout(this);
		behind = new FrameLayout(this);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(this);
		root.addView(behind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(above, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(root);
	}

	@Override
	public void setContentView(int layoutResID) {
		ensureFrames();
		above.removeAllViews();
		getLayoutInflater().inflate(layoutResID, above, true);
	}

	public void setBehindContentView(int layoutResID) {
		ensureFrames();
		behind.removeAllViews();
		menuView = getLayoutInflater().inflate(layoutResID, behind, false);
		behind.addView(menuView);
	}

	public View getMenuView() {
		return menuView;
	}

	/** Width in pixels of the content left in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		ensureFrames();
		((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
	}

	/** How far the menu moves per pixel the content moves (0 = menu stays still). */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		ensureFrames();
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		behind.setTranslationX(-menuWidth() * behindScrollScale);
		behind.animate().translationX(0);
		above.animate().translationX(menuWidth());
	}

	private void showContent() {
		ensureFrames();
		menuShowing = false;
		behind.animate().translationX(-menuWidth() * behindScrollScale);
		above.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					behind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private int menuWidth() {
		int width = above.getWidth() > 0 ? above.getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}
}
