/*
 * Creates, writes, reads and copies files as UTF-8 text, reporting I/O failures through LogUtils
 * and a false, "" or null result instead of throwing. Every stream opened here is closed in a
 * finally block through IOUtils.closeQuietly. writeSDFromInput also closes the input stream it is
 * given.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small file helpers (UTF-8 text).
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /** Creates the file and its parent folders if missing; true when the file exists afterwards. */
    public static boolean createFileIfNotExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            // An existing path counts only if it is a regular file; a directory of that name gives
            // false.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile returns false when the file appeared in the meantime, so exists()
            // keeps that case a success.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            LogUtils.e(TAG, "createFileIfNotExist " + path, e);
            return false;
        }
    }

    /** Replaces the file's content with {@code content}. */
    public static void writeStringToFile(String path, String content) {
        OutputStream out = null;
        try {
            // Opening without append truncates the file first; a null content therefore leaves it
            // empty.
            out = new FileOutputStream(path);
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "writeStringToFile " + path, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /** The file's content, "" when it is missing or unreadable. */
    public static String readStringFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length at this moment; read may return fewer bytes per
            // call, so the loop fills it in steps.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Only the off bytes actually read are decoded, so a file that shrank while being read
            // yields its shorter content.
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "readStringFromFile " + path, e);
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Copies the stream into dir/fileName (creating dir); the file, or null on failure. */
    public static File writeSDFromInput(String dir, String fileName, InputStream input) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeSDFromInput " + file, e);
            return null;
        } finally {
            IOUtils.closeQuietly(out);
            // The caller's stream is closed here too, on success and failure alike, so it must not
            // be reused afterwards.
            IOUtils.closeQuietly(input);
        }
    }
}
