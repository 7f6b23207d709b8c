/*
 * Checks CommonUtil's version comparison and a zip and unzip round trip.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts are compared as numbers: 30 is greater than 4, though "30" sorts before "4" as
        // text, so the result is 1.
        assertEquals(1, CommonUtil.versionCompare("3.0.2.30", "3.0.2.4"));
        // A leading v is ignored, so the two are equal.
        assertEquals(0, CommonUtil.versionCompare("v1.0.0.1", "1.0.0.1"));
        assertEquals(-1, CommonUtil.versionCompare("3.0.2", "3.0.2.0.1"));
        assertEquals(0, CommonUtil.versionCompare("3.0.2", "3.0.2.0"));
    }

    @Test
    public void zippedFilesUnzipUnderTheFolderName() throws Exception {
        File a = tmp.newFile("a.gpx");
        Files.write(a.toPath(), "track".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "t.zip");
        // The third argument puts each entry under a trip1 folder in the archive, which is why the
        // file unzips to out/trip1/a.gpx.
        assertTrue(CommonUtil.zipFiles(Arrays.asList(a), zip, "trip1"));

        File out = tmp.newFolder("out");
        assertTrue(CommonUtil.unZip(zip.getAbsolutePath(), out.getAbsolutePath(), true));
        assertEquals("track", new String(Files.readAllBytes(new File(out, "trip1/a.gpx").toPath()), StandardCharsets.UTF_8));
        // A missing archive gives false, not an exception.
        assertEquals(false, CommonUtil.unZip(new File(tmp.getRoot(), "none.zip").getAbsolutePath(), out.getAbsolutePath(), true));
    }
}
