/*
 * Carries one app's download and install details across an intent as a Parcelable. writeToParcel
 * and createFromParcel must list the seven strings in the same order, because a parcel is read
 * back by position.
 */
package common.app.core.download.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What the installer screen downloads and installs, handed to it as the "download_info" extra.
 * filePath stays empty until the APK is downloaded.
 */
class DownloadInfo(
    val appMd5: String,
    val appDownloadUrl: String,
    val iconUrl: String,
    val appName: String,
    val version: String,
    val packageName: String,
    var filePath: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appMd5)
        dest.writeString(appDownloadUrl)
        dest.writeString(iconUrl)
        dest.writeString(appName)
        dest.writeString(version)
        dest.writeString(packageName)
        dest.writeString(filePath)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DownloadInfo> {
            // Each string is read back with !!, so a parcel holding a null string throws.
            // writeToParcel never writes null, because every property is non-null.
            override fun createFromParcel(source: Parcel) = DownloadInfo(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<DownloadInfo>(size)
        }
    }
}
