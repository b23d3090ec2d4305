/*
 * Checks the home screen's tiles. Each tile starts its own form. The add tile opens a sheet whose
 * first two buttons start the two add-property forms. For office agent 13, the add and remove
 * tiles do nothing and the header shows the office title.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landano.tfc.R;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.SessionData;

public class HomeFormTest extends FormTestCase {

	@Test
	public void tilesStartTheirForms() {
		HomeForm home = start(HomeForm.class);
		int[] tiles = { R.id.img_remove, R.id.img_edit, R.id.img_capture, R.id.img_agent, R.id.img_setting };
		// Remove and edit both open the property list, so forms runs parallel to tiles with one
		// repeated entry.
		Class<?>[] forms = { PropertyListForm.class, PropertyListForm.class, CaptureForm.class, AgentForm.class, SettingsForm.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(forms[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		String[] sheet = { AddPropertyForm.class.getName(), VideoAddPropertyForm.class.getName() };
		for (int i = 0; i < sheet.length; i++) {
			home.findViewById(R.id.img_add).performClick();
			PopupWindow popup = popup(home);
			((ViewGroup) popup.getContentView().findViewById(R.id.menuButtonLayout)).getChildAt(i).performClick();
			assertEquals(sheet[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void officeVersionAddsAndRemovesNothing() {
		SessionData.getInstance().setAgentId("13");
		HomeForm home = start(HomeForm.class);
		home.findViewById(R.id.img_add).performClick();
		home.findViewById(R.id.img_remove).performClick();
		// No popup and no started activity show that both taps were ignored.
		assertNull(popup(home));
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.OfficeVerHeaderName), home.getSupportActionBar().getTitle());
	}
}
