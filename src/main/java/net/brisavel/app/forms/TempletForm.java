/*
 * Shows the template layout with the support action bar hidden and an empty title.
 */
package net.brisavel.app.forms;

import android.os.Bundle;

import com.landano.tfc.R;

public class TempletForm extends BaseForm {

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.templete_activity);
		getActionBar();
		getSupportActionBar().hide();
	}

	@Override
	public String getActionBarTitle() {
		return "";
	}

}
