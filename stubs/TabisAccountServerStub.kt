// STAND-IN: a small working replacement of the Tabis account server, which can't be had here.
// Own code, written from what TabisSecurityManager sends; it keeps its state in memory (accounts,
// e-mail codes, sessions, devices, payments, support messages) and listens on 127.0.0.1 at a port
// it picks. No mail leaves this machine: every code that would be mailed is printed and kept in
// `outbox`. The payment provider is a stand-in too: a payment stays unpaid until `markPaid` is
// called by a test.
package com.belvetec.ang.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate

class TabisAccountServerStub {
    class Mail(val to: String, val purpose: String, val code: String)

    class Device(val id: Int, var name: String, val token: String, var tariff: String, val isPrimary: Boolean)

    class Message(val text: String, val fromUser: Boolean, val createdAt: String)

    class Server(val guid: String, val remarks: String, val host: String, val port: Int)

    class Account(val email: String, var nickname: String, var password: String, val userCode: String, val createdAt: String) {
        var balance = 0
        val devices = mutableListOf<Device>()
        val messages = mutableListOf<Message>()
        val servers = mutableListOf<Server>()
    }

    class Payment(val id: String, val email: String, val amount: Int) {
        var paid = false
    }

    private class Tariff(val name: String, val monthlyCost: Int, val speedLimit: String, val trafficLimitGb: Int)

    private class Refusal(val status: Int, message: String) : Exception(message)

    private val tariffs = mapOf(
        "base" to Tariff("Базовый", 150, "100 Мбит/с", 100),
        "premium" to Tariff("Премиум", 300, "1 Гбит/с", 500),
    )
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val accounts = mutableMapOf<String, Account>()
    val outbox = mutableListOf<Mail>()
    val payments = mutableMapOf<String, Payment>()
    private val sessions = mutableMapOf<String, String>()
    private val registrationCodes = mutableMapOf<String, String>()
    private val registrationTokens = mutableMapOf<String, String>()
    private val resetCodes = mutableMapOf<String, String>()
    private val deletionCodes = mutableMapOf<String, String>()
    private var nextDeviceId = 1

