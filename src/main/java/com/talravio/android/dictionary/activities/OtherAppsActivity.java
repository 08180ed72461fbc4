/*
 * Lists other dictionary and language apps and opens the store listing of whichever one is tapped.
 * Each button passes a fixed package id to openAppLink. openAppLink first tries the store app's
 * market link and, when no activity handles that scheme, falls back to the store's web page.
 * Analytics sessions start in onStart and stop in onStop.
 */
package com.talravio.android.dictionary.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;

public class OtherAppsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.other_apps);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each tap hands a package id to openAppLink; the listeners differ only in that id.
        findViewById(R.id.other_app_french).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.fr.free");
            }
        });
        findViewById(R.id.other_app_german).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.de.free");
            }
        });
        findViewById(R.id.other_app_italian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.it.free");
            }
        });
        findViewById(R.id.other_app_japanese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.belrelix.japanese.dictionary.translator");
            }
        });
        findViewById(R.id.other_app_portuguese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.pt.free");
            }
        });
        findViewById(R.id.other_app_spanish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.es.free");
            }
        });
        findViewById(R.id.other_app_phrase_mates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.belrelix.phrasemates");
            }
        });

		// Keeps the soft keyboard hidden when this window comes up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    /**
     * appId is appended to both URIs unencoded, so it must be a plain package name; an
     * ActivityNotFoundException from the market link, thrown when no app handles it, triggers the
     * web fallback with the same id.
     */
    private void openAppLink(String appId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    @Override protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart()
	{
		super.onStart();
		// Session tracking starts after the activity has started and, in onStop, ends before the
		// superclass stops, so the tracked span lies inside the started lifetime.
		AnalyticUtils.onStart(this);
	}

	protected void onStop()
	{
		AnalyticUtils.onStop(this);
		super.onStop();
	}
}
