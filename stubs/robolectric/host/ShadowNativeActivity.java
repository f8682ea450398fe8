package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (Robolectric has no NativeActivity shadow, and the real onCreate fails in its
 * sandbox): loads the library that the activity's android.app.lib_name meta-data names, as the
 * real one does, then runs Activity.onCreate. NativeActivity's other callbacks run as they are.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	private NativeActivity nativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) throws PackageManager.NameNotFoundException
	{
		ActivityInfo ai = nativeActivity.getPackageManager().getActivityInfo(nativeActivity.getComponentName(), PackageManager.GET_META_DATA);
		System.loadLibrary(ai.metaData.getString(NativeActivity.META_DATA_LIB_NAME, "main"));
		reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
	}

	@ForType(value = Activity.class, direct = true)
	interface ActivityReflector
	{
		void onCreate(Bundle savedInstanceState);
	}
}
