/*
 * Returns the device's local IPv4 address as a dotted string, or null when there is no active
 * network, the network is neither Wi-Fi nor mobile, or no address can be found.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.calranor.rabbidsappisodes.SparkActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SocketJava
{
	public static synchronized String getLocalAddress()
	{
		String ip = null;
		
		Context cntxt = SparkActivity.thiz;
		ConnectivityManager connectivityManager = (ConnectivityManager) cntxt.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();		
		if (activeNetworkInfo == null)
		{
			// No active network
			return ip;
		}
		if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			WifiManager myWifiManager = (WifiManager) cntxt.getSystemService (Context.WIFI_SERVICE);
			WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			// WifiInfo gives the address packed in an int, and Formatter turns it into dotted IPv4
			// text.
			int i_ip = myWifiInfo.getIpAddress();
			ip = Formatter.formatIpAddress (i_ip);
		}
		else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			try
			{
				InetAddress ret = null;
				Enumeration<NetworkInterface> interfs = NetworkInterface.getNetworkInterfaces();

				// Name of the interface that holds the local host address; below, an interface
				// whose display name matches it is skipped.
				String hostName = NetworkInterface.getByInetAddress (InetAddress.getLocalHost()).getName();
				while (interfs.hasMoreElements())
				{
					try
					{
						NetworkInterface activeInterf = interfs.nextElement();
						// The first interface that is not loopback, is not the one named above and
						// has an IPv4 address ends the search.
						if (!activeInterf.isLoopback() && !hostName.equalsIgnoreCase (activeInterf.getDisplayName()))
						{
							Enumeration<InetAddress> addrs = activeInterf.getInetAddresses();							
							// The first IPv4 address is taken. An interface with none throws
							// NoSuchElementException and is skipped.
							ret = addrs.nextElement();
							while (!(ret instanceof Inet4Address))
								ret = addrs.nextElement();
							break;
						}
					}
					catch (NoSuchElementException e)
					{
						// An IPv6 address of a skipped interface is not kept.
						ret = null;
						continue;
					}
				}
				// When no interface qualifies, ret is still null and this throws; the catch below
				// leaves ip null, as it does for any other failure in this branch.
				ip = ret.getHostAddress();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}  
		}
		
		return ip;
	}
}
