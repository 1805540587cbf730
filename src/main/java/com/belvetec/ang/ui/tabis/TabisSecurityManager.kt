package com.belvetec.ang.ui.tabis

import android.content.Context
import android.content.SharedPreferences
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.ServersCache
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Client of the account server: JSON over HTTP, always off the main thread. The session token and
 * the last known account fields are kept in SharedPreferences, so the screens can show cached
 * values before the server answers. Every call returns the Pair its caller destructures; on a
 * refusal or a network failure the second element is the error text that the app shows.
 */
object TabisSecurityManager {
    private const val PREFS_NAME = "tabis_security"
    private const val KEY_SERVER_URL = "server_url"
    private const val KEY_TOKEN = "session_token"
    private const val KEY_EMAIL = "user_email"
    private const val KEY_NICKNAME = "user_nickname"
    private const val KEY_CODE = "user_code"
    private const val KEY_BALANCE = "user_balance"
    private const val KEY_CREATED_AT = "user_created_at"
    private const val KEY_SELECTED_SERVER = "selected_server"

    // Where network work runs: the IO pool, off the main thread. Tests run it in place, so that
    // the handlers resume on the thread that started them.
    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    private var prefs: SharedPreferences? = null
    private var defaultServerUrl = ""

    // Must run before the first call; the application context keeps no screen alive.
    fun init(context: Context) {
        val app = context.applicationContext
        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        defaultServerUrl = app.getString(R.string.tabis_server_url)
    }

    // The server's address: a stored setting wins over the default from the resources.
    var serverUrl: String
        get() = prefs?.getString(KEY_SERVER_URL, null) ?: defaultServerUrl
        set(value) {
            prefs?.edit()?.putString(KEY_SERVER_URL, value.trimEnd('/'))?.apply()
        }

    val isLoggedIn: Boolean get() = text(KEY_TOKEN).isNotBlank()
    val userEmail: String get() = text(KEY_EMAIL)
    val userNickname: String get() = text(KEY_NICKNAME)
    val userCode: String get() = text(KEY_CODE)
    val userBalance: Int get() = prefs?.getInt(KEY_BALANCE, 0) ?: 0
    val userCreatedAt: String get() = text(KEY_CREATED_AT)

    // The guid of the server chosen in the picker; kept across restarts.
    var selectedServerGuid: String
        get() = text(KEY_SELECTED_SERVER)
        set(value) {
            prefs?.edit()?.putString(KEY_SELECTED_SERVER, value)?.apply()
        }

    suspend fun login(email: String, password: String): Pair<Boolean, String> =
        openSession(call("POST", "/api/auth/login", JSONObject().put("email", email).put("password", password)))

    // A device code signs this phone in to the account that owns the device.
    suspend fun activateToken(code: String): Pair<Boolean, String> =
        openSession(call("POST", "/api/auth/activate", JSONObject().put("code", code)))

    suspend fun registerSendOtp(email: String): Pair<Boolean, String> =
        call("POST", "/api/auth/register/send-otp", JSONObject().put("email", email)).status()

    // On success the second element is the registration token ("reg_…") for registerComplete.
    suspend fun registerVerifyOtp(email: String, otp: String): Pair<Boolean, String> {
        val reply = call("POST", "/api/auth/register/verify", JSONObject().put("email", email).put("code", otp))
        return if (reply.ok) true to reply.body.optString("reg_token") else false to reply.error
    }

    suspend fun registerComplete(email: String, regToken: String, nickname: String, password: String): Pair<Boolean, String> =
        openSession(
            call(
                "POST", "/api/auth/register/complete",
                JSONObject().put("email", email).put("reg_token", regToken)
                    .put("nickname", nickname).put("password", password)
            )
        )

    suspend fun resetPasswordSendOtp(email: String): Pair<Boolean, String> =
        call("POST", "/api/auth/reset/send-otp", JSONObject().put("email", email)).status()

    suspend fun resetPasswordComplete(email: String, otp: String, newPassword: String): Pair<Boolean, String> =
        call(
            "POST", "/api/auth/reset/complete",
            JSONObject().put("email", email).put("code", otp).put("password", newPassword)
        ).status()

    // The account and its devices in one request; a failure gives no profile and no devices.
    suspend fun fetchProfileMe(): Pair<TabisUserProfile?, List<TabisDevice>> {
        val reply = call("GET", "/api/me")
        if (!reply.ok) return null to emptyList()
        val profile = cacheUser(reply.body.getJSONObject("user"))
        val devices = reply.body.optJSONArray("devices").objects().map { d ->
            TabisDevice(
                id = d.getInt("id"),
                deviceName = d.getString("device_name"),
                token = d.getString("token"),
                isActive = d.getBoolean("is_active"),
                tariffPlan = d.getString("tariff_plan"),
                tariffName = d.getString("tariff_name"),
                monthlyCost = d.getInt("monthly_cost"),
                subscriptionExpiresAt = d.getString("subscription_expires_at"),
                daysRemaining = d.getInt("days_remaining"),
                speedLimit = d.getString("speed_limit"),
                trafficGb = d.getDouble("traffic_gb"),
                trafficLimitGb = d.getInt("traffic_limit_gb"),
                trafficPercent = d.getDouble("traffic_percent"),
                statusText = d.getString("status_text"),
                isPrimary = d.getBoolean("is_primary"),
            )
        }
        return profile to devices
    }

