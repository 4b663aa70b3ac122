/*
 * Shows screen titles from one resource array and, on a tap, launches the matching entry of a
 * parallel class-name array. Each row the adapter builds queues an icon request on a shared
 * DrawableLoader. The first request of a layout pass posts startLoader to the list view, so the
 * loader thread starts once after the visible rows have queued. onDestroy hands the icons back to
 * the loader.
 */
package com.ixronia.CheikhKishk;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the screens by title with their icons, which a DrawableLoader loads off
 * the main thread, and opens the screen that is tapped.
 */
public class Activity000 extends SherlockListActivity {
    private DrawableLoader loader;
    private String[] screens;
    private String[] titles;
    /**
     * True from the moment startLoader is posted until it runs, so the many rows of one layout
     * pass post it only once.
     */
    private boolean loaderPosted;

    /** Starts the loader once the rows of a layout pass have queued their icons. */
    private final Runnable startLoader = new Runnable() {
        @Override
        public void run() {
            // Cleared before starting, so rows queued after this run post a new start instead of
            // being left waiting.
            loaderPosted = false;
            // A finished loader thread can't be started again.
            if (loader.loaderThread.getState() != Thread.State.NEW) {
                loader.loaderThread = new Thread(loader.loaderTask);
            }
            loader.loaderThread.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens = getResources().getStringArray(R.array.activity_000_classes);
        titles = getResources().getStringArray(R.array.activity_000_titles);
        loader = new DrawableLoader(new LruDrawableCache(this), this);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.activity_000_row, android.R.id.text1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                loadIcon((ImageView) row.findViewById(android.R.id.icon), position);
                return row;
            }
        });
    }

    private void loadIcon(ImageView icon, int index) {
        // Without this, a recycled row would keep showing the previous position's icon until the
        // new one arrives.
        icon.setImageDrawable(null);
        icon.setTag(Integer.valueOf(index));
        LoadRequest request = new LoadRequest(loader, (byte) 0);
        request.resourceId = index;
        request.target = new SoftImageTarget(icon, index);
        // LoaderRunnable drains the queue under this lock.
        synchronized (loader.loaderTask) {
            loader.queue.add(request);
        }
        if (!loaderPosted) {
            loaderPosted = true;
            getListView().post(startLoader);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list is built from titles, so screens needs an entry for every title position.
        ActivityLauncher.launchActivityByName(this, screens[position], titles[position]);
    }

    @Override
    protected void onDestroy() {
        loader.recycleIcons();
        super.onDestroy();
    }
}
