/* Stand-in for the MOGA controller SDK (com.bda.controller), a game-pad device that can't be had
 * here: the positions of the two sticks and the two analog triggers. */
package com.bda.controller;

public class MotionEvent
{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	public static final int AXIS_RZ = 3;
	public static final int AXIS_LTRIGGER = 4;
	public static final int AXIS_RTRIGGER = 5;

	private final float[] mAxes;

	public MotionEvent(float x, float y, float z, float rz, float lTrigger, float rTrigger)
	{
		mAxes = new float[] { x, y, z, rz, lTrigger, rTrigger };
	}

	public float getAxisValue(int axis)
	{
		return mAxes[axis];
	}
}
