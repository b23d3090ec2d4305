/*
 * Shows a full-screen summary of a captured inquiry. It displays a heading with the formatted
 * phone number, the address line, the number twice and the capture date. Close dismisses the popup
 * and reports index 0 to an optional listener. Tapping the number starts a phone call and leaves
 * the popup open. The model is read only inside show, so the popup displays its values as they are
 * at that moment.
 */
package net.brisavel.app.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.CaptureForm;
import net.brisavel.app.model.Inquiry;
import net.brisavel.app.utils.Util;

public class EnquiryAlertPopup {
	private PopupWindow popupWindow = null;
	private CaptureForm context = null;
	private View popUpView = null;
	private String title = "";
	private onButtonSelListener listener = null;
	private Inquiry model;

	public EnquiryAlertPopup(CaptureForm context, Inquiry model) {
		this.context = context;
		this.model = model;
	}

	public void setListener(onButtonSelListener listener) {
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface onButtonSelListener {
		void onButtonSelected(int index);
	}

	public void show(View v) {
		popUpView = LayoutInflater.from(context).inflate(
				R.layout.enquiry_popup, null);
		TextView alert = (TextView) popUpView.findViewById(R.id.title_alert);
		TextView requestedText = (TextView) popUpView
				.findViewById(R.id.requested_text);
		TextView tmfText = (TextView) popUpView.findViewById(R.id.tmf_text);
		TextView dateTimeText = (TextView) popUpView
				.findViewById(R.id.date_time_text);
		TextView callDialText = (TextView) popUpView
				.findViewById(R.id.callTextNumber);

		alert.setText(context.getText(R.string.captured)
				+ Util.formatPhoneNumber(model.getIph()));
		// Joins address, city and state with commas. Through string concatenation, a null part
		// would appear as the text null.
		requestedText.setText(model.getIaddrs() + ", " + model.getlCity() + ", "
				+ model.getaSt());

		tmfText.setText(Util.formatPhoneNumber(model.getIph()));
		callDialText.setText(Util.formatPhoneNumber(model.getIph()));

		dateTimeText.setText(Util.getCaptureDate(model.getListDate()));

		popUpView.findViewById(R.id.button_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EnquiryAlertPopup.this.dismiss();
						if (listener != null)
							listener.onButtonSelected(0);
					}
				});
		callDialText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the number directly instead of opening the dialer, and it
				// needs the call-phone permission. The tel URI carries the number as formatted by
				// Util.
				Intent intent = new Intent(Intent.ACTION_CALL);
				String number = model.getIph();
				number = Util.formatPhoneNumber(number);
				intent.setData(Uri.parse("tel:" + number));
				context.startActivity(intent);

			}
		});
		// The popup covers the whole screen and is focusable, so it takes input until it is
		// closed.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AlertAnimationPopup);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

}
