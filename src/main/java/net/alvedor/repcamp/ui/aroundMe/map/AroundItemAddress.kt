/*
 * Holds an address string with optional coordinates, and the no-argument form leaves the address
 * empty and both coordinates null.
 */
package net.alvedor.repcamp.ui.aroundMe.map

class AroundItemAddress {

    var address: String = ""
    var latitude: Double? = null
    var longitude: Double? = null

    constructor()

    constructor(address: String, latitude: Double, longitude: Double) {
        this.address = address
        this.latitude = latitude
        this.longitude = longitude
    }

}
