/*
 * Extracts a zip file into a destination folder one entry at a time, streaming each file's bytes
 * straight to disk. The constructor creates the destination folder. unzip checks every entry's
 * resolved path against that folder before writing anything. An entry that resolves outside it
 * ends extraction at once, and entries already written stay on disk.
 */
package cn.pelletor.studio.filetools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipPath;
    private String destDir;

    public ZipExtractor(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        // An empty subDir makes destDir itself, so the destination exists before unzip runs.
        ensureDirectory("");
    }

    /**
     * Joins by plain concatenation, so subDir must carry its own leading separator.
     */
    private void ensureDirectory(String subDir) {
        File file = new File(destDir + subDir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Both paths are canonicalised, so ".." parts and symbolic links are resolved before the paths
     * are compared.
     */
    private void validateEntryPath(File entryFile, String dirPath) throws Exception {
        String target = new File(dirPath).getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        // The trailing separator keeps a sibling from matching: with target "/data/out",
        // "/data/outer/x" fails while "/data/out/x" passes.
        String targetPrefix = target.endsWith(File.separator) ? target : target + File.separator;
        // The equality case accepts an entry that resolves to the destination itself, such as
        // "./".
        if (!entryPath.equals(target) && !entryPath.startsWith(targetPrefix)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", entryPath));
        }
    }

    /**
     * A failure to read the archive or to write an entry is thrown to the caller.
     */
    public void unzip() throws IOException {
        try (FileInputStream inputStream = new FileInputStream(zipPath);
             ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    return;
                }
                File zipInputFile = new File(destDir, zipEntry.getName());
                try {
                    validateEntryPath(zipInputFile, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This returns normally instead of throwing, so the rest of the archive is not
                    // extracted and the caller gets no exception.
                    return;
                }
                if (zipEntry.isDirectory()) {
                    if (!zipInputFile.isDirectory()) {
                        zipInputFile.mkdirs();
                    }
                } else {
                    // Parent folders are made here too, for zips without folder entries.
                    // Existing files are overwritten.
                    zipInputFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(zipInputFile)) {
                        byte[] buffer = new byte[8192];

                        int length;
                        // read returns -1 at the end of the current entry rather than the end of
                        // the archive, so each file receives only its own bytes.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    }

                    zipInputStream.closeEntry();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed and then rethrown, so the caller still sees the failure.
            throw e;
        }
    }
}
