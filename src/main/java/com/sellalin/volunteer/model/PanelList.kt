/*
 * Holds a panel id and name, made Parcelable by hand so it can travel in Intents and Bundles; the
 * fields are written and read back in the same order.
 */
package com.sellalin.volunteer.model

import android.os.Parcel
import android.os.Parcelable

data class PanelList(val panelId:String,val panelName:String):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(panelId)
        dest.writeString(panelName)
    }

    class Creator :Parcelable.Creator<PanelList>{
        override fun createFromParcel(source: Parcel): PanelList {
            // Reads in write order, panelId then panelName; a null string throws at the non-null
            // assertion.
            return PanelList(source.readString()!!,source.readString()!!)
        }

        override fun newArray(size: Int): Array<PanelList?> {
            return  arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PanelList> = Creator()
    }
}
