package net.alvedor.repcamp.ui.formBuilder

import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection

class FormManager {
    private val sections = arrayListOf<FormSection>()

    /**
     * Builds a section without registering it; pass the result to addFormSection. The right-bottom
     * button shows when it is given a text, unless the caller says otherwise.
     */
    fun formSection(
        title: String? = "",
        isTitleHidden: Boolean = false,
        isSectionHidden: Boolean = false,
        footerInfo: String = "",
        rightBottomButtonIsHidden: Boolean? = null,
        rightBottomButtonText: String = ""
    ): FormSection {
        return FormSection(title ?: "").apply {
            isHidden = isSectionHidden
            hideTitle = isTitleHidden
            this.footerInfo = footerInfo
            this.rightBottomButtonIsHidden = rightBottomButtonIsHidden ?: rightBottomButtonText.isEmpty()
            this.rightBottomButtonText = rightBottomButtonText
        }
    }

    fun addFormSection(section: FormSection?) {
        // A null section is ignored, so no null ever enters the list.
        section?.let { sections.add(it) }
    }

    /**
     * Returns the live list, so changes made through it reach this manager.
     */
    fun sections() = sections
}
