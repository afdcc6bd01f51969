/*
 * Robolectric tests for PaymentActivity and the screens it starts: adding a card, a gateway web
 * page, and the wallet history, under gateway types 10, 11 and 12. Each test sets the server's
 * gateway type, saves cards through the server's addcard route with OkHttp, and opens the screen.
 * Child screens are built from the recorded for-result intents, and their results are fed back
 * with `returnResult`. The static `paidForTests` flags on `StripeStandIn` and `PaymentRoutes`
 * decide whether a payment completes. `tearDown` clears both flags and resets the gateway to 10.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.RequiredParamDialog;
import com.jigo.driver.R;
import com.stripe.android.StripeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppConfig;
import app.util.AppPreferences;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.PaymentRoutes;
import server.StandInServer;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentActivityTest {

    private StandInServer server;
    private Context context;
    private JsonObject provider;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        // Every test starts on gateway 10 and switches later with `gateway`.
        gateway(10);
        provider = StandIn.signIn();
        // The admin email set here is the address the pending-payment mail must go to.
        AppPreferences.getInstance(context).setStripePublishableKey("pk_test_stand_in");
        AppPreferences.getInstance(context).setAdminEmail("admin@example.com");
    }

    @After
    public void tearDown() {
        gateway(10);
        StripeStandIn.paidForTests = false;
        PaymentRoutes.paidForTests = false;
    }

    @Test
    public void cardsGatewayAndWalletLoadWithTheDefaultSelectedAndGateway12HidesAddingCards() throws Exception {
        // The first saved card is the default. Under gateway 10 the spinner shows "Stripe" and
        // adding cards is allowed.
        savedCard("4242");
        savedCard("1881");
        PaymentActivity payment = open();
        assertEquals(List.of("****4242 default", "****1881"), rows(payment));
        assertEquals("0.00 USD", text(payment, R.id.tvWalletAmount));
        assertEquals("Stripe", ((Spinner) payment.findViewById(R.id.spinnerPaymentGateWay)).getSelectedItem());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnAddCard).getVisibility());

        // Gateway 12 hides the add button and the card label, and shows the empty message even
        // though cards were saved under type 10.
        gateway(12);
        payment = open();
        assertEquals(View.GONE, payment.findViewById(R.id.btnAddCard).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.tvCreditCard).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvNoItem).getVisibility());
    }

    @Test
    public void topUpOnEachGatewayEndsUnpaid() throws Exception {
        savedCard("4242");
        PaymentActivity payment = open();
        // An empty amount stops at validation with a toast, and no screen is started.
        topUp(payment, "");
        assertEquals(context.getString(R.string.msg_plz_enter_valid), ShadowToast.getTextOfLatestToast());

        // With `paidForTests` false, the confirmation screen's result ends in the payment-auth
        // error toast.
        topUp(payment, "25");
        returnResult(payment, startedForResult(payment));
        Wait.until(() -> !Views.progressShowing());
        assertEquals(context.getString(R.string.error_payment_auth), ShadowToast.getTextOfLatestToast());

        // Gateway 11 asks for two inputs in turn, "1234" and then "123456", before reporting that
        // nothing was charged.
        gateway(11);
        savedCard("4081");
        payment = open();
        topUp(payment, "25");
        answerRequiredParam("1234");
        answerRequiredParam("123456");
        assertEquals("The card was not charged: the payment was not completed.", ShadowToast.getTextOfLatestToast());

        // The gateway 12 form ends in a cancel. A freshly opened screen shows the wallet still at
        // 0.00.
        gateway(12);
        payment = open();
        topUp(payment, "25");
        payForm(payment);
        assertEquals(context.getString(R.string.error_payment_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00 USD", text(open(), R.id.tvWalletAmount));
    }

    @Test
    public void paidTopUpsGrowTheWalletAndItsHistory() throws Exception {
        // Both flags are set, so payments on every gateway complete.
        StripeStandIn.paidForTests = true;
        PaymentRoutes.paidForTests = true;
        savedCard("4242");
        PaymentActivity payment = open();
        topUp(payment, "25");
        returnResult(payment, startedForResult(payment));
        Wait.until(() -> "25.00 USD".equals(text(payment, R.id.tvWalletAmount)));

        // 25.00 from the first top-up plus 10 through gateway 12 gives 35.00. That success shows
        // the `message_code_91` toast.
        gateway(12);
        PaymentActivity payU = open();
        topUp(payU, "10");
        payForm(payU);
        Wait.until(() -> "35.00 USD".equals(text(payU, R.id.tvWalletAmount)));
        assertEquals(context.getString(R.string.message_code_91), ShadowToast.getTextOfLatestToast());

        // Older starts are cleared, so the next started activity is the history screen.
        shadowOf(payU).clearNextStartedActivities();
        payU.findViewById(R.id.btnWalletHistory).performClick();
        Intent next = shadowOf(payU).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(WalletHistoryActivity.class, next).setup().get();
        Wait.until(() -> !Views.progressShowing());
        RecyclerView list = history.findViewById(R.id.rcvWalletHistory);
        // The two entries come in top-up order: row 0 is the +25.00 top-up, and row 1 carries the
        // 35.00 balance and the gateway 12 description.
        assertEquals(2, list.getChildCount());
        assertEquals("+25.00 USD", text(list.getChildAt(0), R.id.tvWalletAmount));
        assertEquals("Balance: 35.00 USD", text(list.getChildAt(1), R.id.tvWalletTotal));
        assertEquals("Wallet top-up (PayU)", text(list.getChildAt(1), R.id.tvWalletDescription));
    }

    @Test
    public void cardsAddedThroughStripeAndPaystackShowOnReturn() throws Exception {
        PaymentActivity payment = open();
        // A 10-digit number is declined when the confirmation result returns. The full 16-digit
        // number succeeds and the screen finishes. Its result, passed back, makes 4242 the default
        // row.
        payment.findViewById(R.id.btnAddCard).performClick();
        AddCardActivity addCard = (AddCardActivity) startedForResult(payment);
        type(addCard, R.id.etCardNumber, "4242424242");
        type(addCard, R.id.etExpiryMonth, "12");
        type(addCard, R.id.etExpiryYear, "39");
        type(addCard, R.id.etCvc, "123");
        addCard.findViewById(R.id.btnSaveCard).performClick();
        returnResult(addCard, startedForResult(addCard));
        Wait.until(() -> !Views.progressShowing());
        assertEquals(context.getString(R.string.msg_card_declined), ShadowToast.getTextOfLatestToast());
        type(addCard, R.id.etCardNumber, "4242424242424242");
        addCard.findViewById(R.id.btnSaveCard).performClick();
        returnResult(addCard, startedForResult(addCard));
        Wait.until(addCard::isFinishing);
        returnResult(payment, addCard);
        Wait.until(() -> rows(payment).equals(List.of("****4242 default")));

        // Under gateway 11 the add flow opens a page at `authorization_url`. The test fetches that
        // form, submits the card fields, and reports the final address to the page before
        // returning its result.
        gateway(11);
        PaymentActivity paystack = open();
        paystack.findViewById(R.id.btnAddCard).performClick();
        Activity page = startedForResult(paystack);
        String form = get(page.getIntent().getStringExtra("authorization_url")).body().string();
        pageStarted(page, submit(form, "number=4084084084084081&expiry_month=12&expiry_year=2039&cvc=408"));
        returnResult(paystack, page);
        Wait.until(() -> rows(paystack).equals(List.of("****4081 default")));
    }

    @Test
    public void gatewayPageEndsOnTheServersCompletionAddresses() {
        // The same intent is reused with a dummy form. The page reacts only to addresses under
        // `AppConfig.baseUrl`: "payu_pay" keeps it open, "payment_success" gives OK, and
        // "payment_failed" or back gives CANCELED.
        Intent intent = new Intent(context, PaystackPaymentActivity.class).putExtra("payu_html", "<form/>");
        Activity page = Robolectric.buildActivity(PaystackPaymentActivity.class, intent).setup().get();
        pageStarted(page, AppConfig.baseUrl + "payu_pay?reference=1");
        assertFalse(page.isFinishing());
        pageStarted(page, AppConfig.baseUrl + "payment_success");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        page = Robolectric.buildActivity(PaystackPaymentActivity.class, intent).setup().get();
        pageStarted(page, AppConfig.baseUrl + "payment_failed");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        page = Robolectric.buildActivity(PaystackPaymentActivity.class, intent).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void anotherCardBecomesTheDefaultAndDeletingTheDefaultPassesItOn() throws Exception {
        savedCard("4242");
        savedCard("1881");
        PaymentActivity payment = open();
        // Tapping the second row's card area moves the default mark from 4242 to 1881.
        row(payment, 1).findViewById(R.id.llCreditCard).performClick();
        Wait.until(() -> rows(payment).equals(List.of("****4242", "****1881 default")));

        // Deleting the default hands the mark to the remaining 4242. A fresh open shows the server
        // agrees.
        row(payment, 1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Wait.until(() -> rows(payment).equals(List.of("****4242 default")));
        assertEquals(List.of("****4242 default"), rows(open()));

        // Once the last card is deleted, a top-up asks for a card to be added first.
        row(payment, 0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Wait.until(() -> payment.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
        topUp(payment, "25");
        assertEquals(context.getString(R.string.msg_plz_add_credit_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDefaultCardOnPaystackLeavesStripeItsOwnDefault() throws Exception {
        // Default cards are kept per gateway type. Making 5060 the default under 11 leaves 4242
        // the default under 10.
        savedCard("4242");
        gateway(11);
        savedCard("4081");
        savedCard("5060");
        PaymentActivity paystack = open();
        row(paystack, 1).findViewById(R.id.llCreditCard).performClick();
        Wait.until(() -> rows(paystack).equals(List.of("****4081", "****5060 default")));
        gateway(10);
        assertEquals(List.of("****4242 default"), rows(open()));
    }

    @Test
    public void deletingACardWithAPendingPaymentOffersMailToTheAdmin() throws Exception {
        // A component with a `mailto` view filter is registered so the mail intent resolves to an
        // activity.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.Compose");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(gmail, mailto);
        gateway(11);
        savedCard("4081");
        PaymentActivity payment = open();
        // Dismissing the gateway 11 input dialog leaves a top-up pending on the card.
        topUp(payment, "25");
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof RequiredParamDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNegative).performClick();

        // Deleting a card with a pending payment is refused with `error_code_464`. Its positive
        // button starts a mail to the admin address, and the card stays.
        row(payment, 0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && text(ShadowDialog.getLatestDialog(),
                R.id.tvDialogMessage).equals(context.getString(R.string.error_code_464)));
        shadowOf(payment).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent mail = shadowOf(payment).getNextStartedActivity();
        assertTrue(mail.getDataString().startsWith("mailto:admin@example.com?"));
        assertEquals(List.of("****4081 default"), rows(open()));
    }

    @Test
    public void requestsWithNoAnswerLetGoOfTheProgressAndSaySo() throws Exception {
        // Only the card-side flag is set. The confirmation screen is built while online, but its
        // result is delivered offline, so the wallet update fails and the balance stays 0.00.
        StripeStandIn.paidForTests = true;
        savedCard("4242");
        savedCard("1881");
        PaymentActivity payment = open();
        topUp(payment, "25");
        Activity confirmed = startedForResult(payment);
        StandIn.goOffline();
        returnResult(payment, confirmed);
        Wait.until(() -> !Views.progressShowing());
        assertEquals(context.getString(R.string.msg_wallet_not_updated), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertEquals("0.00 USD", text(payment, R.id.tvWalletAmount));

        // Changing the default and deleting a card both fail without a network, and the rows stay
        // as they were.
        row(payment, 1).findViewById(R.id.llCreditCard).performClick();
        Views.toldTheRequestFailed();
        row(payment, 1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Views.toldTheRequestFailed();
        assertEquals(List.of("****4242 default", "****1881"), rows(payment));
        // A fresh open while offline also reports the failed request.
        open();
        Views.toldTheRequestFailed();
    }

    private void gateway(int type) {
        // Writes into the "payments" object of the server data, which every later request reads.
        server.data.getAsJsonObject("payments").addProperty("payment_gateway_type", type);
    }

    /** A card the driver saved earlier with the current gateway (the first is the default). */
    private void savedCard(String lastFour) throws Exception {
        // Posts straight to the addcard route, bypassing the UI. `payment_method` becomes, for
        // example, "pm_4242". The call runs synchronously, and the response is closed to free the
        // connection.
        JsonObject card = new JsonObject();
        card.addProperty("user_id", provider.get("provider_id").getAsString());
        card.addProperty("token", provider.get("token").getAsString());
        card.addProperty("payment_method", "pm_" + lastFour);
        card.addProperty("last_four", lastFour);
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "addcard")
                .post(RequestBody.create(MediaType.parse("application/json"), card.toString())).build())
                .execute().close();
    }

    private PaymentActivity open() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(context, PaymentActivity.class)).setup().get();
        // The screen loads cards and wallet in the background, so callers get it only after the
        // progress indicator is gone.
        Wait.until(() -> !Views.progressShowing());
        return payment;
    }

    private static String text(Object parent, int id) {
        // Finds a view inside an `Activity`, a `Dialog` or a `View`. Anything else fails on the
        // cast to `View`.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(PaymentActivity payment, int index) {
        // Runs 500 ms of looper time so pending list updates settle before a child row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((RecyclerView) payment.findViewById(R.id.card_recycler_view)).getChildAt(index);
    }

    /** The card rows as shown, a default card marked. */
    private static List<String> rows(PaymentActivity payment) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = payment.findViewById(R.id.card_recycler_view);
        List<String> rows = new ArrayList<>();
        // The visibility test is part of the loop condition, so a hidden list yields an empty
        // result. A visible default row reads, for example, "****4242 default".
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.tvCardNo) + (list.getChildAt(i).findViewById(R.id.ivSelected)
                    .getVisibility() == View.VISIBLE ? " default" : ""));
        }
        return rows;
    }

    /** The wallet's Add, the amount, then Submit. */
    private static void topUp(PaymentActivity payment, String amount) {
        // The Submit view also opens the amount field. On a fresh screen it is clicked once to
        // reveal the field and again to submit. Later calls on the same screen only submit.
        if (payment.findViewById(R.id.llSubmitWalletAmount).getVisibility() != View.VISIBLE) {
            payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
        }
        type(payment, R.id.etWalletAmount, amount);
        payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
    }

    private static void answerRequiredParam(String value) {
        // Waits until the input dialog is both the latest and showing, because the gateway may
        // raise it only after a server reply.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof RequiredParamDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(value);
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        Wait.until(() -> !Views.progressShowing());
    }

    /** The activity the screen started for a result, created as the system would. */
    private static Activity startedForResult(Activity from) throws Exception {
        // The new activity is built from the recorded intent itself, so its extras, such as
        // `authorization_url` or `payu_html`, reach it unchanged.
        Wait.until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
    }

    private static void returnResult(Activity to, Activity finished) {
        // Passing the original request intent lets Robolectric match the request code the screen
        // used. The finished activity's result code and data are then delivered to
        // `onActivityResult`.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** PayU's form, as the page in the WebView submits it, then back to the payments screen. */
    private static void payForm(PaymentActivity payment) throws Exception {
        Activity page = startedForResult(payment);
        pageStarted(page, submit(page.getIntent().getStringExtra("payu_html"), ""));
        returnResult(payment, page);
        Wait.until(() -> !Views.progressShowing());
    }

    /** Submits a gateway page's form (the WebView's part) and gives the address it ends on. */
    private static String submit(String page, String fields) throws Exception {
        // The form must carry both an action and a reference, or the assertion fails. With empty
        // fields the query becomes "?reference=<value>&".
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher reference = Pattern.compile("name=\"reference\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find() && reference.find());
        try (Response response = get(AppConfig.baseUrl + action.group(1) + "?reference=" + reference.group(1) + "&" + fields)) {
            // OkHttp follows redirects, so the request of the response is the last one made, and
            // that address is where the page ends.
            return response.request().url().toString();
        }
    }

    private static Response get(String url) throws Exception {
        // The caller owns the response and must close it.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    /** The WebView reports an address it starts to load to the page's client. */
    private static void pageStarted(Activity page, String url) {
        WebView webView = page.findViewById(R.id.webViewPayment);
        // The page's client is called directly with the address, standing in for the `WebView`
        // starting to load it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }
}
