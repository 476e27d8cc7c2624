/*
 * Checks ImageLoader against a local mock server. It covers callback bitmap loads, sized loads, a
 * 404 reaching the error callback, filling an ImageView, a blocking drawable load, preloading, and
 * clearing the cache so the next load fetches again. Because results arrive asynchronously, each
 * step polls with waitFor, idling the main looper between checks.
 */
package app.image;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import bolts.Task;
import com.bumptech.glide.Glide;
import ms.callback.ImageCallbacks;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by the callback and cleared by the test before each new wait.
     */
    private Bitmap bitmap;
    private String error;
    private String url;

    private final ImageCallbacks.ImageCallback callback = new ImageCallbacks.ImageCallback() {
        public void onBitmapLoaded(Bitmap loaded) {
            bitmap = loaded;
        }

        public void onError(String message) {
            error = message;
        }
    };

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Serves an 8x8 PNG; other paths are 404. */
    @Before
    public void start() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/a.png") ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        url = server.url("/a.png").toString();
    }

    /**
     * Runs up to 100 rounds, 50 ms apart, about 5 s in all. On timeout it returns quietly, and the
     * assertions after it report the failure.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int n = 0; n < 100; n++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void loadsBitmapsImagesAndErrors() throws Exception {
        ImageLoader.loadBitmap(context, url, callback);
        waitFor(() -> bitmap != null);
        assertEquals(8, bitmap.getWidth());
        bitmap = null;
        // The bad URL ends in 'a.pngx', which the server answers with 404. Both loads run
        // together, so the wait needs both the bitmap and the error.
        ImageLoader.loadBitmapSized(context, url + "x", callback, 2, 2);
        ImageLoader.loadBitmapSized(context, url, callback, 2, 2);
        waitFor(() -> bitmap != null && error != null);
        // The sized load scales the 8x8 image down to the requested 2x2.
        assertEquals(2, bitmap.getWidth());
        assertTrue(error, error.contains("404"));

        ImageView view = new ImageView(context);
        // Starts GONE so the wait can see loadImage making the view visible once the image is set.
        view.setVisibility(View.GONE);
        ImageLoader.loadImage(context, url, view);
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        assertNotNull(view.getDrawable());

        // loadDrawable blocks, so it works off the main thread only.
        FutureTask<Drawable> drawable = new FutureTask<>(() -> ImageLoader.loadDrawable(context, url));
        new Thread(drawable).start();
        waitFor(drawable::isDone);
        assertEquals(8, ((BitmapDrawable) drawable.get()).getBitmap().getHeight());
        // On the main thread loadDrawable returns null instead of blocking.
        assertNull(ImageLoader.loadDrawable(context, url));
    }

    @Test
    public void preloadFetchesAndClearCacheForgets() throws Exception {
        ImageLoader.preload(context, url);
        // Preload alone makes the first request.
        waitFor(() -> server.getRequestCount() == 1);
        ImageLoader.loadBitmap(context, url, callback);
        waitFor(() -> bitmap != null);
        // The count after the callback load; the final check expects exactly one more.
        int fetched = server.getRequestCount();
        // Puts the bitmaps in use into the memory cache.
        Glide.with(context).onDestroy();
        // clearCache is treated as done once the background executor's completed-task count grows
        // past its value from before the call.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        long done = background.getCompletedTaskCount();
        ImageLoader.clearCache(context);
        waitFor(() -> background.getCompletedTaskCount() > done);
        bitmap = null;
        ImageLoader.loadBitmap(context, url, callback);
        waitFor(() -> bitmap != null);
        // With the caches cleared, the same URL must go to the server once more.
        assertEquals(fetched + 1, server.getRequestCount());
    }
}
