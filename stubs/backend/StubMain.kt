@file:JvmName("StubMain")

package com.example.stubs

/**
 * Starts the stand-ins of this folder alone: the app's backend ([StubBackend]) and, on the same
 * server, the AI chat-completions API ([StubAiApi]), on 127.0.0.1.
 *
 * Arguments: `[port] [ai-key]`; port defaults to 8080 (0 picks a free one), the AI key to
 * [StubAiApi.DEFAULT_KEY]. Prints both URLs, then blocks until the process is stopped.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val key = args.getOrNull(1)?.takeIf { it.isNotBlank() } ?: StubAiApi.DEFAULT_KEY
    val backend = StubBackend(ai = StubAiApi(key)).start(port)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("Backend base URL: ${backend.baseUrl}")
    println("AI endpoint URL:  ${backend.ai.url}  (key: ${backend.ai.apiKey})")
    println("Payment key id: ${backend.paymentKeyId}  secret: ${backend.paymentKeySecret}")
    // The server's threads are daemons, so the main thread keeps the process alive.
    Thread.currentThread().join()
}
