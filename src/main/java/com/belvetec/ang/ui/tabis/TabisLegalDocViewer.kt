/*
 * Shows a legal document in a full-screen dialog. tabisLegalSections supplies fixed sections for
 * the given type, each drawn as a bold heading over bulleted items in a scrolling column, and the
 * type also picks the title and the web page path. Two buttons sit below the text: one sends a
 * view intent for the server's page, and the other calls onDismiss, which the caller uses to close
 * the dialog.
 */
package com.belvetec.ang.ui.tabis

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes

/**
 * Full-screen viewer of the Terms or the Privacy policy. The same document is published under the
 * server address, which the browser button opens.
 */
@Composable
fun TabisLegalDocDialog(
    type: TabisLegalDocType,
    isDarkTheme: Boolean,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val bg = if (isDarkTheme) TabisColors.darkBg else TabisColors.lightBg
    // The auth screen uses the same row strings for its legal links, so a change to them shows in
    // both places.
    val title = if (type == TabisLegalDocType.TERMS) R.string.tabis_profile_terms_row else R.string.tabis_profile_privacy_row

    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of using the
    // platform's narrower default width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(bg)
                .padding(24.dp),
        ) {
            Text(stringResource(title), color = text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            // weight(1f) gives the text all the height that the title and buttons leave, so long
            // text scrolls while the buttons stay visible.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                for (section in tabisLegalSections(type)) {
                    Text(section.title, color = text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(6.dp))
                    for (item in section.items) {
                        // Each item becomes its own line with a bullet character in front.
                        Text("• $item", color = textMuted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 4.dp))
                    }
                    Spacer(Modifier.height(14.dp))
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(
                    onClick = {
                        val page = if (type == TabisLegalDocType.TERMS) "/legal/terms" else "/legal/privacy"
                        try {
                            // The URL is serverUrl with a fixed path appended, for example
                            // serverUrl followed by /legal/privacy for the privacy type; a
                            // trailing slash on serverUrl would give a double slash.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(TabisSecurityManager.serverUrl + page)))
                        } catch (_: Exception) {
                            // Any exception from startActivity, such as there being no app that
                            // can handle the link, becomes a short toast instead of a crash.
                            Toast.makeText(context, "Не удалось открыть браузер", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = TabisShapes.pill,
                    content = TabisLegalDocViewerSingletons.outlinedButtonLabel,
                )
                // This button only calls onDismiss; the caller decides whether the dialog goes
                // away.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    shape = TabisShapes.pill,
                    colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
                    content = TabisLegalDocViewerSingletons.closeButtonLabel,
                )
            }
        }
    }
}

// The documents' sections, in reading order.
internal fun tabisLegalSections(type: TabisLegalDocType): List<TabisLegalSection> = when (type) {
    // The when is an expression with no else branch, so a new document type fails to compile until
    // it gets its sections here.
    TabisLegalDocType.TERMS -> listOf(
        TabisLegalSection(
            "1. Предмет соглашения",
            listOf(
                "Сервис предоставляет доступ к защищённому VPN-соединению для устройств пользователя.",
                "Регистрируясь, пользователь принимает условия этого соглашения.",
            ),
        ),
        TabisLegalSection(
            "2. Оплата",
            listOf(
                "Услуги оплачиваются с баланса аккаунта по тарифу каждого устройства.",
                "Минимальная сумма пополнения — 60 ₽.",
            ),
        ),
        TabisLegalSection(
            "3. Ограничения",
            listOf(
                "К одному аккаунту можно подключить не более пяти устройств.",
                "Запрещено использовать сервис для действий, нарушающих закон.",
            ),
        ),
    )
    // Section numbers are written into the titles by hand, so inserting a section means
    // renumbering the ones after it.
    TabisLegalDocType.PRIVACY -> listOf(
        TabisLegalSection(
            "1. Какие данные мы храним",
            listOf(
                "Адрес электронной почты, никнейм, баланс и список устройств аккаунта.",
                "Содержимое трафика не записывается и не хранится.",
            ),
        ),
        TabisLegalSection(
            "2. Зачем они нужны",
            listOf(
                "Для входа в аккаунт, расчёта тарифов и ответов службы поддержки.",
            ),
        ),
        TabisLegalSection(
            "3. Удаление данных",
            listOf(
                "Аккаунт и все его данные удаляются из профиля после подтверждения кодом из письма.",
            ),
        ),
    )
}
