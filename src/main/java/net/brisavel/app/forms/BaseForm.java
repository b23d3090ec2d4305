/*
 * Abstract base activity for the app's screens. onCreate sets up the action bar, transitions and
 * the main_view layout, then hands off to the subclass's create(). Request helpers run a
 * ServerCallTask against the session URL. When a result reaches onTaskFinished, it parses the body
 * as JSON where it can, handles three private request codes itself (agent info, then franchises,
 * then home; subscription expiry) and passes every other code to onTaskOk. Activity results go to
 * the IActivityResulthandler registered for their code, or else to onTaskOk. All forms close
 * together through the local "baseforms_finish_all" broadcast. Property images are downloaded,
 * uploaded and copied under a per-property cache folder.
 */
package net.brisavel.app.forms;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.landano.tfc.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.brisavel.app.application.PropertyApplication;
import net.brisavel.app.component.IActivityResulthandler;
import net.brisavel.app.db.UserBeanProvider;
import net.brisavel.app.model.AgentInfo;
import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.model.PhCode;
import net.brisavel.app.model.Property;
import net.brisavel.app.model.SessionData;
import net.brisavel.app.model.SubPropertyTypeModel;
import net.brisavel.app.model.UserBean;
import net.brisavel.app.net.HttpRequest;
import net.brisavel.app.net.ServerCallTask;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.AlertPopup.onButtonSelListener;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.FileUtils;
import net.brisavel.app.utils.Util;
import net.brisavel.app.utils.ViewUtils;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply create(), which builds the screen content, and getActionBarTitle(), which is
 * read in onPostCreate.
 */
public abstract class BaseForm extends ActionBarActivity {
	private static final String TAG = "BaseForm";
	
	/**
	 * Assigned in onCreate, so getInflator, inflate and inflateView return or use null before
	 * then.
	 */
	private LayoutInflater inflator = null;
	
	/**
	 * These codes are intercepted in onTaskFinished and never reach onTaskOk, so subclasses must
	 * use other request ids.
	 */
	private static final int REQUEST_SUBSCRIPTION = -1001;
	private static final int REQUEST_AGENT_INFO = -1002;
	private static final int REQUEST_FRANCHISE_INFO = -1003;
	/**
	 * Static, so every form shares the same SessionData once getSessionData has filled it.
	 */
	private static SessionData sessionData = null;
	/**
	 * Becomes true 500 ms after onResume. Until then, the alert helpers delay their popup by 1000
	 * ms.
	 */
	private boolean isStarted;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds one handler per request code. Registering a second handler for the same code replaces
	 * the first.
	 */
	private HashMap<Integer, IActivityResulthandler> mResultHandlers;

	public abstract void create(Bundle bundle);
	public abstract String getActionBarTitle();
	protected ActionBar mActionBar;
	protected DisplayImageOptions options;
	/**
	 * Checked when the delayed resume task fires. If it is true, the form finishes instead of
	 * checking the subscription.
	 */
	protected boolean finished;
	
	protected String getTextById(int id){
		return this.getResources().getString(id);
	}
	
	public void addResultHandler(IActivityResulthandler resultHandler){
		if (mResultHandlers == null){
			mResultHandlers = new HashMap<Integer, IActivityResulthandler>();
		}
		this.mResultHandlers.put(resultHandler.getRequestCode(), resultHandler);
	}
	
	/**
	 * Creates the map even here, so removal before any registration does not fail.
	 */
	public void removeResultHandler(int requestCode){
		if (mResultHandlers == null){
			mResultHandlers = new HashMap<Integer, IActivityResulthandler>();
		}
		mResultHandlers.remove(requestCode);
	}
	
	/**
	 * The null check lets this run safely before any handler has been added.
	 */
	boolean hasHandler(int requestCode){
		return this.mResultHandlers != null && this.mResultHandlers.get(requestCode) != null;
	}
	
	/**
	 * The handler is removed only after it has run and been logged. If onActivityResult throws,
	 * the removal is skipped, an alert shows the exception text, and the handler stays registered
	 * for that code.
	 */
	void passToHandler(int requestCode, int resultCode, Intent data){
		try{
			this.mResultHandlers.get(requestCode).onActivityResult(requestCode, resultCode, data);
			BuiltInLogger2.addLog(this, "GOT THE PASS TO HANDLER::" + requestCode + ":" + resultCode +":" + data);
			this.mResultHandlers.remove(requestCode);
		}catch (Exception e) {
			showAlert(e.toString());
		}
	}
	
    public void updateButton(View parent, String message){
    	// Looks up R.id.Button inside the given parent view rather than in the activity's content.
    	TextView v = (TextView)parent.findViewById(R.id.Button);
    	v.setText(message);
    }
    
    
    /**
     * Returns the trimmed text, so "  abc " comes back as "abc".
     */
    protected String getEditFieldValue(int editboxId){
    	TextView textView = (TextView) findViewById(editboxId);
    	return textView.getText().toString().trim();
    }
    
    protected void setEditFieldValue(int editboxId, String value){
    	TextView textView = (TextView) findViewById(editboxId);
    	textView.setText(value);
    }
    
    protected void makeEditFieldReadOnly(int editboxId){
    	TextView textView = (TextView) findViewById(editboxId);
    	textView.setEnabled(false);
    }
    
