/*
 * Copies the state of an "all agents" checkbox into a shared one-element array and tells the
 * listing screen to check or clear all agents.
 */
package sg.eldaza.mobile.listener;

import android.view.View;
import android.widget.CheckBox;

import sg.eldaza.mobile.activity.AgentListingsInterface;

public class SearchListingSortByAgentCheckBoxOnClickListener implements View.OnClickListener{

	private AgentListingsInterface context;
	private boolean [] checkBoxState;


	/**
	 * 
	 * @param c
	 * @param checkBoxState - boolean []. Allow changes from context and from this class' onClick
	 */
	public SearchListingSortByAgentCheckBoxOnClickListener(AgentListingsInterface c, boolean [] checkBoxState){
		this.context = c;
		this.checkBoxState = checkBoxState;
	}

	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;
		// Writing slot 0 of the caller's array lets the caller see the new state; the clicked view
		// must be a CheckBox.
		checkBoxState[0] = cb.isChecked();

		context.handleCheckAllAgents(checkBoxState[0]);

		if(checkBoxState[0]){
			context.addAllAgentsToSelectedList();
		}else{
			context.removeAllAgentsFromSelectedList();
		}

	}

}
