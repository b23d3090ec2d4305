/*
 * Tests the video chooser: recording or picking a video previews it, and the preview takes the
 * video's shape. Upload sends the file with its title and description and returns the new video
 * id. handBack plays the camera or picker app by writing a cache file and returning its file URI,
 * so the chooser reads a real local file. The second test checks that with no video, or with an
 * unreachable upload url, the chooser alerts and returns no result.
 */
package net.brisavel.app.youtube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.landano.tfc.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import net.brisavel.app.FormTestCase;
import net.brisavel.app.component.VideoViewCustom;
import net.brisavel.app.forms.VideoAddPropertyForm;
import net.brisavel.stub.ListingServer;

public class VideoChooserActivityTest extends FormTestCase {

	/** Clicks the button, checks the intent it starts and hands back a video file with these bytes. */
	private String handBack(VideoChooserActivity chooser, int button, String action, String name, byte[] bytes)
			throws Exception {
		// Each button must start its expected action. The returned URI string lets the caller
		// compare it with the preview's.
		chooser.findViewById(button).performClick();
		Intent started = shadowOf(chooser).getNextStartedActivity();
		assertEquals(action, started.getAction());
		File file = new File(chooser.getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		// The result is keyed to the started intent, so it answers the request this click made.
		shadowOf(chooser).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return Uri.fromFile(file).toString();
	}

	@Test
	public void uploadsTheChosenVideoWithTheFormsTitleAndDescription() throws Exception {
		VideoAddPropertyForm form = start(VideoAddPropertyForm.class);
		type(form, R.id.Heading_edit, "Lake house");
		type(form, R.id.Comments_Edit, "Three beds by the water");
		form.findViewById(R.id.Take_VideoButton).performClick();
		// Starting the chooser from the form's own intent carries the heading and comments across
		// as the upload title and description.
		VideoChooserActivity chooser = start(VideoChooserActivity.class, shadowOf(form).getNextStartedActivity());
		VideoViewCustom preview = (VideoViewCustom) chooser.findViewById(R.id.video_preview);
		String recorded = handBack(chooser, R.id.record_video, MediaStore.ACTION_VIDEO_CAPTURE, "rec.mp4", new byte[] { 1 });
		assertEquals(recorded, shadowOf(preview).getVideoURIString());
		// The picked file has different bytes from the recorded one, so the upload check proves
		// that the latest choice is what gets sent.
		byte[] bytes = { 0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) 0xff, 7 };
		String chosen = handBack(chooser, R.id.choose_video, Intent.ACTION_CHOOSER, "clip.mp4", bytes);
		assertEquals(chosen, shadowOf(preview).getVideoURIString());
		// Reporting a 400 by 100 video makes the preview resize once the main looper runs, giving
		// a width over height of 4.
		shadowOf(preview).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override public int getVideoWidth() { return 400; }
			@Override public int getVideoHeight() { return 100; }
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, preview.getWidth() / preview.getHeight());

		chooser.findViewById(R.id.upload_video).performClick();
		// The chooser finishes only after the upload completes, so the test waits for that.
		waitFor(chooser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		ListingServer.Video video = server.videos().get(0);
		assertEquals(video.id(), shadowOf(chooser).getResultIntent().getStringExtra("videoId"));
		assertEquals("Lake house", video.title());
		assertEquals("Three beds by the water", video.description());
		assertArrayEquals(bytes, video.bytes());
	}

	@Test
	public void uploadWithoutVideoOrWithAFailureReturnsNothing() throws Exception {
		VideoChooserActivity chooser = start(VideoChooserActivity.class,
				new Intent().putExtra("title", "Lake house").putExtra("desc", "By the water"));
		// Pressing upload with no video chosen only shows an alert.
		chooser.findViewById(R.id.upload_video).performClick();
		assertEquals(chooser.getString(R.string.videoError), alertText(chooser));
		pressAlert(chooser, R.id.ok);

		handBack(chooser, R.id.choose_video, Intent.ACTION_CHOOSER, "clip.mp4", new byte[] { 1, 2 });
		// setRootUrl is static, so the url applies to the chooser class as a whole. Pointing it at
		// loopback port 1 makes the upload fail: the chooser shows the error, stays open, sets no
		// result, and the stub receives nothing.
		VideoChooserActivity.setRootUrl("http://127.0.0.1:1/");
		chooser.findViewById(R.id.upload_video).performClick();
		assertEquals(chooser.getString(R.string.videoUploadError), alertText(chooser));
		assertFalse(chooser.isFinishing());
		assertNull(shadowOf(chooser).getResultIntent());
		assertTrue(server.videos().isEmpty());
	}
}
