// Stand-in for the skeleton library's colour (the library is not served here).
package com.eudycontreras.boneslibrary.properties

class MutableColor(val color: Int) {
    companion object {
        fun fromColor(color: Int) = MutableColor(color)
    }
}
