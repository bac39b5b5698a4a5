/*
 * Holds a caught throwable with its type, subtype and source labels, and execute writes them as
 * one error-level line to the Android log.
 */
package plobalapps.android.baselib.utils;

import android.content.Context;
import android.util.Log;

/** Reports a caught exception with the labels it was raised under. */
public class ErrorReportTask {
    private final Throwable error;
    private final String type;
    private final String subType;
    private final String source;

    public ErrorReportTask(Context context, Throwable error, String type, String subType, String source) {
        this.error = error;
        this.type = type;
        this.subType = subType;
        this.source = source;
    }

    public void execute() {
        // Log.e with a throwable appends its stack trace; a null error logs only the label line.
        Log.e("ErrorReport", type + "/" + subType + " " + source, error);
    }
}
