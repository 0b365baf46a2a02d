/*
 * Holds one-liner revision data in memory as state flows, seeded with built-in questions and sets,
 * and refreshes that data from a remote service when one is supplied. The fetch methods replace
 * the sets and items lists and update the question total and progress. The filter methods map
 * those flows, so observers re-filter on every change. Bookmarks, per-set revised questions and a
 * daily revision counter are kept in private shared preferences under fixed keys, and bookmark ids
 * are merged into each list whenever it is built or replaced. With no service or no context,
 * network calls fall back to local data or an error, and preference reads return empty values.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.model.OneLinerDetailResponse
import com.example.data.model.OneLinerItem
import com.example.data.model.OneLinerQuestion
import com.example.data.model.OneLinerReadRequest
import com.example.data.model.ReportQuestionRequest
import com.example.data.model.ReportQuestionResponse
import com.example.data.model.toOneLinerItem
import com.example.data.remote.SoloTutesApiService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

/**
 * Both dependencies default to null, so the repository can be built with no arguments. In that
 * case it serves only seed data and never persists anything, because every preference access goes
 * through a safe call.
 */
class OneLinerRepository(
    private val apiService: SoloTutesApiService? = null,
    private val context: Context? = null
) {
    /**
     * This is null when no context is given, so reads then fall back to empty sets or zero and
     * writes are silently skipped.
     */
    private val prefs = context?.getSharedPreferences("solotutes_prefs", Context.MODE_PRIVATE)

    /**
     * These fourteen seed questions fill items before any fetch succeeds. Bookmarks key on ids 1
     * to 14. The subject strings must match those passed to seedQuestions in defaultSeedSets
     * exactly. Item 9's subject is not used by any seed set, so it appears in items but in no set.
     */
    private val defaultSeedQuestions = listOf(
        OneLinerItem(
            id = 1, subject = "Physics", topic = "Modern Physics", exam = "JEE / NEET",
            question = "What is the relation between de Broglie wavelength and kinetic energy of an electron?",
            answer = "λ = h / √(2mE) ≈ 1.227 / √V nm (where V is accelerating potential).",
            explanation = "Since p = √(2mE) and de Broglie wavelength λ = h/p, substituting gives λ = 12.27/√V Å for an electron accelerated through potential difference V.",
            tag = "Formula Sheet", viewCount = 142
        ),
        OneLinerItem(
            id = 2, subject = "Physics", topic = "Thermodynamics", exam = "JEE / NEET",
            question = "What is the efficiency of a Carnot Engine operating between temperatures T₁ (source) and T₂ (sink)?",
            answer = "η = 1 - (T₂ / T₁) = (W / Q₁)",
            explanation = "Temperatures must always be in Kelvin. Maximum possible theoretical efficiency for any heat engine.",
            tag = "Repeated Question", viewCount = 98, read = true
        ),
        OneLinerItem(
            id = 3, subject = "Chemistry", topic = "Periodic Table", exam = "NEET / JEE",
            question = "Which element has the highest electron gain enthalpy in the periodic table?",
            answer = "Chlorine (Cl) has higher electron gain enthalpy than Fluorine (F).",
            explanation = "Due to the extremely small size and high interelectronic repulsion in the compact 2p-subshell of Fluorine, incoming electrons experience more repulsion than in Chlorine's 3p-subshell.",
            tag = "High Yield", viewCount = 312
        ),
        OneLinerItem(
            id = 4, subject = "Chemistry", topic = "Organic Chemistry", exam = "JEE / NEET",
            question = "Which reagent is used in the Reimer-Tiemann reaction to convert Phenol into Salicylaldehyde?",
            answer = "Chloroform (CHCl₃) in aqueous NaOH, generating the intermediate dichlorocarbene (:CCl₂).",
            explanation = "Dichlorocarbene acts as an electrophile that attacks the ortho position of the phenoxide ion.",
            tag = "Exam Favorite", viewCount = 205
        ),
        OneLinerItem(
            id = 5, subject = "Biology", topic = "Cell Biology", exam = "NEET",
            question = "Which organelle is known as the 'protein factory' and lacks a surrounding membrane?",
            answer = "Ribosome (composed of r-RNA and proteins).",
            explanation = "Ribosomes are non-membrane bound organelles found in both prokaryotic (70S) and eukaryotic (80S) cells.",
            tag = "High Yield", viewCount = 421, read = true
        ),
        OneLinerItem(
            id = 6, subject = "Biology", topic = "Genetics", exam = "NEET",
            question = "What is the phenotypic ratio in a standard Mendelian Dihybrid cross?",
            answer = "9 : 3 : 3 : 1 (Round Yellow : Round Green : Wrinkled Yellow : Wrinkled Green).",
            explanation = "Demonstrates Mendel's Law of Independent Assortment during gamete formation in F2 generation.",
            tag = "Must Revise", viewCount = 189
        ),
        OneLinerItem(
            id = 7, subject = "Polity", topic = "Constitutional Framework", exam = "UPSC / SSC",
            question = "Which Article of the Indian Constitution is termed the 'Heart and Soul of the Constitution' by Dr. B.R. Ambedkar?",
            answer = "Article 32 - Right to Constitutional Remedies (Issuance of Writs).",
            explanation = "Article 32 empowers citizens to move the Supreme Court directly for enforcement of Fundamental Rights via Habeas Corpus, Mandamus, Prohibition, Quo Warranto, and Certiorari.",
            tag = "Exam Favorite", viewCount = 560, read = true
        ),
        OneLinerItem(
            id = 8, subject = "Polity", topic = "Directive Principles", exam = "UPSC / SSC",
            question = "Which constitutional amendment added Fundamental Duties under Part IV-A (Article 51A)?",
            answer = "42nd Constitutional Amendment Act, 1976 (recommended by the Swaran Singh Committee).",
            explanation = "Originally 10 duties were added; the 11th duty (education for children 6-14 years) was added by the 86th Amendment Act in 2002.",
            tag = "High Yield", viewCount = 280
        ),
        OneLinerItem(
            id = 9, subject = "History", topic = "Modern India", exam = "UPSC / SSC",
            question = "Who presided over the historic Lahore Session of the Indian National Congress in 1929 where 'Purna Swaraj' was declared?",
            answer = "Jawaharlal Nehru.",
            explanation = "The resolution for complete independence was adopted on Dec 31, 1929 on the banks of river Ravi, and Jan 26, 1930 was celebrated as Independence Day.",
            tag = "Repeated Question", viewCount = 175
        ),
        OneLinerItem(
            id = 10, subject = "Mathematics", topic = "Calculus", exam = "JEE Main",
            question = "What is the value of lim(x→0) [sin(x) / x] and lim(x→0) [(eˣ - 1) / x]?",
            answer = "Both limits are equal to 1.",
            explanation = "Standard fundamental trigonometric and exponential limits derived from Taylor expansion or L'Hôpital's Rule.",
            tag = "Formula Sheet", viewCount = 230
        ),
        OneLinerItem(
            id = 11, subject = "Mathematics", topic = "Coordinate Geometry", exam = "JEE Main",
            question = "What is the condition for two lines a₁x + b₁y + c₁ = 0 and a₂x + b₂y + c₂ = 0 to be perpendicular?",
            answer = "a₁a₂ + b₁b₂ = 0 (Product of slopes m₁m₂ = -1 when defined).",
            explanation = "Angle θ between lines is given by tan θ = |(m₁ - m₂) / (1 + m₁m₂)|. When perpendicular, denominator is 0.",
            tag = "Formula Sheet", viewCount = 140
        ),
        OneLinerItem(
            id = 12, subject = "General Science", topic = "Optics & Everyday Physics", exam = "SSC CGL / State PCS",
            question = "Which optical phenomenon is responsible for the twinkling of stars and mirages in deserts?",
            answer = "Atmospheric Refraction (for stars) and Total Internal Reflection (for mirages).",
            explanation = "Light passes through varying optical densities of air layers causing continuous bending of rays.",
            tag = "Key Fact", viewCount = 195
        ),
        OneLinerItem(
            id = 13, subject = "General Science", topic = "Human Physiology", exam = "SSC / State PCS",
            question = "Which blood group is known as the universal donor, and which as the universal recipient?",
            answer = "O Negative (O-) is universal donor; AB Positive (AB+) is universal recipient.",
            explanation = "O- blood has no A, B, or Rh antigens on RBC surface, preventing immune reactions in any recipient.",
            tag = "High Yield", viewCount = 310, read = true
        ),
        OneLinerItem(
            id = 14, subject = "Geography", topic = "Indian Rivers", exam = "UPSC / State PCS",
            question = "Which two major peninsular Indian rivers flow westward through rift valleys and drain into the Arabian Sea?",
            answer = "Narmada and Tapti (Tapi) rivers.",
            explanation = "Unlike most peninsular rivers that flow east into the Bay of Bengal, Narmada and Tapi flow west between Vindhya and Satpura ranges and form estuaries, not deltas.",
            tag = "Exam Favorite", viewCount = 265
        )
    )

    /**
     * Matches subject by exact string, so a subject with no seed items yields an empty list.
     * qno reuses the item id, so seed questions keep their id order (Physics gives 1, 2).
     */
    private fun seedQuestions(subject: String): List<OneLinerQuestion> {
        // Read state and view count are carried over, so a set's embedded questions show the same
        // status as the matching flat items.
        return defaultSeedQuestions.filter { it.subject == subject }.map { item ->
            OneLinerQuestion(
                id = item.id,
                qno = item.id.toInt(),
                questionEn = item.question,
                answerEn = item.answer,
                explanationEn = item.explanation,
                subject = subject,
                topic = item.topic,
                read = item.read,
                viewCount = item.viewCount
            )
        }
    }

    /**
     * Seed set ids 101 to 107 do not overlap the question ids, so both kinds can share one stored
     * bookmark set. Property initializers run in declaration order, and this list calls
     * seedQuestions, which reads defaultSeedQuestions. It must therefore stay below that list, or
     * construction fails on an uninitialized property.
     */
    private val defaultSeedSets = listOf(
        OneLinerItem(
            id = 101,
            subject = "Physics", topic = "Modern Physics", exam = "JEE / NEET",
            read = false,
            title = "Physics Revision Set 1 – Modern Physics & Thermodynamics",
            questions = seedQuestions("Physics")
        ),
        OneLinerItem(
            id = 102,
            subject = "Chemistry", topic = "Periodic Properties", exam = "NEET / JEE",
            read = false,
            title = "Chemistry Revision Set 1 – Periodic Properties & Organic Reagents",
            questions = seedQuestions("Chemistry")
        ),
        OneLinerItem(
            id = 103,
            subject = "Biology", topic = "Cell Biology", exam = "NEET",
            read = true,
            title = "Biology Revision Set 1 – Cell Biology, Genetics & Physiology",
            questions = seedQuestions("Biology")
        ),
        OneLinerItem(
            id = 104,
            subject = "Polity", topic = "Constitutional Framework", exam = "UPSC / SSC",
            read = true,
            title = "Polity Revision Set 1 – Constitutional Articles & Fundamental Duties",
            questions = seedQuestions("Polity")
        ),
        OneLinerItem(
            id = 105,
            subject = "Mathematics", topic = "Calculus", exam = "JEE Main",
            read = false,
            title = "Mathematics Revision Set 1 – Calculus & Coordinate Geometry",
            questions = seedQuestions("Mathematics")
        ),
        OneLinerItem(
            id = 106,
            subject = "General Science", topic = "Optics & Physiology", exam = "SSC / State PCS",
            read = false,
            title = "General Science Revision Set 1 – Optics & Human Physiology",
            questions = seedQuestions("General Science")
        ),
        OneLinerItem(
            id = 107,
            subject = "Geography", topic = "Indian Rivers", exam = "UPSC / State PCS",
            read = false,
            title = "Geography Revision Set 1 – Peninsular Rivers & Physiography",
            questions = seedQuestions("Geography")
        )
    )

    /**
     * initSetsWithBookmarks reads both prefs and defaultSeedSets, so this declaration has to stay
     * below both of them.
     */
    private val _sets = MutableStateFlow(initSetsWithBookmarks())
    val sets: StateFlow<List<OneLinerItem>> = _sets.asStateFlow()

    /**
     * Starts with all seed questions and their saved bookmarks, so totalQuestions starts at that
     * size.
     */
    private val _items = MutableStateFlow(getBookmarkedIds().let { bookmarks -> defaultSeedQuestions.map { it.copy(isBookmarked = bookmarks.contains(it.id)) } })
    /**
     * fetchOneLinersFromApi and fetchOneLinerDetail each replace the whole list. It therefore
     * holds either questions from every fetched set or just one set's questions, whichever call
     * ran last.
     */
    val items: StateFlow<List<OneLinerItem>> = _items.asStateFlow()

    /**
     * Starts at the seed count of 14. It is later overwritten by a server total, a sum over sets,
     * or the size of a single opened set.
     */
    private val _totalQuestions = MutableStateFlow(defaultSeedQuestions.size)
    val totalQuestions: StateFlow<Int> = _totalQuestions.asStateFlow()

    /**
     * This starting value stays until a response carries a positive percentage; zero from the
     * server never replaces it.
     */
    private val _progressPercent = MutableStateFlow(28)
    val progressPercent: StateFlow<Int> = _progressPercent.asStateFlow()

    // Cached list of available subject titles from API Taxonomy
    private val _serverSubjects = MutableStateFlow<List<String>>(emptyList())

    /**
     * Ids are stored as strings in one string set. Entries that do not parse as Long are dropped
     * instead of throwing. Without prefs, the result is an empty set.
     */
    private fun getBookmarkedIds(): Set<Long> {
        val rawSet = prefs?.getStringSet("bookmarked_one_liners", emptySet()) ?: emptySet()
        return rawSet.mapNotNull { it.toLongOrNull() }.toSet()
    }

    /**
     * Sets take their flag from the same stored id set as questions, so a set and a question with
     * equal ids would share one bookmark.
     */
    private fun initSetsWithBookmarks(): List<OneLinerItem> {
        val bookmarks = getBookmarkedIds()
        return defaultSeedSets.map { it.copy(isBookmarked = bookmarks.contains(it.id)) }
    }

    /**
     * This never returns an error. With no service, an unsuccessful response or any exception, it
     * returns Success with the current sets unchanged. A blank subject or "All", and a blank
     * search, are sent as null so the server applies no filter. Only the first page of 50 is
     * requested.
     */
    suspend fun fetchOneLinersFromApi(subject: String? = null, search: String? = null): Resource<List<OneLinerItem>> {
        val service = apiService ?: return Resource.Success(_sets.value)
        return try {
            val response = service.getOneLiners(
                subject = subject?.takeIf { it.isNotBlank() && it != "All" },
                search = search?.takeIf { it.isNotBlank() },
                page = 1,
                perPage = 50
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Uses the first non-empty of three body lists. If all three are empty, sets and
                // items keep their previous contents.
                val responseItems = body.oneLiners.ifEmpty { body.items }.ifEmpty { body.posts }
                if (responseItems.isNotEmpty()) {
                    val bookmarks = getBookmarkedIds()

                    // 1. Update all topic-level sets
                    val updatedSets = responseItems.map { set ->
                        val isBookmarked = bookmarks.contains(set.id)
                        // A set with totalQuestions 0 and 12 embedded questions gets 12. A set
                        // with neither a total nor embedded questions gets 100.
                        val actualTotal = if (set.totalQuestions > 0) set.totalQuestions else set.questions.size
                        set.copy(totalQuestions = if (actualTotal > 0) actualTotal else 100, isBookmarked = isBookmarked)
                    }
                    // Replacing the list drops the seed sets entirely, so later lookups by seed id
                    // no longer find them.
                    _sets.value = updatedSets

                    // 2. Aggregate individual questions from all sets to populate global _items
                    val extractedQs = responseItems.flatMap { set ->
                        if (set.questions.isNotEmpty()) {
                            set.questions.map { q -> q.toOneLinerItem(set) }
                        } else {
                            listOf(set) // if it's a single question item, keep it as item
                        }
                    }
                    if (extractedQs.isNotEmpty()) {
                        // Bookmark flags are looked up by the id of each converted item.
                        _items.value = extractedQs.map { it.copy(isBookmarked = bookmarks.contains(it.id)) }
                    }
                }
                // A positive server total wins. Otherwise the per-set counts are summed; for
                // example, updated sets with totals 12 and 100 give 112.
                if (body.totalQuestions > 0) {
                    _totalQuestions.value = body.totalQuestions
                } else if (_sets.value.isNotEmpty()) {
                    _totalQuestions.value = _sets.value.sumOf { if (it.totalQuestions > 0) it.totalQuestions else it.questions.size }
                }
                // Progress is replaced only when the server sends a positive value.
                if (body.progressPercent > 0) _progressPercent.value = body.progressPercent
                Resource.Success(_sets.value)
            } else {
                Resource.Success(_sets.value)
            }
        } catch (_: Exception) {
            Resource.Success(_sets.value)
        }
    }

    /**
     * Sets loaded with embedded questions are served from memory, with no network call and even
     * with no service. Either path narrows items to the opened set and sets the total to that
     * set's size, replacing the global count.
     */
    suspend fun fetchOneLinerDetail(id: Long): Resource<OneLinerDetailResponse> {
        // If this set is already present in our local sets list with embedded questions, use it immediately
        val existingSet = _sets.value.find { it.id == id }
        if (existingSet != null && existingSet.questions.isNotEmpty()) {
            val bookmarks = getBookmarkedIds()
            // The bookmark lookup here uses each question's questionId.
            val qItems = existingSet.questions.map { q -> q.toOneLinerItem(existingSet).copy(isBookmarked = bookmarks.contains(q.questionId)) }
            _items.value = qItems
            _totalQuestions.value = qItems.size
            return Resource.Success(
                OneLinerDetailResponse(
                    success = true,
                    id = id,
                    title = existingSet.title,
                    subject = existingSet.subject,
                    rawOneLiner = existingSet,
                    rawQuestions = existingSet.questions,
                    totalQuestions = qItems.size
                )
            )
        }

        // Unlike the list fetch, a missing service yields an error, because nothing is cached for
        // this id.
        val service = apiService ?: return Resource.Error("API service not available")
        return try {
            val response = service.getOneLinerDetail(id)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Questions come from the top level or, if that list is empty, from the nested
                // oneLiner. If both are empty but oneLiner exists, it becomes a single item. If
                // oneLiner is also absent, items and the total stay unchanged, yet Success is
                // still returned.
                val qList = body.questions.ifEmpty { body.oneLiner?.questions ?: emptyList() }
                val bookmarks = getBookmarkedIds()
                val oneLiner = body.oneLiner
                if (qList.isNotEmpty()) {
                    val items = qList.map { q -> q.toOneLinerItem(body.oneLiner).copy(isBookmarked = bookmarks.contains(q.questionId)) }
                    _items.value = items
                    _totalQuestions.value = items.size
                } else if (oneLiner != null) {
                    val single = oneLiner.copy(isBookmarked = bookmarks.contains(oneLiner.id))
                    _items.value = listOf(single)
                    _totalQuestions.value = 1
                }
                Resource.Success(body)
            } else {
                // A null or blank HTTP message falls back to the fixed text.
                Resource.Error(response.message().takeIf { !it.isNullOrBlank() } ?: "Failed to load one-liner detail")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error loading one-liner detail")
        }
    }

    /**
     * The base list is returned when there is no service, on failure, or when the server gives no
     * non-blank names. A failure does not clear subjects cached by an earlier success.
     */
    suspend fun fetchSubjectsFromApi(): List<String> {
        val baseSubjects = listOf("All", "Physics", "Chemistry", "Biology", "Mathematics", "Polity", "History", "General Science", "Geography")
        val service = apiService ?: return baseSubjects
        return try {
            val response = service.getOneLinerSubjects()
            if (response.isSuccessful && response.body() != null) {
                val terms = response.body()!!.subjects
                val names = terms.map { it.name }.filter { it.isNotBlank() }
                if (names.isNotEmpty()) {
                    // Server names Physics, Physics, Biology give All, Physics, Biology. The
                    // result is cached for getSubjects.
                    val full = listOf("All") + names.distinct()
                    _serverSubjects.value = full
                    return full
                }
            }
            baseSubjects
        } catch (_: Exception) {
            baseSubjects
        }
    }

    /**
     * Errors are swallowed and nothing changes locally when offline. The view count is updated in
     * both lists only when the server returns a positive count.
     */
    suspend fun recordView(id: Long) {
        val service = apiService ?: return
        try {
            val response = service.recordOneLinerView(id)
            if (response.isSuccessful && response.body() != null) {
                val newCount = response.body()!!.viewCount
                if (newCount > 0) {
                    _items.value = _items.value.map { if (it.id == id) it.copy(viewCount = newCount) else it }
                    _sets.value = _sets.value.map { if (it.id == id) it.copy(viewCount = newCount) else it }
                }
            }
        } catch (_: Exception) { }
    }

    suspend fun markAsRead(id: Long, read: Boolean = true) {
        // The local change happens before the network call, so the UI reacts with no service or on
        // failure. That change is not rolled back if the call fails.
        _items.value = _items.value.map { if (it.id == id) it.copy(read = read, isMastered = read) else it }
        val service = apiService ?: return
        try {
            val response = service.markOneLinerRead(id, OneLinerReadRequest(read))
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.progressPercent > 0) _progressPercent.value = body.progressPercent
                if (body.totalQuestions > 0) _totalQuestions.value = body.totalQuestions
                // The server's read value overrides the optimistic one. Its totals are copied onto
                // the item even when zero, unlike the flow updates just above, which skip
                // non-positive values.
                _items.value = _items.value.map { 
                    if (it.id == id) it.copy(
                        read = body.read,
                        totalQuestions = body.totalQuestions,
                        progressPercent = body.progressPercent,
                        isMastered = body.read
                    ) else it 
                }
            }
        } catch (_: Exception) { }
    }

    /**
     * Filter arguments are fixed per returned flow, so changing a filter needs a new call. A blank
     * subject or "All" disables the subject filter. The query matches title or topic
     * case-insensitively, with a missing field treated as empty.
     */
    fun getRevisionSets(subject: String?, query: String?, onlyBookmarked: Boolean): Flow<List<OneLinerItem>> =
        _sets.map { list ->
            list.filter { set ->
                (subject.isNullOrBlank() || subject == "All" || set.subject == subject) &&
                    (query.isNullOrBlank() ||
                        set.title.orEmpty().contains(query, ignoreCase = true) ||
                        set.topic.orEmpty().contains(query, ignoreCase = true)) &&
                    (!onlyBookmarked || set.isBookmarked)
            }
        }

    /**
     * The exam filter is a case-insensitive substring match. "State PCS" matches "SSC CGL / State
     * PCS", but "JEE / NEET" does not match "NEET / JEE". A blank value or "All Exams" disables
     * it.
     */
    fun getOneLiners(subject: String?, exam: String?, query: String?, onlyBookmarked: Boolean): Flow<List<OneLinerItem>> =
        _items.map { list ->
            list.filter { item ->
                (subject.isNullOrBlank() || subject == "All" || item.subject == subject) &&
                    (exam.isNullOrBlank() || exam == "All Exams" || item.exam.orEmpty().contains(exam, ignoreCase = true)) &&
                    (query.isNullOrBlank() ||
                        item.question.orEmpty().contains(query, ignoreCase = true) ||
                        item.answer.orEmpty().contains(query, ignoreCase = true) ||
                        item.topic.orEmpty().contains(query, ignoreCase = true)) &&
                    (!onlyBookmarked || item.isBookmarked)
            }
        }

    fun toggleBookmark(id: Long) {
        // The stored set is copied before editing, since the instance returned by getStringSet
        // must not be modified. Without prefs, the set starts empty on every call, so each toggle
        // turns the flag on.
        val currentSet = prefs?.getStringSet("bookmarked_one_liners", emptySet())?.toMutableSet() ?: mutableSetOf()
        val idStr = id.toString()
        val newState = if (currentSet.contains(idStr)) {
            currentSet.remove(idStr)
            false
        } else {
            currentSet.add(idStr)
            true
        }
        // apply writes asynchronously, while the flows below update at once. Both lists are
        // matched by id, so a set and a question with the same id flip together.
        prefs?.edit()?.putStringSet("bookmarked_one_liners", currentSet)?.apply()

        _sets.value = _sets.value.map { if (it.id == id) it.copy(isBookmarked = newState) else it }
        _items.value = _items.value.map { if (it.id == id) it.copy(isBookmarked = newState) else it }
    }

    /**
     * This is local only and never sent to the server, and sets are untouched. An unknown id
     * counts as not mastered, and the map then changes nothing.
     */
    fun toggleMastered(id: Long) {
        val isCurrentlyMastered = _items.value.find { it.id == id }?.isMastered ?: false
        val newState = !isCurrentlyMastered
        _items.value = _items.value.map { if (it.id == id) it.copy(isMastered = newState, read = newState) else it }
    }

    /**
     * Returns the subjects cached by a successful fetchSubjectsFromApi, otherwise the same base
     * list that method falls back to.
     */
    fun getSubjects(): List<String> {
        return _serverSubjects.value.ifEmpty {
            listOf("All", "Physics", "Chemistry", "Biology", "Mathematics", "Polity", "History", "General Science", "Geography")
        }
    }

    /**
     * "All Exams" is the value getOneLiners treats as no exam filter.
     */
    fun getExams(): List<String> = listOf("All Exams", "JEE / NEET", "UPSC / SSC", "State PCS")

    /**
     * Each set has its own key. An unknown set, or one that was reset, gives an empty set.
     */
    fun getRevisedQuestionIds(setId: Long): Set<Long> {
        val raw = prefs?.getStringSet("revised_questions_set_$setId", emptySet()) ?: emptySet()
        return raw.mapNotNull { it.toLongOrNull() }.toSet()
    }

    fun markQuestionRevised(setId: Long, questionId: Long) {
        // The stored set is copied before modification. Adding an id that is already present
        // leaves it unchanged.
        val current = prefs?.getStringSet("revised_questions_set_$setId", emptySet())?.toMutableSet() ?: mutableSetOf()
        current.add(questionId.toString())
        prefs?.edit()?.putStringSet("revised_questions_set_$setId", current)?.apply()
    }

    fun resetSetRevision(setId: Long) {
        // Removing the whole key makes getRevisedQuestionIds return an empty set for this set.
        prefs?.edit()?.remove("revised_questions_set_$setId")?.apply()
    }

    fun getCardsRevisedToday(): Int {
        // The key is one per calendar day in the device's default time zone. Locale.US keeps the
        // digits ASCII, so the key matches the one written by incrementCardsRevisedToday. Keys
        // from earlier days are never removed here.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val todayStr = sdf.format(Date())
        return prefs?.getInt("cards_revised_$todayStr", 0) ?: 0
    }

    fun incrementCardsRevisedToday(): Int {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val todayStr = sdf.format(Date())
        // Without prefs, this starts from 0 each time, returns 1 and saves nothing.
        var count = prefs?.getInt("cards_revised_$todayStr", 0) ?: 0
        count++
        prefs?.edit()?.putInt("cards_revised_$todayStr", count)?.apply()
        return count
    }

    /**
     * A null issue type or comment is sent as an empty string, and the item type is fixed to
     * "one_liner". An exception's localized message, or fixed text when it has none, becomes the
     * error.
     */
    suspend fun reportQuestion(questionId: Long, issueType: String?, comment: String?): Resource<ReportQuestionResponse> {
        val service = apiService ?: return Resource.Error("API service not initialized")
        return try {
            val response = service.reportQuestion(
                ReportQuestionRequest(
                    questionId = questionId,
                    issueType = issueType.orEmpty(),
                    description = comment.orEmpty(),
                    itemType = "one_liner"
                )
            )
            if (response.isSuccessful && response.body() != null) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(response.message().takeIf { !it.isNullOrBlank() } ?: "Failed to submit report.")
            }
        } catch (e: Exception) {
            Resource.Error(e.localizedMessage ?: "Failed to report question.")
        }
    }
}
