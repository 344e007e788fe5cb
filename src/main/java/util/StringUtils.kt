package util

// Inserts [c] before index [i] unless the character there is already [c].
internal fun String.replaceCharAt(c: Char, i: Int) = if (this[i] != c) {
    // For "abc", '-' and 1, this gives "a" + '-' + "bc" = "a-bc". The index must be below the
    // length.
    slice(0..i.dec()) + c + slice(i..this.length.dec())
} else {
    this
}

internal fun String?.nullIfEmpty() = this.takeIf { !it.isNullOrEmpty() }
