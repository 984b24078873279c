package net.mirilio.katalozi.util

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import net.mirilio.katalozi.R

class GoogleMapInfoWindow(context: Context): GoogleMap.InfoWindowAdapter {
    var mContext = context
    /**
     * The context must be an Activity or this cast throws. One view is inflated once and refilled
     * for every marker.
     */
    var mWindow = (context as Activity).layoutInflater.inflate(R.layout.google_map_info_window, null)

    private fun setWindowText(marker: Marker, view: View) {
        val name =
            view.findViewById<View>(R.id.title) as TextView
        val snippet =
            view.findViewById<View>(R.id.snippet) as TextView
        name.text = marker.title
        snippet.text = getHtml(marker)
    }

    override fun getInfoContents(marker: Marker): View {
        setWindowText(marker, mWindow)
        return mWindow
    }

    /**
     * A non-null result makes the map draw this view as the whole window, so getInfoContents is
     * not used.
     */
    override fun getInfoWindow(marker: Marker): View? {
        setWindowText(marker, mWindow)
        return mWindow
    }

    // The snippet holds address, phone, mail and working hours separated by commas.
    private fun getHtml(m: Marker) : Spanned {
        val snippet = m.snippet
        return if(snippet != null) {
            // The snippet needs at least three fields after the address. The address comes first
            // and may itself hold commas, so phone, mail and hours are counted from the end.
            val array = snippet.split(",").toTypedArray()
            val n = array.size
            Html.fromHtml("<b>Адрес:</b>${array.take(n - 3).joinToString(",")}<br><b>Телефон:</b>${array[n - 3]}<br><b>Mail:</b>${array[n - 2]}<br><b>Работно Време:</b>${array[n - 1]}")
        } else Html.fromHtml("")
    }
}
