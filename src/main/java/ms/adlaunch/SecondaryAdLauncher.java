package ms.adlaunch;

import android.os.Bundle;

import ms.events.AnalyticsDispatcher;

public class SecondaryAdLauncher extends AdLauncher {

   public void showSecondary(Bundle adParams, AnalyticsDispatcher listener) {
      show(adParams, listener);
   }

}
