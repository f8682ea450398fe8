package org.calranor.geea.spark2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calranor.rabbidsappisodes.SparkActivity;

/**
 * The load screen over the game. Image i is drawn with its centre at (x[i], y[i]) in screen pixels,
 * its size scaled by (scaleX[i], scaleY[i]); when spinner[i] is not 0 it turns at spinner[i]
 * degrees per second (negative: the other way). time is how long, in seconds from its start, the
 * screen runs at least: ResumeAnimatedLoading lets it reach that end, then removes it.
 */
public class AnimatedLoading {

	private static FrameLayout sLayout = null;
	private static long sEndTime = 0;

	public static void StartAnimatedLoading(final SparkActivity activity, String[] images, final float[] x, final float[] y,
			final float[] scaleX, final float[] scaleY, final float[] spinner, final float time) {
		// Copying and decoding stay on the caller's thread; only the views are made on the UI thread.
		final Bitmap[] bitmaps = new Bitmap[images.length];
		for(int i = 0; i < images.length; ++i) {
			String path = activity.CopyFileToCacheFolder(images[i], images[i].replace('/', '_'));
			if(path != null) {
				bitmaps[i] = BitmapFactory.decodeFile(path);
			}
			if(bitmaps[i] == null) {
				Log.w("Spark2", "Load screen image not found: " + images[i]);
			}
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				removeLayout();
				sLayout = new FrameLayout(activity);
				for(int i = 0; i < bitmaps.length; ++i) {
					if(bitmaps[i] == null) {
						continue;
					}
					int width = (int)(bitmaps[i].getWidth() * scaleX[i]);
					int height = (int)(bitmaps[i].getHeight() * scaleY[i]);
					ImageView image = new ImageView(activity);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setImageBitmap(bitmaps[i]);
					image.setTranslationX(x[i] - width / 2f);
					image.setTranslationY(y[i] - height / 2f);
					sLayout.addView(image, new FrameLayout.LayoutParams(width, height));
					if(spinner[i] != 0) {
						RotateAnimation turn = new RotateAnimation(0, spinner[i] > 0 ? 360 : -360,
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						turn.setDuration((long)(360000 / Math.abs(spinner[i])));
						turn.setInterpolator(new LinearInterpolator());
						turn.setRepeatCount(Animation.INFINITE);
						image.startAnimation(turn);
					}
				}
				sEndTime = SystemClock.uptimeMillis() + (long)(time * 1000);
				activity.addContentView(sLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	/**
	 * Removes the load screen once its time has run out, at once if it already has.
	 */
	public static void ResumeAnimatedLoading() {
		SparkActivity.thiz.runOnUiThread(new Runnable() {
			public void run() {
				if(sLayout == null) {
					return;
				}
				final FrameLayout layout = sLayout;
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						if(sLayout == layout) {
							removeLayout();
						}
					}
				}, Math.max(0, sEndTime - SystemClock.uptimeMillis()));
			}
		});
	}

	private static void removeLayout() {
		if(sLayout == null) {
			return;
		}
		ViewGroup parent = (ViewGroup)sLayout.getParent();
		if(parent != null) {
			parent.removeView(sLayout);
		}
		sLayout = null;
	}
}
