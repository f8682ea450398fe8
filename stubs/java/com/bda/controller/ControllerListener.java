/* Stand-in for the MOGA controller SDK (com.bda.controller), a game-pad device that can't be had
 * here: what the controller tells its listener. */
package com.bda.controller;

public interface ControllerListener
{
	public void onKeyEvent(KeyEvent event);
	public void onMotionEvent(MotionEvent event);
	public void onStateEvent(StateEvent event);
}
