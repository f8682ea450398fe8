/*
 * Plain data holders for an invitation: its message and the users it is sent to.
 */
package ubisoft.mobile.mobileSDK.social.communication;

public class Invitation
{
	public static class msdk_Recipient
	{
		public String userId;
	}

	public static class msdk_InvitationRequest
	{
		public String message;
		public msdk_Recipient[] recipients;
	}
}
