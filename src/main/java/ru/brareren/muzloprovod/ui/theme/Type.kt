package ru.brareren.muzloprovod.ui.theme

import androidx.compose.material3.Typography

/** Material's default type scale. */
val Typography = Typography()
