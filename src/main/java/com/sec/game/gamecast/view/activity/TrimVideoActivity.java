/*
 * onCreate reads the video length in whole seconds, sets both seek bars to that range and keeps
 * the start at least one second before the end. Save locks the controls and runs TrimTask on a
 * background thread: it picks a free file name, cuts the file with trim, parses the result and
 * inserts it into the GameCast database as a new local video. onPostExecute runs on the main
 * thread and either finishes with RESULT_TRIMMED or unlocks the controls and shows a toast. mTask
 * is non-null exactly while a save runs, and that is what blocks Back.
 */
package com.sec.game.gamecast.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdeno.gamecast.MovieMetaParser;
import com.sec.game.gamecast.common.R;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.MP4ParserVideoUtils;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Cuts the part between a start and an end second out of a recorded video into a new MP4 in
 * Define.GAMECAST_VIDEO_TRIM_FOLDER and adds it to the video list. Extras: "filename" (path of
 * the video) and "filename_trim" (game title). Ends with RESULT_TRIMMED after a save, which
 * closes the player that started it.
 */
public class TrimVideoActivity extends Activity {

	/**
	 * Set only after a successful save; a cancel or Back leaves the activity's default result.
	 */
	public static final int RESULT_TRIMMED = 50000;

	private String mFilePath;
	private String mGameTitle;
	/**
	 * Length in seconds as MP4ParserVideoUtils reports it. It is the maximum of both bars and
	 * decides whether the end of the cut is open.
	 */
	private int mDuration;

	private SeekBar mStartBar;
	private SeekBar mEndBar;
	private TextView mStartText;
	private TextView mEndText;
	private Button mSaveBtn;
	private Button mCancelBtn;
	private ProgressBar mProgress;

