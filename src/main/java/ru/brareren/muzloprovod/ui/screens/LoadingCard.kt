package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/** Card with a spinner shown while a list loads for the first time. */
@Composable
internal fun LoadingCard() {
    // Callers show it only while the related list is still empty. It spans the full width above
    // the list content.
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(AppSpacing.cardPadding), verticalAlignment = Alignment.CenterVertically) {
            // The 24 dp spinner with a 2 dp stroke sits in one row with the text beside it.
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(AppSpacing.medium))
            Text(stringResource(R.string.loading_music))
        }
    }
}
