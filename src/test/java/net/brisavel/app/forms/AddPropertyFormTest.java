/*
 * Exercises AddPropertyForm end to end against the replacement server. Its helpers load the agent,
 * open the form once two templates have arrived, pick wheel rows, run the video chooser through a
 * fake upload and attach pictures. One test saves a full listing and checks what the server
 * received. The other steps through each missing field's alert in order.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landano.tfc.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.Property;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.youtube.VideoChooserActivity;

public class AddPropertyFormTest extends FormTestCase {

	private AddPropertyForm openForm() {
		loadAgent();
		AddPropertyForm form = start(AddPropertyForm.class);
		// Templates come from the server on another thread, so the form is only used once both
		// have arrived.
		waitFor(() -> form.getTemplets().size() == 2);
		return form;
	}

	private void pickRow(AddPropertyForm form, int viewId, int row) {
		// The click opens the wheel popup, and the row is clicked inside the latest popup's list.
		form.findViewById(viewId).performClick();
		((ListView) popup(form).getContentView().findViewById(R.id.ListView)).performItemClick(null, row, row);
	}

	private void chooseVideo(AddPropertyForm form) throws Exception {
		form.findViewById(R.id.video_button).performClick();
		Intent chooser = shadowOf(form).getNextStartedActivity();
		VideoChooserActivity video = start(VideoChooserActivity.class, chooser);
		video.findViewById(R.id.choose_video).performClick();
		File clip = new File(form.getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] { 1, 2 });
		// This result stands in for the system picker, handing back a two-byte file as the chosen
		// video.
		shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		video.findViewById(R.id.upload_video).performClick();
		// The upload runs off the main thread, so the test waits until the chooser finishes with
		// its result.
		waitFor(video::isFinishing);
		// The result is delivered against the intent the form started with, so the form can match
		// it to its own request.
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, shadowOf(video).getResultIntent());
	}

	/**
	 * The same small file goes into four categories, one of each kind the save checks for.
	 */
	private void addPictures(AddPropertyForm form, Property property) throws Exception {
		File picture = new File(form.getCacheDir(), "pic.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		property.getBedBathModel().addImage(picture);
		property.getHouseExteriorModel().addImage(picture);
		property.getOutdoorLivingModel().addImage(picture);
		property.getKitchenModel().addImage(picture);
	}

	@Test
	public void newFlyerUploadsPicturesAndOpensItsAddress() throws Exception {
		AddPropertyForm form = openForm();
		// Each value fills the view at the same index in ids.
		String[] values = { "77 Pine Rd", "Bayside", "CA", "94001", "510000", "3", "2", "1700", "0.2" };
		int[] ids = { R.id.details_address, R.id.details_city, R.id.details_state, R.id.details_zip,
				R.id.details_listing_price, R.id.details_beds, R.id.details_baths, R.id.details_sqft, R.id.details_lot_size };
		for (int i = 0; i < ids.length; i++) {
			type(form, ids[i], values[i]);
		}
		form.findViewById(R.id.details_listing_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based, so 4 is May, giving 05/20/2024 on screen and
		// 2024-05-20T00:00:00 in the listing.
		date.updateDate(2024, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("05/20/2024", text(form, R.id.details_listing_date));
		pickRow(form, R.id.phCode, 2);
		assertEquals("201", text(form, R.id.details_text_code));
		pickRow(form, R.id.orignal, 1);
		assertEquals("summit-blue.html", text(form, R.id.orignal));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.5);
		here.setLongitude(-122.25);
		// A GPS location is put in place before the toggle, and the saved listing's lat of 37.5
		// checks that it was used.
		shadowOf(form.getSystemService(LocationManager.class)).simulateLocation(here);
		form.findViewById(R.id.details_toggle_state).performClick();
		chooseVideo(form);
		form.findViewById(R.id.details_picture_button).performClick();
		assertEquals(PropertyImageForm.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		addPictures(form, SessionData.getInstance().getProperty());

		form.findViewById(R.id.save_button).performClick();
		assertEquals(form.getString(R.string.flyerCreatedSuccess), alertText(form));
		// The listing just saved is the last one the server holds.
		JsonObject listing = server.listings().get(server.listings().size() - 1);
		assertEquals("77 Pine Rd", listing.get("Address").getAsString());
		assertEquals("2024-05-20T00:00:00", listing.get("ListDate").getAsString());
		assertEquals(server.videos().get(0).id(), listing.get("Videos").getAsString());
		assertEquals("SummitBlue", listing.get("DesignDir").getAsString());
		assertEquals("37.5", listing.get("lat").getAsString());
		assertTrue(server.uploads().keySet().containsAll(List.of("bnb772011.jpg", "FrontHm772012.jpg",
				"Outdoor772013.jpg", "Living772014.jpg")));
		// Pressing ok on the success alert opens the new flyer's page.
		pressAlert(form, R.id.ok);
		String id = listing.get("L.ID").getAsString();
		Intent browser = shadowOf(form).getNextStartedActivity();
		assertEquals(server.url() + "vt/flyers/" + id + ".html", browser.getDataString());
		assertEquals(4, new File(form.getCacheFolder(), id).list().length);
	}

	@Test
	public void saveAlertsTheFirstMissingFieldInOrder() throws Exception {
		AddPropertyForm form = openForm();
		// The first ten alerts match these fields in order. The last three are for the phone code,
		// the video and the picture categories.
		int[] ids = { R.id.details_address, R.id.details_city, R.id.details_state, R.id.details_zip, R.id.details_listing_price,
				R.id.details_listing_date, R.id.details_beds, R.id.details_baths, R.id.details_sqft, R.id.details_lot_size };
		int[] alerts = { R.string.AddressValidAlert, R.string.CityValidAlert, R.string.StateValidAlert, R.string.ZipValidAlert,
				R.string.ListingPriceValidAlert, R.string.ListingDateValidAlert, R.string.BedsValidAlert, R.string.BathsValidAlert,
				R.string.SqFtValidAlert, R.string.LotSizeValidAlert, R.string.phcodeValidAlert, R.string.videoError,
				R.string.imageCategoryError };
		// Each save shows the first field still missing, and it is filled before the next pass.
		// For example, with i equal to 10 the phone code alert appears and row 0 is then picked.
		// On the last pass only the category alert is shown.
		for (int i = 0; i < alerts.length; i++) {
			form.findViewById(R.id.save_button).performClick();
			assertEquals(form.getString(alerts[i]), alertText(form));
			pressAlert(form, R.id.ok);
			if (i < ids.length) {
				type(form, ids[i], "1");
			} else if (i == ids.length) {
				pickRow(form, R.id.phCode, 0);
			} else if (i == ids.length + 1) {
				chooseVideo(form);
			}
		}
		form.findViewById(R.id.details_picture_button).performClick();
		addPictures(form, SessionData.getInstance().getProperty());
		// With the server's phone codes emptied, this save reports the creation error instead of
		// success.
		server.phoneCodes().clear();
		form.findViewById(R.id.save_button).performClick();
		assertEquals(form.getString(R.string.flyerCreatedError), alertText(form));
		assertEquals(3, server.listings().size());
	}
}
