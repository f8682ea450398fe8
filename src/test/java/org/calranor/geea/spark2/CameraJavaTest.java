/*
 * Drives the static CameraJava bridge under Robolectric, with ShadowCamera supplying the camera
 * list and a launched SparkActivity hosting the preview view. setUp resets the shadow's camera
 * table to one back camera at id 0, and tests add more cameras before enabling a stream. The
 * camera CameraJava holds is read from its static field "camera". Preview surfaces are faked by
 * calling the view's registered holder callbacks by hand. Pause and resume on the controller check
 * that the camera is released and then reopened.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calranor.rabbidsappisodes.R;
import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraJavaTest
{
	private ActivityController<SparkActivity> controller;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(SparkActivity.class).setup();
		// Camera info lives in static shadow state, so it is cleared here; otherwise cameras added
		// by an earlier test would stay in the list and change which id gets opened.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * Reads the field again on every call because enabling or resuming replaces the instance; a
	 * reference kept from before goes stale, which the reopen check relies on.
	 */
	private static Camera camera()
	{
		return ReflectionHelpers.getStaticField(CameraJava.class, "camera");
	}

	// Tells the camera's preview view that its surface exists at this size, as the device would.
	private void showPreviewSurface(int width, int height)
	{
		// The host's holder has no surface; the camera's callback needs one.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface()
			{
				// A new Surface per call keeps getSurface from returning null.
				return new Surface();
			}
		};
		SurfaceView view = controller.get().findViewById(R.id.previewSurface);
		// Every callback on the view's fake holder gets created, then changed, in the order a
		// device uses; width and height are the surface the camera sizes are fitted against.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
	}

	@Test
	public void streamPutsFramesOfTheLargestFittingSizeInTheBufferAndReopensOnResume()
	{
		// Id 1 is front-facing, so a last opened id of 1 shows that "frontCamera" is chosen by
		// facing rather than by index.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraJava.EnableCameraStream("frontCamera");
		Camera camera = camera();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// A front camera without a flash has no flash mode.
		camera.getParameters().remove("flash-mode");
		assertFalse(CameraJava.IsTorchEnabled());
		// Sizes are listed out of order: against an 800x600 surface 1920x1080 does not fit, and of
		// 320x240 and 640x480 the larger one, 640x480, is expected.
		camera.getParameters().set("preview-size-values", "1920x1080,320x240,640x480");
		showPreviewSurface(800, 600);
		assertArrayEquals(new int[] {640, 480}, CameraJava.GetCameraPreviewSize());
		// A surface that no size fits keeps the size the camera has.
		showPreviewSurface(100, 100);
		assertArrayEquals(new int[] {640, 480}, CameraJava.GetCameraPreviewSize());
		int[] fps = new int[2];
		camera.getParameters().getPreviewFpsRange(fps);
		// The preview fps range is expected to be the first range the parameters list as
		// supported.
		assertArrayEquals(camera.getParameters().getSupportedPreviewFpsRange().get(0), fps);
		assertTrue(shadowOf(camera).isPreviewing());
		// Three bytes are delivered as one frame; the buffer exposes them in order, so index 1
		// reads 2.
		shadowOf(camera).invokePreviewCallback(new byte[] {1, 2, 3});
		assertTrue(CameraJava.CheckCameraBuffer());
		assertEquals(2, CameraJava.GetCameraBuffer().get(1));

		// Pause releases the camera and empties the buffer; resume opens a new instance with the
		// same id and the 640-wide size chosen before.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(CameraJava.CheckCameraBuffer());
		controller.resume();
		Camera reopened = camera();
		assertNotSame(camera, reopened);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(640, reopened.getParameters().getPreviewSize().width);
		showPreviewSurface(800, 600);
		// After resume, frames arrive through the new camera's callback and fill the buffer again.
		shadowOf(reopened).invokePreviewCallback(new byte[] {4});
		assertTrue(CameraJava.CheckCameraBuffer());
		CameraJava.DisableCameraStream();
		assertTrue(shadowOf(reopened).isReleased());
		assertFalse(CameraJava.CheckCameraBuffer());
	}

	@Test
	public void eachControlAnswersWhatWasSet()
	{
		assertTrue(CameraJava.GetAvailableCameraBack());
		assertFalse(CameraJava.GetAvailableCameraFront());
		assertFalse(CameraJava.IsTorchAvailable());
		// Torch availability follows the package manager's flash feature, which the shadow reports
		// as absent until it is set.
		shadowOf(controller.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		assertTrue(CameraJava.IsTorchAvailable());

		// Of two back cameras the first is opened.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraJava.EnableCameraStream("backCamera");
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Camera.Parameters params = camera().getParameters();
		// Both lock-supported keys are set on the shadow parameters so the white balance and
		// exposure settings are treated as supported and can read back.
		params.set("auto-exposure-lock-supported", "true");
		params.set("auto-whitebalance-lock-supported", "true");
		// The true, false, true sequence checks that each control turns on, turns off, and turns
		// on again after being off.
		for (boolean on : new boolean[] {true, false, true}) {
			if (on)
				CameraJava.SwitchTorchOn();
			else
				CameraJava.SwitchTorchOff();
			assertEquals(on, CameraJava.IsTorchEnabled());
			CameraJava.SetAutoFocus(on);
			assertEquals(on, CameraJava.GetAutoFocus());
			CameraJava.SetAutoWhiteBalance(on);
			assertEquals(on, CameraJava.GetAutoWhiteBalance());
			CameraJava.SetAutoExposure(on);
			assertEquals(on, CameraJava.GetAutoExposure());
			CameraJava.SetFlash(on);
			assertEquals(on, CameraJava.GetFlash());
		}
		// Enabling again releases the camera that is open.
		Camera first = camera();
		CameraJava.EnableCameraStream("backCamera");
		assertTrue(shadowOf(first).isReleased());
		CameraJava.DisableCameraStream();
	}
}
