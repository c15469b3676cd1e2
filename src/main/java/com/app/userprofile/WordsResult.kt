/*
 * Holds one flat record of vehicle and certificate details, such as engine, chassis, weight and
 * manufacture fields, all kept as text and with no logic of its own.
 */
package com.app.userprofile

import java.io.Serializable

/**
 * Every property is a non-null String, so numbers and dates stay unparsed; as a data class, its
 * equality, hashCode and copy use all 28 values, and Serializable lets java.io serialization write
 * a whole instance.
 */
data class WordsResult(
    val AxleNum: String,
    val CGSSeal: String,
    val CarBrand: String,
    val CarColor: String,
    val CarModel: String,
    val CarName: String,
    val CertificateDate: String,
    val CertificationNo: String,
    val ChassisID: String,
    val ChassisModel: String,
    val Displacement: String,
    val EmissionStandard: String,
    val EngineNo: String,
    val EngineType: String,
    val FuelType: String,
    val LimitPassenger: String,
    val ManufactureDate: String,
    val Manufacturer: String,
    val Power: String,
    val QualifySeal: String,
    val SaddleMass: String,
    val SeatingCapacity: String,
    val SpeedLimit: String,
    val SteeringType: String,
    val TotalWeight: String,
    val TyreNum: String,
    val VinNo: String,
    val Wheelbase: String
) : Serializable
