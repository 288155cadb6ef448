package com.fennotra.news.view.units

import com.fennotra.news.view.base.VoxyDrawerActivity

/** The achievement test of a unit; only its title is built. */
class AchievementTestActivity : VoxyDrawerActivity()
