package ubisoft.mobile.mobileSDK;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.util.Vector;

public class FacebookBindings
{
	public static Session s_session = new Session();
	public static UiLifecycleHelper uiHelper = new UiLifecycleHelper();

	/**
	 * Tells the game how an invitation or request dialog ended: 0 sent (with the request id and,
	 * when known, the recipients), 1 cancelled, 2 error.
	 */
	public static native void FacebookInviteCallback(int p_result, String p_requestId, Vector<String> p_recipients);

	/**
	 * Tells the game how a feed dialog ended: 0 posted, 1 cancelled, 2 error.
	 */
	public static native void FacebookRequestDialogCallback(int p_result);
}
