/*
 * Models a curriculum that kotlinx.serialization can decode and that Android components can pass
 * as a Parcelable. Parcelling carries only id and name, so units, isExpanded and progress are lost
 * on the far side.
 */
package com.fennotra.news.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Curriculum() : java.io.Serializable, Parcelable {
    var id: Int = 0
    var name: String? = null
    var units: List<Goal> = emptyList()
    @Expose var isExpanded: Boolean = false
    /**
     * Filled from the JSON key curriculum_progresses. Only its first entry is read, by status.
     */
    @SerialName("curriculum_progresses") private var progress: List<CurriculumProgress> = emptyList()

    constructor(parcel: Parcel): this() {
        id = parcel.readInt()
        name = parcel.readString()
    }

    /**
     * Requires at least one progress entry. An empty list, which is both the default and the state
     * after unparcelling, makes the index throw.
     */
    val status: CurriculumStatus
        get() = progress[0].status

    /**
     * The write order must match the read order in the Parcel constructor: id first, then name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Curriculum> {
        override fun createFromParcel(parcel: Parcel): Curriculum {
            return Curriculum(parcel)
        }

        override fun newArray(size: Int): Array<Curriculum?> {
            return arrayOfNulls(size)
        }
    }

}
