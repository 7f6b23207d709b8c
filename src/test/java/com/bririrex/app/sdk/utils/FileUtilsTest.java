/*
 * Checks the FileUtils helpers that split camera, local and URL paths into their parts, and
 * DeleteFolder with and without a list of names to keep.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namePartsOfCameraAndCloudPaths() {
        // The A: drive prefix is removed and the rest of the path kept.
        assertEquals("/DCIM/Movie/20260102030405_60.MP4", FileUtils.getFilePathNoDriver("A:/DCIM/Movie/20260102030405_60.MP4"));
        assertEquals("20260102030405_60.MP4", FileUtils.getFileName("/DCIM/Movie/20260102030405_60.MP4"));
        assertEquals("/sd/track/a", FileUtils.getFileNameNoEx("/sd/track/a.gpx"));
        // The extension is only taken from the last segment, so the dot in sd.dir is left alone.
        assertEquals("/sd.dir/track", FileUtils.getFileNameNoEx("/sd.dir/track"));
        assertEquals("/sd/track", FileUtils.getFileUrlNoName("/sd/track/a.gpx"));
        // The query after ? is ignored when the extension is read.
        assertEquals("jpg", FileUtils.getFileExtension("http://127.0.0.1/img/a.jpg?x=1"));
        // Colons are removed from the name.
        assertEquals("aabbccdd", FileUtils.forceTrimFileName("aa:bb:cc:dd"));
        assertTrue(FileUtils.isVideo("x.MP4"));
        assertFalse(FileUtils.isVideo("x.jpg"));
        // 1536 * 1024 = 1,572,864 bytes, and dividing by 1,048,576 gives 1.5, shown with two
        // decimals as 1.50MB.
        assertEquals("1.50MB", FileUtils.showFileSize(1536 * 1024));
    }

    @Test
    public void deleteFolderKeepsListedFilesAndTheirFolder() throws Exception {
        File dir = tmp.newFolder("pb");
        new File(dir, ".nomedia").createNewFile();
        new File(dir, "a.jpg").createNewFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        new File(sub, "b.jpg").createNewFile();

        // Names in the keep list survive and everything else, subfolders included, is removed. The
        // folder itself stays, since it still holds a kept file.
        FileUtils.DeleteFolder(dir.getAbsolutePath(), new String[] { ".nomedia" });
        assertTrue(new File(dir, ".nomedia").exists());
        assertFalse(new File(dir, "a.jpg").exists());
        assertFalse(sub.exists());

        // With no keep list the folder itself is removed as well, and true is returned.
        assertTrue(FileUtils.DeleteFolder(dir.getAbsolutePath(), null));
        assertFalse(dir.exists());
    }
}
