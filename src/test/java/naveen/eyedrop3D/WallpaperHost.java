package naveen.eyedrop3D;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: does Android's part as the wallpaper's host, here under Robolectric, and saves two
 * frames under target/frames. Run it with: mvn test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	static final int WIDTH = 360;
	static final int HEIGHT = 640;

	/** Binds the service and takes its engine, as Android does when the wallpaper is chosen. */
	static KissWallpaper.CubeEngine start() {
		// Robolectric's MediaPlayer reads no audio: every clip is said to last 500 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The flag scaling task finishes inside onSurfaceChanged instead of racing the next frame.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		KissWallpaper service = Robolectric.setupService(KissWallpaper.class);
		return (KissWallpaper.CubeEngine) service.onCreateEngine();
	}

	/** Robolectric gives no surface, so a frame is drawn as drawFrame draws it, on a bitmap. */
	static Bitmap frame(KissWallpaper.CubeEngine engine, Bitmap bitmap) {
		Canvas c = new Canvas(bitmap);
		engine.drawCube(c);
		engine.drawTouchPoint(c);
		return bitmap;
	}

	@Test
	public void run() throws IOException {
		KissWallpaper.CubeEngine engine = start();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(KissWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("set_sound", "kiss1").commit();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0));
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		save(frame(engine, bitmap), "intro.png");
		System.out.println("dragged to 100,400 with set_sound=kiss1; a clip is playing: "
				+ engine.player.isPlaying());
		for (int i = 0; i < 300; i++) {
			frame(engine, bitmap);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		save(frame(engine, bitmap), "flags.png");
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}

	private static void save(Bitmap bitmap, String name) throws IOException {
		File file = new File("target/frames", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
