/*
 * Collects an office's company details and a card payment for an office subscription. The search
 * button validates the company fields and searches for the office. If the search gives an empty
 * string or an empty officeResults array, the form goes on to create the office. Either way, the
 * office id it gets fills OfficeID_Edit and shows the payment section. The submit button validates
 * the card and billing fields and sends the charge; a "1" reply shows a success alert and closes
 * the form. The amount field is filled as the agent count is typed, at a fixed price per agent.
 */
package net.brisavel.app.forms;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.landano.tfc.R;

import java.util.Hashtable;

import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionRequirementForm extends BaseForm implements View.OnClickListener{
	private static final int REQUEST_OFFICESERACH = 1;
	private static final int REQUEST_OFFICECREATE = 2; 
	private static final int REQUEST_BDR_RUNCC = 3;
	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.promo_code);
		 init();
		 amountCharged();
	}
	@Override
	public String getActionBarTitle() {
		return getString(R.string.OfficeSubscriptionrequirements);
	}

  private void init(){
	 findViewById(R.id.offic_Search).setOnClickListener(this);
	 findViewById(R.id.SubmittcreditCard_Details).setOnClickListener(this);
	 findViewById(R.id.SubmittcreditCard_Details).setOnClickListener(this);
	 Spinner spin = (Spinner) findViewById(R.id.Subscription_Type_Edit);
	 // The spinner offers exactly these two labels, and the selected label is sent as
	 // SubscriptionType.
	 ArrayAdapter lc = new ArrayAdapter(this,android.R.layout.simple_spinner_item,new String[]{"Monthly","Annually"});
	 spin.setAdapter(lc);
	 
 }
  private void executeOfficeSearch(){
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("AgentId",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		properties.put("AppId", getSessionData().getAppId());
		properties.put("Fran", "ReMax");
		properties.put("Office", getEditFieldValue(R.id.Company_Edit));
		 // The company name typed in is the search term; the franchise sent is a fixed value, not
		 // the Franchise field.
		 executeRequest(REQUEST_OFFICESERACH, "SPOfficeSearch.aspx", null, properties,true);
	}
  private void amountCharged(){
	  final EditText agentCount =(EditText) findViewById(R.id.Agent_Count_Edit);
	  final EditText amountCharged = (EditText) findViewById(R.id.Amount_charged_Edit);
	  agentCount.addTextChangedListener(new TextWatcher() {
		  @Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			  // Checks the field's current text, so clearing it also clears the amount.
			  // Integer.parseInt throws NumberFormatException on text that is not a whole int.
			  if(agentCount.getText().length() > 0){
				int a = Integer.parseInt(agentCount.getText().toString());
				double p = 23.95;
				// Amount is agent count times 23.95; for example, 2 agents gives 47.9, shown via
				// String.valueOf with no rounding.
				double result = a * p;
				if(s.length() > 0){
			    amountCharged.setText(String.valueOf(result));
				}
			  }else{
				  amountCharged.setText("");
			  }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}    
	});
  }
  /**
   * Reached only from the search callback when no office matched. The suite is sent but not
   * required here, although validateCompanyDetails requires it before the search.
   */
  private void executeOfficeCreate(){
	  String franchiseName = getEditFieldValue(R.id.Franchise_Edit);
	  String companyName = getEditFieldValue(R.id.Company_Edit);
	  String companyAdressName = getEditFieldValue(R.id.Company_Add_Edit);
	  String comanySuite = getEditFieldValue(R.id.Company_Suite_Edit);
	  String companyCity = getEditFieldValue(R.id.Company_City_Edit);
	  String companyState = getEditFieldValue(R.id.Company_State_Edit);
	  String companyZip = getEditFieldValue(R.id.Company_Zip_Edit);
		// Checks run in order and stop at the first empty field, so only one alert appears.
		if (franchiseName.length() == 0) {
			showValidationAlert(getString(R.string.please_franchaiseName));
		} else if (companyName.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCompanyName));
		} else if (companyCity.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCity));
		} else if (companyState.length() == 0) {
			showValidationAlert(getString(R.string.please_provideState));
		} else if (companyAdressName.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCompanyAddress));
		} else if (companyZip.length() == 0) {
				showValidationAlert(getString(R.string.please_provideZip));
		}else{
			Hashtable<String, String> properties = new Hashtable<String, String>();
			properties.put("AgentId",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
			properties.put("AppId", getSessionData().getAppId());
			properties.put("Fran", "ReMax");
			properties.put("Co", companyName);
			properties.put("Addrs1", companyAdressName);
			properties.put("Addrs2", comanySuite);
			properties.put("City",companyCity);
			properties.put("St", companyState);
			properties.put("Zip",companyZip );
			executeRequest(REQUEST_OFFICECREATE, "SPOfficeCreate.aspx", null, properties,true);
		}
	  
	  
  }
	@Override
	protected void onTaskOk(int requestCode, Object userData, Object response)throws Exception {
		switch (requestCode) {
		case REQUEST_OFFICESERACH: {
			// An empty string reply means no office matched, so creation starts and break leaves
			// the switch before the JSON cast.
			if(response instanceof String){
				String text = (String) response;
				if(text.length()==0){
				executeOfficeCreate();
				break;
				}
			}
			JSONObject json = (JSONObject) response;
			JSONArray arr = json.getJSONArray("officeResults");
			if(arr.length()==0){
			executeOfficeCreate();
			}else{
			// When several offices match, the first result's ID is used.
			String id = arr.getJSONObject(0).getString("ID");	
			setTextInView(R.id.OfficeID_Edit, id);
			findViewById(R.id.PaymentDetails).setVisibility(View.VISIBLE);
			    }
		}
			break;
		case REQUEST_OFFICECREATE:	{
			String officeId= (String)response;
			// An empty id from the create call means the office was not created, and an error
			// alert is shown instead of the payment section.
			if(officeId.length()>0){
			setTextInView(R.id.OfficeID_Edit, officeId);
			findViewById(R.id.PaymentDetails).setVisibility(View.VISIBLE);
			}else{
			   showAlert(getTextById(R.string.createErrorOffice));	
			  }
			
		}
			break;
		case REQUEST_BDR_RUNCC:
			{
			String val = (String)response;
			// Any reply other than "1", ignoring case, is treated as an error and shown to the
			// user as it is.
			if(val.equalsIgnoreCase("1")){
				showAlert(getString(R.string.subscriptionAddedSuccesfully),new AlertPopup.onButtonSelListener(){
					@Override
					public void onButtonSelected(int position) {
						// The form closes only after the success alert's button is pressed.
						finish();
					}});	
				}else{
					showAlert(val);
			     }
			}
			break;
		}
		
	}
	/**
	 * Returns true only when every check passes and the charge request has been started; otherwise
	 * it shows one alert for the first failing field.
	 */
	private boolean cardValidate(){
		String CreditCardNumber = getEditFieldValue(R.id.CreditCardNumber);
	    String yearExpCard = getEditFieldValue(R.id.yearExpCard);
		String MonthExpCard = getEditFieldValue(R.id.MonthExpCard);
		String amount = getEditFieldValue(R.id.Amount_charged_Edit);
		String firstName = getEditFieldValue(R.id.firstName);
		String lastName = getEditFieldValue(R.id.lastName);
		String email = getEditFieldValue(R.id.email);
		Spinner spin = (Spinner) findViewById(R.id.Subscription_Type_Edit);
		String  subType = (String) spin.getSelectedItem();
		String nameforPay = getEditFieldValue(R.id.nameForPMT_Edit);
		String address1 = getEditFieldValue(R.id.Address_of_CardHolder);
		String city = getEditFieldValue(R.id.CityOfCard_Holder);
		String postalCode = getEditFieldValue(R.id.PostalCode_of_CardHolder);
		String state = getEditFieldValue(R.id.StOrProv_Of_Card);
		boolean DEBUG = false;
		if(DEBUG){
		 CreditCardNumber = "0000000000000000"	;
		 yearExpCard = "18";
		 MonthExpCard = "01";
		 amount = "1";
		 address1 = "123 Sample St.";
		 city = "Sampletown";
		 state = "ca";
		 postalCode = "00000";
		 firstName = "Jane";
		 lastName = "Doe";
		 email ="test@test.com";
		}
		
		// The card number must be exactly 16 characters; its digits are not checked.
		if(CreditCardNumber.length()!=16){
			showAlert(getString(R.string.please_provideCardNUm));
		}else if(subType==null||subType.length()==0){
			showAlert(getString(R.string.SelectYourSubscription));
		}else if(yearExpCard.length()==0){
			showAlert(getString(R.string.please_provideYear));
		}else if(MonthExpCard.length()==0){
			showAlert(getString(R.string.please_provideMonth));
		}else if(amount.length()==0){
			showAlert(getString(R.string.pleaseEnterAmount));
		}else if(address1.length()==0){
			showAlert(getString(R.string.please_provideAdress));
		}else if(city.length()==0){
			showAlert(getString(R.string.please_provideCity));
		}else if(postalCode.length()==0){
			showAlert(getString(R.string.please_provideZip));
		}else if(state.length()==0){
			showAlert(getString(R.string.please_provideState));
		}else if(email.length()==0||!Util.isValidEmail(email)){
			showValidationAlert(getString(R.string.please_provideemailId));
		}else if(lastName.length()==0){
			showAlert(getString(R.string.Please_ProvideLast_Name));
		}else if(firstName.length()==0){
			showAlert(getString(R.string.please_provideName));
		}else if(nameforPay.length() ==0){
			showAlert(getString(R.string.Please_Provide_PMT));
		}else{
			Hashtable<String, String> properties = new Hashtable<String, String>();
			properties.put("AgentID",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
			properties.put("AppID", getSessionData().getAppId());
			properties.put("CCnumb", CreditCardNumber);
			properties.put("ExpMo", MonthExpCard);
			properties.put("ExpYr", yearExpCard);
			properties.put("Amt", amount);
			properties.put("Address1", address1);
			properties.put("City", city);
			properties.put("PostalCode", postalCode);
			properties.put("StOrProv", state);
			properties.put("SubscriptionType", subType);
			properties.put("Email", email);
			properties.put("LastName", lastName);
			properties.put("FirstName", firstName);
			properties.put("NameForPmt", nameforPay);
			executeRequest(REQUEST_BDR_RUNCC, "_bkdrruncc.aspx", null, properties,true);
			return true;
			
		}
		return false;
	}
	/**
	 * Returns true only when all seven company fields, including the suite, are non-empty; the
	 * first empty one raises an alert and gives false.
	 */
	private boolean validateCompanyDetails(){
		getEditFieldValue(R.id.CompanyPromoCodeEdit);
		String franchiseName = getEditFieldValue(R.id.Franchise_Edit);
		String companyName = getEditFieldValue(R.id.Company_Edit);
		String companyAdressName = getEditFieldValue(R.id.Company_Add_Edit);
		String comanySuite = getEditFieldValue(R.id.Company_Suite_Edit);
		String companyCity = getEditFieldValue(R.id.Company_City_Edit);
		String companyState = getEditFieldValue(R.id.Company_State_Edit);
		String companyZip = getEditFieldValue(R.id.Company_Zip_Edit);
		getEditFieldValue(R.id.OfficeID_Edit);
		if (franchiseName.length() == 0) {
			showValidationAlert(getString(R.string.please_franchaiseName));
		} else if (companyName.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCompanyName));
		} else if (companyAdressName.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCompanyAddress));
		} else if (comanySuite.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCompanySuite));
		} else if (companyCity.length() == 0) {
			showValidationAlert(getString(R.string.please_provideCity));
		} else if (companyState.length() == 0) {
			showValidationAlert(getString(R.string.please_provideState));
		} else if (companyZip.length() == 0) {
			showValidationAlert(getString(R.string.please_provideZip));
		}else{
			return true;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SubmittcreditCard_Details:
			// The keyboard is hidden only when the charge request was actually sent.
			if(cardValidate()){
				hideKeyBroad();
			}
			break;
		case R.id.offic_Search:
		if(validateCompanyDetails()){
			hideKeyBroad();
			executeOfficeSearch();
		}
		break;
		default:
			break;
		}
	}

}
