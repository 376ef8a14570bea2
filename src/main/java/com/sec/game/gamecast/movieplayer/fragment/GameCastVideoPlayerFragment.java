/*
 * Plays one local video file in a VideoView, with an overlay controller that hides itself, a seek
 * bar, and buttons to trim, delete, upload to YouTube or save the file to the gallery. The host
 * passes the file path through setUrl and the title through setGameTitle. prepare() hands the URI
 * to the VideoView, and the prepared callback starts playback at mCurrentPosition or restores the
 * position saved in onPause. Playback state is an int whose constants are compared by their order.
 * While the video plays, the TimeUpdater re-posts itself on the seek bar, and every showing of the
 * controller schedules mHideControllerRunnable. A wake lock is held between start/play and
 * pause/stop/reset, and audio focus is requested on each start.
 */
package com.sec.game.gamecast.movieplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.utility.NetworkConfig;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment.POPUP_CASE;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.movieplayer.R;
import com.sec.game.gamecast.view.activity.TrimVideoActivity;

import java.util.List;

@SuppressLint("ValidFragment")
public class GameCastVideoPlayerFragment extends Fragment implements OnCheckedChangeListener {
	/***************************************************************************************************
	 *
	 * Variable
	 *
	 **************************************************************************************************/
	private static final int CONTROL_HIDE_TIME = 3000;
	/**
	 * Milliseconds between seek-bar refreshes. It is also the amount added to mWatchDuration on
	 * each tick where the position moved, so the watch duration is counted in steps of this size.
	 */
	private static final int SEEKBAR_UPDATE_TIME = 200;
	/**
	 * Request code used when the trim screen is started for a result on the host activity.
	 */
	private static final int VIDEOPLAYER_ACTIVITY = 0;

	/**
	 * The code relies on READY < PREPARING < BUFFERING < PLAYING < PAUSED < STOPED, because
	 * showController, hideController and both listeners test these values with < and >. A new
	 * state must be given a value that keeps this order.
	 */
	public static final int PLAY_STATE_READY = 7000;
	public static final int PLAY_STATE_PREPARING = 7001;
	public static final int PLAY_STATE_BUFFERING = 7003;
	public static final int PLAY_STATE_PLAYING = 7004;
	public static final int PLAY_STATE_PAUSED = 7005;
	public static final int PLAY_STATE_STOPED = 7006;

	/**
	 * When false, showController does nothing, so this fragment never reveals its controller. The
	 * boolean constructor sets it.
	 */
	private boolean isShownController = true;
	/**
	 * Set when the prepared callback arrives while the fragment is not resumed. onResume then
	 * calls start() and clears it.
	 */
	private boolean mIsResumeStartVideo = false;
	private boolean mIsLandscapeVideo = false;
	/**
	 * Saved in onPause. After the player prepares again, it decides whether to resume playback or
	 * stay paused at the saved position.
	 */
	private boolean mIsVideoPlayedAtPause = false;
	/**
	 * True after playback reaches the end, or after start(int) is given a time at or past the
	 * duration. Every start or play clears it.
	 */
	private boolean isComplete = false;
	/**
	 * Set through setRequestPause. It makes the next user-requested prepare start at
	 * mCurrentPosition and then pause at once.
	 */
	private boolean mIsPauseRequested = false;

	private int mPlayState;
	/**
	 * A copy of mPlayState taken each time onPause runs.
	 */
	private int mPauseTimingPlayState;

	private PowerManager powerMgr = null;
	/**
	 * A screen-dim wake lock created in _initialize. It is acquired only when not held and
	 * released only when held, so repeated start or pause calls keep it balanced.
	 */
	private WakeLock wakelock = null;

	private IntentFilter mNetfilter = null;
	private String uriPath;
	private OnGameCastVideoPlayControllerListener mPlayerListener = null;
	/**
	 * Wall-clock time in milliseconds at which the media last finished preparing.
	 */
	private long mWatchingTime;
	/**
	 * Created with the fragment and used only for the auto-rotation polling loop. Controller
	 * hiding goes through the separate handler field.
	 */
	private final Handler mHandler = new Handler();

	/***************************************************************************************************
	 *
	 * View component
	 *
	 **************************************************************************************************/
	private View rootView = null;
	/**
	 * Schedules controller auto-hiding. It is created in _initialize, so it is null until
	 * onCreateView has run.
	 */
	private Handler handler = null;

	private FrameLayout mVideoLayout = null;
	private VideoView mVideoView = null;

	private FrameLayout mVideoController = null;
	private ToggleButton btnPlay = null;
	private ToggleButton btnPrepare = null;
	private ToggleButton rotationBtn = null;
	private Button backBtn = null;
	private Button saveToGalleryBtn = null;
	private Button youtubeBtn = null;

	private Button trimBtn = null;
	private Button deleteBtn = null;

	private TextView tvTitle = null;
	private TextView tvCurrentPosition = null;
	private TextView tvDuration = null;
	private String gameTitle;
	private long fileSize;
	private SeekBar seekBar = null;

	/**
	 * Playback position saved in onPause. The prepared callback seeks back to it on a prepare that
	 * was not user-requested, then sets it back to 0.
	 */
	private int mCurrentPositionAtPause = 0;
	/**
	 * True by default and set again by _prepare. The prepared callback uses it to choose between a
	 * fresh start at mCurrentPosition and restoring the paused position, then clears it.
	 */
	private boolean mIsUserRequestPrepare = true;
	private AudioManager mAudioManager;

