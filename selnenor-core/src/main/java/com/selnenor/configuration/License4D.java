/*
 * Validates a license3j licence file against a public key and reads its features. The no-key
 * overload finds license/license.bin and license/public.key under the working directory, reads the
 * public key and passes its bytes to the three-argument check. That check accepts the licence only
 * when its signature verifies, its PRODUCT_TYPE equals the caller's, it is not past its
 * EXPIRED_DATE, and its UUID equals this machine's id from HardwareBinder. Every failure is logged
 * and yields false rather than an exception.
 */
package com.selnenor.configuration;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax0.license3j.Feature;
import javax0.license3j.HardwareBinder;
import javax0.license3j.License;
import javax0.license3j.crypto.LicenseKeyPair;
import javax0.license3j.io.KeyPairReader;
import javax0.license3j.io.LicenseReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class License4D {

	static Logger logger = LogManager.getLogger(License.class.getName());

	/**
	 * Returns false when either file is missing or the key can't be parsed; the nested catches
	 * only log.
	 */
	public static Boolean isLicenseValid(String productType) {
		Boolean result = false;

		try {
			String currentDirectory = System.getProperty("user.dir");
			String licenseFile = currentDirectory + File.separator + "license" + File.separator + "license.bin";
			String publicKeyFile = currentDirectory + File.separator + "license" + File.separator + "public.key";
			logger.debug("License File: " + licenseFile);
			logger.debug("Public Key File: " + publicKeyFile);
			
			// Only the public half of the key pair is read, and its bytes are what the signature
			// check uses; the reader is closed on leaving the block.
			try (KeyPairReader keyReader = new KeyPairReader(publicKeyFile)) {
				LicenseKeyPair readKey = keyReader.readPublic();
				result = isLicenseValid(readKey.getPublic(), productType, licenseFile);
			} catch (InvalidKeySpecException keySpecException) {
				logger.error(Log.getAllStackTraces(keySpecException));
			} catch (NoSuchAlgorithmException algorithmException) {
				logger.error(Log.getAllStackTraces(algorithmException));
			}

		} catch (IOException ioException) {
			logger.error(Log.getAllStackTraces(ioException));
		} catch (Exception exception) {
			logger.error(Log.getAllStackTraces(exception));
		}

		return result;
	}

	/**
	 * Checks the licence file at licensePath against the public key bytes: signature first, then
	 * product type, expiry and machine id.
	 */
	public static Boolean isLicenseValid(byte[] key, String productType, String licensePath) {
		Boolean result = false;

		try {
			try (LicenseReader reader = new LicenseReader(licensePath)) {
				License license = reader.read();
				try {
					if (license.isOK(key)) {
						// All nine features are read before any check is made, so an exception
						// while reading any of them lands in the catch below and the result stays
						// false.
						String licenseProductType = license.get("PRODUCT_TYPE").getString();
						Long licenseProductMaxNumber = license.get("PRODUCT_MAX_NUMBER").getLong();
						String licenseCustomerId = license.get("CUSTOMER_ID").getString();
						String licenseCustomerName = license.get("CUSTOMER_NAME").getString();
						String licenseCustomerEmail = license.get("CUSTOMER_EMAIL").getString();
						Date licenseStartDate = license.get("START_DATE").getDate();
						Date licenseExpiredDate = license.get("EXPIRED_DATE").getDate();
						// Expiry is set from EXPIRED_DATE so that the isExpired call below tests
						// against that date; this line must stay before that call.
						license.setExpiry(licenseExpiredDate);;
						Date licenseGeneratedDate = license.get("GENERATED_DATE").getDate();
						UUID licenseUUID = license.get("UUID").getUUID();
						
						logger.debug("License Product Type: " + licenseProductType);
						logger.debug("License Product Max Number: " + licenseProductMaxNumber);
						logger.debug("License Customer Id: " + licenseCustomerId);
						logger.debug("License Customer Name: " + licenseCustomerName);
						logger.debug("License Customer Email: " + licenseCustomerEmail);
						logger.debug("License Start Date: " + licenseStartDate);
						logger.debug("License Expired Date: " + licenseExpiredDate);
						logger.debug("License Generated Date: " + licenseGeneratedDate);
						logger.debug("License UUID: " + licenseUUID);

						boolean isProductTypeValid = false;
						boolean isExpiredDateValid = false;
						boolean isUUIDValid = false;

						// Exact, case-sensitive match with the product type passed in.
						if(licenseProductType.equals(productType)) {
							isProductTypeValid = true;
							logger.debug("Valid Product Type.");
						} else {
							logger.debug("Invalid Product Type. This license product type is " + licenseProductType + ". But, this application product type is " + productType + ".");
						}

						if (!license.isExpired()) {
							isExpiredDateValid = true;
							logger.debug("Valid Expired Date.");
						} else {
							logger.debug("Invalid Expired Date. This license expired date is " + licenseExpiredDate);
						}

						HardwareBinder hwbinder = new HardwareBinder();
						// Binds the licence to one machine: its UUID must equal the id that
						// HardwareBinder computes on this host.
						if(licenseUUID.equals(hwbinder.getMachineId())) {
							isUUIDValid = true;
							logger.debug("Valid UUID.");
						} else {
							logger.debug("Invalid UUID. This license UUID is " + licenseUUID + ". But, this machine UUID is " + hwbinder.getMachineId() + ".");
						}

						// All three checks run and log before they are combined, so the log shows
						// every failing reason, not just the first.
						if (isProductTypeValid && isExpiredDateValid && isUUIDValid) {
							result = true;
							logger.debug("Valid License Features.");
						} else {
							logger.debug("Invalid License Features. Please kindly check your product type, expired date, and/or machine UUID.");
						}
					} else {
						logger.debug("Invalid License Key.");
					}
				} catch (Exception exception) {
					logger.error(Log.getAllStackTraces(exception));
				}
			}

		} catch (IOException ioException) {
			logger.error(Log.getAllStackTraces(ioException));
		} catch (Exception exception) {
			logger.error(Log.getAllStackTraces(exception));
		}

		return result;
	}

	/**
	 * The licence file's features by name, as their value strings; null when it can't be read.
	 */
	public static Map<String, String> parsingLicenseConfiguration(String licensePath) {
		Map<String, String> result = null;

		try (LicenseReader reader = new LicenseReader(licensePath)) {
			License license = reader.read();
			result = new HashMap<>();
			// Each feature's name maps to its value rendered as text, whatever the feature's type.
			for (Feature feature : license.getFeatures().values()) {
				result.put(feature.name(), feature.valueString());
			}
		} catch (Exception exception) {
			logger.error(Log.getAllStackTraces(exception));
		}

		return result;
	}

}
