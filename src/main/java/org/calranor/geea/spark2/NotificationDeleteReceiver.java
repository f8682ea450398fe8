/*
 * Handles the "clicked" and "canceled" broadcasts that NotificationReceiver attaches to each
 * notification, keyed by the notification tag. A click relaunches SparkActivity as a launcher
 * start and cancels the notification with that tag. For either action, the entries with that tag
 * are then dropped from AllNotificationsFile.txt, so the next notification with the tag starts its
 * summary list afresh.
 */
package org.calranor.geea.spark2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calranor.rabbidsappisodes.SparkActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class NotificationDeleteReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		int tag = intent.getExtras().getInt("tag");
		String action = intent.getAction();
		
		if(action.equals("clicked")){
			//Re-Open the app
			Intent resultIntent = new Intent(context, SparkActivity.class);
			resultIntent.setAction(Intent.ACTION_MAIN);
	        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        
	        try {
				// Sending the PendingIntent at once starts the activity from the receiver's
				// context; a canceled PendingIntent is only logged.
				PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT).send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
	        
	        //Remove current notification
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(tag);
		}
        
        /** Removing notification from file **/       
        String notifFile = "AllNotificationsFile.txt";
        String tempNotifFile = "Temp_AllNotificationsFile.txt";
        
        //Removing current notification
 		File file = context.getFileStreamPath(notifFile);
 		if(file.exists()){
 			// Kept lines are copied into this temp file, which then takes the list's name, because
 			// the list is not edited in place.
 			File NotificationFileNew = new File(context.getFilesDir(), tempNotifFile);
 	        try {
 				NotificationFileNew.createNewFile();
 	        } catch (Exception e) {
 				e.printStackTrace();
 			}
 	        
 	        try {
 	            InputStream instream = context.openFileInput(notifFile);
 	            InputStreamReader inputreader = new InputStreamReader(instream);
 	            BufferedReader buffreader = new BufferedReader(inputreader);
 	            String line;

 				try {
 					while (( line = buffreader.readLine()) != null){
 						
 						// Example: with tag 3, the lines "3,A,B" and "5,C,D" leave only "5,C,D".
 						// If every line has the tag, the temp file stays empty and replaces the
 						// list as an empty file.
 						if(tag != Integer.parseInt(line.split(",")[0])){
 							try {
 								OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(tempNotifFile, Context.MODE_APPEND));
 								out.write(line);
 								out.write("\n");
 								out.close();
 							} catch (IOException e1) {}
 						}
 					}
 					// The original is deleted first, then the rename moves the temp file to the
 					// list's name.
 					file.delete();
 					NotificationFileNew.renameTo(new File(context.getFilesDir(), notifFile));
 				} catch (IOException e) {
 					e.printStackTrace();
 				}
 				 				
 	            try {
 					instream.close();
 				} catch (IOException e) {
 					e.printStackTrace();
 				}
 	        } catch (FileNotFoundException e) {
 				e.printStackTrace();
 			}
 		}
	}
}
