/*
 * Robolectric tests for the file browser screen, run against a temporary tree of three files at
 * the top and a sub folder holding inner.png and deeper/deep.xml. setUp waits out the activity's
 * first refresh, points it at the tree with getData and waits until rows exist. Each test then
 * drives the list through row clicks, the popup menu and dialog fragments, treating the refresh
 * spinner going idle as the sign a load has finished.
 */
package com.branezo.file;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.branezo.file.ui.FileListActivity;
import com.branezo.toolkit.ToolKitApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static com.branezo.file.FileScreens.iconRes;
import static com.branezo.file.FileScreens.row;
import static com.branezo.file.FileScreens.settle;
import static com.branezo.file.FileScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private FileListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("files");
        new File(root, "notes.txt").createNewFile();
        new File(root, "report.pdf").createNewFile();
        new File(root, "song.mp3").createNewFile();
        new File(root, "sub/deeper").mkdirs();
        new File(root, "sub/inner.png").createNewFile();
        new File(root, "sub/deeper/deep.xml").createNewFile();
        // ToolKitApp is initialised with no configuration before the activity is created.
        ToolKitApp.init(RuntimeEnvironment.getApplication(), null);
        activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        list = activity.findViewById(R.id.fileListListRecyclerView);
        // The activity's own first load is waited out before it is pointed at the temporary tree.
        settle(() -> !refreshing());
        activity.getData(root.getPath());
        // Not refreshing alone is not enough here; the wait also needs at least one row laid out.
        settle(() -> !refreshing() && list.getChildCount() > 0);
    }

    @Test
    public void listsEachEntryWithItsTypeIconAndEntersAndLeavesFolders() throws Exception {
        // The expected order puts folders before files and sorts files by name: notes, report,
        // song.
        assertEquals(Arrays.asList("sub", "notes.txt", "report.pdf", "song.mp3"), shown());
        // Each row's icon resource follows the entry type: folder, pdf and mp3.
        assertEquals(R.drawable.ic_file_folder, iconRes(row(list, R.id.item_file_list_folderNameTxt, "sub"), R.id.item_file_list_folderPic));
        assertEquals(R.drawable.ic_file_pdf, iconRes(row(list, R.id.item_file_list_file_nameTxt, "report.pdf"), R.id.item_file_list_file_pic));
        assertEquals(R.drawable.ic_file_mp3, iconRes(row(list, R.id.item_file_list_file_nameTxt, "song.mp3"), R.id.item_file_list_file_pic));

        open("sub");
        assertEquals(Arrays.asList("deeper", "inner.png"), shown());
        open("deeper");
        assertEquals(Arrays.asList("deep.xml"), shown());
        // Back goes up one level to sub rather than leaving the screen.
        activity.onBackPressed();
        settle(() -> !refreshing());
        assertEquals(Arrays.asList("deeper", "inner.png"), shown());
    }

    @Test
    public void createsAFolderAndRefusesAnEmptyOrTakenName() throws Exception {
        open("sub");
        // The menu button opens a popup whose new-folder entry shows a dialog fragment tagged
        // create folder.
        activity.findViewById(R.id.menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.newFolder).performClick();
        settle(() -> true);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("create folder").requireView();
        EditText name = dialog.findViewById(R.id.etFolderName);

        // A name of only spaces counts as empty: the toast says so and the dialog stays added.
        name.setText("   ");
        dialog.findViewById(R.id.btnCreate).performClick();
        assertEquals(activity.getString(R.string.folder_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("create folder").isAdded());

        // deeper already exists inside sub, so creating it is refused.
        name.setText("deeper");
        dialog.findViewById(R.id.btnCreate).performClick();
        assertEquals(activity.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());

        name.setText("made");
        dialog.findViewById(R.id.btnCreate).performClick();
        settle(() -> !refreshing());
        assertTrue(new File(root, "sub/made").isDirectory());
        // The new folder takes its sorted place among the folders, ahead of the file inner.png.
        assertEquals(Arrays.asList("deeper", "made", "inner.png"), shown());
    }

    @Test
    public void deletesTheSelectedEntriesAndShowsAnEmptyFolderAsEmpty() throws Exception {
        open("sub");
        // The long click and the two clicks after it leave both inner.png and deeper selected, as
        // the deletions below show.
        row(list, R.id.item_file_list_file_nameTxt, "inner.png").performLongClick();
        settle(() -> true);
        row(list, R.id.item_file_list_file_nameTxt, "inner.png").performClick();
        settle(() -> true);
        row(list, R.id.item_file_list_folderNameTxt, "deeper").performClick();
        settle(() -> true);
        activity.findViewById(R.id.delete).performClick();
        settle(() -> true);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("deleteFile").requireView();
        dialog.findViewById(R.id.btnDelete).performClick();
        settle(() -> !refreshing());

        assertFalse(new File(root, "sub/inner.png").exists());
        // deeper still held deep.xml, so deletion removes a non-empty folder together with its
        // contents.
        assertFalse(new File(root, "sub/deeper").exists());
        assertEquals(activity.getString(R.string.files_and_folders_deleted, 1, 1), ShadowToast.getTextOfLatestToast());
        // With sub emptied the adapter holds no items and the empty layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fileListEmptyLayout).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Clicks a folder row found by its name and waits for the new listing to load.
     */
    private void open(String folder) throws InterruptedException {
        row(list, R.id.item_file_list_folderNameTxt, folder).performClick();
        settle(() -> !refreshing());
    }

    /**
     * Collects the shown names from both folder and file rows, in list order.
     */
    private java.util.List<String> shown() {
        return texts(list, R.id.item_file_list_folderNameTxt, R.id.item_file_list_file_nameTxt);
    }

    /**
     * The swipe-refresh spinner state is the only load-finished signal these tests use.
     */
    private boolean refreshing() {
        return ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.fileListRefreshLayout)).isRefreshing();
    }
}
