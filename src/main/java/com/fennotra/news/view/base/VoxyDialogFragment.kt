package com.fennotra.news.view.base

import androidx.fragment.app.DialogFragment

open class VoxyDialogFragment : DialogFragment()
