/*
 * Bridges JavaScript in a WebView to device features: dialing, sharing, file and photo picking,
 * camera capture with cropping, geocoding, preferences and locale formats. Each
 * @JavascriptInterface method answers through callback.callCallback, using the caller's cid and,
 * after it, either 0 for success (plus any payload) or an error message. Methods that start
 * another activity store the cid in one of four pending fields and use a fixed request code.
 * handleActivityResult later matches that code, reports under the stored cid and resets the field
 * to 0. Photos picked from the gallery or the crop screen collect in selectedBitmaps until
 * convertChoosenPhoto encodes and clears them.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.home.ActivityHome;

import app.sync.SyncListener;
import app.ui.layout.StatusCallback;
import app.ui.layout.UriPathResolver;
import app.ui.layout.prefs.PreferencesStore;
import app.storage.AppStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceBridge {

    /**
     * Used to start activities for a result, so their results come back with the request codes
     * that handleActivityResult checks.
     */
    public Activity activity;
    public Context context;
    /**
     * The constructor sets this by casting the context, so building the bridge with a context that
     * is not a SyncListener throws ClassCastException.
     */
    public SyncListener callback;

    /**
     * Backing store for getUserDefault and setUserDefault.
     */
    public PreferencesStore preferences;

    /**
     * coordinatesForAddress replaces this with a new instance on every call.
     */
    public Geocoder geocoder;

    /**
     * Created in the constructor with an empty string; chooseFile later writes its b field and
     * reads its c field to build the launch intent.
     */
    public e.b.a.a.c_2 dropboxChooser;
    public long pendingChooseId = 0; //request id
    /**
     * Filled by the gallery result (10002) and the crop result (203); convertChoosenPhoto recycles
     * every bitmap and then clears the list.
     */
    public List<Bitmap> selectedBitmaps = new ArrayList<>();

    /**
     * Absolute path of the latest temp file from createImageFile; the camera result (10001) opens
     * this file for cropping.
     */
    public String photoPath;

    /**
     * Serves request 10043 (document viewer); 0 means no preview is pending.
     */
    public long pendingPreviewId;
    /**
     * Shared by requests 10001 (camera), 10002 (gallery) and 203 (crop), so only one photo request
     * can be pending at a time.
     */
    public long pendingPhotoId;
    /**
     * Serves request 10042, which both chooseFileWithExtensions and chooseFileFromDevice use.
     */
    public long pendingFileId;

    /**
     * Single-character strings taken once from the default locale; in a locale whose decimal mark
     * is a comma this holds "," and defaultDecimalSymbolIsComma returns true.
     */
    public String decimalSeparatorString;
    public String groupingSeparatorString;
    /**
     * Built as date pattern + ", " + time pattern; for example "d MMM y" and "HH:mm" give "d MMM
     * y, HH:mm".
     */
    public String dateTimeFormatPattern;
    public String timeFormatPattern;
    public String dateFormatPattern;
    /**
     * Calendar's first day of the week as a decimal string, such as "1" or "2"; weekStartMonday
     * parses it back.
     */
    public String weekStartDay;

    public List<String> selectedFilePaths = new ArrayList<>();

    /**
     * Reads the locale's number, date and week settings once, so a later locale change is not seen
     * until a new bridge is built.
     */
    public DeviceBridge(Context context, Activity activity, b.l.a.i_2 fm) {
        this.context = context;
        this.activity = activity;
        preferences = new PreferencesStore(context);
        callback = (SyncListener) context;

        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
        decimalSeparatorString = String.valueOf(decimalSymbols.getDecimalSeparator());
        groupingSeparatorString = String.valueOf(decimalSymbols.getGroupingSeparator());

        // The cast is needed for toLocalizedPattern, and it throws ClassCastException if the
        // platform returns some other DateFormat subclass.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        dateFormatPattern = dateFormat.toLocalizedPattern();
        SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeFormat(context);
        timeFormatPattern = timeFormat.toLocalizedPattern();
        dateTimeFormatPattern = dateFormatPattern + ", " + timeFormatPattern;

        Calendar cal = Calendar.getInstance();
        int weekStart = cal.getFirstDayOfWeek(); //Sunday=1, Monday=2
        weekStartDay = String.valueOf(weekStart);

        dropboxChooser = new e.b.a.a.c_2("");
    }

    @android.webkit.JavascriptInterface
    public int availableFontFamilies() {
        return 1;
    }

    /**
     * ACTION_DIAL opens the dialer with the URL as data; for a tel: URL this fills in the number
     * without calling. No callback is made, and an ActivityNotFoundException goes straight back to
     * the caller.
     */
    @android.webkit.JavascriptInterface
    public void executeURL(String url) {
        Intent protocolIntent = new Intent(Intent.ACTION_DIAL);
        protocolIntent.setData(Uri.parse(url));
        context.startActivity(protocolIntent);
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void execUndo() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void execRedo() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void pushUndoOperation(Object val) {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void cancelUndo() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void canExecUndo() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void canExecRedo() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void performUndo(String operation) {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void execCopy() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void execCut() {
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void execPaste() {
    }

	/* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void NSURLFromString(String url) {
    }

    /* Not implemented on mobile */
    @android.webkit.JavascriptInterface
    public void setWindowTitle(String title) {
    }

    @android.webkit.JavascriptInterface
    public void barcodeScan(long cid) {
        callback.startBarcodeScan(cid);
    }

    @android.webkit.JavascriptInterface
    public void hideActivityIndicator() {
        callback.hideLoadingDialog();
    }

    @android.webkit.JavascriptInterface
    public void showActivityIndicator() {
        callback.showLoadingDialog();
    }

    @android.webkit.JavascriptInterface
    public void showFileOptions(String fileUrl, Number x, Number y, long cid) {
        try {
            if (fileUrl.startsWith("file:")) {
                URI fileURI = new URI(fileUrl);
                fileUrl = fileURI.getPath();
            }
            // The URI constructor rejects literal spaces, so they are escaped before parsing.
            fileUrl = fileUrl.replaceAll(" ", "%20");
            URI uri = new URI(fileUrl);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String path = uri.getPath();
            String fragment = uri.getFragment();

            // Building the URI again without a query drops anything after '?', and the
            // multi-argument constructor quotes the path again.
            URI queryFreeUri = new URI(scheme, authority, path, null, fragment);
            // Turns %20 and other escapes back into the literal characters that the File path
            // needs.
            String filePath = URLDecoder.decode(queryFreeUri.toString(), "UTF-8");
            File file = new File(filePath);
            if (file.exists()) {

                // getUriForFile throws IllegalArgumentException for files outside the provider's
                // configured roots; the catch below reports that under the cid.
                Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
                String mimeString = AppStorage.getMimeType(contentUri.toString());
                // With no known type, the share is offered as any type so that some target apps
                // can still accept it.
                if (mimeString == null) {
                    mimeString = "*/*";
                }
                Intent intentShare = new Intent();
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //This is important to grant permission to 3rd apps
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.setType(mimeString);
                intentShare.putExtra(Intent.EXTRA_STREAM, contentUri);
                context.startActivity(Intent.createChooser(intentShare, "File send"));
                // Success is reported as soon as the chooser opens, not when the user finishes
                // sharing.
                callback.callCallback("showFileOptions", cid, 0);
            } else {
                callback.callCallback("showFileOptions", cid, "File not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.reportError(e);
            callback.callCallback("showFileOptions", cid, e.getMessage());
        }
    }

    /**
     * Starts an external chooser app under request 10006 once all three of its actions resolve. If
     * one does not resolve, it shows a dialog fragment instead and reports an empty result at
     * once. Every early exit reports (0, 0) and resets pendingChooseId to 0 before it throws or
     * returns.
     */
    @android.webkit.JavascriptInterface
    public void chooseFile(long cid) {
        // Stored first so that every exit path below can report under this id.
        pendingChooseId = cid;
        dropboxChooser.b = "com.dropbox.android.intent.action.GET_DIRECT";
        Activity callingActivity = activity;

        // When the activity is a b.l.a.e_2, its u() result is used; otherwise the code falls back
        // to the platform FragmentManager.
        b.l.a.i_2 fragmentManager = (callingActivity instanceof b.l.a.e_2 ?
                ((b.l.a.e_2) callingActivity).u() : null);
        if (fragmentManager == null) {
            android.app.FragmentManager platformFragmentManager = null;
            try {
                platformFragmentManager = callingActivity.getFragmentManager();
            } catch (NoSuchMethodError e) {
            }
            if (platformFragmentManager == null) {
                // The page gets an empty result before the exception is thrown, so it is not left
                // waiting for a reply.
                callback.callCallback("chooseFile", pendingChooseId, 0, 0);
                pendingChooseId = 0;
                throw new IllegalArgumentException("Dropbox Chooser requires Fragments. If below API level 11, pass in a FragmentActivity from the support library.");
            }
        }

        if (callingActivity.getPackageManager() == null) {
            callback.callCallback("chooseFile", pendingChooseId, 0, 0);
            pendingChooseId = 0;
            throw new IllegalStateException("DbxChooser's launch() must be called when there is an Activity available");
        }
        PackageManager packageManager = callingActivity.getPackageManager();
        boolean isIntentResolvable = true;
        // Every chooser action must be resolvable, otherwise the install dialog is shown
        for (int type : new int[]{3, 1, 2}) {
            Intent intent = new Intent(b.e.a.g_2.k(type));
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                isIntentResolvable = false;
                break;
            }
        }

        // This path does not start the chooser, so it reports and clears the pending id right away
        // instead of waiting for handleActivityResult.
        if (!isIntentResolvable) {

            fragmentManager = (callingActivity instanceof b.l.a.e_2 ?
                    ((b.l.a.e_2) callingActivity).u() : null);
            if (fragmentManager != null) {
                // Support-library path, used when u() returned a manager.
                new e.b.a.a.b_2().i0(callingActivity instanceof b.l.a.e_2 ? ((b.l.a.e_2) callingActivity).u() : null, "com.dropbox.chooser.android.DIALOG");
            } else {
                // Platform path, used when the activity gave no support manager.
                android.app.DialogFragment frag = new e.b.a.a.a_2();
                android.app.FragmentManager platformFragmentManager = null;
                try {
                    platformFragmentManager = callingActivity.getFragmentManager();
                } catch (NoSuchMethodError e) {
                }
                frag.show(platformFragmentManager, "com.dropbox.chooser.android.DIALOG");
            }

            callback.callCallback("chooseFile", pendingChooseId, 0, 0);
            pendingChooseId = 0;
            return;
        }

        // Open the chooser!
        Intent intent = new Intent(dropboxChooser.b).putExtra("EXTRA_APP_KEY", dropboxChooser.c);
        intent.putExtra("EXTRA_SDK_VERSION", 2);
        try {
            // The outcome comes back through handleActivityResult with request code 10006.
            callingActivity.startActivityForResult(intent, 10006);
        } catch (ActivityNotFoundException e) {
            throw e;
        }

    }

    /**
     * exts is a JSON array of extensions. For ["csv"], the MIME list gets "text/csv" and then
     * whatever MimeTypeMap gives for csv, or "application/octet-stream" if it gives nothing. A
     * malformed array is caught and its message is sent back under cid.
     */
    @android.webkit.JavascriptInterface
    public void chooseFileWithExtensions(String exts, long cid) {
        try {
            pendingFileId = cid;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            JSONArray extensionArray = new JSONArray(exts);
            ArrayList<String> mime_types = new ArrayList<>();
            for (int i = 0; i < extensionArray.length(); i++) {
                String ext = extensionArray.getString(i);
                // csv always gets text/csv in addition to the map's own answer, so pickers that
                // only know one of the two still match.
                if (ext.equals("csv")) mime_types.add("text/csv");
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mime_type = mime.getMimeTypeFromExtension(ext);
                if (mime_type == null) { mime_type = "application/octet-stream"; }
                mime_types.add(mime_type);
            }
            String[] mimeTypeArray = new String[mime_types.size()];
            for(int i = 0; i < mime_types.size(); i++) {
                mimeTypeArray[i] = mime_types.get(i);
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray);
            // Request 10042 is shared with chooseFileFromDevice; in both cases the result reaches
            // the page under the name "chooseFileWithExtensions".
            activity.startActivityForResult(Intent.createChooser(intent, "Open CSV"), 10042); // 10042 as request code
            // The result is returned asynchronously to handleActivityResult
        } catch (Exception e) {
            e.printStackTrace();
            callback.callCallback("chooseFileWithExtensions", cid, e.getMessage());
        }
    }

    /**
     * Same request code and result handling as chooseFileWithExtensions, but with no type filter;
     * multi allows several selections, which come back as ClipData.
     */
    @android.webkit.JavascriptInterface
    public void chooseFileFromDevice(long cid, boolean multi) {
        try {
            pendingFileId = cid;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setType("*/*");
            if (multi) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            activity.startActivityForResult(Intent.createChooser(intent, "Choose file"), 10042); // 10042 as request code
            // The result is returned asynchronously to handleActivityResult
        } catch (Exception e) {
            callback.reportError(e);
            callback.callCallback("chooseFileFromDevice", cid, e.getMessage());
        }
    }

    /**
     * Web URLs and mailto: links go to openBrowser and are answered at once. Any other path must
     * be an absolute file: URI; it opens in a viewer under request 10043 and is answered when the
     * viewer returns.
     */
    @android.webkit.JavascriptInterface
    public void previewDocument(String path, long cid) {
        pendingPreviewId = cid;
        if (URLUtil.isNetworkUrl(path) || path.startsWith("mailto:")) {
            openBrowser(path);
            pendingPreviewId = 0;
            callback.callCallback("previewDocument", cid, 0);
        } else {
            URI uri;

            try {
                String newPath = path.indexOf('?') != -1 ? path.substring(0, path.indexOf('?')) : path;
                uri = new URI(newPath);
            } catch (URISyntaxException e) {
                callback.callCallback("previewDocument", cid, "Malformed uri");
                return;
            }
            // new File(URI) throws IllegalArgumentException for non-file, relative or
            // query-bearing URIs, such as a content: URI.
            File file = new File(uri);

            if (file.isFile()) {
                Intent viewerIntent = new Intent(Intent.ACTION_VIEW);
                String mimeString = AppStorage.getMimeType(file.getAbsolutePath());
                // The provider authority is the package name plus ".fileprovider".
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                viewerIntent.setDataAndType(contentUri, mimeString);

                viewerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // handleActivityResult answers 10043 with success on both OK and CANCELED,
                    // since a viewer returns nothing useful.
                    activity.startActivityForResult(viewerIntent, 10043);
                } catch (ActivityNotFoundException e) {
                    pendingPreviewId = 0;
                    callback.callCallback("previewDocument", cid, e.getMessage());
                } catch (Exception e) {
                    callback.reportError(e);
                    pendingPreviewId = 0;
                    callback.callCallback("previewDocument", cid, e.getMessage());
                }
            } else {
                pendingPreviewId = 0;
                callback.callCallback("previewDocument", cid, "File not found");
            }
        }
    }

    /**
     * Compresses each queued bitmap to JPEG, turns it into Base64 and then into an escaped
     * JavaScript string, and sends all of them joined in one success callback. An empty or null
     * queue gets an error message instead.
     */
    @android.webkit.JavascriptInterface
    public void convertChoosenPhoto(String quality, long cid) {
        if (selectedBitmaps != null && !selectedBitmaps.isEmpty()) {
            List<String> images = new ArrayList<>();

            for (Bitmap bitmap : selectedBitmaps) {
                try{
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if(quality.equalsIgnoreCase("")){
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    } else if(quality.equalsIgnoreCase("")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    } else if(quality.equalsIgnoreCase("")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    }
                    // Recycling frees the pixel memory right after compressing; the bitmap becomes
                    // unusable, and the list is cleared below.
                    bitmap.recycle();
                    byte[] jpegBytes = baos.toByteArray();
                    System.gc();
                    // Base64.DEFAULT breaks lines every 76 characters; escapeEcmaScript then
                    // escapes those newlines and any quotes, so the text can sit inside a
                    // JavaScript string literal.
                    String base64Image = Base64.encodeToString(jpegBytes, Base64.DEFAULT);
                    String escapedImage = StringEscapeUtils.escapeEcmaScript(base64Image);
                    images.add(escapedImage);
                }catch (Exception e){
                    e.printStackTrace();
                    // A failing bitmap sends its own error callback, but the loop goes on and the
                    // success callback after it still fires with the rest.
                    callback.callCallback("convertChoosenPhoto", cid, e.getMessage());
                    callback.reportError(e);
                }
            }
            // The images are joined with an empty delimiter, so they arrive as one string.
            callback.callCallback("convertChoosenPhoto", cid, 0, ListJoiner.join("", images));
            selectedBitmaps.clear();
        } else {
            callback.callCallback("convertChoosenPhoto", cid, "Failed to attach image. Try again");
        }

    }

    @android.webkit.JavascriptInterface
    public void openMap(String address, long cid) {
        callback.openMap(address, cid);
    }

    /* Not implemented for mobile */
    @android.webkit.JavascriptInterface
    public void openPhone(String phone) {
    }

    /**
     * If camera permission is denied, it asks through the callback and runs the remaining steps
     * from the StatusCallback. Otherwise it sets pendingPhotoId and starts the camera at once.
     */
    @android.webkit.JavascriptInterface
    public void choosePhotoFromCamera(long cid) {
        /* code to launch native camera */
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            StatusCallback statusCallback = new StatusCallback() {
                @Override
                public void onStatusChanged(boolean allowed, long cid) {
                    if (allowed) {
                        // Set pendingPhotoId before starting activity.
                        pendingPhotoId = cid;
                        launchCamera();
                    } else {
                        // A refusal ends the request with the localized permission message and
                        // does not start the camera.
                        callback.callCallback("choosePhotoFromCamera", cid, context.getString(R.string.messageCameraPermission));
                    }
                }
            };
            callback.requestCameraPermission(cid, statusCallback);
            return;
        }
        pendingPhotoId = cid;
        launchCamera();
    }

    /**
     * The result comes back as request 10002; handleActivityResult decodes each picked image into
     * selectedBitmaps.
     */
    @android.webkit.JavascriptInterface
    public void choosePhotoFromLibrary(long cid, boolean multi) {
        pendingPhotoId = cid;
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setFlags replaces any flags already set, leaving only the read grant.
        photoPickerIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoPickerIntent.setType("image/*");
        if (multi) {
            photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 10002);
    }

    /**
     * Also used by previewDocument for web and mailto: links; it throws ActivityNotFoundException
     * if no app handles the URL.
     */
    @android.webkit.JavascriptInterface
    public void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    @android.webkit.JavascriptInterface
    public boolean isOnline() {
        return AppStorage.isNetworkAvailable(context);
    }

    /**
     * Looks up at most one match for the address. A match gives {"title", "longitude",
     * "latitude"}, with title taken from the first address line; no match gives success with no
     * payload.
     */
    @android.webkit.JavascriptInterface
    public void coordinatesForAddress(String address, long cid) {

        // getFromLocationName blocks while the lookup runs, so this call holds the bridge thread
        // until it finishes.
        geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 1);
            if (addresses.size() == 1) {
                Address addr = addresses.get(0);
                JSONObject addressJson = new JSONObject();
                addressJson.put("title", addr.getAddressLine(0));
                addressJson.put("longitude", addr.getLongitude());
                addressJson.put("latitude", addr.getLatitude());

                callback.callCallback("coordinatesForAddress", cid, 0, addressJson.toString());
            } else {
                callback.callCallback("coordinatesForAddress", cid, 0);
            }
        } catch (Exception e) {
            // Lookup failures such as IOException are sent back as the message.
            e.printStackTrace();
            callback.callCallback("coordinatesForAddress", cid, e.getMessage());
        }
    }

    @android.webkit.JavascriptInterface
    public String getUserDefault(String key) {
        // A missing key gives "", the same value as one stored empty.
        return preferences.sharedPreferences.getString(key, "");
    }

    @android.webkit.JavascriptInterface
    public void setUserDefault(String key, String value) {
        preferences.editor.putString(key, value);
        // commit writes the change synchronously, so the value is on disk before the call returns.
        preferences.editor.commit();
    }

    @android.webkit.JavascriptInterface
    public void saveFile(final String url, String mimeType, final long cid) {
        try {
            callback.chooseSaveLocation(FilenameUtils.getBaseName(url), mimeType, new SaveHandler(this, cid, url) {
                @Override
                public void onFileSaved(Uri uri) {
                    callback.callCallback("saveFile", cid, 0, uri.toString());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.callCallback("saveFile", cid, e.getMessage());
        }
    }

    @android.webkit.JavascriptInterface
    public int firstDayOfWeek() {
        /* week start on sunday os officially 1, monday = 2 */
        //TODO: get correct value
        return 1;
    }

    @android.webkit.JavascriptInterface
    public boolean defaultDecimalSymbolIsComma() {
        // True only when the locale's decimal separator is exactly ",".
        return String.valueOf(decimalSeparatorString).equalsIgnoreCase(",");
    }

    @android.webkit.JavascriptInterface
    public String decimalSeparator() {
        return String.valueOf(decimalSeparatorString);
    }

    @android.webkit.JavascriptInterface
    public String groupingSeparator() {
        return String.valueOf(groupingSeparatorString);
    }

    @android.webkit.JavascriptInterface
    public String dateFormat() {
        return dateFormatPattern;
    }

    @android.webkit.JavascriptInterface
    public String timeFormat() {
        return timeFormatPattern;
    }

    @android.webkit.JavascriptInterface
    public String dateTimeFormat() {
        return dateTimeFormatPattern;
    }

    @android.webkit.JavascriptInterface
    public boolean weekStartMonday() {
        // Calendar.MONDAY is 2, so this is true only for locales whose week starts on Monday.
        return Integer.parseInt(weekStartDay) == Calendar.MONDAY;
    }

    @android.webkit.JavascriptInterface
    public String normalizeNFC(String o) {
        return o;
    }

    @android.webkit.JavascriptInterface
    public String normalizeNFD(String o) {
        return o;
    }

    @android.webkit.JavascriptInterface
    public String parseDate(String str) {
        return "";
    }

    @android.webkit.JavascriptInterface
    public String parseTime(String str) {
        return "";
    }

    @android.webkit.JavascriptInterface
    public String parseDateTime(String str) {
        return "";
    }

    @android.webkit.JavascriptInterface
    public String formatDate(Double date) {
        return "";
    }

    @android.webkit.JavascriptInterface
    public String formatTime(Double time) {
        return "";
    }

    @android.webkit.JavascriptInterface
    public String formatDateTime(Double dateTime) {
        return "";
    }

    /**
     * Creates a temp JPEG and asks a camera app to write the photo into it, under request 10001.
     * If the file cannot be created or no camera app exists, it reports under pendingPhotoId and
     * resets that id to 0.
     */
    public final void launchCamera() {
        File imageFile = null;

        try {
            imageFile = createImageFile();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here leaves imageFile null, which leads to the "Could not save photo"
            // branch below.
            callback.reportError(e);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A null result means no app handles ACTION_IMAGE_CAPTURE, so the unused temp file is
        // deleted.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            if (imageFile != null) {
                // Uses a fixed authority string, unlike previewDocument, which builds its
                // authority from the package name.
                Uri photoUri = FileProvider.getUriForFile(activity, "de.mibemex.ninox.fileprovider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                activity.startActivityForResult(intent, 10001);

            } else {
                callback.callCallback("choosePhotoFromCamera", pendingPhotoId, "Could not save photo to temp directory");
                pendingPhotoId = 0;
            }
        } else {
            if (imageFile != null) imageFile.delete();
            callback.callCallback("choosePhotoFromCamera", pendingPhotoId, "No camera app");
            pendingPhotoId = 0;
        }
    }

    /**
     * Makes the target file in the app's external files folder; createTempFile adds a unique part
     * between the prefix and ".jpg". If getExternalFilesDir returns null, createTempFile uses the
     * default temp directory.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name

        String imageFileName = "JPEG_" + new SimpleDateFormat("").format(new Date()) + "_";
        File storageDir = context.getExternalFilesDir(null);
        File image = File.createTempFile(
                imageFileName, ".jpg", storageDir);

        // Remember the path so the cropping step can open the captured photo
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Keeps the file the page wants saved until the user has chosen a place, then writes it there
     * and reports through onFileSaved.
     */
    public static abstract class SaveHandler implements ActivityHome.FileSaveCallback {
        /**
         * Used to reach the context's ContentResolver and the callback when the copy runs.
         */
        public DeviceBridge bridge;
        public long callbackId;
        /**
         * Either an absolute file path that starts with "/" or a URL that java.net.URL can open.
         */
        public String url;

        public SaveHandler(DeviceBridge bridge, long callbackId, String url) {
            this.bridge = bridge;
            this.callbackId = callbackId;
            this.url = url;
        }

        /**
         * Opens the source as a local file or as a URL stream, and the target through the
         * ContentResolver. Try-with-resources closes both streams. On failure it reports a
         * "saveFile" error and returns before onFileSaved, so only one of the two callbacks runs.
         */
        public void onSaveLocationChosen(Uri uri) {
            try (InputStream in = url.startsWith("/") ? new FileInputStream(url) : new URL(url).openStream();
                 OutputStream out = bridge.context.getContentResolver().openOutputStream(uri)) {
                IOUtils.copy(in, out);
            } catch (Exception e) {
                bridge.callback.reportError(e);
                bridge.callback.callCallback("saveFile", callbackId, e.getMessage());
                return;
            }
            onFileSaved(uri);
        }
    }

    /**
     * Handles every request code this class uses: 10006 chooser, 10042 file pick, 10001 camera,
     * 10002 gallery, 203 crop, 10043 viewer. OK and CANCELED each report under the matching
     * pending id, and any exception becomes an error callback. Other result codes make no
     * callback.
     */
    public void handleActivityResult(int request, int result, Intent data) {
        try {
            if (result == Activity.RESULT_OK) {
                if (request == 10006) {
                    e.b.a.a.c_2.a_2 chooserResult = new e.b.a.a.c_2.a_2(data);
                    // An empty result is handled like a cancel, by calling again with
                    // RESULT_CANCELED and null data.
                    if (chooserResult.a() == null) {
                        handleActivityResult(request, Activity.RESULT_CANCELED, null);
                        return;
                    }

                    // Sends the result's a() value as a string, then clears the pending id.
                    callback.callCallback("chooseFile", pendingChooseId, 0, chooserResult.a().toString());
                    pendingChooseId = 0;
                } else if (request == 10042) {
                    // User has picked file(s) with ACTION_GET_CONTENT
                    ClipData clipData = data.getClipData();

                    // Several selections come as ClipData; a single one comes as getData.
                    if (clipData != null) {
                        // Cleared first, so paths from an earlier pick are not sent again.
                        selectedFilePaths.clear();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            // URIs that resolve to no path are skipped, and the rest are joined
                            // with an empty delimiter.
                            String path = UriPathResolver.getPath(context, uri);

                            if (path != null) {
                                selectedFilePaths.add(path);
                            }
                        }

                        callback.callCallback("chooseFileWithExtensions", pendingFileId, 0, ListJoiner.join("", selectedFilePaths));
                    } else { // there is only one file selected
                        Uri uriSelectedFile = data.getData();

                        if (uriSelectedFile != null) {
                            String path = UriPathResolver.getPath(context, uriSelectedFile);
                            // An unresolvable single file is handled like a cancel; that path
                            // resets pendingFileId itself before this returns.
                            if (path == null) {
                                handleActivityResult(request, Activity.RESULT_CANCELED, null);
                                return;
                            } else {
                                callback.callCallback("chooseFileWithExtensions", pendingFileId, 0, path);
                            }
                        }
                    }

                    pendingFileId = 0;
                } else if (request == 10001) {
                    /** Open cropping activity */
                    File photoFile = new File(photoPath);
                    Uri photoUri = FileProvider.getUriForFile(activity, "de.mibemex.ninox.fileprovider", photoFile);
                    e.h.a.a.f_2 opts = new e.h.a.a.f_2();
                    opts.l = 0f;
                    Activity activityCtx = activity;

                    opts.a();
                    opts.a();
                    Intent intentCrop = new Intent();
                    intentCrop.setClass(activityCtx, CropImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", photoUri);
                    bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", opts);
                    intentCrop.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                    // The crop screen returns as request 203, which loads the cropped image into
                    // selectedBitmaps.
                    activityCtx.startActivityForResult(intentCrop, 203);

                } else if (request == 10002) {

                    //Receive image data.
                    if (result != Activity.RESULT_OK) {
                        return;
                    }
                    Uri selectedImageUri;
                    Bitmap bitmap;
                    // Each picked image is decoded at full size, added to the queue, and reported
                    // with its own "onActivityResult" callback (0, 1, "").
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            selectedImageUri = data.getClipData().getItemAt(i).getUri();
                            String selectedFilePath = UriPathResolver.getPath(context, selectedImageUri);
                            if (selectedFilePath == null) {
                                // One unresolvable item cancels the whole pick, but bitmaps
                                // already added in this loop stay queued for convertChoosenPhoto.
                                handleActivityResult(request, Activity.RESULT_CANCELED, null);
                                return;
                            }
                            File file = new File(selectedFilePath);
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());

                            selectedBitmaps.add(bitmap);
                            callback.callCallback("onActivityResult", pendingPhotoId, 0, 1, "");
                        }
                        pendingPhotoId = 0;
                    } else {
                        Uri uri = data.getData();
                        String selectedFilePath = UriPathResolver.getPath(context, uri);
                        if (selectedFilePath == null) {
                            handleActivityResult(request, Activity.RESULT_CANCELED, null);
                            return;
                        }

                        File file = new File(selectedFilePath);
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
                        selectedBitmaps.add(bitmap);
                        callback.callCallback("onActivityResult", pendingPhotoId, 0, 1, "");
                        pendingPhotoId = 0;
                    }
                } else if (request == 203) {
                    // With null data, cropResult is null, so the next line throws and the catch
                    // reports under "onActivityResult".
                    e.h.a.a.d_2 cropResult = (data != null ? (e.h.a.a.d_2) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null);
                    Uri croppedUri = cropResult.c;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = true;
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false;
                    // Loads the cropped image through the ContentResolver and queues it.
                    selectedBitmaps.add(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), croppedUri));
                    callback.callCallback("onActivityResult", pendingPhotoId, 0, 1, "");
                    pendingPhotoId = 0;

                } else if (request == 10043) {
                    // A closed viewer is reported as success.
                    callback.callCallback("previewDocument", pendingPreviewId, 0);
                    pendingPreviewId = 0;
                }
            } else if (result == Activity.RESULT_CANCELED) {
                if (request == 10006) {
                    callback.callCallback("chooseFile", pendingChooseId, 0, 0);
                    pendingChooseId = 0;
                } else if (request == 10001 || request == 203) {
                    // Camera, crop and gallery cancels report an empty result under the name
                    // "chooseFile", using pendingPhotoId.
                    callback.callCallback("chooseFile", pendingPhotoId, 0, 0);
                    pendingPhotoId = 0;
                } else if (request == 10002) {
                    callback.callCallback("chooseFile", pendingPhotoId, 0, 0);
                    pendingPhotoId = 0;
                } else if (request == 10042) {
                    callback.callCallback("chooseFileWithExtensions", pendingFileId, 0, 0);
                    pendingFileId = 0;
                } else if (request == 10043) {
                    callback.callCallback("previewDocument", pendingPreviewId, 0);
                    pendingPreviewId = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.reportError(e);

            if (request == 10006) {
                callback.callCallback("chooseFile", pendingChooseId, e.getMessage());
                pendingChooseId = 0;
            } else if (request == 10001 || request == 10002 || request == 203) {
                callback.callCallback("onActivityResult", pendingPhotoId, e.getMessage());
                pendingPhotoId = 0;
            } else if (request == 10042) {
                callback.callCallback("chooseFileWithExtensions", pendingFileId, e.getMessage());
                pendingFileId = 0;
            } else if (request == 10043) {
                callback.callCallback("previewDocument", pendingPreviewId, e.getMessage());
                pendingPreviewId = 0;
            }
        }
    }

}
