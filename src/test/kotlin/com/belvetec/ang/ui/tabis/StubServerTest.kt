package com.belvetec.ang.ui.tabis

import android.content.ClipboardManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belvetec.ang.stubs.TabisAccountServerStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before

// Starts the account server's stand-in on the loopback address and points the app at it.
abstract class StubServerTest {
    lateinit var stub: TabisAccountServerStub
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startStub() {
        // A fresh stub with its own port for each test, so no state carries over.
        stub = TabisAccountServerStub().start()
        TabisSecurityManager.init(context)
        // Compose tests resume coroutines on whichever thread finishes the work; running the
        // network in place keeps the handlers' toasts on the main thread.
        TabisSecurityManager.ioDispatcher = Dispatchers.Unconfined
        // Clears any session left by an earlier test. serverUrl is set afterwards, and logout
        // keeps it.
        TabisSecurityManager.logout()
        TabisSecurityManager.serverUrl = stub.url
    }

    @After
    fun stopStub() = stub.stop()

    // Registers through the app's own client, with the code from the stand-in's outbox.
    fun signUp(email: String = "ann@example.com", nickname: String = "Анна", password: String = "secret1"): String = runBlocking {
        assertTrue(TabisSecurityManager.registerSendOtp(email).first)
        // The second value of verify is the registration token that completion needs.
        val (_, regToken) = TabisSecurityManager.registerVerifyOtp(email, stub.lastCode(email, "register")!!)
        assertTrue(TabisSecurityManager.registerComplete(email, regToken, nickname, password).first)
        email
    }

    fun clipboardText(): String =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    // A code of the same length that is certainly not the right one.
    fun wrongCode(code: String): String = (if (code[0] == '1') "2" else "1") + code.drop(1)
}
