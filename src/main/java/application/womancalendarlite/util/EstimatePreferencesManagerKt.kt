/*
 * Two string constants, reachable from Java through the class EstimatePreferencesManagerKt.
 */
@file:JvmName("EstimatePreferencesManagerKt")

package application.womancalendarlite.util

const val FIRST_START_TIME_FLAG = "FIRST_START_TIME_FLAG"
const val OLD_ESTIMATE_FLAG = "estimateData"
