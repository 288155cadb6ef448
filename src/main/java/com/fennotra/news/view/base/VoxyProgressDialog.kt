package com.fennotra.news.view.base

import android.app.AlertDialog
import android.os.Bundle

/** A dialog that shows the "KEY_MESSAGE" argument until dismissed. */
class VoxyProgressDialog : VoxyDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString("KEY_MESSAGE")).create()
}
