/*
 * Tests the office sign-up and billing form: company details find or create an office, and card
 * details are validated and charged. Each field array has a parallel array of valid values. fill
 * types the first n values and clears the rest, so a loop over n trips each validation in field
 * order. Each alert list matches its field array index by index.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landano.tfc.R;

import org.junit.Test;

import net.brisavel.app.FormTestCase;

public class SubscriptionRequirementFormTest extends FormTestCase {
	/**
	 * COMPANY[i] receives COMPANY_VALUES[i], in the order the form checks the fields.
	 */
	private static final int[] COMPANY = { R.id.Franchise_Edit, R.id.Company_Edit, R.id.Company_Add_Edit,
			R.id.Company_Suite_Edit, R.id.Company_City_Edit, R.id.Company_State_Edit, R.id.Company_Zip_Edit };
	private static final String[] COMPANY_VALUES = { "Summit Homes", "Bay Partners", "7 Pier Rd", "Suite 4", "Bayside", "CA",
			"94001" };
	/**
	 * CARD[i] receives CARD_VALUES[i], in the order the form checks the fields.
	 */
	private static final int[] CARD = { R.id.CreditCardNumber, R.id.yearExpCard, R.id.MonthExpCard, R.id.Agent_Count_Edit,
			R.id.Address_of_CardHolder, R.id.CityOfCard_Holder, R.id.PostalCode_of_CardHolder, R.id.StOrProv_Of_Card,
			R.id.email, R.id.lastName, R.id.firstName, R.id.nameForPMT_Edit };
	private static final String[] CARD_VALUES = { "4111111111111111", "30", "01", "2", "7 Pier Rd", "Bayside", "94001", "CA",
			"pay@baypartners.example", "Lee", "Marcus", "Marcus Lee" };

	@Test
	public void createsTheOfficeAndChargesOnlyWhenBillingIsPaid() {
		SubscriptionRequirementForm form = start(SubscriptionRequirementForm.class);
		fill(form, COMPANY, COMPANY_VALUES, COMPANY.length);
		form.findViewById(R.id.offic_Search).performClick();
		waitFor(() -> form.findViewById(R.id.PaymentDetails).getVisibility() == View.VISIBLE);
		// Searching for this new company adds a second office on the stub server and fills its id
		// into the form.
		String id = server.offices().get(1).get("ID").getAsString();
		assertEquals("Bay Partners", server.offices().get(1).get("Name").getAsString());
		assertEquals(id, text(form, R.id.OfficeID_Edit));
		fill(form, CARD, CARD_VALUES, CARD.length);
		// Two agents at 23.95 each give 47.9.
		assertEquals("47.9", text(form, R.id.Amount_charged_Edit));
		// While billing is unpaid the stub declines the card. After setBillingPaid the same submit
		// succeeds and sends Amt 47.9.
		form.findViewById(R.id.SubmittcreditCard_Details).performClick();
		assertEquals("The card was declined", alertText(form));
		pressAlert(form, R.id.ok);
		server.setBillingPaid(true);
		form.findViewById(R.id.SubmittcreditCard_Details).performClick();
		assertEquals("The subscription was added successfully.", alertText(form));
		assertEquals("47.9", server.calls().get(server.calls().size() - 1).params().get("Amt"));
		pressAlert(form, R.id.ok);
		assertTrue(form.isFinishing());
	}

	@Test
	public void companyDetailsAreCheckedInOrderThenTheOfficeIsFound() {
		SubscriptionRequirementForm form = start(SubscriptionRequirementForm.class);
		String[] alerts = { "Please select a franchise.", "Please provide the company name.",
				"Please provide the company address.", "Please provide the suite number.", "Please provide the city.",
				"Please provide the state.", "Please provide the zip code." };
		for (int i = 0; i < alerts.length; i++) {
			// Round i fills only fields 0 to i-1, so the alert concerns field i.
			fill(form, COMPANY, COMPANY_VALUES, i);
			form.findViewById(R.id.offic_Search).performClick();
			assertEquals(alerts[i], alertText(form));
			pressAlert(form, R.id.ok);
		}
		fill(form, COMPANY, COMPANY_VALUES, COMPANY.length);
		// The lower-case name resolves to office 501 without adding an office, so the office count
		// stays at one.
		type(form, R.id.Company_Edit, "harbor view realty");
		form.findViewById(R.id.offic_Search).performClick();
		waitFor(() -> text(form, R.id.OfficeID_Edit).equals("501"));
		assertEquals(View.VISIBLE, form.findViewById(R.id.PaymentDetails).getVisibility());
		assertEquals(1, server.offices().size());
	}

	@Test
	public void cardDetailsAreCheckedInOrder() {
		SubscriptionRequirementForm form = start(SubscriptionRequirementForm.class);
		String[] alerts = { "Please provide a 16-digit card number.", "Please provide the card's expiry year.",
				"Please provide the card's expiry month.", "Please enter the amount.", "Please provide the address.",
				"Please provide the city.", "Please provide the zip code.", "Please provide the state.",
				"Please provide a valid e-mail address.", "Please provide the last name.", "Please provide the first name.",
				"Please provide the name for payment." };
		for (int i = 0; i < alerts.length; i++) {
			fill(form, CARD, CARD_VALUES, i);
			// At round 8 the e-mail field holds pay@ instead of being empty, so the e-mail check
			// must reject a malformed address.
			if (i == 8) type(form, R.id.email, "pay@");
			form.findViewById(R.id.SubmittcreditCard_Details).performClick();
			assertEquals(alerts[i], alertText(form));
			pressAlert(form, R.id.ok);
		}
		// No validation passed, so nothing reached the server.
		assertTrue(server.calls().isEmpty());
	}

	@Test
	public void amountIsTheAgentCountTimesTheAgentFee() {
		SubscriptionRequirementForm form = start(SubscriptionRequirementForm.class);
		type(form, R.id.Agent_Count_Edit, "2");
		// The amount is the agent count times 23.95: 2 gives 47.9, 1 gives 23.95, and an empty
		// count clears the amount.
		assertEquals("47.9", text(form, R.id.Amount_charged_Edit));
		type(form, R.id.Agent_Count_Edit, "1");
		assertEquals("23.95", text(form, R.id.Amount_charged_Edit));
		type(form, R.id.Agent_Count_Edit, "");
		assertEquals("", text(form, R.id.Amount_charged_Edit));
	}

	/** Fills the first n of the fields and empties the rest. */
	private void fill(SubscriptionRequirementForm form, int[] ids, String[] values, int n) {
		// Every field is written each time, so values from an earlier round are cleared.
		for (int i = 0; i < ids.length; i++) {
			type(form, ids[i], i < n ? values[i] : "");
		}
	}
}
