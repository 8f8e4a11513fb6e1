package cn.pelletor.studio.filetools;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipExtractorTest {

    @Test
    public void anEntryReachingOutsideTheFolderIsNotWritten() throws Exception {
        File root = Files.createTempDirectory("zip").toFile();
        File zipFile = new File(root, "t.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(1);
        }
        new ZipExtractor(zipFile.getPath(), new File(root, "out").getPath()).unzip();
        assertFalse(new File(root, "evil.txt").exists());
    }
}
