/*
 * Robolectric tests for OddmarPurchaseHandler, whose calls answer through a Boolean callback. The
 * handler starts connecting when constructed, so the tests settle the main looper before calling
 * it; until then every call answers false at once. A purchase succeeds only when StoreConsole
 * allows payment, and it ends up acknowledged. On connection, every purchase already owned is
 * acknowledged and reported to no callback.
 */
package com.ixnovik.oddmarbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreConsole;
import com.ixnovik.iap.Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OddmarPurchaseHandlerTest {
    private Activity game;
    /**
     * Boolean answers in the order they arrived; settle drains them.
     */
    private final List<Boolean> heard = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        StoreConsole.addProduct(game, "gems", "Gems", "A bag of gems", "0.99 EUR");
        StoreConsole.addProduct(game, "coins", "Coins", "A pile of coins", "1.99 EUR");
    }

    private String settle() {
        shadowOf(Looper.getMainLooper()).idle();
        String settled = heard.toString();
        heard.clear();
        return settled;
    }

    /** What the store holds: the owned purchases, each with whether it was acknowledged. */
    private List<String> owned() {
        List<String> owned = new ArrayList<>();
        // A separate BillingClient reads the store's owned in-app purchases, so this check does
        // not rest on the handler's own state.
        for (Purchase purchase : BillingClient.newBuilder(game).build().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList()) {
            owned.add(purchase.getSku() + (purchase.isAcknowledged() ? " acknowledged" : ""));
        }
        // Sorted so the comparison does not depend on the order the store returns.
        java.util.Collections.sort(owned);
        return owned;
    }

    @Test
    public void aPurchaseStaysUnpaidUntilPaymentIsAllowedThenIsAcknowledged() {
        OddmarPurchaseHandler handler = new OddmarPurchaseHandler(game, game);
        // Lets the connection started by the constructor finish before the first purchase.
        settle();
        handler.PurchaseProduct("gems", heard::add);
        assertEquals("[false]", settle());

        StoreConsole.allowPayment(game, "gems");
        handler.PurchaseProduct("gems", heard::add);
        // coins never had payment allowed. The two answers come as false then true, and only gems
        // ends up owned and acknowledged.
        handler.PurchaseProduct("coins", heard::add);
        assertEquals("[false, true]", settle());
        assertEquals("[gems acknowledged]", owned().toString());
    }

    @Test
    public void beforeTheConnectionIsReadyEveryCallAnswersFalse() {
        OddmarPurchaseHandler handler = new OddmarPurchaseHandler(game, game);
        handler.PurchaseProduct("gems", heard::add);
        handler.HasProductBeenPurchased("gems", heard::add);
        // There is no settle here: before the connection is ready, the answers are given
        // synchronously.
        assertEquals("[false, false]", heard.toString());
    }

    @Test
    public void tellsWhetherAProductHasBeenPurchased() {
        StoreConsole.allowPayment(game, "gems");
        OddmarPurchaseHandler handler = new OddmarPurchaseHandler(game, game);
        settle();
        handler.PurchaseProduct("gems", heard::add);
        assertEquals("[true]", settle());
        handler.HasProductBeenPurchased("gems", heard::add);
        // coins was never bought, so it answers false.
        handler.HasProductBeenPurchased("coins", heard::add);
        assertEquals("[true, false]", settle());
    }

    @Test
    public void onConnectionEveryOwnedPurchaseIsAcknowledged() {
        StoreConsole.allowPayment(game, "gems");
        StoreConsole.allowPayment(game, "coins");
        // Manager buys without acknowledging, which leaves two unacknowledged purchases for the
        // new handler's connection to find.
        Manager olderHandler = new Manager(game);
        olderHandler.doInappPurchase("gems", (result, error) -> { });
        olderHandler.doInappPurchase("coins", (result, error) -> { });
        settle();
        assertEquals("[coins, gems]", owned().toString());

        new OddmarPurchaseHandler(game, game);
        settle();
        assertEquals("[coins acknowledged, gems acknowledged]", owned().toString());
        // The acknowledgements made on connection add nothing to the callback list.
        assertTrue(heard.isEmpty());
    }
}
