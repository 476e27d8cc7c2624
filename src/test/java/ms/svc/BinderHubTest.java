package ms.svc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.homeplanet.coreservice.ServiceProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderHubTest {

    @Test
    public void looksUpServicesThroughTheProvidersManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ServiceProvider.class, ServiceProvider.getAuthority(app));
        final Binder svc = new Binder();
        BinderHub.init(app);
        BinderHub.registerProvider((context, name) -> "svc1".equals(name) ? svc : null);
        BinderHub.BinderWrapper wrapper = new BinderHub.BinderWrapper() {
            @SuppressWarnings("unchecked")
            public <TS extends IInterface> TS wrapBinder(IBinder binder) {
                return (TS) (IInterface) () -> binder;
            }
        };

        IInterface service = BinderHub.getService(app, "svc1", wrapper);
        assertSame(svc, service.asBinder());
        assertSame(svc, BinderHub.getBinderCache().get("svc1"));
        assertNull(BinderHub.getService(app, "nope", wrapper));
        assertTrue(BinderHub.removeBinder(BinderHub.getManager(app), "svc1"));
        assertFalse(BinderHub.getBinderCache().containsKey("svc1"));

        SvcManager proxy = new SvcManager.SvcManagerStub.SvcManagerProxy(BinderRegistry.getLocalManager(app));
        BinderRegistry.LocalSvcManager.getBinders().clear();
        // The manager finds a registered binder through the providers and keeps it until it is removed.
        assertSame(svc, proxy.getService("svc1"));
        assertSame(svc, BinderRegistry.LocalSvcManager.getBinders().get("svc1"));
        proxy.removeService("svc1");
        assertFalse(BinderRegistry.LocalSvcManager.getBinders().containsKey("svc1"));
    }
}