	public void showAlert(String message, onButtonSelListener listener) {
		AlertPopup popup = new AlertPopup(this, message);
		popup.setListener(listener);
		popup.show(this.findViewById(R.id.content));
	}
	
	public LayoutInflater getInflator(){
		return this.inflator;
	}
	
	/**
	 * The order matters here. The content view is set before create() so subclasses can inflate
	 * into R.id.content, and options are built before create() in case it loads images.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		overridePendingTransition(R.anim.view_transition_in_left,
				R.anim.view_transition_out_left);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		inflator = LayoutInflater.from(this);
		isStarted = false;
		this.initOptions();
		this.setContentView(R.layout.main_view);
		try{
			// A non-null bundle means the activity is being recreated from saved state. The form
			// finishes instead of rebuilding itself, and it skips the receiver registration below.
			if (bundle != null){
				this.finish();
				return;
			}
			create(bundle);
		}catch (Exception e) {
			BuiltInLogger2.addLog(this, "CREATE FAILED::" + e);
			// A failure inside create() is logged and reported with the network-down text as both
			// title and message.
			showAlert(this.getString(R.string.AlertMsgNetworkDown),this.getString(R.string.AlertMsgNetworkDown));
		}
		// Registering here lets finishAll from any form close this one as well.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
				  new IntentFilter("baseforms_finish_all"));
		
	}
	
	protected void addSearchIcon(){
		// The custom search view is installed only for the office version. Otherwise the action
		// bar keeps its default layout.
		if (this.isOfficeVersion()){
		   	View v = inflator.inflate(R.layout.customview_searchicon, null);
		   	mActionBar.setCustomView(v);
		   	v.findViewById(R.id.searchIconBar).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSearchIconClicked();
				}
			});
	    	// Inside this branch isOfficeVersion() is true, so custom display is always turned on
	    	// here.
	    	mActionBar.setDisplayShowCustomEnabled(this.isOfficeVersion());
		}
	}
	
	protected void onSearchIconClicked() {
		
	}

	protected void setTextInEditView(int id, String value){
		// A null value leaves the field's existing text untouched.
		if (value != null){
			((EditText)this.findViewById(id)).setText(value);
		}
	}
	
	/**
	 * Like setTextInEditView, but the field also becomes read-only for the office version. A null
	 * value changes neither the text nor the enabled state.
	 */
	protected void setTextInEditViewIfOffice(int id, String value){
		if (value != null){
			((EditText)this.findViewById(id)).setText(value);
			((EditText)this.findViewById(id)).setEnabled(!this.isOfficeVersion());
		}
	}
	
