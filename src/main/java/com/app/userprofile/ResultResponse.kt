/*
 * Holds one wine record, pairing Chinese and English names for wine, winery, region, sub-region,
 * grape and country with color, sugar class, serving temperature and description.
 */
package com.app.userprofile

import java.io.Serializable

/**
 * Every field is non-null with no default, so each instance needs all eighteen values.
 */
data class ResultResponse (
    val classifyByColor: String,
    val subRegionCn: String,
    val wineNameCn: String,
    val subRegionEn: String,
    val regionEn: String,
    val color: String,
    val wineNameEn: String,
    val hasdetail: Int,
    val wineryCn: String,
    val classifyBySugar: String,
    val tasteTemperature: String,
    val regionCn: String,
    val wineryEn: String,
    val grapeCn: String,
    val grapeEn: String,
    val countryCn: String,
    val countryEn: String,
    val description: String,
) : Serializable
