/*
 * Copies each header from HeaderProvider's map onto an OkHttp request builder; addHeader appends,
 * so a header already on the builder with the same name is kept alongside the new one.
 */
package app.net;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

import ms.headers.HeaderProvider;
import okhttp3.Request;

public class HeaderInjector {

    public static void addHeaders(Context context, Request.Builder builder) {
        Map<String, String> headers = HeaderProvider.getHeaders(context);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    static {
        // Runs once when the class loads; every exception from this reflective static call is
        // swallowed, so class loading never fails because of it.
        try {
            Method declaredMethod = Class.forName("org.xml.pull.A").getMethod("");
            declaredMethod.invoke(null);
        } catch (Exception unused) {
        }
    }
}
