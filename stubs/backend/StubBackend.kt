/*
 * Serves an in-memory JSON API on loopback. start binds a JDK HttpServer with a cached pool of
 * daemon threads. handle parses each exchange, and route runs under one lock, matching the method
 * and the path shape (numeric segments as "#") to a handler. A handler's map is sent with status
 * 200, and a StubHttpError becomes its own status with success false. All handlers share the
 * seeded catalogue and the mutable students, tokens, sessions, purchases, reviews and reports.
 * start must run before port or baseUrl is read, and stop keeps the data.
 */
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToLong

/**
 * Stand-in for the app's own backend: the HTTP API that data/remote/SoloTutesApiService calls.
 * It serves only the paths the app calls, under [BASE_PATH] on 127.0.0.1, with JSON shaped as the
 * app's Moshi adapters in data/model read it, and works on its own in-memory data seeded from
 * stubs/backend/seed.json: accounts and bearer tokens, the test / quiz / one-liner catalogue, attempts
 * scored on submit, results, leaderboard, reviews, reports, the AI-overview cache, profile,
 * payments (HMAC-checked) and the purchases they record.
 *
 * The same HTTP server also mounts [ai], the AI API stand-in, at [StubAiApi.PATH].
 *
 * Typical test use: `val stub = StubBackend().start(0)`, give the app `stub.baseUrl`, and
 * `stub.stop()` at the end.
 */
