package org.calranor.geea.spark2.downloadManager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Started for a result by SparkActivity with the licence key in PUBLIC_KEY. Reports RESULT_OK when every
 * file of xAPKS is in place with its size; otherwise the files can only be downloaded from Google Play once
 * its licence check allows it, and a refusal is reported as RESULT_CANCELED. The outcome is also left in
 * ResultCode, which SparkActivity reads.
 */
public class DownloadActivity extends Activity implements LicenseCheckerCallback {

	public static int ResultCode = RESULT_CANCELED;
	public static XAPKFile[] xAPKS = null;

	public static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatus = new TextView(this);
		setContentView(mStatus);

		if (expansionFilesDelivered()) {
			finishWith(RESULT_OK);
		} else {
			mStatus.setText("Checking the licence before downloading the game files...");
			new LicenseChecker(getIntent().getStringExtra("PUBLIC_KEY")).checkAccess(this);
		}
	}

	private boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void dontAllow() {
		mStatus.setText("The game files can't be downloaded: the licence check refused.");
		finishWith(RESULT_CANCELED);
	}

	private void finishWith(int resultCode) {
		ResultCode = resultCode;
		setResult(resultCode);
		finish();
	}
}
