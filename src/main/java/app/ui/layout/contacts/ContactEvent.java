package app.ui.layout.contacts;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * A dated event of a contact. type counts the contract's event types from 1, so 4 is a birthday.
 */
public class ContactEvent {
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_ANNIVERSARY = 2;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_BIRTHDAY = 4;

    public String startDate;
    public int type;

    public ContactEvent(String startDate, int contractType) {
        this.startDate = startDate;
        switch (contractType) {
            case CommonDataKinds.Event.TYPE_ANNIVERSARY:
                type = TYPE_ANNIVERSARY;
                break;
            case CommonDataKinds.Event.TYPE_BIRTHDAY:
                type = TYPE_BIRTHDAY;
                break;
            case CommonDataKinds.Event.TYPE_CUSTOM:
                type = TYPE_CUSTOM;
                break;
            default:
                type = TYPE_OTHER;
                break;
        }
    }

    /**
     * The date as stored by the contacts provider, which is what the page receives.
     */
    @Override
    public String toString() {
        return startDate;
    }
}