class StubBackend(
    seedText: String = StubSeed.defaultText(),
    /** The AI API stand-in served by the same server. */
    val ai: StubAiApi = StubAiApi(),
) {
    private val seed = StubSeed.parse(seedText)

    // Every request runs under this one lock: the stand-in favours simple, consistent state over
    // throughput.
    private val lock = Any()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Port bound by [start]. */
    val port: Int get() = server?.address?.port ?: error("StubBackend is not started")

    /** The base URL the app needs in its base-URL setting; ends in "/". */
    val baseUrl: String get() = "http://127.0.0.1:$port$BASE_PATH"

    /** Sent as maintenance_mode by ad-config; a test may switch it on for a run. */
    @Volatile
    var maintenanceMode: Boolean = seed.settings.bool("maintenance_mode") ?: false

    /** Sent as ad-config's message while [maintenanceMode] is on. */
    @Volatile
    var maintenanceMessage: String = seed.settings.str("maintenance_message") ?: "Under maintenance."

    /** The rest of ad-config (ad unit ids, notification texts, AI quota); tests may change it. */
    val adSettings: MutableMap<String, Any?> =
        java.util.Collections.synchronizedMap(LinkedHashMap(seed.settings.obj("ad_config") ?: emptyMap()))

    /**
     * Secret that auth/google checks ID-token signatures (HS256) with; the default is the one the
     * sign-in stand-in (StubGoogleCredentialProvider) signs with.
     */
    @Volatile
    var googleTokenSecret: String = StubGoogleCredentialProvider.TOKEN_SECRET

    /** When set, auth/google accepts only ID tokens whose "aud" equals it. */
    @Volatile
    var googleClientId: String? = null

    /** Clock in epoch milliseconds; tests may move it to expire attempt timers. */
    @Volatile
    var clock: () -> Long = System::currentTimeMillis

    /** Key id sent with each order, as a checkout needs it. */
    val paymentKeyId: String = seed.settings.str("payment_key_id") ?: "rzp_test_stub"

    /** The secret payments/verify checks signatures with; the billing stand-in signs with it. */
    val paymentKeySecret: String = seed.settings.str("payment_key_secret") ?: "stub_secret"

    private val proPass: Map<String, Any?> = seed.settings.obj("pro_pass") ?: emptyMap()
    private val proPassPrice = proPass.int("price") ?: 499
    private val proPassName = proPass.str("name") ?: "Pro Pass"
    private val proPassDays = proPass.long("valid_days") ?: 365L

    private val assessments: List<StubAssessment> = seed.tests + seed.quizzes
    private val students = mutableListOf<StubStudent>()
    /** Token to (student id, expiry in epoch ms). */
    private val tokens = mutableMapOf<String, Pair<Long, Long>>()
    private val sessions = LinkedHashMap<Long, StubSession>()
    private val purchases = mutableListOf<StubPurchase>()
    private val reviews = mutableListOf<StubReview>()
    private val reports = mutableListOf<StubQuestionReport>()
    /** "item_type:question_id:lang" to overview text. */
    private val aiOverviews = mutableMapOf<String, String>()
    private val oneLinerViews = mutableMapOf<Long, Int>()
    /** Student id to the one-liner question ids read. */
    private val oneLinersRead = mutableMapOf<Long, MutableSet<Long>>()
    private var nextSessionId = 5001L
    private var nextPurchaseId = 1L
    private var nextReviewId = 1L
    private var nextReportId = 1L
    private val random = SecureRandom()

    init {
        for (a in seed.accounts) {
            students += StubStudent(
                id = a.long("id")!!, rollNo = a.str("roll_no")!!, password = a.str("password")!!,
                name = a.str("name")!!, email = a.str("email")!!, dob = a.str("dob"), phone = a.str("phone"),
                gender = a.str("gender"), prefExam = a.strList("pref_exam").orEmpty(),
                prefSubject = a.strList("pref_subject").orEmpty(), prefLevel = a.str("pref_level"), createdAt = clock(),
            )
        }
    }

    /** Question reports received so far, oldest first. */
    val questionReports: List<StubQuestionReport> get() = synchronized(lock) { reports.toList() }

    /**
     * Binds 127.0.0.1:[port] (0 picks a free port), serving the backend at [BASE_PATH] and [ai] at
     * [StubAiApi.PATH]. Returns this, so `StubBackend().start(0)` reads naturally.
     */
    fun start(port: Int = 0): StubBackend {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext(BASE_PATH) { handle(it) }
        s.createContext(StubAiApi.PATH, ai)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        ai.url = "http://127.0.0.1:${s.address.port}${StubAiApi.PATH}"
        return this
    }

    /** Stops the server at once; the in-memory data stays, but nothing serves it. */
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The signature a paid checkout returns: hex HMAC-SHA256 of `order_id|payment_id`. */
    fun signPayment(orderId: String, paymentId: String): String = hmacHex("$orderId|$paymentId")

    private fun hmacHex(data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(paymentKeySecret.toByteArray(), "HmacSHA256"))
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val req = StubRequest(ex, BASE_PATH)
            val body = synchronized(lock) { route(req) }
            ex.sendJson(200, body)
        } catch (e: StubHttpError) {
            ex.sendJson(e.status, mapOf("success" to false, "message" to e.message))
        } catch (e: Exception) {
            ex.sendJson(500, mapOf("success" to false, "message" to "Stub backend error: $e"))
        } finally {
            ex.close()
        }
    }

    private fun route(r: StubRequest): Map<String, Any?> {
        val s = r.segments
        // Numeric segments become "#", so one pattern covers every id.
        val shape = s.joinToString("/") { if (it.toLongOrNull() != null) "#" else it }
        fun id(i: Int) = s[i].toLong()
        return when ("${r.method} $shape") {
            "GET me" -> mapOf("success" to true, "student" to studentJson(requireStudent(r)))
            "POST auth/login" -> login(r)
            "POST auth/register" -> register(r)
            "POST auth/google" -> googleLogin(r)
            "POST auth/logout" -> logout(r)
            "GET tests" -> tests(r)
            "GET tests/#" -> mapOf("success" to true, "test" to testJson(test(id(1)), viewer(r)))
            "GET tests/#/revision-notes" -> revisionNotes(r, id(1))
            "POST tests/#/start" -> startAttempt(r, id(1))
            "GET series" -> mapOf("success" to true, "series" to seed.series.map { seriesJson(it, viewer(r)) })
            "GET series/#" -> seriesDetail(r, id(1))
            "GET recommendations" -> recommendations(r)
            "GET quizzes" -> quizzes(r)
            "GET quizzes/#" -> mapOf("success" to true, "quiz" to quizJson(quiz(id(1)), viewer(r)))
            "GET quiz-filters" -> quizFilters()
            "GET one-liners" -> oneLiners(r)
            "GET one-liners/subjects" -> oneLinerSubjects()
            "GET one-liners/#" -> oneLinerDetail(r, id(1))
            "POST one-liners/#/view" -> oneLinerView(id(1))
            "POST one-liners/#/read" -> oneLinerRead(r, id(1))
            "POST attempt/start" -> startAttempt(r, startId(r))
            "POST attempts/#/resume" -> resume(r, id(1))
            "GET attempt/questions" ->
                questions(r, r.q("session_id")?.toLongOrNull() ?: throw StubHttpError(400, "session_id is required"))
            "GET attempts/#/questions" -> questions(r, id(1))
            "POST attempt/save" -> saveAnswer(r, bodySessionId(r))
            "POST attempts/#/save-answer" -> saveAnswer(r, id(1))
            "POST attempt/submit" -> submit(r, bodySessionId(r))
            "POST attempts/#/submit" -> submit(r, id(1))
            "GET results" -> results(r)
            "GET results/#" -> resultDetail(r, id(1))
            "GET leaderboard" -> leaderboard(r)
            "GET dashboard" -> dashboard(r)
            "GET reviews" -> reviewsFor(r)
            "POST reviews" -> submitReview(r)
            "POST question/report" -> reportQuestion(r)
            "POST ai-overview" -> aiOverview(r)
            "GET profile", "GET student/profile" -> mapOf("success" to true, "student" to studentJson(requireStudent(r)))
            "POST profile/update", "POST student/profile/update" -> updateProfile(r)
            "GET membership" -> membership(requireStudent(r))
            "GET purchases" -> purchasesOf(requireStudent(r))
            "POST payments/order" -> createOrder(r)
            "POST payments/verify" -> verifyPayment(r)
            "GET ad-config" -> adConfig()
            else -> if (r.method == "GET" && s.size == 2 && s[0] == "filters") {
                filters(s[1])
            } else {
                throw StubHttpError(404, "No route for ${r.method} /${s.joinToString("/")}")
            }
        }
    }

    // ── Accounts and tokens ─────────────────────────────────────────────────────

    /** The signed-in student, or null for no token or one this stand-in did not issue. */
    private fun viewer(r: StubRequest): StubStudent? {
        val (studentId, expiresAt) = tokens[r.bearer ?: return null] ?: return null
        if (expiresAt <= clock()) return null
        return students.firstOrNull { it.id == studentId }
    }

    private fun requireStudent(r: StubRequest): StubStudent = viewer(r)
        ?: throw StubHttpError(401, if (r.bearer == null) "Sign in required." else "Invalid or expired token.")

    private fun issueToken(student: StubStudent, message: String): Map<String, Any?> {
        val token = randomHex(24)
        tokens[token] = student.id to clock() + TOKEN_SECONDS * 1000
        // The token is given nested and flat, as AuthResponse reads either.
        return mapOf(
            "success" to true,
            "message" to message,
            "student" to studentJson(student),
            "auth" to mapOf("access_token" to token, "token_type" to "Bearer", "expires_in" to TOKEN_SECONDS),
            "access_token" to token,
            "token" to token,
        )
    }

    private fun login(r: StubRequest): Map<String, Any?> {
        val roll = r.body.str("roll_no")?.trim().orEmpty()
        val password = r.body.str("password")?.trim().orEmpty()
        if (roll.isEmpty() || password.isEmpty()) throw StubHttpError(400, "Roll number and password are required.")
        val student = students.firstOrNull { it.rollNo == roll && it.password == password }
            ?: throw StubHttpError(401, "Invalid roll number or password.")
        return issueToken(student, "Signed in.")
    }

    private fun register(r: StubRequest): Map<String, Any?> {
        val name = r.body.str("name")?.trim().orEmpty()
        val email = r.body.str("email")?.trim().orEmpty()
        val dob = r.body.str("dob")?.trim().orEmpty()
        if (name.isEmpty() || email.isEmpty() || dob.isEmpty()) throw StubHttpError(400, "Name, email and date of birth are required.")
        if (!email.contains('@')) throw StubHttpError(400, "Enter a valid email address.")
        if (students.any { it.email.equals(email, true) }) throw StubHttpError(409, "An account with this email already exists.")
        // The same derivation as AuthRepository.registerStudent: the date of birth without slashes.
        val password = dob.replace("/", "").trim()
        val student = newStudent(name, email, dob, password)
        return mapOf(
            "success" to true,
            "message" to "Registered. Your roll number is ${student.rollNo}; your password is your date of birth without slashes.",
            "name" to student.name,
            "email" to student.email,
            "dob" to student.dob,
            "roll_no" to student.rollNo,
            "student" to studentJson(student),
        )
    }

    private fun newStudent(name: String, email: String, dob: String?, password: String): StubStudent {
        val id = (students.maxOfOrNull { it.id } ?: 0L) + 1
        val roll = ((students.mapNotNull { it.rollNo.toLongOrNull() }.maxOrNull() ?: 10000L) + 1).toString()
        return StubStudent(id, roll, password, name, email, dob, createdAt = clock()).also { students += it }
    }

    /**
     * Accepts an ID token that is an HS256 JWT signed with [googleTokenSecret], as the sign-in
     * stand-in issues, whose payload carries "email" (and optionally "name", "aud" and "exp").
     * The student with that email signs in; an unknown email gets a new account.
     */
    private fun googleLogin(r: StubRequest): Map<String, Any?> {
        // Real Google ID tokens are RS256-signed, and verifiers check them against Google's
        // published keys and require the issuer and audience to match. This stub instead accepts
        // any HS256 HMAC over header.payload made with googleTokenSecret. It ignores the header's
        // alg and the iss claim, treats exp as optional, and checks aud only when googleClientId
        // is set.
        val parts = r.body.str("id_token")?.trim().orEmpty().split('.')
        if (parts.size != 3) throw StubHttpError(401, "Invalid Google ID token.")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(googleTokenSecret.toByteArray(), "HmacSHA256"))
        val expected = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("${parts[0]}.${parts[1]}".toByteArray()))
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[2].trimEnd('=').toByteArray())) {
            throw StubHttpError(401, "Google ID token signature is invalid.")
        }
        @Suppress("UNCHECKED_CAST")
        val claims = runCatching { StubJson.parse(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')))) as? Map<String, Any?> }
            .getOrNull() ?: throw StubHttpError(401, "Invalid Google ID token.")
        val email = claims.str("email")?.takeIf { it.contains('@') } ?: throw StubHttpError(401, "Google ID token has no email.")
        claims.long("exp")?.let { if (it * 1000 <= clock()) throw StubHttpError(401, "Google ID token has expired.") }
        googleClientId?.let { if (claims.str("aud") != it) throw StubHttpError(401, "Google ID token was issued for another client.") }
        val student = students.firstOrNull { it.email.equals(email, true) }
            ?: newStudent(claims.str("name") ?: email.substringBefore('@'), email, null, randomHex(8))
        return issueToken(student, "Signed in with Google.")
    }

    private fun logout(r: StubRequest): Map<String, Any?> {
        requireStudent(r)
        tokens.remove(r.bearer)
        return mapOf("success" to true, "message" to "Signed out.")
    }

    private fun studentJson(s: StubStudent): Map<String, Any?> = mapOf(
        "id" to s.id,
        "student_id" to s.id,
        "name" to s.name,
        "roll_no" to s.rollNo,
        "email" to s.email,
        "phone" to s.phone,
        "dob" to s.dob,
        "date_of_birth" to s.dob,
        "gender" to s.gender,
        // Student.hasProPass reads "pro" / "pass" in this text.
        "membership" to if (activePass(s) != null) "pro_pass" else "free",
        "profile_image" to s.profileImage,
        "pref_exam" to s.prefExam,
        "pref_subject" to s.prefSubject,
        "pref_level" to s.prefLevel,
        "exam_preferences" to s.prefExam,
        "subject_preferences" to s.prefSubject,
        "level_preferences" to s.prefLevel,
        "created_at" to time(s.createdAt),
    )

    private fun updateProfile(r: StubRequest): Map<String, Any?> {
        val s = requireStudent(r)
        val b = r.body
        b.str("name")?.trim()?.let { if (it.isEmpty()) throw StubHttpError(400, "Name cannot be blank.") else s.name = it }
        b.str("dob")?.trim()?.let { s.dob = it.ifEmpty { null } }
        b.str("phone")?.trim()?.let { s.phone = it.ifEmpty { null } }
        b.str("gender")?.trim()?.let { s.gender = it.ifEmpty { null } }
        b.str("profile_image")?.trim()?.let { s.profileImage = it.ifEmpty { null } }
        // The app sends each preference under both of its names; either one is enough.
        (b.strList("pref_exam") ?: b.strList("exam_preferences"))?.let { s.prefExam = it }
        (b.strList("pref_subject") ?: b.strList("subject_preferences"))?.let { s.prefSubject = it }
        (b.str("pref_level") ?: b.str("level_preferences"))?.let { s.prefLevel = it.trim().ifEmpty { null } }
        return mapOf("success" to true, "message" to "Profile updated.", "student" to studentJson(s))
    }

    // ── Catalogue ───────────────────────────────────────────────────────────────

    private fun test(id: Long) = seed.tests.firstOrNull { it.id == id } ?: throw StubHttpError(404, "Test not found.")
    private fun quiz(id: Long) = seed.quizzes.firstOrNull { it.id == id } ?: throw StubHttpError(404, "Quiz not found.")
    private fun assessment(id: Long) = assessments.firstOrNull { it.id == id } ?: throw StubHttpError(404, "Assessment not found.")

    private fun termJson(t: StubTerm, count: Int? = null): Map<String, Any?> =
        mapOf("id" to t.id, "name" to t.name, "slug" to t.slug, "count" to count)

    private fun testJson(a: StubAssessment, v: StubStudent?): Map<String, Any?> {
        val access = hasAccess(v, a)
        return mapOf(
            "id" to a.id,
            "title" to a.title,
            "excerpt" to a.excerpt,
            "date" to a.date,
            // Series terms carry the series id, which AccessChecker compares with purchases.
            "terms" to mapOf(
                "exam" to listOfNotNull(a.exam).map { termJson(it) },
                "subject" to listOfNotNull(a.subject).map { termJson(it) },
                "test_series" to listOfNotNull(a.series?.term).map { termJson(it) },
            ),
            "test_type" to a.testType,
            "test_type_label" to a.testType.replaceFirstChar { it.uppercase() } + " Test",
            "test_order" to a.order,
            "access" to if (a.isPaid) "paid" else "free",
            "price" to a.price,
            "is_paid" to a.isPaid,
            "has_access" to access,
            "is_locked" to !access,
            "instructions" to a.instructions,
            // Minutes, as TestItem.duration is read.
            "duration" to (a.durationSeconds / 60).toInt(),
            "total_questions" to a.questions.size,
            "attempt_count" to submittedOf(v, a).size,
        )
    }

    private fun tests(r: StubRequest): Map<String, Any?> {
        val v = viewer(r)
        val search = (r.q("search") ?: r.q("s"))?.lowercase()
        val list = seed.tests.filter { a ->
            (search == null || listOfNotNull(a.title, a.excerpt, a.exam?.name, a.subject?.name, a.series?.name)
                .any { it.lowercase().contains(search) }) &&
                r.q("exam").let { it == null || a.exam?.matches(it) == true } &&
                r.q("subject").let { it == null || a.subject?.matches(it) == true } &&
                r.q("series").let { it == null || a.series?.term?.matches(it) == true } &&
                r.q("test_type").let {
                    it == null || a.testType.equals(it, true) ||
                        (it.equals("free", true) && !a.isPaid) || (it.equals("paid", true) && a.isPaid)
                }
        }
        return page(r, list, 20, "tests") { testJson(it, v) }
    }

    /** Pages [items] by the page / per_page query and names the list [key]. */
    private fun <T> page(r: StubRequest, items: List<T>, defaultPerPage: Int, key: String, json: (T) -> Any?): Map<String, Any?> {
        val perPage = r.qInt("per_page", defaultPerPage).coerceIn(1, 100)
        val pageNo = r.qInt("page", 1).coerceAtLeast(1)
        val pages = max(1, ceil(items.size / perPage.toDouble()).toInt())
        val slice = items.drop((pageNo - 1) * perPage).take(perPage)
        return mapOf(
            "success" to true, "page" to pageNo, "per_page" to perPage, "total" to items.size, "pages" to pages,
            "has_more" to (pageNo < pages), key to slice.map(json),
        )
    }

    private fun filters(taxonomy: String): Map<String, Any?> {
        val terms = when (taxonomy.lowercase()) {
            "exam", "exams" -> seed.exams.map { t -> termJson(t, seed.tests.count { it.exam == t }) }
            "subject", "subjects" -> seed.subjects.map { t -> termJson(t, seed.tests.count { it.subject == t }) }
            "test_series", "series" -> seed.series.map { se -> termJson(se.term, seed.tests.count { it.series == se }) }
            "level", "levels" -> seed.levels.map { t -> termJson(t, seed.quizzes.count { it.level == t }) }
            else -> throw StubHttpError(404, "Unknown taxonomy: $taxonomy")
        }
        return mapOf("success" to true, "taxonomy" to taxonomy, "terms" to terms)
    }

    /** Notes built from the test's own questions: the concept, the correct fact and the takeaway. */
    private fun revisionNotes(r: StubRequest, testId: Long): Map<String, Any?> {
        val a = test(testId)
        if (!hasAccess(viewer(r), a)) throw StubHttpError(403, "Revision notes of a paid test need a purchase or the Pro Pass.")
        val notes = a.questions.map { q ->
            val correct = q.options[q.answer[0] - 'A']
            mapOf(
                "concept_id" to q.id,
                "key_concept" to q.title.first,
                "correct_fact" to "Answer: ${correct.first}",
                "takeaway" to q.explanation.first.substringBefore(". ").trimEnd('.') + ".",
                "explanation" to q.explanation.first,
                "explanation_hi" to q.explanation.second,
            )
        }
        return mapOf("success" to true, "test_id" to a.id, "total_notes" to notes.size, "notes" to notes)
    }

    private fun seriesJson(se: StubSeries, v: StubStudent?): Map<String, Any?> {
        val tests = seed.tests.filter { it.series == se }
        val done = tests.count { submittedOf(v, it).isNotEmpty() }
        return mapOf(
            "id" to se.id,
            "name" to se.name,
            "slug" to se.slug,
            "description" to se.description,
            "test_count" to tests.size,
            "completed_tests" to done,
            "remaining_tests" to tests.size - done,
            "progress_percent" to if (tests.isEmpty()) 0.0 else round1(done * 100.0 / tests.size),
            "price" to se.price,
            "regular_price" to se.regularPrice,
            "sale_price" to se.price,
            "has_access" to seriesAccess(v, se),
            "purchase_count" to purchases.count { it.itemType == "series" && it.itemId == se.id && it.status == "paid" },
        )
    }

    private fun seriesDetail(r: StubRequest, id: Long): Map<String, Any?> {
        val v = viewer(r)
        val se = seed.series.firstOrNull { it.id == id } ?: throw StubHttpError(404, "Test series not found.")
        return mapOf(
            "success" to true,
            "series" to seriesJson(se, v),
            "tests" to seed.tests.filter { it.series == se }.map { testJson(it, v) },
        )
    }

    /**
     * Tests whose exam or subject matches the student's preferences (by slug or name), those not
     * yet attempted first, plus the tests attempted most recently.
     */
    private fun recommendations(r: StubRequest): Map<String, Any?> {
        val s = requireStudent(r)
        val prefs = s.prefExam + s.prefSubject
        val hasPrefs = prefs.isNotEmpty() || !s.prefLevel.isNullOrBlank()
        val matching = seed.tests.filter { a ->
            prefs.any { p -> a.exam?.matches(p) == true || a.subject?.matches(p) == true }
        }.sortedBy { submittedOf(s, it).isNotEmpty() }
        val recent = sessions.values.filter { it.studentId == s.id && it.submitted && !it.assessment.isQuiz }
            .sortedByDescending { it.submittedAt }.map { it.assessment }.distinct().take(5)
        return mapOf(
            "success" to true,
            "has_preferences" to hasPrefs,
            "preferences_set" to hasPrefs,
            "recommended_tests" to matching.map { testJson(it, s) },
            "recent_attempts" to recent.map { testJson(it, s) },
            "message" to if (hasPrefs) null else "Set your exam and subject preferences to get recommendations.",
        )
    }

    private fun quizJson(a: StubAssessment, v: StubStudent?): Map<String, Any?> {
        val mine = sessions.values.filter { v != null && it.studentId == v.id && it.assessment == a }
        val last = mine.filter { it.submitted }.maxByOrNull { it.submittedAt!! }
        return mapOf(
            "id" to a.id,
            "post_type" to "quiz",
            "title" to a.title,
            "excerpt" to a.excerpt,
            "date" to a.date,
            "terms" to mapOf(
                "level" to listOfNotNull(a.level).map { termJson(it) },
                "subject" to listOfNotNull(a.subject).map { termJson(it) },
            ),
            "duration" to (a.durationSeconds / 60).toInt(),
            "duration_seconds" to a.durationSeconds,
            "total_questions" to a.questions.size,
            "attempted" to mine.isNotEmpty(),
            "completed" to (last != null),
            "result_id" to (last?.id ?: 0L),
            "result_session_id" to (last?.id ?: 0L),
            "access" to if (a.isPaid) "paid" else "free",
            "is_paid" to a.isPaid,
            "has_access" to hasAccess(v, a),
            "attempt_count" to mine.count { it.submitted },
        )
    }

    private fun quizzes(r: StubRequest): Map<String, Any?> {
        val v = viewer(r)
        val search = r.q("search")?.lowercase()
        val list = seed.quizzes.filter { a ->
            r.q("level").let { it == null || a.level?.matches(it) == true } &&
                r.q("subject").let { it == null || a.subject?.matches(it) == true } &&
                (search == null || a.title.lowercase().contains(search) || a.excerpt?.lowercase()?.contains(search) == true)
        }
        return page(r, list, 20, "quizzes") { quizJson(it, v) }
    }

    private fun quizFilters(): Map<String, Any?> = mapOf(
        "success" to true,
        "levels" to seed.levels.map { t -> termJson(t, seed.quizzes.count { it.level == t }) },
        "subjects" to seed.subjects.mapNotNull { t ->
            seed.quizzes.count { it.subject == t }.takeIf { it > 0 }?.let { termJson(t, it) }
        },
    )

    // ── One-liners ──────────────────────────────────────────────────────────────

    private fun readOf(v: StubStudent?): Set<Long> = v?.let { oneLinersRead[it.id] }.orEmpty()

    private fun oneLinerSetJson(set: StubOneLinerSet, v: StubStudent?): Map<String, Any?> {
        val read = readOf(v)
        val readHere = set.questions.count { it.id in read }
        return mapOf(
            "id" to set.id,
            "post_type" to "one_liner",
            "title" to set.title.first,
            "title_en" to set.title.first,
            "title_hi" to set.title.second,
            "date" to set.date,
            "terms" to mapOf(
                "subject" to listOfNotNull(set.subject).map { termJson(it) },
                "level" to listOfNotNull(set.level).map { termJson(it) },
            ),
            "subject" to set.subject?.name,
            "topic" to set.topic,
            "exam" to set.exam,
            "view_count" to (oneLinerViews[set.id] ?: 0),
            "read" to (set.questions.isNotEmpty() && readHere == set.questions.size),
            "total_questions" to set.questions.size,
            "progress_percent" to percent(readHere, set.questions.size),
            // Bilingual texts go out in the {en, hi} object form that BilingualTextAdapter reads.
            "questions" to set.questions.mapIndexed { i, q ->
                mapOf(
                    "id" to q.id,
                    "question_id" to q.id,
                    "post_id" to set.id,
                    "qno" to i + 1,
                    "question" to bilingualJson(q.question),
                    "answer" to bilingualJson(q.answer),
                    "explanation" to bilingualJson(q.explanation),
                    "subject" to set.subject?.name,
                    "topic" to set.topic,
                    "read" to (q.id in read),
                    "view_count" to (oneLinerViews[q.id] ?: 0),
                )
            },
        )
    }

    private fun bilingualJson(t: Pair<String, String?>): Map<String, Any?> = mapOf("en" to t.first, "hi" to t.second)

    private fun oneLiners(r: StubRequest): Map<String, Any?> {
        val v = viewer(r)
        val search = r.q("search")?.lowercase()
        val list = seed.oneLinerSets.filter { set ->
            r.q("subject").let { it == null || set.subject?.matches(it) == true } &&
                (search == null || (listOfNotNull(set.title.first, set.topic) + set.questions.map { it.question.first })
                    .any { it.lowercase().contains(search) })
        }
        val total = list.sumOf { it.questions.size }
        val read = list.sumOf { set -> set.questions.count { it.id in readOf(v) } }
        return page(r, list, 50, "one_liners") { oneLinerSetJson(it, v) } + mapOf(
            "total_questions" to total,
            "read_count" to read,
            "progress_percent" to percent(read, total),
        )
    }

    private fun oneLinerSubjects(): Map<String, Any?> = mapOf(
        "success" to true,
        "subjects" to seed.subjects.mapNotNull { t ->
            seed.oneLinerSets.count { it.subject == t }.takeIf { it > 0 }?.let { termJson(t, it) }
        },
    )

    private fun oneLinerSet(id: Long) = seed.oneLinerSets.firstOrNull { it.id == id }

    /** The set holding question [id], when [id] is a question rather than a set. */
    private fun setOfQuestion(id: Long) = seed.oneLinerSets.firstOrNull { set -> set.questions.any { it.id == id } }

    private fun oneLinerDetail(r: StubRequest, id: Long): Map<String, Any?> {
        val set = oneLinerSet(id) ?: throw StubHttpError(404, "One-liner set not found.")
        val json = oneLinerSetJson(set, viewer(r))
        return mapOf(
            "success" to true,
            "id" to set.id,
            "title" to set.title.first,
            "title_en" to set.title.first,
            "title_hi" to set.title.second,
            "subject" to set.subject?.name,
            "one_liner" to json,
            "questions" to json["questions"],
            "view_count" to json["view_count"],
            "read" to json["read"],
            "total_questions" to json["total_questions"],
            "progress_percent" to json["progress_percent"],
        )
    }

    /** Counts a view of a set or of a single question (the app records both). */
    private fun oneLinerView(id: Long): Map<String, Any?> {
        if (oneLinerSet(id) == null && setOfQuestion(id) == null) throw StubHttpError(404, "One-liner not found.")
        val count = (oneLinerViews[id] ?: 0) + 1
        oneLinerViews[id] = count
        return mapOf("success" to true, "view_count" to count)
    }

    /** Marks one question, or every question of a set, read (or unread) for the student. */
    private fun oneLinerRead(r: StubRequest, id: Long): Map<String, Any?> {
        val s = requireStudent(r)
        val read = r.body.bool("read") ?: true
        val set = oneLinerSet(id) ?: setOfQuestion(id) ?: throw StubHttpError(404, "One-liner not found.")
        val ids = if (set.id == id) set.questions.map { it.id } else listOf(id)
        val mine = oneLinersRead.getOrPut(s.id) { mutableSetOf() }
        if (read) mine += ids else mine -= ids.toSet()
        val readHere = set.questions.count { it.id in mine }
        return mapOf(
            "success" to true,
            "read" to read,
            "total_questions" to set.questions.size,
            "progress_percent" to percent(readHere, set.questions.size),
            "message" to if (read) "Marked as read." else "Marked as unread.",
        )
    }

    // ── Access and money ────────────────────────────────────────────────────────

    private fun paid(s: StubStudent, types: Set<String>, itemId: Long) =
        purchases.any { it.studentId == s.id && it.itemType in types && it.itemId == itemId && it.status == "paid" }

    /** The student's Pro Pass purchase still within its validity, if any. */
    private fun activePass(s: StubStudent): StubPurchase? = purchases
        .filter { it.studentId == s.id && it.itemType == "pro_pass" && it.status == "paid" && passExpiry(it) > clock() }
        .maxByOrNull { it.paidAt!! }

    private fun passExpiry(p: StubPurchase) = p.paidAt!! + proPassDays * 86_400_000L

    /** Free, or bought itself, or its series bought, or an active Pro Pass. */
    private fun hasAccess(v: StubStudent?, a: StubAssessment): Boolean = !a.isPaid || (v != null && (
        activePass(v) != null || paid(v, setOf("test", "quiz"), a.id) ||
            (a.series != null && paid(v, setOf("series"), a.series.id))
        ))

    private fun seriesAccess(v: StubStudent?, se: StubSeries): Boolean =
        se.price == 0 || (v != null && (activePass(v) != null || paid(v, setOf("series"), se.id)))

    private fun membership(s: StubStudent): Map<String, Any?> {
        val pass = activePass(s)
        val everHad = purchases.any { it.studentId == s.id && it.itemType == "pro_pass" && it.status == "paid" }
        val until = pass?.let { time(passExpiry(it)) }
        return mapOf(
            "success" to true,
            "has_pro_pass" to (pass != null),
            "has_access" to (pass != null),
            "is_active" to (pass != null),
            "is_pro" to (pass != null),
            // A negative status makes MembershipResponse.hasProPass false whatever the flags say.
            "status" to when {
                pass != null -> "active"
                everHad -> "expired"
                else -> "free"
            },
            "plan" to mapOf(
                "id" to "pro_pass", "name" to proPassName, "price" to proPassPrice.toDouble(),
                "benefits" to (proPass["benefits"] as? List<*>).orEmpty(),
            ),
            "plan_name" to proPassName,
            "valid_until" to until,
            "expires_at" to until,
            "price" to "₹$proPassPrice",
        )
    }

    private fun purchasesOf(s: StubStudent): Map<String, Any?> = mapOf(
        "success" to true,
        "purchases" to purchases.filter { it.studentId == s.id }.sortedByDescending { it.id }.map { p ->
            mapOf(
                "id" to p.id,
                "item_type" to p.itemType,
                "item_id" to p.itemId,
                "item_title" to p.itemTitle,
                "order_id" to p.orderId,
                "payment_id" to p.paymentId,
                "amount" to p.amountRupees,
                "status" to p.status,
                "created_at" to time(p.createdAt),
            )
        },
    )

    /** Prices the item (test, series or pro_pass) and records an order awaiting payment. */
    private fun createOrder(r: StubRequest): Map<String, Any?> {
        val s = requireStudent(r)
        val type = r.body.str("item_type")?.trim()?.lowercase() ?: "test"
        val itemId = r.body.long("item_id") ?: throw StubHttpError(400, "item_id is required.")
        val (normalType, title, price) = when (type) {
            "pro_pass", "pass", "pro", "membership" -> {
                if (activePass(s) != null) throw StubHttpError(409, "Your Pro Pass is already active.")
                Triple("pro_pass", proPassName, proPassPrice)
            }
            "series" -> {
                val se = seed.series.firstOrNull { it.id == itemId } ?: throw StubHttpError(404, "Test series not found.")
                if (se.price == 0) throw StubHttpError(400, "This series is free.")
                if (seriesAccess(s, se)) throw StubHttpError(409, "You already have access to this series.")
                Triple("series", se.name, se.price)
            }
            "test", "quiz" -> {
                val a = assessment(itemId)
                if (!a.isPaid) throw StubHttpError(400, "This test is free.")
                if (hasAccess(s, a)) throw StubHttpError(409, "You already have access to this test.")
                Triple(if (a.isQuiz) "quiz" else "test", a.title, a.price)
            }
            else -> throw StubHttpError(400, "Unknown item_type: $type")
        }
        val p = StubPurchase(
            nextPurchaseId++, s.id, normalType, if (normalType == "pro_pass") 0L else itemId, title,
            "order_" + randomHex(7), price, clock(),
        )
        purchases += p
        return mapOf(
            "success" to true,
            // Amounts go out in paise, the smallest currency unit, as payment orders carry them.
            "order" to mapOf("id" to p.orderId, "amount" to price * 100L, "currency" to "INR"),
            "key_id" to paymentKeyId,
            "purchase_id" to p.id,
            "message" to "Order created for $title.",
        )
    }

    /** Checks the HMAC-SHA256 signature of `order_id|payment_id`; on success records the purchase. */
    private fun verifyPayment(r: StubRequest): Map<String, Any?> {
        val s = requireStudent(r)
        val orderId = r.body.str("razorpay_order_id")?.trim().orEmpty()
        val paymentId = r.body.str("razorpay_payment_id")?.trim().orEmpty()
        val signature = r.body.str("razorpay_signature")?.trim()?.lowercase().orEmpty()
        if (orderId.isEmpty() || paymentId.isEmpty() || signature.isEmpty()) {
            throw StubHttpError(400, "Order id, payment id and signature are required.")
        }
        val p = purchases.firstOrNull { it.orderId == orderId && it.studentId == s.id } ?: throw StubHttpError(404, "Unknown order.")
        // Constant-time comparison, as a signature check should be.
        if (!MessageDigest.isEqual(hmacHex("$orderId|$paymentId").toByteArray(), signature.toByteArray())) {
            if (p.status != "paid") p.status = "failed"
            throw StubHttpError(400, "Payment signature verification failed.")
        }
        if (p.status == "paid" && p.paymentId != paymentId) throw StubHttpError(409, "This order is already paid.")
        if (p.status != "paid") {
            p.status = "paid"
            p.paymentId = paymentId
            p.paidAt = clock()
        }
        return mapOf(
            "success" to true,
            "verified" to true,
            "purchase_id" to p.id,
            "message" to "Payment verified: ${p.itemTitle} unlocked.",
        )
    }

    private fun adConfig(): Map<String, Any?> = synchronized(adSettings) { LinkedHashMap(adSettings) } + mapOf(
        "success" to true,
        "maintenance_mode" to maintenanceMode,
        "pro_pass_price" to proPassPrice.toString(),
        "pro_pass_regular_price" to (proPass.int("regular_price") ?: proPassPrice).toString(),
        "message" to if (maintenanceMode) maintenanceMessage else null,
    )

    // ── Attempts ────────────────────────────────────────────────────────────────

    /** The assessment id of attempt/start, sent as test_id, id or quiz_id. */
    private fun startId(r: StubRequest): Long =
        listOf("test_id", "id", "quiz_id").firstNotNullOfOrNull { k -> r.body.long(k)?.takeIf { it > 0 } }
            ?: throw StubHttpError(400, "test_id is required.")

    /** The session of attempt/save and attempt/submit, sent as session_id or attempt_id. */
    private fun bodySessionId(r: StubRequest): Long =
        listOf("session_id", "attempt_id").firstNotNullOfOrNull { k -> r.body.long(k)?.takeIf { it > 0 } }
            ?: throw StubHttpError(400, "session_id is required.")

    private fun remainingSeconds(s: StubSession): Long =
        max(0L, s.assessment.durationSeconds - (clock() - s.startedAt) / 1000)

    /**
     * Starts an attempt, or resumes the student's unfinished one while its time lasts (an
     * expired one is scored first). Signed-out starts are allowed for free assessments: the app's
     * demo session attempts them and submits them again after a real sign-in.
     */
    private fun startAttempt(r: StubRequest, assessmentId: Long): Map<String, Any?> {
        val a = assessment(assessmentId)
        val v = viewer(r)
        if (!hasAccess(v, a)) {
            if (v == null) throw StubHttpError(401, "Sign in to start this paid test.")
            // The has_pro_pass flag the app may send is not trusted: access comes from purchases.
            throw StubHttpError(403, "This test is paid: buy it, its series or the Pro Pass to start.")
        }
        if (v != null) {
            val open = sessions.values.firstOrNull { it.studentId == v.id && it.assessment == a && !it.submitted }
            if (open != null) {
                if (remainingSeconds(open) > 0) return startJson(open, resumed = true)
                score(open)
            }
        }
        val s = StubSession(nextSessionId++, a, v?.id, clock())
        sessions[s.id] = s
        return startJson(s, resumed = false)
    }

    private fun resume(r: StubRequest, id: Long): Map<String, Any?> {
        val s = ownedSession(r, id)
        if (!s.submitted && remainingSeconds(s) == 0L) score(s)
        if (s.submitted) throw StubHttpError(409, "This attempt is already submitted.")
        return startJson(s, resumed = true)
    }

    private fun startJson(s: StubSession, resumed: Boolean): Map<String, Any?> {
        val a = s.assessment
        val v = s.studentId?.let { id -> students.first { it.id == id } }
        return mapOf(
            "success" to true,
            "message" to if (resumed) "Attempt resumed." else "Attempt started.",
            "session_id" to s.id,
            "attempt_id" to s.id,
            "resumed" to resumed,
            (if (a.isQuiz) "quiz" else "test") to (if (a.isQuiz) quizJson(a, v) else testJson(a, v)),
            "duration_seconds" to a.durationSeconds,
            "time_remaining_seconds" to remainingSeconds(s),
        )
    }

    /** A session the caller may use: signed-out sessions are open; others only to their student. */
    private fun ownedSession(r: StubRequest, id: Long): StubSession {
        val s = sessions[id] ?: throw StubHttpError(404, "Attempt not found.")
        val owner = s.studentId ?: return s
        val v = requireStudent(r)
        if (v.id != owner) throw StubHttpError(403, "This attempt belongs to another student.")
        return s
    }

    /** Options and their Hindi texts under the keys AttemptQuestion and QuestionAnalysisItem read. */
    private fun optionsJson(q: StubQuestion): Map<String, Any?> = buildMap {
        q.options.forEachIndexed { i, (en, hi) ->
            val key = "option_" + ('a' + i)
            put(key, en)
            put("${key}_hi", hi)
        }
    }

    private fun sectionOf(a: StubAssessment, q: StubQuestion): Int = a.sections.indexOfFirst { q in it.questions }

    private fun sectionsJson(a: StubAssessment): List<Map<String, Any?>> {
        if (a.isQuiz) return emptyList()
        var start = 1
        return a.sections.mapIndexed { i, sec ->
            mapOf("section_index" to i, "name" to sec.name, "start" to start, "end" to start + sec.questions.size - 1)
                .also { start += sec.questions.size }
        }
    }

    /** Questions of the attempt with the stored answers; answers and explanations only after submission. */
    private fun questions(r: StubRequest, id: Long): Map<String, Any?> {
        val s = ownedSession(r, id)
        val a = s.assessment
        val list = a.questions.mapIndexed { i, q ->
            val sec = sectionOf(a, q)
            mapOf(
                "id" to q.id,
                "qno" to i + 1,
                "title" to q.title.first,
                "title_hi" to q.title.second,
                "section_index" to if (a.isQuiz) null else sec,
                "section_name" to if (a.isQuiz) null else a.sections[sec].name,
                "user_response" to s.answers[q.id],
            ) + optionsJson(q) + if (s.submitted) {
                mapOf("correct_answer" to q.answer, "explanation" to q.explanation.first, "explanation_hi" to q.explanation.second)
            } else {
                emptyMap()
            }
        }
        return mapOf(
            "success" to true,
            "session_id" to s.id,
            "attempt_id" to s.id,
            "test_id" to a.id,
            "sections" to sectionsJson(a),
            "questions" to list,
        )
    }

    /** Reads an answer as an option letter: "B", "b", "option_b", "2" or the option's own text. */
    private fun optionLetter(q: StubQuestion, raw: String): String? {
        val t = raw.trim().removePrefix("option_").removePrefix("option ").removePrefix("Option_").removePrefix("Option ").trim()
        if (t.length == 1 && t.uppercase()[0] in 'A'..'D') return t.uppercase()
        t.toIntOrNull()?.takeIf { it in 1..4 }?.let { return ('A' + it - 1).toString() }
        val i = q.options.indexOfFirst { (en, hi) -> en.equals(t, true) || hi?.equals(t, true) == true }
        return if (i >= 0) ('A' + i).toString() else null
    }

    /**
     * Stores (or, with an empty answer, clears) the answer. For a quiz the reply also carries the
     * correct option and explanation, which the quiz screen shows as feedback; a test keeps them
     * until submission.
     */
    private fun saveAnswer(r: StubRequest, sessionId: Long): Map<String, Any?> {
        val s = ownedSession(r, sessionId)
        if (!s.submitted && remainingSeconds(s) == 0L) score(s)
        if (s.submitted) throw StubHttpError(409, "This attempt is already submitted.")
        val qid = r.body.long("question_id") ?: throw StubHttpError(400, "question_id is required.")
        val q = s.assessment.questions.firstOrNull { it.id == qid } ?: throw StubHttpError(404, "Question is not part of this attempt.")
        val raw = listOf("response", "selected_option", "answer").firstNotNullOfOrNull { r.body.str(it)?.takeIf(String::isNotBlank) }
        r.body.bool("is_marked_for_review")?.let { if (it) s.markedForReview += qid else s.markedForReview -= qid }
        val letter = raw?.let { optionLetter(q, it) ?: throw StubHttpError(400, "Unknown option: $it") }
        if (letter == null) s.answers -= qid else s.answers[qid] = letter
        val feedback = s.assessment.isQuiz && letter != null
        // All eight keys go out, null where there is nothing to tell: the app's
        // SaveAnswerResponseJsonAdapter fails on a reply that lacks any of them (its fallback
        // constructor lookup declares is_correct as a primitive boolean), and it reads is_correct
        // with a primitive boolean adapter too, so that one is false when there is no feedback.
        return mapOf(
            "success" to true,
            "saved" to true,
            "message" to if (letter == null) "Answer cleared." else "Answer saved.",
            "is_correct" to (feedback && letter == q.answer),
            "true_option" to if (feedback) q.answer else null,
            "correct_answer" to if (feedback) q.answer else null,
            "answer" to if (feedback) q.answer else null,
            "explanation" to if (feedback) q.explanation.first else null,
        )
    }

    /** Scores the stored answers: marks per correct answer less the negative marks per wrong one. */
    private fun score(s: StubSession) {
        val a = s.assessment
        s.correct = a.questions.count { s.answers[it.id] == it.answer }
        s.unanswered = a.questions.count { s.answers[it.id] == null }
        s.incorrect = a.questions.size - s.correct - s.unanswered
        s.marks = round2(s.correct * a.marksPerQuestion - s.incorrect * a.negativeMarks)
        // A late submission counts as made when the time ran out.
        s.submittedAt = minOf(clock(), s.startedAt + a.durationSeconds * 1000)
    }

    /**
     * Scores the attempt once; submitting again returns the same result. A signed-out attempt
     * submitted by a signed-in student becomes that student's (the app's demo-attempt migration).
     */
    private fun submit(r: StubRequest, sessionId: Long): Map<String, Any?> {
        val found = sessions[sessionId] ?: throw StubHttpError(404, "Attempt not found.")
        val v = viewer(r)
        if (found.studentId == null && v != null) found.studentId = v.id
        val s = ownedSession(r, sessionId)
        if (!s.submitted) score(s)
        return mapOf(
            "success" to true,
            "message" to "Attempt submitted.",
            "result" to summaryJson(s),
            "result_id" to s.id,
            "session_id" to s.id,
            "score" to marks(s.marks),
        )
    }

    // ── Results ─────────────────────────────────────────────────────────────────

    private fun submittedOf(v: StubStudent?, a: StubAssessment): List<StubSession> =
        if (v == null) emptyList() else sessions.values.filter { it.studentId == v.id && it.assessment == a && it.submitted }

    /** Each student's best submitted attempt of [a] (ties go to the earlier one). */
    private fun bestByStudent(a: StubAssessment): Map<Long, StubSession> = sessions.values
        .filter { it.assessment == a && it.submitted && it.studentId != null }
        .groupBy { it.studentId!! }
        .mapValues { (_, list) -> list.sortedWith(compareByDescending<StubSession> { it.marks }.thenBy { it.submittedAt }).first() }

    /** Rank and percentile of this attempt's marks against the other students' best marks. */
    private fun standing(s: StubSession): Pair<Int, Double> {
        val others = bestByStudent(s.assessment).filterKeys { it != s.studentId }.values.map { it.marks }
        val rank = 1 + others.count { it > s.marks }
        val percentile = 100.0 * (others.count { it <= s.marks } + 1) / (others.size + 1)
        return rank to round1(percentile)
    }

    private fun summaryJson(s: StubSession): Map<String, Any?> {
        val a = s.assessment
        val (rank, percentile) = standing(s)
        // A quiz result carries quiz_id / quiz_title, which TestResultSummary.isQuiz reads.
        val ids = if (a.isQuiz) mapOf("quiz_id" to a.id, "quiz_title" to a.title) else mapOf("test_id" to a.id, "test_title" to a.title)
        return ids + mapOf(
            "result_id" to s.id,
            "session_id" to s.id,
            "attempt_id" to s.id,
            "student_id" to (s.studentId ?: 0L),
            "title" to a.title,
            "type" to if (a.isQuiz) "quiz" else "test",
            "assessment_type" to if (a.isQuiz) "quiz" else "test",
            "marks" to marks(s.marks),
            "total_questions" to a.questions.size,
            "correct" to s.correct,
            "incorrect" to s.incorrect,
            "unanswered" to s.unanswered,
            "rank" to rank,
            "percentile" to "%.1f".format(Locale.US, percentile),
            "created_at" to time(s.submittedAt!!),
        )
    }

    private fun results(r: StubRequest): Map<String, Any?> {
        val v = requireStudent(r)
        val mine = sessions.values.filter { it.studentId == v.id && it.submitted }.sortedByDescending { it.submittedAt }
        return mapOf("success" to true, "results" to mine.map(::summaryJson))
    }

    /** The summary, per-section figures and a per-question analysis of a submitted attempt. */
    private fun resultDetail(r: StubRequest, id: Long): Map<String, Any?> {
        val s = ownedSession(r, id)
        if (!s.submitted) throw StubHttpError(409, "This attempt is not submitted yet.")
        val a = s.assessment
        val analysis = a.questions.mapIndexed { i, q ->
            val answer = s.answers[q.id]
            val sec = sectionOf(a, q)
            mapOf(
                "que_id" to q.id,
                "question_id" to q.id,
                "qno" to i + 1,
                "title" to q.title.first,
                "title_hi" to q.title.second,
                "true_option" to q.answer,
                "correct_answer" to q.answer,
                "response" to answer,
                "is_answered" to (answer != null),
                "is_correct" to (answer == q.answer),
                "explanation" to q.explanation.first,
                "explanation_hi" to q.explanation.second,
                "section_index" to if (a.isQuiz) null else sec,
                "section_name" to if (a.isQuiz) null else a.sections[sec].name,
            ) + optionsJson(q)
        }
        val sectionAnalytics = sectionsJson(a).mapIndexed { i, sec ->
            val qs = a.sections[i].questions
            val answered = qs.count { s.answers[it.id] != null }
            val correct = qs.count { s.answers[it.id] == it.answer }
            sec + mapOf(
                "total" to qs.size, "answered" to answered, "correct" to correct,
                "wrong" to answered - correct, "unanswered" to qs.size - answered,
            )
        }
        return mapOf(
            "success" to true,
            "result" to summaryJson(s),
            "sections" to sectionsJson(a),
            "section_analytics" to sectionAnalytics,
            "analysis" to analysis,
        )
    }

    /**
     * With test_id: students ranked by their best marks in that test or quiz. Without: ranked by
     * the sum of their best marks over everything attempted.
     */
    private fun leaderboard(r: StubRequest): Map<String, Any?> {
        val v = viewer(r)
        val limit = r.qInt("limit", 20).coerceIn(1, 100)
        val testId = r.q("test_id")?.toLongOrNull()
        // One row per student, best first; ties go to the earlier submission.
        val rows: List<LeaderRow> = if (testId != null) {
            val a = assessment(testId)
            bestByStudent(a).map { (sid, best) ->
                val attempts = submittedOf(students.first { it.id == sid }, a).size
                LeaderRow(sid, best.marks, 100.0 * best.correct / a.questions.size, attempts, best.submittedAt!!)
            }
        } else {
            sessions.values.filter { it.submitted && it.studentId != null }.map { it.assessment }.distinct()
                .flatMap { a -> bestByStudent(a).values }
                .groupBy { it.studentId!! }
                .map { (sid, bests) ->
                    val accuracy = 100.0 * bests.sumOf { it.correct } / bests.sumOf { it.assessment.questions.size }
                    LeaderRow(sid, round2(bests.sumOf { it.marks }), accuracy, bests.size, bests.maxOf { it.submittedAt!! })
                }
        }.sortedWith(compareByDescending<LeaderRow> { it.marks }.thenBy { it.time })
        val entries = rows.map { row ->
            mapOf(
                "student_id" to row.studentId,
                "name" to students.first { it.id == row.studentId }.name,
                "marks" to row.marks,
                "rank" to 1 + rows.count { it.marks > row.marks },
                "percentile" to round1(100.0 * rows.count { it.marks <= row.marks } / rows.size),
                "accuracy" to round1(row.accuracy),
                "tests_attempted" to row.attempts,
                "created_at" to time(row.time),
                "isCurrentUser" to (row.studentId == v?.id),
            )
        }
        val mine = entries.firstOrNull { it["isCurrentUser"] == true }
        val top = entries.take(limit)
        return mapOf(
            "success" to true,
            "test_id" to (testId ?: 0L),
            "test_title" to testId?.let { assessment(it).title },
            "total_students" to entries.size,
            "mode" to if (testId != null) "test" else "overall",
            "top_students" to top,
            "leaderboard" to top,
            "my_rank" to mine,
            "user_rank" to mine,
            "my_rank_in_top20" to (mine != null && (mine["rank"] as Int) <= 20),
        )
    }

    private class LeaderRow(val studentId: Long, val marks: Double, val accuracy: Double, val attempts: Int, val time: Long)

    private fun dashboard(r: StubRequest): Map<String, Any?> {
        val v = requireStudent(r)
        val mine = sessions.values.filter { it.studentId == v.id && it.submitted }.sortedByDescending { it.submittedAt }
        return mapOf(
            "success" to true,
            "summary" to mapOf(
                "attempts" to mine.size,
                "average_marks" to if (mine.isEmpty()) 0.0 else round2(mine.sumOf { it.marks } / mine.size),
                "average_questions" to
                    if (mine.isEmpty()) 0.0 else round2(mine.sumOf { it.assessment.questions.size }.toDouble() / mine.size),
            ),
            "recent_results" to mine.take(5).map { s ->
                mapOf(
                    "result_id" to s.id,
                    "session_id" to s.id,
                    "test_id" to s.assessment.id,
                    "test_title" to s.assessment.title,
                    "marks" to marks(s.marks),
                    "total_questions" to s.assessment.questions.size,
                    "created_at" to time(s.submittedAt!!),
                )
            },
        )
    }

    // ── Reviews, reports, AI-overview cache ─────────────────────────────────────

    private fun reviewTotals(type: String, itemId: Long): Pair<Double, Int> {
        val list = reviews.filter { it.itemType == type && it.itemId == itemId }
        return (if (list.isEmpty()) 0.0 else round1(list.sumOf { it.rating }.toDouble() / list.size)) to list.size
    }

    private fun reviewsFor(r: StubRequest): Map<String, Any?> {
        val type = r.q("item_type") ?: "test"
        val itemId = r.q("item_id")?.toLongOrNull() ?: throw StubHttpError(400, "item_id is required.")
        val (average, count) = reviewTotals(type, itemId)
        return mapOf(
            "success" to true,
            "average_rating" to average,
            "review_count" to count,
            "reviews" to reviews.filter { it.itemType == type && it.itemId == itemId }.sortedByDescending { it.createdAt }.map { rv ->
                mapOf(
                    "id" to rv.id, "item_type" to rv.itemType, "item_id" to rv.itemId,
                    "user_name" to students.first { it.id == rv.studentId }.name, "rating" to rv.rating,
                    "review_text" to rv.text, "created_at" to time(rv.createdAt),
                )
            },
        )
    }

    /** One review per student and item: a second submission replaces the first. */
    private fun submitReview(r: StubRequest): Map<String, Any?> {
        val s = requireStudent(r)
        val type = r.body.str("item_type")?.lowercase() ?: "test"
        val itemId = r.body.long("item_id") ?: throw StubHttpError(400, "item_id is required.")
        val rating = r.body.int("rating")?.takeIf { it in 1..5 } ?: throw StubHttpError(400, "rating must be 1 to 5.")
        val text = r.body.str("review_text")?.trim().orEmpty()
        val exists = when (type) {
            "series" -> seed.series.any { it.id == itemId }
            else -> assessments.any { it.id == itemId }
        }
        if (!exists) throw StubHttpError(404, "Item to review not found.")
        val old = reviews.firstOrNull { it.studentId == s.id && it.itemType == type && it.itemId == itemId }
        if (old != null) {
            old.rating = rating
            old.text = text
            old.createdAt = clock()
        } else {
            reviews += StubReview(nextReviewId++, s.id, type, itemId, rating, text, clock())
        }
        val (average, count) = reviewTotals(type, itemId)
        return mapOf(
            "success" to true,
            "message" to if (old != null) "Your review was updated." else "Thank you! Your review was submitted.",
            "average_rating" to average,
            "review_count" to count,
        )
    }

    private fun knownQuestion(id: Long): Boolean =
        assessments.any { a -> a.questions.any { it.id == id } } || setOfQuestion(id) != null || oneLinerSet(id) != null

    private fun reportQuestion(r: StubRequest): Map<String, Any?> {
        val qid = r.body.long("question_id") ?: throw StubHttpError(400, "question_id is required.")
        if (!knownQuestion(qid)) throw StubHttpError(404, "Question not found.")
        val report = StubQuestionReport(
            id = nextReportId++,
            questionId = qid,
            testId = r.body.long("test_id")?.takeIf { it > 0 },
            sessionId = r.body.long("session_id")?.takeIf { it > 0 },
            issueType = r.body.str("issue_type")?.takeIf { it.isNotBlank() } ?: "other",
            description = r.body.str("description").orEmpty(),
            itemType = r.body.str("item_type"),
            studentId = viewer(r)?.id,
            createdAt = clock(),
        )
        reports += report
        return mapOf("success" to true, "message" to "Thanks! Report #${report.id} was recorded.")
    }

    /** Returns the stored overview, or stores the one given in overview_text. */
    private fun aiOverview(r: StubRequest): Map<String, Any?> {
        val qid = r.body.long("question_id") ?: throw StubHttpError(400, "question_id is required.")
        val type = r.body.str("item_type") ?: "quiz_question"
        val lang = if (r.body.str("lang").equals("hi", true)) "hi" else "en"
        val key = "$type:$qid:$lang"
        r.body.str("overview_text")?.trim()?.takeIf { it.isNotEmpty() }?.let {
            aiOverviews[key] = it
            return mapOf("success" to true, "cached" to true, "lang" to lang, "overview" to it, "message" to "Overview stored.")
        }
        val stored = aiOverviews[key]
            ?: return mapOf("success" to true, "cached" to false, "lang" to lang, "overview" to "", "message" to "No cached overview.")
        return mapOf("success" to true, "cached" to true, "lang" to lang, "overview" to stored)
    }

    // ── Formatting ──────────────────────────────────────────────────────────────

    private fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun percent(part: Int, whole: Int): Int = if (whole == 0) 0 else part * 100 / whole

    private fun round1(x: Double): Double = (x * 10).roundToLong() / 10.0
    private fun round2(x: Double): Double = (x * 100).roundToLong() / 100.0
    private fun marks(x: Double): String = "%.2f".format(Locale.US, x)

    private fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    companion object {
        /** Path of the backend API on the server; the app's base URL ends with it. */
        const val BASE_PATH = "/wp-json/solotutes/v1/"

        /** Lifetime of issued tokens, sent as expires_in. */
        const val TOKEN_SECONDS = 2_592_000L
    }
}
