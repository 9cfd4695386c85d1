/*
 * Holds the program's message texts as public static String fields that Eclipse's NLS loader fills
 * from a properties bundle. The first read of any static field here initializes the class, and the
 * static block at the end then calls NLS.initializeMessages with the bundle base name and this
 * class. That call matches each public, static, non-final field to the properties key with the
 * identical name and writes the text for the default locale into it. Callers read the fields
 * directly. Nothing here reloads them, so the values from that one load stay until some code
 * assigns new ones.
 */
package com.callelor.voiceartisan;

import org.eclipse.osgi.util.NLS;

/**
 * The class extends NLS, whose static initializeMessages does the loading in the static block
 * below. The class is final and its only constructor is private, so it is never instantiated or
 * subclassed and serves only as a holder of static fields. The loader reflects over the fields
 * this class itself declares, so a message field declared in some other class would not be filled
 * by the call made here.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the bundle in dotted form. The loader turns the dots into slashes and appends
	 * .properties, so the texts come from a messages.properties file in this class's own package
	 * folder, found through the class loader of Messages. Locale variants sit beside it with a
	 * suffix. With a default locale of de_DE, the loader tries messages_de_DE.properties, then
	 * messages_de.properties, then messages.properties. Because this field is private and final,
	 * the loader skips it and never treats it as a message key. The trailing marker tells Eclipse
	 * string-externalization tooling to leave this literal alone.
	 */
	private static final String BUNDLE_NAME = "com.callelor.voiceartisan.messages"; //$NON-NLS-1$
	
	//AbstractDescriptor
	public static String AbstractDescriptor_alreadyCreated;
	/**
	 * Each field is bound by its exact, case-sensitive name, so this one receives the value of the
	 * line whose key is AbstractDescriptor_creationFailure. If no loaded file has that key, the
	 * field is not left null. The loader fills it with placeholder text naming the missing key, so
	 * readers get visible text instead of a NullPointerException.
	 */
	public static String AbstractDescriptor_creationFailure;
	
	//CodeProtectionBlock
	public static String CodeProtectionBlock_protectionLabel;
	public static String CodeProtectionBlock_protectionLevelLabel;
	/**
	 * The CodeProtectionBlock heading above is a note for readers only. The loader ignores
	 * comments and declaration order, so this field with a CodeProtectionLevel prefix is loaded
	 * exactly like the two before it. Moving a field between groups, reordering fields, or
	 * reordering lines in the properties file changes nothing at runtime.
	 */
	public static String CodeProtectionLevel_encrypted;
	public static String CodeProtectionLevel_unprotected;
	
	//ConfigBlock
	public static String ConfigBlock_defaultOperatorLabel;
	/**
	 * A translated variant file need not repeat every key. A field such as this one takes its text
	 * from the most specific locale file that defines the key, and the lookup falls back key by
	 * key to messages.properties. A partial translation therefore leaves each untranslated entry
	 * in the base file's wording instead of leaving it empty.
	 */
	public static String ConfigBlock_errorNoProjectOrVad;
	public static String ConfigBlock_errorInvalidOperator;
	public static String ConfigBlock_errorInvalidProjectOrVad;
	/**
	 * A public static field can be read from any class, whatever heading it sits under. This one
	 * has a common_ prefix but is declared inside the ConfigBlock group. Changing its text in the
	 * properties file changes it for every class that reads it, not just for the class named in
	 * the heading.
	 */
	public static String common_label_browse;
	public static String ConfigBlock_label;
	public static String ConfigBlock_operatorLabel;
	public static String ConfigBlock_projectOrVadLabel;
	public static String ConfigBlock_selectProjectTitle;
	
	//ConfigMultiPageEditor
	public static String ConfigMultiPageEditor_errorTitle;
	public static String ConfigMultiPageEditor_loadOrParseError;
	public static String ConfigMultiPageEditor_nestedEditorError;
	public static String ConfigMultiPageEditor_parseError;
	
	//ConfigPropertyEditor
	public static String ConfigPropertyEditor_projectProperty;
	/**
	 * Texts arrive exactly as written in the properties file. Any {0}-style markers inside them
	 * stay as literal characters, because the loader substitutes nothing. Filling such markers
	 * with values is left to whatever code reads the field.
	 */
	public static String ConfigPropertyEditor_deviceSettings;
	public static String ConfigPropertyEditor_vocabulary;
	public static String ConfigPropertyEditor_emb;
	public static String ConfigPropertyEditor_rnp;
	public static String ConfigPropertyEditor_phoneticWords;
	
	//ConnectionHandlerLUTODR
	public static String ConnectionHandlerLUTODR_incomplete;
	/**
	 * The Prefix_suffix shape of these names is only a pattern of naming. The loader needs nothing
	 * more than a valid Java identifier equal to the key. A key containing a character that
	 * identifiers cannot hold, such as a dot or a hyphen, can never match a field here.
	 */
	public static String ConnectionHandlerLUTODR_lutPort;
	public static String ConnectionHandlerLUTODR_odrPort;
	public static String ConnectionHandlerLUTODR_received;
	/**
	 * A properties line whose key matches no field in this class is applied to nothing. Deleting a
	 * field therefore leaves its old line unused but harmless. Adding a field without adding its
	 * line gives that field the missing-key placeholder.
	 */
	public static String ConnectionHandlerLUTODR_response;
	
	//ConsolePropertiesAction
	public static String ConsolePropertiesAction_propertiesDialogTitle;
	
	//CreatePhraseButtonSelectionListener
	public static String CreatePhraseButtonSelectionListener_errorTitle;
	public static String CreatePhraseButtonSelectionListener_phraseExistsError;
	public static String CreatePhraseButtonSelectionListener_phraseRequiredError;
	/**
	 * This field and CreateSubstitutionButtonSelectionListener_substitutionRequiredError below are
	 * separate keys with separate texts. Editing one line in the properties file leaves the other
	 * field unchanged, so two messages meant to read alike must be kept alike by hand.
	 */
	public static String CreatePhraseButtonSelectionListener_substitutionRequiredError;
	
	//CreateSubstitutionButtonSelectionListener
	public static String CreateSubstitutionButtonSelectionListener_errorTitle;
	public static String CreateSubstitutionButtonSelectionListener_substitutionExistsError;
	public static String CreateSubstitutionButtonSelectionListener_substitutionRequiredError;
	
	//DeviceAddressBlock
	public static String DeviceAddressBlock_useDefaultLabel;
	
	//GlobalWordTableEditor
	public static String GlobalWordTableEditor_addButton;
	/**
	 * Renaming any field here needs the same rename of its key in messages.properties and in every
	 * locale variant. A reference to the old field name fails at compile time. A key left with its
	 * old name fails only at runtime, when the renamed field quietly gets the missing-key
	 * placeholder.
	 */
	public static String GlobalWordTableEditor_allWordsLabel;
	public static String GlobalWordTableEditor_dialogFilesLabel;
	public static String GlobalWordTableEditor_echoCheckbox;
	public static String GlobalWordTableEditor_enabledCheckbox;
	public static String GlobalWordTableEditor_enterNewVocab;
	public static String GlobalWordTableEditor_functionLabel;
	public static String GlobalWordTableEditor_newWordPrompt;
	public static String GlobalWordTableEditor_pythonFilesLabel;
	public static String GlobalWordTableEditor_removeButton;
	public static String GlobalWordTableEditor_searchPrompt;
	public static String GlobalWordTableEditor_titleAddVocabulary;
	public static String GlobalWordTableEditor_typeFilterText;
	public static String GlobalWordTableEditor_vocabAlreadyExists;
	public static String GlobalWordTableEditor_vocabularyLabel;
	public static String GlobalWordTableEditor_wordDetailsLabel;
	public static String GlobalWordTableEditor_wordLabel;
	
	//ParameterInputDialog
	public static String ParameterInputDialog_defaultValue;
	public static String ParameterInputDialog_parameter;
	public static String ParameterInputDialog_parameterName;
	public static String ParameterInputDialog_parameternameNotUnique;
	
	//PhoneticEditor
	public static String PhoneticEditor_globalWordCopySuccessMsg;
	/**
	 * The fields get their values during class initialization, which the JVM runs once and guards
	 * with a lock. Suppose a thread reads any field here while another thread is still
	 * initializing Messages. The first thread waits until the static block has finished, so it
	 * sees loaded text and not null.
	 */
	public static String PhoneticEditor_title;
	public static String PhoneticEditor_wordRetrievalErrorMsg;
	
	//PhoneticsPreferencePage
	public static String PhoneticsPreferencePage_defaultPhoneticsGroupTitle;
	public static String PhoneticsPreferencePage_restorePhoneticsDescription;
	public static String PhoneticsPreferencePage_restorePhoneticsTitle;
	
	//PhoneticTableEditor
	public static String PhoneticTableEditor_addButton;
	public static String PhoneticTableEditor_removeButton;
	public static String PhoneticTableEditor_editButton;
	public static String PhoneticTableEditor_importFileDialogTitle;
	public static String PhoneticTableEditor_localeLabel;
	public static String PhoneticTableEditor_invalidFileFormatError;
	public static String PhoneticTableEditor_fileReadError;
	public static String PhoneticTableEditor_fileNotFoundError;
	/**
	 * The fields are public and not final because the loader writes them by reflection. That same
	 * openness lets any code assign a new String to one of them. Such an assignment changes the
	 * text for every later reader, because there is a single copy per loaded Messages class.
	 */
	public static String PhoneticTableEditor_errorTitle;
	
	//PhoneticWordEditor
	public static String PhoneticWordEditor_buttonAddPhrase;
	public static String PhoneticWordEditor_buttonAddSubstitution;
	public static String PhoneticWordEditor_buttonRemovePhrase;
	public static String PhoneticWordEditor_buttonRemovePhraseLocale;
	public static String PhoneticWordEditor_buttonRemoveSubstitution;
	public static String PhoneticWordEditor_labelPhrase;
	public static String PhoneticWordEditor_labelPhrases;
	public static String PhoneticWordEditor_labelPronunciation;
	public static String PhoneticWordEditor_labelDisplay;
	public static String PhoneticWordEditor_labelImportFromFIL;
	public static String PhoneticWordEditor_labelImportFromVocab;
	public static String PhoneticWordEditor_labelLanguage;
	public static String PhoneticWordEditor_labelSubstitution;
	public static String PhoneticWordEditor_title;
	public static String PhoneticWordEditor_titleSubstitutions;
	
	//PropertiesEditor
	public static String PropertiesEditor_labelName;
	public static String PropertiesEditor_labelValue;
	/**
	 * The PropertiesEditor_ prefix here and the PropertyEditor_ prefix below differ by only a few
	 * letters, but they are distinct keys. A properties line written with the wrong prefix lands
	 * on no field and leaves the intended field holding its placeholder.
	 */
	public static String PropertiesEditor_typeValue;
	
	//PropertyAndPreferencePage
	public static String PropertyAndPreferencePage_configureWorkspace;
	public static String PropertyAndPreferencePage_enableProjectSpecific;
	
	//PropertyEditor
	public static String PropertyEditor_allProperties;
	public static String PropertyEditor_editable;
	public static String PropertyEditor_local;
	public static String PropertyEditor_localPropAlreadyExists;
	public static String PropertyEditor_newPropertyName;
	public static String PropertyEditor_overrideFrom;
	public static String PropertyEditor_overridePropAlreadyExists;
	public static String PropertyEditor_propertyDetails;
	public static String PropertyEditor_sourceProject;
	public static String PropertyEditor_titleAddProperty;
	
	//PropertyTableEditor
	public static String PropertyTableEditor_addButton;
	public static String PropertyTableEditor_removeButton;

	//DeviceAddressBlock
	public static String DeviceAddressBlock_label;
	
	//LaunchAppDelegate
	public static String LaunchAppDelegate_errorValidatingDiagram;
	/**
	 * Values are read once, when the class is initialized, from the files that the default locale
	 * selects at that moment. Changing the default locale later does not reload them. The texts
	 * stay in the first locale for as long as this class stays loaded.
	 */
	public static String LaunchAppDelegate_licensenotinstalled;
	public static String LaunchAppDelegate_preparingConfig;
	public static String LaunchAppDelegate_unresolvedProblems;
	
	//LaunchAppOnDeviceDelegate
	public static String LaunchAppOnDeviceDelegate_deviceNotFound;
	public static String LaunchAppOnDeviceDelegate_invalidIpAddress;
	
	//LaunchAppOnDeviceShortcut
	public static String LaunchAppOnDeviceShortcut_errorNotReachable;
	public static String LaunchAppOnDeviceShortcut_errorReasons;
	public static String LaunchAppOnDeviceShortcut_invalidDefaultIpAddress;
	public static String LaunchAppOnDeviceShortcut_launchConfigDescription;
	public static String LaunchAppOnDeviceShortcut_launchConfigErrorDescription;
	public static String LaunchAppOnDeviceShortcut_launchConfigSuffix;
	public static String LaunchAppOnDeviceShortcut_preferenceNotSet;
	
	//LaunchAppOnPCDelegate
	public static String LaunchAppOnPCDelegate_executableNotFound;
	public static String LaunchAppOnPCDelegate_unsupportedLanguage;
	public static String LaunchAppOnPCDelegate_unsupportedLanguageTitle;
	
	//LaunchAppOnPCShortcut
	public static String LaunchAppOnPCShortcut_launchNameSuffix;
	public static String LaunchAppOnPCShortcut_failureReasons;
	public static String LaunchAppOnPCShortcut_fileDeleted;
	/**
	 * These four common_ fields sit under the LaunchAppOnPCShortcut heading, but nothing ties them
	 * to that group. common_fileNotFound is also a different key from VoiceLUTODRView_fileNotFound
	 * and PhoneticTableEditor_fileNotFoundError, so each of those three texts is edited on its
	 * own.
	 */
	public static String common_fileNotFound;
	public static String common_directoryNotFound;
	public static String common_invalidDirectory;
	public static String common_invalidDeviceIpAddress;
	public static String LaunchAppOnPCShortcut_launchConfigDescription;
	/**
	 * This field and LaunchAppOnDeviceShortcut_preferenceNotSet share a suffix but not a key. A
	 * translation must supply both. If one is left out, it falls back to messages.properties, and
	 * to the placeholder if that file lacks the key too.
	 */
	public static String LaunchAppOnPCShortcut_preferenceNotSet;
	
	//LaunchAppShortcut
	public static String LaunchAppShortcut_chooseConfiguration;
	public static String LaunchAppShortcut_launchConfigNotFound;
	public static String common_launch;
	
	//EditConsoleAction
	public static String EditConsoleAction_actionName;
	public static String EditConsoleAction_tooltip;
	
	//EmbTableEditor
	public static String EmbTableEditor_addButton;
	public static String EmbTableEditor_errorTitle;
	public static String EmbTableEditor_fileNotFoundError;
	public static String EmbTableEditor_importButton;
	public static String EmbTableEditor_importFileMessage;
	public static String EmbTableEditor_readError;
	public static String EmbTableEditor_removeButton;
	public static String EmbTableEditor_tooManyWordsError;
	/**
	 * The five word labels, word1Label through word5Label, are five independent keys. The loader
	 * knows nothing of their numbering. Adding a sixth label means declaring a new field here and
	 * adding its key to each properties file that should translate it.
	 */
	public static String EmbTableEditor_word1Label;
	public static String EmbTableEditor_word2Label;
	public static String EmbTableEditor_word3Label;
	public static String EmbTableEditor_word4Label;
	public static String EmbTableEditor_word5Label;

	//RecordAndPlayBackExtract
	public static String RecordAndPlayBackExtract_NoPhrases_Message;
	/**
	 * Underscores inside the suffix, as in NoPhrases_Title, are ordinary identifier characters to
	 * the loader. Only the full name counts, so the key must have every underscore in the same
	 * place as the field name.
	 */
	public static String RecordAndPlayBackExtract_NoPhrases_Title;
	public static String RecordAndPlayBackExtract_RecordingStringSelection_Title;
	public static String RecordAndPlayBackExtract_RecordingStringsToAdd;
	public static String RecordAndPlayBackExtract_ResourceFileStrings;
	public static String RecordAndPlayBackExtract_ResourceSelect_Message;
	public static String RecordAndPlayBackExtract_ResourceSelection_Title;
	public static String RecordAndPlayBackExtract_SystemStrings;

	//RecordPlaybackEditor
	public static String RecordPlaybackEditor_file;
	public static String RecordPlaybackEditor_phrase;
	public static String RecordPlaybackEditor_addButton;
	public static String RecordPlaybackEditor_removeButton;
	
	//RecordPlaybackTableEditor
	public static String RecordPlaybackTableEditor_Extract;
	public static String RecordPlaybackTableEditor_Extract_Tooltip;
	
	//EnforceLicenseAction
	public static String EnforceLicenseAction_notProperLicense;
	
	//ExportOperatorAction
	public static String ExportOperatorAction_actionName;
	public static String ExportOperatorAction_tooltip;
	
	//ExportOperatorToConsoleAction
	public static String ExportOperatorToConsoleAction_actionName;
	public static String ExportOperatorToConsoleAction_tooltip;
	
	//LaunchAppShortcut
	public static String LaunchAppShortcut_launchDescription;
	/**
	 * The LaunchAppShortcut and DeviceAddressBlock headings each appear twice in this class. The
	 * fields under both copies form one flat set of keys, and the heading text has no effect on
	 * which key a field receives.
	 */
	public static String LaunchAppShortcut_pickConfiguration;
	
	//AddConsoleAction
	public static String AddConsoleAction_actionName;
	public static String AddConsoleAction_tooltip;
	
	//AddOperatorAction
	public static String AddOperatorAction_actionLabel;
	public static String AddOperatorAction_invalidOperatorNameError;
	public static String AddOperatorAction_operatorAlreadyExistsError;
	public static String AddOperatorAction_operatorNameLengthError;
	public static String AddOperatorAction_operatorNamePrompt;
	public static String AddOperatorAction_tooltip;
	
	//AddPhraseDialog
	public static String AddPhraseDialog_enterPhrasePrompt;
	public static String AddPhraseDialog_title;
	
	//AddSubstitutionDialog
	public static String AddSubstitutionDialog_buttonClose;
	public static String AddSubstitutionDialog_buttonCreate;
	public static String AddSubstitutionDialog_helpText;
	public static String AddSubstitutionDialog_requiredFieldsText;
	public static String AddSubstitutionDialog_spaceToken;
	public static String AddSubstitutionDialog_title;
	
	//AddVocabAction
	public static String AddVocabAction_AddVocabularyMessage;
	public static String AddVocabAction_AddVocabularyTitle;
	public static String AddVocabAction_OperationAborted_CouldNotOpen;
	public static String AddVocabAction_SelectVocabularyMessage;
	
	//ImportOperatorAction
	public static String ImportOperatorAction_actionName;
	public static String ImportOperatorAction_tooltip;
	
	//ImportOperatorFromConsoleAction
	public static String ImportOperatorFromConsoleAction_actionName;
	public static String ImportOperatorFromConsoleAction_tooltip;
	
	//ImportOperatorFromZipAction
	public static String ImportOperatorFromZipAction_actionName;
	public static String ImportOperatorFromZipAction_selectZipFilePrompt;
	public static String ImportOperatorFromZipAction_tooltip;
	
	//ActivationFormWizardPage
	public static String ActivationFormWizardPage_activationServerErrorDialogTitle;
	public static String ActivationFormWizardPage_emailAddress;
	public static String ActivationFormWizardPage_failureMessage;
	public static String ActivationFormWizardPage_failureTitle;
	public static String ActivationFormWizardPage_fillInFieldsPrompt;
	public static String ActivationFormWizardPage_firstName;
	public static String ActivationFormWizardPage_hoursPerWeek;
	public static String ActivationFormWizardPage_invalidEmailAddress;
	public static String ActivationFormWizardPage_jobTitle;
	public static String ActivationFormWizardPage_lastName;
	public static String ActivationFormWizardPage_objectOrientedLanguages;
	public static String ActivationFormWizardPage_pageDescription;
	public static String ActivationFormWizardPage_provideInfoPrompt;
	public static String ActivationFormWizardPage_requiredLegend;
	public static String ActivationFormWizardPage_successMessage;
	public static String ActivationFormWizardPage_title;
	public static String ActivationFormWizardPage_yearsOfExperienceCurrent;
	public static String ActivationFormWizardPage_yearsOfExperienceSimilar;
	//LicenseAndActivationResultWizardPage
	public static String LicenseAndActivationResultWizardPage_title;
	public static String VoiceArtisanLicense_Activation_Error;
	//LicenseAndActivationWizard
	public static String LicenseAndActivationWizard_title;
	public static String LicenseAndActivationWizard_validLicenseMessage;

	//LicensePreferencePage
	public static String LicensePreferencePage_activationGroupTitle;
	public static String LicensePreferencePage_currentLicenseGroupTitle;
	public static String LicensePreferencePage_currentlyLicensed;
	public static String LicensePreferencePage_importLicensePrompt;
	public static String LicensePreferencePage_licenseExpiration;
	
	//MainTab
	public static String MainTab_label;
	
	//PythonEncrypter
	public static String PythonEncrypter_encryptionError;
	
	//ManageFiltersDialog
	public static String ManageFiltersDialog_addNewFilterMenu;
	public static String ManageFiltersDialog_applicationLogFilterName;
	public static String ManageFiltersDialog_enterFilterPrompt;
	public static String ManageFiltersDialog_filtersLabel;
	public static String ManageFiltersDialog_manageFiltersMenu;
	public static String ManageFiltersDialog_newButton;
	public static String ManageFiltersDialog_newFilterTitle;
	public static String ManageFiltersDialog_patternLabel;
	public static String ManageFiltersDialog_recognitionFilterName;
	public static String ManageFiltersDialog_removeButton;
	public static String ManageFiltersDialog_speakPromptFilterName;
	
	//ManagePortsDialog
	public static String ManagePortsDialog_portNumbersMustNotEqual;

	//OperatorArchive
	public static String OperatorArchive_directoryCreationError;
	
	//OperatorsView
	public static String OperatorsView_archiveError;
	public static String OperatorsView_archiveErrorDialogTitle;
	public static String OperatorsView_archiveSaveError;
	public static String OperatorsView_default;
	/**
	 * The key for this field must keep the capital letters exactly as the field name has them,
	 * TItle included. A key written with different capitalization binds to nothing, and this field
	 * keeps the placeholder.
	 */
	public static String OperatorsView_deleteErrorDialogTItle;
	public static String OperatorsView_deletePrompt;
	public static String OperatorsView_invalidOperatorDescriptorError;
	public static String OperatorsView_multiTemplatesTrained;
	public static String OperatorsView_noConsoleDialogTitle;
	public static String OperatorsView_noConsoleError;
	public static String OperatorsView_noOperatorInZipError;
	/**
	 * OperatorsView_oneTemplateTrained and OperatorsView_multiTemplatesTrained are two separate
	 * keys. The loader fills both and chooses neither. Which one is shown for a given count is
	 * decided by the code that reads them.
	 */
	public static String OperatorsView_oneTemplateTrained;
	public static String OperatorsView_operatorDescriptorError;
	public static String OperatorsView_operatorExported;
	public static String OperatorsView_operatorImported;
	public static String OperatorsView_readTemplatesError;
	public static String OperatorsView_selectConsoleDialogTitle;
	public static String OperatorsView_zipErrorDialogTitle;
	public static String OperatorsView_zipReadError;
	
	//RefreshAction
	public static String RefreshAction_actionName;
	public static String RefreshAction_tooltip;
	
	//RemoveConsoleAction
	public static String RemoveConsoleAction_actionName;
	public static String RemoveConsoleAction_tooltip;
	
	//RemoveSelectedAction
	public static String RemoveSelectedAction_actionName;
	public static String RemoveSelectedAction_tooltip;
	
	//SelectLicenseWizardPage
	public static String SelectLicenseWizardPage_importPrompt;
	public static String SelectLicenseWizardPage_invalidLicenseError;
	public static String SelectLicenseWizardPage_invalidLicenseStatus;
	public static String SelectLicenseWizardPage_selectFilePrompt;
	public static String SelectLicenseWizardPage_successMessage;
	public static String SelectLicenseWizardPage_title;
	
	//SetAsDefaultAction
	public static String SetAsDefaultAction_actionName;
	public static String SetAsDefaultAction_tooltip;
	
	//SettingsDialog
	public static String SettingsDialog_errorDialogTitle;
	public static String SettingsDialog_portNumberError;
	/**
	 * This field and ManagePortsDialog_portNumbersMustNotEqual above have the same suffix but are
	 * loaded from two different keys. A change to one text in the properties file does not reach
	 * the other field.
	 */
	public static String SettingsDialog_portNumbersMustNotEqual;
	
	//StateInputDialog
	public static String StateInputDialog_state;
	public static String StateInputDialog_stateName;
	public static String StateInputDialog_stateNameNotUnique;
	
	//VafBuilder
	public static String VafBuilder_AudioFileNotFound;
	
	//VCEConfigBlock
	public static String VCEConfigBlock_ttsLabel;
	
	//VCEInstallAction
	public static String VCEInstallAction_install;
	/**
	 * Code refers to these texts as Messages.FieldName. A misspelled reference is therefore a
	 * compile error, while the string key in the properties file is checked only when the loader
	 * runs.
	 */
	public static String VCEInstallAction_installError;
	public static String VCEInstallAction_installUndo;
	
	//VCEUninstallAction
	public static String VCEUninstallAction_uninstall;
	public static String VCEUninstallAction_uninstallError;
	public static String VCEUninstallAction_uninstallUndo;
	public static String VCEUninstallAction_upgrade;
	
	//VCPCHelper
	public static String VCPCHelper_defaultInterpreterToken;
	public static String VCPCHelper_installedAsJarError;
	public static String VCPCHelper_interpreterListError;
	public static String VCPCHelper_interpreterSetupError;
	public static String VCPCHelper_noPluginDirError;
	public static String VCPCHelper_setUpMSVC;
	public static String VCPCHelper_templateCopyError;
	public static String VCPCHelper_templateCopySuccess;
	
	//ViewValidateByFileExtension
	public static String ViewValidateByFileExtension_selectedStatus;
	public static String ViewValidateByFileExtension_selectionRestriction;
	
	//ViewWithVoiceConsoleSupport
	public static String ViewWithVoiceConsoleSupport_exceptionErrorMsg;
	public static String ViewWithVoiceConsoleSupport_importOperAndMultiTemplatesMsg;
	public static String ViewWithVoiceConsoleSupport_importOperAndOneTemplateMsg;
	public static String ViewWithVoiceConsoleSupport_multiTemplatesExistMsg;
	public static String ViewWithVoiceConsoleSupport_oneTemplateExistsMsg;
	public static String ViewWithVoiceConsoleSupport_serviceAccessError;
	public static String ViewWithVoiceConsoleSupport_uploadedOperAndMultiTemplatesMsg;
	public static String ViewWithVoiceConsoleSupport_uploadedOperAndSingleTemplateMsg;
	public static String ViewWithVoiceConsoleSupport_webServiceErrorTitle;
	
	//VoiceAppDeploy
	public static String VoiceAppDeploy_errorProblems;
	public static String VoiceAppDeploy_title;
	
	//VoiceApplicationArchive
	public static String VoiceApplicationArchive_compilationError;
	public static String VoiceApplicationArchive_invalidProtectionType;
	
	//VoiceApplicationBuilder
	public static String VoiceApplicationBuilder_badReferencedProject;
	public static String VoiceApplicationBuilder_incompatibaleVCE;
	public static String VoiceApplicationBuilder_invalidVCE;
	public static String VoiceApplicationBuilder_invalidLocaleError;
	
	//VoiceApplicationConfiguration
	public static String VoiceApplicationConfiguration_readError;
	public static String VoiceApplicationConfiguration_validationError;
	
	//VoiceApplicationConfigurationSource
	public static String VoiceApplicationConfigurationSource_readError;
	
	//VoiceApplicationDescriptor
	public static String VoiceApplicationDescriptor_missingStartFunction;
	
	//VoiceApplicationExportWizard
	public static String VoiceApplicationExportWizard_labelChooseLocation;
	public static String VoiceApplicationExportWizard_labelChooseProject;
	public static String VoiceApplicationExportWizard_title;
	
	// Voice application Mock catalyst wizard.
	public static String VoiceApplicationExportMockWizard_title;
	
	//VoiceApplicationExportWizardLocationPage
	public static String VoiceApplicationExportWizardLocationPage_errorCouldNotCreateDir;
	public static String VoiceApplicationExportWizardLocationPage_errorCreationException;
	public static String VoiceApplicationExportWizardLocationPage_errorDestDirRequired;
	public static String VoiceApplicationExportWizardLocationPage_errorDestFileRequired;
	public static String VoiceApplicationExportWizardLocationPage_errorInvalidProjectLocation;
	public static String VoiceApplicationExportWizardLocationPage_errorNotADirectory;
	public static String VoiceApplicationExportWizardLocationPage_errorNoProject;
	public static String VoiceApplicationExportWizardLocationPage_export;
	public static String VoiceApplicationExportWizardLocationPage_labelBrowse;
	public static String VoiceApplicationExportWizardLocationPage_labelCodeProtectionGroup;
	public static String VoiceApplicationExportWizardLocationPage_labelContents;
	public static String VoiceApplicationExportWizardLocationPage_labelDefaultLocation;
	public static String VoiceApplicationExportWizardLocationPage_labelDirectory;
	public static String VoiceApplicationExportWizardLocationPage_labelFileName;
	public static String VoiceApplicationExportWizardLocationPage_labelLevel;
	public static String VoiceApplicationExportWizardLocationPage_messageSelectDirectory;
	public static String VoiceApplicationExportWizardLocationPage_successDetail;
	public static String VoiceApplicationExportWizardLocationPage_successTitle;
	public static String VoiceApplicationExportWizardLocationPage_title;
	public static String VoiceApplicationExportWizardLocationPage_toggleDontShowAgain;
	
	// task package generation message
	public static String VoiceApplicationMockCatalystExportWizard_buildpackage;
	public static String VoiceApplicationMockCatalystExportWizard_buildvad;
	public static String VoiceApplicationMockCatalystExportWizard_creating_task_package;
	
	
	//VoiceApplicationNewProjectWizard
	public static String VoiceApplicationNewProjectWizard_configFileError;
	public static String VoiceApplicationNewProjectWizard_createDefaultDialogTitle;
	public static String VoiceApplicationNewProjectWizard_creationErrorDialogTitle;
	public static String VoiceApplicationNewProjectWizard_helloWorldPrompt;
	public static String VoiceApplicationNewProjectWizard_resourceCaseError;
	public static String VoiceApplicationNewProjectWizard_selectTemplate;
	public static String VoiceApplicationNewProjectWizard_startNodeName;
	public static String VoiceApplicationNewProjectWizard_templates;
	
	//VoiceApplicationNewProjectWizardGeneralPage
	public static String VoiceApplicationNewProjectWizardGeneralPage_configInterpreterError;
	public static String VoiceApplicationNewProjectWizardGeneralPage_labelCreateSampleDialog;
	public static String VoiceApplicationNewProjectWizardGeneralPage_labelCreateBuildXML;
	
	//VoiceApplicationNewTaskWizard
	public static String VoiceApplicationNewTaskWizard_classWillBeExtended;
	public static String VoiceApplicationNewTaskWizard_newTaskBaseClass;
	public static String VoiceApplicationNewTaskWizard_specifyClassParamStates;
	public static String VoiceApplicationNewTaskWizard_specifyFileName;
	public static String VoiceApplicationNewTaskWizard_taskBaseClass;
	public static String VoiceApplicationNewTaskWizard_taskBaseClassDetail;
	public static String VoiceApplicationNewTaskWizard_voiceTaskDetail;
	
	//VoiceApplicationTaskFileLocationPage
	public static String VoiceApplicationTaskFileLocationPage_errTaskTopLevel;
	
	//VoiceApplicationTaskInformationPage
	public static String VoiceApplicationTaskInformationPage_className;
	public static String VoiceApplicationTaskInformationPage_errorClassNameEmpty;
	public static String VoiceApplicationTaskInformationPage_errorSpaceNotAllowed;
	public static String VoiceApplicationTaskInformationPage_parameters;
	public static String VoiceApplicationTaskInformationPage_paramMustHaveDefault;
	public static String VoiceApplicationTaskInformationPage_paramNoSpace;
	public static String VoiceApplicationTaskInformationPage_states;
	public static String VoiceApplicationTaskInformationPage_taskStateNoSpace;
	
	//VoiceApplicationTemplateSelectionPage
	public static String VoiceApplicationTemplateSelectionPage_availableTemplates;
	public static String VoiceApplicationTemplateSelectionPage_createUsingTemplate;
	
	//VoiceApplicationValidator
	public static String VoiceApplicationValidator_duplicateWord;
	public static String VoiceApplicationValidator_errorCheckingPyFile;
	public static String VoiceApplicationValidator_errorCleaningApplication;
	public static String VoiceApplicationValidator_errorDeletingDiagramMarkers;
	public static String VoiceApplicationValidator_errorLoadingDiagram;
	public static String VoiceApplicationValidator_errorValidatingDiagram;
	public static String VoiceApplicationValidator_errorValidatingDialogs;
	public static String VoiceApplicationValidator_invalidDiagramFormat;
	public static String VoiceApplicationValidator_invalidFileFormat;
	public static String VoiceApplicationValidator_invalidMethodName;
	public static String VoiceApplicationValidator_invalidPythonFileName;
	public static String VoiceApplicationValidator_invalidPythonPackageName;
	public static String VoiceApplicationValidator_missingFile;
	public static String VoiceApplicationValidator_unsupportedFilename;
	public static String VoiceApplicationValidator_unsupportedProjectname;
	public static String VoiceApplicationValidator_errorValidatingStartMode;
	public static String VoiceApplicationValidator_phoneticPhraseBlank;
	public static String VoiceApplicationValidator_phoneticSubstitutionBlank;
	public static String VoiceApplicationValidator_duplicateName;
	public static String VoiceApplicationValidator_invalidPropertyValue;
	public static String VoiceApplicationValidator_invalidBooleanValue;
	public static String VoiceApplicationValidator_duplicateSequenceOfWords;
	public static String VoiceApplicationValidator_recordingFileDoesNotExist;
	public static String VoiceApplicationValidator_maxRecordingsLimit;
	public static String VoiceApplicationValidator_phraseBlank;
	public static String VoiceApplicationValidator_missingVocabularyWord;
	public static String VoiceApplicationValidator_fileBlank;
	public static String VoiceApplicationValidator_nameBlank;
	public static String VoiceApplicationValidator_duplicatePhrase;
	public static String VoiceApplicationValidator_similarPropertyNames;
	public static String VoiceApplicationValidator_startFunctionNotFound;
	public static String VoiceApplicationValidator_vafFileCount;
	public static String VoiceApplicationValidator_vafFileAndRPExist;
	public static String VoiceApplicationValidator_wordBlank;
	public static String VoiceApplicationValidator_wordIsTalkman;
	public static String VoiceApplicationValidator_dialogFilenameContainsPeriod;
	public static String VoiceApplicationValidator_dialogMustResideUnderDialogsFolder;

	//VoiceApplicationWizard
	public static String VoiceApplicationWizard_labelSelectProjects;
	public static String VoiceApplicationWizard_propertiesPageTitle;
	public static String VoiceApplicationWizard_referencePageTitle;
	public static String VoiceApplicationWizard_title;
	
	//VoiceApplicationWizardGeneralPage
	public static String VoiceApplicationWizardGeneralPage_errorExists;
	public static String VoiceApplicationWizardGeneralPage_errorLocationExists;
	public static String VoiceApplicationWizardGeneralPage_errorLocationInvalid;
	public static String VoiceApplicationWizardGeneralPage_errorLocationRequired;
	public static String VoiceApplicationWizardGeneralPage_errorNameRequired;
	public static String VoiceApplicationWizardGeneralPage_labelBrowse;
	public static String VoiceApplicationWizardGeneralPage_labelContents;
	public static String VoiceApplicationWizardGeneralPage_labelDefaultLocation;
	public static String VoiceApplicationWizardGeneralPage_labelDirectory;
	public static String VoiceApplicationWizardGeneralPage_labelProjectName;
	public static String VoiceApplicationWizardGeneralPage_messageSelectDir;
	public static String VoiceApplicationWizardGeneralPage_title;
	
	//VoiceAppOnPCRunner
	public static String VoiceAppOnPCRunner_consoleTitle;
	
	//VoiceAppRunner
	public static String VoiceAppRunner_0;
	public static String VoiceAppRunner_invalidOperatorError;
	public static String VoiceAppRunner_noOperatorError;
	public static String VoiceAppRunner_noVAD;
	public static String VoiceAppRunner_operatorNamePrompt;
	public static String VoiceAppRunner_taskPackageError;
	
	//VoiceAppTabGroup
	public static String VoiceAppTabGroup_devicePropertiesTab;
	public static String VoiceAppTabGroup_projectPropertiesTab;
	
	//VoiceArtisanLibView
	public static String VoiceArtisanLibView_addProjectAction;
	public static String VoiceArtisanLibView_ContinueQuestion;
	public static String VoiceArtisanLibView_CreatingWorkspaceProject;
	public static String VoiceArtisanLibView_installLibraryError;
	public static String VoiceArtisanLibView_InstallRequiredLibraries;
	public static String VoiceArtisanLibView_LibraryDependencyMessage;
	public static String VoiceArtisanLibView_libraryDialogTitle;
	public static String VoiceArtisanLibView_librarySuccessMsg;
	public static String VoiceArtisanLibView_locationColumn;
	public static String VoiceArtisanLibView_nameColumn;
	public static String VoiceArtisanLibView_overwriteLibrariesPrompt;
	public static String VoiceArtisanLibView_overwriteLibraryPrompt;
	public static String VoiceArtisanLibView_overwriteSomeLibrariesPrompt;
	public static String VoiceArtisanLibView_selectLibraryError;
	public static String VoiceArtisanLibView_UninstalledLibraries;
	public static String VoiceArtisanLibView_versionColumn;
	
	//VoiceArtisanLicense
	public static String VoiceArtisanLicense_illFormedXMLError;
	public static String VoiceArtisanLicense_invalidLicenseFormat;
	public static String VoiceArtisanLicense_unknownLicenseError;
	
	//VoiceArtisanLicenseFile
	public static String VoiceArtisanLicenseFile_Error_NoSignature;
	public static String VoiceArtisanLicenseFile_Error_NoCallelorLicenseElement;
	public static String VoiceArtisanLicenseFile_Expired;
	public static String VoiceArtisanLicenseFile_UnsupportedVersion;
	public static String VoiceArtisanLicenseFile_Perform_Signature_Failed;
	public static String VoiceArtisanLicenseFile_Signature_Failed;
	public static String VoiceArtisanLicenseFile_Will_Expire;

	//VoiceArtisanLogger
	public static String VoiceArtisanLogger_unexpectedError;
	
	//VoiceArtisanPlugin
	public static String VoiceArtisanPlugin_errorMessage;
	public static String VoiceArtisanPlugin_errorTitle;
	public static String VoiceArtisanPlugin_unexpectedError;
	public static String VoiceArtisanPlugin_warningMessage;
	public static String VoiceArtisanPlugin_warningTitle;
	
	//VoiceArtisanPreferencePage
	public static String VoiceArtisanPreferencePage_deviceIpAddress;
	public static String VoiceArtisanPreferencePage_licenseGroupTitle;
	public static String VoiceArtisanPreferencePage_licenseInstalledMessage;
	public static String VoiceArtisanPreferencePage_licenseNotInstalledMessage;
	public static String VoiceArtisanPreferencePage_operatorArchivePath;
	
	//CallelorVoicePreferencePage
	public static String CallelorVoicePreferencePage_versionHeader;
	public static String CallelorVoicePreferencePage_voiceClientFrameTitle;
	public static String CallelorVoicePreferencePage_noVoiceCatalystError;
	public static String CallelorVoicePreferencePage_configDialogTitle;
	public static String CallelorVoicePreferencePage_configErrorMessage;
	public static String CallelorVoicePreferencePage_configInterpreter;
	public static String CallelorVoicePreferencePage_configSuccessMessage;
	public static String CallelorVoicePreferencePage_interpreterInfoError;
	public static String CallelorVoicePreferencePage_interpreterPathHeader;
	public static String CallelorVoicePreferencePage_interpreterSetupTitle;
	public static String CallelorVoicePreferencePage_languageLabel;

	//VoiceClientBlock
	public static String VoiceClientBlock_executableNotFound;
	public static String VoiceClientBlock_label;
	
	//VoiceConsoleDialog
	public static String VoiceConsoleDialog_baseURL;
	public static String VoiceConsoleDialog_baseURLInvalid;
	public static String VoiceConsoleDialog_baseURLRrequired;
	public static String VoiceConsoleDialog_loginName;
	public static String VoiceConsoleDialog_loginNameRequired;
	public static String VoiceConsoleDialog_name;
	public static String VoiceConsoleDialog_nameAlreadyExists;
	public static String VoiceConsoleDialog_nameRequired;
	public static String VoiceConsoleDialog_password;
	public static String VoiceConsoleDialog_passwordRequired;
	public static String VoiceConsoleDialog_prompt;
	public static String VoiceConsoleDialog_siteId;
	public static String VoiceConsoleDialog_siteIdInvalid;
	public static String VoiceConsoleDialog_siteIdRequired;
	public static String VoiceConsoleDialog_title;
	
	//VoiceConsoleService
	public static String VoiceConsoleService_invalidServiceURLError;
	public static String VoiceConsoleService_operatorNotFoundError;
	public static String VoiceConsoleService_serviceErrorPrompt;
	
	//VoiceConsoleView
	public static String VoiceConsoleView_deleteDialogPrompt;
	public static String VoiceConsoleView_deleteDialogPromptTitle;
	public static String VoiceConsoleView_noOperatorsAtSiteError;
	public static String VoiceConsoleView_noOperatorsInArchiveError;
	public static String VoiceConsoleView_noOperatorsTitle;
	public static String VoiceConsoleView_selectOperatorDialogTitle;
	public static String VoiceConsoleView_tooltip;
	
	//VoiceDeviceLogView
	public static String VoiceDeviceLogView_91;
	public static String VoiceDeviceLogView_buttonBrowse;
	public static String VoiceDeviceLogView_buttonShowLogs;
	public static String VoiceDeviceLogView_cleanAllLogsTitle;
	public static String VoiceDeviceLogView_cleanLogsTitle;
	public static String VoiceDeviceLogView_clearLogsAction;
	public static String VoiceDeviceLogView_clearLogsTitle;
	public static String VoiceDeviceLogView_clearViewAction;
	public static String VoiceDeviceLogView_deleteAllLogsPrompt;
	public static String VoiceDeviceLogView_deleteLogsSuccess;
	public static String VoiceDeviceLogView_destinationProjectPrompt;
	public static String VoiceDeviceLogView_exportAllLogsTitle;
	public static String VoiceDeviceLogView_exportLogsTitle;
	public static String VoiceDeviceLogView_findLabel;
	/**
	 * Keys are case-sensitive, so generateLutDataSuccess here and generateLUTDataTitle on the next
	 * line need their keys written with Lut and LUT exactly as shown. A key spelled with the other
	 * case matches neither field.
	 */
	public static String VoiceDeviceLogView_generateLutDataSuccess;
	public static String VoiceDeviceLogView_generateLUTDataTitle;
	public static String VoiceDeviceLogView_generateScriptAction;
	public static String VoiceDeviceLogView_generateTestScript;
	public static String VoiceDeviceLogView_generateScriptSuccess;
	public static String VoiceDeviceLogView_generateTestScriptTitle;
	public static String VoiceDeviceLogView_generateScriptSelectLogFile;
	public static String VoiceDeviceLogView_getLUTDataFileAction;
	public static String VoiceDeviceLogView_location;
	public static String VoiceDeviceLogView_logExportError;
	public static String VoiceDeviceLogView_logExportSuccess;
	public static String VoiceDeviceLogView_lutDataGenerationError;
	public static String VoiceDeviceLogView_manageFilterAction;
	public static String VoiceDeviceLogView_manageLogFilters;
	public static String VoiceDeviceLogView_noLogsToClear;
	public static String VoiceDeviceLogView_noLogsToExport;
	public static String VoiceDeviceLogView_noLogsToParse;
	public static String VoiceDeviceLogView_noLogsToShow;
	public static String VoiceDeviceLogView_scriptGenerationError;
	public static String VoiceDeviceLogView_scriptGenerationSuccess;
	public static String VoiceDeviceLogView_selectInstalledVCE;
	public static String VoiceDeviceLogView_selectProjectTitle;
	public static String VoiceDeviceLogView_viewLogsTitle;
	public static String VoiceDeviceLogView_ZipExtractionTitle;
	
	//VoiceDeviceView
	public static String VoiceDeviceView_compiled;
	public static String VoiceDeviceView_labelClear;
	public static String VoiceDeviceView_labelScrollLock;
	public static String VoiceDeviceView_labelMinus;
	public static String VoiceDeviceView_labelOperator;
	public static String VoiceDeviceView_labelPlayPause;
	public static String VoiceDeviceView_labelPlus;
	public static String VoiceDeviceView_labelStartListener;
	public static String VoiceDeviceView_labelStopListener;
	public static String VoiceDeviceView_labelTerminate;
	public static String VoiceDeviceView_labelSettings;
	public static String VoiceDeviceView_labelListPort;
	public static String VoiceDeviceView_labelCommandPort;
	public static String VoiceDeviceView_lastLaunched;
	public static String VoiceDeviceView_manageFiltersMenu;
	public static String VoiceDeviceView_processIdCheckbox;
	public static String VoiceDeviceView_showAdditionalInfo;
	public static String VoiceDeviceView_tickCountCheckbox;
	public static String VoiceDeviceView_timeStampCheckbox;
	public static String VoiceDeviceView_tooltipClearContents;
	public static String VoiceDeviceView_tooltipScrollLock;
	public static String VoiceDeviceView_tooltipMinus;
	public static String VoiceDeviceView_tooltipOperator;
	public static String VoiceDeviceView_tooltipPlayPause;
	public static String VoiceDeviceView_tooltipPlus;
	public static String VoiceDeviceView_tooltipTerminate;
	public static String VoiceDeviceView_filters;
	public static String VoiceDeviceView_refreshHistory;

	//VoiceLogView
	public static String VoiceLogView_logFiles;

	//VoiceLUTODRView
	public static String VoiceLUTODRView_labelSettings;
	public static String VoiceLUTODRView_labelCheck;
	public static String VoiceLUTODRView_lutPort;
	public static String VoiceLUTODRView_odrPort;
	public static String VoiceLUTODRView_byteValue;
	public static String VoiceLUTODRView_labelChooseDir;
	public static String VoiceLUTODRView_macthMode;
	public static String VoiceLUTODRView_selectFileDialogTitle;
	public static String VoiceLUTODRView_showResponses;
	public static String VoiceLUTODRView_tooltipStopLut;
	public static String VoiceLUTODRView_tooltipStartLut;
	public static String VoiceLUTODRView_tooltipStopOdr;
	public static String VoiceLUTODRView_tooltipStartOdr;
	public static String VoiceLUTODRView_tooltipChooseDir;
	public static String VoiceLUTODRView_tooltipCheckContents;
	public static String VoiceLUTODRView_confirmationByte;
	public static String VoiceLUTODRView_tooltipSettingsContent;
	public static String VoiceLUTODRView_labelLUT;
	public static String VoiceLUTODRView_labelNotConnected;
	public static String VoiceLUTODRView_labelODR;
	public static String VoiceLUTODRView_parseException;
	public static String VoiceLUTODRView_fileParseException;
	public static String VoiceLUTODRView_saxParseException;
	public static String VoiceLUTODRView_fileChanged;
	public static String VoiceLUTODRView_fileNotFound;
	public static String VoiceLUTODRView_fileSelected;
	public static String VoiceLUTODRView_reloadResponsePrompt;
	public static String VoiceLUTODRView_socketBind;
	public static String VoiceLUTODRView_socketEception;
	/**
	 * Each locale variant file must use these same key names, never translated ones. Only the
	 * values are translated. A variant line with a translated key matches no field, and the field
	 * then falls back to the base file.
	 */
	public static String VoiceLUTODRView_socketOutOfBound;
	
	//XMLSchemaValidator
	public static String XMLSchemaValidator_xmlDocumentError;
	
	/**
	 * From here to the end, the fields have no group heading. They are loaded by the same name
	 * matching as every field above, so the missing heading has no effect on their values.
	 */
	public static String ExternalizeStringsAction_label;
	public static String ExternalizeStringsAction_dialog_title;
	public static String FindStringsToExternalizeAction_label;
	public static String FindStringsToExternalizeAction_dialog_title;
	public static String FindStringsToExternalizeAction_error_message;
	public static String FindStringsToExternalizeAction_error_cannotBeParsed;
	public static String FindStringsToExternalizeAction_foundStrings;
	public static String FindStringsToExternalizeAction_noStrings;
	/**
	 * The singular and plural texts are two keys, each loaded on its own. Picking one of them for
	 * a given count happens outside this class.
	 */
	public static String FindStringsToExternalizeAction_non_externalized_singular;
	public static String FindStringsToExternalizeAction_non_externalized_plural;
	public static String FindStringsToExternalizeAction_button_label;
	public static String FindStringsToExternalizeAction_find_strings;
	public static String createFile_creating_resource;
	public static String createFile_Create_file;
	public static String CreateFileChange_error_exists;
	public static String CreateFileChange_error_unknownLocation;
	public static String ExternalizeWizard_name;
	public static String ExternalizeWizard_select;
	public static String ExternalizeWizardPage_title;
	public static String ExternalizeWizardPage_description;
	public static String ExternalizeWizardPage_exception_title;
	public static String ExternalizeWizardPage_exception_message;
	public static String ExternalizeWizardPage_common_prefix;
	public static String ExternalizeWizardPage_context;
	public static String ExternalizeWizardPage_strings_to_externalize;
	public static String ExternalizeWizardPage_Externalize_Selected;
	public static String ExternalizeWizardPage_Ignore_Selected;
	public static String ExternalizeWizardPage_Revert_Selected;
	public static String ExternalizeWizardPage_Rename_Keys;
	public static String ExternalizeWizardPage_NLSInputDialog_Label;
	public static String ExternalizeWizardPage_NLSInputDialog_Enter_key;
	public static String ExternalizeWizardPage_NLSInputDialog_ext_Label;
	public static String ExternalizeWizardPage_NLSInputDialog_Enter_value;
	public static String ExternalizeWizardPage_NLSInputDialog_Title;
	public static String ExternalizeWizardPage_NLSInputDialog_Error_empty_key;
	public static String ExternalizeWizardPage_NLSInputDialog_Error_invalid_key;
	public static String ExternalizeWizardPage_key;
	public static String ExternalizeWizardPage_value;
	public static String ExternalizeWizardPage_Edit_key_and_value;
	public static String ExternalizeWizardPage_configure_button;
	public static String ExternalizeWizardPage_warning_conflicting;
	public static String ExternalizeWizardPage_warning_keymissing;
	public static String ExternalizeWizardPage_warning_keyInvalid;
	public static String ExternalizeWizardPage_filter_label;
	public static String RenameKeysDialog_title;
	public static String RenameKeysDialog_description_noprefix;
	public static String RenameKeysDialog_description_withprefix;
	public static String ResourceSelectionDialog_None;
	public static String ResourceSelectionDialog_NoPhrasesSelected;
	public static String ResourceSelectionDialog_NoResourcesSelected;
	public static String ResourceSelectionDialog_SelectTTSLocale;
	public static String NLSSourceModifier_replace_value;
	public static String NLSSourceModifier_replace_key;
	public static String NLSSourceModifier_externalize;
	public static String NLSSourceModifier_remove_accessor;
	public static String NLSSourceModifier_remove_tag;
	public static String NLSSourceModifier_change_description;
	public static String NLSSourceModifier_add_tag;
	public static String NLSRefactoring_compilation_unit;
	public static String NLSRefactoring_checking;
	public static String NLSRefactoring_pattern_empty;
	public static String NLSRefactoring_pattern_does_not_contain;
	public static String NLSRefactoring_Only_the_first_occurrence_of;
	/**
	 * Despite their suffixes, NLSRefactoring_null and NLSRefactoring_empty are ordinary keys.
	 * After loading, each holds the text the properties file gives it, or the missing-key
	 * placeholder, and never the Java null value.
	 */
	public static String NLSRefactoring_null;
	public static String NLSRefactoring_empty;
	public static String NLSRefactoring_should_not_contain;
	public static String NLSRefactoring_nothing_to_do;
	public static String NLSRefactoring_will_be_created;
	public static String NLSRefactoring_no_strings;
	public static String NLSRefactoring_warning;
	public static String NLSRefactoring_change_name;
	public static String NLSPropertyFileModifier_add_entry;
	public static String NLSPropertyFileModifier_change_name;
	public static String NLSPropertyFileModifier_replace_entry;
	public static String NLSPropertyFileModifier_remove_entry;
	public static String TaskBaseTaskRunnerTemplate_description;
	public static String TaskBaseTaskRunnerTemplate_primaryDescription;
	public static String TaskBaseTaskRunnerTemplate_taskBaseDetail;
	public static String TaskBaseTaskRunnerTemplate_taskBaseProject;
	public static String TaskBaseTaskRunnerTemplate_taskDetail;
	/**
	 * This key is separate from ParameterInputDialog_defaultValue, and
	 * TaskParameterHandler_parameter below is separate from ParameterInputDialog_parameter. Each
	 * pair can hold different wording.
	 */
	public static String TaskParameterHandler_defaultValue;
	/**
	 * The static block after these declarations does the loading. None of the fields has an
	 * initializer, which matters because Java runs static initializers in textual order. An
	 * initializer on a field declared before the block would be overwritten by the loader. One on
	 * a field declared after the block would overwrite the loaded text.
	 */
	public static String TaskParameterHandler_parameter;


	static {
	// initialize resource bundle
	NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated. All use goes through the
	 * static fields, and class initialization has run the loading block before any such use can
	 * see a value.
	 */
	private Messages() {
	}

}
