/*
 * Shows a picture scaled to the view's height and centred across its width, then paints a cover
 * over the view except a circular hole at a target point given in image coordinates. scaleImage
 * replaces the bitmap with its scaled copy and sets the ratio and offsets that onDraw uses to
 * place both the picture and the hole. mostraSenzafiltro fades the cover from a background thread
 * through the handler, and startNewLevel loads the next picture under a fully opaque cover.
 */
package it.qualador.senosederespalla;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

public class Pannello extends View {

	Bitmap lorda;

	final Rect selRect = new Rect();

	float width, height;
	private Paint paint;
	private int coordX;
	private int coordY;
	private CountDownTimer timer;

	private float offsetW;
	private float offsetH;
	/**
	 * Original image height divided by view height; onDraw divides image coordinates by it, so a
	 * 2000-pixel-tall image in a 1000-pixel view puts point (400, 600) at (200 + offsetW, 300).
	 */
	private float ratio;

	private boolean immagineCoperta = true;

	private Context context;

	int selX, selY;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				if (!immagineCoperta)
					paint.setAlpha(msg.arg1);
				invalidate();
				break;
			}
		};
	};

	public Pannello(Context context, String map, int coordX, int coordY, CountDownTimer timer) {
		super(context);
		System.gc();
		this.context = context;
		Log.e("lorda", map );
		// The path with an underscore appended is tried first; the plain path is used only when
		// that decode yields null.
		lorda = BitmapFactory.decodeFile(map + "_");
		if(lorda == null ){
			lorda = BitmapFactory.decodeFile(map);
		}
		
		Log.e("lorda", lorda + "_");
		this.coordX = coordX;
		this.coordY = coordY;
		this.timer = timer;
		paint = new Paint();
		timer.start();
	}

	public void mostraSenzafiltro() {
		immagineCoperta = false;
		new Thread() {

			public void run() {
				// fade the cover out step by step
				for (int i = 0; i < 255; i++) {
					// 255 steps of 5 ms take about 1.3 seconds and lower the alpha from 255 down
					// to 1.
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The fade runs off the UI thread, so each step's alpha and redraw are posted
					// through the handler, which drops them once a new level covers the image again.
					handler.sendMessage(handler.obtainMessage(123, 255 - i, 0));
				}
			};

		}.start();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(lorda, offsetW, offsetH, new Paint(Paint.ANTI_ALIAS_FLAG));

		RectF bounds = new RectF();

		// full-view rectangle with a circular hole around the target point
		Path path = new Path();
		path.addRect(0, 0, width, height, Path.Direction.CW);
		// The circle is wound opposite to the rectangle, so under the default non-zero fill rule
		// it becomes a hole; its 30-pixel radius is in image pixels and shrinks with ratio.
		path.addCircle(coordX / ratio + offsetW, coordY / ratio + offsetH, 30 / ratio, Path.Direction.CCW);

		// Clipping to that path keeps the cover rectangle off the circle, leaving the target
		// visible.
		canvas.clipPath(path);
		bounds.set(offsetW, offsetH, getMeasuredWidth(), getMeasuredHeight());

		canvas.drawRect(0, 0, width, height, paint);
	}

	public void startNewLevel(String map) {
		immagineCoperta = true;
		// Alpha is restored before the redraw so the new picture starts fully covered.
		paint.setAlpha(255);
		try {
			lorda = BitmapFactory.decodeFile(map + "_");

		} catch (Exception e) {
			lorda = BitmapFactory.decodeFile(map);
		}
		if (lorda == null) {
			lorda = BitmapFactory.decodeFile(map);
		}
		scaleImage((int) height);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w < h) {
			width = w;
			height = h;
		} else {
			width = w;
			height = h;
		}

		getRect(selX, selY, selRect);

		scaleImage((int) height);

	}

	private void scaleImage(int newHeight) {

		int width = lorda.getWidth();
		int height = lorda.getHeight();

		float scaleHeight = ((float) newHeight) / height;

		ratio = ((float) lorda.getHeight()) / newHeight;
		int newWidth = (int) (width / ratio);

		float scaleWidth = ((float) newWidth) / width;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();

		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		lorda = Bitmap.createBitmap(lorda, 0, 0, width, height, matrix, true);

		if( this.width < this.height){
			Log.e("IF", "W < H");
			// Centres the scaled picture horizontally: a 1080-wide view and an 800-wide bitmap
			// give offsetW 140; both branches compute the same offsets.
			offsetW = (float) ((this.width - lorda.getWidth()) / 2.0);
			offsetH = 0;

		}else {
			Log.e("ELSE", "W > H");	
			offsetH = 0;
			offsetW = (float) ((this.width - lorda.getWidth()) / 2.0);
		}
		Log.e(offsetW +"", offsetH+"");

	}

	private void getRect(int x, int y, Rect rect) {
		rect.set((int) (x * width), (int) (y * height), (int) (x * width + width), (int) (y * height + height));
	}

}
