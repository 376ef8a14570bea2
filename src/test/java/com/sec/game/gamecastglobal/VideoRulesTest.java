/*
 * Tests two utilities on their own, using files in a JUnit temporary folder. The first is
 * CommonUtil's next-file-name rule, applied both to a bare name and against files already in a
 * folder. The second is MP4ParserVideoUtils reading name, recording time and duration, from a real
 * clip and from a file that is not a video.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.MP4ParserVideoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules under the video jobs: the next free file name and the MP4 metadata reader. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void nextFileNameStepsTheTwoDigitSuffix() throws Exception {
		// A name without a two-digit suffix gets _01 and a two-digit suffix steps by one, 09 to
		// 10. A _99 suffix is not stepped and gets _01 appended, as does a suffix that is not
		// digits.
		assertEquals("abc_01", CommonUtil.getProperNextFileName("abc"));
		assertEquals("clip_01", CommonUtil.getProperNextFileName("clip"));
		assertEquals("my_game_10", CommonUtil.getProperNextFileName("my_game_09"));
		assertEquals("game_99_01", CommonUtil.getProperNextFileName("game_99"));
		assertEquals("game_ab_01", CommonUtil.getProperNextFileName("game_ab"));

		dir.newFile("clip.mp4");
		dir.newFile("clip_01.mp4");
		// With clip and clip_01 already in the folder, the first free name is clip_02; a name not
		// yet present comes back unchanged.
		assertEquals("clip_02", CommonUtil.getProperNextFileName(dir.getRoot(), "clip", "mp4"));
		assertEquals("other", CommonUtil.getProperNextFileName(dir.getRoot(), "other", "mp4"));
	}

	@Test
	public void metadataOfARealMp4() throws Exception {
		File video = new File(dir.getRoot(), "clip_a.mp4");
		VideoFixtures.copy("clip_a.mp4", video);
		MP4ParserVideoUtils parser = new MP4ParserVideoUtils();
		// A null context is accepted for a plain file path.
		parser.executeSyncMetaData(video.getAbsolutePath(), null);

		assertEquals("clip_a.mp4", parser.getFileName());
		// Recorded 2026-03-14 12:00:00 UTC, shown in local time.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(1773489600000L)), parser.getSdate());
		// Duration is in whole seconds, 6 for this clip.
		assertEquals(6, parser.getDuration());
	}

	@Test
	public void metadataOfABrokenFileIsMissing() throws Exception {
		File broken = new File(dir.getRoot(), "broken.mp4");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a video at all".getBytes("UTF-8"));
		}
		MP4ParserVideoUtils parser = new MP4ParserVideoUtils();
		parser.executeSyncMetaData(broken.getAbsolutePath(), null);

		assertEquals("broken.mp4", parser.getFileName());
		// A file that is not MP4 keeps its name but yields no date and a duration of -1, without
		// throwing.
		assertNull(parser.getSdate());
		assertEquals(-1, parser.getDuration());
	}
}
