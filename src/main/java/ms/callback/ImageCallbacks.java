/*
 * Holds the callback interface through which an image loader returns either a loaded bitmap or an
 * error message.
 */
package ms.callback;

import android.graphics.Bitmap;

/** Callbacks of app.image.ImageLoader. */
public class ImageCallbacks {

    public interface ImageCallback {

        void onBitmapLoaded(Bitmap bitmap);

        void onError(String message);
    }
}
