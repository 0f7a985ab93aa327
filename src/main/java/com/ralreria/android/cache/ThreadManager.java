/*
 * Runs cache download tasks on one shared thread pool whose waiting queue is ordered by resource
 * type. exec hands a CacheFutureTask to the executor. While core threads are busy, the executor
 * queues it in the priority queue, where RunnableComparator ranks it by sTypeMap. As threads free
 * up they take api tasks before raw, then image, then unknow.
 */
package com.ralreria.android.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理工具
 * 
 * sTypeMap 根据type类型 指定优先级的线程加载
 */
public class ThreadManager {
	
	/**
	 * Lower numbers run sooner. The null key is allowed by HashMap, so a task without a type ranks
	 * with api.
	 */
	static final HashMap<ResType, Integer> sTypeMap = new HashMap<ResType, Integer>();
	static {
		sTypeMap.put(ResType.api, 0);
		sTypeMap.put(ResType.raw, 1);
		sTypeMap.put(ResType.image, 2);
		sTypeMap.put(ResType.unknow, 3);
		sTypeMap.put(null, 0);
	}
	
	/**
	 * 任务优先级排序器
	 */
	static class RunnableComparator implements Comparator<Runnable> {
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			// Two CacheFutureTasks compare by their type ranks, for example api (0) against image
			// (2) gives -2, so the api task runs first. Any other pair counts as equal.
			if (lhs instanceof CacheFutureTask && rhs instanceof CacheFutureTask) {
				DownloadTask left = ((CacheFutureTask) lhs).getTask();
				DownloadTask right = ((CacheFutureTask) rhs).getTask();
				return sTypeMap.get(left.mTaskInfo.mType) - sTypeMap.get(right.mTaskInfo.mType);
			}
			return 0;
		}
	}
	
	/**
	 * 带计数命名的线程工厂
	 */
	static class DefaultThreadFactory implements ThreadFactory {
		
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Numbers threads from 1 in creation order: "CacheTask #1", "CacheTask #2" and so on.
			return new Thread(r, "CacheTask #" + mCount.getAndIncrement());
		}
		
	}
	
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXI_POOL_SIZE = 128;
	private static final int KEEP_ALIVE		= 10;
	
	private static final Comparator<Runnable> sComparator	= new RunnableComparator();
	/**
	 * KEEP_ALIVE doubles here as the queue's initial capacity of 10, not a bound;
	 * PriorityBlockingQueue grows as needed.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue	= new PriorityBlockingQueue<Runnable>(KEEP_ALIVE, sComparator);
	private static final ThreadFactory sThreadFactory 		= new DefaultThreadFactory();
	/**
	 * Because the queue is unbounded, the executor queues work once five threads exist instead of
	 * creating more. Idle threads above the core count would end after 10 seconds.
	 */
	private static final ThreadPoolExecutor sExecutor 		= new ThreadPoolExecutor(CORE_POOL_SIZE, MAXI_POOL_SIZE,
																					 KEEP_ALIVE, TimeUnit.SECONDS,
																					 sWorkQueue, sThreadFactory);
	
	static void exec(final CacheFutureTask task) {
		sExecutor.execute(task);
	}
	
}
