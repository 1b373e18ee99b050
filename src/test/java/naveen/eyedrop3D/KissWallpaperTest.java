/*
 * Robolectric tests that drive one wallpaper engine per test through WallpaperHost and check its
 * behaviour mostly by pixel colours compared against the placeholder art's colours. frameAt draws
 * a frame onto the shared bitmap and advances the animation by one frame, while at only reads the
 * last frame drawn, so at must follow a frameAt. Redraw timing is read from the paused main looper
 * and moved forward with idleFor. Settings reach the engine only through the shared preferences
 * file that the settings screen also writes.
 */
package naveen.eyedrop3D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The runner supplies the Android classes, the main looper and the MediaPlayer shadows that the
 * tests inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class KissWallpaperTest {
	// The placeholder art's colours (src/main/res/drawable).
	static final int[] FLAGS = { 0xC62828, 0xEF6C00, 0xF9A825, 0x2E7D32, 0x00838F, 0x1565C0,
			0x4527A0, 0xAD1457, 0x4E342E, 0x37474F };
	/**
	 * The intro picks a lips colour with (n - 1) % 10 / 3, which yields index 0 to 3 for these
	 * four colours.
	 */
	static final int[] LIPS = { 0xFF80AB, 0x7C4DFF, 0x18FFFF, 0x76FF03 };
	/**
	 * Butterflies change colour every frame, cycling through these six.
	 */
	static final int[] BUTTERFLIES = { 0xFFEB3B, 0xFFFFFF, 0x80DEEA, 0xB39DDB, 0xFFCC80, 0xA1887F };
	/**
	 * Same size as the host's saved frames, so pixel positions agree between the two.
	 */
	static final int W = WallpaperHost.WIDTH;
	static final int H = WallpaperHost.HEIGHT;

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Same file name the engine reads, so a commit here changes the very next frame.
	 */
	final SharedPreferences prefs = context.getSharedPreferences(KissWallpaper.SHARED_PREFS_NAME,
			Context.MODE_PRIVATE);
	/**
	 * Reused by every frame, and each frameAt paints over it completely.
	 */
	final Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	KissWallpaper.CubeEngine engine;

	@Before
	public void start() {
		// start sets 500 ms clips and synchronous flag scaling before binding, so each test begins
		// with a fresh engine.
		engine = WallpaperHost.start();
	}

	int frameAt(int x, int y) {
		// Alpha is masked off, so only RGB is compared with the colour tables.
		return WallpaperHost.frame(engine, bitmap).getPixel(x, y) & 0xFFFFFF;
	}

	int at(int x, int y) {
		return bitmap.getPixel(x, y) & 0xFFFFFF;
	}

	void surface(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
	}

	void touch(int action, float x, float y) {
		// Arguments are downTime, eventTime, action, x, y and metaState.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	ResolveInfo wallpaperService() {
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// GET_META_DATA is needed so that WallpaperInfo can read the settings activity from the
		// service's metadata.
		return context.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA);
	}

	@Test
	public void boundServiceGivesEngineWithModelAndImages() {
		ResolveInfo info = wallpaperService();
		assertEquals(KissWallpaper.class.getName(), info.serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
		// The model is a cube: 8 corners and 12 edges, with the last edge ending at corner 7.
		assertEquals(8, engine.mOriginalPoints.length);
		assertEquals(400f, engine.mOriginalPoints[6].z, 0);
		assertEquals(12, engine.mLines.length);
		assertEquals(7, engine.mLines[11].endPoint);
		assertEquals(FLAGS[0], engine.icon10.getPixel(0, 0) & 0xFFFFFF);
		assertEquals(LIPS[3], engine.l4.getPixel(0, 0) & 0xFFFFFF);
		assertEquals(BUTTERFLIES[5], engine.butterfly6.getPixel(0, 0) & 0xFFFFFF);
	}

	@Test
	public void introShowsFlag1WithLipsThenFlagsTakeTurns() {
		surface(W, H);
		for (int n = 1; n <= 300; n++) {
			// For the first 300 frames the corner keeps flag 1 while the centre shows lips.
			assertEquals(FLAGS[0], frameAt(0, 0));
			// Frame n=4 gives 3 / 3 = 1, so the second lips colour; n=10 gives 3, and n=11 wraps
			// back to 0.
			assertEquals(LIPS[(n - 1) % 10 / 3], at(W / 2, H / 2));
			assertEquals(BUTTERFLIES[(n - 1) % 6], at(155, 155));
		}
		for (int n = 301; n <= 310; n++) {
			// After the intro one flag is shown per frame: n=301 gives flag index 0 and n=310
			// gives index 9.
			assertEquals(FLAGS[(n - 1) % 10], frameAt(0, 0));
			assertEquals(FLAGS[(n - 1) % 10], at(W / 2, H / 2));
		}
	}

	/** Milliseconds until the next pending redraw, or -1 with none pending. */
	long redrawDue() {
		Duration next = looper.getNextScheduledTaskTime();
		// A zero Duration means the queue is empty; otherwise the task's uptime is turned into a
		// delay from now.
		return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void redrawsEvery100msWhileVisibleOnly() {
		engine.onVisibilityChanged(true);
		for (int n = 0; n < 3; n++) {
			assertEquals(100, redrawDue());
			// Running the due redraw queues the next one, so the delay reads 100 ms again.
			looper.idleFor(Duration.ofMillis(100));
		}
		engine.onVisibilityChanged(false);
		assertEquals(-1, redrawDue());
		engine.onVisibilityChanged(true);
		// Destroying the surface must cancel the redraw even while the engine is visible.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(-1, redrawDue());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals(-1, redrawDue());
	}

	@Test
	public void flagsAreScaledToEachSurfaceSizeAndIntroRestarts() {
		surface(W, H);
		// 305 frames takes the animation past the 300-frame intro.
		for (int n = 0; n < 305; n++) {
			frameAt(0, 0);
		}
		surface(200, 300);
		Bitmap[] flags = { engine.icon1, engine.icon2, engine.icon3, engine.icon4, engine.icon5,
				engine.icon6, engine.icon7, engine.icon8, engine.icon9, engine.icon10 };
		for (int i = 0; i < flags.length; i++) {
			assertEquals(200, flags[i].getWidth());
			assertEquals(300, flags[i].getHeight());
			// Reading the bottom-right pixel shows that each scaled flag covers the whole new
			// surface.
			assertEquals(FLAGS[i], flags[i].getPixel(199, 299) & 0xFFFFFF);
		}
		frameAt(0, 0);
		// The next frame is back in the intro, with lips at the new centre (100, 150).
		assertTrue(at(100, 150) == LIPS[0] || at(100, 150) == LIPS[1]);
	}

	@Test
	public void dragMovesButterflyAndTapLeavesIt() {
		surface(W, H);
		touch(MotionEvent.ACTION_DOWN, 60, 80);
		// A tap with no move leaves the butterfly at its resting spot (155, 155).
		touch(MotionEvent.ACTION_UP, 60, 80);
		assertEquals(BUTTERFLIES[0], frameAt(155, 155));
		touch(MotionEvent.ACTION_MOVE, 60, 80);
		// After a drag to (60, 80), the butterfly's colour is found at (65, 85), and flag 1 shows
		// through where the butterfly was.
		assertEquals(BUTTERFLIES[1], frameAt(65, 85));
		assertEquals(FLAGS[0], at(155, 155));
		touch(MotionEvent.ACTION_UP, 60, 80);
		assertEquals(BUTTERFLIES[2], frameAt(65, 85));
	}

	@Test
	public void dragPlaysOneKissClipAtATimeOnlyWithSoundOn() {
		surface(W, H);
		touch(MotionEvent.ACTION_MOVE, 60, 80);
		frameAt(0, 0);
		// While set_sound is unset, the drag starts no player.
		assertNull(engine.player);
		prefs.edit().putString("set_sound", "kiss1").commit();
		MediaPlayer previous = null;
		for (int n = 0; n < 20; n++) {
			frameAt(0, 0);
			MediaPlayer playing = engine.player;
			// Each first frame of a pair starts a new clip and releases the previous player to
			// END.
			assertTrue(playing.isPlaying());
			assertNotSame(previous, playing);
			assertTrue(previous == null || shadowOf(previous).getState() == ShadowMediaPlayer.State.END);
			frameAt(0, 0);
			// A second frame while the clip plays keeps the same player.
			assertSame(playing, engine.player);
			// 500 ms is the clip length set in start, so the clip has finished.
			looper.idleFor(Duration.ofMillis(500));
			assertFalse(playing.isPlaying());
			previous = playing;
		}
		prefs.edit().putString("set_sound", "Mute").commit();
		frameAt(0, 0);
		// Mute stops the player at the next frame, and onDestroy then releases it.
		assertFalse(engine.player.isPlaying());
		engine.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(engine.player).getState());
	}

	@Test
	public void storedBackgroundColourAppliesAtOnce() {
		assertEquals(0x000000, frameAt(W - 1, H - 1));
		prefs.edit().putString("set_background", "#00FF00").commit();
		assertEquals(0x00FF00, frameAt(W - 1, H - 1));
		prefs.edit().putString("set_background", "not a colour").commit();
		// A string that is not a colour falls back to black.
		assertEquals(0x000000, frameAt(W - 1, H - 1));
		prefs.edit().putString("set_background", "").commit();
		// An empty value in between does not stop the next valid colour from applying.
		prefs.edit().putString("set_background", "#0000FF").commit();
		assertEquals(0x0000FF, frameAt(W - 1, H - 1));
	}

	@Test
	public void scrollTurnsTheCubeByTheXOffset() {
		for (float offset : new float[] { 0.5f, 0f }) {
			engine.onOffsetsChanged(offset, 0, 0.5f, 0, 0, 0);
			frameAt(0, 0);
			// Offset 0.5 gives no turn; offset 0 gives 1 radian about the vertical axis.
			double yrot = (0.5f - offset) * 2;
			for (int i = 0; i < 8; i++) {
				KissWallpaper.ThreeDPoint p = engine.mOriginalPoints[i];
				double x = p.x * Math.cos(yrot) + p.z * Math.sin(yrot);
				double z = p.z * Math.cos(yrot) - p.x * Math.sin(yrot);
				// The projection divides by 4 - z / 400, so at no turn corner 6 (z = 400) is
				// divided by 3.
				assertEquals(x / (4 - z / 400), engine.mRotatedPoints[i].x, 1e-3);
				assertEquals(p.y / (4 - z / 400), engine.mRotatedPoints[i].y, 1e-3);
			}
		}
	}

	@Test
	public void bootBroadcastReachesBootReceiver() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName());
		ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
		assertEquals(BootReceiver.class.getName(), receiver.activityInfo.name);
		// The receiver is called directly; the test only requires that it runs without throwing.
		new BootReceiver().onReceive(context, boot);
	}

	@Test
	public void settingsScreenFromPickerStoresChoicesThatApplyAtOnce() throws Exception {
		// The settings class name comes from the wallpaper metadata, as the picker would read it.
		String name = new WallpaperInfo(context, wallpaperService()).getSettingsActivity();
		PreferenceActivity screen = Robolectric.setupActivity(
				Class.forName(name).asSubclass(PreferenceActivity.class));
		ListPreference background = (ListPreference) screen.findPreference("set_background");
		ListPreference sound = (ListPreference) screen.findPreference("set_sound");
		assertArrayEquals(new CharSequence[] { "Mute", "kiss1" }, sound.getEntryValues());
		// Entry value 3 is expected to be "#0000FF", as the next assertion checks.
		background.setValue(background.getEntryValues()[3].toString());
		assertEquals("#0000FF", prefs.getString("set_background", null));
		assertEquals(0x0000FF, frameAt(W - 1, H - 1));
		sound.setValue("kiss1");
		// With kiss1 chosen on the screen, one drag and one frame are enough to start a clip.
		touch(MotionEvent.ACTION_MOVE, 60, 80);
		frameAt(0, 0);
		assertTrue(engine.player.isPlaying());
	}
}
