/*
 * Fetches the user and the feature flags together, stores them in UserInteractor and the cache
 * manager, then starts the screen that guideOrLH picks and finishes; when the request fails it
 * only shows a connection toast and does not finish.
 */
package com.fennotra.news.view.start

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.UserInteractor
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.mixin.guideOrLH

/** Loads the signed-in user and the feature flags, then opens the user's home. */
class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        executeRequest({ Interactors.client.user() to Interactors.client.features() }, { (user, features) ->
            UserInteractor.user = user
            Interactors.cacheManager.features = features
            startActivity(guideOrLH(this))
            finish()
        }, {
            Toast.makeText(this, R.string.failedToConnect, Toast.LENGTH_SHORT).show()
        })
    }
}
