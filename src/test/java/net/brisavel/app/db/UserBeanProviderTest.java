/*
 * Checks that a UserBean stored through UserBeanProvider survives closing the db4o container and
 * reads back with the same fields.
 */
package net.brisavel.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.model.UserBean;

public class UserBeanProviderTest extends FormTestCase {

	@Test
	public void storedBeanIsLoadedBackAfterTheContainerIsClosed() {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh database holds no bean, so load returns a new, unregistered one.
		assertFalse(UserBeanProvider.getInstance(app).load().isRegistered());
		UserBean bean = UserBeanProvider.getInstance(app).load();
		bean.setRegistered(true);
		bean.setAgentId("13");
		bean.setEncriptionKey("5678");
		UserBeanProvider.getInstance(app).store(bean);
		// After the close, the next load has to read from the file. assertNotSame shows that a new
		// object comes back rather than the stored instance.
		new DB4oHelper(app).close();

		UserBean loaded = UserBeanProvider.getInstance(app).load();
		assertNotSame(bean, loaded);
		assertTrue(loaded.isRegistered());
		assertEquals("13", loaded.getAgentId());
		assertEquals("5678", loaded.getEncriptionKey());
	}
}
