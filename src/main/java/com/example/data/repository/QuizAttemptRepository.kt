/*
 * Turns the quiz-attempt calls of the API service into results a caller can act on: starting a
 * session, loading its questions, saving answers, submitting, fetching result details and
 * reporting a question. Start, questions, answer saving and submit each try one route first and
 * retry once on an alternate route only when the first returns 404. Responses then map to
 * Resource.Success or Resource.Error, or to a nullable body or Boolean for answer saving. Error
 * text comes from the "message" or "error" field of the error body, then from the body's own
 * message, then from a fixed default. The session id returned by startQuiz is the key for every
 * later call.
 */
package com.example.data.repository

import com.example.data.model.QuestionsResponse
import com.example.data.model.ReportQuestionRequest
import com.example.data.model.ReportQuestionResponse
import com.example.data.model.SaveAnswerRequest
import com.example.data.model.SaveAnswerResponse
import com.example.data.model.StartAttemptRequest
import com.example.data.model.StartAttemptResponse
import com.example.data.model.SubmitAttemptRequest
import com.example.data.model.TestResultSummary
import com.example.data.remote.SoloTutesApiService

import org.json.JSONObject

class QuizAttemptRepository(private val apiService: SoloTutesApiService) {

    /**
     * The quiz id fills all three fields of StartAttemptRequest.
     */
    suspend fun startQuiz(quizId: Long): Resource<StartAttemptResponse> {
        return try {
            var response = apiService.startAttempt(StartAttemptRequest(quizId, quizId, quizId))
            
            // Fallback: if the generic route fails with 404, try the resource-specific nested route
            if (!response.isSuccessful && response.code() == 404) {
                // The retry's response replaces the first one, so every later check and error
                // message reads from the retry.
                response = apiService.startTestAttempt(quizId)
            }

            if (response.isSuccessful) {
                val body = response.body()
                // A body is rejected only when it is null, or when success is false and there is
                // no usable session id. For example, success=false with sessionId=42 is still
                // accepted, and success=true with sessionId=0 is accepted with the quiz id put in
                // rawSessionId.
                if (body == null || (!body.success && (body.sessionId == null || body.sessionId == 0L))) {
                    // On a 2xx response Retrofit's errorBody is null, so this message in practice
                    // comes from the body or the fixed default.
                    return Resource.Error(body?.message ?: parseErrorMessage(response.errorBody()?.string()) ?: "Could not start quiz session.")
                }
                // A missing or zero session id falls back to the quiz id
                Resource.Success(if (body.sessionId == null || body.sessionId == 0L) body.copy(rawSessionId = quizId) else body)
            } else {
                // The error body is read once, before the when, so each branch can reuse the
                // parsed text.
                val errMsg = parseErrorMessage(response.errorBody()?.string())
                val code = response.code()
                // The 401 and 404 messages ignore the server text. 403 and other codes prefer it.
                val customMsg = when (code) {
                    401 -> "Authentication required. Please sign in to take this quiz."
                    403 -> errMsg ?: "This quiz is currently locked or access is restricted."
                    // Reaching this branch with 404 means both routes returned 404.
                    404 -> "Quiz #$quizId was not found on the server."
                    else -> errMsg ?: response.body()?.message ?: "Could not start quiz ($code)."
                }
                Resource.Error(customMsg)
            }
        } catch (e: Exception) {
            // Network failures and any exception raised while reading the response end up here.
            Resource.Error(e.localizedMessage ?: "Unable to connect to quiz server.")
        }
    }

