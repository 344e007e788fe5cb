/*
 * Formats a LabeledItem as its label in brackets, then a dash and its value, e.g. "[a] - b".
 */
package labels

import errors.LabeledItem

fun LabeledItem.describe(): String = "[$label] - $value"
