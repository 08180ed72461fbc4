/*
 * Tests buying translation credits and a cloud subscription through AppStoreBilling, whose static
 * payment hook decides whether a purchase is paid. setUp resets the model, saves that hook and
 * builds the main screen; tearDown puts the hook back, so replacing it in one test has no effect
 * on later tests. Every purchase goes through completePurchase(), which takes the for-result
 * intent the buyer started, runs the store activity on it and feeds its result back into the
 * buyer. subscribe() reaches the subscription screen from the main menu and buys there the same
 * way.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.commons.android.AppStoreBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying translation credits from the Translate page and a subscription from the subscription
 * screen, through the billing stand-in: unpaid as it answers, and paid as only a test can set it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private DictionaryModel model;
    private AppStoreBilling.Payment storePayment;
    private MainActivity main;

    @Before
    public void setUp() {
        model = TestModel.fresh();
        // payment is static and outlives a test, so it is kept here and restored in tearDown.
        storePayment = AppStoreBilling.payment;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        AppStoreBilling.payment = storePayment;
    }

    @Test
    public void purchasesAnsweredUnpaidGrantNothing() {
        // Compared as a whole string before and after, so an unpaid purchase must change nothing
        // in the description.
        String credits = model.getTranslationCoordinator().getTranslationCreditStatusDescription();
        shadowOf(main).clickMenuItem(R.id.action_buy_credits);
        completePurchase(main);
        assertEquals(credits, model.getTranslationCoordinator().getTranslationCreditStatusDescription());
        assertEquals(main.getString(R.string.billing_not_supported_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        CloudSubscriptionScreen screen = subscribe();
        assertFalse(model.getCloud().isSubscriptionActive());
        assertTrue(model.getDatabase().isFree());
        assertTrue(model.isShowingAds());
        assertEquals(screen.getString(R.string.subscription_status_none),
                ((TextView) screen.findViewById(R.id.subscription_summary)).getText().toString());
    }

    @Test
    public void purchasesSetToPaidByTestGrantCreditsAndSubscription() {
        // Every sku is now reported as paid.
        AppStoreBilling.payment = new AppStoreBilling.Payment() {
            @Override
            public boolean pay(String sku) {
                return true;
            }
        };
        String before = model.getTranslationCoordinator().getTranslationCreditStatusDescription();
        shadowOf(main).clickMenuItem(R.id.action_buy_credits);
        completePurchase(main);
        // The description starts with the credit count before the first '+', so only that part is
        // compared; for example, a description starting 50+ must start 10050+ after the purchase.
        String[] credits = model.getTranslationCoordinator().getTranslationCreditStatusDescription().split("\\+");
        assertEquals(Integer.parseInt(before.split("\\+")[0]) + 10000, Integer.parseInt(credits[0]));
        assertEquals(main.getString(R.string.translation_purchase_succeeded), ShadowToast.getTextOfLatestToast());

        CloudSubscriptionScreen screen = subscribe();
        assertTrue(model.getCloud().isSubscriptionActive());
        // The subscription is active only locally, with no account logged in, as the summary text
        // below also shows.
        assertTrue(model.getCloud().isLocalOnlySubscriptionActive());
        assertFalse(model.getDatabase().isFree());
        assertFalse(model.isShowingAds());
        assertEquals(screen.getString(R.string.subscription_status_no_account),
                ((TextView) screen.findViewById(R.id.subscription_summary)).getText().toString());
        // Logging in then offers to link the bought subscription to the account.
        screen.findViewById(R.id.subscription_login).performClick();
        // The login click only records an intent; building the connect screen from it checks that
        // the screen is told a subscription was bought.
        Activity connect = Robolectric.buildActivity(CloudConnectDeviceScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(connect.getString(R.string.cloud_connect_screen_intro_message_if_purchased),
                ((TextView) connect.findViewById(R.id.intro_message)).getText().toString());
    }

    /** Opens the subscription screen from the main menu and presses subscribe. */
    private CloudSubscriptionScreen subscribe() {
        // The menu click records the started intent; the screen is built from it rather than
        // launched.
        shadowOf(main).clickMenuItem(R.id.menu_subscription);
        CloudSubscriptionScreen screen = Robolectric.buildActivity(CloudSubscriptionScreen.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Subscribing starts the store for a result, which completePurchase picks up from this
        // screen.
        screen.findViewById(R.id.subscription_subscribe).performClick();
        completePurchase(screen);
        return screen;
    }

    /** Runs the store screen that the buyer started and hands its answer back to the buyer. */
    private static void completePurchase(Activity buyer) {
        // Takes the buyer's next for-result start; if none was made, request is null and the next
        // line throws.
        ShadowActivity.IntentForResult request = shadowOf(buyer).getNextStartedActivityForResult();
        // Only create() is run: the store must decide and finish within creation, which the next
        // line checks.
        Activity store = Robolectric.buildActivity(AppStoreBilling.class, request.intent).create().get();
        assertTrue(store.isFinishing());
        // Passing the request's own intent lets the buyer match the result to its request code;
        // idling then runs what the buyer posts in reply, such as the toast or dialog the tests
        // read.
        shadowOf(buyer).receiveResult(request.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
