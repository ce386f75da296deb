/*
 * Exposes a ViewModelProvider.Factory property that outside code sets for a fragment's viewModels
 * delegate.
 */
package core.base

import androidx.lifecycle.ViewModelProvider

interface InjectableFragment {
    var viewModelFactory: ViewModelProvider.Factory
}
