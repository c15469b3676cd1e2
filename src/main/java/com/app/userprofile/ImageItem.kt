package com.app.userprofile

import android.os.Binder

/**
 * An image attached to a Photo; Photo's parcel carries each one as a binder, so it stays the same
 * object within the process.
 */
class ImageItem : Binder()
