/*
 * Builds ViewModels from a fixed set of class-and-lambda pairs given at construction. The
 * two-argument create scans every pair for an exact Class match and runs its lambda with the
 * CreationExtras. It throws IllegalArgumentException when none matched, and the one-argument
 * create defers to the interface default.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // The last initializer registered for the class wins
        initializers.forEach { initializer ->
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras)
            }
        }
        return viewModel as? T ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
