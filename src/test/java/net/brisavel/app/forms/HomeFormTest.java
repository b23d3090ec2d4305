package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landano.tfc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.brisavel.app.model.SessionData;

@RunWith(RobolectricTestRunner.class)
public class HomeFormTest {

	@Test
	public void tilesStartTheirForms() {
		SessionData.getInstance().setAgentId("12");
		HomeForm home = Robolectric.buildActivity(HomeForm.class).setup().get();
		int[] tiles = { R.id.img_remove, R.id.img_edit, R.id.img_capture, R.id.img_agent, R.id.img_setting };
		Class<?>[] forms = { PropertyListForm.class, PropertyListForm.class, CaptureForm.class, AgentForm.class, SettingsForm.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(forms[i].getName(), started.getComponent().getClassName());
		}
		home.findViewById(R.id.img_add).performClick();
		PopupWindow sheet = shadowOf(home.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) sheet.getContentView().findViewById(R.id.menuButtonLayout);
		items.getChildAt(1).performClick();
		assertEquals(VideoAddPropertyForm.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
