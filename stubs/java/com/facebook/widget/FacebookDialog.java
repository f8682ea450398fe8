/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.model.OpenGraphAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A share made in the Facebook app: it can be presented only when that app is installed, and
 * presenting it starts the app with what is to be shared, for a result.
 */
public class FacebookDialog
{
	static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	static final int DEFAULT_REQUEST_CODE = 0xfb;

	public enum ShareDialogFeature
	{
		SHARE_DIALOG,
		PHOTOS
	}

	/** A share started in the Facebook app whose result is still to come. */
	public static class PendingCall
	{
		final int mRequestCode;

		PendingCall(int requestCode)
		{
			mRequestCode = requestCode;
		}
	}

	private final Activity mActivity;
	private final Intent mIntent;
	private final int mRequestCode;

	FacebookDialog(Activity activity, Intent intent, int requestCode)
	{
		mActivity = activity;
		mIntent = intent;
		mRequestCode = requestCode;
	}

	/** Every feature is served by the Facebook app, so each needs it installed. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature feature)
	{
		try
		{
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public PendingCall present()
	{
		mActivity.startActivityForResult(mIntent, mRequestCode);
		return new PendingCall(mRequestCode);
	}

	static class Builder
	{
		final Activity mActivity;
		final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE);
		int mRequestCode = DEFAULT_REQUEST_CODE;

		Builder(Activity activity)
		{
			mActivity = activity;
		}

		public FacebookDialog build()
		{
			return new FacebookDialog(mActivity, mIntent, mRequestCode);
		}
	}

	/** Shares a link, with the picture, name, caption and description given for it. */
	public static class ShareDialogBuilder extends Builder
	{
		public ShareDialogBuilder(Activity activity)
		{
			super(activity);
			mIntent.setType("text/plain");
		}

		public void setRequestCode(int requestCode)
		{
			mRequestCode = requestCode;
		}

		public void setLink(String link)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, link);
		}

		public void setPicture(String picture)
		{
			mIntent.putExtra("picture", picture);
		}

		public void setName(String name)
		{
			mIntent.putExtra(Intent.EXTRA_TITLE, name);
		}

		public void setCaption(String caption)
		{
			mIntent.putExtra("caption", caption);
		}

		public void setDescription(String description)
		{
			mIntent.putExtra("description", description);
		}
	}

	/** Shares photos from local files. */
	public static class PhotoShareDialogBuilder extends Builder
	{
		private final ArrayList<Uri> mPhotos = new ArrayList<Uri>();

		public PhotoShareDialogBuilder(Activity activity)
		{
			super(activity);
			mIntent.setType("image/*");
		}

		public PhotoShareDialogBuilder addPhotoFiles(Collection<File> files)
		{
			for (File file : files)
			{
				mPhotos.add(Uri.fromFile(file));
			}
			mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mPhotos);
			return this;
		}
	}

	/** Shares an Open Graph action; the preview shows the action's property of the given name. */
	public static class OpenGraphActionDialogBuilder extends Builder
	{
		public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName)
		{
			super(activity);
			mIntent.setType("application/json");
			mIntent.putExtra("action", action.getInnerJSONObject().toString());
			mIntent.putExtra("previewPropertyName", previewPropertyName);
		}
	}
}
