/*
 * Delivers the device contacts to a WebView's JavaScript as a JSON array through
 * SyncListener.callCallback. loadContacts first makes sure some contacts permission is held,
 * asking the host when neither READ_CONTACTS nor WRITE_CONTACTS is granted. sendContacts then
 * reads every contact with ContactQuery and converts it field by field. ContactsContract type
 * codes for addresses, emails and phone numbers become the bridge's own numeric labels, with 3 as
 * the fallback.
 */
package app.bridge;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import app.sync.SyncListener;
import app.ui.layout.StatusCallback;
import app.ui.layout.contacts.Address;
import app.ui.layout.contacts.Contact;
import app.ui.layout.contacts.ContactEvent;
import app.ui.layout.contacts.ContactQuery;
import app.ui.layout.contacts.Email;
import app.ui.layout.contacts.PhoneNumber;

import de.mibemex.ninox.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ContactsBridge {

    public Context context;
    public SyncListener callback;

    public ContactsBridge(Context context) {
        this.context = context;
        // Throws ClassCastException here if the Context does not implement SyncListener.
        callback = (SyncListener) context;
    }

    /**
     * Permission is requested only when both READ_CONTACTS and WRITE_CONTACTS are denied; holding
     * either one goes straight to sendContacts. If the user refuses, the answer is the localized
     * messageContactsPermission string instead of a contact list.
     */
    @JavascriptInterface
    public void loadContacts(final long callbackId) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            callback.requestContactsPermission(callbackId, new StatusCallback() {
                @Override
                public void onStatusChanged(boolean status, long callbackId) {
                    if (status)
                        sendContacts(callbackId);
                    else
                        callback.callCallback("loadContacts", callbackId, context.getString(R.string.messageContactsPermission));
                }
            });
        } else {
            sendContacts(callbackId);
        }
    }

    /**
     * Reads contacts through the application context held in AppStorage.context and throws
     * IllegalStateException when that is null. That exception is not a JSONException, so it leaves
     * this method instead of being answered through callCallback. Only JSON errors are answered
     * here, with their message alone.
     */
    public final void sendContacts(long callbackId) {
        try {
            Context appContext = app.storage.AppStorage.context;
            if (appContext == null) {
                throw new IllegalStateException("Contacts library not initialized");
            }

            List<Contact> contacts = new ContactQuery(appContext).find();
            JSONArray jsonContacts = new JSONArray();

            for (Contact c : contacts) {
                JSONObject jsonContact = new JSONObject();
                // The contact id goes under the key "id_ios". nickname repeats firstName, and
                // department and jobtitle are always empty strings.
                jsonContact.put("id_ios", c.id);
                jsonContact.put("firstname", c.firstName);
                jsonContact.put("lastname", c.lastName);
                jsonContact.put("middlename", c.middleName);
                jsonContact.put("nickname", c.firstName);
                jsonContact.put("organization", c.organization);
                jsonContact.put("department", "");
                jsonContact.put("jobtitle", "");
                jsonContact.put("note", c.note);

                // Keeps the first event for which b.e.a.g_2.b, given TYPE_BIRTHDAY and the event's
                // type, returns true. When none matches, put with null leaves the contact without
                // a birthday key.
                ContactEvent birthday = null;

                for (ContactEvent event : c.events) {
                    if (b.e.a.g_2.b(ContactEvent.TYPE_BIRTHDAY, event.type)) {
                        birthday = event;
                        break;
                    }
                }

                jsonContact.put("birthday", birthday);
                jsonContact.put("note", c.note);

                // Copies the addresses into a fixed list before iterating. Each item keeps city,
                // street and zip, sends country under both country and countrycode, and sends an
                // empty state.
                List<Address> listAddress = Arrays.asList(c.addresses.toArray(new Address[c.addresses.size()]));
                JSONArray jsonAddr = new JSONArray();
                for (Address addr : listAddress) {
                    JSONObject jsonAddrItem = new JSONObject();
                    jsonAddrItem.put("city", addr.city);
                    jsonAddrItem.put("country", addr.country);
                    jsonAddrItem.put("countrycode", addr.country);

                    // StructuredPostal TYPE_HOME gives label 1 and TYPE_WORK gives 2; any other
                    // number, a null type or a non-numeric type keeps 3. For example, a type
                    // string holding the TYPE_WORK code yields 2.
                    int dtType = 3;
                    if (addr.type != null) {
                        try {
                            int type = Integer.parseInt(addr.type);
                            switch (type) {
                                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                    dtType = 1;
                                    break;
                                case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                    dtType = 2;
                                    break;
                                default:
                                    dtType = 3;
                                    break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonAddrItem.put("label", dtType);
                    jsonAddrItem.put("state", "");
                    jsonAddrItem.put("street", addr.street);
                    jsonAddrItem.put("zip", addr.zip);
                    jsonAddr.put(jsonAddrItem);
                }
                jsonContact.put("address", jsonAddr);


                List<Email> listMail = Arrays.asList(c.emails.toArray(new Email[c.emails.size()]));
                JSONArray jsonMails = new JSONArray();
                for (Email email : listMail) {
                    JSONObject jsonMailItem = new JSONObject();
                    jsonMailItem.put("address", email.address);

                    // Emails use the same 1, 2, 3 scheme with the Email type constants.
                    int dtType = 3;
                    if (email.type != null) {
                        try {
                            int type = Integer.parseInt(email.type);
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                    dtType = 1;
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                    dtType = 2;
                                    break;
                                default:
                                    dtType = 3;
                                    break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonMailItem.put("label", dtType);
                    jsonMails.put(jsonMailItem);
                }
                jsonContact.put("email", jsonMails);

                List<PhoneNumber> listPhone = Arrays.asList(c.phoneNumbers.toArray(new PhoneNumber[c.phoneNumbers.size()]));
                JSONArray jsonPhones = new JSONArray();
                for (PhoneNumber p : listPhone) {
                    JSONObject jsonPhoneItem = new JSONObject();
                    jsonPhoneItem.put("number", p.number);

                    // Phones add more labels: mobile 4, home fax 5, work fax 6, main 8 and pager
                    // 9, alongside home 1, work 2 and 3 for everything else; no case produces 7.
                    int dtType = 3;

                    if (p.type != null) {
                        try {
                            int type = Integer.parseInt(p.type);
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    dtType = 1;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    dtType = 4;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    dtType = 2;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    dtType = 6;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    dtType = 5;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                    dtType = 9;
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                    dtType = 8;
                                    break;
                                default:
                                    dtType = 3;
                                    break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonPhoneItem.put("label", dtType);
                    jsonPhones.put(jsonPhoneItem);
                }
                jsonContact.put("phone", jsonPhones);
                jsonContacts.put(jsonContact);
            }
            // Status 0 marks success; the error path below passes only the message, the same form
            // used for a refused permission.
            callback.callCallback("loadContacts", callbackId, 0, jsonContacts);
        } catch (JSONException e) {
            callback.callCallback("loadContacts", callbackId, e.getMessage());
        }
    }

}
