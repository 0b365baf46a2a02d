/*
 * Holds a quiz's level and subject taxonomy lists, each left empty when its key is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class QuizTerms(
  @param:Json(name = "level")
  public val level: List<TaxonomyTerm> = emptyList(),
  @param:Json(name = "subject")
  public val subject: List<TaxonomyTerm> = emptyList(),
)