	protected void setTextInView(int id, String value){
		if (value != null){
			((TextView)this.findViewById(id)).setText(value);
		}
	}

	
	/**
	 * Inflates with no parent, so the view comes back detached and the caller has to add it
	 * somewhere.
	 */
	public View inflate(int id){
		View view = this.getInflator().inflate(id, null);
		return view;
	}
	
	

	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        // The action-bar up arrow simply closes this form.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }

	}
	   
	   
	/**
	 * Passes R.id.content as the root, so the layout is attached there and LayoutInflater returns
	 * that content ViewGroup, not the new child.
	 */
	public View inflateView(int id){
		ViewGroup v = (ViewGroup) this.findViewById(R.id.content);
		View view = this.getInflator().inflate(id, v);
		return view;
	}
	
	/**
	 * Stops this form from receiving finish broadcasts and drops any pending result handlers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
			      mFinishReceiver);
		if (mResultHandlers != null){
			this.mResultHandlers.clear();
		}
	}
	
	
	
	/**
	 * Every BaseForm with its receiver registered gets this broadcast, including the sender, and
	 * each one calls finish().
	 */
	protected void finishAll() {
		  Intent intent = new Intent("baseforms_finish_all");
		  LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    finish();
		  }
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The 500 ms delay sets isStarted only after the window has settled. Alerts raised before
		// then use their own 1000 ms delay.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isStarted = true;
				if (finished){
					finish();
				}else{
					// The subscription check runs only when PropertyApplication.isBackground()
					// reports true at that moment.
					if (PropertyApplication.isBackground()){
						executeSubscriptionRequest();
					}
				}
			}
		}, 500);
	}
	
	/**
	 * Runs only for registered users. The response is handled in the REQUEST_SUBSCRIPTION branch
	 * of onTaskFinished.
	 */
	protected void executeSubscriptionRequest(){
		UserBean userBean = UserBeanProvider.getInstance(this).load();
		if (userBean.isRegistered()){
			Hashtable properties = new Hashtable();
			// The agent id is sent encrypted with the session's encoding keys, so setAppData or
			// equivalent session setup must already have run.
			properties.put("AgentID", Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
			properties.put("AppID", getSessionData().getAppId());
			this.executeRequest(REQUEST_SUBSCRIPTION, "SPGetSubscription.aspx", null, properties);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.overridePendingTransition(R.anim.view_transition_in_right,
				R.anim.view_transition_out_right);
	}
	
	
	/**
	 * The broadcast finishes every open form, this one included, and HomeForm is then started with
	 * CLEAR_TOP.
	 */
	protected void showHome(){
		this.finishAll();
		Intent intent = new Intent(this, HomeForm.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.pushWithData(intent);
	}
	
	/**
	 * Unlike setEditFieldValue, this does nothing when the view is not found.
	 */
	protected void updateText(int resourceId, String value){
		TextView textView = (TextView) findViewById(resourceId);
		if (textView != null){
			textView.setText(value);
		}
	}
	
	protected void showAlert(String title, String message){
		showAlert(title, message, null, null);
	}
	
	protected void showAlert(String title, String message, String icon){
		showAlert(title, message, null, icon);
	}

	protected void showYesNoAlert(String title, String message, String icon){
		showAlert(title, message, null, icon);
	}

	/**
	 * If the form has not started, the popup is posted on the root view 1000 ms later. Otherwise
	 * it shows at once.
	 */
	protected void showAlert(final String title, final String message, final AlertPopup.onButtonSelListener listener, final String icon){
		final View v = this.findViewById(android.R.id.content).getRootView();
		if (!isStarted){
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showPopup(title, message,  listener, icon);
				}
			}, 1000);
		}else{
			this.showPopup(title, message,  listener, icon);
		}
	}
	
	private void showPopup(String title, String message, onButtonSelListener listener, String icon) {
		View v = this.findViewById(android.R.id.content).getRootView();
		AlertPopup popup = new AlertPopup(this, message);
		popup.setListener(listener);
		popup.setTitle(title);
		try{
			// If the popup cannot be shown, the form closes instead of leaving the user on a
			// screen with no message.
			popup.show(v);
		}catch (Exception e) {
			this.finish();
		}

	}

	/**
	 * Follows the same delay rule as showAlert, but the popup carries the caller's listener.
	 */
	protected void showConfirmationAlert(final String title, final String message, final AlertPopup.onButtonSelListener listener){
		final View v = this.findViewById(android.R.id.content).getRootView();
		if (!isStarted){
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AlertPopup popup = new AlertPopup(BaseForm.this, message);
					popup.setListener(listener);
					popup.setTitle(title);
					popup.show(v);
				}
			}, 1000);
		}else{
			AlertPopup popup = new AlertPopup(this, message);
			popup.setListener(listener);
			popup.setTitle(title);
			popup.show(v);
		}
	}

	
	public void loadImage(ImageView imageView, String name){
		this.getImageLoader().displayImage(("assets://icons/" + name), imageView);
	}
	
	public void loadServerImage(ImageView imageView, String imagePath){
		this.getImageLoader().displayImage((imagePath), imageView);
	}
	
	public void loadImageFromFile(ImageView imageView, File imageFile){
		this.getImageLoader().displayImage("file:///" + (imageFile.getAbsolutePath()), imageView);
	}
	
	
	protected void initializeListView(){
		ListView listView = (ListView)this.findViewById(R.id.ListView);
		initListView(listView);
	}

	protected void initListView(ListView listView) {
		// The divider height is set to 0 twice. The transparent selector and zero fading edge
		// remove the default list highlighting.
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setSmoothScrollbarEnabled(true);
	    listView.setDividerHeight(0);
	    listView.setClickable(true);
	    listView.setSelector(android.R.color.transparent);
	    listView.setFadingEdgeLength(0); 
	}	
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // When there is no active network, getActiveNetworkInfo returns null and the result is
	    // false.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	protected void executeFileRequest(int reqid, Object usr_data, File file, String filedField){
		
	}
	
	protected void executeFileRequest(int reqid, Object usr_data, File file, Hashtable params, String filedField){
		
	}

	/**
	 * The full URL is the session base URL with the method name appended, for example base +
	 * "SPGetSubscription.aspx". When offline, an alert is shown and no task is created.
	 */
	public void executeRequest(int reqid, String method, Object usr_data,
			Hashtable params, boolean show) {
		if (!this.isNetworkAvailable()){
			showAlert(this.getString(R.string.AlertMsgNetworkDown),this.getString(R.string.AlertMsgNetworkDown));
		}else{
			ServerCallTask task = new ServerCallTask(this, this.getSessionData().getUrl() + method, params, reqid, usr_data, show);
			task.execute();
		}
	}
	
	public void executePostRequest(int reqid, String method, Object usr_data,
			Hashtable params, boolean show) {
		if (!this.isNetworkAvailable()){
			showAlert(this.getString(R.string.AlertMsgNetworkDown),this.getString(R.string.AlertMsgNetworkDown));
		}else{
			ServerCallTask task = new ServerCallTask(this, this.getSessionData().getUrl() + method, params, reqid, usr_data, show);
			// The only difference from executeRequest is that the task is switched to POST before
			// it runs.
			task.setPost(true);
			task.execute();
		}
	}

	protected void executeGetRequest(int reqid, String method, Object usr_data,
			Hashtable params, boolean show) {
		if (!this.isNetworkAvailable()){
			showAlert(this.getString(R.string.AlertMsgNetworkDown),this.getString(R.string.AlertMsgNetworkDown));
		}else{
			// Here the method argument is used as the complete URL, without the session base URL.
			ServerCallTask task = new ServerCallTask(this, method, params, reqid, usr_data, show);
			task.execute();
		}
	}

	
	/**
	 * Loaded lazily into the shared static field on first use.
	 */
	public SessionData getSessionData(){
		if (sessionData == null)
			sessionData = SessionData.getInstance();
		return sessionData;
	}
	
	public void executeRequest(int reqid, String method, Object usr_data,
			Hashtable params) {
		// This overload always asks the task to show its progress indicator.
		executeRequest(reqid, method, usr_data, params, true);

	}
	
	/**
	 * Starts a chain: the agent-info response fills the phone codes and agent info, then requests
	 * franchises, whose response opens the home screen.
	 */
	protected void requestAgentInfo(){
		Hashtable props = new Hashtable();
		props.put("AgentID", Encrypt2(this.getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		props.put("AppId", this.getSessionData().getAppId());
		this.executeRequest(REQUEST_AGENT_INFO, "SPGetAgentInfo.aspx", null,
				props);
	}
	
	private void requestFranchise(){
		Hashtable props = new Hashtable();
		props.put("AgentID", Encrypt2(this.getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		props.put("AppId", this.getSessionData().getAppId());
		this.executeRequest(REQUEST_FRANCHISE_INFO, "SPgetFranchises.aspx", null,
				props);
	}
	
	/**
	 * Default no-op. It receives non-internal task responses (a JSONObject if the body parsed as
	 * JSON, otherwise a String) and OK activity results that have no handler, with the Intent
	 * passed as both usrData and responseData.
	 */
	protected void onTaskOk(int requestId, Object usrData, Object responseData) throws Exception{
		
	}
	
	protected void onTaskError(int requestId, Object usrData, Object responseData) throws Exception{
		showAlert("Error");
	}
	
	/**
	 * The message is used as both the popup text and its title.
	 */
	protected void showAlert(final String message){
		final View v = this.findViewById(android.R.id.content).getRootView();
		if (!isStarted){
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AlertPopup popup = new AlertPopup(BaseForm.this, message);
					popup.setListener(null);
					popup.setTitle(message);
					popup.show(v);
				}
			}, 1000);
		}else{
			AlertPopup popup = new AlertPopup(BaseForm.this, message);
			popup.setListener(null);
			popup.setTitle(message);
			popup.show(v);
		}
	}
	
	/**
	 * Behaves the same as showAlert(String), including the 1000 ms delay before the form has
	 * started.
	 */
	protected void showValidationAlert(final String message){
		final View v = this.findViewById(android.R.id.content).getRootView();
		if (!isStarted){
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AlertPopup popup = new AlertPopup(BaseForm.this, message);
					popup.setListener(null);
					popup.setTitle(message);
					popup.show(v);
				}
			}, 1000);
		}else{
			AlertPopup popup = new AlertPopup(BaseForm.this, message);
			popup.setListener(null);
			popup.setTitle(message);
			popup.show(v);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BuiltInLogger2.addLog(this, "GOT THE ACTIVITY RESULT::" + requestCode + ":" + resultCode + ":" + data);
		// Only RESULT_OK results are delivered anywhere. For other result codes, any registered
		// handler is dropped without being called.
		if (resultCode == RESULT_OK){
			try{
				if (hasHandler(requestCode)){
					passToHandler(requestCode, resultCode, data);
				}else{
					onTaskOk(requestCode, data, data);
				}
			}catch (Exception e) {
				showAlert(e.toString());
			}
		}else{
			if (hasHandler(requestCode)){
				this.mResultHandlers.remove(requestCode);
			}
		}		
	}
	
	protected void onSubscriptionResponse(Object response){
	}
	
	@SuppressWarnings("unused")
	public void onTaskFinished(int requestId, Object usr_data, Exception error,
			byte[] response) {
		// Whatever the error message holds, the user sees the networkError text.
		if (error != null) {
			String message = error.getMessage();
			if (message != null && message.length() > 0) {
				try{
					int errorCode = Integer.parseInt(message);
				}catch (Exception e) {
					
				}

			}
			showAlert(this.getTextById(R.string.networkError));
		} else {
			try {
				// r starts as the raw String and is replaced by a JSONObject only if the body
				// parses. A body like "1|A^2|B" stays a String.
				Object r = new String(response);
				JSONObject jobj = null;
				
				try {
					jobj = new JSONObject(new String(response));
					r = jobj;
				} catch (Exception e) {
				}
				switch (requestId) {					
				case REQUEST_AGENT_INFO:
					// An agent-info body that is not JSON stays a String, so this cast throws and
					// the outer catch shows responseError.
					JSONObject jo = (JSONObject)r;
					this.getSessionData().getPhoneCodeList().clear();
					// The phone code list is cleared and refilled from the "Ph_Code" array. Only
					// the first element of "AgentInfo" is used.
					JSONArray array = jo.getJSONArray("Ph_Code");
					for (int i = 0; i < array.length(); i++) {
						PhCode phCode = PhCode.create(array.getJSONObject(i));
						this.getSessionData().getPhoneCodeList().add(phCode);	
					}
					JSONArray agentarray = jo.getJSONArray("AgentInfo");
					AgentInfo agentInfo = AgentInfo.create(agentarray.getJSONObject(0));
					this.getSessionData().setAgentInfo(agentInfo);
					requestFranchise();
					break;
				case REQUEST_FRANCHISE_INFO:
					// Expects plain text. For example, "1|North^2|South" yields the pairs
					// ("1","North") and ("2","South"). An empty body leaves the old list in place,
					// but the home screen is still shown.
					String value = (String)r;
					if (value.length() > 0){
						String [] franchiseArray = Util.split(value, '^');
						this.getSessionData().getFranchiseList().clear();
						for (int i = 0; i < franchiseArray.length; i++) {
							String item = franchiseArray[i];
							String [] keyValue = Util.split(item, '|');
							this.getSessionData().getFranchiseList().add(new NameValuePair(keyValue[0], keyValue[1]));
						}
					}

					this.showHome();
					break;
				case REQUEST_SUBSCRIPTION:
					// The subclass hook sees the raw text first. Only the first '^'-separated
					// field is parsed as the expiry date, and a null date means no action.
					String rs = new String(response);
					this.onSubscriptionResponse(rs);
					String[] aa  = Util.split(rs, '^');
					Date subDate = Util.getSubcriptionDate(aa[0]);
					if (subDate != null){
						Date nowDate = new Date();
						// Once the date has passed, the stored user is marked unregistered, and
						// the alert's button closes every form.
						if (nowDate.after(subDate)){
							UserBean bean = UserBeanProvider.getInstance(this).load();
							bean.setRegistered(false);
							UserBeanProvider.getInstance(this).store(bean);
							showAlert(getTextById(R.string.YourApplicationExpired), new onButtonSelListener() {
								@Override
								public void onButtonSelected(int sel) {
									BaseForm.this.finishAll();
								}
							});
						}
					}
					break;
				default:
					this.onTaskOk(requestId, usr_data, r);
					break;
				}
			} catch (Exception e) {
				// Any failure in handling, including a wrong cast or a missing JSON key, ends up
				// as this one responseError alert.
				showAlert(this.getTextById(R.string.responseError));
			}

		}
	}
	
    public ImageLoader getImageLoader() {
		return this.imageLoader;
	}
    
    public DisplayImageOptions getOptions() {
		return options;
	}
    
	private void initOptions() {
		// The launcher icon stands in while loading and for empty or failed URIs. RGB_565 stores 2
		// bytes per pixel instead of 4, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	
	// AES/CBC encrypts the value and returns it Base64 encoded; returns "" on failure.
	public static String Encrypt2(String value, String encodedKey) {
		// Stays "" if any step throws, so callers cannot tell a failure apart from a successful
		// result.
		String r = "";
		try {
			String Iv = "Oo0I1lE38BL7tS5m";
			
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// A 16-byte key gives AES-128. The key text is cut to 16 bytes or zero-padded, so a
			// 10-byte key fills bytes 0 to 9 and leaves 6 zeros.
			byte[] keys = new byte[16];
			byte[] b = encodedKey.getBytes("UTF-8");

			int len = b.length;
			byte[] IvBytes = new byte[16];
			byte[] _IvBytes = Iv.getBytes("UTF-8");

			if (len > keys.length) {
				len = keys.length;
			}

			System.arraycopy(b, 0, keys, 0, len);
			// The IV takes the same number of bytes, len, from the IV string, and the rest stays
			// zero. A 10-byte key therefore gives an IV with 10 copied bytes and 6 zeros.
			System.arraycopy(_IvBytes, 0, IvBytes, 0, len);
			
			SecretKeySpec keySpec = new SecretKeySpec(keys, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(IvBytes);
			c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			// PKCS5 padding rounds up to whole 16-byte blocks. A 5-byte value gives 16 cipher
			// bytes, which Base64-encode to 24 characters.
			byte[] results = c.doFinal(value.getBytes("UTF-8"));
			results = Base64.encodeBase64(results);
			r = new String(results, "UTF-8");
		} catch (Exception e) {
		}
		return r;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after create(), so the subclass can set up state that its title depends on. A null
		// title keeps the default.
		String actionBarTitle = getActionBarTitle();
		if (actionBarTitle != null){
			mActionBar.setTitle(actionBarTitle);
		}
	}
	
	protected void updateTitle(String title){
		mActionBar.setTitle(title);
	}
	
	protected void pushAndFinish(Class<?> clas ){
		// finish() only marks the form to close, so the new activity still starts from this
		// context.
		finish();
		Intent intent = new Intent(this, clas);
		startActivity(intent);
	}

	public void push(Class<?> clas ){
		Intent intent = new Intent(this, clas);
		startActivity(intent);
	}
	
	public void pushAndMakeSingle(Class<?> clas, boolean finish){
		Intent intent = new Intent(this, clas);
		// REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		if (finish){
			finish();
		}
	}

	public void pushAndMakeSingle(Class<?> clas){
		this.pushAndMakeSingle(clas, true);
	}
	
	public void pushWithData(Intent intent){
		startActivity(intent);
	}

	public void pushWithDataWithCode(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
	}

	public File getTempFolder(){
		// Only one directory level is created, under the app cache directory.
		File file = this.getCacheDir();
		File f = new File(file, "temp");
		if (!f.exists()){
			f.mkdir();
		}
		return f;
	}
	
	public File getCacheFolder(){
		File file = this.getCacheDir();
		File f = new File(file, "cache");
		if (!f.exists()){
			f.mkdir();
		}
		return f;
	}
	
	public void cleanTempFolder(){
		File file = this.getCacheDir();
		File f = new File(file, "temp");
		if (f.exists()){
			// Deletes the temp folder itself through FileUtils.deleteFile. getTempFolder recreates
			// it on the next call.
			FileUtils.deleteFile(f);
		}
	}
	
	/**
	 * Shows at once, with no title and no isStarted delay.
	 */
	public void showYesNoAlert(String message, onButtonSelListener listener) {
		View v = this.findViewById(android.R.id.content).getRootView();
		AlertPopup popup = new AlertPopup(this, message);
		popup.setListener(listener);
		popup.setShowYesNo(true);
		popup.show(v);
	}
	
	protected void showYesNoAlert(String title,  String message, String [] buttonLabels, onButtonSelListener listener){
		View v = this.findViewById(android.R.id.content).getRootView();
		AlertPopup popup = new AlertPopup(this, message);
		popup.setTitle(title);
		popup.setButtons(buttonLabels);
		popup.setListener(listener);
		popup.setShowYesNo(true);
		popup.show(v);
	}
	
	protected void onDownloadComplete(Property property){}
	
	protected void download(Property property){
		// Runs in the background. onDownloadComplete is called on success, and an alert is shown
		// on IOException.
		new DownloadPropertyTask(property).execute();
	}
	
	protected boolean allImagesPresent(Property property){
		boolean b = true;
		// The image string has the form "label|name^label|name". For example,
		// "bnb|a.jpg^FrontHm|b.jpg" checks cache/<id>/a.jpg and cache/<id>/b.jpg. Empty entries
		// are skipped, an empty string counts as complete, and the first missing file returns
		// false.
		if (property.getImgs().length() != 0){
			String[] images = Util.split(property.getImgs(), '^');
			File folder = new File(this.getCacheFolder(), property.getId());
			for (int j = 0; j < images.length; j++) {
				if (images[j].length() > 0){
					String [] keyValue = Util.split(images[j], '|');
					String name = keyValue[1];
					File file = new File(folder, name);
					if (file.exists()){
						
					}else{
						return false;
					}
				}
			}
		}
		return b;
	}
	
	protected void onSyncComplete(Property property){}
	
	/**
	 * Replaces the property's cached images with fresh copies from the server and then calls
	 * mProperty.update. Only an IOException is recorded for onPostExecute to report.
	 */
	class DownloadPropertyTask extends AsyncTask<Void, Void, Void> {
		protected ProgressDialog mWaitDlg;
		private Property mProperty = null;
		private Exception e = null;

		public DownloadPropertyTask(Property property) {
			this.mProperty = property;
		}

		protected void onPreExecute() {
			mWaitDlg = ViewUtils.getTaskProgressDialog(BaseForm.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] images = Util.split(mProperty.getImgs(), '^');
			try {
				// resolveInside rejects an id that would place the folder outside the cache
				// folder.
				File folder = resolveInside(BaseForm.this.getCacheFolder(), mProperty.getId());
				// The folder is deleted and recreated so that images no longer listed do not
				// linger.
				if (folder.exists()){
					FileUtils.deleteFile(folder);
				}
				if (!folder.exists()){
					folder.mkdir();
				}
				for (int j = 0; j < images.length; j++) {
					if (images[j].length() > 0){
						String [] keyValue = Util.split(images[j], '|');
						String name = keyValue[1];
						File file = resolveInside(folder, name);
						// A blocking fetch, which is acceptable because it runs on the task's
						// background thread. Each file comes from the base URL plus "vt/images/"
						// plus its name.
						byte[] response = HttpRequest.getPage(BaseForm.this.getSessionData()
								.getUrl() + "vt/images/" + name);
						if (file.exists()){
							file.delete();
						}
						file.createNewFile();
						FileUtils.save(file, new ByteArrayInputStream(response));
					}
				}
				this.mProperty.update(BaseForm.this);
			} catch (IOException e) {
				this.e = e;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			ViewUtils.dismissProgressDialog(mWaitDlg);
			if (e != null){
				showAlert(getTextById(R.string.unableToDownloadImages));
			}else{
				BaseForm.this.onDownloadComplete(mProperty);
			}
		}
	}
	
	
	/**
	 * Compares canonical paths, so names containing ".." or links are judged by where they really
	 * resolve. With base /c/cache, "../x" resolves to /c/x and is rejected. An empty name resolves
	 * to the base itself, which lacks the trailing separator, and is rejected too.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	
	private byte[] uploadImage(String imagePath, String filename) throws Exception {
		String fName = filename;
		// Cuts at the first dot, so "bnb12X1.jpg" becomes "bnb12X1" and "a.b.jpg" becomes "a".
		int dotLocation = filename.indexOf(".");
		if (dotLocation != -1)
			fName = filename.substring(0, dotLocation);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("AgentID", Encrypt2(this.getSessionData().getAgentId(), this.getSessionData().getEncodingKeys()));
		params.put("AppId", this.getSessionData().getAppId());
		params.put("filenames", fName);
		params.put("file", imagePath);
		
		byte [] response = HttpRequest.doPickUpload(this.getSessionData().getUrl() + "SPUploadImg.aspx",
				new File(imagePath), params, filename);
		
		BuiltInLogger2.addLog(this, new String(response));
		return response;
	}
	
	
	/**
	 * Builds the image list for a property and uploads any images that are not yet synced. Each
	 * group's images are named label + first word of address + txtCode + running counter. The
	 * counter continues across all four groups, so 2 bed/bath images and 1 exterior image with
	 * address "12 High St" and code X give bnb12X1.jpg, bnb12X2.jpg and FrontHm12X3.jpg.
	 */
	protected String syncProperty(Property property, boolean shouldUpdate, PhCode phCode) throws Exception {
		int listCounter = 1;
		String address = property.getAddress().trim();
		int index = address.indexOf(' ');
		if (index != -1)
			address = address.substring(0, index);
		

		String txtCode;
		// The phone code's text code takes priority. Without a phone code, the property's own code
		// is used.
		if (phCode != null) {
			txtCode = phCode.getTxtCode();
		} else {
			txtCode = property.getTxtCode();
		}
		
		StringBuffer imageBuffer =  new StringBuffer();

		SubPropertyTypeModel bedbathSubType = property.getBedBathModel();
		for (int j = 0; j < bedbathSubType.getImageList().size(); j++) {
			String filename = null;
			if (! bedbathSubType.getImageList().get(j).isSync()){
				filename = "bnb" + address + txtCode + listCounter + ".jpg";
				this.uploadImage(bedbathSubType.getImageList().get(j).getFilePath(), filename);
			}else{
				// An image that is already synced keeps its existing file name and is not uploaded
				// again.
				filename = new File(bedbathSubType.getImageList().get(j).getFilePath()).getName();
			}
			listCounter++;
			imageBuffer.append("bnb|" + filename + "^");
		}

		// HOUSE EXTERIOR
		
		SubPropertyTypeModel houseExteriorSubType = property.getHouseExteriorModel();
		for (int j = 0; j < houseExteriorSubType.getImageList().size(); j++) {
			String filename = null;
			if (! houseExteriorSubType.getImageList().get(j).isSync()){
				filename = "FrontHm" + address + txtCode + listCounter + ".jpg";
				this.uploadImage(houseExteriorSubType.getImageList().get(j).getFilePath(), filename);
			}else{
				filename = new File(houseExteriorSubType.getImageList().get(j).getFilePath()).getName();
			}
			listCounter++;
			imageBuffer.append("FrontHm|" + filename + "^");
		}

		SubPropertyTypeModel oudoorLivingSubType = property.getOutdoorLivingModel();
		for (int j = 0; j < oudoorLivingSubType.getImageList().size(); j++) {
			String filename = null;
			if (! oudoorLivingSubType.getImageList().get(j).isSync()){
				filename = "Outdoor" + address + txtCode + listCounter + ".jpg";
				this.uploadImage(oudoorLivingSubType.getImageList().get(j).getFilePath(), filename);
			}else{
				filename = new File(oudoorLivingSubType.getImageList().get(j).getFilePath()).getName();
			}
			listCounter++;
			imageBuffer.append("Outdoor|" + filename + "^");
		}
		SubPropertyTypeModel kitchenSubType = property.getKitchenModel();		
		for (int j = 0; j < kitchenSubType.getImageList().size(); j++) {
			String filename = null;
			if (! kitchenSubType.getImageList().get(j).isSync()){
				// Kitchen images use the "Living" label, both in the file name and in the list
				// entry.
				filename = "Living" + address + txtCode + listCounter + ".jpg";
				this.uploadImage(kitchenSubType.getImageList().get(j).getFilePath(), filename);
			}else{
				filename = new File(kitchenSubType.getImageList().get(j).getFilePath()).getName();
			}
			listCounter++;
			imageBuffer.append("Living|" + filename + "^");
		}
		// Removes the trailing '^', so the result reads "bnb|a.jpg^FrontHm|b.jpg" with no
		// separator at the end.
		if (imageBuffer.length() > 0){
			imageBuffer.deleteCharAt(imageBuffer.length() - 1);
		}
		// When shouldUpdate is set, the joined list is also sent as a GET query to
		// SpUpdateFlyerImgs. This needs the session's AgentInfo to be loaded for OfficeDir.
		if (shouldUpdate){
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("AgentID", Encrypt2(this.getSessionData().getAgentId(), this.getSessionData().getEncodingKeys()));
			params.put("AppID", this.getSessionData().getAppId());
			params.put("Imgs", imageBuffer.toString());
			params.put("OfficeDir", this.getSessionData().getAgentInfo().getOfficeDir());
			params.put("ListingID", property.getListingId());
			HttpRequest.getRequestBytesLoged(getBaseContext(), this.getSessionData().getUrl() + "SpUpdateFlyerImgs.aspx" +
					"?" + Util.createRequestParams(params),
					new byte[0], "");
			
		}
		return imageBuffer.toString();
	}
	
	/**
	 * Repeats syncProperty's naming in the same group order with the same counter, so each
	 * unsynced image lines up with cache/<folder>/<generated name>, the name it was uploaded
	 * under. Reordering either method would break that match.
	 */
	protected void moveImages(Property property, String folder, PhCode phCode) throws Exception{
		int listCounter = 1;
		String address = property.getAddress().trim();
		int index = address.indexOf(' ');
		if (index != -1)
			address = address.substring(0, index);
		

		String txtCode;
		if (phCode != null) {
			txtCode = phCode.getTxtCode();
		} else {
			txtCode = property.getTxtCode();
		}
		
		// The property folder is created one level deep if it is missing, and copies go into it.
		File propertyFolder = new File(this.getCacheFolder(), folder);
		if (!propertyFolder.exists()){
			propertyFolder.mkdir();
		}
		
		SubPropertyTypeModel bedbathSubType = property.getBedBathModel();
		for (int j = 0; j < bedbathSubType.getImageList().size(); j++) {
			String filename = "bnb" + address + txtCode + listCounter + ".jpg";
			if (! bedbathSubType.getImageList().get(j).isSync()){
				FileUtils.copyFile(new File(propertyFolder, filename), new File(bedbathSubType.getImageList().get(j).getFilePath()));
			}
			listCounter++;
		}

		// HOUSE EXTERIOR
		
		SubPropertyTypeModel houseExteriorSubType = property.getHouseExteriorModel();
		for (int j = 0; j < houseExteriorSubType.getImageList().size(); j++) {
			String filename = "FrontHm" + address + txtCode + listCounter + ".jpg";
			if (! houseExteriorSubType.getImageList().get(j).isSync()){
				FileUtils.copyFile(new File(propertyFolder, filename), new File(houseExteriorSubType.getImageList().get(j).getFilePath()));
			}
			listCounter++;
		}

		SubPropertyTypeModel oudoorLivingSubType = property.getOutdoorLivingModel();
		for (int j = 0; j < oudoorLivingSubType.getImageList().size(); j++) {
			String filename = "Outdoor" + address + txtCode + listCounter + ".jpg";
			if (! oudoorLivingSubType.getImageList().get(j).isSync()){
				FileUtils.copyFile(new File(propertyFolder, filename), new File(oudoorLivingSubType.getImageList().get(j).getFilePath()));
			}
			listCounter++;
		}
		SubPropertyTypeModel kitchenSubType = property.getKitchenModel();		
		for (int j = 0; j < kitchenSubType.getImageList().size(); j++) {
			String filename = "Living" + address + txtCode + listCounter + ".jpg";
			if (! kitchenSubType.getImageList().get(j).isSync()){
				FileUtils.copyFile(new File(propertyFolder, filename), new File(kitchenSubType.getImageList().get(j).getFilePath()));
			}
			listCounter++;
		}
		
		// The temp folder is cleared once all copies are done.
		this.cleanTempFolder();

	}
	
	
		
	/**
	 * Uploads the property's new images, updates the server list and copies them into the cache
	 * folder named by the property id. onSyncComplete is called only if no exception occurred.
	 */
	class UpdatePropertyImages extends AsyncTask<Void, Void, Void> {
		protected ProgressDialog mWaitDlg;
		private Property mProperty = null;
		private Exception e = null;

		public UpdatePropertyImages(Property property) {
			this.mProperty = property;
		}

		protected void onPreExecute() {
			mWaitDlg = ViewUtils.getTaskProgressDialog(BaseForm.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The order matters: images are uploaded and listed on the server first, then the
				// same generated names are used for the cached copies.
				syncProperty(mProperty, true, null);
				moveImages(mProperty, mProperty.getId(), null);
			} catch (IOException e) {
				this.e = e;
			}catch (Exception e) {
				this.e = e;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			ViewUtils.dismissProgressDialog(mWaitDlg);
			if (e != null){
				showAlert(getTextById(R.string.unableToDownloadImages));
			}else{
				BaseForm.this.onSyncComplete(mProperty);
			}
		}
	}
	
	/**
	 * A new random UUID is used on each call, so repeated calls return different ids.
	 */
	public String getUniqueAppId(){
		UUID uuid = UUID.randomUUID();
		return getDeviceId_2() + Util.filterUUID(uuid.toString());
	}
	
	private String getDeviceId_2() {
		String deviceId = "";
		return deviceId;
	}

	
	/**
	 * Copies the app id, agent id and encryption key from the stored user into the shared session,
	 * which the request helpers read.
	 */
	public void setAppData(){
		UserBean bean = UserBeanProvider.getInstance(this.getApplicationContext()).load();
		this.getSessionData().setAppId(bean.getAppID());
		this.getSessionData().setAgentId(bean.getAgentId());
		this.getSessionData().setEncodingKeys(bean.getEncriptionKey());
	}
	
	
	public void hideKeyBroad(){
		try{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null. The resulting exception is only
			// logged.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
			    0);
		}catch (Exception e) {
			Log.d(TAG, "Hide KeyBoard Exception" + e);
		}
		
		
	}
	
	// Agents with an odd numeric id use the office version.
	public boolean isOfficeVersion() {
		try {
			int agentId = Integer.parseInt(this.getSessionData().getAgentId());
			// In Java, -3 % 2 is -1, so negative odd ids return false. A non-numeric or null id
			// also returns false through the catch.
			if (agentId % 2 == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}
	
	public void openBrowser(String url) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);
		i.setData(u);
		try {
			// If no app can handle the URL, startActivity throws. The exception is only printed
			// and the form stays as it was.
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
