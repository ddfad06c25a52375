/*
 * Writes each event as one Log.i line under the EventLogger tag: the name, then key=value pairs
 * separated by spaces, which the tests split on spaces to read back. logEvent needs a non-null
 * Bundle, since it walks the Bundle's keys.
 */
package w4;

import android.os.Bundle;
import android.util.Log;

/** Writes each analytics event with its parameters to the Android log. */
public class EventLogger {
    private static final String TAG = "EventLogger";
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : params.keySet()) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, text.toString());
    }

    public void logEventParam(String name, String value) {
        Log.i(TAG, name + " " + value);
    }
}
