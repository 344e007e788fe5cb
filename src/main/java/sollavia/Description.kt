package sollavia

/**
 * Optional title, subtitle and step; the fragment renders only title and subtitle.
 */
data class Description(
    val title: Int?,
    val subTitle: Int?,
    val step: Int?
)
