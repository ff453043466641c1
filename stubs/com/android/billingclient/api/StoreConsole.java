// Stand-in for the store console (stubs/): what the developer and Google's payment service would
// do. addProduct puts a product in the catalogue; allowPayment, which tests alone call, lets the
// next billing flows for that product be paid. Without it every flow stays unpaid.
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

public final class StoreConsole {
    private StoreConsole() {
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("play_billing_stand_in", Context.MODE_PRIVATE);
    }

    public static void addProduct(Context context, String productId, String title, String description, String price) {
        store(context).edit().putString("title:" + productId, title)
                .putString("description:" + productId, description)
                .putString("price:" + productId, price).apply();
    }

    public static void allowPayment(Context context, String productId) {
        store(context).edit().putBoolean("payable:" + productId, true).apply();
    }
}
