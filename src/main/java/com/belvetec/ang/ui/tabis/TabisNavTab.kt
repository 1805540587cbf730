/*
 * Five navigation tabs; each ordinal follows this declaration order.
 */
package com.belvetec.ang.ui.tabis

enum class TabisNavTab {
    Home,
    Devices,
    Apps,
    Profile,
    Support
}
