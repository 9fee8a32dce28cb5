/*
 * Plays the video named by the launching intent's data URI in a full-screen VideoView, using a
 * type extra to decide whether playback loops. onCreate sets the layout and window flag, looks up
 * the VideoView, installs a restart-on-completion listener only for the animated_gif type, then
 * attaches playback controls and starts the video.
 */
package net.galnoren.android.tweecha.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView
import net.galnoren.android.log.Logger
import net.galnoren.android.media.MediaType
import net.galnoren.android.tweecha.core.R
import net.galnoren.android.util.DialogHelper
import net.ralvidor.android.tweechaimageviewer.ExtraKey

class VideoPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val uri = intent.data
        // If the extra is absent this is null, so the animated_gif comparison fails and the video
        // plays once.
        val type = intent.getStringExtra(ExtraKey.type.name)

        Logger.debug("net.galnoren.android", "Video Player: type: " + type + ", url: " + uri)

        // The safe cast gives null when the view is missing or is not a VideoView, and then
        // nothing plays and no error dialog appears.
        val videoView = findViewById(R.id.videoView) as? VideoView

        if (videoView != null) {
            // Animated GIFs restart from the beginning when playback completes
            if (MediaType.animated_gif.name == type) {
                // The listener fires on every completion, so the clip keeps repeating while the
                // activity is shown.
                videoView.setOnCompletionListener {
                    videoView.seekTo(0)
                    videoView.start()

                    Logger.debug("net.galnoren.android", "Video Player: Video looped.")
                }

                Logger.debug("net.galnoren.android", "Video Player: This is a looping video.")
            } else {
                Logger.debug("net.galnoren.android", "Video Player: This is a not looping video.")
            }

            // Any exception while attaching controls, setting the URI or starting playback is
            // passed to DialogHelper.showErrorFor with the cant_play_this_video message.
            try {
                videoView.requestFocus()
                // The controller is created with this activity as its context.
                videoView.setMediaController(MediaController(this))

                videoView.setVideoURI(uri)
                videoView.start()
            } catch (e: Exception) {
                DialogHelper.showErrorFor(this, e, getString(R.string.cant_play_this_video))
            }

        }
    }
}
