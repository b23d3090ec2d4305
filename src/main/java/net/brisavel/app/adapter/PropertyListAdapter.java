/*
 * Renders property rows with an address, phone, text code, thumbnail and active toggle. Taps on
 * the row body, edit, active and delete controls go to the PropertyListForm. Each clickable view
 * carries its Property as its tag, so onClick recovers the item from the tapped view rather than
 * from a position. The delete flag switches every row between a delete layout and the normal
 * button layout. Changing it with setDelete does not itself redraw rows on screen.
 */
package net.brisavel.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.PropertyListForm;
import net.brisavel.app.model.Property;

public class PropertyListAdapter extends ArrayAdapter<Property> implements
		android.view.View.OnClickListener {
	private PropertyListForm mcontext;
	/**
	 * When true, every bound row shows the delete layout in place of the button layout.
	 */
	private boolean delete;
	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public PropertyListAdapter(PropertyListForm context, boolean active) {
		super(context, R.layout.property_list_item);
		mcontext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Property model = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mcontext.inflate(R.layout.property_list_item);
			holder = new ViewHolder();
			holder.address = (TextView) convertView
					.findViewById(R.id.textAddress);
			holder.phone = (TextView) convertView.findViewById(R.id.textPhone);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.ImageView);
			holder.textActive = (TextView) convertView
					.findViewById(R.id.textActive);
			holder.activeBtn = (ViewGroup) convertView
					.findViewById(R.id.btn_active);
			holder.btn_edit = (ViewGroup) convertView.findViewById(R.id.btn_edit);
			holder.deleteLayout = (View) convertView.findViewById(R.id.deleteLayout);
			holder.btnLayout = (View) convertView.findViewById(R.id.btnLayout);
			holder.code = (TextView) convertView.findViewById(R.id.txtCode);
			holder.midLayout = (ViewGroup) convertView.findViewById(R.id.midLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.address.setText(model.getAddress());
		holder.phone.setText(model.getPhForCode());
		holder.code.setText(mcontext.getString(R.string.TXTCode) + " " + model.getTxtCode());
		
		// If images are downloaded, the thumbnail loads from the model's placeholder file;
		// otherwise the bundled "nopic.png" is loaded by name.
		if(model.isImagesDownloaded()){
			mcontext.loadImageFromFile(holder.imageView, model.getPlaceHolderImage());
		}else{			
			mcontext.loadImage(holder.imageView, "nopic.png");
		}
		holder.activeBtn.setOnClickListener(this);
		holder.activeBtn.setTag(model);
		
		holder.midLayout.setOnClickListener(this);
		holder.midLayout.setTag(model);
		
		// The button shows the action rather than the state. An active property gets the InActive
		// label on the buttonbg_active background, and an inactive one gets the Active label on
		// the green background.
		if (model.getActive()) {
			
				holder.activeBtn.setBackgroundResource(R.drawable.buttonbg_active);
				holder.textActive.setText(R.string.InActive);
		} else {
			
				holder.activeBtn.setBackgroundResource(R.drawable.buttonbg_active_green);
				holder.textActive.setText(R.string.Active);

		}
		// Both branches set both layouts, since a recycled row otherwise keeps the visibility from
		// its last bind.
		if(isDelete()){
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.btnLayout.setVisibility(View.GONE);
		}else{
			holder.deleteLayout.setVisibility(View.GONE);
			holder.btnLayout.setVisibility(View.VISIBLE);
		}
		// Listeners and tags are set again on each bind, so a recycled view dispatches the
		// property it now shows, not the one it was first built for.
		holder.btn_edit.setOnClickListener(this);
		holder.deleteLayout.setOnClickListener(this);
		
		holder.btn_edit.setTag(model);
		holder.deleteLayout.setTag(model);
		return convertView;
	}

	// Static reference for a view holder
	private static class ViewHolder {
		TextView address;
		TextView phone;
		TextView code;
		ImageView imageView;
		TextView textActive;
		ViewGroup activeBtn;
		ViewGroup btn_edit;
		ViewGroup midLayout;
		View deleteLayout;
		View btnLayout;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.midLayout:
			// While the form's isremove flag is set, taps on the row body are ignored. Edit,
			// active and delete taps still reach the form.
			if(mcontext.isremove) return;
			Property model = (Property) v.getTag();
			mcontext.onImagesDesc(model);
			
			break;
		case R.id.btn_edit:
			Property model1 = (Property) v.getTag();
			mcontext.onEdit(model1);
			break;
		case R.id.btn_active:
			Property model2 = (Property) v.getTag();
			mcontext.makeActiveInactive(model2);
			break;
		case R.id.deleteLayout:
			Property model3 = (Property) v.getTag();
			mcontext.deleteProperty(model3);
			break;
		}
	}
}
