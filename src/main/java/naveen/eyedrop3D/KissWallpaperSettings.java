package naveen.eyedrop3D;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, opened from the wallpaper picker. Choices are stored in the
 * preferences file that every engine listens to, so they apply at once.
 */
public class KissWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(
				KissWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.kiss_settings);
	}
}
