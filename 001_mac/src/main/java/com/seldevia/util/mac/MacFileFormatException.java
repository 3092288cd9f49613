package com.seldevia.util.mac;

/**
 * generalized class to report exceptions in mac encoding decoding in many forms.
 * 
 */
public class MacFileFormatException extends Exception
{
	/**
	 * Constructs a MacFileFormatException object with <code> null </code> as its error detail
	 * message.
	 */
	public MacFileFormatException()
	{
		super();
	}

	/**
	 * Constructs a MacFileFormatException object with specified Error message.
	 * 
	 * @param errorMessage
	 *            error message
	 */
	public MacFileFormatException(String errorMessage)
	{
		// The message is the only detail carried, and no cause is attached.
		super(errorMessage);
	}
}
