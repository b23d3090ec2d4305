/*
 * Shows the images of the session's current sub-property model in a grid and lets the user toggle
 * selection, delete the selected images, or add new ones from the camera or the gallery. The
 * model's image list is the source of truth, and the adapter is cleared and refilled from it after
 * every add or delete. Selection is stored on each ImageModel and reset when the screen is
 * created. takeAction swaps between two button bars depending on whether any image is selected.
 */
package net.brisavel.app.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landano.tfc.R;

import java.io.File;
import java.util.ArrayList;

import net.brisavel.app.component.ImagePicker;
import net.brisavel.app.model.ImageModel;
import net.brisavel.app.model.SubPropertyTypeModel;

public class ImageGridForm extends BaseForm implements AdapterView.OnItemClickListener,
		View.OnClickListener, ImagePicker.OnImagePickedListener {

	private GridAdapter gridadapter;
	private SubPropertyTypeModel model;

	@Override
	public void create(Bundle savedInstanceState) {
		inflateView(R.layout.activity_image_grid);

		// The model object comes from session data, and addImage and removeImage change that same
		// object.
		model = getSessionData().getSubTypeModel();

		GridView grid = (GridView) findViewById(R.id.gridView);
		gridadapter = new GridAdapter(this);
		// clear selection and add all images to adapter
		for (int i = 0; i < model.getImageList().size(); i++) {
			// Selection flags live on the shared ImageModel objects, so leftover flags from an
			// earlier visit would otherwise show check marks and the selected button bar.
			model.getImageList().get(i).setSelected(false);
		}
		gridadapter.addAll(model.getImageList());
		grid.setAdapter(gridadapter);

		grid.setOnItemClickListener(this);
		init();
	}

	private void init() {
		findViewById(R.id.btn_addAdditionalPic).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_addPicFromGallery).setOnClickListener(this);
		findViewById(R.id.btn_deletePic).setOnClickListener(this);

		findViewById(R.id.btn_close_red).setOnClickListener(this);
	}

	@Override
	public String getActionBarTitle() {
		return getSessionData().isEditMode() ? getString(R.string.edit_property)
				: getString(R.string.title_add_property);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The id is used as the index here; ArrayAdapter reports an item's position as its id, so
		// this picks the clicked item.
		final ImageModel image = gridadapter.getItem((int) id);
		image.setSelected(!image.isSelected());
		// Redrawing lets GridAdapter show or hide the check mark from the toggled flag.
		gridadapter.notifyDataSetChanged();

		takeAction();
	}

	/**
	 * Shows the selection bar when at least one image is selected and the normal bar otherwise;
	 * for example, deselecting the last selected image switches back to the normal bar.
	 */
	private void takeAction() {

		boolean anySelected = isAnyImageSelected();

		if (anySelected) {
			findViewById(R.id.btn_layoutSelected).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_layoutNormal).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_layoutSelected).setVisibility(View.GONE);
			findViewById(R.id.btn_layoutNormal).setVisibility(View.VISIBLE);
		}

	}

	private boolean isAnyImageSelected() {
		// The loop stops at the first selected item, and an empty adapter returns false.
		boolean anySelected = false;
		for (int i = 0; i < gridadapter.getCount(); i++) {

			if (gridadapter.getItem(i).isSelected()) {
				anySelected = true;
				break;
			}
		}

		return anySelected;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_addAdditionalPic:
			// Both picker buttons ignore clicks when isOfficeVersion() is true, as does delete
			// further down.
			if(!isOfficeVersion()){
			ImagePicker imagePicker = new ImagePicker(ImageGridForm.this, null,
					view.getId(), false);
			imagePicker.setPickListener(ImageGridForm.this);
			imagePicker.pickImage();
			}
			break;
		case R.id.btn_close:
		case R.id.btn_close_red:

			// view back button....
			finish();

			break;
		case R.id.btn_addPicFromGallery:
			// add phot from gallery ...
			if(!isOfficeVersion()){
			ImagePicker imagePickerGallery = new ImagePicker(ImageGridForm.this,
					null, view.getId(), false);
			imagePickerGallery.setPickListener(ImageGridForm.this);
			imagePickerGallery.pickFromGallery();
			}
			break;

		case R.id.btn_deletePic:
			if(!isOfficeVersion()){
			// Selected items are collected from the adapter first, then removed from the model,
			// and only then is the adapter rebuilt from the model's list.
			ArrayList<ImageModel> selectedImageList = new ArrayList<ImageModel>();

			// collect selected images
			for (int i = 0; i < gridadapter.getCount(); i++) {

				if (gridadapter.getItem(i).isSelected()) {
					selectedImageList.add(gridadapter.getItem(i));
				}
			}

			// remove all selected models...
			for (int i = 0; i < selectedImageList.size(); i++) {

				model.removeImage(selectedImageList.get(i));
			}

			// After the rebuild, only images that were unselected remain, so takeAction shows the
			// normal button bar.
			gridadapter.clear();
			gridadapter.addAll(model.getImageList());

			gridadapter.notifyDataSetChanged();
			takeAction();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onImageSelected(ImagePicker imagePicker, File file) {
		// The model stores the picked file, and the adapter is rebuilt from the model so the new
		// image appears; the button bar is not updated here.
		model.addImage(file);
		gridadapter.clear();
		gridadapter.addAll(model.getImageList());
		gridadapter.notifyDataSetChanged();

	}
}
