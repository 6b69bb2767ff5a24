/*
 * Tests the barcode scanner end to end under Robolectric. The page's bridge call makes the home
 * screen start the scanner for a result. Synthetic camera frames are then pushed through the
 * shadow camera's preview callback. The scanner's result is handed back by hand to the home
 * screen, which reports it to the page through callback 9. openScanner sets both the home and
 * scanner fields, so each test calls it first, and returnResult depends on both.
 */
package de.mibemex.ninox.ui.main.barcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import app.bridge.DeviceBridge;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.mibemex.ninox.ui.main.home.ActivityHome;
import de.mibemex.ninox.ui.main.home.ActivityHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityScannerTest {
    public ActivityHome home;
    public ActivityController<ActivityScanner> scanner;

    /** The page asks for a scan; the home screen opens the scanner for result 20001. */
    public void openScanner() {
        home = ActivityHomeTest.start();
        ((DeviceBridge) shadowOf(home.webView).getJavascriptInterface("NativeDocumentInteraction")).barcodeScan(9);
        // Robolectric records the start instead of launching the activity. The scanner is
        // therefore built from the recorded intent, and its request code must match the one that
        // home's onActivityResult is later given.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(20001, request.requestCode);
        assertEquals(ActivityScanner.class.getName(), request.intent.getComponent().getClassName());
        // setup() runs the scanner through create, start and resume, so its preview view and
        // camera exist before frames are fed.
        scanner = Robolectric.buildActivity(ActivityScanner.class, request.intent).setup();
    }

    /** A camera frame of the preview's size, holding the text as a QR code, or blank. */
    public static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is sized as a YUV 4:2:0 frame: one luma byte per pixel plus half as much
        // again for chroma. A 320×240 preview gives 76800 + 38400 = 115200 bytes. Only the luma
        // plane is filled below, and the chroma bytes stay zero.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // The code is drawn at the full preview size, so the QR symbol fills the frame the decoder
        // sees.
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255. With null text, every pixel is
                // 255, which gives a blank frame.
                data[y * size.width + x] = (byte) (code != null && code.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    /** Hands the activity's result back to the home screen, as the system does. */
    public void returnResult() {
        ShadowActivity shadow = shadowOf(scanner.get());
        // Robolectric does not carry results between activities, so the scanner's code and intent
        // are passed to home as the system would pass them.
        home.onActivityResult(20001, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void scannedCodeGoesToThePageAndTheCameraIsReleased() throws Exception {
        openScanner();
        Camera camera = scanner.get().scannerview.camera;
        shadowOf(camera).invokePreviewCallback(frame(camera, "HELLO-42"));
        assertEquals("HELLO-42", scanner.get().tvText.getText().toString());
        scanner.get().btnDone.performClick();
        // Done sets RESULT_OK, and the home side then answers the page with status 0 and the
        // decoded text.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        scanner.pause();
        // The camera is expected to be released once the scanner pauses, before it is destroyed.
        assertTrue(shadowOf(camera).isReleased());
        returnResult();
        assertEquals("javascript:NativeBridge.callCallback(9,[0,\"HELLO-42\"])", ActivityHomeTest.lastScript(home));
    }

    @Test
    public void dismissGivesThePageAnEmptyText() {
        openScanner();
        scanner.get().btnDismiss.performClick();
        // Dismiss finishes the scanner, and the page still gets status 0, only with an empty
        // string instead of a code.
        assertTrue(scanner.get().isFinishing());
        returnResult();
        assertEquals("javascript:NativeBridge.callCallback(9,[0,\"\"])", ActivityHomeTest.lastScript(home));
    }

    @Test
    public void frameWithoutCodeLeavesTheTextEmpty() throws Exception {
        openScanner();
        Camera camera = scanner.get().scannerview.camera;
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertEquals("", scanner.get().tvText.getText().toString());
        // A frame with no code must not stop scanning: a later frame that holds a code is still
        // decoded and shown.
        shadowOf(camera).invokePreviewCallback(frame(camera, "LATER"));
        assertEquals("LATER", scanner.get().tvText.getText().toString());
    }
}
