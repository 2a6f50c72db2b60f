/*
 * Names the kinds a SectionPastilla can be tagged with; its constructor falls back to any when
 * given null.
 */
package net.alvedor.repcamp.ui.pastilles

enum class SectionPastillaType {
    main,
    contactMain,
    any,
    info,
    info2,
    user,
    usersWithRelation,
    krUser,
    watcher,
    owner,
    tasks,
    contact,
    decider,
    actions,
    description,
    linesOfInterest,
    validations,
    distributors,
    accounts
}
