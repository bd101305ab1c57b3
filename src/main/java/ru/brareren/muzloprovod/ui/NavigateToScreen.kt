/*
 * Function object that sends a chosen screen to the view model's navigation.
 */
package ru.brareren.muzloprovod.ui

private class NavigateToScreen(
    private val viewModel: AppViewModel,
) : (Screen) -> Unit {
    override fun invoke(screen: Screen) = viewModel.navigate(screen)
}
