/*
 * Shows the stored agent profile in editable fields and saves the edits. create reads the profile
 * from session data, fills the fields and photo, and makes some fields read-only in the office
 * version. Save first requires every field to be non-empty. If a new photo was picked, an
 * AsyncTask uploads it and sends the edit only when the upload succeeds; otherwise the edit is
 * sent at once. A successful edit triggers a second request that reloads the profile into session
 * data.
 */
package net.brisavel.app.forms;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landano.tfc.R;

import java.io.File;
import java.util.Hashtable;

import net.brisavel.app.component.ImagePicker;
import net.brisavel.app.model.AgentInfo;
import net.brisavel.app.net.HttpRequest;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentForm extends BaseForm implements View.OnClickListener, ImagePicker.OnImagePickedListener {
	/**
	 * Request ids passed to executeRequest and matched in onTaskOk to tell the profile reload and
	 * the edit reply apart, so they must stay distinct.
	 */
	private static final int REQUEST_AGENT_INFO = 2001;
	private static final int REQUEST_EdIT_INFO = 2002; // Edit Agent info
	/**
	 * Created in initImagePicker, which create runs before setupListener because setupListener
	 * calls setCropping on it.
	 */
	private ImagePicker frontImagePicker = null;

	private ImageView photoView;

	/**
	 * Copies of the field texts, refreshed by updateFields and validate; sendSaveAgentInfo sends
	 * these copies, not the live views.
	 */
	private String agent_name = "";
	private String agent_email = "";
	private String agent_address = "";
	private String details_city = "";
	private String details_state = "";
	private String details_zip = "";
	private String agent_cell = "";
	private String agent_alt_cell = "";
	/**
	 * Read once from session data in create; it fills the fields and supplies the id, photo link,
	 * franchise and office for the save.
	 */
	private AgentInfo mAgentInfo = null;

	@Override
	public void create(Bundle savedInstanceState) {
		mAgentInfo = getSessionData().getAgentInfo();
		inflateView(R.layout.activity_agent);
		initImagePicker();
		setupListener();
		updateFields();
	}

	private void setupListener() {
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.agent_photo).setOnClickListener(this);
		findViewById(R.id.changePic).setOnClickListener(this);
		setTextInEditView(R.id.agent_name, mAgentInfo.getName());
		setTextInEditView(R.id.agent_email, mAgentInfo.getEmail());
		setTextInEditView(R.id.agent_address, mAgentInfo.getAddress());
		setTextInEditView(R.id.details_city, mAgentInfo.getCity());
		setTextInEditView(R.id.details_state, mAgentInfo.getSt());
		setTextInEditView(R.id.details_zip, mAgentInfo.getZip());
		setTextInEditView(R.id.agent_cell, mAgentInfo.getPh());
		setTextInEditView(R.id.agent_alt_cell, mAgentInfo.getPh2());
		photoView = (ImageView) findViewById(R.id.agent_photo);
		// The photo loads only when a link exists, from the session base URL plus vt/images/ plus
		// the link; length() is called directly, so getPhotoLink must not return null.
		if (mAgentInfo.getPhotoLink().length() > 0) {
			loadServerImage(photoView, getSessionData().getUrl() + "vt/images/" + mAgentInfo.getPhotoLink());
		}

		frontImagePicker.setCropping(true);

		findViewById(R.id.agent_address).setEnabled(true);
		findViewById(R.id.agent_cell).setEnabled(true);
		findViewById(R.id.agent_alt_cell).setEnabled(true);
		// In the office version, name, email, city, state and zip are read-only and the
		// change-photo control is hidden and unclickable; address and both phones stay editable
		// either way.
		findViewById(R.id.agent_name).setEnabled(!isOfficeVersion());
		findViewById(R.id.agent_email).setEnabled(!isOfficeVersion());
		findViewById(R.id.details_city).setEnabled(!isOfficeVersion());
		findViewById(R.id.details_state).setEnabled(!isOfficeVersion());
		findViewById(R.id.details_zip).setEnabled(!isOfficeVersion());
		findViewById(R.id.changePic).setClickable(!isOfficeVersion());
		if (isOfficeVersion()) {
			findViewById(R.id.changePic).setVisibility(View.INVISIBLE);
		}
	}

	// Validation of Personal Info
	private boolean validate() {
		boolean valid = false;
		agent_name = getEditFieldValue(R.id.agent_name);
		agent_email = getEditFieldValue(R.id.agent_email);
		details_city = getEditFieldValue(R.id.details_city);
		details_state = getEditFieldValue(R.id.details_state);
		details_zip = getEditFieldValue(R.id.details_zip);
		agent_address = getEditFieldValue(R.id.agent_address);
		agent_cell = getEditFieldValue(R.id.agent_cell);
		agent_alt_cell = getEditFieldValue(R.id.agent_alt_cell);
		// Validation of Person Info
		if (agent_name.length() == 0) {
			// Name Required
			showValidationAlert(getString(R.string.AgentNameValidAlert));
		} else if (agent_email.length() == 0) {
			// E-Mail Address Required
			showValidationAlert(getString(R.string.EmailValidAlert));
		} else if (agent_address.length() == 0) {
			// Address Required
			showValidationAlert(getString(R.string.AddressValidAlert));
		} else if (details_city.length() == 0) {
			// City Required
			showValidationAlert(getString(R.string.CityValidAlert));
		} else if (details_state.length() == 0) {
			// State Required
			showValidationAlert(getString(R.string.StateValidAlert));
		} else if (details_zip.length() == 0) {
			// Zip Required
			showValidationAlert(getString(R.string.ZipValidAlert));
		} else if (agent_cell.length() == 0) {
			// Cell Phone Required
			showValidationAlert(getString(R.string.CellValidAlert));
		} else if (agent_alt_cell.length() == 0) {
			// Alternate Phone Required
			showValidationAlert(getString(R.string.AlternateCellValidAlert));
		} else {
			// Checks run in field order and stop at the first empty field, so only one alert
			// shows: empty city and zip report only the city. All eight fields, the alternate
			// phone included, must be filled to reach here.
			valid = true;
		}
		return valid;
	}

	private void updateFields() {
		// Runs after setupListener has filled the views, so the string fields start as the stored
		// profile values.
		agent_name = getEditFieldValue(R.id.agent_name);
		agent_email = getEditFieldValue(R.id.agent_email);
		agent_address = getEditFieldValue(R.id.agent_address);
		details_city = getEditFieldValue(R.id.details_city);
		details_state = getEditFieldValue(R.id.details_state);
		details_zip = getEditFieldValue(R.id.details_zip);
		agent_cell = getEditFieldValue(R.id.agent_cell);
		agent_alt_cell = getEditFieldValue(R.id.agent_alt_cell);
	}

	private void initImagePicker() {
		ImageView imageView = (ImageView) findViewById(R.id.agent_photo);
		frontImagePicker = new ImagePicker(this, imageView, R.id.agent_photo, false);
		frontImagePicker.setPickListener(this);
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_agent_profile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changePic:
			frontImagePicker.pickImage();
			break;
		// With a picked photo the upload task calls sendSaveAgentInfo itself in onPostExecute, so
		// the edit is sent only after a successful upload.
		case R.id.save_button:
			if (validate()) {
				if (frontImagePicker.isImagePicked()) {
					new UploadImageTask().execute();
				} else {
					sendSaveAgentInfo();
				}
			}
			break;
		case R.id.cancel_button:
			finish();
			break;
		default:
			break;
		}
	}

	private void executeAgentRequest() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		// The agent id is passed through Encrypt2 with the session encoding keys. Hashtable
		// rejects null values, so every value put here must be non-null.
		properties.put("AgentID", Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		properties.put("AppId", getSessionData().getAppId());
		executeRequest(REQUEST_AGENT_INFO, "SPGetAgentInfo.aspx", null, properties);
	}

	@Override
	protected void onTaskOk(int taskID, Object userData, Object result) throws Exception {
		switch (taskID) {

		case REQUEST_AGENT_INFO:
			/**
			 * Request for Agent Profile Details
			 */
			JSONObject jsonObject = (JSONObject) result;
			// Only the first AgentInfo element is used; an empty array makes getJSONObject(0)
			// throw a JSONException.
			JSONArray agentarray = jsonObject.getJSONArray("AgentInfo");
			// This replaces the profile in session data; mAgentInfo still holds the object read in
			// create.
			getSessionData().setAgentInfo(AgentInfo.create(agentarray.getJSONObject(0)));
			break;

		case REQUEST_EdIT_INFO:
			/**
			 * Request for Updating Agent Details
			 */
			// on success, request the Agent info of the profile again
			executeAgentRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onImageSelected(ImagePicker imgPicker, File imageFile) {
	}

	/**
	 * Save Agent Info
	 */
	private void sendSaveAgentInfo() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("AgentID", Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		properties.put("AppID", getSessionData().getAppId());
		properties.put("Nm", agent_name);
		properties.put("eml", agent_email);
		properties.put("ph1", agent_cell);
		properties.put("ph2", agent_alt_cell);
		properties.put("Addrs", agent_address);
		properties.put("City", details_city);
		properties.put("St", details_state);
		properties.put("Zip", details_zip);
		// Joins the stored name and id, e.g. name A and id 7 give A7.jpg. UploadImageTask builds
		// the same string, so a change here must be mirrored there.
		String filename = mAgentInfo.getName() + mAgentInfo.getaId() + ".jpg";
		if (frontImagePicker.isImagePicked()) {
			properties.put("pic", filename);
		} else {
			// Without a new pick, the existing photo link is sent unchanged.
			properties.put("pic", mAgentInfo.getPhotoLink());
		}
		properties.put("franchise", mAgentInfo.getFranchise());
		properties.put("office", mAgentInfo.getOfficeName());
		executeRequest(REQUEST_EdIT_INFO, "SpEditAgentInfo.aspx", null, properties, true);
	}

	/**
	 * Uploads the picked photo off the UI thread behind a progress dialog, then sends the profile
	 * edit and shows a confirmation on success.
	 */
	class UploadImageTask extends AsyncTask<Void, Boolean, Boolean> {
		protected ProgressDialog mWaitDlg;

		@Override
		protected void onPreExecute() {
			mWaitDlg = ViewUtils.getTaskProgressDialog(AgentForm.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception during the upload becomes false, and the exception itself is
			// discarded.
			Boolean success = true;
			String filename = mAgentInfo.getName() + mAgentInfo.getaId() + ".jpg";
			try {
				uploadImage(frontImagePicker.getFile().getAbsolutePath(), filename);
			} catch (Exception e) {
				success = false;
			}
			return success;
		}

		/**
		 * Posts the file with these properties to SPUploadImg.aspx under the session base URL. It
		 * returns the raw response bytes, which are also logged after being decoded with the
		 * platform default charset.
		 */
		private byte[] uploadImage(String imageFile, String filename) throws Exception {
			Hashtable<String, String> properties = new Hashtable<String, String>();
			properties.put("AgentID", Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
			properties.put("AppId", getSessionData().getAppId());
			properties.put("filenames", filename);
			properties.put("file", imageFile);
			byte[] data = HttpRequest.doPickUpload(getSessionData().getUrl() + "SPUploadImg.aspx", new File(imageFile),
					properties, filename);
			BuiltInLogger2.addLog(AgentForm.this, new String(data));
			return data;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			ViewUtils.dismissProgressDialog(mWaitDlg);
			if (success) {
				sendSaveAgentInfo();
				// The success alert is shown right after sendSaveAgentInfo is called, and any
				// button on it finishes the form.
				showAlert(getTextById(R.string.succesreated), new AlertPopup.onButtonSelListener() {
					@Override
					public void onButtonSelected(int selectedButtonIndex) {
						finish();
					}
				});
			} else {
				showAlert(getTextById(R.string.uploadCreatedError));
			}
		}
	}
}
