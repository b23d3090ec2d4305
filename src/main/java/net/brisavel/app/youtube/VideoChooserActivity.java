/*
 * Sets up the record, choose and upload buttons and a preview that starts playing once it is
 * prepared. A recorded or picked video arrives in onTaskOk, which keeps its URI and shows it.
 * Upload needs that URI, and runs in an AsyncTask that builds a YouTube client with the snippet
 * taken from the starting intent. The task's result either finishes the form with the id or leaves
 * it open with an alert.
 */
package net.brisavel.app.youtube;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.landano.tfc.R;

import java.util.Collections;

import net.brisavel.app.component.VideoViewCustom;
import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.ViewUtils;
import net.brisavel.stub.GoogleSignIn;

/**
 * Records or picks a video, previews it, uploads it to YouTube with the extras "title" and "desc"
 * and returns RESULT_OK with the new video's id as "videoId".
 */
public class VideoChooserActivity extends BaseForm implements View.OnClickListener {
	private static final int RECORD_VIDEO = 3001, PICK_VIDEO = 3002;
	/**
	 * This is static, so setRootUrl changes the target of every later upload in the process. The
	 * tests use it to point uploads at their own server.
	 */
	private static String rootUrl = YouTube.DEFAULT_ROOT_URL;
	private Uri videoUri;

	public static void setRootUrl(String url) {
		rootUrl = url;
	}

	@Override
	public void create(Bundle bundle) {
		inflateView(R.layout.activity_video_chooser);
		findViewById(R.id.record_video).setOnClickListener(this);
		findViewById(R.id.choose_video).setOnClickListener(this);
		findViewById(R.id.upload_video).setOnClickListener(this);
		// Once the player is prepared, the view is sized to the video's own dimensions and
		// playback starts, so each new URI plays as soon as it loads.
		final VideoViewCustom preview = (VideoViewCustom) findViewById(R.id.video_preview);
		preview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				preview.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
				preview.start();
			}
		});
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.Back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_video:
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), RECORD_VIDEO);
			break;
		case R.id.choose_video:
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(Intent.createChooser(intent, getString(R.string.chooseVideo)), PICK_VIDEO);
			break;
		case R.id.upload_video:
			// Without a chosen video there is nothing to stream, so the user gets a validation
			// alert and no task starts.
			if (videoUri == null) {
				showValidationAlert(getString(R.string.videoError));
			} else {
				new UploadVideoTask().execute();
			}
			break;
		}
	}

	@Override
	protected void onTaskOk(int requestId, Object usrData, Object result) throws Exception {
		// A recorded and a picked video both come back as the data of the result.
		videoUri = ((Intent) result).getData();
		((VideoViewCustom) findViewById(R.id.video_preview)).setVideoURI(videoUri);
	}

	/**
	 * Uploads the video in one request off the UI thread; the id goes back to the caller, a failure
	 * shows an alert and the chooser stays open.
	 */
	class UploadVideoTask extends AsyncTask<Void, Void, String> {
		protected ProgressDialog mWaitDlg;

		@Override
		protected void onPreExecute() {
			mWaitDlg = ViewUtils.getTaskProgressDialog(VideoChooserActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			final GoogleSignIn signIn = new GoogleSignIn();
			// The line is written only while session logging is on.
			BuiltInLogger2.addLog(VideoChooserActivity.this, "YOUTUBE UPLOAD AS::" + signIn.getAccountName());
			try {
				// The GoogleSignIn object is passed as the client's request initializer, so every
				// request to the API goes through it.
				final YouTube youtube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
						signIn).setRootUrl(rootUrl).setApplicationName(getString(R.string.app_name)).build();
				final VideoSnippet snippet = new VideoSnippet();
				snippet.setTitle(getIntent().getStringExtra("title"));
				snippet.setDescription(getIntent().getStringExtra("desc"));
				// The stream is opened here from the kept URI. A URI that can no longer be read
				// throws, and the catch below turns that into a null result.
				final InputStreamContent content = new InputStreamContent("video/*",
						getContentResolver().openInputStream(videoUri));
				// Sending only the "snippet" part uploads the title and description from the
				// intent and no other video metadata.
				final YouTube.Videos.Insert insert = youtube.videos().insert(Collections.singletonList("snippet"),
						new Video().setSnippet(snippet), content);
				// With direct upload, the client sends the whole media in a single request instead
				// of resumable chunks.
				insert.getMediaHttpUploader().setDirectUploadEnabled(true);
				return insert.execute().getId();
			} catch (Exception e) {
				BuiltInLogger2.addLog(VideoChooserActivity.this, "YOUTUBE UPLOAD ERROR::" + e);
				// A null result is the one failure signal that onPostExecute checks.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String videoId) {
			// The dialog is dismissed on both outcomes, before the alert or finish.
			ViewUtils.dismissProgressDialog(mWaitDlg);
			if (videoId == null) {
				showAlert(getTextById(R.string.videoUploadError));
			} else {
				setResult(RESULT_OK, new Intent().putExtra("videoId", videoId));
				finish();
			}
		}
	}
}
