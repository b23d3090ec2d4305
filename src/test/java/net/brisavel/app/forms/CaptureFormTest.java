/*
 * Exercises the inquiry capture list. open loads the agent, can switch to the office agent, starts
 * the form and waits until the list holds the expected number of rows, because inquiries load in
 * the background. The tests then drive three parts: the sort tabs, the agent wheel opened from the
 * action bar's custom view, and the detail popup with its call button. Results are read back
 * through the list adapter. Server inquiry data is changed before open, so the form loads the
 * altered list.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.landano.tfc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.Inquiry;
import net.brisavel.app.model.SessionData;

public class CaptureFormTest extends FormTestCase {
	/** An inquiry of the office agent 13 itself, loaded first. */
	private static final String EXTRA = "{'i.ID':'704','AgentId':'13','PropID':'1003','ph':'6235550155','addrs':'3 Bay Rd','Cdt':'2024-01-02T08:00:00'}";

	@Test
	public void officeAgentListsFiltersAndCallsAnInquiry() {
		// The address tab is selected at start, so row 0 is the first inquiry in address order.
		CaptureForm form = open(true, 3);
		assertTrue(form.findViewById(R.id.tab_address).isSelected());
		assertEquals("125 Main St, Bayside, CA", row(form, 0, R.id.titleText));
		assertEquals("(623) 555-0188", row(form, 0, R.id.descText));
		tap(form, R.id.tab_date);
		assertEquals("Date captured: 02/20/2024 09:05 AM", row(form, 0, R.id.titleText));
		tap(form, R.id.tab_name);
		assertEquals("Sent details of text code 102 to (623) 555-0177", row(form, 0, R.id.titleText));
		// Index 1 is the first agent after the all-agents entry; the title then counts only that
		// agent's inquiries.
		pick(form, 1);
		assertEquals("View Dana Whitfield (2 items)", form.getSupportActionBar().getTitle().toString());
		assertEquals(Arrays.asList("701", "702"), ids(form));

		ListView list = (ListView) form.findViewById(R.id.captureListView);
		assertEquals("Inactive", ((Inquiry) list.getAdapter().getItem(1)).getStatus());
		// Tapping a row opens the detail popup. Its call button dials the row's number with
		// ACTION_CALL, using the number as shown.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		View inquiry = popup(form).getContentView();
		assertEquals("Inquiry captured from (623) 555-0177", ((TextView) inquiry.findViewById(R.id.title_alert)).getText().toString());
		assertEquals("48 Oak Ave, Bayside, CA", ((TextView) inquiry.findViewById(R.id.requested_text)).getText().toString());
		assertEquals("02/20/2024 09:05 AM", ((TextView) inquiry.findViewById(R.id.date_time_text)).getText().toString());
		inquiry.findViewById(R.id.callTextNumber).performClick();
		Intent call = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(623) 555-0177", call.getDataString());
		inquiry.findViewById(R.id.button_close).performClick();
		assertFalse(popup(form).isShowing());
	}

	@Test
	public void noInquiriesShowsNoDataAndOkCloses() {
		// With the server list emptied, rows is 0 so open does not wait; the form shows the
		// no-data alert and OK finishes it.
		server.inquiries().clear();
		CaptureForm form = open(false, 0);
		assertEquals(form.getString(R.string.NODataFound), alertText(form));
		pressAlert(form, R.id.ok);
		assertTrue(form.isFinishing());
	}

	/** Date: oldest first, an unreadable date counts as now; Name keeps the date order within a name; a selected tab's tap does nothing. */
	@Test
	public void tabsSortByDateNameAndAddress() {
		// Inserting at index 0 makes EXTRA the first loaded, which shifts the server's second
		// inquiry, 702, to index 2, where its date becomes unreadable.
		server.inquiries().add(0, JsonParser.parseString(EXTRA).getAsJsonObject());
		server.inquiries().get(2).addProperty("Cdt", "soon");
		CaptureForm form = open(true, 4);
		assertEquals(Arrays.asList("701", "704", "702", "703"), ids(form));
		tap(form, R.id.tab_date);
		// 702 sorts last because its unreadable date counts as now, which is later than every
		// stored date.
		assertEquals(Arrays.asList("704", "701", "703", "702"), ids(form));
		tap(form, R.id.tab_name);
		// 701 and 702 share one name and come before 704 and 703, which share the other; date
		// order holds within each group.
		assertEquals(Arrays.asList("701", "702", "704", "703"), ids(form));
		tap(form, R.id.tab_address);
		assertEquals(Arrays.asList("701", "704", "702", "703"), ids(form));
		// Choosing all agents resets the list to load order. The address tab is still selected, so
		// tapping it again does not re-sort.
		pick(form, 0);
		tap(form, R.id.tab_address);
		assertEquals(Arrays.asList("704", "701", "702", "703"), ids(form));
	}

	/** One wheel entry per agent, named from its inquiries and sorted, after "all agents" at index 0, which shows all in load order. */
	@Test
	public void agentWheelGroupsInquiriesAfterAllAgents() {
		server.inquiries().add(0, JsonParser.parseString(EXTRA).getAsJsonObject());
		CaptureForm form = open(true, 4);
		tap(form, R.id.tab_date);
		// After "all agents", the wheel holds one sorted entry per agent. Index 2 is the second
		// agent, whose 704 and 703 keep the date tab's order.
		assertEquals(Arrays.asList("All Agents", "Dana Whitfield", "Marcus Lee"), pick(form, 2));
		assertEquals("View Marcus Lee (2 items)", form.getSupportActionBar().getTitle().toString());
		assertEquals(Arrays.asList("704", "703"), ids(form));
		// A negative index taps nothing, so Done leaves the previous choice and title unchanged.
		pick(form, -1);
		assertEquals("View Marcus Lee (2 items)", form.getSupportActionBar().getTitle().toString());
		pick(form, 0);
		// Index 0 restores all four inquiries in load order, even though the date tab is selected.
		assertEquals("View All Agents (4 items)", form.getSupportActionBar().getTitle().toString());
		assertEquals(Arrays.asList("704", "701", "702", "703"), ids(form));
	}

	/**
	 * office switches to agent 13 and its keys before loading; a positive rows makes the call wait
	 * until the list holds exactly that many inquiries.
	 */
	private CaptureForm open(boolean office, int rows) {
		if (office) {
			SessionData.getInstance().setAgentId("13");
			SessionData.getInstance().setEncodingKeys("5678");
		}
		loadAgent();
		CaptureForm form = start(CaptureForm.class);
		if (rows > 0) {
			waitFor(() -> ids(form).size() == rows);
		}
		return form;
	}

	private void tap(CaptureForm form, int tab) {
		form.findViewById(tab).performClick();
	}

	/** Opens the agent wheel, taps row index (none if negative), presses Done; returns the wheel's rows. */
	private List<String> pick(CaptureForm form, int index) {
		// The wheel opens from a tap on the action bar's custom title view.
		form.getSupportActionBar().getCustomView().performClick();
		View sheet = popup(form).getContentView();
		ListView wheel = sheet.findViewById(R.id.state);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < wheel.getCount(); i++) {
			rows.add(wheel.getItemAtPosition(i).toString());
		}
		if (index >= 0) wheel.performItemClick(null, index, index);
		sheet.findViewById(R.id.Done).performClick();
		// Idling the main looper runs the work posted by Done, so the list and title are updated
		// before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return rows;
	}

	private List<String> ids(CaptureForm form) {
		ListView list = (ListView) form.findViewById(R.id.captureListView);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Inquiry) list.getAdapter().getItem(i)).getiID());
		}
		return ids;
	}

	private String row(CaptureForm form, int i, int id) {
		ListView list = (ListView) form.findViewById(R.id.captureListView);
		// Builds a fresh row view for position i and reads one text view from it.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}
}
