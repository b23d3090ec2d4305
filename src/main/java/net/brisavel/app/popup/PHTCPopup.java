/*
 * Lists the session's phone codes in a full-screen popup and hands the tapped entry to an optional
 * listener. Each call to show builds a fresh adapter and fills it from the form's session data. It
 * wires two exits: Done only closes the popup, while a row tap closes it and then reports that
 * row's PhCode.
 */
package net.brisavel.app.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.landano.tfc.R;

import net.brisavel.app.adapter.PhCodeAdapter;
import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.model.PhCode;

public class PHTCPopup {
	private PopupWindow popupWindow = null;
	private BaseForm context = null;
	private View popUpView = null;
	private onItemSelListener listener = null;
	private PhCodeAdapter adapter;

	
	public PHTCPopup(BaseForm context) {
		this.context = context;
	}

	
	public void setListener(onItemSelListener listener) {
		this.listener = listener;
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface onItemSelListener {
		public void onItemSelected(PhCode model);

	}

	public void show(View v) {
		popUpView = LayoutInflater.from(context).inflate(R.layout.ph_tc_popup,
				null);
		ListView list = (ListView) popUpView.findViewById(R.id.ListView);
		adapter = new PhCodeAdapter(context);
		list.setAdapter(adapter);
		adapter.addAll(context.getSessionData().getPhoneCodeList());
		popUpView.findViewById(R.id.btn_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing with Done never calls the listener, so callers receive no
						// selection in this case.
						PHTCPopup.this.dismiss();
					}
				});

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The row is read after dismissing. The adapter field still holds the list data,
				 // so the lookup still finds the tapped entry.
				 PHTCPopup.this.dismiss();
				PhCode model=adapter.getItem(position);
				if (listener != null)
					listener.onItemSelected(model);

			}
		});

		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AlertAnimationPopup);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

}
