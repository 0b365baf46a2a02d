/*
 * Runs a test attempt against the remote API: it starts or resumes the attempt, loads questions,
 * saves answers and submits, and it can also start a quiz or report a question. Most calls try a
 * primary endpoint and retry once on an alternate endpoint when the server answers 404. Results
 * come back as Resource.Success or Resource.Error with user-facing text. The session DAO holds the
 * local active-session cache: startOrResumeTest and startQuiz write it, a successful submit
 * deletes it, and getActiveSession reads it. Error text that starts with PAYWALL_LOCKED or
 * PRO_PASS_SYNC_ERROR marks an access failure.
 */
package com.example.data.repository

import com.example.data.local.SecurePreferences
import com.example.data.local.dao.DemoAttemptDao
import com.example.data.local.dao.SessionDao
import com.example.data.local.entity.ActiveSessionEntity
import com.example.data.local.entity.DemoAttemptEntity
import com.example.data.model.QuestionsResponse
import com.example.data.model.ReportQuestionRequest
import com.example.data.model.ReportQuestionResponse
import com.example.data.model.SaveAnswerRequest
import com.example.data.model.StartAttemptRequest
import com.example.data.model.StartAttemptResponse
import com.example.data.model.SubmitAttemptRequest
import com.example.data.model.TestResultSummary
import com.example.data.remote.SoloTutesApiService
import com.example.data.util.AccessChecker
import java.io.IOException
import org.json.JSONObject

/**
 * Only the API service and session DAO are required. When one of the four optional collaborators
 * is null, the step that needs it is skipped: the paywall pre-check, the Pro flags on the request,
 * or the local copy of demo attempts.
 */
