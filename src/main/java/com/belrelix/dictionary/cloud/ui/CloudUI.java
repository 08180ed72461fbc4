/*
 * Reports cloud sync progress to the user as toast messages, implementing the host callbacks for
 * the start and end of a sync. syncStarted records an analytics event for any trigger other than
 * an automatic one, and syncFinished picks one message for each known result.
 */
package com.belrelix.dictionary.cloud.ui;

import android.content.Context;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.belrelix.dictionary.cloud.ICloudHost;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;

public class CloudUI implements ICloudHost {
    private final Context context;

    public CloudUI(Context context) {
        this.context = context;
    }

    @Override
    public void syncStarted(String whereFrom) {
        // The trigger string is compared exactly, so a null whereFrom throws here; only triggers
        // other than "Automatic" are counted as manual syncs.
        if (!whereFrom.equals("Automatic")) {
            AnalyticUtils.event(context, "Cloud_ManualSync", "From", whereFrom);
        }
        // Only the menu trigger gets a visible toast at start; other manual triggers are tracked
        // but show nothing.
        if (whereFrom.equals("Menu")) {
            Toast.makeText(context, R.string.cloud_notification_sync_started, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void syncFinished(CloudSyncResult result) {
        if (result == CloudSyncResult.SUCCEEDED_UPDATED) {
            Toast.makeText(context, R.string.cloud_notification_sync_succeeded, Toast.LENGTH_SHORT).show();
        } else if (result == CloudSyncResult.SUCCEEDED_NO_UPDATES) {
            Toast.makeText(context, R.string.cloud_notification_sync_no_changes, Toast.LENGTH_SHORT).show();
        } else if (result == CloudSyncResult.NOT_RESPONDING) {
            Toast.makeText(context, R.string.cloud_notification_err_network, Toast.LENGTH_LONG).show();
        } else if (result == CloudSyncResult.AUTH_REQUIRED) {
            Toast.makeText(context, R.string.cloud_notification_login_required, Toast.LENGTH_SHORT).show();
        } else {
            // Any other result, including null, shows the general error text with its {CODE}
            // placeholder replaced by the result's string form.
            Toast.makeText(context, context.getString(R.string.cloud_notification_err_general).replace("{CODE}", "" + result), Toast.LENGTH_LONG).show();
        }
    }
}
