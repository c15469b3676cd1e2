package com.app.userprofile

/**
 * One certificate type of the capture screen's type list; isChoose marks the selected one.
 */
data class CertTypeItem(var type: String?, var isChoose: Boolean)
