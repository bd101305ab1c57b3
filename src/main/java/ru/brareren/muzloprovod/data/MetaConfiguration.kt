/*
 * Holds a base URL and token; toString returns only the class name, omitting both.
 */
package ru.brareren.muzloprovod.data

class MetaConfiguration(
    val baseUrl: String,
    val token: String,
) {
    override fun toString(): String = "MetaConfiguration"
}
