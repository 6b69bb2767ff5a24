/*
 * Reads every contact data row in one provider query sorted by contact id and folds the rows into
 * Contact objects. find walks the cursor and creates one Contact the first time an id appears,
 * keyed in a LinkedHashMap. It hands each row to readRow, which uses the row's MIME type to choose
 * which fields or list entries to fill. Since the map keeps insertion order and the query is
 * sorted, contacts come out in ascending id order.
 */
package app.ui.layout.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every contact from the contacts provider's data rows, grouped by contact id.
 */
public class ContactQuery {
    public Context context;

    public ContactQuery(Context context) {
        this.context = context;
    }

    public List<Contact> find() {
        // Grouping goes through the map, so rows of one contact need not be adjacent; insertion
        // order plus the id sort fixes the output order.
        Map<Long, Contact> contacts = new LinkedHashMap<>();

        // The kind-specific constants read in readRow are aliases of these generic columns
        // (GIVEN_NAME is DATA2, MIDDLE_NAME is DATA5, STREET is DATA4 and so on), so
        // getColumnIndexOrThrow finds each of them in this projection.
        String[] projection = {Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3,
                Data.DATA4, Data.DATA5, Data.DATA7, Data.DATA9, Data.DATA10};
        Cursor cur = context.getContentResolver().query(Data.CONTENT_URI, projection, null, null, Data.CONTACT_ID);
        // When the resolver gives no cursor the result is an empty list rather than an exception.
        if (cur == null)
            return new ArrayList<>();

        try {
            while (cur.moveToNext()) {
                long id = cur.getLong(cur.getColumnIndexOrThrow(Data.CONTACT_ID));
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contact.id = id;
                    contacts.put(id, contact);
                }
                readRow(cur, contact);
            }
        } finally {
            // Closing in finally releases the cursor even when a row read throws.
            cur.close();
        }
        // The values are copied into a fresh ArrayList, so the returned list is not a view of the
        // map.
        return new ArrayList<>(contacts.values());
    }

    private static void readRow(Cursor cur, Contact contact) {
        // Rows without a MIME type are skipped; a switch on a null String would throw
        // NullPointerException.
        String mimeType = cur.getString(cur.getColumnIndexOrThrow(Data.MIMETYPE));
        if (mimeType == null)
            return;

        // Data kinds with no case below produce no output and are ignored.
        switch (mimeType) {
            case CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                contact.firstName = text(cur, CommonDataKinds.StructuredName.GIVEN_NAME);
                contact.middleName = text(cur, CommonDataKinds.StructuredName.MIDDLE_NAME);
                contact.lastName = text(cur, CommonDataKinds.StructuredName.FAMILY_NAME);
                break;
            case CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                contact.organization = text(cur, CommonDataKinds.Organization.COMPANY);
                break;
            case CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                contact.note = text(cur, CommonDataKinds.Note.NOTE);
                break;
            case CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                // The raw contract type is remapped by ContactEvent's constructor to its own
                // codes, for example a contract birthday (3) becomes 4.
                contact.events.add(new ContactEvent(text(cur, CommonDataKinds.Event.START_DATE),
                        cur.getInt(cur.getColumnIndexOrThrow(CommonDataKinds.Event.TYPE))));
                break;
            case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                Address address = new Address();
                address.street = text(cur, CommonDataKinds.StructuredPostal.STREET);
                address.city = text(cur, CommonDataKinds.StructuredPostal.CITY);
                address.zip = text(cur, CommonDataKinds.StructuredPostal.POSTCODE);
                address.country = text(cur, CommonDataKinds.StructuredPostal.COUNTRY);
                // Type codes are read as text, so TYPE_WORK (2) arrives as the string "2".
                address.type = text(cur, CommonDataKinds.StructuredPostal.TYPE);
                contact.addresses.add(address);
                break;
            case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                Email email = new Email();
                email.address = text(cur, CommonDataKinds.Email.ADDRESS);
                email.type = text(cur, CommonDataKinds.Email.TYPE);
                contact.emails.add(email);
                break;
            case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                PhoneNumber phone = new PhoneNumber();
                phone.number = text(cur, CommonDataKinds.Phone.NUMBER);
                phone.type = text(cur, CommonDataKinds.Phone.TYPE);
                contact.phoneNumbers.add(phone);
                break;
        }
    }

    /**
     * A missing column throws IllegalArgumentException, and a null cell gives null.
     */
    private static String text(Cursor cur, String column) {
        return cur.getString(cur.getColumnIndexOrThrow(column));
    }
}
