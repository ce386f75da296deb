package app.core.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import dagger.android.HasAndroidInjector

/**
 * An activity whose content is the data-binding layout [getLayoutResId]. Its [viewModelFactory] is set
 * by the application's injector before the layout is inflated; then the view model is bound and the
 * observers are set up.
 */
abstract class BaseActivity<B : ViewDataBinding> : AppCompatActivity() {

    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var binding: B

    @LayoutRes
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
