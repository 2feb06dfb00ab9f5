/*
 * Runs the app under Robolectric against a local Backend serving a temporary copy of stubs/data,
 * checking the view-model calls and the login screen end to end. The companion object starts the
 * server and sets api.url before RetrofitHolder first reads it. call turns an ApiCallback into a
 * return value, and await polls for it while draining the main looper.
 */
package com.ly.wkzthkx

import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI
import backend.Backend
import com.ly.wkzthkx.base.BaseApplication
import com.ly.wkzthkx.base.BaseViewModel
import com.ly.wkzthkx.ui.activity.LoginActivity
import com.mzsyiz.toollib.CoreUtils
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import m3.ApiCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    companion object {
        /**
         * A temp copy keeps the backend's writes, such as outbox zips, out of stubs/data.
         */
        val backend = Backend(Files.createTempDirectory("data").toFile().also { File("stubs/data").copyRecursively(it) })
        /**
         * Port 0 lets the system pick a free port, read back from the server's address.
         */
        init { System.setProperty("api.url", "http://127.0.0.1:${backend.start(0).address.port}/") }
    }

    private val viewModel by lazy { BaseViewModel() }
    private val fox = File("stubs/data/Stories/The Fox.txt").readText()

    /**
     * Tries result up to 500 times, idling the main looper and sleeping 20 ms between tries so
     * posted callbacks run; after about 10 s of sleep it fails.
     */
    private fun <T> await(result: () -> T?): T {
        repeat(500) {
            result()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("no result")
    }

    /**
     * takeIf maps false to null, so await keeps polling until condition holds.
     */
    private fun until(condition: () -> Boolean) = await { condition().takeIf { it } }

    private fun call(job: (ApiCallback) -> Unit): Any {
        var result: Any? = null
        job(object : ApiCallback {
            // Null data is stored as Unit so await can tell success from no answer yet; an error
            // is returned, not thrown.
            override fun onSuccess(data: Any?) { result = data ?: Unit }
            override fun onError(e: Exception) { result = e }
        })
        return await { result }
    }

    private fun logIn(phone: String) {
        call { viewModel.sendCode(phone, it) }
        call { viewModel.login(phone, backend.codes[phone]!!, it) }
    }

    /**
     * setup takes the activity through create, start and resume, so BaseApplication records it as
     * currentActivity.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test fun startsOnTheLoginScreen() {
        assertSame(loginScreen(), (CoreUtils.context as BaseApplication).currentActivity)
    }

    @Test fun sendsCodeAndLogsInOnTheLoginScreen(): Unit = with(loginScreen()) {
        phone.setText("1")
        send.performClick()
        await { backend.codes["1"] }
        code.setText("wrong")
        login.performClick()
        until { "${message.text}" == "wrong code" }
        assertFalse(isFinishing)
        code.setText(backend.codes["1"])
        login.performClick()
        until { isFinishing }
    }

    @Test fun redirectsToLogin() {
        val screen = loginScreen()
        viewModel.redirectToLogin()
        assertTrue(screen.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun tempGivesAFreshToken() {
        // Each temp answer is a fresh random UUID, so two calls must differ.
        assertNotEquals(call { viewModel.temp(it) }, call { viewModel.temp(it) })
    }

    @Test fun deviceIsTheCaller() {
        assertEquals(mapOf("ip" to "127.0.0.1", "userAgent" to "okhttp/3.14.9"), call { viewModel.device(it) })
    }

    @Test fun signsOut() {
        logIn("2")
        assertEquals("2", call { viewModel.signOut(it) })
    }

    @Test fun readsSysConfig() {
        assertEquals("Reader", (call { viewModel.sysConfig(it) } as Map<*, *>)["app.name"])
    }

    @Test fun fetchLeavesOutNullFields() {
        val record = call { viewModel.fetch("3", "Li", null, null, "Hubei", null, "1", it) }
        // Retrofit drops the null cid, bid and city; the backend appends no, the 1-based record
        // count.
        assertEquals(mapOf("phone" to "3", "name" to "Li", "province" to "Hubei", "type" to "1", "no" to "1"), record)
    }

    @Test fun getUserInfoReachesTheBackend() {
        viewModel.getUserInfo()
        until { backend.last == "getUserInfo" }
    }

    @Test fun listsCategories() {
        viewModel.getCategories()
        assertEquals(listOf("News", "Stories"), await { viewModel.getCSBean().value }.list.map { it.name })
    }

    @Test fun listsArticlesOfACategory() {
        viewModel.getArticle(2, 0)
        // Category 2 is Stories, second in sorted folder order, and it holds only The Fox.
        assertEquals(listOf("The Fox"), await { viewModel.getArticleListBean().value }.map { it.title })
    }

    @Test fun readsOneArticle() {
        viewModel.getArticleInfo("3", "0")
        // Ids count articles across all categories in order; id 3 must be The Fox.
        assertEquals(fox, await { viewModel.getArticleInfoBean().value }.content)
    }

    @Test fun bindsEmail() {
        logIn("4")
        call { viewModel.bindEmail("li@example.com", it) }
        assertEquals("li@example.com", backend.emails["4"])
    }

    @Test fun sendsZipToTheBoundEmail() {
        logIn("5")
        call { viewModel.bindEmail("li@example.com", it) }
        // sendZip answers with the zip's file name inside the backend's outbox folder.
        val zip = ZipFile(File(backend.dir, "outbox/${call { viewModel.sendZip("3", "0", it) }}"))
        assertEquals(fox, zip.getInputStream(zip.getEntry("The Fox.txt")).reader().readText())
    }

    @Test fun downloadsACategory() {
        var progress = 0
        // Once progress hits 100, the file is looked up in MediaStore Downloads by display name.
        viewModel.getDownloadTxt(2, 0, "Stories") { progress = it }
        until { progress == 100 }
        with(CoreUtils.context.contentResolver) {
            val row = query(EXTERNAL_CONTENT_URI, arrayOf("_id"), "_display_name = 'Stories.txt'", null, null)!!
            assertTrue(row.moveToFirst())
            assertEquals(fox, openInputStream(ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, row.getLong(0)))!!.reader().readText())
        }
    }
}
