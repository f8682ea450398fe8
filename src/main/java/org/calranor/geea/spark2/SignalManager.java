/*
 * Fans Android activity lifecycle callbacks out to every registered ISignal consumer through one
 * lazily created shared instance. The activity is expected to call the matching method here from
 * each of its own lifecycle methods. Each dispatch method walks the consumer list in registration
 * order and passes the same arguments to each non-null entry. The list is a plain ArrayList, so
 * registering or unregistering from inside a callback makes the running iterator throw
 * ConcurrentModificationException.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignalManager
{
	private static SignalManager instance = null;
	private List<ISignal> mConsumers = null;

	private SignalManager()
	{
		mConsumers = new ArrayList<ISignal>();
	}

	/**
	 * Synchronized, so two threads calling for the first time at once cannot each create their own
	 * instance.
	 */
	public static synchronized SignalManager getInstance()
	{
		if (instance == null)
		{
			instance = new SignalManager();
		}
		return instance;
	}

	/**
	 * Duplicates are kept, so a consumer added twice receives every callback twice; a null entry
	 * is accepted and later skipped by the dispatch loops.
	 */
	public void registerCallback (ISignal consumer)
	{
		mConsumers.add (consumer);
	}

	/**
	 * Removes only the first matching entry, and does nothing if the consumer is absent.
	 */
	public void unregisterCallback (ISignal consumer)
	{
		mConsumers.remove (consumer);
	}
	
	public void onCreate (Bundle savedInstanceState)
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onCreate (savedInstanceState);
			}
		}
	}
	
	public void onDestroy()
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onDestroy();
			}
		}
	}
	
	public void onPause()
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onPause();
			}
		}
	}
	
	public void onResume()
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onResume();
			}
		}
	}
	
	public void onStop()
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onStop();
			}
		}
	}
	
	public void onRestart()
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onRestart();
			}
		}
	}
	
	public void onStart()
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onStart();
			}
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onWindowFocusChanged (hasFocus);
			}
		}
	}
	
	/**
	 * Results are not filtered by requestCode here, so every consumer sees each one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Iterator<ISignal> iterator =  mConsumers.iterator();
		while (iterator.hasNext())
		{
			ISignal consumer = iterator.next();
			if (null != consumer)
			{
				consumer.onActivityResult (requestCode, resultCode, data);
			}
		}
	}
}
