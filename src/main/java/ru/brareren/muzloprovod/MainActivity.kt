package ru.brareren.muzloprovod

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ru.brareren.muzloprovod.ui.MuzloprovodApp
import ru.brareren.muzloprovod.ui.theme.MuzloprovodTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MuzloprovodTheme {
                MuzloprovodApp()
            }
        }
    }
}
