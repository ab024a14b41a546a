package sg.eldaza.mobile.activity;

/** Get form details and retrieve previous actitivy param. */
public interface MyExclusivesCeaFormInterface {

	/** Get details of the form. */
	void startThreadToRetrieveFormDetails();

	/** Retrieve from previous activity. */
	void retrievePreviousActivityParam();

}
