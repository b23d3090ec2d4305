package net.brisavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.landano.tfc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.brisavel.app.db.DB4oHelper;
import net.brisavel.app.db.UserBeanProvider;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.model.UserBean;
import net.brisavel.stub.ListingServer;

/**
 * Runs each test against a fresh listing-service replacement, with the session reset to the
 * built-in default agent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FormTestCase {
	protected ListingServer server;

	@Before
	public void startServer() throws Exception {
		server = ListingServer.start();
		SessionData session = SessionData.getInstance();
		session.setUrl(server.url());
		net.brisavel.app.youtube.VideoChooserActivity.setRootUrl(server.url());
		session.setAgentId("12");
		session.setAppId("123");
		session.setEncodingKeys("1234");
		session.getPhoneCodeList().clear();
		session.getFranchiseList().clear();
		session.setAgentInfo(null);
		session.setProperty(null);
		session.setEditMode(false);
	}

	@After
	public void stopServer() {
		new DB4oHelper(RuntimeEnvironment.getApplication()).close();
		ImageLoader.getInstance().destroy();
		server.stop();
	}

	protected <T extends Activity> T start(Class<T> form) {
		return Robolectric.buildActivity(form).setup().get();
	}

	protected <T extends Activity> T start(Class<T> form, Intent intent) {
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	/**
	 * Runs the main looper, with its clock, until the condition holds: requests answer on other
	 * threads.
	 */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Loads the session's agent, phone codes and franchises through the start form; takes Home's start off the queue. */
	protected void loadAgent() {
		Activity splash = start(net.brisavel.app.forms.SplashForm.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		shadowOf(splash).getNextStartedActivity();
	}

	/** Stores a registered UserBean of that agent, as a granted activation would. */
	protected void register(String agentId, String key, String appId) {
		UserBeanProvider provider = UserBeanProvider.getInstance(RuntimeEnvironment.getApplication());
		UserBean bean = provider.load();
		bean.setAgentId(agentId);
		bean.setEncriptionKey(key);
		bean.setAppID(appId);
		bean.setRegistered(true);
		provider.store(bean);
	}

	/** Waits until the app shows an alert, and returns its message. */
	protected String alertText(Activity activity) {
		waitFor(() -> popup(activity) != null && popup(activity).isShowing()
				&& popup(activity).getContentView().findViewById(R.id.TextMessage) != null);
		return ((TextView) popup(activity).getContentView().findViewById(R.id.TextMessage)).getText().toString();
	}

	/** Presses the alert's button with that id (ok, btn_yes, btn_cancel). */
	protected void pressAlert(Activity activity, int buttonId) {
		alertText(activity);
		View button = popup(activity).getContentView().findViewById(buttonId);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected PopupWindow popup(Activity activity) {
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}
}
