/*
 * Activates the app for a phone number using two 16-character keys, and links to subscription, log
 * and related screens. The phone number goes into three boxes of 3, 3 and 4 digits, and focus
 * moves to the next box when one is full. Each key goes into four boxes, and pasting activation
 * text can fill all of them at once. Tapping activate checks the lengths and sends the request.
 * onTaskOk stores the returned agent ID, the app ID and the second key in the stored user record,
 * then asks for agent info. A registered user also gets the subscription request, whose reply
 * fills the subscription text.
 */
package net.brisavel.app.forms;

import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landano.tfc.R;

import java.util.Hashtable;

import net.brisavel.app.db.UserBeanProvider;
import net.brisavel.app.model.UserBean;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.Util;
import net.brisavel.app.view.MonitoringEditText;

public class SettingsForm extends BaseForm implements View.OnClickListener{
	private static final int   REQUEST_ACTIVATIONIOS = 1 ;
	private static final int[] KEY_FIELDS1 		     = { R.id.activationKey1_Box1, R.id.activationKey1_Box2, R.id.activationKey1_Box3, R.id.activationKey1_Box4 };
	private static final int[] KEY_FIELDS2 			 = { R.id.activationKey2_Box1, R.id.activationKey2_Box2, R.id.activationKey2_Box3, R.id.activationKey2_Box4 };
	private EditText et1;
	private EditText et2;
	private EditText et3;
	private EditText subscriptionTextedit;
	/**
	 * Generated in activationNumber and kept, so that onTaskOk stores the same app ID that was
	 * sent with the request.
	 */
	private  String appID ="";
	
	
	
	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_settings);
		
		int i;
		for (i = 0; i < KEY_FIELDS1.length; i++) {
			MonitoringEditText editText = (MonitoringEditText)findViewById(KEY_FIELDS1[i]);
			// Every key box reacts to a paste in the same way, so pasting into any one of the
			// eight boxes can fill all of them.
			editText.setListener(new MonitoringEditText.OnTextPasterListener() {
				
				@Override
				public void onPaste() {
					checkPasteEvent();
				}
			});
		}
		
		et1 = (EditText)findViewById(R.id.cell_phone_Box1);
		et2 = (EditText)findViewById(R.id.cell_phone_Box2);
		et3 = (EditText)findViewById(R.id.cell_phone_Box3);
		subscriptionTextedit = (EditText)findViewById(R.id.subscriptionText);
		
		for (i = 0; i < KEY_FIELDS2.length; i++) {
			MonitoringEditText editText = (MonitoringEditText)findViewById(KEY_FIELDS2[i]);
			editText.setListener(new MonitoringEditText.OnTextPasterListener() {
				
				@Override
				public void onPaste() {
					checkPasteEvent();
				}
			});
		}
		// Maximum lengths 3, 3 and 4 add up to the 10 digits that activationNumber requires; the
		// last box has no next box.
		initPhoneViews(et1,et2,3);
		initPhoneViews(et2,et3,3);
		initPhoneViews(et3,null,4);
		
		
		Button activate = (Button)findViewById(R.id.btn_activate);
		activate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyBroad();
				activationNumber();
			}
		});
		
		UserBean userBean = UserBeanProvider.getInstance(this).load();
	    // Only a registered user has a subscription to show; the reply arrives in
	    // onSubscriptionResponse.
	    if(userBean.isRegistered()){
	    	executeSubscriptionRequest();
	    }
		init();
	}
	 
	
	// fills both activation key box groups from pasted activation text
	private void checkPasteEvent(){
		
		// Reads the clipboard directly, so the whole pasted text is parsed rather than only what
		// landed in the box.
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		String text = clipboard.getText().toString();
		int index1 = text.indexOf("Activation Key1:");
		int index2 = text.indexOf("Activation Key2:");
		
		// Both labels must be present, with Key1 before Key2, because key1 is the text between
		// them and key2 is everything after the second label.
		if(index1 !=-1 && index2 != -1){
			String key1 = text.substring(index1 + "Activation Key1:".length(),index2).trim();
			String key2 = text.substring(index2+ "Activation Key2:".length(),text.length()).trim();
			
			// More than 16 characters means the dashes are included; for example, four groups of
			// four joined by dashes is 19 characters. Splitting on '-' must give exactly four
			// parts, or the boxes stay untouched.
			if(key1.length() > 16){
				String[] texts = Util.split(key1, '-');
				if(texts.length == 4){
					((EditText)findViewById(KEY_FIELDS1[0])).setText(texts[0]);
					((EditText)findViewById(KEY_FIELDS1[1])).setText(texts[1]);
					((EditText)findViewById(KEY_FIELDS1[2])).setText(texts[2]);
					((EditText)findViewById(KEY_FIELDS1[3])).setText(texts[3]);
				}
			}
			
			if(key2.length() > 16){
				String[] texts = Util.split(key2, '-');
				if(texts.length == 4){
					((EditText)findViewById(KEY_FIELDS2[0])).setText(texts[0]);
					((EditText)findViewById(KEY_FIELDS2[1])).setText(texts[1]);
					((EditText)findViewById(KEY_FIELDS2[2])).setText(texts[2]);
					((EditText)findViewById(KEY_FIELDS2[3])).setText(texts[3]);
	
				}
			}
			
		}
	}
	
	
	
	private void init(){
		findViewById(R.id.send_Logs).setOnClickListener(this);
		findViewById(R.id.OfficeLink).setOnClickListener(this);
		findViewById(R.id.AgentLink).setOnClickListener(this);
		findViewById(R.id.SponsorLink).setOnClickListener(this);
		findViewById(R.id.SettingLink).setOnClickListener(this);
		findViewById(R.id.btn_change).setOnClickListener(this);
		if(isOfficeVersion()){
			findViewById(R.id.AgentLink).setVisibility(View.VISIBLE);
		}
		
		
		UserBean userBean = UserBeanProvider.getInstance(this).load();
		boolean oldSubs =  userBean.isRegistered();
		
		
		
	}
	@Override
	public String getActionBarTitle() {
		return  getString(R.string.settings);
	}
	
	private void initPhoneViews(final EditText currentEditText,final EditText nextEditText, final int maxSize){
		
		currentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks the box's full text rather than the change, so focus moves when the box
				// holds exactly maxSize characters.
				if(currentEditText.getText().toString().length() == maxSize && nextEditText != null){
					nextEditText.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		

	}
	
	private   void activationNumber(){
		StringBuffer buffer = new StringBuffer();
		int[] cellNo = {R.id.cell_phone_Box1,R.id.cell_phone_Box2,R.id.cell_phone_Box3};
		for (int i : cellNo) {
			EditText  cellPhoneNo = (EditText)findViewById(i);
			buffer.append(cellPhoneNo.getText().toString().trim());
		}
		
		String cellNumber = buffer.toString().trim();
		
		// The three phone boxes joined must give exactly 10 characters, and each key's four boxes
		// joined must give exactly 16, with a separate alert for each failure.
		if(cellNumber.length() == 10){
			
			buffer = new StringBuffer();
			for (int i : KEY_FIELDS1) {
				EditText  activationNo = (EditText)findViewById(i);
				buffer.append(activationNo.getText().toString().trim());
			}
			
			String activationKey = buffer.toString().trim();
			
			if(activationKey.length() != 16){
				showAlert(getTextById(R.string.ActivatioNumberAlert1));
				return;
			}
			
			buffer = new StringBuffer();
			for (int i : KEY_FIELDS2) {
				EditText  activationNo = (EditText)findViewById(i);
				buffer.append(activationNo.getText().toString().trim());
			}
			
			String encryptionKey = buffer.toString().trim();
			
			if(encryptionKey.length() != 16){
				showAlert(getTextById(R.string.ActivatioNumberAlert2));
				return;
			}
			
			
			appID = getUniqueAppId();
			Hashtable<String, String> properties = new Hashtable<String, String>();
			// The first key is sent only as Encrypt2 output keyed by the second key; the second
			// key is not sent, but it is stored locally on success.
			properties.put("tkn",Encrypt2(activationKey, encryptionKey));
			properties.put("AppID", appID);
			properties.put("ph", cellNumber);
			properties.put("DeviceNm", Build.MODEL);
			executeRequest(REQUEST_ACTIVATIONIOS, "ActivationIOS.aspx", null, properties, true);
		}else{
			showAlert(getTextById(R.string.cellNumberAlert));
		}
	}
	
	@Override
	protected void onSubscriptionResponse(Object payLoad) {
		String result = (String) payLoad;
		String[] values = Util.split(result, '^');
		// The reply is split on '^' and only its second field is shown, so "x^Monthly plan" shows
		// "Monthly plan".
		String subscriptionText = values[1];
		subscriptionTextedit.setText(subscriptionText);
	};
	

	@Override
	protected void onTaskOk(int action, Object payLoad, Object data)throws Exception {
		switch (action) {
		case REQUEST_ACTIVATIONIOS:
			String result = (String)data;
			// A non-empty reply is taken as the agent ID; an empty one means registration failed.
			if(result.length() > 0 ){
				UserBean userBean = UserBeanProvider.getInstance(SettingsForm.this).load();
				userBean.setAppID(appID);
				userBean.setRegistered(true);
				StringBuffer buffer = new StringBuffer();
				// The second key is read again from its boxes at response time rather than kept
				// from the request.
				for (int i : KEY_FIELDS2) {
					EditText  activationNo = (EditText)findViewById(i);
					buffer.append(activationNo.getText().toString().trim());
				}
				String encryptionKey = buffer.toString().trim();
				userBean.setEncriptionKey(encryptionKey);
				userBean.setAgentId(result);
				UserBeanProvider.getInstance(SettingsForm.this).store(userBean);
				setAppData();
				showAlert(getTextById(R.string.SucssesTextApp),new AlertPopup.onButtonSelListener() {
					@Override
					public void onButtonSelected(int which) {
						
						// Agent info is requested only after the user dismisses the success alert.
						requestAgentInfo();
						
					}
					
				} );
			}else{
				showAlert(getTextById(R.string.ErrorInRegisterText));
			}
			break;

		default:
			break;
		}
	}

	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_change:
			openBrowser("http://subscriptions.example/SpSubscription.aspx");
			break;
		case R.id.send_Logs:
			BuiltInLogger2.sendLogFiles(this, "Logs", true, true);
			break;
	
		// init makes the agent link visible only in the office version.
		case R.id.AgentLink:
			push(SubOptionsForm.class);
			break;
			
		case R.id.SettingLink:
			push(SubscriptionRequirementForm.class);
		}
		
	}
	
	
}
