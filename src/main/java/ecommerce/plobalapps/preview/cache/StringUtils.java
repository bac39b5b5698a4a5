package ecommerce.plobalapps.preview.cache;

/** Text helpers of the live-stream chat. */
public class StringUtils {

    /** Where the first separator is in text, or -1 when it has none. */
    public static int separatorIndex(String text, String separator) {
        return text.indexOf(separator);
    }
}
