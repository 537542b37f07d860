/*
 * Schedules and runs batched uploads of cached log files. requestReport, called directly or by the
 * one-shot timer, checks the client, the reporting flag and the network. onStartReport then uses
 * needBatchReport to decide whether to start a background upload, and always tries to arm the next
 * timer. The upload thread trims each priority's cache directory, sends its files through
 * KSupportBatchReporter with the values stored by init, and clears mIsReporting when it finishes.
 * init must run first, since the reporting paths use the client, control and context it stores.
 */
package com.cmcm.support;

import android.content.Context;

import java.io.File;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class KSupportBatchManager
{
	private KSupportClient		mClient = null;
	private KSupportControl		mControl = null;
	private KSupportBatchReporter mBatchRep = new KSupportBatchReporter();
	private KSupportConfig	   mConfig = null;
	
	// KSupportControl分发数据
	private int					mProduceId = -1;	// PRODUCE ID
	private int					mExpireDay = 0;		// 数据保留天数 
	private String				mKfmtPath = null;	// 日志文件格式路径
	private	String				mDataPublic = null;
	
	/**
	 * Set and cleared under mSyncObj; onStartReport checks and sets it within one lock hold, so at
	 * most one upload thread runs at a time.
	 */
	private volatile boolean    mIsReporting = false;
	
	private final Object        mSyncObj = new Object();
	
	private Context				mContext = null;
	
	static public int           ADD_INTERVAL = 5 * 1000; 
	/**
	 * Once either priority's cache directory holds this many files, needBatchReport starts an
	 * upload before the interval ends.
	 */
	static public int			MIN_BATCH_REPORT_FILE_COUNT = 30;
	
	private Timer				mReportTimer = null; 
	private TimerTask			mReportTask = null;
	/**
	 * Guards mReportTimer and mReportTask, which the caller's thread and the timer thread both
	 * reach.
	 */
	private final Object		mTimerSync = new Object();
	
	public boolean init ( KSupportClient client, Context context, KSupportControl control, String dataPublic, KSupportConfig config )
	{
		mContext = context;	
		mControl = control;
		this.mClient = client;
		mProduceId = control.getProductID();
		mExpireDay = control.getValidityDays();
		
		// The format path is the app files directory plus the environment's relative format path,
		// joined with a slash.
		mKfmtPath = KSupportUtil.getFilesDir(context).getAbsolutePath() + "/";
		mKfmtPath = mKfmtPath + mClient.getEnv().getFmtDstFilePath();	
		mDataPublic = dataPublic;
		mConfig = config;
		return true;
	}
	
	public void requestReport()
	{
		if (mClient == null || false == mClient.isInited())
		{
			return;
		}
		
		synchronized (mSyncObj)
		{
			if (mIsReporting)
			{
				return;
			}
		}
		
		if (KSupportCommon.isNetworkActive(mContext))
		{
		    onStartReport();
		}
	}
	
	protected void onStartReport()
	{				
		if( needBatchReport() )
		{			
			synchronized (mSyncObj)
			{
				if( !mIsReporting )
				{
					if (mConfig!=null)
					{
						// Stamping the time before the thread starts makes the next interval in
						// needBatchReport and getInterval count from this upload.
						mConfig.setLastBatchReportTime(System.currentTimeMillis());
					}
					
					reportBatchData();
				}
			}
			
			// Dropping the pending timer lets setNextReportTimer below arm a fresh one that counts
			// from the new report time.
			clearTimer();
		}
		
		// Runs even when no upload was needed, but it only schedules when no timer is currently
		// held.
		setNextReportTimer();
	}
	
	private boolean needBatchReport()
	{
        long now = System.currentTimeMillis();
        long lastBatchReportTime = now;
        
        if (mConfig!=null)
        {
            lastBatchReportTime = mConfig.getLastBatchReportTime();
        }
        
        // An upload is due once the WiFi interval has passed since the last report, on any
        // network. For example, with a 60000 ms interval and 20000 ms elapsed, only a directory
        // holding 30 or more files triggers it. Without a config, elapsed time is 0, so only the
        // file count decides.
        if ( ( now - lastBatchReportTime ) < mClient.getEnv().getIntervalWifiNet() )
        {
            for( int nPriority = 0; nPriority < 2; nPriority ++ )
            {
                if ( KSupportUtil.getIchCount_CACHE_DIR(mContext, nPriority, mClient.getEnv().getCacheDirectoryName() ) >= MIN_BATCH_REPORT_FILE_COUNT)
                {
                    return true;
                }
            }
            return false;
        }
		return true;
	}
	
	private void setNextReportTimer()
	{	
		if( mReportTimer == null )
		{
			long interval = getInterval();
			// A negative value means neither WiFi nor a mobile network is active, so no timer is
			// set.
			if( interval >= 0 )
			{
				synchronized (mTimerSync)
				{
					// Checked again under the lock: another caller may have set a timer since.
					if( mReportTimer != null )
					{
						return;
					}
					mReportTimer = new Timer();
					mReportTask = new TimerTask()
					{				
						@Override
						public void run() {
							requestReport();
						}
					};
					
					mReportTimer.schedule( mReportTask, interval );	
				}
			}
		}		
	}
	
	private long getInterval()
	{
		long interval = -1;
		
		int netType = KSupportCommon.getNetworkType(mContext);
		if( netType == KSupportCommon.NET_WIFI )
		{
			interval = mClient.getEnv().getIntervalWifiNet();
		}
		else if( netType == KSupportCommon.NET_2G
				|| netType == KSupportCommon.NET_3G
				|| netType == KSupportCommon.NET_4G )
		{
			// mobile net
			interval = mClient.getEnv().getIntervalMobileNet();
		}
		else
		{
			return interval;
		}
		
		long now = System.currentTimeMillis();
		long lastBatchReportTime = now;
		if (mConfig != null)
		{
			lastBatchReportTime = mConfig.getLastBatchReportTime();
		}
		// Time left in the interval plus ADD_INTERVAL: an interval of 60000 with 20000 elapsed
		// gives 45000 ms. If the interval has already passed (70000 elapsed gives -5000), a full
		// interval is used instead.
		long delta = interval - (now - lastBatchReportTime) + ADD_INTERVAL;
		if( delta <= 0 )
		{
			delta = interval;
		}
		
		return delta;
	}
	
	private void clearTimer()
	{
        if ( null != mClient.getKLog() ) 
        {
            mClient.getKLog().D( "KSupport", "clear batch timer" );
        }	    
		
		synchronized (mTimerSync)
		{
		    if ( null != mReportTask ) 
		    {
		        mReportTask.cancel();
		        mReportTask = null;
		    }
		    
		    if ( null != mReportTimer ) 
		    {
		        // Both fields are nulled after cancelling so setNextReportTimer creates a new
		        // Timer, because a cancelled Timer cannot schedule again.
		        mReportTimer.purge();
		        mReportTimer.cancel();
		        mReportTimer = null;
		    }
		}
	}
	
	private String getServerUrl(int priority)
	{
		if (mControl == null)
		{
			return null;
		}
		
		return mControl.getServerUrl(priority);
	}
	
	private void reportBatchData()
	{		
		synchronized (mSyncObj)
		{			
			mIsReporting = true;
		}

		Thread thread = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					if ( null != mClient.getKLog() ) {
					    mClient.getKLog().D( "KSupport", " BATCH REPORTER STARTED ........" );
					}
					
					for( int nPriority = 0; nPriority < 2; nPriority ++ )
					{
						// Trimming runs for both priorities, even when priority 1 is then skipped
						// for lack of WiFi.
						removeOvermuchCache(nPriority);
						
						// Priority 0 uploads on any network; priority 1 uploads only over WiFi.
						if( nPriority == 0 
							|| KSupportCommon.isWiFiActive(mContext) )
						{
							File ichd = KSupportUtil.getExisted_CACHE_DIR ( mContext, nPriority, mClient.getEnv().getCacheDirectoryName() );						
							if( ichd != null)
							{
								File[] ichs = ichd.listFiles();
								if( ichs != null
										&& ichs.length != 0 )
								{
								    if ( null != mClient.getKLog() ) 
								    {
								        mClient.getKLog().D( "KSupport", " -> ICH DIR : " + ichd.getAbsolutePath() );
								    }
									
									// rc stays -1 when the client is not initialised, which ends
									// the loop the same way a failed upload does.
									int rc = -1;
			                        // 执行批量发送到服务器
			                        if (mClient != null && mClient.isInited())
			                        {
			                            rc = mBatchRep.startReport( 
                                                getServerUrl(nPriority),     
                                                ichs, 
                                                mControl.getPublicTable(),
                                                mDataPublic, 
                                                mProduceId, 
                                                mKfmtPath, 
                                                mExpireDay, 
                                                mClient.getKLog(),
                                                mClient.getEncryptKey() );
			                        }									
									
									if( rc == -1 )
									{
										// A failed priority 0 upload also skips priority 1 in this
										// run.
										break;
									}
								}
							}
						}
					}				
				}
				finally 
				{
					// Cleared in finally so that an exception in the thread cannot leave further
					// reports blocked.
					synchronized (mSyncObj)
					{			
						mIsReporting = false;
					}
				}
			}		
		};
		
		thread.start();
	}

	void removeOvermuchCache( final int nPriority )
	{
		// 每个分类顺序只容纳统计日志的最大值，所以不会太占空间.
		
		File ichd = KSupportUtil.getExisted_CACHE_DIR ( mContext, 
                                                        nPriority, 
                                                        mClient.getEnv().getCacheDirectoryName() );						
		if( ichd == null)
		{
			return;
		}
		File[] ichs = ichd.listFiles();

		// Trims only when the entry count, directories included, reaches the environment's
		// maximum.
		if (ichs == null
				|| ichs.length < mClient.getEnv().getMaxCacheCount() )
		{
			return;
		}

		// Min-heap keyed on the creation time parsed from each file name, so poll returns the
		// oldest file first.
		Queue<CacheFile> customerPriorityQueue = new PriorityQueue<CacheFile>(mClient.getEnv().getMaxCacheCount(), CacheFileComparator);
		for (File ich: ichs)
		{
			if( ich.isFile() )
			{
				customerPriorityQueue.add(new CacheFile( KSupportBatchReporter.getCreateTime(ich.getName()), ich)); 
			}
		}

		// Deletes up to getDeleteCacheNum of the oldest files. With a maximum of 100, a delete
		// count of 20 and 120 files, the 20 earliest are removed; the loop stops early if the heap
		// empties.
		int i = mClient.getEnv().getDeleteCacheNum();
		while (i > 0)
		{
			CacheFile f = customerPriorityQueue.poll();
			if (f == null)
			{
				break;
			}
			f.getFile().delete();
			i--;
		}
	}
	
	/**
	 * Pairs a cache file with the creation time read from its name, which is the key
	 * CacheFileComparator orders by.
	 */
	public class CacheFile 
	{
	    private long createTime = 0; // 文件产生时间(new Date)
	    private File ichd  = null; // ICH缓存文件
	
	    public CacheFile(long createTime ,File ichd) 
	    {
	    	this.createTime = createTime;
	    	this.ichd = ichd;
	    }
	   
	    public long getCreateTime()
	    {
	        return this.createTime;
	    }
	   
	    public File getFile()
	    {
	        return this.ichd;
	    }
	}
    
	/**
	 * Orders by ascending creation time, so the earliest file sits at the head of the queue.
	 */
	public static Comparator<CacheFile> CacheFileComparator = new Comparator<CacheFile>() 
	{
	    @Override
	    public int compare(CacheFile lhs, CacheFile rhs) 
	    {
	        return Long.compare( lhs.getCreateTime(), rhs.getCreateTime() );
	    }
	};		
}