class AttemptRepository(
    private val apiService: SoloTutesApiService,
    private val sessionDao: SessionDao,
    private val accessChecker: AccessChecker? = null,
    private val testRepository: TestRepository? = null,
    private val securePreferences: SecurePreferences? = null,
    private val demoAttemptDao: DemoAttemptDao? = null
) {
    suspend fun startOrResumeTest(testId: Long): Resource<StartAttemptResponse> {
        // Users with an active Pro Pass or purchase skip the paywall pre-check.
        val hasActivePass = accessChecker?.hasActivePass() == true || securePreferences?.hasProPass() == true
        
        // Paywall/Pro-Pass Eligibility Pre-Check before starting attempt
        if (!hasActivePass && accessChecker != null && testRepository != null) {
            // If loading the test detail fails or gives no data, the pre-check is skipped and the
            // server decides access.
            val testDetailRes = testRepository.getTestDetail(testId)
            if (testDetailRes is Resource.Success) {
                val testItem = testDetailRes.data
                testItem?.let { t ->
                    val accessEval = accessChecker.checkTestAccess(t, forceRefresh = false)
                    // Locks only if the evaluation denies access and the pass check, asked again
                    // now, is still false. For a test priced 499, the message ends "(₹499)". With
                    // no price, it has no suffix.
                    if (!accessEval.hasAccess && !accessChecker.hasActivePass()) {
                        return Resource.Error("PAYWALL_LOCKED: You do not have an active Pass or purchase for this assessment${if (t.price != null) " (₹${t.price})" else ""}. Please unlock or purchase access to proceed.")
                    }
                }
            }
        }

        // Pass status is read again, as the pre-check may have refreshed it.
        val isProUser = hasActivePass || accessChecker?.hasActivePass() == true || securePreferences?.hasProPass() == true

        // IOException is caught before the general Exception, so network failures get their own
        // message. Non-Pro requests send null rather than false for both Pro flags.
        try {
            // Send the test id under all its aliases, flagging Pro Pass holders.
            val startRequest = StartAttemptRequest(
                testId = testId,
                id = testId,
                quizId = testId,
                hasProPass = if (isProUser) true else null,
                isPro = if (isProUser) true else null
            )
            
            // Try the primary endpoint first
            var response = apiService.startAttempt(startRequest)
            // Only a 404 triggers the retry. The older endpoint takes just the test id, so it gets
            // no Pro flags.
            if (response.code() == 404) {
                // Fall back to the older endpoint
                response = apiService.startTestAttempt(testId)
            }

            // A 2xx reply whose success flag is not true, or whose sessionId is missing, goes to
            // the error branch.
            if (response.isSuccessful && response.body()?.success == true && response.body()?.sessionId != null) {
                // The non-null assertions rely on the checks in the condition above, and body() is
                // read again here.
                val sessionId = response.body()!!.sessionId!!
                val details = response.body()!!
                // Cache the session
                sessionDao.saveSession(
                    ActiveSessionEntity(
                        sessionId = sessionId,
                        testId = testId,
                        testTitle = details.test?.title ?: "SoloTutes Exam",
                        durationMinutes = details.test?.duration ?: 0,
                        startedAtTimestamp = System.currentTimeMillis()
                    )
                )
                return Resource.Success(details)
            } else {
                // OkHttp lets a ResponseBody be read only once, so the error body is read into a
                // string a single time and reused.
                val errBody = response.errorBody()?.string()
                // A message parsed from the error body wins. Otherwise the body's own message is
                // used, which covers a 2xx reply that failed the check above.
                val serverMsg = parseErrorMessage(errBody) ?: response.body()?.message
                val defaultErrMsg = when (response.code()) {
                    401 -> "Authentication required. Please sign in with your SoloTutes student account to take this test."
                    // The same 403 is worded as a sync problem for Pro users and as a paywall for
                    // everyone else.
                    403 -> {
                        if (isProUser) {
                            "PRO_PASS_SYNC_ERROR: You have an active SoloTutes Pro Pass, but the server assessment engine could not authorize test #$testId (${serverMsg ?: "403 Forbidden"}). Please try syncing your access or contact support."
                        } else {
                            "PAYWALL_LOCKED: ${serverMsg ?: "You do not have access to this assessment. Please enroll or unlock the test."}"
                        }
                    }
                    404 -> "Assessment not found on the SoloTutes server (404)."
                    else -> {
                        // For example, a 500 with message "Paywall active" becomes
                        // "PAYWALL_LOCKED: Paywall active" for a non-Pro user, but stays as it is
                        // for a Pro user.
                        val message = if (serverMsg != null && serverMsg.contains("paywall", ignoreCase = true) && !isProUser) {
                            "PAYWALL_LOCKED: $serverMsg"
                        } else {
                            serverMsg ?: "Could not start attempt (Server error ${response.code()})"
                        }
                        message
                    }
                }
                return Resource.Error(defaultErrMsg)
            }
        } catch (e: IOException) {
            return Resource.Error("Network connection error. Please check your internet connectivity and retry.")
        } catch (e: Exception) {
            return Resource.Error("Error connecting to test engine: ${e.localizedMessage}")
        }
    }

    /**
     * Needs the sessionId from a started attempt. It uses the same 404 fallback as the start call
     * and does not touch the local cache.
     */
    suspend fun getQuestions(sessionId: Long): Resource<QuestionsResponse> {
        try {
            // Try the primary endpoint first
            var response = apiService.getAttemptQuestions(sessionId)
            if (response.code() == 404) {
                // Fall back to the path-based endpoint
                response = apiService.getAttemptQuestionsByPath(sessionId)
            }

            if (response.isSuccessful && response.body()?.success == true) {
                return Resource.Success(response.body()!!)
            } else {
                // A 401 always gives the sign-in message and ignores any message from the server.
                val errorMsg = when (response.code()) {
                    401 -> "Session expired. Please sign in to resume your assessment."
                    else -> parseErrorMessage(response.errorBody()?.string()) ?: "Could not load test questions (${response.code()})."
                }
                return Resource.Error(errorMsg)
            }
        } catch (e: IOException) {
            return Resource.Error("Network error while loading questions. Please check your connection and retry.")
        } catch (e: Exception) {
            return Resource.Error("Failed to retrieve questions: ${e.localizedMessage}")
        }
    }

    /**
     * Reports success as a Boolean instead of a Resource, and any exception, network ones
     * included, becomes false. The session id is sent as both sessionId and attemptId, and the
     * answer as both response and selectedOption.
     */
    suspend fun saveAnswer(sessionId: Long, questionId: Long, answer: String): Boolean {
        try {
            val saveReq = SaveAnswerRequest(
                sessionId = sessionId,
                attemptId = sessionId,
                questionId = questionId,
                response = answer,
                selectedOption = answer
            )
            
            // Try the primary endpoint first
            var response = apiService.saveAnswer(saveReq)
            if (response.code() == 404) {
                // Fall back to the session-path endpoint
                response = apiService.saveAnswerAttempt(sessionId, saveReq)
            }
            
            // A 2xx reply is not enough: the server must also set saved to true.
            return response.isSuccessful && response.body()?.saved == true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns the graded result, and drops the cached session only when the submit succeeds.
     */
    suspend fun submitAttempt(sessionId: Long): Resource<TestResultSummary> {
        try {
            val submitReq = SubmitAttemptRequest(sessionId = sessionId, attemptId = sessionId)
            
            // Try the primary endpoint first
            var response = apiService.submitAttempt(submitReq)
            if (response.code() == 404) {
                // Fall back to the session-path endpoint
                response = apiService.submitAttemptByPath(sessionId, submitReq)
            }

            if (response.isSuccessful && response.body()?.success == true && response.body()?.result != null) {
                // When a submit fails, the cached session is kept, so getActiveSession can still
                // find the attempt to resume.
                val result = response.body()!!.result!!
                // Clear session cache on successful submit!
                sessionDao.deleteSession(sessionId)
                
                // Save locally if demo account; a failure here does not affect the result
                if (securePreferences?.isDemoAccount() == true && demoAttemptDao != null) {
                    try {
                        // Null counts are stored as 0 and a blank title is replaced. The row
                        // starts unsynchronized.
                        demoAttemptDao.insertDemoAttempt(
                            DemoAttemptEntity(
                                testId = result.testId,
                                testTitle = result.testTitle.ifBlank { "SoloTutes Free Practice" },
                                sessionId = sessionId,
                                marks = result.marks,
                                totalQuestions = result.totalQuestions,
                                correct = result.correct ?: 0,
                                incorrect = result.incorrect ?: 0,
                                unanswered = result.unanswered ?: 0,
                                isSynchronized = false
                            )
                        )
                    } catch (e: Exception) {
                    }
                }
                
                return Resource.Success(result)
            } else {
                // Message order is: the parsed error body, then the body's message, then a generic
                // text with the HTTP code.
                val errorMsg = when (response.code()) {
                    401 -> "Session expired. Please sign in to finalize your submission."
                    else -> parseErrorMessage(response.errorBody()?.string()) ?: response.body()?.message ?: "Failed to submit test (${response.code()})"
                }
                return Resource.Error(errorMsg)
            }
        } catch (e: IOException) {
            // This message assumes answers were kept on the server through saveAnswer; the local
            // cache is also left in place.
            return Resource.Error("Network error during submission. Your responses are saved. Please retry.")
        } catch (e: Exception) {
            return Resource.Error("Submission error: ${e.localizedMessage}")
        }
    }

    /**
     * Reads only the local cache, so it works offline. It returns null when no attempt for this
     * test is cached.
     */
    suspend fun getActiveSession(testId: Long): ActiveSessionEntity? {
        return sessionDao.getActiveSession(testId)
    }

    /**
     * For example, {"message":"x"} gives "x" and {"error":"y"} gives "y"; when both keys are
     * present, "message" wins. A blank body, non-object JSON or a body without either key gives
     * null.
     */
    private fun parseErrorMessage(errorBody: String?): String? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            val json = JSONObject(errorBody)
            if (json.has("message")) {
                json.getString("message")
            } else if (json.has("error")) {
                json.getString("error")
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A simpler start: no paywall pre-check, no 404 fallback, no Pro flags, and only testId is
     * set. The session is cached the same way as in startOrResumeTest.
     */
    suspend fun startQuiz(quizId: Long): Resource<StartAttemptResponse> {
        return try {
            val startRequest = StartAttemptRequest(
                testId = quizId
            )
            val response = apiService.startAttempt(startRequest)
            if (response.isSuccessful && response.body()?.success == true && response.body()?.sessionId != null) {
                val sessionId = response.body()!!.sessionId!!
                val details = response.body()!!
                sessionDao.saveSession(
                    ActiveSessionEntity(
                        sessionId = sessionId,
                        testId = quizId,
                        testTitle = details.test?.title ?: "Quiz",
                        durationMinutes = details.test?.duration ?: 0,
                        startedAtTimestamp = System.currentTimeMillis()
                    )
                )
                Resource.Success(details)
            } else {
                // The error body is not parsed, so a non-2xx reply usually has a null body and
                // shows the default text.
                Resource.Error(response.body()?.message ?: "Could not start quiz.")
            }
        } catch (e: Exception) {
            // Network failures land here too, with no separate connectivity message.
            Resource.Error(e.localizedMessage ?: "Unable to start quiz.")
        }
    }

    /**
     * Needs no session; testId and sessionId are optional context sent as null when absent.
     */
    suspend fun reportQuestion(
        questionId: Long,
        testId: Long? = null,
        sessionId: Long? = null,
        issueType: String,
        description: String
    ): Resource<ReportQuestionResponse> {
        return try {
            val request = ReportQuestionRequest(
                questionId = questionId,
                testId = testId,
                sessionId = sessionId,
                issueType = issueType,
                description = description
            )
            val response = apiService.reportQuestion(request)
            // Success only needs a 2xx reply and a non-null body. The body's contents are not
            // checked.
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                // Uses the HTTP reason phrase rather than any server JSON, and falls back to the
                // default text when that phrase is blank.
                Resource.Error(response.message().ifBlank { "Failed to submit report" })
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error reporting question")
        }
    }
}
