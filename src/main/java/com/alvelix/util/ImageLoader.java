package com.alvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvelix.slauncher.data.ImageScale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs or local paths off the UI thread into ImageViews, keeping the decoded
 * bitmaps in a MemoryCache.
 */
public class ImageLoader {
	private static MemoryCache<Bitmap> sCache = new MemoryCache<Bitmap>();
	private static ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// The source each view should show last; a recycled list row may have been reassigned.
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(final String src, final ImageView view) {
		mViews.put(view, src);
		Bitmap bitmap = sCache.get(src);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageDrawable(null);
		if (src == null)
			return;
		sExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = load(src);
				if (loaded == null)
					return;
				sCache.put(src, loaded);
				mHandler.post(new Runnable() {
					public void run() {
						if (src.equals(mViews.get(view)))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private static Bitmap load(String src) {
		if (!src.startsWith("http://") && !src.startsWith("https://"))
			return BitmapFactory.decodeFile(src);
		try {
			InputStream in = new URL(src).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes a PNG copy of the image at most maxSize pixels on its longer side to the cache
	 * directory and returns its path. The original path is returned when it cannot be decoded or
	 * written.
	 */
	public String ResizeImage(String path, int maxSize) {
		ImageScale scale = new ImageScale();
		scale.maxsize = maxSize;
		Bitmap bitmap = decodeFile(new File(path), scale);
		if (bitmap == null)
			return path;
		float ratio = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
		File out = new File(mContext.getCacheDir(), "resized_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return path;
		}
		return out.getAbsolutePath();
	}

	/**
	 * Decodes the file, subsampled by powers of two while the result stays at least
	 * scale.maxsize on its longer side (maxsize 0: full size). Sets scale.width, height and
	 * scale (decoded / original) to the result. Null when the file is no image.
	 */
	public static Bitmap decodeFile(File file, ImageScale scale) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (scale.maxsize > 0 && longer / (sample * 2) >= scale.maxsize)
			sample *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null)
			return null;
		scale.width = bitmap.getWidth();
		scale.height = bitmap.getHeight();
		scale.scale = (float) bitmap.getWidth() / bounds.outWidth;
		return bitmap;
	}
}
