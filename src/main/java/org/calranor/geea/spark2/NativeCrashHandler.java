package org.calranor.geea.spark2;

/**
 * Asks the engine to report its native crashes.
 */
public class NativeCrashHandler
{
	public native boolean registerForNativeCrash();
}
