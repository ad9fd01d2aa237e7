package com.priraro.codegen;

/**
 * Basic logging handler. This interface ensures logging
 * messages can be gathered by the code generation tool as needed.
 * 
 *
 */
public interface LogHandler {
	
	/**
	 * Called by generators when information should be passed downstream.
	 * 
	 * Information should be sent to the appropriate target, such
	 * as standard out or the debugger log.
	 * 
	 * @param message
	 * 		The message to log
	 */
	void info(String message);
	
	/**
	 * See {@link #info(String)}.
	 * @param message
	 * 		The message to log
	 */
	void warn(String message);
	
	/**
	 * See {@link #info(String)}.
	 * 
	 * @param message
	 * 		The message to log
	 */
	void error(String message);

}
