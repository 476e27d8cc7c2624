package ms.headers;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ms.app.AppContext;
import ms.util.NetworkUtil;

/** The headers every SDK request carries: the app, its version, the network type and the locale. */
public class HeaderProvider {

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-App-Package", context.getPackageName());
        headers.put("X-App-Version-Code", String.valueOf(AppContext.getVersionCode()));
        headers.put("X-Network-Type", String.valueOf(NetworkUtil.getNetworkType(context)));
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }
}
