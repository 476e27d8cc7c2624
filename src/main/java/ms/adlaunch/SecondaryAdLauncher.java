/*
 * Offers a second entry point that forwards unchanged to the inherited show.
 */
package ms.adlaunch;

import android.os.Bundle;

import ms.events.EventChannel;

public class SecondaryAdLauncher extends AdLauncher {

   public void showSecondary(Bundle adParams, EventChannel listener) {
      show(adParams, listener);
   }

}
