package com.callelor.voiceartisan.licensing;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.SetPropertiesRule;
import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.xml.sax.SAXException;

public class VoiceArtisanLicense {

	// The number of days before a license expires that triggers warning
	// about pending expiration.
	private static final int  LICENSE_EXPIRATION_WARNING_DAYS = -30;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. The long literals keep the multiplication in long
	 * arithmetic.
	 */
	private static final long MILLISECS_PER_DAY = 24L*60L*60L*1000L;
	
	private static final String LICENSE_XML_END_TAG = "</callelor-license>";
	/**
	 * String.split takes a regular expression, so the dot is escaped to match a literal period.
	 */
	private static final String VERSION_DELIMITER = "\\.";
	
	private static VoiceArtisanLicense currentLicense;
		
	private static final float SUPPORTED_LICENSE_FORMAT_VERSION = 1.0F;
	private static final String LICENSE_DATE_FORMAT = "MM/dd/yyyy";
	
	// The license fields.
	private int licenseNumber;
	private int licenseRevision;
	private int orderNumber;
	private int customerID;
	private String licenseeName;
	private String licenseeSite;
	private String licenseeDisplayName;  // if you want different name for app
	private String licenseeDisplaySite;  // ditto
	private Date expirationDate;
	private List <LicensedProduct> licensedProducts = new ArrayList<LicensedProduct>();
	private Date creationDate;
	private LicenseType licenseType;
	private String format;
	
	// Arrays of bytes for the XML-formatted text of the license and its
	// signature (which must be verifiable using the vendor's public key).
	private byte[] licenseXML;
	private byte[] licenseSignature;

	
	/**
	 * ctor.
	 * @param licenseFile - The file containing the signed license.
	 */
	public VoiceArtisanLicense (File licenseFile)   
	throws FileNotFoundException, CoreException, IOException {
		// The order matters. The signature is checked over the raw XML before initialize parses
		// it, so fields are only filled in from verified bytes.
		extractLicenseAndSignature(licenseFile);
		checkAuthenticity(CallelorPublicKey.CALLELOR_PUBLIC_KEY);
		initialize();
	}
	
	private void  extractLicenseAndSignature (File licenseFile) 
	throws FileNotFoundException, IOException, CoreException {
		if (!licenseFile.exists()) {
			throw new FileNotFoundException(licenseFile.getName());
		}
		
		byte[] licenseByteStream = FileUtils.readFileToByteArray(licenseFile);
		String  file = new String(licenseByteStream);
		// The file holds the license XML followed directly by its signature, so it is split just
		// after the closing root tag. Everything after the tag, including any line break, is taken
		// as the signature.
		int    index = file.indexOf(LICENSE_XML_END_TAG);
		if (index == -1) {		
			throw VoiceArtisanPlugin.createCoreException(Messages.VoiceArtisanLicenseFile_Error_NoCallelorLicenseElement);
		}
		// At least one character must follow the closing tag. A file that ends right at the tag
		// has no signature to check.
		if (file.length() < index + LICENSE_XML_END_TAG.length() + 1) {	
			throw VoiceArtisanPlugin.createCoreException(Messages.VoiceArtisanLicenseFile_Error_NoSignature);
		}
		// The XML part goes through new String and getBytes with the platform default charset. The
		// signed bytes must come through that round trip unchanged, or verification fails.
		setLicenseXML(file.substring(0,index + LICENSE_XML_END_TAG.length()).getBytes());
		setLicenseSignature(file.substring(index + LICENSE_XML_END_TAG.length()).getBytes());
	}
	
	/**
	 * @param bytes The byte-formatted public key.
	 * @throws CoreException If the signature does not match or cannot be checked.
	 */
	protected void checkAuthenticity (byte[] bytes) 
	throws CoreException {
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bytes);

