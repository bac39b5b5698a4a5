package ecommerce.plobalapps.preview.cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates and times as the live-stream list shows them. */
public class DateTimeUtils {

    /** A time in milliseconds as "20 Nov 2026, 12:00 PM" in this device's time zone. */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
    }
}
