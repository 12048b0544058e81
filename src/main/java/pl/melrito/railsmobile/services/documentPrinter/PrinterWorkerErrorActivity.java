/*
 * Shows three choices after a print error and reports the user's pick by broadcast with action
 * user_select_print_action and an int RESULT: 1 to use another printer, -1 to try again, 0 to
 * cancel. When the config's PrintOrientationQuestion resource check passes, the other-printer
 * choice first asks for an orientation in a dialog and adds it as print_orientation. Before each
 * broadcast, the activity moves its task to the back and stores itself in
 * PrintingWorker.activeErrorActivity.
 */
package pl.melrito.railsmobile.services.documentPrinter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.fragments.PrintOrientationDialogFragment;

public class PrinterWorkerErrorActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_worker_error);

        setupButtons();
    }

    private void setupButtons() {
        Button btnOtherPrinter = (Button) findViewById(R.id.btn_other_printer);
        btnOtherPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag set, nothing is broadcast until an orientation is chosen in the
                // dialog.
                if(ConfigHelper.getConfig().checkResources("PrintOrientationQuestion")){
                    FragmentManager fm = getSupportFragmentManager();
                    PrintOrientationDialogFragment dialog = new PrintOrientationDialogFragment();
                    dialog.show(fm, "dialog");
                    dialog.setOnChoseOrientation(new PrintOrientationDialogFragment.OnChoseOrientation() {
                        @Override
                        public void onChoseOrientation(String orientation) {
                            sendResultWithOrientation(1,orientation);
                        }
                    });
                } else {
                    sendResult(1);
                }
            }
        });

        Button btnTryAgain = (Button) findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(-1);
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(0);
            }
        });
    }

    final void sendResult(int res) {
        // Moves the whole task behind other tasks without finishing the activity.
        moveTaskToBack(true);
        Intent result = new Intent();
        result.setAction("pl.melrito.railsmobile.services.documentPrinter.user_select_print_action");
        result.putExtra("RESULT",res);
        // The static field is set before sendBroadcast, so it already refers to this activity when
        // the broadcast is sent.
        PrintingWorker.activeErrorActivity = this;
        sendBroadcast(result);
    }

    private void sendResultWithOrientation(int res, String sOrientation) {
        moveTaskToBack(true);
        Intent result = new Intent();
        result.setAction("pl.melrito.railsmobile.services.documentPrinter.user_select_print_action");
        result.putExtra("RESULT",res);
        // Carries the same RESULT as sendResult plus the orientation string from the dialog.
        result.putExtra("print_orientation", sOrientation);
        PrintingWorker.activeErrorActivity = this;
        sendBroadcast(result);
    }
}
