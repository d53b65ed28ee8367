package com.zenlevio.ivd.component.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Video player that plays in place: it shows the cover picture, the title and a play button;
 * a tap on the button plays the video over the cover with the system media controls. Only one
 * player plays at a time.
 */
public class JCVideoPlayer extends FrameLayout {
	/** The player that is playing now, if any. */
	private static JCVideoPlayer sCurrentPlayer;

	private VideoView mVideoView;
	private ImageView mCoverView;
	private TextView mTitleView;
	private ImageView mStartButton;
	private String mUrl;

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(context);
		// Children are drawn in order, so the video lies under the cover, and the title and play
		// button sit on top.
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		mCoverView = new ImageView(context);
		mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 10 dp in pixels, e.g. 30 px at density 3.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setShadowLayer(2, 1, 1, Color.BLACK);
		mTitleView.setPadding(padding, padding, padding, padding);
		addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		mStartButton = new ImageView(context);
		mStartButton.setImageResource(android.R.drawable.ic_media_play);
		mStartButton.setContentDescription("播放");
		addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mStartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Stopping on error brings back the cover and play button.
				stop();
				// false lets the system tell the user the video cannot be played
				return false;
			}
		});
	}

	/**
	 * Sets the video to play, its cover picture and its title.
	 * @param ifFullScreen only false (play in place) is used by this app
	 */
	public void setUp(String url, String coverUrl, String title, boolean ifFullScreen) {
		mUrl = url;
		mTitleView.setText(title);
		ImageLoader.getInstance().displayImage(coverUrl, mCoverView);
	}

	/** Stops the video that is playing, wherever it is. */
	public static void releaseAllVideos() {
		if (sCurrentPlayer != null) {
			sCurrentPlayer.stop();
		}
	}

	private void play() {
		// Without a URL a tap does nothing.
		if (mUrl == null || mUrl.length() == 0) {
			return;
		}
		// Any other playing player is stopped first, which keeps one player playing at a time. A
		// tap on the current player restarts it from the start.
		releaseAllVideos();
		sCurrentPlayer = this;
		mCoverView.setVisibility(View.GONE);
		mStartButton.setVisibility(View.GONE);
		mTitleView.setVisibility(View.GONE);
		// A new controller is attached for each play, anchored to this view. stop() detaches it.
		MediaController controller = new MediaController(getContext());
		controller.setAnchorView(this);
		mVideoView.setMediaController(controller);
		mVideoView.setVideoURI(Uri.parse(mUrl));
		mVideoView.requestFocus();
		mVideoView.start();
	}

	private void stop() {
		mVideoView.stopPlayback();
		mVideoView.setMediaController(null);
		mCoverView.setVisibility(View.VISIBLE);
		mStartButton.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		// The static reference is cleared only when it is this player, so stopping an idle player
		// does not drop another one that is playing.
		if (sCurrentPlayer == this) {
			sCurrentPlayer = null;
		}
	}
}
