/*
 * Walks through choosing a subscription option, reserving phone number and text code pairs, and
 * handing off to payment, plus the area code lookup form. Each option sets how many rows appear
 * under registerNumTabIn. A row moves from area code entry to a shown number, then to a text code
 * reservation that locks the row, and a release sheet can undo that. Results reach the options
 * form through receiveResult, either from the real area form or from an intent that pick builds
 * with the same code and pos extras.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.model.Subscriptions;

public class SubOptionsFormTest extends FormTestCase {

	/**
	 * Runs before each test, so every form loads as agent 13 with its encoding key.
	 */
	@Before
	public void officeAgent() {
		SessionData.getInstance().setAgentId("13");
		SessionData.getInstance().setEncodingKeys("5678");
	}

	@Test
	public void reservesANumberAndTextCodeThenOffersPayment() {
		SubOptionsForm form = options();
		assertEquals("Monthly, 1 text code", text(form, R.id.headerDesc));
		// Choosing the second monthly option changes the header and the row count to two text
		// codes.
		list(form, R.id.subsListView).performItemClick(null, 1, 1);
		assertEquals("Monthly, 2 text codes", text(form, R.id.headerDesc));
		assertEquals(2, rows(form).getChildCount());
		set(row(form, 0), R.id.areaCodeNum1, "602");
		// Setting three digits in the area code box triggers the lookup prompt with no button
		// press.
		assertEquals("Look up available phone numbers in area code 602", alertText(form));
		pressAlert(form, R.id.btn_yes);
		Intent lookUp = shadowOf(form).getNextStartedActivity();
		assertEquals(AreaCodeForm.class.getName(), lookUp.getComponent().getClassName());

		AreaCodeForm area = start(AreaCodeForm.class, lookUp);
		ListView numbers = list(area, R.id.numberRegisterList);
		// The lookup lists two free numbers in 602; searching for numbers containing 42 narrows
		// the list to one.
		waitFor(() -> numbers.getCount() == 2);
		type(area, R.id.areaContainingNumSearch, "42");
		area.findViewById(R.id.searchAgain).performClick();
		waitFor(() -> numbers.getCount() == 1);
		numbers.performItemClick(null, 0, 0);
		assertEquals("Register the phone number (602) 555-0142", alertText(area));
		pressAlert(area, R.id.btn_yes);
		assertTrue(area.isFinishing());
		// Hands the area form's result intent back to the options form, matched to the lookUp
		// request that started it.
		shadowOf(form).receiveResult(lookUp, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		assertEquals("(602) 555-0142", get(row(form, 0), R.id.PhoneNumRegistered));

		// Reserving with an empty text code is refused with an alert.
		row(form, 0).findViewById(R.id.ReversePair1).performClick();
		assertEquals("Please enter a valid text code.", alertText(form));
		pressAlert(form, R.id.ok);
		set(row(form, 0), R.id.TextCodeEnter, "77");
		row(form, 0).findViewById(R.id.ReversePair1).performClick();
		assertTrue(alertText(form).startsWith("Would you like"));
		// The reservation sends the number as ten digits without punctuation.
		assertEquals("6025550142", server.reservations().get(0).get("Ph").getAsString());
		// A reserved row locks its text code box and shows the release button.
		assertFalse(row(form, 0).findViewById(R.id.TextCodeEnter).isEnabled());
		assertEquals(View.VISIBLE, row(form, 0).findViewById(R.id.ReleasePair).getVisibility());
		// Declining the follow-up prompt opens payment with the reserved pair id and the chosen
		// option S2.
		pressAlert(form, R.id.btn_cancel);
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(PromoForm.class.getName(), pay.getComponent().getClassName());
		assertEquals(server.reservations().get(0).get("ID").getAsString(), pay.getStringArrayListExtra("pair").get(0));
		assertEquals("S2", ((Subscriptions) pay.getSerializableExtra("data")).getID());
	}

	@Test
	public void areaCodeWithoutFreeNumbersSaysSoAndCloses() {
		// Area code 999 has no free numbers on the stub server.
		AreaCodeForm area = start(AreaCodeForm.class, new Intent().putExtra("areacode", "999"));
		assertEquals("No results found.", alertText(area));
		pressAlert(area, R.id.ok);
		assertTrue(area.isFinishing());
	}

	@Test
	public void tabsFilterTheOptionsAndSurviveTheReloadAfterPayment() {
		SubOptionsForm form = options();
		// There are two monthly and two annual options; the second annual option is S4.
		assertEquals(2, list(form, R.id.subsListView).getCount());
		form.findViewById(R.id.tab_Annually).performClick();
		assertEquals(2, list(form, R.id.subsListView).getCount());
		assertEquals("Annually, 1 text code", text(form, R.id.headerDesc));
		assertEquals("S4", ((Subscriptions) list(form, R.id.subsListView).getItemAtPosition(1)).getID());
		assertFalse(form.findViewById(R.id.tab_Monthly).isSelected());
		pick(form, "4805550171");
		reserve(form, "55");
		pressAlert(form, R.id.btn_cancel);
		// A successful payment result with no data makes the form reload its options, seen as a
		// second SPGetSubOptions call. Row 0 returns to area code entry and the Annually tab stays
		// selected.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, null);
		waitFor(() -> row(form, 0).findViewById(R.id.AreaCodeEnterTab1).getVisibility() == View.VISIBLE);
		assertEquals(2, server.calls().stream().filter(c -> c.name().equals("SPGetSubOptions")).count());
		assertEquals("Annually, 1 text code", text(form, R.id.headerDesc));
		form.findViewById(R.id.tab_Monthly).performClick();
		assertEquals("S1", ((Subscriptions) list(form, R.id.subsListView).getItemAtPosition(0)).getID());
		assertEquals("Monthly, 1 text code", text(form, R.id.headerDesc));
		// With every annual option removed, the Annually tab still works and simply lists nothing.
		server.options().removeIf(o -> o.get("Type").getAsString().equals("Annually"));
		SubOptionsForm monthlyOnly = options();
		monthlyOnly.findViewById(R.id.tab_Annually).performClick();
		assertEquals(0, list(monthlyOnly, R.id.subsListView).getCount());
	}

	@Test
	public void releasingUnlocksTheTextCodeOrResetsTheRow() {
		SubOptionsForm form = options();
		pick(form, "4805550171");
		reserve(form, "55");
		pressAlert(form, R.id.btn_yes);
		row(form, 0).findViewById(R.id.ReleasePair).performClick();
		// The first sheet item releases only the text code: the number stays, and the row returns
		// to code entry.
		sheetItem(form, 0).performClick();
		assertTrue(row(form, 0).findViewById(R.id.TextCodeEnter).isEnabled());
		assertEquals(View.VISIBLE, row(form, 0).findViewById(R.id.ReversePair1).getVisibility());
		assertEquals(View.GONE, row(form, 0).findViewById(R.id.ReleasePair).getVisibility());
		assertEquals(View.INVISIBLE, row(form, 0).findViewById(R.id.checkMark).getVisibility());
		reserve(form, "55");
		pressAlert(form, R.id.btn_cancel);
		// Reserving again passes exactly one pair id to payment, the one at the head of the
		// server's reservations.
		ArrayList<String> ids = shadowOf(form).getNextStartedActivity().getStringArrayListExtra("pair");
		assertEquals(1, ids.size());
		assertEquals(server.reservations().get(0).get("ID").getAsString(), ids.get(0));
		row(form, 0).findViewById(R.id.ReleasePair).performClick();
		// The second sheet item resets the whole row, back to an empty area code box.
		sheetItem(form, 1).performClick();
		assertEquals(View.VISIBLE, row(form, 0).findViewById(R.id.AreaCodeEnterTab1).getVisibility());
		assertEquals(View.GONE, row(form, 0).findViewById(R.id.registerNumberShow1).getVisibility());
		assertEquals("", get(row(form, 0), R.id.areaCodeNum1));
	}

	/** Looks up the number's area code in row 0 and hands the number back as AreaCodeForm does. */
	private void pick(SubOptionsForm form, String number) {
		set(row(form, 0), R.id.areaCodeNum1, number.substring(0, 3));
		// The first three digits are the area code; for example, 4805550171 gives 480. Accepting
		// the prompt starts the lookup, and that request is answered with the number as both name
		// and value of the pair and pos 0 for the row.
		pressAlert(form, R.id.btn_yes);
		Intent back = new Intent().putExtra("code", new NameValuePair(number, number)).putExtra("pos", 0);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, back);
	}

	/**
	 * Enters the code and presses reserve. Reading the alert only makes sure it has appeared; it
	 * is left open for the caller to answer.
	 */
	private void reserve(SubOptionsForm form, String code) {
		set(row(form, 0), R.id.TextCodeEnter, code);
		row(form, 0).findViewById(R.id.ReversePair1).performClick();
		alertText(form);
	}

	/**
	 * Returns the i-th button of the bottom sheet shown in the current popup.
	 */
	private View sheetItem(Activity a, int i) {
		ViewGroup items = (ViewGroup) popup(a).getContentView().findViewById(R.id.menuButtonLayout);
		return items.getChildAt(i).findViewById(R.id.menuButton);
	}

	/**
	 * Waits for the options, which come from the server, before returning the form.
	 */
	private SubOptionsForm options() {
		SubOptionsForm form = start(SubOptionsForm.class);
		waitFor(() -> list(form, R.id.subsListView).getCount() > 0);
		return form;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static ViewGroup rows(Activity a) {
		return (ViewGroup) a.findViewById(R.id.registerNumTabIn);
	}

	/**
	 * Rows are the direct children of registerNumTabIn, one per text code in the chosen option.
	 */
	private static View row(Activity a, int i) {
		return rows(a).getChildAt(i);
	}

	private static void set(View row, int id, String value) {
		((TextView) row.findViewById(id)).setText(value);
	}

	private static String get(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
