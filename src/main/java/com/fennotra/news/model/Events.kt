package com.fennotra.news.model

/** The experience upload has ended, sent or not. */
class ExperienceJobFinished

class FilterStateChanged(val visible: Boolean)

/** The device went on- or offline. */
class InternetStateChanged
