package net.alvedor.repcamp.domain.company

/**
 * Names the kinds of user relation; the lowercase constants keep these exact names in name.
 */
enum class UserRelationType {
    owner,
    users,
    usersWithRelation,
    watchers,
    accounts,
    contacts
}
