package sg.eldaza.mobile.component;

import android.text.Editable;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps an amount field grouped in thousands as it is typed, e.g. "1234567.5" shows as
 * "1,234,567.5". Only the whole-number part is grouped; the decimal part is kept as typed. Text
 * that is not a number is left alone.
 */
public class NumberTextWatcherForThousand extends AfterTextWatcher {
	private EditText editText;

	public NumberTextWatcherForThousand(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String plain = trimCommaOfString(s.toString());
		int point = plain.indexOf('.');
		String wholePart = point < 0 ? plain : plain.substring(0, point);
		if (wholePart.isEmpty() || !wholePart.matches("\\d+")) {
			return;
		}
		String formatted = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US)).format(Long.parseLong(wholePart))
				+ (point < 0 ? "" : plain.substring(point));
		if (!formatted.equals(s.toString())) {
			// Detached while the text is replaced, so the change does not call this again.
			editText.removeTextChangedListener(this);
			editText.setText(formatted);
			editText.setSelection(formatted.length());
			editText.addTextChangedListener(this);
		}
	}

	/**
	 * The text without its thousands commas, e.g. "1,234.50" gives "1234.50".
	 */
	public static String trimCommaOfString(String string) {
		return string.replace(",", "");
	}
}
