/*
 * Runs a small HTTP server on a free loopback port and points the app's download tasks at it under
 * Robolectric. The server answers /p.png with a 30×20 PNG and every other path with the bytes
 * "text". FileDownloadTask and ImageDownloader.BitmapDownloadTask each report through a callback
 * that stores into a one-element array. await then drains the main looper until that slot fills,
 * so results delivered on the main thread arrive. The server is stopped in finally even when an
 * assertion fails.
 */
package app.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpersTest {

    /**
     * Polls up to 300 times, idling the main looper and sleeping 20 ms each time, so it waits
     * about 6 seconds. It returns null if the callback never fired, and the caller's assertEquals
     * then fails.
     */
    static Object await(Object[] box) throws Exception {
        for (int i = 0; i < 300 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return box[0];
    }

    @Test
    public void fileAndImageDownloadsSaveTheBodyAndReport() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The height of 20 is what the decode check at the end expects.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the OS choose a free port, which is read back when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = ex.getRequestURI().getPath().equals("/p.png") ? png.toByteArray() : "text".getBytes();
            // Giving the exact body length makes the server send a fixed-length body rather than a
            // chunked one.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        try {
            Object[] file = new Object[1];
            File target = new File(context.getFilesDir(), "t.txt");
            new FileDownloadTask(target.getPath(), context, f -> file[0] = f).execute(base + "/t.txt");
            assertEquals(target, await(file));
            assertEquals("text", FileUtils.readFileToString(target, "UTF-8"));
            // a file that cannot be written is no download
            Object[] lost = new Object[1];
            // The target is a path under the regular file t.txt, so it cannot be created. The
            // callback stores "" + f, so a null report becomes the string "null" and still ends
            // the wait in await.
            new FileDownloadTask(new File(target, "x").getPath(), context, f -> lost[0] = "" + f).execute(base + "/t.txt");
            assertEquals("null", await(lost));

            ImageDownloader downloader = new ImageDownloader(context);
            File image = new File(context.getFilesDir(), "p.png");
            Object[] saved = new Object[1];
            downloader.new BitmapDownloadTask(new URL(base + "/p.png"), image.getPath(), new JSONObject(),
                    d -> saved[0] = d).execute();
            // JSONObject.toString escapes each slash as \/, so the expected text escapes the path
            // the same way.
            assertEquals("{\"status\":\"200\",\"url\":\"" + image.getPath().replace("/", "\\/") + "\"}", await(saved).toString());
            assertEquals(20, BitmapFactory.decodeFile(image.getPath()).getHeight());

            Object[] failed = new Object[1];
            // This makes the shadow BitmapFactory reject bytes that are not an image, so the
            // "text" body fails to decode. The HTTP status still reads 200.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            downloader.new BitmapDownloadTask(new URL(base + "/t.txt"), image.getPath() + "2", new JSONObject(),
                    d -> failed[0] = d).execute();
            assertEquals("{\"status\":\"200\",\"err\":\"Download failed\"}", await(failed).toString());
        } finally {
            server.stop(0);
        }
    }
}
