// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView, which no registry serves.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

/**
 * A plain SurfaceView with no renderer. setEGLConfigChooser keeps the asked sizes and sets the
 * surface format to match (16-bit RGB565 with no alpha, otherwise 32-bit RGBA).
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

    /** Red, green, blue, alpha, depth and stencil sizes, as given to setEGLConfigChooser. */
    public int[] eglConfigAttributes;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int... configAttributes) {
        eglConfigAttributes = configAttributes;
        boolean rgb565 = configAttributes[0] == 5 && configAttributes[1] == 6
                && configAttributes[2] == 5 && configAttributes[3] == 0;
        getHolder().setFormat(rgb565 ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
    }
}
