package com.fennotra.news.view.units

import com.fennotra.news.view.base.VoxyDrawerActivity

/** The home of users without learner home; only its title is built. */
class GuideActivity : VoxyDrawerActivity()
