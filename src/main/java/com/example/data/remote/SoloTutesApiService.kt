/*
 * Declares the Retrofit contract for a remote REST API. Each suspend method maps to one HTTP GET
 * or POST whose query values, path segments and JSON bodies come from its parameters. Every method
 * except getAdConfig wraps its result in Response, so a non-2xx status reaches the caller as data
 * rather than as an exception, and the caller must check isSuccessful. Several attempt and profile
 * operations can be reached through two routes: one puts the id in the query or body, the other in
 * the path.
 */
package com.example.data.remote

import com.example.data.model.AdConfigResponse
import com.example.data.model.AiOverviewCacheRequest
import com.example.data.model.AiOverviewCacheResponse
import com.example.data.model.AuthResponse
import com.example.data.model.CreatePaymentOrderRequest
import com.example.data.model.CreatePaymentOrderResponse
import com.example.data.model.DashboardResponse
import com.example.data.model.FilterTermsResponse
import com.example.data.model.GoogleLoginRequest
import com.example.data.model.LeaderboardResponse
import com.example.data.model.LoginRequest
import com.example.data.model.MeResponse
import com.example.data.model.MembershipResponse
import com.example.data.model.OneLinerActionResponse
import com.example.data.model.OneLinerDetailResponse
import com.example.data.model.OneLinerReadRequest
import com.example.data.model.OneLinerReadResponse
import com.example.data.model.OneLinerSubjectsResponse
import com.example.data.model.OneLinersResponse
import com.example.data.model.ProfileResponse
import com.example.data.model.PurchasesResponse
import com.example.data.model.QuestionsResponse
import com.example.data.model.QuizDetailResponse
import com.example.data.model.QuizFiltersResponse
import com.example.data.model.QuizzesResponse
import com.example.data.model.RecommendationsResponse
import com.example.data.model.RegisterRequest
import com.example.data.model.RegisterResponse
import com.example.data.model.ReportQuestionRequest
import com.example.data.model.ReportQuestionResponse
import com.example.data.model.ResultDetailResponse
import com.example.data.model.ResultsListResponse
import com.example.data.model.ReviewsResponse
import com.example.data.model.RevisionNotesResponse
import com.example.data.model.SaveAnswerRequest
import com.example.data.model.SaveAnswerResponse
import com.example.data.model.SeriesDetailResponse
import com.example.data.model.SeriesListResponse
import com.example.data.model.SimpleResponse
import com.example.data.model.StartAttemptRequest
import com.example.data.model.StartAttemptResponse
import com.example.data.model.SubmitAttemptRequest
import com.example.data.model.SubmitResponse
import com.example.data.model.SubmitReviewRequest
import com.example.data.model.SubmitReviewResponse
import com.example.data.model.TestDetailResponse
import com.example.data.model.TestsResponse
import com.example.data.model.UpdateProfileRequest
import com.example.data.model.VerifyPaymentRequest
import com.example.data.model.VerifyPaymentResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations, so the interface keeps no
 * state. The path strings have no leading slash, so each is appended to the base URL's path
 * instead of replacing it.
 */
interface SoloTutesApiService {
    @GET("me")
    suspend fun getMe(): Response<MeResponse>

    /**
     * Retrofit drops null filters from the query string, so a call with only defaults sends just
     * page=1&per_page=20. search and s are separate parameters, and both are sent when both are
     * non-null.
     */
    @GET("tests")
    suspend fun getTests(
        @Query("search") search: String? = null,
        @Query("s") s: String? = null,
        @Query("exam") exam: String? = null,
        @Query("subject") subject: String? = null,
        @Query("series") series: String? = null,
        @Query("test_type") testType: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): Response<TestsResponse>

    /**
     * Uses the same paging defaults as getTests; for example, getQuizzes(subject = "x") requests
     * quizzes?subject=x&page=1&per_page=20.
     */
    @GET("quizzes")
    suspend fun getQuizzes(
        @Query("level") level: String? = null,
        @Query("subject") subject: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): Response<QuizzesResponse>

