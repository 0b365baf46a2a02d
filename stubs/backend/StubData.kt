package com.example.stubs

import java.io.File

/**
 * In-memory data of the backend stand-in ([StubBackend]), read from the one seed file in this
 * folder (seed.json). Catalogue entries are fixed after loading; students, sessions, purchases,
 * reviews, reports and the AI-overview cache grow while the stand-in runs.
 */

/** A taxonomy term (exam, subject, level or series), sent as the app's TaxonomyTerm. */
class StubTerm(val id: Long, val name: String, val slug: String) {
    /** True when [value] names this term by slug, name or id, ignoring case. */
    fun matches(value: String): Boolean =
        value.equals(slug, true) || value.equals(name, true) || value == id.toString()
}

/** A question of a test or quiz; [options] hold (English, Hindi) pairs for A to D. */
class StubQuestion(
    val id: Long,
    val title: Pair<String, String?>,
    val options: List<Pair<String, String?>>,
    val answer: String,
    val explanation: Pair<String, String?>,
)

class StubSection(val name: String, val questions: List<StubQuestion>)

/**
 * A test or a quiz: both are attempted through the same session endpoints, so one class serves
 * both. Quizzes have one unnamed section and are never sent with sections.
 */
class StubAssessment(
    val id: Long,
    val isQuiz: Boolean,
    val title: String,
    val excerpt: String?,
    val date: String?,
    val exam: StubTerm?,
    val subject: StubTerm?,
    val level: StubTerm?,
    val series: StubSeries?,
    val testType: String,
    val order: Int,
    /** Whole rupees; 0 means free. */
    val price: Int,
    val durationSeconds: Long,
    val instructions: String?,
    val marksPerQuestion: Double,
    val negativeMarks: Double,
    val sections: List<StubSection>,
) {
    val questions: List<StubQuestion> = sections.flatMap { it.questions }
    val isPaid: Boolean get() = price > 0
}

class StubSeries(
    val id: Long,
    val name: String,
    val slug: String,
    val description: String?,
    val price: Int,
    val regularPrice: Int,
) {
    val term: StubTerm get() = StubTerm(id, name, slug)
}

class StubOneLiner(
    val id: Long,
    val question: Pair<String, String?>,
    val answer: Pair<String, String?>,
    val explanation: Pair<String, String?>,
)

class StubOneLinerSet(
    val id: Long,
    val title: Pair<String, String?>,
    val subject: StubTerm?,
    val level: StubTerm?,
    val topic: String?,
    val exam: String?,
    val date: String?,
    val questions: List<StubOneLiner>,
)

class StubStudent(
    val id: Long,
    val rollNo: String,
    var password: String,
    var name: String,
    var email: String,
    var dob: String?,
    var phone: String? = null,
    var gender: String? = null,
    var profileImage: String? = null,
    var prefExam: List<String> = emptyList(),
    var prefSubject: List<String> = emptyList(),
    var prefLevel: String? = null,
    val createdAt: Long,
)

/** One attempt of a test or quiz. [studentId] is null for a signed-out (demo) attempt. */
class StubSession(
    val id: Long,
    val assessment: StubAssessment,
    var studentId: Long?,
    val startedAt: Long,
) {
    /** Question id to chosen option letter. */
    val answers = mutableMapOf<Long, String>()
    val markedForReview = mutableSetOf<Long>()
    var submittedAt: Long? = null
    var correct = 0
    var incorrect = 0
    var unanswered = 0
    var marks = 0.0
    val submitted: Boolean get() = submittedAt != null
}

/** An order and, once verified, a purchase; [status] goes from "created" to "paid" or "failed". */
class StubPurchase(
    val id: Long,
    val studentId: Long,
    val itemType: String,
    val itemId: Long,
    val itemTitle: String,
    val orderId: String,
    val amountRupees: Int,
    val createdAt: Long,
) {
    var status = "created"
    var paymentId: String? = null
    var paidAt: Long? = null
}

class StubReview(
    val id: Long,
    val studentId: Long,
    val itemType: String,
    val itemId: Long,
    var rating: Int,
    var text: String,
    var createdAt: Long,
)

/** A stored question report; public so tests can check what the app sent. */
data class StubQuestionReport(
    val id: Long,
    val questionId: Long,
    val testId: Long?,
    val sessionId: Long?,
    val issueType: String,
    val description: String,
    val itemType: String?,
    val studentId: Long?,
    val createdAt: Long,
)

