/*
 * Renders one row of a lazy list of public shares: given an index, it looks up the share, checks
 * it for expiry against a shared clock state, and draws its content inside a full-width card. The
 * extend and revoke id states are shared by every row, while each row keeps its own inline-open
 * flag.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

import java.text.DateFormat

import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.ui.AppUiState

private class PublicSharesItemContent(
    private val items: List<PublicShare>,
    private val nowMs: MutableLongState,
    private val dates: DateFormat,
    private val state: AppUiState,
    private val onShare: (PublicShare) -> Unit,
    private val extendId: MutableState<String?>,
    private val revokeId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index falls outside items' bounds.
        val s = items[index]
        val id = s.id
        // Keyed on id, so the flag resets to false when a different share takes this slot.
        val openInlineId = remember(id) { mutableStateOf(false) }
        // Reading longValue here makes the row recompose whenever the clock state changes.
        val isExpired = s.isExpired(nowMs.longValue)
        Card(Modifier.fillMaxWidth()) {
            PublicShareCardContent(s, isExpired, dates, openInlineId, state, onShare, extendId, revokeId)
        }
    }
}
