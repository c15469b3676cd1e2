/*
 * Patches this JVM's own memory through one synchronized entry point. It reads the argument-area
 * bounds from /proc/self/stat and writes the name there through /proc/self/mem, zero-filling the
 * rest. It works on Linux only, because elsewhere reading these files throws.
 */
package com.zj.magnifier.moremultiple

import java.io.File
import java.io.RandomAccessFile

/**
 * Android starts the app in a process named after its package, and MagnifierApp reads that name from
 * /proc/self/cmdline. Under Robolectric the file shows the JVM's command line, so the host presents the
 * package name there as Android does: it overwrites the JVM's argument area (arg_start..arg_end of
 * /proc/self/stat) through /proc/self/mem, once per JVM, before the Application is created.
 */
object ProcessName {
    private var done = false

    @Synchronized
    fun present(name: String = "com.zj.magnifier.moremultiple") {
        if (done) return
        val stat = File("/proc/self/stat").readText()
        // The command name in field 2 is in parentheses and may contain spaces or ')', so parsing
        // starts two characters after the last ')'.
        val fields = stat.substring(stat.lastIndexOf(')') + 2).split(' ')
        // fields[0] is field 3 of the file, so field n is fields[n - 3]
        val start = fields[48 - 3].toLong()
        val end = fields[49 - 3].toLong()
        val bytes = name.toByteArray()
        // Strict > leaves at least one zero byte after the name to end it. The default 29-byte
        // name needs an area of 30 or more.
        check(end - start > bytes.size) { "argument area too small for $name" }
        RandomAccessFile("/proc/self/mem", "rw").use { mem ->
            mem.seek(start)
            mem.write(bytes + ByteArray((end - start).toInt() - bytes.size))
        }
        // Set only after the write succeeds, so a call that throws is attempted again on the next
        // call.
        done = true
    }
}
