package ms.prefs;

import android.content.Context;

import ms.app.AppContext;

/** Holds the context that the SDK's preferences are read from; without one given, the app's context. */
public class PrefsUtil {

    public static Context context;

    public static void init(Context ctx) {
        context = (ctx != null) ? ctx : AppContext.getContext();
    }
}
