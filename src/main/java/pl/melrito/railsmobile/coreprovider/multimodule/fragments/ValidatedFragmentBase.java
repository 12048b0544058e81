/*
 * Abstract support Fragment with no members, extended by the incident vehicle list.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.fragments;

import android.support.v4.app.Fragment;

abstract public  class ValidatedFragmentBase extends Fragment {
}
