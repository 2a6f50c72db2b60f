package net.alvedor.repcamp.domain.company

/**
 * Up to five user-defined values of an account (the catalog passes the first three and two nulls)
 * handed to the price lookup together with the account's product group.
 */
class UserDefinedFields(
    val field1: String?,
    val field2: String?,
    val field3: String?,
    val field4: String?,
    val field5: String?
)
