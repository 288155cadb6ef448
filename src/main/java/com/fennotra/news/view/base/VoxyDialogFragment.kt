/*
 * A shared base for the app's dialogs, adding nothing to AppCompatDialogFragment.
 */
package com.fennotra.news.view.base

import androidx.appcompat.app.AppCompatDialogFragment

open class VoxyDialogFragment : AppCompatDialogFragment()
