/*
 * A list screen of promoted apps that are not yet installed on the device. On every resume the
 * adapter is cleared and a background task reads the app list through AdManager. The task skips
 * installed packages and publishes each remaining app to the UI thread, where it is appended to
 * the adapter backed by mAppsArrayList. A spinner and label show while the task runs. Tapping a
 * row records a view for that app and opens its store page.
 */
package com.ixnotro;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.App;
import com.ixnotro.utils.Utils;

import java.util.ArrayList;

/**
 * The Class MoreAppsListActivity.
 */
public class MoreAppsListActivity extends ListActivity {

    /** The m adapter. */
    private AppsListAdapter mAdapter;

    /** The m app manager. */
    private AdManager mAdManager;

    /** The m empty progress. */
    private ProgressBar mEmptyProgress;

    /** The m empty label. */
    private TextView mEmptyLabel;

    /** The m apps arraylist. */
    private ArrayList<App> mAppsArrayList; // apps list

    /** The download under way; a new one cancels it, so its apps are not added twice. */
    private AppsDownloaderTask mAppDownloadTask;

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adc_more_apps_listview);

        mEmptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        mEmptyProgress.setVisibility(View.GONE);

        mEmptyLabel = (TextView) findViewById(R.id.emptyLabel);
        mEmptyLabel.setVisibility(View.GONE);

        // Must exist before the adapter is built, since the adapter uses this very list as its
        // storage; its add and clear calls change it, so positions here match the rows.
        mAppsArrayList = new ArrayList<App>();
        mAdapter = new AppsListAdapter(this);
        setListAdapter(mAdapter);

        APSLog.enableLogging(false);
        mAdManager = AdManager.getInstance(getApplicationContext());
    }

    /**
     * On resume.
     */
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clearing before each load keeps a return to the screen from appending the same apps a
        // second time.
        mAdapter.clear();
        loadData();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position indexes mAppsArrayList directly, because it is the adapter's own
        // backing list.
        App app = mAppsArrayList.get(position);
        mAdManager.increaseViewCount(app.getId());

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        startActivity(i);

    }

    /**
     * Load data.
     */
    public void loadData() {
        showLoading();
        // cancel(false) does not interrupt a running fetch; it only marks the task cancelled, so
        // its later updates are dropped and its onPostExecute is not called.
        if (mAppDownloadTask != null)
            mAppDownloadTask.cancel(false);
        mAppDownloadTask = new AppsDownloaderTask();
        mAppDownloadTask.execute();
    }

    /**
     * Show loading.
     */
    public void showLoading() {
        mEmptyProgress.setVisibility(View.VISIBLE);
        mEmptyLabel.setVisibility(View.VISIBLE);
        mEmptyLabel.setText("loading...");
    }

    /**
     * Hide loading.
     */
    public void hideLoading() {
        // INVISIBLE rather than GONE keeps the space of both views in the layout.
        mEmptyProgress.setVisibility(View.INVISIBLE);
        mEmptyLabel.setVisibility(View.INVISIBLE);
        mEmptyLabel.setText("");
    }

    /**
     * The Class AppsDownloaderTask.
     */
    class AppsDownloaderTask extends AsyncTask<Void, App, Void> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread because getApps may fetch from the server. Each app that is
            // not installed is published on its own, so rows appear while filtering is still going
            // on.
            ArrayList<App> apps = mAdManager.getApps();
            for (App a : apps) {
                if (!Utils.isAppInstalled(getApplicationContext(), a.getPackageName())) {
                    publishProgress(a);
                }
            }
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(App... item) {
            // Drops apps from a task that a newer loadData has cancelled.
            if (!isCancelled())
                mAdapter.add(item[0]);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            // Only a task that was not cancelled gets here, so a superseded task cannot hide the
            // newer task's spinner; the indicator is hidden even when no app was added.
            hideLoading();
        }
    }

    /**
     * The Class AppsListAdapter.
     */
    public class AppsListAdapter extends ArrayAdapter<App> {

        /** The inflater. */
        private LayoutInflater inflater = null;

        /** The image loader. */
        public ImageLoader imageLoader;

        /**
         * Instantiates a new apps list adapter.
         *
         * @param activity
         *            the activity
         */
        public AppsListAdapter(Activity activity) {

            // Passing mAppsArrayList makes it the adapter's backing list, shared with getView and
            // onListItemClick.
            super(activity, R.layout.adc_list_row, mAppsArrayList);

            inflater = (LayoutInflater) MoreAppsListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(getApplicationContext());

        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder when one is given, inflating and looking up
            // child views only for new rows; the icon is requested from ImageLoader on every bind.
            View vi = convertView;
            ViewHolder holder;
            App app = mAppsArrayList.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.adc_list_row, null);
                holder.title = (TextView) vi.findViewById(R.id.title);
                holder.slogan = (TextView) vi.findViewById(R.id.slogan);
                holder.image = (ImageView) vi.findViewById(R.id.thumbnail);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.title.setText(app.getTitle());
            holder.slogan.setText(app.getSlogan());
            imageLoader.DisplayImage(app.getIconPath(), holder.image);

            return vi;
        }
    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {

        /** The image. */
        ImageView image;

        /** The slogan. */
        TextView slogan;

        /** The title. */
        TextView title;
    }
}
