/*
 * Names the states the sign-up check can end in.
 */
package net.alvedor.repcamp.api.services

enum class SignUpStep {
    error, shouldSignIn, readyToSignUp, irregularSituationWithNoCompaniesNoInvites
}
