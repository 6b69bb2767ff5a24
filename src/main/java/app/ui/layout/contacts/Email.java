package app.ui.layout.contacts;

/**
 * An email address of a contact. type is the Email type code as text.
 */
public class Email {
    public String address;
    public String type;
}
