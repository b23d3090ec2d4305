/*
 * Contract for objects that handle an activity result under the request code they report.
 */
package net.brisavel.app.component;

import android.content.Intent;

public interface IActivityResulthandler {
	int getRequestCode();
	void onActivityResult(int requestCode, int resultCode, Intent data) ;
}
