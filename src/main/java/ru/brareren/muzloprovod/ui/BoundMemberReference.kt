package ru.brareren.muzloprovod.ui

/**
 * Base of this package's bound-reference classes (…Ref): it keeps the object whose member the
 * reference calls, as [receiver], with the member's arity, owner, name and JVM signature.
 */
internal open class BoundMemberReference(
    val arity: Int,
    val receiver: Any?,
    val owner: Class<*>,
    val name: String,
    val signature: String,
    val flags: Int,
)
