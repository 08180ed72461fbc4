/*
 * Holds a detail fragment class, a fallback activity class and one argument Bundle, so the same
 * arguments can become either a new fragment's arguments or an intent's extras. The with methods
 * write into that Bundle in place and return this request for chaining.
 */
package com.belrelix.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The information necessary to navigate to a detail fragment.
 */
public class NavigationRequest {

	private final Class<? extends Fragment> detailFragmentClass;
	private final Class<? extends Activity> activityClass;
	private final Bundle arguments;

	public NavigationRequest(Class<? extends Fragment> detailFragmentClass,
			Class<? extends Activity> activityClass) {
		// Starting with an empty Bundle gives withString and withInt somewhere to write.
		this(detailFragmentClass, activityClass, new Bundle());
	}

	public NavigationRequest(Class<? extends Fragment> detailFragmentClass,
			Class<? extends Activity> activityClass, Bundle arguments) {
		super();
		this.detailFragmentClass = detailFragmentClass;
		this.activityClass = activityClass;
		// The Bundle is stored as passed, so later with calls also change the caller's Bundle.
		this.arguments = arguments;
	}

	public NavigationRequest withString(String name, String value) {
		arguments.putString(name, value);
		return this;
	}

	public NavigationRequest withInt(String name, int value) {
		arguments.putInt(name, value);
		return this;
	}

	public Class<? extends Fragment> getDetailFragmentClass() {
		return detailFragmentClass;
	}

	public Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	public Bundle getArguments() {
		return arguments;
	}

	public Fragment createFragment() {
		Fragment newFragment;
		try {
			// Needs an accessible no-argument constructor; either reflection failure is rethrown
			// unchecked.
			newFragment = detailFragmentClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// A null Bundle can only come from the three-argument constructor.
		if (arguments != null) {
			newFragment.setArguments(arguments);
		}
		return newFragment;
	}

	public Intent createIntent(Context context) {
		final Intent intent = new Intent(context, activityClass);
		intent.putExtras(arguments);
		return intent;
	}
}
