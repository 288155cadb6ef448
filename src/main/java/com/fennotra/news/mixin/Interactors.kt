/*
 * Holds the app-wide backend plumbing: one JSON setup, a Retrofit client built from the stored
 * base URL, a shared cache, coroutine dispatchers and the signed-in user.
 */
package com.fennotra.news.mixin

import com.fennotra.news.AppController
import com.fennotra.news.R
import com.fennotra.news.datalayer.ApiClient
import com.fennotra.news.model.Features
import com.fennotra.news.model.UnitProgress
import com.fennotra.news.model.User
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import retrofit2.Retrofit

object Interactors {
    /**
     * Unknown keys are skipped, so extra server fields do not fail decoding; fromJson uses this
     * too.
     */
    val json = Json { ignoreUnknownKeys = true }

    private var api: Pair<String, ApiClient>? = null

    /** The backend at the "base_url" setting (R.string.base_url unless set); rebuilt when it changes. */
    val client: ApiClient
        get() {
            val app = AppController.get()
            val url = app.getSharedPreferences(SETTINGS, 0).getString(BASE_URL, null) ?: app.getString(R.string.base_url)
            // Reuses the remembered client only while its URL equals the one just read; otherwise
            // it builds a new one and remembers the pair, so a changed setting takes effect on the
            // next access.
            return api?.takeIf { it.first == url }?.second ?: Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(json.asConverterFactory(MediaType.get("application/json")))
                .build()
                .create(ApiClient::class.java)
                .also { api = url to it }
        }

    val cacheManager = CacheManager()

    val iCoroutine = CoroutineDispatchers()

    const val SETTINGS = "settings"
    const val BASE_URL = "base_url"
}

/** What the app keeps of the backend between screens. */
class CacheManager {
    var features = Features()
    var activeUnits: List<UnitProgress> = listOf()
}

class CoroutineDispatchers {
    val IO = Dispatchers.IO
    val main = Dispatchers.Main
    val default = Dispatchers.Default
}

/** The signed-in user, loaded by the start. */
object UserInteractor {
    /**
     * Stays an empty User, with timezone "UTC", until replaced; the getters below read whichever
     * user is current.
     */
    var user = User()
    val firstName get() = user.firstName
    val timezoneString get() = user.timezone
}
