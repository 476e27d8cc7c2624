/*
 * Resolves named service binders and caches them in binderCache under one lock, so repeated
 * lookups reuse a live binder. When ready is true, getBinder asks the in-process providers in
 * BinderRegistry. Otherwise it asks an SvcManager from getManager, which reuses a cached manager,
 * adopts the one delivered by bindService, or fetches one synchronously through a content provider
 * call. Death recipients evict a single entry, or the whole cache and the manager when the manager
 * itself dies, and the next lookup reconnects. getService adds retries and turns the binder into a
 * typed interface through a caller-supplied BinderWrapper.
 */
package ms.svc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import org.homeplanet.coreservice.BinderService;
import org.homeplanet.coreservice.ServiceProvider;

/** 中心管理器 */
public class BinderHub {

    /**
     * Connecting early starts the asynchronous bind and caches any manager the content provider
     * returns before the first lookup needs it.
     */
    public static void init(Application application) {
        //初始化时，先把管理类初始化
        getManager(application);
    }

    public static void registerProvider(@NonNull BinderHub.BinderLocator locator) {
        BinderRegistry.registerProvider(locator);
    }

    /** 删除服务 */
    public static boolean removeBinder(SvcManager manager, String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }
        if (manager == null) {
            return false;
        }
        try {
            // The remote entry is removed before the local one; if the remote call throws, the
            // local cache keeps its entry and false is returned.
            manager.removeService(serviceName);
            synchronized (getLock()) {
                getBinderCache().remove(serviceName);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /** 获取服务的binder */
    public static IBinder getBinder(Context context, String serviceName) {
        //已有的binder
        IBinder binder;
        synchronized (getLock()) {
            binder = getBinderCache().get(serviceName);
        }
        // A cached binder whose process has died is ignored and looked up again.
        if ((binder != null) && binder.isBinderAlive()) {
            return binder;
        }
        if (ready) {
            binder = BinderRegistry.findBinder(context, serviceName);
            synchronized (getLock()) {
                // The provider result is cached even when null; a null entry simply misses again
                // on the next call.
                getBinderCache().put(serviceName, binder);
            }
        } else {
            SvcManager manager = getManager(context);
            if (manager == null) {
                return null;
            }
            try {
                binder = manager.getService(serviceName);
                // A null answer leads to one attempt to remove the name from the manager and then
                // one more lookup.
                if (binder == null) {
                    //查到null当做异常处理
                    if (removeBinder(manager, serviceName)) {
                        binder = manager.getService(serviceName);
                    }
                }
                if (binder != null) {
                    //连接死亡通知
                    binder.linkToDeath(new ServiceDeathRecipient(serviceName), 0);
                    synchronized (getLock()) {
                        getBinderCache().put(serviceName, binder);
                    }
                }
            } catch (Exception e) {
            }
        }
        return binder;
    }

    /** 获取具体服务类 */
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public static <TS extends IInterface> TS getService(Context context, String serviceName, BinderWrapper wrapper) {
        // The application context is used so that the binding made in getManager is not tied to a
        // shorter-lived component.
        context = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        IBinder binder = getBinder(context, serviceName);
        if (binder == null) {
            // At most three lookups in total: one retry when the result is null and one more when
            // the binder no longer answers a ping.
            binder = getBinder(context, serviceName);
        }
        if ((binder != null) && !binder.pingBinder()) {
            binder = getBinder(context, serviceName);
        }
        if (binder == null) {
            return null;
        }
        if (ready) {
            // In the provider path the binder may be a local object that already implements the
            // interface, so it is cast directly instead of wrapped.
            return (binder instanceof IInterface) ? (TS) binder : wrapper.wrapBinder(binder);
        } else {
            return wrapper.wrapBinder(binder);
        }
    }

    public static boolean setBinding(boolean binding) {
        BinderHub.binding = binding;
        return binding;
    }

    public static final ArrayMap<String, IBinder> binderCache = new ArrayMap<>(4);
    /**
     * Selects the lookup path in getBinder and getService; volatile so a change made on one thread
     * is seen by the others.
     */
    public static volatile boolean ready = false;
    public static Object lock = new Object();

    public static SvcManager cachedManager;
    /**
     * Holds the manager delivered by onServiceConnected; cachedManager is the one lookups use, and
     * it adopts this value on the next getManager call.
     */
    public static SvcManager connectedManager;


    public static Object getLock() {
        return lock;
    }
    public static ArrayMap<String, IBinder> getBinderCache() {
        return binderCache;
    }

    public static SvcManager getManager(Context context) {
        SvcManager manager;
        boolean linked;
        synchronized (getLock()) {
            manager = cachedManager;
            linked = manager != null;
            if (manager == null) {
                manager = connectedManager;
                cachedManager = manager;
            }
        }
        if (manager == null) {
            boolean newConnectingStarted;
            //连接服务
            synchronized (getLock()) {
                // The binding flag lets only one bindService call be in flight; it is cleared
                // again when binding fails or the service disconnects.
                boolean connecting = isBinding();
                newConnectingStarted = !connecting;
                if (newConnectingStarted) {
                    setBinding(true);
                }
            }
            if (newConnectingStarted) {
                //连接服务
                try {
                    context.bindService(new Intent(context, BinderService.class), connection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    //服务连接失败
                    synchronized (getLock()) {
                        //设置未连接
                        setBinding(false);
                    }
                }
            }

            //bundle服务
            IBinder bundleBinder = null;
            try {
                // bindService answers asynchronously, so the manager binder is also requested
                // synchronously from the content provider method gs, under key bd, either as a raw
                // binder or wrapped in a BinderHolder.
                Uri uri = Uri.parse("content://" + ServiceProvider.getAuthority(context));
                Bundle res = context.getContentResolver().call(uri, "gs", null, null);
                if (res != null) {
                    if (canUseBundleBinders()) {
                        bundleBinder = res.getBinder("bd");
                    } else {
                        res.setClassLoader(BinderHolder.class.getClassLoader());
                        BinderHolder holder = res.getParcelable("bd");
                        if (holder != null) {
                            bundleBinder = holder.binder;
                        }
                    }
                }
            } catch (Exception e) {
                //bundleBinder已经是null了，不用再次赋值null
            }
            if (bundleBinder != null) {
                manager = SvcManager.SvcManagerStub.asInterface(bundleBinder);
            }
            synchronized (getLock()) {
                // Falls back to a manager that onServiceConnected may have delivered in the
                // meantime.
                if (manager == null) {
                    manager = connectedManager;
                }
                cachedManager = manager;
            }
        }

        //设置进程死亡通知
        // A manager that was already cached is linked already.
        if (manager != null && !linked) {
            try {
                manager.asBinder().linkToDeath(managerDeathRecipient, 0);
            } catch (Exception ignored) {
                // linkToDeath throws when the binder is already dead, so such a manager is dropped
                // instead of cached.
                manager = null;
            }
        }

        synchronized (getLock()) {
            if (manager == null) {
                cachedManager = null;
            }
            // If the death recipient cleared cachedManager after linking, null is returned instead
            // of a dead manager.
            return (cachedManager != null) ? manager : null;
        }
    }

    /**
     * Probes whether Bundle.putBinder exists on this platform; where it is missing the call
     * throws, and the Throwable catch turns that into false.
     */
    public static boolean canUseBundleBinders() {
        try {
            Bundle args = new Bundle();
            args.putBinder("", null);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean binding = false;
    private static boolean isBinding() {
        return binding;
    }

    /**
     * 服务连接回调
     */
    public static ServiceConnection connection = new ServiceConnection() {
        // Stores the delivered manager for getManager to adopt; binding stays true while
        // connected, so no second bind starts.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (getLock()) {
                //设置连接
                setBinding(true);
            }
            if (service != null) {
                SvcManager manager = SvcManager.SvcManagerStub.asInterface(service);
                synchronized (getLock()) {
                    connectedManager = manager;
                }
            }
        }

        // Clears the manager and the flag so that the next getManager call binds again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (getLock()) {
                connectedManager = null;
                //设置未连接
                setBinding(false);
            }
        }
    };

    public static IBinder.DeathRecipient managerDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Every cached binder is dropped along with the manager, so the next getManager call
            // fetches a manager again.
            synchronized (getLock()) {
                cachedManager = null;
                getBinderCache().clear();
            }
        }
    };

    /**
     * 接收binder杀死消息
     */
    public static final class ServiceDeathRecipient implements IBinder.DeathRecipient {

        public String serviceName = null;

        public ServiceDeathRecipient(String name) {
            serviceName = name;
        }

        @Override
        public void binderDied() {
            synchronized (getLock()) {
                getBinderCache().remove(serviceName);
            }
        }
    }

    /**
     * Lets in-process code supply binders by name; BinderRegistry asks each registered locator in
     * turn.
     */
    public interface BinderLocator {
        IBinder locateBinder(Context context, String name);
    }

    /**
     * Turns a raw binder into the typed interface that getService returns.
     */
    public interface BinderWrapper {
        <TS extends IInterface> TS wrapBinder(IBinder binder);
    }
}
