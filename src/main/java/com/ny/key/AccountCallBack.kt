/*
 * Each default body is empty, so an answer, or the error() call, that a subclass leaves alone is
 * silently dropped.
 */
package com.ny.key

/** KeyInfro's answers, one per key type (atype 1-4); callers override the ones they need. */
open class AccountCallBack {
    open fun zijieInfro(ak: String?, sk: String?) {}
    open fun baiduInfro(ak: String?, sk: String?) {}
    open fun callshowInfro(appKey: String?) {}
    open fun jishuInfro(appKey: String?) {}
    open fun error() {}
}
