/*
 * Lists PhCode entries as two-text rows, showing the phone and the text code, inflated from
 * ph_item through the owning form. A static holder in each row's tag caches both views.
 */
package net.brisavel.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.model.PhCode;

public class PhCodeAdapter extends ArrayAdapter<PhCode> {
	private BaseForm mcontext;
	public PhCodeAdapter(BaseForm context) {
		super(context, R.layout.ph_item);
		mcontext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhCode model = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mcontext.inflate(R.layout.ph_item);
				holder = new ViewHolder();
				holder.phone = (TextView) convertView
						.findViewById(R.id.textPhone);
				holder.textcode = (TextView) convertView
						.findViewById(R.id.textCode);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are set on every bind, so a recycled row never keeps the previous item's
		// phone or code.
		holder.phone.setText(model.getPh());
		holder.textcode.setText(model.getTxtCode());
		return convertView;
	}

	// Static reference for a view holder
	private static class ViewHolder {
		TextView phone;
		TextView textcode;
	}
}
