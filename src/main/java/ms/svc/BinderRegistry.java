/*
 * Keeps the in-process BinderLocator providers and offers LocalSvcManager, an SvcManager stub
 * backed by them. findBinder asks the providers in registration order and returns the first
 * non-null binder. LocalSvcManager.getService caches that result per name in a static map and
 * evicts it when the binder dies, and removeService drops entries on request. Loading the class
 * also runs PrefsUtil.init once.
 */
package ms.svc;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import ms.prefs.PrefsUtil;

/**
 * 服务注册管理
 */
public final class BinderRegistry {

    public static void registerProvider(@NonNull BinderHub.BinderLocator locator) {
        synchronized (providers) {
            providers.add(locator);
        }
    }

    public static IBinder findBinder(Context context, String name) {
        // The list lock is held across every locator call, so registerProvider waits and the loop
        // never sees the list change.
        synchronized (providers) {
            IBinder binder = null;
            for (BinderHub.BinderLocator locator : providers) {
                binder = locator.locateBinder(context, name);
                if (binder != null) {
                    break;
                }
            }
            return binder;
        }
    }

    //本进程服务提供商集合
    public static final List<BinderHub.BinderLocator> providers = new ArrayList<>(6);
    //--内部实现服务管理复写类
    public static LocalSvcManager localManager = null;

    static {
        PrefsUtil.init(null);
    }

    public static LocalSvcManager getLocalManager(Context context) {
        // Lazy singleton: the context given on the first call is kept, and contexts passed later
        // are ignored.
        synchronized (LocalSvcManager.class) {
            if (localManager == null) {
                localManager = new LocalSvcManager(context);
            }
        }
        return localManager;
    }

    //------------------------------------------

    public static class LocalSvcManager extends SvcManager.SvcManagerStub {

        public Context context;

        LocalSvcManager(Context context) {
            this.context = context;
        }

        @Override
        public void removeService(String name) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            synchronized (getBinders()) {
                getBinders().remove(name);
            }
        }

        /** A binder not cached yet is looked up through the registered providers and cached. */
        @Override
        public IBinder getService(String name) {
            // The whole lookup runs under the map lock, so two callers asking for the same name do
            // not both query the providers.
            synchronized (getBinders()) {
                IBinder binder = getBinders().get(name);
                if (binder == null) {
                    binder = BinderRegistry.findBinder(context, name);
                    if (binder != null) {
                        try {
                            // The binder is cached only after a successful death link; if it is
                            // already dead, linkToDeath throws and the binder is returned
                            // uncached.
                            binder.linkToDeath(new CacheDeathRecipient(name), 0);
                            getBinders().put(name, binder);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return binder;
            }
        }

        //------

        public static final ArrayMap<String, IBinder> bindersByName = new ArrayMap<>();

        /**
         * Static, so every LocalSvcManager instance shares this one cache; the map also serves as
         * the lock object.
         */
        public static ArrayMap<String, IBinder> getBinders() {
            return bindersByName;
        }

        //------

        /**
         * 接收binder杀死消息
         */
        public static final class CacheDeathRecipient implements IBinder.DeathRecipient {

            public String serviceName = null;

            public CacheDeathRecipient(String name) {
                serviceName = name;
            }

            @Override
            public void binderDied() {
                // Removes only the dead binder's entry; a later getService queries the providers
                // again.
                synchronized (getBinders()) {
                    getBinders().remove(serviceName);
                }
            }
        }
    }

}
