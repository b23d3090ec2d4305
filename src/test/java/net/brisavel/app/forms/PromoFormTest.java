/*
 * Tests the subscription payment form, which is started with a Subscriptions option and a list of
 * pair ids. It covers applying a promo code, validating the form field by field, choosing a
 * franchise from a wheel, and submitting. A submit sends the new-subscription call to the stub
 * server. The agent's subscription changes only once billing is marked paid, after which the form
 * finishes with RESULT_OK. fill and chooseFranchise set up the state that submit checks.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landano.tfc.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.model.Subscriptions;
import net.brisavel.stub.ListingServer;

public class PromoFormTest extends FormTestCase {

	@Test
	public void paysOnlyWhenBillingIsPaid() {
		PromoForm form = promoForm();
		// The fee starts as the option's amount.
		assertEquals("$17.95", text(form, R.id.SubsciptionFeeEditText));
		form.findViewById(R.id.UpdateFeeButton).performClick();
		assertEquals("Please enter a promo code.", alertText(form));
		pressAlert(form, R.id.ok);
		type(form, R.id.PromoCodeEditText, "WELCOME50");
		form.findViewById(R.id.UpdateFeeButton).performClick();
		// $8.98 is half of $17.95, 8.975, rounded to cents.
		assertTrue(alertText(form).contains("Promotional offer: $8.98"));
		pressAlert(form, R.id.btn_yes);
		assertEquals("$8.98", text(form, R.id.SubsciptionFeeEditText));
		// Accepting the offer locks the code field.
		assertFalse(form.findViewById(R.id.PromoCodeEditText).isEnabled());
		fill(form, FIELDS.length);
		chooseFranchise(form, 1);
		assertEquals("Keystone Realty", text(form, R.id.YourFranchiseOffice));
		// Once a franchise is chosen the office box shows, and it is filled before submit.
		assertEquals(View.VISIBLE, form.findViewById(R.id.officeEdit).getVisibility());
		type(form, R.id.officeEdit, "Harbor View Realty");
		form.findViewById(R.id.Submitt).performClick();
		assertEquals("Please enter valid card details.", alertText(form));
		// The call is sent even though the card is refused. ResPairIds joins the pair extras with
		// no separator, SubId is the option id, and the agent keeps S1.
		ListingServer.Call sent = server.calls().get(server.calls().size() - 1);
		assertEquals("SpNewSubFrmApp", sent.name());
		assertEquals("RP1RP2", sent.params().get("ResPairIds"));
		assertEquals("S2", sent.params().get("SubId"));
		assertEquals("S1", server.agent("12").get("sub").getAsString());
		pressAlert(form, R.id.ok);
		// Marking billing paid on the stub lets the same submit succeed and move the agent to S2.
		server.setBillingPaid(true);
		form.findViewById(R.id.Submitt).performClick();
		assertEquals("Payment made successfully.", alertText(form));
		pressAlert(form, R.id.ok);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("S2", server.agent("12").get("sub").getAsString());
	}

	private PromoForm promoForm() {
		loadAgent();
		Subscriptions option = new Subscriptions();
		option.setID("S2");
		option.setType("Monthly");
		option.setAmount(17.95);
		option.setCodeCnt(2);
		Intent intent = new Intent().putStringArrayListExtra("pair", new ArrayList<String>(Arrays.asList("RP1", "RP2")))
				.putExtra("data", option);
		return start(PromoForm.class, intent);
	}

	@Test
	public void promoAnswersWithTooFewFieldsAreInvalid() {
		PromoForm form = promoForm();
		type(form, R.id.PromoCodeEditText, "NOPE");
		form.findViewById(R.id.UpdateFeeButton).performClick();
		// An unknown code shows the invalid alert and clears the field.
		assertEquals("The promo code is not valid.", alertText(form));
		assertEquals("", text(form, R.id.PromoCodeEditText));
		pressAlert(form, R.id.ok);
		type(form, R.id.PromoCodeEditText, "welcome50");
		// Submitting with an unapplied code first offers it, and the lower-case code still
		// matches. Cancel clears the code, unlocks the field and keeps the full fee.
		form.findViewById(R.id.Submitt).performClick();
		assertTrue(alertText(form).contains("Valid for 30 days"));
		pressAlert(form, R.id.btn_cancel);
		assertEquals("", text(form, R.id.PromoCodeEditText));
		assertTrue(form.findViewById(R.id.PromoCodeEditText).isEnabled());
		assertEquals("$17.95", text(form, R.id.SubsciptionFeeEditText));
	}

	@Test
	public void submitChecksTheFieldsInOrder() {
		PromoForm form = promoForm();
		String[] alerts = { "Please provide the first name.", "Please provide the address.", "Please provide the city.",
				"Please provide the state.", "Please provide the zip code.", "Please provide a 16-digit card number.",
				"Please provide a valid e-mail address.", "Please provide the card's expiry month.",
				"Please provide the card's expiry year.", "Please select a franchise." };
		// Pass i fills the first i fields, so field i is the first empty one. At i == 6 a
		// malformed address replaces the empty e-mail; at i == 9 all nine are filled and the
		// franchise is missing.
		for (int i = 0; i < alerts.length; i++) {
			fill(form, i);
			if (i == 6) type(form, R.id.EmailEditText, "marcus@");
			form.findViewById(R.id.Submitt).performClick();
			assertEquals(alerts[i], alertText(form));
			pressAlert(form, R.id.ok);
		}
		chooseFranchise(form, 0);
		form.findViewById(R.id.Submitt).performClick();
		assertEquals("Please provide the office name.", alertText(form));
		pressAlert(form, R.id.ok);
		type(form, R.id.officeEdit, "Harbor View Realty");
		// The cell boxes now hold 3 + 3 + 3 = 9 digits, one short of the 10 required.
		type(form, R.id.cellNumBox3, "012");
		form.findViewById(R.id.Submitt).performClick();
		assertEquals("Please enter a valid 10-digit cell phone number.", alertText(form));
		// No dialog is left showing, and the subscription call was never sent because validation
		// stopped every submit.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.calls().stream().noneMatch(c -> c.name().equals("SpNewSubFrmApp")));
	}

	/** The fields of the validation order: the first n are filled, the rest left empty. */
	private static final int[] FIELDS = { R.id.nameEditText, R.id.AddressEditText, R.id.CityEidtText, R.id.StateEditText,
			R.id.ZipEditText, R.id.craditCardEditText, R.id.EmailEditText, R.id.MonthExpEditText, R.id.YearExpEditText };
	private static final String[] VALUES = { "Marcus Lee", "400 Harbor Blvd", "Bayside", "CA", "94001", "4111111111111111",
			"marcus@harborview.example", "01", "30" };

	/**
	 * Each call resets all nine fields, so earlier passes leave nothing behind; the cell boxes
	 * always get 3 + 3 + 4 = 10 digits.
	 */
	private void fill(PromoForm form, int n) {
		for (int i = 0; i < FIELDS.length; i++) {
			type(form, FIELDS[i], i < n ? VALUES[i] : "");
		}
		type(form, R.id.cellNumBox1, "602");
		type(form, R.id.cellNumBox2, "555");
		type(form, R.id.cellNumBox3, "0120");
	}

	private void chooseFranchise(PromoForm form, int row) {
		form.findViewById(R.id.YourFranchiseOffice).performClick();
		View sheet = popup(form).getContentView();
		ListView wheel = (ListView) sheet.findViewById(R.id.state);
		// The wheel has one row per franchise in the session's list.
		assertEquals(SessionData.getInstance().getFranchiseList().size(), wheel.getCount());
		wheel.performItemClick(null, row, row);
		sheet.findViewById(R.id.Done).performClick();
	}
}
