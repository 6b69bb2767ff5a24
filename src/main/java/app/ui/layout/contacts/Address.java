package app.ui.layout.contacts;

/**
 * A postal address of a contact. type is the StructuredPostal type code as text.
 */
public class Address {
    public String street;
    public String city;
    public String zip;
    public String country;
    public String type;
}
