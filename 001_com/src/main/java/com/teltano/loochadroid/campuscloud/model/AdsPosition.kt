/*
 * Holds an ad reference number and the app, banner, splash and native ids as one Serializable
 * value.
 */
package com.teltano.loochadroid.campuscloud.model

data class AdsPosition(var ad_ref: Int,
                       var app_id: String,
                       var banner_id: String,
                       var splash_id: String,
                       var native_id: String) : java.io.Serializable
