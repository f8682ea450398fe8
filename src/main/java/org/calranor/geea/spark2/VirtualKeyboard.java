/*
 * Connects the activity lifecycle to a soft-keyboard implementation chosen by device model and
 * passes that implementation's key, auto-hide and back events to native code. It registers with
 * SignalManager when constructed. mImpl is only chosen in onCreate, so the keyboard and lifecycle
 * calls need onCreate to have run first.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class VirtualKeyboard implements ISignal, VKInterface.VKListener
{
   /**
    * Null until onCreate; every forwarding method dereferences it.
    */
   private VKInterface mImpl;

   public VirtualKeyboard()
   {
      SignalManager.getInstance().registerCallback(this);
   }

   public void openSoftKeyboard()
   {
	   mImpl.openSoftKeyboard();
   }
   
   public void closeSoftKeyboard()
   {
	   mImpl.closeSoftKeyboard();
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // VK implementation is device dependent
      final String model = Build.MODEL;
      // Nexus 6 and Nexus 5 get VKImplMotorola, and every other model gets VKImplDefault.
      if (model.equals( "Nexus 6" ) || model.equals( "Nexus 5" ))
      {
         mImpl = new org.calranor.geea.spark2.VKImplMotorola( this, true );
      }
      else
      {
         mImpl = new org.calranor.geea.spark2.VKImplDefault( this );
      }

      mImpl.onCreate();
   }

   @Override
   public void onDestroy()
   {
	   // The implementation closes the keyboard and does its own clean-up.
	   mImpl.onDestroy();
   }

   @Override
   public void onPause()
   {
      mImpl.onPause();
   }

   @Override
   public void onResume()
   {
      mImpl.onResume();
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
      mImpl.onWindowFocusChanged(hasFocus);
   }

   // Called from VKListener
   @Override
   public void onKey( int keyCode )
   {
      onSoftKeyboardKeyPressed( keyCode );
   }

   // Called from VKListener
   @Override
   public void onAutoHide()
   {
      onSoftKeyboardAutoHide();
   }

   // Called from VKListener
   @Override
   public void onBack()
   {
      onSoftKeyboardKeyBack();
   }

   // UNUSED
   @Override
   public void onStop()
   {
   }

   // UNUSED
   @Override
   public void onRestart()
   {
   }

   // UNUSED
   @Override
   public void onStart()
   {
   }

   // UNUSED
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
   }

   /**
    * Native receivers for the keyboard events forwarded from the VKListener callbacks above.
    */
   public native static void onSoftKeyboardKeyPressed(int key);

   public native static void onSoftKeyboardAutoHide();

   public native static void onSoftKeyboardKeyBack();
}
