/*
 * Bridges game calls into Facebook SDK dialogs: feed, link and photo share, Open Graph action
 * share and app request dialogs, plus opening a wall link. Most public entry points capture their
 * arguments in a Handler subclass or an anonymous Runnable bound to the game activity's main
 * looper, then return before anything is shown; the dialog is built and shown later on the main
 * thread. Outcomes come back through FacebookBindings.FacebookInviteCallback or
 * FacebookRequestDialogCallback as 0 for sent, 1 for cancelled and 2 for error, or, for native
 * share dialogs, as a pending call handed to FacebookBindings.uiHelper. Every web dialog reads the
 * shared static FacebookBindings.s_session when it is built.
 */
package ubisoft.mobile.mobileSDK.social.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ubisoft.mobile.mobileSDK.FacebookBindings;
import ubisoft.mobile.mobileSDK.Utils;
import ubisoft.mobile.mobileSDK.social.communication.Invitation;

public class FacebookBindingsCommunication
{
    /**
     * Log tag passed to Utils.LogT by the share paths; the Utils.Log calls elsewhere in this class
     * take no tag.
     */
    private static final String TAG = "[MSDK Social]";

	/**
	 * Posts one empty message to an OpenFacebookFeedDialogHandler on the main looper and returns
	 * at once. p_params goes unchanged to the feed dialog builder, and the result arrives later
	 * through FacebookBindings.FacebookRequestDialogCallback.
	 */
	public static void OpenFeedDialog(Bundle  p_params){
        Utils.Log(1,"->FacebookBindings.OpenFeedDialog("+ p_params + ")");
        Handler myHandler = new OpenFacebookFeedDialogHandler(Utils.GetGameActivity().getMainLooper(),p_params);
        myHandler.sendMessage(myHandler.obtainMessage());
        Utils.Log(1, "<-FacebookBindings.OpenFeedDialog");
	}


