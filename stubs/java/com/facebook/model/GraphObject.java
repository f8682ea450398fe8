/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook.model;

import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

/** A Facebook object as its JSON properties; a graph object set as a property nests its JSON. */
public class GraphObject
{
	final JSONObject mJson = new JSONObject();

	public void setProperty(String name, Object value)
	{
		try
		{
			mJson.put(name, value instanceof GraphObject ? ((GraphObject)value).mJson : value);
		}
		catch (JSONException e)
		{
			throw new FacebookException(e.getMessage());
		}
	}

	public JSONObject getInnerJSONObject()
	{
		return mJson;
	}

	public static class Factory
	{
		public static <T extends GraphObject> T create(Class<T> graphObjectClass)
		{
			try
			{
				return graphObjectClass.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new FacebookException(e.getMessage());
			}
		}
	}
}
