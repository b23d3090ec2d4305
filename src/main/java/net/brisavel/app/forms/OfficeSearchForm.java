/*
 * On creation, inflates the layout and sends one office search request carrying the encrypted
 * agent id, the app id and empty franchise and office values. The response handler and the item
 * click handler have empty bodies, so the screen shows only the layout under its title.
 */
package net.brisavel.app.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.landano.tfc.R;

import java.util.Hashtable;

public class OfficeSearchForm extends BaseForm {
	/**
	 * Request code passed to executeRequest and returned to onTaskOk as requestCode.
	 */
	static private final int REQUEST_OFFICESERACH = 1;

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.promo_code);
		executeOfficeSearch();
	}

	private void executeOfficeSearch() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Only the agent id is encrypted with the session encoding keys; the app id and the empty
		// filters are sent as they are.
		parameters.put(
				"AgentId",
				Encrypt2(getSessionData().getAgentId(), getSessionData()
						.getEncodingKeys()));
		parameters.put("AppId", getSessionData().getAppId());
		parameters.put("Fran", "");
		parameters.put("Office", "");
		executeRequest(REQUEST_OFFICESERACH, "SPOfficeSearch.aspx",
				null, parameters);
	}

	@Override
	protected void onTaskOk(int requestCode, Object requestObject,
			Object responseObject) throws Exception {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.OfficeSubscriptionrequirements);
	}
}
