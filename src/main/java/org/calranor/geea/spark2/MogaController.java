/*
 * Holds the latest state of a gamepad driven through the com.bda.controller library, in one shared
 * instance that Init creates only below API level 21. The listener feeds key, stick, trigger and
 * id changes into the setters. The setters turn key codes into a bit mask, and for buttons and
 * sticks they call the native OnModified with the current controller id. The main side reads the
 * same public fields back through the getters. OnPause, OnResume and OnDestroy pass lifecycle
 * calls on to the library controller when one was obtained.
 */
package org.calranor.geea.spark2;

import android.os.Build;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.calranor.rabbidsappisodes.SparkActivity;

public class MogaController
{
	/**
	 * Each button constant is a distinct single bit, so several held buttons combine in one int;
	 * ConvertButton returns these masks.
	 */
	public static final int 	A = 0x00000002;
	public static final int 	B = 0x00000004;
	public static final int 	X = 0x00000001;
	public static final int 	Y = 0x00000008;
	public static final int 	L1 = 0x00000010;
	public static final int 	L2 = 0x00000040;
	public static final int 	L3 = 0x00000100;
	public static final int 	R1 = 0x00000020;
	public static final int 	R2 = 0x00000080;
	public static final int 	R3 = 0x00000200;
	
	public static final int 	DPAD_UP    = 0x00002000;
	public static final int 	DPAD_DOWN  = 0x00004000;
	public static final int 	DPAD_LEFT  = 0x00008000;
	public static final int 	DPAD_RIGHT = 0x00010000;
	
	public static final int 	SELECT = 0x00000800;
	public static final int 	START = 0x00000400;
	public static final int 	BACK =  0x00001000;
	
	/**
	 * Stays null unless Init ran below API level 21; every listener callback reaches the
	 * controller state through this field.
	 */
	public static MogaController instance = null;
	private Controller          mController = null;
	private MogaControllerListener mListener = null;
	
	public int					mControllerId = 0;
	public int                  mButtonStates = 0;
	public int                  mRawButtonValue = 0;
	public float                mLeftStickX = 0;
	public float                mLeftStickY = 0;
	public float                mRightStickX = 0;
	public float                mRightStickY = 0;
	public float                mLeftTrigger = 0;  // 0:1 => up:down
	public float                mRightTrigger = 0; // 0:1 => up:down
	
	private MogaController()
	{
		// init must come before setListener. The constructor ends by resuming the library
		// controller so it starts delivering events.
		mController = Controller.getInstance( SparkActivity.thiz );
		if( mController != null )
		{
			mController.init();
			mListener = new MogaControllerListener();
			mController.setListener( mListener, null );
			OnResume();
		}
	}
	
	public static void Init()
	{
		if( Build.VERSION.SDK_INT < 21 )
		{
			instance = new MogaController();
		}
	}
	
	public void OnPause()
	{
		//invoked from main
		if( mController != null )
			mController.onPause();
	}
	
	public void OnResume()
	{
		//invoked from main
		if( mController != null )
			mController.onResume();
	}
	
	public void OnDestroy()
	{
		//invoked from main
		if( mController != null )
			mController.exit();
	}
	
	/*
	invoked from listener
	*/
	public void SetButtonStates( int aButtonStates )
	{
		mButtonStates = aButtonStates;
		OnModified( mControllerId );
	}
	
	/**
	 * Example on product version 1: a KEYCODE_BUTTON_A press sets bit A (0x2) in mButtonStates,
	 * and its release clears it. A key code with no mapping converts to 0 and leaves mButtonStates
	 * unchanged. mRawButtonValue takes the key code number itself, not a mapped bit.
	 */
	public void SetButton( int aKeycode, boolean aDown )
	{
		// convert keycode to our buttons
		if ( aDown )
		{
			mRawButtonValue |= aKeycode;
			mButtonStates |= ConvertButton( aKeycode );
		}
		else
		{
			mRawButtonValue &= ~aKeycode;
			mButtonStates &= ~ConvertButton( aKeycode );
		}

		OnModified( mControllerId );
	}
	
	public void SetRawButtonValue( int aRawValue )
	{
		mRawButtonValue = aRawValue;
		OnModified( mControllerId );
	}
	
	public void SetLeftStick( float aX, float aY )
	{
		mLeftStickX = aX;
		mLeftStickY = aY;
		OnModified( mControllerId );
	}
	
	public void SetRightStick( float aX, float aY )
	{
		mRightStickX = aX;
		mRightStickY = aY;
		OnModified( mControllerId );
	}
	
