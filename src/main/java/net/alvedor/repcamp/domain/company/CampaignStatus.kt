/*
 * Pairs each campaign status with the string code kept in value.
 */
package net.alvedor.repcamp.domain.company

enum class CampaignStatus(val value: String){
    preparing("RCC1"),prospect("RCC2"), finished("RCC3")
}
