/*
 * Holds a membership reply decoded by Moshi and works out from it whether Pro access is granted.
 * The hasProPass getter checks, in order, the success flag, a list of rejecting status words,
 * seven loosely typed access flags, and finally a list of accepting status words. It is computed
 * again on each read and stores nothing.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

/**
 * Moshi codegen builds the adapter, and the constructor defaults fill in any keys missing from the
 * JSON.
 */
@JsonClass(generateAdapter = true)
data class MembershipResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "has_access") val rawHasAccess: Any? = null,
    @Json(name = "has_pro_pass") val rawHasProPass: Any? = null,
    @Json(name = "has_pass") val rawHasPass: Any? = null,
    @Json(name = "is_active") val rawIsActive: Any? = null,
    @Json(name = "active") val rawActive: Any? = null,
    @Json(name = "is_pro") val rawIsPro: Any? = null,
    @Json(name = "is_pro_pass") val rawIsProPass: Any? = null,
    @Json(name = "plan") val plan: ProPassPlan? = null,
    @Json(name = "plan_name") val planName: String? = "ExamNest Pro Pass",
    @Json(name = "status") val status: String? = null,
    @Json(name = "valid_until") val validUntil: String? = null,
    @Json(name = "expires_at") val expiresAt: String? = null,
    @Json(name = "price") val price: String? = "₹499",
    @Json(name = "description") val description: String? = "Unlimited access to all UPSC, SSC, Banking & Academic mock tests, detailed solutions, and nationwide percentile rankings.",
    @Json(name = "features") val features: List<String> = listOf(
        "Full access to all current and upcoming Mock Test Series",
        "Section-wise detailed analysis & model answer solutions",
        "Nationwide percentile ranking & peer performance tracking",
        "Bilingual English/Hindi mock exams with live countdown timer"
    ),
    @Json(name = "message") val message: String? = null
) {
    val hasProPass: Boolean
        get() {
            if (!success) return false
            
            // Explicitly reject negative or inactive backend statuses
            val normStatus = status?.trim()?.lowercase(Locale.US)
            // The rejecting statuses are checked before the flags, so a status of " Expired " with
            // has_access true still gives false.
            if (normStatus == "unpaid" || normStatus == "expired" || normStatus == "none" || 
                normStatus == "free" || normStatus == "inactive" || normStatus == "cancelled") {
                return false
            }

            // Any single flag is enough, and the checks stop at the first one isTruthy accepts.
            val hasExplicitPositiveFlag = isTruthy(rawHasAccess) ||
                                       isTruthy(rawHasProPass) ||
                                       isTruthy(rawHasPass) ||
                                       isTruthy(rawIsActive) ||
                                       isTruthy(rawActive) ||
                                       isTruthy(rawIsPro) ||
                                       isTruthy(rawIsProPass)

            // With no accepting flag, the status alone decides: "PAID" gives true, while a null
            // status gives false.
            if (hasExplicitPositiveFlag) return true

            // Fallback check using backend status string
            return normStatus == "active" || normStatus == "valid" || normStatus == "completed" || normStatus == "success" || normStatus == "captured" || normStatus == "paid"
        }
}
