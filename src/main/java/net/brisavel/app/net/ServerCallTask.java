/*
 * Runs one server request off the UI thread and hands the outcome back to a form. onPreExecute may
 * show a progress dialog. doInBackground encodes mParams and sends them as a POST body or GET
 * query string, storing either the response bytes or the thrown exception. onPostExecute dismisses
 * the dialog and passes code, user data, error and bytes to onTaskFinished. setPost must be called
 * before execute, because the flag is read in the background step.
 */
package net.brisavel.app.net;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.Hashtable;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.Util;
import net.brisavel.app.utils.ViewUtils;

/**
 * A tasks class for running HTTP requests in an asynchronous manner
 */
public class ServerCallTask extends AsyncTask<Void, Void, Void> {
    public Exception mErr;
    public int mRequestCode;
    public Object mUserData;
    public Hashtable mParams;
    public byte[] mRespData;
    public String mUrl;
    protected ProgressDialog mWaitDlg;
    protected BaseForm mForm;
    private boolean post = false;
    private boolean encryption = true;
    private boolean showProgress;

	/**
	 * Creates task
	 */
	public ServerCallTask(BaseForm handler, String url, Hashtable params, int code, Object data,boolean showProgress) {
		mForm = handler;
		mParams = params;
		mRequestCode = code;
		mUserData = data;
		mUrl = url;
		this.showProgress = showProgress;
	}
	
	public boolean isPost() {
		return post;
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public boolean isEncryption() {
		return encryption;
	}

	public Hashtable getParams() {
		return mParams;
	}
	
	public void setEncryption(boolean encryption) {
		this.encryption = encryption;
	}

	@Override
	protected void onCancelled() {
		// On cancellation AsyncTask calls this instead of onPostExecute, so onTaskFinished is not
		// reached.
		if(showProgress)
			ViewUtils.dismissProgressDialog(mWaitDlg);
	}

    @Override
	protected void onPostExecute(Void result) {
    	if(showProgress)
    		ViewUtils.dismissProgressDialog(mWaitDlg);
		
        try {
			mForm.onTaskFinished(mRequestCode, mUserData, mErr, mRespData);
        } catch (Exception e) {
        	e.printStackTrace();            
        }
    }

    @Override
    protected void onPreExecute() {
    	if(showProgress)
    	{
			try
			{
				// If creating the dialog fails, mWaitDlg stays null and the request still runs.
				mWaitDlg = ViewUtils.getTaskProgressDialog(mForm);
			}
			catch (Exception e)
			{
			}
    	}
    }

	@Override
	protected Void doInBackground(Void... args) {
		try
		{
			BuiltInLogger2.addLog(mForm, "url:\n" + mUrl);
			String request_params = Util.createRequestParams(mParams);
			
			if(post)
				mRespData = HttpRequest.getRequestBytesLoged(mForm, mUrl,
						request_params.getBytes(),"");
			else
				mRespData = HttpRequest.getRequestBytesLoged(mForm, mUrl + "?"
						+ request_params, new byte[0],"");
			
			BuiltInLogger2.addLog(mForm, "response:\n" + new String(mRespData));
		} 
		catch (Exception e) 
		{
			// On failure mRespData keeps its earlier value (null on first run) and the form
			// receives the exception.
			mErr = e;
		}
		
		return null;
	}
}
