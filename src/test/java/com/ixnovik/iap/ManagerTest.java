/*
 * Robolectric tests for Manager, the in-app purchase wrapper, against a StoreConsole catalogue of
 * gems and coins. Product details load, and a purchase fails until payment is allowed. A purchase
 * token can be consumed only once, and ownership is reported per product. Callbacks arrive through
 * the main looper, so each step is followed by settle.
 */
package com.ixnovik.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.StoreConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private Activity game;
    /**
     * Every callback appends "name result error" here; settle drains the list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        StoreConsole.addProduct(game, "gems", "Gems", "A bag of gems", "0.99 EUR");
        StoreConsole.addProduct(game, "coins", "Coins", "A pile of coins", "1.99 EUR");
    }

    private Listener record(String name) {
        return (result, error) -> heard.add(name + " " + result + " " + error);
    }

    /**
     * Runs the main looper's pending work so queued callbacks fire, then returns what was heard
     * and clears it.
     */
    private String settle() {
        shadowOf(Looper.getMainLooper()).idle();
        String settled = heard.toString();
        heard.clear();
        return settled;
    }

    @Test
    public void givesTheDetailsOfTheCatalogueProducts() {
        Manager manager = new Manager(game);
        manager.prepareSkuDetails(new String[] {"gems", "coins"}, record("details"));
        assertEquals("[details true null]", settle());
        Manager.Details gems = manager.getSkuDetails("gems");
        assertEquals("Gems", gems.getTitle());
        assertEquals("0.99 EUR", gems.getPrice());
        assertEquals("A bag of gems", gems.getDescription());
        assertEquals("Coins", manager.getSkuDetails("coins").getTitle());

        manager.prepareSkuDetails(new String[] {"gems", "unknown"}, record("details"));
        // A list that holds an id outside the catalogue makes the whole request answer false.
        assertEquals("[details false null]", settle());
    }

    @Test
    public void aPurchaseStaysUnpaidUntilPaymentIsAllowedThenIsConsumed() {
        Manager manager = new Manager(game);
        manager.doInappPurchase("gems", record("buy"));
        // Without allowPayment the purchase answers false with error code 2.
        assertEquals("[buy false 2]", settle());

        StoreConsole.allowPayment(game, "gems");
        manager.doInappPurchase("gems", record("buy"));
        assertEquals("[buy true 0]", settle());
        String token = manager.getPurchaseToken("gems");
        assertNotNull(token);
        manager.consumePurchase(token, record("consume"));
        assertEquals("[consume true null]", settle());
        // Consuming the same token a second time answers false.
        manager.consumePurchase(token, record("consume"));
        assertEquals("[consume false null]", settle());
    }

    @Test
    public void checksWhichProductsAreOwned() {
        StoreConsole.allowPayment(game, "gems");
        new Manager(game).doInappPurchase("gems", record("buy"));
        assertEquals("[buy true 0]", settle());

        // A fresh Manager sees the purchase made through an earlier one, so ownership is kept by
        // the store, not by the instance. Each product gets its own callback: the owned one with
        // 0, the other with 2.
        new Manager(game).checkInappPurchases(new String[] {"gems", "coins"}, record("owned"));
        assertEquals("[owned true 0, owned false 2]", settle());
    }
}
