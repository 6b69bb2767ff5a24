/*
 * Drives the JavaScript interface that the home activity registers on its WebView as
 * "NativeDocumentInteraction", with Robolectric standing in for the system. Each test calls a
 * bridge method with a callback id and then plays the system's part by calling onActivityResult or
 * onRequestPermissionsResult on the activity. It then reads the last script the WebView evaluated
 * to see which arguments the bridge passed to NativeBridge.callCallback. The system step must come
 * after the bridge call that started it. Each answer must be read before the next bridge call,
 * because only the last evaluated script is kept.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import de.mibemex.ninox.GeocoderNameShadow;
import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.home.ActivityHome;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts from a fresh activity and bridge built in start, so picked photos, pending
 * requests and shadow state do not carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    /**
     * Short aliases for the result codes handed to onActivityResult, where a real picker or camera
     * would send them.
     */
    static final int OK = Activity.RESULT_OK, NO = Activity.RESULT_CANCELED;
    /**
     * The activity under test; its webView and its system callbacks are the only ways the tests
     * reach the bridge.
     */
    ActivityHome home;
    DeviceBridge bridge;

    @Before
    public void start() {
        // FileProvider keeps each authority's roots across tests: drop the last test's
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup() takes the activity through create, start and resume, so its webView exists with
        // the interface already added before the lookup below.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Looked up from the WebView instead of built here, so the callbacks it evaluates land on
        // home.webView, where heard reads them.
        bridge = (DeviceBridge) shadowOf(home.webView).getJavascriptInterface("NativeDocumentInteraction");
    }

    /** What the page heard last, as the arguments of its callback. */
    String heard(long id) {
        // Runs whatever the bridge posted to the main thread, so a callback posted after a result
        // has already been evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(home.webView).getLastEvaluatedJavascript();
        String head = "javascript:NativeBridge.callCallback(" + id + ",[";
        // The script is the failure message, so a test that fails here shows what the page heard.
        assertTrue(script, script.startsWith(head));
        // Cuts off the prefix and the trailing "])"; for example
        // "javascript:NativeBridge.callCallback(7,[0,0])" gives "0,0".
        return script.substring(head.length(), script.length() - 2);
    }

    String arg(long id, int i) throws Exception {
        // Puts the argument list back inside brackets so that JSONArray can parse it; arg(5, 1)
        // reads the value that follows the leading 0.
        return new JSONArray("[" + heard(id) + "]").getString(i);
    }

    Intent next(int code) {
        // Takes the oldest activity started for a result that has not been taken yet, so each call
        // consumes one start.
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        return started.intent;
    }

    static Intent inner(Intent chooser) {
        // Chooser intents carry the real request in EXTRA_INTENT; the tests check that inner
        // intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    File file(String name, String text) throws IOException {
        // Written into the app's files directory, replacing any file of the same name.
        File f = new File(home.getFilesDir(), name);
        FileUtils.writeStringToFile(f, text, "UTF-8");
        return f;
    }

    Uri shared(File f) {
        // The content URI FileProvider builds for this authority; the tests compare the URIs the
        // bridge gives to other apps against it.
        return FileProvider.getUriForFile(home, "de.mibemex.ninox.fileprovider", f);
    }

    File image(String name) throws IOException {
        File f = new File(home.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            // A valid 4x4 PNG, so that code decoding the picked or captured photo gets real image
            // data.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    void resolvable(String action) {
        // Registers a handler for a bare Intent with this action, so package manager lookups for
        // it find one; the package and class names are arbitrary.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host";
        info.activityInfo.name = "host." + action;
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void picksFilesAsPathsAndCancelReportsZeros() throws Exception {
        // Request code 10042 is used for document picking; the csv extension becomes the MIME type
        // text/csv in EXTRA_MIME_TYPES.
        bridge.chooseFileWithExtensions("[\"csv\"]", 5);
        Intent picker = inner(next(10042));
        assertEquals("text/csv", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        Uri doc = Uri.parse("content://docs/a.csv");
        shadowOf(home.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("x,y".getBytes()));
        // The content URI's data is copied to a local file, and the page gets that file's path as
        // the second argument.
        home.onActivityResult(10042, OK, new Intent().setData(doc));
        String path = arg(5, 1);
        assertEquals("x,y", FileUtils.readFileToString(new File(path), "UTF-8"));

        // true turns on multiple selection in the picker.
        bridge.chooseFileFromDevice(6, true);
        assertTrue(inner(next(10042)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", Uri.parse("file:///d/one.txt"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///d/two.txt")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        home.onActivityResult(10042, OK, picked);
        // Both picked files come back as one quoted string after the leading 0, not as separate
        // arguments.
        assertTrue(heard(6).matches("0,\".*one.txt.*two.txt\""));

        bridge.chooseFileFromDevice(7, false);
        // A cancelled picker with no data answers "0,0".
        home.onActivityResult(10042, NO, null);
        assertEquals("0,0", heard(7));
        // a URI that names no file counts as cancelled
        bridge.chooseFileFromDevice(8, false);
        home.onActivityResult(10042, OK, new Intent().setData(Uri.parse("http://h/x")));
        assertEquals("0,0", heard(8));
    }

    @Test
    public void libraryPhotosComeBackAsJpegText() throws Exception {
        bridge.choosePhotoFromLibrary(8, false);
        assertEquals("image/*", inner(next(10002)).getType());
        home.onActivityResult(10002, OK, new Intent().setData(Uri.fromFile(image("p.png"))));
        // A successful pick answers only 0, 1 and an empty string; the image itself is fetched
        // later through convertChoosenPhoto.
        assertEquals("0,1,\"\"", heard(8));
        bridge.convertChoosenPhoto("", 9);
        // JPEG data in base64 starts with "/9j/". The backslashes are removed because the JSON
        // escapes "/" as "\/".
        assertTrue(heard(9).replace("\\", "").startsWith("0,\"/9j/"));
        bridge.choosePhotoFromLibrary(10, true);
        assertTrue(inner(next(10002)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData two = ClipData.newRawUri("", Uri.fromFile(image("p.png")));
        two.addItem(new ClipData.Item(Uri.fromFile(image("q.png"))));
        Intent picked = new Intent();
        picked.setClipData(two);
        home.onActivityResult(10002, OK, picked);
        bridge.convertChoosenPhoto("", 11);
        // Splitting on the JPEG header gives 3 parts for 2 images, so both picked photos come back
        // in a single answer.
        assertEquals(3, heard(11).replace("\\", "").split("/9j/4AAQ").length);
        bridge.convertChoosenPhoto("", 12);
        // A further convert after the two photos were returned answers with this message only.
        assertEquals("\"Failed to attach image. Try again\"", heard(12));
    }

    @Test
    public void cameraAsksPermissionThenCapturesAndCrops() throws Exception {
        // With CAMERA denied, the bridge asks for it; request code 2 is answered below with a
        // denial.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        bridge.choosePhotoFromCamera(11);
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is answered with the localized camera-permission message as a JSON string.
        assertEquals(JSONObject.quote(home.getString(R.string.messageCameraPermission)), heard(11));

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives the capture intent a handler for this test.
        resolvable(MediaStore.ACTION_IMAGE_CAPTURE);
        bridge.choosePhotoFromCamera(12);
        Uri output = next(10001).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to bridge.photoPath, shared through FileProvider as
        // EXTRA_OUTPUT.
        assertEquals(shared(new File(bridge.photoPath)), output);
        // Stands in for the camera app writing its photo to the requested file.
        FileUtils.copyFile(image("c.png"), new File(bridge.photoPath));
        // the provider's own streams need java.io opened to Robolectric; the file is read as it would
        shadowOf(home.getContentResolver()).registerInputStream(output, new FileInputStream(bridge.photoPath));
        home.onActivityResult(10001, OK, null);
        // A successful capture starts the crop screen under request code 203.
        Intent crop = next(203);
        // Running the real cropper on that intent produces the result intent the activity would
        // receive.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(OK, shadowOf(cropper).getResultCode());
        home.onActivityResult(203, OK, shadowOf(cropper).getResultIntent());
        assertEquals("0,1,\"\"", heard(12));
        bridge.convertChoosenPhoto("", 13);
        assertTrue(heard(13).replace("\\", "").startsWith("0,\"/9j/"));
        bridge.choosePhotoFromCamera(14);
        next(10001);
        home.onActivityResult(10001, NO, null);
        // Cancelling the camera answers "0,0", as the file picker does.
        assertEquals("0,0", heard(14));
        // cancelling the cropper answers as cancelling the camera does
        bridge.choosePhotoFromCamera(15);
        home.onActivityResult(10001, OK, null);
        home.onActivityResult(203, NO, null);
        assertEquals("0,0", heard(15));
    }

    @Test
    public void dropboxChooserInstallsOrHandsTheLink() throws Exception {
        // With no handler registered, the bridge shows a dialog and at once answers "0,0".
        bridge.chooseFile(14);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0,0", heard(14));

        for (int type = 1; type <= 3; type++) {
            // Registers a handler for each of the three actions that b.e.a.g_2.k returns for 1 to
            // 3.
            resolvable(b.e.a.g_2.k(type));
        }
        bridge.chooseFile(15);
        // Request code 10006 goes with the GET_DIRECT chooser, which carries an app key and SDK
        // version 2.
        Intent chooser = next(10006);
        assertEquals("com.dropbox.android.intent.action.GET_DIRECT", chooser.getAction());
        assertTrue(chooser.hasExtra("EXTRA_APP_KEY"));
        assertEquals(2, chooser.getIntExtra("EXTRA_SDK_VERSION", 0));
        home.onActivityResult(10006, OK, new Intent().setData(Uri.parse("https://dl.example/f.pdf")));
        // The returned link is passed on unchanged as the second argument.
        assertEquals("https://dl.example/f.pdf", arg(15, 1));
        // a result without a link counts as cancelled
        bridge.chooseFile(16);
        home.onActivityResult(10006, OK, new Intent());
        assertEquals("0,0", heard(16));
    }

    @Test
    public void sharesAndPreviewsFiles() throws Exception {
        // Robolectric's MimeTypeMap knows no extensions until one is added, so the pdf type lookup
        // needs this mapping.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File pdf = file("r.pdf", "%PDF");
        // Sharing starts a chooser wrapping ACTION_SEND without waiting for a result, and answers
        // "0" at once.
        bridge.showFileOptions(pdf.getPath(), 0, 0, 17);
        Intent send = inner(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(shared(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("0", heard(17));

        // Web and mailto links open straight away through an intent carrying the link as its data.
        bridge.previewDocument("https://example.org/x", 18);
        assertEquals(Uri.parse("https://example.org/x"), shadowOf(home).getNextStartedActivity().getData());
        assertEquals("0", heard(18));
        bridge.previewDocument("mailto:a@b.c", 19);
        assertEquals("mailto", shadowOf(home).getNextStartedActivity().getData().getScheme());

        // The query is dropped, and a local file is opened through its FileProvider URI under
        // request code 10043; "0" comes only after the viewer returns.
        bridge.previewDocument(Uri.fromFile(pdf) + "?v=1", 20);
        assertEquals(shared(pdf), next(10043).getData());
        home.onActivityResult(10043, OK, null);
        assertEquals("0", heard(20));
        // A missing file is answered with this message.
        bridge.previewDocument(Uri.fromFile(new File(pdf.getParent(), "gone.pdf")).toString(), 21);
        assertEquals("\"File not found\"", heard(21));
        // no app to view the file: the page hears why
        shadowOf(home.getApplication()).checkActivities(true);
        bridge.previewDocument(Uri.fromFile(pdf).toString(), 22);
        // The message comes from the failed start, so only its quoting is checked.
        assertTrue(heard(22).startsWith("\""));
    }

    @Test
    public void savesTheFileWhereTheUserChose() throws Exception {
        File source = file("s.txt", "hello");
        Uri target = Uri.parse("content://docs/chosen.txt");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures what the bridge writes to the URI the user picks.
        shadowOf(home.getContentResolver()).registerOutputStream(target, written);
        // The source can be a file URI or a plain path; the extension is passed separately.
        bridge.saveFile(Uri.fromFile(source).toString(), "txt", 22);
        Intent create = next(10004);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The save dialog suggests the source's own file name.
        assertEquals("s.txt", create.getStringExtra(Intent.EXTRA_TITLE));
        home.onActivityResult(10004, OK, new Intent().setData(target));
        assertEquals("hello", written.toString("UTF-8"));
        // After copying, the page gets the chosen URI as the second argument.
        assertEquals(target.toString(), arg(22, 1));

        bridge.saveFile(source.getPath(), "txt", 23);
        home.onActivityResult(10004, NO, null);
        // Cancelling the save dialog is answered with this message, not with "0,0".
        assertEquals("\"Please select a location where file should be saved.\"", heard(23));
        // a source that is not there: the page hears why
        bridge.saveFile(source.getPath() + ".gone", "txt", 24);
        home.onActivityResult(10004, OK, new Intent().setData(target));
        assertTrue(heard(24).contains("s.txt.gone"));
    }

    @Test
    @Config(shadows = GeocoderNameShadow.class)
    public void geocodesAnAddress() {
        // The shadow keeps its addresses and error in static fields, which persist between tests,
        // so they are cleared first.
        GeocoderNameShadow.reset();
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "Main St 1");
        found.setLatitude(52.5);
        found.setLongitude(13.4);
        GeocoderNameShadow.addresses.add(found);
        bridge.coordinatesForAddress("Main St 1", 25);
        // The first address line becomes the title, next to its longitude and latitude.
        assertEquals("0,{\"title\":\"Main St 1\",\"longitude\":13.4,\"latitude\":52.5}", heard(25));
        GeocoderNameShadow.addresses.clear();
        bridge.coordinatesForAddress("nowhere", 26);
        // No match answers a bare "0" with no result object.
        assertEquals("0", heard(26));
        GeocoderNameShadow.error = new IOException("grpc failed");
        bridge.coordinatesForAddress("x", 27);
        // A geocoder IOException is answered with its message.
        assertEquals("\"grpc failed\"", heard(27));
    }

    @Test
    public void userDefaultsIntentsNetworkAndUsLocale() {
        bridge.setUserDefault("k", "v");
        // A second bridge reads what the first stored, so the value outlives the instance; an
        // unknown key gives "".
        DeviceBridge again = new DeviceBridge(home, home, null);
        assertEquals("v", again.getUserDefault("k"));
        assertEquals("", again.getUserDefault("other"));

        // tel: links open the dialer with ACTION_DIAL, not ACTION_VIEW.
        bridge.executeURL("tel:123");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        bridge.openBrowser("https://example.org");
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        assertTrue(bridge.isOnline());
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        // With no active network, isOnline reports false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(bridge.isOnline());

        // Robolectric's default locale is US English, hence a dot decimal, comma grouping, a
        // Sunday week start and a 12-hour clock.
        assertEquals(".", bridge.decimalSeparator());
        assertEquals(",", bridge.groupingSeparator());
        assertFalse(bridge.defaultDecimalSymbolIsComma());
        assertFalse(bridge.weekStartMonday());
        assertEquals(bridge.dateFormat() + ", " + bridge.timeFormat(), bridge.dateTimeFormat());
        // The "a" is the AM/PM marker of a 12-hour time pattern.
        assertTrue(bridge.timeFormat().contains("a"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void germanLocale() {
        assertEquals(",", bridge.decimalSeparator());
        assertEquals(".", bridge.groupingSeparator());
        assertTrue(bridge.defaultDecimalSymbolIsComma());
        assertTrue(bridge.weekStartMonday());
        assertTrue(bridge.dateFormat().contains("."));
        assertEquals("HH:mm", bridge.timeFormat());
    }
}
