/*
 * Shows a documentation record for a captured screen so the user can review it before sending. On
 * start it parses the record from a JSON intent extra and decodes its screenshot from a file in
 * app-private storage. It puts the record's name and id into editable fields, shows the
 * screenshot, and lists the names found by walking the record's view tree. Cancel closes the
 * screen; send only shows a toast.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.document.ViewContentDto;
import pl.melrito.railsmobile.coreprovider.dto.document.ViewDocumentationDto;
import pl.melrito.railsmobile.coreprovider.enums.ViewType;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

public class DocumentationActivity extends BaseActivity {

    private EditText nameEditText;
    private EditText idEditText;
    private CheckBox screenshotCheckBox;
    private CheckBox documentationCheckBox;
    private ImageView screenshotView;
    private TextView fieldListView;

    private Button cancelButton;
    private Button sendButton;

    /**
     * Parsed record, set in initContent before fillFields and collectFieldNames read it.
     */
    private ViewDocumentationDto documentation;

    /**
     * Filled in pre-order by collectFieldNames and shown through List.toString, so names a and b
     * appear as "[a, b]". Duplicate names are kept.
     */
    private List<String> fieldNames = new ArrayList<>();

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_documentation);
        setToolbarTitle(getString(R.string.documentation_module));

        // Views must be bound before fillFields and the screenshot line write into them, and the
        // record must be loaded before either reads it.
        bindViews();
        documentation = loadDocumentation();
        fillFields();
        screenshotView.setImageBitmap(documentation.getScreenshot());

        setListeners();

        collectFieldNames(documentation.getRootView());
        fieldListView.setText(fieldNames.toString());
    }

    private void bindViews() {
        nameEditText = (EditText) findViewById(R.id.documentation_name);
        idEditText = (EditText) findViewById(R.id.documentation_id);
        screenshotCheckBox = (CheckBox) findViewById(R.id.checkbox_screenshot);
        documentationCheckBox = (CheckBox) findViewById(R.id.checkbox_documentation);
        screenshotView = (ImageView) findViewById(R.id.documentation_screenshot);
        fieldListView = (TextView) findViewById(R.id.documentation_field_list);

        cancelButton = (Button) findViewById(R.id.documentation_btn_cancel);
        sendButton = (Button) findViewById(R.id.documentation_btn_send);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentationActivity.this.finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.showSingleToastSafely("DOC SENT. // TODO");
            }
        });
    }

    private ViewDocumentationDto loadDocumentation() {
        ViewDocumentationDto result;

        // The extra holds the whole record as JSON, parsed with the shared Gson instance.
        String rawDocsDto = getIntent().getStringExtra("VIEW_DOCS_DTO");

        result = GsonHelper.getGson().fromJson(rawDocsDto, ViewDocumentationDto.class);

        // openFileInput takes only a bare file name inside the app's private files directory; a
        // value containing a path separator throws and ends up in the catch below.
        String screenshotPath = getIntent().getStringExtra("SCREENSHOT_PATH");

        try {
            FileInputStream fis = openFileInput(screenshotPath);

            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // then stored as the screenshot.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

            result.setScreenshot(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showExceptionToast(e);
            finish();
        }
        return result;
    }

    // Recursively collects the names of all named, non-OTHER views of the tree.
    private void collectFieldNames(ViewContentDto rootView) {
        // The type is compared with the enum constant's name as a string. Example: a root of type
        // OTHER holding one child named "login" of another type adds only "login".
        if (!rootView.getType().equals(ViewType.OTHER.name()) && !rootView.getName().contains("No name found")) {
            fieldNames.add(rootView.getName());
        }

        List<ViewContentDto> childViews = rootView.getChildViews();
        // A leaf may have a null child list, which ends the recursion on that branch.
        if (childViews != null) {
            for (int i = 0; i < rootView.getChildViews().size(); i++) {
                collectFieldNames(rootView.getChildViews().get(i));
            }
        }
    }

    private void fillFields() {
        nameEditText.setText(documentation.getViewName());
        idEditText.setText(documentation.getId());
    }

}
