/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * A feed or requests dialog, shown as a plain dialog made from its parameters. What the player
 * does there is what it reports: Send gives the id of the post or request (and for a request the
 * recipients named in "to", as to[0], to[1], ...), Cancel or Back gives
 * FacebookOperationCanceledException.
 */
public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private static int s_lastId = 0;

	private final Context mContext;
	private final String mAction;
	private final Bundle mParams;
	private final OnCompleteListener mListener;

	WebDialog(Context context, String action, Bundle params, OnCompleteListener listener)
	{
		mContext = context;
		mAction = action;
		mParams = params;
		mListener = listener;
	}

	public void show()
	{
		String text = "";
		for (String key : mParams.keySet())
		{
			text += key + ": " + mParams.get(key) + "\n";
		}
		new AlertDialog.Builder(mContext)
			.setTitle(mAction)
			.setMessage(text)
			.setPositiveButton("Send", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mListener.onComplete(sent(), null);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mListener.onComplete(null, new FacebookOperationCanceledException("The player cancelled the " + mAction + " dialog"));
				}
			})
			.show();
	}

	private Bundle sent()
	{
		Bundle values = new Bundle();
		String id = String.valueOf(++s_lastId);
		if (mAction.equals(FeedDialogBuilder.ACTION))
		{
			values.putString("post_id", id);
		}
		else
		{
			values.putString("request", id);
			String to = mParams.getString("to");
			if (to != null)
			{
				String[] recipients = to.split(",");
				for (int i = 0; i < recipients.length; i++)
				{
					values.putString("to[" + i + "]", recipients[i]);
				}
			}
		}
		return values;
	}

	public static class Builder
	{
		private final Context mContext;
		private final String mAction;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		Builder(Context context, String action, Bundle params)
		{
			mContext = context;
			mAction = action;
			mParams = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mAction, mParams, mListener);
		}
	}

	/** Posts a story to the player's feed. */
	public static class FeedDialogBuilder extends Builder
	{
		static final String ACTION = "feed";

		public FeedDialogBuilder(Context context, Session session, Bundle params)
		{
			super(context, ACTION, params);
		}
	}

	/** Sends a request to friends. */
	public static class RequestsDialogBuilder extends Builder
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle params)
		{
			super(context, "apprequests", params);
		}
	}
}
