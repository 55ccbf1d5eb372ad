/*
 * Helpers for files under a configurable root directory: building subdirectory paths, measuring
 * and formatting sizes, reading text, renaming and deleting. Deletion is guarded by isInRootDir,
 * so deleteRecursively removes files only when their absolute path starts with rootDir. Errors are
 * mostly caught and printed or logged, and reported as false, null or partial results instead of
 * exceptions.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

@SuppressWarnings("unused")
public abstract class FileUtils {
    /**
     * Prefix for every directory getter and the path that deleteIfInRoot checks against.
     */
    public static String rootDir = "";

    public FileUtils() {
    }

    /**
     * Deletes only an existing path inside the root; returns false when the path is outside it,
     * missing, undeletable or throws.
     */
    public static boolean deleteIfInRoot(String path) {
        boolean deleted = false;

        try {
            if (isInRootDir(path)) {
                File file = new File(path);
                if (file.exists()) {
                    deleted = file.delete();
                    return deleted;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;
    }

    public static void deleteRecursively(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            deleteRecursively(new File(dirPath));
        }

    }

    /**
     * Deletes children first so a directory is empty by the time its own delete is tried; the
     * result reflects only this file's deletion.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                deleteRecursively(new File(file, child));
            }
        }

        return deleteIfInRoot(file.getAbsolutePath());
    }

    public static String formatSize(int size) {
        return size >= 1024 && size < 1048576 ? String.format("", Integer.valueOf(size / 1024)) : (size >= 1048576 ? String.format("", Float.valueOf((float) size / 1048576.0F)) : String.format("", Integer.valueOf(size)));
    }

    public static String getAudioDir() {
        return rootDir + "/audio/";
    }

    public static String getConfigDir() {
        return rootDir + "/config/";
    }

    /**
     * Sums file lengths recursively; an empty or missing path gives 0, and a directory whose
     * listing fails adds nothing.
     */
    public static long getDirSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        } else {
            long size = 0L;
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File child : files) {
                            size += getDirSize(child.getAbsolutePath());
                        }
                    }
                }
            }

            return size;
        }
    }

    /**
     * Below 1024 the raw byte count; below 1 MiB whole KiB truncated, e.g. 1536 gives "1";
     * otherwise MiB with two decimals and a '.' separator whatever the locale, e.g. 1572864 gives
     * "1.50".
     */
    public static String formatLength(long length) {
        String result;
        if (length < 1024L) {
            result = length + "";
        } else if (length < 1048576L) {
            result = (long) ((double) length / 1024.0D) + "";
        } else {
            DecimalFormat format = new DecimalFormat(".00");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            format.setDecimalFormatSymbols(symbols);
            result = format.format((double) length / 1024.0D / 1024.0D) + "";
        }

        return result;
    }

    public static String getImageDir() {
        return rootDir + "/image/";
    }

    public static String getRootDir() {
        return rootDir + "";
    }

    public static String getTempDir() {
        return rootDir + "/temp/";
    }

    public static String getVideoDir() {
        return rootDir + "/video/";
    }

    /**
     * A plain string prefix test on the path, not a resolved file-system check.
     */
    public static boolean isInRootDir(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith(rootDir);
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Returns null for a missing file. Lines are joined without separators, and a read error
     * yields whatever was read before it.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    public static void renameFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        // A failed rename is only logged; callers get no result or exception.
        if (!from.renameTo(to)) {
            Logger.log("UtilsFile", "File rename failed!");
        }

    }

    public static void renameFileInDir(String fromPath, String dir, String name) {
        // dir and name are concatenated directly, so dir must end with a separator, as the getters
        // here do.
        renameFile(fromPath, dir + name);
    }
}
