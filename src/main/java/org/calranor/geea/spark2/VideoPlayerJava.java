/*
 * Plays a queue of video sources through one Android MediaPlayer and reports start, pause, resume,
 * finish, queue start and queue finish to native code. The caller drives the flow: play() creates
 * the player and, on the UI thread, a full-screen transparent FrameLayout, then playVideo sets the
 * data source and prepares asynchronously. onPrepared adds a SurfaceView renderer and marks the
 * player PREPARED, and the caller's repeated update() then starts playback or applies a pause
 * requested during preparation. The mState field is shared by the caller's methods, the
 * MediaPlayer listeners and the UI-thread runnables. playNextVideo advances through the queue and
 * wraps back to the first item, and the VideoFrame clip, which starts at screen size, places and
 * sizes the view.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calranor.rabbidsappisodes.SparkActivity;

import static com.calranor.rabbidsappisodes.SparkActivity.thiz;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

@SuppressWarnings("deprecation")
public class VideoPlayerJava implements MediaPlayer.OnErrorListener,
		 MediaPlayer.OnPreparedListener,
		 MediaPlayer.OnCompletionListener,
		 MediaPlayer.OnSeekCompleteListener,
		ISignal {
	/**
	 * Mutable pixel rectangle for the video view; setVideoFrame edits it in place and toArray
	 * returns a new {x, y, width, height} array.
	 */
	public static class VideoFrame {
		public int x;
		public int y;
		public int width;
		public int height;
		
		public VideoFrame(int _x, int _y, int _width, int _height) {
			x = _x;
			y = _y;
			width = _width;
			height = _height;
		}
		
		public int[] toArray() {
			int[] result = new int[4];
			result[0] = x;
			result[1] = y;
			result[2] = width;
			result[3] = height;
			
			return result;
		}
	}
	
   /**
    * Calls into native code, made from update, pause, resume, onCompletion and playNextVideo.
    */
   public native void onVideoStart();
   public native void onVideoFinish();
   public native void onVideoPause();
   public native void onVideoResume();
   public native void onQueueStart();
   public native void onQueueFinish();
   
   /**
    * Values of mState: PREPARING is set just before prepareAsync, PREPARED by onPrepared, PLAYING
    * by update or resume, and SYSTEM_INTERRUPT by onPause.
    */
   private static final int INVALID = 0;
   private static final int PREPARING = 1;
   private static final int PREPARED = 2;
   private static final int PLAYING = 3;
   private static final int PAUSED = 4;
   private static final int FINISHED = 5;
   private static final int SYSTEM_INTERRUPT = 6;
   private long NativeHandle = 0L;
   
   /**
    * Static, so every instance shares one layout, which is created once by InitLayout.
    */
   private static FrameLayout MediaLayout = null;
   private SurfaceTexture mSurfaceTexture = null;
   private MediaPlayer mMediaPlayer = null;
   private SurfaceListener mSurface = null;
   /**
    * mCurInfo is always looked up in mInfoList with indexOf, and FileInfo keeps Object equality,
    * so two entries with the same path still count as separate items.
    */
   private LinkedList<FileInfo> mInfoList = new LinkedList<FileInfo>();
   private FileInfo mCurInfo = null;
   private VideoFrame mVideoClip = null;
   
   private int mState = INVALID;
   private float mVolume = 1.0f;
   private boolean mIsLooping = false;
   /**
    * Set by pause() while nothing is prepared yet, and consumed by update() once the player
    * reaches PREPARED.
    */
   private boolean mIsPausedWhilePreparing = false;
   /**
    * Allows only one outstanding seek: setCurrentTime clears it and onSeekComplete sets it again.
    */
   private boolean mCanSeek = true; 
   /**
    * Position saved by pause(); getCurrentTime returns it while PAUSED.
    */
   private int mPausedTime = 0;
   
   private static final String VIDEO_PLAYER_STATE_UNKNOWN = "StateUnknown";
   private static final String VIDEO_PLAYER_STATE_FAILED = "StateFailed";
   private static final String VIDEO_PLAYER_STATE_BUFFERING = "StateBuffering";
   private static final String VIDEO_PLAYER_STATE_PLAYING = "StatePlaying";
   private static final String VIDEO_PLAYER_STATE_PAUSED = "StatePaused";
   private static final String VIDEO_PLAYER_STATE_STOPPED = "StateStopped";

   
   /**
    * Must run on the UI thread, so it is only reached through runOnUiThread; the null check makes
    * repeated calls harmless.
    */
   private static void InitLayout() {
	   // Prepare the media layout to hold the video view
	   if (MediaLayout == null)
	   {
		   MediaLayout = new FrameLayout(thiz);
		   MediaLayout.setLayoutParams(new FrameLayout.LayoutParams(
                 		ViewGroup.LayoutParams.MATCH_PARENT,
                 		ViewGroup.LayoutParams.MATCH_PARENT));
		   MediaLayout.setBackgroundColor(Color.TRANSPARENT);
         
		   thiz.addContentView(MediaLayout, MediaLayout.getLayoutParams());
	   }
   }
   
	/**
	 * Registers for activity lifecycle signals; the clip defaults to the whole screen, with
	 * GetDeviceScreenSize()[0] as width and [1] as height.
	 */
	public VideoPlayerJava() {
		SignalManager.getInstance().registerCallback(this);
		  
     	int[] screenSize = thiz.GetDeviceScreenSize();
     	mVideoClip = new VideoFrame(0, 0, screenSize[0], screenSize[1]);
	}
	
	public void destroyVideoPlayer() {
    	SignalManager.getInstance().unregisterCallback(this);
    }
	
	/**
	 * Layout creation is posted to the UI thread and may run after this method returns, so the
	 * player can exist before MediaLayout does; onPrepared checks MediaLayout for null for that
	 * reason.
	 */
	private void initMediaPlayer() {
		thiz.runOnUiThread(new Runnable() {
			 public void run() { 
				VideoPlayerJava.InitLayout();
			 }
		});

	    if (mMediaPlayer == null) {
	    	mMediaPlayer = new MediaPlayer();
	    	
	    	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    	mMediaPlayer.setWakeMode(thiz.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
	    			
	    	mMediaPlayer.setOnErrorListener(this);
	    	mMediaPlayer.setOnCompletionListener(this);
	    	mMediaPlayer.setOnPreparedListener(this);
	    	mMediaPlayer.setOnSeekCompleteListener(this);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {}
	
	@Override
	public void onDestroy() {}

	@Override
	public void onPause() {
		// An activity pause marks a loaded player interrupted, so play() resumes rather than
		// restarting and onCompletion skips the finish callback; with nothing loaded, play() loads.
		if (mState != INVALID) {
			mState = SYSTEM_INTERRUPT;
		}
	}

	@Override
	public void onResume() {}
	
	@Override
	public void onStop() {}
	
	@Override
	public void onRestart() {}

	@Override
	public void onStart() {}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * Returning false makes MediaPlayer go on to call onCompletion after the error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("Spark2", "Error occurred while playing video. what(" + what + ")  extra(" + extra + ")");

		return false;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mCanSeek = true;
	}
	
	/**
	 * Volume and looping are reapplied because they may have been stored while no player existed.
	 * The surface is created once and reused for later queue items while mSurface stays set, and
	 * playback does not start here but in update().
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		setVolume(mVolume);
		setLoopVideo(mIsLooping);
      
        if (mSurface == null) {
        	// Create the renderer to show the video
        	mSurface = new SurfaceViewListener(thiz.getApplicationContext(), mp, mSurfaceTexture);

        	if (MediaLayout != null) {
        		MediaLayout.addView(mSurface.getView());
        	}
        }

        mState = PREPARED;
    }
	
	/**
	 * A looping video never reaches the finish branch. Example with 3 queued items: at index 1, 1
	 * >= 2 fails and only onVideoFinish fires; at index 2, 2 >= 2 holds, so the queue also
	 * finishes and the view is removed.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (MediaLayout == null || mSurface == null) return;
		
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			// Trigger the callback, and remove the video view once the last video is done
			if (!mIsLooping && mState != SYSTEM_INTERRUPT) {
				mState = FINISHED;
				onVideoFinish();

				// The queue finishes, and the view is removed, only after the last queued item; with
				// a single item, index 0 >= 0 holds.
				if (mInfoList.indexOf(mCurInfo) >= mInfoList.size() - 1) {
					onQueueFinish();
					if (mSurface != null && mSurface.isSurfaceCreated()) {                	
						// Remove the video view
						MediaLayout.removeView(mSurface.getView());
						mSurface = null;
					}
				}
			}
		}
		else if (!mIsLooping) {
			pause();
		}
	}

	/**
	 * Null before the first play() and after release.
	 */
	public MediaPlayer getInternalPlayer() {
		return mMediaPlayer;
	}
	
	public VideoFrame getVideoClip() {
		return mVideoClip;
	}
	
	/**
	 * Must be called repeatedly, because this is what starts playback after asynchronous
	 * preparation; it acts only in PREPARED, so it acts once per preparation. A deferred pause
	 * here only sets PAUSED, because the player is not yet playing, and a later play() then
	 * resumes.
	 */
	public void update() { 
		if (mState == PREPARED) {
			if(mSurface != null && mMediaPlayer != null) {
				setVideoFrame();
			}
			
			if (!mIsPausedWhilePreparing) {
				// The queue starts with its first video.
				if (mInfoList.indexOf(mCurInfo) == 0) {
					onQueueStart();
				}
				onVideoStart();
				mMediaPlayer.start();
				mState = PLAYING;
			} else {
				mIsPausedWhilePreparing = false;
				pause();
			}
		}
	}
	
	/**
	 * View removal must happen on the UI thread, so the whole teardown is posted there; mState and
	 * the queue are left unchanged.
	 */
	public void release() {
		thiz.runOnUiThread(new Runnable() {
			 public void run() {
				if (MediaLayout != null && mSurface != null) {
					MediaLayout.removeView(mSurface.getView());
				}
			     
				mSurface = null;
				releaseMediaPlayer();
			 }
		});
	}
	
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Runs on the UI thread. Paths without "http" go to a file path, the APK assets or the stored
	 * descriptor, depending on getAndroidVersion(); all other paths are parsed as a Uri. A failed
	 * setDataSource is only printed.
	 */
	private void playVideo(final FileInfo fi) {		
		thiz.runOnUiThread(new Runnable() {
			 public void run() { 
			    if(mMediaPlayer != null) {
			    	if (!fi.path.contains("http") && !fi.path.contains("https")) {
	    				File videoFile = new File(fi.path);
	    				// For FS_OBB and FS_SD_OBB, path is used directly, since onVideoAdded may have
	    				// rewritten it to a cached copy.
	    				if ((thiz.getAndroidVersion() == SparkActivity.FS_OBB || thiz.getAndroidVersion() == SparkActivity.FS_SD_OBB) || videoFile.exists()) {
	    					try {
	    						mMediaPlayer.setDataSource(fi.path);
	    					} catch (IllegalArgumentException e) {
	    						e.printStackTrace();
	    					} catch (IllegalStateException e) {
	    						e.printStackTrace();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}   
	    				} else if (thiz.getAndroidVersion() == SparkActivity.FS_APK) {
	    					try {
	    						AssetFileDescriptor afd = thiz.getAssets().openFd(fi.path);
	    						mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    						afd.close();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    				} else {      
	    					try {
	    						mMediaPlayer.setDataSource(fi.fd, fi.offset, fi.length);
	    					} catch (IllegalArgumentException e) {
	    						e.printStackTrace();
	    					} catch (IllegalStateException e) {
	    						e.printStackTrace();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    				}
	    			} else {
			    		try {
							mMediaPlayer.setDataSource(thiz.getApplicationContext(), Uri.parse(fi.path));
							
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							
						} catch (IllegalStateException e) {
							e.printStackTrace();
							
						} catch (IOException e) {
							e.printStackTrace();
						}
			    	}
				    
			    	try {
				    	// Set before prepareAsync so pause() during preparation is deferred; if
				    	// setDataSource failed, prepareAsync throws and the state goes back to
				    	// INVALID, which getPlayerState reports as failed.
				    	mState = PREPARING;

			    		mMediaPlayer.prepareAsync();
			    		
			    	} catch (IllegalStateException e) {
			    		Log.e("Spark2", "MediaPlayer Exception", e);
			    		mState = INVALID;
			    	}
				} else {
					Log.d("Spark2", "Error: The video file will not play because the MediaPlayer is NULL");
				}
			 }
		 });
	}
	
	/**
	 * Returns 0 until preparation has finished, or when there is no player.
	 */
	public int getVideoDuration() { 
		return (mMediaPlayer != null && (mState != INVALID && mState != PREPARING)) ? mMediaPlayer.getDuration() : 0;
	}

	/**
	 * When the player is neither paused nor playing (prepared, finished or interrupted), this
	 * returns 0.
	 */
	public int getCurrentTime() { 
		int time = 0;
		
		if (mState == PAUSED) {
			time = mPausedTime;
		} else if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			time = mMediaPlayer.getCurrentPosition();
		} 
		
		return time;		
	}
	
	/**
	 * Seek requests are dropped while one is pending. Example: two calls in the same frame only
	 * seek to the first time. Without a player the request is ignored and the gate stays open.
	 */
	public void setCurrentTime(int timeMs) {
		if(mCanSeek && mMediaPlayer != null) {
			mCanSeek = false;
			mMediaPlayer.seekTo(timeMs);
		}
	}

	/**
	 * The value is stored even without a player and is reapplied in onPrepared; both channels get
	 * the same level.
	 */
	public void setVolume(float volume) {
		mVolume = volume;
		
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(mVolume, mVolume);
		}
	}
	
	public float getVolume() {
		return mVolume;
	}
	
	public void setLoopVideo(boolean loop) {
		mIsLooping = loop;
		
		if(mMediaPlayer != null) {
			mMediaPlayer.setLooping(mIsLooping);
		}		
	}
	
	/**
	 * Reads the player rather than mIsLooping, so this returns false before a player exists even
	 * after setLoopVideo(true).
	 */
	public boolean getLoopVideo() {
		return mMediaPlayer != null ? mMediaPlayer.isLooping() : false;
	}

	/**
	 * A null descriptor with zero offset and length, so only the path-based branches of playVideo
	 * can use this entry.
	 */
	public void addVideoToQueue(String path, boolean pushOnSDCard) {
		addVideoToQueue(null, 0, 0, path, pushOnSDCard);
	}  

	/**
	 * Only the first item added to an empty or cleared queue becomes current; later items wait for
	 * playNextVideo.
	 */
	public void addVideoToQueue(FileDescriptor fd, long offset, long length, String path, boolean pushOnSDCard) {
		final FileInfo fileInfo = new FileInfo(fd, offset, length, path);
		mInfoList.add(fileInfo);
		
		if (pushOnSDCard) {
			onVideoAdded(fileInfo);
		}
		
		if (mCurInfo == null) {
			mCurInfo = mInfoList.get(0);
		}		
	}

	/**
	 * In the OBB modes, the last '/'-separated token becomes the file name: "videos/intro.mp4"
	 * gives "intro.mp4". fi.path is then replaced by the copy's path. playVideo also goes through
	 * runOnUiThread, so a copy requested earlier is done before the data source is set.
	 */
	public void onVideoAdded(final FileInfo fi) {
		thiz.runOnUiThread(new Runnable() {
			 public void run() {
			    if(thiz.getAndroidVersion() == SparkActivity.FS_OBB || thiz.getAndroidVersion() == SparkActivity.FS_SD_OBB) {
			    	StringTokenizer st = new StringTokenizer(fi.path, "/");
	    		
			    	String fileName = null;
			    	while(st.hasMoreTokens()) {
			    		fileName = st.nextToken();
			    	}
				    
			    	fi.path = thiz.CopyFileToCacheFolder(fi.path, fileName);
			    }
			 }
		});
	}  

	/**
	 * reset() returns the player to idle so a new data source can be set, and INVALID makes the
	 * next play() load from scratch.
	 */
	public void clearVideoQueue() {
		if(mMediaPlayer != null) {
			mMediaPlayer.reset();
		}		
		
		mInfoList.clear();
		mCurInfo = null;
		mState = INVALID;
	}
	
	/**
	 * Before preparation, the pause is only recorded for update() to apply. Otherwise the position
	 * is saved first so getCurrentTime stays valid, and the state becomes PAUSED even if the
	 * player was not playing.
	 */
	public void pause() {
		if (mState != PREPARING && mState != INVALID) {
			if(mMediaPlayer != null) {
				if(mMediaPlayer.isPlaying()) {
					mPausedTime = getCurrentTime();
					mMediaPlayer.pause();
					onVideoPause();
				}				
			}
			
			mState = PAUSED;
		} else {
			mIsPausedWhilePreparing = true;
		}
	}
	
	/**
	 * PAUSED or SYSTEM_INTERRUPT resumes, PLAYING does nothing, and any other state loads
	 * mCurInfo. The deferred-pause flag is cleared so a play after an early pause takes effect.
	 */
	public void play() {
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
			 
		if (mState == PAUSED || mState == SYSTEM_INTERRUPT) {
			resume();
		} else if (mState != PLAYING) {
			playVideo(mCurInfo);
		}
		
		mIsPausedWhilePreparing = false;
	}

	/**
	 * The native side is told before start(); if start() throws, the exception is logged and
	 * mState keeps its old value.
	 */
	public void resume() {
		try {
			onVideoResume();
			mMediaPlayer.start();
			mState = PLAYING;
			
		} catch (IllegalStateException e) {
			Log.e("Spark2", "MediaPlayer Exception", e); 
		}	
	}

	/**
	 * Setting INVALID first makes the later play() load a new item instead of resuming.
	 */
	public void playNextVideo() {
		mState = INVALID;
		
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		
		// Notify the end of the video still playing when the next one is triggered
		if(mMediaPlayer.isPlaying()) { 
			onVideoFinish();
		}
		
		mMediaPlayer.reset();
		
		if (mInfoList.size() == 0) {
			// If the list is empty log a warning
			Log.w("Spark2", ": MediaPlayer - your video list is empty");
		} else {
			// If the next item index is larger than the size of the array we revert back to item 0
			int nextIndex = 0;
			// Examples: with 3 items at index 2, 3 < 3 fails and playback wraps to 0. With no
			// current item, indexOf gives -1 and the next item is index 0.
			int index = mInfoList.indexOf(mCurInfo);
			
			if (index + 1 < mInfoList.size()) {
				nextIndex = index + 1;
			}

			mCurInfo = mInfoList.get(nextIndex);
			play();
		}
	}
	
	/**
	 * PREPARED reports as playing, while INVALID and SYSTEM_INTERRUPT both report StateFailed.
	 */
	public String getPlayerState() {
		String state = VIDEO_PLAYER_STATE_UNKNOWN;
		
		if (mState == PREPARING) {
			state = VIDEO_PLAYER_STATE_BUFFERING;
		} else if (mState == PLAYING || mState == PREPARED) {
			state = VIDEO_PLAYER_STATE_PLAYING; 
		} else if (mState == PAUSED) {
			state = VIDEO_PLAYER_STATE_PAUSED;
		} else if (mState == FINISHED) {
			state = VIDEO_PLAYER_STATE_STOPPED;
		} else {
			state = VIDEO_PLAYER_STATE_FAILED;
		}
		
		return state;
	}
	
	/**
	 * Paths in queue order, including any cache paths written by onVideoAdded.
	 */
	public String[] getVideoNames() {
		int size = mInfoList.size();
		String[] names = null;
		
		if (size == 0) {
			names = new String[0];
		} else {
			names = new String[size];
			int i = 0;
			Iterator<FileInfo> iter = mInfoList.iterator();
			
			while (iter.hasNext()) {
				names[i++] = iter.next().path;
			}
		}
		
		return names;
	}
	
	public int getPixelColorFromVideo(float x, float y) {
		// The float coordinates are truncated toward zero; without a surface the result is 0.
		return mSurface != null ? mSurface.getPixelColor((int)x, (int)y) : 0;
	}
	
	public ByteBuffer getPixelBuffer() {
		ByteBuffer pixelBuffer = null;
		
		if (mSurface != null) {
			pixelBuffer = mSurface.getPixelBuffer();
		} else {
			Log.w("Spark2", ": VideoPlayer - using a null pixel buffer");
		}
		
		return pixelBuffer;
	}
	
	public int[] getVideoFrame() {
		return mVideoClip.toArray();
	}
	
	public void setVideoFrame(int _x, int _y, int _width, int _height) {
		mVideoClip.x = _x;
		mVideoClip.y = _y;
		mVideoClip.width = _width;
		mVideoClip.height = _height;
		
		setVideoFrame();
	}
	
	/**
	 * Posted to the UI thread and skipped until the surface exists; the clip stays stored, and
	 * update() applies it when the player reaches PREPARED.
	 */
	public void setVideoFrame() {
		thiz.runOnUiThread(new Runnable() {
			 public void run() {
				if (mSurface != null && mSurface.isSurfaceCreated()) {
					mSurface.setSurfaceClip(mVideoClip);
				}
			 }
		});
	}
	
	public interface SurfaceListener {
		SurfaceView getView();
		boolean isSurfaceCreated();
		void setSurfaceClip(VideoFrame clip);
		int getPixelColor(int x, int y);
		ByteBuffer getPixelBuffer();
	} 
	
	/**
	 * SurfaceView that connects the player to its own surface when that surface is created, or to
	 * a Surface built from the given SurfaceTexture when one is passed.
	 */
	private static class SurfaceViewListener extends SurfaceView implements SurfaceListener, SurfaceHolder.Callback {
		private MediaPlayer mMediaPlayer = null;
		private boolean mIsSurfaceCreated = false;
		SurfaceTexture mTexture = null;
		Surface mSurface = null;
		
		public SurfaceViewListener(Context context, MediaPlayer mp, SurfaceTexture texture) {
			super(context);

			getHolder().addCallback(this);
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			getHolder().setFormat(PixelFormat.RGB_888);
			
			mMediaPlayer = mp;
			mTexture = texture;
			
			setKeepScreenOn(true);
			setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		public boolean isSurfaceCreated() { 
			return mIsSurfaceCreated;
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mTexture != null) {
				mSurface = new Surface(mTexture);
				mMediaPlayer.setSurface(mSurface);
			} else {
				mMediaPlayer.setSurface(holder.getSurface());
			}
			
        	mIsSurfaceCreated = true;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only clears the flag, so later clip updates are skipped until the surface is created
			// again.
			mIsSurfaceCreated = false;
		}
		
		@Override
		public void setSurfaceClip(VideoFrame clip) {
			setX(clip.x);
			setY(clip.y);
			
			ViewGroup.LayoutParams params = getLayoutParams();
			
			params.width = clip.width;
			params.height = clip.height;
			setLayoutParams(params);

			requestLayout();
		}	

		@Override
		public SurfaceView getView() {
			return this;
		}
		
		@Override
		public int getPixelColor(int x, int y) {
			return 0;
		}
		
		@Override
		public ByteBuffer getPixelBuffer() {
			return null;
		}
	}     
	  
	/**
	 * path is mutable because onVideoAdded may replace it with a cached copy.
	 */
	private static class FileInfo {
	   public FileDescriptor fd = null; // for reading assets directly
	   public long offset = 0; // for reading assets directly
	   public long length = 0; // for reading assets directly
	   public String path = "";
	     
	   public FileInfo(FileDescriptor _fd, long _offset, long _length, String _path) {
		   fd = _fd;
		   offset = _offset;
		   length = _length;
		   path = _path;
	   }
	}
}
