/*
 * Generic holder for what a loader task returns: the value, an optional task name, any exception
 * raised, a count and a Bundle of extras, all as public mutable fields. hasThrowable marks a
 * failure by a non-null _throwable, and RetweetedByData pairs a status with a list of tweet data
 * ids.
 */
package net.galnoren.android.tweecha.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

public class TaskLoaderResult<T> {

    // 実行時に発生した例外
    public Throwable _throwable = null;

    // タスク名
    public String _taskName = null;

    // 結果に付加するデータ
    public Bundle _bundle = new Bundle();

    // あれば結果の件数を設定する（なければ0）
    public long _count = 0;

    // 結果データ
    public T _value;

    public TaskLoaderResult() {
    }

    public TaskLoaderResult(String taskName, T value) {
        _taskName = taskName;
        _value = value;
    }

    /**
     * The task name stays null with this constructor.
     */
    public TaskLoaderResult(T value) {
        this(null, value);
    }

    public boolean hasThrowable() {
        return _throwable != null;
    }

    /**
     * リツイートデータのクラス
     * 
     */
    public static class RetweetedByData {
        /**
         * リツイートツイート本体
         */
        public final Status _status;

        /**
         * リツイートしたユーザーのツイートデータID<br>
         */
        public final List<String> _retweetedByTweetDataIds;

        public RetweetedByData(Status status) {
            _status = status;
            // The list starts empty and holds tweet data ids of the users who retweeted _status.
            _retweetedByTweetDataIds = new ArrayList<String>();
        }
    }
}
