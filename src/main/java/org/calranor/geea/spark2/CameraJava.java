/*
 * Drives one Android camera through the legacy Camera API for callers that use static methods.
 * EnableCameraStream opens a front or back camera. It then swaps in a layout holding a SurfaceView
 * on the UI thread, and that view's surface callbacks choose a preview size and start a buffered
 * preview. Each preview frame is copied into a fresh direct ByteBuffer, which GetCameraBuffer
 * hands out under cameraBufferLock, and the chosen size is exposed through GetCameraPreviewSize.
 * onPause releases the camera but keeps its parameters and name so onResume can reopen it, and
 * onCreate must run first because it creates the lock.
 */
package org.calranor.geea.spark2;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calranor.rabbidsappisodes.R;
import com.calranor.rabbidsappisodes.SparkActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraJava
{
	/**
	 * Only these two values passed to EnableCameraStream select a camera; any other string opens
	 * none.
	 */
	private static final String BACK_CAMERA = "backCamera";
	private static final String FRONT_CAMERA = "frontCamera";

	/**
	 * Set once the surface reports its size and a preview size is applied; both stay 0 until then.
	 */
	public static int CameraPreviewWidth = 0;
	public static int CameraPreviewHeight = 0;

	private volatile static Camera camera = null;
	/**
	 * Set by onPause only when a camera was open, so onResume reopens a camera only in that case.
	 */
	private static boolean cameraShouldStream = false;
	private volatile static SurfaceView preview = null;
	private volatile static SurfaceHolder previewHolder = null;
	/**
	 * Name last passed to EnableCameraStream and reused by onResume; cleared only by
	 * DisableCameraStream, and only while a camera is open.
	 */
	private static String cameraToOpen = null;
	/**
	 * Parameters saved by onPause and reapplied when the camera reopens; DisableCameraStream drops
	 * them.
	 */
	private static Camera.Parameters cameraParam = null;
	private volatile static ByteBuffer cameraBuffer = null;
	/**
	 * Guards cameraBuffer between the frame callback and its readers. It is null until onCreate
	 * runs, and synchronizing on null throws NullPointerException, so onCreate must come first.
	 */
	private static Object cameraBufferLock = null;

	public static void onCreate()
	{
		CameraJava.cameraBufferLock = new Object();
	}

	public static void onPause()
	{
		if (CameraJava.camera != null) {
			try
			{
				// Parameters are read before release, since a released camera can no longer be
				// queried.
				CameraJava.cameraParam = CameraJava.camera.getParameters();
				CameraJava.camera.stopPreview();
				CameraJava.camera.setPreviewDisplay(null);
				CameraJava.camera.setPreviewCallbackWithBuffer(null);
				CameraJava.camera.release();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			CameraJava.camera = null;
			// The surface and the last frame go with the camera, so CheckCameraBuffer reports
			// false until a reopened camera delivers a frame.
			CameraJava.preview = null;
			CameraJava.previewHolder = null;
			CameraJava.cameraBuffer = null;
			CameraJava.cameraShouldStream = true;
		}
	}

	public static void onResume()
	{
		if (CameraJava.cameraShouldStream) {
			// cameraParam survives this call: DisableCameraStream clears it only while a camera is
			// open, and onPause has already set camera to null.
			CameraJava.EnableCameraStream(CameraJava.cameraToOpen);
			CameraJava.cameraShouldStream = false;
		}
	}

	/**
	 * Remembers which camera was asked for, so onResume can reopen it. Only the strings
	 * "backCamera" and "frontCamera" match a camera; the first one facing that way is opened,
	 * after a camera already open is released as DisableCameraStream does.
	 */
	public static void EnableCameraStream(String cameraTo)
	{
		DisableCameraStream();
		CameraJava.cameraToOpen = cameraTo;
		try
		{

			// When at least one camera exists, a null name makes equals throw
			// NullPointerException. That exception is caught below as a RuntimeException, logged,
			// and ends the call with no camera open.
			Camera.CameraInfo info =  new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
						&& cameraTo.equals(BACK_CAMERA))
						|| ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						&& cameraTo.equals(FRONT_CAMERA))) {
					CameraJava.camera = Camera.open(i);
					// Restores parameters saved by onPause; if the camera rejects them it keeps
					// its defaults, and the stream still opens.
					if (CameraJava.cameraParam != null) {
						try {
							CameraJava.camera.setParameters(CameraJava.cameraParam);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
		catch (RuntimeException e) {
			Log.e("Spark2", "Camera open failed !");
			return;
		}


		if (CameraJava.camera != null) {
			// View work must run on the UI thread, so the layout swap and the surface callbacks
			// below run there, after this method has returned.
			SparkActivity.thiz.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Replaces the activity's whole content view with the camera layout.
					SparkActivity.thiz.setContentView(R.layout.camera_layout);
					CameraJava.preview = (SurfaceView) SparkActivity.thiz.findViewById(R.id.previewSurface);
					// Moves the surface 3000 pixels along each axis; it still exists and receives
					// frames, and the first frame makes it visible.
					CameraJava.preview.setX(3000);
					CameraJava.preview.setY(3000);
					CameraJava.previewHolder = CameraJava.preview.getHolder();
					CameraJava.previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

					CameraJava.previewHolder.addCallback(new SurfaceHolder.Callback()
					{
						// Size of the single callback buffer last given to the camera. A new
						// buffer is added only when the frame size changes, because each frame's
						// buffer is handed back to the camera for reuse.
						int dataBufferSize = 0;
						int lastDataBufferSize = 0;

						@Override
						public void surfaceDestroyed(SurfaceHolder holder)
						{
						}

						@Override
						public void surfaceCreated(SurfaceHolder holder)
						{
							try
							{
								// Errors are ignored here; surfaceChanged, which follows creation,
								// stops and restarts the preview anyway.
								CameraJava.camera.setPreviewDisplay(CameraJava.previewHolder);
								CameraJava.camera.startPreview();
							}
							catch (Throwable e)
							{
							}
						}

						@Override
						public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
						{
							if (holder.getSurface() == null)
								return;

							// stop preview before making changes
							try
							{
								CameraJava.camera.stopPreview();
							}
							catch (Exception e)
							{
							}

							Camera.Parameters parameters = CameraJava.camera.getParameters();

							// Setting Parameters

							// fpsRange
							List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
							int indexBestFps = 0;

							// Uses the first supported range as a whole, so the camera accepts it.
							parameters.setPreviewFpsRange(fpsList.get(indexBestFps)[0],
									fpsList.get(indexBestFps)[1]);

							// Resolutions
							List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

							Camera.Size result = null;

							// the largest size fitting the surface
							for (Camera.Size size : sizeList)
							{
								// With a 1280x720 surface and sizes 1920x1080, 1280x720 and
								// 640x480, the first does not fit, and 1280x720 (area 921600)
								// beats 640x480 (area 307200).
								if (size.width <= width && size.height <= height)
								{
									if (result == null)
									{
										result = size;
										continue;
									}
									int resultArea = result.width * result.height;
									int newArea = size.width * size.height;

									if (newArea > resultArea)
										result = size;
								}
							}

							// Applying resolution; when no size fits, the camera keeps its current one
							if (result == null)
								result = parameters.getPreviewSize();
							parameters.setPreviewSize(result.width, result.height);
							CameraPreviewWidth = result.width;
							CameraPreviewHeight = result.height;

							// try setting parameters to camera
							try {
								CameraJava.camera.setParameters(parameters);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								// Rejected: the frames keep the camera's own settings, so the
								// reported size and the buffer follow those.
								parameters = CameraJava.camera.getParameters();
								CameraPreviewWidth = parameters.getPreviewSize().width;
								CameraPreviewHeight = parameters.getPreviewSize().height;
							}

							// Start new preview
							Camera.Size size = parameters.getPreviewSize();
							// Bytes per frame, from the format's bit depth; at 640x480 with a
							// format of 12 bits per pixel this is 640*480*1.5 = 460800.
							dataBufferSize = (int) (size.height * size.width
									* (ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8.0));

							if (lastDataBufferSize != dataBufferSize)
							{
								CameraJava.camera.addCallbackBuffer(new byte[dataBufferSize]);
								lastDataBufferSize = dataBufferSize;
							}
							CameraJava.camera.setPreviewCallbackWithBuffer(new PreviewCallback()
							{

								@Override
								public synchronized void onPreviewFrame(byte[] data, Camera camera)
								{
									try
									{
										// The buffer goes straight back to the camera, so the
										// camera can fill it with the next frame while this one is
										// copied.
										camera.addCallbackBuffer(data);
										synchronized (CameraJava.cameraBufferLock)
										{
											CameraJava.preview.setVisibility(View.VISIBLE);
											// A new buffer is made for each frame and filled
											// inside the same lock that GetCameraBuffer and
											// CheckCameraBuffer take. A reader therefore gets
											// either the previous complete frame or this one fully
											// copied.
											CameraJava.cameraBuffer = ByteBuffer.allocateDirect(data.length);
											for (int i = 0; i < data.length; ++i) {
												CameraJava.cameraBuffer.put(data[i]);
											}
										}
									}
									catch (Exception e)
									{
										Log.e("Spark2", "addCallbackBuffer error");
									}
								}
							});
							if (CameraJava.camera != null)
							{
								try
								{
									CameraJava.camera.startPreview();
								}
								catch (Throwable e)
								{
									// If restarting fails, the camera is released and dropped. The
									// parameter getters then return false and the setters do
									// nothing until EnableCameraStream runs again.
									CameraJava.camera.release();
									CameraJava.camera = null;
								}
							}
						}
					});
				}
			});
		}
	}

	public static void DisableCameraStream()
	{
		// Does nothing when no camera is open, so the saved name and parameters are kept; this is
		// what lets onResume reuse them.
		if (CameraJava.camera != null)
		{
			try
			{
				CameraJava.camera.stopPreview();
				CameraJava.camera.setPreviewDisplay(null);
				CameraJava.camera.setPreviewCallbackWithBuffer(null);
				CameraJava.camera.release();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			CameraJava.camera = null;
			CameraJava.preview = null;
			CameraJava.previewHolder = null;
			CameraJava.cameraBuffer = null;
			cameraToOpen = null;
			cameraParam = null;
		}
	}

	/**
	 * Returns true as soon as any camera faces front, without opening one.
	 */
	public static boolean GetAvailableCameraFront()
	{
		Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
		for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
			android.hardware.Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				return true;
			}
		}
		return false;
	}

	public static boolean GetAvailableCameraBack()
	{
		Camera.CameraInfo info =new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				return true;
			}
		}
		return false;
	}

	public static boolean IsTorchAvailable()
	{
		// Checks the device feature, not the open camera, so it can return true while no camera is
		// open.
		return SparkActivity.thiz.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static boolean IsTorchEnabled()
	{
		// Reads the open camera's current flash mode; false when no camera is open.
		return (CameraJava.camera != null && Parameters.FLASH_MODE_TORCH.equals(CameraJava.camera.getParameters().getFlashMode()));
	}

	public static void SwitchTorchOn()
	{
		if (CameraJava.camera != null)
		{
			// Parameters change only through a round trip of get, modify and set; setParameters
			// throws if the camera rejects the mode.
			Camera.Parameters param = CameraJava.camera.getParameters();
			param.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(param);
		}
	}

	public static void SwitchTorchOff()
	{
		if (CameraJava.camera != null)
		{
			Camera.Parameters param = CameraJava.camera.getParameters();
			param.setFlashMode(Parameters.FLASH_MODE_OFF);
			CameraJava.camera.setParameters(param);
		}
	}

	public static boolean GetAutoFocus()
	{
		// Only continuous-picture focus counts as auto; any other mode, continuous video included,
		// reads as off.
		return camera != null && camera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	}

	public static void SetAutoFocus(boolean autofocus)
	{
		if (camera != null)
		{
			Camera.Parameters param = camera.getParameters();
			// Turning it off selects infinity focus rather than restoring an earlier mode.
			param.setFocusMode(autofocus ? Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Parameters.FOCUS_MODE_INFINITY);
			camera.setParameters(param);
		}
	}

	public static boolean GetAutoWhiteBalance()
	{
		// True only when the mode is auto and the white balance lock is off.
		return (camera != null && camera.getParameters().getWhiteBalance().equals(Parameters.WHITE_BALANCE_AUTO) && !camera.getParameters().getAutoWhiteBalanceLock());
	}

	public static void SetAutoWhiteBalance(boolean autoWhiteBalance)
	{
		if (camera != null)
		{
			Camera.Parameters param = camera.getParameters();
			// Turning it off leaves the mode unchanged and relies on the lock, so on a camera
			// without lock support the off request changes nothing.
			if (autoWhiteBalance)
				param.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
			if (param.isAutoWhiteBalanceLockSupported())
				param.setAutoWhiteBalanceLock(!autoWhiteBalance);

			camera.setParameters(param);
		}
	}

	/**
	 * Returns whether auto exposure is on, that is not locked. If locking is not supported, this
	 * reports true whenever a camera is open.
	 */
	public static boolean GetAutoExposure()
	{
		boolean result = false;

		if(camera != null)
		{
			Camera.Parameters param = camera.getParameters();
			if(param.isAutoExposureLockSupported())
			{
				result = !param.getAutoExposureLock();
			}
			else
			{
				result = true;
			}
		}

		return result;
	}

	public static void SetAutoExposure(boolean autoExposure)
	{
		if (camera != null)
		{
			Camera.Parameters param = camera.getParameters();
			// Unlocks only when auto exposure is asked for and locking is supported; in every
			// other case the lock is requested.
			if(autoExposure && param.isAutoExposureLockSupported())
			{
				param.setAutoExposureLock(false);
			}
			else
			{
				param.setAutoExposureLock(true);
			}

			camera.setParameters(param);
		}
	}

	public static boolean GetFlash()
	{
		boolean result = false;

		if(camera != null)
		{
			Camera.Parameters param = camera.getParameters();
			// Any mode other than off counts, so torch and auto also read as on.
			if(!Camera.Parameters.FLASH_MODE_OFF.equals(param.getFlashMode()))
			{
				result = true;
			}
		}

		return result;

	}

	public static void SetFlash(boolean flash)
	{
		if(camera != null)
		{
			Camera.Parameters param = camera.getParameters();
			if(flash)
			{
				// Enabling picks the always-on flash mode, not torch, so IsTorchEnabled stays
				// false afterwards.
				param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			}
			else
			{
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			camera.setParameters(param);
		}
	}

	public static ByteBuffer GetCameraBuffer()
	{
		// Returns the shared buffer itself, which is replaced rather than rewritten on each frame.
		// It is null until the first frame after the camera opens.
		synchronized (CameraJava.cameraBufferLock)
		{
			return CameraJava.cameraBuffer;
		}
	}

	public static boolean CheckCameraBuffer()
	{
		synchronized (CameraJava.cameraBufferLock)
		{
			return cameraBuffer != null;
		}
	}


	public static int[] GetCameraPreviewSize()
	{
		// A new two-element array, width then height, so callers cannot change the stored values
		// through it.
		int[] CameraPreviewSize = {CameraPreviewWidth, CameraPreviewHeight};
		return CameraPreviewSize;
	}
}
