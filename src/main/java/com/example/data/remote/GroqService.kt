/*
 * Produces a short tutoring overview for a question. It first asks a WordPress endpoint for a
 * cached copy; otherwise it calls a chat-completions API over OkHttp and stores the new text back
 * through the same endpoint. getOrGenerateAiOverview drives the flow on the IO dispatcher.
 * getResolvedApiService builds the Retrofit service once and keeps it, while getGroqApiKey and
 * getGroqApiUrl read BuildConfig fields by reflection and fall back to the environment. Generation
 * tries a fixed list of models in order and stops at the first success, rate limit or non-model
 * HTTP error.
 */
package com.example.data.remote

import android.util.Log
import com.example.data.model.AiOverviewCacheRequest
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one OkHttpClient, with 25s connect and write and 35s read timeouts, serves both the built
 * Retrofit service and the direct chat calls.
 */
class GroqService(
    private var apiService: SoloTutesApiService? = null,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(35, TimeUnit.SECONDS)
        .writeTimeout(25, TimeUnit.SECONDS)
        .build()
) {
    /**
     * Returns the injected or earlier-built service; otherwise builds one and stores it in
     * apiService. A build failure returns null without storing anything, so the next call tries
     * again.
     */
    private fun getResolvedApiService(): SoloTutesApiService? {
        apiService?.let { return it }
        return try {
            val retrofit = Retrofit.Builder()
                .baseUrl("https://tutor-portal.example/wp-json/tutorportal/v1/")
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
            val newService = retrofit.create(SoloTutesApiService::class.java)
            apiService = newService
            newService
        } catch (e: Exception) {
            Log.e(TAG, "Could not initialize fallback ApiService: ${e.message}")
            null
        }
    }

    /**
     * Each lookup swallows its own exception, such as a missing field, so the search moves on. The
     * first value that is not blank and not equal to MY_GROQ_API_KEY wins, trimmed. "" is returned
     * when nothing qualifies, and the caller treats that as missing.
     */
    private fun getGroqApiKey(): String {
        // Try each spelling of the key field in BuildConfig
        try {
            val f = com.example.BuildConfig::class.java.getField("groq_api_key")
            val v = f.get(null) as? String
            if (!v.isNullOrBlank() && v != "MY_GROQ_API_KEY") return v.trim()
        } catch (e: Exception) {}

        try {
            val f = com.example.BuildConfig::class.java.getField("Groq_api_key")
            val v = f.get(null) as? String
            if (!v.isNullOrBlank() && v != "MY_GROQ_API_KEY") return v.trim()
        } catch (e: Exception) {}

        try {
            val f = com.example.BuildConfig::class.java.getField("GROQ_API_KEY")
            val v = f.get(null) as? String
            if (!v.isNullOrBlank() && v != "MY_GROQ_API_KEY") return v.trim()
        } catch (e: Exception) {}

        // System Env Fallbacks
        val env = System.getenv("groq_api_key") ?: System.getenv("Groq_api_key") ?: System.getenv("GROQ_API_KEY")
        if (!env.isNullOrBlank() && env != "MY_GROQ_API_KEY") return env.trim()

        return ""
    }

    /**
     * The chat-completions endpoint, looked up like the key: BuildConfig's groq_api_url, then the
     * environment (groq_api_url, GROQ_API_URL); GROQ_URL when neither is set.
     */
    private fun getGroqApiUrl(): String {
        val v = try { com.example.BuildConfig::class.java.getField("groq_api_url").get(null) as? String } catch (e: Exception) { null }
        val url = v?.takeIf { it.isNotBlank() } ?: System.getenv("groq_api_url") ?: System.getenv("GROQ_API_URL")
        return if (!url.isNullOrBlank()) url.trim() else GROQ_URL
    }

    companion object {
        private const val TAG = "GroqService"
        private const val PRIMARY_MODEL = "llama-3.3-70b-versatile"
        private const val FALLBACK_MODEL = "llama-3.1-8b-instant"
        private const val GROQ_URL = "https://api.groq.com/openai/v1/chat/completions"
        /**
         * Public so callers can recognise the text; it is used both for HTTP 429 and for 5xx or
         * rate_limit bodies.
         */
        const val RATE_LIMIT_MESSAGE = "AI server is temporarily busy. Please try again in 1 minute."
    }

    suspend fun getOrGenerateAiOverview(
        questionId: Long,
        itemType: String = "quiz_question",
        questionText: String,
        explanationText: String? = null,
        lang: String = "en"
    ): GroqResult = withContext(Dispatchers.IO) {
        // Only "hi", in any case, selects Hindi: "HI" gives "hi", while "fr" or "" gives "en". The
        // same value picks the prompt and keys the cache.
        val targetLang = if (lang.equals("hi", ignoreCase = true)) "hi" else "en"
        val svc = getResolvedApiService()

        // 1. Look up a cached overview in the WordPress DB
        if (svc != null && questionId > 0) {
            try {
                val cacheReq = AiOverviewCacheRequest(
                    questionId = questionId,
                    itemType = itemType,
                    lang = targetLang
                )
                val cacheRes = svc.getOrCacheAiOverview(cacheReq)
                if (cacheRes.isSuccessful) {
                    val body = cacheRes.body()
                    // A hit needs a 2xx reply, cached set to true and a non-blank overview. The
                    // true flag in Success marks the text as served from cache.
                    if (body != null && body.cached && !body.overview.isNullOrBlank()) {
                        Log.d(TAG, "WordPress DB Cache HIT for questionId=$questionId lang=$targetLang")
                        return@withContext GroqResult.Success(body.overview.trim(), true)
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Cache lookup error: ${e.message}")
            }
        }

        // 2. Generate the overview with the Groq API
        val apiKey = getGroqApiKey()
        // Checked once before the loop, so a missing key returns an Error without any network
        // call.
        if (apiKey.isBlank()) {
            return@withContext GroqResult.Error("Groq API key is missing. Please configure groq_api_key in Secrets.")
        }

        val systemPrompt = if (targetLang == "hi") {
            "You are an expert exam tutor. In 2 to 3 concise bullet points, explain the core concept and exam takeaway in clear Hindi (सरल हिंदी में मुख्य बिंदु समझाइए)."
        } else {
            "You are an expert exam tutor. In 2 to 3 concise bullet points, explain the core concept and exam takeaway for this question and solution."
        }

        // The Solution line is added only when an explanation is present and not blank.
        val promptTextBody = "Question: $questionText" + (if (!explanationText.isNullOrBlank()) "\nSolution: $explanationText" else "")

        val modelsToTry = listOf(
            PRIMARY_MODEL,
            FALLBACK_MODEL,
            "openai/gpt-oss-20b",
            "qwen/qwen3.8-27b"
        )

        var lastErrorText = "Failed to generate AI overview."

        // Model-not-found errors, empty replies, IOExceptions and other exceptions, including a
        // JSONException from a malformed 2xx body, move on to the next model. Every other outcome
        // returns at once.
        for (activeModel in modelsToTry) {
            try {
                val payload = JSONObject().apply {
                    put("model", activeModel)
                    put("temperature", 0.5)
                    put("max_tokens", 512)
                    put(
                        "messages",
                        JSONArray().apply {
                            put(JSONObject().put("role", "system").put("content", systemPrompt))
                            put(JSONObject().put("role", "user").put("content", promptTextBody))
                        }
                    )
                }

                val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
                val httpRequest = Request.Builder()
                    .url(getGroqApiUrl())
                    .addHeader("Authorization", "Bearer $apiKey")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", "TutorApp-Android/3.0.0")
                    .post(requestBody)
                    .build()

                val response = client.newCall(httpRequest).execute()
                val code = response.code
                val responseBodyStr = response.use { it.body?.string() } ?: ""

                // Checked before success or model errors, so a 429 ends the loop without trying
                // the remaining models.
                if (code == 429) {
                    return@withContext GroqResult.RateLimited(RATE_LIMIT_MESSAGE)
                }

                if (response.isSuccessful) {
                    val obj = JSONObject(responseBodyStr)
                    val choices = obj.optJSONArray("choices")
                    val firstChoice = choices?.optJSONObject(0)
                    val message = firstChoice?.optJSONObject("message")
                    val replyText = message?.optString("content")

                    if (!replyText.isNullOrBlank()) {
                        val cleanedText = replyText.trim()
                        // Save the generated overview back to the WordPress DB
                        if (svc != null && questionId > 0) {
                            try {
                                // Reuses the lookup endpoint with overviewText set to store the
                                // text. The response is not inspected, and a failure only logs, so
                                // the Success(…, false) below is still returned.
                                svc.getOrCacheAiOverview(
                                    AiOverviewCacheRequest(
                                        questionId = questionId,
                                        itemType = itemType,
                                        lang = targetLang,
                                        overviewText = cleanedText
                                    )
                                )
                                Log.d(TAG, "Saved AI overview to WordPress DB for questionId=$questionId lang=$targetLang")
                            } catch (e: Exception) {
                                Log.w(TAG, "Could not cache to WordPress DB: ${e.message}")
                            }
                        }
                        return@withContext GroqResult.Success(cleanedText, false)
                    }
                    // An empty reply moves on to the next model
                    continue
                }

                // Parse error details
                var groqMsg = ""
                try {
                    val err = JSONObject(responseBodyStr).optJSONObject("error")
                    groqMsg = err?.optString("message") ?: ""
                } catch (_: Exception) {}

                Log.e(TAG, "Groq HTTP error $code for $activeModel: $responseBodyStr")

                // A 404 or a body mentioning model_not_found or decommissioned counts as a model
                // problem. It is tested before the 5xx check, so a 503 whose body says
                // decommissioned still tries the next model.
                val isModelError = code == 404 || responseBodyStr.contains("model_not_found", ignoreCase = true) || responseBodyStr.contains("decommissioned", ignoreCase = true)
                if (isModelError) {
                    lastErrorText = if (groqMsg.isNotBlank()) groqMsg else "Model $activeModel not available on Groq."
                    continue
                }

                if (code in 500..599 || responseBodyStr.contains("rate_limit", ignoreCase = true)) {
                    return@withContext GroqResult.RateLimited(RATE_LIMIT_MESSAGE)
                }

                // Any other failure, for example a 400 or 401, returns immediately with the API's
                // message when one was parsed.
                return@withContext GroqResult.Error(if (groqMsg.isNotBlank()) "AI Error: $groqMsg" else "AI server error ($code). Please try again.")
            } catch (e: IOException) {
                lastErrorText = "Network error: ${e.localizedMessage ?: "Connection failure"}"
            } catch (e: Exception) {
                lastErrorText = "Error: ${e.localizedMessage ?: "Unexpected error"}"
            }
        }

        // Reached only after every model was skipped; it carries the error from the last model
        // that set one.
        return@withContext GroqResult.Error(lastErrorText)
    }
}
