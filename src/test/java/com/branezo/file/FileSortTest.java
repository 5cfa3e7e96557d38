package com.branezo.file;

import android.app.Application;

import com.branezo.file.content.FileBean;
import com.branezo.file.content.FileConfiguration;
import com.branezo.file.content.FileContent;
import com.branezo.file.content.SortBean;
import com.branezo.file.ui.FileListViewModel;
import com.branezo.toolkit.ToolKitApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileSortTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachSortOptionListsFoldersFirstThenByItsFieldAndDirection() throws IOException {
        File dir = tmp.newFolder("sorted");
        file(dir, "a.txt", 30, 1_000_000L);
        file(dir, "B.pdf", 10, 3_000_000L);
        file(dir, "c.png", 20, 2_000_000L);
        file(dir, ".hidden", 5, 4_000_000L);
        folder(dir, "zeta", 200_000L);
        folder(dir, "Alpha", 100_000L);
        Application app = RuntimeEnvironment.getApplication();
        ToolKitApp.init(app, null);
        List<SortBean> options = new FileListViewModel(app).getSortList();

        List<List<String>> orders = new ArrayList<>();
        for (SortBean option : options) {
            // as FileListActivity does when an option is chosen
            FileConfiguration config = FileContent.getFileConfig();
            config.setSortordBy(option.getSortordBy());
            config.setSortord(option.getSortord());
            List<String> names = new ArrayList<>();
            for (FileBean bean : FileContent.getFileHelp().getFileLoadListener().getFileList(app, dir.getPath())) {
                names.add(bean.getFileName());
            }
            orders.add(names);
        }

        assertEquals(Arrays.asList(
                Arrays.asList("Alpha", "zeta", "a.txt", "B.pdf", "c.png"),    // name A to Z
                Arrays.asList("zeta", "Alpha", "c.png", "B.pdf", "a.txt"),    // name Z to A
                Arrays.asList("zeta", "Alpha", "B.pdf", "c.png", "a.txt"),    // newest first
                Arrays.asList("Alpha", "zeta", "a.txt", "c.png", "B.pdf"),    // oldest first
                Arrays.asList("Alpha", "zeta", "a.txt", "c.png", "B.pdf"),    // largest first
                Arrays.asList("Alpha", "zeta", "B.pdf", "c.png", "a.txt")),   // smallest first
                orders);
    }

    private static void file(File dir, String name, int bytes, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(modified);
    }

    private static void folder(File dir, String name, long modified) {
        File f = new File(dir, name);
        f.mkdir();
        f.setLastModified(modified);
    }
}
