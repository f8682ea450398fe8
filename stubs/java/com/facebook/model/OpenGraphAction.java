/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook.model;

/** An Open Graph action: what the player did, with its "type". */
public class OpenGraphAction extends GraphObject
{
	public void setType(String type)
	{
		setProperty("type", type);
	}
}
