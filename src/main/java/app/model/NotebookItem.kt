package app.model

/**
 * id keys replace and remove; time uses the currentTime layout.
 */
class NotebookItem(
    var id: Int = 0,
    var time: IntArray? = null,
    var title: String? = "",
    var content: String? = "",
    var imagePath: String? = "",
    var isChecked: Boolean = false,
    var isTop: Boolean = false
) {
    /** Edit mode of the list row (check box shown); not stored. */
    @Transient
    var editable: Boolean = false
}
