package sg.eldaza.mobile.calculators;

public class CalculatorBrain {
	// Variable to hold operand
	private double mOperand = 0.0;

	// Variable to hold the operand previously stored
	private double mWaitingOperand = 0.0;

	// Variable to hold the (previously stored) operator
	private String mWaitingOperator = "";

	// Operator constants
	public static final String ADD = "+";
	public static final String SUBTRACT = "-";
	public static final String MULTIPLY = "x";
	public static final String DIVIDE = "/";
	public static final String EQUAL = "=";
	public static final String TOGGLESIGN = "+/-";
	public static final String CLEAR = "C";

	private double secondOperand;
	private double resultOperand;

	public void setOperand(double operand) {
		mOperand = operand;
	}

	public double getResult() {
		return resultOperand;
	}

	public String toString() {
		return Double.toString(mOperand);
	}

	/**
	 * Returns mOperand in every branch, which is zero after CLEAR; read computed values through
	 * getResult().
	 */
	public double performOperation(String operator, int viewCalledId) {
		if (operator.equals(CLEAR)) {
			mOperand = 0;
			mWaitingOperator = "";
			mWaitingOperand = 0;
			resultOperand = 0;
			secondOperand = 0;
		} else if (operator.equals(TOGGLESIGN)) {
			System.out.println("before" + mOperand);

			// Only resultOperand flips sign; mOperand keeps it, so toString() still shows the old
			// value.
			resultOperand = mOperand * -1;

			System.out.println("after" + resultOperand);
		} else {
			if (!operator.equals(EQUAL)) {
				// clicked an operator button
				mWaitingOperator = operator;
				// An id of 1 chains from the entered operand; any other id chains from the last
				// result.
				if (viewCalledId == 1)// if the firstnumber view has been called
					// (we need to figure out if we are resuming a
					// new entry or resuming old modified entry)
					mWaitingOperand = mOperand;
				else
					// we get a fresh new number to wait for operation to
					// perform, this number is a combination of  the waiting number and modified firstnumber
					mWaitingOperand = resultOperand;

			} else {
				// clicked a equal button
				performWaitingOperation();
				// Another equals repeats the operator on the result: 2 + 3 = gives 5, then = again
				// gives 8.
				mWaitingOperand = resultOperand;
				// TODO set result to first number - to be resumed when
				// firstNumber is On Click

			}

			System.out.println("mWaitingOperator " + mWaitingOperator);
			System.out.println("mWaitingOperand " + mWaitingOperand);
			System.out.println("secondOperand " + secondOperand);
			System.out.println("mOperand " + mOperand);
		}

		return mOperand;
	}

	/**
	 * With no waiting operator set, resultOperand is left as it was.
	 */
	public void performWaitingOperation() {
		if (mWaitingOperator.equals(ADD)) {
			resultOperand = mWaitingOperand + mOperand;
		} else if (mWaitingOperator.equals(SUBTRACT)) {
			resultOperand = mWaitingOperand - mOperand;
		} else if (mWaitingOperator.equals(MULTIPLY)) {
			resultOperand = mWaitingOperand * mOperand;
		} else if (mWaitingOperator.equals(DIVIDE)) {
			// Dividing by zero keeps the previous result rather than producing infinity or NaN.
			if (mOperand != 0)
				resultOperand = mWaitingOperand / mOperand;
		}
	}
}
