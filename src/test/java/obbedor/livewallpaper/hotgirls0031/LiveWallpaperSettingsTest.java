/*
 * Checks the settings screen from end to end against an engine that is already running. The
 * activity is found the way the wallpaper picker finds it, through the settings activity named in
 * the service's wallpaper meta-data, and its defaults are checked. The set list and the touch
 * checkbox are then used through the screen's own rows. The frames the engine goes on drawing show
 * that set 3 is applied and that a touch no longer starts the alternate frames.
 */
package obbedor.livewallpaper.hotgirls0031;

import static obbedor.livewallpaper.hotgirls0031.WallpaperHost.play;
import static obbedor.livewallpaper.hotgirls0031.WallpaperHost.show;
import static obbedor.livewallpaper.hotgirls0031.WallpaperHost.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperSettingsTest {

    @Test
    public void settingsNamedByTheWallpaperChooseTheSetAndTurnTouchOffForARunningEngine() throws Exception {
        // The engine is started first, so the settings apply to one that is already drawing.
        LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
        ScreenHolder holder = WallpaperHost.screen(service);
        LiveWallpaper.BitmapEngine engine = show(service, holder);

        Intent action = new Intent(WallpaperService.SERVICE_INTERFACE);
        WallpaperInfo info = new WallpaperInfo(service,
                service.getPackageManager().queryIntentServices(action, PackageManager.GET_META_DATA).get(0));
        // Loading the activity class from the name WallpaperInfo reads ties the test to what the
        // service's meta-data declares.
        PreferenceActivity settings = (PreferenceActivity) Robolectric
                .buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();

        ListPreference set = (ListPreference) settings.findPreference("setting_set");
        assertArrayEquals(service.getResources().getStringArray(R.array.settings_labels), set.getEntries());
        assertEquals("1", set.getValue());
        CheckBoxPreference touchEnabled = (CheckBoxPreference) settings.findPreference("touch_enabled");
        assertTrue(touchEnabled.isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("random_enabled")).isChecked());

        // As a user does: the set's row opens a list, "Set 3" is picked there; touch's row is tapped.
        ListView rows = settings.getListView();
        // Row 0 is the set list and row 1 the touch checkbox, in the order the XML gives them.
        rows.performItemClick(null, 0, 0);
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 2 is the third label.
        shadowOf(list).clickOnItem(2);
        // Closing the list applies the choice. ListPreference posts the close to the list's
        // window, a post that Robolectric leaves waiting, so it is done here.
        list.dismiss();
        // Tapping the row of the checked box turns touch off.
        rows.performItemClick(null, 1, 1);
        play(2);
        // With touch off, this touch is ignored.
        touch(engine);
        play(2);

        // The counter is the number of frames drawn so far: frame i shows index i + 1.
        Pictures pics = new Pictures();
        // Only the last three frames are checked, and all of them are drawn after set 3 was
        // applied; had the touch started alternate frames, their colours would differ.
        int drawn = holder.frames.size();
        for (int i = drawn - 3; i < drawn; i++) {
            assertEquals(WallpaperHost.colourOf(service.getResources(), pics.drawable_set3_ids[i + 1]),
                    (int) holder.frames.get(i));
        }
    }
}
