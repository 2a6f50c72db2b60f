/*
 * Maps an integer key to three matching forms of one image scaling choice: a name, an Android
 * ImageView scale type and a CSS object-fit word. Key 1 means fit, key 2 means stretch, and any
 * other key, including the default 0, means crop.
 */
package net.alvedor.repcamp.domain.company

import android.widget.ImageView

class ImageDisplayMode() {

    var key : Int = 0

    constructor(key: Int) : this() {
        this.key =  key
    }

    /**
     * Each lambda reads key only when called, so changing key later changes what it returns.
     */
    var description : () -> String = {
        when (key) {
            1 -> "aspect_fit"
            2 -> "scale_to_fill"
            else -> "aspect_fill"
         }
    }

    var mode : () -> ImageView.ScaleType = {
        when(key) {
            1 -> ImageView.ScaleType.FIT_CENTER
            2 -> ImageView.ScaleType.FIT_XY
            else -> {
                ImageView.ScaleType.CENTER_CROP
            }
        }
    }

    var modeHTML : () -> String = {
        when(key) {
            1 -> "contain"
            2 -> "fill"
            else -> "cover"
        }
    }
}