    @GET("quizzes/{id}")
    suspend fun getQuizDetail(@Path("id") quizId: Long): Response<QuizDetailResponse>

    @GET("quiz-filters")
    suspend fun getQuizFilters(): Response<QuizFiltersResponse>

    /**
     * Pages default to 50 items here, instead of the 20 used for tests and quizzes.
     */
    @GET("one-liners")
    suspend fun getOneLiners(
        @Query("subject") subject: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50
    ): Response<OneLinersResponse>

    @GET("one-liners/subjects")
    suspend fun getOneLinerSubjects(): Response<OneLinerSubjectsResponse>

    @GET("one-liners/{id}")
    suspend fun getOneLinerDetail(@Path("id") id: Long): Response<OneLinerDetailResponse>

    /**
     * View and read are separate POSTs: view sends no body, while read carries a
     * OneLinerReadRequest.
     */
    @POST("one-liners/{id}/view")
    suspend fun recordOneLinerView(@Path("id") id: Long): Response<OneLinerActionResponse>

    @POST("one-liners/{id}/read")
    suspend fun markOneLinerRead(
        @Path("id") id: Long,
        @Body request: OneLinerReadRequest
    ): Response<OneLinerReadResponse>

    /**
     * Both AI-overview methods send an identical POST to ai-overview with the same body and
     * response types; the Relative one differs only in its Kotlin name.
     */
    @POST("ai-overview")
    suspend fun getOrCacheAiOverview(@Body request: AiOverviewCacheRequest): Response<AiOverviewCacheResponse>

    @POST("ai-overview")
    suspend fun getOrCacheAiOverviewRelative(@Body request: AiOverviewCacheRequest): Response<AiOverviewCacheResponse>

    @GET("tests/{id}/revision-notes")
    suspend fun getTestRevisionNotes(@Path("id") testId: Long): Response<RevisionNotesResponse>

    @GET("tests/{id}")
    suspend fun getTestDetail(@Path("id") testId: Long): Response<TestDetailResponse>

    @GET("series")
    suspend fun getSeries(): Response<SeriesListResponse>

    @GET("series/{id}")
    suspend fun getSeriesDetail(@Path("id") seriesId: Long): Response<SeriesDetailResponse>

    /**
     * Three calls return a StartAttemptResponse: startAttempt takes a request body,
     * startTestAttempt takes only the test id in the path, and resumeAttempt takes an existing
     * attempt id in the path.
     */
    @POST("attempt/start")
    suspend fun startAttempt(@Body request: StartAttemptRequest): Response<StartAttemptResponse>

    @POST("attempts/{attempt_id}/resume")
    suspend fun resumeAttempt(@Path("attempt_id") attemptId: Long): Response<StartAttemptResponse>

    /**
     * Sends the id as the session_id query parameter, while getAttemptQuestionsByPath below puts
     * an attempt id into the path; both decode to QuestionsResponse.
     */
    @GET("attempt/questions")
    suspend fun getAttemptQuestions(
        @Query("session_id") sessionId: Long
    ): Response<QuestionsResponse>

    @GET("attempts/{attempt_id}/questions")
    suspend fun getAttemptQuestionsByPath(
        @Path("attempt_id") attemptId: Long
    ): Response<QuestionsResponse>

    /**
     * saveAnswer sends only the SaveAnswerRequest body to attempt/save, whereas saveAnswerAttempt
     * sends the same body type with the attempt id in the path.
     */
    @POST("attempt/save")
    suspend fun saveAnswer(@Body request: SaveAnswerRequest): Response<SaveAnswerResponse>

    @POST("attempts/{attempt_id}/save-answer")
    suspend fun saveAnswerAttempt(
        @Path("attempt_id") attemptId: Long,
        @Body request: SaveAnswerRequest
    ): Response<SaveAnswerResponse>

    @POST("tests/{id}/start")
    suspend fun startTestAttempt(@Path("id") testId: Long): Response<StartAttemptResponse>

