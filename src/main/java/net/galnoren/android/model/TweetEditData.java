package net.galnoren.android.model;

/**
 * The tweet being edited, split as twicca and Simeji plug-ins take it.
 */
public class TweetEditData {
	public final String text;
	public final String inReplyToStatusId;
	public final String prefix;
	public final String suffix;
	public final String userInput;
	public final int cursor;

	public TweetEditData(TweetText tweetText, String inReplyToStatusId, int cursor) {
		this.text = tweetText.getText();
		this.inReplyToStatusId = inReplyToStatusId;
		this.prefix = tweetText.prefix;
		this.suffix = tweetText.suffix;
		this.userInput = tweetText.body;
		this.cursor = cursor;
	}
}
