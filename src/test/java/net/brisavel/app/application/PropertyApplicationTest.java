/*
 * Drives two forms through their lifecycles to check how PropertyApplication tracks the current
 * form, the background flag and whether any form is still alive.
 */
package net.brisavel.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.forms.HomeForm;
import net.brisavel.app.forms.SettingsForm;

public class PropertyApplicationTest extends FormTestCase {

	@Test
	public void countsFormsAndFlagsAReturnToTheSameForm() {
		ActivityController<HomeForm> home = Robolectric.buildActivity(HomeForm.class).setup();
		ActivityController<SettingsForm> settings = Robolectric.buildActivity(SettingsForm.class).setup();
		assertEquals(SettingsForm.class.getName(), PropertyApplication.getCurrentClassName());
		assertFalse(PropertyApplication.isBackground());

		// Stopping a form and bringing the same form back sets the background flag.
		settings.pause().stop().restart().start().resume();
		assertTrue(PropertyApplication.isBackground());

		// Resuming a different form clears the flag and makes it the current class.
		home.pause().resume();
		assertFalse(PropertyApplication.isBackground());
		assertEquals(HomeForm.class.getName(), PropertyApplication.getCurrentClassName());

		// The app counts as running until its last form is destroyed.
		settings.pause().stop().destroy();
		assertTrue(PropertyApplication.isAppRunning());
		home.pause().stop().destroy();
		assertFalse(PropertyApplication.isAppRunning());
	}
}
