/*
 * Runs as a JUnit test so that Robolectric and the replacement server from FormTestCase are set
 * up. It starts the manifest's launcher form, waits for the form it opens, starts Home with that
 * same intent and prints Home's title, tiles and agent.
 */
package net.brisavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.landano.tfc.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.brisavel.app.forms.HomeForm;
import net.brisavel.app.model.SessionData;

/**
 * Not a test: starts the app against the listing-service replacement and prints what Home shows.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends FormTestCase {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher form is resolved from the package manager, not named in code, so the run
		// follows whatever the manifest declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// The start form's requests answer on other threads, so the main looper is run until it
		// queues the next form.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		HomeForm home = start(HomeForm.class, shadowOf(splash).getNextStartedActivity());
		System.out.println("Listing service: " + server.url());
		System.out.println("Screen: " + home.getSupportActionBar().getTitle());
		for (int tile : new int[] { R.id.img_add, R.id.img_remove, R.id.img_edit, R.id.img_capture, R.id.img_agent, R.id.img_setting }) {
			System.out.println("  [" + text(home, tile) + "]");
		}
		System.out.println("Agent: " + SessionData.getInstance().getAgentInfo().getName());
	}
}
