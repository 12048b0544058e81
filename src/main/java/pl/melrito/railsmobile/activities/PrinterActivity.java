/*
 * Shows a print preview: a PrintingWorker takes the launch extras and loads the document into a
 * WebView. The Print menu item sends the same extras to PrinterService, then moves the task to the
 * background and closes.
 */
package pl.melrito.railsmobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.services.documentPrinter.PrintingWorker;

public class PrinterActivity extends BaseActivity {
	/**
	 * Launch extras kept for the Print listener, which hands them to the service.
	 */
	Bundle extras;
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_printer);
		WebView printerWebView = findViewById(R.id.printer_web_view);
		PrintingWorker pw = new PrintingWorker(this);
		extras = getIntent().getExtras();
		pw.applyPrintArguments(extras, false);
		pw.loadDocumentIntoView(printerWebView);
		// Zoom and a wide viewport let the whole page be scaled; the later
		// setDisplayZoomControls(true) call is the one in effect.
		final WebSettings settings = printerWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(true);
		final Toolbar toolbar = getToolbar();
		toolbar.setTitle(R.string.print_preview);
		toolbar.setSubtitle("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.print_menu, menu);
		final MenuItem printMenuItem = menu.findItem(R.id.menu_print);
		printMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent();
				intent.setClassName("pl.melrito.railsmobile",
						"pl.melrito.railsmobile.services.PrinterService");
				intent.putExtras(extras);
				ContextHelper.getAppContext().startService(intent);
				// Backgrounds the task and finishes, leaving the printing to the service.
				moveTaskToBack(true);
				finish();
				// Returning false leaves the click open to normal menu handling as well.
				return false;
			}
		});
		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaves the same way as Print, but nothing is printed.
		moveTaskToBack(true);
		finish();
	}

}
