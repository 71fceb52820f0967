/*
 * Contract for reading the license, both its entries as key/value pairs and whether it is
 * currently valid; it also declares a shared Log4j logger.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.dittorulebased.client.api.model.KeyValueModel;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public interface LicenseService {

    static Logger logger = LogManager.getLogger(LicenseService.class.getName());

    public List<KeyValueModel> getLicense();
    public Boolean getLicenseStatus();

}
