package com.fennotra.news.view.units

import com.fennotra.news.view.base.VoxyDrawerActivity

/** A unit's lesson sequence; only its title is built. */
class ActivitySequenceActivity : VoxyDrawerActivity()
