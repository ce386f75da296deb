/*
 * Sets up an activity from a data-binding layout after injection. The steps run in a fixed order:
 * inject, create, inflate, then the subclass hooks.
 */
package app.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import dagger.android.AndroidInjection
import javax.inject.Inject

/** Activity whose content is the data-binding layout [layoutRes]; the injector sets [viewModelFactory]. */
abstract class BaseActivity<B : ViewDataBinding> : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: B

    abstract val layoutRes: Int

    abstract fun initBinding()

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the factory is ready for any fragment restored
        // there.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, layoutRes)
        // The lifecycle owner lets LiveData used in the layout update the views.
        binding.lifecycleOwner = this
        // initBinding runs before initViews, and both run only after binding exists.
        initBinding()
        initViews()
    }
}
