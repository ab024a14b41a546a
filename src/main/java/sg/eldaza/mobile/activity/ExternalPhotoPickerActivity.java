/*
 * Lets the user browse folders on external storage that hold images, pick one or more image files,
 * and hand their paths back to the caller. setViews wires the controls; storage is scanned in a
 * background task, directly before Android M or after the storage permission flow from M on. The
 * shared lists files, filesSelected and imageFolders, plus currentDir, drive the view: every
 * change calls refreshViews, which re-sorts and redraws the list through the adapter. On OK, the
 * chosen absolute paths are written as a JSON array to the shared preference key "tempData", and
 * the result is just RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleTask;

public class ExternalPhotoPickerActivity extends BaseActivity {

    private ListView listViewFiles;
    private ActionsLinearLayout actionBar;
    private ImageView imageViewBack;
    private CheckBox checkBoxAll;
    private TextView textViewSelected;
    private BaseAdapter adapter;

    /**
     * Folder being browsed; null means the top-level list of image folders is shown, which also
     * hides the back icon.
     */
    private File currentDir;

    /**
     * Folders found by the scan; kept so the top-level list can be restored without rescanning.
     */
    private final List<File> imageFolders = new ArrayList<>();
    /**
     * Rows currently shown: either folders from imageFolders or image files of currentDir, sorted
     * newest first by the adapter.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Chosen files; cleared whenever the shown folder changes, so selections never span folders.
     */
    private final List<File> filesSelected = new ArrayList<>();
    /**
     * Records which file each thumbnail view was last bound to, so a late thumbnail load can tell
     * whether its recycled view now shows another file; weak keys let dropped views fall out.
     */
    private final Map<ImageView, File> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, File>());

    private boolean singleSelection = false;

    /**
     * Thumbnails keyed by absolute file path, filled by the row loading tasks and read before
     * starting a new load.
     */
    private MemoryCache memoryCache = new MemoryCache();
    /**
     * Matched case-sensitively by suffix, so only these exact spellings count: "a.JPG" matches but
     * "a.Jpg" does not.
     */
    private static final String[] IMAGE_FILES_EXTENTION = new String[]{
            ".jpeg", ".jpg", ".png", ".bmp", ".JPEG", ".JPG", ".PNG", ".BMP"
    };
    /**
     * Any folder whose path contains this prefix is left out of the list, though the scan still
     * descends into it.
     */
    private static final String EXCLUDE_DIRECTORY = "/storage/emulated/0/Android/data/";

    @Override
    int getRootLayout() {
        return R.layout.external_photo_picker;
    }

    @Override
    void getParametersFromIntent() {
        singleSelection = getIntent().getBooleanExtra("singleSelection", false);
    }

    @Override
    void setViews() {
        // Without mounted storage the method stops after the alert, so no views, listeners or scan
        // are set up.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.externalStorageNotMounted)).show();
            return;
        }

        adapter = new JustAAdapter();
        checkBoxAll = (CheckBox) findViewById(R.id.checkBox_all);
        checkBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled by the time onClick runs, so isChecked gives
                // the new state; checking selects every image in the current list and skips folder
                // rows.
                if (checkBoxAll.isChecked()) {
                    filesSelected.clear();
                    for (File iteratorF : files) {
                        if (isImageFile(iteratorF)) {
                            filesSelected.add(iteratorF);
                        }
                    }
                } else {
                    filesSelected.clear();
                }

                refreshViews();
            }
        });
        textViewSelected = (TextView) findViewById(R.id.textView_selected);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only inside a folder does this apply; at the top level the icon is hidden
                // anyway.
                if (currentDir != null) {
                    currentDir = null;
                    files.clear();
                    files.addAll(imageFolders);
                    filesSelected.clear();
                    refreshViews();
                }
            }
        });
        listViewFiles = (ListView) findViewById(R.id.listView_files);
        listViewFiles.setAdapter(adapter);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);

        actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.ok), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filesSelected.size() == 0) {
                    UIUtil.getAlertDialogWithoutTitle(ExternalPhotoPickerActivity.this, getString(R.string.atLeast1Choice)).show();
                } else if (singleSelection && filesSelected.size() > 1) {
                    UIUtil.getAlertDialogWithoutTitle(ExternalPhotoPickerActivity.this, getString(R.string.atMost1Choice)).show();
                } else {
                    // Newest first: negating the ascending lastModified comparison, so a file
                    // modified at 2000 ms sorts before one at 1000 ms.
                    Collections.sort(filesSelected, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            Long l1 = Long.valueOf(o1.lastModified());
                            Long l2 = Long.valueOf(o2.lastModified());

                            return l1.compareTo(l2) * -1;
                        }
                    });
                    List<String> paths = new ArrayList<>();
                    for (File iteratorFile : filesSelected) {
                        paths.add(iteratorFile.getAbsolutePath());
                        // Evicting the chosen files' thumbnails lets their cached bitmaps be
                        // released once the picker finishes.
                        memoryCache.remove(iteratorFile.getAbsolutePath());
                    }
                    // The caller receives the paths through this preference, not through the
                    // result Intent.
                    PackageUtil.setValueByKeyToSharedPreference(
                            ExternalPhotoPickerActivity.this,
                            null,
                            "tempData",
                            new Gson().toJson(paths));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }));

        actionBar.drawActionBar();
        // Before runtime permissions, storage is scanned straight away; from M on, the scan waits
        // for the permission flow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new SimpleTask(this) {
                @Override
                protected void inTask() throws Exception {
                    try {
                        getImageFoldersForDir(new File(File.separator + "/mnt/sdcard/DCIM"));
                        getImageFoldersForDir(new File(File.separator + "/mnt/sdcard/Pictures"));
                        getImageFoldersForDir(new File(File.separator + "/mnt/sdcard/WhatsApp/Media"));
                    } catch (Exception ex) {
                        imageFolders.clear();
                        getImageFoldersForDir(Environment.getExternalStorageDirectory());
                    }
                    // Unlike loadImageFolders, the shown list is filled here inside the background
                    // step, and afterTask only redraws.
                    files.clear();
                    files.addAll(imageFolders);
                }

                @Override
                protected void afterTask() throws Exception {
                    refreshViews();
                }
            }.execute();

        } else {
            askAllPermissionGranted();
        }

    }

    private static final int PERMISSION_REQUEST_CODE_STORAGE = 121213;

    /**
     * Collects the storage permissions not yet granted; with none missing it loads folders at
     * once. When the system says to show a rationale for reading, it requests just the missing
     * ones directly; otherwise it first shows an explanation dialog whose OK requests both. Cancel
     * leaves the list empty.
     */
    public void askAllPermissionGranted() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermission(permissions);
                return;
            }
            showMessageOKCancel(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ExternalPhotoPickerActivity.this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    },
                                    PERMISSION_REQUEST_CODE_STORAGE);
                        }
                    });
        } else {
            // Reached only when both permissions are already granted.
            loadImageFolders();
        }
    }

    /**
     * Scans in the background, then swaps the found folders into the shown list and redraws on
     * completion.
     */
    private void loadImageFolders() {
        new SimpleTask(this) {
            @Override
            protected void inTask() throws Exception {
                try {
                    // From Q on only the primary storage root is scanned; older versions walk
                    // fixed media folders plus the storage tree.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getImageFoldersForDir(Environment.getExternalStorageDirectory());
                    } else {
                        getImageFoldersForDir(new File(File.separator + "/mnt/sdcard/DCIM"));
                        getImageFoldersForDir(new File(File.separator + "/mnt/sdcard/Pictures"));
                        getImageFoldersForDir(new File(File.separator + "/mnt/sdcard/WhatsApp/Media"));
                        getImageFoldersForDir(new File(File.separator + "storage"));
                    }
                } catch (Exception ex) {
                    imageFolders.clear();
                    getImageFoldersForDir(Environment.getExternalStorageDirectory());
                }
            }

            @Override
            protected void afterTask() throws Exception {
                files.clear();
                files.addAll(imageFolders);
                refreshViews();
            }
        }.execute();
    }

    /**
     * Only OK has a listener; cancel just closes the dialog.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog1 = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.label_allow_access_photo)
                .setPositiveButton(R.string.label_ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog1.show();
    }

    private void requestPermission(List<String> permissions) {
        ActivityCompat.requestPermissions(
                ExternalPhotoPickerActivity.this,
                permissions.toArray(new String[permissions.size()]),
                PERMISSION_REQUEST_CODE_STORAGE);
    }

    /**
     * Depth-first walk below dir: each non-hidden subfolder that directly holds an image is
     * appended to imageFolders, then the walk recurses into it, whether or not it qualified. The
     * dir passed in is never added itself, only folders beneath it. A missing path, a plain file
     * or an unreadable listing (null) ends that branch quietly.
     */
    private void getImageFoldersForDir(final File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }

        File[] subDirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && pathname.isDirectory() && !pathname.isHidden();
            }
        });
        if (subDirs == null || subDirs.length == 0) {
            return;
        }
        for (File subDir : subDirs) {
            // A folder qualifies only by images directly inside it; images deeper down make their
            // own folder qualify instead.
            if (folderContainsImageFile(subDir) && !subDir.toString().contains(EXCLUDE_DIRECTORY)) {
                Log.e("File Path", subDir.toString());
                imageFolders.add(subDir);
            }

            if (subDir != null && subDir.isDirectory()) {
                getImageFoldersForDir(subDir);
            }
        }
    }

    /**
     * Checks direct children only and stops at the first image file found.
     */
    private boolean folderContainsImageFile(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] allFiles = dir.listFiles();

        if (allFiles == null || allFiles.length == 0) {
            return false;
        }
        for (File iteratorFile : allFiles) {
            if (isImageFile(iteratorFile)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Syncs the header with the lists: the select-all box is ticked only when every image shown is
     * selected, e.g. 3 images with 3 selected ticks it, 3 with 2 does not. In the folder list the
     * image count is 0, so the box is hidden and unticked.
     */
    private void refreshViews() {
        int imageCount = 0;
        for (File f : files) {
            if (isImageFile(f)) {
                imageCount++;
            }

        }
        if (imageCount != 0 && imageCount == filesSelected.size()) {
            checkBoxAll.setChecked(true);
        } else {
            checkBoxAll.setChecked(false);
        }

        if (imageCount == 0) {
            checkBoxAll.setVisibility(View.INVISIBLE);
        } else {
            checkBoxAll.setVisibility(View.VISIBLE);
        }

        textViewSelected.setText(filesSelected.size() + " " + getString(R.string.selected));

        imageViewBack.setVisibility((currentDir == null ? View.INVISIBLE : View.VISIBLE));

        // The adapter's override re-sorts files before redrawing, so row indexes change on every
        // refresh.
        adapter.notifyDataSetChanged();
    }

    private boolean isImageFile(File file) {
        // Folders and hidden files never count as images, whatever their names.
        if (file == null || file.isDirectory() || !file.isFile()) {
            return false;
        }
        if (file.isHidden()) {
            return false;
        }
        String fileName = file.getName();
        for (String extentionIterator : IMAGE_FILES_EXTENTION) {
            if (fileName.endsWith(extentionIterator)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by absolute path rather than object identity, so a separately created File for the
     * same path counts as present.
     */
    private boolean isInTheList(File file, List<File> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (File f : list) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back works in stages: first drop the selection, then leave the folder, and only from the
        // unselected top level close the screen.
        if (filesSelected.size() > 0) {
            filesSelected.clear();
            refreshViews();
        } else if (currentDir != null) {
            currentDir = null;
            files.clear();
            files.addAll(imageFolders);
            filesSelected.clear();
            refreshViews();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Scales the file to roughly the requested size, then rotates it when ImageUtil reports an
     * angle for the image; a null angle leaves it as decoded.
     */
    private Bitmap decodeThumbnailFromFile(int reqWidth, int reqHeight, String filePath) {
        Bitmap bitmap = ImageUtil.getThumbnailFromFile(reqWidth, reqHeight, filePath);
        Integer rotateAngle = ImageUtil.getAngleForImage(filePath);
        if (rotateAngle != null) {
            bitmap = ImageUtil.RotateBitmap(bitmap, rotateAngle.intValue());
        }
        return bitmap;
    }

    /**
     * Binds each entry of files to a recycled row, showing a folder icon or an image thumbnail,
     * with name, size and date.
     */
    private class JustAAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        /**
         * Sorting here means every refresh shows the newest entries first, whatever order they
         * were added in.
         */
        @Override
        public void notifyDataSetChanged() {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    Long l1 = Long.valueOf(o1.lastModified());
                    Long l2 = Long.valueOf(o2.lastModified());
                    return l1.compareTo(l2) * -1;
                }
            });

            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int index, View viewRow, ViewGroup parent) {
            if (viewRow == null) {
                viewRow = View.inflate(ExternalPhotoPickerActivity.this, R.layout.external_photo_picker_row, null);
            }
            final File file = files.get(index);
            CheckBox checkBoxSelect = (CheckBox) viewRow.findViewById(R.id.checkBox_select);
            checkBoxSelect.setVisibility((file.isDirectory() ? View.INVISIBLE : View.VISIBLE));
            // Recycled rows carry the last file's state, so the tick is reset from filesSelected
            // on every bind.
            checkBoxSelect.setChecked(isInTheList(file, filesSelected));

            checkBoxSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        if (!isInTheList(file, filesSelected)) {
                            filesSelected.add(file);
                        }
                    } else {
                        if (isInTheList(file, filesSelected)) {
                            filesSelected.remove(file);
                        }
                    }
                    refreshViews();
                }
            });

            final ImageView imageViewThumbnail = (ImageView) viewRow.findViewById(R.id.imageView_thumbnail);
            // Rebinding a recycled view overwrites its entry, which is what makes an older pending
            // load for that view skip its result.
            imageMaps.put(imageViewThumbnail, file);

            if (file.isDirectory()) {
                imageViewThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageViewThumbnail.setImageResource(R.drawable.action_collection_dark);
            } else {
                imageViewThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap bitmap = memoryCache.get(file.getAbsolutePath());
                // A cache miss clears the old picture first, so a recycled view does not show the
                // previous file's image while loading.
                if (bitmap == null) {
                    imageViewThumbnail.setImageBitmap(null);
                    new SimpleTask(ExternalPhotoPickerActivity.this) {
                        private Bitmap bitmap;

                        @Override
                        protected void inTask() throws Exception {
                            // Uses the view's measured size at the time the task runs; the result
                            // is cached even if the row has moved on to another file.
                            bitmap = decodeThumbnailFromFile(
                                    imageViewThumbnail.getMeasuredWidth(),
                                    imageViewThumbnail.getMeasuredHeight(),
                                    file.getAbsolutePath());
                            memoryCache.put(file.getAbsolutePath(), bitmap);
                        }

                        @Override
                        protected void afterTask() throws Exception {
                            // only show it if the recycled row still belongs to this file
                            if (imageViewThumbnail != null
                                    && imageMaps.containsKey(imageViewThumbnail)
                                    && file == imageMaps.get(imageViewThumbnail)) {
                                imageViewThumbnail.setImageBitmap(bitmap);
                            }
                        }
                    }.setShowProgressBar(false).setSuppressException(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    imageViewThumbnail.setImageBitmap(bitmap);
                }
            }

            TextView textViewName = (TextView) viewRow.findViewById(R.id.textView_name);
            textViewName.setText(file.getName());

            TextView textViewSize = (TextView) viewRow.findViewById(R.id.textView_size);
            if (file.isDirectory()) {
                textViewSize.setVisibility(View.GONE);
                textViewSize.setText(null);
            } else {
                double length = file.length();
                textViewSize.setVisibility(View.VISIBLE);
                // Integer kilobytes, truncated: 1536 bytes shows as 1 and anything below 1024
                // bytes as 0.
                textViewSize.setText((int) (length / 1024) + " " + getString(R.string.kb));
            }

            TextView textViewDate = (TextView) viewRow.findViewById(R.id.textView_date);
            textViewDate.setText(DateUtil.convert(new Date(file.lastModified()), "dd/MM/yyyy HH:mm:ss"));

            // Clears the recycled row's previous listener before attaching the one for this file's
            // type.
            viewRow.setOnClickListener(null);
            if (file.isDirectory()) {
                viewRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Entering a folder shows only its image files; subfolders are not listed,
                        // and a null listing leaves the view empty.
                        currentDir = file;
                        files.clear();
                        File[] listed = currentDir.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        return isImageFile(pathname);
                                    }
                                });
                        if (listed != null) {
                            files.addAll(Arrays.asList(listed));
                        }
                        filesSelected.clear();
                        refreshViews();
                    }
                });
            } else {
                viewRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row clicks read the row's checkbox before changing anything, so unticked
                        // means select and ticked means deselect; refreshViews then redraws the
                        // tick.
                        if (!((CheckBox) v.findViewById(R.id.checkBox_select)).isChecked()) {
                            if (!isInTheList(file, filesSelected)) {
                                filesSelected.add(file);
                            }
                        } else {
                            if (isInTheList(file, filesSelected)) {
                                filesSelected.remove(file);
                            }
                        }
                        refreshViews();
                    }
                });
            }


            return viewRow;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
            // The scan starts only once PermissionUtil accepts the grant results; otherwise the
            // user is offered the settings prompt.
            if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
                loadImageFolders();
            } else {
                PermissionUtil.showPermissionSettingYesNO(this, "Without Storage Permission,camera and photos cannot be accessed.Do you want to allow storage permission?", 512);

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result from another screen is handled here beyond the base class.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
