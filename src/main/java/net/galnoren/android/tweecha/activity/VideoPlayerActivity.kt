package net.galnoren.android.tweecha.activity

import android.os.Bundle
import android.support.v7.a.b_2
import android.view.View
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView
import net.galnoren.android.i.a.c_2
import net.galnoren.android.tweecha.core.b_2 as R

class VideoPlayerActivity : b_2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.e.activity_video_player)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val uri = intent.data
        val type = intent.getStringExtra(net.galnoren.android.i.a.b_2.a_2.type.name)

        c_2.a("Video Player: type: " + type + ", url: " + uri)

        val videoView = findViewById<View>(R.d.videoView) as? VideoView

        // If the layout has no VideoView with this id, the safe cast gives null and the activity
        // shows nothing.
        if (videoView != null) {
            // Animated GIFs restart from the beginning when playback completes
            if (net.galnoren.android.i.a.b_2.b_3.animated_gif.name == type) {
                // Only animated_gif streams get this listener, so other videos stop at their end.
                videoView.setOnCompletionListener {
                    videoView.seekTo(0)
                    videoView.start()

                    c_2.a("Video Player: Video looped.")
                }

                c_2.a("Video Player: This is a looping video.")
            } else {
                c_2.a("Video Player: This is a not looping video.")
            }

            // Any exception while attaching controls, setting the URI or starting playback is
            // passed to c_2.c with the cant_play_this_video message.
            try {
                videoView.requestFocus()
                videoView.setMediaController(MediaController(this))

                videoView.setVideoURI(uri)
                videoView.start()
            } catch (e: Exception) {
                net.galnoren.android.i.c_2.c(this, e, getString(R.h.cant_play_this_video))
            }

        }
    }
}
