package app.ui.layout.contacts;

/**
 * A phone number of a contact. type is the Phone type code as text.
 */
public class PhoneNumber {
    public String number;
    public String type;
}
