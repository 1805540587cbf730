/*
 * Selects between the two legal texts, terms and privacy.
 */
package com.belvetec.ang.ui.tabis

enum class TabisLegalDocType {
    TERMS,
    PRIVACY
}
