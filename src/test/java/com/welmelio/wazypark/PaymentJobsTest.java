/*
 * Robolectric tests that drive the payments screens opened from the drawer's pay entry: the card
 * list, the movements list, the billing-data form and a checkout screen. Each test signs in with
 * its own alias, seeds or reads server data through AppRun, clicks views as a user would, and
 * calls AppRun.run after each action before asserting. openPayments is the shared way into the
 * first three screens. assertUnpaidPage is the shared ending for the three paths that add a card
 * or pay, and it checks both the Intent extras and the WebView they load. Dialog helpers and the
 * drawer opener come from GloveBoxJobsTest.
 */
package com.welmelio.wazypark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmelio.wazypark.activity.CreditCardsActivity;
import com.welmelio.wazypark.activity.FiscalDataActivity;
import com.welmelio.wazypark.activity.MovementsActivity;
import com.welmelio.wazypark.activity.WebviewActivity;
import com.welmelio.wazypark.connection.response.RespFiscalData;
import com.welmelio.wazypark.connection.response.RespGetCreditCard;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



import static com.welmelio.wazypark.AppRun.call;
import static com.welmelio.wazypark.GloveBoxJobsTest.copy;
import static com.welmelio.wazypark.GloveBoxJobsTest.dialogTexts;
import static com.welmelio.wazypark.GloveBoxJobsTest.pick;
import static com.welmelio.wazypark.GloveBoxJobsTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /** Opens the payments entry of the drawer and one of its buttons; returns the started screen. */
    private static Activity openPayments(int button) throws Exception {
        // The pay entry of the drawer opens first; the button id passed in then picks which
        // payments screen follows.
        Activity main = GloveBoxJobsTest.openFromDrawer(R.string.menu_pay);
        main.findViewById(button).performClick();
        // The Intent the main screen fires is taken and started by hand, so the returned
        // activity's views can be searched.
        Intent next = AppRun.nextStarted(main, 2000);
        return AppRun.start(next);
    }

    /** Follows the payment page the screen opens: the billing stand-in's unpaid answer in WebviewActivity. */
    private static void assertUnpaidPage(Activity from) {
        Intent web = GloveBoxJobsTest.nextScreen(from, 5000);
        // The target is compared by class name because the Intent is checked before the screen
        // exists.
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The page body travels as the html extra, so the unpaid text can be asserted before any
        // WebView loads it.
        assertTrue(web.getStringExtra("html").contains("Pago no realizado"));
        WebviewActivity page = AppRun.start(web);
        WebView view = (WebView) page.findViewById(R.id.web);
        // The page is loaded as data against the gateway's base URL rather than fetched, so the
        // shadow's last loadDataWithBaseURL call holds that URL.
        assertEquals("https://sis.redsys.es/sis/realizarPago", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    /**
     * Builds one card in the JSON shape stored under cards in the server record: myDefault 1 marks
     * the default card and 0 any other, and the expiry is fixed at 12/30.
     */
    static JsonObject heldCard(String id, String pan, int isDefault) {
        JsonObject c = new JsonObject();
        c.addProperty("idCard", id);
        c.addProperty("pan", pan);
        c.addProperty("dateExpiry", "12/30");
        c.addProperty("myDefault", isDefault);
        c.addProperty("myDefaultGS", 0);
        return c;
    }

    /**
     * Returns the CreditCard model bound at that row rather than its view, so checks do not depend
     * on row layout.
     */
    private static CreditCard card(ListView list, int pos) {
        return (CreditCard) list.getAdapter().getItem(pos);
    }

    @Test
    public void creditCardsAreListedChosenDeletedAndAdded() throws Exception {
        AppRun.signIn("j8cards");
        // cards held from an earlier session, as only a paid card registration leaves them
        JsonArray held = new JsonArray();
        held.add(heldCard("901", "**** **** **** 1111", 1));
        held.add(heldCard("902", "**** **** **** 2222", 0));
        // The two cards go straight into this user's server record before the screen opens, so the
        // list loads them when it starts.
        AppRun.serverRecord("j8cards").add("cards", held);
        Activity cards = openPayments(R.id.b_cards);
        assertEquals(CreditCardsActivity.class, cards.getClass());
        ListView list = (ListView) cards.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the record's order: card 901, ending 1111, is first and is the default.
        assertEquals(1, card(list, 0).getCreditDefault());

        // Tapping row 1 makes card 902 the default. Position and id are both 1, and no row view is
        // needed for the tap.
        list.performItemClick(null, 1, 1);
        AppRun.run(1000);
        // The list is looked up again after each action. The rows stay in the same order, and only
        // the default flag moves from row 0 to row 1.
        list = (ListView) cards.findViewById(R.id.list);
        assertEquals(0, card(list, 0).getCreditDefault());
        assertEquals(1, card(list, 1).getCreditDefault());

        // The long-press listener is called directly on row 0 because there is no row view to
        // press; confirming the dialog deletes card 901.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AppRun.run(500);
        tapDialog(R.id.possitive);
        AppRun.run(1000);
        list = (ListView) cards.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("**** **** **** 2222", card(list, 0).getNumber());
        // The server is asked as well, so the deletion is seen to have reached it and not only the
        // adapter.
        RespGetCreditCard left = (RespGetCreditCard) call("PaymentService/GetCreditCards", null, RespGetCreditCard.class);
        assertEquals(1, left.getCreditCards().size());

        cards.findViewById(R.id.b_add_card).performClick();
        assertUnpaidPage(cards);
        // The count stays at 1 after the unpaid page, so adding a card without paying stores
        // nothing.
        left = (RespGetCreditCard) call("PaymentService/GetCreditCards", null, RespGetCreditCard.class);
        assertEquals(1, left.getCreditCards().size());
    }

    @Test
    public void movementsListIsEmptyAndAddingACardEndsUnpaid() throws Exception {
        AppRun.signIn("j8moves");
        Activity moves = openPayments(R.id.b_movements);
        assertEquals(MovementsActivity.class, moves.getClass());
        AppRun.run(500);
        // A fresh user has no movements, so the list view is hidden instead of shown empty.
        assertEquals(View.GONE, moves.findViewById(R.id.list).getVisibility());
        moves.findViewById(R.id.b_add_card).performClick();
        assertUnpaidPage(moves);
    }

    @Test
    public void billingDataIsSavedWhenComplete() throws Exception {
        AppRun.signIn("j8billing");
        Activity fiscal = openPayments(R.id.b_data);
        assertEquals(FiscalDataActivity.class, fiscal.getClass());
        // Tapping the locality before any province is chosen gives the select-province prompt
        // instead of a list.
        fiscal.findViewById(R.id.loc).performClick();
        AppRun.run(500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(fiscal, R.string.select_prov)));
        tapDialog(R.id.possitive);

        ((EditText) fiscal.findViewById(R.id.cif)).setText("B12345678");
        // With only the CIF filled, saving is refused with the fill-in message.
        fiscal.findViewById(R.id.b_save).performClick();
        AppRun.run(500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(fiscal, R.string.fill_fiscal_data)));
        tapDialog(R.id.possitive);

        ((EditText) fiscal.findViewById(R.id.mail)).setText("billing@example.org");
        ((EditText) fiscal.findViewById(R.id.reason)).setText("Ana Ruiz SL");
        ((EditText) fiscal.findViewById(R.id.address)).setText("Gran Via 1");
        ((EditText) fiscal.findViewById(R.id.zip)).setText("28013");
        fiscal.findViewById(R.id.prov).performClick();
        AppRun.run(300);
        // Each pick(0) takes the first entry of the list dialog. The province is picked before the
        // locality, in the order the first prompt required.
        pick(0);
        fiscal.findViewById(R.id.loc).performClick();
        AppRun.run(300);
        pick(0);
        fiscal.findViewById(R.id.b_save).performClick();
        AppRun.run(1000);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(fiscal, R.string.fiscal_data_ok)));

        // The saved business name is read back from the server, not from the form.
        RespFiscalData saved = (RespFiscalData) call("PaymentService/GetBilling", null, RespFiscalData.class);
        assertEquals("Ana Ruiz SL", saved.getBilling().getBusinessName());
        // A fresh form with an empty extras Bundle loads the saved data. The first locality picked
        // above is expected to read Madrid.
        Activity again = AppRun.start(new Intent(fiscal, FiscalDataActivity.class).putExtras(new Bundle()));
        AppRun.run(1000);
        assertEquals("B12345678", ((EditText) again.findViewById(R.id.cif)).getText().toString());
        assertEquals("Madrid", ((TextView) again.findViewById(R.id.loc)).getText().toString());
    }

    @Test
    public void checkoutTakesADiscountCodeAndEndsUnpaidInEachCase() throws Exception {
        AppRun.signIn("j8ticket");
        // A vehicle is created for this user so that checkout gets a vehicle id the server knows.
        String idVehicle = String.valueOf(GloveBoxJobsTest.addVehicle("Ticket", "4321 KLM").getIdVehicle());
        Activity main = AppRun.launch();
        // The whole checkout runs once for each extraCase value, 3, 4 and 5. Each run must give
        // the same price, the same code handling and the same unpaid ending.
        for (int extraCase : new int[]{3, 4, 5}) {
            Bundle extra = new Bundle();
            extra.putString("text", "Pagar");
            extra.putString("idVehicle", idVehicle);
            extra.putString("penalty", "P-1");
            extra.putString("idItv", "1");
            extra.putString("idProduct", "1");
            extra.putString("idCard", "");
            // The price is in cents: 6900 is shown as the whole-euro total 69€.
            extra.putString("price", "6900");
            extra.putString("product", "Producto");
            extra.putInt("extraCase", extraCase);
            // FlowController opens screen 34 from the main activity with these extras. The Intent
            // that follows is started as the checkout screen.
            FlowController.startActivity(main, 34, false, extra, false);
            Activity ticket = AppRun.start(AppRun.nextStarted(main, 1000));
            assertEquals("69€", ((TextView) ticket.findViewById(R.id.price_total)).getText().toString());

            // Tapping code makes the promo-code row visible, with its hint read through
            // AppRun.word.
            ticket.findViewById(R.id.code).performClick();
            assertEquals(View.VISIBLE, ticket.findViewById(R.id.lin_code).getVisibility());
            assertEquals("Código promocional", AppRun.word(ticket.findViewById(R.id.t_promo)));
            ((EditText) ticket.findViewById(R.id.t_promo)).setText("NOVALE");
            ticket.findViewById(R.id.b_check).performClick();
            AppRun.run(1000);
            // An unknown code is refused in a dialog, which must be dismissed before the next try.
            assertTrue(dialogTexts(), dialogTexts().contains("Código no válido"));
            tapDialog(R.id.possitive);
            ((EditText) ticket.findViewById(R.id.t_promo)).setText("WAZY10");
            ticket.findViewById(R.id.b_check).performClick();
            AppRun.run(1000);
            // WAZY10 leaves 62.10€: 69 less 6.90 is 10% off, and the total is now written with two
            // decimals instead of the whole 69€.
            assertEquals("62.10€", ((TextView) ticket.findViewById(R.id.price_total)).getText().toString());

            ticket.findViewById(R.id.confirm).performClick();
            assertUnpaidPage(ticket);
        }
    }
}
