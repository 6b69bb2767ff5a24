/*
 * Plain holder that ContactQuery fills: each name, organization or note row overwrites the field
 * it sets, so the last row read wins, while events, addresses, emails and phone numbers gain one
 * entry per row.
 */
package app.ui.layout.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One aggregated contact with the data rows ContactQuery reads.
 */
public class Contact {
    public long id;
    public String firstName;
    public String middleName;
    public String lastName;
    public String organization;
    public String note;

    public List<ContactEvent> events = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<Email> emails = new ArrayList<>();
    public List<PhoneNumber> phoneNumbers = new ArrayList<>();
}
