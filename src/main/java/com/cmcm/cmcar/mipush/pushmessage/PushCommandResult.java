/*
 * Wraps an int command result code.
 */
package com.cmcm.cmcar.mipush.pushmessage;

public class PushCommandResult
{
	public static final int Command_OK = 0;
	public static final int Command_Fail = 1;
	
	private int mResult;
	
	/**
	 * Declared with a void return, this is an ordinary method and not a constructor, so a new
	 * object reports 0 (Command_OK) until this method is called.
	 */
	public void PushCommandResult(int nResult)
	{
		mResult = nResult;
	}
	
	public int getResult()
	{
		return mResult;
	}
}
