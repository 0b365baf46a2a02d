/*
 * Turns API one-liner question data into display-ready OneLinerItem values by stripping HTML tags
 * and decoding a fixed set of entities. The mapper takes each English and Hindi field from the
 * first non-null of several sources and cleans it, then fills a missing subject, topic, exam,
 * Hindi question or view count from an optional parent post.
 */
package com.example.data.model

/**
 * Tags are stripped before entities are decoded, so escaped markup survives as text: "a &lt;b&gt;
 * c" becomes "a <b> c".
 */
fun cleanOneLinerHtml(html: String): String {
    var text = html
    // 1. Remove all HTML tags using regex
    text = text.replace(Regex("<[^>]*>"), "")
    // 2. Replace common HTML entities
    text = text.replace("&#8211;", "–")
       .replace("&#8212;", "—")
       .replace("&#8216;", "‘")
       .replace("&#8217;", "’")
       .replace("&#8220;", "“")
       .replace("&#8221;", "”")
       .replace("&quot;", "\"")
       .replace("&apos;", "'")
       .replace("&nbsp;", " ")
       .replace("&lt;", "<")
       .replace("&gt;", ">")
       // The ampersand goes last, so an escaped entity such as "&amp;lt;" stays "&lt;".
       .replace("&#038;", "&")
       .replace("&amp;", "&")
    // Trimming runs after decoding, so a leading "&nbsp;" becomes a space and is then dropped:
    // "&nbsp;Hi" returns "Hi".
    return text.trim()
}

fun OneLinerQuestion.toOneLinerItem(post: OneLinerItem? = null): OneLinerItem {
    // English falls back through the flat field, the bilingual object, the title fields and
    // finally the language getter, while Hindi has no getter step and may stay null.
    val qEn = this.questionEn ?: this.rawQuestion?.en ?: this.titleEn ?: this.rawTitle?.en ?: this.getQuestionForLang("en")
    val qHi = this.questionHi ?: this.rawQuestion?.hi ?: this.titleHi ?: this.rawTitle?.hi
    val aEn = this.answerEn ?: this.rawAnswer?.en ?: this.getAnswerForLang("en")
    val aHi = this.answerHi ?: this.rawAnswer?.hi
    val eEn = this.explanationEn ?: this.rawExplanation?.en ?: this.getExplanationForLang("en")
    val eHi = this.explanationHi ?: this.rawExplanation?.hi
    
    val cleanQEn = cleanOneLinerHtml(qEn)
    // Only the Hindi question borrows from the post, using its Hindi title.
    val cleanQHi = qHi?.let { cleanOneLinerHtml(it) } ?: post?.titleHi?.let { cleanOneLinerHtml(it) }
    val cleanAEn = cleanOneLinerHtml(aEn)
    val cleanAHi = aHi?.let { cleanOneLinerHtml(it) }
    val cleanEEn = eEn?.let { cleanOneLinerHtml(it) }
    val cleanEHi = eHi?.let { cleanOneLinerHtml(it) }

    // An existing raw object is passed through uncleaned; one is built from cleaned text only when
    // absent, and none when the English explanation is null.
    return OneLinerItem(
        id = this.questionId,
        postType = "one_liner_question",
        questionEn = cleanQEn,
        questionHi = cleanQHi,
        rawQuestion = this.rawQuestion ?: com.example.data.model.BilingualText(en = cleanQEn, hi = cleanQHi),
        rawAnswer = this.rawAnswer ?: com.example.data.model.BilingualText(en = cleanAEn, hi = cleanAHi),
        answerHi = cleanAHi,
        answerEn = cleanAEn,
        rawExplanation = this.rawExplanation ?: cleanEEn?.let { com.example.data.model.BilingualText(en = it, hi = cleanEHi) },
        explanationHi = cleanEHi,
        explanationEn = cleanEEn,
        subject = this.subject ?: post?.subject,
        topic = this.topic ?: post?.topic,
        exam = post?.exam,
        viewCount = if (this.viewCount > 0) this.viewCount else (post?.viewCount ?: 0),
        read = this.read,
        isBookmarked = this.isBookmarked,
        isMastered = this.isMastered
    )
}
