/*
 * Builds a twitter4j user stream from the account credentials that TweetHelper returns, and hands
 * each status through StatusForwarder to a Handler made in the constructor. start connects, and
 * stop tears the connection down so a later start can rebuild it. start does nothing while a
 * stream already exists or when getTwitter() returns null.
 */
package net.galnoren.android.tweecha.core;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import net.galnoren.android.model.TwitterAccount;
import net.galnoren.android.tweecha.core.action.TweetHelper;

import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.conf.ConfigurationBuilder;

@SuppressWarnings("unused")
public class UserStreamManager {
    Context context = null;
    Handler handler = null;
    StatusCallback listener = null;

    private TwitterStream stream = null;
    private Boolean running = false;
    String screenName = "";
    List tracks = null;

    public UserStreamManager(Context context, String screenName, List status) {
        this.context = context;

        // new Handler() binds to the constructing thread's Looper, so construct this object on a
        // thread that has one.
        this.handler = new Handler();

        this.screenName = screenName;
        this.tracks = status;

    }

    public void setListener(StatusCallback listener) {
        this.listener = listener;
    }

    public void start() {

        if (TweetHelper.getTwitterInfoQuietly(context).getTwitter() != null) {

            if (stream == null) {

                ConfigurationBuilder conf = new ConfigurationBuilder();

                TwitterAccount.configureBuilder(context, conf,
                        TweetHelper.getTwitterInfoQuietly(context).getConsumerKey(),
                        TweetHelper.getTwitterInfoQuietly(context).getConsumerSecret());

                conf.setOAuthAccessToken(TweetHelper.getTwitterInfoQuietly(context).getAccessToken().getToken());
                conf.setOAuthAccessTokenSecret(TweetHelper.getTwitterInfoQuietly(context).getAccessToken().getTokenSecret());
                conf.setHttpRetryCount(3);
                conf.setHttpRetryIntervalSeconds(3);

                stream = new TwitterStreamFactory(conf.build()).getInstance();

                // The listener is attached before user() starts the stream, so no status arrives
                // without being forwarded.
                stream.addListener(new StatusForwarder(UserStreamManager.this));

                stream.user();

                running = true;

            }

        }

    }

    public void stop() {

        if (stream != null) {

            stream.shutdown();
            stream = null;

            running = false;

        }

    }

    public Boolean isRunning() {

        // Never null, because running is only ever assigned true or false.
        return running;

    }

}
