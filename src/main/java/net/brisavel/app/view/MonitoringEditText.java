/*
 * Wraps the platform's text context menu so that a paste still goes through the normal handling,
 * and then calls one optional listener.
 */
package net.brisavel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener after the user pastes into it.
 */
public class MonitoringEditText extends EditText {
	private OnTextPasterListener listener;

	public interface OnTextPasterListener {
		void onPaste();
	}

	public MonitoringEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnTextPasterListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The super call comes first, so the pasted text is already in the field when onPaste
		// runs. The listener is called whatever consumed holds.
		boolean consumed = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste && listener != null) {
			listener.onPaste();
		}
		return consumed;
	}
}
