/*
 * Shows a form for adding a new property listing or editing the one held in the session, chosen by
 * the intent's "edit_property" extra. On create it fills the fields, asks the server for the
 * agent's design templates and starts a GPSTracker that is stopped and restarted with the activity
 * lifecycle. Popups for phone/text code, listing date and template, and the video chooser, store
 * their picks in fields that validate() and the save task read later. Saving copies the fields
 * into mProperty, then AddPropertyTask syncs images, sends the listing to an add or edit endpoint,
 * works out the listing id and moves the images under it.
 */
package net.brisavel.app.forms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import net.brisavel.app.model.PhCode;
import net.brisavel.app.model.Property;
import net.brisavel.app.model.Templets;
import net.brisavel.app.net.GPSTracker;
import net.brisavel.app.net.HttpRequest;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.DateSelectionPopup;
import net.brisavel.app.popup.PHTCPopup;
import net.brisavel.app.popup.TempletPopup;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.Util;
import net.brisavel.app.utils.ViewUtils;
import net.brisavel.app.youtube.VideoChooserActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPropertyForm extends BaseForm implements
		View.OnClickListener, PHTCPopup.onItemSelListener,
		DateSelectionPopup.IDateSelectionListener,
		TempletPopup.onTempleteSelListener {

	public static final String BUNDLE_PROPERTY_KEY = "PROPERTY_KEY";
	/**
	 * Request codes tell onTaskOk which reply it is handling: text code change, video choice or
	 * template list.
	 */
	private static final int REQUEST_CHANGE_TXT_CODE = 2003;
	private Property mProperty = new Property();
	/**
	 * Stays null until a code is picked in PHTCPopup; the save task then falls back to the phone
	 * and text code already stored on mProperty.
	 */
	private PhCode phCode;
	private Calendar selectDate = Calendar.getInstance();
	private static final int REQUEST_VIDEO_CHOOSE = 2001;
	private static final int REQUEST_TEMPLETES = 2002;
	/**
	 * Empty until a video is chosen or an edit loads the property's videos; validate() refuses to
	 * save while it is empty.
	 */
	private String videoId = "";
	/**
	 * When true, the save task sends the device coordinates as "Lat" and "Lng"; otherwise it sends
	 * empty strings.
	 */
	private boolean toggle = false;

	public ArrayList<Templets> getTemplets() {
		return templets;
	}

	public void setTemplets(ArrayList<Templets> templets) {
		this.templets = templets;
	}

	/**
	 * Replaced as a whole each time the templates reply arrives in onTaskOk.
	 */
	private ArrayList<Templets> templets = new ArrayList<Templets>();

	private boolean mEdit = false;
	/**
	 * Null means no template was picked, and the save sends the default "original.html" design in
	 * the "Original" directory.
	 */
	private Templets mTemplet = null;
	private boolean headerTile = false;
	private GPSTracker gpsTracker = null;

	@Override
	public void onPause() {
		super.onPause();
		// GPS is released while paused and asked again in onResume through getLocation.
		if (gpsTracker != null)
			gpsTracker.stopUsingGPS();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (gpsTracker != null)
			gpsTracker.getLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gpsTracker != null)
			gpsTracker.stopUsingGPS();
		// Cleared so that getKnownLocation falls back to a blank Location after destroy.
		gpsTracker = null;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_add_details);
		// Without extras the form stays in add mode with headerTile false.
		if (getIntent().getExtras() != null) {
			mEdit = getIntent().getBooleanExtra("edit_property", false);
			headerTile = getIntent().getExtras().getBoolean("headerTile");
		}

		if (mEdit) {
			// In edit mode the fresh Property is replaced by the session's one, so its id, images
			// and map flag drive the rest of the form.
			mProperty = getSessionData().getProperty();
		}

		updateUI(mProperty);
		executeTempleteRequest();
		gpsTracker = new GPSTracker(AddPropertyForm.this);
		// Only the settings alert is shown when location is unavailable; the form still works, and
		// a save then sends default coordinates of 0.0 if the toggle is on.
		if (!gpsTracker.canGetLocation()) {

			gpsTracker.showSettingsAlert();
		}
	}

	private void executeTempleteRequest() {
		Hashtable<String, String> rq = new Hashtable<String, String>();
		rq.put("AgentID", getSessionData().getAgentId());
		// A Hashtable keeps one value per key, so this encrypted agent id replaces the plain one
		// put just before and is the value sent.
		rq.put("AgentID", Encrypt2(getSessionData().getAgentId(),
				getSessionData().getEncodingKeys()));
		rq.put("AppID", getSessionData().getAppId());
		rq.put("Franchise", getSessionData().getAgentInfo().getFranchise());

		executeRequest(REQUEST_TEMPLETES, "SPGetTemplates.aspx", null, rq);
	}

	private void updateUI(Property property) {
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.video_button).setOnClickListener(this);
		findViewById(R.id.details_picture_button).setOnClickListener(this);

		findViewById(R.id.cancel_button).setVisibility(View.GONE);
		findViewById(R.id.phCode).setOnClickListener(this);
		findViewById(R.id.details_listing_date).setOnClickListener(this);
		findViewById(R.id.orignal).setOnClickListener(this);

		if (mEdit) {
			// Editing fills the fields from the stored property and disables the address, so an
			// edit keeps the original address.
			setTextInEditViewIfOffice(R.id.details_address,
					property.getAddress());
			findViewById(R.id.details_address).setEnabled(false);
			setTextInEditViewIfOffice(R.id.details_city, property.getCity());
			setTextInEditViewIfOffice(R.id.details_state, property.getSt());
			setTextInEditViewIfOffice(R.id.details_zip, property.getZip());
			setTextInEditViewIfOffice(R.id.details_listing_price,
					property.getListprice());
			setTextInView(R.id.details_listing_date,
					Util.getListingDate(property.getListDate()));
			setTextInEditViewIfOffice(R.id.details_beds, property.getBed());
			setTextInEditViewIfOffice(R.id.details_baths, property.getBath());
			setTextInEditViewIfOffice(R.id.details_sqft, property.getSqFt());
			setTextInEditViewIfOffice(R.id.details_lot_size, property.getLot());
			setTextInView(R.id.details_phone, property.getPhForCode());
			setTextInView(R.id.details_text_code, property.getTxtCode());
			
			setTextInEditViewIfOffice(R.id.details_comments, property.getComment());
			videoId = mProperty.getVideos();

			// Without a map the toggle row is hidden, and the save sends empty coordinates for
			// such an edit whatever the toggle says.
			if (!property.isMapPresent()) {
				findViewById(R.id.toggle_tab).setVisibility(View.GONE);
			}

		} else {
			findViewById(R.id.details_address).setEnabled(true);
		}
		final ImageView toggleSwitch = (ImageView) findViewById(R.id.details_toggle_state);
		// The icon starts off on every call, matching toggle's initial false.
		toggleSwitch.setImageResource(R.drawable.toggle_off);
		toggleSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle = !toggle;
				if (toggle) {
					toggleSwitch.setImageResource(R.drawable.toggle_on);
				} else {
					toggleSwitch.setImageResource(R.drawable.toggle_off);
				}

			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one alert: with an
	 * address but an empty city, only CityValidAlert appears. A phone code is needed only when
	 * adding, and each of the four image categories must hold at least one image.
	 */
	private boolean validate() {

		boolean validated = false;

		String address = getEditFieldValue(R.id.details_address);
		String city = getEditFieldValue(R.id.details_city);
		String state = getEditFieldValue(R.id.details_state);
		String zip = getEditFieldValue(R.id.details_zip);
		String price = getEditFieldValue(R.id.details_listing_price);
		// The listing date is read as text from its view, as set by updateUI or onDateSelected.
		String date = getEditFieldValue(R.id.details_listing_date);
		String beds = getEditFieldValue(R.id.details_beds);
		String baths = getEditFieldValue(R.id.details_baths);
		String sqft = getEditFieldValue(R.id.details_sqft);
		String lot = getEditFieldValue(R.id.details_lot_size);

		if (address.length() == 0) {
			showValidationAlert(getString(R.string.AddressValidAlert));
		} else if (city.length() == 0) {
			showValidationAlert(getString(R.string.CityValidAlert));
		} else if (state.length() == 0) {
			showValidationAlert(getString(R.string.StateValidAlert));
		} else if (zip.length() == 0) {
			showValidationAlert(getString(R.string.ZipValidAlert));
		} else if (price.length() == 0) {
			showValidationAlert(getString(R.string.ListingPriceValidAlert));
		} else if (date.length() == 0) {
			showValidationAlert(getString(R.string.ListingDateValidAlert));
		} else if (beds.length() == 0) {
			showValidationAlert(getString(R.string.BedsValidAlert));
		} else if (baths.length() == 0) {
			showValidationAlert(getString(R.string.BathsValidAlert));
		} else if (sqft.length() == 0) {
			showValidationAlert(getString(R.string.SqFtValidAlert));
		} else if (lot.length() == 0) {
			showValidationAlert(getString(R.string.LotSizeValidAlert));
		} else if (phCode == null && !mEdit) {
			showValidationAlert(getString(R.string.phcodeValidAlert));
		} else if (videoId.length() == 0) {
			showValidationAlert(getString(R.string.videoError));
		} else if (mProperty.getBedBathModel().getImageList().size() == 0
				|| mProperty.getHouseExteriorModel().getImageList().size() == 0
				|| mProperty.getOutdoorLivingModel().getImageList().size() == 0
				|| mProperty.getKitchenModel().getImageList().size() == 0) {
			showValidationAlert(getString(R.string.imageCategoryError));
		} else {
			validated = true;
		}

		return validated;
	}

	@Override
	public String getActionBarTitle() {
		// The title follows the session's edit mode flag, not the intent extra read into mEdit.
		return getSessionData().isEditMode() ? getString(R.string.title_edit_property) : getString(R.string.title_add_property);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.details_listing_date:
		

			Util.hideKeyBoard(AddPropertyForm.this);
			// The popup opens at the last chosen date, and the view id is passed back so
			// onDateSelected knows which field called.
			DateSelectionPopup popup = new DateSelectionPopup(this, this,
					v.getId(), selectDate.getTimeInMillis());
			popup.show(v);

			break;

		case R.id.phCode:
			// In the office version the phone code, template, video and save buttons do nothing.
			if(!isOfficeVersion()){
				PHTCPopup phTcPopup = new PHTCPopup(this);
				phTcPopup.setListener(this);
				phTcPopup.show(v);
			}
			break;
		case R.id.orignal:
			if(!isOfficeVersion()){
			TempletPopup templePopup = new TempletPopup(this);
			templePopup.setListener(this);
			templePopup.show(v);
			}
			break;
		case R.id.details_picture_button:
			// Only when editing with some image missing is a download from the server offered; a
			// new property always goes straight to the image form.
			if (mEdit && !allImagesPresent(mProperty)) {
				showYesNoAlert(getTextById(R.string.noPhotoFoundHeader),
						getString(R.string.NO_PhotoFoundText), new String[] {
								getTextById(R.string.goBack),
								getTextById(R.string.downloadPicFromServer) },
						new AlertPopup.onButtonSelListener() {
							@Override
							public void onButtonSelected(int index) {
								if (index == 1) {
									download(mProperty);
								}
							}
						});
			} else {
				// Adds, and edits whose images are all present, go straight to the image form.
				Intent intent = new Intent(this, PropertyImageForm.class);
				if (headerTile) {
					intent.putExtra("headerTile", headerTile);
				}
				// The property is put in the session so the image form works on the same object
				// this form later saves.
				getSessionData().setProperty(mProperty);
				pushWithData(intent);
			}
			break;
		case R.id.video_button:
			if(!isOfficeVersion()){
			Intent intent = new Intent(this, VideoChooserActivity.class);
			String address = getEditFieldValue(R.id.details_address);
			String city = getEditFieldValue(R.id.details_city);
			String state = getEditFieldValue(R.id.details_state);
			String price = getEditFieldValue(R.id.details_listing_price);

			// The video title reads as "address, city,state" and the description names the agent
			// and the list price.
			intent.putExtra("title", address + ", " + city + "," + state);
			intent.putExtra(
					"desc",
					String.format("Originally Listed by '%s' for $%s",
							getSessionData().getAgentInfo().getName(), price));

			startActivityForResult(intent, REQUEST_VIDEO_CHOOSE);
			}
			break;
		case R.id.save_button:
			if(!isOfficeVersion()){
				if (validate()) {

					// Fields are copied into mProperty only after validation passes; the
					// background task reads mProperty, not the views.
					mProperty.setAddress(getEditFieldValue(R.id.details_address));
					mProperty.setCity(getEditFieldValue(R.id.details_city));
					mProperty.setSt(getEditFieldValue(R.id.details_state));
					mProperty.setZip(getEditFieldValue(R.id.details_zip));
					mProperty.setListprice(getEditFieldValue(R.id.details_listing_price));
					mProperty.setListDate(getEditFieldValue(R.id.details_listing_date));
					mProperty.setBed(getEditFieldValue(R.id.details_beds));
					mProperty.setBath(getEditFieldValue(R.id.details_baths));
					mProperty.setSqFt(getEditFieldValue(R.id.details_sqft));
					mProperty.setLot(getEditFieldValue(R.id.details_lot_size));
					mProperty.setComment(getEditFieldValue(R.id.details_comments));
					new AddPropertyTask().execute();
				}
			}

			break;

		case R.id.cancel_button:
			finish();
			break;
		}
	}

	/**
	 * Called once the server download chosen in the no-photo dialog finishes; the downloaded
	 * property goes into the session before the image form opens.
	 */
	@Override
	protected void onDownloadComplete(Property property) {
		getSessionData().setProperty(property);
		push(PropertyImageForm.class);
	}

	@Override
	public void onItemSelected(PhCode item) {
		phCode = item;
		TextView phoneNo = (TextView) findViewById(R.id.details_phone);
		TextView textCode = (TextView) findViewById(R.id.details_text_code);
		phoneNo.setText(item.getPh());
		textCode.setText(item.getTxtCode());
		// When editing, a new code is sent to the server at once; onTaskOk shows the reply text.
		if (mEdit) {
			Hashtable<String, String> data = new Hashtable<String, String>();
			data.put("AgentID",
					Encrypt2(getSessionData().getAgentId(), getSessionData()
							.getEncodingKeys()));
			data.put("AppID", getSessionData().getAppId());
			data.put("Ph", phCode.getPh());
			data.put("TxtCode", phCode.getTxtCode());
			data.put("LstngId", mProperty.getlID());
			executeRequest(REQUEST_CHANGE_TXT_CODE, "SpTxtCodeChange.aspx",
					null, data, true);

		}
	}

	@Override
	public void onDateSelected(Calendar calendar, int calling) {
		// Only the listing date caller is handled; any other id is ignored.
		switch (calling) {
		case R.id.details_listing_date:
			selectDate = calendar;
			TextView text = (TextView) findViewById(R.id.details_listing_date);
			text.setText(Util.getDateTime(selectDate.getTimeInMillis()));
			break;
		}

	}

	/**
	 * Runs the save off the UI thread and reports success as a Boolean to onPostExecute.
	 */
	class AddPropertyTask extends AsyncTask<Void, Boolean, Boolean> {

		protected ProgressDialog mWaitDlg;
		/**
		 * Keeps the server reply; after a new listing is saved it is opened in the browser.
		 */
		String mResp = "";

		@Override
		protected void onPreExecute() {
			mWaitDlg = ViewUtils.getTaskProgressDialog(AddPropertyForm.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean status = Boolean.FALSE;
			try {
				// Images are synced first, and the returned string is sent as "Imgs".
				String imgStr = syncProperty(mProperty, mEdit, phCode);
				// The location is fetched even when the toggle is off; getKnownLocation never
				// returns null.
				Location location = getKnownLocation();
				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("AppId", getSessionData().getAppId());
				data.put("Addrs", mProperty.getAddress());
				data.put("City", mProperty.getCity());
				data.put("St", mProperty.getSt());
				data.put("Zip", mProperty.getZip());
				data.put("Lp", mProperty.getListprice());
				data.put("Beds", mProperty.getBed());
				data.put("Baths", mProperty.getBath());
				data.put("SqFt", mProperty.getSqFt());
				data.put("Lot", mProperty.getLot());
				data.put("ListDate", mProperty.getListDate());
				data.put("Comments", mProperty.getComment());
				data.put("AgentId",
						Encrypt2(getSessionData().getAgentId(),
								getSessionData().getEncodingKeys()));
				data.put("AgentNm", getSessionData().getAgentInfo()
						.getName());
				data.put("AgentPh", getSessionData().getAgentInfo().getPh());
				data.put("AgentPh2", getSessionData().getAgentInfo()
						.getPh2());
				data.put("AgentImg", getSessionData().getAgentInfo()
						.getPhotoLink());
				// A code picked in this session wins over the one stored on the property.
				if (phCode != null) {
					data.put("Ph4Code", phCode.getPh());
					data.put("TxtCode", phCode.getTxtCode());
				} else {
					data.put("Ph4Code", mProperty.getPhForCode());
					data.put("TxtCode", mProperty.getTxtCode());
				}

				// Since validate() refuses an empty videoId, a new listing sends it as "Videos"
				// and an edit sends it as "Vid".
				if (!mEdit && videoId.length() > 0) {
					data.put("Videos", videoId);
				} else {
					data.put("Vid", videoId);
				}
				if (mEdit) {
					data.put("LstngId", mProperty.getlID());
				}

				data.put("OfficeDir", getSessionData().getAgentInfo()
						.getOfficeDir());
				if (mTemplet != null) {
					data.put("DesignNm", mTemplet.getTemplete());
					data.put("DesignDir", mTemplet.getTmplateDir());
				} else {
					data.put("DesignNm", "original.html");
					data.put("DesignDir", "Original");
				}

				data.put("Office", getSessionData().getAgentInfo()
						.getOfficeName());
				data.put("Imgs", imgStr);

				// Coordinates are sent only when the toggle is on and the listing is new, or is an
				// edit of a property with a map; every other case sends empty strings.
				if (mEdit) {
					if (mProperty.isMapPresent()) {
						if (toggle) {
							data.put("Lat", String.valueOf(location.getLatitude()));
							data.put("Lng", String.valueOf(location.getLongitude()));
						} else {
							data.put("Lat", "");
							data.put("Lng", "");
						}
					} else {
						data.put("Lat", "");
						data.put("Lng", "");
					}

				} else {
					if (toggle) {
						data.put("Lat", String.valueOf(location.getLatitude()));
						data.put("Lng", String.valueOf(location.getLongitude()));
					} else {
						data.put("Lat", "");
						data.put("Lng", "");
					}
				}

				// The request URL is the session base URL, then the add or edit endpoint, then the
				// parameters built from data.
				byte[] bytes = HttpRequest.getRequestBytesLoged(getBaseContext(),
						getSessionData().getUrl()
								+ (mEdit ? "SpEditProperty.aspx"
										: "SPAddNewProperty.aspx") + "?"
								+ Util.createRequestParams(data),
						new byte[] {}, "");
				// The bytes are decoded with the platform default charset.
				mResp = new String(bytes);
				String property_id = "";
				if (mEdit) {
					property_id = mProperty.getlID();
				} else {
					// The new listing id is the file name of the returned URL, without its extension.
					int index = mResp.lastIndexOf('/');
					// For a reply ending in "a/b/4512.html" the id becomes "4512"; a reply with no
					// slash leaves the id empty and the save fails.
					if (index != -1) {
						property_id = mResp
								.substring(index + 1, mResp.length());
						index = property_id.indexOf('.');
						if (index != -1) {
							property_id = property_id
									.substring(0, index);
						}
					}
				}
				// Images are moved only after the listing id is known. If the id could not be
				// parsed, the save is reported as failed.
				if (property_id.length() == 0) {
					throw new Exception(mResp);
				}
				// Images are moved under the listing id, with the phone code as chosen, which may
				// be null.
				moveImages(mProperty, property_id, phCode);
				status = Boolean.TRUE;
			} catch (Exception e) {
				// Any failure, including an unparsed id, is logged and turns the result false, so
				// the error alert says a flyer could not be created even during an edit.
				BuiltInLogger2.addLog(AddPropertyForm.this, "MoveImage:::" + e);
				status = Boolean.FALSE;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ViewUtils.dismissProgressDialog(mWaitDlg);
			if (result) {
				// On success a new listing opens the returned page in the browser, while an edit
				// closes the form once the alert is dismissed.
				showAlert(getTextById(mEdit ? R.string.flyerUpdatedSuccess
						: R.string.flyerCreatedSuccess),
						new AlertPopup.onButtonSelListener() {
							@Override
							public void onButtonSelected(int index) {
								if (!mEdit) {
									openBrowser(mResp);
									finished = true;
								} else {
									finish();
								}
							}
						});
			} else {
				showAlert(getTextById(R.string.flyerCreatedError));
			}
		}

	}

	@Override
	protected void onTaskOk(int requestId, Object userData, Object responseObject)
			throws Exception {

		// Replies come back here by request code; the video case casts the response to the
		// chooser's result Intent.
		switch (requestId) {
		case REQUEST_VIDEO_CHOOSE:
			videoId = ((Intent) responseObject).getStringExtra("videoId");
			break;
		case REQUEST_TEMPLETES:
			JSONObject jsonObject = (JSONObject) responseObject;
			JSONArray array = jsonObject.getJSONArray("Templates");
			// The list is cleared before refilling so repeated replies don't duplicate templates.
			getTemplets().clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Templets templet = Templets.create(obj);
				getTemplets().add(templet);
			}
			break;
		case REQUEST_CHANGE_TXT_CODE:
			String msg = (String) responseObject;
			showAlert(msg);
			break;
		}

	}

	@Override
	public void onTempleteSelected(final Templets item) {
		// The picked template name replaces the text of the template field, and it is used for the
		// next save.
		mTemplet = item;
		setTextInView(R.id.orignal, item.getTemplete());
	}

	/**
	 * Returns the tracker's location when there is one; otherwise a new Location with default
	 * coordinates of 0.0.
	 */
	private Location getKnownLocation() {
		Location location;
		if (gpsTracker != null) {
			location = gpsTracker.getLocation();
			if (location != null) {
				return location;
			}
		}
		location = new Location("");
		return location;
	}

}
