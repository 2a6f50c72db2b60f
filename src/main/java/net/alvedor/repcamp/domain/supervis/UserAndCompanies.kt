/*
 * Gson-mapped pair of a User and a Company list, both defaulting to empty values.
 */
package net.alvedor.repcamp.domain.supervis

import com.google.gson.annotations.SerializedName

class UserAndCompanies {
    @SerializedName("user")
    var user: User = User()

    @SerializedName("companies")
    var companies: List<Company> = listOf()
}
