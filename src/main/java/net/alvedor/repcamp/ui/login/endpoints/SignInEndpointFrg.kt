/*
 * Lists the endpoints available for the given email. When one is tapped, it asks the hosting
 * LoginAct to replace this screen with SignInPasswordFrg for that email and endpoint, passing
 * true. The view binding is held only between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.login.endpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import net.alvedor.repcamp.databinding.SignInEndpointFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.SignInPasswordFrg
import net.alvedor.repcamp.ui.login.endpoints.adapter.EndpointsAdapter

class SignInEndpointFrg(val email: String, val data: ArrayList<Endpoint>) : Fragment() {

    private var _binding: SignInEndpointFragmentBinding? = null
    /**
     * Because the binding is nullable, any access after onDestroyView does nothing instead of
     * failing.
     */
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignInEndpointFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.list?.adapter = EndpointsAdapter(requireContext(), data)
        // pos indexes the same data list the adapter displays, so the tapped row and the endpoint
        // passed on always match. The cast requires the host activity to be LoginAct.
        binding?.list?.setOnItemClickListener { _, _, pos, _ ->
            (activity as LoginAct).replaceFragment(SignInPasswordFrg(email, data[pos]), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the fragment does not keep the destroyed view tree alive.
        _binding = null
    }
}
