/*
 * Drives the agent profile form against the stub listing server and checks four things. The fields
 * show the stored agent. A save sends an edit call and then a reload. Validation stops at the
 * first blank field. A camera photo passes through the crop screen and is uploaded before the
 * profile. Each test calls open, which loads the agent before starting the form, so the shown
 * values come from the server's stored agent. The helpers names and call read the server's
 * recorded call list, which grows in the order requests arrive.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.landano.tfc.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.SessionData;
import net.brisavel.stub.ListingServer;

public class AgentFormTest extends FormTestCase {
	/**
	 * Field ids in the order the form checks them on save. saveAlertsTheFirstEmptyFieldInOrder
	 * pairs each index with the alert at the same index, so reordering one array without the other
	 * breaks that test.
	 */
	private static final int[] FIELDS = { R.id.agent_name, R.id.agent_email, R.id.agent_address, R.id.details_city,
			R.id.details_state, R.id.details_zip, R.id.agent_cell, R.id.agent_alt_cell };

	@Test
	public void savesTheProfileAndReloadsTheAgent() {
		AgentForm form = open();
		List<String> shown = new ArrayList<>();
		for (int id : FIELDS) {
			shown.add(text(form, id));
		}
		assertEquals(Arrays.asList("Dana Whitfield", "dana@harborview.example", "400 Harbor Blvd", "Bayside", "CA", "94001",
				"4805550110", "4805550111"), shown);
		type(form, R.id.agent_address, "12 Pier Rd");
		form.findViewById(R.id.save_button).performClick();
		// The save finishes in the background, so the test polls until the session's agent carries
		// the new address instead of asserting right after the click.
		waitFor(() -> "12 Pier Rd".equals(SessionData.getInstance().getAgentInfo().getAddress()));
		// The edit call must come before the reload; names(2) returns the two most recent calls in
		// arrival order.
		assertEquals(Arrays.asList("SpEditAgentInfo", "SPGetAgentInfo"), names(2));
		// Even with no new photo, the picture name sent is the stored name followed by the agent
		// id.
		assertEquals("Dana Whitfield12.jpg", call("SpEditAgentInfo").params().get("pic"));

		// Switching to agent 13 and its keys opens the office agent's profile. There, only the
		// address and the two cell fields stay editable and the photo button is hidden.
		SessionData.getInstance().setAgentId("13");
		SessionData.getInstance().setEncodingKeys("5678");
		AgentForm office = open();
		assertEquals("Marcus Lee", text(office, R.id.agent_name));
		for (int id : FIELDS) {
			// open is true only for the three fields expected to stay editable; every other field
			// must be disabled.
			boolean open = id == R.id.agent_address || id == R.id.agent_cell || id == R.id.agent_alt_cell;
			assertEquals(open, office.findViewById(id).isEnabled());
		}
		assertEquals(View.INVISIBLE, office.findViewById(R.id.changePic).getVisibility());
	}

	@Test
	public void saveAlertsTheFirstEmptyFieldInOrder() {
		AgentForm form = open();
		int[] alerts = { R.string.AgentNameValidAlert, R.string.EmailValidAlert, R.string.AddressValidAlert, R.string.CityValidAlert,
				R.string.StateValidAlert, R.string.ZipValidAlert, R.string.CellValidAlert, R.string.AlternateCellValidAlert };
		for (int id : FIELDS) {
			// A single space counts as empty, so every field fails at first.
			type(form, id, " ");
		}
		// Each pass expects the alert for field i, dismisses it, then types "x" into field i so
		// the next click reaches field i+1; the eighth pass fills the last field.
		for (int i = 0; i < FIELDS.length; i++) {
			form.findViewById(R.id.save_button).performClick();
			assertEquals(form.getString(alerts[i]), alertText(form));
			pressAlert(form, R.id.ok);
			type(form, FIELDS[i], "x");
		}
		// Only once all eight fields hold text does a save reach the server; the count taken
		// beforehand singles out the new call.
		int before = server.calls().size();
		form.findViewById(R.id.save_button).performClick();
		waitFor(() -> server.calls().size() > before);
		assertEquals("SpEditAgentInfo", server.calls().get(before).name());
	}

	/** The camera shot goes through the crop screen and is uploaded, named from the stored name and id (not the typed name); a failed upload sends no profile. */
	@Test
	public void newPhotoIsCroppedThenUploadedBeforeTheProfile() throws Exception {
		// The stored photo link starts empty, so the link checked at the end can only come from
		// this upload.
		server.agent("12").addProperty("PhotoLink", "");
		AgentForm form = open();
		type(form, R.id.agent_name, "Dana W");
		form.findViewById(R.id.changePic).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A camera result with no data must not open the crop screen; the loop drains every
		// started activity and checks that none is the cropper.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		for (IntentForResult next; (next = shadowOf(form).getNextStartedActivityForResult()) != null;) {
			assertNotEquals(CropImage.class.getName(), next.intent.getComponent().getClassName());
		}
		form.findViewById(R.id.changePic).performClick();
		camera = shadowOf(form).getNextStartedActivityForResult().intent;
		// A real 40 by 30 JPEG gives the crop screen a readable image; the same size is checked
		// after upload.
		File shot = new File(form.getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// Creating the crop activity from the form's intent is enough for it to set RESULT_OK; its
		// result intent is fed back to the form.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		String url = server.url();
		// An unreachable local address makes the upload fail, so the form must show the upload
		// error and send nothing, leaving the call count unchanged.
		SessionData.getInstance().setUrl("http://127.0.0.1:1/");
		int before = server.calls().size();
		form.findViewById(R.id.save_button).performClick();
		assertEquals(form.getString(R.string.uploadCreatedError), alertText(form));
		pressAlert(form, R.id.ok);
		assertEquals(before, server.calls().size());

		// With the real URL restored, the same save uploads first, then edits, then reloads.
		SessionData.getInstance().setUrl(url);
		form.findViewById(R.id.save_button).performClick();
		assertEquals(form.getString(R.string.succesreated), alertText(form));
		waitFor(() -> "Dana W".equals(SessionData.getInstance().getAgentInfo().getName()));
		assertEquals(Arrays.asList("SPUploadImg", "SpEditAgentInfo", "SPGetAgentInfo"), names(3));
		// The upload is keyed by the stored name and id, not the typed name, and decodes back to
		// the 40 by 30 image.
		byte[] photo = server.uploads().get("Dana Whitfield12.jpg");
		Bitmap sent = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		assertEquals("40x30", sent.getWidth() + "x" + sent.getHeight());
		assertEquals("Dana Whitfield12.jpg", SessionData.getInstance().getAgentInfo().getPhotoLink());
		pressAlert(form, R.id.ok);
		assertTrue(form.isFinishing());
	}

	private AgentForm open() {
		loadAgent();
		return start(AgentForm.class);
	}

	/** Names of the last n calls the service received. */
	private List<String> names(int n) {
		List<String> names = new ArrayList<>();
		List<ListingServer.Call> calls = server.calls();
		// Starts n places from the end; an n larger than the call count gives a negative index and
		// throws.
		for (int i = calls.size() - n; i < calls.size(); i++) {
			names.add(calls.get(i).name());
		}
		return names;
	}

	/**
	 * Returns the first recorded call with that name, or null if there is none.
	 */
	private ListingServer.Call call(String name) {
		for (ListingServer.Call c : server.calls()) {
			if (c.name().equals(name)) {
				return c;
			}
		}
		return null;
	}
}
