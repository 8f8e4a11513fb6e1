/*
 * Checks ZipExtractor on zips written into a fresh temp folder: an entry named with ../ must not
 * be written beside the target folder, an extracted entry keeps its folder path, and the zip
 * file's descriptor must be released both after a good extraction and after one that throws on a
 * zip cut in half.
 */
package cn.pelletor.studio.filetools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;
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
        // evil.txt would land in root, one level above out, had the ../ been followed.
        assertFalse(new File(root, "evil.txt").exists());
    }

    @Test
    public void theZipIsClosedAfterwardsAndACutShortZipFails() throws Exception {
        // Made canonical because isOpen compares against the resolved target of each descriptor
        // link; a temp folder reached through a symlink would otherwise never match.
        File root = Files.createTempDirectory("zip").toFile().getCanonicalFile();
        File zipFile = new File(root, "t.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] video = new byte[20000];
            // Seeded random bytes barely compress, so halving the zip cuts into this entry's data.
            new Random(1).nextBytes(video);
            zip.putNextEntry(new ZipEntry("a/video.mp4"));
            zip.write(video);
        }
        new ZipExtractor(zipFile.getPath(), new File(root, "out").getPath()).unzip();
        assertTrue(new File(root, "out/a/video.mp4").isFile());
        assertFalse(isOpen(zipFile));

        // Keeps only the first half of the bytes, cutting the entry data and the index at the end
        // of the archive, so extraction has to throw IOException.
        Files.write(zipFile.toPath(), Arrays.copyOf(Files.readAllBytes(zipFile.toPath()), (int) zipFile.length() / 2));
        assertThrows(IOException.class, () -> new ZipExtractor(zipFile.getPath(), new File(root, "out2").getPath()).unzip());
        assertFalse(isOpen(zipFile));
    }

    /**
     * Linux only: lists this process's descriptors under /proc/self/fd and reports whether any
     * links to the file; a link that can't be read counts as no match.
     */
    private static boolean isOpen(File file) throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.toPath());
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}