/** The seed, parsed: the catalogue plus the starting accounts and settings. */
internal class StubSeed(root: Map<String, Any?>) {
    val settings: Map<String, Any?> = root.obj("settings") ?: emptyMap()
    val exams = root.objs("exams").map(::term)
    val subjects = root.objs("subjects").map(::term)
    val levels = root.objs("levels").map(::term)
    val series = root.objs("series").map {
        StubSeries(
            it.long("id")!!, it.str("name")!!, it.str("slug")!!, it.str("description"),
            it.int("price") ?: 0, it.int("regular_price") ?: 0,
        )
    }
    val tests = root.objs("tests").mapIndexed { i, t -> assessment(t, isQuiz = false, order = i + 1) }
    val quizzes = root.objs("quizzes").mapIndexed { i, q -> assessment(q, isQuiz = true, order = i + 1) }
    val oneLinerSets = root.objs("one_liner_sets").map { s ->
        StubOneLinerSet(
            s.long("id")!!, s.bilingual("title"), find(subjects, s.str("subject")), find(levels, s.str("level")),
            s.str("topic"), s.str("exam"), s.str("date"),
            s.objs("questions").map {
                StubOneLiner(it.long("id")!!, it.bilingual("question"), it.bilingual("answer"), it.bilingual("explanation"))
            },
        )
    }
    val accounts: List<Map<String, Any?>> = root.objs("accounts")

    private fun term(m: Map<String, Any?>) = StubTerm(m.long("id")!!, m.str("name")!!, m.str("slug")!!)

    private fun find(terms: List<StubTerm>, value: String?): StubTerm? =
        value?.let { v -> terms.firstOrNull { it.matches(v) } ?: error("Seed names an unknown term: $v") }

    private fun assessment(m: Map<String, Any?>, isQuiz: Boolean, order: Int): StubAssessment {
        // Quizzes list their questions directly; tests group them in named sections.
        val sections = if (isQuiz) {
            listOf(StubSection("", m.objs("questions").map(::question)))
        } else {
            m.objs("sections").map { s -> StubSection(s.str("name") ?: "Section", s.objs("questions").map(::question)) }
        }
        val seriesSlug = m.str("series")
        return StubAssessment(
            id = m.long("id")!!,
            isQuiz = isQuiz,
            title = m.str("title")!!,
            excerpt = m.str("excerpt"),
            date = m.str("date"),
            exam = find(exams, m.str("exam")),
            subject = find(subjects, m.str("subject")),
            level = find(levels, m.str("level")),
            series = seriesSlug?.let { slug -> series.firstOrNull { it.slug == slug } ?: error("Unknown series $slug") },
            testType = m.str("test_type") ?: if (isQuiz) "quiz" else "mock",
            order = order,
            price = m.int("price") ?: 0,
            // Tests give minutes, quizzes seconds, as the app's models read them.
            durationSeconds = m.long("duration_seconds") ?: ((m.long("duration") ?: 10L) * 60L),
            instructions = m.str("instructions"),
            marksPerQuestion = m.double("marks_per_question") ?: 1.0,
            negativeMarks = m.double("negative_marks") ?: 0.0,
            sections = sections,
        )
    }

    private fun question(m: Map<String, Any?>): StubQuestion {
        val options = (m["options"] as? List<*>).orEmpty().map { o ->
            when (o) {
                is List<*> -> (o.getOrNull(0)?.toString() ?: "") to o.getOrNull(1)?.toString()
                else -> o.toString() to null
            }
        }
        val answer = m.str("answer")!!.uppercase()
        require(options.size == 4 && answer in listOf("A", "B", "C", "D")) { "Question ${m["id"]} needs options A-D and an answer letter" }
        return StubQuestion(m.long("id")!!, m.bilingual("title"), options, answer, m.bilingual("explanation"))
    }

    companion object {
        /**
         * Finds seed.json: the `stubs.seed` system property, then `stubs/backend/seed.json` from the
         * working directory or one of its parents, then the class path.
         */
        fun defaultText(): String {
            System.getProperty("stubs.seed")?.let { return File(it).readText() }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/backend/seed.json")
                if (f.isFile) return f.readText()
                dir = dir.parentFile
            }
            val res = StubSeed::class.java.getResource("/seed.json")
            return res?.readText() ?: error("stubs/backend/seed.json not found; set -Dstubs.seed=PATH")
        }

        @Suppress("UNCHECKED_CAST")
        fun parse(text: String): StubSeed = StubSeed(StubJson.parse(text) as Map<String, Any?>)
    }
}
