/*
 * Exercises a zipFolder and unzip round trip on a small tree with two files and two empty folders.
 * unZipFolder must restore the file contents and the empty folders. upZip must stream a single
 * entry and hold no file descriptor on the archive once that stream is closed or when the entry is
 * missing. Descriptors are counted through /proc/self/fd, so the handle checks depend on Linux.
 */
package com.branezo.file;

import com.branezo.file.util.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A zip of docs/ (two files, two empty folders) made by zipFolder, as the log capture makes one. */
    private File zipOfDocs() throws Exception {
        File docs = tmp.newFolder("docs");
        new File(docs, "sub").mkdir();
        new File(docs, "empty1").mkdir();
        new File(docs, "empty2").mkdir();
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(docs, "sub/b.txt").toPath(), "beta".getBytes());
        File zip = new File(tmp.getRoot(), "docs.zip");
        ZipUtils.zipFolder(docs.getPath(), zip.getPath());
        return zip;
    }

    @Test
    public void unZipFolderWritesEachEntryUnderItsOwnName() throws Exception {
        File out = tmp.newFolder("out");
        // The entries land under out/docs, so the archive keeps the zipped folder's name as the
        // first part of every path.
        ZipUtils.unZipFolder(zipOfDocs().getPath(), out.getPath(), "docs");

        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "docs/a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(out, "docs/sub/b.txt").toPath())));
        // The empty folders have no file entries, so this shows that zipFolder writes directory
        // entries and unZipFolder recreates them.
        assertTrue(new File(out, "docs/empty1").isDirectory());
        assertTrue(new File(out, "docs/empty2").isDirectory());
    }

    @Test
    public void upZipLeavesTheArchiveOpenOnlyWhileItsStreamIs() throws Exception {
        File zip = zipOfDocs();
        // try-with-resources closes the returned stream, and the count after it shows that closing
        // the stream also releases the archive.
        try (InputStream in = ZipUtils.upZip(zip.getPath(), "docs/a.txt")) {
            assertEquals("alpha", new String(in.readAllBytes()));
        }
        assertEquals(0, handlesOn(zip));
        try {
            ZipUtils.upZip(zip.getPath(), "docs/none.txt");
            fail("no such entry");
        } catch (Exception expected) {
            assertEquals(0, handlesOn(zip));
        }
    }

    /** The process's open file handles on the file (Linux). */
    private static long handlesOn(File file) throws IOException {
        // toRealPath resolves symlinks in the temporary path, so it can equal the targets that
        // readSymbolicLink reports.
        Path target = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException closedMeanwhile) {
                    return false;
                }
            }).count();
        }
    }
}