    /**
     * As with saving, submission comes in a body-only form and in a form with attempt_id in the
     * path; both return SubmitResponse.
     */
    @POST("attempt/submit")
    suspend fun submitAttempt(@Body request: SubmitAttemptRequest): Response<SubmitResponse>

    @POST("attempts/{attempt_id}/submit")
    suspend fun submitAttemptByPath(
        @Path("attempt_id") attemptId: Long,
        @Body request: SubmitAttemptRequest
    ): Response<SubmitResponse>

    @GET("results")
    suspend fun getResults(): Response<ResultsListResponse>

    /**
     * Takes a session id in the path, the same Long kind of id that getAttemptQuestions sends as
     * session_id.
     */
    @GET("results/{session_id}")
    suspend fun getResultDetail(
        @Path("session_id") sessionId: Long
    ): Response<ResultDetailResponse>

    /**
     * A null testId leaves test_id out entirely, so by default the request carries only limit=20.
     */
    @GET("leaderboard")
    suspend fun getLeaderboard(
        @Query("test_id") testId: Long? = null,
        @Query("limit") limit: Int = 20
    ): Response<LeaderboardResponse>

    /**
     * itemType has a default but comes before the required itemId, so skipping it needs a named
     * argument: getReviews(itemId = 5) sends item_type=test&item_id=5.
     */
    @GET("reviews")
    suspend fun getReviews(
        @Query("item_type") itemType: String = "test",
        @Query("item_id") itemId: Long
    ): Response<ReviewsResponse>

    @POST("reviews")
    suspend fun submitReview(@Body request: SubmitReviewRequest): Response<SubmitReviewResponse>

    @POST("question/report")
    suspend fun reportQuestion(@Body request: ReportQuestionRequest): Response<ReportQuestionResponse>

    @GET("recommendations")
    suspend fun getRecommendations(): Response<RecommendationsResponse>

    /**
     * The taxonomy string becomes a single path segment that Retrofit URL-encodes, so a value
     * containing a slash does not add an extra segment.
     */
    @GET("filters/{taxonomy}")
    suspend fun getFilters(
        @Path("taxonomy") taxonomy: String
    ): Response<FilterTermsResponse>

    /**
     * login, loginWithGoogle and register each send a JSON body and receive a typed response,
     * while logout sends no body at all.
     */
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("auth/google")
    suspend fun loginWithGoogle(@Body request: GoogleLoginRequest): Response<AuthResponse>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    @POST("auth/logout")
    suspend fun logout(): Response<SimpleResponse>

    /**
     * Returns the bare model instead of Response, so a non-2xx status throws HttpException and a
     * network failure throws IOException out of this suspend call. Callers need try/catch rather
     * than an isSuccessful check.
     */
    @GET("ad-config")
    suspend fun getAdConfig(): AdConfigResponse

    @GET("dashboard")
    suspend fun getDashboard(): Response<DashboardResponse>

    /**
     * The profile and student/profile routes use the same request and response types for reading
     * and updating, so either route fits the same caller code.
     */
    @GET("profile")
    suspend fun getProfile(): Response<ProfileResponse>

    @GET("student/profile")
    suspend fun getStudentProfile(): Response<ProfileResponse>

    @GET("membership")
    suspend fun getMembership(): Response<MembershipResponse>

    @GET("purchases")
    suspend fun getPurchases(): Response<PurchasesResponse>

    @POST("profile/update")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ProfileResponse>

    @POST("student/profile/update")
    suspend fun updateStudentProfile(@Body request: UpdateProfileRequest): Response<ProfileResponse>

    /**
     * createPaymentOrder and verifyPayment are separate POSTs, each with its own request and
     * response type.
     */
    @POST("payments/order")
    suspend fun createPaymentOrder(@Body request: CreatePaymentOrderRequest): Response<CreatePaymentOrderResponse>

    @POST("payments/verify")
    suspend fun verifyPayment(@Body request: VerifyPaymentRequest): Response<VerifyPaymentResponse>
}
