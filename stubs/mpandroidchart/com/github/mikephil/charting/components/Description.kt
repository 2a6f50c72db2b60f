// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.components

/** Chart description; the stand-in draws none. */
class Description : ComponentBase()
