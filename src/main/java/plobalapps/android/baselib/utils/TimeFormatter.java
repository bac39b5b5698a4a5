package plobalapps.android.baselib.utils;

import android.content.Context;
import android.text.format.DateUtils;

/** Dates of the app's lists as the user reads them. */
public class TimeFormatter {
    private static final TimeFormatter INSTANCE = new TimeFormatter();

    public static TimeFormatter getInstance() {
        return INSTANCE;
    }

    /** A time in milliseconds (as text) relative to now, such as "5 minutes ago" or "Nov 20". */
    public String getFormattedDate(Context context, String millis) {
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(millis), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
