package net.brisavel.app.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;

import net.brisavel.app.model.UserBean;

/**
 * Keeps the one UserBean (registration and identity) in the app's db4o file.
 */
public class UserBeanProvider {
	private static UserBeanProvider instance = null;
	private Context context;
	private DB4oHelper helper;

	private UserBeanProvider(Context context) {
		this.context = context;
		this.helper = new DB4oHelper(context);
	}

	/**
	 * One provider for the application, made anew when the application changes.
	 */
	public static synchronized UserBeanProvider getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new UserBeanProvider(app);
		}
		return instance;
	}

	/**
	 * The stored UserBean, or a new one when none is stored.
	 */
	public UserBean load() {
		ObjectSet<UserBean> result = helper.db().query(UserBean.class);
		if (result.isEmpty()) {
			return new UserBean();
		}
		return result.get(0);
	}

	public void store(UserBean bean) {
		ObjectContainer db = helper.db();
		for (UserBean old : db.query(UserBean.class)) {
			if (old != bean) {
				db.delete(old);
			}
		}
		db.store(bean);
		db.commit();
	}
}
