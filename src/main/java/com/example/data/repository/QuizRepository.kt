/*
 * Wraps each quiz API call in a Resource: Success carries the response body or quiz, and Error
 * carries a message. Non-success statuses, missing bodies and thrown exceptions all become Error,
 * so callers check the Resource type instead of catching.
 */
package com.example.data.repository

import com.example.data.model.QuizFiltersResponse
import com.example.data.model.QuizItem
import com.example.data.model.QuizzesResponse
import com.example.data.remote.SoloTutesApiService

class QuizRepository(private val apiService: SoloTutesApiService) {
    /**
     * Every request asks for 20 items per page, and page is sent as given.
     */
    suspend fun getQuizzes(
        level: String? = null,
        subject: String? = null,
        search: String? = null,
        page: Int = 1
    ): Resource<QuizzesResponse> {
        return try {
            // Blank values and "all" are sent as no filter
            val response = apiService.getQuizzes(
                level = level?.takeIf { it.isNotBlank() && it != "all" },
                subject = subject?.takeIf { it.isNotBlank() && it != "all" },
                search = search?.takeIf { it.isNotBlank() },
                page = page,
                perPage = 20
            )
            // A successful status with a null body still counts as failure; the status code goes
            // into the message, e.g. a 500 gives "Could not load quizzes (500)".
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error("Could not load quizzes (${response.code()})")
            }
        } catch (e: Exception) {
            // localizedMessage can be null, so a fixed fallback keeps Error's message non-null.
            Resource.Error(e.localizedMessage ?: "Unable to load quizzes.")
        }
    }

    suspend fun getQuizDetail(id: Long): Resource<QuizItem> {
        return try {
            val response = apiService.getQuizDetail(id)
            // A 200 reply whose success flag is not true, or whose quiz is null, becomes Error.
            if (response.isSuccessful && response.body()?.success == true && response.body()?.quiz != null) {
                Resource.Success(response.body()!!.quiz!!)
            } else {
                // The server's own message is shown when the body has one.
                Resource.Error(response.body()?.message ?: "Quiz not found.")
            }
        } catch (e: Exception) {
            Resource.Error(e.localizedMessage ?: "Unable to load quiz.")
        }
    }

    suspend fun getFilters(): Resource<QuizFiltersResponse> {
        return try {
            val response = apiService.getQuizFilters()
            // Only the status and success flag are checked; the whole response is returned.
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error("Could not load quiz filters.")
            }
        } catch (e: Exception) {
            Resource.Error(e.localizedMessage ?: "Unable to load quiz filters.")
        }
    }
}