	/**
	 * Unlike the stick and button setters, the trigger setters do not call OnModified, so a
	 * trigger change alone reaches native code only through GetLeftTrigger and GetRightTrigger.
	 */
	public void SetLeftTrigger( float aLeftTrigger )
	{
		mLeftTrigger = aLeftTrigger;
	}
	
	public void SetRightTrigger( float aRightTrigger )
	{
		mRightTrigger = aRightTrigger;
	}
	
	/**
	 * The listener sets a fresh id on each new connection; until then OnModified reports 0.
	 */
	public void SetControllerId( int aControllerId )
	{
		mControllerId = aControllerId;
	}
	
	/*
	invoked from main
	*/
	public int GetButtonStates()
	{
		return mButtonStates;
	}
	
	public int GetRawButtonValue()
	{
		return mRawButtonValue;
	}
	
	public float GetLeftStickX()
	{
		return mLeftStickX;
	}
	
	public float GetLeftStickY()
	{
		return mLeftStickY;
	}
	
	public float GetRightStickX()
	{
		return mRightStickX;
	}
	
	public float GetRightStickY()
	{
		return mRightStickY;
	}
	
	public float GetLeftTrigger()
	{
		return mLeftTrigger;
	}
	
	public float GetRightTrigger()
	{
		return mRightTrigger;
	}
	
	public int GetProductVersion()
	{
		// state 4: current product version of the connected controller
	    return mController.getState( 4 );
	}
	
	/**
	 * Version 1 maps the face, shoulder, start, select, d-pad and back keys. Version 0 maps the
	 * same set without the d-pad, so d-pad keys convert to 0 there. Any other version maps every
	 * key to 0. Each call asks the library for its state once or twice through GetProductVersion.
	 */
	private int ConvertButton(int aButton) 
	{	
		if(GetProductVersion() ==  1)
		{
			switch (aButton) 
			{
				case KeyEvent.KEYCODE_BUTTON_B:
					return B; 
				case KeyEvent.KEYCODE_BUTTON_A:
					return A;
				case KeyEvent.KEYCODE_BUTTON_X:
					return X;
				case KeyEvent.KEYCODE_BUTTON_Y:
					return Y;
				case KeyEvent.KEYCODE_BUTTON_L1:
					return L1;
				case KeyEvent.KEYCODE_BUTTON_R1:
					return R1;
				case KeyEvent.KEYCODE_BUTTON_L2:
					return L2;
				case KeyEvent.KEYCODE_BUTTON_R2:
					return R2;
				case KeyEvent.KEYCODE_BUTTON_START: //start
					return START;
				case KeyEvent.KEYCODE_BUTTON_SELECT://select
					return SELECT;
				case KeyEvent.KEYCODE_DPAD_UP:		//dpad_up
					return DPAD_UP;
				case KeyEvent.KEYCODE_DPAD_LEFT:	//dpad_left
					return	DPAD_LEFT;
				case KeyEvent.KEYCODE_DPAD_DOWN:	//dpad_down
					return DPAD_DOWN;
				case KeyEvent.KEYCODE_DPAD_RIGHT:	//dpad_right
					return DPAD_RIGHT;
				case KeyEvent.KEYCODE_BACK:
					return BACK;
				default:
					return 0;
			} 
		}
		else if(GetProductVersion() ==  0)
		{
			switch (aButton) 
			{
				case KeyEvent.KEYCODE_BUTTON_B:
					return B; 
				case KeyEvent.KEYCODE_BUTTON_A:
					return A;
				case KeyEvent.KEYCODE_BUTTON_X:
					return X;
				case KeyEvent.KEYCODE_BUTTON_Y:
					return Y;
				case KeyEvent.KEYCODE_BUTTON_L1:
					return L1;
				case KeyEvent.KEYCODE_BUTTON_R1:
					return R1;
				case KeyEvent.KEYCODE_BUTTON_L2:
					return L2;
				case KeyEvent.KEYCODE_BUTTON_R2:
					return R2;
				case KeyEvent.KEYCODE_BUTTON_START: //start
					return START;
				case KeyEvent.KEYCODE_BUTTON_SELECT://select
					return SELECT;
				case KeyEvent.KEYCODE_BACK:
					return BACK;
				default:
					return 0;
			}       
		}
		else
		{
			return 0;
		}
    }
	
	/**
	 * Implemented in native code and given only the controller id; the changed values stay in the
	 * public fields and the getters.
	 */
	private native void OnModified( int aControllerId );
	public  native void OnConnected( int aControllerId );
	public  native void OnDisconnected( int aControllerId );
}
