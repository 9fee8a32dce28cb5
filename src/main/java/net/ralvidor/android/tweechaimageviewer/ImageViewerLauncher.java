/*
 * Starts viewers with explicit Intents: open sends a layout name and URL array to
 * TweechaImageViewerActivity, play sends the URL as Intent data and a media-type name to
 * VideoPlayerActivity; extras are keyed by ExtraKey constant names.
 */
package net.ralvidor.android.tweechaimageviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.galnoren.android.media.MediaType;
import net.galnoren.android.tweecha.activity.VideoPlayerActivity;

/**
 * アプリ「Tweecha ImageViewer」呼び出しヘルパー
 */
public final class ImageViewerLauncher {
	public static final String PACKAGENAME_TWEECHA_IMAGE_VIEWER = "net.ralvidor.android.tweechaimageviewer";

	private ImageViewerLauncher() {

	}

	/**
	 * 画像ビューアを起動
	 *
	 * @param context
	 * @param layoutType
	 * @param urls
	 */
	public static void open(Context context, String layoutType, String... urls) {
		Intent intent = new Intent(context, TweechaImageViewerActivity.class);
		intent.putExtra(ExtraKey.layout.name(), layoutType);
		// Varargs arrive as a String[] extra; calling with no URLs stores an empty array.
		intent.putExtra(ExtraKey.url.name(), urls);
		context.startActivity(intent);
	}

	/**
	 * Plays a video or animated GIF in VideoPlayerActivity; an animated GIF loops.
	 */
	public static void play(Context context, String url, MediaType type) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.setData(Uri.parse(url));
		// Stores the enum name, so type must be non-null.
		intent.putExtra(ExtraKey.type.name(), type.name());
		context.startActivity(intent);
	}
}
