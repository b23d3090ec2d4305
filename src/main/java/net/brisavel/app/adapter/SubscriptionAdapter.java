/*
 * Lists subscription plans with a description and a formatted amount, and highlights the row whose
 * position equals current. setSelectedPosition stores the position and calls notifyDataSetChanged,
 * so visible rows rebind and the highlight moves. The starting value of -1 matches no position, so
 * no row is highlighted until a selection is made.
 */
package net.brisavel.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.model.Subscriptions;
import net.brisavel.app.utils.Util;

public class SubscriptionAdapter extends ArrayAdapter<Subscriptions> implements
		View.OnClickListener {
    /**
     * Position of the highlighted row, or -1 when no row is highlighted.
     */
    private int current = -1;
	private BaseForm context;

	public SubscriptionAdapter(BaseForm context) {
		super(context, R.layout.subscription_items);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Subscriptions model = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = context.inflate(R.layout.subscription_items);
			holder = new ViewHolder();

			holder.subsTitleText = (TextView) convertView
					.findViewById(R.id.subsTitleText);
			holder.subsDescText = (TextView) convertView
					.findViewById(R.id.subsDescText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.subsTitleText.setText(model.getDesc());
		holder.subsDescText.setText(Util.getFormattedAmount(model.getAmount()));
		
		// The description is forced visible on each bind.
		holder.subsDescText.setVisibility(View.VISIBLE);

		// The default selection background is set first on every bind, so a recycled row that was
		// highlighted drops the highlight. Only the row at the matching position then gets the
		// subItemBg colour; for example, after setSelectedPosition(2), only position 2 is
		// coloured.
		convertView.setBackgroundResource(R.drawable.subsc_selectionbg);
		if(current == position){
		    convertView.setBackgroundResource(R.color.subItemBg);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView subsTitleText;
		public TextView subsDescText;
	}

    @Override
    public void onClick(View v) {
        
    }
    
    public void setSelectedPosition(int position){
        current = position;
        notifyDataSetChanged();
    }
}
