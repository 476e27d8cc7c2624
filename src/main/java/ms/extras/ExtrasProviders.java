/*
 * Keeps one process-wide list of providers that each add values to a status Bundle; the
 * copy-on-write list lets a provider register while another thread iterates the list.
 */
package ms.extras;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered providers of extra status values, in registration order.
 */
public class ExtrasProviders {

    public interface Provider {
        void fill(Bundle bundle, Context context);
    }

    public static final List<Provider> providers = new CopyOnWriteArrayList<>();

    public static void register(Provider provider) {
        providers.add(provider);
    }

    public static List<Provider> getAll() {
        return providers;
    }
}
