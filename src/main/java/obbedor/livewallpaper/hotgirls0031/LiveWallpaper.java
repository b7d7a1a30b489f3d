/*
 * Animates a live wallpaper by decoding one image resource per frame and drawing it at the canvas
 * origin, with each frame rescheduled through a Handler while the wallpaper is visible. The
 * service reads the display size when it is created and hands out BitmapEngine instances, which
 * share the service's counters and flags. A preference string picks one of four image sets, and
 * the lengths of that set's arrays are cached into size and alt_size whenever preferences change.
 * A touch, or a frame timer when random playback is on, switches drawing to the set's alternate
 * sequence, which plays once through before the main cycle resumes.
 */
package obbedor.livewallpaper.hotgirls0031;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

public class LiveWallpaper extends WallpaperService {

    /**
     * Names the private preferences file that holds the set choice and the touch and random
     * switches; the engine also watches this file for changes.
     */
    public static final String SHARED_PREFS_NAME = "settings_rt_31";

    @Override
    public void onCreate() {
        super.onCreate();
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
  	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
    @Override
    public Engine onCreateEngine() {
        return new BitmapEngine();
    }

    Bitmap bitmap;

    /**
     * drawFrame increments this main-sequence counter before each draw, and drawImage wraps it
     * into 0..size-1.
     */
    private int cnt=0;
    private int alt_cnt=0;
    /**
     * Counts main-sequence frames drawn since the last reset; once it exceeds twice size, random
     * playback starts the alternate run.
     */
    private int long_cnt=0;
    /**
     * Set together with alt_start by a touch or the frame timer, and cleared with it after the
     * last alternate image. While it is true, touches are ignored and long_cnt stops growing.
     */
    private boolean alt_playing=false;

	private boolean alt_start = false;
    boolean direction=true, wp_slow;
    Random generator = new Random();
	Canvas canvas;
	private int screen_width=0, screen_height =0;
	float start_x=0, x=0;
	/**
	 * Both counts are used as moduli for indexing, so neither may be zero; the promo choice uses
	 * one array for both.
	 */
	int size, alt_size;
	Display display;
	TimerTask timertask;
	String type, rate;
	
	ArrayList<Bitmap> preload_b = new ArrayList<Bitmap>();
	
	class BitmapEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
        private final Handler mHandler = new Handler();
        private final Runnable mDrawBitmap = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        Pictures pics = new Pictures();

        private boolean mVisible;
		private SharedPreferences  mPrefs;
        /**
         * Calling the listener once with a null key sets size and alt_size before the first frame
         * is drawn.
         */
        BitmapEngine() {
			mPrefs = LiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
        }
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			wp_slow = true;
			if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("1")) {
				size = pics.drawable_ids.length;
				alt_size = pics.drawable_alt_ids.length;
			} else if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("2")) {
				size = pics.drawable_set2_ids.length;
				alt_size = pics.drawable_set2_alt_ids.length;
			} else if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("3")) {
				size = pics.drawable_set3_ids.length;
				alt_size = pics.drawable_set3_alt_ids.length;
			} else {
				size = pics.drawable_set_promo.length;
				alt_size = pics.drawable_set_promo.length;
			}
		}
	
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // onTouchEvent needs touch delivery to start the alternate sequence.
            setTouchEventsEnabled(true);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            mHandler.removeCallbacks(mDrawBitmap);
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Becoming visible draws a frame at once, and drawFrame keeps rescheduling itself from
            // there; hiding removes the pending redraw so the loop stops.
            if (visible) {
            	drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawBitmap);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,int width, int height) {
        	super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            canvas = null;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible stops a frame that is already running from posting another redraw.
            mVisible = false;
            mHandler.removeCallbacks(mDrawBitmap);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
			// A touch while the alternate run is playing does nothing; otherwise, when
			// touch_enabled is on (the default), the run restarts from its first image.
			if (!alt_playing) {
				if (mPrefs.getBoolean("touch_enabled", true)) {
					alt_playing=true;
					alt_start = true;
					alt_cnt=0;
					long_cnt=0;   
				}
			}
        }
        
        void drawFrame() {
        	cnt++;
    		if (mPrefs.getBoolean("random_enabled", true)) {
    			if (!alt_playing) {
    				// With size 10, this check fails until long_cnt reaches 21, so the 22nd frame
    				// after a reset starts the alternate run.
    				if (long_cnt>(size*2)) {
    					alt_playing=true;
    					alt_start = true;
    					alt_cnt=0;
    					long_cnt=0;
    				}
    			}
    		}
    		
    		if (!alt_playing) {
    			long_cnt++;
    		}
            final SurfaceHolder holder = getSurfaceHolder();
            // The canvas is unlocked in finally only when lockCanvas returned one, so the surface
            // is released even if drawing throws.
            try {
            	canvas = holder.lockCanvas();
                if (canvas != null) {
                	drawImage(canvas);
                }
	        } finally {
	        	if (canvas != null) {
	        		holder.unlockCanvasAndPost(canvas);
	        	}
	        }
            // drawFrame is also called directly on visibility and surface changes, so removing any
            // pending callback first keeps at most one redraw queued, due 5 ms later.
            mHandler.removeCallbacks(mDrawBitmap);
            if (mVisible) {
                mHandler.postDelayed(mDrawBitmap, 5);
            }
            // The counter advances after the draw, so the last index is still shown. With alt_size
            // 4, indices 0 to 3 are drawn, and the frame that shows 3 clears the flags and sets
            // cnt to 0, so the next increment resumes the main cycle at index 1.
            if (alt_playing) {
				if (alt_start) {
	            	if (alt_cnt < (alt_size-1)) {
	                	alt_cnt++;
	            	} else {
	            		alt_playing=false;
	            		alt_start = false;
	            		cnt=0;
	            	}
				}
            }
        }
        
        void drawImage(Canvas canvas) {
        	int orientation = display.getOrientation();
	        if (cnt<0) {
	        	cnt = size;
	        }
	        // With size 8, the increment that reaches 8 draws index 0.
	        if (cnt>=size) {
	        	cnt=0;
	        }
            // Each frame decodes a fresh bitmap from the set named by setting_set, so each array
            // must hold at least size or alt_size entries.
            if (alt_playing && alt_start) {
				if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("1")) {
		            bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_alt_ids[(alt_cnt % alt_size)]);
				} else if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("2")) {
					bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_set2_alt_ids[(alt_cnt % alt_size)]);
				} else if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("3")) {
					bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_set3_alt_ids[(alt_cnt % alt_size)]);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_set_promo[(alt_cnt % alt_size)]);
				}
            } else {
				if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("1")) {
		            bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_ids[(cnt % size)]);
				} else if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("2")) {
					bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_set2_ids[(cnt % size)]);
				} else if (mPrefs.getString("setting_set", "1").equalsIgnoreCase("3")) {
					bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_set3_ids[(cnt % size)]);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), pics.drawable_set_promo[(cnt % size)]);
				}
            }
        	// On a display turned to Surface.ROTATION_90, the image is rotated by 90 degrees first.
        	if (orientation == Surface.ROTATION_90) {
        		Matrix matrix = new Matrix();
        		matrix.postRotate(90);
        		// The decoded bitmap is recycled only after createBitmap has made the rotated copy
        		// from it.
        		Bitmap decoded = bitmap;
        		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        		decoded.recycle();
        	}
        	canvas.drawBitmap(bitmap, 0, 0, null);
        	// Each frame decodes a new bitmap, so this one is recycled as soon as it is drawn.
        	bitmap.recycle();

		}
    }
}
