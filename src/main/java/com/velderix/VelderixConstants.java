package com.velderix;

/**
 *this class is the for constants
 */
public class VelderixConstants {  
	/**
	 * Compile-time constant, so callers inline it and must be recompiled after a change.
	 */
	public static final boolean DEVELOPER_MODE=true;
}
