/*
 * Shows the settings layout with a toolbar whose up arrow closes the screen, records a screen view
 * with the app's analytics tracker, and clears the recent-search suggestions when its one button
 * is tapped.
 */
package com.cytaro.funnywhatsappvideos.ui;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cytaro.funnywhatsappvideos.FWVApp;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.utils.RecentSearchSuggestionProvider;

/**
 * The settings screen: its one item clears the searches saved for recent suggestions.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Tracker t = ((FWVApp) getApplication()).getDefaultTracker();
        // The screen is reported under the class's simple name, SettingsActivity.
        t.setScreenName(SettingsActivity.class.getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Follows setSupportActionBar, which makes the toolbar the action bar that these calls
        // configure.
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_clear_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Authority and mode come from the provider's own constants, so this clears the same store
        // the provider records searches into.
        new SearchRecentSuggestions(this, RecentSearchSuggestionProvider.AUTHORITY,
                RecentSearchSuggestionProvider.MODE).clearHistory();
        Toast.makeText(this, "Search history cleared.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen and returns to whichever activity started
            // it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
