package com.cyvanex.camera

/**
 * A device record of MainViewModel's live data.
 */
class DeviceData
