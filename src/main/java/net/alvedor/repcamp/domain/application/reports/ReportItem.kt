package net.alvedor.repcamp.domain.application.reports

/**
 * Model para los reportes de resumen.
 * */
class ReportItem {
    /** Valor del campo a reportar */
    var value: Double = 0.toDouble()
    /** Año del reporte en caso. */
    var year = 0
    /** Entidad del reporte [YearlySale, Account, DynamicCatalog, Product, etc.]. */
    var entity = ""
    /** UUID de la entidad (en caso de tener). */
    var entityGUID = ""
    /** Código del elemento relacionado al reporte, puede ser código de cliente, de producto, etc. */
    var code = ""
    /** Título del reporte, será el principal */
    var title = ""
    /** Subtítulo del reporte, será secundario y opcional */
    var subtitle = ""
}
