/*
 * Shows one row per photo category of a property, with a thumbnail, a photo count and a category
 * title. Taps on the thumbnail or the add-photo button go back to the owning PropertyImageForm.
 * getView stores each row's SubPropertyTypeModel as the tag of both tappable views, and onClick
 * reads it back from the tapped view, so no position is needed. Tapping the thumbnail puts the
 * model into session data and opens the image grid. The add-photo button hands the model to the
 * camera flow unless the form reports the office version.
 */
package net.brisavel.app.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landano.tfc.R;

import java.io.File;

import net.brisavel.app.forms.ImageGridForm;
import net.brisavel.app.forms.PropertyImageForm;
import net.brisavel.app.model.ImageModel;
import net.brisavel.app.model.SubPropertyTypeModel;

public class PropertyImageAdapter extends ArrayAdapter<SubPropertyTypeModel>
		implements View.OnClickListener {
	private PropertyImageForm mcontext;
	/**
	 * Holds the model from the most recent click. getView declares a local variable with the same
	 * name, so binding a row never touches this field.
	 */
	private SubPropertyTypeModel model = null;

	public PropertyImageAdapter(PropertyImageForm context) {
		super(context, R.layout.property_image_item);
		mcontext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubPropertyTypeModel model = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mcontext.inflate(R.layout.property_image_item);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textTitle);
			holder.photos = (TextView) convertView
					.findViewById(R.id.textPhone);
			holder.image = (ImageView) convertView
					.findViewById(R.id.ImageView);
			holder.imageAdd = (View) convertView
					.findViewById(R.id.btn_addphoto);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty image list shows the bundled nopic drawable. Otherwise only the first image's
		// file path is loaded as the thumbnail.
		if (model.getImageList().size() <= 0) {
			holder.image.setImageResource(R.drawable.nopic);
		} else {
			ImageModel imageModel = model.getImageList().get(0);
			File file = new File(imageModel.getFilePath());
			mcontext.loadImageFromFile(holder.image, file);
		}

		// Listeners and tags are reassigned on every bind, so a recycled row reports the category
		// it now shows.
		holder.image.setOnClickListener(this);
		holder.imageAdd.setOnClickListener(this);
		holder.image.setTag(model);
		holder.imageAdd.setTag(model);
		// The count comes from the list size, so three images give "3 Photos".
		holder.photos.setText(model.getImageList().size() + " Photos");

		// Only these four type constants set a title; any other type leaves the title text as it
		// is.
		switch (model.getType()) {
		case SubPropertyTypeModel.TYPE_HOUSE_EXTERIOR:
			holder.title.setText(mcontext.getString(R.string.HouseExtarior));
			break;
		case SubPropertyTypeModel.TYPE_BEDROOM_BATH:
			holder.title.setText(mcontext.getString(R.string.BedsBaths));
			break;
		case SubPropertyTypeModel.TYPE_KITCHEN:
			holder.title.setText(mcontext.getString(R.string.KitchenLiving));
			break;
		case SubPropertyTypeModel.TYPE_OUTDOOR_LIVING:
			holder.title.setText(mcontext.getString(R.string.OutdoorLining));
			break;


		}
		return convertView;
	}

	// Static reference for a view holder
	private static class ViewHolder {
		TextView title;
		TextView photos;
		ImageView image;
		View imageAdd;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView:
		{
			model = (SubPropertyTypeModel) v.getTag();
			// The model goes into session data before the grid screen is pushed, because the
			// Intent built here carries no extras.
			mcontext.getSessionData().setSubTypeModel(model);
			Intent imgGrid = new Intent(mcontext, ImageGridForm.class);
			mcontext.pushWithData(imgGrid);
			break;
		}
		case R.id.btn_addphoto:
			if(!mcontext.isOfficeVersion()){
				model = (SubPropertyTypeModel) v.getTag();
				mcontext.onCameraButtonSel(model);	
			}
			break;
		}
	}
}
