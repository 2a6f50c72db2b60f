/*
 * Lists the kinds of form row, each with an integer value from 0 to 18 that matches its
 * declaration order, so value equals ordinal.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

enum class FormRowTypes(val value: Int) {

    plainText(0),
    number(1),
    numberWithDecimal(2),
    email(3),
    phone(4),
    textArea(5),
    showTextArea(6),
    switch(7),
    checkBox(8),
    datePicker(9),
    dateTimePicker(10),
    spinner(11),
    customSelector(12),
    percentatgeBar(13),
    button(14),
    profileImage(15),
    businessCardImage(16),
    checkBoxList(17),
    multiRow(18)
}
