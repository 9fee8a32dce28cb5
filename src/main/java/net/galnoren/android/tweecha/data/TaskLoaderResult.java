/*
 * Carries a background task's outcome: the typed value or a Throwable, an optional task name, a
 * Bundle of extras and a count.
 */
package net.galnoren.android.tweecha.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

public class TaskLoaderResult<T> {
	
	/**
	 * Pairs a status with the ids of items that retweeted it. The list starts empty, and callers
	 * add to it.
	 */
	public static class RetweetedByData {
		public final Status _status;
		public final List<String> _retweetedByTweetDataIds;
		
		public RetweetedByData(Status status) {
			_status = status;
			_retweetedByTweetDataIds = new ArrayList<String>();
		}
	}
	
	public T			_value			= null;
	public Throwable	_throwable	= null;
	public String			_taskName		= null;
	public Bundle			_bundle			= new Bundle();
	public long				_count			= 0;

	public TaskLoaderResult() {
	}

	public TaskLoaderResult(T value) {
		this(null, value);
	}

	public TaskLoaderResult(String taskName, T value) {
		_taskName = taskName;
		_value = value;
	}

	public boolean hasThrowable() {
		return _throwable != null;
	}
}
