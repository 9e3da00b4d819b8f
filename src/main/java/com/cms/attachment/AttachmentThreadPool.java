/*
 * Runs attachment download and upload tasks on two separate executors and keeps each task's Future
 * in a map keyed by a caller-given position string, so one transfer or all of them can be
 * cancelled with interruption. Entries are added on submit and removed by the per-position cancel
 * methods, by the remove methods (which turn an int into its decimal string), or by
 * ThreadPoolHandlerResult when its post-execute step runs against a shared futures map.
 */
package com.cms.attachment;

import com.cms.common.ThreadUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AttachmentThreadPool {
	public AttachmentThreadPool() {
		super();
	}

	/**
	 * Holds the latest Future per position; submitting again with the same position replaces the
	 * earlier Future, which then can no longer be cancelled here.
	 */
	private HashMap<String,Future<?>> loadFileFuture = new HashMap<String,Future<?>>();
	private HashMap<String,Future<?>> upFileFuture = new HashMap<String,Future<?>>();

	/**
	 * Downloads and uploads use separate executors, so queued work in one direction does not share
	 * a queue with the other.
	 */
	private final ExecutorService EXECUTOR_DOWNLOAD_DUAL_THREAD = new ThreadUtils.DefaultThreadPool(1, 1, 1L, new ThreadUtils.DefaultThreadFactory("Dual"));
	private final ExecutorService EXECUTOR_UPLOAD_DUAL_THREAD = new ThreadUtils.DefaultThreadPool(1, 1, 1L, new ThreadUtils.DefaultThreadFactory("Dual"));

	public void download(String position,Runnable runnable) {
		Future<?> futureTask = EXECUTOR_DOWNLOAD_DUAL_THREAD.submit(runnable);
		if(loadFileFuture != null) {
			loadFileFuture.put(position, futureTask);
		}
	}

	public void upload(String position,Runnable runnable) {
		Future<?> futureTask = EXECUTOR_UPLOAD_DUAL_THREAD.submit(runnable);
		if(upFileFuture != null) {
			upFileFuture.put(position, futureTask);
		}
	}

	public void cancelDownload(String position) {
		if(loadFileFuture != null) {
			Future<?> future = loadFileFuture.get(position);
			if(future != null) {
				// cancel(true) interrupts a running task; the download loop checks the interrupt
				// flag after each chunk and stops, while a task not yet started never runs.
				future.cancel(true);
				loadFileFuture.remove(position);
			}
		}
	}

	public void cancelUpload(String position) {
		if(upFileFuture != null) {
			Future<?> future = upFileFuture.get(position);
			if(future != null) {
				future.cancel(true);
				upFileFuture.remove(position);
			}
		}
	}

	/**
	 * Cancels every stored future but leaves the entries in the map; they go only through the
	 * remove methods or onPostExecute.
	 */
	public void cancelAllDownload() {
		if(loadFileFuture != null) {
			Set<String> keys = loadFileFuture.keySet();
			if(keys != null) {
				for(String key : keys) {
					Future<?> future = loadFileFuture.get(key);
					if(future != null) {
						future.cancel(true);
					}
				}
			}
		}
	}

	public void cancelAllUpload() {
		if(upFileFuture != null) {
			Set<String> keys = upFileFuture.keySet();
			if(keys != null) {
				for(String key : keys) {
					Future<?> future = upFileFuture.get(key);
					if(future != null) {
						future.cancel(true);
					}
				}
			}
		}
	}

	/**
	 * Returns the map field itself, so it can be handed to ThreadPoolHandlerResult.setFutures and
	 * changed there.
	 */
	public HashMap<String,Future<?>> getLoadFileFuture() {
		return loadFileFuture;
	}

	public HashMap<String,Future<?>> getUpFileFuture() {
		return upFileFuture;
	}

	/**
	 * Uses String.valueOf so the key matches a position string like "3" for an argument of 3.
	 */
	public void removeUpFileFuture(int position) {
		if(upFileFuture != null) {
			upFileFuture.remove(String.valueOf(position));
		}
	}

	public void removeDownFileFuture(int position) {
		if(loadFileFuture != null) {
			loadFileFuture.remove(String.valueOf(position));
		}
	}

	public static class ThreadPoolHandlerResult extends AttachmentHandler.BaseAttachmentHandlerResult {

		private HashMap<String,Future<?>> futures;

		public int getItemInfoId() {
			return itemInfoId;
		}

		public void setItemInfoId(int itemInfoId) {
			this.itemInfoId = itemInfoId;
		}

		private int itemInfoId;

		public HashMap<String,Future<?>> getFutures() {
			return futures;
		}

		public void setFutures(HashMap<String,Future<?>> futures) {
			this.futures = futures;
		}

		protected ThreadPoolHandlerResult(int position, String tip, long... data) {
			super(position, tip, data);
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Removes the key itemInfoId + "_" + position, e.g. itemInfoId 12 and position 3 give
		 * "12_3"; setFutures and setItemInfoId must be called first, or nothing is removed (null
		 * map) or itemInfoId 0 is used.
		 */
		@Override
		protected void onPostExecute() {
			if(futures != null) {
				futures.remove(itemInfoId + "_" + position);
			}
		}
	}
}
