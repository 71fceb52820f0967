/*
 * Exposes license data from the file at the license.path property through License4D. getLicense
 * turns each parsed entry into a KeyValueModel. getLicenseStatus asks License4D to validate the
 * license against a public key, with the application name as product type. Both log and swallow
 * exceptions, returning an empty list or false.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.configuration.License4D;
import com.selnenor.configuration.Log;
import com.selnenor.dittorulebased.client.api.model.KeyValueModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LicenseServiceImpl implements LicenseService {

    static Logger logger = LogManager.getLogger(LicenseServiceImpl.class.getName());

    @Value("${license.path}")
    private String licensePath;

    @Value("${spring.application.name}")
    private String productType;

    @Override
    public List<KeyValueModel> getLicense() {
        List<KeyValueModel> license = new ArrayList<KeyValueModel>();
        try {
            Map<String,String> licenseMap = License4D.parsingLicenseConfiguration(licensePath);
            // A null map or a parse failure gives an empty list. Entries come out in the map's
            // iteration order.
            if(licenseMap != null) {
                for(Map.Entry<String, String> key : licenseMap.entrySet()) {
                    KeyValueModel keyValueModel = new KeyValueModel();
                    keyValueModel.setKey(key.getKey());
                    keyValueModel.setValue(key.getValue());
                    license.add(keyValueModel);
                }
            }
        } catch(Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return license;
    }

    @Override
    public Boolean getLicenseStatus() {
        Boolean result = false;
        try {
            // key is the byte array declared below. Field initializers run at construction, so it
            // is set before any call.
            result = License4D.isLicenseValid(key, productType, licensePath);
        } catch(Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }

    // public key used to verify the license
    private final byte[] key = "LICENSE_PUBLIC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

}
