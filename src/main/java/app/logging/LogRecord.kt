/*
 * Holds one log row's column values plus a next link, so that records chain into a singly linked
 * free list whose head is the shared companion pool.
 */
package app.logging

/**
 * One row of the logger table. Records are pooled: BaseLogger takes one from pool, fills it and
 * pushes it back through next.
 */
class LogRecord {
    var next: LogRecord? = null

    var type: String? = null
    var time: String? = null
    var message: String? = null
    var version: Int = 0
    var appLocale: String? = null
    var processName: String? = null
    var processId: Int = 0
    var ext: String? = null

    companion object {
        var pool: LogRecord? = null
    }
}
