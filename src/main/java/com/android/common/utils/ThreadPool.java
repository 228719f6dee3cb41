/*
 * Runs tasks on one shared ten-thread pool created when the class loads. Submit failures are
 * logged rather than thrown, and after shutdown the pool is not recreated, so later tasks are
 * rejected and only logged.
 */
package com.android.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool 
{
	private static final String CLASSTAG = ThreadPool.class.getSimpleName();
	private final static int POOL_SIZE = 10;
	
	private static ExecutorService executorService = Executors.newFixedThreadPool(POOL_SIZE);
	
	private ThreadPool()
	{
		
	}
	
	public static void add(Runnable task)
	{
		try
		{
			executorService.submit(task);
		}catch(Exception e)
		{
			LogUtils.e(CLASSTAG + e.getMessage());
		}
	}
	
	public static void shutdown()
	{
		executorService.shutdownNow();
	}
}
