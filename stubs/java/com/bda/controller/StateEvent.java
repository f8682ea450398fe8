/* Stand-in for the MOGA controller SDK (com.bda.controller), a game-pad device that can't be had
 * here: a state of the controller and its new value (for state 4, the product version). */
package com.bda.controller;

public class StateEvent
{
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_POWER_LOW = 2;

	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;
	public static final int ACTION_TRUE = 1;

	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action)
	{
		mState = state;
		mAction = action;
	}

	public int getState()
	{
		return mState;
	}

	public int getAction()
	{
		return mAction;
	}
}
