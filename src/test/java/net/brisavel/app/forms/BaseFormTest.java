/*
 * Starts the splash form under two failing conditions and checks that it stops without storing an
 * agent or opening another screen. When the agent lookup finds no agent, it shows the response
 * error after exactly one call. When there is no active network, it shows the network-down alert
 * before any call is made.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.landano.tfc.R;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.SessionData;

public class BaseFormTest extends FormTestCase {

	@Test
	public void anAgentIdOfNoAgentGetsNoDataAndTheStartShowsTheResponseError() {
		// The stub matches these keys to no agent, so the lookup returns nothing usable.
		SessionData.getInstance().setEncodingKeys("9999");
		SplashForm splash = start(SplashForm.class);
		assertEquals(splash.getString(R.string.responseError), alertText(splash));
		assertEquals("SPGetAgentInfo", server.calls().get(0).name());
		assertEquals(1, server.calls().size());
		assertNull(SessionData.getInstance().getAgentInfo());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withTheNetworkDownNothingIsSentAndTheNetworkDownAlertShows() {
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no connectivity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashForm splash = start(SplashForm.class);
		assertEquals(splash.getString(R.string.AlertMsgNetworkDown), alertText(splash));
		assertTrue(server.calls().isEmpty());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
