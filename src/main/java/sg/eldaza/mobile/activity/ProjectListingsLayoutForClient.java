package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * ProjectListingsLayout for a client's shortlist folder: the listing screens it opens know the
 * folder, so listings are removed from the folder rather than deleted.
 */
public class ProjectListingsLayoutForClient extends ProjectListingsLayout {

	private String folderId;

	public ProjectListingsLayoutForClient(Context context) {
		super(context);
	}

	public ProjectListingsLayoutForClient(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	@Override
	protected void addListingsExtras(Intent intent) {
		intent.putExtra("folderId", folderId);
	}
}
