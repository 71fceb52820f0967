/*
 * Splits a login name of userName and type joined by character 13 into a map that the password
 * encoder, the user details loader and the evaluation service read by key; passwordEncoder hands
 * out a new DittoPasswordEncoder on each call.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.configuration.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class UserServiceImpl implements UserService{

    static Logger logger = LogManager.getLogger(UserServiceImpl.class.getName());

    public PasswordEncoder passwordEncoder() {
        return new DittoPasswordEncoder();
    }

    @Override
    public Map<String, String> getContextUsernameMap(String contextUsername) {
        // Stays empty when the input is null or empty or contains no delimiter.
        Map<String, String> map = new HashMap<>();

        try {
            // Only the first character 13 splits, so "alice\rI" gives alice and I, while "a\rI\rX"
            // gives type "I\rX"; any non-null result has exactly two elements.
            String[] usernameType =
                    StringUtils.split(contextUsername, String.valueOf((char) 13));
            if(usernameType != null) {
                map.put("userName", usernameType[0]);
                map.put("type", usernameType[1]);
            }

        } catch(Exception e) {
            logger.error("getContextUsernameMap_"+e);
            logger.error(Log.getAllStackTraces(e));
        }

        return map;
    }


}
