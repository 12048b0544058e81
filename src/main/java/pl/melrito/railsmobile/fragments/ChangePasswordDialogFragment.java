/*
 * Shows a modal dialog with three fields, old value, new value and a repeat, that changes the
 * current user's password or PIN. onCreateDialog fixes the mode and builds the view, and onStart
 * swaps in the Save handler. save() validates the fields, sends the change to the business API
 * and, on success, updates the cached user (password mode only), dismisses the dialog and reports
 * to the host through notifyHost. The mode field is set once in onCreateDialog and read later by
 * save and notifyHost.
 */
package pl.melrito.railsmobile.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.api.models.ChangePasswordOrPinModel;
import pl.melrito.railsmobile.api.providers.BussinesCoreApiProvider;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericCallback;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

/**
 * Changes the logged-in worker's password (argument "changePassword" true, the default) or PIN
 * (false) on the business API (PUT Login). The title comes from "dialogTitle" when given. A host
 * that implements ChangePasswordDialogFragmentListener hears whether the value was changed; other
 * hosts only see a toast.
 */
public class ChangePasswordDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity: Cancel passes false, and a confirmed change passes true.
     */
    public interface ChangePasswordDialogFragmentListener {
        void onPasswordChanged(boolean passwordChanged);
    }

    /**
     * Overwritten from the arguments in onCreateDialog; save and notifyHost read it later, so the
     * mode is fixed once the dialog is built.
     */
    private boolean changePassword = true;
    private EditText oldValueInput;
    private EditText newValueInput;
    private EditText repeatValueInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = null;
        if (args != null) {
            // A missing key keeps password mode.
            changePassword = args.getBoolean("changePassword", true);
            title = args.getString("dialogTitle");
        }
        // An empty "dialogTitle" is treated like a missing one and falls back to the mode's
        // default title.
        if (title == null || title.isEmpty()) {
            title = getString(changePassword ? R.string.start_title_change_password : R.string.start_title_change_pin);
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_change_password_dialog, null);
        oldValueInput = view.findViewById(R.id.et_old_value);
        newValueInput = view.findViewById(R.id.et_new_value);
        repeatValueInput = view.findViewById(R.id.et_repeat_value);
        if (!changePassword) {
            // Numeric class with the password variation gives a number keypad with masked digits
            // for all three PIN fields.
            int pinType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            oldValueInput.setInputType(pinType);
            newValueInput.setInputType(pinType);
            repeatValueInput.setInputType(pinType);
            oldValueInput.setHint(R.string.start_hint_old_pin);
            newValueInput.setHint(R.string.start_hint_new_pin);
            repeatValueInput.setHint(R.string.start_hint_repeat_pin);
        }

        // Back and outside taps cannot close the dialog, so it ends only through Save or Cancel,
        // and Cancel always reports false to the host.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                // the real handler is set in onStart, so that a wrong entry keeps the dialog open
                .setPositiveButton(R.string.btn_save, null)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button set through the builder also dismisses the dialog after this
                        // runs.
                        notifyHost(getActivity(), false);
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton returns a button only once the dialog is shown, which is why this runs in
        // onStart; replacing the listener removes the automatic dismiss, so failed validation or a
        // failed request leaves the dialog open.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        }
    }

    private boolean isFilled(EditText input) {
        // An empty field gets the "required" error on itself and counts as not filled; whitespace
        // counts as filled.
        if (input.getText().toString().isEmpty()) {
            input.setError(getString(R.string.start_err_required));
            return false;
        }
        return true;
    }

    final void save() {
        final String oldValue = oldValueInput.getText().toString();
        final String newValue = newValueInput.getText().toString();
        // The non-short-circuit | runs all three checks, so every empty field is marked at once;
        // with || only the first empty one would show an error.
        if (!isFilled(oldValueInput) | !isFilled(newValueInput) | !isFilled(repeatValueInput)) {
            return;
        }
        // Exact comparison with no trimming: "1234" and "1234 " do not match.
        if (!newValue.equals(repeatValueInput.getText().toString())) {
            repeatValueInput.setError(getString(R.string.start_err_not_matching));
            return;
        }
        final User user = UserContext.loadCurrentUser();
        // The passed login wins over the stored login; with no current user a null login is sent.
        String login = user == null ? null : (user.getPassedLogin() != null ? user.getPassedLogin() : user.getLogin());

        BussinesCoreApiProvider.getInstance().changePasswordOrPin(
                new ChangePasswordOrPinModel(login, oldValue, newValue, changePassword),
                new RailsGenericCallback<Boolean>() {
                    @Override
                    public void onData(Boolean changed) {
                        // Both null and false count as failure; the dialog stays open for another
                        // try.
                        if (!Boolean.TRUE.equals(changed)) {
                            ToastHelper.showToast(R.string.start_msg_change_failed);
                            return;
                        }
                        // A PIN change leaves the cached user untouched.
                        if (changePassword && user != null) {
                            // the cached user is what an offline login compares with
                            user.setUserMD5Password(md5(newValue));
                            user.setPasswordChangeForced(false);
                            user.setLastPasswordChangeDate(new Date());
                            UserContext.saveUser(user);
                        }
                        // Read before dismissing, so the activity that hosted the dialog is the
                        // one notified after the fragment is removed.
                        Activity host = getActivity();
                        // The API answer may arrive after the host has saved its state, where a
                        // plain dismiss would throw.
                        dismissAllowingStateLoss();
                        notifyHost(host, true);
                    }

                    @Override
                    public void onGenericError(GenericResponse<Boolean> response) {
                        // The server's message is shown when there is one, else the generic
                        // failure text.
                        String message = response.getMessage();
                        ToastHelper.showToast(message != null ? message : getString(R.string.start_msg_change_failed));
                    }
                });
    }

    private void notifyHost(Activity host, boolean changed) {
        // A null host fails instanceof, so it is handled like a host without the listener.
        if (host instanceof ChangePasswordDialogFragmentListener) {
            ((ChangePasswordDialogFragmentListener) host).onPasswordChanged(changed);
        } else if (changed) {
            // A host without the listener gets a toast only on success; a cancel shows nothing.
            ToastHelper.showToast(changePassword ? R.string.password_changed : R.string.start_msg_pin_changed);
        }
    }

    /**
     * Lower-case hex of the MD5 digest, two characters per byte, so 32 characters for the 16
     * digest bytes; b & 0xFF turns a byte of -1 into 255, printed as "ff".
     */
    private static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(value.getBytes())) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
