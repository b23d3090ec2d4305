/*
 * Shows captured Inquiry records in one of three row formats, chosen by the isName and isAddress
 * flags that the owning screen sets. isName wins when both flags are true. With neither flag set,
 * the row shows the inquiry address and phone and reveals the InquiryFrom view. Each bind reads
 * the flags afresh.
 */
package net.brisavel.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landano.tfc.R;

import java.util.List;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.model.Inquiry;
import net.brisavel.app.utils.Util;

public class CapturedInfoAdapter extends ArrayAdapter<Inquiry>{
    private BaseForm context;
    private List<Inquiry> objects = null;
    private boolean showPopup = false;
    private boolean isAddress;
    private boolean isName;
    
    public CapturedInfoAdapter(BaseForm context, List<Inquiry> objects) {
        super(context, R.layout.captured_item, objects);
        this.context = context;
        this.objects = objects;
    }

    public boolean isShowPopup() {
        return showPopup;
    }

    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
    }

    public boolean isAddress() {
        return isAddress;
    }

    public void setAddress(boolean isAddress) {
        this.isAddress = isAddress;
    }

    public boolean isName() {
        return isName;
    }

    public void setName(boolean isName) {
        this.isName = isName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Inquiry model = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = context.inflate(R.layout.captured_item);
            holder = new ViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.descText = (TextView) convertView.findViewById(R.id.descText);
            holder.InquiryFrom = (TextView) convertView.findViewById(R.id.InquiryFrom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Flags are read on every bind, but their setters do not redraw rows, so rows already on
        // screen keep the old format until the list rebinds them.
        if (isName) {
            // Builds the title from the details label, the text code, " to " and the formatted
            // phone. The description below uses getAddress, while the default branch titles with
            // getIaddrs.
            holder.titleText.setText(context.getText(R.string.details_text_code) + model.getTxtCode() + " to "
                    + Util.formatPhoneNumber(model.getIph()));
            holder.descText.setText(model.getAddress() + ", " + model.getlCity() + ", " + model.getaSt());
            // Each branch sets InquiryFrom visibility explicitly, because a recycled row keeps
            // whatever visibility the branch that last bound it left behind.
            holder.InquiryFrom.setVisibility(View.GONE);
        } else if (isAddress) {
            holder.titleText.setText(context.getText(R.string.Date_Captured) + Util.getCaptureDate(model.getListDate()));
            holder.descText.setText(model.getAddress() + ", " + model.getlCity() + ", " + model.getaSt());
            holder.InquiryFrom.setVisibility(View.GONE);
        } else {
            // Default format: the title joins the inquiry address, city and state with commas, and
            // the description is the formatted phone number.
            holder.titleText.setText(model.getIaddrs() + ", " + model.getlCity() + ", " + model.getaSt());
            holder.descText.setText(Util.formatPhoneNumber(model.getIph()));
            holder.InquiryFrom.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView titleText;
        public TextView descText;
        public TextView InquiryFrom;
    }
}
