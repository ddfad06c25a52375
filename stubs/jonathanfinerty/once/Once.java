// Replacement for the Once library (jonathanfinerty.once), which is not served here: only the calls that the
// app makes. What has been done is kept in SharedPreferences.
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

public class Once {
    private static SharedPreferences done;

    public static void initialise(Context context) {
        done = context.getSharedPreferences("once", Context.MODE_PRIVATE);
    }

    public static boolean beenDone(String tag) {
        return done.getBoolean(tag, false);
    }

    public static void markDone(String tag) {
        done.edit().putBoolean(tag, true).apply();
    }
}
