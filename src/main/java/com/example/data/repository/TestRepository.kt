/*
 * Connects the remote API service with a local test DAO and wraps each outcome in a Resource of
 * Success or Error. Test lists and test details are written to the local cache after each
 * successful fetch. The cache is read back when the server fails or the call throws, so those two
 * paths can still succeed offline. Series, payment, review, report, notes and recommendation calls
 * go only to the server; on failure they build an error message from parseErrorMessage, then
 * usually the body's own message, then fixed text. Filter terms, membership and ad config never
 * return Error and report a default value instead.
 */
package com.example.data.repository

import com.example.data.local.dao.TestDao
import com.example.data.local.entity.CachedTestEntity
import com.example.data.model.RecommendationsResponse
import com.example.data.model.ReviewsResponse
import com.example.data.model.SubmitReviewRequest
import com.example.data.model.SubmitReviewResponse
import com.example.data.model.TaxonomyTerm
import com.example.data.model.TestItem
import com.example.data.model.TestsResponse
import com.example.data.remote.SoloTutesApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONObject

class TestRepository(
    private val apiService: SoloTutesApiService,
    private val testDao: TestDao
) {
    // Flow of offline cached tests
    val cachedTestsFlow: Flow<List<TestItem>> = testDao.getAllTestsFlow().map { entities ->
        entities.map { it.toTestItem(isCached = true) }
    }

    suspend fun getTests(
        search: String? = null,
        exam: String? = null,
        subject: String? = null,
        series: String? = null,
        testType: String? = null,
        page: Int = 1,
        perPage: Int = 30
    ): Resource<TestsResponse> {
        // Only search is trimmed before cleaning; the other filters are not, so a value such as "
        // all" with a leading space stays a filter. Placeholder tokens and the word "all" become
        // null, meaning no filter on that field.
        val cleanSearch = search?.trim()?.cleanFilter(listOf("{search}"))
        val cleanExam = exam?.cleanFilter(listOf("all", "{exam}"))
        val cleanSubject = subject?.cleanFilter(listOf("all", "{subject}"))
        val cleanSeries = series?.cleanFilter(listOf("all", "{series}"))
        val cleanType = testType?.cleanFilter(listOf("all", "{test_type}"))

        return try {
            val response = apiService.getTests(cleanSearch, cleanSearch, cleanExam, cleanSubject, cleanSeries, cleanType, page, perPage)
            if (response.isSuccessful && response.body() != null) {
                val remoteTests = response.body()!!.tests
                // Cache in local DB directly
                val entities = remoteTests.map { it.toEntity() }
                // An empty page skips the insert, so rows cached by earlier fetches are not
                // touched by this call.
                if (entities.isNotEmpty()) {
                    testDao.insertTests(entities)
                }

                // Without a search term the remote page is returned unchanged.
                var finalTests = remoteTests

                // Client-side search filter over the remote results
                if (cleanSearch != null) {
                    val qLower = cleanSearch.lowercase()
                    // Re-filters the server results locally on title, excerpt, exam, subject and
                    // series. Example: search "Algebra" becomes "algebra", and of 30 remote items
                    // the 4 whose fields contain it are kept.
                    val filtered = remoteTests.filter { item ->
                        matchesQuery(item, qLower)
                    }
                    // If nothing matches, the cache is queried with search, exam and subject only;
                    // series and test type play no part in that lookup. When the cache is empty
                    // too, the unfiltered remote page is kept, so this local step never narrows
                    // the result to zero.
                    if (filtered.isNotEmpty()) {
                        finalTests = filtered
                    } else {
                        // No remote match: fall back to the cached search
                        val cachedFiltered = testDao.searchTests(cleanSearch, cleanExam, cleanSubject)
                        if (cachedFiltered.isNotEmpty()) {
                            finalTests = cachedFiltered.map { it.toTestItem(isCached = true) }
                        } else {
                            finalTests = remoteTests
                        }
                    }
                }

                // total is replaced by the size of the returned list, not the server's count. With
                // 4 filtered items, total is 4 even if the server reported more.
                return Resource.Success(response.body()!!.copy(total = finalTests.size, tests = finalTests))
            } else {
                // Try to get offline cached tests in case of backend error
                val cached = testDao.searchTests(cleanSearch, cleanExam, cleanSubject)
                // A non-success response is hidden whenever the cache has any match. The built
                // response always reports page 1 and the cached count, so the server's paging is
                // not carried over.
                if (cached.isNotEmpty()) {
                    val cachedList = cached.map { it.toTestItem(isCached = true) }
                    return Resource.Success(TestsResponse(
                        success = true,
                        page = 1,
                        total = cachedList.size,
                        tests = cachedList
                    ))
                }
                
                // Reached only with an empty cache. A message from the error body wins; otherwise
                // the HTTP code is shown, as in "Failed to load tests (500)".
                val errorMsg = parseErrorMessage(response.errorBody()?.string()) ?: "Failed to load tests (${response.code()})"
                return Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            // Error: read from Room offline cache
            val cached = testDao.searchTests(cleanSearch, cleanExam, cleanSubject)
            // Any exception thrown inside the try, from the network or from the DAO insert, gets
            // the same cache fallback as a server error. A DAO failure in this lookup itself is
            // not caught and reaches the caller.
            if (cached.isNotEmpty()) {
                val cachedList = cached.map { it.toTestItem(isCached = true) }
                return Resource.Success(TestsResponse(
                    success = true,
                    page = 1,
                    total = cachedList.size,
                    tests = cachedList
                ))
            }
            return Resource.Error("No internet connection and no cached tests available.")
        }
    }

    suspend fun getTestDetail(testId: Long): Resource<TestItem> {
        // The cache is read before the network call, so both the error branch and the catch block
        // can fall back to it. The read sits outside the try, so a DAO exception here reaches the
        // caller.
        val cached = testDao.getTestById(testId)
        return try {
            val response = apiService.getTestDetail(testId)
            // Success needs an HTTP success, a success flag of true and a non-null test. A 200
            // response whose success is false falls through to the cache.
            if (response.isSuccessful && response.body()?.success == true && response.body()?.test != null) {
                val item = response.body()!!.test!!
                // Writing the item back refreshes the cached copy and its timestamp.
                testDao.insertTests(listOf(item.toEntity()))
                Resource.Success(item)
            } else {
                // A cached copy is preferred over any server error message.
                if (cached != null) {
                    Resource.Success(cached.toTestItem(isCached = true))
                } else {
                    val err = parseErrorMessage(response.errorBody()?.string())
                        ?: response.body()?.message ?: "Test details not found on server."
                    Resource.Error(err)
                }
            }
        } catch (e: Exception) {
            if (cached != null) {
                Resource.Success(cached.toTestItem(isCached = true))
            } else {
                Resource.Error("Unable to load test details. Please check your connection.")
            }
        }
    }

    suspend fun getFilterTerms(taxonomy: String?): Resource<List<TaxonomyTerm>> {
        return try {
            // A null taxonomy is sent as an empty string.
            val response = apiService.getFilters(taxonomy.orEmpty())
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!.terms)
            } else {
                // Failures give an empty list rather than Error, so callers cannot tell a failed
                // load from a taxonomy with no terms.
                Resource.Success(emptyList())
            }
        } catch (e: Exception) {
            Resource.Success(emptyList())
        }
    }

    suspend fun getRecommendations(): Resource<RecommendationsResponse> {
        return try {
            val response = apiService.getRecommendations()
            // Only the presence of a body is checked, not a success flag, unlike getSeries.
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: "Could not load recommendations."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            // localizedMessage may be null, hence the fixed text nested inside the message.
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to fetch recommendations."}")
        }
    }

    suspend fun getSeries(): Resource<List<com.example.data.model.SeriesItem>> {
        return try {
            val response = apiService.getSeries()
            // A body whose success is false counts as failure, and that body's own message is
            // tried after the error body.
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!.series)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: response.body()?.message ?: "Failed to load test series."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to fetch test series."}")
        }
    }

    suspend fun getSeriesDetail(seriesId: Long): Resource<com.example.data.model.SeriesDetailResponse> {
        return try {
            val response = apiService.getSeriesDetail(seriesId)
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: response.body()?.message ?: "Test series not found."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to fetch series details."}")
        }
    }

    /**
     * Any failure is reported as a free membership (status "free"), not as an error.
     */
    suspend fun getMembership(): Resource<com.example.data.model.MembershipResponse> {
        return try {
            val response = apiService.getMembership()
            // Only the presence of a body is checked; the status in the returned body is passed
            // through unchanged.
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Success(com.example.data.model.MembershipResponse(status = "free"))
            }
        } catch (e: Exception) {
            Resource.Success(com.example.data.model.MembershipResponse(status = "free"))
        }
    }

    suspend fun createPaymentOrder(itemType: String, itemId: Long): Resource<com.example.data.model.CreatePaymentOrderResponse> {
        return try {
            val request = com.example.data.model.CreatePaymentOrderRequest(itemType = itemType, itemId = itemId)
            val response = apiService.createPaymentOrder(request)
            // The request carries only the item type and id. The whole response body is returned
            // on success.
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: response.body()?.message ?: "Could not initialize payment order."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Payment order creation failed."}")
        }
    }

    suspend fun verifyPayment(orderId: String, paymentId: String, signature: String): Resource<com.example.data.model.VerifyPaymentResponse> {
        return try {
            // The three strings go unchanged into the order id, payment id and signature fields.
            // The outcome is taken from the body's success flag.
            val request = com.example.data.model.VerifyPaymentRequest(razorpayOrderId = orderId, razorpayPaymentId = paymentId, razorpaySignature = signature)
            val response = apiService.verifyPayment(request)
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: response.body()?.message ?: "Payment verification failed."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Payment verification failed."}")
        }
    }

    suspend fun reportQuestion(
        questionId: Long,
        testId: Long? = null,
        sessionId: Long? = null,
        issueType: String,
        description: String
    ): Resource<com.example.data.model.ReportQuestionResponse> {
        return try {
            // testId and sessionId stay null when not given and are passed into the request as
            // they are.
            val request = com.example.data.model.ReportQuestionRequest(
                questionId = questionId,
                testId = testId,
                sessionId = sessionId,
                issueType = issueType,
                description = description
            )
            val response = apiService.reportQuestion(request)
            // Success needs only a body, so a body that reports failure is still returned as
            // Success.
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: response.body()?.message ?: "Failed to submit question report."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to submit report."}")
        }
    }

    suspend fun getTestRevisionNotes(testId: Long): Resource<com.example.data.model.RevisionNotesResponse> {
        return try {
            val response = apiService.getTestRevisionNotes(testId)
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    ?: "Failed to load pre-test revision notes."
                Resource.Error(errorMsg)
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to fetch revision notes."}")
        }
    }

    suspend fun searchLocalCache(query: String?, exam: String?, subject: String?): List<TestItem> {
        // Cache-only lookup with no network call; every row is marked isCached = true.
        return testDao.searchTests(query, exam, subject).map { it.toTestItem(isCached = true) }
    }

    // Mappers
    private fun TestItem.toEntity(): CachedTestEntity {
        // cachedAtTimestamp is stamped when the item is mapped, so each fetch refreshes it.
        return CachedTestEntity(
            id = this.id,
            title = this.title,
            excerpt = this.excerpt,
            date = this.date,
            exam = this.examName,
            subject = this.subjectName,
            series = this.seriesName,
            testType = this.testType,
            access = this.access,
            price = this.price,
            instructions = this.instructions,
            duration = this.duration,
            totalQuestions = this.totalQuestions,
            cachedAtTimestamp = System.currentTimeMillis()
        )
    }

    /**
     * Rebuilds a TestItem from cached columns: price goes to rawPrice, and isCached comes from the
     * caller, which in this class always passes true.
     */
    internal fun CachedTestEntity.toTestItem(isCached: Boolean): TestItem {
        return TestItem(
            id = this.id,
            title = this.title,
            excerpt = this.excerpt,
            date = this.date,
            testType = this.testType,
            access = this.access,
            rawPrice = this.price,
            instructions = this.instructions,
            duration = this.duration,
            totalQuestions = this.totalQuestions,
            isCached = isCached
        )
    }

    private fun parseErrorMessage(errorJson: String?): String? {
        // Null, empty or blank bodies give null, so callers move on to their next message source.
        if (errorJson.isNullOrBlank()) return null
        return try {
            val json = JSONObject(errorJson)
            // "message" is preferred over "error", so {"message":"A","error":"B"} yields "A".
            // Malformed JSON is caught and gives null.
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
     * A failed response or exception returns Error.
     */
    suspend fun getReviews(itemType: String? = "test", itemId: Long): Resource<ReviewsResponse> {
        return try {
            // A null itemType is sent as "test", the same as the default.
            val response = apiService.getReviews(itemType ?: "test", itemId)
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(parseErrorMessage(response.errorBody()?.string()) ?: "Failed to load reviews.")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to load reviews."}")
        }
    }

    /**
     * A failed response or exception returns Error, so the review is not reported as saved.
     */
    suspend fun submitReview(itemType: String? = "test", itemId: Long, rating: Int, reviewText: String): Resource<SubmitReviewResponse> {
        return try {
            // itemType falls back to "test" as in getReviews. rating and reviewText are sent as
            // given, with no range check here.
            val request = SubmitReviewRequest(
                itemType = itemType ?: "test",
                itemId = itemId,
                rating = rating,
                reviewText = reviewText
            )
            val response = apiService.submitReview(request)
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(parseErrorMessage(response.errorBody()?.string()) ?: "Failed to submit review.")
            }
        } catch (e: Exception) {
            Resource.Error("Network error: ${e.localizedMessage ?: "Unable to submit review."}")
        }
    }

    suspend fun getAdConfig(): Resource<com.example.data.model.AdConfigResponse> {
        return try {
            val response = apiService.getAdConfig()
            // The service returns the config object itself rather than a wrapped response, so a
            // failure is seen here only if it throws. Every exception gives a default
            // AdConfigResponse(), so this method never returns Error.
            Resource.Success(response)
        } catch (e: Exception) {
            Resource.Success(com.example.data.model.AdConfigResponse())
        }
    }

    private fun String.cleanFilter(excludeValues: List<String>): String? {
        // The comparison is case-sensitive, so "all" becomes null but "All" is kept. Any value
        // starting with "{" is dropped, which covers any brace token, not only the listed ones.
        if (this.isBlank() || excludeValues.contains(this) || this.startsWith("{")) {
            return null
        }
        return this
    }

    /**
     * query must already be lowercase, since only the item fields are lowercased here. title is
     * treated as non-null, and the other fields are skipped when null. Matching is by substring,
     * so "alg" matches "Algebra".
     */
    private fun matchesQuery(item: TestItem, query: String): Boolean {
        if (item.title.lowercase().contains(query)) return true
        if (item.excerpt?.lowercase()?.contains(query) == true) return true
        if (item.examName?.lowercase()?.contains(query) == true) return true
        if (item.subjectName?.lowercase()?.contains(query) == true) return true
        if (item.seriesName?.lowercase()?.contains(query) == true) return true
        return false
    }
}
