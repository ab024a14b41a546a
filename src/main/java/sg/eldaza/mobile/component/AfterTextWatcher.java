package sg.eldaza.mobile.component;

import android.text.TextWatcher;

/**
 * TextWatcher for callers that only react once the text has changed: beforeTextChanged and
 * onTextChanged do nothing, and subclasses supply afterTextChanged.
 */
public abstract class AfterTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
