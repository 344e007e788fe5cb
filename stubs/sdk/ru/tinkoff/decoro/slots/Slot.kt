// Stand-in for the phone-mask library's slot (see ru/tinkoff/decoro/Decoro.kt).
package ru.tinkoff.decoro.slots

/** One place of a mask: fixed text when [hardcoded] is set, else a place for one digit. */
class Slot(val hardcoded: Char?)
