/*
 * Checks VideoPlayerJava's queue, its player states and the engine callbacks it fires. launch
 * subclasses the player so that each callback is noted in mHeard before the base call runs, and
 * tests compare the whole sequence at the end. Videos are empty files in the cache directory that
 * ShadowMediaPlayer treats as media of a given length. Time moves only when idle runs the main
 * looper, and update is called by hand where the engine would call it. finish releases and
 * destroys the player before tearing down the activity.
 */
package org.calranor.geea.spark2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJavaTest
{
	private final List<String> mHeard = new ArrayList<String>();
	private ActivityController<SparkActivity> mGame;
	private VideoPlayerJava mPlayer;

	@Before
	public void launch()
	{
		mGame = Robolectric.buildActivity(SparkActivity.class).setup();
		// The engine's player; each call to the engine is noted, then made.
		mPlayer = new VideoPlayerJava() {
			public void onQueueStart() { mHeard.add("queueStart"); super.onQueueStart(); }
			public void onVideoStart() { mHeard.add("start"); super.onVideoStart(); }
			public void onVideoPause() { mHeard.add("pause"); super.onVideoPause(); }
			public void onVideoResume() { mHeard.add("resume"); super.onVideoResume(); }
			public void onVideoFinish() { mHeard.add("finish"); super.onVideoFinish(); }
			public void onQueueFinish() { mHeard.add("queueFinish"); super.onQueueFinish(); }
		};
	}

	@After
	public void finish()
	{
		mPlayer.release();
		mPlayer.destroyVideoPlayer();
		mGame.pause().stop().destroy();
	}

	// A video file on the device, registered with the host's media player.
	private String video(String name, int durationMs) throws IOException
	{
		File file = new File(mGame.get().getCacheDir(), name);
		file.createNewFile();
		// The registered info gives this path a duration of durationMs and a preparation delay of
		// 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return file.getPath();
	}

	private static void idle(int ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsItsQueueAndTellsTheEngine() throws IOException
	{
		String intro = video("intro.mp4", 1000), outro = video("outro.mp4", 500);
		mPlayer.addVideoToQueue(intro, false);
		mPlayer.addVideoToQueue(outro, false);
		assertArrayEquals(new String[] { intro, outro }, mPlayer.getVideoNames());

		mPlayer.play();
		// Play only starts buffering; playback waits until update has run and the view's surface
		// exists.
		assertEquals("StateBuffering", mPlayer.getPlayerState());
		idle(0);
		assertFalse(mPlayer.getInternalPlayer().isPlaying());
		mPlayer.update();
		// The device creates the video view's surface; the queue's end removes the view.
		FrameLayout layout = ReflectionHelpers.getStaticField(VideoPlayerJava.class, "MediaLayout");
		SurfaceView view = (SurfaceView) layout.getChildAt(0);
		// Calling surfaceCreated by hand does what the device would do once the view is laid out,
		// and playback starts after it.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(shadowOf(view).getFakeSurfaceHolder());
		assertTrue(mPlayer.getInternalPlayer().isPlaying());
		assertEquals(1000, mPlayer.getVideoDuration());
		idle(300);
		// Seeking to 600 ms after 300 ms have passed; idle(0) lets the seek finish before the time
		// is read.
		mPlayer.setCurrentTime(600);
		idle(0);
		assertEquals(600, mPlayer.getCurrentTime());

		mPlayer.pause();
		idle(100);
		assertEquals("StatePaused", mPlayer.getPlayerState());
		// While paused, the time stays at 600 ms even though 100 ms have passed.
		assertEquals(600, mPlayer.getCurrentTime());
		mPlayer.play();
		// An activity pause interrupts the video; play resumes it.
		mGame.pause();
		// The activity pause puts the player in StateFailed; the two "resume" entries in mHeard
		// come from the play before this pause and the play after it.
		assertEquals("StateFailed", mPlayer.getPlayerState());
		mGame.resume();
		mPlayer.play();
		assertEquals("StatePlaying", mPlayer.getPlayerState());

		mPlayer.playNextVideo();
		idle(0);
		mPlayer.update();
		// The outro lasts 500 ms, so idling that long ends the queue, which stops the player and
		// removes the view.
		idle(500);
		assertEquals("StateStopped", mPlayer.getPlayerState());
		assertEquals(0, layout.getChildCount());
		// The queue wraps round to its first video, which starts it again in a new view.
		mPlayer.playNextVideo();
		idle(0);
		mPlayer.update();
		assertEquals(1, layout.getChildCount());
		assertEquals(asList("queueStart", "start", "pause", "resume", "resume", "finish", "start", "finish",
				"queueFinish", "queueStart", "start"), mHeard);
	}

	@Test
	public void settingsWaitForThePlayerAndAPauseWhilePreparingHolds() throws IOException
	{
		mPlayer.setVolume(0.5f);
		mPlayer.setLoopVideo(true);
		// Volume and loop set before any player exists are held and applied once it is created, so
		// loop reads false until then.
		assertFalse(mPlayer.getLoopVideo());
		// An activity pause before any video leaves play to load the first one.
		mGame.pause().resume();
		mPlayer.addVideoToQueue(video("intro.mp4", 1000), false);
		mPlayer.play();
		// Pausing right after play, while the video is still preparing, keeps it paused through
		// the following update.
		mPlayer.pause();
		idle(0);
		assertTrue(mPlayer.getLoopVideo());
		assertEquals(0.5f, shadowOf(mPlayer.getInternalPlayer()).getLeftVolume(), 0);

		mPlayer.update();
		assertEquals("StatePaused", mPlayer.getPlayerState());
		assertFalse(mPlayer.getInternalPlayer().isPlaying());
		mPlayer.clearVideoQueue();
		assertEquals(0, mPlayer.getVideoNames().length);
		// Nothing reaches the engine for a queue that never started playing.
		assertEquals(asList(), mHeard);
		// A new queue after the cleared one loads its video instead of resuming.
		mPlayer.addVideoToQueue(video("outro.mp4", 500), false);
		mPlayer.play();
		idle(0);
		mPlayer.update();
		assertTrue(mPlayer.getInternalPlayer().isPlaying());
		assertEquals(asList("queueStart", "start"), mHeard);
	}
}
