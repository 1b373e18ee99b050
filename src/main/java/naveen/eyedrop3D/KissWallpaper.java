/*
 * Supplies a live wallpaper whose engine redraws about every 100 ms while visible. Each frame
 * fills the screen with a color taken from shared preferences, draws a centered image chosen by
 * frame counters, and draws an animated sprite at the last position where a finger moved.
 * Preferences are read once in the engine constructor and again on each change, and every change
 * also reloads a 3D point and line model from string-array resources. drawFrame locks the surface,
 * draws, posts the canvas, and then reschedules itself through mDrawCube. The visibility,
 * surface-destroyed and destroy callbacks remove that pending callback. When the surface size is
 * known, a background task rescales ten flag images to the full surface.
 */
package naveen.eyedrop3D;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class KissWallpaper extends WallpaperService {
	/**
	 * Each engine opens this preferences file in private mode and listens to it for changes.
	 */
	public static final String SHARED_PREFS_NAME = "cube2settings";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call builds a new engine with its own bitmaps, counters, media player and
		// preference listener.
		return new CubeEngine();
	}

	/**
	 * Frame state lives in these fields. Callbacks and the handler loop read and write them, and
	 * ScaleFlagsTask reassigns the icon fields from a background thread while frames may be
	 * drawing.
	 */
	class CubeEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Bound to the thread that constructs the engine. Posting and removing mDrawCube on it is
		 * the whole redraw loop.
		 */
		private final Handler mHandler = new Handler();
		private final Paint mPaint = new Paint();
		/**
		 * Filled by readModel. mRotatedPoints always has the same length as mOriginalPoints, and
		 * rotateAndProjectPoints overwrites it on every frame.
		 */
		ThreeDLine[] mLines;
		ThreeDPoint[] mOriginalPoints;
		ThreeDPoint[] mRotatedPoints;

		/**
		 * The value -1 means no finger is moving. Readers test for values greater than 0, so a
		 * touch exactly on the left or top edge (x or y of 0) is treated the same as no touch.
		 */
		private float mTouchX = -1;
		private float mTouchY = -1;

		int count = 0;
		int frameStep = 0;

		int adcount = 0;
		int mystart = 0;

		int ap = 0;
		int bp = 0;

		/**
		 * bg is passed to Color.parseColor, so it must be a form that method accepts, such as
		 * "#FF0000". Any other value throws, drawLines swallows the exception, and the black fill
		 * from drawCube stays on screen.
		 */
		String bg = "#FF0000";
		String kiss = "lips12";
		String ownkis = "no";
		String ownkis1 = "no";
		String ownkis2 = "no";
		String ownkis3 = "no";
		String sound = "kiss";
		String Dear = "Dear";

		Random rand = new Random();

		/**
		 * Top-left corner for the butterfly sprite. It starts at (150, 150) and keeps the last
		 * moved-to touch position after the finger lifts.
		 */
		float x1 = 150;
		float x2 = -150;
		float x3 = -150;
		float x4 = -150;
		float x5 = -150;
		float x6 = -150;
		float x7 = -150;
		float x8 = -150;
		float x9 = -150;
		float x10 = -150;
		float x11 = -150;
		float x12 = -150;

		float y1 = 150;
		float y2 = -150;
		float y3 = -150;
		float y4 = -150;
		float y5 = -150;
		float y6 = -150;
		float y7 = -150;
		float y8 = -150;
		float y9 = -150;
		float y10 = -150;
		float y11 = -150;
		float y12 = -150;

		int sky = 0;
		int move = 0;

		/**
		 * Decoded once, at full resolution, when the engine is constructed. l1 to l4 are the
		 * overlay frames shown during the first 300 frames.
		 */
		Bitmap l1 = BitmapFactory.decodeResource(getResources(), R.drawable.l1);
		Bitmap l2 = BitmapFactory.decodeResource(getResources(), R.drawable.l2);
		Bitmap l3 = BitmapFactory.decodeResource(getResources(), R.drawable.l3);
		Bitmap l4 = BitmapFactory.decodeResource(getResources(), R.drawable.l4);

		/**
		 * icon1 is the unscaled flag. icon2 to icon10 all point at that same bitmap until
		 * ScaleFlagsTask replaces each one with its own surface-sized copy.
		 */
		Bitmap icon1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.flag1);
		Bitmap icon2 = icon1;
		Bitmap icon3 = icon1;
		Bitmap icon4 = icon1;
		Bitmap icon5 = icon1;
		Bitmap icon6 = icon1;
		Bitmap icon7 = icon1;
		Bitmap icon8 = icon1;
		Bitmap icon9 = icon1;
		Bitmap icon10 = icon1;

		int ic1 = 20;
		int ic2 = 20;
		int ic3 = 20;
		int ic4 = 20;
		int ic5 = 20;
		int ic6 = 20;
		int ic7 = 20;
		int ic8 = 20;
		int ic9 = 20;
		int ic10 = 20;
		int ic11 = 20;
		int ic12 = 20;

		int ic13 = 0;
		int ic14 = 0;
		int ic15 = 0;
		int ic16 = 0;
		int ic17 = 0;
		int ic18 = 0;
		int ic19 = 0;
		int ic20 = 0;
		int ic21 = 0;
		int ic22 = 0;
		int ic23 = 0;
		int ic24 = 0;
		int ic25 = 0;
		int ic26 = 0;
		int ic27 = 0;
		int ic28 = 0;
		int ic29 = 0;
		int ic30 = 0;

		Bitmap mBmFingerprint = BitmapFactory.decodeResource(getResources(),
				R.drawable.h1);
		/**
		 * The six sprite frames, selected by ap in drawTouchPoint.
		 */
		Bitmap butterfly1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.butterfly1);
		Bitmap butterfly2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.butterfly2);
		Bitmap butterfly3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.butterfly3);
		Bitmap butterfly4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.butterfly4);
		Bitmap butterfly5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.butterfly5);
		Bitmap butterfly6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.butterfly6);

		Bitmap bgr;
		Bitmap ball;
		Bitmap bgrReverse;

		int bgrW;
		int bgrH;
		int ballW;
		int ballH;
		int angle;
		float acc;
		int bgrScroll;
		int dBgrY;
		boolean reverseBackroundFirst;
		int surfaceWidth, surfaceHeight;
		boolean ballFingerMove;
		/**
		 * Created lazily on the first finger move when sound is "kiss1", and released in
		 * onDestroy.
		 */
		MediaPlayer player;

		CubeEngine() {
			final Paint paint = mPaint;
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);

			// Origin for the x-axis rotation angle in drawCube, measured in milliseconds of
			// elapsed realtime.
			mStartTime = SystemClock.elapsedRealtime();
			mPrefs = KissWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME,
					MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener with a null key loads every setting at once. This works because
			// the listener reads all keys regardless of which one changed.
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Any change reads all five keys. An empty stored string keeps the current field
			// value, so setting set_background to "" leaves bg unchanged.
			String shape = prefs.getString("cube2_shape", "lipsch1");
			String background = prefs.getString("set_background", "back31");
			String soundkiss = prefs.getString("set_sound", "Mute");
			String ownshape = prefs.getString("ownkiss", "cube");
			String name = prefs.getString("name", "Darling");

			if (background.length() > 0) {
				bg = background;
			}
			if (soundkiss.length() > 0) {
				sound = soundkiss;
			}
			if (shape.length() > 0) {
				kiss = shape;
			}
			if (ownshape.length() > 0) {
				ownkis = ownshape;
			}
			if (name.length() > 0) {
				Dear = name;
			}
			move = 0;
			try {
				if (bg.length() > 0) {
					bg.equals("random");
				}
			} catch (Exception e) {
			}
			// The prefix is fixed, so every preference change rereads the arrays named
			// "cubepoints" and "cubelines" and replaces both point arrays and the line array.
			readModel("cube");
		}

		/**
		 * Resolves the array resources by name at run time. getIdentifier returns 0 for an unknown
		 * name, and getStringArray then throws Resources.NotFoundException. Each point entry must
		 * be three floats separated by single spaces: "-100 100 50" gives x=-100, y=100, z=50.
		 * Each line entry must be two integer indexes into the point array. Malformed entries
		 * throw NumberFormatException or ArrayIndexOutOfBoundsException, and the indexes are not
		 * range-checked here.
		 */
		private void readModel(String prefix) {
			int pid = getResources().getIdentifier(prefix + "points", "array",
					KissWallpaper.this.getPackageName());
			int lid = getResources().getIdentifier(prefix + "lines", "array",
					KissWallpaper.this.getPackageName());
			String[] p = getResources().getStringArray(pid); // read points
			int numpoints = p.length;
			mOriginalPoints = new ThreeDPoint[numpoints];
			// Allocated with the same length so rotateAndProjectPoints can index both arrays with
			// the same i.
			mRotatedPoints = new ThreeDPoint[numpoints];
			for (int i = 0; i < numpoints; ++i) {
				mOriginalPoints[i] = new ThreeDPoint();
				mRotatedPoints[i] = new ThreeDPoint();
				String[] coord = p[i].split(" ");
				mOriginalPoints[i].x = Float.valueOf(coord[0]);
				mOriginalPoints[i].y = Float.valueOf(coord[1]);
				mOriginalPoints[i].z = Float.valueOf(coord[2]);
			}

			String[] l = getResources().getStringArray(lid); // read lines
			int numlines = l.length;
			mLines = new ThreeDLine[numlines];
			for (int i = 0; i < numlines; ++i) {
				mLines[i] = new ThreeDLine();
				// The split is on one space, so a double space yields an empty token and
				// Integer.valueOf throws.
				String[] idx = l[i].split(" ");
				mLines[i].startPoint = Integer.valueOf(idx[0]);
				mLines[i].endPoint = Integer.valueOf(idx[1]);
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, onTouchEvent would receive no moves to position the sprite or trigger
			// sound.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removes any pending frame so the handler stops drawing for this engine, then frees
			// the media player if one was ever created.
			mHandler.removeCallbacks(mDrawCube);
			if (player != null) {
				player.release();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// mVisible controls whether drawFrame reschedules itself. Becoming visible draws at
			// once and restarts the loop, and hiding removes the pending frame so nothing runs
			// offscreen.
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawCube);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The center is used only by drawCube's translate. drawTouchPoint recomputes its own
			// center from surfaceWidth and surfaceHeight.
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			surfaceWidth = width;
			surfaceHeight = height;

			// surfaceWidth and surfaceHeight must be assigned before this call because the task
			// reads them. Every size change starts another scaling pass and resets mystart to 0.
			startFlagScaling();
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible first stops a drawFrame that is already running from posting
			// another frame after the callback is removed.
			mVisible = false;
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// xOffset runs from 0 to 1 as the home screen scrolls. drawCube turns it into yrot =
			// (0.5 - offset) * 2, so offsets 0, 0.5 and 1 give 1, 0 and -1 radians.
			mOffset = xOffset;
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only ACTION_MOVE records a position. Down, up and cancel reset it to -1, so a tap
			// without movement neither moves the sprite nor plays a sound.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		private void startFlagScaling() {
			mystart = 0;
			new ScaleFlagsTask().execute();
		}

		/**
		 * Its only work is doInBackground. It returns no result, and onPostExecute does nothing.
		 */
		class ScaleFlagsTask extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// Scales the flag images to the surface size in the background
			@Override
			protected String doInBackground(String... unused) {
				// Each flag is scaled to exactly the surface size, ignoring its aspect ratio. The
				// fields are replaced one at a time, so a frame may mix scaled and unscaled icons.
				// An exception, such as IllegalArgumentException from a zero width, skips the
				// remaining flags, while the ones already assigned stay.
				try {
					icon1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag1), surfaceWidth, surfaceHeight, true);

					icon2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag2), surfaceWidth, surfaceHeight, true);

					icon3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag3), surfaceWidth, surfaceHeight, true);

					icon4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag4), surfaceWidth, surfaceHeight, true);

					icon5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag5), surfaceWidth, surfaceHeight, true);

					icon6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag6), surfaceWidth, surfaceHeight, true);

					icon7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag7), surfaceWidth, surfaceHeight, true);

					icon8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag8), surfaceWidth, surfaceHeight, true);

					icon9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag9), surfaceWidth, surfaceHeight, true);

					icon10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.flag10), surfaceWidth, surfaceHeight, true);

				} catch (Exception e) {
				}
				return null;

			}

			@Override
			protected void onProgressUpdate(String... progress) {
				Log.d("ANDRO_ASYNC", progress[0]);
			}

			@Override
			protected void onPostExecute(String unused) {
			}
		}

		/**
		 * lockCanvas returns null when the surface is not ready. In that case nothing is drawn,
		 * but the loop is still rescheduled. Unlocking in finally posts the canvas even if drawing
		 * throws.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawCube(c);
					drawTouchPoint(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing before posting keeps at most one mDrawCube pending, even when callbacks
			// call drawFrame between ticks. The 100 ms delay gives about ten frames per second.
			mHandler.removeCallbacks(mDrawCube);
			if (mVisible) {
				int rate = 100;
				mHandler.postDelayed(mDrawCube, rate);
			}
		}

		/**
		 * Order matters here. The canvas is saved and translated to the center before drawLines,
		 * so the drawTouchPoint call inside drawLines draws offset by the center. restore at the
		 * end means the second drawTouchPoint call in drawFrame draws untranslated.
		 */
		void drawCube(Canvas c) {
			c.save();
			c.translate(mCenterX, mCenterY);
			c.drawColor(Color.BLACK);
			long now = SystemClock.elapsedRealtime();
			// The angle is seconds since the engine was built, so 2500 ms elapsed gives 2.5
			// radians.
			float xrot = ((float) (now - mStartTime)) / 1000;
			float yrot = (0.5f - mOffset) * 2.0f;
			drawLines(c);
			rotateAndProjectPoints(xrot, yrot);

			// After their first wrap: count runs 1 to 39, frameStep and bp 0 to 2, adcount 1 to
			// 10, ap 1 to 6. mystart only grows, until startFlagScaling resets it.
			count++;
			if (count == 40) {
				count = 1;
			}

			frameStep++;
			if (frameStep == 3) {
				frameStep = 0;
			}

			bp++;
			if (bp == 3) {
				bp = 0;
			}

			// At 100 ms per frame, the ten adcount values take about one second, which is how fast
			// drawTouchPoint cycles the flags.
			adcount++;
			if (adcount == 11) {
				adcount = 1;
			}

			// drawTouchPoint switches from the overlay path to the flag cycle once mystart passes
			// 300, which is roughly 30 seconds after the last size change.
			mystart++;
			ap++;
			if (ap == 7) {
				ap = 1;
			}

			c.restore();
		}

		/**
		 * Rotates each original point about the x axis by xrot, then about the y axis by yrot,
		 * then applies a perspective divide by 4 - z/400. For example, (100, 0, 0) with both
		 * angles 0 projects to x = 100/4 = 25, and a rotated z of 400 makes the divisor 3. The
		 * divisor reaches zero at z = 1600, so model points must stay closer than 1600 to the
		 * origin.
		 */
		void rotateAndProjectPoints(float xrot, float yrot) {
			int n = mOriginalPoints.length;
			for (int i = 0; i < n; ++i) {
				ThreeDPoint p = mOriginalPoints[i];
				float x = p.x;
				float y = p.y;
				float z = p.z;
				float newy, newz;

				// Temporaries hold the new values so both formulas use the original y and z.
				newy = (float) (y * Math.cos(xrot) + z * Math.sin(xrot));
				newz = (float) (z * Math.cos(xrot) - y * Math.sin(xrot));
				y = newy;
				z = newz;

				float newx = (float) (x * Math.cos(yrot) + z
						* Math.sin(yrot));
				newz = (float) (z * Math.cos(yrot) - x
						* Math.sin(yrot));
				x = newx;
				z = newz;

				float screenX = x / (4.0f - z / 400);
				float screenY = y / (4.0f - z / 400);
				mRotatedPoints[i].x = screenX;
				mRotatedPoints[i].y = screenY;
				// Only the 2D screen position is kept after projection.
				mRotatedPoints[i].z = 0;
			}
		}

		/**
		 * For each entry in mLines the whole canvas is filled with bg, so n entries repeat the
		 * same fill n times. With zero entries no fill happens and the black from drawCube
		 * remains. It then draws the touch layer.
		 */
		void drawLines(Canvas c) {
			int n = mLines.length;
			for (int i = 0; i < n; ++i) {
				if (bg.length() > 0) {
					try {
						c.drawColor(Color.parseColor(bg));

					} catch (Exception e) {
					}
				}
			}
			drawTouchPoint(c);
		}

		/**
		 * Runs twice per frame, from drawLines and from drawFrame. It updates the sprite position
		 * from the touch, may play a sound, draws the centered flag or overlay, and then draws the
		 * butterfly frame for ap three times with its top-left at (x1, y1).
		 */
		void drawTouchPoint(Canvas c) {

			if (mTouchX > 0 && mTouchY > 0) {
				x1 = mTouchX;
				y1 = mTouchY;
			}

			// Sound plays only when the preference equals "kiss1". The first move creates a player
			// with clip one. Later moves choose a new random clip, 1 to 3 from nextInt(3) + 1,
			// only once the previous clip has stopped playing, so moves during playback do not
			// restart it.
			if (mTouchX > 0 && mTouchY > 0) {
				if (sound.equals("kiss1")) {
					if (player != null) {
						if (!player.isPlaying()) {
							try {
								player.stop();
								// Exceptions from stop or release are ignored, so a new player is
								// still created.
								player.release();
							} catch (Exception e) {
							}
							int clip = rand.nextInt(3) + 1;
							if (clip == 3) {
								player = MediaPlayer.create(
										KissWallpaper.this,
										R.raw.three);
							} else if (clip == 2) {
								player = MediaPlayer.create(
										KissWallpaper.this,
										R.raw.two);
							} else if (clip == 1) {
								player = MediaPlayer.create(
										KissWallpaper.this,
										R.raw.one);
							}
							player.start();
						}
					} else {
						player = MediaPlayer.create(KissWallpaper.this,
								R.raw.one);
						player.start();
					}
				}
			}

			int i = 0;
			int i1 = 0;
			// icon1's half size centers every flag. Once scaled, each flag is surface-sized: on a
			// 1080x1920 surface, d = 540 and halfWidth = 540, so the flag starts at x = 0.
			int halfHeight = icon1.getHeight() / 2;
			int halfWidth = icon1.getWidth() / 2;
			int d = surfaceWidth / 2;
			int e = surfaceHeight / 2;

			try {
				// Before 300 frames, icon1 is drawn with one of l1 to l4 on top, changing every
				// three adcount values. All four overlays are centered using l1's size. After 300
				// frames, adcount alone picks one of the ten flags.
				if (mystart > 300) {
					if (adcount == 1) {
						c.drawBitmap(icon1, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 2) {
						c.drawBitmap(icon2, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 3) {
						c.drawBitmap(icon3, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 4) {
						c.drawBitmap(icon4, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 5) {
						c.drawBitmap(icon5, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 6) {
						c.drawBitmap(icon6, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 7) {
						c.drawBitmap(icon7, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 8) {
						c.drawBitmap(icon8, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 9) {
						c.drawBitmap(icon9, d - halfWidth, e - halfHeight,
								mPaint);
					}
					if (adcount == 10) {
						c.drawBitmap(icon10, d - halfWidth, e - halfHeight,
								mPaint);
					}
				} else {
					c.drawBitmap(icon1, d - halfWidth, e - halfHeight, mPaint);
					if (adcount == 1 || adcount == 2 || adcount == 3) {
						c.drawBitmap(l1, d - l1.getWidth() / 2, e
								- l1.getHeight() / 2, mPaint);
					}
					if (adcount == 4 || adcount == 5 || adcount == 6) {
						c.drawBitmap(l2, d - l1.getWidth() / 2, e
								- l1.getHeight() / 2, mPaint);
					}
					if (adcount == 7 || adcount == 8 || adcount == 9) {
						c.drawBitmap(l3, d - l1.getWidth() / 2, e
								- l1.getHeight() / 2, mPaint);
					}
					if (adcount == 10 || adcount == 11 || adcount == 12) {
						c.drawBitmap(l4, d - l1.getWidth() / 2, e
								- l1.getHeight() / 2, mPaint);
					}
				}
			} catch (Exception e1) {
			}

			try {
				i = mBmFingerprint.getWidth() / 2;
				i1 = mBmFingerprint.getHeight() * 3 / 4;

				// The sprite is drawn with its top-left corner at the touch point, not centered on
				// it.
				if (ap == 1) {
					c.drawBitmap(butterfly1, x1, y1, mPaint);
				}
				if (ap == 2) {
					c.drawBitmap(butterfly2, x1, y1, mPaint);
				}
				if (ap == 3) {
					c.drawBitmap(butterfly3, x1, y1, mPaint);
				}
				if (ap == 4) {
					c.drawBitmap(butterfly4, x1, y1, mPaint);
				}
				if (ap == 5) {
					c.drawBitmap(butterfly5, x1, y1, mPaint);
				}
				if (ap == 6) {
					c.drawBitmap(butterfly6, x1, y1, mPaint);
				}

				if (ap == 7) {
					c.drawBitmap(butterfly1, x1, y1, mPaint);
				}
				if (ap == 8) {
					c.drawBitmap(butterfly2, x1, y1, mPaint);
				}
				if (ap == 9) {
					c.drawBitmap(butterfly3, x1, y1, mPaint);
				}
				if (ap == 10) {
					c.drawBitmap(butterfly4, x1, y1, mPaint);
				}
				if (ap == 11) {
					c.drawBitmap(butterfly5, x1, y1, mPaint);
				}
				if (ap == 12) {
					c.drawBitmap(butterfly6, x1, y1, mPaint);
				}

			} catch (Exception e1) {
			}

			if (mTouchX > 0 && mTouchY > 0) {
				x1 = mTouchX;
				y1 = mTouchY;
			}

			// The second pass draws the same frame again at the possibly updated position.
			try {
				if (ap == 1) {
					c.drawBitmap(butterfly1, x1, y1, mPaint);
				}
				if (ap == 2) {
					c.drawBitmap(butterfly2, x1, y1, mPaint);
				}
				if (ap == 3) {
					c.drawBitmap(butterfly3, x1, y1, mPaint);
				}
				if (ap == 4) {
					c.drawBitmap(butterfly4, x1, y1, mPaint);
				}
				if (ap == 5) {
					c.drawBitmap(butterfly5, x1, y1, mPaint);
				}
				if (ap == 6) {
					c.drawBitmap(butterfly6, x1, y1, mPaint);
				}

				if (ap == 7) {
					c.drawBitmap(butterfly1, x1, y1, mPaint);
				}
				if (ap == 8) {
					c.drawBitmap(butterfly2, x1, y1, mPaint);
				}
				if (ap == 9) {
					c.drawBitmap(butterfly3, x1, y1, mPaint);
				}
				if (ap == 10) {
					c.drawBitmap(butterfly4, x1, y1, mPaint);
				}
				if (ap == 11) {
					c.drawBitmap(butterfly5, x1, y1, mPaint);
				}
				if (ap == 12) {
					c.drawBitmap(butterfly6, x1, y1, mPaint);
				}

			} catch (Exception e1) {
			}

			// The third pass rereads the touch position before drawing the frame once more.
			try {
				if (mTouchX > 0 && mTouchY > 0) {
					x1 = mTouchX;
					y1 = mTouchY;
				}
				i = mBmFingerprint.getWidth() / 2;
				i1 = mBmFingerprint.getHeight() * 3 / 4;
				if (ap == 1) {
					c.drawBitmap(butterfly1, x1, y1, mPaint);
				}
				if (ap == 2) {
					c.drawBitmap(butterfly2, x1, y1, mPaint);
				}
				if (ap == 3) {
					c.drawBitmap(butterfly3, x1, y1, mPaint);
				}

				if (ap == 4) {
					c.drawBitmap(butterfly4, x1, y1, mPaint);
				}
				if (ap == 5) {
					c.drawBitmap(butterfly5, x1, y1, mPaint);
				}
				if (ap == 6) {
					c.drawBitmap(butterfly6, x1, y1, mPaint);
				}

				if (ap == 7) {
					c.drawBitmap(butterfly1, x1, y1, mPaint);
				}
				if (ap == 8) {
					c.drawBitmap(butterfly2, x1, y1, mPaint);
				}
				if (ap == 9) {
					c.drawBitmap(butterfly3, x1, y1, mPaint);
				}

				if (ap == 10) {
					c.drawBitmap(butterfly4, x1, y1, mPaint);
				}
				if (ap == 11) {
					c.drawBitmap(butterfly5, x1, y1, mPaint);
				}
				if (ap == 12) {
					c.drawBitmap(butterfly6, x1, y1, mPaint);
				}

			} catch (Exception e1) {
			}
		}

		/**
		 * mOffset comes from onOffsetsChanged. The center fields come from onSurfaceChanged.
		 * mVisible comes from the visibility and surface callbacks.
		 */
		private float mOffset;
		private SharedPreferences mPrefs;
		private long mStartTime;
		private float mCenterX;
		private float mCenterY;
		private boolean mVisible;

		/**
		 * Posted only by drawFrame. Each run draws one frame and schedules the next one while the
		 * engine is visible.
		 */
		private final Runnable mDrawCube = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
	}

	/**
	 * In mOriginalPoints these are model coordinates. In mRotatedPoints, x and y hold the
	 * projected screen position and z is 0.
	 */
	static class ThreeDPoint {
		float x;
		float y;
		float z;
	}

	/**
	 * Indexes into the point arrays, read by readModel from an "a b" string.
	 */
	static class ThreeDLine {
		int startPoint;
		int endPoint;
	}
}
