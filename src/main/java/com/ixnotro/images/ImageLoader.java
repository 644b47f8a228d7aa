package com.ixnotro.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixnotro.R;
import com.ixnotro.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the ad server's icons: from the file cache, or downloaded into it off the UI thread.
 */
public class ImageLoader {

	private FileCache fileCache;

	/** The URL each view is to show; a view given another URL meanwhile keeps that one. */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ExecutorService executorService = Executors.newFixedThreadPool(3);

	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setImageResource(R.drawable.adc_stub);
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (bitmap != null && url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		Bitmap cached = BitmapFactory.decodeFile(f.getPath());
		if (cached != null)
			return cached;
		try {
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(f);
			try {
				Utils.copy(is, os);
			} finally {
				os.close();
				is.close();
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
