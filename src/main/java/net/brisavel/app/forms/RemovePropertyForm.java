/*
 * Sends one request when created, posting the agent ID encoded with the session keys, the app ID
 * and an empty filenames field under action 0; the form handles no reply itself and only sets the
 * title.
 */
package net.brisavel.app.forms;

import android.os.Bundle;

import com.landano.tfc.R;

import java.util.Hashtable;

public class RemovePropertyForm extends BaseForm{
	
	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_remove);
		executeRequest();
	}
	
	private void executeRequest(){
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("AgentID", Encrypt2(getSessionData().getAgentId(),getSessionData().getEncodingKeys()));
		properties.put("AppID", getSessionData().getAppId());
		properties.put("filenames", "");
		executeRequest(0, "SpUploadImg.aspx", null, properties);
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.remove_property);
	}
	
}
