/*
 * Callbacks for a folder list screen: show, hide, add and delete folders, and handle list item
 * clicks.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

public interface FolderListInterface extends AdapterView.OnItemClickListener {
    void showFolderListView();

    void addNewFolder(View view);

    void deleteFolder(String folderId);

    void hideFolderListView(View view);
}
