/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook.model;

/** An Open Graph object an action is done on. */
public class OpenGraphObject extends GraphObject
{
	public static class Factory
	{
		/** A new object of the given type, to be created when the action is posted. */
		public static OpenGraphObject createForPost(String type)
		{
			OpenGraphObject object = new OpenGraphObject();
			object.setProperty("type", type);
			return object;
		}
	}
}
