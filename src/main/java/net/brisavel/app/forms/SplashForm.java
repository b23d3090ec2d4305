package net.brisavel.app.forms;

import android.os.Bundle;

import net.brisavel.app.db.UserBeanProvider;

/**
 * The start: takes the registered agent's ids (else the built-in default), then loads the agent,
 * its phone codes and the franchises, and opens Home.
 */
public class SplashForm extends BaseForm {

	@Override
	public void create(Bundle savedInstanceState) {
		if (UserBeanProvider.getInstance(this).load().isRegistered()) {
			setAppData();
		}
		requestAgentInfo();
	}

	@Override
	public String getActionBarTitle() {
		return null;
	}
}
