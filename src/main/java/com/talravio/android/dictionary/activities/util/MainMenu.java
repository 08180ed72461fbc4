package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.FavoritesScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.OtherAppsActivity;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.database.HistoryType;

/**
 * Runs the items of the main menu (R.menu.main_menu) and the hidden commands typed into search
 * boxes.
 */
public class MainMenu {

    /** Typed into a search box, opens the settings with the debug preferences. */
    public static final String DEBUG_SETTINGS_SEQUENCE = "##debug##";

    /**
     * @return true when the item is one of the main menu's and has been run; false for any other
     *         id, which is then left to the other handlers.
     */
    public static boolean handle(Activity activity, int itemId) {
        switch (itemId) {
            case R.id.menu_favorites:
                activity.startActivity(FavoritesScreen.intent(activity));
                return true;
            case R.id.menu_history:
                activity.startActivity(HistoryScreen.intent(activity, HistoryType.TRANSLATION));
                return true;
            case R.id.menu_add_word:
                activity.startActivity(SimpleAddWordEditorScreen.intent(activity));
                return true;
            case R.id.menu_settings:
                activity.startActivity(SettingsScreen.intent(activity, false));
                return true;
            case R.id.menu_subscription:
                showSubscriptionScreen(activity, "Menu");
                return true;
            case R.id.menu_other_apps:
                activity.startActivity(new Intent(activity, OtherAppsActivity.class));
                return true;
            case R.id.menu_rate:
                new AppRater(activity).rate();
                return true;
            case R.id.menu_feedback:
                new AppRater(activity).sendEmailFeedback();
                return true;
            default:
                return false;
        }
    }

    /**
     * @return true when the query is a hidden command, which has then been run; the caller clears
     *         the search box.
     */
    public static boolean interpretSpecialSequence(Context context, String query) {
        if (context == null || !DEBUG_SETTINGS_SEQUENCE.equals(query.trim())) {
            return false;
        }
        Intent intent = SettingsScreen.intent(context, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * @param from where the user came from, for analytics.
     */
    public static void showSubscriptionScreen(Activity activity, String from) {
        AnalyticUtils.event(activity, "Subscription_Screen", "From", from);
        activity.startActivity(new Intent(activity, CloudSubscriptionScreen.class));
    }
}
