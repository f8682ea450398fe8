/*
 * Passes library controller callbacks on to the shared MogaController.instance. Key events become
 * SetButton calls, and motion events update both sticks and, on product version 1, the triggers.
 * Connection events assign and report a controller id, and mConnected keeps a repeated connect
 * event from issuing a second id.
 */
package org.calranor.geea.spark2;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.UUID;

public class MogaControllerListener implements ControllerListener
{
	private int						mControllerId = -1;
	private boolean 					mConnected = false;
	
	  @Override
	  public void onKeyEvent( KeyEvent aEvent )
	  {
	      int     keyCode = aEvent.getKeyCode();
	      // Any action other than ACTION_DOWN counts as a release.
	      boolean down    = ( aEvent.getAction() == KeyEvent.ACTION_DOWN );
	      MogaController.instance.SetButton( keyCode, down );			
	  }
	  
	  @Override
	public void onMotionEvent( MotionEvent aEvent )
	{
	    final float leftStickX = aEvent.getAxisValue(MotionEvent.AXIS_X);
	    final float leftStickY = aEvent.getAxisValue(MotionEvent.AXIS_Y);
	    final float rightStickX = aEvent.getAxisValue(MotionEvent.AXIS_Z);
	    final float rightStickY = aEvent.getAxisValue(MotionEvent.AXIS_RZ);
	  	
	    MogaController.instance.SetLeftStick( leftStickX, leftStickY )			;
	    MogaController.instance.SetRightStick( rightStickX, rightStickY );
	    	    
	    // Triggers are read only for product version 1; on other versions the trigger fields keep
	    // their last values, 0 if never set.
	    if(MogaController.instance.GetProductVersion() == 1)
	  	{
	    	final float leftTrigger = aEvent.getAxisValue(MotionEvent.AXIS_LTRIGGER);
	    	final float rightTrigger = aEvent.getAxisValue(MotionEvent.AXIS_RTRIGGER);
	    
	    	MogaController.instance.SetLeftTrigger(leftTrigger);
	    	MogaController.instance.SetRightTrigger(rightTrigger);
	  	}
	      	    
	}
	  
	  @Override
	  public void onStateEvent( StateEvent aEvent )
	  {
		  switch ( aEvent.getState() )
		  {
		  case StateEvent.STATE_CONNECTION:

			  if( aEvent.getAction() == StateEvent.ACTION_CONNECTED )
			  {
				  if ( ! mConnected)
				  {					  
					  // A new id is drawn from a random UUID hash on each fresh connection and is
					  // stored in the controller before OnConnected reports it.
					  mControllerId = Math.abs( UUID.randomUUID().hashCode() );
					  MogaController.instance.SetControllerId( mControllerId );
					  MogaController.instance.OnConnected( mControllerId );
					  mConnected = true;
				  }
			  }
			  else if ( aEvent.getAction() == StateEvent.ACTION_DISCONNECTED )
			  {
				  // Sent even without a prior connect, in which case the reported id is -1.
				  MogaController.instance.OnDisconnected( mControllerId );
				  mConnected = false;
			  }
			  break;
		  case StateEvent.STATE_POWER_LOW:
			  if( aEvent.getAction() ==  StateEvent.ACTION_TRUE )
			  {
				  // low battery is not handled
			  }
			  break;
		  }
	  }
}
