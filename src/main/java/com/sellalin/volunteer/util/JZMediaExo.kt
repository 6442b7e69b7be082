package com.sellalin.volunteer.util

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The player engine of VideoDetailActivity. No ExoPlayer build is available, so it plays through
 * android.media.MediaPlayer (the player library's own JZMediaSystem) under the name the screen
 * uses.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
