/*
 * Carries the context and an optional directory that SqlHelper joins with its database name.
 */
package app.sqlite

import android.content.Context

/**
 * Where a SqlHelper keeps its database: the directory path, or the platform's database
 * directory while path is null.
 */
class SqlHelperConfig(val context: Context) {
    var path: String? = null
}
