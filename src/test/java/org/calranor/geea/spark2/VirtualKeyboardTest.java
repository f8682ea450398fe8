/*
 * Robolectric tests that launch SparkActivity with Build.MODEL set to a chosen device and check
 * which soft-keyboard implementation VirtualKeyboard takes and what that implementation reports.
 * launch swaps the implementation's listener for a recorder that writes each call into mHeard and
 * then forwards it. cover fakes an input method by laying the window out taller than its visible
 * frame. restoreModel puts the static model back after every test.
 */
package org.calranor.geea.spark2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardTest
{
	/**
	 * Build.MODEL is static, so launch's change would outlive the test; the value seen when the
	 * test instance is built is what restoreModel writes back.
	 */
	private final String mModel = Build.MODEL;
	/**
	 * Listener calls in arrival order, such as "key h", "back" or "autoHide"; the tests compare
	 * the whole list.
	 */
	private final List<String> mHeard = new ArrayList<String>();
	private ActivityController<SparkActivity> mGame;

	@After
	public void restoreModel()
	{
		ReflectionHelpers.setStaticField(Build.class, "MODEL", mModel);
	}

	// Launches the game on a model; a recorder between the implementation and the VirtualKeyboard
	// notes each call and hands it on to the engine.
	private VKInterface launch(String model)
	{
		ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
		mGame = Robolectric.buildActivity(SparkActivity.class).setup();
		final VirtualKeyboard vk = SparkActivity.mVirtualKeyboard;
		// The implementation the VirtualKeyboard picked for the model; each test asserts its class
		// before driving it.
		VKInterface impl = ReflectionHelpers.getField(vk, "mImpl");
		ReflectionHelpers.setField(impl, "mListener", new VKInterface.VKListener() {
			public void onKey(int key) { mHeard.add("key " + (char) key); vk.onKey(key); }
			public void onBack() { mHeard.add("back"); vk.onBack(); }
			public void onAutoHide() { mHeard.add("autoHide"); vk.onAutoHide(); }
		});
		return impl;
	}

	// After the pending layout passes, an input method covers the bottom of the window by `covered`
	// pixels; the keyboard's layout check reads the visible frame 200 ms after the layout pass.
	private void cover(int covered)
	{
		// Lets pending layout passes and posted work finish before the visible frame is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View decor = mGame.get().getWindow().getDecorView();
		Rect visible = new Rect();
		decor.getWindowVisibleDisplayFrame(visible);
		// With a visible frame 1920 high and covered 400, the decor is laid out 2320 high, so 400
		// pixels fall outside the visible frame.
		decor.layout(0, 0, visible.width(), visible.height() + covered);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private boolean inputMethodShown()
	{
		return shadowOf((InputMethodManager) mGame.get().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void defaultKeyboardOpensClosesAndReportsHidingByItself()
	{
		VKInterface impl = launch("Pixel 8");
		assertTrue(impl instanceof VKImplDefault);

		SparkActivity.mVirtualKeyboard.openSoftKeyboard();
		assertTrue(inputMethodShown());
		cover(400);
		// Closed on request while still covered; the cover(0) that follows must then add no
		// auto-hide.
		SparkActivity.mVirtualKeyboard.closeSoftKeyboard();
		assertFalse(inputMethodShown());
		cover(0);
		// Closed when asked: no auto-hide. Gone by itself: auto-hide.
		SparkActivity.mVirtualKeyboard.openSoftKeyboard();
		cover(400);
		cover(0);
		// A single entry shows that only the second opening, uncovered without a close request,
		// was reported.
		assertEquals(asList("autoHide"), mHeard);

		// onDestroy hands on to the implementation, which takes its layout listener off.
		mGame.pause().stop().destroy();
		// A null listener after destroy shows the implementation's cleanup ran as part of the
		// activity's teardown.
		assertNull(ReflectionHelpers.getField(impl, "mViewListener"));
	}

	@Test
	public void nexusKeyboardSendsTypedCharactersAndDeletesAndClosesOnFocusLoss()
	{
		VKInterface impl = launch("Nexus 5");
		assertTrue(impl instanceof VKImplMotorola);

		SparkActivity.mVirtualKeyboard.openSoftKeyboard();
		assertTrue(inputMethodShown());
		EditText field = ReflectionHelpers.getField(impl, "mKeyboardView");
		assertTrue(field.hasFocus());
		// The connection an input method would use; each commitText arrives as onKey with that
		// character, and deleteSurroundingText(1, 0) arrives as onBack.
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		input.commitText("h", 1);
		input.commitText("i", 1);
		input.deleteSurroundingText(1, 0);
		input.commitText("!", 1);
		assertEquals(asList("key h", "key i", "back", "key !"), mHeard);

		cover(400);
		// Losing window focus closes the input method without a close request.
		mGame.get().onWindowFocusChanged(false);
		assertFalse(inputMethodShown());
		cover(0);
		// Still four entries: uncovering after a focus-loss close adds no auto-hide.
		assertEquals(4, mHeard.size());
		mGame.pause().stop().destroy();
	}
}