    suspend fun getQuestions(sessionId: Long): Resource<QuestionsResponse> {
        return try {
            var response = apiService.getAttemptQuestions(sessionId)
            
            // Fallback: if the first route returns 404, try the path-based route
            if (!response.isSuccessful && response.code() == 404) {
                response = apiService.getAttemptQuestionsByPath(sessionId)
            }

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                
                // Reject responses that return HTTP 200 but an empty questions array and no success flag
                if (body.questions.isEmpty() && !body.success) {
                    // An empty list with success=true still passes as Success, so callers must
                    // handle zero questions.
                    return Resource.Error(body.message ?: "No questions found for this quiz.")
                }
                
                Resource.Success(body)
            } else {
                val err = parseErrorMessage(response.errorBody()?.string()) ?: response.body()?.message ?: "Could not load quiz questions."
                Resource.Error(err)
            }
        } catch (e: Exception) {
            Resource.Error(e.localizedMessage ?: "Unable to load quiz questions.")
        }
    }

    /**
     * Returns true when either the success or saved flag is set. Returns false when
     * saveAnswerWithDetails gives null.
     */
    suspend fun saveAnswer(sessionId: Long, questionId: Long, answer: String?): Boolean {
        return saveAnswerWithDetails(sessionId, questionId, answer)?.let { it.success || it.saved } ?: false
    }

    /**
     * Returns the parsed body for any 2xx status, even when its flags report failure. Returns null
     * on a non-2xx status, on an exception, or when the body is empty, so callers cannot tell
     * these cases apart.
     */
    suspend fun saveAnswerWithDetails(sessionId: Long, questionId: Long, answer: String?): SaveAnswerResponse? {
        return try {
            // The session id goes in both id fields and the answer in both text fields. A null
            // answer is sent as an empty string in both.
            val req = SaveAnswerRequest(attemptId = sessionId, sessionId = sessionId, questionId = questionId, response = answer.orEmpty(), selectedOption = answer.orEmpty())
            
            // Fallback: if the generic route returns 404, try the attempt-specific route
            var response = apiService.saveAnswer(req)
            if (!response.isSuccessful && response.code() == 404) {
                // The retry reuses the same request body and also puts the session id in the path.
                response = apiService.saveAnswerAttempt(sessionId, req)
            }
            
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Any successful submit yields Success. The result comes from the submit body if present,
     * otherwise from the result-detail endpoint, otherwise from a minimal summary built locally.
     */
    suspend fun submitQuiz(sessionId: Long): Resource<TestResultSummary> {
        return try {
            var response = apiService.submitAttempt(SubmitAttemptRequest(attemptId = sessionId, sessionId = sessionId))
            
            // Fallback: if the generic route returns 404, try the path-based route
            if (!response.isSuccessful && response.code() == 404) {
                response = apiService.submitAttemptByPath(sessionId, SubmitAttemptRequest(attemptId = sessionId, sessionId = sessionId))
            }

            if (response.isSuccessful) {
                val body = response.body()
                if (body?.result != null) {
                    return Resource.Success(body.result!!)
                }
                
                // The submit response carries no result, so fetch the result details
                val detailRes = try { apiService.getResultDetail(sessionId) } catch (e: Exception) { null }
                // A failed or thrown detail fetch falls through to the minimal summary, as the
                // submit went through.
                if (detailRes?.isSuccessful == true) {
                    val result = detailRes.body()?.result
                    if (result != null) {
                        return Resource.Success(result)
                    }
                }
                
                // Final fallback: a minimal summary built from the submit response
                val summary = TestResultSummary(
                    resultId = body?.resultId ?: sessionId,
                    rawAttemptId = sessionId,
                    marks = body?.score ?: "0.00"
                )
                // Without server data the result id defaults to the session id and the marks to
                // "0.00".
                Resource.Success(summary)
            } else {
                // Only a non-2xx submit after any retry produces an error.
                Resource.Error(parseErrorMessage(response.errorBody()?.string()) ?: response.body()?.message ?: "Failed to submit quiz.")
            }
        } catch (e: Exception) {
            Resource.Error(e.localizedMessage ?: "Unable to submit quiz.")
        }
    }

    /**
     * Unlike the other calls, this has no 404 fallback and never reads the server's error text.
     * Any failed or empty response gives the fixed message.
     */
    suspend fun getResultDetail(sessionId: Long): Resource<TestResultSummary> {
        return try {
            val response = apiService.getResultDetail(sessionId)
            if (response.isSuccessful && response.body()?.result != null) {
                Resource.Success(response.body()!!.result!!)
            } else {
                Resource.Error("Could not load quiz result details.")
            }
        } catch (e: Exception) {
            Resource.Error(e.localizedMessage ?: "Unable to load quiz result.")
        }
    }

    /**
     * testId and sessionId are sent as given, possibly null. A null issue type or description is
     * sent as an empty string. Only one route is tried.
     */
    suspend fun reportQuestion(
        questionId: Long,
        testId: Long? = null,
        sessionId: Long? = null,
        issueType: String?,
        description: String?
    ): Resource<ReportQuestionResponse> {
        return try {
            val req = ReportQuestionRequest(
                questionId = questionId,
                testId = testId,
                sessionId = sessionId,
                issueType = issueType.orEmpty(),
                description = description.orEmpty()
            )
            val response = apiService.reportQuestion(req)
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                // message() is the HTTP status reason phrase, not the body. It can be blank, for
                // example over HTTP/2, and then the default text is used.
                Resource.Error(response.message().ifBlank { "Failed to submit report" })
            }
        } catch (e: Exception) {
            // This uses e.message, where the other methods use localizedMessage.
            Resource.Error(e.message ?: "Network error reporting question")
        }
    }

    /**
     * Returns "message" when both keys are present. A blank body, non-JSON text, or a JSON value
     * that is not an object returns null, so callers fall back to their own defaults.
     */
    private fun parseErrorMessage(errorJson: String?): String? {
        if (errorJson.isNullOrBlank()) return null
        return try {
            val json = JSONObject(errorJson)
            when {
                json.has("message") -> json.getString("message")
                json.has("error") -> json.getString("error")
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }
}
