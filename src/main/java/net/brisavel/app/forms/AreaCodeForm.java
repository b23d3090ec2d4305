/*
 * Lists the phone numbers available for an area code and returns the one the user confirms to the
 * calling screen. create takes the area code and a position from the intent extras, shows the code
 * in a locked field and requests the list at once. Search again repeats the request with the text
 * of the contains field. Confirming a row with Yes sets RESULT_OK with the chosen pair and the
 * unchanged position, then finishes.
 */
package net.brisavel.app.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.Hashtable;

import net.brisavel.app.adapter.AreaCodeAdapter;
import net.brisavel.app.model.NameValuePair;
import net.brisavel.app.popup.AlertPopup;
import net.brisavel.app.utils.Util;

public class AreaCodeForm extends BaseForm implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int GETPHLIST = 1;
	private String areaCode = "";
	private TextView searchAgain;
	private EditText areaContainingNumSearch;
	private AreaCodeAdapter adapter;
	private ListView listView;
	/**
	 * Returned unchanged in the result intent; it stays 0 when the intent has no extras.
	 */
	private int pos = 0;

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_searchnumber);
		if (getIntent().getExtras() != null) {
			areaCode = getIntent().getExtras().getString("areacode","");
			pos      = getIntent().getExtras().getInt("pos");
		}
		init();
		initListView();
		executePhList();
	}

	private void initListView() {
		adapter = new AreaCodeAdapter(this);
		listView = (ListView) findViewById(R.id.numberRegisterList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void init() {
		EditText areaCodeNum = (EditText) findViewById(R.id.areaCodeNumSearch);
		areaCodeNum.setText(areaCode);
		areaCodeNum.setEnabled(false);
		areaContainingNumSearch = (EditText) findViewById(R.id.areaContainingNumSearch);
		searchAgain = (TextView) findViewById(R.id.searchAgain);
		searchAgain.setOnClickListener(this);
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.Back);
	}

	/**
	 * Request for getting the available list of phones
	 */
	private void executePhList() {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("AgentId",Encrypt2(getSessionData().getAgentId(), getSessionData().getEncodingKeys()));
		p.put("AC", areaCode);
		// Empty on the first request from create, since nothing has been typed yet.
		p.put("Cont", areaContainingNumSearch.getText().toString());
		p.put("AppId", getSessionData().getAppId());
		executeRequest(GETPHLIST, "SPGetPhList.aspx", null, p);
	}

	@Override
	protected void onTaskOk(int taskID, Object userData, Object result) throws Exception {
		switch (taskID) {
		case GETPHLIST:
			String r = (String) result;
			// An empty response means there are no numbers: the alert's button closes the form,
			// and the list is left as it was.
			if (r.length() == 0) {
				showAlert(getString(R.string.NoResultFound),new AlertPopup.onButtonSelListener() {
					@Override
					public void onButtonSelected(int selectedButtonIndex) {
						finish();
					}
				});
				return;
			}
			adapter.clear();
			// Records are separated by | and each record has two ^-separated parts. The second
			// part becomes the shown name and the first the value, so a^b|c^d gives pairs named b
			// and d with values a and c.
			String[] aCode = Util.split(r, '|');
			for (int i = 0; i < aCode.length; i++) {
				String[] codeNum = Util.split(aCode[i], '^');
				NameValuePair pair = new NameValuePair(codeNum[1], codeNum[0]);
				adapter.add(pair);
			}
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchAgain:
			executePhList();
			hideKeyBroad();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final NameValuePair pair = adapter.getItem(position);
		showYesNoAlert(getString(R.string.Alert),getString(R.string.registerPhoneNumberText) + " " + pair.getName(),
				new String[]{getString(R.string.YES), getString(R.string.No)},
				new AlertPopup.onButtonSelListener() {
			@Override
			public void onButtonSelected(int selectedButtonIndex) {
				// Index 0 is the YES button; any other button leaves the form open.
				if(selectedButtonIndex == 0){
					hideKeyBroad();
					Intent intent=new Intent();
			        // The pair goes into the intent as an extra, so NameValuePair must be
			        // Serializable or Parcelable.
			        intent.putExtra("code",pair);
			        intent.putExtra("pos", pos);
			        setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
