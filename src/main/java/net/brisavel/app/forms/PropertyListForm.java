/*
 * Lists the properties the server returns for the current agent and lets the user filter them by
 * agent, open one for editing or photo management, delete it or toggle it active. Every resume
 * sends the list request. onTaskOk rebuilds the full list, a per-agent map and a sorted agent menu
 * from the reply. The delete and active/inactive requests reload the list when the server answers
 * "1". onEdit and onImagesDesc set editMode, which onDownloadComplete reads to choose between
 * AddPropertyForm and PropertyImageForm. onDownloadComplete is called directly when
 * allImagesPresent holds.
 */
package net.brisavel.app.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.landano.tfc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import net.brisavel.app.adapter.PropertyListAdapter;
import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.model.Property;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.DropDownPop;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyListForm extends BaseForm implements DropDownPop.IDropDownPopupListener{
	private PropertyListAdapter adapter = null;
	public  boolean isremove =false;
	private  static final int REQUEST_LIST = 1;
	private static final int REQUEST_DELETE = 2;
	private static final int REQUEST_ACTIVE_INACTVE = 3;
	/**
	 * Set by onEdit and onImagesDesc just before checkSyncImages, and read in onDownloadComplete
	 * to pick the next screen.
	 */
	private boolean editMode = false;
	private int currentIndex = 0;
		
	/**
	 * Maps an agent ID to that agent's listings; filled alongside agentsList, whose entries carry
	 * the same IDs as values.
	 */
	private Hashtable<String, ArrayList<Property>> agentMapTable = new Hashtable<String, ArrayList<Property>>();
	private ArrayList<Property> propertyList = new ArrayList<Property>();
	private ArrayList<NameValuePair> agentsList = new ArrayList<NameValuePair>();
	
	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_remove);
		if(getIntent().getExtras() !=null){
			isremove = getIntent().getBooleanExtra("isremove",false);
		}
		initializeListView();
		init();
		addSearchIcon();
	}
	
	@Override
	protected void onSearchIconClicked() {
		View v = findViewById(android.R.id.content).getRootView();
		NameValuePair[] options = new NameValuePair[agentsList.size()];
		agentsList.toArray(options);
		DropDownPop p = new DropDownPop(this, this, options, currentIndex);
		p.show(v);
	}
	
	private void init(){
		ListView listView = (ListView)findViewById(R.id.ListView);
		adapter = new PropertyListAdapter(this, false);
		listView.setAdapter(adapter);
		
	}
	
	private void executeRequest(){
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("AgentID", Encrypt2(getSessionData().getAgentId(),getSessionData().getEncodingKeys()));
		properties.put("AppID", getSessionData().getAppId());
		executeRequest(REQUEST_LIST, "SpGetPropertyListByAgent.aspx", null, properties);
	}
	
	@Override
	public String getActionBarTitle() {
		return isremove ? getString(R.string.remove_property) :
			  isOfficeVersion() ? getString(R.string.AllAgents) : getString(R.string.edit_property);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up edits, deletions and state changes made on screens
		// pushed from here.
		executeRequest();	
	}
	
	@Override
	protected void onTaskOk(int action, Object payLoad, Object data)
			throws Exception {
		switch (action) {
		case REQUEST_LIST:
			JSONObject result = (JSONObject)data;
			JSONArray propertyArray = result.getJSONArray("Listings");
			// With no listings the alert closes the screen once confirmed, while the code below
			// still clears the lists and shows nothing.
			if(propertyArray.length() == 0){
				showAlert(getTextById(R.string.NODataFound),new AlertPopup.onButtonSelListener() {
					@Override
					public void onButtonSelected(int which) {
						finish();
					}
				});
			}
			// All four collections are cleared first, so a reload replaces the previous result
			// rather than appending to it.
			propertyList.clear();
			agentMapTable.clear();
			agentsList.clear();
			adapter.clear();
			for(int i = 0; i< propertyArray.length(); i++){
				Property property = Property.create(propertyArray.getJSONObject(i));
				property.update(this);
				adapter.add(property);
				
				propertyList.add(property);
				
				// group listings per agent for the agent filter
				ArrayList<Property> list = agentMapTable.get(property.getAgentId());
				// On an agent's first listing this creates the list and one menu entry, so each
				// agent appears once however many listings it has.
				if(list == null){
					list = new ArrayList<Property>();
					NameValuePair pair = new NameValuePair(property.getAgentName(),property.getAgentId());
					agentsList.add(pair);
					agentMapTable.put(property.getAgentId(), list);
				}
				list.add(property);
			}
			
			// Sorting ignores case, so agents "bob" and "Alice" order as Alice, bob; the All
			// agents entry is inserted afterwards so it stays at index 0.
			Collections.sort(agentsList, new Comparator<NameValuePair>() {
				@Override
				public int compare(NameValuePair lhs, NameValuePair rhs) {
					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});
			
			agentsList.add(0, new NameValuePair(getString(R.string.AllAgents),"0"));
			
			adapter.setDelete(isremove);
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_DELETE:
		case REQUEST_ACTIVE_INACTVE:	
			String str_result =  (String)data;
			// Any answer other than "1" is treated as failure and leaves the list as it is.
			if("1".equalsIgnoreCase(str_result)){
					executeRequest();
			}else{
				showAlert(getTextById(R.string.responseError));
			}
			break;
		}
		
	}
	public void onImagesDesc(Property property) {
		editMode = false;
		checkSyncImages(property);	
	}
	
	private void checkSyncImages(final Property property){
		
		
		// When all photos are present the chosen screen opens at once; otherwise the user may go
		// back (button 0, nothing happens) or download (button 1).
		if(allImagesPresent(property)){
			onDownloadComplete(property);
			
		}else{
			String yesText = getTextById(R.string.goBack);
			String noText = getTextById(R.string.downloadPicFromServer);
			showYesNoAlert(getTextById(R.string.noPhotoFoundHeader), getString(R.string.NO_PhotoFoundText), new String[]{yesText,noText}, new AlertPopup.onButtonSelListener() {
				@Override
				public void onButtonSelected(int which) {
					if(which == 1){
						download(property);
					}
				}
			});
			
		}
	}
	
	
	public void onEdit(Property property) {
		
		editMode = true;
		checkSyncImages(property);	
	}
	
	
	@Override
	protected void onDownloadComplete(Property property) {
		// The chosen property reaches the next screen through session data rather than through the
		// intent.
		getSessionData().setProperty(property);
		
		if(editMode){
			Intent intent = new Intent(this, AddPropertyForm.class);
			intent.putExtra("edit_property", true);
			intent.putExtra("headerTile", true);
			pushWithData(intent);
		}else{
			Intent intent = new Intent(this, PropertyImageForm.class);
			intent.putExtra("sync", true);
			intent.putExtra("headerTile", true);
			pushWithData(intent);
		}
		adapter.notifyDataSetChanged();
	}


	
	
	public  void deleteProperty(final Property property){
		
		// Deleting and toggling are offered only outside the office version; in the office version
		// both methods return without doing anything.
		if (!isOfficeVersion()) {

			String yesText = getString(R.string.Delete_Flyer);
			String noText = getString(R.string.cancel);
			showYesNoAlert(getString(R.string.Alert),
					getString(R.string.delete_text), new String[] { yesText,
							noText }, new AlertPopup.onButtonSelListener() {

						@Override
						public void onButtonSelected(int which) {

							// Button 0 is the delete choice; cancel sends nothing.
							if (which == 0) {
								Hashtable<String, String> properties = new Hashtable<String, String>();
								properties.put("AgentID", Encrypt2(
										getSessionData().getAgentId(),
										getSessionData().getEncodingKeys()));
								properties.put("AppID", getSessionData()
										.getAppId());
								properties.put("TxtId", property.gettID());
								properties.put("Ph",
										property.getPhForCode());
								properties.put("LId", property.getlID());
								executeRequest(REQUEST_DELETE,
										"SpRemoveProperty.aspx", null,
										properties, true);
							}
						}
					});
		}
	}
	
	public void makeActiveInactive(Property model){
		if (!isOfficeVersion()) {
			Hashtable<String, String> properties = new Hashtable<String, String>();
			properties
			.put("AgentID",
					Encrypt2(getSessionData().getAgentId(), getSessionData()
							.getEncodingKeys()));
			properties.put("AppID", getSessionData().getAppId());
			properties.put("TxtId", model.gettID());
			properties.put("Ph", model.getPhForCode());
			properties.put("TxtCode", model.getTxtCode());
			// Sends the opposite of the current state: an active listing sends "0" and an inactive
			// one sends "1".
			properties.put("txtActive", model.getActive() ? "0" : "1");
			executeRequest(REQUEST_ACTIVE_INACTVE, "SPsetPropInactive.aspx", null,
					properties, true);
		}
	}
	
	@Override
	public void onDropDownSelected(int index) {
		NameValuePair pair = agentsList.get(index);
		adapter.clear();
		// Index 0 is the All agents entry added after sorting; every other index maps back through
		// its agent ID. For example, with the menu [All agents, Alice, bob], index 2 shows bob's
		// listings and a title like "View bob (3 items)".
		if(index == 0){
			adapter.addAll(propertyList);
		}else{
			adapter.addAll(agentMapTable.get(pair.getValue()));
		}
		updateTitle(getString(R.string.View) + " " + pair.getName() + " " + "(" + adapter.getCount() + " items" + ")");
		adapter.notifyDataSetChanged();
		
	}
	
	
	
	
}
