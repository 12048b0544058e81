/*
 * Shows one screen's labels for translation into the device language, fills them from suggestions
 * stored in settings, and writes the user's edits back. initContent reads the labels JSON and
 * screen name from the intent and detects the language. It then calls loadTranslations to attach
 * stored translations to each label before handing the labels to the adapter. The buttons open a
 * confirmation dialog whose Yes action may call saveTranslations, which merges the adapter's items
 * into the stored resources. The suggestions, resources and filteredResources fields set while
 * loading are the same objects reused and saved at that point.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.TranslationAdapter;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.dto.translate.ResourceTS;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateSuggestions;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateTS;
import pl.melrito.railsmobile.coreprovider.enums.Language;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.Useful;

public class TranslationActivity extends BaseActivity {
	/**
	 * The first two keys name SettingsManager entries; the last two name intent extras that the
	 * starting screen must supply.
	 */
	private static String TRANSLATION_MODE_KEY = "translationMode";
	private static String TRANSLATION_SUGGESTIONS_KEY = "translationSuggestions";
	private static String ACTIVITY_LABELS_KEY = "ACTIVITY_LABELS";
	private static String ACTIVITY_NAME_KEY = "ACTIVITY_NAME";
	
	private String activityName = "";
	private TextInputLayout inputLayoutSearch;
	private EditText searchInput;
	private FloatingActionButton findStringsButton;	
	private Button cancelButton;
	private Button saveButton;
	private Button saveAndFinishButton;
	private RecyclerView stringsRecycler;
	private TranslationAdapter adapter;
	/**
	 * Stored suggestion object parsed from settings, or null when nothing was stored; it is reused
	 * and re-serialized by saveTranslations.
	 */
	private TranslateSuggestions suggestions;
	/**
	 * Stored resources whose package matches applicationPackage, or null when no package is known,
	 * in which case lookups fall back to resources.
	 */
	private List<ResourceTS> filteredResources;
	/**
	 * Full stored resource list; saveTranslations appends labels it cannot match to this list, so
	 * entries of other packages are kept.
	 */
	private List<ResourceTS> resources;
	private Language language;
	/**
	 * Package of the first label; it stays null for an empty label list, which turns package
	 * filtering off.
	 */
	private String applicationPackage;
	Button clearSearchButton;
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_translation);
		// Shown as the toolbar subtitle by getToolbar.
		activityName = getIntent().getStringExtra(ACTIVITY_NAME_KEY);
		String strLabels = getIntent().getStringExtra(ACTIVITY_LABELS_KEY);
		List<ResourceTS> labels = GsonHelper.getGson().fromJson(strLabels, new TypeToken<List<ResourceTS>>(){}.getType());		
		// Only the first label's package is read, so all labels of one screen are treated as
		// sharing it.
		if(labels.size() > 0){
			applicationPackage = labels.get(0).getAplicationPackage();
		}
		// Views must be bound before setListeners attaches to them.
		bindViews();
		setListeners();
		// The language must be known before loadTranslations, since hasLocalTranslation and
		// createTranslation read its abbreviation.
		language = Useful.detectLanguage(this);
		loadTranslations(labels);
		// By now every label carries at least one translation for the current language.
		adapter = new TranslationAdapter(this, labels, language.getAbbreviation());
		LinearLayoutManager llm = new LinearLayoutManager(this);	
		stringsRecycler.setLayoutManager(llm); 		
		stringsRecycler.setAdapter(adapter);
	}
	
	@Override
	protected Toolbar getToolbar() {
		Toolbar toolbar = super.getToolbar();
		toolbar.setTitle(getString(R.string.title_translation));
		toolbar.setSubtitle(activityName);
		return toolbar;
	}
	
	private void bindViews() {
		inputLayoutSearch = (TextInputLayout) findViewById(R.id.input_layout_search);
		searchInput = (EditText) findViewById(R.id.input_search_strings);
		clearSearchButton = (Button)findViewById(R.id.btn_clear_search);
		cancelButton = (Button)findViewById(R.id.btn_cancel_translation);
		saveButton = (Button)findViewById(R.id.btn_save_translation);
		saveAndFinishButton = (Button)findViewById(R.id.btn_save_and_finish_translation);
		findStringsButton = (FloatingActionButton)findViewById(R.id.btn_find_strings);
		stringsRecycler = (RecyclerView) findViewById(R.id.rv_strings);
	}
	
	private void setListeners() {
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the field holds text.
				clearSearchButton.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		clearSearchButton.setOnClickListener(v -> {
			// Clearing the text does not reapply the filter; the list stays filtered until the
			// find button is pressed again.
			searchInput.setText(null);
			clearSearchButton.setVisibility(View.GONE);
		});
		
		cancelButton.setOnClickListener(v -> {
			// With both flags false, confirming just closes the screen without saving.
			createConfirmDialog(getString(R.string.msg_cancel_translation), false, false).show();
		});

		saveButton.setOnClickListener(v -> {
			createConfirmDialog(getString(R.string.msg_save_translation), true, false).show();
		});

		saveAndFinishButton.setOnClickListener(v -> {
			createConfirmDialog(getString(R.string.msg_save_and_finish_translation), true, true).show();
		});

		findStringsButton.setOnClickListener(v -> {
			String value = searchInput.getText().toString();
			// Filtering runs only on this button press, not as the user types.
			adapter.getFilter().filter(value);
			Useful.hideKeyboard(this, v);
		});
	}
	
	/**
	 * No only closes the dialog. Yes saves when save is set, switches translation mode off when
	 * saveAndFinish is set, and then closes the activity in every case. The plain save button
	 * therefore also leaves the screen.
	 */
	private AlertDialog createConfirmDialog(String msg, boolean save, boolean saveAndFinish) {
        return new AlertDialog.Builder(this)
        		.setMessage(msg)
                .setNegativeButton(getString(R.string.btn_no), null)
                .setPositiveButton(getString(R.string.btn_yes), ((dialog, which) -> { 
                	if(save) {
                		saveTranslations();
                	}
                	if(saveAndFinish) {
                		SettingsManager.saveSetting(TRANSLATION_MODE_KEY, String.valueOf(false));
                	}
                	TranslationActivity.this.finish();
                 }))
                .create();
	}

	/**
	 * For each label, the stored resource with the same value is searched within the
	 * package-filtered list, or the full list when no package is known. The label takes that
	 * resource's translations, or an empty list. If none of them is for the current language, a
	 * new entry is appended whose value is the label's text and which has no suggestion.
	 */
	private void loadTranslations(List<ResourceTS> labels) {
		String suggestionsStr = SettingsManager.getSettingValue(TRANSLATION_SUGGESTIONS_KEY);
		suggestions = GsonHelper.getGson().fromJson(suggestionsStr, new TypeToken<TranslateSuggestions>(){}.getType());
		// Taken before the labels, so that a screen with no labels keeps the stored resources on save.
		resources = suggestions != null ? suggestions.getResources() : null;
		for(ResourceTS label : labels) {
			if(suggestions == null || suggestions.getResources() == null) {
				label.setTranslate(new ArrayList<>());
			}
			else {
				resources = suggestions.getResources();
				filteredResources = filterByPackage(resources);
				// A label starts with no translations, also when no stored resource is left to compare.
				label.setTranslate(new ArrayList<>());
				for(ResourceTS resource : filteredResources != null ? filteredResources : resources) {
					// Stored resources are expected to have a non-null value here.
					if(resource.getValue().equals(label.getValue())) {
						List<TranslateTS> translations = resource.getTranslate();
						if(translations != null) {
							label.setTranslate(translations);
							break;
						}
					}
					else {
						// A mismatch resets the list, so after the loop a label holds either the
						// first matching non-null translation list or an empty one.
						label.setTranslate(new ArrayList<>());
					}
				}
			}
			List<TranslateTS> translations = label.getTranslate();
			// For example, a label stored only with an "en" entry, on a device whose language
			// abbreviation is "pl", gets a new "pl" entry added.
			if(translations.size() == 0 || !hasLocalTranslation(translations)) {
				TranslateTS translation = createTranslation(label.getValue(), null);
				label.getTranslate().add(translation);
			}
		}
	}
	
	private boolean hasLocalTranslation(List<TranslateTS> translations) {
		for(TranslateTS translation : translations) {
			if(translation.getLocation() != null && translation.getLocation().equals(language.getAbbreviation()))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first resource with an equal value; a null value on either side never matches.
	 */
	private ResourceTS findResourceByValue(String value, List<ResourceTS> resources) {
		for(ResourceTS resource : resources) {
			if(resource.getValue() != null && value != null && value.equals(resource.getValue())) {
				return resource;
			}
		}
		return null;
	}
	
	/**
	 * The location is always the current language; a null suggestion leaves the field unset.
	 */
	private TranslateTS createTranslation(String value, String suggestion) {
		TranslateTS translation = new TranslateTS();
		translation.setLocation(language.getAbbreviation());
		translation.setValue(value);
		if(suggestion != null) {
			translation.setSuggestion(suggestion);
		}
		return translation;
	}
	
	/**
	 * The adapter's original items are used, so rows hidden by the search filter are saved as
	 * well. A matched stored resource receives the local suggestion, in its existing local entry
	 * or in a new one. An unmatched item is appended whole. Without stored resources, the items
	 * become the resource list. The whole object is then written to settings as JSON.
	 */
	private void saveTranslations() {
		List<ResourceTS> resources = adapter.getOriginalItems();
		// With no stored suggestion object yet, a new one is started for the edits.
		if(suggestions == null) suggestions = new TranslateSuggestions();
		if(this.resources != null) {
			for(ResourceTS resource : resources) {
				TranslateTS localTranslation = findTranslation(resource.getTranslate(), language.getAbbreviation());
				ResourceTS parentResource = findResourceByValue(resource.getValue(), filteredResources != null ? filteredResources : this.resources);
				if(parentResource != null) {
					TranslateTS parentTranslation = findTranslation(parentResource.getTranslate(), language.getAbbreviation());
					// An item without a translation for the current language leaves its stored
					// resource unchanged.
					if(localTranslation != null) {
						if(parentTranslation != null) parentTranslation.setSuggestion(localTranslation.getSuggestion());
						else {
							parentResource.getTranslate().add(createTranslation(resource.getValue(), localTranslation.getSuggestion()));
						}
					}
				}
				else {
					this.resources.add(resource);
				}
			}
			suggestions.setResources(this.resources);
		}
		else {
			suggestions.setResources(resources);
		}
		SettingsManager.saveSetting(TRANSLATION_SUGGESTIONS_KEY, GsonHelper.getGson().toJson(suggestions));
	}
	
	/**
	 * Returns the first translation whose location equals the abbreviation, or null.
	 */
	private TranslateTS findTranslation(List<TranslateTS> translations, String abbreviation) {
		for(TranslateTS translation : translations) {
			if(translation.getLocation() != null && translation.getLocation().equals(abbreviation)) {
				return translation;
			}
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list when no package is known, so callers can tell "no
	 * filter" from "no matches".
	 */
	private List<ResourceTS> filterByPackage(List<ResourceTS> labels) {
		if(applicationPackage != null) {
			List<ResourceTS> pkgFiltered = new ArrayList<>();
			for(ResourceTS label : labels) {
				// Stored resources must carry a package name, or this comparison fails.
				if(label.getAplicationPackage().equals(applicationPackage)) {
					pkgFiltered.add(label);
				}
			}
			return pkgFiltered;
		}
		return null;
	}
}
