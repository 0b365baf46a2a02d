/*
 * Loads a student's test-result list and per-attempt result analysis, and submits reports about
 * questions. Demo attempts come from the local DAO; everything else comes from the remote API
 * service. For the detail view, the code tries the primary detail endpoint first, then two
 * question endpoints. Their questions are mapped into analysis items that fill in or replace a
 * missing analysis. All failures come back as Resource.Error, using a server-supplied message from
 * parseErrorMessage where one exists. Otherwise a fixed default message is used. The class keeps
 * no mutable state of its own.
 */
package com.example.data.repository

import com.example.data.local.SecurePreferences
import com.example.data.local.dao.DemoAttemptDao
import com.example.data.model.QuestionAnalysisItem
import com.example.data.model.ReportQuestionRequest
import com.example.data.model.ReportQuestionResponse
import com.example.data.model.ResultDetailResponse
import com.example.data.model.TestResultSummary
import com.example.data.remote.SoloTutesApiService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Both local dependencies are optional. When securePreferences is null, the demo check in
 * getResults is never true. When demoAttemptDao is null, both local paths are skipped and every
 * call goes to the network.
 */
class ResultRepository(
    private val apiService: SoloTutesApiService,
    private val securePreferences: SecurePreferences? = null,
    private val demoAttemptDao: DemoAttemptDao? = null
) {
    /**
     * Returns the list of result summaries. It reads them locally only when the stored flag marks
     * a demo account and a DAO was supplied; otherwise it asks the server.
     */
    suspend fun getResults(): Resource<List<TestResultSummary>> {
        if (securePreferences?.isDemoAccount() == true && demoAttemptDao != null) {
            val localAttempts = demoAttemptDao.getAllDemoAttempts()
            // studentId -1 marks an attempt as local. A blank stored title is shown as a fixed demo
            // title. The completion timestamp is formatted as day, short month, year and 12-hour
            // time in the device locale.
            val summaries = localAttempts.map { entity ->
                TestResultSummary(
                    resultId = entity.localId,
                    rawSessionId = entity.sessionId,
                    studentId = -1L,
                    testId = entity.testId,
                    testTitle = entity.testTitle.ifBlank { "Demo Practice Assessment" },
                    marks = entity.marks,
                    totalQuestions = entity.totalQuestions,
                    correct = entity.correct,
                    incorrect = entity.incorrect,
                    unanswered = entity.unanswered,
                    createdAt = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                        .format(Date(entity.completedAtTimestamp))
                )
            }
            return Resource.Success(summaries)
        }
        // Any exception from the call, such as no connectivity, is caught below and turned into an
        // error rather than thrown.
        return try {
            val response = apiService.getResults()
            // Both conditions must hold: a 2xx status and a body whose own success flag is true. A
            // 2xx reply with success false falls through to the error branch. That reply usually
            // has no error body, so the default message is used.
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!.results)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string()) ?: "Could not load test results."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            // Falls back to a generic text when the exception carries no localized message.
            Resource.Error("Network error: ${e.localizedMessage ?: "Failed to fetch results."}")
        }
    }

    /**
     * Resolves a full result with per-question analysis for one session. It tries sources in a
     * fixed order and returns the first that yields usable data.
     */
    suspend fun getResultDetail(sessionId: Long): Resource<ResultDetailResponse> {
        // This lookup does not check the demo-account flag. Any session that has a stored demo
        // attempt is served locally whenever a DAO exists.
        if (demoAttemptDao != null) {
            val demoAttempt = demoAttemptDao.getDemoAttemptBySession(sessionId)
            if (demoAttempt != null) {
                // Unlike the list view, the stored title is used as is, with no replacement when
                // blank.
                val summary = TestResultSummary(
                    resultId = demoAttempt.localId,
                    rawSessionId = demoAttempt.sessionId,
                    studentId = -1L,
                    testId = demoAttempt.testId,
                    testTitle = demoAttempt.testTitle,
                    marks = demoAttempt.marks,
                    totalQuestions = demoAttempt.totalQuestions,
                    correct = demoAttempt.correct,
                    incorrect = demoAttempt.incorrect,
                    unanswered = demoAttempt.unanswered,
                    rank = 1,
                    percentile = "100.0", // Demo attempts always show a top standing
                    createdAt = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                        .format(Date(demoAttempt.completedAtTimestamp))
                )
                // Only the summary is set for a demo attempt; no analysis items are passed.
                return Resource.Success(ResultDetailResponse(success = true, result = summary))
            }
        }
        return try {
            val primaryResponse = apiService.getResultDetail(sessionId)
            // A non-2xx response yields null here, so later checks treat it the same as an absent
            // body.
            val primaryDetail = primaryResponse.takeIf { it.isSuccessful }?.body()
            // The primary reply is returned directly only when it is both successful and already
            // has analysis items. A successful reply with an empty analysis still goes on to the
            // question fallback so its summary can be reused.
            if (primaryDetail?.success == true && primaryDetail.analysis.isNotEmpty()) {
                return Resource.Success(primaryDetail)
            }

            // Asks the first question endpoint, then the path-style one when the first fails or
            // returns no questions. The second reply is taken whatever its outcome. An exception
            // from either call becomes null and does not abort the whole lookup.
            val questionsResponse = try {
                val first = apiService.getAttemptQuestions(sessionId)
                if (first.isSuccessful && !first.body()?.questions.isNullOrEmpty()) {
                    first
                } else {
                    apiService.getAttemptQuestionsByPath(sessionId)
                }
            } catch (e: Exception) {
                null
            }

            // Empty when there is no response, no body, or a null question list.
            val fallbackQuestions = questionsResponse?.body()?.questions.orEmpty()
            // The primary summary is valid but lacked analysis. Its analysis is replaced by the
            // mapped questions, or it is returned unchanged if there are none.
            if (primaryDetail?.success == true) {
                return if (fallbackQuestions.isEmpty()) {
                    Resource.Success(primaryDetail)
                } else {
                    // Both rawTrueOption and rawCorrectAnswer take resolvedCorrectOption. When
                    // that is blank, they take answer, and when that is null, an empty string.
                    Resource.Success(
                        primaryDetail.copy(
                            analysis = fallbackQuestions.map { question ->
                                QuestionAnalysisItem(
                                    rawId = question.id,
                                    rawQuestionId = question.id,
                                    rawQno = question.qno,
                                    rawTitle = question.title,
                                    titleHi = question.titleHi,
                                    description = question.description,
                                    descriptionHi = question.descriptionHi,
                                    titleImg = question.titleImg,
                                    descImg = question.descImg,
                                    rawOptionA = question.optionA,
                                    optionAHi = question.optionAHi,
                                    optionAImg = question.optionAImg,
                                    rawOptionB = question.optionB,
                                    optionBHi = question.optionBHi,
                                    optionBImg = question.optionBImg,
                                    rawOptionC = question.optionC,
                                    optionCHi = question.optionCHi,
                                    optionCImg = question.optionCImg,
                                    rawOptionD = question.optionD,
                                    optionDHi = question.optionDHi,
                                    optionDImg = question.optionDImg,
                                    optionE = question.optionE,
                                    optionEHi = question.optionEHi,
                                    optionEImg = question.optionEImg,
                                    rawTrueOption = question.resolvedCorrectOption.ifBlank { question.answer.orEmpty() },
                                    rawSelectedOption = question.userResponse,
                                    rawCorrectAnswer = question.resolvedCorrectOption.ifBlank { question.answer.orEmpty() },
                                    rawExplanation = question.explanation,
                                    explanationHi = question.displayExplanationHi,
                                    explanationImg = question.explanationImg,
                                    sectionIndex = question.sectionIndex,
                                    sectionName = question.sectionName
                                )
                            }
                        )
                    )
                }
            }

            // No usable primary summary exists, so a placeholder is built. The session id serves
            // as both result and session id, the title is fixed and marks read "0.00". For
            // example, 25 fallback questions give totalQuestions 25.
            if (fallbackQuestions.isNotEmpty()) {
                return Resource.Success(
                    ResultDetailResponse(
                        success = true,
                        result = TestResultSummary(
                            resultId = sessionId,
                            rawSessionId = sessionId,
                            testTitle = "Quiz Assessment Result",
                            marks = "0.00",
                            totalQuestions = fallbackQuestions.size
                        ),
                        analysis = fallbackQuestions.map { question ->
                            QuestionAnalysisItem(
                                rawId = question.id,
                                rawQuestionId = question.id,
                                rawQno = question.qno,
                                rawTitle = question.title,
                                titleHi = question.titleHi,
                                description = question.description,
                                descriptionHi = question.descriptionHi,
                                titleImg = question.titleImg,
                                descImg = question.descImg,
                                rawOptionA = question.optionA,
                                optionAHi = question.optionAHi,
                                optionAImg = question.optionAImg,
                                rawOptionB = question.optionB,
                                optionBHi = question.optionBHi,
                                optionBImg = question.optionBImg,
                                rawOptionC = question.optionC,
                                optionCHi = question.optionCHi,
                                optionCImg = question.optionCImg,
                                rawOptionD = question.optionD,
                                optionDHi = question.optionDHi,
                                optionDImg = question.optionDImg,
                                optionE = question.optionE,
                                optionEHi = question.optionEHi,
                                optionEImg = question.optionEImg,
                                rawTrueOption = question.resolvedCorrectOption.ifBlank { question.answer.orEmpty() },
                                rawSelectedOption = question.userResponse,
                                rawCorrectAnswer = question.resolvedCorrectOption.ifBlank { question.answer.orEmpty() },
                                rawExplanation = question.explanation,
                                explanationHi = question.displayExplanationHi,
                                explanationImg = question.explanationImg,
                                sectionIndex = question.sectionIndex,
                                sectionName = question.sectionName
                            )
                        }
                    )
                )
            }

            // Reached only when every source failed. The message comes from the primary reply's
            // error body, or else includes the HTTP code, as in "Could not load result analysis
            // (404)".
            val msg = parseErrorMessage(primaryResponse.errorBody()?.string())
                ?: "Could not load result analysis (${primaryResponse.code()})"
            Resource.Error(msg)
        } catch (e: Exception) {
            // Catches failures of the primary call or of building the response. Errors from the
            // question calls were already absorbed above.
            Resource.Error("Network error: ${e.localizedMessage ?: "Failed to load result analysis."}")
        }
    }

    /**
     * Returns null for a null or blank body, so callers can fall back with the elvis operator.
     */
    private fun parseErrorMessage(errorBody: String?): String? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            // Try to extract custom "message" or "error" fields from JSON
            val json = JSONObject(errorBody)
            // "message" wins over "error" when both keys exist. For example,
            // {"message":"a","error":"b"} gives "a" and {"error":"b"} gives "b". A body that is
            // not a JSON object throws and yields null, as does a value that getString cannot read
            // as a string.
            when {
                json.has("message") -> json.getString("message")
                json.has("error") -> json.getString("error")
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends one report about a question. testId and sessionId are optional and are passed to the
     * request as given, null included.
     */
    suspend fun reportQuestion(
        questionId: Long,
        testId: Long? = null,
        sessionId: Long? = null,
        issueType: String,
        description: String
    ): Resource<ReportQuestionResponse> {
        return try {
            val response = apiService.reportQuestion(
                ReportQuestionRequest(
                    questionId = questionId,
                    testId = testId,
                    sessionId = sessionId,
                    issueType = issueType,
                    description = description
                )
            )
            // Success here needs only a 2xx status and a non-null body. The body's own content is
            // not checked.
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                // Uses the HTTP status message rather than parsing the error body, so any
                // server-supplied text is not shown. A blank status message falls back to the
                // fixed text.
                Resource.Error(response.message().ifBlank { "Failed to submit report" })
            }
        } catch (e: Exception) {
            // Unlike the other methods, the raw exception message is returned without a "Network
            // error" prefix.
            Resource.Error(e.message ?: "Network error reporting question")
        }
    }
}
