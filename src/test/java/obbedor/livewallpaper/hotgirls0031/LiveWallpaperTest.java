/*
 * Drives LiveWallpaper's engine through WallpaperHost and checks what it draws, frame by frame.
 * Each frame is one recorded top-left colour, compared with the colours of the drawables expected
 * from Pictures. Settings are written straight to the SharedPreferences the engine reads, either
 * before start or between play calls.
 */
package obbedor.livewallpaper.hotgirls0031;

import static obbedor.livewallpaper.hotgirls0031.WallpaperHost.play;
import static obbedor.livewallpaper.hotgirls0031.WallpaperHost.show;
import static obbedor.livewallpaper.hotgirls0031.WallpaperHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    private final Pictures pics = new Pictures();
    private LiveWallpaper service;
    private SharedPreferences prefs;
    private ScreenHolder holder;

    /**
     * Runs before each test, and again in tests that need a new service, as in the loops over sets
     * and after the display is turned.
     */
    @Before
    public void bindService() {
        service = Robolectric.setupService(LiveWallpaper.class);
        prefs = service.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new ScreenHolder, so holder.frames then counts only that engine's frames.
     */
    private LiveWallpaper.BitmapEngine start() {
        holder = WallpaperHost.screen(service);
        return show(service, holder);
    }

    private int colourOf(int drawable) {
        return WallpaperHost.colourOf(service.getResources(), drawable);
    }

    /** The colours of count frames of table, from index from on, wrapping after its last. */
    private List<Integer> frames(int[] table, int from, int count) {
        List<Integer> colours = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            // For example, with a table of 10 entries, from 9 and count 3 give the colours of
            // entries 9, 0 and 1.
            colours.add(colourOf(table[(from + i) % table.length]));
        }
        return colours;
    }

    private List<Integer> shownSince(int frame) {
        return holder.frames.subList(frame, holder.frames.size());
    }

    @Test
    public void wallpaperSystemFindsTheServiceAndItMakesABitmapEngine() throws Exception {
        Intent action = new Intent(WallpaperService.SERVICE_INTERFACE);
        List<ResolveInfo> found = service.getPackageManager().queryIntentServices(action, PackageManager.GET_META_DATA);
        // Exactly one service must answer the wallpaper action, and it must require BIND_WALLPAPER
        // so that only the system can bind it.
        assertEquals(1, found.size());
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);

        WallpaperInfo info = new WallpaperInfo(service, found.get(0));
        assertEquals(LiveWallpaper.class.getName(), info.getServiceName());
        assertEquals(LiveWallpaperSettings.class.getName(), info.getSettingsActivity());
        Bitmap thumbnail = ((BitmapDrawable) info.loadThumbnail(service.getPackageManager())).getBitmap();
        assertEquals(colourOf(R.drawable.ic_launcher_wallpaper), thumbnail.getPixel(0, 0));

        assertTrue(service.onCreateEngine() instanceof LiveWallpaper.BitmapEngine);
    }

    @Test
    public void playsTheMainFramesInOrderWhileVisibleAndStopsWhenHiddenOrGone() {
        int size = pics.drawable_ids.length;
        LiveWallpaper.BitmapEngine engine = start();
        // play(size + 3) adds that many frames to the two from show; with a 10-entry table, the 15
        // frames show indices 1 to 9, then 0, then 1 to 5.
        play(size + 3);
        // The surface change and the visibility change each drew one frame; the counter steps
        // before each frame, so the first one shown is index 1.
        assertEquals(frames(pics.drawable_ids, 1, size + 5), holder.frames);

        engine.onVisibilityChanged(false);
        int shown = holder.frames.size();
        play(10);
        assertEquals(shown, holder.frames.size());

        // Shown again, the engine draws at once and the counter goes on from where it stopped, so
        // three frames follow from index shown + 1.
        engine.onVisibilityChanged(true);
        play(2);
        assertEquals(frames(pics.drawable_ids, shown + 1, 3), shownSince(shown));

        engine.onSurfaceDestroyed(holder);
        shown = holder.frames.size();
        play(10);
        assertEquals(shown, holder.frames.size());

        engine = start();
        // Destroyed right after start, the new engine keeps only its two starting frames.
        engine.onDestroy();
        play(10);
        assertEquals(2, holder.frames.size());
    }

    @Test
    public void touchPlaysTheAlternateFramesOnceThenTheMainFramesFromTheirStartUnlessTurnedOff() {
        int altSize = pics.drawable_alt_ids.length;
        LiveWallpaper.BitmapEngine engine = start();
        play(10);
        // The first touch comes after 12 frames; the second comes while the alternate frames play
        // and does not restart them.
        touch(engine);
        play(2);
        touch(engine);
        play(altSize);

        List<Integer> expected = frames(pics.drawable_alt_ids, 0, altSize);
        expected.addAll(frames(pics.drawable_ids, 1, 2));
        // From frame 12, the alternate table plays once from index 0, then the main table resumes
        // at index 1, not where it had stopped.
        assertEquals(expected, shownSince(12));

        prefs.edit().putBoolean("touch_enabled", false).commit();
        int shown = holder.frames.size();
        touch(engine);
        play(2);
        // The main frames go on from index 3, after the 1 and 2 above, and no alternate frame
        // appears.
        assertEquals(frames(pics.drawable_ids, 3, 2), shownSince(shown));
    }

    @Test
    public void randomPlaybackStartsTheAlternateFramesAfterMoreThanTwoPasses() {
        int passes = 2 * pics.drawable_ids.length;
        start();
        // With a 10-entry table, passes is 20: frames 0 to 20 show main indices 1 to 9, 0, 1 to 9,
        // 0 and 1, and frame 21 shows alternate 0.
        play(passes + 2);
        // The frame that starts them shows the first alternate frame.
        assertEquals(frames(pics.drawable_ids, 1, passes + 1), holder.frames.subList(0, passes + 1));
        assertEquals(frames(pics.drawable_alt_ids, 0, 3), shownSince(passes + 1));
    }

    @Test
    public void withoutRandomPlaybackOnlyTheMainFramesPlay() {
        int passes = 2 * pics.drawable_ids.length;
        prefs.edit().putBoolean("random_enabled", false).commit();
        start();
        play(passes + 10);
        // All passes + 12 frames, the two from show included, come from the main table.
        assertEquals(frames(pics.drawable_ids, 1, passes + 12), holder.frames);
    }

    @Test
    public void chosenSetIsShownAndAnyOtherValueShowsThePromotion() {
        String[] sets = {"2", "3", "0"};
        int[][] tables = {pics.drawable_set2_ids, pics.drawable_set3_ids, pics.drawable_set_promo};
        for (int i = 0; i < sets.length; i++) {
            // Each value gets a new service and engine, and the value is written before start.
            bindService();
            prefs.edit().putString("setting_set", sets[i]).commit();
            start();
            play(3);
            assertEquals(sets[i], frames(tables[i], 1, 5), holder.frames);
        }
    }

    @Test
    public void eachSetTouchedPlaysItsOwnAlternateFrames() {
        String[] sets = {"2", "3"};
        int[][] tables = {pics.drawable_set2_alt_ids, pics.drawable_set3_alt_ids};
        for (int i = 0; i < sets.length; i++) {
            bindService();
            prefs.edit().putString("setting_set", sets[i]).commit();
            LiveWallpaper.BitmapEngine engine = start();
            // Touched right after start, so the two starting frames are main frames and the
            // alternate frames follow them.
            touch(engine);
            play(tables[i].length + 1);
            // Leaving out the two frames from show and the final main frame leaves exactly the
            // set's alternate table.
            assertEquals(sets[i], frames(tables[i], 0, tables[i].length),
                    holder.frames.subList(2, holder.frames.size() - 1));
        }
    }

    @Test
    public void setChangedWhileRunningAppliesToTheNextFrame() {
        start();
        play(5);
        prefs.edit().putString("setting_set", "3").commit();
        play(1);
        // start drew 2 frames and play drew 5, so frames 0 to 6 are shown; frame 7 comes from set
        // 3 at index 8, because the change does not reset the counter.
        assertEquals(frames(pics.drawable_set3_ids, 8, 1), shownSince(7));
    }

    @Test
    public void setWithFewerAlternateFramesChosenWhileTheyPlayStaysInRange() {
        LiveWallpaper.BitmapEngine engine = start();
        touch(engine);
        play(pics.drawable_alt_ids.length - 1);
        prefs.edit().putString("setting_set", "2").commit();
        // Of these two frames, only the first, the one drawn for the next alternate index, is
        // checked.
        play(2);
        // The next alternate index, 119, is past set 2's last alternate frame and wraps to its first.
        assertEquals(colourOf(pics.drawable_set2_alt_ids[0]), (int) holder.frames.get(holder.frames.size() - 2));
    }

    @Test
    public void framesAreTurnedBy90DegreesWhenTheDisplayIsTurnedToRotation90() {
        // The pictures are taller than wide: turned, the bottom of the first column stays empty.
        int down = BitmapFactory.decodeResource(service.getResources(), R.drawable.set01_002).getHeight();
        int shown = colourOf(R.drawable.set01_002);
        start();
        assertEquals(shown, holder.screen.getPixel(0, down - 1));
        // 0 is the transparent black a new ARGB_8888 Bitmap starts with, so nothing was drawn at
        // that pixel.
        assertEquals(0, holder.screen.getPixel(down - 1, 0));

        // The rotation is set before a new service is bound and started, so the next engine is
        // made with the display already turned.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        bindService();
        start();
        assertEquals(shown, holder.screen.getPixel(down - 1, 0));
        assertEquals(0, holder.screen.getPixel(0, down - 1));
    }
}
