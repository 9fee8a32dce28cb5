package net.ralvidor.android.tweechaimageviewer;

/**
 * Intent extra keys of TweechaImageViewerActivity; ImageViewerLauncher.open puts them.
 */
public enum ExtraKey {
	/** Activityレイアウト */
	layout,
	/** 配列形式でURLを渡す */
	url
}
