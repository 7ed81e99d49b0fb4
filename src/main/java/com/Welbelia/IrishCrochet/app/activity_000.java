/*
 * Home screen that lists the galleries by title; a tap starts the gallery whose class sits at the
 * same index. It declares no parent, so it shows no Up arrow and leaves Up to the framework.
 */
package com.Welbelia.IrishCrochet.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The home screen: the galleries by title; choosing one opens it. */
public class activity_000 extends AndromoActivity {
    /**
     * Kept in step with TITLES: row i opens GALLERIES[i], so both arrays need the same length and
     * order.
     */
    private static final Class<?>[] GALLERIES = {Gallery65304.class, Gallery65305.class, Gallery65306.class,
            Gallery65307.class, Gallery65308.class, Gallery65310.class, Gallery65311.class};
    private static final int[] TITLES = {R.string.Gallery65304_activity_title, R.string.Gallery65305_activity_title,
            R.string.Gallery65306_activity_title, R.string.Gallery65307_activity_title, R.string.Gallery65308_activity_title,
            R.string.Gallery65310_activity_title, R.string.Gallery65311_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The titles are resolved at runtime, so they follow the current resource configuration.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        // Found only after super.onCreate, which installs the activity_000 layout.
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row, so row 5 starts Gallery65310; the plain intent
                // carries no extras.
                ActivityLauncher.launch(activity_000.this, new Intent(activity_000.this, GALLERIES[position]));
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_000);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array makes NavigationHelper find no parent, so Up is not consumed here.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
