/*
 * Holds the installer screen's views, found once by id so that callers reach them as typed fields.
 */
package com.belvonor.installer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.followeruprr.installer.R

/**
 * The binding of layout activity_main, as view binding would generate it.
 */
class ActivityMainBinding private constructor(
    val root: LinearLayout,
    val appLayout: LinearLayout,
    val appIcon: ImageView,
    val appNameText: TextView,
    val appVersionText: TextView,
    val progressLayout: LinearLayout,
    val downloadProgress: ProgressBar,
    val progressText: TextView,
    val downloadButton: Button
) {
    companion object {
        /**
         * JvmStatic makes inflate a real static method, which BaseMVPActivity relies on because it
         * invokes inflate reflectively with a null receiver. The layout is inflated with no parent
         * and is not attached to one.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            bind(inflater.inflate(R.layout.activity_main, null, false))

        /**
         * Every id must exist in the layout. findViewById returns null for a missing id, and the
         * constructor's non-null parameters reject that null. The root view must itself be a
         * LinearLayout, or the cast fails.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityMainBinding = ActivityMainBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.app_layout),
            rootView.findViewById(R.id.app_icon),
            rootView.findViewById(R.id.app_name_text),
            rootView.findViewById(R.id.app_version_text),
            rootView.findViewById(R.id.progress_layout),
            rootView.findViewById(R.id.download_progress),
            rootView.findViewById(R.id.progress_text),
            rootView.findViewById(R.id.download_button)
        )
    }
}