	/**
	 * Set when Save starts a TrimTask and cleared in onPostExecute.
	 */
	private TrimTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim_video);

		mFilePath = getIntent().getStringExtra("filename");
		mGameTitle = getIntent().getStringExtra("filename_trim");

		MP4ParserVideoUtils parser = new MP4ParserVideoUtils();
		// Runs synchronously on the main thread before the views are filled in; it also supplies
		// the file name shown in the layout.
		parser.executeSyncMetaData(mFilePath, this);
		mDuration = parser.getDuration();

		((TextView) findViewById(R.id.trim_title)).setText(mGameTitle);
		((TextView) findViewById(R.id.trim_file_name)).setText(parser.getFileName());
		mStartBar = (SeekBar) findViewById(R.id.trim_start_seekbar);
		mEndBar = (SeekBar) findViewById(R.id.trim_end_seekbar);
		mStartText = (TextView) findViewById(R.id.trim_start_time);
		mEndText = (TextView) findViewById(R.id.trim_end_time);
		mSaveBtn = (Button) findViewById(R.id.trim_save_button);
		mCancelBtn = (Button) findViewById(R.id.trim_cancel_button);
		mProgress = (ProgressBar) findViewById(R.id.trim_progress);

		TapjoyManager.getInstance(this).sendTrimClick();

		// A video whose length cannot be read, or that is shorter than a second, cannot be cut.
		if (mDuration < 1) {
			Toaster.makeText(this, R.string.trim_toast_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The bars count whole seconds from 0 to mDuration and start out selecting the whole
		// video.
		mStartBar.setMax(mDuration);
		mEndBar.setMax(mDuration);
		mStartBar.setProgress(0);
		mEndBar.setProgress(mDuration);
		updateTimes();

		// The start always stays at least one second before the end.
		mStartBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: with the end at 30, dragging the start to 30 puts it back to 29. That
				// setProgress calls this listener again with 29, which passes the check, so there
				// is no loop.
				if (progress >= mEndBar.getProgress()) {
					seekBar.setProgress(mEndBar.getProgress() - 1);
				}
				updateTimes();
			}
		});
		mEndBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Mirror rule: the end never falls to or below the start, e.g. a start of 10 keeps
				// the end at 11 or more.
				if (progress <= mStartBar.getProgress()) {
					seekBar.setProgress(mStartBar.getProgress() + 1);
				}
				updateTimes();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TapjoyManager.getInstance(TrimVideoActivity.this).sendTrimCancel();
				finish();
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Controls are disabled before the task starts, so a second tap cannot start a
				// second trim.
				setSaving(true);
				// The bar values in seconds are copied now; the task never reads the bars again.
				mTask = new TrimTask(mStartBar.getProgress(), mEndBar.getProgress());
				mTask.execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While a save runs, Back is ignored so the new file is not left half written.
		if (mTask != null) {
			return;
		}
		TapjoyManager.getInstance(this).sendTrimCancel();
		super.onBackPressed();
	}

	private void updateTimes() {
		// Progress is in seconds, so it is scaled by 1000 for convertTimeFormat.
		mStartText.setText(CommonUtil.convertTimeFormat(mStartBar.getProgress() * 1000));
		mEndText.setText(CommonUtil.convertTimeFormat(mEndBar.getProgress() * 1000));
	}

	/**
	 * Single switch for the busy state: progress shown and every control off, or the reverse.
	 */
	private void setSaving(boolean saving) {
		mProgress.setVisibility(saving ? View.VISIBLE : View.GONE);
		mSaveBtn.setEnabled(!saving);
		mCancelBtn.setEnabled(!saving);
		mStartBar.setEnabled(!saving);
		mEndBar.setEnabled(!saving);
	}

	private class TrimTask extends AsyncTask<Void, Void, Boolean> {
		private final int startSec;
		private final int endSec;
		private final Context context;

		TrimTask(int startSec, int endSec) {
			this.startSec = startSec;
			this.endSec = endSec;
			// Application context, so the database, parser and analytics calls of the task do not
			// hold the activity's own context.
			this.context = getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File src = new File(mFilePath);
			// Creates the trim folder if needed before names in it are checked.
			CommonUtil.makeDirectory(Define.GAMECAST_VIDEO_TRIM_FOLDER);
			File trimDir = new File(Define.GAMECAST_VIDEO_TRIM_FOLDER);
			// The list finds videos by file name, so the new name is free in the trim folder and
			// among the registered videos (the source keeps its own name).
			String name = CommonUtil.getFilenameWithoutExtension(src.getName());
			while (CommonUtil.isFileExist(trimDir, name + ".mp4")
					|| GameCastDBManager.getInstance().getLocalVideoDataFromFileName(context, name + ".mp4") != null) {
				// Each round asks getProperNextFileName for another candidate and checks it again,
				// until neither the folder nor the database has it.
				name = CommonUtil.getProperNextFileName(name);
			}
			File dst = new File(trimDir, name + ".mp4");

			// An end at the very last second keeps everything up to the end of the file.
			double end = (endSec >= mDuration) ? Double.MAX_VALUE : endSec;
			// Filled by trim with the video width and height; read only when the source has no
			// database row.
			int[] frameSize = new int[2];
			if (!trim(src.getAbsolutePath(), dst.getAbsolutePath(), startSec, end, frameSize)) {
				// The output may be missing or only partly written here; deleting it leaves no
				// broken file in the trim folder.
				dst.delete();
				return false;
			}

			// Registered like a new recording: metadata and thumbnail from the file, the game
			// details from the source video's row.
			LocalVideoMetaData meta = MovieMetaParser.getInstance(context).getSyncMetaData(dst.getAbsolutePath());
			// A file the parser cannot read is neither kept nor registered.
			if (meta == null) {
				dst.delete();
				return false;
			}
			// Looked up by the source's file name, the same key the name check above uses.
			LocalVideoMetaData origin = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(context, src.getName());
			meta.setDeviceId("deviceId");
			if (origin != null) {
				meta.setPkgName(origin.getPkgName());
				meta.setGameTitle(origin.getGameTitle());
				meta.setGameIconUrl(origin.getGameIconUrl());
				meta.setGameIconFileName(origin.getGameIconFileName());
				meta.setFrameWidth(origin.getFrameWidth());
				meta.setFrameHeight(origin.getFrameHeight());
				meta.setOrientation(origin.getOrientation());
			} else {
				// Without a source row, the title comes from the intent extra and the size from
				// the trimmed video track.
				meta.setPkgName("");
				meta.setGameTitle(mGameTitle);
				meta.setFrameWidth(frameSize[0]);
				meta.setFrameHeight(frameSize[1]);
			}
			// Hash of the new file's contents, taken after the file is fully written.
			meta.setVideoHash(CommonUtil.makeFileHash(dst));
			GameCastDBManager.getInstance().insertLocalVideoData(context, meta);
			CommonUtil.putSharedPreferenceBoolean(context, "game_video_list_view_reload", true);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared first, so Back works again if the save failed.
			mTask = null;
			if (result) {
				TapjoyManager.getInstance(context).sendTrimSave();
				setResult(RESULT_TRIMMED);
				finish();
			} else {
				setSaving(false);
				Toaster.makeText(TrimVideoActivity.this, R.string.trim_toast_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies the samples of every track of src between startSec and endSec into a new MP4 at dst,
	 * without re-encoding. The cut starts at the key frame at or before startSec, so the new file
	 * begins with a whole picture, and the times start at 0. frameSize receives the video width and
	 * height.
	 */
	private static boolean trim(String src, String dst, double startSec, double endSec, int[] frameSize) {
		Movie movie = null;
		FileOutputStream out = null;
		try {
			movie = MovieCreator.build(src);
			for (Track track : movie.getTracks()) {
				// Only tracks with sync samples move the start: for them startSec is pulled back
				// to a key frame, and they fill frameSize. With more than one such track, each can
				// move the start further and the last one's size stays. Tracks whose
				// getSyncSamples is null or empty keep the start as given.
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					startSec = keyFrameTimeAtOrBefore(track, startSec);
					frameSize[0] = (int) track.getTrackMetaData().getWidth();
					frameSize[1] = (int) track.getTrackMetaData().getHeight();
				}
			}

			Movie cut = new Movie();
			for (Track track : movie.getTracks()) {
				double timescale = track.getTrackMetaData().getTimescale();
				long[] durations = track.getSampleDurations();
				long time = 0;
				int first = -1;
				// Stays durations.length when no sample reaches endSec, for example with
				// Double.MAX_VALUE, so the track runs to its end.
				int last = durations.length;
				// first is the first sample starting at or after startSec, last the first starting
				// at or after endSec, and ClippedTrack keeps first up to last, last excluded.
				// Example: timescale 1000, every sample 500 long, start 1.0 and end 2.0: samples
				// start at 0, 0.5, 1.0, 1.5 and 2.0 s, so first is 2, last is 4, and the samples
				// at 1.0 and 1.5 s are kept.
				for (int i = 0; i < durations.length; i++) {
					double sec = time / timescale;
					if (first < 0 && sec >= startSec) {
						first = i;
					}
					if (sec >= endSec) {
						last = i;
						break;
					}
					time += durations[i];
				}
				// A track with no sample in the range is left out rather than added empty.
				if (first >= 0 && first < last) {
					cut.addTrack(new ClippedTrack(track, first, last));
				}
			}
			// If no track has anything in range, no file is written and the caller reports
			// failure.
			if (cut.getTracks().isEmpty()) {
				return false;
			}

			Container container = new DefaultMp4Builder().build(cut);
			out = new FileOutputStream(dst);
			// The whole container is written through the stream's channel; the stream itself is
			// closed in finally.
			container.writeContainer(out.getChannel());
			return true;
		} catch (Exception e) {
			SLog.e("TrimVideoActivity: trim failed : " + e);
			return false;
		} finally {
			// Both the output stream and the parsed source tracks are closed on every path,
			// success or failure.
			try {
				if (out != null) out.close();
				if (movie != null) {
					for (Track track : movie.getTracks()) track.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Start time in seconds of the last key frame (sync sample) of track at or before sec. */
	private static double keyFrameTimeAtOrBefore(Track track, double sec) {
		double timescale = track.getTrackMetaData().getTimescale();
		long[] syncSamples = track.getSyncSamples();
		long[] durations = track.getSampleDurations();
		double keyTime = 0;
		long time = 0;
		// Walks the samples in order while their start time is at most sec, remembering the start
		// of the last sync sample seen; binarySearch needs syncSamples in ascending order. With no
		// sync sample in range the result is 0. Example: timescale 30, every sample 1 long, sync
		// samples 1, 31 and 61 at 0, 1 and 2 s; sec 1.5 gives 1.0.
		for (int i = 0; i < durations.length && time / timescale <= sec; i++) {
			// Sync sample numbers start at 1.
			if (Arrays.binarySearch(syncSamples, i + 1) >= 0) {
				keyTime = time / timescale;
			}
			time += durations[i];
		}
		return keyTime;
	}

	/**
	 * Empty touch callbacks, so the two bar listeners implement only onProgressChanged.
	 */
	private static abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
