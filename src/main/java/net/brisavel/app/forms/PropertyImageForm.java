/*
 * Shows a property's photos in four sections and lets the user add a picture to one section from
 * the camera or the gallery. The property comes from session data. onCameraButtonSel stores the
 * given section in currModel and shows a two-choice popup. The choice starts an ImagePicker, and
 * onImageSelected adds the picked file to currModel before pushing ImageGridForm. When the screen
 * is opened with the sync extra, leaving it first runs UpdatePropertyImages, and the screen
 * finishes only in onSyncComplete.
 */
package net.brisavel.app.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.landano.tfc.R;

import java.io.File;

import net.brisavel.app.adapter.PropertyImageAdapter;
import net.brisavel.app.component.ImagePicker;
import net.brisavel.app.model.Property;
import net.brisavel.app.model.SubPropertyTypeModel;
import net.brisavel.app.popup.SheetViewPopup;

public class PropertyImageForm extends BaseForm implements SheetViewPopup.ISheetViewListener, ImagePicker.OnImagePickedListener{
	
	private PropertyImageAdapter adapter 		= null;
	private Property property 					= null;
	/**
	 * True when the caller passed the sync extra; leaving the screen then uploads the images
	 * before closing instead of finishing at once.
	 */
	private boolean sync 						= false;
	private static final int ADD_FROM_CAMERA 	= 1;
	private static final int ADD_FROM_LIBRARY 	= 2;
	private SubPropertyTypeModel currModel;

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_property_image);
		property = getSessionData().getProperty();
		initializeListView();
		init();
		if(getIntent().getExtras() != null){
			sync = getIntent().getBooleanExtra("sync", false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume in a fixed order, so pictures added on screens pushed from here
		// show when the user returns; this relies on init having created adapter.
		adapter.clear();
		adapter.add(property.getHouseExteriorModel());
		adapter.add(property.getBedBathModel());
		adapter.add(property.getKitchenModel());
		adapter.add(property.getOutdoorLivingModel());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public String getActionBarTitle() {
		return getSessionData().isEditMode() ? getString(R.string.edit_property) : getString(R.string.title_add_property);
	}
	
	private void init(){
		ListView listView = (ListView)findViewById(R.id.ListView);
		adapter = new PropertyImageAdapter(this);
		listView.setAdapter(adapter);
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			ret = true;
			if(sync){
				new UpdatePropertyImages(property).execute();
			}else{
				finish();
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onSyncComplete(Property result) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if(sync){
			new UpdatePropertyImages(property).execute();
		}else{
			super.onBackPressed();
		}
	}
	
	public void onCameraButtonSel(SubPropertyTypeModel model){
		// Kept for the popup callback and for onImageSelected, which both act on this section.
		currModel = model;
		View v = findViewById(android.R.id.content).getRootView();
		SheetViewPopup popUp= new SheetViewPopup(this, this, 2);
		popUp.addItem(ADD_FROM_CAMERA, (String) getText(R.string.addFromCamera));
		popUp.addItem(ADD_FROM_LIBRARY, (String) getText(R.string.AddFromLibrary));	
		popUp.show(v);
	}
	
	
	@Override
	public void onItemSelected(int action) {
		ImagePicker imagePicker;
		switch (action) {
		case ADD_FROM_CAMERA :
			// The camera choice does nothing in the office version, while the gallery choice below
			// has no such check.
			if(!isOfficeVersion()){
				getSessionData().setSubTypeModel(currModel);
				imagePicker = new ImagePicker(this, null, action, false);
				imagePicker.setPickListener(this);
				imagePicker.pickImage();
			}
			break;
		case ADD_FROM_LIBRARY :
			imagePicker = new ImagePicker(this, null, action, false);
			getSessionData().setSubTypeModel(currModel);
			imagePicker.setPickListener(this);
			imagePicker.pickFromGallery();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCanclePressed() {
		
	}

	@Override
	public void onImageSelected(ImagePicker imagePicker, File image) {
		// The new file joins the section chosen in onCameraButtonSel, and only then does the grid
		// screen open.
		currModel.addImage(image);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, ImageGridForm.class);
		pushWithData(intent);
	}
}
