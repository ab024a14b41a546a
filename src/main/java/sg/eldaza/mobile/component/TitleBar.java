/*
 * A compound view that inflates a title bar layout and shows left and right action buttons, a
 * title and a subtitle. The setters only store values in fields. Nothing on screen changes until
 * drawTitleBar() runs, which rebuilds both action groups from their lists and hides empty text
 * views. Each ActionItem gets its own freshly inflated item view, and drawActionItem wires its
 * click listener, icon and label. findActionItem looks up an item by id in the stored lists,
 * searching the left list before the right.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;

public class TitleBar extends LinearLayout {
	private List<ActionItem> actionsLeft;
	private List<ActionItem> actionsRight;
	private String title;
	private String subtitle;

	private ViewGroup viewGroupLeftActions;
	private ViewGroup viewGroupRightActions;
	private TextView textViewTitle;
	private TextView textViewSubtitle;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating into this view must come before the findViewById calls below, because they
		// look up children of the inflated layout.
		View.inflate(context, R.layout.title_bar, this);

		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
		viewGroupLeftActions = (ViewGroup) findViewById(R.id.viewGroup_leftActions);
		viewGroupRightActions = (ViewGroup) findViewById(R.id.viewGroup_rightActions);
	}

	public List<ActionItem> getActionsLeft() {
		return actionsLeft;
	}

	/**
	 * Like the other setters, this only stores the value; the bar shows it after the next
	 * drawTitleBar() call.
	 */
	public void setActionsLeft(List<ActionItem> actionsLeft) {
		this.actionsLeft = actionsLeft;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<ActionItem> getActionsRight() {
		return actionsRight;
	}

	public void setActionsRight(List<ActionItem> actionsRight) {
		this.actionsRight = actionsRight;
	}

	// draw group methods
	// ----------------------------------------------------------------------------------------------------------------
	public void drawTitleBar(List<ActionItem> actionsLeft, String title, String subtitle, List<ActionItem> actionsRight) {
		// All four fields are replaced, so passing null for a list leaves that side empty after
		// the redraw.
		this.actionsLeft = actionsLeft;
		this.title = title;
		this.subtitle = subtitle;
		this.actionsRight = actionsRight;

		drawTitleBar();
	}

	public void drawTitleBar() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		// Clearing first stops repeated draws from stacking duplicate buttons; the views are
		// rebuilt from the list each time.
		viewGroupLeftActions.removeAllViews();
		if (actionsLeft != null) {
			for (ActionItem actionItem : actionsLeft) {
				// attachToRoot is false so the parent's layout params apply, while addView below
				// adds the views in list order.
				View view = layoutInflater.inflate(R.layout.title_bar_item, viewGroupLeftActions, false);
				drawActionItem(actionItem, view);
				viewGroupLeftActions.addView(view);
			}
		}

		textViewTitle.setText(title);
		// A null or empty title uses GONE, so the view takes no space; a non-empty title turns it
		// visible again after an earlier hide.
		if (StringUtil.isNullOrEmpty(title)) {
			textViewTitle.setVisibility(View.GONE);
		} else {
			textViewTitle.setVisibility(View.VISIBLE);
		}

		textViewSubtitle.setText(subtitle);
		if (StringUtil.isNullOrEmpty(subtitle)) {
			textViewSubtitle.setVisibility(View.GONE);
		} else {
			textViewSubtitle.setVisibility(View.VISIBLE);
		}

		viewGroupRightActions.removeAllViews();
		if (actionsRight != null) {
			for (ActionItem actionItem : actionsRight) {
				View view = layoutInflater.inflate(R.layout.title_bar_item, viewGroupRightActions, false);
				drawActionItem(actionItem, view);
				viewGroupRightActions.addView(view);
			}
		}

	}

	/**
	 * Returns the first item whose id equals the argument, checking the left list and then the
	 * right. A null id, missing lists or no match all give null. Items built with the
	 * three-argument constructor have a null id and are never matched.
	 */
	public ActionItem findActionItem(String id) {
		if (id != null) {
			if (actionsLeft != null) {
				for (ActionItem actionItem : actionsLeft) {
					if (id.equals(actionItem.getId())) {
						return actionItem;
					}
				}

			}
			if (actionsRight != null) {
				for (ActionItem actionItem : actionsRight) {
					if (id.equals(actionItem.getId())) {
						return actionItem;
					}
				}
			}
		}
		return null;
	}

	private void drawActionItem(ActionItem actionItem, View view) {
		view.setOnClickListener(actionItem.onClickListener);
		ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageView_icon);
		// A null icon hides the image, and an empty or null label hides the text. Since each draw
		// inflates new item views, a view hidden here does not carry over to the next draw.
		if (actionItem.iconResource == null) {
			imageViewIcon.setVisibility(View.GONE);
		} else {
			imageViewIcon.setImageResource(actionItem.iconResource);
		}
		TextView textViewLabel = (TextView) view.findViewById(R.id.textView_label);
		if (StringUtil.isNullOrEmpty(actionItem.label)) {
			textViewLabel.setVisibility(View.GONE);
		} else {
			textViewLabel.setText(actionItem.label);
		}
		// Text-only actions, those with no icon, get the TextSize4 text appearance.
		if (actionItem.iconResource == null) {
			textViewLabel.setTextAppearance(getContext(), R.style.TextSize4);
		}
	}

	// static classes
	// ----------------------------------------------------------------------------------------------------------------
	public static class ActionItem {
		private String id;
		/**
		 * Boxed Integer so that null can mean no icon.
		 */
		private Integer iconResource;
		private String label;
		private OnClickListener onClickListener;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Integer getIconResource() {
			return iconResource;
		}

		public void setIconResource(Integer iconResource) {
			this.iconResource = iconResource;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		/**
		 * Leaves the id null, so findActionItem cannot find this item.
		 */
		public ActionItem(Integer iconResource, String label, OnClickListener onClickListener) {
			this(null, iconResource, label, onClickListener);
		}

		public ActionItem(String id, Integer iconResource, String label, OnClickListener onClickListener) {
			this.id = id;
			this.iconResource = iconResource;
			this.label = label;
			this.onClickListener = onClickListener;
		}

	}

}
