/*
 * Collects a heading, comments, a phone/text code and a chosen video id, then posts them as a new
 * property listing to SPAddNewProperty.aspx. onClick handles four buttons: the code button opens
 * PHTCPopup, whose pick returns through onItemSelected; the video button launches
 * VideoChooserActivity; the create button runs validate and then executeAddNewProperty. onTaskOk
 * receives both the server reply and the chooser result and tells them apart by request id. phCode
 * and videoId hold state that validate requires before anything is sent.
 */
package net.brisavel.app.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.Hashtable;

import net.brisavel.app.model.PhCode;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.PHTCPopup;
import net.brisavel.app.youtube.VideoChooserActivity;

public class VideoAddPropertyForm extends BaseForm implements View.OnClickListener,
		PHTCPopup.onItemSelListener {
	/**
	 * Passed to executeRequest and matched again in onTaskOk, so it must differ from
	 * REQUEST_VIDEO_CHOOSE.
	 */
	private static final int ADD_NEW_PROPERTY = 2;
	private static final int REQUEST_VIDEO_CHOOSE = 2001;
	/**
	 * Stays empty until a chooser result arrives, and validate refuses to submit while it is
	 * empty.
	 */
	private String videoId = "";

	private PhCode phCode;

	private String heading1 = "";
	private String comments1 = "";

	@Override
	public void create(Bundle saved) {
		inflateView(R.layout.activity_videoproperty);
		init();
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.Back);
	}

	private void init() {
		findViewById(R.id.phoneCode).setOnClickListener(this);
		findViewById(R.id.CreateFlyer_Button).setOnClickListener(this);
		findViewById(R.id.Take_VideoButton).setOnClickListener(this);
		findViewById(R.id.View_EampleText).setOnClickListener(this);
	}

	/**
	 * Checks the fields in a fixed order and reports only the first gap, e.g. an empty heading
	 * shows the heading alert even if the video is also missing.
	 */
	private boolean validate() {
		final String Heading = getEditFieldValue(R.id.Heading_edit);
		final String Comments = getEditFieldValue(R.id.Comments_Edit);

		if (Heading.length() == 0) {
			showValidationAlert(getString(R.string.alert_PleaseProvide_Heading));
			return false;
		} else if (Comments.length() == 0) {
			showValidationAlert(getString(R.string.alert_PleaseProvide_Comments));
			return false;
		} else if (phCode == null) {
			showValidationAlert(getString(R.string.phcodeValidAlert));
			return false;
		} else if (videoId.length() == 0) {
			showValidationAlert(getString(R.string.videoError));
			return false;
		}
		return true;

	}

	@SuppressWarnings("unchecked")
	private void executeAddNewProperty() {
		heading1 = getEditFieldValue(R.id.Heading_edit);
		comments1 = getEditFieldValue(R.id.Comments_Edit);

		// Hashtable rejects null values, so every getter used below must return a non-null string
		// or put throws; listing fields this form does not collect are sent as empty strings.
		final Hashtable<String, String> map = new Hashtable<String, String>();

		map.put("AppId", getSessionData().getAppId());
		map.put("Addrs", heading1);
		map.put("City", "");
		map.put("St", "");
		map.put("Zip", "");
		map.put("Lp", "");
		map.put("Beds", "");
		map.put("Baths", "");
		map.put("SqFt", "");
		map.put("Lot", "");
		map.put("ListDate", "");
		map.put("Comments", comments1);
		// The agent id is sent through Encrypt2 with the session's encoding keys, not in plain
		// form.
		map.put("AgentId",
				Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		map.put("AgentNm", getSessionData().getAgentInfo().getName());
		map.put("AgentPh", getSessionData().getAgentInfo().getPh());
		map.put("AgentPh2", getSessionData().getAgentInfo().getPh2());
		map.put("AgentImg", getSessionData().getAgentInfo().getPhotoLink());
		// phCode is non-null here only because validate checked it first.
		map.put("Ph4Code", phCode.getPh());
		map.put("TxtCode", phCode.getTxtCode());
		map.put("Videos", videoId);
		map.put("LstngId", "");
		map.put("OfficeDir", getSessionData().getAgentInfo().getOfficeDir());
		map.put("DesignNm", "original.html");
		map.put("DesignDir", "Original");
		map.put("Office", getSessionData().getAgentInfo().getOfficeName());
		map.put("Imgs", "");
		map.put("Lat", "");
		map.put("Lng", "");

		executeRequest(ADD_NEW_PROPERTY, "SPAddNewProperty.aspx", null, map);

	}

	@Override
	public void onItemSelected(PhCode model) {
		this.phCode = model;
		final TextView phView = (TextView) findViewById(R.id.details_phone1);
		final TextView textView = (TextView) findViewById(R.id.details_text_code1);
		phView.setText(model.getPh());
		textView.setText(model.getTxtCode());
	}

	@Override
	protected void onTaskOk(int requestId, Object usedData, Object result) throws Exception {
		switch (requestId) {
		case ADD_NEW_PROPERTY:
			// A non-empty reply is opened in the browser once the user dismisses the success
			// alert, and the form is then marked finished; an empty reply shows the error alert
			// instead.
			final String r = (String) result;
			if (r.length() > 0) {
				showAlert(getTextById(R.string.flyerCreatedSuccess), new AlertPopup.onButtonSelListener() {
					@Override
					public void onButtonSelected(int index) {
						openBrowser(r);
						finished = true;
					}
				});
			} else {
				showAlert(getTextById(R.string.flyerCreatedError));
			}
			break;
		case REQUEST_VIDEO_CHOOSE:
			// Here the result is the Intent handed back by the video chooser, with the chosen id
			// under "videoId".
			final Intent intent = (Intent) result;
			videoId = intent.getStringExtra("videoId");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phoneCode:
			final PHTCPopup popup = new PHTCPopup(this);
			popup.setListener(this);
			popup.show(v);
			break;
		case R.id.View_EampleText:
			openBrowser("http://listings.example/templates/original/phone/indexVid.html");
			break;
		case R.id.CreateFlyer_Button:
			if (validate()) {
				executeAddNewProperty();
			}
			break;
		case R.id.Take_VideoButton:
			// The current text is captured so the chooser receives it as "title" and "desc".
			heading1 = getEditFieldValue(R.id.Heading_edit);
			comments1 = getEditFieldValue(R.id.Comments_Edit);
			final Intent i = new Intent(VideoAddPropertyForm.this, VideoChooserActivity.class);
			i.putExtra("title", heading1);
			i.putExtra("desc", comments1);
			startActivityForResult(i, REQUEST_VIDEO_CHOOSE);
			break;
		}
	}
}
