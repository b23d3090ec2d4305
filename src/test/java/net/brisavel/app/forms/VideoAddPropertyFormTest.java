/*
 * Tests creating a video flyer. The create button reports each missing input in turn; once the
 * chooser supplies a video id, it creates the flyer and opens its page. createExpecting presses
 * create, checks the alert and closes it, so each step adds one input and expects the next alert.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landano.tfc.R;

import java.util.Map;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.youtube.VideoChooserActivity;

public class VideoAddPropertyFormTest extends FormTestCase {

	private void createExpecting(VideoAddPropertyForm form, int alert) {
		form.findViewById(R.id.CreateFlyer_Button).performClick();
		assertEquals(form.getString(alert), alertText(form));
		pressAlert(form, R.id.ok);
	}

	@Test
	public void videoFlyerAlertsWhatIsMissingThenOpensTheNewFlyer() {
		loadAgent();
		VideoAddPropertyForm form = start(VideoAddPropertyForm.class);
		createExpecting(form, R.string.alert_PleaseProvide_Heading);
		type(form, R.id.Heading_edit, "Lake house tour");
		createExpecting(form, R.string.alert_PleaseProvide_Comments);
		type(form, R.id.Comments_Edit, "A walk through");
		createExpecting(form, R.string.phcodeValidAlert);
		// Picking the first text code from the popup satisfies the code check, leaving only the
		// video missing.
		form.findViewById(R.id.phoneCode).performClick();
		((ListView) popup(form).getContentView().findViewById(R.id.ListView)).performItemClick(null, 0, 0);
		createExpecting(form, R.string.videoError);
		form.findViewById(R.id.Take_VideoButton).performClick();
		Intent chooser = shadowOf(form).getNextStartedActivity();
		assertEquals(VideoChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser's result is faked with just a videoId extra, which the form later sends as
		// Videos.
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("videoId", "yt7"));

		form.findViewById(R.id.CreateFlyer_Button).performClick();
		assertEquals(form.getString(R.string.flyerCreatedSuccess), alertText(form));
		Map<String, String> sent = server.calls().get(server.calls().size() - 1).params();
		assertEquals("yt7", sent.get("Videos"));
		assertEquals(text(form, R.id.details_text_code1), sent.get("TxtCode"));
		JsonObject listing = server.listings().get(server.listings().size() - 1);
		// The heading is stored as the new listing's Address.
		assertEquals("Lake house tour", listing.get("Address").getAsString());
		assertEquals("yt7", listing.get("Videos").getAsString());
		pressAlert(form, R.id.ok);
		// Closing the success alert opens the new flyer's page, built from the server url and the
		// listing's L.ID.
		assertEquals(server.url() + "vt/flyers/" + listing.get("L.ID").getAsString() + ".html",
				shadowOf(form).getNextStartedActivity().getDataString());
		// The example link opens a fixed template page.
		form.findViewById(R.id.View_EampleText).performClick();
		assertEquals("http://listings.example/templates/original/phone/indexVid.html",
				shadowOf(form).getNextStartedActivity().getDataString());
	}
}
