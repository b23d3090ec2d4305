/*
 * Covers the property picture forms. A row can take a picture from the camera or the library, and
 * the picture is shrunk, listed in the grid and can be deleted there. In sync mode, new pictures
 * are uploaded on leaving. Cached files are matched against a property's image list. photo writes
 * a noisy JPEG that stays above the 100 KB mark, while choose and galleryHandsBack drive a row's
 * add sheet and the chooser result. The forms fill the session's current property, which the tests
 * then inspect.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landano.tfc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.Property;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.model.SubPropertyTypeModel;

public class PictureFormsTest extends FormTestCase {

	/** A real JPEG of noise, well over 100 KB. */
	private File photo(Activity activity, String name) throws Exception {
		// The seed 1 makes the noise the same on every run, so the file size above 100 KB holds
		// each time.
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 600; x++) {
			for (int y = 0; y < 400; y++) {
				// The top byte sets full alpha so every pixel is opaque; the lower 24 bits are a
				// random color.
				bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
			}
		}
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private View row(PropertyImageForm form, int i) {
		ListView list = (ListView) form.findViewById(R.id.ListView);
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row's add button and the sheet's choice (0 camera, 1 library). */
	private void choose(PropertyImageForm form, int row, int choice) {
		row(form, row).findViewById(R.id.btn_addphoto).performClick();
		((ViewGroup) popup(form).getContentView().findViewById(R.id.menuButtonLayout)).getChildAt(choice).performClick();
	}

	private void galleryHandsBack(Activity form, File picture) {
		// Library picks go through a chooser intent; the result carries the file's uri as its
		// data.
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void pickedPictureIsShrunkCountedAndManagedInTheGrid() throws Exception {
		Property property = new Property();
		SessionData.getInstance().setProperty(property);
		PropertyImageForm form = start(PropertyImageForm.class);
		// Row 1 feeds the property's bed-bath model, which is checked below.
		assertEquals("0 Photos", ((TextView) row(form, 1).findViewById(R.id.textPhone)).getText().toString());
		choose(form, 1, 0);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A camera result with no data adds no picture, so the count stays at 0.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals("0 Photos", ((TextView) row(form, 1).findViewById(R.id.textPhone)).getText().toString());
		File big = photo(form, "big.jpg");
		// 102400 bytes is 100 KB; the source must be above it and the stored copy below it.
		assertTrue(big.length() > 102400);
		choose(form, 1, 1);
		galleryHandsBack(form, big);
		assertEquals(ImageGridForm.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		SubPropertyTypeModel bedBath = property.getBedBathModel();
		File picked = new File(bedBath.getImageList().get(0).getFilePath());
		// The stored copy is a separate, shrunk file; the grid's delete later removes it from
		// disk.
		assertTrue(picked.length() > 0 && picked.length() < 102400);
		assertEquals("1 Photos", ((TextView) row(form, 1).findViewById(R.id.textPhone)).getText().toString());

		ImageGridForm grid = start(ImageGridForm.class);
		grid.findViewById(R.id.btn_addPicFromGallery).performClick();
		galleryHandsBack(grid, photo(grid, "second.jpg"));
		assertEquals(2, bedBath.getImageList().size());
		((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, grid.findViewById(R.id.btn_layoutSelected).getVisibility());
		grid.findViewById(R.id.btn_deletePic).performClick();
		assertEquals(1, bedBath.getImageList().size());
		assertFalse(picked.exists());
		grid.findViewById(R.id.btn_close).performClick();
		assertTrue(grid.isFinishing());
		// As office agent 13, the add button on row 0 leaves no sheet showing.
		SessionData.getInstance().setAgentId("13");
		row(form, 0).findViewById(R.id.btn_addphoto).performClick();
		assertFalse(popup(form).isShowing());
	}

	@Test
	public void syncModeUploadsNewPicturesWhenLeaving() throws Exception {
		loadAgent();
		// These four cached files match the first four entries of the listing's final Imgs value.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache/1002");
		dir.mkdirs();
		for (String name : "bnb481021.jpg FrontHm481022.jpg Outdoor481023.jpg Living481024.jpg".split(" ")) {
			new File(dir, name).createNewFile();
		}
		PropertyListForm list = start(PropertyListForm.class);
		ListView rows = (ListView) list.findViewById(R.id.ListView);
		// The list loads in the background; tapping row 1 opens the images form with the sync
		// extra set.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.midLayout).performClick();
		Intent images = shadowOf(list).getNextStartedActivity();
		assertTrue(images.getBooleanExtra("sync", false));
		PropertyImageForm form = start(PropertyImageForm.class, images);
		// Row 2 is the Living section. The new picture takes the number after the last cached one,
		// so Living481024 is followed by Living481025.
		choose(form, 2, 1);
		galleryHandsBack(form, photo(form, "new.jpg"));
		// The upload happens on leaving, and the test waits until the form finishes before
		// checking the server.
		form.onBackPressed();
		waitFor(form::isFinishing);
		assertTrue(server.uploads().containsKey("Living481025.jpg"));
		// The new picture is appended as section|file, with entries joined by ^, after the
		// existing four.
		assertEquals("bnb|bnb481021.jpg^FrontHm|FrontHm481022.jpg^Outdoor|Outdoor481023.jpg^Living|Living481024.jpg^Living|Living481025.jpg",
				server.listing("1002").get("Imgs").getAsString());
		// The uploaded picture is also kept in the listing's cache folder.
		assertTrue(new File(dir, "Living481025.jpg").exists());
	}

	@Test
	public void cachedPicturesSortByPrefixAndCountAsPresent() throws Exception {
		SessionData.getInstance().setProperty(new Property());
		PropertyImageForm form = start(PropertyImageForm.class);
		Property property = new Property();
		property.setlID("1002");
		// The doubled ^ leaves an empty entry, yet the check below passes with only the three
		// named files present.
		property.setImgs("bnb|bnb1.jpg^FrontHm|FrontHm2.jpg^^Living|Living3.jpg");
		// A property with no images counts as fully present; this one fails until its files exist.
		assertTrue(form.allImagesPresent(new Property()));
		assertFalse(form.allImagesPresent(property));
		File dir = new File(form.getCacheFolder(), "1002");
		dir.mkdir();
		// BNB9.jpg matches bnb despite its case, giving bed-bath two files. Living3.jpg lands in
		// the kitchen model and outdoor4.jpg in outdoor living. other.jpg matches no section.
		for (String name : "bnb1.jpg BNB9.jpg FrontHm2.jpg Living3.jpg outdoor4.jpg other.jpg".split(" ")) {
			new File(dir, name).createNewFile();
		}
		assertTrue(form.allImagesPresent(property));
		property.update(form);
		assertEquals(2, property.getBedBathModel().getImageList().size());
		assertEquals(1, property.getHouseExteriorModel().getImageList().size());
		assertEquals(1, property.getKitchenModel().getImageList().size());
		assertEquals(1, property.getOutdoorLivingModel().getImageList().size());
		// Pictures taken from the cache are marked as synced.
		assertTrue(property.getKitchenModel().getImageList().get(0).isSync());
		assertTrue(property.isImagesDownloaded());
	}
}
