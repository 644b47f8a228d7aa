/*
 * A layout that shows one promoted app, the first of the featured list, as a tappable banner. The
 * constructor inflates the banner into itself, hides it and starts a background task. The task
 * reads the featured list through the shared AdManager; back on the UI thread it fills in title,
 * slogan and icon, shows the view, and attaches a click handler that records a view and opens the
 * store page. When no featured app is found the banner stays hidden.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.App;

import java.util.ArrayList;

/**
 * The Class FeatureView.
 */
public class FeatureView extends RelativeLayout {

	/** mView. */
	private View mView = null;

	/** context. */
	private Context mContext = null;

	/** mFeaturedLayout. */
	private RelativeLayout mFeaturedLayout = null;

	/** mAdManager. */
	private AdManager mAdManager = null;

	/** mFeaturedApp. */
	private App mFeaturedApp = null;

	/** mFeaturedTitle. */
	private TextView mFeaturedTitle = null;

	/** mFeaturedSlogan. */
	private TextView mFeaturedSlogan = null;

	/** mFeaturedImage. */
	private ImageView mFeaturedImage = null;

	/** imageLoader. */
	private ImageLoader imageLoader;

	/**
	 * Instantiates a new feature view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mAdManager = AdManager.getInstance(mContext);
		this.imageLoader = new ImageLoader(mContext);

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = layoutInflater.inflate(
				R.layout.adc_featured_view, this);

		mFeaturedLayout = (RelativeLayout) findViewById(R.id.featuredAppLayout);
		mFeaturedTitle = (TextView) mView.findViewById(R.id.title);
		mFeaturedImage = (ImageView) findViewById(R.id.featuredImage);
		mFeaturedTitle = (TextView) mView.findViewById(R.id.featuredTitle);
		mFeaturedSlogan = (TextView) mView.findViewById(R.id.featuredSlogan);

		// Hidden until a featured app has loaded, so an empty banner is never shown.
		mView.setVisibility(View.GONE);

		// Started from the constructor, so loading begins as soon as the view is inflated;
		// getFeaturedApps may reach the network, hence the background thread.
		FeaturedAppsDownloaderTask appDownloadTask = new FeaturedAppsDownloaderTask();
		appDownloadTask.execute();
	}

	/**
	 * Show.
	 */
	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

	/**
	 * The Class FeaturedAppsDownloaderTask.
	 */
	class FeaturedAppsDownloaderTask extends AsyncTask<Void, App, Void> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<App> featuredApps = mAdManager.getFeaturedApps();
				// An empty list makes get(0) throw; the catch below leaves mFeaturedApp null, and
				// onPostExecute then skips everything.
				mFeaturedApp = featuredApps.get(0);
				return null;
			} catch (Exception e) {
				// No featured app available
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(App... item) {

		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground has finished, so reading mFeaturedApp
			// written in the background is ordered by AsyncTask.
			if (mFeaturedApp != null) {
				mFeaturedTitle.setText(mFeaturedApp.getTitle());
				mFeaturedSlogan.setText(mFeaturedApp.getSlogan());
				imageLoader.DisplayImage(mFeaturedApp.getIconPath(),
						mFeaturedImage);
				show();
				mFeaturedLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mAdManager.increaseViewCount(mFeaturedApp.getId());

						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ mFeaturedApp.getPackageName()));
						mContext.startActivity(i);

					}
				});
			}

		}
	}
}
