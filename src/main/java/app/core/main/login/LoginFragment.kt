/*
 * Login screen built from plain views. onViewCreated finds the fields and prefills the remember-me
 * box, and the email as well when that box is ticked in preferences. The two buttons send the
 * field texts to LoginViewModel.signIn or resetPassword. The message text shows the view model's
 * failure strings and the notice after a successful reset request.
 */
package app.core.main.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.branelor.meridiantx.R
import core.base.InjectableFragment

class LoginFragment : Fragment(), InjectableFragment {

    /**
     * Must be set before viewModel is first read in onViewCreated; the viewModels delegate reads
     * the factory only then.
     */
    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: LoginViewModel by viewModels { viewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val email = view.findViewById<EditText>(R.id.et_login_email)
        val password = view.findViewById<EditText>(R.id.et_login_password)
        val rememberMe = view.findViewById<CheckBox>(R.id.cb_remember_me)
        val message = view.findViewById<TextView>(R.id.tv_login_message)
        rememberMe.isChecked = viewModel.rememberMe
        if (viewModel.rememberMe) email.setText(viewModel.rememberedEmail)
        view.findViewById<View>(R.id.b_sign_in).setOnClickListener {
            viewModel.signIn(email.text.toString(), password.text.toString(), rememberMe.isChecked)
        }
        view.findViewById<View>(R.id.b_reset_password).setOnClickListener {
            viewModel.resetPassword(email.text.toString())
        }
        viewModel.message.observe(viewLifecycleOwner) { message.setText(it) }
        // resetPasswordSent starts false, so the notice appears only after a success; a false
        // value leaves the text unchanged.
        viewModel.resetPasswordSent.observe(viewLifecycleOwner) {
            if (it) message.setText(R.string.reset_password_sent)
        }
    }
}