	/**
	 * Target position set through seekTo, even before the view exists. It is the start point for
	 * the first playback after a user-requested prepare.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Sum of the SEEKBAR_UPDATE_TIME ticks in which the position advanced. onStop sets it back to
	 * 0.
	 */
	private long mWatchDuration = 0;

	/**
	 * Both transient and permanent loss of audio focus pause playback. Focus gains are not
	 * handled, so playback never resumes on its own.
	 */
	private OnAudioFocusChangeListener mOnAudioFocusChangeListener = new OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				pause();
				break;
			}

		}
	};

	/**
	 * Shared by the video area and both play buttons. The view id decides whether a click toggles
	 * the controller or drives playback.
	 */
	View.OnClickListener videoControllerListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			int id = v.getId();

			if (id == R.id.video_layout) {
				// Cancels any pending auto-hide, so an older timer cannot hide the controller
				// right after this toggle.
				handler.removeCallbacks(mHideControllerRunnable);

				if (getControllerVisible()) {
					hideController();
				} else {
					showController();
				}

			} else if (id == R.id.btn_play || id == R.id.btn_prepare) {

				handler.removeCallbacks(mHideControllerRunnable);

				// If the video is playing, pause. In BUFFERING, PLAYING, PAUSED or STOPED, resume
				// or restart. In READY or PREPARING, load the video; the prepared callback then
				// starts it.
				if (mVideoView.isPlaying()) {
					pause();
				} else if (mPlayState > PLAY_STATE_PREPARING) {
					// After completion the state is STOPED and the bar sits at its max, so start()
					// rewinds to 0. For example, with max 30000 and progress 30000, playback
					// restarts from 0. STOPED at any other position, such as after the trim
					// button, resumes from the current position through play().
					if (mPlayState == PLAY_STATE_STOPED && seekBar.getProgress() == seekBar.getMax()) {
						start();
					} else {
						play();
					}
				} else {
					prepare();
				}
				// Re-arms the auto-hide after this click; the earlier pending one was removed
				// above.
				handler.postDelayed(mHideControllerRunnable, CONTROL_HIDE_TIME);
			}

		}
	};

	/**
	 * The player only seeks when the finger is released. While dragging, only the time label
	 * follows the bar.
	 */
	private SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Remembers whether playback counted as paused when the drag began, so releasing the bar
		// resumes only if it was playing before.
		boolean isPauseStateAtProgressSeekingStart = false;

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mVideoView != null) {
				mVideoView.seekTo(seekBar.getProgress());

				if (!isPauseStateAtProgressSeekingStart) {
					play();
				}

				handler.postDelayed(mHideControllerRunnable, CONTROL_HIDE_TIME);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

			// READY, PAUSED and STOPED count as paused; PREPARING, BUFFERING and PLAYING count as
			// playing. For example, a drag that starts in BUFFERING calls play() on release.
			isPauseStateAtProgressSeekingStart = mPlayState > PLAY_STATE_PLAYING || mPlayState < PLAY_STATE_PREPARING;

			// Snaps the bar to the player position and stops the time updater, so timer ticks do
			// not move the thumb during the drag.
			seekBar.setProgress(mVideoView.getCurrentPosition());
			seekBar.removeCallbacks(mTimeUpdater);
			handler.removeCallbacks(mHideControllerRunnable);
		}

		// Fires for user drags and for setProgress calls made in code, so the label also follows
		// the timer ticks.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			_updateVideoPlayTime();
		}
	};

	Runnable mHideControllerRunnable = new Runnable() {

		@Override
		public void run() {
			hideController();

		}
	};

	/**
	 * Polls the system auto-rotate setting every 200 ms. When auto-rotate is on, it hides the
	 * rotation toggle and clears any forced orientation; when off, it shows the toggle. The loop
	 * ends when the fragment is detached or onDestroyView removes it.
	 */
	Runnable mAutoRotationChkRunnable = new Runnable() {

		@Override
		public void run() {
			if (getActivity() != null) {
				int rot = Settings.System.getInt(getActivity().getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);

				if (rot != 0) {
					rotationBtn.setVisibility(View.GONE);
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					rotationBtn.setVisibility(View.VISIBLE);
				}

				// Re-posts itself, so the check keeps running for as long as an activity is
				// attached.
				mHandler.postDelayed(mAutoRotationChkRunnable, 200);
			}
		}
	};

	private TimeUpdater mTimeUpdater = new TimeUpdater();

	/**
	 * Refreshes the seek bar while the video plays. A run that finds the video not playing does
	 * not re-post, so the loop ends on its own; pause, stop and reset also remove it.
	 */
	class TimeUpdater implements Runnable {

		/**
		 * Position seen on the previous tick. Callers set it before posting, so the first tick
		 * compares against the position playback started from.
		 */
		public int prevPosition = -1;

		@Override
		public void run() {
			if (mVideoView != null && seekBar != null) {
				if (mVideoView.isPlaying()) {
					int currentPosition = mVideoView.getCurrentPosition();

					// The next tick is posted before the bar is updated, so the loop continues
					// even if the position has not moved.
					seekBar.postDelayed(mTimeUpdater, SEEKBAR_UPDATE_TIME);

					// Ticks where the position stalled, for example while buffering, neither move
					// the bar nor add time. Five ticks with an advancing position add 1000 ms.
					if (prevPosition != currentPosition) {
						seekBar.setProgress(currentPosition);
						mWatchDuration += SEEKBAR_UPDATE_TIME;
					}

					prevPosition = currentPosition;
				}
			}
		}

		public void setPrevPosition(int position) {
			prevPosition = position;
		}
	}

    /**
     * Must be called before prepare(); _prepare does nothing while the path is null.
     */
    public void setUrl(String _uriPath) {
        uriPath = _uriPath;
    }

    /**
     * Passed to the trim screen and to the save-to-gallery dialog.
     */
    public void setGameTitle(String _gameTitle) {
        gameTitle = _gameTitle;
    }

    /**
     * Runs once the VideoView has finished preparing the video set in _prepare.
     */
    private MediaPlayer.OnPreparedListener mMediaPlayerPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mWatchingTime = System.currentTimeMillis();

			// Maps the buffer percentage onto the bar's secondary progress. For example, with max
			// 60000 and 25 percent, the secondary progress becomes 15000. It does nothing while
			// the state is STOPED.
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {

					if (mPlayState != PLAY_STATE_STOPED) {
						seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
					}

				}
			});


			// If the fragment is not resumed, the start is deferred to onResume, which calls
			// start() and therefore plays from 0 rather than from mCurrentPosition.
			if (isResumed()) {
				if (mIsUserRequestPrepare) {
					// With a pause requested, start(int) still sets the duration, the bar and the
					// wake lock, and pause() then leaves the player paused at that position.
					if (mIsPauseRequested) {
						start(mCurrentPosition);
						pause();
					} else {
						start(mCurrentPosition);
					}
					
					mIsResumeStartVideo = false;
					mIsUserRequestPrepare = false;
				} else {
					// Reached when the player prepares again without a new prepare() call. It
					// restores the position and the playing or paused state saved in onPause.
					mVideoView.seekTo(mCurrentPositionAtPause);
					seekBar.setProgress(mCurrentPositionAtPause);
					if (mIsVideoPlayedAtPause) {
						play();
					} else {
						pause();
					}
				}

				// Cleared so a later prepare does not seek back to a stale position.
				mCurrentPositionAtPause = 0;
			} else {
				mIsResumeStartVideo = true;
			}
		}
	};

	private MediaPlayer.OnCompletionListener mMediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Stops playback and forces the bar to its max. The play-button handler uses that
			// pair, STOPED with progress at max, to restart from 0.
			isComplete = true;
			stop();

			seekBar.setProgress(seekBar.getMax());

			showController();
		}
	};

	private MediaPlayer.OnErrorListener mMediaPlayerErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled. The VideoView then shows no error dialog,
			// and the completion listener is not called.
			return true;
		}
	};

	
	/*******************************************************************************************************
	 * 
	 * 
	 * Constructor & Initializer
	 * 
	 * 
	 * *****************************************************************************************************/
	public GameCastVideoPlayerFragment() {
	}

	/**
	 * Non-default constructors on fragments trigger the lint check suppressed on the class. When
	 * the framework recreates the fragment it uses the no-argument constructor, so
	 * isShownController goes back to true.
	 */
	public GameCastVideoPlayerFragment(boolean _isShownController) {
		isShownController = _isShownController;
	}

	/*******************************************************************************************************
	 * 
	 * 
	 * android.app.fragment overrides.
	 * 
	 * 
	 * *****************************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views are looked up in _initialize before _bindingListener uses them.
		// hideController then runs in READY, which leaves the controller INVISIBLE.
		this.rootView = inflater.inflate(R.layout.fragment_game_cast_video_player, container, false);
		// The first check runs only after this method returns, because it is posted. By then
		// _initialize has assigned rotationBtn.
		mHandler.post(mAutoRotationChkRunnable);
		_initialize();
		_bindingListener();

		hideController();
		// Applies any position stored by seekTo before the view existed.
		mVideoView.seekTo(mCurrentPosition);

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Called only when the host activity handles configuration changes itself; otherwise the
		// activity is recreated.
		updateLayout();
	}

	/**
	 * Reads the current orientation and whether YouTube is available, then sets margins, heights
	 * and padding from integer resources converted from dp to pixels. It needs the view created
	 * and an attached activity.
	 */
	public void updateLayout() {
		boolean isYoutubeAvailable = SettingData.isYoutubeAvailable(getActivity());
		Configuration config = getActivity().getResources().getConfiguration();

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.title_bar);
		RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) layout.getLayoutParams();

		// Any orientation other than portrait uses the landscape sizes. The integer resources
		// hold dp values and are converted to pixels.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait mode
			rparams.bottomMargin = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_titleBar_bottomMargin_portrait));
			
			FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) rotationBtn.getLayoutParams();
			fparams.bottomMargin = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_rotationBtn_bottomMargin_portrait));

			// controller Layout
			LinearLayout layout1 = (LinearLayout) rootView.findViewById(R.id.controller_layout);
			rparams = (RelativeLayout.LayoutParams) layout1.getLayoutParams();
			rparams.height = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_controller_layout_height_portrait));
			

			// time Layout
			LinearLayout layout2 = (LinearLayout) rootView.findViewById(R.id.seek_layout);
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) layout2.getLayoutParams();
			lparams.height = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_seek_layout_height_portrait));
			lparams.bottomMargin = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_seek_layout_bottomMargin_portrait));

			// The YouTube button and its spacer are shown only when YouTube is available, and the
			// button row padding switches to match.
			if (isYoutubeAvailable == true) {
				LinearLayout layout3 = (LinearLayout) rootView.findViewById(R.id.button_layout);
				layout3.setPadding(CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeAvailable_padding_portrait)), 
											0, 
											CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeAvailable_padding_portrait)), 0);
				rootView.findViewById(R.id.btn_youtube).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.youtube_space).setVisibility(View.VISIBLE);
			} else {
				LinearLayout layout3 = (LinearLayout) rootView.findViewById(R.id.button_layout);
				layout3.setPadding(CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeUnavailable_padding_portrait)), 
											0, 
											CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeUnavailable_padding_portrait)), 0);
				rootView.findViewById(R.id.btn_youtube).setVisibility(View.GONE);
				rootView.findViewById(R.id.youtube_space).setVisibility(View.GONE);
			}
		} else {
			// landscape mode
			rparams.bottomMargin = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_titleBar_bottomMargin_landscape));
			
			FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) rotationBtn.getLayoutParams();
			fparams.bottomMargin = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_rotationBtn_bottomMargin_landscape));

			// controller Layout
			LinearLayout layout1 = (LinearLayout) rootView.findViewById(R.id.controller_layout);
			rparams = (RelativeLayout.LayoutParams) layout1.getLayoutParams();
			rparams.height = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_controller_layout_height_landscape));
			
			// time Layout
			LinearLayout layout2 = (LinearLayout) rootView.findViewById(R.id.seek_layout);
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) layout2.getLayoutParams();
			lparams.height = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_seek_layout_height_landscape));
			lparams.bottomMargin = CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_seek_layout_bottomMargin_landscape));

			if (isYoutubeAvailable == true) {
				LinearLayout layout3 = (LinearLayout) rootView.findViewById(R.id.button_layout);
				layout3.setPadding(CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeAvailable_padding_landscape)), 
											0, 
											CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeAvailable_padding_landscape)), 0);

				rootView.findViewById(R.id.btn_youtube).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.youtube_space).setVisibility(View.VISIBLE);
			} else {
				LinearLayout layout3 = (LinearLayout) rootView.findViewById(R.id.button_layout);
				layout3.setPadding(CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeUnavailable_padding_landscape)), 
											0, 
											CommonUiUtil.getDpToPix(getView().getContext(), getInteger(R.integer.videoPlayer_isYoutubeUnavailable_padding_landscape)), 0);
				rootView.findViewById(R.id.btn_youtube).setVisibility(View.GONE);
				rootView.findViewById(R.id.youtube_space).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// reset() stops playback, releases the wake lock and returns the state to READY. The
		// rotation loop and player listeners are then detached. Clearing the view makes
		// getCurrentPosition and isPlaying return 0 and false.
		if (mVideoView != null) {
			reset();
			// Without this, the polling loop would keep touching rotationBtn after the view is
			// gone.
			mHandler.removeCallbacks(mAutoRotationChkRunnable);
			mVideoView.setOnPreparedListener(null);
			mVideoView.setOnCompletionListener(null);
			mVideoView.setOnErrorListener(null);
			mVideoView = null;
		}
		super.onDestroyView();
	}

	private void _initialize() {
		// mPlayState starts at 0, so this first call always counts as a change and notifies a
		// listener that is already registered.
		changePlayState(PLAY_STATE_READY);

		// powerMgr Initialize
		this.powerMgr = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// Created here but held only between start/play and pause/stop/reset.
		this.wakelock = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakelock");

		// checkNetwork Filter
		this.mNetfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.mNetfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// handler Initialize
		this.handler = new Handler();

		// View Component Initialize
		this.mVideoLayout = (FrameLayout) this.rootView.findViewById(R.id.video_layout);
		this.mVideoView = (VideoView) this.rootView.findViewById(R.id.videoview);
		this.mVideoController = (FrameLayout) this.rootView.findViewById(R.id.videoview_controller);
		this.btnPlay = (ToggleButton) this.rootView.findViewById(R.id.btn_play);
		this.btnPrepare = (ToggleButton) this.rootView.findViewById(R.id.btn_prepare);
		this.tvCurrentPosition = (TextView) this.rootView.findViewById(R.id.tv_video_current_position);
		this.tvDuration = (TextView) this.rootView.findViewById(R.id.tv_video_duration);
		this.seekBar = (SeekBar) this.rootView.findViewById(R.id.seekbar);
		this.rotationBtn = (ToggleButton) this.rootView.findViewById(R.id.btn_rotation);
		this.youtubeBtn = (Button) this.rootView.findViewById(R.id.btn_youtube);
		this.saveToGalleryBtn = (Button) this.rootView.findViewById(R.id.btn_share);
		this.trimBtn = (Button) this.rootView.findViewById(R.id.btn_trim);
		this.deleteBtn = (Button) this.rootView.findViewById(R.id.btn_delete);

		this.backBtn = (Button) this.rootView.findViewById(R.id.ibtn_actionbar);
		this.tvTitle = (TextView) this.rootView.findViewById(R.id.tv_title);

		// VideoView Initialize
		this.mVideoView.setKeepScreenOn(true);
	}

	private void _bindingListener() {
		this.mVideoLayout.setOnClickListener(videoControllerListener);
		this.btnPlay.setOnClickListener(videoControllerListener);
		this.btnPrepare.setOnClickListener(videoControllerListener);
		// The back button closes the host activity.
		this.backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Like the other action buttons, trim does nothing while the controller is hidden.
		this.trimBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This action, like the other action buttons, does nothing while the controller
				// is hidden.
				if (mVideoController.getVisibility() == View.VISIBLE) {
					// Playback is stopped but not released before leaving, so the player stays
					// prepared. The trim screen receives the full path and the game title, and its
					// result goes to the host activity.
					stop();

					Intent intent = new Intent(getActivity(), TrimVideoActivity.class);

					intent.putExtra("filename", getTsUrl());
					intent.putExtra("filename_trim", gameTitle);

					getActivity().startActivityForResult(intent, VIDEOPLAYER_ACTIVITY);
				}
			}
		});
		this.deleteBtn.setOnClickListener(new OnClickListener() {

			// One dialog instance belongs to this listener and is shown again on every click.
			final GamecastDialogFragment cDialog = new GamecastDialogFragment(POPUP_CASE.POPUP_CASE1);
			
			@Override
			public void onClick(View v) {
				if (mVideoController.getVisibility() == View.VISIBLE) { 
					OnClickListener btn1Listener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							cDialog.dismiss();
						}
					};

					OnClickListener btn2Listener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Finds the database record whose file name equals the last segment of
							// the playback path, deletes it, and sets two preferences so the list
							// screens reload. The loop stops at the first match, and the activity
							// finishes whether or not a record matched.
							Uri uri = Uri.parse(getTsUrl());

							List<LocalVideoMetaData> srcList = GameCastDBManager.getInstance().getAllLocalVideoData(getActivity().getApplicationContext());

							for (LocalVideoMetaData lData : srcList) {

								if (lData.getFileName().equals(uri.getLastPathSegment())) {
									GameCastDBManager.getInstance().deleteLocalVideoData(getActivity(), lData);
									CommonUtil.putSharedPreferenceString(getActivity(), "game_list_view_new_package", Define.GAMELIST_DELETE);
									CommonUtil.putSharedPreferenceBoolean(getActivity(), "game_video_list_view_reload", true);
									break;
								}
							}
							cDialog.dismiss();
							getActivity().finish();
						}
					};

					cDialog.setContentCASE1(R.string.MIDS_GC_HEADER_DELETE_VIDEO_ABB,
							R.string.MIDS_GC_POP_THIS_VIDEO_WILL_BE_DELETED, -1);
					cDialog.addCustomListener(btn1Listener, btn2Listener);
					cDialog.show(getFragmentManager(), "");
				}
			}
		});
		// Pauses first. With no internet, it shows a toast. Without Wi-Fi and with mobile data use
		// turned off in the settings, it asks for confirmation. Otherwise it sends the upload
		// intent at once.
		this.youtubeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoController.getVisibility() == View.VISIBLE) {
					pause();
					if (!NetworkConfig.hasInternet(getActivity(), true)) {
						Toaster.makeText(getActivity(), R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN, Toast.LENGTH_LONG).show();
					} else {
						if (!(NetworkConfig.isWifiConnection(getActivity()))
								&& !(SettingData.isMobileDataUse(getActivity()))) {

							final GamecastDialogFragment cDialog = new GamecastDialogFragment(POPUP_CASE.POPUP_CASE8_1);
							
							OnClickListener btn2Listener = new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Uri uri = Uri.parse(getTsUrl());

										Intent intent = ActivityHandler
												.getActionYouTubeUploadIntent(uri.getLastPathSegment());
										// The upload intent is wrapped in a PendingIntent and sent
										// immediately. A CanceledException is only printed.
										PendingIntent pendingIntent = PendingIntent
												.getActivity(getActivity(), 0, intent, 0);

										pendingIntent.send();
									} catch (CanceledException e) {
										e.printStackTrace();
									}

									cDialog.dismiss();
								}
							};

							cDialog.setContentCASE8_1(R.string.MIDS_GC_HEADER_UPLOAD_VIA_MOBILE_NETWORKS_ABB,
									R.string.MIDS_GC_POP_USING_MOBILE_NETWORKS_MAY_INCUR_ADDITIONAL_CHARGES_DEPENDING_ON_YOUR_PAYMENT_PLAN_MSG,
									R.string.MIDS_GC_POP_YOU_CAN_TURN_ON_MOBILE_DATA_IN_SETTINGS);
							cDialog.setButtonString(R.string.MIDS_GC_BUTTON_CANCEL_ABB4,
									R.string.MIDS_GC_BUTTON_OK);
							cDialog.setButtonCustomMode(true);
							// Only the confirm button gets a listener here; it sends the same
							// upload intent as the Wi-Fi path.
							cDialog.addCustomListener(null, btn2Listener);
							cDialog.show(getFragmentManager(), "");

						} else {
							try {
								Uri uri = Uri.parse(getTsUrl());

								Intent intent = ActivityHandler.getActionYouTubeUploadIntent(uri.getLastPathSegment());
								PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);

								pendingIntent.send();
							} catch (CanceledException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		this.saveToGalleryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoController.getVisibility() == View.VISIBLE) {
					pause();
					Uri uri = Uri.parse(getTsUrl());

					// Looks up the database record by file name twice, once for its length and
					// once for its package name. The length is kept in fileSize and checked
					// against free space in saveToGallery.
					fileSize = GameCastDBManager.getInstance()
							.getLocalVideoDataFromFileName(getActivity(), uri.getLastPathSegment()).getFilelength();
					saveToGallery(uri.getLastPathSegment(), fileSize, GameCastDBManager.getInstance()
							.getLocalVideoDataFromFileName(getActivity(), uri.getLastPathSegment()).getPkgName(),
							gameTitle);
				}
			}
		});

		// The prepared, completion and error listeners are attached in the same step that binds
		// the play buttons, so they are in place before any user can trigger prepare().
		this.seekBar.setOnSeekBarChangeListener(this.barChangeListener);
		this.mVideoView.setOnPreparedListener(this.mMediaPlayerPreparedListener);
		this.mVideoView.setOnCompletionListener(this.mMediaPlayerCompletionListener);
		this.mVideoView.setOnErrorListener(this.mMediaPlayerErrorListener);

		// The fragment itself handles the rotation toggle through onCheckedChanged.
		this.rotationBtn.setOnCheckedChangeListener(this);
	}

	/**
	 * Opens a share chooser for a single video/mp4 stream at the given URI.
	 */
	private void easyShare(Uri uri) {

		Intent sharedIntent = new Intent(Intent.ACTION_SEND);
		sharedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sharedIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharedIntent.setType("video/mp4");

		getActivity().startActivity(
				Intent.createChooser(sharedIntent, getActivity().getString(R.string.MIDS_GC_BUTTON_SHARE)));
	}

	@Override
	public void onPause() {

		// Saves the state and, if the VideoView reports it can pause, whether it was playing and
		// where. The prepared callback uses these when the player prepares again.
		this.mPauseTimingPlayState = mPlayState;

		if (mVideoView.canPause()) {
			mIsVideoPlayedAtPause = mVideoView.isPlaying();
			mCurrentPositionAtPause = mVideoView.getCurrentPosition();
		}

		super.onPause();
	}

	/**
	 * Returns 0 once the prepared callback has used the saved position.
	 */
	public int getCurrentPositionOnPause() {
		return mCurrentPositionAtPause;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Watch time is counted per visible session, so it starts again from 0 after the fragment
		// is stopped.
		mWatchDuration = 0;

		super.onStop();
	}

	@Override
	public void onResume() {
		if (mVideoView != null) {
			// Runs the start deferred by the prepared callback. start() always begins from 0.
			if (mIsResumeStartVideo) {
				start();
				mIsResumeStartVideo = false;
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {

		// mAudioManager is only created in checkAudioPlay, so focus is given up only if it was
		// ever requested.
		if (this.mAudioManager != null) {
			this.mAudioManager.abandonAudioFocus(this.mOnAudioFocusChangeListener);
		}

		super.onDestroy();
	}

	public void setOnGameCastVideoPlayControllerListener(OnGameCastVideoPlayControllerListener l) {
		this.mPlayerListener = l;
	}

	private void performOnVisibilityController(int visibility) {
		if (this.mPlayerListener != null) {
			this.mPlayerListener.onVisibilityController(visibility);
		}
	}

	/**
	 * The listener is notified only on a real change. For example, two pause() calls in a row
	 * produce one PAUSED callback.
	 */
	public void changePlayState(int playState) {
		if (this.mPlayState != playState) {

			this.mPlayState = playState;
			if (this.mPlayerListener != null) {
				this.mPlayerListener.onChangePlayState(playState);
			}
		}
	}

	public int getPlayState() {
		return this.mPlayState;
	}

	/**
	 * Stores the position even without a view. It is used by onCreateView and by the first start
	 * after a user-requested prepare.
	 */
	public void seekTo(final int time) {
		
		mCurrentPosition = time;

		if (this.mVideoView != null) {
			this.mVideoView.seekTo(time);
		}
	}

	/**
	 * Reads the seek-bar progress rather than the player, so during a drag the label shows the
	 * dragged time.
	 */
	private void _updateVideoPlayTime() {
		int currentPosition = this.seekBar.getProgress();
		this.tvCurrentPosition.setText(CommonUtil.convertTimeFormat(currentPosition));
	}

	public void prepare() {
		_prepare();
	}

	/**
	 * Preparation is asynchronous: setVideoURI returns at once and the prepared listener fires
	 * later. With a null path nothing changes and the state stays READY. The prepare button is
	 * hidden until reset shows it again.
	 */
	private void _prepare() {
		String videoUrl = getTsUrl();

		if (videoUrl != null) {
			try {
				final Uri uri = Uri.parse(videoUrl);

				this.mVideoView.setVideoURI(uri);

				this.mIsUserRequestPrepare = true;
				this.btnPrepare.setVisibility(View.GONE);
				changePlayState(PLAY_STATE_PREPARING);
				this.tvTitle.setText(CommonUtil.getFilenameWithoutExtension(uri.getLastPathSegment()));

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing in READY, that is before prepare(). Otherwise it requests audio focus, sets the
	 * duration label and bar max, rewinds to 0 and plays. It sets BUFFERING rather than PLAYING,
	 * which is enough for showController to schedule the auto-hide. Unlike play(), it does not
	 * check for a phone call.
	 */
	public void start() {

		if (this.mPlayState != PLAY_STATE_READY) {

			_updateVideoPlayTime();

			checkAudioPlay();

			int duration = this.mVideoView.getDuration();
			this.tvDuration.setText(CommonUtil.convertTimeFormat(duration));
			this.seekBar.setMax(duration);

			this.mVideoView.seekTo(0);
			this.seekBar.setProgress(0);

			this.mVideoView.start();
			this.btnPlay.setChecked(true);
			this.btnPrepare.setChecked(true);

			this.isComplete = false;
			
			if(!this.wakelock.isHeld())
				this.wakelock.acquire();

			changePlayState(PLAY_STATE_BUFFERING);
			showController();

			this.mTimeUpdater.setPrevPosition(this.mVideoView.getCurrentPosition());
			this.seekBar.postDelayed(this.mTimeUpdater, SEEKBAR_UPDATE_TIME);
		}
	}

	/**
	 * Same as start(), but begins at seekTime. A time at or past the duration counts as finished.
	 * For example, with duration 30000 and seekTime 30000, it stops, puts the bar at max and
	 * leaves the state STOPED, so the next play click restarts from 0.
	 */
	public void start(int seekTime) {

		if (this.mPlayState != PLAY_STATE_READY) {
			_updateVideoPlayTime();

			checkAudioPlay();

			int duration = this.mVideoView.getDuration();
			this.tvDuration.setText(CommonUtil.convertTimeFormat(duration));
			this.seekBar.setMax(duration);

			this.mVideoView.seekTo(seekTime);
			this.seekBar.setProgress(seekTime);

			this.mVideoView.start();
			this.btnPlay.setChecked(true);
			this.btnPrepare.setChecked(true);

			this.isComplete = false;
			
			if(!this.wakelock.isHeld())
				this.wakelock.acquire();

			if (seekTime >= duration) {
				this.isComplete = true;
				stop();
				this.seekBar.setProgress(this.seekBar.getMax());
				
				// In this branch no time updater is posted; the wake lock acquired above is
				// released by stop().
				this.mTimeUpdater.setPrevPosition(duration);

				showController();
			} else {	

				changePlayState(PLAY_STATE_BUFFERING);
				showController();
				this.mTimeUpdater.setPrevPosition(seekTime);
				this.seekBar.postDelayed(this.mTimeUpdater, SEEKBAR_UPDATE_TIME);
				
			}
			
		}

	}

	/**
	 * Resumes from the current position. During a phone call it refuses, unchecks the button and
	 * shows a toast. It does nothing in READY.
	 */
	public void play() {
		if (CommonUtil.isPhoneCalling(getActivity())) {
			this.btnPlay.setChecked(false);
			Toaster.makeText(getActivity(), R.string.MIDS_GC_TPOP_UNABLE_TO_PLAY_VIDEO_DURING_CALLS, Toast.LENGTH_LONG).show();
		} else if (this.mPlayState != PLAY_STATE_READY) {

			checkAudioPlay();

			this.mVideoView.start();

			this.btnPlay.setChecked(true);
			this.btnPrepare.setChecked(true);

			this.isComplete = false;
			if(!this.wakelock.isHeld())
				this.wakelock.acquire();

			/* Play state change but Keep off controller */
			changePlayState(PLAY_STATE_BUFFERING);

			// Seeds prevPosition so the first tick counts time only if the position has moved.
			this.mTimeUpdater.setPrevPosition(this.mVideoView.getCurrentPosition());
			this.seekBar.postDelayed(this.mTimeUpdater, SEEKBAR_UPDATE_TIME);
		}
	}

	/**
	 * Works in any state; audio focus loss and the action buttons call it. The bar is updated only
	 * when the player reports a position above 0; otherwise it keeps its value.
	 */
	public void pause() {
		this.mVideoView.pause();

		this.btnPlay.setChecked(false);
		this.btnPrepare.setChecked(false);

		if(this.wakelock.isHeld())
			this.wakelock.release();

		if (this.mVideoView.getCurrentPosition() > 0) {
			this.seekBar.setProgress(this.mVideoView.getCurrentPosition());
		}

		this.seekBar.removeCallbacks(mTimeUpdater);

		changePlayState(PLAY_STATE_PAUSED);

	}

	/**
	 * Releases the player through stopPlayback and returns to READY, so start and play do nothing
	 * until prepare() runs again. The prepare button is shown again for that.
	 */
	public void reset() {
		this.mVideoView.stopPlayback();

		this.btnPlay.setChecked(false);
		this.btnPrepare.setChecked(false);

		this.btnPrepare.setVisibility(View.VISIBLE);

		if(this.wakelock.isHeld())
			this.wakelock.release();

		this.seekBar.setProgress(this.mVideoView.getCurrentPosition());
		this.seekBar.removeCallbacks(mTimeUpdater);

		changePlayState(PLAY_STATE_READY);
	}

	/**
	 * Unlike reset, this only pauses. The player stays prepared, so play() resumes from the same
	 * position. The state becomes STOPED.
	 */
	public void stop() {
		this.mVideoView.pause();

		this.btnPlay.setChecked(false);
		this.btnPrepare.setChecked(false);

		if(this.wakelock.isHeld())
			this.wakelock.release();

		this.seekBar.setProgress(this.mVideoView.getCurrentPosition());
		this.seekBar.removeCallbacks(mTimeUpdater);

		changePlayState(PLAY_STATE_STOPED);

	}

	/**
	 * In READY the controller is only INVISIBLE. In PREPARING it stays INVISIBLE, but the listener
	 * is told VISIBLE. From BUFFERING on it is VISIBLE and a hide is scheduled 3 s later. Pending
	 * hides are not removed here; callers that toggle remove them first.
	 */
	private void showController() {
		if (this.isShownController) {
			if (this.mVideoController != null) {
				if (this.mPlayState <= PLAY_STATE_PREPARING) {
					this.mVideoController.setVisibility(View.INVISIBLE);

				} else {
					this.mVideoController.setVisibility(View.VISIBLE);
				}
			}

			if (this.mPlayState >= PLAY_STATE_PREPARING) {
				performOnVisibilityController(View.VISIBLE);
			}

			if (this.mPlayState >= PLAY_STATE_BUFFERING) {
				this.handler.postDelayed(this.mHideControllerRunnable, CONTROL_HIDE_TIME);

			}
		}
	}

	/**
	 * From PREPARING on, the controller goes GONE and the listener is told. In READY it ends
	 * INVISIBLE and no listener is called.
	 */
	private void hideController() {
		if (this.mVideoController != null) {
			this.mVideoController.setVisibility(View.GONE);
			if (this.mPlayState >= PLAY_STATE_PREPARING) {
				performOnVisibilityController(View.GONE);
			} else {
				this.mVideoController.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * INVISIBLE counts as visible. In READY, a tap on the video calls hideController, which leaves
	 * the controller INVISIBLE again, so tapping changes nothing until prepare() runs.
	 */
	private boolean getControllerVisible() {
		if (this.mVideoController != null) {
			if (this.mVideoController.getVisibility() != View.GONE) {
				return true;
			}
		}
		return false;
	}

	public int getCurrentPosition() {
		return (this.mVideoView != null) ? this.mVideoView.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return (this.mVideoView != null) ? this.mVideoView.isPlaying() : false;
	}

	/**
	 * The AudioManager is taken from the application context on first use, and focus is requested
	 * for the music stream before every start or play.
	 */
	private void checkAudioPlay() {
		if (this.mAudioManager == null) {
			this.mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(
					Context.AUDIO_SERVICE);
		}
		this.mAudioManager.requestAudioFocus(this.mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Acts only on the rotation toggle and only when a listener is registered. It tells the host
	 * the toggle state, then hides and re-shows the controller so visibility and listener
	 * callbacks match the state, and re-arms the auto-hide.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();

		if (id == R.id.btn_rotation) {
			if (this.mPlayerListener != null) {
				
				handler.removeCallbacks(mHideControllerRunnable);
				
				this.mPlayerListener.onChangeScreenMode(isChecked);
				
				hideController();
				showController();

				handler.postDelayed(mHideControllerRunnable, CONTROL_HIDE_TIME);
			}
		}
	}

	/**
	 * The path from setUrl. It is used as the playback URI, and its last segment is the file name
	 * for database lookups and upload.
	 */
	private String getTsUrl() {
		return uriPath;
	}

	/**
	 * Takes effect on the next user-requested prepare: the prepared callback starts and then
	 * immediately pauses.
	 */
	public void setRequestPause() {
		this.mIsPauseRequested = true;
	}

	/**
	 * Builds a progress dialog that carries the file's name, size, package and title. It cannot be
	 * dismissed with back or an outside touch, only with its button, which cancels the dialog's
	 * task. If the file is larger than the free external storage, for example 500 MB against 200
	 * MB free, a toast is shown and the dialog is never displayed.
	 */
	private void saveToGallery(String fileName, final long fileSize, String pkgName, String pkgTitle) {
		final GamecastDialogFragment exportDialog = new GamecastDialogFragment(POPUP_CASE.POPUP_CASE7);

		exportDialog.setContentCASE7(R.string.MIDS_GC_OPT_SAVE_TO_GALLERY, R.string.MIDS_GC_BODY_SAVING_ING_ABB);
		exportDialog.clearProgressData();
		exportDialog.setProgressData(fileName, fileSize, pkgName, pkgTitle);

		long space = DeviceUtil.getExternalStorageAvailableSpace();

		OnClickListener exportBtn1Listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				exportDialog.cancelTask();
				exportDialog.dismiss();
			}
		};

		exportDialog.setCancelable(false);
		exportDialog.addCustomListener(exportBtn1Listener, null);

		if (fileSize > space) {

			Toaster.makeText(getActivity().getApplicationContext(),
				getResources().getString(R.string.MIDS_GC_TPOP_NOT_ENOUGH_DEVICE_MEMORY_TO_SAVE_VIDEO), Toast.LENGTH_SHORT).show();
			
			return;
		}

		exportDialog.show(getFragmentManager(), "");

	}
	
	/**
	 * Reads an integer resource; the fragment must be attached.
	 */
	private int getInteger(int _id) {
		return getResources().getInteger(_id);
	}

	/**
	 * Host callbacks. onChangePlayState receives PLAY_STATE_* values, onVisibilityController
	 * receives View.VISIBLE or View.GONE, and onChangeScreenMode receives the rotation toggle's
	 * checked state.
	 */
	public interface OnGameCastVideoPlayControllerListener {
		public void onChangeScreenMode(boolean isLandscapeScreen);

		public void onVisibilityController(int visibility);

		public void onChangePlayState(int playState);
	}
}
