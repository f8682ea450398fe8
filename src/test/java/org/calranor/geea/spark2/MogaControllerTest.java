/*
 * Checks how MogaController turns pad events into button bits, axis values and a controller id.
 * join launches SparkActivity and runs MogaController.Init while SDK_INT is forced to 19. It then
 * gets the pad bound to the activity and dispatches a state event carrying the product version.
 * Tests dispatch key, motion and connection events to that pad and read the results from
 * MogaController.instance. finish tears down the activity and nulls the static instance so the
 * next join starts without one.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MogaControllerTest
{
	private ActivityController<SparkActivity> mGame;
	private Controller mPad;

	@After
	public void finish()
	{
		mGame.pause().stop().destroy();
		MogaController.instance = null;
	}

	// Launches the game on SDK 35, then joins the pad as on SDK 19; the pad reports its product
	// version.
	private MogaController join(int productVersion)
	{
		mGame = Robolectric.buildActivity(SparkActivity.class).setup();
		assertNull(MogaController.instance);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is restored in finally so a failing Init cannot leave later tests running on 19.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			MogaController.Init();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		mPad = Controller.getInstance(mGame.get());
		// State 4 carries the product version as its action; the two tests show that version 1
		// maps the dpad and triggers while version 0 does not.
		mPad.dispatch(new StateEvent(4, productVersion));
		return MogaController.instance;
	}

	@Test
	public void padConnectsPressesMovesAndDisconnects()
	{
		MogaController moga = join(1);
		StateEvent connected = new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_CONNECTED);
		mPad.dispatch(connected);
		int id = moga.mControllerId;
		assertNotEquals(0, id);
		// A second connect without a disconnect in between keeps the same id.
		mPad.dispatch(connected);
		assertEquals(id, moga.mControllerId);

		mPad.dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BUTTON_A));
		mPad.dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
		// Held buttons combine as OR'd bits; releasing A clears only its bit, and the raw value
		// then reports DPAD_UP, the key still down.
		assertEquals(MogaController.A | MogaController.DPAD_UP, moga.GetButtonStates());
		mPad.dispatch(new KeyEvent(KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(MogaController.DPAD_UP, moga.GetButtonStates());
		assertEquals(android.view.KeyEvent.KEYCODE_DPAD_UP, moga.GetRawButtonValue());

		// The six values go in order to left X, left Y, right X, right Y, left trigger and right
		// trigger, as the 0.2, 0.3 and 0.6 read back show.
		mPad.dispatch(new MotionEvent(0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f));
		assertEquals(0.2f, moga.GetLeftStickY(), 0);
		assertEquals(0.3f, moga.GetRightStickX(), 0);
		assertEquals(0.6f, moga.GetRightTrigger(), 0);

		// After a disconnect, a connect is a new controller.
		mPad.dispatch(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED));
		mPad.dispatch(connected);
		assertNotEquals(id, moga.mControllerId);
	}

	@Test
	public void productVersion0MapsNoDpadAndNoTriggers()
	{
		MogaController moga = join(0);
		mPad.dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
		mPad.dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BUTTON_START));
		// On version 0 the dpad press sets no bit, so only START is left.
		assertEquals(MogaController.START, moga.GetButtonStates());
		mPad.dispatch(new MotionEvent(0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f));
		assertEquals(0.1f, moga.GetLeftStickX(), 0);
		// The trigger reads 0 even though the event carried 0.5.
		assertEquals(0f, moga.GetLeftTrigger(), 0);
	}
}
