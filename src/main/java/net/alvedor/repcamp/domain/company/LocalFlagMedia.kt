/*
 * Maps integer flags to local media states.
 */
package net.alvedor.repcamp.domain.company

enum class LocalFlagMedia(val flag: Int) {
    notDownloaded(0),
    downloaded(1),
    uploadPending(3),
    removed(-1);

    companion object {
        fun getValue(value: Int): LocalFlagMedia {
            for (item in LocalFlagMedia.values()) {
                if (item.flag == value) { return item }
            }

            // Unknown integers, such as 2, fall back to notDownloaded.
            return notDownloaded
        }
    }
}
