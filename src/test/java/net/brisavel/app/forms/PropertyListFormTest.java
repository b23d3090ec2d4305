/*
 * Drives the property list screen against the stub listing server held by the shared test base.
 * The tests cover editing a listing, toggling its active flag, filtering office listings by agent,
 * and removing listings. The private helpers read rows straight from the list's adapter, building
 * each row view on demand, so checks see the adapter's current data. Each test opens the list with
 * the isremove extra and waits until the adapter reaches an expected row count.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landano.tfc.R;

import java.io.File;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.SessionData;

public class PropertyListFormTest extends FormTestCase {

	/**
	 * Starts the form in edit or remove mode through the isremove extra, then waits until the
	 * adapter holds exactly rows items. Callers must know the seeded listing count, because a
	 * wrong count never satisfies the wait.
	 */
	private PropertyListForm open(boolean remove, int rows) {
		PropertyListForm list = start(PropertyListForm.class, new Intent().putExtra("isremove", remove));
		waitFor(() -> count(list) == rows);
		return list;
	}

	private int count(PropertyListForm list) {
		return ((ListView) list.findViewById(R.id.ListView)).getAdapter().getCount();
	}

	/**
	 * Builds a fresh row view from the adapter with no recycled view, so the text matches the
	 * adapter's item at i even if the ListView has not laid that row out.
	 */
	private View row(PropertyListForm list, int i) {
		ListView view = (ListView) list.findViewById(R.id.ListView);
		return view.getAdapter().getView(i, null, view);
	}

	private String rowText(PropertyListForm list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	@Test
	public void editDownloadsMissingPicturesAndSavesTheListing() {
		loadAgent();
		PropertyListForm list = open(false, 2);
		assertEquals("125 Main St", rowText(list, 0, R.id.textAddress));
		assertEquals("4805550101", rowText(list, 0, R.id.textPhone));
		assertEquals(list.getString(R.string.TXTCode) + " 101", rowText(list, 0, R.id.txtCode));
		// Editing a listing whose pictures are not cached brings up the no-photo alert first;
		// cancelling it lets the form go on to fetch the pictures and open the editor.
		row(list, 0).findViewById(R.id.btn_edit).performClick();
		assertEquals(list.getString(R.string.NO_PhotoFoundText), alertText(list));
		pressAlert(list, R.id.btn_cancel);
		// The editor is launched only after the pictures are fetched, so waiting for the started
		// intent also waits for the download.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		// Five files in the cache folder named after listing id 1001 show that every picture was
		// fetched.
		assertEquals(5, new File(list.getCacheFolder(), "1001").list().length);
		AddPropertyForm edit = start(AddPropertyForm.class, shadowOf(list).getNextStartedActivity());
		assertEquals("125 Main St", text(edit, R.id.details_address));
		assertEquals("03/01/2024", text(edit, R.id.details_listing_date));
		// Picking the second text code from the popup moves code 102 onto this listing, which the
		// alert confirms before saving.
		edit.findViewById(R.id.phCode).performClick();
		((ListView) popup(edit).getContentView().findViewById(R.id.ListView)).performItemClick(null, 1, 1);
		assertEquals("Text code 102 now points to 125 Main St", alertText(edit));
		pressAlert(edit, R.id.ok);
		type(edit, R.id.details_listing_price, "439000");
		edit.findViewById(R.id.save_button).performClick();
		assertEquals(edit.getString(R.string.flyerUpdatedSuccess), alertText(edit));
		JsonObject listing = server.listing("1001");
		assertEquals("439000", listing.get("listprice").getAsString());
		// After saving, listing 1001 carries T.ID 302 and listing 1002's T.ID is emptied.
		assertEquals("302", listing.get("T.ID").getAsString());
		assertEquals("", server.listing("1002").get("T.ID").getAsString());
		// Saving also sends the picture update call, not only the listing fields.
		assertTrue(server.calls().stream().anyMatch(c -> c.name().equals("SpUpdateFlyerImgs")));
		pressAlert(edit, R.id.ok);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void activeButtonFlipsTheListingAndReloads() {
		PropertyListForm list = open(false, 2);
		assertEquals(list.getString(R.string.InActive), rowText(list, 0, R.id.textActive));
		row(list, 0).findViewById(R.id.btn_active).performClick();
		// The click changes the stored flag and reloads the list, so the row label is polled until
		// the reload shows it.
		waitFor(() -> rowText(list, 0, R.id.textActive).equals(list.getString(R.string.Active)));
		assertFalse(server.listing("1001").get("Active").getAsBoolean());
	}

	@Test
	public void officeAgentFilterGroupsListingsByAgentAfterAllAgents() {
		// Naming agent 13 with a lower-case first letter shows the ordering: All Agents comes
		// first, and amy sorts before Dana, which a case-sensitive sort would reverse.
		server.agent("13").addProperty("Nm", "amy Lee");
		// These session values make the list load as agent 13, which shows listings across agents,
		// three rows in all.
		SessionData.getInstance().setAgentId("13");
		SessionData.getInstance().setEncodingKeys("5678");
		SessionData.getInstance().setAppId("456");
		PropertyListForm list = open(false, 3);
		String[] titles = { "View All Agents (3 items)", "View amy Lee (1 items)", "View Dana Whitfield (2 items)" };
		for (int i = 0; i < titles.length; i++) {
			list.findViewById(R.id.searchIconBar).performClick();
			View wheel = popup(list).getContentView();
			((ListView) wheel.findViewById(R.id.state)).performItemClick(null, i, i);
			wheel.findViewById(R.id.Done).performClick();
			assertEquals(titles[i], list.getSupportActionBar().getTitle());
			// The expected row count comes from the digits in the title; for example, View Dana
			// Whitfield (2 items) gives 2. This works only because no agent name contains digits.
			assertEquals(Integer.parseInt(titles[i].replaceAll("\\D", "")), count(list));
		}
	}

	@Test
	public void removeAsksFirstAndDeletesOnlyOnConfirm() {
		PropertyListForm list = open(true, 2);
		row(list, 1).findViewById(R.id.deleteLayout).performClick();
		// Cancelling the first confirmation must leave listing 1002 on the server.
		pressAlert(list, R.id.btn_cancel);
		assertNotNull(server.listing("1002"));
		row(list, 1).findViewById(R.id.deleteLayout).performClick();
		assertEquals(list.getString(R.string.delete_text), alertText(list));
		// Confirming deletes 1002 and reloads, leaving only the 125 Main St row.
		pressAlert(list, R.id.btn_yes);
		waitFor(() -> count(list) == 1);
		assertNull(server.listing("1002"));
		assertEquals("125 Main St", rowText(list, 0, R.id.textAddress));
	}

	@Test
	public void removePropertyFormSendsItsUpload() {
		start(RemovePropertyForm.class);
		// Opening the removal form on its own is enough to send an SpUploadImg call, here with an
		// empty filenames parameter.
		waitFor(() -> server.calls().stream().anyMatch(c -> c.name().equals("SpUploadImg") && c.params().get("filenames").isEmpty()));
	}
}
