/*
 * Gives every screen one creation sequence: store the application context for WallpaperHelper, let
 * the subclass install its layout, set up the toolbar, then log a view event named by the
 * subclass. Up presses go to NavigationHelper, which loads the first parent class name that
 * resolves and restarts that screen.
 */
package com.Welbelia.IrishCrochet.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: the subclass supplies its layout through setContentView(), and this class
 * sets up the toolbar as the action bar, with Up leading to the parent that
 * getParentClassNamesArray() names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Must install a layout that holds R.id.toolbar whenever isToolbarEnabled() is true, since
     * onCreate looks that view up right after this call.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any layout exists, so the wallpaper picker check works from the first
        // screen on.
        WallpaperHelper.context = getApplicationContext();
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            // The Up arrow appears only when the subclass reports a reachable parent; a missing
            // action bar is skipped.
            if (actionBar != null && isParentReachable()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        Analytics.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
    }

    /** Called when ads may be loaded after the screen was created. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, and only when a parent class loads; otherwise the
        // framework default runs.
        if (item.getItemId() == android.R.id.home && NavigationHelper.navigateUp(this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class NavigationHelper {

        /** The parent is reachable when the activity names one that can be loaded. */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            return parentClass(activity) != null;
        }

        /** Returns to the parent, reusing it when it is already in the task. */
        static boolean navigateUp(AndromoActivity activity) {
            Class<?> parent = parentClass(activity);
            if (parent == null) {
                return false;
            }
            Intent intent = new Intent(activity, parent);
            // CLEAR_TOP with SINGLE_TOP brings an existing parent instance forward and drops the
            // screens above it, rather than stacking a new copy; finishing this screen removes it
            // either way.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityLauncher.launch(activity, intent);
            activity.finish();
            return true;
        }

        private static Class<?> parentClass(AndromoActivity activity) {
            // Names are tried in order and the first loadable class wins; unloadable names are
            // skipped, and an empty array yields null, so Up is then not consumed.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                }
            }
            return null;
        }
    }
}
