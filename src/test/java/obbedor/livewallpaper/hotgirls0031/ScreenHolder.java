/*
 * Lets the engine draw without a window. Every lockCanvas wraps the same Bitmap, so each frame
 * paints over the last and screen always holds the latest one. Every post appends that frame's
 * pixel (0, 0) to frames.
 */
package obbedor.livewallpaper.hotgirls0031;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: the surface that Android's wallpaper system would hand the engine. Its canvas
 * draws into a screen-sized Bitmap, and each posted frame's top-left colour is recorded.
 */
public class ScreenHolder implements SurfaceHolder {

    public final Bitmap screen;
    /**
     * Tests tell frames apart by this colour alone, so drawables that share a top-left colour look
     * alike here.
     */
    public final List<Integer> frames = new ArrayList<Integer>();

    public ScreenHolder(int width, int height) {
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(screen);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty area is ignored; the whole screen can always be drawn on.
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        frames.add(screen.getPixel(0, 0));
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, screen.getWidth(), screen.getHeight());
    }

    /**
     * Callbacks are not kept, because WallpaperHost.show calls the engine's surface callbacks
     * itself.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
