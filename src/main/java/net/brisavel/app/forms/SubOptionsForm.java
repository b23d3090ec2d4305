/*
 * Drives the subscription screen. executeSubOptions loads the options, and onTaskOk fills
 * subscripList, which filterList narrows to the selected Monthly or Annually tab. process then
 * builds one entry row per code for the chosen subscription. In each row the user types a 3-digit
 * area code, picks a number in AreaCodeForm, enters a text code and reserves the pair. Reserved
 * pair ids build up in pairIds, keyed by row position, until they are handed to PromoForm. Rows
 * are found by their child index under registerNumTabIn, so the positions passed between the row
 * methods, the popups and the request callbacks must match the order in which process added the
 * rows.
 */
package net.brisavel.app.forms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import net.brisavel.app.adapter.SubscriptionAdapter;
import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.model.Subscriptions;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.SheetViewPopup;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubOptionsForm extends BaseForm implements View.OnClickListener, AdapterView.OnItemClickListener, SheetViewPopup.ISheetViewListener  {

	/**
	 * Holds only the subscriptions of the current tab; it is refilled from subscripList by
	 * filterList.
	 */
	private SubscriptionAdapter adapter;
	/**
	 * The subscription whose rows are on screen; it is set by process and sent to PromoForm as
	 * "data".
	 */
	private Subscriptions currentSubs = null;
	/**
	 * Every subscription from the last SUBOPTION response, for both tabs; it is cleared before
	 * each refill.
	 */
	private ArrayList<Subscriptions> subscripList  = new ArrayList<Subscriptions>();
	private ListView listView;
	/**
	 * The tab that updateTabView last marked as selected.
	 */
	private View lastView = null;
	private TextView headerDesc;
	/**
	 * Maps a row position to the pair id the server returned when that row was reserved. An entry
	 * is removed when the row is released, and the map is emptied whenever the rows are rebuilt or
	 * a payment returns.
	 */
	private Hashtable<Integer, String> pairIds = new Hashtable<Integer, String>();
	private final static int SUBOPTION = 1;
	private final static int NUMBER_REQUEST = 2;
	private final static int RESERVE_PAIR = 3;
	private final static int RELEASEE_TEXTCODEONLY = 4;
	private final static int RELEASE_THEPAIR = 5;
	private final static int REQUEST_PAYMENT = 6;
	/**
	 * Row position that the open action sheet applies to; it is -1 when no sheet is pending.
	 */
	private int mPosition = -1;
	
	@Override
	public void create(Bundle savedInstanceState) {
		// Monthly is marked selected before the first load, so the SUBOPTION callback filters to
		// type 0.
		inflateView(R.layout.activity_subscription);
		initListView();
		init();
		findViewById(R.id.tab_Monthly).setSelected(true);
		executeSubOptions();
	}
	
	private void initListView(){
		adapter = new SubscriptionAdapter(this);
		
		listView = (ListView)findViewById(R.id.subsListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	private void init() {
	findViewById(R.id.tab_Monthly).setOnClickListener(this);
	findViewById(R.id.tab_Annually).setOnClickListener(this);	
	}
	private void clear(){
		pairIds.clear();
	}
	@Override
	public String getActionBarTitle() {
		return getString(R.string.Subscription);
	}


	/**
	 * On the first call lastView is null, so v becomes both the old and the new tab and only v is
	 * touched. Because of this, onClick deselects the Monthly tab itself when Annually is picked.
	 */
	private void updateTabView(View v) {
		if (lastView == null) {
			lastView = v;
		}

		if (lastView != null) {
			lastView.setSelected(false);
			lastView = v;
			lastView.setSelected(true);
		}
	}



	private void executeSubOptions() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		// The agent id is encoded with the session's keys before it is sent; the same pattern is
		// used by every request in this form.
		properties.put("AgentId",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		properties.put("AppId", getSessionData().getAppId());
		executeRequest(SUBOPTION, "SPGetSubOptions.aspx",null, properties);
	}
	@Override
	protected void onTaskOk(int requestCode, Object userData, Object response)
			throws Exception {
	
		switch (requestCode) {
		case SUBOPTION:{
			JSONObject res = (JSONObject)response ;
			JSONArray subscripArray =res.getJSONArray("Subscriptions");
			subscripList.clear();
			for (int i = 0; i < subscripArray.length(); i++) {
				Subscriptions subscription = Subscriptions.create(subscripArray.getJSONObject(i));
				subscripList.add(subscription);
			}
			// Rebuilds the visible list for whichever tab is selected now: Monthly gives type 0,
			// anything else gives type 1.
			filterList(findViewById(R.id.tab_Monthly).isSelected()?0:1);
		
		}
			break;
		case NUMBER_REQUEST:	
			{
				// The area-code screen's result arrives as the Intent itself, carrying the chosen
				// NameValuePair under "code" and the row under "pos" (0 if that extra is missing).
				Intent intent =(Intent)response;
				addNameValuePair((NameValuePair)intent.getSerializableExtra("code"), intent.getIntExtra("pos", 0));
				break;
			}
		case RESERVE_PAIR:{
			// userData is the row position passed to executeRequest in
			// sendReserverPhonePairTxtCode, so the returned pair id is filed under that row.
			int pos = (Integer)userData;
			pairIds.put(pos,(String) response);
			// Locks the row: the text code field is disabled, the reserve button is hidden, and
			// the release button and check mark are shown.
			updateRowItem(pos, false);
			showYesNoAlert(getString(R.string.Alert), getString(R.string.wouldyoulike), new String[]{getString(R.string.YES),getString(R.string.No)}, new AlertPopup.onButtonSelListener(){
				@Override
				public void onButtonSelected(int position) {
					// Only button index 1 opens PromoForm. It passes every id in pairIds, in
					// Hashtable enumeration order, which is not row order.
					if(position== 1){
					Intent intent = new Intent(SubOptionsForm.this,PromoForm.class);
					ArrayList<String> ids = new ArrayList<String>();
					Enumeration<String> enumeration = pairIds.elements();
					while (enumeration.hasMoreElements()) {
					ids.add(enumeration.nextElement());
					}
					intent.putStringArrayListExtra("pair",ids);
					intent.putExtra("data",currentSubs);
					startActivityForResult(intent, REQUEST_PAYMENT);
					}
					
				}});
			
		}
		break;
		case REQUEST_PAYMENT:
			// After payment returns, the reserved ids are dropped and the options are fetched
			// again, which rebuilds the rows from scratch.
			clear();
			executeSubOptions();
			break;
		}
		
	}
	/**
	 * Type 0 keeps "Monthly" and type 1 keeps "Annually", ignoring case; other types are never
	 * listed. The first listed item, if any, is then opened.
	 */
	private void filterList(int type){
		adapter.clear();
		for (int i = 0; i < subscripList.size(); i++) {
		if(type ==0&&subscripList.get(i).getType().equalsIgnoreCase("Monthly")){
		adapter.add(subscripList.get(i));
		}else if(type==1&&subscripList.get(i).getType().equalsIgnoreCase("Annually")){
		adapter.add(subscripList.get(i));
		}
	}
	adapter.notifyDataSetChanged();
	if (adapter.getCount() > 0) {
	process(0);
	}
   }
	protected void showActionSheet(int position) {
		// Stored so that onItemSelected knows which row to release once the user picks a sheet
		// item.
		mPosition = position;
	View v = findViewById(android.R.id.content).getRootView();
    SheetViewPopup popUp = new SheetViewPopup(this,this, 1);
    popUp.addItem(RELEASEE_TEXTCODEONLY, (String)getText(R.string.ReleaseTheText));
    popUp.addItem(RELEASE_THEPAIR, (String)getText(R.string.ReleaseThePair));
    popUp.show(v);
	}

	private void setupEditField(final EditText edit,final int maxSize,final int position) {
	      edit.addTextChangedListener(new TextWatcher() {
	           public void onTextChanged(CharSequence s, int start,
	                     int before, int count) {
	                // Fires on every text change that leaves exactly maxSize characters, so
	                // deleting and retyping the last digit prompts again.
	                if(edit.getText().toString().length()==maxSize) {
	                	hideKeyBroad();
	                	final String editCodeShow = edit.getText().toString();
	                	showYesNoAlert(getString(R.string.AreaCode) , getString(R.string.LookUpText) + " " + editCodeShow, new String[]{getString(R.string.YES),getString(R.string.No)}, new AlertPopup.onButtonSelListener(){
							@Override
							public void onButtonSelected(int which) {
								// Button 0 (YES) opens AreaCodeForm with the typed code and the
								// row position. Its result comes back through the NUMBER_REQUEST
								// case of onTaskOk.
								if(which ==0){
								Intent intent = new Intent(SubOptionsForm.this, AreaCodeForm.class);
								intent.putExtra("areacode",edit.getText().toString().trim());
								intent.putExtra("pos", position);
								startActivityForResult(intent, NUMBER_REQUEST);
							}
							}});	                 	
	                }
	           }

	            public void beforeTextChanged(CharSequence s, int start, int count,
	                       int after) {
	            }

	            public void afterTextChanged(Editable s) {
	            }
	      });
	}
	

	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_Monthly:
			// Clicking a tab that is already selected does nothing, so the list is not rebuilt and
			// row entries are not lost.
			if(!v.isSelected()){
			updateTabView(v);
			filterList(0);
			}
			break;
		case R.id.tab_Annually:
			if(!v.isSelected()){
				updateTabView(v);
				filterList(1);
				findViewById(R.id.tab_Monthly).setSelected(false);
				}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Asks the server to reserve the phone and text code pair for one row. The position travels as
	 * userData so the RESERVE_PAIR callback can update that same row.
	 */
	private void sendReserverPhonePairTxtCode(String phone,String textCode,int position){
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("AgentId",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		properties.put("AppId", getSessionData().getAppId());
		properties.put("Ph",phone);
		properties.put("TxtCode", textCode);
		executeRequest(RESERVE_PAIR, "SPReservePhPair.aspx",position, properties);
	}
	/**
	 * With state true the row can be edited and reserved again; with false it shows the reserved
	 * look. The release button's listener is reattached on each call, with the row position baked
	 * in.
	 */
	private void updateRowItem(final int position,boolean state){
		LinearLayout ll = (LinearLayout) findViewById(R.id.registerNumTabIn);
		View v = ll.getChildAt(position);
		View registerNumber = v.findViewById(R.id.registerNumberShow1);
		EditText editText =(EditText) registerNumber.findViewById(R.id.TextCodeEnter);
	
		editText.setEnabled(state);
		View reversePair = registerNumber.findViewById(R.id.ReversePair1);
		reversePair.setVisibility(state?View.VISIBLE:View.GONE);
		View releasePair = registerNumber.findViewById(R.id.ReleasePair);
		View check = registerNumber.findViewById(R.id.checkMark);
		releasePair.setVisibility(state?View.GONE:View.VISIBLE);
		check.setVisibility(state?View.INVISIBLE:View.VISIBLE);
		releasePair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showActionSheet(position);
			}
		});
		
	}
	/**
	 * With a pair, the row switches from area-code entry to the registered-number view, with an
	 * empty text code ready to reserve. With null, the row goes back to an empty area-code field,
	 * which is how a released pair is undone.
	 */
	private void addNameValuePair(final NameValuePair pair,final int position){
		LinearLayout ll = (LinearLayout) findViewById(R.id.registerNumTabIn);
		View v = ll.getChildAt(position);
		View areacode = v.findViewById(R.id.AreaCodeEnterTab1);
		View registerNumber = v.findViewById(R.id.registerNumberShow1);
		if(pair != null){
		// Keeps the chosen pair on the row view under the registerNumTabIn id.
		v.setTag(R.id.registerNumTabIn, pair);
		areacode.setVisibility(View.GONE);
		registerNumber.setVisibility(View.VISIBLE);
		TextView registered = (TextView) v.findViewById(R.id.PhoneNumRegistered);
		registered.setText(pair.getName());
		final EditText editText = (EditText) registerNumber.findViewById(R.id.TextCodeEnter);
		editText.setEnabled(true);
		editText.setText("");
		View reversePair = registerNumber.findViewById(R.id.ReversePair1);
		reversePair.setVisibility(View.VISIBLE);
		View releasePair = registerNumber.findViewById(R.id.ReleasePair);
		View check = registerNumber.findViewById(R.id.checkMark);
		releasePair.setVisibility(View.GONE);
		check.setVisibility(View.INVISIBLE);
		reversePair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String textCode = editText.getText().toString().trim();
				// An empty or whitespace-only text code is rejected before any request is made.
				if(textCode.length()==0){
				showAlert(getString(R.string.PleaseentervalidTxtCode));
				}else{
				hideKeyBroad();
				sendReserverPhonePairTxtCode(pair.getValue(), textCode, position);
				}
			}
		});
		}else{
			areacode.setVisibility(View.VISIBLE);
			registerNumber.setVisibility(View.GONE);
			EditText areaCode = (EditText) areacode.findViewById(R.id.areaCodeNum1);
			areaCode.setText("");
		}
	}
	/**
	 * Switches to the subscription at position. pairIds is emptied because its keys are row
	 * indexes that belong to the rows being removed.
	 */
	private void process(final int position){
		adapter.setSelectedPosition(position);
		pairIds.clear();
		currentSubs =adapter.getItem(position);
		headerDesc = (TextView)findViewById(R.id.headerDesc);
		headerDesc.setText(currentSubs.getDesc());
		LinearLayout ll = (LinearLayout) findViewById(R.id.registerNumTabIn);
		ll.removeAllViews();
		// One row per code the subscription allows. For example, getCodeCnt of 2 gives rows 0 and
		// 1, each with a 3-character area code field that knows its own index.
		for (int i = 0; i < this.currentSubs.getCodeCnt(); i++) {
			View v = getInflator().inflate(R.layout.registercode_items, null);
			EditText areaCodeText = (EditText)v.findViewById(R.id.areaCodeNum1);
			setupEditField(areaCodeText,3,i);
			ll.addView(v);
			}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		process((int)id);
	}
	@Override
	public void onItemSelected(int which) {
		// The reservation is forgotten whichever item is picked; a position of -1 matches no key.
		pairIds.remove(mPosition);
		switch (which) {
		// Releasing only the text code keeps the number but unlocks the text code field for a new
		// reservation.
		case RELEASEE_TEXTCODEONLY:{
			updateRowItem(mPosition, true);
		}
			break;
		case RELEASE_THEPAIR:{
			addNameValuePair(null, mPosition);
		}
			break;
		}
		mPosition = -1;
	}
	@Override
	public void onCanclePressed() {
		
	}


}
