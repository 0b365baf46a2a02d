package com.example

/**
 * The build's constants. GroqService looks its API key up here by reflection before the
 * environment; no key is built in, so the environment supplies it.
 */
object BuildConfig
