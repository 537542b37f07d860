/*
 * Keeps a process-wide table from push channel numbers to IPushHandle processors. Registration
 * stores either a ready object or a class name, and each channel may be registered once; later
 * attempts for the same channel return false. Lookup returns the stored object, or for a
 * class-name entry builds one by reflection through its public no-argument constructor. Every
 * public method is synchronized, so the list is never changed while another call scans it.
 */
package com.cmcm.cmcar.mipush.hander;

import android.content.Context;

import com.cmcm.cmcar.mipush.pushapi.IPushHandle;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class FunctionHandleManager
{
	/**
	 * Both register methods set mnAction to -1 and fill exactly one of mhandle and msClassName.
	 */
	private class FunctionHandleDescription
	{
		int mnChannel;
		IPushHandle mhandle;
		String msClassName;
		int mnAction;
		
		public FunctionHandleDescription(IPushHandle h, int nChannel, int nAction)
		{
			mhandle = h;
			mnChannel = nChannel;
			mnAction = nAction;
		}
		
		public FunctionHandleDescription(String sClassName, int nChannel, int nAction)
		{
			msClassName = sClassName;
			mnChannel = nChannel;
			mnAction = nAction;
		}
	}
	
	private static FunctionHandleManager mInstance = null;
	private ArrayList<FunctionHandleDescription> mHandleArray = 
			new ArrayList<FunctionHandleDescription>();
	
	private FunctionHandleManager(Context ctx)
	{
	}
	
	/**
	 * 把消息处理注册到FunctionHandleManager
	 * @param h 处理此消息的IPushHandle类型对象
	 * @param nChannel 处理的消息类型
	 * @return 是否注册成功
	 */
	public synchronized boolean registerHandler(IPushHandle h, int nChannel)
	{
		boolean bRet = false;
		// Zero and negative channels are rejected, so a lookup for channel 0 finds no entry.
		if(h != null && nChannel > 0)
		{
			FunctionHandleDescription des = new FunctionHandleDescription(h, nChannel, -1);
			bRet = true;
			// Duplicates are checked by channel only, whether the earlier entry held an object or
			// a class name.
			for(FunctionHandleDescription handledes : mHandleArray)
			{
				if(handledes.mnChannel == nChannel)
				{
					bRet = false;
					break;
				}
			}
			
			if(bRet)
			{
				mHandleArray.add(des);
			}
		}
		
		return bRet;
	}
	
	/**
	 * 把消息处理注册到FunctionHandleManager
	 * @param sClassName 用于处理消息的IPushHandle类型类的名字
	 * @param nChannel 处理的消息类型
	 * @return 是否注册成功
	 */
	public synchronized boolean registerHandler(String sClassName, int nChannel)
	{
		boolean bRet = false;
		if(sClassName != null && sClassName.length() != 0 && nChannel > 0)
		{
			FunctionHandleDescription des = new FunctionHandleDescription(sClassName, nChannel, -1);
			bRet = true;
			for(FunctionHandleDescription handledes : mHandleArray)
			{
				if(handledes.mnChannel == nChannel)
				{
					bRet = false;
					break;
				}
			}
			
			if(bRet)
			{
				mHandleArray.add(des);
			}
		}
		
		return bRet;
	}
	
	/**
	 * 获得FunctionHandleManager的实例
	 */
	public synchronized static FunctionHandleManager getInstance(Context ctx)
	{
		// With a null context and no instance yet this returns null, so the first caller must pass
		// a real context; the context is not stored.
		if(mInstance == null && ctx != null)
		{
			mInstance = new FunctionHandleManager(ctx);
		}
		return mInstance;
	}
	
	/**
	 * 根据消息类型获得处理此消息类型的IPushHandle对象，如果处理此消息的对象不存在，
	 * 此函数会根据预先注册的类名使用反射机制产生对象
	 * @param nChannel
	 * @return 返回处理此消息的对象
	 */
	public synchronized IPushHandle getFunctionHandle(int nChannel)
	{
		if(nChannel < 0) return null;
		
		IPushHandle handle = null;
		FunctionHandleDescription handledes = null;
		
		if(handle == null)
		{
			for(FunctionHandleDescription h : mHandleArray)
			{
				if(h.mnChannel == nChannel)
				{
					handledes = h;
					handle = h.mhandle;
					break;
				}
			}
		}
		
		// Reached only for class-name entries; the new object is not saved back, so each lookup on
		// such a channel creates a fresh instance.
		if(handle == null && handledes != null && handledes.mhandle == null && handledes.msClassName != null && handledes.msClassName.length() > 0)
		{
			try
			{
				Class<?> clazz = Class.forName(handledes.msClassName);
				Constructor<?> ctor = clazz.getConstructor();
				handle = (IPushHandle) ctor.newInstance();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return handle;
	}

}
