/*
 * Holds one device's tariff, subscription and traffic figures as an immutable value with
 * data-class equality, copy and component functions.
 */
package com.belvetec.ang.ui.tabis

data class TabisDevice(
    val id: Int,
    val deviceName: String,
    val token: String,
    val isActive: Boolean,
    val tariffPlan: String,
    val tariffName: String,
    val monthlyCost: Int,
    val subscriptionExpiresAt: String,
    val daysRemaining: Int,
    val speedLimit: String,
    val trafficGb: Double,
    val trafficLimitGb: Int,
    val trafficPercent: Double,
    val statusText: String,
    val isPrimary: Boolean
)
