package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import sg.eldaza.mobile.calculators.CalculatorBrain;
import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;

/**
 * Entry screen of the calculators: a plain four-function calculator driven by CalculatorBrain,
 * inside the calculators drawer that leads to the other calculators.
 */
public class SimpleCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener {

	/**
	 * Keypad rows, top to bottom. Operator keys use CalculatorBrain's operator strings.
	 */
	private static final String[][] KEYS = {
			{ CalculatorBrain.CLEAR, CalculatorBrain.TOGGLESIGN, CalculatorBrain.DIVIDE, CalculatorBrain.MULTIPLY },
			{ "7", "8", "9", CalculatorBrain.SUBTRACT },
			{ "4", "5", "6", CalculatorBrain.ADD },
			{ "1", "2", "3", CalculatorBrain.EQUAL },
			{ "0", "." } };

	/**
	 * performOperation's viewCalledId: 1 when the operand is the number just entered, any other
	 * value when the calculation continues from the last result.
	 */
	private static final int FROM_ENTRY = 1;
	private static final int FROM_RESULT = 2;

	private final CalculatorBrain brain = new CalculatorBrain();
	private final DecimalFormat format = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));

	private TextView displayTextView;
	private Button menuButton;
	private Button iconButton;
	private TextView textClick;

	/**
	 * True while the user is typing a number into the display.
	 */
	private boolean userIsTyping = false;
	/**
	 * True once an operator has been chosen since the last clear, so "=" has something to do.
	 */
	private boolean hasOperator = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViews();
		Log.d(getClass().getName(), "onCreated " + getClass().getName());
	}

	@Override
	protected int getRootView() {
		return R.layout.calculator_simple;
	}

	void setViews() {
		displayTextView = (TextView) findViewById(R.id.textViewSimpleCalculatorDisplay);
		displayTextView.setText("0");

		LinearLayout keypad = (LinearLayout) findViewById(R.id.linearLayoutSimpleCalculatorKeypad);
		keypad.setOrientation(LinearLayout.VERTICAL);
		keypad.removeAllViews();
		for (String[] row : KEYS) {
			LinearLayout rowLayout = new LinearLayout(this);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (String key : row) {
				Button button = new Button(this);
				button.setText(key);
				button.setTag(key);
				button.setOnClickListener(this);
				rowLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			keypad.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		this.menuButton = (Button) findViewById(R.id.ButtonMenuSimpleCalculator);
		this.iconButton = (Button) findViewById(R.id.ButtonIconSimpleCalculator);
		this.textClick = (TextView) findViewById(R.id.textClickSimpleCalculator);
		this.menuButton.setOnClickListener(this);
		this.iconButton.setOnClickListener(this);
		this.textClick.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ButtonMenuSimpleCalculator) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.ButtonIconSimpleCalculator || v.getId() == R.id.textClickSimpleCalculator) {
			openDrawer();
		} else if (v.getTag() instanceof String) {
			onKey((String) v.getTag());
		}
	}

	private void onKey(String key) {
		if (key.equals(CalculatorBrain.CLEAR)) {
			brain.performOperation(CalculatorBrain.CLEAR, FROM_ENTRY);
			userIsTyping = false;
			hasOperator = false;
			displayTextView.setText("0");
		} else if (key.equals(CalculatorBrain.TOGGLESIGN)) {
			// The brain flips only its result, so the flipped number is shown and then treated as
			// freshly entered.
			brain.setOperand(getDisplayValue());
			brain.performOperation(CalculatorBrain.TOGGLESIGN, FROM_ENTRY);
			showNumber(brain.getResult());
			userIsTyping = true;
		} else if (key.equals(CalculatorBrain.EQUAL)) {
			if (!hasOperator) {
				return;
			}
			if (userIsTyping) {
				brain.setOperand(getDisplayValue());
				brain.performOperation(CalculatorBrain.EQUAL, FROM_ENTRY);
			} else {
				// Another "=" repeats the last operation on the result.
				brain.performOperation(CalculatorBrain.EQUAL, FROM_RESULT);
			}
			showNumber(brain.getResult());
			userIsTyping = false;
		} else if (key.equals(CalculatorBrain.ADD) || key.equals(CalculatorBrain.SUBTRACT) || key.equals(CalculatorBrain.MULTIPLY)
				|| key.equals(CalculatorBrain.DIVIDE)) {
			if (userIsTyping && hasOperator) {
				// "2 + 3 +" first completes 2 + 3, then waits with the result.
				brain.setOperand(getDisplayValue());
				brain.performOperation(CalculatorBrain.EQUAL, FROM_ENTRY);
				showNumber(brain.getResult());
				brain.performOperation(key, FROM_RESULT);
			} else {
				// The number on display (just typed, or the last result) waits for the operator.
				brain.setOperand(getDisplayValue());
				brain.performOperation(key, FROM_ENTRY);
			}
			hasOperator = true;
			userIsTyping = false;
		} else {
			// a digit or the decimal point
			String current = displayTextView.getText().toString();
			if (!userIsTyping) {
				current = ".".equals(key) ? "0" : "";
				userIsTyping = true;
			}
			if (".".equals(key) && current.contains(".")) {
				return;
			}
			if ("0".equals(current) && !".".equals(key)) {
				current = "";
			}
			displayTextView.setText(current + key);
		}
	}

	private double getDisplayValue() {
		try {
			return Double.parseDouble(displayTextView.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showNumber(double value) {
		displayTextView.setText(format.format(value));
	}
}
