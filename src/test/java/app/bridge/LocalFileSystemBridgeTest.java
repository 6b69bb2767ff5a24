/*
 * Drives the JavaScript interface that the home activity registers as "NativeLocalFileSystem",
 * against the app's files directory, which relative paths resolve against. Methods ending in Sync
 * return their result directly. The others take a callback id and may answer later from another
 * thread, so answer polls the main looper and the last evaluated script for about six seconds.
 * Network tests start a local HttpServer on demand. It serves bytes from bodies by request path
 * and logs each request into heard, and tearDown stops it.
 */
package app.bridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.home.ActivityHome;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a fresh activity and interface from setUp; the HTTP server exists only in tests
 * that call url.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileSystemBridgeTest {
    ActivityHome home;
    LocalFileSystemBridge fs;
    File root;
    HttpServer server;
    /**
     * Response body for each request path; a path with no entry is answered 404 with no body.
     */
    final HashMap<String, byte[]> bodies = new HashMap<>();
    /**
     * The server's handler thread adds while the test thread reads, so a copy-on-write list avoids
     * concurrent modification.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        fs = (LocalFileSystemBridge) shadowOf(home.webView).getJavascriptInterface("NativeLocalFileSystem");
        // Files written by the tests land here, and the relative paths given to fs resolve against
        // it.
        root = home.getFilesDir();
    }

    @After
    public void tearDown() {
        // server is null unless the test called url.
        if (server != null) server.stop(0);
    }

    /** What the app answered the page's callback id. */
    String answer(long id) throws Exception {
        String start = "javascript:NativeBridge.callCallback(" + id + ",";
        // Polls up to 300 times with 20 ms sleeps, about six seconds, because background jobs
        // answer only after they finish.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String s = shadowOf(home.webView).getLastEvaluatedJavascript();
            // Keeps the argument array's brackets and drops only the closing parenthesis, so an
            // answer reads like "[0,\"plain\"]".
            if (s != null && s.startsWith(start)) return s.substring(start.length(), s.length() - 1);
            Thread.sleep(20);
        }
        // Gives null when no answer came in time, so the assertion that follows fails.
        return null;
    }

    File f(String path) {
        return new File(root, path);
    }

    File put(String path, String text) throws Exception {
        FileUtils.writeStringToFile(f(path), text, UTF_8);
        return f(path);
    }

    static String png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a real PNG of the given size as base64 without line breaks, the form a page
        // sends.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    static String size(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        // Gives "WIDTHxHEIGHT", or null when the file cannot be decoded as an image.
        return b == null ? null : b.getWidth() + "x" + b.getHeight();
    }

    String url(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the OS pick a free port, read back through getAddress when the URL is
            // built.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // Logs "METHOD URI Authorization Content-Type body"; a missing header prints
                // "null", as in "GET /a.txt Bearer t null ".
                heard.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization")
                        + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + IOUtils.toString(ex.getRequestBody(), UTF_8));
                byte[] out = bodies.get(ex.getRequestURI().getPath());
                // a path under /chunked/ is answered with no Content-Length
                ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1
                        : ex.getRequestURI().getPath().startsWith("/chunked/") ? 0 : out.length);
                if (out != null) ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void readsInEveryEncodingListsVisibleFilesAndStats() throws Exception {
        // Each row holds the bridge's encoding name, the Java charset used to write the file and
        // text that charset can hold.
        String[][] cases = {{"utf8", "UTF-8", "ü日"}, {"utf16", "UTF-16", "ü日"}, {"ascii", "US-ASCII", "plain"},
                {"iso-latin-1", "ISO-8859-1", "üß"}, {"iso-latin-2", "ISO-8859-2", "Łź"},
                {"windows-cp1250", "windows-1250", "Łź"}, {"windows-cp1251", "windows-1251", "Пр"},
                {"windows-cp1252", "windows-1252", "ß€"}, {"windows-cp1253", "windows-1253", "Γά"},
                {"windows-cp1254", "windows-1254", "İğ"}, {"mac-roman", "x-MacRoman", "üß"},
                {"japanese-euc", "EUC-JP", "日本"}, {"japanese-shift", "Shift_JIS", "日本"}, {"japanese-iso", "ISO-2022-JP", "日本"}};
        for (String[] c : cases) {
            FileUtils.writeStringToFile(f("d/" + c[0]), c[2], Charset.forName(c[1]));
            assertEquals(c[0], c[2], fs.readFileSync("d/" + c[0], c[0]));
        }
        put("d/.hidden", "");
        put("d/j.json", "{\"a\": 1}");
        // JSON files come back compacted, as "{\"a\": 1}" reads as "{\"a\":1}".
        assertEquals("{\"a\":1}", fs.readFileSync("d/j.json", "utf8"));
        // A missing file reads as "" in the sync form, but the async form answers InvalidEncoding.
        assertEquals("", fs.readFileSync("d/none", "utf8"));
        fs.readFile("d/ascii", "ascii", 1);
        assertEquals("[0,\"plain\"]", answer(1));
        put("d/empty", " ");
        fs.readFile("d/empty", "utf8", 2);
        // A file holding only whitespace is also answered InvalidEncoding.
        assertEquals("[\"InvalidEncoding\"]", answer(2));
        fs.readFile("d/none", "utf8", 3);
        assertEquals("[\"InvalidEncoding\"]", answer(3));

        // 14 encoded files plus .hidden and j.json make 16, so the sync listing includes hidden
        // files.
        assertEquals(16, fs.listFilesSync("d").split(",").length);
        assertEquals("[]", fs.listFilesSync("none"));
        // utf8 and j.json exist, .hidden is left out and x is absent, giving 2.
        assertEquals(2, fs.countFiles("d", "{\"utf8\":1,\".hidden\":1,\"j.json\":1,\"x\":1}"));
        put("e/a", "");
        put("e/.b", "");
        fs.listFiles("e", 4);
        // The async listing leaves out the hidden ".b".
        assertEquals("[0,[\"a\"]]", answer(4));
        fs.listFiles("none", 5);
        assertEquals("[0,[]]", answer(5));

        assertEquals(1, fs.existsSync("e/a"));
        assertEquals(0, fs.existsSync("e/z"));
        fs.exists("e/a", 6);
        assertEquals("[0,1]", answer(6));
        fs.exists("e/z", 7);
        assertEquals("[0,0]", answer(7));
        assertEquals("{\"size\":5,\"exists\":1,\"isFile\":1,\"isDirectory\":0}", fs.statsSync("d/ascii"));
        // A directory reports size 0 with isDirectory 1; its metadata below also has modifiedDate
        // 0.
        assertEquals("{\"size\":0,\"exists\":1,\"isFile\":0,\"isDirectory\":1}", fs.statsSync("d"));
        assertEquals("{\"size\":5,\"name\":\"ascii\",\"modifiedDate\":" + f("d/ascii").lastModified() + "}",
                fs.statsMetadataSync("d/ascii"));
        assertEquals("{\"size\":0,\"name\":\"d\",\"modifiedDate\":0}", fs.statsMetadataSync("d"));
        // The document directory comes back as a file URI, fileURL as a plain absolute path and
        // tempURL under the external cache.
        assertEquals(root.toURI().toString(), fs.getDocumentDirectory());
        assertEquals(f("d/ascii").getAbsolutePath(), fs.fileURL("d/ascii"));
        assertEquals(new File(home.getExternalCacheDir(), "t").toURI().toString(), fs.tempURL("t"));
    }

    @Test
    public void writesFilesUrlsAndDirectories() throws Exception {
        // Missing parent folders are created, and success is answered with an empty array.
        fs.writeFile("w/a.txt", "Grüße", "iso-latin-1", 1);
        assertEquals("[]", answer(1));
        assertEquals("Grüße", FileUtils.readFileToString(f("w/a.txt"), "ISO-8859-1"));
        fs.writeFileSync("w/b.txt", "Привет", "windows-cp1251");
        assertEquals("Привет", fs.readFileSync("w/b.txt", "windows-cp1251"));
        // Flag 0 is Base64.DEFAULT, so the encoded string may end with a line break, which the
        // bridge must accept.
        fs.writeFileBase64("w/c.bin", Base64.encodeToString(new byte[]{1, 2, 3}, 0), 2);
        assertEquals("[]", answer(2));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readFileToByteArray(f("w/c.bin")));

        // writeURL accepts file: URIs as well as content URIs.
        fs.writeURL(f("u/d.txt").toURI().toString(), "Grüße", "iso-latin-1", 3);
        assertEquals("[]", answer(3));
        assertEquals("Grüße", FileUtils.readFileToString(f("u/d.txt"), "ISO-8859-1"));
        fs.writeURLBase64(f("u/e.bin").toURI().toString(), Base64.encodeToString(new byte[]{4, 5}, 0), 4);
        assertEquals("[]", answer(4));
        assertArrayEquals(new byte[]{4, 5}, FileUtils.readFileToByteArray(f("u/e.bin")));
        ByteArrayOutputStream text = new ByteArrayOutputStream(), bytes = new ByteArrayOutputStream();
        // buffered: the provider sees the data only once the app closes the stream
        shadowOf(home.getContentResolver()).registerOutputStream(Uri.parse("content://x/1"), new BufferedOutputStream(text));
        shadowOf(home.getContentResolver()).registerOutputStream(Uri.parse("content://x/2"), new BufferedOutputStream(bytes));
        fs.writeURL("content://x/1", "Grüße", "utf8", 5);
        assertEquals("[]", answer(5));
        assertEquals("Grüße", text.toString("UTF-8"));
        fs.writeURLBase64("content://x/2", Base64.encodeToString(new byte[]{6, 7}, 0), 6);
        assertEquals("[]", answer(6));
        assertArrayEquals(new byte[]{6, 7}, bytes.toByteArray());

        // The file is created, and its absolute path is answered.
        fs.openForAppend("p/log.txt", 7);
        assertEquals("[0," + JSONObject.quote(f("p/log.txt").getAbsolutePath()) + "]", answer(7));
        // writeSync accepts a file URI or a plain path and appends; it does not create a missing
        // file.
        fs.writeSync(f("p/log.txt").toURI().toString(), "a");
        fs.writeSync(f("p/log.txt").getPath(), "b");
        fs.writeSync(f("p/none.txt").getPath(), "b");
        assertEquals("ab", FileUtils.readFileToString(f("p/log.txt"), UTF_8));
        assertFalse(f("p/none.txt").exists());
        fs.truncateSync(f("p/log.txt").toURI().toString());
        assertEquals(0, f("p/log.txt").length());

        // Surrounding spaces are trimmed, and missing parents are created; 1 means created.
        assertEquals(1, fs.mkdirSync(" m/n "));
        assertTrue(f("m/n").isDirectory());
        fs.mkdir("m/o/p", 8);
        assertEquals("[0,1]", answer(8));
        assertEquals(1, fs.ensureDirectorySync("m/q"));
        // ensureDirectory also puts a .nomedia file in the folder.
        assertTrue(f("m/q/.nomedia").isFile());
        put("m/file", "");
        // Gives 0 when a path component is an existing file.
        assertEquals(0, fs.ensureDirectorySync("m/file/r"));

        // The base64 PNG is stored as JPEG, which starts with the bytes FF D8. The answer is the
        // relative path with its slash escaped.
        fs.importData(png(100, 50), "i/pic.jpg", 9);
        assertEquals("[0,\"i\\/pic.jpg\"]", answer(9));
        byte[] jpeg = FileUtils.readFileToByteArray(f("i/pic.jpg"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The longer side is scaled to 64: 100x50 becomes 64x32.
        assertEquals("64x32", size(f("i/.thumb_pic.jpg")));
    }

    @Test
    public void copiesMovesAndRemoves() throws Exception {
        put("c/a.txt", "A");
        put("c/sub/b.txt", "B");
        fs.copy("c/a.txt", "c2/a.txt", 1);
        assertEquals("[]", answer(1));
        // Copying a directory copies its contents recursively.
        fs.copy("c", "c3", 2);
        assertEquals("[]", answer(2));
        assertEquals("B", FileUtils.readFileToString(f("c3/sub/b.txt"), UTF_8));
        fs.copy("c/a.txt", "c3/sub", 3);
        // A file cannot replace a directory; the page hears why.
        assertEquals("[\"Cannot overwrite directory\"]", answer(3));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(home.getContentResolver()).registerOutputStream(Uri.parse("content://x/1"), out);
        fs.copy("c/a.txt", "content://x/1", 4);
        assertEquals("A", out.toString("UTF-8"));
        assertEquals("[]", answer(4));

        fs.move("c2/a.txt", "m/n/a.txt", 5);
        assertEquals("[]", answer(5));
        assertEquals("A", FileUtils.readFileToString(f("m/n/a.txt"), UTF_8));
        assertFalse(f("c2/a.txt").exists());
        assertTrue(fs.moveSync("m/n/a.txt", "m/o/a.txt"));
        assertTrue(f("m/o/a.txt").isFile());
        // The source has already moved, so a second move returns false.
        assertFalse(fs.moveSync("m/n/a.txt", "m/o/a.txt"));

        fs.remove("c3", 6);
        assertEquals("[]", answer(6));
        assertFalse(f("c3").exists());
        assertTrue(fs.removeSync("m"));
        assertFalse(f("m").exists());
        put("r/a", "");
        put("r/b/c", "");
        // Takes a JSON array of paths and returns true when all were removed; the second call
        // fails because r/a is already gone.
        assertTrue(fs.removeSync2("[\"r/a\",\"r/b\"]"));
        assertFalse(fs.removeSync2("[\"r/a\"]"));
        assertEquals(0, f("r").list().length);
        put("r/u", "");
        fs.removeURL(f("r/u").toURI().toString(), 7);
        assertEquals("[]", answer(7));
        fs.removeURL(f("r/u").getPath(), 8);
        // removeURL removes only through a file URI; for the plain path it answers this message.
        assertEquals("[\"File not deleted..\"]", answer(8));

        for (String p : new String[]{"t/x.png", "t/.thumb_x.jpg", "t/.thumb2_x.jpg", "t/y.png", "t/.thumb_y.jpg"}) put(p, "");
        // Thumbnails are named prefix + base name + ".jpg"; only the listed prefixes for x.png go,
        // and the image stays.
        fs.removeThumbsSync("t/x.png", "[\".thumb_\"]");
        assertFalse(f("t/.thumb_x.jpg").exists());
        assertTrue(f("t/x.png").exists());
        fs.removeFileAndThumbs("t/x.png", "[\".thumb2_\"]", 9);
        assertEquals("[]", answer(9));
        // Takes an array of [path, prefixes] pairs; after it, t holds nothing.
        fs.removeFileAndThumbsBatched("[[\"t/y.png\",[\".thumb_\"]]]", 10);
        assertEquals("[]", answer(10));
        assertEquals(0, f("t").list().length);
    }

    @Test
    public void thumbnailsKeepTheShapeOfImagesAndPdfPages() throws Exception {
        fs.writeFileBase64("p/a/pic.png", png(1024, 256), 1);
        answer(1);
        // Writing an image makes two thumbnails with the longer side at 64 and 512: 1024x256
        // becomes 64x16 and 512x128.
        assertEquals("64x16", size(f("p/a/.thumb_pic.jpg")));
        assertEquals("512x128", size(f("p/a/.thumb2_pic.jpg")));
        put("p/a/doc.pdf", "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 612 792] >> endobj\n%%EOF");
        fs.copy("p/a/doc.pdf", "p/b/doc.pdf", 2);
        answer(2);
        // A PDF gets thumbnails of its first page; its 612x792 box scaled to height 64 gives
        // 612*64/792, about 49.4, so 49.
        assertEquals("49x64", size(f("p/b/.thumb_doc.jpg")));
        assertEquals("395x512", size(f("p/b/.thumb2_doc.jpg")));

        File thumb = f("p/a/.thumb_doc.jpg");
        // thumbURL answers the thumbnail's absolute path, making the thumbnail if needed.
        assertEquals(thumb.getAbsolutePath(), fs.thumbURL("p/a/doc.pdf", 64, ".thumb_"));
        FileUtils.writeStringToFile(thumb, "kept", UTF_8);
        thumb.setLastModified(f("p/a/doc.pdf").lastModified() + 5000);
        // A thumbnail newer than its source is kept as it is, still the 4-byte text.
        assertEquals(thumb.getAbsolutePath(), fs.thumbURL("p/a/doc.pdf", 64, ".thumb_"));
        assertEquals(4, thumb.length());
        thumb.setLastModified(f("p/a/doc.pdf").lastModified() - 5000);
        // A thumbnail older than its source is made again.
        fs.thumbURL("p/a/doc.pdf", 64, ".thumb_");
        assertEquals("49x64", size(thumb));
        // With no source file, the answer is "".
        assertEquals("", fs.thumbURL("p/a/none.png", 64, ".thumb_"));

        FileUtils.copyFile(f("p/a/pic.png"), f("s/files/u1/app1/pic.png"));
        // Walks the folder given and makes thumbnails for images below it, here 80x40... no,
        // 1024x256 gives 64x16.
        fs.ensureLatestThumbnails("s");
        assertEquals("64x16", size(f("s/files/u1/app1/.thumb_pic.jpg")));
    }

    @Test
    public void networkJobsTalkToTheServer() throws Exception {
        bodies.put("/a.txt", "Hello".getBytes(UTF_8));
        bodies.put("/pic.png", Base64.decode(png(80, 40), 0));
        bodies.put("/chunked/pic.png", bodies.get("/pic.png"));
        fs.download(url("/a.txt"), "n/a.txt", "Bearer t", 1);
        // The answer is the error text, the HTTP status and the relative target path; the
        // Authorization value is sent as a header.
        assertEquals("[\"\",200,\"n\\/a.txt\"]", answer(1));
        assertEquals("Hello", FileUtils.readFileToString(f("n/a.txt"), UTF_8));
        assertEquals("GET /a.txt Bearer t null ", heard.get(0));
        fs.download(url("/none"), f("n/b").toURI().toString(), "", 2);
        // A 404 answers an error with an empty path.
        assertEquals("[\"Error : Download failed\",404,\"\"]", answer(2));

        put("n/up.png", "UP");
        fs.upload("n/up.png", url("/up"), "Bearer u", 3);
        assertEquals("[\"Upload failed\"]", answer(3));
        // Index 2 because the two downloads came first; the upload is a POST of the raw file,
        // typed by its extension.
        assertEquals("POST /up Bearer u image/png UP", heard.get(2));
        bodies.put("/up", new byte[0]);
        fs.upload("n/up.png", url("/up"), "Bearer u", 4);
        // A 200 with an empty body counts as success.
        assertEquals("[\"\",200]", answer(4));
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fs.upload("n/up.png", url("/up"), "Bearer u", 5);
        // With no active network, the upload is answered with the localized internet message.
        assertEquals("[" + JSONObject.quote(home.getString(R.string.message_internet)) + "]", answer(5));

        fs.readURL(url("/a.txt"), "utf8", 6);
        assertEquals("[0,\"Hello\"]", answer(6));
        assertEquals(Base64.encodeToString("Hello".getBytes(UTF_8), Base64.NO_WRAP), fs.readURLBase64(url("/a.txt")));
        // A chunked response with no length still imports; the answer is the file name, and 80x40
        // becomes a 64x32 thumbnail.
        fs.importFile(url("/chunked/pic.png"), "im", 7);
        assertEquals("[0,\"pic.png\"]", answer(7));
        assertEquals("64x32", size(f("im/.thumb_pic.jpg")));
        fs.importFile(url("/none.png"), "im", 8);
        // A 404 on import is answered with this message.
        assertEquals("[\"local importFile ERR\"]", answer(8));
        fs.importFile(f("n/a.txt").getPath(), "im2", 9);
        assertEquals("[0,\"a.txt\"]", answer(9));
        assertEquals("Hello", FileUtils.readFileToString(f("im2/a.txt"), UTF_8));

        String pic = url("/pic.png");
        int before = heard.size();
        // The first call returns "" and fetches in the background, adding a responseCache entry
        // keyed by the URL.
        assertEquals("", fs.cachedURL(pic, 0.0));
        for (int i = 0; i < 300 && !fs.responseCache.containsKey(pic); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The status is stored as the string "200".
        assertTrue(fs.responseCache.get(pic).contains("\"status\":\"200\""));
        File cached = new File(fs.cachedURL(pic, 0.0));
        assertEquals("80x40", size(cached));
        // Within the age limit, the cached path comes back with no new request, as the unchanged
        // heard count shows.
        assertEquals(cached.getPath(), fs.cachedURL(pic, 3600e6));
        Thread.sleep(200);
        assertEquals(before + 1, heard.size());
        // A file two hours old counts as stale here: the path is still returned at once, and one
        // more request is sent.
        cached.setLastModified(System.currentTimeMillis() - 7200 * 1000L);
        assertEquals(cached.getPath(), fs.cachedURL(pic, 3600e6));
        for (int i = 0; i < 300 && heard.size() < before + 2; i++) Thread.sleep(20);
        assertEquals(before + 2, heard.size());
    }

    @Test
    public void storagePermissionIsAskedAndReported() throws Exception {
        fs.checkStoragePermission(1);
        // Request code 4 is used for the storage permission request.
        assertEquals(4, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(4, shadowOf(home).getLastRequestedPermission().requestedPermissions, new int[]{-1});
        // A denial answers false with a leading 0.
        assertEquals("[0,false]", answer(1));
        shadowOf(home.getApplication()).grantPermissions(shadowOf(home).getLastRequestedPermission().requestedPermissions);
        fs.checkStoragePermission(2);
        // Once granted, the check answers true with no request to deny.
        assertEquals("[0,true]", answer(2));
    }
}
