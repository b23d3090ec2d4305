/*
 * Home screen that routes six image buttons to other forms. The add and remove buttons are
 * disabled in onResume when isOfficeVersion() is true, and onClick checks the same condition
 * again. Remove and edit both turn session edit mode on and open PropertyListForm, using the
 * "isremove" extra to tell them apart. Add turns edit mode off and opens an action sheet, and
 * onItemSelected maps the chosen sheet item to one of two add-property forms.
 */
package net.brisavel.app.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landano.tfc.R;

import net.brisavel.app.popup.SheetViewPopup;

/**
 * Home screen with entries to add, remove and edit properties, capture,
 * agent profile and settings.
 * */
public class HomeForm extends BaseForm implements View.OnClickListener,
		SheetViewPopup.ISheetViewListener {
	
	/**
	 * Item ids given to SheetViewPopup.addItem and handed back through onItemSelected, so the two
	 * values only need to differ from each other.
	 */
	private static final int VIDEO_AND_PICTURE = 1;
	private static final int VIDEO_ONLY = 2;

	@Override
	public void  create(Bundle savedInstanceState) {
		// The layout must be inflated before init() looks up the buttons by id.
		inflateView(R.layout.activity_home);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		init();
		cleanTempFolder();
	}
	
	@Override
	public String getActionBarTitle() {
		return isOfficeVersion() ? getString(R.string.OfficeVerHeaderName)
				: getString(R.string.app_name);
	}


	/**
	 * @method init
	 * 
	 * @return void
	 * 
	 *         method used to init layout view
	 * */
	private void init() {
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.img_remove).setOnClickListener(this);
		findViewById(R.id.img_edit).setOnClickListener(this);
		findViewById(R.id.img_capture).setOnClickListener(this);
		findViewById(R.id.img_agent).setOnClickListener(this);
		findViewById(R.id.img_setting).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume rather than once in create, so the enabled state follows
		// isOfficeVersion() each time the screen returns.
		findViewById(R.id.img_add).setEnabled(!isOfficeVersion());
		findViewById(R.id.img_remove).setEnabled(!isOfficeVersion());

		updateTitle(getActionBarTitle());
		mActionBar.setDisplayShowCustomEnabled(!isOfficeVersion());

	}
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.img_add:
			// The click handler repeats the office check, so a click on add is ignored in office
			// mode even though the button was disabled in onResume.
			if(!isOfficeVersion()){
				getSessionData().setEditMode(false);
				showActionSheet();
			}
			break;
		case R.id.img_remove:
			if(!isOfficeVersion()){
			getSessionData().setEditMode(true);
			
			// The "isremove" extra is the only thing that distinguishes the remove flow from the
			// edit flow, which opens the same list form with the value false.
			intent=new Intent(this,PropertyListForm.class);
			intent.putExtra("isremove", true);
			pushWithData(intent);
			}
			break;

		case R.id.img_edit:{
			getSessionData().setEditMode(true);
			
			intent=new Intent(this,PropertyListForm.class);
			intent.putExtra("isremove", false);
			pushWithData(intent);
			}
			break;
		case R.id.img_capture:
			push(CaptureForm.class);
			break;
		case R.id.img_agent:
			push(AgentForm.class);
			break;

		case R.id.img_setting:
			push(SettingsForm.class);
			break;

		default:
			break;
		}
	}
	protected void showActionSheet() {
		// The root view of the content area serves as the anchor the sheet is shown against.
		View v = findViewById(android.R.id.content).getRootView();
		SheetViewPopup popUp = new SheetViewPopup(this, this, 0);
		popUp.addItem(VIDEO_AND_PICTURE ,(String) this.getText(R.string.VideoNPicture));
		popUp.addItem(VIDEO_ONLY ,(String) this.getText(R.string.VideoOnly));
		popUp.show(v);
	}

	@Override
	public void onCanclePressed() {
		
		
	}

	@Override
	public void onItemSelected(int actionId) {
		switch (actionId) {
		case VIDEO_AND_PICTURE:
			push(AddPropertyForm.class);	
			break;
		case VIDEO_ONLY:
			push(VideoAddPropertyForm.class);	
			break;

		default:
			break;
		}
		
	}
}
