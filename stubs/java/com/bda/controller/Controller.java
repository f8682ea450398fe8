/* Stand-in for the MOGA controller SDK (com.bda.controller), a game-pad device that can't be had
 * here: the one controller of the device, which the host drives through dispatch(). */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Controller
{
	private static Controller sInstance = null;

	private boolean mBound = false;
	private boolean mPaused = true;
	private ControllerListener mListener = null;
	private final Map<Integer, Integer> mStates = new HashMap<Integer, Integer>();

	private Controller()
	{
	}

	public static Controller getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new Controller();
		}
		return sInstance;
	}

	public void init()
	{
		mBound = true;
	}

	/**
	 * Events are delivered at once on the thread that dispatches them; the handler is not used.
	 */
	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
	}

	public void onPause()
	{
		mPaused = true;
	}

	public void onResume()
	{
		mPaused = false;
	}

	/**
	 * Lets go of the listener; the next getInstance makes a new controller.
	 */
	public void exit()
	{
		mBound = false;
		mListener = null;
		sInstance = null;
	}

	/**
	 * The last action of the given state, 0 before any.
	 */
	public int getState(int state)
	{
		Integer action = mStates.get(state);
		return action != null ? action : 0;
	}

	/**
	 * The host's side: the device sends an event. A state event also sets that state. Events reach
	 * the listener only while the controller is initialised and not paused.
	 */
	public void dispatch(Object event)
	{
		if (event instanceof StateEvent)
		{
			mStates.put(((StateEvent) event).getState(), ((StateEvent) event).getAction());
		}
		if (!mBound || mPaused || mListener == null)
		{
			return;
		}
		if (event instanceof KeyEvent)
		{
			mListener.onKeyEvent((KeyEvent) event);
		}
		else if (event instanceof MotionEvent)
		{
			mListener.onMotionEvent((MotionEvent) event);
		}
		else if (event instanceof StateEvent)
		{
			mListener.onStateEvent((StateEvent) event);
		}
	}
}
