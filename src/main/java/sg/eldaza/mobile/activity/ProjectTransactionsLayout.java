/*
 * Lists projects grouped by property type in a sectioned list. onLayout captures the ListView
 * child, and handleProjectResult attaches the MultiSectionsAdapter and adds one titled section per
 * property type, so results can only be shown after the first layout pass. The host context must
 * be a BaseActivity and, when results are shown, a MyAlertViewAlertsActivity, which receives the
 * item clicks.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.AgentConnectPropertyTypeProjectPO;
import sg.eldaza.mobile.domain.ProjectPO;

public class ProjectTransactionsLayout extends RelativeLayout {

	protected final static String RESPONSE_PARAM_TRANSACTION_SUMMARY_PO = "transactionSummaryPO";
	
	private BaseActivity baseActivity;
	protected MultiSectionsAdapter adapter;
	private ListView listView;

	/**
	 * In the layout editor no host activity exists, so the cast and adapter creation are skipped
	 * there.
	 */
	public ProjectTransactionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			baseActivity = (BaseActivity) context;
			adapter = new MultiSectionsAdapter(getContext(), 50);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// When there are several ListView children, the last one found is kept.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ListView) {
				listView = (ListView) child;
			}
		}
	}

	/**
	 * Any failure, including a ListView not yet found or a host of another activity type, is
	 * passed to ExceptionHandler. Each section is keyed by its property type title, with its
	 * projects shown by SearchTransactionsResultProjectAdapter.
	 */
	public void handleProjectResult(List<AgentConnectPropertyTypeProjectPO> atcpPoList) {
		// Add one section of projects per property type
		try {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener((MyAlertViewAlertsActivity)baseActivity);

			for (AgentConnectPropertyTypeProjectPO atcpPo : atcpPoList) {
				String categoryTitle = atcpPo.getPropertyType();
				// Section header with the property type
				SimpleSectionTitleAdapter titleAdapter = new SimpleSectionTitleAdapter(baseActivity, categoryTitle);
				List<ProjectPO> projectPOList = atcpPo.getProjects();
				adapter.updateOrAddSection(categoryTitle, titleAdapter, false, new SearchTransactionsResultProjectAdapter(baseActivity, projectPOList, false));
			}

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(baseActivity, e).run();
		}
	}

	public MultiSectionsAdapter getAdapter() {
		return adapter;
	}

	/**
	 * A replacement adapter reaches the ListView only at the next handleProjectResult call.
	 */
	public void setAdapter(MultiSectionsAdapter adapter) {
		this.adapter = adapter;
	}

}
