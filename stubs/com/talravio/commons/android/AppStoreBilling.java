// Local stand-in for the app store's billing: a purchase screen that takes no payment, so every purchase stays unpaid.
package com.talravio.commons.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppStoreBilling extends Activity {
    /** Takes the payment for one product; true when it was paid. */
    public interface Payment {
        boolean pay(String sku);
    }

    /** Asked by every purchase. No means of payment exists here, so none is ever paid; only test code puts in another. */
    public static Payment payment = new Payment() {
        @Override
        public boolean pay(String sku) {
            return false;
        }
    };

    private static final String EXTRA_SKU = "sku";
    private static final String EXTRA_PURCHASED_SKU = "purchased_sku";

    /** Opens the purchase of the product; the result reaches the activity's onActivityResult. */
    public static void purchase(Activity activity, int requestCode, String sku) {
        activity.startActivityForResult(new Intent(activity, AppStoreBilling.class).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /** The product that a purchase result was paid for, or null when nothing was paid. */
    public static String getPurchasedSku(int resultCode, Intent data) {
        return resultCode == RESULT_OK && data != null ? data.getStringExtra(EXTRA_PURCHASED_SKU) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(EXTRA_SKU);
        if (payment.pay(sku)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PURCHASED_SKU, sku));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
