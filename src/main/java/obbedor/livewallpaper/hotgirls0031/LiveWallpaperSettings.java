/*
 * Builds the preference screen from R.xml.rate_settings and stores its values under
 * LiveWallpaper.SHARED_PREFS_NAME.
 */
package obbedor.livewallpaper.hotgirls0031;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen that the wallpaper picker opens; it writes the preferences LiveWallpaper reads. */
public class LiveWallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the XML is loaded, so the preferences it adds read their values from that
        // file and save to it.
        getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.rate_settings);
    }
}
