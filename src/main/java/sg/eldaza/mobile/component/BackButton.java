/*
 * A layout that inflates the shared back-button layout into itself and makes its image trigger a
 * ReturnListener built from the hosting context.
 */
package sg.eldaza.mobile.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.listener.ReturnListener;

/**
 * Back button
 */
public class BackButton extends LinearLayout {

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate the back button xml
        LayoutInflater li = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views directly to this layout.
        View view = li.inflate(R.layout.backbutton, this);

        // set the return listener (generic)
        View iv = view.findViewById(R.id.imageView_back);
        // The lookup expects the backbutton layout to contain imageView_back.
        iv.setOnClickListener(new ReturnListener(context));

    }
}
