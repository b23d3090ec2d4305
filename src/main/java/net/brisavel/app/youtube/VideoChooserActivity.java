package net.brisavel.app.youtube;

import android.app.Activity;

// Placeholder until the video chooser is written (its own issue).
public class VideoChooserActivity extends Activity {
}
