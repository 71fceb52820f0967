/*
 * Spring Security password encoder that hashes with Encryption's scrypt helper and checks logins
 * by account type. matches reads the username that UserDetailsServiceImpl.loadUserByUsername
 * stored in its thread-local, so it works only after that call on the same thread. It splits that
 * username into userName and type through UserServiceImpl.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.configuration.Log;
import com.selnenor.data.protocol.LDAPProtocol;
import com.selnenor.security.Encryption;
import com.selnenor.security.EncryptionSalt;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;

public class DittoPasswordEncoder implements PasswordEncoder {

    static Logger logger = LogManager.getLogger(DittoPasswordEncoder.class.getName());
    @Autowired
    private UserServiceImpl userServiceImpl = new UserServiceImpl();

    @Override
    public String encode(CharSequence rawPassword) {
        return Encryption.scryptUtilPassword(rawPassword.toString());
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        Map<String, String> map = userServiceImpl.getContextUsernameMap(UserDetailsServiceImpl.currentUsername.get());

        Boolean match = false;
        try {
            if(map.get("type").equals("I")) { // built-in
                match = Encryption.scryptUtilPasswordValidator(rawPassword.toString(), encodedPassword);
            } else if(map.get("type").equals("E")) { // LDAP
                // A fresh salt is made on each call; the password is sent encrypted with it, and
                // the salt is passed alongside.
                String generatedSalt = EncryptionSalt.generateRandomSalt();
                String securedPassword = EncryptionSalt.encrypt(rawPassword.toString(), generatedSalt);
                match = LDAPProtocol.authUser(
                        map.get("userName"),
                        securedPassword,
                        generatedSalt
                );
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return match;
    }

}
