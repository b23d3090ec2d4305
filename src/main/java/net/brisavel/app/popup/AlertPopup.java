/*
 * Shows a full-screen message popup over an anchor view and tells an optional listener which
 * button closed it. Callers build it with a form and a message, may set showYesNo, button labels
 * and a listener, and then call show. show inflates the layout, wires every button and opens the
 * window. Each click first dismisses the window and then reports 0 for OK or Yes, or 1 for No.
 */
package net.brisavel.app.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landano.tfc.R;

import net.brisavel.app.forms.BaseForm;

public class AlertPopup {
	private PopupWindow popupWindow = null;
	private BaseForm context = null;
	private View popUpView = null;
	private String message;
	private String title = "";
	/**
	 * Optional; when it is null, a button click only closes the popup.
	 */
	private onButtonSelListener listener = null;
	private boolean showYesNo;
	/**
	 * These are the custom Yes and No labels. When set, entries 0 and 1 are both read, so the
	 * array needs at least two entries.
	 */
	private String[] buttons; 

	public AlertPopup(BaseForm context, String message) {
		this.context = context;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public boolean isShowYesNo() {
		return showYesNo;
	}

	public void setShowYesNo(boolean showYesNo) {
		this.showYesNo = showYesNo;
	}

	public void setListener(onButtonSelListener listener) {
		this.listener = listener;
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
		popUpView = LayoutInflater.from(context).inflate(R.layout.alert_popup,
				null);

		TextView alert = (TextView) popUpView.findViewById(R.id.TextMessage);
		alert.setText(message);
		popUpView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertPopup.this.dismiss();
						if (listener != null)
							listener.onButtonSelected(0);
					}
				});
		// Only one button row is visible: the Yes/No row in this branch, or the single OK row
		// otherwise. The OK click is wired in both cases.
		if (showYesNo) {
			popUpView.findViewById(R.id.showYesLayout)
					.setVisibility(View.GONE);
			popUpView.findViewById(R.id.showYesNoLayout).setVisibility(
					View.VISIBLE);

			View btn_yes = popUpView.findViewById(R.id.btn_yes);
			// Falls back to Yes and No when no labels are set. For example, labels of Save and
			// Discard show those words, and the buttons still report 0 and 1.
			context.updateButton(btn_yes, (buttons != null) ? buttons[0] : "Yes");
			
			
			
			
			btn_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertPopup.this.dismiss();
							if (listener != null)
								listener.onButtonSelected(0);
						}
					});

			View btn_cancel = popUpView.findViewById(R.id.btn_cancel);
			context.updateButton(btn_cancel, (buttons != null) ? buttons[1] : "No");
			btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertPopup.this.dismiss();
							if (listener != null)
								listener.onButtonSelected(1);
						}
					});
		} else {
			popUpView.findViewById(R.id.showYesNoLayout).setVisibility(
					View.GONE);
			popUpView.findViewById(R.id.showYesLayout).setVisibility(
					View.VISIBLE);

		}
		// MATCH_PARENT in both directions plus focusable true make the popup cover the screen and
		// take input until it is dismissed.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		popupWindow.setAnimationStyle(R.style.AlertAnimationPopup);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public String[] getButtons() {
		return buttons;
	}

	public void setButtons(String[] buttons) {
		this.buttons = buttons;
	}
}
