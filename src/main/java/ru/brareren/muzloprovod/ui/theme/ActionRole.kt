package ru.brareren.muzloprovod.ui.theme

/** Semantic role for an action; maps to a Material action component. */
enum class ActionRole { Primary, Secondary, Quiet, Destructive }
