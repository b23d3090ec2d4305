/*
 * Checks the splash screen's start-up: it loads agent data and then opens the home form, which
 * uses the office header for a registered office agent. Both tests wait for the started intent,
 * because the loading finishes before home is launched.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landano.tfc.R;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.SessionData;

public class SplashFormTest extends FormTestCase {

	@Test
	public void startLoadsTheDefaultAgentAndOpensHome() {
		SplashForm splash = start(SplashForm.class);
		SessionData session = SessionData.getInstance();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeForm.class.getName(), home.getComponent().getClassName());
		// With nothing registered, the session ends up with agent 12 and non-empty phone code and
		// franchise lists.
		assertEquals("12", session.getAgentInfo().getaId());
		assertFalse(session.getPhoneCodeList().isEmpty());
		assertFalse(session.getFranchiseList().isEmpty());
	}

	@Test
	public void startWithTheRegisteredOfficeAgentOpensTheOfficeHome() {
		register("13", "5678", "456");
		SplashForm splash = start(SplashForm.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// Starting the intent that the splash produced lets the test read the home form's title.
		HomeForm home = start(HomeForm.class, shadowOf(splash).getNextStartedActivity());
		assertEquals("13", SessionData.getInstance().getAgentInfo().getaId());
		// The first server call carries the registered app id 456.
		assertEquals("456", server.calls().get(0).params().get("AppId"));
		assertEquals(home.getString(R.string.OfficeVerHeaderName), home.getSupportActionBar().getTitle().toString());
	}
}
