/*
 * Drives AuthRepository through a container built over the rule's context, against the stub
 * backend's HTTP server, and reads SecurePreferences after each step to see what was stored. The
 * first test goes from a rejected demo password, through a local demo sign-in, to a server
 * sign-in. The second records a demo attempt, signs in so the attempt is moved to the student,
 * then logs out. Each step reads the state the earlier ones left, so their order matters.
 */
package com.example

import com.example.data.local.SecurePreferences
import com.example.data.repository.AuthResult
import com.example.data.repository.Resource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * AuthRepository's demo and token branches, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    /**
     * These tests call the repositories directly, so only the backend rule is needed and no
     * Compose rule.
     */
    @get:Rule
    val stub = StubBackendRule()

    /**
     * Lazy, so the container is built on first use inside a test, after the rule has been applied,
     * not when the class is constructed.
     */
    private val container by lazy { SoloTutesAppContainer(stub.context) }
    /**
     * A getter, so each read goes through the lazy container.
     */
    private val prefs get() = container.securePreferences

    @Test
    fun demoSignInStaysLocalUntilAServerSignInReplacesIt() = runBlocking {
        val auth = container.authRepository
        // The demo roll number with a password other than the demo one is rejected and leaves the
        // repository signed out.
        assertTrue(auth.loginWithRollNo(SecurePreferences.DEMO_ROLL_NO, "12345678") is AuthResult.Error)
        assertFalse(auth.isLoggedIn.value)

        // The demo credentials are trimmed like typed ones, and no token is stored for them.
        assertTrue(auth.loginWithRollNo(" 0000 ", "01012026 ") is AuthResult.Success)
        assertTrue(prefs.isDemoAccount())
        assertNull(prefs.getAuthToken())

        // The cast fails the test unless the server sign-in succeeds; it also clears the demo flag
        // and stores a token.
        val signedIn = auth.loginWithRollNo(ASHA_ROLL_NO, ASHA_PASSWORD) as AuthResult.Success
        assertEquals("Asha Verma", signedIn.student.name)
        assertFalse(prefs.isDemoAccount())
        assertTrue(!prefs.getAuthToken().isNullOrBlank())
    }

    @Test
    fun demoAttemptsMoveToTheStudentOnSignInAndLogoutEndsTheSession() = runBlocking {
        val auth = container.authRepository
        auth.loginWithRollNo(SecurePreferences.DEMO_ROLL_NO, SecurePreferences.DEMO_PASSWORD)
        val attempts = container.attemptRepository
        // The `!!` makes a session without an id fail the test here.
        val session = (attempts.startOrResumeTest(101) as Resource.Success).data.sessionId!!
        attempts.saveAnswer(session, 1001, "B")
        assertTrue(attempts.submitAttempt(session) is Resource.Success)
        val demoDao = container.database.demoAttemptDao()
        // The submitted demo attempt is held locally as unsynced, under the same session id.
        assertEquals(session, demoDao.getUnsyncedDemoAttempts().single().sessionId)

        auth.loginWithRollNo(ASHA_ROLL_NO, ASHA_PASSWORD)
        // Signing in empties the unsynced list, and the server's results then include that
        // session.
        assertTrue(demoDao.getUnsyncedDemoAttempts().isEmpty())
        val results = container.resultRepository.getResults() as Resource.Success
        assertTrue(results.data.any { it.sessionId == session })

        // Logout clears both the in-memory state and the stored token and demo flag.
        auth.logout()
        assertFalse(auth.isLoggedIn.value)
        assertNull(auth.currentStudent.value)
        assertNull(prefs.getAuthToken())
        assertFalse(prefs.isDemoAccount())
    }
}
