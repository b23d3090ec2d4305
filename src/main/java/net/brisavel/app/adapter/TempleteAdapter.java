/*
 * Shows each Templets item as a single text row from the templete layout. Rows are inflated
 * through the owning form, and the text view is cached in a static holder on each row's tag.
 */
package net.brisavel.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.model.Templets;

public class TempleteAdapter extends ArrayAdapter<Templets> {
	private BaseForm mcontext;
	public TempleteAdapter(BaseForm context) {
		super(context, R.layout.templete);
		mcontext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Templets model = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mcontext.inflate(R.layout.templete);
				holder = new ViewHolder();
				holder.templete = (TextView) convertView
						.findViewById(R.id.textTemplete);

				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text is set on every bind, so a recycled row always shows the value of the current
		// item's getTemplete.
		holder.templete.setText(model.getTemplete());

		return convertView;
	}

	// Static reference for a view holder
	private static class ViewHolder {
		TextView templete;
	}
}