	/**
	 * Returns true only when the handler was queued. The share dialog itself is built and
	 * presented later on the main thread, so anything that happens there does not change this
	 * return value.
	 */
	public static boolean OpenShareDialog(Bundle p_params, String p_appId) {
		Utils.LogT(TAG,1, "->FacebookBindingsCommunication.OpenShareDialog(p_params)");
		boolean res = false ;
		// The feature the handler needs (PHOTOS for a "pictureLocal" share, else SHARE_DIALOG) is
		// checked here, before queuing, so callers get false right away when the Facebook app
		// cannot present it; p_appId is passed on but the handler does not store it.
		if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(), p_params.getString("pictureLocal") != null ? FacebookDialog.ShareDialogFeature.PHOTOS : FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			
			Handler myHandler = new OpenFacebookShareDialogHandler(Utils.GetGameActivity().getMainLooper(),p_params, p_appId);
	        myHandler.sendMessage(myHandler.obtainMessage());		
	        res = true ;
		} else {
			Utils.LogT(TAG,4, "OpenShareDialog: Facebook return false for: FacebookDialog.canPresentShareDialog(Activity, ShareDialogFeature.PHOTOS)");
		}
		Utils.LogT(TAG,1, "<-FacebookBindingsCommunication.OpenShareDialog");
		return res ;
	}
	
	/**
	 * Queues a requests web dialog. OpenFacebookRequestDialogHandler turns the message, the title
	 * and the optional key/value pairs into Bundle params, and the outcome is reported through
	 * FacebookInviteCallback.
	 */
	public static void OpenFacebookRequestDialog(String p_message, String p_title, String[] p_extraDatas)
    {
        Handler myHandler = new OpenFacebookRequestDialogHandler(Utils.GetGameActivity().getMainLooper(), p_message, p_title, p_extraDatas);
        myHandler.sendMessage(myHandler.obtainMessage());
    }
	
	/**
	 * Queues the same OpenFacebookRequestDialogHandler as OpenFacebookRequestDialog, with the same
	 * arguments, so it shows an app requests web dialog and not a native share dialog.
	 */
	public static void OpenFacebookShareDialog(String p_message, String p_title, String[] p_extraDatas)
    {
        Handler myHandler = new OpenFacebookRequestDialogHandler(Utils.GetGameActivity().getMainLooper(), p_message, p_title, p_extraDatas);
        myHandler.sendMessage(myHandler.obtainMessage());
    }
	

    /**
     * Opens the open graph share dialog, if it can be presented.
     * If string arrays are provided then they are used in order to creates the open graph call parameters.
     * In order to make it simpler, the arrays include alternating keys and values.
     * For example: [key, value, key, value ,...]
     *
     * @param facebookNamespace the facebook app namespace, used in parameters
     * @param actiontype the action performed
     * @param objectType the object type being acted upon
     * @param p_actionProperties an optional array of key/values.
     * @param p_objectProperties an optional array of key/values.
     * @return false if the share dialog can't be presented
     */
    public static boolean OpenGraphActionShareDialog(String facebookNamespace, String actiontype, String objectType,
    		String[] p_actionProperties, String[] p_objectProperties) {
    	boolean res = false ;
    	// The SHARE_DIALOG feature is checked here and again in the handler. The action is built
    	// only in the handler, so a bad properties array fails there, on the main thread, and not
    	// in this call.
    	if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
    	{

            Handler myHandler = new OpenGraphActionShareDialogHandler(Utils.GetGameActivity().getMainLooper(), facebookNamespace, actiontype, objectType, p_actionProperties, p_objectProperties); // NOSONAR
            myHandler.sendMessage(myHandler.obtainMessage());
            res = true ;
    	}
    	return res ;
    }
	
	public static void OpenWall(String p_wallUrl){
		Utils.Log(1,"-> OpenWall(" + p_wallUrl + ")");
		try
		{
			 // Launch Facebook
			 Utils.GetAppContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			 Uri uri = Uri.parse("fb://facewebmodal/f?href=" + p_wallUrl);
			 Utils.GetGameActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (Exception e) {
			// Open the standard Facebook wall in the browser
			Utils.GetGameActivity().startActivity(new Intent(Intent.ACTION_VIEW,
		    Uri.parse(p_wallUrl)));
		}
	}
	
	/**
	 * Posts a Runnable that builds the request Bundle and shows a requests web dialog on the main
	 * looper. Recipient user ids are joined with commas into the "to" param. For example, ids A,
	 * B, C with the middle slot null give "A,C", and A, B with a null last slot give "A,B,", which
	 * is trimmed to "A,B". When every slot is null the joined string is empty and "to" is left
	 * out.
	 */
	public static void CallSendRequest(final Invitation.msdk_InvitationRequest request)
    {
        Utils.Log(1,"-> CallSendRequest(request)");
        // A new Handler is created for each call. post returns immediately, so the "<-" log at the
        // end is written before the dialog exists.
        Handler hdl = new Handler(Utils.GetGameActivity().getMainLooper());

        hdl.post(new Runnable() {
        	
        	@Override
            public void run()
            {
                Bundle params = new Bundle();
                params.putString("message", request.message);
                if (request.recipients != null)
                {
                	String rec = "";
                	for (int i = 0; i < request.recipients.length; i++)
                	{
                		if(request.recipients[i] != null) // Skip null friends
                		{
                			// The comma is omitted only when the last array slot is non-null; a
                			// trailing comma left by null last slots is dropped after the loop.
                			if (i != request.recipients.length -1)
                			{
                				rec += request.recipients[i].userId + ",";
                			}
                			else
                			{
                				rec += request.recipients[i].userId;
                			}
                		}
                	}
                	if (rec.endsWith(","))
                		rec = rec.substring(0, rec.length() - 1);
                	
                	Utils.Log(1,"CallSendRequest to: " + rec );
                	
                	if (!rec.equals(""))
                		params.putString("to", rec);
                }

                // The builder gets the game activity and FacebookBindings.s_session as they are
                // when the Runnable runs, not as they were when CallSendRequest was called.
                WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(),FacebookBindings.s_session,params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener()
                        {
                        	@Override
                            public void onComplete(Bundle values,FacebookException error) {
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                    	Utils.Log(1,"Request cancelled");
                                    	FacebookBindings.FacebookInviteCallback(1,null, null); // Cancelled
                                    } else {
                                    	Utils.Log(1,"Network Error");
                                    	FacebookBindings.FacebookInviteCallback(2,null, null); // Error
                                    }
                                } else {
                                    // With no error, a "request" id in values means the request
                                    // was sent. The recipients are gathered from every key
                                    // starting with "to[" and passed with the id as code 0. A
                                    // missing id is treated as the Cancel button, code 1.
                                    final String requestId = values.getString("request");
                                    if (requestId != null) {
                                        // Request sent and valid request id was returned
                                        Vector<String> recipients = new Vector<String>();
                                        for( String key : values.keySet() ) {
                                            if (key.startsWith("to[")) {
                                            	recipients.add(values.getString(key));
                                            }
                                        }
                                    	Utils.Log(1,"Request sent");
                                    	FacebookBindings.FacebookInviteCallback(0, requestId, recipients);
                                    } else {
                                        // User clicked the Cancel button
                                    	Utils.Log(1,"Request cancelled 1");
                                    	FacebookBindings.FacebookInviteCallback(1,null, null);
                                    }
                                }
                            }
                        })
                        .build();
                requestsDialog.show();
            }
        });
        Utils.Log(1,"<- CallSendRequest");
    }

	/**
	 * Shows a requests dialog whose "message" param is the literal "/me/apprequests" and which
	 * sets no "to" param. Outcomes map to FacebookInviteCallback as in CallSendRequest, except
	 * that the success call passes null recipients.
	 */
	public static void CallGetRequests(final Utils.msdk_Service p_service) {
		Utils.Log(1,"-> CallGetRequests(p_service)");
        Handler hdl = new Handler(Utils.GetGameActivity().getMainLooper());

        hdl.post(new Runnable() {
        	
        	@Override
            public void run()
            {
                Bundle params = new Bundle();
                params.putString("message", "/me/apprequests");
                WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(),FacebookBindings.s_session,params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener()
                        {
                        	@Override
                            public void onComplete(Bundle values,FacebookException error) {
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                    	Utils.Log(1,"Request cancelled");
                                    	FacebookBindings.FacebookInviteCallback(1, null, null); // Cancelled
                                    } else {
                                    	Utils.Log(1,"Network Error");
                                    	FacebookBindings.FacebookInviteCallback(2, null, null); // Error
                                    }
                                } else {
                                    final String requestId = values.getString("request");
                                    if (requestId != null) {
                                        // Request sent and valid request id was returned
                                    	Utils.Log(1,"Request sent");
                                    	FacebookBindings.FacebookInviteCallback(0, requestId, null);
                                    } else {
                                        // User clicked the Cancel button
                                    	Utils.Log(1,"Request cancelled 1");
                                    	FacebookBindings.FacebookInviteCallback(1, null, null);
                                    }
                                }
                            }
                        })
                        .build();
                requestsDialog.show();
            }
        });		
		
		Utils.Log(1,"<- CallGetRequests(p_service)");
	}

	public static void StatusGetRequests(final Utils.msdk_Service p_service) {
		
	}

	public static void ResultGetRequests(final Utils.msdk_Service p_service) {
		
	}
	
	public static void ReleaseGetRequests(final Utils.msdk_Service p_service) {
		
	}


    /**
     * Builds and presents a native Open Graph action share dialog from state captured at
     * construction. The Message is ignored, so each queued message shows one dialog.
     */
    private static class OpenGraphActionShareDialogHandler extends Handler
    {
    	// optional container for AlternateKeys storage
    	String[] m_actionProperties;
    	String[] m_objectProperties;
    	/**
    	 * Each type is prefixed with the namespace as namespace:type; for example "game" and
    	 * "beat" give "game:beat".
    	 */
    	private final String m_actionType;
    	private final String m_objectType;
    	private final String m_fbNamespace;
    	
    	/**
    	 * Keeps references to the caller's arrays, so changes made to them before the message runs
    	 * are seen by handleMessage.
    	 */
    	OpenGraphActionShareDialogHandler(Looper p_looper, String facebookNamespace, String actionType, String objectType, String[] actionProperties, String[] objectProperties)
        {
            super(p_looper);
            m_actionProperties = actionProperties;
            m_objectProperties = objectProperties;
            m_actionType = actionType;
            m_objectType = objectType;
            m_fbNamespace = facebookNamespace;
        }

        @Override
        public void handleMessage (Message msg)
        {

        	// Presentability is checked again when the message runs. If it now fails, only a log
        	// line is written and no callback is made.
        	if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(),
	                FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
    	    {
        		
    	        OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
    	        action.setType(m_fbNamespace + ":" + m_actionType);

    	        // then check the action parameters that may have been supplied
    	        boolean appOwnedStory = false;
    	        // Both property arrays are read as alternating key and value at i and i + 1, so
    	        // each needs an even length; an odd length throws on the last key.
    	        if (m_actionProperties != null && m_actionProperties.length > 0 ) {
    	        	
    	        	for (int i = 0; i < m_actionProperties.length; i += 2) {

    	        		action.setProperty(m_actionProperties[i], m_actionProperties[i + 1]);
    	        		// verbatim compare. This should show use an app- or user-owned open graph object
    	        		if (m_actionProperties[i].equals(m_objectType))
    	        		{
    	        			appOwnedStory = true;
    	        		}
    	        	}
    	        }
    	        
    	        // When some action property key equals m_objectType verbatim, the action already
    	        // carries the object, and m_objectProperties is ignored. Otherwise a new object
    	        // typed namespace:objectType is created, filled and stored on the action under the
    	        // key m_objectType. For example, action properties ["level","42"] with objectType
    	        // "level" skip the new object.
    	        if (!appOwnedStory) {
    	        
    	        	// If no other action property reference the object, we need to create an user-own story
    	        OpenGraphObject fbObj = OpenGraphObject.Factory.createForPost(
        		    	m_fbNamespace + ":" + m_objectType);
    	        		
    	        if (m_objectProperties != null && m_objectProperties.length > 0 ) {
    	            for (int i = 0; i < m_objectProperties.length; i += 2)
    	            {
    	            	fbObj.setProperty(m_objectProperties[i], m_objectProperties[i + 1]);
    	            }
    	        }	        		    		
    	        
    	        action.setProperty(m_objectType, fbObj);
    	        }

    	         // The builder is told that the property named m_objectType holds the previewed
    	         // object. The PendingCall returned by present() is passed to
    	         // FacebookBindings.uiHelper.trackPendingDialogCall.
    	         FacebookDialog shareDialog = (new FacebookDialog.OpenGraphActionDialogBuilder(Utils.GetGameActivity(), action, m_objectType)).build();
    	                
    	         FacebookBindings.uiHelper.trackPendingDialogCall(shareDialog.present());
    	    }
    	    else
    	    {
    	    	Utils.LogT(TAG, 3, "Share dialog not supported");
    	    }
    	    }   	    	
    }
    
    /**
     * Turns the stored message, title and extra key/value pairs into Bundle params for a requests
     * web dialog, then reports the outcome through FacebookInviteCallback.
     */
    private static class OpenFacebookRequestDialogHandler extends Handler
    {
    	String m_message;
    	String m_title;
    	String[] m_extraDatas;

        OpenFacebookRequestDialogHandler(Looper p_looper, String p_message, String p_title, String[] p_extraDatas)
        {
            super(p_looper);
            m_message = p_message;
            m_title = p_title;
            m_extraDatas = p_extraDatas;
        }

        @Override
        public void handleMessage (Message msg)
        {
            Bundle params = new Bundle();
            params.putString("message", m_message);
            params.putString("title", m_title);
            String extraDataStr = null;

            // With a null or empty array, extraDataStr stays null and no "data" param is set.
            if (m_extraDatas != null && m_extraDatas.length > 0)
            {
                extraDataStr = "{";
                // m_extraDatas holds key, value pairs read at i and i + 1, so an odd length throws
                // on the last key. Keys and values are quoted as JSON strings; for example
                // ["lvl","3","mode","hard"] gives {"lvl":"3", "mode":"hard"}.
                for (int i = 0; i < m_extraDatas.length; i += 2)
                {
                    if (i > 0)
                    {
                        extraDataStr += ", ";
                    }
                    String key = m_extraDatas[i];
                    String val = m_extraDatas[i + 1];
                    extraDataStr += JSONObject.quote(key) + ":" + JSONObject.quote(val);
                }
                extraDataStr += "}";
                Utils.LogT(TAG, 1, "Extra data: " + extraDataStr);
            }

        	if (extraDataStr != null)
        		params.putString("data", extraDataStr);
        	
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(),FacebookBindings.s_session,params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener()
                    {
                        @Override
                        public void onComplete(Bundle values,FacebookException error) {
                            // Errors map to 1 for cancelled and 2 otherwise. A
                            // FacebookServiceException whose request error code is 4201 is also
                            // reported as 1, and other service errors as 2.
                            if (error != null) {
                            	Utils.Log(0,"FB invite onComplete error: " + error.getMessage());
                                if (error instanceof FacebookOperationCanceledException) {
                                	FacebookBindings.FacebookInviteCallback(1, null, null); // Cancelled
                                }
                                else if (error instanceof FacebookServiceException) {
                                	FacebookServiceException e = (FacebookServiceException)error;
                                	Utils.Log(0, "FacebookServiceException: " + e.toString());
                                	if (e.getRequestError().getErrorCode() == 4201) {
                                		FacebookBindings.FacebookInviteCallback(1, null, null); // Cancelled								
                                	} else
                                	{
                                		FacebookBindings.FacebookInviteCallback(2, null, null); // Error
                                	}
                                }
                                else {
                                	Utils.Log(0,"error type: " + error.getClass().getName());
                                	FacebookBindings.FacebookInviteCallback(2, null, null); // Error
                                }
                            } else {
                                // On success every returned key is logged, and "to[" entries are
                                // logged with their values. The callback still receives null
                                // recipients, unlike CallSendRequest.
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    // Request sent and valid request id was returned
                                    for( String key : values.keySet() ) {
                                    	Utils.Log(1,key + " is a key in the bundle");
                                        if (key.startsWith("to[")) {
                                        	Utils.Log(1,key + " is set to " + values.getString(key));
                                        }
                                    }
                                    FacebookBindings.FacebookInviteCallback(0, requestId, null);
                                } else {
                                    // User clicked the Cancel button
                                	FacebookBindings.FacebookInviteCallback(1, null, null);
                                }
                            }
                        }
                    })
                    .build();
            requestsDialog.show();

        }


    }

    /**
     * Presents a native photo share dialog when the Bundle has a "pictureLocal" path. Otherwise it
     * presents a link share dialog built from the "link", "picture", "name", "caption" and
     * "description" strings, and any absent key is left unset on the builder.
     */
    private static class OpenFacebookShareDialogHandler extends Handler
    {
    	Bundle m_params;


        OpenFacebookShareDialogHandler(Looper p_looper, Bundle p_params, String p_appId)
        {
            super(p_looper);
            m_params = p_params;
            
        }

        @Override
        public void handleMessage (Message msg)
        {
        	FacebookDialog dialog = null;
        	
        	if(m_params.getString("pictureLocal")!=null)
        	{
        	   Utils.LogT(TAG, 1, "->OpenFacebookShareDialogHandler.handleMessage(msg)");
        	   // The list gets the single File built from the pictureLocal path. If building it
        	   // throws, the stack trace is printed and the builder receives an empty list.
        	   List <File>photoFiles =new ArrayList<File>();
        	      
        	      try
        	      {
        	    	  File  image=new File(m_params.getString("pictureLocal"));
        	    	  if(image==null)
        	    		  Utils.LogT(TAG, 1, "image == null");
        	    	   else
        	              photoFiles.add(image);
        	      } catch (Exception e) {
        	    	   e.printStackTrace();
        	      }

        	    	  FacebookDialog sharedial = new FacebookDialog.PhotoShareDialogBuilder(Utils.GetGameActivity())
        	    	   .addPhotoFiles(photoFiles)
        	    	   .build();

        	    	  // The PHOTOS feature is checked again after building. When it fails, only a
        	    	  // log line is written and no pending call is tracked.
        	    	  if(FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(), FacebookDialog.ShareDialogFeature.PHOTOS))
        	    	  {

        	    		  FacebookBindings.uiHelper.trackPendingDialogCall(sharedial.present());

        	    	  }

        	    	  else
                                       Utils.LogT(TAG, 1,"Sharedial cant present dial");
        	    

        	        Utils.LogT(TAG, 1, "<-OpenFacebookShareDialogHandler.handleMessage");
        	}
        	else
        	{
    		Utils.LogT(TAG, 1,"->baba pic is null" );	
            Utils.LogT(TAG, 1, "->OpenFacebookShareDialogHandler.handleMessage(msg)");
            FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(Utils.GetGameActivity());
            // The link share builder gets request code 8007; the photo builder above is given no
            // request code.
            builder.setRequestCode(8007);
            
            String val;
            
            val = m_params.getString("link");
            if (val!=null) builder.setLink(val);
            val = m_params.getString("picture");
            if (val!=null) builder.setPicture(val);
            val = m_params.getString("name");
            if (val!=null) builder.setName(val);
            val = m_params.getString("caption");
            if (val!=null) builder.setCaption(val);
            val = m_params.getString("description");
            if (val!=null) builder.setDescription(val);
            
            // Unlike the photo branch, presentability is not checked here before present(); the
            // caller already checked the SHARE_DIALOG feature.
            dialog = builder.build();

            FacebookBindings.uiHelper.trackPendingDialogCall(dialog.present());

            Utils.LogT(TAG, 1, "<-OpenFacebookShareDialogHandler.handleMessage");

        }
        }
    }


	/**
	 * Shows a feed web dialog built from the caller's Bundle unchanged, and reports the outcome
	 * through FacebookRequestDialogCallback rather than FacebookInviteCallback.
	 */
	private static class OpenFacebookFeedDialogHandler extends Handler{
		Bundle m_params;
		
		OpenFacebookFeedDialogHandler(Looper p_looper,Bundle  p_params)
        {
            super(p_looper);
            m_params = p_params;
        }
        @Override
		public void handleMessage (Message msg)
		{
			 WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(Utils.GetGameActivity(),FacebookBindings.s_session,m_params))
			            .setOnCompleteListener(new WebDialog.OnCompleteListener(){
			                @Override
			                public void onComplete(Bundle values,FacebookException error){
			                	// A returned post_id means the post was made (0). No post_id, or a
			                	// cancel exception, gives 1. Any other error gives 2.
			                	if(error==null){
			                		final String postId = values.getString("post_id");
			                		if(postId!=null){
			                			FacebookBindings.FacebookRequestDialogCallback(0);
			                		}
			                		else{
			                			FacebookBindings.FacebookRequestDialogCallback(1);
			                		}
			                	}else if(error instanceof FacebookOperationCanceledException){
			                		FacebookBindings.FacebookRequestDialogCallback(1);
			                	}else{
			                		FacebookBindings.FacebookRequestDialogCallback(2);
			                	}
			                }		                	
			            }).build();
			        feedDialog.show();
		}
       }
}
