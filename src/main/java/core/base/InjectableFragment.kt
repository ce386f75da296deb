package core.base

import androidx.lifecycle.ViewModelProvider

/** A fragment that gets its view-model factory from the application's injector. */
interface InjectableFragment {
    var viewModelFactory: ViewModelProvider.Factory
}
