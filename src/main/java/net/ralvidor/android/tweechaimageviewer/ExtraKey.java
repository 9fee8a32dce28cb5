package net.ralvidor.android.tweechaimageviewer;

/**
 * Intent extra keys of TweechaImageViewerActivity and VideoPlayerActivity; ImageViewerLauncher puts them.
 */
public enum ExtraKey {
	/** Activityレイアウト */
	layout,
	/** 配列形式でURLを渡す */
	url,
	/** The MediaType name of the media VideoPlayerActivity plays */
	type
}
