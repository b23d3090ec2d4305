package net.brisavel.app.forms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.landano.tfc.R;

import java.io.File;

import net.brisavel.app.model.ImageModel;

public class GridAdapter  extends ArrayAdapter<ImageModel> {
    
	private BaseForm form;

	// View lookup cache
	private static class ViewHolder {
		ImageView imageView;
		ImageView imageCheck;
		
	}
	public GridAdapter(BaseForm context) {
		super(context, R.layout.grid_item);
		form = context;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ViewHolder viewHolder;
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = form.inflate(R.layout.grid_item);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.imageCheck = (ImageView) convertView.findViewById(R.id.image_check);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Populate the data into the template view using the data object
		ImageModel model = getItem(position);
		File file = new File(model.getFilePath());
		form.loadImageFromFile(viewHolder.imageView, file);

		if (model.isSelected()) {
			viewHolder.imageCheck.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imageCheck.setVisibility(View.GONE);
		}
		// Return the completed view to render on screen
		return convertView;
	}
}
