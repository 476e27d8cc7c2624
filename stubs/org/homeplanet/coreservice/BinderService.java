/*
 * Stand-in for the service-hub library's binder service (outside code, not served): a bound Service whose
 * binder is this process's service manager, ms.svc.BinderRegistry.getLocalManager.
 */
package org.homeplanet.coreservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ms.svc.BinderRegistry;

public class BinderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return BinderRegistry.getLocalManager(getApplicationContext());
    }
}
