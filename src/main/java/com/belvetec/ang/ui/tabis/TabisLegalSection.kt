/*
 * Groups one titled section of a legal text with its items.
 */
package com.belvetec.ang.ui.tabis

data class TabisLegalSection(
    val title: String,
    val items: List<String>
)
