/*
 * Exposes the app's data directory to a web page as a JavaScript file API. Most calls resolve
 * page-supplied relative paths against rootDir, while the *URL methods, writeSync, truncateSync
 * and download's "/" or "file:" targets take absolute paths or file: and content: URIs.
 * Asynchronous methods answer through SyncListener.callCallback with their own name and the page's
 * callbackId; the *Sync methods return directly. Many single-file writes, copies, moves, imports
 * and downloads call createThumbnails, which stores two hidden JPEG previews beside the file, and
 * thumbURL and the remove*Thumbs methods reuse that prefix-plus-base-name naming. Network
 * transfers run in AsyncTask subclasses whose onPostExecute sends the callback.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.shockwave.pdfium.PdfiumCore;

import de.mibemex.ninox.R;

import app.storage.AppStorage;
import app.sync.SyncListener;
import app.ui.layout.ImageDownloader;
import app.ui.layout.StatusCallback;
import e.g.a.a_2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalFileSystemBridge {

    /**
     * The constructor casts the same object into callback, so the context and the listener are
     * always one object.
     */
    public Context context;
    /**
     * Receives every asynchronous result and error report. The usual shape is (name, id,
     * errorMessage) on failure and (name, id, 0, value) on success.
     */
    public SyncListener callback;
    /**
     * Performs the background image fetches that cachedURL starts.
     */
    public ImageDownloader cacheFetcher;
    /**
     * Base for all page-relative paths. It is taken from AppStorage.getDataDir in the constructor.
     */
    public File rootDir;
    /**
     * Maps a URL to the JSON text that the ImageSaveCallback last reported for it. It lives in
     * memory only and is consulted by cachedURL before it starts a new fetch.
     */
    public HashMap<String,String> responseCache = new HashMap<>();
    /**
     * Maps the page's encoding names to Java charsets. A name outside the constructor's list looks
     * up as null, and the reading and writing methods treat that null differently.
     */
    public HashMap<String,Charset> charsetsByName = new HashMap<>();

    /**
     * Excludes hidden entries from listings, counts and thumbnail walks. Thumbnails and .nomedia
     * start with a dot, so they never show up in those results.
     */
    public FileFilter visibleFilter;

    /**
     * Writes a 64 px and a 512 px preview next to the file. A file that AppStorage does not
     * support is skipped. The return values of writeThumbnail are ignored, so a failed preview
     * does not stop the caller.
     */
    public final void createThumbnails(File file) {
        if (!AppStorage.isSupportedFile(file)) {
            return;
        }

        String dirName = file.getParent();
        String baseName = FilenameUtils.getBaseName(file.getName());
        // For docs/photo.png the previews are docs/.thumb_photo.jpg and docs/.thumb2_photo.jpg.
        // thumbURL, removeThumbsSync and removeFileAndThumbs* build the same names from a
        // page-supplied prefix and the base name.
        String thumbName = ".thumb_" + baseName + ".jpg";
        String thumb2Name = ".thumb2_" + baseName + ".jpg";

        File thumbFile = new File(dirName, thumbName);
        File thumb2File = new File(dirName, thumb2Name);

        writeThumbnail(file, thumbFile, 64);
        writeThumbnail(file, thumb2File, 512);
    }

    /**
     * Renders the source as a bitmap, scales it to fit inside a maxSize square and writes it as a
     * JPEG. It returns false when no bitmap could be made or when writing throws. PDFs use their
     * first page and other files go through BitmapFactory. Errors are reported to the callback
     * rather than thrown.
     */
    public final boolean writeThumbnail(File file, File thumbFile, int maxSize) {
        Bitmap bitmap = null;
        try {
            String ext = FilenameUtils.getExtension(file.getAbsolutePath());
            // The extension check is case-insensitive, so both "PDF" and "pdf" take the rendering
            // path.
            if (ext.equalsIgnoreCase("pdf")) {
                // render the first page of the PDF
                try {
                    PdfiumCore core = new PdfiumCore(context);
                    a_2 document = core.b(
                        context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r")
                    );
                    try {
                        // Every native page call below runs inside a synchronized block on this
                        // shared lock object. Page 0 is loaded first, and its pointer is stored
                        // under key 0 so that the width, height and render steps can read it back.
                        Object lock = PdfiumCore.c;

                        synchronized (lock) {
                            long pagePointer = core.nativeLoadPage(document.a, 0);
                            document.c.put(0, pagePointer);
                        }

                        // Width and height are the page size in points. If no pointer was stored
                        // under key 0, both fall back to 0.
                        int w;
                        synchronized (lock) {
                            Long pagePointer = document.c.get(0);
                            if (pagePointer != null) {
                                w = core.nativeGetPageWidthPoint(pagePointer);
                            }
                            else {
                                w = 0;
                            }
                        }

                        int h;
                        synchronized (lock) {
                            Long pagePointer = document.c.get(0);
                            if (pagePointer != null) {
                                h = core.nativeGetPageHeightPoint(pagePointer);
                            }
                            else {
                                h = 0;
                            }
                        }

                        // The bitmap has one pixel per point of the first page. It is then scaled
                        // down like any other image.
                        Bitmap pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                        // A failed render is only printed, so the blank bitmap still becomes the
                        // thumbnail source.
                        synchronized (lock) {
                            try {
                                core.nativeRenderPageBitmap(document.c.get(0).longValue(), pageBitmap, core.d,
                                        0, 0, w, h, false);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        bitmap = pageBitmap;
                    }
                    finally{
                        core.a(document);
                    }
                } catch (Exception e) {
                    // Any failure in the PDF branch leaves bitmap null, so the method then returns
                    // false.
                    callback.reportError(e);
                }
            }
            else {
                // A missing non-PDF file returns false without reporting an error.
                if (!file.exists())  {
                    return false;
                }

                FileInputStream fis = new FileInputStream(file);
                try {
                    // decodeStream returns null for data it cannot decode, and a null bitmap leads
                    // to the false result below.
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
            }

            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The scale is capped at 1.0, so images are never enlarged. For a 1024x768 image
                // with maxSize 64 the scale is min(1, 0.0625, 0.083) = 0.0625, giving 64x48. With
                // maxSize 512 it gives 512x384. A 40x30 image keeps a scale of 1 and stays 40x30.
                double maxScaled = Math.min(1.0, Math.min (
                    maxSize / (double) width,
                    maxSize / (double) height
                ));

                Bitmap thumb = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (width * maxScaled),
                    (int) (height * maxScaled),
                    true
                );

                if (thumb == null) {
                    return false;
                }

                // The preview is compressed to JPEG at quality 100 whatever the source format,
                // which matches the ".jpg" names.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bb = bos.toByteArray();

                // writeByteArrayToFile replaces any earlier contents, so a stale thumbnail is
                // overwritten.
                thumbFile.createNewFile();
                FileUtils.writeByteArrayToFile(thumbFile, bb);

                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            callback.reportError(e);
            return false;
        }
    }

    @JavascriptInterface
    public void log(String msg) {

    }

    @JavascriptInterface
    public void log(Number msg) {
        String text = "" + msg;
    }

    @JavascriptInterface
    public void log(int msg) {

    }

    /**
     * Counts the visible entries of a directory whose names appear as keys in the JSON object. For
     * names {"a.txt":1,"b.txt":1} and a directory holding a.txt and c.txt, the result is 1. A
     * missing directory counts 0. Malformed JSON is rethrown to the page.
     */
    @JavascriptInterface
    public int countFiles(String path, String names) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(names);
            File dir = new File(rootDir, path);
            File[] files = dir.listFiles(visibleFilter);

            int finalCount = 0;

            if (files != null) {
                for (int i=0; i < files.length; i++) {
                    if (jsonObject.has(files[i].getName())) {
                        finalCount++;
                    }
                }
            }

            return finalCount;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * File.toURI gives a file: URI, and for an existing directory it ends with a slash.
     */
    @JavascriptInterface
    public String getDocumentDirectory() {
        return rootDir.toURI().toString();
    }

    /**
     * Returns JSON with size, exists, isFile and isDirectory, where the flags are 1 or 0. For an
     * existing directory the result is size 0, exists 1, isFile 0 and isDirectory 1. For a missing
     * path every value is 0.
     */
    @JavascriptInterface
    public String statsSync(String filePath) throws JSONException {
        File file;
        JSONObject jsonObject = new JSONObject();

        try {
            file = new File(rootDir, filePath);
            boolean fileExists = file.exists();
            boolean isDirectory =  file.isDirectory();
            Number fileSize = 0;

            // Size is filled only for existing regular files and stays 0 for directories.
            if (fileExists && !isDirectory) {
                fileSize = file.length();
            }

            jsonObject.put("size", fileSize);
            jsonObject.put("exists", (fileExists) ? 1 : 0);
            jsonObject.put("isFile", (!isDirectory && fileExists) ? 1 : 0);
            jsonObject.put("isDirectory", (isDirectory && fileExists) ? 1: 0);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.reportError(e);
            jsonObject.put("err", e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Returns JSON with size, name and modifiedDate. These are filled only for an existing regular
     * file. Otherwise size and modifiedDate are 0 and name stays the full path that was passed in.
     */
    @JavascriptInterface
    public String statsMetadataSync(String filePath) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        try {
            File file = new File(rootDir, filePath);
            Number modifiedDate = 0;
            Number fileSize = 0;
            boolean fileExists = file.exists();
            boolean isDirectory = file.isDirectory();

            if (fileExists && !isDirectory) {
                fileSize = file.length();
                // The name is cut down to the part after the last "/", so "docs/a.txt" becomes
                // "a.txt".
                filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
                modifiedDate = file.lastModified();
            }

            jsonObject.put("size", fileSize);
            jsonObject.put("name", filePath);
            jsonObject.put("modifiedDate", modifiedDate);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.reportError(e);
            jsonObject.put("err", e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Returns 1 if the directory already exists or was created, including any missing parents, and
     * 0 otherwise. The path is trimmed first, so surrounding spaces are ignored.
     */
    @JavascriptInterface
    public int mkdirSync(String dirPath) {
        File file = new File(rootDir, dirPath.trim());

        if (file.exists()) {
            return 1;
        }
        else {
            if (file.mkdirs()) {
                return 1;
            }
            else {
                return 0;
            }
        }
    }

    /**
     * The asynchronous form of mkdirSync. The path is not trimmed here.
     */
    @JavascriptInterface
    public void mkdir(String dirPath, long callbackId) throws IOException {
        File dir = new File(rootDir, dirPath);

        if (!dir.exists() && !dir.mkdirs()) {
            callback.callCallback("mkdir", callbackId, "Not created");
        }
        else {
            callback.callCallback("mkdir", callbackId, 0, 1);
        }
    }

    /**
     * Makes sure the directory exists and contains an empty .nomedia file. Android's media scanner
     * uses that file as a marker to skip the directory.
     */
    @JavascriptInterface
    public int ensureDirectorySync(String dirPath) throws IOException {
        File dir = new File(rootDir, dirPath);
        File noMediaFile;

        if (dir.isDirectory()) {
            noMediaFile = new File(dir, ".nomedia");
        }
        else {
            if (!dir.mkdirs()) {
                return 0;
            }
            noMediaFile = new File(dir, ".nomedia");
        }

        // createNewFile returns false when the file is already there, so repeated calls still
        // return 1.
        noMediaFile.createNewFile();
        return 1;
    }

    /**
     * Reads the whole file as text in the named charset and sends it back escaped.
     */
    @JavascriptInterface
    public void readFile(String path, String encoding, long callbackId) {
        try {
            Charset charset = charsetsByName.get(encoding);
            File file = new File(rootDir, path);

            String rawData = AppStorage.readText(file, charset);

            // Empty or whitespace-only text is reported as the "InvalidEncoding" error, not as an
            // empty success.
            if (rawData != null && rawData.trim().length() > 0) {
                // Escaping makes the text usable inside a JavaScript string literal, with quotes,
                // backslashes and line breaks escaped.
                String data = StringEscapeUtils.escapeEcmaScript(rawData);
                callback.callCallback("readFile", callbackId, 0, data);
            }
            else {
                callback.callCallback("readFile", callbackId, "InvalidEncoding");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.reportError(e);
            callback.callCallback("readFile", callbackId, e.getMessage());
        }
    }

    /**
     * Returns the file's text, or "" after reporting a failure.
     */
    @JavascriptInterface
    public String readFileSync(String path, String encoding) {
        String decodedData = "";
        try {
            Charset charset = charsetsByName.get(encoding);
            decodedData = AppStorage.readText(new File(rootDir, path), charset);

            try {
                // Text that parses as a JSON object is re-serialized in compact form, so "{ \"a\"
                // : 1 }" comes back as "{\"a\":1}". Any other text fails to parse and falls
                // through unchanged.
                return new JSONObject(decodedData).toString();
            }
            catch (JSONException e) {
                //empty on purpose
            }

            return decodedData;

        } catch (JSONException je) {
            return "";
        }
        catch (Exception e) {
            e.printStackTrace();

            callback.reportError (
                new Exception (
                    decodedData + "<->" + e.getMessage()
                )
            );
            return "";
        }
    }

    /**
     * Sends the visible entry names of a directory as a JSON array. A path that is not a directory
     * still succeeds, with an empty array.
     */
    @JavascriptInterface
    public void listFiles(String path, long callbackId) {
        File dir = new File(rootDir, path);
        JSONArray list = new JSONArray();

        if (dir.isDirectory()) {
            File[] files = dir.listFiles(visibleFilter);

            for (int i=0; i < files.length; i++) {
                list.put(files[i].getName());
            }
            callback.callCallback("listFiles", callbackId, 0, list);
        } else {
            callback.callCallback("listFiles", callbackId, 0, list);
        }
    }

    /**
     * Synchronous listing. A missing or unreadable directory gives "[]".
     */
    @JavascriptInterface
    public String listFilesSync(String path) {
        JSONArray list = new JSONArray();
        File[] files = new File(rootDir, path).listFiles(visibleFilter);

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                list.put(files[i].getName());
            }
        }
        return list.toString();
    }

    /**
     * Copies a local path or downloads a network URL into fileDir under rootDir, keeping the
     * source's file name. The callback returns that name. Only IOExceptions are caught here.
     */
    @JavascriptInterface
    public void importFile(String url, String fileDir, long callbackId) {
        try {
            File importable = new File(url);
            String fileName = FilenameUtils.getName(url);
            File fileDirectory = new File(rootDir, fileDir);

            if (!fileDirectory.exists()) {
                if (!fileDirectory.mkdirs()) {
                    callback.callCallback("importFile", callbackId, "local importFile ERR");
                    return;
                }
            }

            File saveLoc = new File(fileDirectory, fileName);

            // Any existing file of the same name is deleted and recreated empty before the copy or
            // download fills it.
            if (saveLoc.exists()) {
                saveLoc.delete();
            }

            saveLoc.createNewFile();

            // For network URLs the callback is sent later by ImportUrlTask once the download ends.
            // Local paths are copied and answered immediately.
            if (URLUtil.isNetworkUrl(url)) {
                new ImportUrlTask(fileName, callbackId, url, saveLoc).execute();
            }
            else {
                FileUtils.copyFile(importable, saveLoc);
                createThumbnails(saveLoc);
                callback.callCallback("importFile", callbackId, 0, fileName);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.callCallback("importFile", callbackId, e.getMessage());
        }
    }

    /**
     * Decodes base64 image data and stores it as a JPEG at filePath, creating parent directories.
     * The callback returns filePath.
     */
    @JavascriptInterface
    public void importData(String data, String filePath, long callbackId) {
        try {
            File targetFile = new File(rootDir, filePath);

            new File(targetFile.getParentFile().getPath()).mkdirs();

            if (targetFile.exists()) {
                targetFile.delete();
            }

            targetFile.createNewFile();

            // Base64.decode throws IllegalArgumentException on malformed input, and this method
            // catches only IOException.
            byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // Data that BitmapFactory cannot decode is rejected before anything is written to the
            // file.
            if (bitmap == null) {
                callback.callCallback("importData", callbackId, "Invalid image data");
                return;
            }

            OutputStream outputStream = new FileOutputStream(targetFile);

            // The image is always re-encoded as JPEG at quality 100, whatever the target's
            // extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            createThumbnails(targetFile);

            callback.callCallback("importData", callbackId, 0, filePath);
        } catch (IOException e) {
            e.printStackTrace();
            callback.callCallback("importData", callbackId, e.getMessage());
        }
    }

    /**
     * Downloads fileURL in the background to a target built from relativePath. The DownloadTask
     * callback echoes that path back.
     */
    @JavascriptInterface
    public void download(String fileURL, String relativePath, String authHeader, long callbackId) {
        File file;
        String strFile;

        if (relativePath != null && relativePath.length() > 0) {
            if (relativePath.startsWith("file:")) {
                try {
                    URI fileURI = new URI(relativePath);
                    strFile = fileURI.getPath();
                }
                catch (URISyntaxException e) {
                    e.printStackTrace();
                    callback.callCallback("download", callbackId, e.getMessage());
                    return;
                }
            }
            else {
                strFile = relativePath;
            }
        }
        else {
            strFile = ".temp" + UUID.randomUUID().toString();
        }

        if (strFile.startsWith("/")) {
            file = new File(strFile);
        }
        else {
            file = new File(rootDir, strFile);
        }

        File dir = new File(file.getParentFile().getPath());

        // The parent directory is created inside the task, and only after a 200 response.
        new DownloadTask(strFile, "download", fileURL, file, dir, authHeader, callbackId).execute();
    }

    /**
     * Takes a JSON array of rootDir-relative paths and deletes each one recursively. It stops at
     * the first path that fails and returns false, while the paths before it are already gone.
     * Malformed JSON is reported and returns false.
     */
    @JavascriptInterface
    public boolean removeSync2(String strArr) {
        try {
            JSONArray arrPath = new JSONArray(strArr);

            for (int i = 0; i < arrPath.length(); i++) {
                String filePath = arrPath.getString(i);

                if (!deleteRecursively(new File(rootDir, filePath))) {
                    return false;
                }
            }

            return true;
        }
        catch (Exception e) {
            callback.reportError(e);
            return false;
        }
    }

    /**
     * Recursively deletes one path under rootDir and returns whether the final delete succeeded.
     */
    @JavascriptInterface
    public boolean removeSync(String path) {
        File removable = new File(rootDir, path);

        return deleteRecursively(removable);
    }

    /**
     * Deletes the children before the directory itself, because File.delete only removes empty
     * directories. The first child that cannot be deleted stops the walk and returns false. A path
     * that does not exist returns false, since delete fails on it.
     */
    public boolean deleteRecursively(File
                                     dir) {
        if (dir.isDirectory()) {
            for(File f:  dir.listFiles()) {
                boolean success = deleteRecursively(f);

                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Deletes a file or a whole directory tree. A path that does not exist, or a file whose delete
     * result is ignored, still gets the success callback.
     */
    @JavascriptInterface
    public void remove(String path, long callbackId) {
        File removable = new File(rootDir, path);

        if (removable.exists()) {
            try {
                if (removable.isFile()) {
                    removable.delete();
                }
                else {
                    FileUtils.deleteDirectory(removable);
                }
                callback.callCallback("remove", callbackId);
            } catch (IOException e) {
                e.printStackTrace();
                callback.callCallback("remove", callbackId, "File Not deleting");
            }
        } else {
            callback.callCallback("remove", callbackId);
        }
    }

    /**
     * Deletes the thumbnails named prefix + base name + ".jpg" beside the file, without touching
     * the file itself. The prefixes come as a JSON array such as [".thumb_", ".thumb2_"].
     * Malformed JSON is only printed.
     */
    @JavascriptInterface
    public void removeThumbsSync(String path, String prefixesJson) {
        try{
            File file = new File(rootDir, path);

            File fileDir = new File(file.getParentFile().getPath());
            String fileAbsPath = file.getAbsolutePath();
            String fileName = FilenameUtils.getName(fileAbsPath);
            String fileBaseName = FilenameUtils.getBaseName(fileName);
            JSONArray prefixes = new JSONArray(prefixesJson);

            for (int i= 0; i < prefixes.length(); i++) {

                String thumbName = prefixes.getString(i) + fileBaseName + ".jpg";
                File thumbFile = new File(fileDir,thumbName);

                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // batch file removal and also removing specified file's thumbnail.
    @JavascriptInterface
    public void removeFileAndThumbsBatched(String jsonStr, long callbackId) {
        // Each entry has the form [path, [prefixes]]. For ["docs/a.png", [".thumb_", ".thumb2_"]]
        // the loop deletes docs/a.png, docs/.thumb_a.jpg and docs/.thumb2_a.jpg. An exception
        // part-way through leaves the earlier entries deleted and reports its message.
        try {
            JSONArray jsonList = new JSONArray(jsonStr);

            for (int i = 0; i < jsonList.length(); i++) {
                JSONArray dataList = jsonList.getJSONArray(i);
                String path = dataList.getString(0);
                JSONArray prefixes = dataList.getJSONArray(1);
                File file = new File(rootDir, path);
                String fileName = FilenameUtils.getName(path);
                String fileBaseName = FilenameUtils.getBaseName(fileName);
                String fileDirPath = file.getParent();

                // Missing files and missing thumbnails are skipped silently, so only JSON errors
                // produce a failure callback.
                if (file.exists()) {
                    file.delete();
                }

                for (int j = 0; j < prefixes.length(); j++) {
                    String prefix = prefixes.getString(j);
                    String thumbName = prefix + fileBaseName + ".jpg";
                    File thumbFile = new File(fileDirPath, thumbName);

                    if (thumbFile.exists()) {
                        thumbFile.delete();
                    }
                }
            }

            callback.callCallback("removeFileAndThumbsBatched", callbackId);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.callCallback("removeFileAndThumbsBatched", callbackId, e.getMessage());
        }
    }

    /**
     * The single-entry form of removeFileAndThumbsBatched, with the prefixes passed as a separate
     * JSON string.
     */
    @JavascriptInterface
    public void removeFileAndThumbs(String path, String prefixesJson, long callbackId) {
        try {
            JSONArray prefixes = new JSONArray(prefixesJson);

            File file = new File(rootDir, path);

            String fileName = FilenameUtils.getName(path);
            String fileBaseName = FilenameUtils.getBaseName(fileName);
            String fileDirPath = file.getParent();

            if (file.exists()) {
                file.delete();
            }

            for (int i= 0; i < prefixes.length(); i++) {
                String thumbName = prefixes.getString(i) + fileBaseName + ".jpg";
                File thumbFile = new File(fileDirPath,thumbName);

                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
            }

            callback.callCallback("removeFileAndThumbs", callbackId);
        }
        catch (JSONException e) {
            e.printStackTrace();
            callback.callCallback("removeFileAndThumbs", callbackId, e.getMessage());
        }
    }

    /**
     * Moves a file or directory inside rootDir, replacing an existing target file and regenerating
     * thumbnails for moved files.
     */
    @JavascriptInterface
    public void move(String pathFrom, String pathTo, long callbackId) {
        try {
            File fileFrom = new File(rootDir, pathFrom);
            File fileTo = new File(rootDir, pathTo);

            // The paths are compared without regard to case. When they match, the move is skipped
            // and only the thumbnails are refreshed before success is reported.
            if (fileFrom.getAbsolutePath().equalsIgnoreCase(fileTo.getAbsolutePath())) {
                createThumbnails(fileTo);
                callback.callCallback("move", callbackId);
                return;
            }

            if (fileFrom.exists()) {
                String toDirName = fileTo.getParent();
                File fileDest = new File(toDirName);

                // If these directories cannot be created, the method returns without sending any
                // callback.
                if (!fileDest.exists()) {
                    if (!fileTo.mkdirs()) {
                        return;
                    }
                }

                // The target is deleted first because FileUtils.moveFile and moveDirectory throw
                // when the destination already exists.
                if (fileTo.exists()) {
                    fileTo.delete();
                }

                if (!fileFrom.isDirectory()) {
                    FileUtils.moveFile(fileFrom, fileTo);
                    createThumbnails(fileTo);
                }
                else {
                    FileUtils.moveDirectory(fileFrom, fileTo);
                }
                callback.callCallback("move", callbackId);
            } else {
                // A source that does not exist is still answered with success.
                callback.callCallback("move", callbackId);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.callCallback("move", callbackId, e.getMessage());
        }
    }

    /**
     * Synchronous file move. It returns true for matching paths or a completed move, and false for
     * a missing source, a parent that cannot be created, or an IOException. No thumbnails are made
     * here.
     */
    @JavascriptInterface
    public boolean moveSync(String pathFrom, String pathTo) {
        File fileFrom = new File(rootDir, pathFrom);
        File fileTo = new File(rootDir, pathTo);

        if (fileFrom.getAbsoluteFile().toString().equalsIgnoreCase(fileTo.getAbsolutePath().toString())) {
            return true;
        }

        if (fileFrom.exists()) {
            File fileDest = new File(fileTo.getParentFile().getPath());

            if (!fileDest.exists()) {
                if (!fileDest.mkdirs()) {
                    return false;
                }
            }

            if (fileTo.exists()) {
                fileTo.delete();
            }
            try {
                FileUtils.moveFile(fileFrom, fileTo);
                return true;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Copies inside rootDir, or writes a file to a content: URI through the ContentResolver. An
     * existing target file is replaced, but an existing target directory is refused. Thumbnails
     * are made only for single-file copies.
     */
    @JavascriptInterface
    public void copy(String pathFrom, String pathTo, long callbackId) {

        try {
            File fileFrom = new File(rootDir, pathFrom);

            // The content: route applies only when the source is a regular file. A directory
            // source with a content: target falls through to the normal path handling.
            if (pathTo.startsWith("content:") && fileFrom.isFile()) {
                Uri uri = Uri.parse(pathTo);
                OutputStream os =  context.getContentResolver().openOutputStream(uri);
                FileUtils.copyFile(fileFrom, os);
                os.close();
                callback.callCallback("copy", callbackId);
                return;
            }

            final File fileTo = new File(rootDir, pathTo);

            File fileDest = new File(fileTo.getParentFile().getPath());

            if (!fileDest.exists()) {
                if (!fileDest.mkdirs()) {
                    callback.callCallback("copy", callbackId, "Directory is not created");
                    return;
                }
            }

            // Both flags are read before anything is deleted, so a directory target returns
            // "Cannot overwrite directory" and stays untouched.
            boolean targetExists = fileTo.exists();
            boolean targetIsDirectory =  fileTo.isDirectory();
            if (targetExists) {
                if (targetIsDirectory) {
                    callback.callCallback("copy", callbackId, "Cannot overwrite directory");
                    return;
                }
                else if (!fileTo.delete()) {
                    callback.callCallback("copy", callbackId, "Cannot remove file");
                    return;
                }
            }

            try {
                if (fileFrom.isDirectory()) {
                    FileUtils.copyDirectory(fileFrom, fileTo);
                }
                else {
                    FileUtils.copyFile(fileFrom, fileTo);
                    createThumbnails(fileTo);
                }

                callback.callCallback("copy", callbackId);
            } catch (IOException e) {
                e.printStackTrace();
                callback.callCallback("copy", callbackId, e.getLocalizedMessage());
            }
        }
        catch (Exception e) {
            callback.callCallback("copy", callbackId, e.getMessage());
        }
    }

    /**
     * Returns 1 if the rootDir-relative path exists as a file or a directory, and 0 otherwise.
     */
    @JavascriptInterface
    public int existsSync(String path) {
        File file = new File(rootDir, path);

        if (file.exists()) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @JavascriptInterface
    public void exists(String path, long callbackId) {
        File file = new File(rootDir, path);

        if (file.exists()) {
            callback.callCallback("exists", callbackId, 0, 1);
        } else {
            callback.callCallback("exists", callbackId, 0, 0);
        }
    }

    @JavascriptInterface
    public void checkStoragePermission1(String value) {
    }

    /**
     * Asks the listener to obtain storage access. The listener's StatusCallback answers the page
     * with that callbackId and the resulting boolean.
     */
    @JavascriptInterface
    public void checkStoragePermission(long callbackId) {

        callback.requestStoragePermission(callbackId, new StatusCallback() {
            @Override
            public void onStatusChanged(boolean isAccessible, long callbackId) {
                callback.callCallback("checkStoragePermission", callbackId, 0, isAccessible);
            }
        });
    }

    @JavascriptInterface
    public void closeSync(String path) {

    }

    /**
     * Makes sure the file and its parent directories exist, then returns the file's absolute path.
     * writeSync appends only to files that already exist, so this method serves as the step that
     * creates the file first.
     */
    @JavascriptInterface
    public void openForAppend(String path, long callbackId) {
        try {
            File file = new File(rootDir, path);
            File fileDir = new File(file.getParent());

            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    return;
                }
            }

            // The file was just checked as missing, so a false result here means it appeared in
            // between. The error text is "file exists".
            if (!file.exists()) {
                boolean fileCreation = file.createNewFile();

                if (!fileCreation) {
                    callback.callCallback("openForAppend", callbackId, "file exists");
                    return;
                }
            }

            callback.callCallback("openForAppend", callbackId, 0, file.getAbsolutePath());
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.callCallback("openForAppend", callbackId, e.getMessage());
        }
    }

    /**
     * Reads the text behind a URL through AppStorage, escapes it for JavaScript and sends it back.
     * An unknown encoding name falls back to UTF-8, and a null result is reported as a failure.
     */
    @JavascriptInterface
    public void readURL(String url, String encoding, long callbackId) {
        try {
            Charset charset = charsetsByName.get(encoding);

            if (charset == null) {
                charset = Charset.forName("utf-8");
            }

            String data = AppStorage.readUrlText(url, charset);

            if (data != null) {
                data = StringEscapeUtils.escapeEcmaScript(data);

                callback.callCallback("readURL", callbackId, 0, data);
            }
            else {
                callback.callCallback("readURL", callbackId, "Fail to read data..");
            }
        }
        catch (Exception e ) {
            e.printStackTrace();
            callback.reportError(e);
            callback.callCallback("readURL", callbackId, e.getMessage());
        }
    }

    /**
     * Returns the bytes at the URL as single-line base64, since NO_WRAP leaves out line breaks.
     * Errors are reported and then rethrown to the page.
     */
    @JavascriptInterface
    public String readURLBase64(String url) throws  Exception {
        String data;
        try {
            URL fileURL = new URL(url);
            data = Base64.encodeToString(IOUtils.toByteArray(fileURL), Base64.NO_WRAP);
        }
        catch (Exception e ) {
            e.printStackTrace();
            callback.reportError(e);
            throw e;
        }

        return data;
    }

    /**
     * Writes text to a content: URI or to an absolute path or file: URI. The content: route always
     * uses UTF-8 and ignores the encoding argument.
     */
    @JavascriptInterface
    public void writeURL(String url, String content, String encoding, long callbackId) {
        try {
            if (url.startsWith("content:")) {
                Uri uri = Uri.parse(url);
                OutputStream os =  context.getContentResolver().openOutputStream(uri);
                IOUtils.write(content, os, Charsets.UTF_8);
                os.close();
            }
            else {
                String filePath = url;

                // The file: prefix is parsed as a URI so that percent-escapes in the path are
                // decoded.
                if (url.startsWith("file:")) {
                    URI fileURI = new URI(url);
                    filePath = fileURI.getPath();
                }

                Charset charset = charsetsByName.get(encoding);

                if (charset == null) {
                    charset = Charset.forName("utf-8");
                }

                File file = new File(filePath);
                // writeStringToFile creates missing parent directories and replaces the file's
                // contents. An unknown encoding name falls back to UTF-8.
                FileUtils.writeStringToFile(file, content, charset);
                createThumbnails(file);
            }

            callback.callCallback("writeURL", callbackId);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.reportError(e);
            callback.callCallback("writeURL", callbackId, e.getMessage());
        }
    }

    /**
     * Writes base64-decoded bytes to a content: URI or to an absolute path or file: URI, creating
     * parent directories for the file case.
     */
    @JavascriptInterface
    public void writeURLBase64(String url, String data, long callbackId) {
        try {
            if (url.startsWith("content:")) {
                Uri uri = Uri.parse(url);
                OutputStream os =  context.getContentResolver().openOutputStream(uri);
                IOUtils.write(Base64.decode(data, 0), os);
                os.close();
            }

            else {

                byte[] bytes;
                String filePath = url;

                if (url.startsWith("file:")) {
                    URI fileURI = new URI(url);
                    filePath = fileURI.getPath();
                }

                File file = new File(filePath);
                String path = file.getParent();
                File dir = new File(path);
                boolean exists = dir.exists();

                if (exists || dir.mkdirs()) {
                    file.createNewFile();
                    if (file.exists()) {

                        // The output stream is opened without append mode, so earlier contents are
                        // replaced.
                        bytes = Base64.decode(data.getBytes(), 0);
                        FileOutputStream os = new FileOutputStream(file, false);
                        DataOutputStream dos = new DataOutputStream(os);
                        dos.write(bytes);

                        dos.close();

                        createThumbnails(file);

                    }
                }
            }
            callback.callCallback("writeURLBase64", callbackId);
        }
        catch (Exception e ) {
            e.printStackTrace();
            callback.callCallback("writeURLBase64", callbackId, e.getMessage());
        }
    }

    /**
     * Writes text to a rootDir-relative file in the named charset, replacing its contents. If the
     * parent directory cannot be created, the method returns without any callback.
     */
    @JavascriptInterface
    public void writeFile(String path, String content, String encoding, long callbackId) {
        try {
            File file = new File(rootDir, path);
            String parentPath = file.getParent();
            File dir = new File(parentPath);
            boolean exists = dir.exists();
            if (!exists) {
                if (!dir.mkdirs()) {
                    return;
                }
            }
            file.createNewFile();
            if (file.exists()) {
                Charset charset = charsetsByName.get(encoding);
                // Encoding and then decoding turns characters the charset cannot represent into
                // its replacement character. With "ascii", "é" is written as "?".
                byte[] encodedBytes = content.getBytes(charset);
                String encodableContent = new String(encodedBytes, charset);

                FileOutputStream os = new FileOutputStream(file, false);
                OutputStreamWriter osw = new OutputStreamWriter(os, charset);

                osw.write(encodableContent);

                osw.close();
                callback.callCallback("writeFile", callbackId);


            }
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.callCallback("writeFile", callbackId, e.getMessage());
        }
    }

    /**
     * The callback-free form of writeFile. Its failures are only printed.
     */
    @JavascriptInterface
    public void writeFileSync(String path, String content, String encoding) {
        try {
            File file = new File(rootDir, path);
            String parentPath = file.getParent();
            File dir = new File(parentPath);
            boolean exists = dir.exists();
            if (!exists) {
                if (!dir.mkdirs()) {
                    return;
                }
            }
            file.createNewFile();
            if (file.exists()) {
                Charset charset = charsetsByName.get(encoding);
                byte[] encodedBytes = content.getBytes(charset);
                String encodableContent = new String(encodedBytes, charset);

                FileOutputStream os = new FileOutputStream(file, false);
                OutputStreamWriter osw = new OutputStreamWriter(os, charset);

                osw.write(encodableContent);

                osw.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends text to an existing absolute path or file: URI using the platform default charset. A
     * file that does not exist is left alone, so openForAppend has to create it first.
     */
    @JavascriptInterface
    public void writeSync(String url, String content) {
        try {
            String fileName = url;
            if (url.startsWith("file:")) {
                URI fileURI = new URI(url);
                fileName = fileURI.getPath();
            }

            File file = new File(fileName);

            if (file.exists()) {
                FileOutputStream os = new FileOutputStream(file, true);
                OutputStreamWriter osw = new OutputStreamWriter(os);

                osw.write(content);

                osw.close();
            }
        }
        catch (Exception e) {
            callback.reportError(e);
        }
    }

    /**
     * Writes base64-decoded bytes to a rootDir-relative file, creating its parent directories and
     * then its thumbnails. The try-with-resources block closes both streams before the thumbnails
     * are made.
     */
    @JavascriptInterface
    public void writeFileBase64(String path, String data, long callbackId) {
        try {
            File file = new File(rootDir, path);
            String parentPath = file.getParent();
            if (parentPath == null) {
                callback.callCallback("writeFileBase64", callbackId, "Cannot create directory");
                return;
            }

            File dir = new File(parentPath);
            if (!dir.exists() && !dir.mkdirs()) {
                callback.callCallback("writeFileBase64", callbackId, "Cannot create directory");
                return;
            }

            try (FileOutputStream fos = new FileOutputStream(file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                byte[] bytes = Base64.decode(data, 0);
                bos.write(bytes);
            }

            createThumbnails(file);
            callback.callCallback("writeFileBase64", callbackId);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.callCallback("writeFileBase64", callbackId, "Cannot create directory " + e.getMessage());
        }
    }

    /**
     * Deletes a single file or empty directory given as an absolute path or file: URI. A missing
     * path makes delete return false and is reported as "File not deleted..".
     */
    @JavascriptInterface
    public void removeURL(String url, long callbackId) {
        try {
            String fileName = url;
            if (url.startsWith("file:")) {
                URI fileURI = new URI(url);
                fileName = fileURI.getPath();
            }
            File file = new File(fileName);

            if (file.delete()) {
                callback.callCallback("removeURL", callbackId);
            }
            else {
                callback.callCallback("removeURL", callbackId, "File not deleted..");
            }
        }
        catch (Exception e) {
            callback.reportError(e);
            callback.callCallback("removeURL", callbackId, e.getMessage());
        }
    }

    /**
     * Opening a PrintWriter on the file truncates it to zero length, or creates it if it is
     * missing. Failures are only printed.
     */
    @JavascriptInterface
    public void truncateSync(String url) {
        try {
            String fileName = url;
            if (url.startsWith("file:")) {
                URI fileURI = new URI(url);
                fileName = fileURI.getPath();
            }

            PrintWriter writer = new PrintWriter(new File(fileName));
            writer.print("");
            writer.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks exactly three levels below sdcardPath/files (users, then apps, then entries) and
     * rebuilds the thumbnails of each visible entry there. A failure on one entry is swallowed so
     * the walk carries on.
     */
    @JavascriptInterface
    public void ensureLatestThumbnails(String sdcardPath) {
        File sdcard = new File(rootDir, sdcardPath);

        if (!sdcard.exists()) {
            return;
        }

        File filesDir = new File(sdcard, "files");

        if (!filesDir.exists()) {
            return;
        }

        File[] users = filesDir.listFiles(visibleFilter);
        for (File user : users) {
            File[] apps = user.listFiles(visibleFilter);
            for (File app: apps == null ? new File[0] : apps) {
                File[] files = app.listFiles(visibleFilter);
                for (File file: files == null ? new File[0] : files) {
                        try {
                            createThumbnails(file);
                        }
                        catch (Exception ex) {

                        }
                }
            }
        }
    }

    /**
     * Starts the same cache check as the ttl form with a ttl of 0. The returned path is discarded.
     */
    @JavascriptInterface
    public void cachedURL(String url, JSONObject unused) {
        cachedURL(url, 0.0);
    }

    /**
     * Returns the path of a cached copy of the URL in the app cache directory, or "" when no copy
     * exists yet. A missing copy triggers a background download, so a later call returns the path
     * once the file is there.
     */
    @JavascriptInterface
    public String cachedURL(String url, double ttl) {
        String cacheFile = "";

        try {

            URL oURL = new URL(url);
            String sExt = oURL.getPath();
            sExt = FilenameUtils.getExtension(sExt);

            String hashURL = "";
            try {
                // The cache file is named from a hash of the URL plus its extension. If hashing
                // throws, the name stays "".
                hashURL = AppStorage.hashName(url + sExt);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            File dir = context.getCacheDir();
            String fileName = dir.getAbsolutePath() + "/" + hashURL;

            if (!sExt.equalsIgnoreCase("")) {
                fileName += "." + sExt;
            }

            File cacheFileToCheck = new File(fileName);
            // fetch when there is no cached file, or when a ttl is given and the cached file is too old
            boolean shouldFetch = true;


            // An existing file is returned unless a nonzero ttl and its age comparison call for a
            // new fetch. With ttl 0, any existing file is used as is.
            if (cacheFileToCheck.exists()) {

                cacheFile = fileName;

                if (ttl != 0) {
                    Date date = new Date(cacheFileToCheck.lastModified());
                    Calendar calendar = Calendar.getInstance();
                    Date now = calendar.getTime();

                    if (!(date.getTime() - now.getTime() < ttl * -1 / 1000)) {
                        shouldFetch = false;
                    }
                }
                else {
                    shouldFetch = false;
                }
            }

            if (!shouldFetch) {
                return cacheFile;
            }

            JSONObject previousCache = null;

            String cachedData = responseCache.get(url);

            if (cachedData != null) {
                previousCache = new JSONObject(cachedData);
            } else {
                previousCache = new JSONObject();
            }


            // A recorded response whose status is "0" stops a new fetch, and the current cacheFile
            // is returned.
            if (cachedData != null && (previousCache.optString("status") == null || "0".equals(previousCache.optString("status")))) {
                return cacheFile;
            }

            // When the download saves, its JSON is stored in responseCache under this URL. The
            // previous entry is passed to the task.
            ImageDownloader.BitmapDownloadTask task = cacheFetcher.new BitmapDownloadTask(oURL, fileName, previousCache, new ImageDownloader.ImageSaveCallback() {
                @Override
                public void imageSaved(JSONObject data) {
                    responseCache.put(url, data.toString());
                }
            });
            task.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is the path found before the fetch started, so it is "" if no cached file existed.
        return cacheFile;
    }

    /**
     * Returns a file: URI under the external cache directory.
     */
    @JavascriptInterface
    public String tempURL(String path) {
        File file = new File(context.getExternalCacheDir(), path);
        return file.toURI().toString();
    }

    /**
     * Returns a plain absolute path under rootDir, not a URI.
     */
    @JavascriptInterface
    public String fileURL(String path) {
        File sdCard = rootDir;
        File file = new File(sdCard, path);
        String absolutePath = file.getAbsolutePath();
        return absolutePath;

    }

    // return file's thumbnail url.
    @JavascriptInterface
    public String thumbURL(String path, int maxSize, String prefix) {
        // Returns the absolute path of a thumbnail named prefix + base name + ".jpg", regenerating
        // it at maxSize when needed. It returns "" for unsupported or missing files, a zero
        // modification time, or a failed write.
        File file = new File(rootDir, path);
        String fileAbsPath = file.getAbsolutePath();

        if (!AppStorage.isSupportedFile(file)) {
            return "";
        }

        String fileName = FilenameUtils.getName(fileAbsPath);
        String fileBaseName = FilenameUtils.getBaseName(fileName);
        String thumbName = prefix + fileBaseName + ".jpg";
        String thumbPath = file.getParentFile().getPath() + "/" + thumbName;
        File thumbFile = new File(thumbPath);

        if (!file.exists()) {
            return "";
        }

        // lastModified returns 0 when the time cannot be read, and such files get no thumbnail.
        if (file.lastModified() <= 0) {
            return "";
        }

        // use existing file if thumbnail.modified > file.modified
        boolean shouldUseExisting = false;
        // An existing thumbnail is reused only if it is strictly newer than the file. Equal times
        // lead to a rewrite.
        if (thumbFile.exists()) {
            long fileMTime = file.lastModified();
            long thumbMTime = thumbFile.lastModified();

            if (thumbMTime > fileMTime) {
                shouldUseExisting = true;
            }
        }

        if (!shouldUseExisting) {
            if (!writeThumbnail(file, thumbFile, maxSize)) {
                return "";
            }
        }

        return thumbFile.getAbsolutePath();
    }

    /**
     * Uploads a rootDir-relative file with a POST. When the network is unavailable, the method
     * answers at once with a localized message and starts no task.
     */
    @JavascriptInterface
    public void upload(String fileToUpload, String url, String authHeader, long syncId) {

        if (!AppStorage.isNetworkAvailable(context)) {
            callback.callCallback(
                "upload", syncId, context.getString(R.string.message_internet)
            );
        }
        else {
            new UploadTask("upload", fileToUpload, url, authHeader, syncId).execute();
        }
    }

    /**
     * Sends the raw file bytes as the POST body with the given Authorization header. The result is
     * the HTTP status, or -1 on any failure.
     */
    public class UploadTask extends AsyncTask<String, Void, Integer> {


        public String path;
        public String url;
        public String authHeader;
        public long callbackId;
        public String action;
        /**
         * The field initializer reads rootDir when the task is created.
         */
        public File baseDir = rootDir;
        public String contentType;

        public UploadTask(String action, String path, String url, String authHeader, long callbackId) {
            this.path = path;
            this.url = url;
            this.authHeader = authHeader;
            this.callbackId = callbackId;
            this.action = action;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The content type is worked out from the path on the UI thread, before doInBackground
            // runs.
            contentType = AppStorage.getMimeType(path);
        }

        @Override
        public Integer doInBackground(String... params) {
            File fileToUpload = new File(baseDir, path);

            HttpURLConnection conn = null;

            // The value -1 marks a local or connection failure, which onPostExecute reports as
            // "Upload failed".
            int serverResponseCode = -1;
            InputStream is = null;
            OutputStream os = null;

            try {
                URL uploadUrl = new URL(url);
                conn = (HttpURLConnection) uploadUrl.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Authorization", authHeader);
                conn.setRequestProperty("Content-Type", contentType);

                // Failures while streaming the body are reported and return -1. The finally block
                // closes both streams either way.
                try {
                    os = new BufferedOutputStream(conn.getOutputStream());
                    is = new FileInputStream(fileToUpload);
                    IOUtils.copy(is, os);
                } catch (NullPointerException ex) {
                    callback.reportError(ex);
                    return -1;
                } catch (IOException ioex) {
                    callback.reportError(ioex);
                    return -1;
                } finally {
                    if (is != null)
                        is.close();

                    if (os != null)
                        os.close();
                }

                // getResponseCode waits for the server's reply after the body has been sent.
                conn.connect();
                serverResponseCode = conn.getResponseCode();
            } catch (ConnectException ce) {
                serverResponseCode = -1;
            } catch (IOException ioex) {
                serverResponseCode = -1;
            } catch (Exception ex) {
                callback.reportError(ex);
                serverResponseCode = -1;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return serverResponseCode;
        }

        @Override
        public void onPostExecute(Integer serverResponseCode) {
            super.onPostExecute(serverResponseCode);

            // Only 2xx codes count as success. The callback then carries "" as the error and the
            // status as the value.
            if (serverResponseCode >= 200 && serverResponseCode < 300) {
                callback.callCallback(this.action, callbackId, "", serverResponseCode);
            } else {
                callback.callCallback(this.action, callbackId, "Upload failed");
            }
        }
    }

    /**
     * Fetches a URL in the background and saves the body to targetFile only on HTTP 200. The
     * result code drives a single callback.
     */
    public class DownloadTask extends AsyncTask<URL, Void, Integer> {

        public String url;
        public File targetFile;
        public String authHeader;
        public long callbackId;
        public File targetDir;
        public String relativePath;
        public String action;


        public DownloadTask(String relativePath, String action, String fileURL, File targetFile, File targetDir, String authHeader, long callbackId) {

            this.url = fileURL;
            this.targetFile = targetFile;
            this.authHeader = authHeader;
            this.callbackId = callbackId;
            this.targetDir = targetDir;
            this.action = action;
            this.relativePath = relativePath;
        }

        @Override
        public Integer doInBackground(URL... params) {
            int serverResponseCode = -1;
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();

                // The Authorization header is sent only when it is non-empty.
                if (authHeader != null && !authHeader.equals("")) {
                    urlConnection.setRequestProperty("Authorization", authHeader);
                }

                urlConnection.connect();
                inputStream = urlConnection.getInputStream();

                // Parent directories and the file are created only for a 200 response. Any other
                // status writes nothing.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (!this.targetDir.exists()) {
                        this.targetDir.mkdirs();
                    }

                    if(this.targetFile.exists() || this.targetFile.createNewFile()) {
                        FileUtils.copyInputStreamToFile(inputStream, this.targetFile);
                    }
                }

                serverResponseCode = urlConnection.getResponseCode();

            }
            catch (FileNotFoundException fne) {
                // HttpURLConnection.getInputStream throws FileNotFoundException for 404 and 410
                // responses, and both are returned as 404. Other I/O failures become 500.
                serverResponseCode = 404;
            }
            catch (IOException ioe) {
                serverResponseCode = 500;
            }
            catch (Exception ex) {
                serverResponseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return serverResponseCode;
        }

        @Override
        public void onPostExecute(Integer responseCode) {
            // On 200 the thumbnails are built and the callback gets "" as the error, plus the code
            // and the relative path. Any other code sends the error text with an empty path.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                createThumbnails(this.targetFile);
                callback.callCallback(this.action, callbackId, "", responseCode, this.relativePath);
            }
            else {
                callback.callCallback(this.action, callbackId, "Error : Download failed", responseCode, "");
            }
        }
    }

    /**
     * Streams a network URL into the file that importFile has already prepared, then answers with
     * the "importFile" name.
     */
    public class ImportUrlTask extends AsyncTask<String, Void, Boolean> {
        public String fileName;
        public long callbackId;
        public String url;
        public File targetFile;

        public ImportUrlTask(String fileName, long callbackId, String url, File targetFile) {
            this.fileName = fileName;
            this.callbackId = callbackId;
            this.url = url;
            this.targetFile = targetFile;
        }

        @Override
        public Boolean doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL urlObj = new URL(url);

                connection = (HttpURLConnection) urlObj.openConnection();
                connection.connect();

                // A non-200 status returns false before the target is opened, so the empty file
                // that importFile created stays as it is.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                input = connection.getInputStream();
                output = new FileOutputStream(targetFile);

                // The body is copied in 4096-byte chunks, and cancellation is checked between
                // chunks.
                byte data[] = new byte[4096];
                int count;

                while ((count = input.read(data)) != -1) {
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
                    // null returned here never reaches the unboxing check below.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }

                    output.write(data, 0, count);
                }
            }
            catch (Exception e) {
                callback.reportError(e);
                return false;
            }
            finally {
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (input != null) {
                        input.close();
                    }
                }
                catch (IOException e) {
                    callback.reportError(e);
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return true;
        }

        /**
         * On success the thumbnails are built and the imported file name is returned. Otherwise
         * the generic import error is sent.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                createThumbnails(targetFile);
                callback.callCallback("importFile", callbackId, 0, fileName);
            }
            else {
                callback.callCallback("importFile", callbackId, "local importFile ERR");
            }
        }
    }

    /**
     * The context has to be an Activity that also implements SyncListener. Either cast throws
     * ClassCastException otherwise.
     */
    public LocalFileSystemBridge(Context appContext) {
        context = appContext;

        Activity activity = (Activity) appContext;
        callback = (SyncListener) appContext;
        cacheFetcher = new ImageDownloader(appContext);

        rootDir = AppStorage.getDataDir(appContext);
        // These keys are the only encoding names the page can use. Any other name looks up as
        // null.
        charsetsByName.put("utf8", Charset.forName("utf-8"));
        charsetsByName.put("utf16", Charset.forName("utf-16"));
        charsetsByName.put("ascii", Charset.forName("US-ASCII"));
        charsetsByName.put("iso-latin-1", Charset.forName("ISO-8859-1"));
        charsetsByName.put("iso-latin-2", Charset.forName("ISO-8859-2"));
        charsetsByName.put("windows-cp1250", Charset.forName("windows-1250"));
        charsetsByName.put("windows-cp1251", Charset.forName("windows-1251"));
        charsetsByName.put("windows-cp1252", Charset.forName("windows-1252"));
        charsetsByName.put("windows-cp1253", Charset.forName("windows-1253"));
        charsetsByName.put("windows-cp1254", Charset.forName("windows-1254"));
        charsetsByName.put("mac-roman", Charset.forName("x-MacRoman"));
        charsetsByName.put("japanese-euc", Charset.forName("EUC-JP"));
        charsetsByName.put("japanese-shift", Charset.forName("Shift_JIS"));
        charsetsByName.put("japanese-iso", Charset.forName("ISO-2022-JP"));
        // On Android, isHidden is true for names that start with ".", so thumbnails, .nomedia and
        // ".temp" downloads are left out.
        visibleFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isHidden();
            }
        };
    }
}
