/*
 * Extracts the file name, record date and duration of an MP4 file in one call. executeSyncMetaData
 * parses only the container's header boxes with mp4parser. If that throws, it asks the platform's
 * MediaMetadataRetriever instead, and the getters return what the last call stored.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.sec.game.gamecast.common.logger.SLog;

import org.mp4parser.IsoFile;
import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.iso14496.part12.MediaDataBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the file name, record date and duration of an MP4 from its movie header (mvhd).
 * Until executeSyncMetaData succeeds, the date is null and the duration -1.
 */
public class MP4ParserVideoUtils {

	private String mFileName = null;
	private String mSdate = null;
	private int mDuration = -1;

	/**
	 * The record date is the header's creation time in local time, "yyyyMMddHHmmss"; a file
	 * whose header carries no creation time gets its modification time. The duration is in
	 * whole seconds, cut down (5.5 s gives 5). Any read or parse error leaves the date null and
	 * the duration -1.
	 */
	public void executeSyncMetaData(String fileFullPath, Context context) {
		File file = new File(fileFullPath);
		mFileName = file.getName();
		// Reset first so values from an earlier file never survive a failed read.
		mSdate = null;
		mDuration = -1;

		FileInputStream fis = null;
		IsoFile isoFile = null;
		try {
			fis = new FileInputStream(file);
			// The media data is skipped, not read, so only the header boxes are parsed.
			isoFile = new IsoFile(fis.getChannel(), new PropertyBoxParserImpl().skippingBoxes(MediaDataBox.TYPE));
			// A file without a movie box makes this line throw, which sends it to the fallback.
			MovieHeaderBox mvhd = isoFile.getMovieBox().getMovieHeaderBox();

			long createdTime = mvhd.getCreationTime().getTime();
			// A creation time at or before the Unix epoch counts as absent.
			if (createdTime <= 0) {
				createdTime = file.lastModified();
			}
			// The duration is counted in timescale units per second, so 16500 at timescale 1000
			// gives 16.
			mDuration = (int) (mvhd.getDuration() / mvhd.getTimescale());
			// Locale.US keeps the digits ASCII whatever the device language.
			mSdate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(createdTime));
		} catch (Exception e) {
			SLog.e("MP4ParserVideoUtils: cannot read " + fileFullPath + " : " + e);
			mSdate = null;
			mDuration = -1;
			// The fields were reset just above, so a failing fallback still leaves null and -1.
			readWithMediaRetriever(file);
		} finally {
			try {
				// The IsoFile is closed before the stream it reads from.
				if (isoFile != null) isoFile.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For a file without a readable movie header, the platform's media retriever gives the
	 * duration (ms, cut down to seconds) and the modification time stands for the record date.
	 */
	private void readWithMediaRetriever(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A file with no duration tag keeps the reset date and duration, even though the
			// retriever opened it.
			if (duration != null) {
				mDuration = (int) (Long.parseLong(duration) / 1000);
				mSdate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(file.lastModified()));
			}
		} catch (Exception e) {
			SLog.e("MP4ParserVideoUtils: no media metadata for " + file + " : " + e);
		} finally {
			try {
				// Released in every case so the retriever's native resources are not kept.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getFileName() {
		return mFileName;
	}

	public String getSdate() {
		return mSdate;
	}

	public int getDuration() {
		return mDuration;
	}
}
