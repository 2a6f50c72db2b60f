/*
 * Names the supported social networks and their string keys. For a given profile id, it builds the
 * app link and web address as a SocialNetworkUrl.
 */
package net.alvedor.repcamp.domain.company

enum class SocialType(val value: String) {
    Instagram("instagram"),
    Twitter("twitter"),
    Facebook("facebook"),
    Skype("skype"),
    Linkedin("linkedin"),
    Website("website");

    companion object {
        fun getValue(value: String): SocialType {
            for (socialType in SocialType.values()) {
                // The match ignores case, so "Twitter" and "twitter" both resolve to Twitter. Any
                // unknown value becomes Website.
                if (socialType.value.equals(value, true))
                    return socialType
            }
            return Website
        }
    }

    fun getScheme(id:String):SocialNetworkUrl {
        return when (this) {
            Instagram -> SocialNetworkUrl("instagram://user?username=" + id, "https://instagram.com/" + id)
            Twitter -> SocialNetworkUrl("twitter:///user?screen_name=" + id, "https://twitter.com/" + id)
            Facebook -> SocialNetworkUrl("fb://profile/" + id, "https://www.facebook.com/" + id)
            // Skype and Website return empty strings for both parts.
            Skype -> SocialNetworkUrl("", "")
            // Only the scheme wraps the id in square brackets. The web address uses it bare.
            Linkedin -> SocialNetworkUrl("linkedin://profile?id=[$id]", "https://www.linkedin.com/in/" + id)
            Website -> SocialNetworkUrl("","")
        }
    }
}
