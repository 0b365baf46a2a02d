/*
 * Builds one shared HTTP stack for the app. A Moshi instance registers the BilingualText adapter
 * ahead of Kotlin reflection, and an OkHttp client carries a disk cache plus auth and logging
 * interceptors. The Retrofit service is created on first use on top of both. getInstance keeps a
 * single instance per process and stores the application context.
 */
package com.example.data.remote

import android.content.Context
import com.example.data.local.SecurePreferences
import com.example.data.model.BilingualText
import com.example.data.model.BilingualTextAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiClient private constructor(
    private val context: Context,
    private val securePreferences: SecurePreferences
) {
    private val moshi: Moshi = Moshi.Builder()
        .add(BilingualText::class.java, BilingualTextAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Full bodies are logged, but the values of the two key-bearing headers are redacted in the
     * log output.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
        redactHeader("Authorization")
        redactHeader("X-SoloTutes-App-Key")
    }

    private val authInterceptor = AuthInterceptor(securePreferences)

    // 100 MB HTTP cache
    private val cacheSize = 100 * 1024 * 1024L
    private val httpCache = Cache(File(context.cacheDir, "solotutes_http_cache"), cacheSize)

    /**
     * The auth interceptor runs before logging, so the logged request already shows the headers it
     * adds.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .cache(httpCache)
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val apiService: SoloTutesApiService by lazy {
        // The base URL is read only on first access of apiService, so later changes to the stored
        // URL do not reach this service.
        val baseUrl = securePreferences.getBaseUrl()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(SoloTutesApiService::class.java)
    }

    companion object {
        @Volatile
        private var INSTANCE: ApiClient? = null

        fun getInstance(context: Context, securePreferences: SecurePreferences): ApiClient {
            // Double-checked locking: the second read inside synchronized stops two threads from
            // each building a client, and arguments passed on later calls are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = ApiClient(context.applicationContext, securePreferences)
                INSTANCE = instance
                instance
            }
        }
    }
}
