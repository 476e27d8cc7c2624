/*
 * Wraps Glide image loading for the app. Loads come in four shapes: straight into an ImageView, a
 * blocking load that returns a Drawable, a warm-up of Glide's cache with no consumer, and a Bitmap
 * handed to an ImageCallbacks callback. All but the blocking load return at once and deliver their
 * result later. clearCache empties Glide's memory cache on the main thread and its disk cache on a
 * background Bolts thread, with no ordering between the two.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import bolts.Task;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Callable;

import ms.callback.ImageCallbacks;

public class ImageLoader {

    public static void loadImage(final Context con, String url, final ImageView imageView) {
        // Source and every derived size are kept on disk, so later loads of the same url can skip
        // the network. The view is shown only once a resource arrives; on failure it keeps its
        // current visibility.
        Glide.with(con).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object obj, GlideAnimation glideAnimation) {
                // The raw SimpleTarget hands over an Object, so this cast relies on a plain
                // load(url) producing a GlideDrawable.
                showDrawable((GlideDrawable) obj, glideAnimation);
            }
            
            private void showDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the image at url and waits for it, so it must run off the main thread; returns null when
     * the load fails (or is called on the main thread).
     */
    public static Drawable loadDrawable(Context context, String url) {
        try {
            // SIZE_ORIGINAL decodes at the source's full pixel size, and get() blocks the calling
            // thread until the bitmap is ready or the load throws.
            Bitmap bitmap = Glide.with(context).load(url).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            // Passing the app resources lets the drawable scale for the screen density instead of
            // using the bitmap's raw pixels.
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static void preload(Context applicationContext,String imgUrl) {
        loadBitmap(applicationContext,imgUrl,null);
    }

    public static void loadBitmap(Context context, String url,final ImageCallbacks.ImageCallback  callback){
        loadBitmapSized(context,url,callback,-1,-1);
    }

    public static void loadBitmapSized(Context context, String url,final ImageCallbacks.ImageCallback  callback, int width, int height) {

        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        // With no callback there is no consumer, so the image is only fetched into Glide's cache;
        // preload passes null this way.
        if (null == callback) {
            request.preload();
            return;
        }
        BitmapTypeRequest<String> bitmapTypeRequest = request.asBitmap();
        // -1 means no override, and 0 still counts as a size. loadBitmap passes -1, -1, so the
        // target's default sizing applies.
        if (width > -1 && height > -1) {
            bitmapTypeRequest.override(width, height);
        }
        bitmapTypeRequest.into(new SimpleTarget<Bitmap>(){

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                showBitmap(resource,glideAnimation);
            }
            private void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
                callback.onBitmapLoaded(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // Glide may report a failure without an exception, so the callback still gets a
                // message.
                String errMsg = e != null ? e.getMessage() : "unknown error";
                callback.onError(errMsg);
            }
        });
    }

    public static void clearCache(Context context){
        // Glide only allows clearMemory on the main thread, so it is posted to the main looper;
        // failures are ignored.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(context).clearMemory();
                } catch (Exception ignore) {
                }
            }
        });

        // clearDiskCache must run off the main thread, so it goes to the Bolts background pool,
        // and any error is swallowed there.
        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call()
        {
            try
            {
                Glide.get(context).clearDiskCache();
            } catch (Exception ignore) {}
            return null;
        }
        });
    }
}
