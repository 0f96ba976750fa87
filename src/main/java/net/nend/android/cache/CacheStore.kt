package net.nend.android.cache

import android.content.Context

/** The SDK's cache: one instance for the process, made by the first loader. */
class CacheStore private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: CacheStore? = null

        fun getInstance(context: Context): CacheStore =
            instance ?: synchronized(this) {
                // Using the application context keeps an Activity from being held. Once the
                // instance exists, later contexts are ignored.
                instance ?: CacheStore(context.applicationContext ?: context).also { instance = it }
            }
    }
}
