/*
 * A centered popup built from the loan-calculator prompt layout. Of its controls, only the close
 * cross reaches a callback, doCancel, and setTitle fills the title view. Subclasses supply
 * doConfirm and doCancel, and callers then call show().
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

public abstract class ConfirmationPromptLoanCalculator extends PopupWindow {
    private View popupView;
    private ViewGroup root;

    public ConfirmationPromptLoanCalculator(final Context context, ViewGroup root) {
        super(context);
        this.root = root;

        LayoutInflater inflater = (LayoutInflater) context
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given because the PopupWindow hosts the view, so its size comes from the
        // WRAP_CONTENT calls below.
        popupView = inflater.inflate(R.layout.confirmation_prompt_loan_calculator, null);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupView.findViewById(R.id.textViewDisclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	System.out.println("Do it later");
            }
        });

        // This class does not dismiss the popup itself; closing is up to the subclass's doCancel.
        popupView.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmationPromptLoanCalculator.this.doCancel();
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
    }

    public void show() {
        // Same order as the plain prompt: show centered over root's window, then make it focusable
        // and call update() so the change applies to the visible window.
        showAtLocation(root, Gravity.CENTER, 0, 0);
        setFocusable(true);
        update();
    }

}
