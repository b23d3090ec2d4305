/*
 * Shows each NameValuePair as a single text row holding only its name. A recycled row reuses the
 * holder stored in its tag, so findViewById runs only when a row is first inflated.
 */
package net.brisavel.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.model.NameValuePair;

public class AreaCodeAdapter extends ArrayAdapter<NameValuePair>{

	private BaseForm context;

	public AreaCodeAdapter(BaseForm context) {
		super(context, R.layout.subscription_items);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no row is free to reuse, so a subscription_items row is
		// inflated through the form. Any non-null view is assumed to come from this adapter and to
		// carry a ViewHolder tag.
		if (convertView == null) {
			convertView = context.inflate(R.layout.subscription_items);
			holder = new ViewHolder();

			holder.subsTitleText = (TextView) convertView
					.findViewById(R.id.subsTitleText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.subsTitleText.setText(getItem(position).getName());

		return convertView;
	}

	private class ViewHolder {
		public TextView subsTitleText;
	}
}
