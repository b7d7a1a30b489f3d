/*
 * Plays the wallpaper system's part for tests. screen sizes a ScreenHolder to the display, and
 * show makes an engine that draws into it and shows it. play lets time pass on the main looper so
 * posted frames run, and touch sends a press. Frames are identified by the top-left colour that
 * colourOf reads from each drawable. The start test runs a whole session and names the frames by
 * matching those colours with R.drawable fields.
 */
package obbedor.livewallpaper.hotgirls0031;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays Android, and this class does the wallpaper system's part. It binds
 * LiveWallpaper, gives its engine a surface over a Bitmap, shows it, lets it play, sends one touch
 * and writes the screen as last shown to target/wallpaper.png. Run: mvn test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

    /** A surface the size of the service's display. */
    static ScreenHolder screen(LiveWallpaper service) {
        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
        return new ScreenHolder(metrics.widthPixels, metrics.heightPixels);
    }

    /** Makes the engine as onCreateEngine() does, hands it the surface and shows it. */
    static LiveWallpaper.BitmapEngine show(LiveWallpaper service, final ScreenHolder holder) {
        // Overriding getSurfaceHolder sends the engine's drawing to the ScreenHolder rather than
        // to a surface from the system.
        LiveWallpaper.BitmapEngine engine = service.new BitmapEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
        // Called in the order the system uses: create, surface created, surface changed with its
        // size, then shown; the tests find one frame drawn by the change and one by the
        // visibility.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.screen.getWidth(), holder.screen.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Lets the main looper run the frames posted in the next frames * 5 ms. */
    static void play(int frames) {
        // The tests count one frame per 5 ms step, so play(3) yields three frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5L * frames));
    }

    static void touch(LiveWallpaper.BitmapEngine engine) {
        long now = SystemClock.uptimeMillis();
        // A single press at (10, 10); no up event follows.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The colour that the drawable shows. */
    static int colourOf(Resources resources, int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawable);
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void start() throws Exception {
        LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
        ScreenHolder holder = screen(service);
        LiveWallpaper.BitmapEngine engine = show(service, holder);
        // These are 200 frames after the two from show, so the touch follows the 202nd frame.
        play(200);
        touch(engine);
        play(150);
        // Hiding the engine stops the drawing before the results are read.
        engine.onVisibilityChanged(false);

        Map<Integer, String> names = new LinkedHashMap<Integer, String>();
        Resources resources = service.getResources();
        for (java.lang.reflect.Field field : R.drawable.class.getFields()) {
            // Keyed by colour, so when drawables share a colour, the later field's name wins.
            names.put(colourOf(resources, field.getInt(null)), field.getName());
        }
        File png = new File("target", "wallpaper.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            holder.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showed " + holder.frames.size() + " frames on a " + holder.screen.getWidth() + "x"
                + holder.screen.getHeight() + " screen, a touch after the 202nd; frames 200 to 205: "
                + nameAll(names, holder, 200, 206) + "; the last: " + nameAll(names, holder, holder.frames.size() - 1,
                holder.frames.size()) + ". Screen written to " + png.getAbsolutePath());
    }

    private static String nameAll(Map<Integer, String> names, ScreenHolder holder, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int frame : holder.frames.subList(from, to)) {
            // A colour that matches no drawable is written as null.
            text.append(text.length() == 0 ? "" : " ").append(names.get(frame));
        }
        return text.toString();
    }
}
