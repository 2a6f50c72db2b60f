package net.alvedor.repcamp.domain.application.reports

class ReportItemColumns {
    /** Código del elemento. */
    var code = ""
    /** Título principal. */
    var title = ""
    /** Llave KEY identificadora de cada columna con el VALUE.*/
    val values: MutableMap<String, Double> = mutableMapOf()

    constructor()

    constructor(code: String, title: String) {
        this.code = code
        this.title = title
    }

    /**
     * Agrega una columna en este reporte.
     * @param key es la llave KEY, identificador, no repetible.
     * @param value es el valor double
     * */
    fun addValue(key: String, value: Double) {
        // Replaces any existing value for the same key, so each key holds one column.
        values[key] = value
    }

    /**
     * Elimina una columna del reporte.
     * @param forKey es la llave KEY, identificador, no repetible.
     * */
    fun removeValue(forKey: String) {
        values.remove(forKey)
    }

    /**
     * Existe el VALUE para el KEY especificado.
     * @param forKey KEY identificador.
     * */
    fun existsValue(forKey: String): Boolean {
        // The map holds non-null Double values, so this matches containsKey.
        return values[forKey] != null
    }

    /**
     * Encuentra el VALUE con respecto al KEY.
     * @param forKey KEY identificador.
     * */
    fun findValue(forKey: String): Double? {
        // Returns null when the key has no column.
        return values[forKey]
    }
}
