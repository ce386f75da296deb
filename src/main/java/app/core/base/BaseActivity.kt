/*
 * Base for data-binding activities. onCreate first injects through the application, which must
 * implement HasAndroidInjector or the cast fails. It then calls super, inflates getLayoutResId
 * into binding with this activity as lifecycle owner, and only then runs bindViewModel and
 * setupObservers, so both can use binding.
 */
package app.core.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import dagger.android.HasAndroidInjector

abstract class BaseActivity<B : ViewDataBinding> : AppCompatActivity() {

    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: B

    abstract fun getLayoutResId(): Int

    abstract fun setupObservers()

    abstract fun bindViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as HasAndroidInjector).androidInjector().inject(this)
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutResId())
        binding.lifecycleOwner = this
        bindViewModel()
        setupObservers()
    }
}
