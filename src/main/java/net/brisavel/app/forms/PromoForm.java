/*
 * Subscription payment form. It reads the pair ids and a Subscriptions object from the intent
 * extras, shows the fee, and splits the phone number across three boxes that move focus to the
 * next box when one is full. A promo code is checked through SpCkPromo, and if the user accepts
 * the offer, the shown fee changes to the promotional price and the code field is locked. Submit
 * runs validate, which may start the promo check instead, and on success posts SpNewSubFrmApp. A
 * non-empty reply shows a success alert, then sets RESULT_OK and finishes. Picking a franchise
 * from the session list reveals the office field.
 */
package net.brisavel.app.forms;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.ArrayList;
import java.util.Hashtable;

import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.model.Subscriptions;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.popup.DropDownPop;
import net.brisavel.app.utils.Util;

public class PromoForm extends BaseForm implements View.OnClickListener,
		AdapterView.OnItemClickListener, DropDownPop.IDropDownPopupListener {
	/**
	 * Request codes that onTaskOk switches on to tell the promo check reply from the subscription
	 * reply.
	 */
	private final static int GETSPCKPROMO = 1;
	private final static int GETSPNEWSUBFRMAPP = 2;
	private String cellNumber = "";
	private String first_name = "";
	private String address = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String creditCard = "";
	private String promoCode = "";
	private String emailId = "";
	private String month = "";
	private String year = "";
	/**
	 * This must be filled from the "pair" extra before the promo check or the submit runs, since
	 * both read its size.
	 */
	private ArrayList<String> pairIds = null;
	/**
	 * This default instance is used only when the intent has no extras; otherwise it is replaced
	 * by the "data" extra.
	 */
	private Subscriptions subscription = new Subscriptions();
	private EditText officeEdit;

	private EditText box1;
	private EditText box2;
	private EditText box3;
	private TextView subFee;
	/**
	 * Set only when the user accepts the promotional offer; once it is true, validate no longer
	 * starts the promo check.
	 */
	private boolean isPromoApplied;
	/**
	 * Index of the last chosen franchise, passed to the drop-down as its initial selection.
	 */
	private int currentIndex = 0;

	// object of franchise selected by user
	private NameValuePair mFranchise = null;
	private String officeName = "";
	private String promotionalPrice = "";
	private String regularPrice = "";
	private String calculation = "";

	private TextView OfficeNameHint;

	@Override
	public void create(Bundle savedInstanceState) {
		// init assigns box1 to box3, so it must run before the initPhoneViews calls below.
		inflateView(R.layout.activity_promocode);

		if (getIntent().getExtras() != null) {

			pairIds = getIntent().getExtras().getStringArrayList("pair");

			subscription = (Subscriptions) getIntent().getExtras()
					.getSerializable("data");
		}
		init();
		
		// The boxes take 3, 3 and 4 digits, which adds up to the 10 digits validate requires; the
		// last box passes null, so focus stays there once it is full.
		initPhoneViews(box1, box2, 3);
		initPhoneViews(box2, box3, 3);
		initPhoneViews(box3, null, 4);
	}

	private void init() {
		findViewById(R.id.Submitt).setOnClickListener(this);
		findViewById(R.id.UpdateFeeButton).setOnClickListener(this);
		findViewById(R.id.YourFranchiseOffice).setOnClickListener(this);
		
		box1 = (EditText)findViewById(R.id.cellNumBox1);
		box2 = (EditText)findViewById(R.id.cellNumBox2);
		box3 = (EditText)findViewById(R.id.cellNumBox3);
		
		// show the subscription fee
		subFee = (TextView) findViewById(R.id.SubsciptionFeeEditText);
		// Shows the regular amount until a promo is accepted, which replaces it with the
		// promotional price.
		subFee.setText("$" + subscription.getAmount());

		officeEdit = (EditText) findViewById(R.id.officeEdit);

		OfficeNameHint = (TextView) findViewById(R.id.OfficeNameHint);

	}

	private void executeSpCkPromo() {

		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put(
				"AgentId",
				Encrypt2(getSessionData().getAgentId(), getSessionData()
						.getEncodingKeys()));
		params.put("AppId", getSessionData().getAppId());
		// The count of pair ids is sent as a decimal string; for example, three ids give "3".
		params.put("TotalTxtCodeCnt", pairIds.size() + "");
		params.put("subscription", subscription.getType());
		params.put("Promo", getEditFieldValue(R.id.PromoCodeEditText));
		executeRequest(GETSPCKPROMO, "SpCkPromo.aspx", null, params);

	}

	private boolean validate() {
		// The method returns true only when every check passes and the phone number has 10 digits;
		// each failure shows one alert and returns false.
		boolean isValid = false;

		// The values are stored in fields because sendSaveSubscription reads them after validate
		// returns true.
		first_name = getEditFieldValue(R.id.nameEditText);
		address = getEditFieldValue(R.id.AddressEditText);
		city = getEditFieldValue(R.id.CityEidtText);
		state = getEditFieldValue(R.id.StateEditText);
		zip = getEditFieldValue(R.id.ZipEditText);
		creditCard = getEditFieldValue(R.id.craditCardEditText);
		promoCode = getEditFieldValue(R.id.PromoCodeEditText);
		emailId = getEditFieldValue(R.id.EmailEditText);
		month = getEditFieldValue(R.id.MonthExpEditText);
		year = getEditFieldValue(R.id.YearExpEditText);
		officeName = getEditFieldValue(R.id.officeEdit);

		// A non-empty code that has not been applied starts the promo check and returns false, so
		// submit stops. The user then accepts, which sets isPromoApplied, or declines, or the code
		// is rejected; the last two clear the field, so the next submit gets past this branch.
		if (promoCode.length() > 0 && !isPromoApplied) {

			executeSpCkPromo();

		} else if (first_name.length() == 0) {
			
			showValidationAlert(getString(R.string.please_provideName));
		} else if (address.length() == 0) {
			
			
			showValidationAlert(getString(R.string.please_provideAdress));
			
		} else if (city.length() == 0) {
			
			showValidationAlert(getString(R.string.please_provideCity));
			
		} else if (state.length() == 0) {
			
			showValidationAlert(getString(R.string.please_provideState));
		} else if (zip.length() == 0) {
			showValidationAlert(getString(R.string.please_provideZip));
		} else if (creditCard.length() != 16) {
			// The card number must be exactly 16 characters; 15 or 17 characters fail.
			showValidationAlert(getString(R.string.please_provideCardNUm));
		} else if (emailId.length() == 0 || !Util.isValidEmail(emailId)) {
			showValidationAlert(getString(R.string.please_provideemailId));
		} else if (month.length() == 0) {
			showValidationAlert(getString(R.string.please_provideMonth));
		} else if (year.length() == 0) {
			showValidationAlert(getString(R.string.please_provideYear));
		} else if (mFranchise == null) {
			showValidationAlert(getString(R.string.please_franchaiseName));
		} else if (officeName.length() == 0) {
			showValidationAlert(getString(R.string.please_officeName));
			
		}else{
			// The three boxes are joined in order; for example "123", "456" and "7890" give
			// "1234567890", which has length 10 and passes.
			StringBuffer buffer = new StringBuffer();
			int[] resourceIdArray = new int[] {
					R.id.cellNumBox1, R.id.cellNumBox2, R.id.cellNumBox3 };
			for (int resId : resourceIdArray) {
				EditText cellPhoneNo = (EditText) findViewById(resId);
				buffer.append(cellPhoneNo.getText().toString().trim());
			}
			cellNumber = buffer.toString().trim();

			if (cellNumber.length() != 10) {

				showAlert(getTextById(R.string.cellNumberAlert));
			} else {
				isValid = true;
			}
		}
		return isValid;
	}
	
	 /**
	  * The watcher runs after every edit and moves focus as soon as the box reaches maxSize
	  * characters; a null nextEditText leaves focus where it is.
	  */
	 private void initPhoneViews(final EditText currentEditText,final EditText nextEditText, final int maxSize) {
		 
	        // move focus to the next box once this one is full
	        currentEditText.addTextChangedListener(new TextWatcher() {
	        	@Override
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	                	if (currentEditText.getText().toString().length() == maxSize)     
		                {
		                    if (nextEditText != null) {
								nextEditText.requestFocus();
							}
		                }
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start,
	                    int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }
	        });
	    }
	

	/**
	 * This relies on validate having returned true first: it reads the fields validate filled and
	 * calls getName on mFranchise, which validate requires to be non-null.
	 */
	private void sendSaveSubscription() {

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(
				"AgentID",
				Encrypt2(getSessionData().getAgentId(), getSessionData()
						.getEncodingKeys()));
		params.put("AppID", getSessionData().getAppId());
		params.put("Nm", first_name);
		params.put("eml", emailId);
		params.put("ph", cellNumber);
		params.put("franchise", mFranchise.getName());
		params.put("office", officeName);
		params.put("Addrs", address);
		params.put("City", city);
		params.put("St", state);
		params.put("Zip", zip);
		params.put("cc", creditCard);
		params.put("ExpMo", month);
		params.put("ExpYr", year);
		params.put("Promo", promoCode);
		params.put("TxtCodeCnt", pairIds.size() + "");

		StringBuffer str = new StringBuffer();

		// The pair ids are joined with no separator; for example ["12","34"] becomes "1234".
		for (int i = 0; i < pairIds.size(); i++) {

			str.append(pairIds.get(i));
		}

		params.put("Subscription", subscription.getType());
		params.put("ResPairIds", str.toString());
		params.put("strTxtCode", "");
		params.put("SubId", subscription.getID());
		executeRequest(GETSPNEWSUBFRMAPP, "SpNewSubFrmApp.aspx", null, params,
				true);

	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.Subscription);
	}

	@Override
	protected void onTaskOk(int requestCode, Object requestObject,
			Object responseObject) throws Exception {

		switch (requestCode) {
		case GETSPCKPROMO:

			String resposneString = (String) responseObject;

			// The reply is split on '^' and needs more than three parts. Part 0 is the promotional
			// price, part 1 the regular price and part 3 the day count; part 2 is not read. For
			// example "9.99^19.99^x^30" gives 9.99, 19.99 and 30 days.
			String responseArray[] = Util.split(resposneString, '^');

			if (responseArray.length > 3) {

				promotionalPrice = responseArray[0];
				regularPrice = responseArray[1];
				calculation = responseArray[3];

				StringBuffer sb = new StringBuffer();

				sb.append(this.getString(R.string.CurrentSubscription)
						+ regularPrice + "\n");

				sb.append(this.getString(R.string.PromotionalOffer)
						+ promotionalPrice + "\n");

				sb.append(this.getString(R.string.ValidFor) + calculation
						+ " " + this.getString(R.string.days) + "\n" + "\n"
						+ this.getString(R.string.applypromocode));

				showYesNoAlert(getString(R.string.AreaCode), sb.toString(),
						new String[] { this.getString(R.string.YES),
								this.getString(R.string.No) },
						new AlertPopup.onButtonSelListener() {
							@Override
							public void onButtonSelected(int index) {

								// Index 0 is the first button, labelled YES.
								if (index == 0) {

									hideKeyBroad();
									isPromoApplied = true;
									subFee.setText("$" + promotionalPrice);
									// Locking the code field and setting isPromoApplied keeps the
									// accepted code from being sent to the check again by
									// validate.
									makeEditFieldReadOnly(R.id.PromoCodeEditText);

								} else {
									// Declining clears the code, so validate treats the promo as
									// absent on the next submit.
									setEditFieldValue(R.id.PromoCodeEditText,
											"");

								}
							}
						});
			} else {
				
				showAlert(this.getString(R.string.InvalidPromocode));
				
				
				// Clearing the field after a rejected code means the next submit skips the promo
				// check.
				setEditFieldValue(R.id.PromoCodeEditText, "");
			}
			break;

		case GETSPNEWSUBFRMAPP:

			String SpNewSubFrmApp = (String) responseObject;

			// An empty reply is treated as a card failure, and any non-empty reply as success.
			if (SpNewSubFrmApp.length() == 0) {

				showAlert(this.getString(R.string.Pleasevalidcarddetail));

			} else {

				
				
				
				showAlert(this.getString(R.string.Paymentmadesuccessfully), new AlertPopup.onButtonSelListener() {
					
					@Override
					public void onButtonSelected(int index) {
						// The result is set only after the user dismisses the success alert.
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
				
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.UpdateFeeButton: {
			// This button runs the promo check whenever the field is non-empty, regardless of
			// isPromoApplied.
			if (getEditFieldValue(R.id.PromoCodeEditText).length() == 0) {

				showAlert(this.getString(R.string.validPromoCode));
			}

			else {

				executeSpCkPromo();
			}
		}
			break;

		case R.id.YourFranchiseOffice:
			// Show the drop down list of available franchises

			NameValuePair[] franchiseArr = new NameValuePair[getSessionData()
					.getFranchiseList().size()];
			getSessionData().getFranchiseList().toArray(franchiseArr);

			DropDownPop<NameValuePair> popup = new DropDownPop<NameValuePair>(
					this, this, franchiseArr, currentIndex);
			popup.show(v);
			break;

		case R.id.Submitt: {

			if (validate()) {
				sendSaveSubscription();
			}

			break;
		}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onDropDownSelected(int selectedIndex) {
		// selectedIndex indexes the session franchise list, which is in the same order as the
		// array given to the drop-down.
		TextView franchiseName = ((TextView) findViewById(R.id.YourFranchiseOffice));
		franchiseName.setText(getSessionData().getFranchiseList()
				.get(selectedIndex).getName());

		mFranchise = getSessionData().getFranchiseList().get(selectedIndex);
		currentIndex = selectedIndex;
		// The office field and its hint appear only once a franchise is chosen; validate requires
		// both a franchise and an office name.
		officeEdit.setVisibility(View.VISIBLE);
		OfficeNameHint.setVisibility(View.VISIBLE);

	}
}
