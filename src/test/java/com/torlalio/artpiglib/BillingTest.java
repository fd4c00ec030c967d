/*
 * Checks the billing path from the engine's calls to the engine's replies: per-product price
 * requests queued and then committed, purchases of unpaid, paid consumable and already owned
 * items, and the purchase error dialog. Each test restarts the player with Host.startPlayer and
 * clears ArtPigCocosActivity.mHelper, so no billing helper carries over from an earlier test.
 * IabHelper.listProduct and markPaid set what the billing side reports. Replies are read back from
 * Host.engine() as text such as "notifyMessage bought", and awaitEngine runs the looper until the
 * expected one appears.
 */
package com.torlalio.artpiglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.torlalio.trivialdrivesample.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Prices and purchases through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void setUp() throws Exception {
        Host.startPlayer();
        ArtPigCocosActivity.mHelper = null;
    }

    /**
     * Counts exact matches only, so a reply sent twice is seen as 2.
     */
    static long count(String call) {
        return Host.engine().stream().filter(call::equals).count();
    }

    static void awaitEngine(String call) {
        Host.idleUntil(() -> Host.engine().contains(call));
    }

    @Test
    public void pricesOfListedProductsReachTheEngine() throws InterruptedException {
        IabHelper.listProduct("coin100", "$0.99");
        JniCommunicator.addPriceRequestQueue("coin100", "priceCoin");
        JniCommunicator.addPriceRequestQueue("gem5", "priceGem");
        JniCommunicator.commitPriceRequestQueue();
        awaitEngine("AddPrice $0.99 priceCoin");
        // The sleep and the extra looper run give any later answer, such as one for the unlisted
        // gem5, time to arrive before the AddPrice calls are counted.
        Thread.sleep(400);
        Host.idleUntil(() -> true);
        assertEquals(1, Host.engine().stream().filter(c -> c.startsWith("AddPrice")).count());

        // APSUtil takes the same path; the queue was emptied by the first answer.
        APSUtil.AddPriceRequestQueue("coin100", "priceAgain");
        APSUtil.CommitPriceRequestQueue();
        awaitEngine("AddPrice $0.99 priceAgain");
        // The earlier variable still has exactly one answer, so committing again did not replay
        // the old request.
        assertEquals(1, count("AddPrice $0.99 priceCoin"));
    }

    @Test
    public void unpaidPurchaseFails() {
        JniCommunicator.paymentRequest("potion", "bought", "notBought", false);
        awaitEngine("notifyMessage notBought");
        assertEquals(0, count("notifyMessage bought"));
    }

    @Test
    public void paidConsumableIsConsumedAndCanBeBoughtAgain() {
        IabHelper.markPaid("elixir");
        APSUtil.PaymentRequest("elixir", "bought", "notBought", true);
        awaitEngine("notifyMessage bought");
        // Were it still owned, the second purchase would fail to consume and notify failure.
        APSUtil.PaymentRequest("elixir", "boughtAgain", "notBoughtAgain", true);
        awaitEngine("notifyMessage boughtAgain");
        assertEquals(0, count("notifyMessage notBought") + count("notifyMessage notBoughtAgain"));
    }

    @Test
    public void alreadyOwnedItemCountsAsBought() {
        IabHelper.markPaid("house");
        // markPaid makes the item count as owned, and a non-consumable request for it is expected
        // to report success both times.
        JniCommunicator.paymentRequest("house", "bought", "notBought", false);
        awaitEngine("notifyMessage bought");
        JniCommunicator.paymentRequest("house", "owned", "notOwned", false);
        awaitEngine("notifyMessage owned");
        assertEquals(0, count("notifyMessage notOwned"));
    }

    @Test
    public void purchaseErrorDialogShowsUntilOk() {
        JniCommunicator.openPurchaseErrDialog();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is a custom view, so it is read through the shadow rather than from the
        // dialog.
        assertEquals("Purchase", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A second open while the first dialog is showing must not create a new dialog.
        JniCommunicator.openPurchaseErrDialog();
        Host.idleUntil(() -> true);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
        assertFalse(dialog.isShowing());
        JniCommunicator.openPurchaseErrDialog();
        // After OK, a new open creates a fresh dialog instead of showing the dismissed one again.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