    suspend fun addDevice(name: String, tariff: String): Pair<Boolean, String> =
        call("POST", "/api/devices", JSONObject().put("name", name).put("tariff", tariff)).status()

    suspend fun changeDeviceTariff(deviceId: Int, tariff: String): Pair<Boolean, String> =
        call("POST", "/api/devices/$deviceId/tariff", JSONObject().put("tariff", tariff)).status()

    suspend fun deleteDevice(deviceId: Int): Pair<Boolean, String> =
        call("DELETE", "/api/devices/$deviceId").status()

    // On success the second element is the address of the payment page.
    suspend fun topUp(amount: Int): Pair<Boolean, String> {
        val reply = call("POST", "/api/payments", JSONObject().put("amount", amount))
        return if (reply.ok) true to reply.body.optString("payment_url") else false to reply.error
    }

    suspend fun deleteAccountSendOtp(): Pair<Boolean, String> =
        call("POST", "/api/account/delete/send-otp", JSONObject()).status()

    suspend fun deleteAccountComplete(otp: String): Pair<Boolean, String> =
        call("POST", "/api/account/delete/complete", JSONObject().put("code", otp)).status()

    suspend fun sendSupportMessage(text: String): Pair<Boolean, String> =
        call("POST", "/api/support/messages", JSONObject().put("text", text)).status()

    suspend fun fetchSupportMessages(): Pair<Boolean, List<TabisSupportMessage>> {
        val reply = call("GET", "/api/support/messages")
        if (!reply.ok) return false to emptyList()
        return true to reply.body.optJSONArray("messages").objects().map {
            TabisSupportMessage(it.getString("text"), it.getBoolean("from_user"), it.getString("created_at"))
        }
    }

    // The servers that the account may use.
    suspend fun fetchServers(): Pair<Boolean, List<ServersCache>> {
        val reply = call("GET", "/api/servers")
        if (!reply.ok) return false to emptyList()
        return true to reply.body.optJSONArray("servers").objects().map {
            ServersCache(it.getString("guid"), ProfileItem(it.getString("remarks"), it.getString("host"), it.getInt("port").toString()))
        }
    }

    // The newest app version that the server offers, or null when it can't be asked.
    suspend fun fetchLatestVersion(): TabisAppUpdateInfo? {
        val reply = call("GET", "/api/app/latest")
        if (!reply.ok) return null
        return TabisAppUpdateInfo(
            versionCode = reply.body.getInt("version_code"),
            versionName = reply.body.getString("version_name"),
            downloadUrl = reply.body.getString("download_url"),
        )
    }

    // Forgets the session and the cached account on this phone; the server address stays.
    fun logout() {
        prefs?.edit()
            ?.remove(KEY_TOKEN)?.remove(KEY_EMAIL)?.remove(KEY_NICKNAME)
            ?.remove(KEY_CODE)?.remove(KEY_BALANCE)?.remove(KEY_CREATED_AT)
            ?.apply()
    }

    private class Reply(val ok: Boolean, val body: JSONObject, val error: String) {
        fun status(): Pair<Boolean, String> = ok to error
    }

    private fun text(key: String): String = prefs?.getString(key, null) ?: ""

    // A reply that carries a session stores its token and the account it belongs to.
    private fun openSession(reply: Reply): Pair<Boolean, String> {
        if (!reply.ok) return false to reply.error
        prefs?.edit()?.putString(KEY_TOKEN, reply.body.getString("token"))?.apply()
        reply.body.optJSONObject("user")?.let { cacheUser(it) }
        return true to ""
    }

    private fun cacheUser(user: JSONObject): TabisUserProfile {
        val profile = TabisUserProfile(
            email = user.getString("email"),
            nickname = user.getString("nickname"),
            userCode = user.getString("user_code"),
            balance = user.getInt("balance"),
            daysRemaining = user.getInt("days_remaining"),
            createdAt = user.getString("created_at"),
        )
        prefs?.edit()
            ?.putString(KEY_EMAIL, profile.email)?.putString(KEY_NICKNAME, profile.nickname)
            ?.putString(KEY_CODE, profile.userCode)?.putInt(KEY_BALANCE, profile.balance)
            ?.putString(KEY_CREATED_AT, profile.createdAt)
            ?.apply()
        return profile
    }

    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else List(length()) { getJSONObject(it) }

    // The server answers JSON both ways; a refusal carries its text in "error".
    private suspend fun call(method: String, path: String, body: JSONObject? = null): Reply =
        withContext(ioDispatcher) {
            try {
                val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = method
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 30_000
                    connection.setRequestProperty("Accept", "application/json")
                    text(KEY_TOKEN).takeIf { it.isNotBlank() }
                        ?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                    if (body != null) {
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        connection.outputStream.use { it.write(body.toString().toByteArray()) }
                    }
                    val code = connection.responseCode
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                    val raw = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                    val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
                    if (code in 200..299) Reply(true, json, "")
                    else Reply(false, json, json.optString("error").ifBlank { "Ошибка сервера ($code)" })
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                Reply(false, JSONObject(), "Сервер недоступен")
            } catch (e: org.json.JSONException) {
                Reply(false, JSONObject(), "Некорректный ответ сервера")
            }
        }
}
