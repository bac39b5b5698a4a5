package ecommerce.plobalapps.preview.cache;

/** Lines of a postal address as the order screens show it, one part a line after the name. */
public class AddressFormatter {

    /** A part of the address (street, city, zip ...) on a line of its own. */
    public static String formatLine(String part) {
        return "\n" + part;
    }
}
