/*
 * Loads the captured inquiries and lists them, with three tabs that sort by address, date or name
 * and a drop-down that filters by agent. Each response fills allInquiries, groups the inquiries by
 * agent id and builds an agent list whose index 0 means all agents. Tab sorts reorder inquiryList,
 * the list given to the adapter. A drop-down choice refills the adapter from allInquiries or from
 * one agent's group. lastView remembers the selected tab so that onTaskOk can reapply its sort
 * after loading.
 */
package net.brisavel.app.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landano.tfc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import net.brisavel.app.adapter.CapturedInfoAdapter;
import net.brisavel.app.model.Inquiry;
import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.DropDownPop;
import net.brisavel.app.popup.EnquiryAlertPopup;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptureForm extends BaseForm implements View.OnClickListener,
		AdapterView.OnItemClickListener, DropDownPop.IDropDownPopupListener {
	private static final int REQUEST_CAPTURED_INFO = 1;
	private static final String SIMPLE_DATE_FORMATE = "yyyy-MM-dd'T'HH:mm:ss";
	private CapturedInfoAdapter adapter;
	private ListView listView;
	/**
	 * The sort methods reorder this list in place and then notify the adapter.
	 */
	protected ArrayList<Inquiry> inquiryList = new ArrayList<Inquiry>();
	/**
	 * Set when create clicks the address tab; onTaskOk uses it without a null check.
	 */
	private View lastView = null;
	/**
	 * Position of the current drop-down choice in agentsList; 0 is the All agents entry.
	 */
	private int currentIndex = 0;
	/**
	 * Maps each agent id to that agent's inquiries in response order. It is rebuilt on each load
	 * and read by onDropDownSelected.
	 */
	private Hashtable<String, ArrayList<Inquiry>> agentMapTable = new Hashtable<>();
	private ArrayList<Inquiry> allInquiries = new ArrayList<Inquiry>();
	private ArrayList<NameValuePair> agentsList = new ArrayList<NameValuePair>();

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_capture);
		initListView();
		executeCapturedInfo();
		init();
		// Selecting the address tab here sets lastView before any response is handled.
		onClick(findViewById(R.id.tab_address));
		addSearchIcon();
	}

	@Override
	protected void onSearchIconClicked() {
		View v = findViewById(android.R.id.content).getRootView();
		// agentsList is copied into an array for the popup together with currentIndex; the choice
		// comes back through onDropDownSelected.
		NameValuePair options[] = new NameValuePair[agentsList.size()];
		agentsList.toArray(options);
		DropDownPop p = new DropDownPop(CaptureForm.this, CaptureForm.this, 
				  										options, currentIndex);
		p.show(v);
	}
	
	private void initListView() {
		adapter = new CapturedInfoAdapter(this,inquiryList);
		listView = (ListView) findViewById(R.id.captureListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void updateTabView(View v) {
		// On the first call lastView becomes v, so the block below deselects and then reselects
		// the same view. Later calls deselect the old tab and select the new one.
		if (lastView == null) {
			lastView = v;
		}
		if (lastView != null) {
			lastView.setSelected(false);
			lastView = v;
			lastView.setSelected(true);
		}
	}

	private void init() {
		findViewById(R.id.tab_address).setOnClickListener(this);
		findViewById(R.id.tab_date).setOnClickListener(this);
		findViewById(R.id.tab_name).setOnClickListener(this);
	}

	@Override
	public String getActionBarTitle() {
		return isOfficeVersion() ? getString(R.string.AllAgents) : getString(R.string.capture_info);
	}

	private void executeCapturedInfo() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("AgentId",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		properties.put("AppId", getSessionData().getAppId());
		// The phone comes from the agent info in session data, so that info must already be loaded
		// when this form opens.
		properties.put("Ph",getSessionData().getAgentInfo().getPh());
		executeRequest(REQUEST_CAPTURED_INFO, "SPGetCapturedData.aspx", null,properties);
	}

	@Override
	protected void onTaskOk(int taskID, Object userData, Object result)
			throws Exception {
		switch (taskID) {
		case REQUEST_CAPTURED_INFO:
			JSONObject jsonObject = (JSONObject) result;
			JSONArray inquiryArray = jsonObject.getJSONArray("Inquiry");
			// An empty array shows an alert whose button finishes the form, but processing still
			// continues below and clears the lists.
			if (inquiryArray.length() == 0) {
				showAlert(getTextById(R.string.NODataFound),new AlertPopup.onButtonSelListener() {
					@Override
					public void onButtonSelected(int selectedButtonIndex) {
						finish();
					}
				});
			}
			allInquiries.clear();
			agentMapTable.clear();
			agentsList.clear();
			adapter.clear();
			for (int i = 0; i < inquiryArray.length(); i++) {
				Inquiry inquiry = Inquiry.create(inquiryArray.getJSONObject(i));
				adapter.add(inquiry);
				allInquiries.add(inquiry);
				// The first inquiry seen for an agent id also adds that agent to agentsList, named
				// by that inquiry's getNm. Ids 5, 3, 5 give two groups, 5 with two inquiries and 3
				// with one, and two agents.
				ArrayList<Inquiry> list = agentMapTable.get(inquiry.getaID());
				if (list == null) {
					list = new ArrayList<Inquiry>();
					NameValuePair pair = new NameValuePair(inquiry.getNm(),inquiry.getaID());
					agentsList.add(pair);
					agentMapTable.put(inquiry.getaID(), list);
				}
				list.add(inquiry);
			}
			// Agents are sorted by lowercased name before the All entry goes in at index 0 with
			// value 0, so drop-down index 0 means every inquiry.
			Collections.sort(agentsList,
					new Comparator<NameValuePair>() {
						public int compare(NameValuePair lhs,
								NameValuePair rhs) {
							return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
						};
					});

			agentsList.add(0, new NameValuePair(getString(R.string.AllAgents),"0"));
			// Reapplies the selected tab's sort to the loaded list.
			lastView.setSelected(false);
			// The selection had to be cleared first, because each tab branch below does nothing
			// when its view is already selected.
			onClick(lastView);

			adapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_address:
			// Tapping the tab that is already active does not sort again.
			if (!v.isSelected()) {
				sortByAdress();
				updateTabView(v);
				adapter.setName(false);
				adapter.setAddress(false);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tab_date:
			if (!v.isSelected()) {
				adapter.setAddress(true);
				adapter.setName(false);
				sortByDate();
				updateTabView(v);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tab_name:
			if (!v.isSelected()) {
				updateTabView(v);
				sortByName();
				adapter.setAddress(false);
				adapter.setName(true);
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}

	/**
	 * Sorting the list using Simple Date Format
	 */

	private void sortByDate() {
		// Sorts a copy and then refills inquiryList, giving ascending order with the earliest date
		// first.
		ArrayList<Inquiry> listDate = new ArrayList<>();
		// One formatter and one value of now are shared by every comparison in this sort. The
		// pattern has no zone, so parsing uses the device default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_FORMATE);
		final Date now = new Date();
		for (int i = 0; i < inquiryList.size(); i++) {
			Inquiry inq = inquiryList.get(i);
			listDate.add(inq);
		}
		Collections.sort(listDate, new Comparator<Inquiry>() {
			public int compare(Inquiry lhs, Inquiry rhs) {
				Date d1 = now;
				Date d2 = now;
				// If a date cannot be parsed, that side keeps the time the sort began. Unparseable
				// entries therefore sort after any past date.
				try {
					d1 = sdf.parse(lhs.getListDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					d2 = sdf.parse(rhs.getListDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return d1.compareTo(d2);
			}
		});
		inquiryList.clear();
		inquiryList.addAll(listDate);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sorting the list.
	 * */
	private void sortByName() {
		ArrayList<Inquiry> listName = new ArrayList<Inquiry>();
		for (int i = 0; i < inquiryList.size(); i++) {
			Inquiry inq = inquiryList.get(i);
			listName.add(inq);
		}
		Collections.sort(listName, new Comparator<Inquiry>() {
			public int compare(Inquiry lhs, Inquiry rhs) {
				// Names are compared without regard to case; a null getNm would throw during the
				// sort.
				return lhs.getNm().toLowerCase().compareToIgnoreCase(rhs.getNm().toLowerCase());
			};
		});
		inquiryList.clear();
		inquiryList.addAll(listName);
		adapter.notifyDataSetChanged();
	}

	private void sortByAdress() {
		ArrayList<Inquiry> listAdress = new ArrayList<>();
		for (int i = 0; i < inquiryList.size(); i++) {
			Inquiry inqAdd = inquiryList.get(i);
			listAdress.add(inqAdd);
		}
		Collections.sort(listAdress, new Comparator<Inquiry>() {
			public int compare(Inquiry lhs, Inquiry rhs) {
				// Addresses are compared ignoring case; getIaddrs must not return null, or the
				// sort throws.
				return lhs.getIaddrs().compareToIgnoreCase(rhs.getIaddrs());
			};
		});
		inquiryList.clear();
		inquiryList.addAll(listAdress);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Inquiry modelItem = adapter.getItem(position);
		EnquiryAlertPopup popup=new EnquiryAlertPopup(this, modelItem);
		popup.show(view);
	}

	@Override
	public void onDropDownSelected(int selectedIndex) {
		// Index 0 restores every loaded inquiry; any other index shows that agent's group. Either
		// way the entries come in response order, not in the active tab's sort.
		NameValuePair pair = agentsList.get(selectedIndex);
		currentIndex = selectedIndex;
		adapter.clear();
		if (selectedIndex == 0) {
			adapter.addAll(allInquiries);
		} else {
			adapter.addAll(agentMapTable.get(pair.getValue()));
		}
		// The title shows the chosen name and the adapter count, e.g. an agent with three
		// inquiries ends in (3 items).
		updateTitle(getString(R.string.View)+ " "+pair.getName()+" "+"("+adapter.getCount()+" items"+")");
		adapter.notifyDataSetChanged();
	}
}