		try {
			KeyFactory   keyFactory = KeyFactory.getInstance("RSA");
			PublicKey    publicKey = keyFactory.generatePublic(publicKeySpec);
			Signature    signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(getLicenseXML());
			byte[]       decodedSignature = Base64.decodeBase64(getLicenseSignature());
			if (!signature.verify(decodedSignature)) {
				throw VoiceArtisanPlugin.createCoreException(Messages.VoiceArtisanLicenseFile_Signature_Failed);
			}
				
		} catch (CoreException ce) {
			// This is rethrown as is, so the signature-mismatch message is not replaced by the
			// generic one below. Any other failure, such as an unusable key, algorithm or
			// signature encoding, becomes the generic error.
			throw ce;
		} catch (Exception eAll) {
			throw VoiceArtisanPlugin.createCoreException(Messages.VoiceArtisanLicenseFile_Perform_Signature_Failed);
		}
	}
	
	
	public void checkLicenseExpiration() throws CoreException {	
		
		 java.util.Date currentDate = new java.util.Date();
		 // This checks the static current license, not necessarily this instance.
		 VoiceArtisanLicense thisLicense = getCurrentLicense();
		 if (thisLicense != null && thisLicense.getExpirationDate() != null) {

			 // warnings from 30 days before to your licence expiration
			 Date currentExpirationDate = thisLicense.getExpirationDate();		 
			 Calendar expirationWarningDate = Calendar.getInstance();
			 expirationWarningDate.setTime(  currentExpirationDate);
			 // The constant is negative, so this moves the date back 30 days. An expiry of 03/31
			 // gives a warning date of 03/01.
			 expirationWarningDate.add(     Calendar.DAY_OF_YEAR, LICENSE_EXPIRATION_WARNING_DAYS);
			 
			 //if the expiration date is less than today, guess what your license has expired...
			 if (currentExpirationDate.getTime() < currentDate.getTime()) {
				 throw VoiceArtisanPlugin.createCoreException( Messages.VoiceArtisanLicenseFile_Expired);
			 } else if (expirationWarningDate.getTime().getTime() < currentDate.getTime()) {//if the expiration warning date is less than today plus 30 days from now
				// Tells the user how many days are left
				long differenceInDays = ((currentExpirationDate.getTime() - currentDate.getTime()) / MILLISECS_PER_DAY) + 1;
				// The warning is raised as an exception. checkForValidLicense tells it apart from
				// a real failure by its WARNING severity.
				throw VoiceArtisanPlugin.createWarningException( MessageFormat.format( Messages.VoiceArtisanLicenseFile_Will_Expire, differenceInDays));
			 }
		 } //else allow to default to licenses that have no expiration date.
	}
	
	
	private void  initialize () throws CoreException  {
		Digester digester = new Digester();
		
		// The plugin's class loader is used so that Digester can load the class names given to
		// addSetNext.
		digester.setClassLoader(VoiceArtisanPlugin.class.getClassLoader());
		digester.setValidating(false);
		// The element text is converted to Integer before the int setters are called.
		final String[] integerArray = { "java.lang.Integer" };
		// This license sits at the bottom of the object stack, so the top-level rules call setters
		// on it, and addProduct attaches each product to it.
		digester.push(this);
		// This maps the root element's "format" attribute to setFormat.
		SetPropertiesRule rule = new SetPropertiesRule("format", "format");
		digester.addRule("callelor-license", rule);
		digester.addCallMethod("callelor-license/license-number",   "setLicenseNumber",   0, integerArray);
		digester.addCallMethod("callelor-license/license-revision", "setLicenseRevision", 0, integerArray);
		digester.addCallMethod("callelor-license/order-number",     "setOrderNumber", 0, integerArray);
		digester.addCallMethod("callelor-license/customer-id",      "setCustomerID",  0, integerArray);
		digester.addCallMethod("callelor-license/license-type",       "setLicenseType", 0);
		digester.addCallMethod("callelor-license/licensee/name",     "setLicenseeName", 0);
		digester.addCallMethod("callelor-license/licensee/site",     "setLicenseeSite", 0);
		digester.addCallMethod("callelor-license/licensee/display-name", "setLicenseeDisplayName", 0);
		digester.addCallMethod("callelor-license/licensee/display-site", "setLicenseeDisplaySite", 0);
		digester.addCallMethod("callelor-license/creation-date",  "setCreationDateFromString", 0);
		digester.addCallMethod("callelor-license/expiration-date", "setExpirationDateFromString", 0);
		
		digester.addObjectCreate("callelor-license/callelor-product", LicensedProduct.class);
		digester.addCallMethod("callelor-license/callelor-product/name",     "setName", 0);
		digester.addCallMethod("callelor-license/callelor-product/platform", "setPlatform", 0);
		digester.addCallMethod("callelor-license/callelor-product/version",  "setVersion", 0);
		
		// Each feature is pushed above its product and handed to the product's addFeature when its
		// element ends. The product is then handed to addProduct in the same way.
		digester.addObjectCreate("callelor-license/callelor-product/feature", ProductFeature.class);
		digester.addCallMethod("callelor-license/callelor-product/feature/name",  "setName", 0);
		digester.addCallMethod("callelor-license/callelor-product/feature/units", "setUnits", 0, integerArray);
		digester.addSetNext("callelor-license/callelor-product/feature", "addFeature",
							"com.callelor.voiceartisan.licensing.ProductFeature");
		
		digester.addSetNext("callelor-license/callelor-product", "addProduct",
							"com.callelor.voiceartisan.licensing.LicensedProduct");
		try {
			
			digester.parse(new ByteArrayInputStream(licenseXML));
			// Format versions below 1.0 are rejected. The attribute must be present and numeric
			// for parseFloat to succeed.
			if (Float.parseFloat(format) < SUPPORTED_LICENSE_FORMAT_VERSION) {
				throw VoiceArtisanPlugin.createCoreException(
						MessageFormat.format(Messages.VoiceArtisanLicense_invalidLicenseFormat, format) );
			}
		} catch (IOException e) {
			throw VoiceArtisanPlugin.createCoreException(e, Messages.VoiceArtisanLicense_unknownLicenseError);
		} catch (SAXException e) {
			// Digester wraps exceptions thrown by the setters, such as a bad date or an unknown
			// license type, so they are reported here as ill-formed XML.
			throw VoiceArtisanPlugin.createCoreException(Messages.VoiceArtisanLicense_illFormedXMLError);
		}
	}


	public Date getCreationDate() {
		return creationDate;
	}


	public int getCustomerID() {
		return customerID;
	}


	public List<LicensedProduct> getLicensedProducts() {
		return licensedProducts;
	}


	public String getLicenseeName() {
		return licenseeName;
	}


	public String getLicenseeSite() {
		return licenseeSite;
	}


	public int getLicenseNumber() {
		return licenseNumber;
	}


	public LicenseType getLicenseType() {
		return licenseType;
	}


	public int getOrderNumber() {
		return orderNumber;
	}
	
	private static String getPersistencePath(){
		return System.getProperty("user.home") + File.separator + "VoiceArtisan";
	}
	
	private static void makePersistedLicensePath(){
		String persistPath = getPersistencePath();
		File persistDir = new File(persistPath);
		persistDir.mkdirs(); // make the directory if it doesn't exist, if it does, do nothing.
	}
	
	/**
	 * Call to remove a user's persisted license and clear the current license.
	 */
	public static void removeLicense(){
		setCurrentLicense(null);
		File license = new File(getPersistedLicenseFileName());
		license.delete();
	}
	
	/**
	 * Call to set a user's preferred license, will persist the license and set it as the current license.
	 * @param licFile - The new license file to copy, verify and then set in the persistent location.
	 */
	public static void importLicense(File licFile) throws Exception {
		// validate the license before copying it
		new VoiceArtisanLicense(licFile);
		
		makePersistedLicensePath();
		String licFileName = getPersistedLicenseFileName();
		File copyLicFile = new File(licFileName);
		copyLicFile.delete();
		
		// false means the copy does not keep the source file's modification date.
		FileUtils.copyFile(licFile, copyLicFile, false);
		setCurrentLicense(null); // clear the current license
		try{
			// The license is reloaded from the copied file, so the stored file itself is what gets
			// verified. On any failure, both the cached license and the copy are removed.
			currentLicense = new VoiceArtisanLicense(copyLicFile);
			// true lets a license that is close to expiry still be imported.
			checkForValidLicense(VoiceArtisanPlugin.getVersionString(), true);			
		} catch (Exception e){
			currentLicense = null;
			copyLicFile.delete();
			throw e;
		}
	}
	
	/**
	 * Will return true if a license can be found.
	 * @return - True when the license could be loaded.
	 */
	public static boolean isLicenseInstalled(){
		if (VoiceArtisanLicense.getCurrentLicense() != null)
				return true;
		else
				return false;
	}
	
	/**
	 * Will validate the version, the license expiration, and presence.
	 * @param forVersion The version to check the license against.
	 * @param allowWarnings The warnings let the caller supress or enable warning exceptions.
	 * @throws CoreException If no license is installed, it has expired, or the version is not supported.
	 */
	public static void checkForValidLicense(String forVersion, boolean allowWarnings) throws CoreException {
		if(!isLicenseInstalled())
			throw VoiceArtisanPlugin.createCoreException(Messages.VoiceArtisanPreferencePage_licenseNotInstalledMessage);
		try{
			getCurrentLicense().checkLicenseExpiration();
		} catch (CoreException ce){
			// A warning is ignored only when allowWarnings is set. Any other error is rethrown.
			if (ce.getStatus().getSeverity() == IStatus.WARNING
					&& allowWarnings)
				; // fall through
			else
				throw ce;
		}
		// Only the first licensed product's version is compared. The license's version must reach
		// forVersion. For example, a license for 2.1 passes for 2.0.5, but a license for 2.0 fails
		// for 2.1. The license needs at least one product.
		if (!getCurrentLicense().isVersionSupported(getCurrentLicense().getLicensedProducts().get(0).getVersion(), forVersion))
			throw VoiceArtisanPlugin.createCoreException(MessageFormat.format(Messages.VoiceArtisanLicenseFile_UnsupportedVersion,
					forVersion, currentLicense.getLicensedProducts().get(0).getVersion())); 
	}
	
    /**
     * This function will allow you to determine with a feature of a product
     * is available from the user's VoiceArtisan license.  This method can be used for any feature or plug-in to Voice Artisan.
     * @param productName - The name of the product to check.
     * @param featureName - The feature of the product to look for.
     * @return True when the user has licensed a feature.
     */
    public static boolean isValidFeature(final String productName, final String featureName) {
    	
    	// Problems with the license or the parameters are logged and false is returned
    	// instead of throwing exceptions.
    	boolean foundFeature = false;
    	try {
    	    // This rereads the persisted file on every call instead of using the cached license.
    	    VoiceArtisanLicense            vaLicense = VoiceArtisanLicense.loadLicense();
    	    
    	    if (vaLicense == null) {    
    	        throw VoiceArtisanPlugin.createCoreException("Could not load VoiceArtisan license");
    	    }
    	    
    	    // Parameter checks
    	    if (productName == null) {
    	        throw VoiceArtisanPlugin.createCoreException("Product name cannot be null");
    	    }

    	    if (featureName == null) {
    	        throw VoiceArtisanPlugin.createCoreException("Feature name cannot be null");
    	    }
    	    
    	    for (LicensedProduct licensedProduct : vaLicense.licensedProducts) {
        		if (licensedProduct.getName().equals(productName)) {
        		    
        		    List<ProductFeature>    productFeatures = licensedProduct.getProductFeatures();
        		    
        		    for (ProductFeature productFeature : productFeatures) {
        		        // A feature counts only with a positive unit count. Zero units means it is
        		        // not licensed.
        		        if (productFeature.getName().equals(featureName) && productFeature.getUnits() > 0){            		            
        		        	foundFeature = true;		            
            	        }
        		    }
        		}        
    	    }
    	}
    	catch (CoreException ce) {
    		VoiceArtisanLogger.logError(ce);
    	}
        return foundFeature;
    }			

	private static String getPersistedLicenseFileName() {
		return getPersistencePath() + File.separator + "VoiceArtisan.license";
	}

	/**
	 * @return The file the activation key is written to after a successful activation.
	 */
	public static String getPersistedActivationFilename() {
		return getPersistencePath() + File.separator + "VoiceArtisan.activation";
	}

	/**
	 * Removes the persisted activation file, if any.
	 */
	public static void deleteActivationFile() {
		new File(getPersistedActivationFilename()).delete();
	}

	/**
	 * @return The activation key of the current license: its license number and revision.
	 */
	public static String getCurrentLicenseActivationKey() {
		VoiceArtisanLicense license = getCurrentLicense();
		// A current license is required. For example, license 1234 at revision 2 gives "1234-2".
		return license.getLicenseNumber() + "-" + license.getLicenseRevision();
	}
	
	/**
	 * Reloads the license from the persisted location and makes it the current license.
	 * If the file cannot be read, the previous current license is returned.
	 * @return The licensed object.
	 */
	public static synchronized VoiceArtisanLicense loadLicense() throws CoreException{
		try{
			// A CoreException from signature or parse failure propagates. Other failures, such as
			// a missing file, keep the previous current license.
			currentLicense = new VoiceArtisanLicense(new File(getPersistedLicenseFileName()));
		}catch(CoreException ce){
			throw ce;
		}catch(Exception e){
			// ignore everything else:
		}
		return currentLicense;
	}
	
	/**
	 * Loads the license from the persisted location if none is loaded yet.
	 * @return The current license, or null if none could be loaded.
	 */
	public static synchronized VoiceArtisanLicense getCurrentLicense() {
		// A failed load leaves this null, so loading is tried again on every call.
		if (currentLicense == null) {
			try{
				currentLicense = new VoiceArtisanLicense(new File(getPersistedLicenseFileName()));
			}catch(Exception e){
				//could not load? currentLicense is null
			}
		}
		return currentLicense;
	}
	
	public static synchronized void setCurrentLicense(VoiceArtisanLicense license) {
		currentLicense = license;
	}

	private byte[] getLicenseSignature() {
		return licenseSignature;
	}
	
	private byte[] getLicenseXML() {
		return licenseXML;
	}
	
	private void setLicenseSignature(byte[] sign) {
		licenseSignature = sign;
	}
	
	private void setLicenseXML(byte[] xml) {
		licenseXML = xml;
	}
	public String getLicenseeDisplayName() {
		// If no display name is set, the licensee name is used.
		if (licenseeDisplayName == null)
			return licenseeName;
		return licenseeDisplayName;
	}

	public void setLicenseeDisplayName(String name) {
		licenseeDisplayName = name;
	}
	
	public String getLicenseeDisplaySite() {
		if (licenseeDisplaySite == null)
			return licenseeSite;
		return licenseeDisplaySite;
	}

	public void setLicenseeDisplaySite(String site) {
		licenseeDisplaySite = site;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
	
	public String getExpirationDateAsString() {
		// The long date format depends on the default locale. Returns null when there is no
		// expiration date.
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
		String ds = null;
		if (expirationDate != null) {
			ds = formatter.format(expirationDate);
			return ds;
		}else
			return null;
	}

	public void setExpirationDate(Date date) {
		expirationDate = date;
	}
	
	public void setExpirationDateFromString(String date) throws CoreException {
		// A new formatter is made for each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(LICENSE_DATE_FORMAT);
		
		try	{
			setExpirationDate(formatter.parse(date));
		}catch (ParseException e) {
			throw VoiceArtisanPlugin.createCoreException("License expiration date format error");
		}
	}
	public void setCreationDate(Date date) {
		creationDate = date;
	}
	
	public void setCreationDateFromString(String date) throws CoreException {
		SimpleDateFormat formatter = new SimpleDateFormat(LICENSE_DATE_FORMAT);
		
		try	{
			setCreationDate(formatter.parse(date));
		}catch (ParseException e) {
			throw VoiceArtisanPlugin.createCoreException("License creation date format error");
		}
	}
	public void setCustomerID(int id) {
		customerID = id;
	}

	public void setLicensedProducts(ArrayList<LicensedProduct> list) {
		licensedProducts = list;
	}
	public void setLicenseeName(String name) {
		licenseeName = name;
	}

	public void setLicenseeSite(String site) {
		licenseeSite = site;
	}
	public void setLicenseNumber(int num) {
		licenseNumber = num;
	}

	public void setLicenseType(LicenseType type) {
		licenseType = type;
	}

	public void setLicenseType(String type) {
		// The text must match a LicenseType constant name exactly, or valueOf throws
		// IllegalArgumentException.
		licenseType = LicenseType.valueOf(type);
	}
	
	public void setOrderNumber(int num) {
		orderNumber = num;
	}
	
	
	public void addProduct(LicensedProduct prod) {
		licensedProducts.add(prod);
	}
	
	
	public int getLicenseRevision() {
		return licenseRevision;
	}

	public void setLicenseRevision(int rev) {
		licenseRevision = rev;
	}
	
	public ArrayList<LicensedProduct> getLicensedProductsByName(String name) {
		ArrayList<LicensedProduct> products = new ArrayList<LicensedProduct>();
		for (int i = 0; i < licensedProducts.size(); i++) {
			LicensedProduct product = licensedProducts.get(i);
			// The match is exact and case-sensitive. The result may hold several products, or
			// none.
			if (product.getName().equals(name)) {
				products.add(product);
			}
		}
		return products;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	


	/**
	 * Compares the major and minor parts of two dotted version strings.
	 * @param checkVersion The version to check.
	 * @param licenseVersion The version it must reach.
	 * @return True when checkVersion is at least licenseVersion in its major and minor parts.
	 */
	public boolean isVersionSupported(String checkVersion, String licenseVersion) {
		
		boolean isSupported = true;
		
		String [] productVersions = checkVersion.split(VERSION_DELIMITER);
		String [] licVersions = licenseVersion.split(VERSION_DELIMITER);	
		
		if (productVersions.length <= 0 || licVersions.length <= 0) {
			isSupported = false;
		} else {
			
			//For the major and minor versions, verify that the version number is within range.
			for (int i=0; (i < Math.min(productVersions.length, 2)) && (i < licVersions.length); i++) {
				int baseRev = Integer.parseInt(productVersions[i]);
				int testRev = Integer.parseInt(licVersions[i]);
				// To be allowed, the base version must be greater than or equal to the license version
				if (baseRev > testRev) {
					isSupported = true;
					break;
				} else if (baseRev < testRev) {
					isSupported = false;
					break;
				}
			}
		}
		return isSupported;
	}

}