    // The newest app version that the server offers, and its APK (null: the file is missing).
    var latestVersionCode = 1
    var latestVersionName = "1.0"
    var apk: ByteArray? = "not a real package".toByteArray()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): TabisAccountServerStub {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    // The code last "mailed" to this address for this purpose ("register", "reset", "delete").
    @Synchronized
    fun lastCode(email: String, purpose: String): String? = outbox.lastOrNull { it.to == email && it.purpose == purpose }?.code

    // The payment provider's confirmation: only a test's own call makes a payment paid.
    @Synchronized
    fun markPaid(paymentUrl: String) {
        val payment = payments.getValue(paymentUrl.substringAfterLast('/'))
        if (!payment.paid) {
            payment.paid = true
            accounts[payment.email]?.let { it.balance += payment.amount }
        }
    }

    // Servers are given to an account by the operator; a new account has none.
    @Synchronized
    fun addServer(email: String, remarks: String, host: String, port: Int) {
        accounts.getValue(email).servers += Server(secret(12), remarks, host, port)
    }

    @Synchronized
    fun replyAsSupport(email: String, text: String) {
        accounts.getValue(email).messages += Message(text, false, Instant.now().toString())
    }

    private fun handle(exchange: HttpExchange) {
        val file = apk
        if (exchange.requestURI.path == "/downloads/app.apk" && file != null) {
            exchange.sendResponseHeaders(200, file.size.toLong())
            exchange.responseBody.use { it.write(file) }
            return
        }
        val (status, body) = try {
            synchronized(this) { 200 to route(exchange) }
        } catch (e: Refusal) {
            e.status to JSONObject().put("error", e.message)
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JSONObject {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val raw = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = if (raw.isBlank()) JSONObject() else JSONObject(raw)
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        fun account(): Account = sessions[bearer]?.let { accounts[it] } ?: throw Refusal(401, "Требуется вход в аккаунт")
        val deviceId = Regex("/api/devices/(\\d+)(/tariff)?").matchEntire(path)?.groupValues?.get(1)?.toInt()

        return when {
            method == "POST" && path == "/api/auth/login" -> login(body.optString("email"), body.optString("password"))
            method == "POST" && path == "/api/auth/activate" -> activate(body.optString("code"))
            method == "POST" && path == "/api/auth/register/send-otp" -> registerSendOtp(body.optString("email"))
            method == "POST" && path == "/api/auth/register/verify" -> registerVerify(body.optString("email"), body.optString("code"))
            method == "POST" && path == "/api/auth/register/complete" -> registerComplete(body)
            method == "POST" && path == "/api/auth/reset/send-otp" -> resetSendOtp(body.optString("email"))
            method == "POST" && path == "/api/auth/reset/complete" -> resetComplete(body)
            method == "GET" && path == "/api/me" -> me(account())
            method == "POST" && path == "/api/devices" -> addDevice(account(), body.optString("name").trim(), body.optString("tariff"))
            method == "POST" && deviceId != null && path.endsWith("/tariff") -> changeTariff(account(), deviceId, body.optString("tariff"))
            method == "DELETE" && deviceId != null -> deleteDevice(account(), deviceId)
            method == "POST" && path == "/api/payments" -> createPayment(account(), body.optInt("amount"))
            method == "POST" && path == "/api/account/delete/send-otp" -> account().let { mail(it.email, "delete", deletionCodes) }
            method == "POST" && path == "/api/account/delete/complete" -> deleteAccount(account(), body.optString("code"))
            method == "GET" && path.startsWith("/pay/") -> payments[path.removePrefix("/pay/")]
                ?.let { JSONObject().put("amount", it.amount).put("paid", it.paid) } ?: throw Refusal(404, "Платёж не найден")
            method == "GET" && path == "/api/servers" -> servers(account())
            method == "GET" && path == "/api/app/latest" -> JSONObject().put("version_code", latestVersionCode)
                .put("version_name", latestVersionName).put("download_url", "$url/downloads/app.apk")
            method == "GET" && path == "/api/support/messages" -> messages(account())
            method == "POST" && path == "/api/support/messages" -> sendMessage(account(), body.optString("text"))
            else -> throw Refusal(404, "Неизвестный запрос: $method $path")
        }
    }

    private fun login(email: String, password: String): JSONObject {
        val account = accounts[email] ?: throw Refusal(404, "Пользователь с таким e-mail не найден")
        if (account.password != password) throw Refusal(401, "Неверный пароль")
        return session(account)
    }

    private fun activate(code: String): JSONObject {
        val account = accounts.values.firstOrNull { a -> a.devices.any { it.token == code } }
            ?: throw Refusal(404, "Неверный код устройства")
        return session(account)
    }

    private fun registerSendOtp(email: String): JSONObject {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Refusal(400, "Некорректный e-mail")
        if (email in accounts) throw Refusal(409, "Этот e-mail уже зарегистрирован")
        return mail(email, "register", registrationCodes)
    }

    private fun registerVerify(email: String, code: String): JSONObject {
        if (registrationCodes[email] == null || registrationCodes[email] != code) throw Refusal(400, "Неверный код")
        registrationCodes.remove(email)
        val token = "reg_" + secret(24)
        registrationTokens[token] = email
        return JSONObject().put("reg_token", token)
    }

    private fun registerComplete(body: JSONObject): JSONObject {
        val email = body.optString("email")
        val token = body.optString("reg_token")
        if (registrationTokens[token] != email) throw Refusal(400, "Сессия регистрации не подтверждена")
        val nickname = body.optString("nickname")
        if (nickname.isBlank()) throw Refusal(400, "Укажите никнейм")
        val password = checkedPassword(body.optString("password"))
        registrationTokens.remove(token)
        val account = Account(email, nickname, password, "TB" + digits(8), Instant.now().toString())
        account.devices += Device(nextDeviceId++, "Основное устройство", deviceCode(), "base", isPrimary = true)
        accounts[email] = account
        return session(account)
    }

    private fun resetSendOtp(email: String): JSONObject {
        if (email !in accounts) throw Refusal(404, "Пользователь с таким e-mail не найден")
        return mail(email, "reset", resetCodes)
    }

    private fun resetComplete(body: JSONObject): JSONObject {
        val email = body.optString("email")
        if (resetCodes[email] == null || resetCodes[email] != body.optString("code")) throw Refusal(400, "Неверный код")
        val password = checkedPassword(body.optString("password"))
        resetCodes.remove(email)
        accounts.getValue(email).password = password
        return JSONObject()
    }

    private fun addDevice(account: Account, name: String, tariff: String): JSONObject {
        if (name.isBlank()) throw Refusal(400, "Укажите название устройства")
        if (tariff !in tariffs) throw Refusal(400, "Неизвестный тариф")
        if (account.devices.size >= 5) throw Refusal(409, "Достигнут лимит: 5 устройств")
        account.devices += Device(nextDeviceId++, name, deviceCode(), tariff, isPrimary = false)
        return JSONObject()
    }

    private fun changeTariff(account: Account, id: Int, tariff: String): JSONObject {
        if (tariff !in tariffs) throw Refusal(400, "Неизвестный тариф")
        device(account, id).tariff = tariff
        return JSONObject()
    }

    private fun deleteDevice(account: Account, id: Int): JSONObject {
        val device = device(account, id)
        if (device.isPrimary) throw Refusal(409, "Основное устройство нельзя удалить")
        account.devices.remove(device)
        return JSONObject()
    }

    private fun createPayment(account: Account, amount: Int): JSONObject {
        if (amount < 60) throw Refusal(400, "Минимальная сумма пополнения — 60 ₽")
        val payment = Payment(secret(16), account.email, amount)
        payments[payment.id] = payment
        return JSONObject().put("payment_url", "$url/pay/${payment.id}")
    }

    private fun deleteAccount(account: Account, code: String): JSONObject {
        if (deletionCodes[account.email] == null || deletionCodes[account.email] != code) throw Refusal(400, "Неверный код")
        deletionCodes.remove(account.email)
        accounts.remove(account.email)
        sessions.values.removeAll { it == account.email }
        return JSONObject()
    }

    private fun servers(account: Account): JSONObject = JSONObject().put(
        "servers",
        JSONArray(account.servers.map {
            JSONObject().put("guid", it.guid).put("remarks", it.remarks).put("host", it.host).put("port", it.port)
        }),
    )

    private fun messages(account: Account): JSONObject = JSONObject().put(
        "messages",
        JSONArray(account.messages.map {
            JSONObject().put("text", it.text).put("from_user", it.fromUser).put("created_at", it.createdAt)
        }),
    )

    private fun sendMessage(account: Account, text: String): JSONObject {
        if (text.isBlank()) throw Refusal(400, "Пустое сообщение")
        account.messages += Message(text, true, Instant.now().toString())
        return JSONObject()
    }

    private fun me(account: Account): JSONObject {
        val days = daysRemaining(account)
        val devices = account.devices.map { d ->
            val tariff = tariffs.getValue(d.tariff)
            JSONObject()
                .put("id", d.id).put("device_name", d.name).put("token", d.token)
                .put("is_active", days > 0).put("tariff_plan", d.tariff).put("tariff_name", tariff.name)
                .put("monthly_cost", tariff.monthlyCost)
                .put("subscription_expires_at", LocalDate.now().plusDays(days.toLong()).toString())
                .put("days_remaining", days).put("speed_limit", tariff.speedLimit)
                .put("traffic_gb", 0.0).put("traffic_limit_gb", tariff.trafficLimitGb).put("traffic_percent", 0.0)
                .put("status_text", if (days > 0) "Активно" else "Нужна оплата").put("is_primary", d.isPrimary)
        }
        return JSONObject().put("user", user(account)).put("devices", JSONArray(devices))
    }

    // The balance pays every device's tariff at once: days = balance / (sum of monthly costs / 30).
    private fun daysRemaining(account: Account): Int {
        val monthly = account.devices.sumOf { tariffs.getValue(it.tariff).monthlyCost }
        return if (monthly == 0) 0 else account.balance * 30 / monthly
    }

    private fun user(account: Account): JSONObject = JSONObject()
        .put("email", account.email).put("nickname", account.nickname).put("user_code", account.userCode)
        .put("balance", account.balance).put("days_remaining", daysRemaining(account)).put("created_at", account.createdAt)

    private fun session(account: Account): JSONObject {
        val token = secret(32)
        sessions[token] = account.email
        return JSONObject().put("token", token).put("user", user(account))
    }

    private fun mail(email: String, purpose: String, codes: MutableMap<String, String>): JSONObject {
        val code = digits(6)
        codes[email] = code
        outbox += Mail(email, purpose, code)
        println("[account server stand-in] $purpose code for $email: $code")
        return JSONObject()
    }

    private fun device(account: Account, id: Int): Device =
        account.devices.firstOrNull { it.id == id } ?: throw Refusal(404, "Устройство не найдено")

    private fun checkedPassword(password: String): String {
        if (password.length < 6) throw Refusal(400, "Пароль должен быть не короче 6 символов")
        return password
    }

    private fun digits(n: Int): String = (1..n).map { '0' + random.nextInt(10) }.joinToString("")

    private fun deviceCode(): String = (1..10).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")

    private fun secret(n: Int): String = (1..n).map { SECRET_CHARS[random.nextInt(SECRET_CHARS.length)] }.joinToString("")

    private companion object {
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        const val SECRET_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"
    }
}
