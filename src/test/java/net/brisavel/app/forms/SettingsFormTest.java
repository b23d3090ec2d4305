/*
 * Tests the settings screen: activation key entry and its checks, the subscription expiry check,
 * and the links it opens. The activation keys span eight boxes, four per key. Activation and
 * subscription calls go to the stub server, whose answers drive the alerts the tests expect. The
 * stored registered flag is read back from UserBeanProvider to check what the form saved.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.landano.tfc.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.db.UserBeanProvider;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.view.MonitoringEditText;
import net.brisavel.stub.ListingServer.Call;

public class SettingsFormTest extends FormTestCase {
	/**
	 * The boxes are listed as key 1 then key 2, so index i and index i + 4 are the same box of
	 * each key. The paste test joins them in this order.
	 */
	private static final int[] KEY_BOXES = { R.id.activationKey1_Box1, R.id.activationKey1_Box2, R.id.activationKey1_Box3,
			R.id.activationKey1_Box4, R.id.activationKey2_Box1, R.id.activationKey2_Box2, R.id.activationKey2_Box3,
			R.id.activationKey2_Box4 };

	@Test
	public void pastedKeysFillTheBoxesAndTheRefusedActivationShowsTheError() {
		SettingsForm settings = start(SettingsForm.class);
		ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("keys",
				"Activation Key1: AAAA-BBBB-CCCC-DDDD Activation Key2: EEEE-FFFF-GGGG-HHHH"));
		((MonitoringEditText) settings.findViewById(R.id.activationKey2_Box3)).onTextContextMenuItem(android.R.id.paste);
		// Pasting into any box, here the third box of key 2, spreads the labelled keys over all
		// eight boxes, one four-letter group each.
		StringBuilder keys = new StringBuilder();
		for (int box : KEY_BOXES) {
			keys.append(text(settings, box)).append(' ');
		}
		assertEquals("AAAA BBBB CCCC DDDD EEEE FFFF GGGG HHHH ", keys.toString());

		type(settings, R.id.cell_phone_Box1, "480");
		type(settings, R.id.cell_phone_Box2, "555");
		type(settings, R.id.cell_phone_Box3, "0110");
		settings.findViewById(R.id.btn_activate).performClick();
		// The stub server refuses this activation, so the form shows the register error and the
		// app stays unregistered.
		assertEquals(settings.getString(R.string.ErrorInRegisterText), alertText(settings));
		Call call = server.calls().get(0);
		assertEquals("ActivationIOS", call.name());
		// The three phone boxes are sent joined as one number in ph. The two keys, without dashes,
		// pass through Encrypt2 into tkn.
		assertEquals("4805550110", call.params().get("ph"));
		assertEquals(BaseForm.Encrypt2("AAAABBBBCCCCDDDD", "EEEEFFFFGGGGHHHH"), call.params().get("tkn"));
		assertFalse(UserBeanProvider.getInstance(settings).load().isRegistered());
	}

	@Test
	public void activationChecksThePhoneThenKey1ThenKey2() {
		SettingsForm settings = start(SettingsForm.class);
		type(settings, R.id.cell_phone_Box1, "480");
		type(settings, R.id.cell_phone_Box2, "555");
		// Fills boxes 1 to 3 of both keys and leaves box 4 of each empty, so each check can be
		// tripped in turn.
		for (int i = 0; i < 3; i++) {
			type(settings, KEY_BOXES[i], "AAAA");
			type(settings, KEY_BOXES[i + 4], "EEEE");
		}
		// With the third phone box empty, the phone check fires first, even though both keys are
		// also incomplete.
		assertEquals(settings.getString(R.string.cellNumberAlert), activate(settings));
		type(settings, R.id.cell_phone_Box3, "0110");
		assertEquals(settings.getString(R.string.ActivatioNumberAlert1), activate(settings));
		type(settings, KEY_BOXES[3], "AAAA");
		assertEquals(settings.getString(R.string.ActivatioNumberAlert2), activate(settings));
		// No check passed, so the server was never called.
		assertTrue(server.calls().isEmpty());
	}

	@Test
	public void expiredSubscriptionUnregistersTheAppAndClosesAllForms() {
		HomeForm home = start(HomeForm.class);
		// Runs the main-looper tasks due within the next second, so the home form's start-up work
		// finishes before the app is registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		register("12", "1234", "123");
		// Built through an ActivityController rather than start, so the test can later pause and
		// resume this same instance.
		ActivityController<SettingsForm> controller = Robolectric.buildActivity(SettingsForm.class).setup();
		SettingsForm settings = controller.get();
		waitFor(() -> text(settings, R.id.subscriptionText).length() > 0);
		// The subscription text loads asynchronously. Its expiry date has already passed, so the
		// form shows the expired alert and clears the registration.
		assertEquals("Monthly, 1 text code - expires 01/31/2024", text(settings, R.id.subscriptionText));
		String expired = settings.getString(R.string.YourApplicationExpired);
		assertEquals(expired, alertText(settings));
		assertFalse(UserBeanProvider.getInstance(settings).load().isRegistered());

		// Registered again, the form comes back from the background: the check runs on resume.
		register("12", "1234", "123");
		// Keeps the current alert so the wait below can tell a new alert from this one.
		PopupWindow first = popup(settings);
		// Counting the calls first lets the test check that the first call after resume is
		// SPGetSubscription.
		int before = server.calls().size();
		controller.pause().resume();
		waitFor(() -> popup(settings) != first);
		assertEquals(expired, alertText(settings));
		assertEquals("SPGetSubscription", server.calls().get(before).name());
		assertFalse(UserBeanProvider.getInstance(settings).load().isRegistered());
		// Acknowledging the expiry alert finishes every open form, including the home form started
		// earlier.
		pressAlert(settings, R.id.ok);
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void linksStartTheBrowserTheLogMailAndTheSubscriptionForms() throws Exception {
		// With no agent id the agent link is hidden; once agent 13 is set, a newly started form
		// shows it.
		assertEquals(View.GONE, start(SettingsForm.class).findViewById(R.id.AgentLink).getVisibility());
		SessionData.getInstance().setAgentId("13");
		SettingsForm settings = start(SettingsForm.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.AgentLink).getVisibility());

		settings.findViewById(R.id.btn_change).performClick();
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://subscriptions.example/SpSubscription.aspx", browser.getDataString());

		// The log file's contents become the mail body. The mail intent arrives wrapped in a
		// chooser intent under EXTRA_INTENT.
		Files.writeString(new File(settings.getFilesDir(), "log.txt").toPath(), "response:1\n");
		settings.findViewById(R.id.send_Logs).performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("response:1\n", mail.getStringExtra(Intent.EXTRA_TEXT));

		int[] links = { R.id.AgentLink, R.id.SettingLink };
		Class<?>[] forms = { SubOptionsForm.class, SubscriptionRequirementForm.class };
		// Link i must open forms[i].
		for (int i = 0; i < links.length; i++) {
			settings.findViewById(links[i]).performClick();
			assertEquals(forms[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Presses Activate and returns the alert's message, closing the alert. */
	private String activate(SettingsForm settings) {
		// Closing the alert after reading it lets the next call find a fresh alert rather than
		// this one.
		settings.findViewById(R.id.btn_activate).performClick();
		String message = alertText(settings);
		pressAlert(settings, R.id.ok);
		return message;
	}
}
