package com.belrelix.util.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Routes detail navigation to a detail pane when the host activity offers one, otherwise to a
 * separate activity.
 */
public class LayoutUtil {

	/**
	 * Navigates to the given detail fragment and its parent activity, assuming that the detail fragment
	 * will be shown in the detail pane if possible, and using the specified fragment arguments.
	 *
	 * @param fragment
	 *            fragment that is requesting the navigation.
	 * @param detailFragmentClass
	 *            class of the detail fragment to navigate to.
	 * @param activityClass
	 *            class of the activity to navigate to, in case the detail pane is not available.
	 * @param fragmentArguments
	 *            arguments to pass to the fragment.
	 * @param navigationType
	 *            a NavigationType describing how the navigation must be achieved (only if applicable).
	 */
	public static void navigateToDetailFragment(Fragment fragment,
			Class<? extends Fragment> detailFragmentClass,
			Class<? extends Activity> activityClass, Bundle fragmentArguments,
			NavigationType navigationType) {
		// The fragment must be attached. A detached fragment yields a null activity, and the
		// fallback branch would then call startActivity on null.
		navigateToDetailFragment(fragment.getActivity(), detailFragmentClass, activityClass, fragmentArguments,
				navigationType);
	}

	/**
	 * Navigates to the given detail fragment and its parent activity, assuming that the detail fragment
	 * will be shown in the detail pane if possible, and using the specified fragment arguments.
	 *
	 * @param activity
	 *            activity that is requesting the navigation.
	 * @param detailFragmentClass
	 *            class of the detail fragment to navigate to.
	 * @param activityClass
	 *            class of the activity to navigate to, in case the detail pane is not available.
	 * @param fragmentArguments
	 *            arguments to pass to the fragment.
	 * @param navigationType
	 *            a NavigationType describing how the navigation must be achieved (only if applicable).
	 */
	public static void navigateToDetailFragment(Activity activity,
			Class<? extends Fragment> detailFragmentClass,
			Class<? extends Activity> activityClass, Bundle fragmentArguments,
			NavigationType navigationType) {
		// The Bundle is wrapped without copying, so later changes by the caller still reach the
		// fragment or intent.
		final NavigationRequest request = new NavigationRequest(
				detailFragmentClass, activityClass, fragmentArguments);
		navigateToDetailFragment(activity, request, navigationType);
	}

	/**
	 * Navigates to the given detail fragment and its parent activity, assuming that the detail fragment
	 * will be shown in the detail pane if possible, and using the specified fragment arguments.
	 *
	 * @param fragment
	 *            fragment that is requesting the navigation.
	 * @param request
	 *            NavigationRequest that defines all the necessary navigation properties.
	 * @param navigationType
	 *            a NavigationType describing how the navigation must be achieved (only if applicable).
	 */
	public static void navigateToDetailFragment(Fragment fragment,
			NavigationRequest request, NavigationType navigationType) {
		navigateToDetailFragment(fragment.getActivity(), request, navigationType);
	}

	/**
	 * Navigates to the given detail fragment and its parent activity, assuming that the detail fragment
	 * will be shown in the detail pane if possible, and using the specified fragment arguments.
	 *
	 * @param activity
	 *            activity that is requesting the navigation.
	 * @param request
	 *            NavigationRequest that defines all the necessary navigation properties.
	 * @param navigationType
	 *            a NavigationType describing how the navigation must be achieved (only if applicable).
	 */
	public static void navigateToDetailFragment(Activity activity,
			NavigationRequest request, NavigationType navigationType) {
		// Both conditions are needed: an activity implementing IMasterDetailActivity may still
		// report no pane, for example in a narrow layout. In the fallback branch navigationType is
		// ignored.
		if (activity instanceof IMasterDetailActivity
				&& ((IMasterDetailActivity) activity).isDetailPaneAvailable()) {
			IMasterDetailActivity master = (IMasterDetailActivity) activity;
			// Each call creates a new fragment instance. The same arguments Bundle is attached to
			// every instance made from this request.
			master.showFragmentInDetailPane(request.createFragment(),
					navigationType);
		} else {
			final Intent intent = request.createIntent(activity);
			activity.startActivity(intent);
		}
	}

	/**
	 * If a fragment with the given id exists within the given FragmentManager, adds a remove operation to the
	 * given FragmentTransaction.
	 */
	public static void removeFragmentById(FragmentManager fragmentManager, FragmentTransaction transaction,
			int fragmentId) {
		// Only queues the removal; the caller must still commit the transaction. If no fragment
		// has that id, the transaction is left unchanged.
		Fragment oldFrag = fragmentManager.findFragmentById(fragmentId);
		if (oldFrag != null) {
			transaction.remove(oldFrag);
		}
	}
}
