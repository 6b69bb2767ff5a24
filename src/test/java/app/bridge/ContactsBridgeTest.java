/*
 * Robolectric tests of the address-book bridge registered on the WebView as NativeAddressBook.
 * Contacts are built by inserting raw contacts and data rows into the shadowed contacts provider.
 * loadContacts answers through NativeBridge.callCallback, and the test reads that answer back from
 * the WebView after idling the main looper, then parses it as JSON. The checks fix the JSON keys
 * and the numeric labels the page receives for each kind of entry.
 */
package app.bridge;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.*;
import android.provider.ContactsContract.*;

import de.mibemex.ninox.HostProviders;
import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.home.ActivityHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsBridgeTest {
    static final String[] PERMS = {READ_CONTACTS, WRITE_CONTACTS};
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();
    ActivityHome home;
    ContactsBridge bridge;

    @Before
    public void setUp() {
        HostProviders.register();
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        bridge = (ContactsBridge) shadowOf(home.webView).getJavascriptInterface("NativeAddressBook");
    }

    String page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home.webView).getLastEvaluatedJavascript();
    }

    /**
     * The varargs alternate column name and value, and every value is stored as text, for example
     * (Email.ADDRESS, "ada@x", Email.TYPE, 1).
     */
    void data(long raw, String mime, Object... pairs) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, mime);
        for (int i = 0; i < pairs.length; i += 2)
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        resolver.insert(Data.CONTENT_URI, v);
    }

    @Test
    public void loadContactsAsksFirst() {
        shadowOf(app).denyPermissions(PERMS);
        bridge.loadContacts(4);
        // With both permissions denied the bridge asks with request code 1, and refusing both
        // answers callback 4 with the localized permission message quoted as a JSON string.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(1, PERMS, new int[]{-1, -1});
        assertEquals("javascript:NativeBridge.callCallback(4,["
                + JSONObject.quote(home.getString(R.string.messageContactsPermission)) + "])", page());
    }

    @Test
    public void loadContactsSendsAll() throws Exception {
        shadowOf(app).grantPermissions(READ_CONTACTS);
        shadowOf(app).denyPermissions(WRITE_CONTACTS);
        // Two raw contacts are created; the second gets only a name row, addressed as raw + 1, so
        // the test relies on the provider handing out consecutive ids.
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
        data(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Ada",
                StructuredName.MIDDLE_NAME, "B", StructuredName.FAMILY_NAME, "Lovelace");
        data(raw, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Engines");
        data(raw, Note.CONTENT_ITEM_TYPE, Note.NOTE, "n");
        data(raw, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1900-01-01", Event.TYPE, Event.TYPE_ANNIVERSARY);
        // Both an anniversary and a birthday are stored, and the birthday's date is the one
        // checked in the "birthday" field.
        data(raw, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1815-12-10", Event.TYPE, Event.TYPE_BIRTHDAY);
        data(raw, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "S 1", StructuredPostal.CITY, "London",
                StructuredPostal.POSTCODE, "W1", StructuredPostal.COUNTRY, "UK", StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
        data(raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ada@x", Email.TYPE, Email.TYPE_HOME);
        data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "1", Phone.TYPE, Phone.TYPE_MOBILE);
        data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "3", Phone.TYPE, Phone.TYPE_OTHER);
        data(raw + 1, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Bob");

        bridge.loadContacts(5);
        String page = page();
        // The contacts array follows the leading 0 in the arguments: skip the 6 characters of
        // "(5,[0," and drop the trailing "])".
        JSONArray contacts = new JSONArray(page.substring(page.indexOf("(5,[0,") + 6, page.length() - 2));
        assertEquals(2, contacts.length());
        JSONObject ada = contacts.getJSONObject(0);
        // The provider's contact id arrives under id_ios and equals raw here.
        assertEquals(raw, ada.getLong("id_ios"));
        assertEquals("Ada B Lovelace Engines n 1815-12-10", ada.getString("firstname") + " " + ada.getString("middlename")
                + " " + ada.getString("lastname") + " " + ada.getString("organization") + " " + ada.getString("note")
                + " " + ada.getString("birthday"));
        // Address label 2 is StructuredPostal.TYPE_WORK passed through unchanged; state is sent
        // empty and countrycode repeats the country.
        assertEquals("[{\"city\":\"London\",\"country\":\"UK\",\"countrycode\":\"UK\",\"label\":2,\"state\":\"\","
                + "\"street\":\"S 1\",\"zip\":\"W1\"}]", ada.getJSONArray("address").toString());
        // Email TYPE_HOME (1) passes through as label 1.
        assertEquals("[{\"address\":\"ada@x\",\"label\":1}]", ada.getJSONArray("email").toString());
        // Phone types are remapped: TYPE_MOBILE (2) becomes label 4 and TYPE_OTHER (7) becomes
        // label 3, and the numbers keep their insertion order.
        assertEquals("[{\"number\":\"1\",\"label\":4},{\"number\":\"3\",\"label\":3}]",
                ada.getJSONArray("phone").toString());
        assertEquals("Bob", contacts.getJSONObject(1).getString("firstname"));
        // A contact with no birthday event has no birthday key at all, rather than an empty value.
        assertFalse(contacts.getJSONObject(1).has("birthday"));
    }
}
