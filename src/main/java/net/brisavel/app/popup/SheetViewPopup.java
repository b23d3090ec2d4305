/*
 * Builds a bottom action sheet whose heading, cancel button and menu rows are all set up before it
 * is shown. The constructor inflates the view and picks the heading text. Each addItem call
 * appends a button tagged with its action id. show then wraps the prepared view in a window at the
 * bottom of the screen. A tap closes the sheet and then calls onCanclePressed for cancel, or
 * onItemSelected with the tapped button's id.
 */
package net.brisavel.app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landano.tfc.R;

public class SheetViewPopup {
	private PopupWindow popupWindow = null;
	private Context context = null;
	private ISheetViewListener listener = null;
	private View popUpView = null;
	private int heading;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_RED = 1;

	public SheetViewPopup(Context context, ISheetViewListener listener, int heading) {
		this.context = context;
		this.listener = listener;
		this.heading = heading;

		popUpView = LayoutInflater.from(context).inflate(
				R.layout.action_sheetview, null);
		
		TextView share_socialsite = (TextView) popUpView
				.findViewById(R.id.share_socialsite);
		// Headings 0, 1 and 2 each pick a string. Any other value leaves the text that the layout
		// defines.
		switch (heading) {
		case 0:
			share_socialsite.setText(context.getString(R.string.whatKindofFlyer));
			break;
		case 1:
			share_socialsite.setText(context.getString(R.string.DoYoureally));
			break;
		case 2:
			share_socialsite.setText(context.getString(R.string.chooseYourPicture));
			break;
		}

		Button cancelButton = (Button) popUpView.findViewById(R.id.btn_cancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCanclePressed();
			}
		});
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface ISheetViewListener {
		public void onCanclePressed();
		public void onItemSelected(int item);
	}

	public void addItem(int actionId, String text, int type) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.contact_list_item, null);
		Button button = (Button) view.findViewById(R.id.menuButton);
		button.setText(text);
		// The id is stored as an Integer tag and read back on click. This way each row reports its
		// own id, even though every row shares the same kind of click handler.
		button.setTag(actionId);
		LinearLayout layout = (LinearLayout) popUpView
				.findViewById(R.id.menuButtonLayout);
		layout.addView(view);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onItemSelected((Integer) v.getTag());
			}
		});
	}

	public void addItem(int actionId, String text) {
		addItem(actionId, text, TYPE_NORMAL);
	}

	public void show(View v) {
		// WRAP_CONTENT height lets the sheet grow with the number of items added before show.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Sheetview);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
