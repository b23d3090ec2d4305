/*
 * Shows a wheel picker anchored to the bottom of the screen and reports the wheel's position when
 * Done is tapped. The constructor takes the items, the listener and a starting index. show
 * inflates the layout, fills the wheel through an adapter that highlights the starting row, and
 * opens the window. The listener gets a wheel index rather than an item, so callers map it back
 * into their own array.
 */
package net.brisavel.app.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landano.tfc.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DropDownPop<T> {
	private PopupWindow popupWindow = null;
	private Context context = null;
	private IDropDownPopupListener listener = null;
	private T[] items=null;
	/**
	 * Serves as both the wheel's start position and the highlighted row, so it should be a valid
	 * index into items.
	 */
	private int currentIndex=0;

	public DropDownPop(Context context, IDropDownPopupListener listener, T[] items, int currentIndex) {
		this.context = context;
		this.listener = listener;
		this.items = items;
		this.currentIndex = currentIndex;
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public interface IDropDownPopupListener {
		void onDropDownSelected(int selected);
	}

	public void show(View v) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.franchises_name, null);

		Button doneButton = (Button) view.findViewById(R.id.Done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DropDownPop.this.dismiss();
				if (listener != null) {
					// The wheel is looked up at click time, so the reported index is where the
					// user left the wheel, not where it started.
					WheelView wheel = (WheelView) view.findViewById(R.id.state);
					listener.onDropDownSelected(wheel.getCurrentItem());
				}

			}
		});

		WheelView wheel = (WheelView) view.findViewById(R.id.state);
		// currentIndex picks the row drawn in blue and the wheel's starting position.
		wheel.setViewAdapter(new ItemArrayAdapter(context, items, currentIndex));
		wheel.setCurrentItem(currentIndex);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Tints the row whose index equals the start index. getItem stores the index of the row being
	 * built before delegating, so configureTextView can compare it when the base class styles that
	 * row.
	 */
	private class ItemArrayAdapter extends ArrayWheelAdapter<T> {
		// Index of the highlighted (initially selected) item
		int currentValue;
		// Index of the item currently being built
		int currentItem;

		public ItemArrayAdapter(Context context, T[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
