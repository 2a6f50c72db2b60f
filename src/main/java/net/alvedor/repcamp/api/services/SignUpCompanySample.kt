/*
 * Pairs a sign-up sample key with its display title.
 */
package net.alvedor.repcamp.api.services

class SignUpCompanySample (var key: String, var title: String)
