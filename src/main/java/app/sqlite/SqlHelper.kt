package app.sqlite

import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/**
 * An open helper whose database file is name inside the config's path.
 */
abstract class SqlHelper(name: String, version: Int, config: SqlHelperConfig) : SQLiteOpenHelper(
    config.context,
    config.path?.let { File(it, name).absolutePath } ?: name,
    null,
    version
)
