/*
 * The measured size keeps the video's width-to-height ratio. Both dimensions are divided by the
 * larger of two ratios, video height over view height and video width over view width, so the
 * result fits the view's current size.
 */
package net.brisavel.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that, once {@link #setVideoSize(int, int)} has been called, measures
 * itself to fit the video's proportions within its current bounds.
 */
public class VideoViewCustom extends VideoView {
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public VideoViewCustom(Context context) {
        this(context, null);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // For example, a 1920x1080 video in a 960x720 view gives 1.5 and 2.0. The larger is
            // 2.0, so the view measures 960x540.
            float videoProportion = (float) mVideoHeight / (float) getHeight();
            float screenProportion = (float) mVideoWidth / (float) getWidth();

            int finalWidth = 0;
            int finalHeight = 0;

            if (videoProportion > screenProportion) {
                finalHeight = (int) Math.ceil((float) mVideoHeight / videoProportion);
                finalWidth = (int) Math.ceil((float) mVideoWidth / videoProportion);
            } else {
                finalHeight = (int) Math.ceil((float) mVideoHeight / screenProportion);
                finalWidth = (int) Math.ceil((float) mVideoWidth / screenProportion);
            }
            setMeasuredDimension(finalWidth, finalHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Fixes the surface buffer to the video size, then requestLayout runs onMeasure again with
        // the new values.
        getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        requestLayout();
        invalidate();
    }
}
