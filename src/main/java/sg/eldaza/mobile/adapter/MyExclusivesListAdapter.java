/*
 * getView builds each row from one UnsubmittedCeaFormPO: a title from the form type and
 * classification, the property text as the address, and the delete button's visibility taken from
 * the showDelete flag. Both click listeners capture that row's form. Deletion is handed to the
 * activity for confirmation, and a tap starts the agreement screen with the form's id and type as
 * extras.
 */
package sg.eldaza.mobile.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.MyExclusivesAgreementActivity;
import sg.eldaza.mobile.activity.MyExclusivesListActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

/**
 * Rows for unsubmitted CEA exclusive forms. A tap reopens the form as a draft; in delete mode each
 * row shows a delete button that asks the activity to confirm the deletion.
 */
public class MyExclusivesListAdapter extends SimpleBaseAdapter {
	/**
	 * The index is formType - 5, so type 5 maps to the first entry and type 8 to the last.
	 */
	private static final int[] FORM_NAMES = { R.string.myListings_form5, R.string.myListings_form6,
			R.string.myListings_form7, R.string.myListings_form8 };

	private MyExclusivesListActivity activity;
	private List<UnsubmittedCeaFormPO> forms;
	/**
	 * The flag is read at bind time, so setShowDelete affects only rows bound after the change.
	 */
	private boolean showDelete = false;

	public MyExclusivesListAdapter(MyExclusivesListActivity activity, List<UnsubmittedCeaFormPO> forms) {
		this.activity = activity;
		this.forms = forms;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		return forms.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.my_listings_draft_exclusive_row, null);
		}
		final UnsubmittedCeaFormPO form = forms.get(position);

		// Form types 5 to 8 have a name; any other type shows only the classification.
		Integer formType = form.getFormType();
		// For example type 7 gives FORM_NAMES[2]. A null type, or a type such as 9, gives an empty
		// name.
		String name = formType != null && formType >= 5 && formType <= 8 ? activity.getString(FORM_NAMES[formType - 5]) : "";
		if (!StringUtil.isNullOrEmpty(form.getPropertyClassification())) {
			// With an empty name the title starts with the separator: type 3 with classification
			// "HDB" shows " - HDB".
			name += " - " + form.getPropertyClassification();
		}
		((TextView) convertView.findViewById(R.id.textView_name)).setText(name);
		((TextView) convertView.findViewById(R.id.textView_address)).setText(form.getPropertyString());

		Button buttonDelete = (Button) convertView.findViewById(R.id.button_delete);
		buttonDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		// The listeners are replaced on every bind, so a recycled row acts on the form now at this
		// position.
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showPromptToDeleteExclusive(form);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, MyExclusivesAgreementActivity.class);
				i.putExtra("formId", form.getFormId());
				// The type is sent as a string; a null type becomes "null".
				i.putExtra("formType", String.valueOf(form.getFormType()));
				i.putExtra("fromType", "draft");
				activity.startActivity(i);
			}
		});
		return convertView;
	}
}
