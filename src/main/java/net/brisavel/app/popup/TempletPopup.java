/*
 * Shows the form's templates in a full-screen list popup that reuses the phone-code layout, and
 * passes the tapped Templets entry to an optional listener. Each call to show builds a new adapter
 * from context.getTemplets(), so the list reflects the templates at that moment. Done only closes
 * the popup, while a row tap closes it and then reports that row.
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

import net.brisavel.app.adapter.TempleteAdapter;
import net.brisavel.app.forms.AddPropertyForm;
import net.brisavel.app.model.Templets;

public class TempletPopup {
	private PopupWindow popupWindow = null;
	private AddPropertyForm context = null;
	private View popUpView = null;
	private onTempleteSelListener listener = null;
	private TempleteAdapter adapter;

	
	public TempletPopup(AddPropertyForm context) {
		this.context = context;
	}

	
	public void setListener(onTempleteSelListener listener) {
		this.listener = listener;
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface onTempleteSelListener {
		public void onTempleteSelected(Templets model);

	}

	public void show(View v) {
		popUpView = LayoutInflater.from(context).inflate(R.layout.ph_tc_popup,
				null);
		ListView list = (ListView) popUpView.findViewById(R.id.ListView);
		adapter = new TempleteAdapter(context);
		list.setAdapter(adapter);
		adapter.addAll(context.getTemplets());
		popUpView.findViewById(R.id.btn_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Done never calls the listener, so callers see no selection.
						TempletPopup.this.dismiss();
					}
				});

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The row is read after dismissing. The adapter field stays set, so the lookup
				 // still finds the tapped entry.
				 TempletPopup.this.dismiss();
				Templets model=adapter.getItem(position);
				if (listener != null)
					listener.onTempleteSelected(model);

			}
		});

		// The popup is full-screen and focusable, so the list takes input until it is closed.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AlertAnimationPopup);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

}
