/*
 * Posts a notification from the broadcast's extras and groups repeated posts under one tag. Each
 * receipt appends a "tag,title,body" line to AllNotificationsFile.txt and reads back every line
 * with the same tag to build an inbox summary and a count. For a non-repeating notification it
 * also drops the tag's entries from NotificationFile.txt. Because notify uses the tag as the
 * notification id, a later post with the same tag replaces the shown one with a longer list. The
 * click and delete intents lead to NotificationDeleteReceiver, which clears that tag's history.
 */
package org.calranor.geea.spark2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.calranor.rabbidsappisodes.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver{
	
	static final String GROUP_ID = "Spark2";
	
	/**
	 * Looks a resource up by name, type and package; getIdentifier returns 0 when no such resource
	 * exists, and -1 comes back only if the lookup throws.
	 */
	public int getResourseId(String pVariableName, String pResourcename, String pPackageName, Context context) {
        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    } 
		
	@Override
	public void onReceive(Context context, Intent intent) {
			    
	    String alertBody = intent.getExtras().getString("alertBody");
	    String launchImage = intent.getExtras().getString("launchImage");
	    String soundName = intent.getExtras().getString("soundName");
	    intent.getExtras().getInt("badgeNumber");
	    String notifTitle = intent.getExtras().getString("notifTitle");
	    int tag = intent.getExtras().getInt("tag");
	    String repeatInterval = intent.getExtras().getString("repeatInterval");
	    
	    ArrayList<String> notificationsText = new ArrayList<String>();
	    ArrayList<String> notificationsTitle = new ArrayList<String>();
	    
	    /** Add notification to the file holding all notifications **/
	    try {
			// The entry is appended before the file is read back, so the list always includes the
			// current one. A comma inside the title or body would shift the fields when the line
			// is split; a line break in them is written as a space, so the entry stays one line.
			OutputStreamWriter allNotif = new OutputStreamWriter(context.openFileOutput("AllNotificationsFile.txt", Context.MODE_APPEND));
			allNotif.write(Integer.toString(tag) + "," + PopupJava.oneLine(notifTitle) + "," + PopupJava.oneLine(alertBody));

            allNotif.write("\n");
		    allNotif.close();
		} catch (IOException e1) {}
			    
	    /** Collect all notifications sharing this tag **/
	    try {
		    InputStream allNotifReader = context.openFileInput("AllNotificationsFile.txt");
	        BufferedReader allNotifbuffreader = new BufferedReader(new InputStreamReader(allNotifReader));
	        String allNotifLine;
	        	        	       
	        try {
			    while (( allNotifLine = allNotifbuffreader.readLine()) != null){
				        
			    	// The limit keeps an empty last field, such as an empty body.
			    	String[] params = allNotifLine.split(",", -1);
			    	
			    	// Entries match on the numeric tag in the first field, so both lists keep file
			    	// order, oldest first.
			    	if(tag == Integer.parseInt(params[0])){
					    notificationsTitle.add(params[1]);
					    notificationsText.add(params[2]);
			    	}
			    }
			    allNotifReader.close();
			} catch (IOException e) {}
	    } catch (FileNotFoundException e) {}
	      
	    /** Non-repeating notification: remove it from the notification file **/
	    if(repeatInterval.equals("null")){
		    File file = context.getFileStreamPath("NotificationFile.txt");
			if(file.exists()){
			    // Same copy-and-replace scheme as NotificationDeleteReceiver: lines whose first
			    // field is not the tag go to the copy, which then takes the original's name.
			    File NotificationFile = new File(context.getFilesDir(), "NotificationFileCopy.txt");
		        
			    try {
					NotificationFile.createNewFile();
		        } catch (Exception e) {
					e.printStackTrace();
				}
		        
		        try {
		            InputStream instream = context.openFileInput("NotificationFile.txt");
		            InputStreamReader inputreader = new InputStreamReader(instream);
		            BufferedReader buffreader = new BufferedReader(inputreader);
		            String line;

					try {
						while (( line = buffreader.readLine()) != null){
							
							if(tag != Integer.parseInt(line.split(",")[0])){
								try {
									OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput("NotificationFileCopy.txt", Context.MODE_APPEND));
									out.write(line);
									out.write("\n");
									out.close();
								} catch (IOException e1) {}
							}
						}
						file.delete();
						NotificationFile.renameTo(new File(context.getFilesDir(), "NotificationFile.txt"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					 				
		            try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        } catch (FileNotFoundException e) {}
			}
	    }
	    
	    /** Create summary **/
	    NotificationCompat.InboxStyle notifStyle = new NotificationCompat.InboxStyle()
            .setBigContentTitle(notifTitle);
	    String line;
	    // Walking backwards lists the newest entry first. Fields equal to the text "null" are left
	    // out: title "null" with body "Hi" gives "Hi", while title "A" with body "null" gives "A "
	    // with a trailing space.
	    for(int i = notificationsTitle.size()-1; i >= 0; i--){
	    	line = "";
	    	if(!notificationsTitle.get(i).equals("null")){
	    		line = line + notificationsTitle.get(i) + " ";
	    	}
	    	if(!notificationsText.get(i).equals("null")){
	    		line = line + notificationsText.get(i);
	    	}
	    	
	    	notifStyle.addLine(line);
	    }
	          
	    /** Create the notification**/
	    //- Delete the notification and remove it from file
	    Intent notifDeleteIntent = new Intent(context, NotificationDeleteReceiver.class);
	    notifDeleteIntent.putExtra("tag", tag);
	    
	    // The icon falls back to R.drawable.notification when launchImage is null or "null".
	    // setNumber shows how many entries share the tag, the current one included.
	    NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
	        .setSmallIcon((launchImage!=null && launchImage.compareTo("null")!=0) ? getResourseId(launchImage, "drawable", context.getPackageName(), context) : R.drawable.notification)
	        .setContentTitle(notifTitle)
	        .setContentText(alertBody)
	        .setStyle(notifStyle)
	        .setNumber(notificationsTitle.size())
	        .setDeleteIntent(PendingIntent.getBroadcast(context, tag, notifDeleteIntent.setAction("canceled"), PendingIntent.FLAG_CANCEL_CURRENT))
	        .setContentIntent(PendingIntent.getBroadcast(context, tag, notifDeleteIntent.setAction("clicked"), PendingIntent.FLAG_CANCEL_CURRENT));
	    
	    // Without a sound name the default sound plays; otherwise the name becomes a raw resource
	    // URI built from the package name and the resource id.
	    if(soundName == null){
	    	mBuilder.setDefaults(Notification.DEFAULT_SOUND);
	    }else{
	    	mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + getResourseId(soundName, "raw", context.getPackageName(), context)));
	    }
	     
	    NotificationManager mNotificationManager =
	        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Posting under the tag replaces an earlier notification with the same tag rather than
	    // adding another.
	    mNotificationManager.notify(tag, mBuilder.build());
	}
}
