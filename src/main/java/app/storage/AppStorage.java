package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;

/**
 * The app's directories and small file helpers. The legacy data lives in .ninox on shared storage;
 * migration copies it into the data directory, where the status file, the URI marker, the
 * databases and the web app's files are all looked up.
 */
public final class AppStorage {
    /** The application context, set by MyApplication. */
    public static Context context;

    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    public static File getLegacyDataDir() {
        return new File(Environment.getExternalStorageDirectory(), ".ninox");
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            extension = FilenameUtils.getExtension(url);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Images and PDFs get thumbnails. */
    public static boolean isSupportedFile(File file) {
        String type = getMimeType(file.getName());
        return type != null && (type.startsWith("image/") || type.equals("application/pdf"));
    }

    /** The file's text, or null when there is no such file. */
    public static String readText(File file, Charset charset) throws IOException, JSONException {
        if (!file.isFile()) {
            return null;
        }
        return FileUtils.readFileToString(file, charset);
    }

    public static String readUrlText(String url, Charset charset) throws IOException {
        return IOUtils.toString(new URL(url), charset);
    }

    /** The MD5 of the name as hex, for cache file names. */
    public static String hashName(String name) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /** True when the document holds more than the given number of children. */
    public static boolean hasContents(b.j.a.a_2 document, long allowed) {
        return document.h().length > allowed;
    }

    public static boolean hasFiles(File[] contents) {
        return contents != null && contents.length > 0;
    }

    /** True when the directory holds no more than the given number of entries. */
    public static boolean isEmptyDir(File dir, long allowed) {
        String[] names = dir.list();
        return names == null || names.length <= allowed;
    }

    public static long getDirectorySize(File dir) {
        return dir.isDirectory() ? FileUtils.sizeOfDirectory(dir) : 0L;
    }

    public static boolean deleteQuietly(File file) {
        return FileUtils.deleteQuietly(file);
    }
}
